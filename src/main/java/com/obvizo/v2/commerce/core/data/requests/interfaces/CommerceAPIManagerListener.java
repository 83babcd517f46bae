/*
 * Callback through which commerce requests hand back each finished CommerceAPIResponse.
 */
package com.obvizo.v2.commerce.core.data.requests.interfaces;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;

public interface CommerceAPIManagerListener<T> {
    void onRequestResponse(CommerceAPIResponse<T> responseAPI);
}
