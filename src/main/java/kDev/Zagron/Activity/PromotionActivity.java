/*
 * Fetches the promotion list with one POST when the screen is created, and shows it in a vertical
 * list once the reply parses. The request's states drive the progress indicator, and an error or
 * cancel closes the screen.
 */
package kDev.Zagron.Activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Model.Data.PromotionResponse;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.Const;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.adapter.PromotionAdapter;

/**
 * Lists the promotions fetched from the server; a tap opens DetailPromotionActivity.
 */
public class PromotionActivity extends BaseActivity implements ResponseListener {
    private RecyclerView promotionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        setupToolbar(R.string.ac_deatal_promotion);
        // Opened from a push notification, the view is reported to the server.
        AnalyticsTracker.reportNotificationOpened(getIntent(), getApplicationContext());
        promotionList = findViewById(R.id.promotion_list);
        promotionList.setLayoutManager(new LinearLayoutManager(this));
        PostRequest request = new PostRequest(this, AppUtils.apiUrl(Const.Promotion), this);
        // The body is an empty JSON object, so the request carries no fields.
        request.execute(GsonHelper.toJson(new Object()));
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }

    @Override
    public void onStatusChanged(RequestState state) {
        switch (state) {
            case Working:
                showProgress();
                break;
            case Finished:
                stopProgress();
                break;
            case Error:
            // Error and Cancled close the screen instead of leaving an empty list behind.
            case Cancled:
                stopProgress();
                finish();
                break;
        }
    }

    @Override
    public void onResponse(String s) {
        PromotionResponse response = GsonHelper.fromJson(s, PromotionResponse.class);
        // A reply that fails to parse or has no items leaves the list without an adapter.
        if (response != null && response.getPromotionItems() != null) {
            promotionList.setAdapter(new PromotionAdapter(this, response.getPromotionItems()));
        }
    }
}
