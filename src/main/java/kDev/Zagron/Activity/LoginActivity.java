/*
 * Drives a sign-in screen: it wires three buttons, checks a mobile number and password on the
 * device, and posts a login request whose result arrives asynchronously. setupViews creates the
 * shared PostRequest with the activity itself as ResponseListener, so the request sent from
 * attemptLogin reports progress to onStatusChanged and its body to onResponse. When the response
 * marks the user as logged in, the profile is stored, a one-off job to send the push token is
 * scheduled, and the app restarts at the splash screen in a fresh task. The other buttons open the
 * password-recovery and sign-up screens.
 */
package kDev.Zagron.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.regex.Pattern;

import kDev.Zagron.Activity.Account.ForgetPasswordActivity;
import kDev.Zagron.Model.Data.LoginRequest;
import kDev.Zagron.Model.Data.UserProfile;
import kDev.Zagron.Model.Events.Notfi.MyMessageService;
import kDev.Zagron.Model.Events.Notfi.TokenSender;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.CryptoUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Util.PrefManager;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.MyButton;
import kDev.Zagron.Views.MyEditText;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Common.AnalyticsEvents;
import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.AuthEvent;
import kDev.Zagron.Common.ResponseListener;

public class LoginActivity extends BaseActivity implements ResponseListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, since every findViewById there looks up views
        // in it.
        setContentView(R.layout.activity_login);

        setupToolbar(R.string.title_activity_login1);
        setupViews();
        AnalyticsTracker.getInstance().logScreen(getClass().getName());

    }

    /**
     * One listener is shared by the three buttons, which it tells apart by view id; any other id
     * falls through and nothing happens.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.forgetPassword) {
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.forget_password, "clicked");
                startActivity(new Intent(getApplicationContext(), ForgetPasswordActivity.class));
            } else if (view.getId() == R.id.signUp) {
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.sign_up, "clicked");
                Intent intent = new Intent(getApplicationContext(), SignUpVerifyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
            } else if (view.getId() == R.id.login_to_account) {
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.login, "clicked");

                // The login button goes through attemptLogin, which validates the input and
                // sends the request.
                attemptLogin();
            }
        }
    };
    private MyEditText mobileNumberField;

    /**
     * Created in setupViews before the login button gets its listener, so attemptLogin never sees
     * it null.
     */
    private PostRequest requestSender;
    private MyEditText passwordField;

    private void setupViews() {
        AppUtils.subscribeToNewsTopic();

        // Passing this as the listener routes both status changes and the response body back into
        // this activity.
        requestSender = new PostRequest(this, AppUtils.apiUrl("login.php"), this);

        MyTextView purple = findViewById(R.id.prtLogin);
        purple.setFont(AppFonts.face1);

        mobileNumberField = findViewById(R.id.mobileNumer);
        passwordField = findViewById(R.id.text_password);

        MyTextView forgetPassword = findViewById(R.id.forgetPassword);
        MyButton signUp = findViewById(R.id.signUp);
        forgetPassword.setOnClickListener(clickListener);
        signUp.setOnClickListener(clickListener);
        MyButton loginToAccount = findViewById(R.id.login_to_account);
        loginToAccount.setOnClickListener(clickListener);


    }

    /**
     * Checks run in order, and each failure shows a dialog and returns before anything is sent:
     * both fields must be non-empty, the password must be at least 5 characters ("abcd" is
     * rejected, "abcde" passes), and then the number must fit the format. Only the password hash,
     * not the plain password, goes into the request.
     */
    private void attemptLogin() {
        String deviceName = "";
        String osVersion = "";


        String mobileNumber = mobileNumberField.getText()
                .toString();
        String passwordString = passwordField.getText()
                .toString();
        AppUtils.hideKeyboard(this);


        if (TextUtils.isEmpty(mobileNumber) || TextUtils.isEmpty(passwordString)) {
            showOkMessage(getString(R.string.info_title), getString(R.string.add_both_feild_txt));
            return;
        }

        if (passwordString.length() < 5) {
            showOkMessage(getString(R.string.info_title), getString(R.string.password_verify_error));
            return;
        }
        String deviceId = AppUtils.getOrCreateDeviceId(getApplicationContext());

        // Falls back to the mobile number when no device id is available
        String guardKey;
        if (deviceId == null) {
            guardKey = CryptoUtils.buildRequestKey(mobileNumber, getApplicationContext());

        } else {
            guardKey = CryptoUtils.buildRequestKey(deviceId, getApplicationContext());
        }
        // matches() needs the whole string to fit: ten digits such as "1234567890" pass the first
        // branch and eleven such as "12345678901" pass the second, while nine digits, spaces or a
        // leading plus sign fail.
        Pattern mobilePattern = Pattern.compile(
                "\\d{10}|\\d{3}\\d{3}\\d{3}\\d{2}");
        if (!mobilePattern.matcher(mobileNumber).matches()) {
            showOkMessage(getString(R.string.info_title), getString(R.string.error_login));
            return;
        }
        String passwordHash = CryptoUtils.buildHeaderSignature(passwordString, getApplicationContext());

        // A failure while reading the OS version or the device model is swallowed, leaving the
        // empty-string default in the request.
        try {
            osVersion = Build.VERSION.RELEASE;
        } catch (Exception ignored) {
        }

        try {
            deviceName = AppUtils.getDeviceModel();
        } catch (Exception ignored) {
        }

        // The value stored under "current_db_item_update_time_version" is sent, or 1 if none has
        // been saved.
        LoginRequest request = new LoginRequest(mobileNumber, passwordHash, guardKey, "Android",
                osVersion,
                deviceName, PrefManager.getIntOrDefault("current_db_item_update_time_version", 1), 33);
        // Results come back asynchronously through onStatusChanged and onResponse.
        requestSender.execute(request.toJson());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the system back button; returning true marks
        // the navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onStatusChanged(RequestState newState) {
        // Every branch except Working hides the progress indicator; Cancled also closes this
        // screen.
        switch (newState) {
            case Working:
                showProgress();
                break;
            case Finished:
                stopProgress();
                break;
            case Error:
                stopProgress();
                AnalyticsTracker.getInstance().logUiError(getClass().getName(), "6");
                Toast.makeText(LoginActivity.this, getString(R.string.error_cant_handle), Toast.LENGTH_LONG).show();
                break;
            case Cancled:
                stopProgress();
                finish();
                break;
        }
    }

    @Override
    public void onResponse(String response) {
        // A body that GsonHelper cannot turn into a UserProfile yields null here and is reported
        // as a login error.
        UserProfile userProfile = GsonHelper.fromJson(response, UserProfile.class);
        if (userProfile == null) {
            showOkMessage(getString(R.string.info_title), getString(R.string.error_login_txt));
            return;
        }
        if (userProfile.getLogged()) {
            AppUtils.clearCachedRates();
            PrefManager.saveUser(userProfile);

            // Schedule sending the push token to the server
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
            // The job is one-off and tagged with MyMessageService's class name.
            // setReplaceCurrent(true) makes a later login replace a still-pending job with the
            // same tag instead of adding another. The execution window asks for the job to run
            // between one and two seconds from now.
            dispatcher.mustSchedule(dispatcher.newJobBuilder()
                    .setService(TokenSender.class)
                    .setLifetime(2)
                    .setRecurring(false)
                    .setTag(MyMessageService.class.getName())
                    .setTrigger(Trigger.executionWindow(1, 2))
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setReplaceCurrent(true)
                    .setConstraints(new int[]{2})
                    .build());

            Intent intent=new Intent(getApplicationContext(),SplashScreen.class);
            // NEW_TASK together with CLEAR_TASK drops the existing back stack, so pressing back
            // from the splash screen does not return to this login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AnalyticsTracker.getInstance().logAuthEvent(AuthEvent.login_successful);
            // The number is read again from the field at response time and trimmed before it is
            // set as the user property.
            AnalyticsTracker.getInstance().setUserProperties(mobileNumberField.getText().toString().trim());
            startActivity(intent);
            this.finish();
        } else {
            // A parsed profile whose getLogged() is false is shown as a password warning rather
            // than the generic login error.
            showOkMessage(getString(R.string.warning_title), getString(R.string.error_password));
        }

    }


}
