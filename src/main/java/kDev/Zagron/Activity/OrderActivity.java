/*
 * Lets a signed-in user choose how and when a cart is delivered, see the totals, and send the
 * order. initViews binds the views and then posts a first request with the cart total and device
 * details. onResponse treats that first reply as the list of delivery plans, which gives titles,
 * prices and time slots. It treats every later reply as the result of an order sent by
 * submitOrder. Click handlers set the shared deliveryType, selectedIndex and canOrder fields, and
 * updatePrices turns those fields into the totals shown. A login check posted from onResume runs
 * alongside all of this.
 */
package kDev.Zagron.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kDev.Zagron.Model.Data.Address;
import kDev.Zagron.Model.Data.PriceInfo;
import kDev.Zagron.Model.Data.LoginRequest;
import kDev.Zagron.Model.Data.LoginResult;
import kDev.Zagron.Model.Data.OrderLine;
import kDev.Zagron.Model.Data.OrderRequest2;
import kDev.Zagron.Model.address.PlanResponse;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppDatabase;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.DebugLogger;
import kDev.Zagron.Util.DeliveryResult;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Util.PrefManager;
import kDev.Zagron.Util.PriceCalculator;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.CustomButton;
import kDev.Zagron.Views.DialogHelper;
import kDev.Zagron.Views.IconToolbarHelper;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Views.TimesDialog;
import kDev.Zagron.adapter.TimeAdapter;
import kDev.Zagron.api.ApiService;
import kDev.Zagron.Common.AppFonts;
import kDev.Zagron.Common.DialogListener;
import kDev.Zagron.Common.DialogInputListener;
import kDev.Zagron.Common.ResponseListener;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The activity is its own click listener for every button. It is also the response listener for
 * both posted requests, so one onResponse handles the plan reply and the order replies.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private CustomButton selectedLocationButton;
    private CustomButton todayOneHourButton;
    private CustomButton todayTimeButton;
    private CustomButton tomorrowTimeButton;
    private MyTextView totalPriceView;
    private MyTextView deliveryPriceView;
    private MyTextView totalWithDeliveryView;

    /**
     * Created on the main thread and used only to schedule and cancel checkLoginRunnable.
     */
    private Handler handler = new Handler();
    /**
     * An empty list means the cart has not been read yet, and loadCartItems reloads only in that
     * case. These lines, as read from the database, are what submitOrder sends.
     */
    private ArrayList<OrderLine> cartItems;
    private String[] deliveryTimes, todayTimeSlotsArray;
    /**
     * Delivery fees parsed from the plan reply; each stays 0 until the first response arrives, so
     * early totals carry no fee.
     */
    private double oneHourPrice = 0, todayPrice = 0, tomorrowPrice = 0;
    /**
     * Static, so they are shared by every instance of the activity, and they stay null until the
     * plan reply fills them. setSelectedTimeText and the time dialog index into them with
     * selectedIndex.
     */
    public static String[] todayTimeSlots, tomorrowTimeSlots;
    CustomButton setTodayTimeButton, setTomorrowTimeButton;
    Button orderItemButton;
    PostRequest serverRequest;
    /**
     * Gates the order button. It becomes true when a today or tomorrow time is chosen, or when the
     * plan reply has the one-hour plan enabled.
     */
    boolean canOrder = false;
    /**
     * Tells the plan reply (count 0) apart from later order replies (count 1 and up). Both
     * requests report to the same onResponse.
     */
    int responseCount = 0;
    /**
     * 0 is one-hour delivery, 1 is today at a set time, and 2 is tomorrow. It is set to -1 when
     * the plan reply disables the one-hour plan. submitOrder sends it as "type_" + (deliveryType +
     * 1), so 1 becomes "type_2".
     */
    private int deliveryType = 0;
    /**
     * Position in the last time list shown. One index is shared by the today and tomorrow lists,
     * so a pick in one list is read back against whichever list deliveryType names.
     */
    private int selectedIndex = 0;
    /**
     * Stays empty until a slot is picked in the time dialog; it is sent with the order as the
     * chosen time.
     */
    private String selectedTimeSlotValue = "";
    /**
     * Rate-adjusted copies of the cart lines, used only for price calculations and refilled by
     * loadCartItems.
     */
    private ArrayList<OrderLine> pricedCartItems = new ArrayList<>();
    /**
     * Read from the "fromWhich" extra, defaulting to 0, and kept across recreation through the
     * saved-state bundle.
     */
    private int sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        setupToolbar();
        cartItems = new ArrayList<>();
        if (getIntent() != null) {
            sourceType = getIntent().getIntExtra("fromWhich", 0);
        }
        deliveryTimes = getResources().getStringArray(R.array.delivery_time);
        // Must follow setContentView, because initViews looks up views in that layout and ends by
        // sending the plan request.
        initViews();

        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }

    private void setupToolbar() {
        IconToolbarHelper.setupToolbarWithIcon(findViewById(R.id.toolbar), getString(R.string.ac_order1) ,R.mipmap.ic_note, this , this);
    }

    /**
     * Empty until the note dialog is saved; submitOrder sends the current value.
     */
    private String orderNote = "";
    private void showNoteDialog() {
        // The dialog opens with the current note. Save replaces the note, and close leaves it as
        // it was.
        DialogHelper.showNoteDialog(this, orderNote, new DialogInputListener() {
            @Override
            public void onSave(DialogInterface dialog, String note) {
                dialog.dismiss();
                orderNote = note;
            }

            @Override
            public void onClose(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Binds the views and listeners, then starts the plan request last, because the reply handler
     * writes into the buttons bound here.
     */
    private void initViews() {
        selectedLocationButton = findViewById(R.id.selectedLocation);
        selectedLocationButton.setOnClickListener(this);
        // Safe to call this early, because it only touches selectedLocationButton, which was
        // assigned on the line above.
        updateSelectedLocation();
        todayOneHourButton = findViewById(R.id.todayOneHourDelivery);
        todayTimeButton = findViewById(R.id.todayDeliveryAt);
        tomorrowTimeButton = findViewById(R.id.tomorrowDeliveryAt);

        setTodayTimeButton = findViewById(R.id.setTodayTimeDeliveryAt);
        setTomorrowTimeButton = findViewById(R.id.setTimeTomorrowDeliveryAt);
        oneHourPriceButton = findViewById(R.id.todayOneHourDeliveryPrice);
        todayPriceButton = findViewById(R.id.setTodayTimeDeliveryAtPrice);
        tomorrowPriceButton = findViewById(R.id.setTimeTomorrowDeliveryPrice);

        Drawable d = getResources().getDrawable(R.drawable.ic_action_address);
        ((BitmapDrawable) d).getBitmap();
        // setCompoundDrawables draws with the drawable's own bounds, so they are set first to an
        // 80 by 80 pixel box. Without bounds the icon would have zero size and would not appear.
        d.setBounds(0, 0, 80, 80);
        selectedLocationButton.setCompoundDrawables(null, null, d, null);


        MyTextView noteOrder = findViewById(R.id.note_order);
        noteOrder.setFont(AppFonts.face0);
        todayOneHourButton.setOnClickListener(this);
        todayTimeButton.setOnClickListener(this);
        tomorrowTimeButton.setOnClickListener(this);
        setTodayTimeButton.setOnClickListener(this);
        setTomorrowTimeButton.setOnClickListener(this);

        totalPriceView = findViewById(R.id.total_price);
        deliveryPriceView = findViewById(R.id.delivery_price);
        totalWithDeliveryView = findViewById(R.id.total_with_delivery);

        findViewById(R.id.order_item).setOnClickListener(this);
        orderItemButton = findViewById(R.id.order_item);
        // Must come after every view lookup, because onResponse sets text and visibility on the
        // plan and price buttons.
        requestDeliveryOptions();

    }

    /**
     * Sends the cart total and device or login details to the delivery endpoint. The reply reaches
     * onResponse while responseCount is still 0, so it is parsed as the plan list.
     */
    void requestDeliveryOptions() {
        String deviceName = "";
        ApiService apiService = new Retrofit.Builder().baseUrl("http://app.example/API/Android/v2/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
        // Fills pricedCartItems first; otherwise the summary below would be built from an empty
        // list.
        loadCartItems();
        // A delivery fee of 0.0 makes summary.total the cart-only amount sent with the request.
        DeliveryResult summary = PriceCalculator.buildOrderSummary(this, pricedCartItems, Double.valueOf(0.0));
        AppUtils.isLoggedIn();
        String deviceId = PrefManager.getString("unique_device_id");
        PrefManager.getString("profile_image");
        String phone = PrefManager.getString("phone_number");
        String osVersion = "";
        // If reading the OS release or the device model fails, the value stays as an empty string
        // and the request is still sent.
        try {
            osVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
        }
        try {
            deviceName = AppUtils.getDeviceModel();
        } catch (Exception e) {
        }
        // The phone and device id come from preferences. The item update version falls back to 1
        // when the preference is unset.
        LoginRequest login = new LoginRequest(phone, "password", deviceId, "Android", osVersion, deviceName, PrefManager.getIntOrDefault("current_db_item_update_time_version", 1), 33);
        // Passing this as the listener routes progress states to onStatusChanged and the body to
        // onResponse.
        serverRequest = new PostRequest(this, AppUtils.apiUrl("get_delivery.php"), this);
        PriceInfo request = new PriceInfo(summary.total, "slemani", login);
        serverRequest.execute(request.toJson());
        System.out.println("RequestServer:" + request.toJson());
    }

    /**
     * Searches the saved addresses for the first one whose type equals the delivery choice and
     * shows "title: street". For example, a title "Home" and street "Main St" show as "Home: Main
     * St". If no saved address matches, the button text is left unchanged.
     */
    private void updateSelectedLocation() {

        // Set address

        if (AppUtils.getSelectedDelivery() != -1) {
            ArrayList<Address> list = AppUtils.getSavedLocations();
            for (int i = 0; i < list.size(); i++) {
                Address address = list.get(i);
                if (address.getType() == AppUtils.getDeliveryChoice()) {
                    selectedLocationButton.setText(String.format(Locale.ENGLISH, "%s: %s", address.getTitle(), address.getStreet()));
                    break;
                }
            }
        } else {
            selectedLocationButton.setText(getString(R.string.not_selected_location));
        }

    }

    /**
     * Copies the slot at selectedIndex into the time button of the current type. For one-hour (0)
     * or -1 the labels are left alone.
     */
    private void refreshSelectedTime() {
        if (deliveryType == 1) {
            setSelectedTimeText(setTodayTimeButton);
        } else if (deliveryType == 2) {
            setSelectedTimeText(setTomorrowTimeButton);
        }
    }

    /**
     * Request code 150 comes back from the address picker and refreshes the location label. Code
     * 250 refreshes the chosen time label. Any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 150 && resultCode == RESULT_OK) {
            updateSelectedLocation();
        } else if (requestCode == 250 && resultCode == RESULT_OK) {
            refreshSelectedTime();
        }
    }

    @Override
    public void onClick(View view) {

        // Close is handled before the login check, so a signed-out user can still leave the
        // screen.
        if (view.getId() == R.id.close) {
            finish();
            return;
        }

        // Clicks from a signed-out user are dropped silently; checkLoginRunnable is what prompts
        // them to sign in.
        if (!AppUtils.isLoggedIn())
            return;

        switch (view.getId()) {
            case R.id.icon_img:
                showNoteDialog();
                break;
            case R.id.selectedLocation:
                openAddressPicker();
                break;
            case R.id.close:
                finish();
                break;
            case R.id.order_item:
                // Without a chosen delivery option the order is not sent and a long toast is shown
                // instead.
                if (canOrder) {
                    submitOrder();
                } else {
                    Toast.makeText(getApplicationContext(), "\u062c\u06c6\u0631\u06ce\u0643\u06cc \u06af\u0647\u200c\u06cc\u0627\u0646\u062f\u0646 \u062f\u06cc\u0627\u0631\u06cc \u0628\u0643\u0647\u200c!", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.todayDeliveryAt:
                // selectDeliveryOption recalculates prices before deliveryType changes, so it uses
                // the previous type's fee. The updatePrices call at the end of onClick then
                // corrects this. For example, going from one-hour to today first shows
                // oneHourPrice and then todayPrice.
                selectDeliveryOption(todayTimeButton, setTodayTimeButton);
                deliveryType = 1;
                showTodayTimes();
                canOrder = true;

                break;
            case R.id.tomorrowDeliveryAt:
                selectDeliveryOption(tomorrowTimeButton, setTomorrowTimeButton);
                deliveryType = 2;
                showTimesDialog(tomorrowTimeSlots);

                canOrder = true;

                break;
            case R.id.todayOneHourDelivery:
                // Passing null shows no time button. canOrder is left as it was, so one-hour
                // ordering depends on the plan reply having set it.
                selectDeliveryOption(todayOneHourButton, null);
                deliveryType = 0;


                break;

            // The visible time buttons reopen the dialog for their day without moving the
            // selection marker.
            case R.id.setTodayTimeDeliveryAt:
                deliveryType = 1;
                showTodayTimes();
                canOrder = true;

                break;
            case R.id.setTimeTomorrowDeliveryAt:
                deliveryType = 2;
                showTimesDialog(tomorrowTimeSlots);
                canOrder = true;

                break;
        }
        // Runs after every signed-in click, including the note and location buttons, so the totals
        // always match the current deliveryType.
        loadCartItems();
        updatePrices(deliveryType != 5);
    }

    /**
     * Reads the cart only while cartItems is empty, so repeated calls do not reread a cart that
     * has items. pricedCartItems is cleared before it is refilled, so lines are never added twice.
     */
    private void loadCartItems() {
        if (cartItems.size() == 0) {
            cartItems = MySingleton.init(getApplicationContext()).getDatabase().getOrderPrices();
            pricedCartItems.clear();
            for (int i = 0; i < cartItems.size(); i++) {
                OrderLine line = cartItems.get(i);
                // pricedCartItems holds copies of the cart lines for the price calculator. Each copy's
                // price is divided by the rate unless raw prices are in use. cartItems keeps the
                // lines as read, and those are what submitOrder sends.
                String price = AppDatabase.useRawPrices ? line.getPrice() : AppUtils.divideByRate(line.getPrice());
                OrderLine clone = new OrderLine(line.getId(), line.getNumber(), price);
                pricedCartItems.add(clone);
            }
        }
    }

    /**
     * The result comes back under request code 150, which refreshes the location label in
     * onActivityResult.
     */
    private void openAddressPicker() {
        Intent intent = new Intent(getApplicationContext(), AddressActivity.class);
        intent.putExtra("fromOrder", true);
        startActivityForResult(intent, 150);
    }

    private void showTimesDialog(String[] slots) {

        // The dialog receives the current selectedIndex to mark the chosen slot, and deliveryType
        // as its mode.
        TimesDialog dialog = new TimesDialog(OrderActivity.this, selectedIndex, slots, deliveryType);
        // Back and outside taps do not dismiss the dialog.
        dialog.setCancelable(false);
        try {
            // A resize failure is ignored, and the dialog is shown at its default size.
            resizeDialog(dialog);
        } catch (Exception e) {
        }
        dialog.setOnTimeSelectedListener(new TimeAdapter.TimeListener() {
            @Override
            public void onTimeSelected(int position) {
                selectedIndex = position;
                if (deliveryType == 1) {
                    setSelectedTimeText(setTodayTimeButton);
                    // Reads the same static array that showTodayTimes passed to the dialog, so the
                    // position maps onto the list the user saw.
                    selectedTimeSlotValue = todayTimeSlots[position];
                } else if (deliveryType == 2) {
                    setSelectedTimeText(setTomorrowTimeButton);
                    selectedTimeSlotValue = tomorrowTimeSlots[position];
                }
            }
        });
        // Skips showing the dialog once the activity is finishing, when there is no live window to
        // attach it to.
        if (isFinishing()) {
            return;
        }
        dialog.show();


    }

    /**
     * Sizes the dialog to 80% of the screen width and 70% of the height, and offsets it by the
     * leftover height. For example, a 1080x1920 screen gives 864x1344 with y = 576.
     */
    private void resizeDialog(TimesDialog dialog) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        int dialogWindowHeight = (int) (height * 0.7f);
        int dialogWindowWidth = (int) (width * 0.8f);
        lp.width = dialogWindowWidth; // ABSOLUTE WIDTH IN PIXELS
        lp.height = dialogWindowHeight; // ABSOLUTE HEIGHT IN PIXELS
        lp.y = height - dialogWindowHeight; // Gravity POSITION Y OFFSET
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Every option first gets the empty marker and both time buttons are hidden. Then the chosen
     * option gets the filled marker and only its own time button is shown. The time label and
     * prices are refreshed afterwards.
     */
    private void selectDeliveryOption(CustomButton button, CustomButton timeButton) {
        // The marker drawable goes on the side that matches the layout direction
        Drawable d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.empty_oval_button);
        todayOneHourButton.setCompoundDrawablesWithIntrinsicBounds(rtl ? null : d, null, rtl ? d : null, null);
        todayTimeButton.setCompoundDrawablesWithIntrinsicBounds(rtl ? null : d, null, rtl ? d : null, null);
        tomorrowTimeButton.setCompoundDrawablesWithIntrinsicBounds(rtl ? null : d, null, rtl ? d : null, null);
        setTodayTimeButton.setVisibility(View.GONE);
        setTomorrowTimeButton.setVisibility(View.GONE);
        d = ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_button);
        button.setCompoundDrawablesWithIntrinsicBounds(rtl ? null : d, null, rtl ? d : null, null);
        if (timeButton != null)
            timeButton.setVisibility(View.VISIBLE);
        refreshSelectedTime();
        loadCartItems();
        updatePrices(deliveryType != 5);
    }

    /**
     * Picks the fee for the current type. Any other value, such as -1, leaves the fee at 0.0. For
     * example, type 1 with todayPrice 2000 builds the summary with a 2000 fee. The returned
     * summary is also used by submitOrder and the success path to read the total.
     */
    private DeliveryResult updatePrices(boolean hasDelivery) {
        Double deliveryPrice = 0.0;
        if (deliveryType == 0)
            deliveryPrice = oneHourPrice;
        if (deliveryType == 1)
            deliveryPrice = todayPrice;
        if (deliveryType == 2)
            deliveryPrice = tomorrowPrice;
        DeliveryResult summary = PriceCalculator.buildOrderSummary(this, pricedCartItems, deliveryPrice);
        deliveryPriceView.setText(formatPrice(summary.deliveryLabel));
        // The delivery label turns green when the summary marks delivery as free and is black
        // otherwise.
        int color = Color.parseColor(summary.isFreeDelivery ? "#069445" : "#000000");
        deliveryPriceView.setTextColor(ColorStateList.valueOf(color));
        totalWithDeliveryView.setText(summary.total);
        totalPriceView.setText(summary.subtotal);
        return summary;
    }

    /**
     * Shows the price_field string in place of a zero fee; "0" and "0.0" match, ignoring case. Any
     * other text is returned as is, so "1500" stays "1500".
     */
    private String formatPrice(String raw) {
        return raw.equalsIgnoreCase("0") || raw.equalsIgnoreCase("0.0") ?
                getString(R.string.price_field) : "" + raw;
    }

    /**
     * Filled from the plan reply and hidden together with their plan buttons when a plan is
     * disabled.
     */
    private Button oneHourPriceButton, todayPriceButton, tomorrowPriceButton;
    private PlanResponse planResponse;

    @Override
    public void onStatusChanged(ResponseListener.RequestState state) {
        switch (state) {
            case Working:
                showProgress();
                break;
            case Error:
            case Cancled:
                stopProgress();
                AnalyticsTracker.getInstance().logUiError(getClass().getName(), "10");
                String errMsg = getString(R.string.cant_order_now);
                showError(getString(R.string.error_title), errMsg);
                break;
            case NoINTERNET:
                showError(getString(R.string.internet_title),
                        getString(R.string.check_internet));
                break;
            case Finished:
                stopProgress();

                break;
        }
    }

    @Override
    public void onResponse(String result) {

        System.out.println("AABBYY: " + result);

        // The first reply is the plan list sent by requestDeliveryOptions; every later reply is an
        // order result.
        if (responseCount == 0) {
            planResponse = GsonHelper.fromJson(result, PlanResponse.class);
            todayOneHourButton.setText("" + (planResponse.getMessage().getType1Plan().getTitle().toString()));
            todayTimeButton.setText("" + (planResponse.getMessage().getType2Plan().getTitle().toString()));
            tomorrowTimeButton.setText("" + (planResponse.getMessage().getType3Plan().getTitle().toString()));

            System.out.println("type1: " + planResponse.getMessage().getType1Plan().getEnabled() + "type2: " + planResponse.getMessage().getType2Plan().getEnabled() + "type3: " + planResponse.getMessage().getType3Plan().getEnabled());
            boolean type1 = planResponse.getMessage().getType1Plan().getEnabled();
            boolean type2 = planResponse.getMessage().getType2Plan().getEnabled();
            boolean type3 = planResponse.getMessage().getType3Plan().getEnabled();

            // A disabled plan hides both its option button and its price button.
            if (!type1) {
                todayOneHourButton.setVisibility(View.GONE);
                oneHourPriceButton.setVisibility(View.GONE);
            }
            if (!type2) {
                todayTimeButton.setVisibility(View.GONE);
                todayPriceButton.setVisibility(View.GONE);

            }
            if (!type3) {
                tomorrowTimeButton.setVisibility(View.GONE);
                tomorrowPriceButton.setVisibility(View.GONE);
            }

            // Get Prices

            oneHourPriceButton.setText(planResponse.getMessage().getType1Plan().getPrice());
            todayPriceButton.setText(planResponse.getMessage().getType2Plan().getPrice());
            tomorrowPriceButton.setText(planResponse.getMessage().getType3Plan().getPrice());

            // Double.parseDouble throws NumberFormatException on text that is not a number, and
            // that exception would leave onResponse before responseCount is increased.
            oneHourPrice = Double.parseDouble(planResponse.getMessage().getType1Plan().getPrice());
            todayPrice = Double.parseDouble(planResponse.getMessage().getType2Plan().getPrice());
            tomorrowPrice = Double.parseDouble(planResponse.getMessage().getType3Plan().getPrice());

            // Get tomorrow time slots

            List<PlanResponse.Slot> list = planResponse.getMessage().getType3Plan().getTimes();
            List<String> tsList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                PlanResponse.Slot slot = list.get(i);
                if (slot.getEnabled()) {
                    tsList.add(slot.getTime());
                }
            }
            String[] slots = tsList.toArray(new String[tsList.size()]);
            refreshSelectedTime();
            todayTimeSlotsArray = slots;
            // The same tomorrow-plan array is stored in both todayTimeSlotsArray and
            // tomorrowTimeSlots.
            tomorrowTimeSlots = slots;

            // Get Today time slots

            List<PlanResponse.SlotOption> list2 = planResponse.getMessage().getType2Plan().getTimes();
            List<String> tsList2 = new ArrayList<>();
            for (int i = 0; i < list2.size(); i++) {
                PlanResponse.SlotOption slot = list2.get(i);
                if (slot.getEnabled()) {
                    tsList2.add(slot.getTime());
                }
            }
            // Today's slots come from the type 2 plan and are filtered the same way as tomorrow's.
            todayTimeSlots = tsList2.toArray(new String[tsList2.size()]);
            DebugLogger.logTrace("ARRAY1:" + Arrays.toString(todayTimeSlots));
            DebugLogger.logTrace("ARRAY2:" + Arrays.toString(tomorrowTimeSlots));

            // Check if all delivery times are hidden

            if ((todayOneHourButton.getVisibility() == View.GONE) && (todayTimeButton.getVisibility() == View.GONE)
                    && (tomorrowTimeButton.getVisibility() == View.GONE)) {
                Toast.makeText(getApplicationContext(), "\u0644\u0647\u200c \u0626\u06ce\u0633\u062a\u0627\u062f\u0627 \u0647\u06cc\u0686 \u062c\u06c6\u0631\u0647\u200c \u062f\u06cc\u0644\u06cc\u06a4\u0647\u200c\u0631\u06cc\u06cc\u0647\u200c\u0643 \u0628\u0647\u200c\u0631\u062f\u0647\u200c\u0633\u062a \u0646\u06cc\u06cc\u0647\u200c! \u0643\u0627\u062a\u06ce\u0643\u06cc \u062a\u0631 \u0633\u0647\u200c\u0631\u062f\u0627\u0646 \u0628\u0643\u0647\u200c\u0631\u0647\u200c\u0648\u0647\u200c.", Toast.LENGTH_LONG).show();
                orderItemButton.setEnabled(false);
            }


            // With one-hour delivery enabled, the default type 0 is orderable right away.
            // Otherwise the type becomes -1, so no fee is applied until the user picks today or
            // tomorrow.
            if (type1) {
                canOrder = true;
            } else {
                deliveryType = -1;
            }

            // Recalculates now that the plan fees are known, replacing the fee-free totals shown
            // before.
            loadCartItems();
            updatePrices(deliveryType != 5);


        } else {
            LoginResult r = GsonHelper.fromJson(result, LoginResult.class);
            // A reply that cannot be parsed logs code "8" and shows a generic alert.
            if (r == null) {
                AnalyticsTracker.getInstance().logUiError(getClass().getName(), "8");
                showAlert(getString(R.string.error_title), getString(R.string.problem_error1), null);
                return;
            }
            if (r.isSuccess()) {
                // The total is recalculated only so it can be sent to the order log before the
                // success dialog appears.
                String orderPrice = updatePrices(deliveryType != 2).total;
                AnalyticsTracker.getInstance().logOrder(AppUtils.getPhoneNumber(), orderPrice);
                showOrderSuccess();
            } else {
                // A failure while signed out logs code "9" with the third auth parameter and shows
                // the server message as a login warning. A failure while signed in shows an order
                // error that closes the screen when confirmed.
                if (!r.isLogged()) {
                    String phone = AppUtils.getAuthParams(getApplicationContext())[2];
                    AnalyticsTracker.getInstance().logUiErrorWithDevice(getClass().getName(), "9", phone);
                    showLoginWarning(r.getMessage());
                } else {
                    showOrderError(r.getMessage());
                }
            }

        }
        // Reached after both branches except the unparseable reply case. Any count above 0 already
        // routes later replies to the order branch.
        responseCount++;

    }

    /**
     * Posts the alert to the UI thread, so it can be called from any thread.
     */
    private void showError(final String title, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlert(title, msg, null);
            }
        });
    }

    private void showLoginWarning(String message) {
        String title = getString(R.string.login_to_account_warning);
        showAlert(title, message, null);
    }

    /**
     * Confirming the alert finishes the activity; the other callbacks do nothing.
     */
    private void showOrderError(String message) {
        String title = getString(R.string.order_title) + " " + getString(R.string.error_title);
        showAlert(title, message, new DialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onButtonClick(int button) {

            }

            @Override
            public void onBack() {

            }
        });
    }

    /**
     * Holds the last order body that submitOrder built and sent.
     */
    private String orderJson;

    /**
     * The dialog cannot be dismissed without pressing OK. OK clears the stored orders and starts
     * MainActivity as a new task with the old task cleared, then finishes this screen. The dialog
     * is not shown if the activity is already finishing.
     */
    private void showOrderSuccess() {

        AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
        View titleView = LayoutInflater.from(this).inflate(R.layout.title_dialog_success, null, false);
        MyTextView title = titleView.findViewById(R.id.title_dialog);
        title.setFont(AppFonts.face3);
        title.setText(getString(R.string.order_title));
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        builder.setCustomTitle(titleView);

        builder.setMessage(getString(R.string.see_your_order_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MySingleton.init(getApplicationContext()).getDatabase().clearOrders();
                Intent k = new Intent(getApplicationContext(), MainActivity.class);
                k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(k);
                finish();

            }
        });
        if (isFinishing())
            return;

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Confirming opens the address screen without asking for a result, so the location label is
     * refreshed by onResume when the user comes back.
     */
    private void showSelectLocationAlert() {
        String title = getString(R.string.select_loc_title);
        String message = getString(R.string.select_loc_message);
        String[] args = new String[]{getString(R.string.add_delivery_btn)};
        showCustomAlert(title, message, args, false, new DialogListener() {
            @Override
            public void onButtonClick(int button) {
            }

            @Override
            public void onConfirm() {
                Intent intent = new Intent(getApplicationContext(), AddressActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onBack() {
            }
        });
    }

    /**
     * Refreshes the labels after returning from other screens. It removes any pending check before
     * posting a new one, so only one login check waits 2 seconds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateSelectedLocation();
        refreshSelectedTime();
        handler.removeCallbacks(checkLoginRunnable);
        handler.postDelayed(checkLoginRunnable, 2000);
    }

    /**
     * Cancels the pending check, so the login prompt never appears while the screen is in the
     * background.
     */
    @Override
    protected void onPause() {
        handler.removeCallbacks(checkLoginRunnable);
        super.onPause();
    }

    /**
     * Runs once per post. A signed-in user sees nothing. Otherwise, unless the activity is
     * finishing, a prompt offers login (button 1) or sign-up (any other button), and back closes
     * this screen.
     */
    private Runnable checkLoginRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isLoggedIn()) {
                handler.removeCallbacks(this);
            } else if (!isFinishing()) {
                DialogHelper.showLoginWarning(OrderActivity.this, new DialogListener() {
                    @Override
                    public void onButtonClick(int button) {
                        // Set before either screen opens, in both branches.
                        PrefManager.putBoolean("return_order", true);
                        if (button == 1) {
                            Intent i = new Intent(OrderActivity.this, LoginActivity.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(OrderActivity.this, SignUpVerifyActivity.class);
                            // The sign-up screen is opened with NEW_TASK and CLEAR_TOP; the login
                            // screen is opened with no extra flags.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    }

                    @Override
                    public void onBack() {
                        finish();
                    }

                    @Override
                    public void onConfirm() {

                    }
                });

            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key as the intent extra, and read back with a default of 0 in
        // onRestoreInstanceState.
        outState.putInt("fromWhich", sourceType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            sourceType = savedInstanceState.getInt("fromWhich", 0);
        }
    }

    /**
     * Without a chosen delivery address, the user is asked to add one and nothing is sent.
     * Otherwise the order is posted, and its reply reaches onResponse through the order branch
     * because the plan reply already raised responseCount.
     */
    private void submitOrder() {
        if (AppUtils.getSelectedDelivery() == -1) {
            showSelectLocationAlert();
        } else {
            // The total comes from the same summary shown on screen, then passes through
            // cleanPrice before it is parsed as a double below.
            String orderPrice = updatePrices(deliveryType != 2).total;
            orderPrice = PriceCalculator.cleanPrice(orderPrice);
            PostRequest postRequest = new PostRequest(this, AppUtils.apiUrl("order_products_v2.php"), this);
            // The delivery price sent here comes from the database call, chosen by whether the
            // type is one-hour. It is not taken from the plan prices in the fields above.
            String deliveryPrice = MySingleton.init(getApplicationContext()).getDatabase().getDeliveryPrice(deliveryType == 0);
            // The type label is "type_" + (deliveryType + 1), so 0, 1 and 2 become "type_1",
            // "type_2" and "type_3".
            OrderRequest2 data = new OrderRequest2(cartItems, Double.parseDouble(orderPrice), "type_" + (deliveryType + 1), deliveryPrice, selectedTimeSlotValue, PrefManager.getString("usd_to_iqd"), orderNote, String.valueOf(AppUtils.getSelectedDelivery()), 0);
            // Serialises the order together with a session object built from the stored auth
            // parameters.
            orderJson = GsonHelper.toJsonWithSession(data, AppUtils.getAuthParams(getApplicationContext()));
            // Only the session object's field name is lower-cased; values keep their text.
            orderJson = orderJson.replace("\"Login\":", "\"login\":");
            postRequest.execute(orderJson);
            // The order attempt is logged as soon as the request starts, before any reply arrives.
            AnalyticsTracker.getInstance().logCheckedOrder(AppUtils.getPhoneNumber(), orderPrice);
        }
    }

    /**
     * Reads the current hour and AM/PM marker in Latin form. The dialog is then opened with the
     * server's todayTimeSlots, the same array that onTimeSelected and setSelectedTimeText index
     * into.
     */
    private void showTodayTimes() {

        String hour = getCurrentHour();
        String time = getCurrentAmPm();
        // Get list of times
        String[] list = todayTimeSlotsArray;
        if (hour.equals("09") && time.equals("AM"))
            list = new String[]{"10 - 11 AM", "11 - 12 AM", "01 - 02 PM", "02 - 03 PM", "03 - 04 PM", "04 - 05 PM", "05 - 06 PM", "06 - 07 PM", "07 - 08 PM", "08 - 09 PM"};
        if (hour.equals("10") && time.equals("AM"))
            list = new String[]{"11 - 12 AM", "01 - 02 PM", "02 - 03 PM", "03 - 04 PM", "04 - 05 PM", "05 - 06 PM", "06 - 07 PM", "07 - 08 PM", "08 - 09 PM"};
        if (hour.equals("11") && time.equals("AM"))
            list = new String[]{"01 - 02 PM", "02 - 03 PM", "03 - 04 PM", "04 - 05 PM", "05 - 06 PM", "06 - 07 PM", "07 - 08 PM", "08 - 09 PM"};
        if (hour.equals("01") && time.equals("PM"))
            list = new String[]{"02 - 03 PM", "03 - 04 PM", "04 - 05 PM", "05 - 06 PM", "06 - 07 PM", "07 - 08 PM", "08 - 09 PM"};
        if (hour.equals("02") && time.equals("PM"))
            list = new String[]{"03 - 04 PM", "04 - 05 PM", "05 - 06 PM", "06 - 07 PM", "07 - 08 PM", "08 - 09 PM"};
        if (hour.equals("03") && time.equals("PM"))
            list = new String[]{"04 - 05 PM", "05 - 06 PM", "06 - 07 PM", "07 - 08 PM", "08 - 09 PM"};
        if (hour.equals("04") && time.equals("PM"))
            list = new String[]{"05 - 06 PM", "06 - 07 PM", "07 - 08 PM", "08 - 09 PM"};
        if (hour.equals("05") && time.equals("PM"))
            list = new String[]{"06 - 07 PM", "07 - 08 PM", "08 - 09 PM"};
        if (hour.equals("06") && time.equals("PM"))
            list = new String[]{"07 - 08 PM", "08 - 09 PM"};
        if (hour.equals("07") && time.equals("PM"))
            list = new String[]{"08 - 09 PM"};

        // Show the Dialog of times

        DebugLogger.logTrace("ARRAY1:" + Arrays.toString(todayTimeSlots));
        DebugLogger.logTrace("ARRAY2:" + Arrays.toString(tomorrowTimeSlots));

        showTimesDialog(todayTimeSlots);
    }

    /**
     * Formats the hour on a 12-hour clock with two digits, then maps Arabic-Indic digit characters
     * to ASCII. This lets a locale that prints "٠٩" still compare equal to "09".
     */
    private String getCurrentHour() {
        String formattedDate = (String) DateFormat.format("hh", Calendar.getInstance().getTime());
        formattedDate = formattedDate.replace("\u0660", "0").
                replace("\u0661", "1").
                replace("\u0662", "2").
                replace("\u0663", "3").
                replace("\u0664", "4").
                replace("\u0665", "5").
                replace("\u0666", "6").
                replace("\u0667", "7").
                replace("\u0668", "8").
                replace("\u0669", "9").
                replace("\u0661\u0660", "10").
                replace("\u0661\u0661", "11").
                replace("\u0661\u0662", "12");
        return formattedDate;
    }

    /**
     * Formats the AM/PM marker and replaces the two single-character markers with "AM" and "PM",
     * so checks can compare against Latin text.
     */
    private String getCurrentAmPm() {
        String formattedDate = (String) DateFormat.format("aaa", Calendar.getInstance().getTime());
        formattedDate = formattedDate.replace("\u0645", "PM").
                replace("\u0635", "AM");
        return formattedDate;
    }


    /**
     * Reads from today's slots for type 1 and from tomorrow's slots for any other type, using the
     * shared selectedIndex. For example, index 2 with type 1 shows todayTimeSlots[2].
     */
    private void setSelectedTimeText(CustomButton button) {

        if (deliveryType == 1) {
            button.setText(todayTimeSlots[selectedIndex]);
        } else {
            button.setText(tomorrowTimeSlots[selectedIndex]);
        }
    }
}
