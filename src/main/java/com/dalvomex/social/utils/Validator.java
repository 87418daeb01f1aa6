package com.dalvomex.social.utils;

/**
 * Argument checks for the public entry points. A failed check throws NullPointerException.
 */
public class Validator {

    public static void assertNotNull(Object value, String name) {
        assertNotNull(value, name, false);
    }

    /**
     * With checkEmpty, an empty string fails as well.
     */
    public static void assertNotNull(Object value, String name, boolean checkEmpty) {
        assertNotNull(value, name, name + " must not be null!", checkEmpty);
    }

    public static void assertNotNull(Object value, String name, String message, boolean checkEmpty) {
        if (null == value || (checkEmpty && "".equals(value))) {
            throw new NullPointerException(message);
        }
    }
}
