// Stands in for Google Play Billing: an owned purchase (a() order id, c() product ids, d() token).
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String orderId;
    private final List<String> productIds;
    private final String token;
    final String type;

    Purchase(String orderId, List<String> productIds, String token, String type) {
        this.orderId = orderId;
        this.productIds = productIds;
        this.token = token;
        this.type = type;
    }

    public String a() {
        return orderId;
    }

    public List<String> c() {
        return productIds;
    }

    public String d() {
        return token;
    }
}
