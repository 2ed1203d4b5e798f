/*
 * Shows how far an order has progressed across four step rows: placed, confirmed, shipped and
 * delivered. When opened from a notification with "fromNotifi" set, the order id and status come
 * from the intent extras. Otherwise the activity posts the session to tracking_order.php and reads
 * the order number and status from the reply. Both paths end in formatOrderNumber and
 * updateProgress; a failed or empty tracking reply shows a toast and closes the screen.
 */
package kDev.Zagron.Activity.Account;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Model.Data.ResultResponse;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Views.SnackbarHelper;

public class TrackingOrderActivity extends BaseActivity implements ResponseListener {
    private MyTextView orderNumberView;
    private LinearLayout placedRow;
    private LinearLayout confirmedRow;
    private LinearLayout shippedRow;
    private LinearLayout deliveredRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_state);

        setupToolbar(R.string.delivery_state);

        if (AppUtils.isArabicOrKurdish(this)) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            View mainTitle = findViewById(R.id.main_title);
            mainTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        setupStepRows();
        MySingleton.init(getApplicationContext());
        // A missing intent or a false "fromNotifi" extra falls back to asking the server.
        if (getIntent() == null || !getIntent().getBooleanExtra("fromNotifi", false)) {
            PostRequest postRequest = new PostRequest(this,
                AppUtils.apiUrl("tracking_order.php"), this);
            postRequest.execute(GsonHelper.toJsonWithSession(new Object(), AppUtils.getAuthParams(this)));

        } else {

            orderNumberView.setText(formatOrderNumber(getIntent().getStringExtra("order_id")));
            // A notification without a "status" extra defaults to 1, marking only the placed step.
            updateProgress(getIntent().getIntExtra("status", 1));

            AnalyticsTracker.reportNotificationOpened(getIntent(), getApplicationContext());
        }
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }

    private void setupStepRows() {

        // Each row layout must have its status marker as child 0, an image as child 1 and a layout
        // holding title and message texts as child 2, since the lookups below go by child index.
        orderNumberView = findViewById(R.id.num_order);

        placedRow = findViewById(R.id.row1);
        confirmedRow = findViewById(R.id.row2);
        shippedRow = findViewById(R.id.row3);
        deliveredRow = findViewById(R.id.row4);

        ((ImageView) placedRow.getChildAt(1)).setImageResource(R.drawable.order_placed);
        ((MyTextView) ((LinearLayout) placedRow.getChildAt(2)).getChildAt(0)).setText(getString(R.string.order_placed));
        ((MyTextView) ((LinearLayout) placedRow.getChildAt(2)).getChildAt(1)).setText(getString(R.string.order_placed_msg));

        ((ImageView) confirmedRow.getChildAt(1)).setImageResource(R.drawable.order_confirmed);
        ((MyTextView) ((LinearLayout) confirmedRow.getChildAt(2)).getChildAt(0)).setText(getString(R.string.order_confirmed));
        ((MyTextView) ((LinearLayout) confirmedRow.getChildAt(2)).getChildAt(1)).setText(getString(R.string.order_confirmed_msg));

        ((ImageView) shippedRow.getChildAt(1)).setImageResource(R.drawable.out_store);
        ((MyTextView) ((LinearLayout) shippedRow.getChildAt(2)).getChildAt(0)).setText(getString(R.string.order_procced));
        ((MyTextView) ((LinearLayout) shippedRow.getChildAt(2)).getChildAt(1)).setText(getString(R.string.order_procced_msg));

        ((ImageView) deliveredRow.getChildAt(1)).setImageResource(R.drawable.order_delivered);
        ((MyTextView) ((LinearLayout) deliveredRow.getChildAt(2)).getChildAt(0)).setText(getString(R.string.order_ready));
        ((MyTextView) ((LinearLayout) deliveredRow.getChildAt(2)).getChildAt(1)).setText(getString(R.string.order_ready_msg));
    }

    @Override
    public void onStatusChanged(RequestState requestState) {
        switch (requestState) {
            case Working:
                showProgress();
                break;
            case Finished:
                stopProgress();
                break;
            case Error:
                stopProgress();
                AnalyticsTracker.getInstance().logUiError(getClass().getName(), "20");
                showAlert(getString(R.string.error_title), getString(R.string.problem_error1));
                break;
            // A cancel only hides the progress and keeps the screen open.
            case Cancled:
                stopProgress();
                break;
            case NoINTERNET:
                showAlert(getString(R.string.internet_title), getString(R.string.check_internet));
                break;
        }
    }

    /**
     * Goes through runOnUiThread so the dialog is shown on the main thread, whatever thread
     * reports the state.
     */
    private void showAlert(String title, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOkMessage(title, message);
            }
        });
    }

    @Override
    public void onResponse(String response) {
        ResultResponse result = GsonHelper.fromJson(response, ResultResponse.class);

        if (result == null) {
            showOkMessage(getString(R.string.error_title), getString(R.string.problem_error1));
        } else {
            if (result.isSuccess()) {
                // A successful reply with status -1 means there is no order to track, and the
                // screen is closed the same way as a failed reply.
                if (result.getStatus() == -1) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_tracking), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // The reply's message field carries the order number.
                    orderNumberView.setText(formatOrderNumber(result.getMessage()));

                    updateProgress(result.getStatus());
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_tracking), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    // Pads the order number with zeros to five digits
    private String formatOrderNumber(String orderNumber) {
        // For example "42" becomes "#00042". Numbers of five or more characters, and an empty
        // string, only get the "#" prefix.
        switch (orderNumber.length()) {
            case 1:
                return "#0000" + orderNumber;
            case 2:
                return "#000" + orderNumber;
            case 3:
                return "#00" + orderNumber;
            case 4:
                return "#0" + orderNumber;
            case 5:
                return "#" + orderNumber;
            default:
                return "#" + orderNumber;
        }
    }

    /**
     * Status n marks the first n steps as done, so 3 marks placed, confirmed and shipped. Any
     * value outside 1 to 4 leaves every row unmarked.
     */
    private void updateProgress(int status) {
        switch (status) {
            case 1:
                setRowIcon(R.drawable.ic_action_true_active, placedRow);
                break;
            case 2:
                setRowIcon(R.drawable.ic_action_true_active, placedRow);
                setRowIcon(R.drawable.ic_action_true_active, confirmedRow);
                break;
            case 3:
                setRowIcon(R.drawable.ic_action_true_active, placedRow);
                setRowIcon(R.drawable.ic_action_true_active, confirmedRow);
                setRowIcon(R.drawable.ic_action_true_active, shippedRow);
                break;
            case 4:
                setRowIcon(R.drawable.ic_action_true_active, placedRow);
                setRowIcon(R.drawable.ic_action_true_active, confirmedRow);
                setRowIcon(R.drawable.ic_action_true_active, shippedRow);
                setRowIcon(R.drawable.ic_action_true_active, deliveredRow);
                break;
        }
    }

    /**
     * Sets the drawable as the background of the row's first child, the status marker.
     */
    private void setRowIcon(int resId, LinearLayout fromView) {
        Drawable drawable = SnackbarHelper.loadDrawable(resId, this);
        View cardImageView = fromView.getChildAt(0);
        cardImageView.setBackground(drawable);
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return super.onSupportNavigateUp();
    }
}
