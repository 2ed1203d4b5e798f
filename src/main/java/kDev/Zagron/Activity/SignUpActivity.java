/*
 * Registers a new account for a mobile number handed in by the "mobile" intent extra, then logs
 * straight in with the same credentials. The user types a password and first and last name, or
 * fills the name and e-mail from a Facebook profile via the login manager and a Graph "me"
 * request. A register click validates the form and posts a RegisterRequest to sign_up.php. Both
 * server replies arrive at the same onResponse, and awaitingLogin picks the handler. A successful
 * sign-up calls submitLogin, which reuses signUpData. A logged-in reply saves the user, schedules
 * a token upload and ends at a welcome dialog.
 */
package kDev.Zagron.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kDev.Zagron.Common.AnalyticsEvents.ActionEvent;
import kDev.Zagron.Common.AuthEvent;
import kDev.Zagron.Common.DialogCallback;
import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Common.ResponseListener.RequestState;
import kDev.Zagron.Model.Data.FacebookUser;
import kDev.Zagron.Model.Data.LoginRequest;
import kDev.Zagron.Model.Data.RegisterRequest;
import kDev.Zagron.Model.Data.StatusResponse;
import kDev.Zagron.Model.Data.UserProfile;
import kDev.Zagron.Model.Data.ValidationResult;
import kDev.Zagron.Model.Events.Notfi.MyMessageService;
import kDev.Zagron.Model.Events.Notfi.TokenSender;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.CryptoUtils;
import kDev.Zagron.Util.FormValidator;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.Keys;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Util.PrefManager;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.MyButton;
import kDev.Zagron.Views.MyEditText;

import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements ResponseListener {
    /**
     * Replaced by a new PostRequest for each call; both the sign-up and the login request report
     * back to this activity.
     */
    PostRequest serverRequest;
    /**
     * Built on the register click; submitLogin reads its phone number and stored password back, so
     * it must be set before the login step runs.
     */
    private RegisterRequest signUpData;
    /**
     * Created in onCreate, before any Facebook login can start, so onActivityResult always has a
     * manager to forward results to.
     */
    private CallbackManager callbackManager;
    private MyEditText mobileInput, passwordInput, nameInput, lastNameInput;
    /**
     * Becomes true just before the login request is sent and false again when a sign-up request
     * is sent.
     */
    private boolean awaitingLogin = false;
    /**
     * Not a typed field: holds the e-mail taken from a Facebook profile, or stays empty, and is
     * sent as the e-mail value of the registration.
     */
    private String email = "";
    private AccessToken accessToken;
    /**
     * Null until Facebook login is tried. After a cancel, an error or a failed Graph call it holds
     * an empty profile with the picture flag set to true. The flag is false only for a parsed
     * Graph profile, which is the one case whose data is used.
     */
    private FacebookUser facebookProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        setupToolbar(R.string.ac_signup);
        callbackManager = CallbackManager.Factory.create();
        bindViews();
        // Without the extra the activity shows an error and closes. With it, the field is locked,
        // so the number sent is the one passed in by the verification screen.
        if (this.getIntent() != null && this.getIntent().hasExtra("mobile")) {
            mobileInput.setText(this.getIntent().getStringExtra("mobile"));
            mobileInput.setEnabled(false);
        } else {
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.error_login), Toast.LENGTH_LONG).show();
            // finish() does not end onCreate, so the screen is still logged below.
            this.finish();
        }
        AnalyticsTracker.getInstance().logScreen(this.getClass().getName());
    }

    /**
     * The Facebook button and icon share the listener with the register button; any click that is
     * not on the register button starts Facebook login.
     */
    private void bindViews() {
        MyButton facebookButton = findViewById(R.id.login_fb);
        ImageView facebookIcon = findViewById(R.id.login_fb1);
        mobileInput = findViewById(R.id.mobileNumer);
        passwordInput = findViewById(R.id.text_password);
        nameInput = findViewById(R.id.text_name);
        lastNameInput = findViewById(R.id.text_name2);
        MyButton registerButton = findViewById(R.id.signUp);
        facebookButton.setOnClickListener(clickListener);
        facebookIcon.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
    }

    private void loginWithFacebook() {
        // The callback is registered before logInWithReadPermissions, so the result that
        // onActivityResult forwards reaches it.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Bundle params = new Bundle();
                // Graph field list; Gson maps these JSON keys into FacebookUser.
                params.putString("fields", "id, first_name, last_name, email, gender, birthday");
                accessToken = loginResult.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A non-null response.getError() leads to an empty profile flagged true, so
                        // nothing from Facebook is used later.
                        if (response.getError() != null) {
                            facebookProfile = new FacebookUser();
                            facebookProfile.setPictureLoaded(true);
                        } else {
                            // The JSONObject is turned back into JSON text so GsonHelper can parse
                            // it.
                            String facebookUser = String.valueOf(object);
                            facebookProfile = GsonHelper.fromJson(facebookUser, FacebookUser.class);
                            assert facebookProfile != null;
                            facebookProfile.setPictureLoaded(false);
                            // fillProfileTask writes to the EditTexts, so it is posted to the UI
                            // thread whatever thread this callback runs on.
                            runOnUiThread(fillProfileTask);
                        }
                    }
                });
                request.setParameters(params);
                // Runs asynchronously: if the user registers before it completes, no Facebook
                // name, e-mail or picture is used.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                facebookProfile = new FacebookUser();
                facebookProfile.setPictureLoaded(true);
            }

            @Override
            public void onError(FacebookException error) {
                facebookProfile = new FacebookUser();
                facebookProfile.setPictureLoaded(true);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(SignUpActivity.this, Keys.PermissionNeeds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the callback manager, so a cancel or error reaches the callback too.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.signUp) {
                if (!validateInputs())
                    return;
                AnalyticsTracker.getInstance().logEvent(ActionEvent.sign_up, "clicked");
                // Resetting the flag routes the reply to handleSignUpResponse, even after an
                // earlier round left it true.
                serverRequest = new PostRequest(SignUpActivity.this, AppUtils.apiUrl("sign_up.php"), SignUpActivity.this);
                awaitingLogin = false;
                String imgUrl = "";
                // A picture URL is taken only from a parsed Graph profile. When there is no
                // profile, or its URL is empty, the literal "Image" is sent instead.
                if (facebookProfile != null && !facebookProfile.getPictureLoaded()) {
                    imgUrl = facebookProfile.getPictureUrl();
                }
                if (TextUtils.isEmpty(imgUrl))
                    imgUrl = "Image";
                // The password is sent as the CryptoUtils signature of the typed text, not as
                // typed. The name is trimmed first + space + trimmed last, e.g. " Jo " and "Lee" →
                // "Jo Lee".
                signUpData = new RegisterRequest(mobileInput.getText().toString(), CryptoUtils.buildHeaderSignature(passwordInput.getText().toString(), getApplicationContext()),
                        nameInput.getText().toString().trim() + " " + lastNameInput.getText().toString().trim(), email,imgUrl);
                serverRequest.execute(signUpData.toJson());
            } else {
                loginWithFacebook();
            }
        }
    };
    // fills the name fields and e-mail from the Facebook profile
    private Runnable fillProfileTask = new Runnable() {
        @Override
        public void run() {
            // The last name is filled only when a first name exists. The e-mail is kept in the
            // field and never shown.
            if (!facebookProfile.getPictureLoaded()) {
                if (!TextUtils.isEmpty(facebookProfile.getFirstName())) {
                    nameInput.setText(facebookProfile.getFirstName());
                    if (!TextUtils.isEmpty(facebookProfile.getLastName()))
                        lastNameInput.setText(facebookProfile.getLastName());
                }
                if (!TextUtils.isEmpty(facebookProfile.getEmail())) {
                    email = facebookProfile.getEmail();
                }
            }
        }
    };

    /**
     * Checks phone, then password, then name. The first failure shows its alert and stops, so one
     * message appears at a time. The name is checked as the same "first last" string the request
     * sends; with both fields empty the validator gets " ".
     */
    private boolean validateInputs() {
        ValidationResult mobile = FormValidator.validatePhone(mobileInput.getText().toString(), this);
        if (!mobile.isValid()) {
            showSingleButtonAlert(mobile.getTitle(), mobile.getMessage(), getString(R.string.try_));
            return false;
        }
        ValidationResult password = FormValidator.validatePassword(passwordInput.getText().toString(), this);
        if (!password.isValid()) {
            showSingleButtonAlert(password.getTitle(), password.getMessage(), getString(R.string.try_));
            return false;
        }
        String name = nameInput.getText().toString().trim();
        name = name.concat(" ");
        name = name.concat(lastNameInput.getText().toString().trim());
        ValidationResult nameResult = FormValidator.validateName(name, this);
        if (!nameResult.isValid()) {
            showSingleButtonAlert(nameResult.getTitle(), nameResult.getMessage(), getString(R.string.try_));
            return false;
        }
        return true;
    }

    @Override
    public void onStatusChanged(RequestState state) {
        // Shared by both requests. Cancel and error stop the spinner and show one generic toast.
        // Finished only stops the spinner, because the reply itself arrives in onResponse.
        switch (state) {
            case Working:
                showProgress();
                break;
            case Cancled:
            case Error:
                stopProgress();
                Toast.makeText(getApplicationContext(), getString(R.string.error_cant_handle), Toast.LENGTH_LONG).show();
                break;
            case Finished:
                stopProgress();
                break;
        }
    }

    @Override
    public void onResponse(String output) {
        // True only after a successful sign-up reply, so the second reply, from login.php, goes to
        // the login handler.
        if (awaitingLogin) {
            handleLoginResponse(output);
        } else {
            handleSignUpResponse(output);
        }
    }

    private void handleSignUpResponse(String output) {
        // A null parse result is treated as an unreadable reply.
        StatusResponse data = GsonHelper.fromJson(output, StatusResponse.class);
        if (data == null) {
            showOkMessage(getString(R.string.info_title), getString(R.string.problem_error));
            return;
        }
        if (data.isStatus()) {
            // The flag is set before the request is sent, because its reply comes back through the
            // same onResponse.
            awaitingLogin = true;
            submitLogin();
        } else {
            showOkMessage(getString(R.string.error_title), data.getDetail());
        }
    }

    private void handleLoginResponse(String s) {
        // The account already exists at this point, so every outcome ends in a welcome dialog.
        // Only a logged-in reply saves the user and opens the splash screen. A null reply, a
        // not-logged reply or any exception opens the main screen without saving.
        UserProfile serverResponse = GsonHelper.fromJson(s, UserProfile.class);
        try {
            if (serverResponse == null || !serverResponse.getLogged()) {
                showWelcomeAndOpenMain();
                return;
            }
            if (serverResponse.getLogged()) {
                // Cached rates are cleared before the new user is stored.
                AppUtils.clearCachedRates();
                PrefManager.saveUser(serverResponse);
                // schedules the one-off token upload job
                FirebaseJobDispatcher jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
                // The job is replaced if one with the same tag is pending, and it asks to run
                // between 1 and 2 seconds from now.
                jobDispatcher.mustSchedule(jobDispatcher.newJobBuilder().setService(TokenSender.class)
                        .setLifetime(2)
                        .setRecurring(false)
                        .setTag(MyMessageService.class.getName())
                        .setTrigger(Trigger.executionWindow(1, 2))
                        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                        .setReplaceCurrent(true)
                        .setConstraints(new int[]{2})
                        .build());
                AnalyticsTracker.getInstance().logAuthEvent(AuthEvent.login_successful);
                AnalyticsTracker.getInstance().setUserProperties(mobileInput.getText().toString().trim());
                showWelcomeAndOpenSplash();
            } else {
                showWelcomeAndOpenMain();
            }
        } catch (Exception e) {
            showWelcomeAndOpenMain();
        }
    }

    private void showWelcomeAndOpenSplash() {
        showAlert(getString(R.string.welcome_str), getString(R.string.welecome_msg), new DialogCallback() {
            @Override
            public void onConfirm() {
                // Non-null even after a cancelled or failed Facebook attempt, which then logs an
                // empty profile. Typed values are logged only when Facebook was never tried.
                if (facebookProfile != null)
                    AnalyticsTracker.getInstance().logUserInfo(facebookProfile, mobileInput.getText().toString());
                else
                    logTypedUserInfo();
                Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
                // The splash screen starts a fresh task, so this and the earlier sign-up screens
                // leave the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SignUpActivity.this.startActivity(intent);
                SignUpActivity.this.finish();
            }
        });
    }

    /**
     * Builds the name for analytics from both fields. The e-mail is empty unless a Facebook
     * profile supplied one.
     */
    private void logTypedUserInfo() {
        String name = nameInput.getText().toString().trim();
        name = name.concat(" ");
        name = name.concat(lastNameInput.getText().toString());
        AnalyticsTracker.getInstance().logUserInfoByName(name, mobileInput.getText().toString(), email);

    }

    /**
     * Same dialog as the splash variant, but it opens MainActivity and does not call finish
     * itself. The flags add up to NEW_TASK, CLEAR_TASK and CLEAR_TOP.
     */
    private void showWelcomeAndOpenMain() {
        showAlert(getString(R.string.welcome_str), getString(R.string.welecome_msg), new DialogCallback() {
            @Override
            public void onConfirm() {
                if (facebookProfile != null)
                    AnalyticsTracker.getInstance().logUserInfo(facebookProfile, mobileInput.getText().toString());
                else
                    logTypedUserInfo();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SignUpActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Posts to login.php with the registered phone and password. The request key comes from the
     * device id, or from the phone number when no id is returned.
     */
    private void submitLogin() {
        String signature;
        if (signUpData == null) {
            showWelcomeAndOpenMain();
            return;
        }
        String id = AppUtils.getOrCreateDeviceId(getApplicationContext());
        if (id == null) {
            signature = CryptoUtils.buildRequestKey(signUpData.getPhoneNumber(), getApplicationContext());
        } else {
            signature = CryptoUtils.buildRequestKey(id, getApplicationContext());
        }
        // Accepts exactly 10 or 11 digits, since the second alternative is 3+3+3+2. "07701234567"
        // passes, while a number with a leading + or spaces fails and no login is sent.
        Pattern p = Pattern.compile("\\d{10}|\\d{3}\\d{3}\\d{3}\\d{2}");
        Matcher m = p.matcher(signUpData.getPhoneNumber());
        if (!m.matches()) {
            showOkMessage(getString(R.string.info_title), getString(R.string.error_login));
            return;
        }
        // Version and model stay empty if reading them throws, so the request is still built.
        String version = "";
        try {
            version = android.os.Build.VERSION.RELEASE;
        } catch (Exception ignored) {
        }
        String model = "";
        try {
            model = AppUtils.getDeviceModel();
        } catch (Exception ignored) {
        }
        // The password is the signature stored in signUpData, not the typed text. The DB version
        // falls back to 1 when the preference is missing.
        LoginRequest loginData = new LoginRequest(signUpData.getPhoneNumber(), signUpData.getUserPassword(),
                signature, "Android", version, model,
                PrefManager.getIntOrDefault("current_db_item_update_time_version", 1),
                33);
        // awaitingLogin is already true here, so this reply is parsed as a UserProfile.
        serverRequest = new PostRequest(this, AppUtils.apiUrl("login.php"), this);
        serverRequest.execute(loginData.toJson());
    }

}
