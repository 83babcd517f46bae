/*
 * Turns an HTTP result into a typed outcome that callers read through isSuccess, getDataResponse,
 * hasErrorData and getErrorResponse. handleAPIResponse fills a response the caller already created
 * and builds the model reflectively through a public constructor of cls taking a JSONObject. Parse
 * or construction failures are logged and leave success false, and jsonResponse starts as an empty
 * object and is only replaced by parsed ones, so readers never get null from it.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a commerce API call: the model built from a 2xx answer, or the error body of a failed one.
 */
public class CommerceAPIResponse<T> {

    private static final String TAG = "CommerceAPIResponse";

    private boolean success;
    private T dataResponse;
    private ErrorResponse errorResponse;
    private JSONObject jsonResponse = new JSONObject();

    /**
     * A 2xx answer becomes cls built from the body (a List of cls from a JSON array when listResponse).
     * Any other answer keeps its JSON body and, when it has an error_code, an ErrorResponse.
     */
    public static <T> void handleAPIResponse(HttpResultAuth result, Class<T> cls, boolean listResponse, CommerceAPIResponse<T> response) {
        // A null result counts as status -1 with no body, which falls through to the failure path.
        final int statusCode = result != null ? result.getStatusCode() : -1;
        final String body = result != null ? result.getBody() : null;
        // Success is false unless this call reaches the end of a 2xx branch.
        response.success = false;
        try {
            // Only 2xx with a body succeeds; e.g. 204 with a null body skips both parses, finds no
            // error_code in the empty object and leaves errorResponse unset.
            if (statusCode >= 200 && statusCode < 300 && body != null) {
                if (listResponse) {
                    final JSONArray array = new JSONArray(body);
                    final List<T> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element must be a JSON object; a non-object element or a cls
                        // lacking a JSONObject constructor throws, is logged, and the partial
                        // local list is dropped.
                        list.add(cls.getConstructor(JSONObject.class).newInstance(array.getJSONObject(i)));
                    }
                    // In list mode the stored data is a List of cls, not a cls, so callers must
                    // read getDataResponse as that List; jsonResponse stays empty.
                    response.setDataResponse(list);
                } else {
                    response.jsonResponse = new JSONObject(body);
                    response.dataResponse = cls.getConstructor(JSONObject.class).newInstance(response.jsonResponse);
                }
                response.success = true;
                return;
            }
            // Only a body that looks like a JSON object is parsed, so plain-text or HTML error
            // pages are skipped; a malformed one still throws and is logged.
            if (body != null && body.trim().startsWith("{")) {
                response.jsonResponse = new JSONObject(body);
            }
        } catch (Exception e) {
            GBLog.e(TAG, "Unreadable answer (" + statusCode + "): " + e.getMessage(), e);
        }
        // Also reached after a caught exception; e.g. a 422 body {"error_code": 12, "message":
        // "x"} gives ErrorResponse(12, "x"), and a missing message becomes "".
        if (response.jsonResponse.has("error_code")) {
            response.errorResponse = new ErrorResponse(response.jsonResponse.optInt("error_code"), response.jsonResponse.optString("message", ""));
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getDataResponse() {
        return dataResponse;
    }

    @SuppressWarnings("unchecked")
    public void setDataResponse(Object dataResponse) {
        this.dataResponse = (T) dataResponse;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public boolean hasErrorData() {
        return errorResponse != null;
    }

    public JSONObject getJsonResponse() {
        return jsonResponse;
    }

    public static class ErrorResponse {
        public int errorCode;
        public String message;

        public ErrorResponse(int errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
        }
    }
}
