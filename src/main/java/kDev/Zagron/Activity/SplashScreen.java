/*
 * Runs the startup sequence. It first obtains fine-location permission, then fetches basic info
 * from the server and stores it through DatabaseUpdateTask, may prompt for an app update,
 * refreshes categories when a newer version is known, and finally opens MainActivity and finishes.
 * Each step starts the next one from its own callback, so the chain is strictly sequential. The
 * fetchStarted flag stops onCreate and onResume from starting the fetch a second time.
 * showRationale and locationRationaleShown, set from the permission result, choose which dialog
 * onResume shows while permission is still missing. Network and storage failures show dialogs
 * whose retry recreates the activity and restarts the whole sequence.
 */
package kDev.Zagron.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import kDev.Zagron.Model.Data.SyncRequest;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Service.DataUpdateTask;
import kDev.Zagron.Service.DatabaseUpdateTask;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Util.PrefManager;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.DialogCallback;
import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Common.ResultCallback;

public class SplashScreen extends BaseActivity {

    private AVLoadingIndicatorView loadingIndicator;
    MyTextView titleView;
    /**
     * Kept in a field so onDestroy can cancel the storage task if the splash goes away part way
     * through.
     */
    private DatabaseUpdateTask configTask;
    /**
     * Checked by onCreate and onResume before they start loading, and set wherever loading starts.
     */
    private boolean fetchStarted;

    private AlertDialog permissionDialog;
    private AlertDialog rationaleDialog;

    /**
     * Starts true, so the first onResume without permission shows no dialog. A denial sets it from
     * shouldShowRequestPermissionRationale; false there means the user asked not to be prompted
     * again, which sends onResume to the settings dialog.
     */
    private boolean showRationale = true;
    /**
     * Set true after a denial where a rationale may still be shown for fine location. It makes
     * onResume show the explanation dialog, which asks again.
     */
    private boolean locationRationaleShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        AppUtils.setSplashOpened(System.currentTimeMillis());
        loadingIndicator = findViewById(R.id.avi);
        titleView = findViewById(R.id.title_loading);
        titleView.setFont(AppFonts.face1);
        loadingIndicator.show();
        // Below API 23, or when already granted, the fetch starts here. Otherwise checkLocationPermission
        // has just requested the permission, and onRequestPermissionsResult starts the fetch on a
        // grant.
        if (checkLocationPermission() && !fetchStarted) {
            fetchStarted = true;
            startLoading();
        }
        AnalyticsTracker.reportNotificationOpened(getIntent(), getApplicationContext());
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again when the user returns from the permission prompt or from the
        // settings screen, so permission is checked again each time. While permission is missing,
        // this branch only shows a dialog and never starts loading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // The user opted out of further prompts, so the only way forward is the app's settings
            // page; Exit closes the splash. Neither dialog can be dismissed by touching outside it
            // or pressing back.
            if (!showRationale) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The click listeners read the field at click time, and by then builder.create has
                // assigned it below.
                permissionDialog = null;
                builder.setMessage(R.string.permission_never_show)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                permissionDialog.cancel();
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                permissionDialog.cancel();
                                finish();
                            }
                        });
                permissionDialog = builder.create();
                permissionDialog.setCanceledOnTouchOutside(false);
                permissionDialog.setCancelable(false);
                permissionDialog.show();
            } else if (locationRationaleShown) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permission_deny)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                rationaleDialog.cancel();
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                                        , 100);
                            }
                        })
                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                rationaleDialog.cancel();
                                finish();
                            }
                        });
                rationaleDialog = builder.create();
                rationaleDialog.setCanceledOnTouchOutside(false);
                rationaleDialog.setCancelable(false);
                rationaleDialog.show();
            }
        } else {
            // Permission is granted or not needed, so checkLocationPermission returns true without
            // requesting anything. The flag prevents a second start when onCreate already began
            // loading.
            if (checkLocationPermission() && !fetchStarted) {
                fetchStarted = true;
                startLoading();
            }
        }
    }

    @Override
    protected void onStop() {
        // Dismisses any progress indicator once the screen is no longer visible.
        stopProgress();
        super.onStop();
    }

    /**
     * Returns true when the permission is held, or when the OS is below API 23, where runtime
     * permissions do not exist. Otherwise it fires a request as a side effect and returns false,
     * so each call made while permission is missing can prompt again.
     */
    private boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                    , 100);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles only request code 100. For each denied entry it records whether a rationale may be
     * shown, which onResume then uses to choose a dialog. Each granted entry marks the fetch as
     * started and begins loading; since only fine location is requested, a single grant starts
     * loading once. An empty result array, as when the request is interrupted, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showRationale = shouldShowRequestPermissionRationale(permission);
                        if (!showRationale) {
                            locationRationaleShown = false;
                        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                            locationRationaleShown = true;
                        }
                    } else {
                        fetchStarted = true;
                        startLoading();
                    }
                }
                break;
        }
    }

    private void startLoading() {
        fetchBasicInfo();
    }

    /**
     * Sends the locally stored category version and the login state, attaching auth params only
     * when logged in and null otherwise. The reply body goes to checkConfig. Error and NoINTERNET
     * show their dialogs; any other state is ignored here.
     */
    private void fetchBasicInfo() {
        SyncRequest request = new SyncRequest(0, AppUtils.getCategoryVersion(), AppUtils.isLoggedIn(), "1.9");

        new PostRequest(this, AppUtils.apiUrl("get_basic_info.php"), new ResponseListener() {
            @Override
            public void onStatusChanged(RequestState state) {
                switch (state) {
                    case Error:
                        showServerError();
                        break;
                    case NoINTERNET:
                        showNoInternet();
                        break;
                }

            }

            @Override
            public void onResponse(String data) {
                checkConfig(data);
            }


        }).execute(GsonHelper.toJsonWithSession(request, AppUtils.isLoggedIn() ? AppUtils.getAuthParams(getApplicationContext()) : null));

    }

    /**
     * DatabaseUpdateTask processes the raw reply in the background. If it fails, a dialog appears
     * where button index 1 recreates the activity and any other index finishes it. If it succeeds,
     * the chain moves on to the update check.
     */
    private void checkConfig(String response) {
        configTask = new DatabaseUpdateTask(getApplicationContext(), new ResultCallback() {
            @Override
            public void onResult(boolean success, String result) {
                if (!success) {
                    showCustomAlert(getString(R.string.warning_title),
                            getString(R.string.problem_error1),
                            new String[]{getString(R.string.retry_btn), getString(R.string.close_btn)}, false, new DialogCallback() {
                                @Override
                                public void onButtonClick(int which) {
                                    if (which == 1) {
                                        retry();
                                    } else {
                                        finish();
                                    }

                                }
                            });
                } else {
                    checkAppUpdate();
                }
            }
        });
        configTask.execute(response);
    }

    private void checkAppUpdate() {
        // Reads a stored version number that defaults to 33 and prompts only when it is above 33.
        // With nothing stored, or with 33 stored, it goes straight to checkCategories; a stored 34
        // shows the prompt with the stored alert text.
        int appVersion = PrefManager.getIntOrDefault("app_version_permission", 33);
        if (appVersion > 33) {
            showCustomAlert(
                    getString(R.string.app_update), PrefManager.getString("app_version_permission_alert"),
                    new String[]{getString(R.string.update_btn), getString(R.string.later_btn)}, false, new DialogCallback() {
                        @Override
                        public void onButtonClick(int which) {
                            // Button index 1 opens the store listing and finishes the splash
                            // without reaching MainActivity; any other index goes on to the
                            // category check. If no app handles the market URI, startActivity
                            // throws, and the web store page is opened after a toast.
                            if (which == 1) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + getPackageName()));
                                    startActivity(intent);
                                } catch (Exception ea) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.app_update_store), Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=kDev.Zagron")));
                                }
                                finish();
                            } else {
                                checkCategories();
                            }
                        }
                    });
        } else {
            checkCategories();
        }
    }


    private void checkCategories() {
        // Fetches categories only when AppUtils' category version is higher than the one last
        // stored. For example, 5 against 4 fetches, while 4 against 4 goes straight to
        // MainActivity.
        if (AppUtils.getCategoryVersion() > AppUtils.getCurrentCategoryVersion()) {
            fetchCategories();
        } else {
            goToMain();

        }
    }

    private void fetchCategories() {
        // The request body is an empty JSON object from GsonHelper, with no session attached.
        new PostRequest(this, AppUtils.apiUrl("get_category.php"), new ResponseListener() {
            @Override
            public void onStatusChanged(RequestState state) {
                switch (state) {
                    case Error:
                        showServerError();
                        break;
                    case NoINTERNET:
                        showNoInternet();
                        break;
                }
            }

            @Override
            public void onResponse(String data) {
                DataUpdateTask task = new DataUpdateTask(SplashScreen.this.getApplicationContext(), new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String result) {
                        AppUtils.setCurrentCategoryVersion(AppUtils.getCategoryVersion());
                        goToMain();
                    }
                });
                task.execute(data);
            }


        }).execute(GsonHelper.toJson(new Object()));
    }


    private void goToMain() {
        openMainActivity();
    }

    /**
     * finish takes the splash off the back stack, so pressing back from MainActivity does not
     * return here.
     */
    private void openMainActivity() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * Hides the loading visuals at once, shows the dialog after a 500 ms delay, and runs the
     * chosen action after a further 500 ms. Button index 1 recreates the activity; any other index
     * finishes it.
     */
    private void showServerError() {
        loadingIndicator.hide();
        titleView.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showCustomAlert(getString(R.string.no_connection),
                        getString(R.string.problem_error2),
                        new String[]{getString(R.string.retry_btn), getString(R.string.cancel_btn)}, false, new DialogCallback() {
                            @Override
                            public void onButtonClick(final int which) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (which == 1) {
                                            retry();
                                        } else {
                                            finish();
                                        }
                                    }
                                }, 500);
                            }
                        });
            }
        }, 500);

    }

    /**
     * Same choices as showServerError, but with the internet message; the dialog appears
     * immediately and its action runs without delay.
     */
    private void showNoInternet() {
        loadingIndicator.hide();
        titleView.setVisibility(View.GONE);
        showCustomAlert(getString(R.string.no_connection),
                getString(R.string.check_internet),
                new String[]{getString(R.string.retry_btn), getString(R.string.cancel_btn)}, false, new DialogCallback() {
                    @Override
                    public void onButtonClick(int which) {
                        if (which == 1) {
                            retry();
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * recreate builds a fresh instance, so fields such as fetchStarted and the rationale flags
     * reset, and the whole sequence, permission check included, runs again.
     */
    private void retry() {
        recreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Cancels the storage task with interruption allowed, so it does not keep running
            // after the splash is gone. Any exception from the check or from cancel is swallowed
            // so the teardown still completes.
            if (configTask != null && (!configTask.completed || !configTask.isCancelled())) {
                configTask.cancel(true);
            }
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
