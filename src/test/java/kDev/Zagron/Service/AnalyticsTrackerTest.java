/*
 * Checks that starting the app and logging one order through AnalyticsTracker reaches both
 * FirebaseAnalytics and Crashlytics Answers. Starting the app should log a screen_show event
 * naming SplashScreen, and the order should log ordered_data plus an Answers purchase. Only events
 * logged after the count taken before startApp are examined, so events left by earlier tests
 * cannot satisfy the assertions.
 */
package kDev.Zagron.Service;

import android.os.Bundle;
import android.util.Pair;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import java.util.List;

import kDev.Zagron.Activity.SplashScreen;
import kDev.Zagron.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AnalyticsTrackerTest extends AppTestBase {

    @Test
    public void eventsReachFirebaseAnalyticsAndAnswers() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app());
        int before = analytics.loggedEvents().size();
        startApp();
        AnalyticsTracker.getInstance().logOrder("07501110003", "12,500");
        List<Pair<String, Bundle>> events = analytics.loggedEvents().subList(before, analytics.loggedEvents().size());
        assertTrue(events.stream().anyMatch(e -> e.first.equals("screen_show") && SplashScreen.class.getName().equals(e.second.getString("name"))));
        Bundle order = events.stream().filter(e -> e.first.equals("ordered_data")).findFirst().get().second;
        assertEquals("12,500", order.getString("value"));
        List<PurchaseEvent> purchases = Answers.getInstance().loggedPurchases();
        // Answers is expected to receive the total with the comma removed, while the Firebase
        // bundle above keeps "12,500" exactly as passed to logOrder.
        assertEquals("12500", purchases.get(purchases.size() - 1).attributes().get("Total"));
    }
}
