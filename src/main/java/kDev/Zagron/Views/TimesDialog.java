/*
 * Shows a list of times in a full-width dialog and reports one chosen index when it closes.
 * Picking a row stores its position and dismisses the dialog, and the dismiss listener from
 * setOnTimeSelectedListener then passes selectedIndex on.
 */
package kDev.Zagron.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.adapter.TimeAdapter;

public class TimesDialog extends Dialog implements TimeAdapter.TimeListener {
    /**
     * Holds the index passed in until a row is picked, so closing with the close view reports that
     * first index unchanged.
     */
    private int selectedIndex = 0;

    public TimesDialog(Context context, int selectedIndex, String[] times, int mode) {
        super(context, R.style.time_dialog);

        try {
            int width = AppUtils.getScreenWidth(context);
            getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        try {
            // Must come before setContentView, because Android rejects window features once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.times_dialog);


        this.selectedIndex = selectedIndex;
        RecyclerView timesList = findViewById(R.id.times);

        timesList.setLayoutManager(new LinearLayoutManager(context));
        timesList.setHasFixedSize(true);
        timesList.setItemAnimator(new DefaultItemAnimator());

        TimeAdapter adapter = new TimeAdapter(context, times, this, mode);
        timesList.setAdapter(adapter);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimesDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onTimeSelected(int position) {
        // Set before dismiss so the dismiss listener reads the new position.
        selectedIndex = position;
        this.dismiss();
    }

    public void setOnTimeSelectedListener(final TimeAdapter.TimeListener listener) {
        // Fires on every dismissal, including the close view and a back press, and replaces any
        // dismiss listener set earlier.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onTimeSelected(selectedIndex);
            }
        });
    }
}
