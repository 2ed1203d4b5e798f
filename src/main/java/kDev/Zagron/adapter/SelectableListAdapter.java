/*
 * Lists SelectableOption items as checkbox rows. A tap on a row's title or checkbox toggles the
 * option. selectedItems starts empty whatever the options' own flags say, so getSelectedIds
 * reports only options turned on by taps, in the order they were turned on.
 */
package kDev.Zagron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kDev.Zagron.Model.Data.SelectableOption;
import kDev.Zagron.R;
import kDev.Zagron.Views.MyTextView;

public class SelectableListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * selectedItems holds the same option objects as items, added when an option is turned on and
     * removed when it is turned off.
     */
    private ArrayList<SelectableOption> items, selectedItems;

    public SelectableListAdapter(Context c, ArrayList<SelectableOption> items) {
        this.context = c;
        this.items = items;
        this.selectedItems = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CheckItemHolder)holder, position);
    }

    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for(SelectableOption option : selectedItems) {
            ids.add(option.getId());
        }
        return ids;
    }

    public CheckItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.my_list_item, parent, false);
        return new CheckItemHolder(itemView);
    }

    public void bindItem(CheckItemHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        // The checkbox is set from the option's flag, not from selectedItems.
        holder.checkBox.setChecked(items.get(position).isSelected());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class CheckItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MyTextView titleView;
        CheckBox checkBox;

        CheckItemHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title_list);
            checkBox = view.findViewById(R.id.checkbox_item);
            titleView.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            SelectableOption item = items.get(getAdapterPosition());
            // contains and remove compare with equals, so membership depends on how
            // SelectableOption defines equality.
            if(selectedItems.contains(item)) {
                selectedItems.remove(item);
                item.setSelected(false);
                items.set(getAdapterPosition(), item);
            }
            else {
                item.setSelected(true);
                selectedItems.add(item);
                items.set(getAdapterPosition(), item);
            }
            // The rebind sets the checkbox from the option's updated flag.
            SelectableListAdapter.this.notifyItemChanged(getAdapterPosition());
        }
    }
}
