/*
 * Shows a payment report for the signed-in user, next to their profile picture and email. onCreate
 * posts the current currency code with the session auth parameters to payment.php. onResponse
 * parses the reply as ReportResponse and either shows the report text or an error. The profile
 * picture URL comes from preferences. A Graph address is swapped for a stored "GraphUrl" value,
 * any other value is resolved against the server URL, and a failed load falls back to a default
 * icon.
 */
package kDev.Zagron.Activity.Account;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Model.Data.CurrencyRequest;
import kDev.Zagron.Model.Data.ReportResponse;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.DebugLogger;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Util.PrefManager;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.MyTextView;

public class PaymentActivity extends BaseActivity implements ResponseListener {

    private MyTextView reportText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        setupToolbar(R.string.ac_payment);
        bindViews();
        new PostRequest(this, AppUtils.apiUrl("payment.php"), this)
                .execute(GsonHelper.toJsonWithSession(new CurrencyRequest(AppUtils.getCurrencyCode()), AppUtils.getAuthParams(this)));
        // Logs the same request body, built a second time.
        DebugLogger.logDebug(GsonHelper.toJsonWithSession(new CurrencyRequest(AppUtils.getCurrencyCode()), AppUtils.getAuthParams(this)));
        AnalyticsTracker.getInstance().logScreen(this.getClass().getName());
    }

    private void bindViews() {
        reportText = findViewById(R.id.report);
        CircleImageView profileImage = findViewById(R.id.profile_image);
        MyTextView profileName = findViewById(R.id.profile_name);
        String fbImage = PrefManager.getString("profile_image");
        loadProfileImage(fbImage, profileImage);
        profileName.setText(AppUtils.getUserEmail());
    }

    /**
     * A stored image containing "graph.facebook.com" is replaced by the "GraphUrl" preference and
     * loaded as an absolute URL. Without that preference the default icon shows. Any other value
     * is treated as a server-relative path.
     */
    private void loadProfileImage(String fbImage, CircleImageView profileImage) {
        if (fbImage.contains("graph.facebook.com")) {
            if (PrefManager.contains("GraphUrl")) {
                loadImage(PrefManager.getString("GraphUrl"), true, profileImage);
            } else {
                profileImage.setImageResource(R.drawable.iconeuser);
                profileImage.invalidate();
            }
        } else {
            loadImage(fbImage, false, profileImage);
        }
    }

    private void loadImage(String fbImage, boolean fb, final CircleImageView imageView) {
        try {
            // Loads as a bitmap, shows a half-size thumbnail first, and caches the source on disk.
            // Returning false from both callbacks lets Glide carry on with its normal handling
            // after the fallback icon is set. Errors thrown while building the request are only
            // printed.
            Glide.with(getApplicationContext())
                    .load(fb ? fbImage : AppUtils.serverUrl(fbImage)).asBitmap().thumbnail(0.5f).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            imageView.setImageResource(R.drawable.iconeuser);
                            imageView.invalidate();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Calls the superclass back handling directly, skipping any onBackPressed override in this
        // class.
        super.onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onStatusChanged(final RequestState state) {
        switch (state) {
            case Working: {
                showProgress();
                break;
            }
            case Finished: {
                stopProgress();
                break;
            }
            case NoINTERNET: {
                showOkMessage(getString(R.string.no_connection), getString(R.string.check_internet));
                break;
            }
            case Error: {
                stopProgress();
                // logUiError receives "17" for this screen; OrderedActivity passes "16".
                AnalyticsTracker.getInstance().logUiError(getClass().getName(), "17");
                showOkMessage(getString(R.string.error_title), getString(R.string.problem_error));
                break;
            }
            case Cancled: {
                stopProgress();
                break;
            }
        }
    }

    @Override
    public void onResponse(String response) {
        // If the reply cannot be parsed, a generic error dialog shows. On success the report is
        // displayed. On failure the text area shows no_data and the server's message appears in a
        // dialog.
        ReportResponse reportResponse = GsonHelper.fromJson(response, ReportResponse.class);
        if (reportResponse == null) {
            showOkMessage(getString(R.string.error_title), getString(R.string.problem_error));
        } else if (reportResponse.isSuccess()) {
            showReport(reportResponse.getReport());
        } else {
            reportText.setText(getString(R.string.no_data));
            showOkMessage(getString(R.string.error_title), reportResponse.getMessage());
        }
    }

    private void showReport(String report) {
        // Each literal backslash-n pair becomes two real line breaks. For example, "a\\nb" shows
        // as "a", a blank line, then "b".
        String newLineFix = report.replace("\\n", "\n\n");
        reportText.setText(newLineFix);
    }
}
