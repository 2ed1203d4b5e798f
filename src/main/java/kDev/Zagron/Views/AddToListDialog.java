/*
 * Shows the user's saved list names as a checkable list in a full-width dialog, with a title field
 * for creating a new list. The add button posts the title to add_list_name.php; on success the
 * returned id and the title are saved to the local database and the list is rebuilt from it. The
 * send button posts the checked list ids with the target item ids to add_to_list.php and closes
 * the dialog on success. Both requests call back into onResponse, and setTarget must run first
 * because the requests and alerts use its activity.
 */
package kDev.Zagron.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kDev.Zagron.Common.ResponseListener;
import kDev.Zagron.Model.Data.ListItemIds;
import kDev.Zagron.Model.Data.LoginResult;
import kDev.Zagron.Model.Data.SelectableOption;
import kDev.Zagron.Model.Data.TitleWrapper;
import kDev.Zagron.R;
import kDev.Zagron.Service.MySingleton;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.GsonHelper;
import kDev.Zagron.Util.PostRequest;
import kDev.Zagron.adapter.SelectableListAdapter;

/**
 * Lets the user create lists and add the items given to setTarget to checked lists. Both requests
 * report to onResponse, and addMode records which one was sent last.
 */
public class AddToListDialog extends Dialog implements View.OnClickListener, ResponseListener {
    /**
     * Rebuilt after each created list; onClick reads the checked ids from whichever instance is
     * current.
     */
    private SelectableListAdapter adapter;
    private ArrayList<Integer> itemIds;
    private CustomButton addButton;
    private Activity activity;
    private RecyclerView recycleList;
    private MyEditText titleInput;
    /**
     * True after an add-button click and false after a send click; onResponse uses it to tell the
     * two replies apart, since both arrive on the same callback.
     */
    private boolean addMode;

    public AddToListDialog(Context context) {
        super(context, R.style.popup_list_item);

        // The width fills the screen; a failure here is only logged, so the dialog still opens at
        // its style's default size.
        try {
            int width = AppUtils.getScreenWidth(context);
            getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // Must come before setContentView, because Android rejects window features once content
        // has been set; the exception is caught so a rejection does not stop the dialog from
        // opening.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.my_list);


        setTitle(context.getString(R.string.save_to_list));

        recycleList = findViewById(R.id.recycleList);
        recycleList.setLayoutManager(new LinearLayoutManager(context));
        recycleList.setHasFixedSize(true);
        recycleList.setItemAnimator(new DefaultItemAnimator());


        // The first rows come straight from the local database, read synchronously on the calling
        // thread.
        ArrayList<SelectableOption> list = MySingleton.init(context).getDatabase().getListNames();
        adapter = new SelectableListAdapter(context, list);
        recycleList.setAdapter(adapter);

        addButton = findViewById(R.id.btn_add);
        CustomButton sendButton = findViewById(R.id.btn_send);
        titleInput = findViewById(R.id.title_list_value);
        addButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    /**
     * Call before any click. The activity runs the requests and hosts the alerts, and itemIds
     * goes into the add_to_list request.
     */
    public void setTarget(Activity activity, ArrayList<Integer> itemIds) {
        this.activity = activity;
        this.itemIds = itemIds;
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    @Override
    public void onStatusChanged(RequestState state) {
        switch (state) {
            // A cancelled request and an error get the same alert, and no state changes, so the
            // user can simply click again.
            case Cancled:
            case Error:
                DialogHelper.showAlert(activity, getContext().getString(R.string.info_title), getContext().getString(R.string.error_add), new String[]{getContext().getString(R.string.ok)}, true, null);
                break;
            case NoINTERNET:
                DialogHelper.showAlert(activity, getContext().getString(R.string.info_title), getContext().getString(R.string.check_internet), new String[]{getContext().getString(R.string.try_)}, true, null);
        }

    }

    @Override
    public void onResponse(String result) {
        LoginResult resultObj = GsonHelper.fromJson(result, LoginResult.class);
        if (addMode) {
            if (resultObj != null && resultObj.isSuccess()) {

                try {
                    // On success, the message carries the new list's id as decimal text.
                    // Non-numeric text throws before saveListName, so nothing is stored and the title
                    // is kept.
                    int id = Integer.valueOf(resultObj.getMessage());
                    // The saved title is whatever the field holds when the reply arrives.
                    MySingleton.init(getContext()).getDatabase().saveListName(id, titleInput.getText().toString());

                    ArrayList<SelectableOption> list = MySingleton.init(getContext()).getDatabase().getListNames();
                    // A fresh adapter over the reloaded names shows the new list, built with the
                    // target activity's application context.
                    adapter = new SelectableListAdapter(activity.getApplicationContext(), list);
                    recycleList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // The field is cleared only after a successful save, so on any failure the
                    // title stays in place for a retry.
                    titleInput.setText("");

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                // Covers both an unparseable reply and one whose success flag is false.
                DialogHelper.showAlert(activity, getContext().getString(R.string.info_title), getContext().getString(R.string.cant_add_to_list), new String[]{getContext().getString(R.string.try_)}, true, null);
            }
        } else {
            if (resultObj != null) {
                if (resultObj.isSuccess()) {
                    this.dismiss();
                    Toast.makeText(getContext(), getContext().getString(R.string.item_added), Toast.LENGTH_LONG).show();
                } else {
                    DialogHelper.showAlert(activity, getContext().getString(R.string.try_again_title), getContext().getString(R.string.cant_add_to_list1), new String[]{getContext().getString(R.string.try_)}, true, null);

                }
            } else
                DialogHelper.showAlert(activity, getContext().getString(R.string.try_again_title), getContext().getString(R.string.check_internet), new String[]{getContext().getString(R.string.try_)}, true, null);


        }
    }

    @Override
    public void onClick(View v) {
        // Any click that is not the add button counts as send; the two buttons are the only views
        // registered with this listener.
        if (v.getId() == addButton.getId()) {
            addMode = true;
            // The title must be non-empty and at most 30 characters; otherwise the click does
            // nothing and shows no message, although addMode is already set.
            if (!TextUtils.isEmpty(titleInput.getText().toString()) && titleInput.getText().length() <= 30) {
                PostRequest req = new PostRequest(activity, AppUtils.apiUrl("add_list_name.php"), this);
                req.execute(
                        GsonHelper.toJsonWithSession(
                                new TitleWrapper.TitleBody(titleInput.getText().toString()),
                                AppUtils.getAuthParams(getContext()))
                );
            }
        } else {
            addMode = false;
            // With nothing checked there is nothing to send, so the dialog just closes, with no
            // request and no toast.
            if (adapter.getSelectedIds().size() == 0)
                this.dismiss();
            else {

                PostRequest req = new PostRequest(activity, AppUtils.apiUrl("add_to_list.php"), this);
                // The body carries the checked list ids and the itemIds from setTarget, serialized
                // together with the auth parameters.
                req.execute(GsonHelper.toJsonWithSession(new ListItemIds(adapter.getSelectedIds(), itemIds), AppUtils.getAuthParams(getContext())));

            }
        }

    }
}
