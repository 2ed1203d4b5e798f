/*
 * Lets the user pick a delivery point on a Google map and save it, or delete it, as one of the
 * numbered address types. A LocationTracker supplies device positions, and settled camera moves
 * start an AddressResolver lookup for the map centre. LocationInfo events then arrive over
 * EventBus and fill the title bar and currentAddress. The bottom form opens from the title bar or
 * the accept button, and Save posts a DeliveryAddress to add_address.php, stores it in PrefManager
 * on success and returns RESULT_OK. In edit mode, chosen by an intent extra, the stored address
 * for the type is loaded into the map and form once the map is ready, and the toolbar icon action
 * deletes it on the server.
 */
package kDev.Zagron.Activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import kDev.Zagron.Interfaces.LocationTrackerListener;
import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Model.Data.Address;
import kDev.Zagron.Model.Data.DeliveryAddress;
import kDev.Zagron.Model.Data.LoginResult;
import kDev.Zagron.Model.Data.TypeRequest;
import kDev.Zagron.Model.address.LocationInfo;
import kDev.Zagron.R;
import kDev.Zagron.Service.AddressResolver;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Service.LocationTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.LocaleHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Util.PrefManager;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.CustomButton;
import kDev.Zagron.Views.DialogHelper;
import kDev.Zagron.Views.IconToolbarHelper;
import kDev.Zagron.Views.MyButton;
import kDev.Zagron.Views.MyEditText;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Views.SnackbarHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity acts as the map-ready callback, the LocationTracker listener and the listener for
 * the add-address PostRequest, so all three kinds of callback land on this instance.
 */
public class DetailAddressActivity extends BaseActivity implements OnMapReadyCallback, LocationTrackerListener, ResponseListener {

    private LatLng currentLatLng;
    private MyTextView locationTitle;
    private View pinMarker;
    /**
     * Time of the last geocode start, compared by the camera-idle listener so that small pans do
     * not start a new lookup every time.
     */
    private long lastUpdateTime;
    private AddressResolver geocodeTask;
    /**
     * Latest reverse-geocoded place from updateStreetName; Save falls back to defaultAddress while
     * this is still null.
     */
    private LocationInfo currentAddress;
    private LocationTracker locationHelper;
    /**
     * Address type from the "Type" extra or saved state: 1 home, 2 work, 3 other. It also picks
     * the PrefManager key and the request sent by deleteLocation.
     */
    private int addressType;
    private View bottomForm;
    private MyEditText titleInput, streetInput, aptInput, doorInput, floorInput, descriptionInput;
    private CustomButton acceptButton;
    private ImageView iconImage;
    private MyButton saveButton;
    private PostRequest requestTask;
    /**
     * Set only when Save builds a request; onResponse checks it to decide whether to persist the
     * address and report location_added true.
     */
    private DeliveryAddress savedAddress;
    private boolean editMode;
    private GoogleMap googleMap;
    private String defaultTitle;
    /**
     * Index into mapTypes, cycled by the layers button.
     */
    private int mapTypeIndex = 0;
    /**
     * Holds the last position passed to updateLocation. It stays at (0,0) until a location fix or
     * camera move arrives, which makes Save refuse with an error.
     */
    private LocationInfo defaultAddress = new LocationInfo(0, 0);
    private int[] mapTypes = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN};
    private ImageView myLocationButton;
    /**
     * Resources bound to the saved app language. All user-visible strings are read from here
     * rather than from the activity's own configuration.
     */
    private Resources resources;
    private Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_address);
        // initLocale and createLocalizedResources must run before setupToolbar and
        // getAddressTypeTitle, since both read resources and would fail on a null field.
        initLocale();
        resources = createLocalizedResources(this, locale);
        setupToolbar();
        if (getIntent() != null) {
            addressType = getIntent().getIntExtra("Type", 1);
            // The edit flag is read from the extra key "Type_E". It decides whether the icon is
            // shown and whether the saved address is loaded in onMapReady.
            editMode = getIntent().getBooleanExtra("Type" + "_E", false);
            defaultTitle = getAddressTypeTitle(addressType);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        assert supportMapFragment != null;
        // Map setup continues asynchronously in onMapReady; until then googleMap stays null, and
        // onLocationUpdated returns early.
        supportMapFragment.getMapAsync(this);
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
        locationTitle = findViewById(R.id.location_title);
        Drawable img = SnackbarHelper.loadDrawable(R.drawable.text_drawable_arrow_white, this);

        // The arrow drawable goes on the end side for Arabic or Kurdish and on the start side
        // otherwise, so it follows the reading direction.
        if (AppUtils.isArabicOrKurdish(this)) {
            locationTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        } else {
            locationTitle.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }


        locationTitle.setText(resources.getString(R.string.ac_set_location));
        pinMarker = findViewById(R.id.pinedMarker);
        // Tapping the address title toggles the bottom form.
        locationTitle.setOnClickListener(toggleFormListener);


        bottomForm = findViewById(R.id.bottom_form);

        bindViews();
        // The tracker is created here but only started in onResume and onRequestPermissionsResult,
        // so no updates flow before the activity is resumed.
        initLocationHelper();
    }

    private void setupToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        String title = resources.getString(R.string.ac_set_location);
        // The first listener closes the screen and the second, bound to the remove-location icon,
        // deletes the stored address for this type on the server.
        IconToolbarHelper.setupToolbarWithIcon(toolbar, title, R.mipmap.ic_remove_loc, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteLocation();
            }
        });
    }

    private void initLocale() {
        String code = LocaleHelper.getSavedLanguage(this);
        locale = LocaleHelper.toLocale(code);
    }

    /**
     * Copies the current configuration, sets the desired locale and builds a configuration context
     * from it. The resulting Resources return strings in that language without changing the
     * activity's own configuration.
     */
    Resources createLocalizedResources(Context context, Locale desiredLocale) {
        Configuration configuration = context.getResources().getConfiguration();
        Configuration conf = new Configuration(configuration);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    private void initLocationHelper() {
        locationHelper = new LocationTracker(this, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one onResolutionRequired uses for the location-settings dialog.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        // All required changes were successfully made
                        break;
                    case RESULT_CANCELED:
                        // If the user declines to turn on location, the app restarts at
                        // SplashScreen in a cleared task instead of staying on a map with no
                        // position.
                        Toast.makeText(getApplicationContext(), resources.getString(R.string.warning_enable_location), Toast.LENGTH_LONG).show();
                        Intent main = new Intent(getApplicationContext(), SplashScreen.class);
                        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(main);
                        finish();
                        break;
                    default:
                        break;
                }
                break;
        }
    }


    @Override
    public void onResolutionRequired(Exception e) {
        try {
            // The cast assumes LocationTracker reports only ResolvableApiException here.
            // startResolutionForResult shows the system settings dialog, and the answer returns to
            // onActivityResult with code 1.
            ResolvableApiException resolvable = (ResolvableApiException) e;
            resolvable.startResolutionForResult(DetailAddressActivity.this, 1);
        } catch (IntentSender.SendIntentException sendEx) {
            // Ignore the error.
        }
    }

    @Override
    public void onPermissionDenied() {
        Toast.makeText(this, resources.getString(R.string.warning_enable_location), Toast.LENGTH_LONG).show();

        // Sends the user to this app's system settings page so location permission can be granted
        // by hand.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "kDev.Zagron", null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onSettingsUnavailable() {
        finish();
    }

    @Override
    public void onLocationUpdated(Location location) {
        if (googleMap == null) {
            return;
        }
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Jumps to the fix at once and then animates to zoom 15, bearing 50 and tilt 10. The same
        // framing is used in loadSavedLocation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(currentLatLng)
                .zoom(15.0f).bearing(50).tilt(10).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        updateLocation(currentLatLng);
        // Resetting the timestamp stops the camera-idle listener from geocoding the same spot
        // again straight after this animation.
        lastUpdateTime = AppUtils.getNowMillis();
    }

    @Override
    public void onLastLocation(Location location) {
        // Cached last-known locations are not used to position the map; only live updates move it.
        ignoreLocation(location);
    }

    private void requestLocationPermission() {
        // Request code 30 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                30
        );
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, which the system delivers when the request is interrupted,
        // is ignored.
        if (requestCode == 30 && grantResults.length > 0) {
            // Received permission result for location permission.

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Location permission has been granted
                if (!locationHelper.isUpdating()) {
                    // Starts tracking only when the helper is not updating yet. Clicking twice
                    // needs myLocationButton, which onMapReady sets only if the built-in button
                    // was found.
                    locationHelper.start();
                    try {
                        if (myLocationButton != null) {
                            myLocationButton.performClick();
                            myLocationButton.performClick();
                        }

                    } catch (Exception e) {
                    }

                }

            } else {
                // Denial sends the user to the app's settings page, as onPermissionDenied does.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "kDev.Zagron", null);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration covers onStart to onStop, so updateStreetName receives LocationInfo events
        // only while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts tracking when permission is held and the tracker is idle, and asks for permission
        // when it is missing. Together with onPause, tracking runs only while the activity is
        // resumed.
        if (!locationHelper.isUpdating() && locationHelper.hasPermission()) {
            locationHelper.start();
        } else if (!locationHelper.hasPermission()) {
            requestLocationPermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationHelper.stop();
    }


    /**
     * Maps the type to its default title, for example 2 gives the work title. showForm uses this
     * title to pre-fill an empty title field.
     */
    private String getAddressTypeTitle(int type) {
        String title = "";
        switch (type) {
            case 1:
                title = resources.getString(R.string.home_title);
                break;
            case 2:
                title = resources.getString(R.string.work_title);
                break;
            case 3:
                title = resources.getString(R.string.another_title);
                break;
            default:
                title = getString(R.string.blank_txt);
                break;
        }
        return title;
    }

    private void bindViews() {

        titleInput = findViewById(R.id.title_location);
        titleInput.setHint(resources.getString(R.string.tintTitle));

        streetInput = findViewById(R.id.address_street);
        streetInput.setHint(resources.getString(R.string.tintStreet));

        aptInput = findViewById(R.id.apartman);
        aptInput.setHint(resources.getString(R.string.tintApt));

        doorInput = findViewById(R.id.door_number);
        doorInput.setHint(resources.getString(R.string.tintDoor));


        floorInput = findViewById(R.id.floor);
        floorInput.setHint(resources.getString(R.string.tintFloor));


        descriptionInput = findViewById(R.id.description);
        descriptionInput.setHint(resources.getString(R.string.tintDescribe));

        acceptButton = findViewById(R.id.accept_loc);
        acceptButton.setText(resources.getString(R.string.ac_accept_location));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForm(false, null);
            }
        });
        // In edit mode the icon is laid out but transparent and disabled; showForm fades it in and
        // enables it once the form is open.
        iconImage = findViewById(R.id.icon_img);
        if (editMode) {
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setAlpha(0f);
            iconImage.setEnabled(false);
        } else {
            iconImage.setVisibility(View.GONE);
        }
        iconImage.setRotation(0);

        saveButton = findViewById(R.id.save);
        saveButton.setText(resources.getString(R.string.tint_save));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a geocode result the latest camera or fix position in defaultAddress is
                // used. If that is still (0,0), nothing has been located, so the save is refused.
                if (currentAddress == null) {
                    currentAddress = defaultAddress;
                }
                if (currentAddress.getLatitude() == 0 && currentAddress.getLongitude() == 0) {
                    showErrorDialog(resources.getString(R.string.error_title), resources.getString(R.string.cant_add_new_loc));
                    return;
                }

                // The coordinates come from the geocoded place, while the text fields are taken
                // exactly as typed, empty strings included.
                savedAddress = new DeliveryAddress(currentAddress.getLatitude(),
                        currentAddress.getLongitude(),
                        addressType,
                        titleInput.getText().toString(),
                        streetInput.getText().toString(),
                        aptInput.getText().toString(),
                        doorInput.getText().toString(),
                        floorInput.getText().toString(),
                        descriptionInput.getText().toString()
                );

                AnalyticsTracker.getInstance().logLocation(AppUtils.getPhoneNumber(), currentAddress);

                String url = AppUtils.apiUrl("add_address.php");
                requestTask = new PostRequest(DetailAddressActivity.this, url, DetailAddressActivity.this);
                String[] authParams = AppUtils.getAuthParams(getApplicationContext());
                // The address is serialized together with the session authentication parameters.
                // Progress and the reply come back through onStatusChanged and onResponse.
                String json = GsonHelper.toJsonWithSession(savedAddress, authParams);
                requestTask.execute(json);
                hideForm();
            }
        });

    }


    protected void showErrorDialog(String title, String message) {
        DialogHelper.showAlert(this, title, message, new String[]{resources.getString(R.string.try_)}, true, null);
    }


    @Override
    public void onStatusChanged(RequestState state) {
        // Error and Cancled are handled the same way: progress stops, error code "5" is logged
        // with the second auth parameter, and the not-saved dialog is shown.
        switch (state) {
            case Working:
                showProgress();
                break;
            case Finished:
                stopProgress();
                break;
            case Error:
            case Cancled:
                stopProgress();
                AnalyticsTracker.getInstance().logUiErrorWithDevice(getClass().getName(), "5", AppUtils.getAuthParams(getApplicationContext())[1]);
                showErrorDialog(resources.getString(R.string.error_title), resources.getString(R.string.not_saved_loc));
                break;
        }
    }

    @Override
    public void onResponse(String s) {
        // A reply that does not parse as a LoginResult gives null and is logged as error code "4".
        LoginResult result = GsonHelper.fromJson(s, LoginResult.class);
        if (result == null) {
            AnalyticsTracker.getInstance().logUiErrorWithDevice(getClass().getName(), "4", AppUtils.getAuthParams(getApplicationContext())[1]);
            showErrorDialog(resources.getString(R.string.info_title), resources.getString(R.string.problem_error));
        } else {
            if (result.isSuccess()) {
                Intent intent = new Intent();
                if (savedAddress != null) {
                    // Stores the saved address as JSON under "location_info" plus the type, for
                    // example "location_info2" for work, and marks that type as the selected
                    // delivery address.
                    PrefManager.putString("location_info" + addressType, GsonHelper.toJson(savedAddress));
                    AppUtils.setSelectedDelivery(addressType);
                    intent.putExtra("location_added", true);
                } else {
                    intent.putExtra("location_added", false);
                }
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // A failure with isLogged false clears the session and reopens the main activity.
                if (!result.isLogged()) {
                    PrefManager.clearSession(getApplicationContext());
                    AppUtils.openMainActivity(getApplicationContext());
                    finish();
                }
                showErrorDialog(resources.getString(R.string.error_title), result.getMessage());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only addressType is kept across recreation; editMode and the form contents are read
        // again from the intent and views.
        outState.putInt("Type", addressType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            addressType = savedInstanceState.getInt("Type", 1);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        setResult(RESULT_CANCELED, null);
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open form; only a back press with the form hidden cancels
        // and leaves the screen.
        if (bottomForm.getVisibility() == View.VISIBLE) {
            hideForm();
        } else {
            setResult(RESULT_CANCELED, null);
            super.onBackPressed();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The map's own location layer is turned on only when both the tracker and a direct
        // permission check agree that permission is held.
        if (locationHelper.hasPermission()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                return;
            }
            this.googleMap.setMyLocationEnabled(true);
        }

        // Loading must wait until googleMap is set, because loadSavedLocation registers a
        // map-loaded callback on it.
        if (editMode) {
            loadSavedLocation();
        }

        try {
            // Hide the map's own my-location button and trigger it from the custom one
            final View locationView = ((View) getSupportFragmentManager().findFragmentById(R.id.map).getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            locationView.setVisibility(View.INVISIBLE);
            locationView.performClick();
            myLocationButton = findViewById(R.id.my_location);
            myLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    locationView.performClick();
                }
            });
        } catch (Exception e) {
            findViewById(R.id.my_location).setVisibility(View.GONE);
        }
        // Each tap moves to the next map type and wraps around; for example index 2 becomes 3,
        // which is over 2, so it resets to 0 (normal).
        findViewById(R.id.layers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DetailAddressActivity.this.googleMap != null) {
                    mapTypeIndex++;
                    if (mapTypeIndex > 2) {
                        mapTypeIndex = 0;
                    }
                    DetailAddressActivity.this.googleMap.setMapType((mapTypes[mapTypeIndex]));
                }
            }
        });
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Every idle event updates currentLatLng, but a geocode starts only when
                // AppUtils.isExpired reports that lastUpdateTime is older than the 1.0 threshold.
                currentLatLng = googleMap.getCameraPosition().target;

                if (AppUtils.isExpired(lastUpdateTime, 1.0)) {
                    updateLocation(currentLatLng);
                    lastUpdateTime = AppUtils.getNowMillis();
                }


            }

        });

    }


    /**
     * Stores the position in defaultAddress, then cancels any unfinished lookup before starting a
     * new one, so that only the newest AddressResolver is running. Errors from cancelling are
     * swallowed.
     */
    private void updateLocation(LatLng latLng) {
        defaultAddress.setLatitude(latLng.latitude);
        defaultAddress.setLongitude(latLng.longitude);
        try {
            if (geocodeTask != null) {
                if (!geocodeTask.isFinished()) {
                    geocodeTask.cancel();
                }
            }
        } catch (Exception e) {
        }
        geocodeTask = null;
        geocodeTask = new AddressResolver(getApplicationContext(), latLng);
        geocodeTask.start();
    }

    /**
     * Runs on the main thread for each LocationInfo posted on the default EventBus while the
     * activity is registered. An empty title hides the title bar, but currentAddress is still
     * replaced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateStreetName(LocationInfo info) {
        if (info == null) {
            return;
        }
        this.currentAddress = info;
        if (TextUtils.isEmpty(info.getTitle())) {
            locationTitle.setVisibility(View.GONE);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    locationTitle.setVisibility(View.VISIBLE);
                    locationTitle.setText(info.getTitle());
                }
            });
        }

    }

    private void loadSavedLocation() {
        // Reads the stored Address for this type; a null result leaves the map and form untouched.
        final Address address = AppUtils.getSavedLocation(addressType);
        if (address == null) {
            return;
        }
        titleInput.setText(address.getTitle());
        streetInput.setText(address.getStreet());
        final LatLng target = new LatLng(address.getLatitude(), address.getLongitude());
        final CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(target)
                .zoom(15.0f).bearing(50).tilt(10).build();
        // The camera move waits until map tiles have loaded. After a further 500 ms the target
        // becomes defaultAddress, is geocoded, and fills the form via showForm(true, address).
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        defaultAddress = new LocationInfo(target.latitude, target.longitude);
                        updateLocation(target);
                        showForm(true, address);
                    }

                }, 500);

            }

        });
    }


    /**
     * Posts the type with the session to delete_location.php through its own listener, leaving
     * this activity's add-address callbacks unused.
     */
    private void deleteLocation() {
        String url = AppUtils.apiUrl("delete_location.php");
        PostRequest request = new PostRequest(this, url, new ResponseListener() {
            @Override
            public void onStatusChanged(RequestState state) {
                switch (state) {
                    case Working:
                        showProgress();
                        break;
                    case Finished:
                        stopProgress();
                        break;
                    case Error:
                    case Cancled:
                        stopProgress();
                        AnalyticsTracker.getInstance().logUiErrorWithDevice(getClass().getName(), "6", AppUtils.getAuthParams(getApplicationContext())[1]);
                        showErrorDialog(resources.getString(R.string.error_title), resources.getString(R.string.not_delete_loc));
                        break;
                }
            }

            @Override
            public void onResponse(String s) {
                LoginResult result = GsonHelper.fromJson(s, LoginResult.class);
                // A null parse result and a server failure are treated the same: a toast is shown
                // and the screen stays open.
                if (result != null && result.isSuccess()) {
                    Toast.makeText(getApplication(), getString(R.string.location_deleted), Toast.LENGTH_LONG).show();
                    // On success the stored location for the type is cleared, and the result still
                    // reports location_added true so the caller refreshes.
                    PrefManager.clearLocation(addressType);
                    Intent intent = new Intent();
                    intent.putExtra("location_added", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(getApplication(), getString(R.string.not_delete_loc), Toast.LENGTH_LONG).show();
                }

            }
        });
        String json = GsonHelper.toJsonWithSession(new TypeRequest(addressType), AppUtils.getAuthParams(this));
        request.execute(json);
    }

    /**
     * When fillFromAddress is true, address must not be null; the fields are filled from it once the form has
     * faded in. Otherwise the title gets the type title only if it is empty and currentAddress has
     * a title, and the street takes the subtitle.
     */
    private void showForm(final boolean fillFromAddress, final Address address) {
        // The accept button slides down by its own height while fading, as the form fades in over
        // 300 ms.
        acceptButton
                .animate()
                .translationY(acceptButton.getHeight())
                .alpha(0)
                .setDuration(200).start();

        bottomForm.setAlpha(0);
        bottomForm.setVisibility(View.VISIBLE);

        bottomForm.animate()
                .alpha(1)
                .translationY(0)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);

                        if (editMode) {
                            iconImage.setEnabled(true);
                            iconImage.animate().alpha(1).setDuration(200).start();
                        }

                        // The map view is disabled while the form is open. If the fragment or its
                        // view is missing, the fields are not filled.
                        Fragment map = getSupportFragmentManager().findFragmentById(R.id.map);
                        if (map != null && map.getView() != null) {
                            map.getView().setEnabled(false);
                            if (fillFromAddress) {
                                titleInput.setText(address.getTitle());
                                streetInput.setText(address.getStreet());
                                aptInput.setText(address.getApartment());
                                doorInput.setText(address.getDoor());
                                floorInput.setText(address.getFloor());
                                descriptionInput.setText(address.getDescription());
                            } else if (currentAddress == null) {
                                return;
                            } else {
                                // The title field receives the type's default title only when it
                                // is empty and the geocoded place has a title. The street field is
                                // replaced by the subtitle every time one is present.
                                if (currentAddress.getTitle() != null)
                                    if (TextUtils.isEmpty(titleInput.getText().toString())) {
                                        titleInput.setText(defaultTitle);
                                    }
                                if (currentAddress.getSubtitle() != null) {
                                    streetInput.setText(currentAddress.getSubtitle());
                                }
                            }
                        }

                    }

                });
    }

    private void hideForm() {
        // Reverses showForm: the accept button fades back in at its resting position while the
        // form slides down by its height.
        acceptButton.setAlpha(0);
        acceptButton.setVisibility(View.VISIBLE);

        acceptButton
                .animate()
                .alpha(1)
                .translationY(0)
                .setDuration(400)
                .start();


        bottomForm
                .animate()
                .translationY(bottomForm.getHeight())
                .alpha(0)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // Once the slide ends, the map is re-enabled and the form becomes GONE,
                        // which toggleFormListener and onBackPressed check.
                        Fragment map = getSupportFragmentManager().findFragmentById(R.id.map);
                        map.getView().setEnabled(true);
                        bottomForm.setVisibility(View.GONE);
                    }
                });
    }

    private void ignoreLocation(Location location) {
    }


    private View.OnClickListener toggleFormListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The form's visibility is the open or closed state. A form that is INVISIBLE rather
            // than GONE is treated as open and gets hidden.
            if (bottomForm.getVisibility() == View.GONE) {
                showForm(false, null);
            } else {
                hideForm();
            }

        }
    };

}
