/*
 * Resets a forgotten password by phone verification. A single button drives the steps, tracked by
 * the codeSent and waitingForCode flags. The first press validates the number and asks
 * phone_check.php whether it is registered; if it is, Firebase PhoneAuthProvider sends a code, and
 * its callbacks reveal the code and new-password fields. The second press validates those fields
 * and signs in to Firebase with a credential, either built from the typed code or obtained without
 * one. It then signs straight out and posts the signed new password to
 * update_password_recovery.php. A failure at any stage puts the screen back to the phone-entry
 * step.
 */
package kDev.Zagron.Activity.Account;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import java.util.concurrent.TimeUnit;

import kDev.Zagron.Model.Data.DeviceRequest;
import kDev.Zagron.Model.Data.LoginResult;
import kDev.Zagron.Model.Data.ResetPasswordRequest;
import kDev.Zagron.Model.Data.ValidationResult;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.CryptoUtils;
import kDev.Zagron.Util.FormValidator;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.MyButton;
import kDev.Zagron.Views.MyEditText;
import kDev.Zagron.Common.DialogCallback;
import kDev.Zagron.Common.ResponseListener;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private MyEditText phoneField, recoveryCodeField, newPasswordField, newPasswordAgainField;
    private MyButton resetButton;
    /**
     * Set in onCodeSent and paired with the typed code at submit; it is saved and restored across
     * recreation.
     */
    private String verificationId;
    /**
     * The credential of a number verified without a typed code; it replaces the code at submit.
     */
    private PhoneAuthCredential verifiedCredential;
    /**
     * Both flags start false, which is the phone-entry step. codeSent is raised as soon as
     * verification starts, before Firebase answers, and is cleared on every failure path; while
     * waitingForCode is set, the button only shows a reminder.
     */
    private boolean waitingForCode = false;
    private boolean codeSent = false;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;


    /**
     * Set in setupPhoneAuth, which onCreate runs after bindViews because the callbacks write to
     * the bound views.
     */
    private FirebaseAuth auth;
    private PhoneAuthProvider.ForceResendingToken resendToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setupToolbar(R.string.forget_password);
        bindViews();
        setupPhoneAuth();
    }

    private void setupPhoneAuth() {
        auth = FirebaseAuth.getInstance();
        // Firebase uses this language code for its verification messages: Arabic when the layout
        // is rtl, English otherwise.
        if (rtl)
            auth.setLanguageCode("ar");
        else
            auth.setLanguageCode("en");
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                waitingForCode = false;
                // Verified instantly or by auto-retrieval: the password step opens as after
                // onCodeSent, with the credential kept for the submit.
                verifiedCredential = phoneAuthCredential;
                // Shows the SMS code if the credential carries one; validateInputs does not
                // require the code field while verifiedCredential is set.
                recoveryCodeField.setText(phoneAuthCredential.getSmsCode());
                resetButton.setEnabled(true);
                showCodeFields();
                resetButton.setText(getString(R.string.update_password));
            }

            // Puts the screen back to the phone-entry step: code fields hidden, phone input type
            // and hint restored, button re-enabled with the send text, both flags cleared. The invalid-number
            // and too-many-requests cases also show a warning, and confirming it closes the screen.
            @Override
            public void onVerificationFailed(FirebaseException e) {
                AnalyticsTracker.getInstance().logVerificationSent(false);
                // Only these two exception types show a warning whose confirmation closes the
                // screen; any other failure resets the step silently.
                if (e instanceof FirebaseAuthInvalidCredentialsException)
                    showWarning(getString(R.string.invalid_number));
                else if (e instanceof FirebaseTooManyRequestsException)
                    showWarning(getString(R.string.to_many_request));
                hideCodeFields();
                phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneField.setHint(getString(R.string.tintMobile));
                resetButton.setEnabled(true);
                resetButton.setText(getString(R.string.send_recovery_code));
                waitingForCode = false;
                codeSent = false;
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // Logs a successful send, keeps the verification id and resend token, and
                // announces the code twice, as a toast and as an alert.
                AnalyticsTracker.getInstance().logVerificationSent(true);
                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.code_sent), Toast.LENGTH_SHORT).show();
                ForgetPasswordActivity.this.verificationId = verificationId;
                resendToken = forceResendingToken;
                // This re-enables the button that sendVerificationCode disabled while the request
                // was in flight.
                resetButton.setEnabled(true);
                showCodeFields();
                showSingleButtonAlert(getString(R.string.code_sent_title), getString(R.string.code_sent),
                        getString(R.string.ok));
                resetButton.setText(getString(R.string.update_password));
            }
        };
    }

    private void showWarning(String message) {
        // Confirming the warning closes the whole screen instead of returning to the phone step.
        showCustomAlert(getString(R.string.warning_title), message, new String[]{getString(R.string.ok)},
                true, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
    }

    private void showCodeFields() {
        newPasswordField.setVisibility(View.VISIBLE);
        newPasswordAgainField.setVisibility(View.VISIBLE);
        recoveryCodeField.setVisibility(View.VISIBLE);

        // Each field starts 100 pixels lower and fully transparent, then slides up and fades in
        // with a stagger. The code field runs from 0 to 400 ms, the new password from 150 to 450
        // ms and the confirmation from 300 to 500 ms.
        recoveryCodeField.setTranslationY(100);
        recoveryCodeField.setAlpha(0);
        newPasswordField.setTranslationY(100);
        newPasswordField.setAlpha(0);
        newPasswordAgainField.setTranslationY(100);
        newPasswordAgainField.setAlpha(0);

        recoveryCodeField.animate().translationY(0).setDuration(400).alpha(1f).start();
        newPasswordField.animate().translationY(0).setStartDelay(150).setDuration(300).alpha(1).start();
        newPasswordAgainField.animate().translationY(0).setStartDelay(300).setDuration(200).alpha(1).start();
    }

    private void hideCodeFields() {
        recoveryCodeField.setVisibility(View.GONE);
        newPasswordField.setVisibility(View.GONE);
        newPasswordAgainField.setVisibility(View.GONE);
    }

    private void bindViews() {
        phoneField = findViewById(R.id.phone_number);
        recoveryCodeField = findViewById(R.id.recovery_code);
        newPasswordField = findViewById(R.id.new_password);
        newPasswordAgainField = findViewById(R.id.new_password_again);
        resetButton = findViewById(R.id.resetPassword);

        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Three steps share one button. While waitingForCode, only a reminder is shown. Once a
        // code was sent, the inputs are validated and the entered code is paired with
        // verificationId, unless the number was verified without a code. Otherwise the phone
        // check starts.
        if (waitingForCode)
            Toast.makeText(getApplicationContext(), getString(R.string.enter_verfication), Toast.LENGTH_SHORT).show();
        else if (codeSent) {
            // validateInputs has already shown the reason when it returns false, so nothing more
            // is done here.
            if (validateInputs())
                signInWithCredential(verifiedCredential != null ? verifiedCredential
                        : PhoneAuthProvider.getCredential(verificationId, recoveryCodeField.getText().toString()));
        } else
            sendCode();
    }

    /**
     * check data validation like phone number and password
     *
     * @return true if data is valid otherwise is false
     */
    private boolean validateInputs() {
        // Same password rules as the change-password screen, first failure wins: code present
        // (unless verified without one), new password present and at least 5 characters,
        // confirmation equal. Returns false after showing the message.
        if (verifiedCredential == null && TextUtils.isEmpty(recoveryCodeField.getText())) {
            showOkMessage(getString(R.string.info_title), getString(R.string.add_recovery_code));

        } else if (TextUtils.isEmpty(newPasswordField.getText())) {
            showOkMessage(getString(R.string.info_title), getString(R.string.add_new_password));
        } else if (newPasswordField.length() < 5) {
            showOkMessage(getString(R.string.info_title), getString(R.string.password_verify_error));

        } else if (!TextUtils.equals(newPasswordField.getText(), newPasswordAgainField.getText())) {
            showOkMessage(getString(R.string.info_title), getString(R.string.password_verify_not_equal));
        } else {
            return true;
        }


        return false;
    }


    private void signInWithCredential(PhoneAuthCredential credential) {
        showProgress();
        // The listener is bound to this activity, so it is detached when the activity stops.
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                // Progress is stopped before either branch runs.
                onSignInDone();
                if (task.isSuccessful()) {
                    // The Firebase sign-in serves only as the check of the code; signing out at
                    // once leaves no Firebase session, and the password itself is changed by the
                    // app server.
                    auth.signOut();
                    updatePasswordOnServer();
                } else {
                    // On failure the screen returns to the phone step, and only an
                    // invalid-credential error also gets a toast about a wrong code.
                    resetButton.setText(getString(R.string.send_recovery_code));
                    codeSent = false;
                    resetButton.setEnabled(true);
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.invalid_verfication_code), Toast.LENGTH_SHORT).show();

                    }
                    hideCodeFields();
                }
            }
        });
    }

    private void updatePasswordOnServer() {
        //resid,password,phone, deviceToken,secretcode
        String resIdCheck = CryptoUtils.buildSignedParams(phoneField.getText().toString(), recoveryCodeField.getText().toString(), getApplicationContext());
        ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(resIdCheck, CryptoUtils.buildHeaderSignature(newPasswordField.getText().toString(),
                getApplicationContext()), phoneField.getText().toString(), AppUtils.getOrCreateDeviceId(getApplicationContext()), recoveryCodeField.getText().toString());
        PostRequest postRequest = new PostRequest(this, AppUtils.apiUrl("update_password_recovery.php"), new ResponseListener() {
            @Override
            public void onStatusChanged(RequestState state) {

                // Every terminal state, Cancled, Error or Finished, just hides progress; the
                // result is judged only in onResponse.
                switch (state) {
                    case Working:
                        showProgress();
                        break;

                    case Cancled:
                    case Error:
                    case Finished:
                        stopProgress();
                        break;
                }

            }

            @Override
            public void onResponse(String response) {
                LoginResult loginResult = GsonHelper.fromJson(response, LoginResult.class);
                // Only a reply reporting success counts as updated; a failure or an unparseable
                // reply leads to the failure dialog.
                if (loginResult != null && loginResult.isSuccess()) {
                    showPasswordUpdated();
                } else
                    showRecoveryFailed();
            }
        });
        // Serialized with plain toJson, without the session auth params the change-password screen
        // adds.
        postRequest.execute(GsonHelper.toJson(resetPasswordRequest));
    }

    private void showRecoveryFailed() {
        showCustomAlert(getString(R.string.info_title), getString(R.string.password_failed_to_update), new String[]{getString(R.string.try_)},
                false, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirming returns to the phone step; the number stays in its field, so
                        // the next press sends a fresh code.
                        hideCodeFields();
                        codeSent = false;
                        resetButton.setText(getString(R.string.send_recovery_code));
                    }
                });
    }

    private void showPasswordUpdated() {
        showCustomAlert(getString(R.string.info_title), getString(R.string.password_updated), new String[]{getString(R.string.ok)},
                false, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
    }

    private void onSignInDone() {
        stopProgress();
    }

    /**
     * validate the phone number and check whether it is registered
     */
    private void sendCode() {
        String phone = phoneField.getText().toString();
        // FormValidator supplies both the verdict and the title and message shown when the number
        // is rejected.
        ValidationResult validationResult = FormValidator.validatePhone(phone, this);
        if (!validationResult.isValid()) {
            showSingleButtonAlert(validationResult.getTitle(), validationResult.getMessage(), getString(R.string.try_));
            return;
        }
        // Only a number that passes local validation reaches the server registration check.
        checkPhoneRegistered(phone);


    }

    /**
     * check phone number is registered in server or not
     *
     * @param phone - phone number
     */
    private void checkPhoneRegistered(final String phone) {
        PostRequest postRequest = new PostRequest(this, AppUtils.apiUrl("phone_check.php"), new ResponseListener() {
            @Override
            public void onStatusChanged(RequestState state) {
                switch (state) {
                    case Working:
                        showProgress();
                        break;

                    case Cancled:
                    case Error:
                    case Finished:
                        stopProgress();
                        break;
                }
            }

            @Override
            public void onResponse(String response) {
                LoginResult loginResult = GsonHelper.fromJson(response, LoginResult.class);
                // There are three outcomes: no parsable reply offers a retry, success starts SMS
                // verification, and any other reply reports that the number is not registered.
                if (loginResult == null) {
                    showProblemRetry(phone);
                } else if (loginResult.isSuccess()) {
                    sendVerificationCode();
                } else if (!loginResult.isSuccess()) {
                    showNotRegistered();
                }
            }
        });
        postRequest.execute(GsonHelper.toJson(new DeviceRequest(AppUtils.getOrCreateDeviceId(this), phone)));
    }

    private void showNotRegistered() {
        // No callback is passed, so the dialog only informs and the screen stays on the phone
        // step.
        showCustomAlert(getString(R.string.info_title), getString(R.string.not_registered), new String[]{getString(R.string.try_)},
                true, null);

    }

    private void showProblemRetry(final String phone) {
        showCustomAlert(getString(R.string.info_title), getString(R.string.problem_error), new String[]{getString(R.string.try_),
                        getString(R.string.cancel_btn)}, false,
                new DialogCallback() {
                    @Override
                    public void onButtonClick(int position) {
                        // Position 1 repeats the registration check with the same number; any
                        // other position closes the screen.
                        if (position == 1)
                            checkPhoneRegistered(phone);
                        else
                            finish();
                    }
                });

    }

    /**
     * send a verification code to the given phone number as Iraq contry to use in forget password
     */
    private void sendVerificationCode() {
        // The flags are set before Firebase answers, and the button stays disabled until a
        // callback re-enables it. Clearing verifiedCredential stops a credential from an earlier
        // attempt from being used at submit.
        codeSent = true;
        verifiedCredential = null;
        resetButton.setEnabled(false);
        String phone = phoneField.getText().toString();
        // The first character is dropped and the +964 country code is prefixed, so a number typed
        // as 0 followed by ten digits becomes +964 followed by those ten digits.
        phone = "+964" + phone.substring(1, phone.length());
        // Verification times out after 110 seconds, and the callbacks are bound to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 110, TimeUnit.SECONDS
                , this, callbacks);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // waitingForCode, codeSent and verificationId are kept across recreation.
        outState.putBoolean("state", waitingForCode);
        // The two flags and the verification id are stored under fixed keys that
        // onRestoreInstanceState reads back.
        outState.putBoolean("codeSent", codeSent);
        outState.putString("verificationId", verificationId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState is only called when a saved bundle exists. When waiting or once a
        // code was sent, the code fields come back visible; otherwise they are hidden.
        waitingForCode = savedInstanceState.getBoolean("state");
        codeSent = savedInstanceState.getBoolean("codeSent");
        verificationId = savedInstanceState.getString("verificationId");
        if (waitingForCode) {
            Toast.makeText(getApplicationContext(), getString(R.string.enter_verfication), Toast.LENGTH_SHORT).show();
            showCodeFields();
        } else if (codeSent) {
            // After a code was sent, the fields come back without the waiting reminder, and the
            // button text is set back to the update-password label.
            showCodeFields();
            resetButton.setText(getString(R.string.update_password));
        } else {
            hideCodeFields();
        }
    }
}
