package kDev.Zagron.Activity.Account;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.MyTextView;

/**
 * Shows one promotion: an image loaded from a URL plus a description. Both come from the intent
 * extras "url" and "des", or from saved state.
 */
public class DetailPromotionActivity extends BaseActivity {


    /**
     * AN ImageView to Hold details item image
     */
    private ImageView imageView;
    /**
     * a textView for details item description
     */
    private MyTextView descriptionView;

    private String imageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_promotion);
        setupToolbar(R.string.ac_deatal_promotion);
        imageView = findViewById(R.id.image_item);
        descriptionView = findViewById(R.id.txt_description);

        // After recreation, saved state takes precedence over the intent. Missing keys fall back
        // to empty strings.
        if (savedInstanceState != null) {
            showPromotion(savedInstanceState.getString("url", ""), savedInstanceState.getString("des", ""));
        } else if (getIntent() != null) {

            String extra = getIntent().getStringExtra("url");
            if (extra == null)
                finish();
            showPromotion(extra, getIntent().getStringExtra("des"));
        }
    }

    /**
     * prepare to show detail promotion
     * @param url - image url to show in image view
     * @param des - item description
     */
    private void showPromotion(String url, String des) {

        loadImage(url, imageView);
        descriptionView.setText(des);
    }

    /**
     * show image in imageview
     * @param url - image url
     * @param imageView - target image view
     */
    private void loadImage(String url, ImageView imageView) {
        // Keeps the URL without the server address, which is added only at load time. A restored
        // URL therefore gets the prefix once, not twice.
        this.imageUrl = url;
        Glide.with(getApplicationContext()).load(AppUtils.serverUrl(url)).asBitmap().centerCrop().fitCenter().into(imageView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("url", imageUrl);
        outState.putString("des", descriptionView.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return super.onSupportNavigateUp();
    }
}
