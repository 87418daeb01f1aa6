/*
 * Builds URL strings on Android's Uri.Builder from a base address, appending encoded path segments
 * and query parameters, with variants that skip empty values.
 */
package com.dalvomex.social.thirdparty.internal;

import android.net.Uri;
import android.text.TextUtils;

public class URLBuilder {

    private Uri.Builder builder;

    private URLBuilder(String scheme, String domain) {
        builder = new Uri.Builder()
                .scheme(scheme)
                .encodedAuthority(domain);

    }

    /**
     * Only scheme, authority and path are copied; a query or fragment in baseUrl is dropped.
     */
    public static URLBuilder newBuilder(String baseUrl) {
        // Keeps the port and any path after the host.
        Uri uri = Uri.parse(baseUrl);
        URLBuilder urlBuilder = new URLBuilder(uri.getScheme(), uri.getEncodedAuthority());
        for (String segment : uri.getPathSegments()) {
            urlBuilder.path(segment);
        }
        return urlBuilder;
    }

    public URLBuilder param(String key, String value) {
        // A null value becomes an empty parameter, giving key= in the query.
        builder.appendQueryParameter(key, null == value ? "" : value);
        return this;
    }

    public URLBuilder paramIfExist(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            param(key, value);
        }
        return this;
    }

    public URLBuilder paramIfExist(String key, int value) {
        // Zero counts as absent: 0 adds nothing, while 7 adds key=7.
        paramIfExist(key, value == 0 ? null : "" + value);
        return this;
    }

    public URLBuilder path(String path) {
        builder.appendPath(path);
        return this;
    }

    public String build() {
        return builder.build().toString();
    }
}
