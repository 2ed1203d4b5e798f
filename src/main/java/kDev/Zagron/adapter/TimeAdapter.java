/*
 * Lists time slot labels as buttons and reports the chosen slot as an index through TimeListener.
 * onBindViewHolder only sets each button's text from the array given to the constructor. On a tap,
 * the index is found by matching the button text against OrderActivity's today or tomorrow slot
 * array, and mode decides which array is used.
 */
package kDev.Zagron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kDev.Zagron.Activity.OrderActivity;
import kDev.Zagron.R;
import kDev.Zagron.Views.CustomButton;

public class TimeAdapter
        extends RecyclerView.Adapter {

    private final Context context;

    private String[] times;

    private final TimeListener listener;

    /**
     * Mode 1 matches clicks against todayTimeSlots and mode 2 against tomorrowTimeSlots; any other
     * value reports index 0.
     */
    private int mode;

    public TimeAdapter(Context context,
                       String[] slots,
                       TimeListener listener, int mode) {

        this.context = context;

        this.times = slots;
        this.listener = listener;

        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTimeViewHolder(parent, viewType);
    }

    public TimeViewHolder createTimeViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.time_item, parent, false);
        return new TimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindTime((TimeViewHolder) viewHolder, i);
    }

    public void bindTime(TimeViewHolder holder, int i) {
        holder.timeButton.setText(times[i]);
    }

    @Override
    public int getItemCount() {
        return times.length;
    }


    /** time view holder */
    class TimeViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        CustomButton timeButton;

        TimeViewHolder(View v) {
            super(v);

            timeButton = v.findViewById(R.id.title);

            timeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // falls back to the first slot when the text matches none
            int i = 0;

            // The index comes from OrderActivity's array, not from the adapter position, so it
            // refers to that array. For example, in mode 2 a button whose text equals
            // tomorrowTimeSlots[3] makes the listener receive 3.
            if (mode == 1) {
                for (int j = 0; j < OrderActivity.todayTimeSlots.length; j++) {
                    // getText returns a CharSequence, so the match holds only when that value
                    // equals the slot string.
                    if (timeButton.getText().equals(OrderActivity.todayTimeSlots[j])) {
                        i = j;
                        break;
                    }
                }
            }
            else if (mode == 2) {
                for (int j = 0; j < OrderActivity.tomorrowTimeSlots.length; j++) {
                    if (timeButton.getText().equals(OrderActivity.tomorrowTimeSlots[j])) {
                        i = j;
                        break;
                    }
                }
            }
            if (i == -1) {
                return;
            }
            listener.onTimeSelected(i);
        }
    }

    /** times callback */
    public interface TimeListener {
        void onTimeSelected(int item);
    }

}
