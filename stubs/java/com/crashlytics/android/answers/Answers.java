// Stands in for Crashlytics Answers: keeps the purchase events it is given, for tests to read.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers INSTANCE = new Answers();
    private final List<PurchaseEvent> purchases = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public synchronized void logPurchase(PurchaseEvent event) {
        purchases.add(event);
    }

    /** For tests: the purchases logged so far, oldest first. */
    public synchronized List<PurchaseEvent> loggedPurchases() {
        return new ArrayList<>(purchases);
    }
}
