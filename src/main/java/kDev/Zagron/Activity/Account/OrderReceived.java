/*
 * Shows the order-received layout and logs this screen to analytics when it is created; it holds
 * no state and sends no requests.
 */
package kDev.Zagron.Activity.Account;

import android.os.Bundle;

import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Views.BaseActivity;

public class OrderReceived extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_recevied);
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }
}
