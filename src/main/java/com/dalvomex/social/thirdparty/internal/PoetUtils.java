package com.dalvomex.social.thirdparty.internal;

import com.dalvomex.social.HermsException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers shared by the services and the entities.
 */
public class PoetUtils {

    /**
     * The server's date text: ISO 8601 in UTC with milliseconds, e.g. 2016-05-01T08:30:00.000Z.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Stops a null argument before any request is built, as an error the managers pass to onError.
     */
    public static void assertNotNull(Object value, String name) throws HermsException {
        if (null == value) {
            throw new HermsException(name + " must not be null.");
        }
    }

    /**
     * One-way digest for the request sign: lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The values in the order given, e.g. GeoJSON's [longitude, latitude].
     */
    public static JSONArray convertToJSONArray(double... values) {
        JSONArray array = new JSONArray();
        try {
            for (double value : values) {
                array.put(value);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return array;
    }

    /**
     * A null array gives null.
     */
    public static List<String> convertJSONArrayToStringList(JSONArray array) throws JSONException {
        if (null == array) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Empty or unreadable text gives null.
     */
    public static Date stringToDate(String text) {
        if (null == text || text.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Copies in to out, reporting percent to the callback when the length is known (not -1).
     */
    public static void pipe(InputStream in, OutputStream out, long contentLength, boolean close,
                            ProgressCallback progressCallback) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                if (null != progressCallback && contentLength > 0) {
                    progressCallback.updateProgress((int) (total * 100 / contentLength));
                }
            }
            out.flush();
        } finally {
            if (close) {
                in.close();
                out.close();
            }
        }
    }
}
