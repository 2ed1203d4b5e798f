/*
 * Shows the signed-in user's picture and name above a column of menu buttons built from a string
 * array. Each button tap is routed by its position tag either to another screen or, for position
 * 7, to a logout request. The logout request reports back through onStatusChanged and onResponse.
 * Any reply that parses starts LogoutTask, which clears the stored session and messaging
 * registration off the main thread, then opens the main activity and closes this one. When the
 * activity is destroyed it posts an AccountClosedEvent on the default EventBus.
 */
package kDev.Zagron.Activity.Account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;

import kDev.Zagron.Activity.AddressActivity;
import kDev.Zagron.Model.Data.DateRequest;
import kDev.Zagron.Model.Data.LoginResult;
import kDev.Zagron.Model.Data.UserProfile;
import kDev.Zagron.Model.Events.AccountClosedEvent;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Util.PrefManager;
import kDev.Zagron.Views.CustomButton;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.ResponseListener;

/**
 * Acts as the ResponseListener for its own logout PostRequest, so the request's state changes and
 * reply body come back to the two callbacks below.
 */
public class AccountActivity extends BaseActivity implements ResponseListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setupToolbar(R.string.ac_account);
        // Must run after setContentView, since it looks up the header views and the button
        // container by id.
        fillHeaderAndMenu();
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }


    /**
     * The menu is rebuilt from scratch: removeAllViews clears earlier rows, so calling this again
     * does not duplicate buttons. Each row is tagged with its index in account_titles, and
     * menuClickListener switches on that index, so the array order must match cases 0 to 7.
     */
    private void fillHeaderAndMenu() {
        CircleImageView profileImage = findViewById(R.id.profile_image);
        // The profile is dereferenced with no null check, so this screen expects a signed-in user
        // whose picture link and name can be read.
        UserProfile user = AppUtils.getCurrentUser();
        showProfileImage(user.getProfilePic(), profileImage);

        MyTextView name = findViewById(R.id.profile_name);
        name.setText(user.getName());
        name.setFont(AppFonts.face1);

        LinearLayout buttons = findViewById(R.id.buttons);
        buttons.removeAllViews();
        String[] accountItems = getResources().getStringArray(R.array.account_titles);
        for (int i = 0; i < accountItems.length; i++) {
            buttons.addView(createMenuButton(accountItems[i], i));
        }
    }

     /**
      * Facebook Graph links are not loaded directly. A full URL saved under the GraphUrl
      * preference is used instead, and if none is stored the default user icon is shown. Any other
      * link is treated as a server-relative path. The link must be non-null, since contains is
      * called on it.
      */
     private void showProfileImage(String link, final CircleImageView profileImage) {
        if (link.contains("graph.facebook.com")) {
            if (PrefManager.contains("GraphUrl")) {
                String graphLink = PrefManager.getString("GraphUrl");
                loadImage(graphLink, true, profileImage);
            } else {
                profileImage.setImageResource(R.drawable.iconeuser);
                profileImage.invalidate();
            }
        } else {
            loadImage(link, false, profileImage);
        }
    }


    /**
     * When isFullURL is false, the link is passed through AppUtils.serverUrl. When it is
     * true, the link is used as is. Any exception while setting up the load is only printed.
     */
    private void loadImage(String link, boolean isFullURL, final CircleImageView profileImage) {
        try {
            // Glide loads asynchronously and is bound to the application context, not to this
            // activity. Returning false from both listener methods lets Glide carry on with its
            // normal handling, so a loaded bitmap is still set into the view; on failure the
            // default icon is set first.
            Glide.with(getApplicationContext())
                    .load(!isFullURL ? AppUtils.serverUrl(link) : link)
                    .asBitmap()
                    .thumbnail(.5f)
                    .centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            profileImage.setImageResource(R.drawable.iconeuser);
                            profileImage.invalidate();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model,
                                                   Target<Bitmap> target, boolean isFromMemoryCache,
                                                   boolean isFirstResource) {

                            return false;
                        }

                    })
                    .into(profileImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back the Integer tag set in createMenuButton. A view with no tag, or a tag that is not
     * an Integer, leaves pos at -1, which matches no case and does nothing. Positions 0 to 6 each
     * open a screen. Position 7 posts the current date-time, wrapped with the session's auth
     * params, to the logout endpoint, and this activity receives the result.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = -1;
            try {
                pos = (int) v.getTag();
            } catch (Exception ignored) {
            }
            switch (pos) {
                case 0:
                    startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(getApplicationContext(), OrderedActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(getApplicationContext(), AddressActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(getApplicationContext(), TrackingOrderActivity.class));
                    break;
                case 4:
                    startActivity(new Intent(getApplicationContext(), MyListActivity.class));
                    break;
                case 5:
                    startActivity(new Intent(getApplicationContext(), PaymentActivity.class));
                    break;
                case 6:
                    startActivity(new Intent(getApplicationContext(), ChangePasswordActivity.class));
                    break;
                case 7:
                    DateRequest request = new DateRequest(AppUtils.getDateTime());
                    String json = GsonHelper.toJsonWithSession(request, AppUtils.getAuthParams(getApplicationContext()));
                    new PostRequest(AccountActivity.this, AppUtils.apiUrl("logout.php"), AccountActivity.this).execute(json);
                    break;
            }

        }
    };


    /**
     * Treats the toolbar up arrow the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The row is inflated without a parent, so its layout params are set explicitly: full width
     * and a fixed height taken from acc_button_l_h. The text size is read from a dimension
     * converted to dp and applied in sp units.
     */
    private View createMenuButton(String title, int pos) {
        View v = LayoutInflater.from(this).inflate(R.layout.account_buton, null, false);

        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dimenToPx(R.dimen.acc_button_l_h, getApplicationContext()));
        v.setLayoutParams(mParam);

        CustomButton menuButton = v.findViewById(R.id.title_button);

        menuButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.dimenToDp(R.dimen.text_s_16, getApplicationContext()));
        menuButton.setFontFace(AppFonts.face1);
        menuButton.setText(title);
        // The tag goes on the inner button, because that view carries the click listener that
        // reads it.
        menuButton.setTag(pos);
        menuButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        menuButton.setTextColor(Color.parseColor("#616161"));
        menuButton.setPadding(AppUtils.dimenToPx(R.dimen.pad_15, getApplicationContext()), 0, AppUtils.dimenToPx(R.dimen.pad_15, getApplicationContext()), 0);
        menuButton.setOnClickListener(menuClickListener);

        return v;
    }

    @Override
    public void onStatusChanged(RequestState state) {
        switch (state) {
            case Working:
                // Working shows a progress indicator; Error hides it and shows a try-again dialog.
                showProgress();
                break;
            case Cancled:
                stopProgress();
                finish();
            case Error:
                stopProgress();
                showOkMessage(getString(R.string.error_title),
                        getString(R.string.try_again_later));
                break;
        }

    }

    /**
     * Only a reply that fails to parse stops here, with an info dialog. A reply that parses but
     * reports failure shows its message as a toast and still runs the local logout, so the device
     * session is cleared whatever the server answered.
     */
    @Override
    public void onResponse(String data) {
        final LoginResult result = GsonHelper.fromJson(data, LoginResult.class);
        if (result == null) {
            showOkMessage(getString(R.string.info_title),
                    getString(R.string.problem_error1));
            return;
        }
        if (!result.isSuccess()) {
            Toast.makeText(getApplicationContext(),
                    result.getMessage(), Toast.LENGTH_LONG).show();
        }
        new LogoutTask(this).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The event is posted before the superclass teardown, so subscribers hear of the close
        // while this instance is still being destroyed.
        EventBus.getDefault().post(new AccountClosedEvent());
        super.onDestroy();
    }


    /**
     * A static class holding only a weak reference, so a pending task does not keep a destroyed
     * activity alive. Both steps return early if the activity has already been collected.
     */
    private static class LogoutTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<AccountActivity> activityRef;

        LogoutTask(AccountActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            AccountActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            // Clearing the session, leaving the messaging topic and deleting the instance ID all
            // run on the background thread. deleteInstanceId does blocking I/O, and its
            // IOException is only printed, so the logout goes on even if it fails.
            PrefManager.clearSession(activity.getApplicationContext());
            FirebaseMessaging.getInstance().unsubscribeFromTopic("TavkanNews");

            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, where the main activity is started and this
            // screen is finished.
            if (activityRef.get() == null) {
                return;
            }
            AppUtils.openMainActivity(activityRef.get());
            activityRef.get().finish();
        }
    }
}
