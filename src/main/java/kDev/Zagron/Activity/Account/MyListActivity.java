/*
 * Shows the signed-in user's saved product lists and lets them be trimmed or added to the basket.
 * Creation picks a layout by API level and sets up the list view, which posts a request for the
 * lists. The reply reaches onResponse, which parses it, rewrites the local list tables with it,
 * reads the lists back and installs an expandable adapter on the UI thread. That adapter is given
 * this activity, whose removeFromList posts a removal and edits the database, and whose
 * addToBasket confirms with a dialog and then writes basket rows on a background task. The
 * responseHandled and addTask fields carry state between these calls.
 */
package kDev.Zagron.Activity.Account;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kDev.Zagron.Common.BasketActions;
import kDev.Zagron.Common.DialogCallback;
import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Model.Data.ListProductUpdate;
import kDev.Zagron.Model.Data.OrderItem;
import kDev.Zagron.Model.Data.SessionResponse;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.adapter.BasketExpandableAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyListActivity extends BaseActivity implements BasketActions, ResponseListener {

    private ExpandableListView listView;
    /**
     * Set by the first onResponse call and never cleared, so only one reply per activity instance
     * is parsed.
     */
    private boolean responseHandled;
    /**
     * Holds the pending basket task; it is reset to null in onPostExecute, which lets addToBasket
     * open a new dialog.
     */
    private AsyncTask<Void, Void, Void> addTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Devices from API 21 get activity_my_list; older ones get the _v17 layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.activity_my_list);
        } else {
            setContentView(R.layout.activity_my_list_v17);
        }
        setupToolbar(R.string.ac_my_list);
        setupListView();
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }

    private void setupListView() {
        listView = findViewById(R.id.mainList);
        MyTextView empty = findViewById(R.id.empty_lists);
        // setNestedScrollingEnabled exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setNestedScrollingEnabled(true);
        }
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView expandableListView, final View view, final int position, final long id) {
                expandableListView.smoothScrollToPosition(position);
                // Returning false lets the default expand or collapse of the clicked group still
                // happen.
                return false;
            }
        });
        // Request the user's lists from the server; the result arrives in onResponse
        new PostRequest(this, AppUtils.apiUrl("get_my_list.php"), this).execute(GsonHelper.toJsonWithSession(new Object(), AppUtils.getAuthParams(getApplicationContext())));
        // The empty view shows while the list has no adapter or an empty one, so it shows until a
        // successful reply installs lists with content.
        listView.setEmptyView(empty);
    }

    @Override
    public void onStatusChanged(ResponseListener.RequestState status) {
        switch (status) {
            case Working:
                // Progress is stopped on Error and Finished but not on NoINTERNET.
                showProgress();
                break;
            case Error:
                stopProgress();
                AnalyticsTracker.getInstance().logUiError(getClass().getName(), "15");
                showOkMessage(getString(R.string.error_title), getString(R.string.try_again_later));
                break;
            case NoINTERNET:
                showOkMessage(getString(R.string.no_connection), getString(R.string.check_internet));
                break;
            case Finished:
                stopProgress();
                break;
        }
    }


    @Override
    public void onResponse(String response) {
        // Only the first response is parsed. removeFromList also posts with this activity as listener,
        // so its replies arrive here and are ignored.
        if (!responseHandled) {
            responseHandled = true;
            SessionResponse.SessionStatus status = new SessionResponse.SessionStatus();
            HashMap<String, ListProductUpdate> updates = new HashMap<>();
            try {
                JSONObject json = new JSONObject(response);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys other than these four are skipped, and their order in the reply does
                    // not matter.
                    switch (key) {
                        case "Success":
                            status.setSuccess(json.getBoolean(key));
                            continue;
                        case "Message":
                            status.setMessage(json.getString(key));
                            continue;
                        case "Logged":
                            status.setLogged(json.getBoolean(key));
                            continue;
                        case "MyList":
                            // A MyList value that is not a JSON object throws ClassCastException,
                            // which the outer catch turns into the error dialog.
                            JSONObject list = (JSONObject) json.get(key);
                            Iterator<String> subKeys = list.keys();
                            while (subKeys.hasNext()) {
                                String sub = subKeys.next();
                                // Keys look like "<listId>#..."
                                Integer listId = Integer.valueOf(sub.split("#")[0]);
                                JSONArray array = list.getJSONArray(sub);
                                ListProductUpdate update = new ListProductUpdate(listId);
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        // An element with no integer Id is skipped, and the
                                        // remaining products of that list are still added.
                                        try {
                                            update.addProductId(array.getJSONObject(i).getInt("Id"));
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                // Entries are keyed by the full key, so "12#a" and "12#b" become
                                // two updates that share list id 12.
                                updates.put(sub, update);
                            }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A reply that fails to parse leaves the stored lists as they are.
                showOkMessage(getString(R.string.error_title), getString(R.string.problem_error));
                return;
            }
            // Local tables are wiped before saving, so stored lists hold only this response. This
            // runs whatever Success says.
            MySingleton.init(getApplicationContext()).getDatabase().clearTempList();
            MySingleton.init(getApplicationContext()).getDatabase().clearListNames();
            // The lists are saved through the handle returned by openWritable(true), after the two
            // clears above.
            MySingleton.getInstance().openWritable(true).saveListItems(updates);
            // The lists are read back from the database, so the adapter shows the stored result.
            final SparseArray lists = MySingleton.getInstance().getDatabase().getListsWithProducts();
            if (status.isSuccess()) {
                // The adapter is built and set inside listView.post, so this runs on the UI thread
                // whatever thread delivered the reply.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        BasketExpandableAdapter adapter = new BasketExpandableAdapter(lists, MyListActivity.this, MyListActivity.this, listView);
                        listView.setAdapter(adapter);
                    }
                });
            } else {
                showOkMessage(getString(R.string.error_title), getString(R.string.problem_error));
            }
        }
    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes the screen first, then the base result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void removeFromList(int listId, int productId, int remove, int removeAll) {
        // The local row is removed right after the post is sent, without waiting for the server's
        // reply, so the database changes even if the request fails.
        new PostRequest(this, AppUtils.apiUrl("remove_from_list.php"), this).execute(GsonHelper.toJsonWithSession(new ListProductUpdate(listId, productId, remove, removeAll), AppUtils.getAuthParams(getApplicationContext())));
        MySingleton.init(getApplicationContext()).getDatabase().removeListProduct(listId, productId);
        // remove and removeAll carry Remove and DIL_remove_all: the list goes with its last product or as a whole.
        if (remove == 1 || removeAll == 1) MySingleton.init(getApplicationContext()).getDatabase().deleteList(listId);
    }


    @Override
    public void addToBasket(final int[] productIds) {
        // A confirmation dialog opens only when no task is pending.
        if (addTask == null) {
            showCustomAlert(getString(R.string.add_to_basket), getString(R.string.add_all_to_basket), new String[]{getString(R.string.add_btn), getString(R.string.later_btn)}, false, new DialogCallback() {
                @Override
                public void onButtonClick(int position) {
                    if (position == 0) {
                        return;
                    }
                    addTask = new AsyncTask<Void, Void, Void>() {

                        private ArrayList<OrderItem> items;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // The basket is read once, on the UI thread, before the background
                            // loop starts, and every lookup in doInBackground uses this snapshot.
                            items = MySingleton.init(getApplicationContext()).getDatabase().getCartItems();
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Because the snapshot is not refreshed, duplicate ids both count as
                            // new. With productIds {5, 5} and 5 not in the basket, addOrderItem(5,
                            // 1) runs twice.
                            for (int i = 0; i < productIds.length; i++) {
                                int itemIndex = indexOfProduct(productIds[i]);
                                // Products already in the basket go through updateOrderQuantity; new ones
                                // through addOrderItem, each with 1.
                                if (itemIndex != -1) {
                                    MySingleton.init(getApplicationContext()).getDatabase().updateOrderQuantity(productIds[i], 1, false);
                                } else {
                                    MySingleton.init(getApplicationContext()).getDatabase().addOrderItem(productIds[i], 1);
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            Toast.makeText(getApplicationContext(), getString(R.string.all_item_added_msg), Toast.LENGTH_LONG).show();
                            // Clearing the field here is what lets a later addToBasket call show
                            // the dialog again.
                            addTask = null;
                        }

                        // A linear search that returns the index of the first snapshot item whose
                        // id matches, or -1 if none does.
                        private int indexOfProduct(int id) {
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).getId() == id) return i;
                            }
                            return -1;
                        }

                    };
                    addTask.execute();
                }
            });
        } else {
            if (!(addTask.getStatus() == AsyncTask.Status.FINISHED)) {
                Toast.makeText(getApplicationContext(), getString(R.string.wait_until_add), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (addTask != null) {
            try {
                // cancel(true) may interrupt doInBackground, and a cancelled task does not run
                // onPostExecute; any exception here is ignored so that super.onDestroy still runs.
                addTask.cancel(true);
            } catch (Exception ex) {
            }
        }
        super.onDestroy();
    }
}
