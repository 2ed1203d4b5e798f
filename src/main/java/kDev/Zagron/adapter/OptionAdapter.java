/*
 * Lists a product's options as radio rows with price, unit and amount, with one row checked. Four
 * parallel arrays hold the texts by position, and the selected flags mirror them. A row tap
 * reports the position to OnChildSelectedListener, then setSelectedPosition moves the check.
 * notifyDataSetChanged then rebinds every row so the radio buttons match the flags.
 */
package kDev.Zagron.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kDev.Zagron.R;

public class OptionAdapter extends RecyclerView.Adapter {

    private String[] prices;
    private String[] amounts;
    private String[] units;
    private String[] subunits;
    private final OnChildSelectedListener listener;
    /**
     * There is one flag per price entry, and bindChild copies it into the radio button, so the
     * flags hold the selection, not the buttons.
     */
    private boolean[] selected;

    public OptionAdapter(String[] prices, String[] amounts, String[] units, String[] subunits
            , OnChildSelectedListener listener) {
        this.prices = prices;
        this.amounts = amounts;
        this.units = units;
        this.subunits = subunits;
        this.listener = listener;
        // prices must be non-empty because selected[0] is set here. amounts, units and subunits
        // need at least prices.length entries, since getItemCount uses prices.length.
        selected = new boolean[prices.length];
        selected[0] = true;
    }

    public void setSelectedPosition(int pos) {

        // Every other flag is cleared, so a pos outside 0 to length-1 leaves no row selected.
        for (int i = 0; i < selected.length; i++)
            selected[i] = i == pos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChild((OptionAdapter.ChildViewHolder) holder, position);
    }

    public OptionAdapter.ChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_children_list, parent, false);
        return new ChildViewHolder(view);
    }

    public void bindChild(OptionAdapter.ChildViewHolder holder, int position) {

        holder.priceText.setText(prices[position]);
        holder.unitText.setText(subunits[position]);
        // Amount and unit are joined with a space: amounts "2" and units "kg" give "2 kg".
        String text = amounts[position] + " " + units[position];
        holder.subunitText.setText(text);
        holder.radioButton.setChecked(selected[position]);
    }


    @Override
    public int getItemCount() {
        return prices.length;
    }

    public interface OnChildSelectedListener {
        void onChildSelected(int position);
    }

    public class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView priceText;
        TextView unitText;
        TextView subunitText;
        RadioButton radioButton;
        View rootView;

        ChildViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            priceText = itemView.findViewById(R.id.child_price);
            unitText = itemView.findViewById(R.id.child_unit);
            subunitText = itemView.findViewById(R.id.child_subunit);
            radioButton = itemView.findViewById(R.id.child_radio_btn);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder has no position, so the click is ignored.
            if (position == RecyclerView.NO_POSITION)
                return;
            listener.onChildSelected(position);
            OptionAdapter.this.setSelectedPosition(getAdapterPosition());
            // Rebinding all rows unchecks the row chosen before and checks this one.
            OptionAdapter.this.notifyDataSetChanged();
        }
    }
}
