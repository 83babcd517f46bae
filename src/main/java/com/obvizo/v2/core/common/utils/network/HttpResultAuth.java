package com.obvizo.v2.core.common.utils.network;

/**
 * The answer of an AuthJWTRequests call: HTTP status (-1 when no answer came) and body (may be null).
 */
public class HttpResultAuth {

    private final int mStatusCode;
    private final String mBody;

    public HttpResultAuth(int statusCode, String body) {
        mStatusCode = statusCode;
        mBody = body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getBody() {
        return mBody;
    }
}
