/*
 * Tagged logging contract: formatted messages, debug and error text, and errors given as
 * throwables.
 */
package com.dalvomex.social.thirdparty.internal;

public interface Logger {
    void log(String tag, String format, Object... args);

    void d(String tag, String message);

    void e(String tag, String message);

    void e(String tag, Throwable error);
}
