/*
 * Shows the signed-in user's orders in an expandable list grouped by order. onCreate posts a
 * request for the order list, and the JSON reply goes to a background task. That task rewrites the
 * database's temporary order tables and reads a report back from them for the adapter. The date
 * buttons, the picker and the menu items rebuild the adapter from that same local report with
 * other filters, without going back to the server. Cancelling an order posts to a second endpoint
 * and recreates the activity, which runs onCreate again and fetches the list anew.
 */
package kDev.Zagron.Activity.Account;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import kDev.Zagron.Common.AnalyticsEvents;
import kDev.Zagron.Common.DialogCallback;
import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Model.Data.EmptyModel;
import kDev.Zagron.Model.Data.ListViewState;
import kDev.Zagron.Model.Data.LoginResult;
import kDev.Zagron.Model.Data.OrderRequest;
import kDev.Zagron.Model.Data.OrderItem;
import kDev.Zagron.Model.Data.StatusResponse;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.DebugLogger;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.LocaleHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Util.PrefManager;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.CustomButton;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.adapter.CartEntry;
import kDev.Zagron.adapter.OrderExpandableAdapter;

import org.json.JSONObject;

/**
 * Receives cancel clicks from the order adapter through onCancelOrder, and the list request's
 * state and reply through the ResponseListener methods.
 */
public class OrderedActivity extends BaseActivity implements OrderExpandableAdapter.OnOrderClickListener, ResponseListener {

    private ExpandableListView ordersList;
    private OrderExpandableAdapter adapter;
    /**
     * Set by a button or menu handler just before showDatePicker. It decides which bound onDateSet
     * overwrites and which title the dialog shows.
     */
    private boolean pickingStartDate;
    /**
     * Holds the last picked date, so the next picker opens on it instead of on today.
     */
    private Calendar calendar;
    /**
     * yyyy-MM-dd strings passed as the range to getOrderReport. They are rebuilt in onDateSet one
     * bound at a time.
     */
    private String startDate, endDate;
    private CustomButton startDateButton, endDateButton;
    /**
     * True when the saved language is "kr", compared without case. It makes showDatePicker and
     * onDestroy swap the JVM default Locale.
     */
    private boolean isKurdishLocale;
    /**
     * Kept so onDestroy can cancel a parse that is still running.
     */
    private FetchOrdersTask fetchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks one of two layouts by SDK level. Both must contain mainList, start_date and
        // end_date, which the later lookups use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.activity_ordered);
        } else setContentView(R.layout.activity_ordered_v17);
        setupToolbar(R.string.ac_order1);
        String currentLang = LocaleHelper.getSavedLanguage(this);
        isKurdishLocale = currentLang.equalsIgnoreCase("kr");
        // Starts at the current date. Before any pick, the picker opens on today.
        calendar = Calendar.getInstance(Locale.ENGLISH);
        // This binds ordersList and starts the order request. It must run before
        // any code that sets an adapter on ordersList.
        setupOrdersList();
        startDateButton = findViewById(R.id.start_date);
        endDateButton = findViewById(R.id.end_date);
        // getOrderDateRange returns the start bound at [0] and the end at [1]. These act as the other
        // bound when the user picks only one side.
        final String[] dates = MySingleton.getInstance().getDatabase().getOrderDateRange(false);
        startDate = dates[0];
        endDate = dates[1];
        // Each button shows its label followed by the bound date, for example the "from" label
        // plus "2024-05-01".
        startDateButton.setText(String.format("%s%s", getString(R.string.showing_from), startDate));
        endDateButton.setText(String.format("%s%s", getString(R.string.showing_to), endDate));
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.filter_date, "clicked");
                // Only the flag differs between the two handlers. Both open the same dialog.
                pickingStartDate = true;
                showDatePicker();
            }
        });
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.filter_date, "clicked");
                pickingStartDate = false;
                showDatePicker();
            }
        });
        AnalyticsTracker.getInstance().logScreen(this.getClass().getName());
    }

    /**
     * The dialog reports the chosen date through dateSetListener. The flag set by the caller
     * decides the title and which bound changes.
     */
    private void showDatePicker() {
        // Switch the default locale to English while picking dates; onDestroy() restores it.
        if (isKurdishLocale)
            Locale.setDefault(new Locale("en"));
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.MyDatePickerDialogTheme, dateSetListener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Passing the dialog as its own click listener lets DatePickerDialog's built-in handling
        // call dateSetListener when OK is pressed, and do nothing on cancel.
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.ok),
                dialog);
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel_btn),
                dialog);
        MyTextView title = new MyTextView(this);
        // The custom title is full width and 200dp tall. Its text size is the text_s_26 dimension
        // converted by dimenToDp and applied as sp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(200.0F, getApplicationContext()));
        title.setLayoutParams(params);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.dimenToDp(R.dimen.text_s_26, this));
        int padding = AppUtils.dpToPx(10.0F, getApplicationContext());
        title.setPadding(padding, 0, padding, 0);
        title.setGravity(Gravity.START);
        if (pickingStartDate) {
            title.setText(getString(R.string.set_start_date));
        } else title.setText(getString(R.string.set_end_date));
        dialog.setCustomTitle(title);
        dialog.show();
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The picked date goes back into calendar so the next showDatePicker opens on it.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (pickingStartDate) {
                // Calendar months count from zero, so one is added before padding. For example,
                // year 2024, monthOfYear 4 and dayOfMonth 7 give "2024-05-07".
                startDate = String.format("%s-%s-%s", String.valueOf(year), padTwoDigits(monthOfYear + 1), padTwoDigits(dayOfMonth));
                startDateButton.setText(String.format("%s%s", getString(R.string.showing_from), startDate));
            } else {
                endDate = String.format("%s-%s-%s", String.valueOf(year), padTwoDigits(monthOfYear + 1), padTwoDigits(dayOfMonth));
                endDateButton.setText(String.format("%s%s", getString(R.string.showing_to), endDate));
            }
            // Rebuilds the list from the local tables with the first flag true and the current
            // range. Only the bound just picked has changed, and no network request is made.
            adapter = new OrderExpandableAdapter(MySingleton.getInstance().getDatabase().getOrderReport(true, startDate, endDate, false), OrderedActivity.this, OrderedActivity.this);
            ordersList.setAdapter(adapter);
        }
    };

    /**
     * Left-pads one-digit numbers with a zero: 5 gives "05", and 12 stays "12".
     */
    private String padTwoDigits(int i) {
        String s = String.valueOf(i);
        if (s.length() == 1)
            s = "0" + s;
        return s;
    }

    private void setupOrdersList() {
        ordersList = findViewById(R.id.mainList);
        // Nested scrolling is only turned on from Lollipop, matching the layout chosen in
        // onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ordersList.setNestedScrollingEnabled(true);
        ordersList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                parent.smoothScrollToPosition(groupPosition);
                DebugLogger.logDebug(v.toString());
                // Returning false leaves the default expand or collapse in place after the scroll.
                return false;
            }
        });
        // Sends an EmptyModel body together with the session auth parameters. Progress arrives in
        // onStatusChanged, and the JSON body arrives in onResponse.
        new PostRequest(this, AppUtils.apiUrl("get_order_list.php"), this)
                .execute(GsonHelper.toJsonWithSession(new EmptyModel(), AppUtils.getAuthParams(getApplicationContext())));
    }

    @Override
    public void onStatusChanged(final RequestState state) {
        // Working and Finished toggle the progress indicator. Error and Cancled also stop it
        // before any message. NoINTERNET only shows the connection dialog.
        switch (state) {
            case Working: {
                showProgress();
                break;
            }
            case Finished: {
                stopProgress();
                break;
            }
            case NoINTERNET: {
                showOkMessage(getString(R.string.no_connection), getString(R.string.check_internet));
                break;
            }
            case Error: {
                stopProgress();
                // logUiError receives "16" for this screen; PaymentActivity passes "17".
                AnalyticsTracker.getInstance().logUiError(getClass().getName(), "16");
                showOkMessage(getString(R.string.error_title), getString(R.string.problem_error));
                break;
            }
            case Cancled: {
                stopProgress();
                break;
            }
        }
    }

    @Override
    public void onResponse(String response) {
        // Parsing and database writes run off the main thread. The task is stored so onDestroy can
        // cancel it.
        fetchTask = new FetchOrdersTask(this);
        fetchTask.execute(response);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Gives every menu item a black title by spanning the whole text with a color.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            String title = mi.getTitle().toString();
            Spannable newTitle = new SpannableString(title);
            newTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, newTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mi.setTitle(newTitle);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ordered_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Three entries rebuild the list. all_data reads the report with no date filter.
        // custom_month opens the picker for the start bound. not_paid reads the unfiltered report
        // with the last flag true.
        if (item.getItemId() == R.id.all_data) {
            AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.menu_all_data, "clicked");
            adapter = new OrderExpandableAdapter(MySingleton.getInstance().getDatabase().getOrderReport(false, null, null, false), this, this);
            ordersList.setAdapter(adapter);
        } else if (item.getItemId() == R.id.custom_month) {
            AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.menu_custom_data, "clicked");
            pickingStartDate = true;
            showDatePicker();
        } else if (item.getItemId() == R.id.not_paid) {
            AnalyticsTracker.getInstance().logEvent(AnalyticsEvents.ActionEvent.menu_not_paid_data, "clicked");
            SparseArray<CartEntry> data = MySingleton.getInstance().getDatabase().getOrderReport(false, null, null, true);
            adapter = new OrderExpandableAdapter(data, this, this);
            ordersList.setAdapter(adapter);
        }
        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Puts "kr" back as the default Locale whenever the flag is set, whether or not the picker
        // was opened.
        if (isKurdishLocale) {
            Locale locale = new Locale("kr");
            Locale.setDefault(locale);
        }
        try {
            // finished turns true only in applyResult. So a task whose background work is done but
            // whose result is not yet posted is still cancelled. Exceptions here are swallowed so
            // super.onDestroy still runs.
            if (fetchTask != null && !fetchTask.finished)
                fetchTask.cancel(true);
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    /**
     * recreate runs onCreate again, which refetches the order list through setupOrdersList.
     */
    private void reloadActivity() {
        recreate();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Posts an OrderRequest for orderId with session auth. Only Error and NoINTERNET produce a
     * toast, which runs on the UI thread. Working and Finished show no progress here.
     */
    @Override
    public void onCancelOrder(int groupPosition, int orderId) {
        new PostRequest(this, AppUtils.apiUrl("cancel_order.php"), new ResponseListener() {
            @Override
            public void onStatusChanged(final RequestState state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        switch (state) {
                            case Error: {
                                Toast.makeText(getApplicationContext(), getString(R.string.problem_error1), Toast.LENGTH_LONG).show();
                                break;
                            }
                            case NoINTERNET: {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                    }
                });
            }

            @Override
            public void onResponse(String result) {
                // The reply is read as a LoginResult. If it cannot be parsed, an error toast shows
                // and nothing reloads. If the user is not logged in, a prompt shows and the
                // activity closes. On success, or on any other failure, a toast shows and the list
                // is reloaded by recreating the activity.
                LoginResult data = GsonHelper.fromJson(result, LoginResult.class);
                if (data == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.problem_error1), Toast.LENGTH_LONG).show();
                } else if (!data.isLogged()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.prompt_login), Toast.LENGTH_LONG).show();
                    finish();
                } else if (data.isSuccess()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.puchal_kraywa), Toast.LENGTH_LONG).show();
                    reloadActivity();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.problem_error1), Toast.LENGTH_LONG).show();
                    reloadActivity();
                }
            }
        }).execute(GsonHelper.toJsonWithSession(new OrderRequest(orderId), AppUtils.getAuthParams(this)));
    }

    /**
     * Static, and holding the activity only weakly, so a running parse does not keep a destroyed
     * activity alive. It uses the raw AsyncTask types: the first parameter must be the response
     * String, and the result is cast back to ListViewState.
     */
    static class FetchOrdersTask extends AsyncTask {

        private WeakReference<OrderedActivity> activityRef;
        /**
         * False while parsing and set true in applyResult. onDestroy reads it to decide whether to
         * cancel.
         */
        private boolean finished = false;

        FetchOrdersTask(OrderedActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return parseResponse((String) objects[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyResult((ListViewState) o);
        }

        /**
         * Runs in the background. The temporary order tables are cleared before the context check,
         * so they are emptied even if the activity is already gone. The result is always read back
         * from the database rather than from the parsed objects.
         */
        protected ListViewState parseResponse(String... responses) {
            finished = false;
            MySingleton.getInstance().getDatabase().clearTempOrders();
            ListViewState changes = new ListViewState();
            Context context = this.activityRef.get();
            if (context == null) {
                return changes;
            }
            kDev.Zagron.Model.Data.LoginResponse.LoginStatus loginStatus = new kDev.Zagron.Model.Data.LoginResponse.LoginStatus();
            try {
                JSONObject data = new JSONObject(responses[0]);
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    // Each top-level key is mapped to a code first. Keys not listed keep -1 and
                    // are skipped by the second switch.
                    int key = -1;
                    String s = iterator.next();
                    switch (s) {
                        case "Success":
                            key = 0;
                            break;
                        case "Message":
                            key = 1;
                            break;
                        case "Logged":
                            key = 2;
                            break;
                        case "OrderedItem":
                            key = 3;
                            break;
                    }

                    switch (key) {
                        case 0: {
                            loginStatus.setSuccess(data.getBoolean(s));
                            break;
                        }
                        case 1: {
                            loginStatus.setMessage(data.getString(s));
                            break;
                        }
                        case 2: {
                            loginStatus.setLogged(data.getBoolean(s));
                            break;
                        }
                        // OrderedItem maps keys of the form "<id>#<date>" to objects. Each object
                        // holds one object per product plus the scalar keys Paid, Status,
                        // Usd_To_Iqd and Delivery_fee.
                        case 3: {
                            JSONObject orderedItem;
                            try {
                                orderedItem = (JSONObject) data.get(s);
                            } catch (Exception e) {
                                // An empty order list comes as a JSON array instead of an object
                                if (e instanceof ClassCastException) {
                                    if (e.getMessage().contains("org.json.JSONArray cannot be cast to org.json.JSONObject")) {
                                        DebugLogger.logDebug("data is empty");
                                    }
                                }
                                // This early return marks the result as loaded with an empty list.
                                // Any Success or Logged values are ignored, and keys not yet
                                // iterated are not read.
                                changes.loaded = true;
                                changes.items = new SparseArray<>();
                                return changes;
                            }
                            Iterator<String> groupKeys = orderedItem.keys();
                            while (groupKeys.hasNext()) {
                                String productsGroup = groupKeys.next();
                                // The group total adds Price times Numbers for each product. For
                                // example, Price "2.50" with Numbers 3 adds 7.50. BigDecimal keeps
                                // the decimal string exact.
                                BigDecimal priceSumAtIqd = new BigDecimal(0);
                                JSONObject products = orderedItem.getJSONObject(productsGroup);
                                Iterator<String> productsIterator = products.keys();
                                ArrayList<OrderItem> productsPerCategory = new ArrayList<>();
                                // A group missing either of these keys throws into the outer
                                // catch, ending the parse with problem_error.
                                String exchangeRate = products.getString("Usd_To_Iqd");
                                String deliveryFee = products.getString("Delivery_fee");
                                // Both default to 1 when the key is absent. Paid uses getInt,
                                // which throws on a non-numeric value. Status uses optInt, which
                                // yields 0 instead.
                                int paid = 1;
                                int status = 1;
                                while (productsIterator.hasNext()) {
                                    String subProduct = productsIterator.next();
                                    if (subProduct.equalsIgnoreCase("Paid")) {
                                        paid = products.getInt("Paid");
                                    } else if (subProduct.equalsIgnoreCase("Status")) {
                                        status = products.optInt("Status");
                                    } else if (subProduct.equalsIgnoreCase("Usd_To_Iqd") || subProduct.equalsIgnoreCase("Delivery_fee")) {
                                        // These two values were already read above, so they are
                                        // not treated as products.
                                        continue;
                                    } else {
                                        JSONObject singleProduct = products.getJSONObject(subProduct);
                                        productsPerCategory.add(new OrderItem(Integer.valueOf(singleProduct.getString("Id")), singleProduct.getString("Name"),
                                                singleProduct.getString("Price"), singleProduct.getString("Picture"), singleProduct.getInt("Numbers")));
                                        priceSumAtIqd = priceSumAtIqd.add(new BigDecimal(singleProduct.getString("Price")).multiply(new BigDecimal(singleProduct.getInt("Numbers"))));
                                    }
                                }
                                // Group keys have the form "<id>#<date>"
                                int group;
                                try {
                                    // A group key such as "12#2024-05-01" gives group 12 and date
                                    // "2024-05-01". A non-numeric id aborts the whole parse with
                                    // error_title, and groups inserted before it stay in the
                                    // table.
                                    group = Integer.parseInt(productsGroup.split("#")[0]);
                                } catch (Exception e) {
                                    changes.loaded = false;
                                    changes.error = context.getString(R.string.error_title);
                                    return changes;
                                }
                                // A key with no '#' throws here and ends in the outer catch. A
                                // date that itself contains '#' is cut at that second '#'.
                                long rowId = MySingleton.getInstance().getDatabase().insertTempOrder(group, productsGroup.split("#")[1],
                                        String.valueOf(priceSumAtIqd), paid, status, exchangeRate, deliveryFee);
                                // A failed insert (-1) marks the whole result as failed with
                                // error_title. Later groups are still inserted, and this group's
                                // items are written anyway.
                                if (rowId == -1) {
                                    loginStatus.setSuccess(false);
                                    loginStatus.setMessage(context.getString(R.string.error_title));
                                }
                                MySingleton.getInstance().getDatabase().insertTempOrderItems(group, productsPerCategory);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any JSON or parse error marks failure with problem_error. The Logged value stays
                // as far as it was read, which decides between the login and error dialogs below.
                e.printStackTrace();
                loginStatus.setSuccess(false);
                loginStatus.setMessage(context.getString(R.string.problem_error));
            }
            // Success loads the full unfiltered report from the tables just written. Not logged
            // sets visible to false, which applyResult turns into the login dialog. Otherwise the
            // collected message becomes the error.
            if (loginStatus.isSuccess()) {
                changes.loaded = true;
                changes.items = MySingleton.getInstance().getDatabase().getOrderReport(false, null, null, false);
            } else if (!loginStatus.isLogged()) {
                changes.visible = false;
            } else {
                changes.error = loginStatus.getMessage();
            }
            return changes;
        }

        protected void applyResult(ListViewState data) {
            // Marked finished before the activity check, so onDestroy will not try to cancel a
            // task that has already delivered.
            finished = true;
            OrderedActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // loaded takes priority over visible. The login dialog shows only when loading failed
            // and visible is false.
            if (data.loaded) {
                activity.adapter = new OrderExpandableAdapter(data.items, activity, activity);
                activity.ordersList.setAdapter(activity.adapter);
            } else if (!data.visible) {
                activity.showLoginDialog(data.error);
            } else {
                activity.showErrorDialog(data.error);
            }
        }
    }

    /**
     * Confirming clears the stored session, opens the main activity and closes this one.
     */
    private void showLoginDialog(String message) {
        showOkAlert(getString(R.string.ac_login), message, new DialogCallback() {
            @Override
            public void onConfirm() {
                PrefManager.clearSession(OrderedActivity.this.getApplicationContext());
                AppUtils.openMainActivity(OrderedActivity.this.getApplicationContext());
                finish();
            }
        });
    }

    private void showErrorDialog(String message) {
        showOkAlert(this.getString(R.string.error_title), message, null);
    }
}
