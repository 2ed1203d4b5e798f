// Stands in for Crashlytics Answers' PurchaseEvent: the attributes put on one purchase.
package com.crashlytics.android.answers;

import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

public class PurchaseEvent {
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    private PurchaseEvent put(String key, Object value) {
        attributes.put(key, value);
        return this;
    }

    public PurchaseEvent putItemType(String itemType) {
        return put("itemType", itemType);
    }

    public PurchaseEvent putItemName(String itemName) {
        return put("itemName", itemName);
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return put("currency", currency);
    }

    public PurchaseEvent putSuccess(boolean success) {
        return put("success", success);
    }

    /**
     * Custom and predefined attributes share one map here, unlike Answers, which keeps them apart.
     */
    public PurchaseEvent putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    /** For tests: every attribute put, in order. */
    public Map<String, Object> attributes() {
        return new LinkedHashMap<>(attributes);
    }
}
