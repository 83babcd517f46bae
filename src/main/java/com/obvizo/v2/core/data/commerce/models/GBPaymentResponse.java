/*
 * Reads a payment call's answer: a status mapped onto a fixed enum, the order and payment ids, and
 * the URLs a redirect flow needs. Absent strings become "".
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The answer of a payment call: its status and, for redirect flows, where to send the customer.
 */
public class GBPaymentResponse {

    public PaymentStatus status;
    public String orderId;
    public String paymentType;
    public String approvalUrl;
    public String paymentId;
    public String authorizationUrl;

    public GBPaymentResponse(JSONObject json) {
        // An absent status gives "", which fromName maps to UNKNOWN.
        status = PaymentStatus.fromName(json.optString("status", ""));
        orderId = json.optString("order_id", "");
        paymentType = json.optString("payment_type", "");
        approvalUrl = json.optString("approval_url", "");
        paymentId = json.optString("payment_id", "");
        authorizationUrl = json.optString("authorization_url", "");
    }

    public enum PaymentStatus {
        SUCCESS, PENDING, FAILED, CANCELED, UNKNOWN;

        static PaymentStatus fromName(String name) {
            for (PaymentStatus value : values()) {
                // Matching is case-insensitive: "success" gives SUCCESS. Locale.US keeps the
                // upper-casing of "i" the same under any device locale. Any other text gives
                // UNKNOWN.
                if (value.name().equals(name.toUpperCase(Locale.US))) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
}
