/*
 * Shows the saved delivery addresses, marks the chosen one, and hides the add button once three
 * are saved. Selecting a row stores the slot locally through AppUtils, reloads the list and posts
 * the choice to the server. When the screen was opened for an order, the request's end state
 * closes it with RESULT_OK. Adding and editing both go through DetailAddressActivity with request
 * code 1, and a RESULT_OK from that screen reloads the list.
 */
package kDev.Zagron.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kDev.Zagron.Common.AddressListener;
import kDev.Zagron.Common.AnalyticsEvents.ActionEvent;
import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Model.Api.AddressRequest;
import kDev.Zagron.Model.Data.Address;
import kDev.Zagron.Model.Data.LoginResult;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.Const;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.adapter.AddressAdapter;

/**
 * The saved addresses (slots 1 home, 2 work, 3 other). A tap makes one the delivery address; the
 * edit icon and the add button open DetailAddressActivity. Opened from checkout with "fromOrder",
 * a selection returns RESULT_OK.
 */
public class AddressActivity extends BaseActivity implements AddressListener, ResponseListener {
    private RecyclerView addressList;
    private View addButton;
    /**
     * Read once from the intent in onCreate; it decides whether a finished address update closes
     * this screen.
     */
    private boolean fromOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        setupToolbar(R.string.my_addresses);
        fromOrder = getIntent().getBooleanExtra("fromOrder", false);
        addressList = findViewById(R.id.address_list);
        addressList.setLayoutManager(new LinearLayoutManager(this));
        addButton = findViewById(R.id.add_address);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.getInstance().logEvent(ActionEvent.address, "clicked");
                openDetail(freeType(), false);
            }
        });
        loadAddresses();
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }

    private void loadAddresses() {
        ArrayList<Address> addresses = AppUtils.getSavedLocations();
        // A new adapter is built on each load, so it gets the current selection from AppUtils
        // along with the list.
        addressList.setAdapter(new AddressAdapter(this, addresses, this, AppUtils.getSelectedDelivery()));
        // Only three slots exist.
        addButton.setVisibility(addresses.size() < 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the first empty slot of 1 and 2, otherwise 3 without checking slot 3; with home
     * saved and work empty it returns 2.
     */
    private int freeType() {
        for (int i = 1; i < 3; i++) {
            if (AppUtils.getSavedLocation(i) == null) {
                return i;
            }
        }
        return 3;
    }

    private void openDetail(int type, boolean edit) {
        Intent intent = new Intent(this, DetailAddressActivity.class);
        // Type is the slot number; Type_E is true from the edit icon and false from the add
        // button.
        intent.putExtra("Type", type);
        intent.putExtra("Type_E", edit);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the only one this screen starts; a cancelled detail screen leaves the
        // list as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadAddresses();
        }
    }

    @Override
    public void onAddressEdit(int type) {
        openDetail(type, true);
    }

    @Override
    public void onAddressSelected(int type) {
        // Stored before loadAddresses, which reads it to mark the row, and before the request is
        // sent.
        AppUtils.setSelectedDelivery(type);
        // Slot 1 logs home_address, 2 logs work_address, and any other value logs other_address.
        AnalyticsTracker.getInstance().logEvent(type == 1 ? ActionEvent.home_address
                : type == 2 ? ActionEvent.work_address : ActionEvent.other_address, "clicked");
        loadAddresses();
        PostRequest request = new PostRequest(this, AppUtils.apiUrl(Const.UpdateCurrentAddress), this);
        // The body is the slot number wrapped together with the session auth params.
        request.execute(GsonHelper.toJsonWithSession(new AddressRequest(type), AppUtils.getAuthParams(getApplicationContext())));
    }

    @Override
    public void onStatusChanged(RequestState state) {
        if (state == RequestState.Working) {
            showProgress();
            return;
        }
        // Every state other than Working, errors included, ends the progress indicator.
        stopProgress();
        // The choice is already stored, so checkout gets it whatever the server answered.
        if (fromOrder) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResponse(String s) {
        LoginResult result = GsonHelper.fromJson(s, LoginResult.class);
        // A reply that does not parse is ignored; only an explicit failure shows the server's
        // message.
        if (result != null && !result.isSuccess()) {
            Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
