/*
 * Base for screens that need the stored locale, right-to-left layout, a blocking progress dialog
 * and alert shortcuts. attachBaseContext wraps the context with the saved locale, and onCreate
 * then flips the window to right-to-left for Arabic or Kurdish. showProgress, stopProgress and
 * onDestroy share the progressDialog field, so no dialog outlives the activity. The alert helpers
 * all forward to DialogHelper.showAlert, and isWithinBusinessHours reads the clock in the
 * Asia/Baghdad zone.
 */
package kDev.Zagron.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.LocaleHelper;
import kDev.Zagron.Common.DialogListener;

public abstract class BaseActivity extends AppCompatActivity {

    long loadStartTime;
    /**
     * When true, dismissProgress finishes the activity after closing the dialog; showProgress
     * resets it to false.
     */
    boolean finishWhenDismissed;
    private Dialog progressDialog;

    public static String emptyText = "";

    protected boolean loading;
    protected boolean rtl = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must be applied to the base context here, before resources are first read,
        // for localized strings to take effect.
        super.attachBaseContext(LocaleHelper.applyStoredLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(AppUtils.isArabicOrKurdish(this)) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            rtl = true;
        }
    }

    protected void showProgress() {

        loading = true;
        finishWhenDismissed = false;
        loadStartTime = AppUtils.getNowMillis();
        // Only one progress dialog exists at a time: a visible one is closed and dropped before
        // the new one is built.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = new Dialog(BaseActivity.this, R.style.lodaing_view_dialog);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The dialog is not cancelable, but the back key still dismisses it here;
                // returning false lets the key event continue to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    dialog.cancel();
                }
                return false;
            }
        });

        progressDialog.setContentView(R.layout.progress_dialog);

        // Showing a dialog on an activity that is finishing can fail with a bad window token, so
        // the built dialog is left unshown.
        if(isFinishing()) {
            return;
        }

        progressDialog.show();
    }

    protected void setupToolbar(int titleRes) {
        TitleToolbarHelper.setupTitleToolbar(
                findViewById(R.id.toolbar),
                getString(titleRes),
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The toolbar navigation action closes this screen.
                        finish();
                    }
                }
        );
    }

    protected void stopProgress() {
        checkAndDismiss();
    }

    private void checkAndDismiss() {
        try {
            // Any exception from dismissing is printed rather than passed to the caller.
            if (AppUtils.isExpired(loadStartTime, 2)) {
                dismissProgress();
            } else {
                dismissProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.cancel();
                progressDialog = null;
                if (finishWhenDismissed) {
                    // call super.finish(), not an overridden finish()
                    super.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If dismissing fails, the activity is finished instead.
            finish();

        }
    }

    @Override
    protected void onDestroy(){
        // Closing the dialog before super.onDestroy avoids a leaked window when the activity is
        // destroyed while loading.
        dismissProgress();
        super.onDestroy();
    }

    protected void showOkAlert(String title, String message, DialogListener dialogCallback) {
        // With a single button, DialogHelper calls the listener's onConfirm when that button is
        // pressed.
        DialogHelper.showAlert(this, title, message, new String[]{getString(R.string.ok)}, true, dialogCallback);
    }

    protected void showCustomAlert(String title, String msg, String[] buttons, boolean showCancel, DialogListener dialogCallback) {
        DialogHelper.showAlert(this, title, msg, buttons, showCancel, dialogCallback);
    }

    protected void showOkMessage(String title, String message) {
        DialogHelper.showAlert(this, title, message, new String[]{getString(R.string.ok)}, true, null);
    }

    protected void showSingleButtonAlert(String title, String message, String buttonTitle) {
        DialogHelper.showAlert(this, title, message, new String[]{buttonTitle}, true, null);
    }

    protected void showAlert(String title, String msg, DialogListener dialogCallback) {
        DialogHelper.showAlert(this, title, msg, new String[]{getString(R.string.ok)}, true, dialogCallback);
    }

    public boolean isWithinBusinessHours() {
        Calendar calendar;
        long nowtime = 0;

        try {
            // The hour is read in the Asia/Baghdad zone regardless of device settings; the catch
            // falls back to the device's default zone.
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Baghdad");
            calendar = Calendar.getInstance(timeZone);
            nowtime = calendar.getTimeInMillis();
        } catch (Exception e) {
            calendar = Calendar.getInstance();
            nowtime = calendar.getTimeInMillis();
        }

        long timeToStore = nowtime + 0;
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        Date dt = new Date();
        dt.setTime(timeToStore);

        // The formatter uses Locale.ENGLISH, so the marker is "AM" or "PM"; "09 PM" splits into
        // the hour and the marker used below.
        String[] hourAMPM = formatTime("hh a", dt, calendar.getTimeZone()).split(" ");
        boolean isAm = hourAMPM[1].contains("AM");
        boolean isPm = hourAMPM[1].contains("PM");
        int currentHour2 = Integer.parseInt(hourAMPM[0].replace("PM", "").replace("AM", "").trim());

        String[] minAMPM = formatTime("mm a", dt, calendar.getTimeZone()).split(" ");
        int currentMin = Integer.parseInt(minAMPM[0].replace("PM", "").replace("AM", "").trim());

        // Together the branches return true for any hour from 7 through 19, that is 07:00 to
        // 19:59. At 09:30 the marker is AM, and at 19:45 the hour is 19 and PM, while 20:05 and
        // 06:59 fall outside. The minute check only logs.
        if (currentHour >= 7 && currentHour <= 19) {
            Log.v("ZZ", "time is bigger than 7");
            if (isAm) {
                return true;
            }
            Log.v("ZZ", "its pm");
            if (currentHour >= 12 && isPm) {
                Log.v("ZZ", String.valueOf(currentHour));
                Log.v("ZZ", "time is bigger than 12 and its pm");
                return true;
            }
            if(currentHour2 == 9 && currentMin > 0) {
                Log.v("ZZ", "closed");
            }
        }

        return false;
    }

    private static String formatTime(String format, Date date, TimeZone zone) {
        // A new formatter is created on each call, because a shared SimpleDateFormat is not
        // thread-safe. It reads the time in the same zone as the hour it is checked against.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        formatter.setTimeZone(zone);
        return formatter.format(date);
    }
}
