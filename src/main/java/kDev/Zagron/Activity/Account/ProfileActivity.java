/*
 * Shows and edits the signed-in user's profile: a name field, a read-only phone field, a round
 * profile picture and an update button, all built in code from the stored user. Saving checks the
 * name, capitalises its first letter and posts it with the email, phone and picture URL to
 * update_info.php. The reply, handled in onResponse, either stores the new values in preferences
 * or ends the session. A Facebook login can also fill the name, email and picture; once filled, it
 * triggers the same save path. Picture loading goes through loadProfileImage, which caches a
 * resolved Graph picture URL in preferences under "GraphUrl".
 */
package kDev.Zagron.Activity.Account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import kDev.Zagron.Common.AnalyticsEvents;
import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Model.Data.FacebookUser;
import kDev.Zagron.Model.Data.LoginResult;
import kDev.Zagron.Model.Data.PictureResponse;
import kDev.Zagron.Model.Data.UpdateProfileRequest;
import kDev.Zagron.Model.Data.UserProfile;
import kDev.Zagron.Model.Data.ValidationResult;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.FormValidator;
import kDev.Zagron.Util.GetRequest;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.Keys;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Util.PrefManager;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.MyButton;
import kDev.Zagron.Views.MyEditText;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements ResponseListener {
    private MyButton loginButton;
    /**
     * Index 0 holds the name editor and index 1 the phone editor; createEditField fills each slot
     * by its tag.
     */
    private MyEditText[] inputFields;
    private CallbackManager callbackManager;
    private CircleImageView profileImage;
    /**
     * The email has no editor and is kept here instead. It starts empty, is set from the stored
     * profile in buildForm, and can be replaced by a Facebook email or a restored instance state.
     */
    private String email = "";
    /**
     * Set by the Facebook callbacks. A pictureLoaded value of true marks an empty placeholder left
     * by a cancel or error, so fillProfileRunnable skips copying it.
     */
    private FacebookUser profileInfo;
    /**
     * Only set from a Facebook profile, so the update request carries null here unless a Facebook
     * login filled it.
     */
    private String pictureUrl;

    /**
     * Runs only when isNameValid() accepts the name, so an invalid name never reaches
     * update_info.php.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (isNameValid()) {

                // Uppercases only the very first character and keeps the rest as typed, e.g. "ali
                // hassan" becomes "Ali hassan".
                String uppercaseFirst = String.valueOf(inputFields[0].getText().toString().split(" ")[0].charAt(0)).toUpperCase()
                    + inputFields[0].getText().toString().substring(1, inputFields[0].getText().toString().length());

                // Fields are passed as name, email, phone, picture URL; the request is wrapped
                // with the session auth params before posting.
                UpdateProfileRequest updateRequest = new UpdateProfileRequest(uppercaseFirst, email,
                    inputFields[1].getText().toString(), pictureUrl);

                AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.updated_profile, "clicked");

                new PostRequest(ProfileActivity.this, AppUtils.apiUrl("update_info.php"), ProfileActivity.this)
                    .execute(GsonHelper.toJsonWithSession(updateRequest, AppUtils.getAuthParams(getApplicationContext())));
            }
        }
    };

    private View.OnClickListener fbLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProfileActivity.this.requestFacebookLogin();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar(R.string.ac_profile);

        // This field keeps the Facebook button.
        loginButton = findViewById(R.id.login_fb);
        ImageView loginButton1 = findViewById(R.id.login_fb1);

        loginButton.setOnClickListener(fbLoginClickListener);
        loginButton1.setOnClickListener(fbLoginClickListener);

        // Must exist before any login starts, because onActivityResult forwards every result to
        // it.
        callbackManager = CallbackManager.Factory.create();
        buildForm();

        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }

    private void buildForm() {

        profileImage = findViewById(R.id.profile_image);
        UserProfile profile = AppUtils.getCurrentUser();

        // Starts loading the stored picture before the form is built; profileImage has to be
        // looked up first because the image loaders write into it.
        loadProfileImage(profile.getProfilePic());

        LinearLayout dataEditors = findViewById(R.id.buttons);
        String[] values = {profile.getName(), profile.getPhoneNumber()};
        email = profile.getEmail();

        String[] texts = getResources().getStringArray(R.array.account_edit_hint);

        int[] icons = {R.mipmap.name_text_drawable,
            R.mipmap.mobile_text_drawable};

        int[] fieldsTypes = {InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_PHONE};

        // Sized from the hint array, while the values, icons and input types below each hold two
        // entries.
        inputFields = new MyEditText[texts.length];
        for (int i = 0; i < texts.length; i++) {

            // The last argument disables every field except index 0, so only the name can be
            // edited and the phone is shown read-only.
            View newField = createEditField(values[i], texts[i], fieldsTypes[i], icons[i], i, !(i == 0));
            dataEditors.addView(newField);
        }

        LayoutInflater mInflater = getLayoutInflater();
        View button = mInflater.inflate(R.layout.my_button, null);
        MyButton updateButton = button.findViewById(R.id.title_button);

        updateButton.setFont(AppFonts.face1);
        // The size is converted with dimenToDp and applied as SP, so the button text follows the
        // text_s_18 dimension.
        updateButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.dimenToDp(R.dimen.text_s_18, getApplicationContext()));
        LinearLayout.LayoutParams buttonLayoutParams;
        buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            AppUtils.dimenToPx(R.dimen.acc_pass_b_h, getApplicationContext()));

        int margin25 = AppUtils.dimenToPx(R.dimen.margin_25, getApplicationContext());

        buttonLayoutParams.setMargins(margin25, margin25, margin25, margin25);
        button.setLayoutParams(buttonLayoutParams);

        // The button fills the inflated wrapper, whose height and 25-margin come from
        // buttonLayoutParams above.
        updateButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        updateButton.setGravity(Gravity.CENTER);

        updateButton.setText(getString(R.string.update_btn));
        updateButton.setOnClickListener(saveClickListener);

        LinearLayout rootButtonLayout = findViewById(R.id.update_button);
        rootButtonLayout.addView(button);

    }

    private View createEditField(String value, String hint, int type, int drawable, int tag, Boolean disable) {

        LayoutInflater mInflater = getLayoutInflater();
        View field = mInflater.inflate(R.layout.account_text_edit, null);
        MyEditText myEditText = field.findViewById(R.id.edit_title);
        // For Arabic or Kurdish locales the editor is laid out right to left; VIEW_START alignment
        // below then puts text on the right.
        if (AppUtils.isArabicOrKurdish(this)) {
            myEditText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        myEditText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            AppUtils.dimenToPx(R.dimen.acc_button_l_h, getApplicationContext()));

        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            AppUtils.dimenToPx(R.dimen.acc_button_b_h, getApplicationContext()));

        // Margins are set as start and end rather than left and right, so they flip correctly in
        // right-to-left layouts.
        int margin = AppUtils.dimenToPx(R.dimen.margin_14, this);
        editTextParams.setMarginEnd(margin);
        editTextParams.setMarginStart(margin);

        int margin5 = AppUtils.dimenToPx(R.dimen.margin_5, getApplicationContext());
        params.setMargins(0, margin5, 0, 0);

        myEditText.setInputType(type);

        field.setLayoutParams(params);
        myEditText.setLayoutParams(editTextParams);

        myEditText.setText(value);

        myEditText.setCompoundDrawablesWithIntrinsicBounds(rtl ? null : loadDrawable(drawable),
            null, rtl ? loadDrawable(drawable) : null, null);

        myEditText.setGravity(Gravity.CENTER);
        myEditText.setFont(AppFonts.face0);
        myEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.dimenToDp(R.dimen.text_s_16, getApplicationContext()));

        myEditText.setHint(hint);

        // The tag doubles as the slot in inputFields, so callers must pass indexes within the
        // array bounds.
        myEditText.setTag(tag);
        inputFields[tag] = myEditText;
        myEditText.setEnabled(!disable);

        return field;
    }

    private Drawable loadDrawable(int resId) {
        return ContextCompat.getDrawable(getApplicationContext(), resId);
    }

    private boolean isNameValid() {
        // On failure the validator's title and message are shown in a dialog, and the caller sends
        // nothing.
        ValidationResult validationResult = FormValidator.validateName(inputFields[0].getText().toString(), this);

        if (!validationResult.isValid()) {
            showOkMessage(validationResult.getTitle(), validationResult.getMessage());
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // One extra slot past the field texts carries the email, which is read back from index 2
        // on restore.
        String[] fields = new String[inputFields.length + 1];

        for (int i = 0; i < inputFields.length; i++) {
            fields[i] = inputFields[i].getText().toString();
        }

        fields[2] = email;

        outState.putStringArray("info", fields);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            String[] fields = savedInstanceState.getStringArray("info");

            // A bundle without the "info" array leaves the fields as buildForm set them.
            if (fields == null) return;

            for (int i = 0; i < inputFields.length; i++) {
                inputFields[i].setText(fields[i]);
            }

            email = fields[2];
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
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
            // A cancelled request closes the screen instead of staying on the form.
            case Cancled:
                stopProgress();
                finish();
                break;
            case Error:
                stopProgress();
                AnalyticsTracker.getInstance().logUiError(getClass().getName(), "19");
                Toast.makeText(this, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onResponse(String response) {
        assert response != null;
        LoginResult result = GsonHelper.fromJson(response.trim(), LoginResult.class);
        if (result == null) {
            AnalyticsTracker.getInstance().logUiError(getClass().getName(), "18");
            showOkMessage(getString(R.string.info_title), getString(R.string.problem_error1));
        } else {
            // On success the capitalised name, phone and email are written to preferences in the
            // order of Keys.ProfileKeys, so the local profile matches what was sent.
            if (result.isSuccess()) {

                String uppercaseFirst = String.valueOf(inputFields[0].getText().toString().split(" ")[0].charAt(0)).toUpperCase()
                    + inputFields[0].getText().toString().substring(1, inputFields[0].getText().toString().length());

                String[] prefsToChange = {uppercaseFirst, inputFields[1].getText().toString(), email};
                PrefManager.putAll(Keys.ProfileKeys, prefsToChange);
                Toast.makeText(this, getString(R.string.updated), Toast.LENGTH_LONG).show();
            } else {
                // A reply saying the user is no longer logged in clears the stored session and
                // returns to the main activity.
                if (!result.isLogged()) {
                    PrefManager.clearSession(getApplicationContext());
                    AppUtils.openMainActivity(getApplicationContext());
                    finish();
                }
                showOkMessage(getString(R.string.error_title), getString(R.string.cant_update_profile));
            }
        }
    }

    private void requestFacebookLogin() {

        List<String> PERMISSIONS = Keys.PermissionNeeds;

        // The callback is registered on each login attempt, before logInWithReadPermissions, so
        // the result forwarded through onActivityResult reaches it.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {

                Bundle parameters = new Bundle();
                // Asks the Graph "me" endpoint for these profile fields; the JSON reply is parsed
                // into FacebookUser.
                parameters.putString("fields", "id, first_name, last_name, email, gender, birthday");

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {

                            if (response.getError() != null) {
                                profileInfo = new FacebookUser();
                                profileInfo.setPictureLoaded(true);
                            } else {
                                String userJson = String.valueOf(object);

                                profileInfo = GsonHelper.fromJson(userJson, FacebookUser.class);
                                assert profileInfo != null;

                                // false marks real data, so fillProfileRunnable copies it into the
                                // form; it runs on the UI thread because it touches views.
                                profileInfo.setPictureLoaded(false);
                                runOnUiThread(fillProfileRunnable);
                            }
                        }

                    });
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                profileInfo = new FacebookUser();
                profileInfo.setPictureLoaded(true);
            }

            @Override
            public void onError(FacebookException exception) {
                profileInfo = new FacebookUser();
                profileInfo.setPictureLoaded(true);
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(this, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Every result goes to the Facebook callback manager, so a cancel or error reaches the
        // callback too.
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }

    private Runnable fillProfileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Only real Facebook data is copied; any exception while copying, such as a
                // missing first or last name, is swallowed so the save below still runs.
                if (!profileInfo.getPictureLoaded()) {
                    pictureUrl = profileInfo.getPictureUrl();

                    if (!TextUtils.isEmpty(pictureUrl)) {
                        loadProfileImage(pictureUrl);
                    }

                    // The name becomes first and last name joined by one space, e.g. "Ali" and
                    // "Hassan" give "Ali Hassan".
                    inputFields[0].setText(profileInfo.getFirstName().concat(" ".concat(profileInfo.getLastName())));

                    if (!TextUtils.isEmpty(profileInfo.getEmail())) {
                        email = profileInfo.getEmail();
                    }
                }
            } catch (Exception ignored) {
            }

            // Send the profile update with whatever was filled in
            saveClickListener.onClick(loginButton);
        }
    };

    /**
     * Remembers the link as "profile_image", then picks a loader. Graph links are resolved through
     * fetchGraphPicture, while any other link is treated as a path relative to the server.
     */
    private void loadProfileImage(String link) {

        PrefManager.putString("profile_image", link);

        if (link.contains("graph.facebook.com")) {
            // The cached "GraphUrl" is shown at once as a full URL. When one already exists, the
            // fetch only refreshes the cache (showFallBack false); without one, the fetch also
            // displays its result or the default icon.
            if (PrefManager.contains("GraphUrl")) {
                // have Graph Url | show load from fall-back
                loadImage(PrefManager.getString("GraphUrl"), true);
                fetchGraphPicture(link, false, profileImage);
            } else {
                // No Graph Url | show load from fall-back
                loadImage(PrefManager.getString("GraphUrl"), true);
                fetchGraphPicture(link, true, profileImage);
            }
        } else {
            loadImage(link, false);
        }
    }

    /**
     * Requests the Graph picture JSON and stores its URL under "GraphUrl"; showFallBack decides
     * whether this call also updates imageView.
     */
    private void fetchGraphPicture(String requestUrl, final boolean showFallBack, final CircleImageView imageView) {

        new GetRequest(this, requestUrl, new ResponseListener() {
            @Override
            public void onStatusChanged(RequestState requestState) {
                switch (requestState) {
                    case Error:
                    case NoINTERNET:
                        if (showFallBack) {
                            imageView.setImageResource(R.drawable.iconeuser);
                            imageView.invalidate();
                        }
                        break;
                }
            }

            @Override
            public void onResponse(String response) {
                // Response From Facebook Graph Data
                PictureResponse pictureResponse = GsonHelper.fromJson(response, PictureResponse.class);

                // A missing response or an empty URL stores an empty "GraphUrl", and the default
                // icon is shown only when showFallBack is set.
                if (pictureResponse == null ||
                    TextUtils.isEmpty(pictureResponse.getData().getUrl())) {
                    //No PictureResponse Found
                    PrefManager.putString("GraphUrl", "");

                    if (showFallBack) {
                        imageView.setImageResource(R.drawable.iconeuser);
                        imageView.invalidate();
                    }
                } else {
                    PrefManager.putString("GraphUrl",
                        pictureResponse.getData().getUrl());
                    if (showFallBack) {
                        // Picture found, load it now
                        loadImage(pictureResponse.getData().getUrl(), true);
                    }
                }
            }
        }, false).execute(GsonHelper.toJson(new Object()));
    }

    /**
     * isFullURL false means url is relative and gets the prefix from
     * AppUtils.serverUrl.
     */
    private void loadImage(String url, boolean isFullURL) {

        try {
            // Example: a relative "img/u1.jpg" gets the server prefix from serverUrl, while a full
            // Graph picture URL is used unchanged.
            String newUrl = isFullURL ? url : AppUtils.serverUrl(url);
            Glide.with(this.getApplicationContext())
                .load(newUrl)
                .asBitmap()
                .thumbnail(0.5f)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        profileImage.setImageResource(R.drawable.iconeuser);
                        profileImage.invalidate();
                        // Returning false after setting the default icon lets Glide carry on with
                        // its own failure handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(profileImage);

        } catch (Exception e) {
            // Cannot Load Profile Image
            e.printStackTrace();
        }
    }
}
