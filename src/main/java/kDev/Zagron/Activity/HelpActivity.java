/*
 * Shows the app's support page. On creation it posts an empty JSON object to support.php, and when
 * the reply parses as a BannerItem, its HTML text is rendered into the text view and its image is
 * loaded with Glide. A failed or cancelled request closes the screen.
 */
package kDev.Zagron.Activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Model.Data.BannerItem;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.MyTextView;

public class HelpActivity extends BaseActivity implements ResponseListener {
    ImageView supportImage;
    MyTextView supportText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupToolbar(R.string.ac_support);
        supportImage = findViewById(R.id.image);
        supportText = findViewById(R.id.support_txt);
        String url = AppUtils.apiUrl("support.php");
        PostRequest request = new PostRequest(this, url, this);
        // The request body is just an empty JSON object. The reply arrives in onResponse, and
        // progress changes arrive in onStatusChanged.
        request.execute(GsonHelper.toJson(new Object()));
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
    @Override
    public void onStatusChanged(RequestState state) {
        switch (state){
            case Working:
              showProgress();
                break;
            case Finished:
                stopProgress();
                break;
            case Error:
            case Cancled:
                stopProgress();
                // No error message is shown here; the screen simply closes.
                finish();

                break;
        }
    }

    @Override
    public void onResponse(String s) {
        // A reply that cannot be parsed gives null and leaves the page blank.
        BannerItem item = GsonHelper.fromJson(s,BannerItem.class);
        if (item != null){
            // On API 24 and later the mode-taking fromHtml with FROM_HTML_MODE_LEGACY is used;
            // older versions only have the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                supportText.setText(Html.fromHtml(item.getText(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                supportText.setText(Html.fromHtml(item.getText()));
            }
            loadImage(item.getImage(),supportImage);
        }
    }

    private void loadImage(String image, ImageView imageView) {
        // The image path is turned into a full URL with AppUtils.serverUrl. A half-size thumbnail
        // is requested while the full bitmap loads, and the result is center-cropped with no
        // fade-in.
        Glide.with(getApplicationContext())
                .load(AppUtils.serverUrl(image))
                .asBitmap()
                .thumbnail(0.5f)
                .centerCrop()
                .dontAnimate()
                .into(imageView);

    }
}
