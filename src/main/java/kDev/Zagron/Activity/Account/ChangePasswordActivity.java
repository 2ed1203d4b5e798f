/*
 * Lets a signed-in user change the password by entering the old password, the new one and a
 * confirmation. onCreate builds one masked field per entry of the change_password string array,
 * plus a submit button whose listener checks the fields in order. It then posts both passwords,
 * each passed through CryptoUtils.buildHeaderSignature, together with the session auth params to
 * update_password.php. The activity is its own ResponseListener: onStatusChanged drives the
 * progress indicator and onResponse closes the screen on success, or returns to the main activity
 * when the reply says the user is no longer logged in. Field text is saved and restored by index
 * across recreation.
 */
package kDev.Zagron.Activity.Account;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import kDev.Zagron.Model.Data.ChangePasswordRequest;
import kDev.Zagron.Model.Data.LoginResult;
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
import kDev.Zagron.Views.SnackbarHelper;
import kDev.Zagron.Common.DialogCallback;
import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Common.SnackbarAction;

public class ChangePasswordActivity extends BaseActivity implements ResponseListener {

    /**
     * fields array to old password, new password and verify password
     */
    private MyEditText[] editTexts;

    /**
     * A listener to on submit password listener
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks run in order and stop at the first failure, each with its own message: index
            // 0 is the old password, 1 the new one and 2 the confirmation.
            if (TextUtils.isEmpty(editTexts[0].getText().toString())) {
                showOkMessage(getString(R.string.info_title), getString(R.string.add_old_password));
                return;
            }
            if (TextUtils.isEmpty(editTexts[1].getText().toString())) {
                showOkMessage(getString(R.string.info_title), getString(R.string.add_new_password));
                return;
            }
            // length() counts the characters in the field, so a four-character password is
            // rejected and a five-character one passes.
            if (editTexts[1].length() < 5) {
                showOkMessage(getString(R.string.info_title), getString(R.string.password_verify_error));
                return;
            }
            // Only the new password and its confirmation are compared; nothing stops the new
            // password from equalling the old one.
            if (!TextUtils.equals(editTexts[1].getText(), editTexts[2].getText())) {
                showOkMessage(getString(R.string.info_title), getString(R.string.password_verify_not_equal));
                return;
            }
            // Neither password goes out as typed; each is run through buildHeaderSignature with
            // the application context, old password first, then new.
            ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(CryptoUtils.buildHeaderSignature(editTexts[0].getText().toString(), getApplicationContext()), CryptoUtils.buildHeaderSignature(editTexts[1].getText().toString(), getApplicationContext()));
            // This activity is its own listener, so progress and the reply arrive in
            // onStatusChanged and onResponse below.
            PostRequest postRequest = new PostRequest(ChangePasswordActivity.this, AppUtils.apiUrl("update_password.php"), ChangePasswordActivity.this);
            // The body is the request serialized together with the session auth params from
            // getAuthParams.
            postRequest.execute(GsonHelper.toJsonWithSession(changePasswordRequest, AppUtils.getAuthParams(getApplicationContext())));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setupToolbar(R.string.ac_change_password);
        buildPasswordForm();
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }


    /**
     * The array is sized from the string array before the loop, so that createFieldView can store
     * each field at its own index; the submit button goes into a separate container afterwards.
     */
    private void buildPasswordForm() {
        LinearLayout parent = findViewById(R.id.buttons);
        String[] strings = getResources().getStringArray(R.array.change_password);
        editTexts = new MyEditText[strings.length];
        for (int i = 0; i < strings.length; i++)
            parent .addView(createFieldView(strings[i], i));

        // The button layout is inflated with a null parent, so its LayoutParams are set by hand:
        // full width, 50dp high and a 25dp margin on every side.
        View buttonView = getLayoutInflater().inflate(R.layout.my_button, null);
        MyButton submitButton = buttonView.findViewById(R.id.title_button);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50, getApplicationContext()));
        int margin = AppUtils.dpToPx(25, getApplicationContext());
        params2.setMargins(margin, margin, margin, margin);
        buttonView.setLayoutParams(params2);
        submitButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setText(getString(R.string.update_password));
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.dimenToDp(R.dimen.text_s_18, getApplicationContext()));
        submitButton.setOnClickListener(submitListener);

        ((LinearLayout) findViewById(R.id.update_button)).addView(buttonView);
    }

    /**
     *Create A Field to enter data inside them
     * @param fieldTitle - field title
     * @param index - created field index
     * @return view of field
     */
    private View createFieldView(String fieldTitle, int index) {
        View view = getLayoutInflater().inflate(R.layout.account_text_edit, null);
        MyEditText editText = view.findViewById(R.id.edit_title);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dimenToPx(R.dimen.acc_button_l_h, getApplicationContext()));
        // Text with the password variation, so every field, the old password included, masks its
        // characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        view.setLayoutParams(params2);
        editText.setHint(fieldTitle);
        // rtl comes from BaseActivity and also decides which side the lock icon is drawn on below.
        if (rtl) {
            editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        editText.setTag(index);
        // The same drawable is placed in the left slot for left-to-right layouts and in the right
        // slot when rtl, so it always sits at the start of the text.
        editText.setCompoundDrawablesWithIntrinsicBounds(rtl ? null : SnackbarHelper.loadDrawable(R.mipmap.password_text_drawable, getApplicationContext())
                , null, rtl ? SnackbarHelper.loadDrawable(R.mipmap.password_text_drawable, getApplicationContext()) : null, null);

        editText.setCompoundDrawablePadding(AppUtils.dimenToPx(R.dimen.margin_15, getApplicationContext()));
        // This fills the slot reserved in buildPasswordForm; validation, saving and restoring all
        // read the fields only through this array.
        editTexts[index] = editText;
        return view;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Every field's text is saved in index order under the key "info", passwords included.
        String[] texts = new String[editTexts.length];
        for (int i = 0; i < editTexts.length; i++)
            texts[i] = editTexts[i].getText().toString();
        outState.putStringArray("info", texts);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            String[] array = bundle.getStringArray("info");
            if (array == null)
                return;
            // This relies on the saved array having one entry per field, which holds when both
            // were built from the same string array.
            for (int i = 0; i < editTexts.length; i++)
                editTexts[i].setText(array[i]);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onStatusChanged(RequestState state) {
        switch (state) {
            case Working:
                showProgress();
                break;
            // A cancelled request both closes the screen and, through the Error branch, logs the
            // UI error and shows the try-again snackbar.
            case Cancled:
                stopProgress();
                finish();
                // falls through to report the error
            case Error:
                stopProgress();
                AnalyticsTracker.getInstance().logUiErrorWithDevice(getClass().getName(), "14", AppUtils.getPhoneNumber());
                SnackbarHelper.showSnackbar(findViewById(R.id.main), getString(R.string.try_again_later), new SnackbarAction() {
                    @Override
                    public void onAction(Snackbar snackbar) {
                        snackbar.dismiss();
                    }
                });
                break;
            // Finished only hides progress; the outcome itself is handled in onResponse.
            case Finished:
                stopProgress();
                break;
        }
    }

    /**
     *get response from update password webservices
     * @param response - webservice response as json string
     */
    @Override
    public void onResponse(String response) {
        LoginResult loginResult = GsonHelper.fromJson(response, LoginResult.class);
        // A null parse result logs a UI error and shows a generic problem message; the screen
        // stays open so the user can retry.
        if (loginResult == null) {
            AnalyticsTracker.getInstance().logUiError(getClass().getName(), "13");

            showOkMessage(getString(R.string.info_title), getString(R.string.problem_error));
        } else if (loginResult.isSuccess()) {
            // On success the same text appears as a toast and in an alert, and the screen closes
            // only when the alert is confirmed.
            Toast.makeText(this, getString(R.string.password_updated), Toast.LENGTH_LONG).show();

            showAlert(getString(R.string.info_title), getString(R.string.password_updated), new DialogCallback() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
        } else {
            // When the reply reports the session is not logged in, the stored session is cleared,
            // the main activity is opened and this screen finishes; the server's message is shown
            // in either case.
            if (!loginResult.isLogged()) {
                PrefManager.clearSession(getApplicationContext());
                AppUtils.openMainActivity(getApplicationContext());
                finish();
            }
            showOkMessage(getString(R.string.error_title), loginResult.getMessage());

        }
    }
}
