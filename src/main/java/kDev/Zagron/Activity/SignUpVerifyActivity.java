/*
 * Confirms a phone number by SMS with Firebase phone auth before registration. One input field
 * first takes the phone number and then the code; codeSent and awaitingCodeEntry decide what a
 * submit click does. A valid number is first checked against phone_check.php. If it is not yet
 * registered, a 60-second progress countdown starts and Firebase sends a code. A typed code, or an
 * instant or auto-retrieved verification, is signed in with Firebase. Success signs out at once,
 * opens SignUpActivity with the number as the "mobile" extra and finishes; failures return the
 * field to phone entry.
 */
package kDev.Zagron.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

import kDev.Zagron.Common.AnalyticsEvents.ActionEvent;
import kDev.Zagron.Common.DialogCallback;
import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Common.ResponseListener.RequestState;
import kDev.Zagron.Model.Data.DeviceRequest;
import kDev.Zagron.Model.Data.LoginResult;
import kDev.Zagron.Model.Data.ValidationResult;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.FormValidator;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.MyButton;
import kDev.Zagron.Views.MyEditText;

public class SignUpVerifyActivity extends BaseActivity {

    private MyButton submitButton,backButton;
    /**
     * When true, a submit click only re-enables the field and resets its hint.
     */
    private boolean awaitingCodeEntry = false;
    private MyEditText codeInput;
    private FirebaseAuth firebaseAuth;
    /**
     * verificationId comes from onCodeSent and is paired with the typed code. phoneNumber is the
     * number as typed, with its leading digit, and is what SignUpActivity receives.
     */
    private String verificationId, phoneNumber;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Set true as soon as sendVerificationCode runs, before Firebase answers, and false after any
     * failure. While true, a submit click reads the field as the code.
     */
    private boolean codeSent;
    private ProgressBar progressBar;
    CountDownTimer resendTimer;
    /**
     * Shared by every countdown; startResendCountdown does not reset it.
     */
    int progressTicks = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_verify);
        setupToolbar(R.string.ac_signup);
        bindViews();
        AnalyticsTracker.getInstance().logScreen(this.getClass().getName());
    }

    /**
     * Posts the device id and phone as a DeviceRequest. A reply that parses as successful means
     * the number is already registered. An unsuccessful reply starts the countdown and sends the
     * code, and a null parse opens a retry dialog.
     */
    private void checkPhoneNumber(final String phone) {
        PostRequest postRequest = new PostRequest(this, AppUtils.apiUrl("phone_check.php"), new ResponseListener() {
            @Override
            public void onStatusChanged(RequestState state) {
                switch (state) {
                    case Working:
                        showProgress();
                        break;
                    case Cancled:
                        Toast.makeText(SignUpVerifyActivity.this, "1", Toast.LENGTH_SHORT).show();
                        stopProgress();
                        break;
                    // Error has no break, so it falls through and stops the progress too.
                    case Error:
                        Toast.makeText(SignUpVerifyActivity.this, "2", Toast.LENGTH_SHORT).show();
                    case Finished:
                        stopProgress();
                        break;
                }
            }

            @Override
            public void onResponse(String output) {
                LoginResult resp = GsonHelper.fromJson(output, LoginResult.class);
                if (resp == null) {
                    showCheckErrorDialog(phone);
                    return;
                }
                if (resp.isSuccess()) {
                    showAlreadyRegisteredDialog();
                } else {
                    startResendCountdown();
                    sendVerificationCode();
                }
            }
        });
        DeviceRequest deviceRequest = new DeviceRequest(AppUtils.getOrCreateDeviceId(this), phone);
        String json = GsonHelper.toJson(deviceRequest);
        postRequest.execute(json);
    }

    private void showAlreadyRegisteredDialog() {
        progressBar.setVisibility(View.INVISIBLE);
        // Button index 1 closes the activity; any other index clears the field so another number
        // can be typed.
        showCustomAlert(getString(R.string.info_title), getString(R.string.already_register), new String[] {getString(R.string.login_button), getString(R.string.change_phone)}, false, new DialogCallback() {
            @Override
            public void onButtonClick(int i) {
                if (i == 1) {
                    SignUpVerifyActivity.this.finish();
                } else {
                    codeInput.setText("");
                }
            }
        });
    }

    private void showCheckErrorDialog(final String phone) {
        progressBar.setVisibility(View.INVISIBLE);
        // Index 1 retries the check with the same number; any other index closes the activity.
        showCustomAlert(getString(R.string.info_title), getString(R.string.problem_error), new String[] {getString(R.string.try_), getString(R.string.cancel_btn)}, false, new DialogCallback() {
            @Override
            public void onButtonClick(int i) {
                if (i == 1) {
                    checkPhoneNumber(phone);
                } else {
                    SignUpVerifyActivity.this.finish();
                }
            }
        });
    }

    private void bindViews() {
        submitButton = findViewById(R.id.signUp);
        backButton = findViewById(R.id.back);
        progressBar = findViewById(R.id.prgToolbar);
        submitButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        codeInput = findViewById(R.id.mobileNumer);
        // The Firebase callbacks are built here, so they exist before the first submit click.
        setupFirebaseCallbacks();

    }

    private void setupFirebaseCallbacks() {
        firebaseAuth = FirebaseAuth.getInstance();
        // Sets the language Firebase uses for the SMS: "ar" when AppUtils reports Arabic or
        // Kurdish, otherwise "en".
        if (AppUtils.isArabicOrKurdish(this))
            firebaseAuth.setLanguageCode("ar");
        else
            firebaseAuth.setLanguageCode("en");
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                awaitingCodeEntry = false;
                // Verified instantly or by auto-retrieval, without a typed code.
                signInWithCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Resets the screen to phone entry. Only an invalid number or too many requests
                // get a toast; other failures show nothing beyond the reset.
                progressBar.setVisibility(View.INVISIBLE);
                Log.v("ERRORS", e.getMessage());
                AnalyticsTracker.getInstance().logVerificationSent(false);
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(SignUpVerifyActivity.this, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Toast.makeText(SignUpVerifyActivity.this, getString(R.string.to_many_request), Toast.LENGTH_SHORT).show();
                }
                codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
                codeInput.setHint(getString(R.string.tintMobile_verify));
                submitButton.setEnabled(true);
                submitButton.setText(getString(R.string.promtSignUP));
                awaitingCodeEntry = false;
                codeSent = false;
            }

            @Override
            public void onCodeSent(String newVerificationId, PhoneAuthProvider.ForceResendingToken token) {
                // Re-enables the submit button that sendVerificationCode disabled, so a code can
                // be entered only after the verification id is stored.
                AnalyticsTracker.getInstance().logVerificationSent(true);
                SignUpVerifyActivity.this.verificationId = newVerificationId;
                SignUpVerifyActivity.this.resendToken = token;
                submitButton.setEnabled(true);
                codeInput.setHint(getString(R.string.enter_verfication));
                showSingleButtonAlert(getString(R.string.code_sent_title), getString(R.string.code_sent), getString(R.string.ok));
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The code stage survives recreation with its verificationId and number; resendToken is
        // not saved.
        outState.putBoolean("state", awaitingCodeEntry);
        outState.putBoolean("codeSent", codeSent);
        outState.putString("verificationId", verificationId);
        outState.putString("phone", phoneNumber);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the views bound there exist. It restores one of three screens:
        // code stage, code sent, or phone entry.
        super.onRestoreInstanceState(savedInstanceState);
        awaitingCodeEntry = savedInstanceState.getBoolean("state");
        verificationId = savedInstanceState.getString("verificationId");
        phoneNumber = savedInstanceState.getString("phone");
        if (awaitingCodeEntry) {
            codeInput.setEnabled(true);
            codeInput.setHint(getString(R.string.enter_verfication));
            submitButton.setEnabled(true);
            codeSent = true;
            submitButton.setEnabled(false);
            submitButton.setText(getString(R.string.verify_code));
        } else if (savedInstanceState.getBoolean("codeSent")) {
            codeSent = true;
            codeInput.setHint(getString(R.string.enter_verfication));
            submitButton.setText(getString(R.string.verify_code));
        } else {
            codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
            codeInput.setHint(getString(R.string.tintMobile));
            submitButton.setEnabled(true);
            codeSent = false;
            submitButton.setText(getString(R.string.promtSignUP));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A click on any view other than the submit button, which means the back button,
            // closes the activity.
            if (view.getId() == submitButton.getId()) {
                if (awaitingCodeEntry) {
                    codeInput.setEnabled(true);
                    codeInput.setHint(getString(R.string.enter_verfication));
                } else if (!codeSent) {
                    if (!validatePhone())
                        return;
                    hideKeyboard();
                    checkPhoneNumber(codeInput.getText().toString());
                } else {
                    // An empty field is ignored. The button stays disabled until onCodeSent, so
                    // verificationId is set before a code can be submitted.
                    if (!TextUtils.isEmpty(codeInput.getText())) {
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(SignUpVerifyActivity.this.verificationId, codeInput.getText().toString());
                        signInWithCredential(credential);
                    }
                }
            } else {
                finish();
            }
        }
    };

    /**
     * Shows the bar at the current tick count, then restarts a countdown. Each onTick adds one and
     * sets ticks × 2, so the first tick shows 2. Values past 100 are clamped by the ProgressBar to
     * its maximum, and onFinish hides the bar.
     */
    private void startResendCountdown() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progressTicks);
        // 60 s with 1 s ticks. Progress is ticks × 100 / 50, so tick 25 shows 50 and tick 50
        // reaches 100. A countdown still running from an earlier submit is stopped first.
        if (resendTimer != null)
            resendTimer.cancel();
        resendTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("Log_tag", "Tick of Progress" + progressTicks + millisUntilFinished);
                progressTicks++;
                progressBar.setProgress(progressTicks * 100 / 50);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.INVISIBLE);
                progressTicks++;
                progressBar.setProgress(100);
            }
        };
        resendTimer.start();
    }

    private void sendVerificationCode() {
        // The button is disabled until onCodeSent or onVerificationFailed enables it again.
        codeSent = true;
        submitButton.setEnabled(false);
        submitButton.setText(getString(R.string.verify_code));
        AnalyticsTracker.getInstance().logEvent(ActionEvent.sign_up, "clicked");
        // Read before the field is cleared below; validatePhone has already checked it. E.g.
        // "07701234567" becomes "+9647701234567".
        phoneNumber = codeInput.getText().toString();
        // local number with the leading 0 replaced by the country code
        String internationalNumber = "+964" + phoneNumber.substring(1, phoneNumber.length());
        // 110-second timeout for this verification, with the callbacks bound to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(internationalNumber,
                110,
                TimeUnit.SECONDS,
                this,
                verificationCallbacks);
        // Cleared so the same field can take the code.
        codeInput.getText().clear();
        codeInput.setHint(getString(R.string.enter_verfication));
    }

    /**
     * Hides the soft keyboard from the focused view, if any; any exception is only printed.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = this.getCurrentFocus();
            if (view != null) {
                assert imm != null;
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is bound to this activity. On success the number is passed on in the local form
     * typed by the user. On failure the screen returns to phone entry, and only an invalid code
     * gets a toast.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        showProgress();
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        finishLoading();
                        if (task.isSuccessful()) {
                            progressBar.setVisibility(View.INVISIBLE);
                            AnalyticsTracker.getInstance().logVerification(phoneNumber, true);
                            // The Firebase sign-in only proves the number, so the session is ended
                            // before moving on.
                            firebaseAuth.signOut();
                            Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                            intent.putExtra("mobile", phoneNumber);
                            startActivity(intent);
                            Toast.makeText(SignUpVerifyActivity.this, getString(R.string.verfication_done), Toast.LENGTH_SHORT).show();
                            SignUpVerifyActivity.this.finish();

                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                            AnalyticsTracker.getInstance().logVerification(phoneNumber, false);
                            codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
                            codeInput.setHint(getString(R.string.tintMobile_verify));
                            codeInput.getText().clear();
                            submitButton.setText(getString(R.string.promtSignUP));
                            codeSent = false;
                            submitButton.setEnabled(true);
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(SignUpVerifyActivity.this, getString(R.string.invalid_verfication_code), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    private void finishLoading() {
        stopProgress();
    }

    private boolean validatePhone() {
        // Reads the shared field, so it is valid only while the field holds the phone number,
        // before the code is sent.
        ValidationResult mobile = FormValidator.validatePhone(codeInput.getText().toString(), this);
        if (!mobile.isValid()) {
            showSingleButtonAlert(mobile.getTitle(), mobile.getMessage(), getString(R.string.try_));
            return false;
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep updating the progress bar after the activity is
        // destroyed.
        if (resendTimer != null)
            resendTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
