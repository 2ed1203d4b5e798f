/*
 * Wraps FirebaseAnalytics in a process-wide singleton that turns app actions into named events
 * with parameter bundles and user properties. init(context) must run once before getInstance(),
 * which throws until then. Most methods build a Bundle, replace blank strings with "" through
 * emptyIfNull, and log one event. logOrder also records a purchase through Answers.
 * reportNotificationOpened is static and needs no instance: it schedules a one-off JobDispatcher
 * job carrying the notification's extras.
 */
package kDev.Zagron.Service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Currency;

import kDev.Zagron.Common.AnalyticsEvents.ActionEvent;
import kDev.Zagron.Common.AuthEvent;
import kDev.Zagron.Model.Data.FacebookUser;
import kDev.Zagron.Model.Events.Notfi.NotificationView;
import kDev.Zagron.Model.address.LocationInfo;
import kDev.Zagron.Util.PrefManager;

public class AnalyticsTracker {
    /**
     * Created by the first init call and then shared by every caller.
     */
    private static AnalyticsTracker instance;
    private FirebaseAnalytics analytics;
    private AnalyticsTracker(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.setAnalyticsCollectionEnabled(true);
        // A minimum session of 3000 ms (3 s) and a session timeout of 300000 ms (5 minutes).
        analytics.setMinimumSessionDuration(3000L);
        analytics.setSessionTimeoutDuration(300000L);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance unchanged.
     */
    public static AnalyticsTracker init(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            throw new NullPointerException("Not Initialized");
        }
        return instance;
    }

    /**
     * Maps the enum to an event name and sends one parameter named by name with value 1. Example:
     * logEvent(search, "home") logs "search" with {home: 1}. Note that updated_profile is sent as
     * "profile_update" and basket_clear as "clear_basket". Any constant not listed leaves the name
     * null, and nothing is logged.
     */
    public void logEvent(ActionEvent event, String name) {
        Bundle bundle = new Bundle();
        String analyticsEvent = null;
        switch (event) {
            case search: {
                analyticsEvent = "search";
                break;
            }
            case address: {
                analyticsEvent = "address";
                break;
            }
            case basket_clear: {
                analyticsEvent = "clear_basket";
                break;
            }
            case order: {
                analyticsEvent = "order";
                break;
            }
            case forget_password: {
                analyticsEvent = "forget_password";
                break;
            }
            case sign_up: {
                analyticsEvent = "sign_up";
                break;
            }
            case login: {
                analyticsEvent = "login";
                break;
            }
            case rules: {
                analyticsEvent = "rules";
                break;
            }
            case add_to_list: {
                analyticsEvent = "add_to_list";
                break;
            }
            case first_add_to_basket: {
                analyticsEvent = "first_add_to_basket";
                break;
            }
            case first_popup_add_to_basket: {
                analyticsEvent = "first_popup_add_to_basket";
                break;
            }
            case promotion: {
                analyticsEvent = "promotion";
                break;
            }
            case updated_profile: {
                analyticsEvent = "profile_update";
                break;
            }
            case filter_date: {
                analyticsEvent = "filter_date";
                break;
            }
            case menu_all_data: {
                analyticsEvent = "menu_all_data";
                break;
            }
            case menu_custom_data: {
                analyticsEvent = "menu_custom_data";
                break;
            }
            case menu_not_paid_data: {
                analyticsEvent = "menu_not_paid_data";
                break;
            }
            case home_address: {
                analyticsEvent = "home_address";
                break;
            }
            case work_address: {
                analyticsEvent = "work_address";
                break;
            }
            case other_address: {
                analyticsEvent = "other_address";
                break;
            }
        }
        // The parameter is added before the empty check, so for an unmapped event it is built and
        // then discarded.
        bundle.putInt(name, 1);
        if (TextUtils.isEmpty(analyticsEvent)) {
            return;
        }
        analytics.logEvent(analyticsEvent, bundle);

    }

    /**
     * logged and login_successful both send {logged: 1}, not_logged sends {not_logged: 0}, and a
     * database update sends the stored version number. Unlisted constants log nothing.
     */
    public void logAuthEvent(AuthEvent event) {
        Bundle bundle = null;
        String analyticsEvent = null;
        switch (event) {
            case database_version_updated: {
                bundle = buildDbVersionBundle();
                analyticsEvent = "db_version_updated";
                break;
            }
            case logged: {
                bundle = buildLoginBundle(1);
                analyticsEvent = "logged";
                break;
            }
            case not_logged: {
                bundle = buildLoginBundle(0);
                analyticsEvent = "not_logged";
                break;
            }
            case login_successful: {
                bundle = buildLoginBundle(1);
                analyticsEvent = "login_successful";
                break;
            }
        }
        if (TextUtils.isEmpty(analyticsEvent)) {
            return;
        }
        analytics.logEvent(analyticsEvent, bundle);
    }

    /**
     * All three selection methods share the "select_content" event and are told apart by
     * content_type; this one fixes it as "category_selected".
     */
    public void logCategorySelected(String title, int id) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", title);
        bundle.putInt("group_id", id);
        bundle.putString("content_type", "category_selected");
        analytics.logEvent("select_content",
                bundle);
    }

    /**
     * Same as logCategorySelected, except that content_type comes from the caller's filter, which
     * is not passed through emptyIfNull.
     */
    public void logContentSelected(String title, int id, String filter) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", title);
        bundle.putInt("group_id", id);
        bundle.putString("content_type", filter);
        analytics.logEvent("select_content",
                bundle);
    }

    public void logSubCategorySelected(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("sub_category", title);
        bundle.putString("content_type", "sub_category_selected");
        analytics.logEvent("select_content",
                bundle);
    }

    public void logProductView(String name, int id) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", name);
        bundle.putInt("item_id", id);
        bundle.putString("content_type", "product_view");
        analytics.logEvent("view_item",
                bundle);
    }

    /**
     * user must not be null. Blank fields are sent as "", and three of them are also stored as
     * user properties.
     */
    public void logUserInfo(FacebookUser user, String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("first_name", emptyIfNull(user.getFirstName()));
        bundle.putString("last_name", emptyIfNull(user.getLastName()));
        bundle.putString("email", emptyIfNull(user.getEmail()));
        bundle.putString("phone", emptyIfNull(phone));
        bundle.putString("id", emptyIfNull(user.getId()));
        bundle.putString("picture", emptyIfNull(user.getPictureUrl()));
        bundle.putString("gender", emptyIfNull(user.getGender()));

        analytics.setUserProperty("Name", emptyIfNull(user.getFirstName()));
        analytics.setUserProperty("Phone_Number", emptyIfNull(phone));
        analytics.setUserProperty("Gender", emptyIfNull(user.getGender()));

        analytics.logEvent("user_info", bundle);
    }

    /**
     * TextUtils.isEmpty covers both null and "", so only a non-empty value passes through
     * unchanged.
     */
    private String emptyIfNull(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    /**
     * fullName must not be null. Example: "First Last" gives first_name First and last_name
     * Last. "A B C" sends no last_name, because splitting gives three parts. This sets
     * Phone_Number, a different property from the Phone set by setUserProperties.
     */
    public void logUserInfoByName(String fullName, String phone, String email) {
        Bundle bundle = new Bundle();
        bundle.putString("first_name", emptyIfNull(fullName.split(" ")[0]));
        String[] nameParts = fullName.split(" ");
        // A one-word name such as "First" sends only first_name.
        if (nameParts.length == 2) {
            bundle.putString("last_name", emptyIfNull(fullName.split(" ")[1]));
        }
        bundle.putString("email", emptyIfNull(email));
        analytics.setUserProperty("Name", emptyIfNull(fullName.split(" ")[0]));
        analytics.setUserProperty("Phone_Number", emptyIfNull(phone));
        analytics.logEvent("user_info", bundle);
    }

    /**
     * App_Version is always reported as "33" whatever build is installed; Os_Version comes from
     * Build.VERSION.RELEASE.
     */
    public void setUserProperties(String phone) {
        analytics.setUserProperty("Phone", emptyIfNull(phone));

        analytics.setUserProperty("Operating_System", "Android");
        analytics.setUserProperty("Os_Version", Build.VERSION.RELEASE);
        analytics.setUserProperty("App_Version", String.valueOf(33));
    }

    /**
     * logScreen and logCareerScreen share the "screen_show" event; they are told apart only by
     * their parameter keys.
     */
    public void logScreen(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", emptyIfNull(name));
        analytics.logEvent("screen_show", bundle);
    }

    public void logCareerScreen(String name, String mobile, String appOpen) {
        Bundle bundle = new Bundle();
        bundle.putString("career_name", emptyIfNull(name));
        bundle.putString("mobile", emptyIfNull(mobile));
        bundle.putString("app_open", emptyIfNull(appOpen));
        analytics.logEvent("screen_show", bundle);
    }

    public void logUiError(String className, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("activity", emptyIfNull(className));
        bundle.putString("error_msg", emptyIfNull(msg));
        analytics.logEvent("ui_error", bundle);
    }

    /**
     * device_id is added only when id is non-empty, so blank ids leave the key out rather than
     * sending "".
     */
    public void logUiErrorWithDevice(String className, String msg, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("activity", emptyIfNull(className));
        bundle.putString("error_msg", emptyIfNull(msg));
        if (!TextUtils.isEmpty(id)) {
            bundle.putString("device_id", emptyIfNull(id));
        }
        analytics.logEvent("ui_error", bundle);
    }

    public void logSearch(String query, String phoneNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("text", emptyIfNull(query));
        bundle.putString("phone", emptyIfNull(phoneNumber));
        analytics.logEvent("search_list", bundle);
    }

    /**
     * price must be numeric once commas are removed: "12,500" becomes 12500.0. A null or
     * non-numeric price throws from Double.parseDouble before anything is logged.
     */
    public void logCheckedOrder(String text, String price) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", text);
        bundle.putDouble("value", Double.parseDouble(price.replace(",", "")));
        bundle.putString("currency", "IQD");
        bundle.putString("content_type", "check_list");
        analytics.logEvent("checked_order", bundle);
    }

    /**
     * Unlike logCheckedOrder, value is sent as the raw string. The Answers purchase gets Total
     * with commas stripped, so "12,500" is sent as "12500". A null price throws at the replace
     * call, after the Firebase event has already been logged.
     */
    public void logOrder(String text, String price) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", emptyIfNull(text));
        bundle.putString("value", price);
        bundle.putString("currency", "IQD");
        bundle.putString("content_type", "order_list");
        analytics.logEvent("ordered_data", bundle);

        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemType("OrderedType")
                .putItemName(text)
                .putCurrency(Currency.getInstance("IQD"))
                .putCustomAttribute("Total", price.replace(",", ""))
                .putSuccess(true)
        );
    }

    /**
     * info must not be null; the position is sent as a single "latitude,longitude" string.
     */
    public void logLocation(String phone, LocationInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("location", info.getLatitude() + "," + info.getLongitude());
        bundle.putString("content_type", "location");
        analytics.logEvent("user_defined_location", bundle);
    }

    private Bundle buildDbVersionBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("version", PrefManager.getInt("current_db_item_update_time_version"));
        return bundle;
    }

    /**
     * 1 gives {logged: 1}; any other value gives {not_logged: value}.
     */
    private Bundle buildLoginBundle(int method) {
        Bundle bundle = new Bundle();
        bundle.putInt(method == 1 ? "logged" : "not_logged", method);
        return bundle;
    }

    public void logVerification(String phone, boolean successful) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putBoolean("Verify", successful);
        analytics.logEvent("Verification", bundle);
    }

    public void logVerificationSent(boolean successful) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CodeSent", successful);
        analytics.logEvent("VerificationSentStatus", bundle);
    }

    /**
     * Does nothing unless the intent carries the fromNotifi extra. Otherwise it queues a
     * non-recurring job for NotificationView with these extras, to run 1 to 3 seconds from now.
     */
    public static void reportNotificationOpened(Intent intent, Context context) {
        if (intent == null || !intent.hasExtra("fromNotifi")) {
            return;
        }
        Bundle myExtrasBundle = new Bundle();
        myExtrasBundle.putString("NotifyId", intent.getStringExtra("NotifyId"));
        myExtrasBundle.putString("Type", String.valueOf(intent.getIntExtra("status", 1)));
        // Type and status both hold the intent's "status" extra, defaulting to 1 when it is
        // absent.
        myExtrasBundle.putString("status", String.valueOf(intent.getIntExtra("status", 1)));

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job job = dispatcher.newJobBuilder()
                .setService(NotificationView.class)
                .setLifetime(2)
                .setRecurring(false)
                .setTag(NotificationView.class.getName())
                .setTrigger(Trigger.executionWindow(1, 3))
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setReplaceCurrent(false)
                .setExtras(myExtrasBundle)
                .setConstraints(new int[]{2})
                .build();
        // mustSchedule throws if the dispatcher cannot schedule the job, unlike schedule, which
        // returns a result code.
        dispatcher.mustSchedule(job);
    }
}
