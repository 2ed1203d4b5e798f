/*
 * Collects a product suggestion from a text field and posts it to the server as a JSON object with
 * a productName field, then closes the screen once a reply arrives. The activity is itself the
 * request listener and shows or hides a progress indicator as the request state changes.
 */
package kDev.Zagron.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import org.json.JSONObject;

import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Views.MyButton;
import kDev.Zagron.Views.MyEditText;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.ResponseListener;

public class SuggestProductActivity extends BaseActivity implements ResponseListener {

    private MyEditText suggestInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_product);
        setupToolbar(R.string.ac_suggest);
        suggestInput = findViewById(R.id.suggestIdea);
        MyButton send = findViewById(R.id.sendIdea);
        send.setFont(AppFonts.face1);
        send.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.dimenToDp(R.dimen.text_s_18, getApplicationContext()));
        // The click listener is a field assigned during construction, so it already exists when
        // onCreate attaches it.
        send.setOnClickListener(sendClickListener);
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends only when the text is non-empty and at most 55 characters long. Otherwise the
            // tap does nothing and no message is shown.
            if (!TextUtils.isEmpty(suggestInput.getText().toString()) && suggestInput.getText().length() <= 55) {
                // The suggestion text is quoted and escaped so it cannot break the JSON body
                new PostRequest(SuggestProductActivity.this, AppUtils.apiUrl("add_suggestion.php"), SuggestProductActivity.this)
                        .execute(String.format("{\"productName\": %s}", JSONObject.quote(suggestInput.getText().toString())));
            }
        }
    };

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Cancelled, Error and Finished all just hide the progress indicator, so a failed send leaves
     * the screen open with the text still in place.
     */
    @Override
    public void onStatusChanged(RequestState state) {
        switch (state) {
            case Cancled:
            case Error:
            case Finished:
                stopProgress();
                break;
            case Working:
                showProgress();
                break;

        }
    }

    /**
     * Any reply body counts as success and is not inspected. The field is cleared and the screen
     * closes.
     */
    @Override
    public void onResponse(String data) {
        suggestInput.setText("");
        finish();
    }

}
