/*
 * Shows a list of Address items in a RecyclerView. Each row has a title, a street line and a check
 * mark, and the check mark appears only on the entry whose getType() equals the id given to the
 * constructor. onCreateViewHolder inflates rows at a fixed height and onBindViewHolder fills them.
 * Taps on either title or on the edit icon go to the AddressListener with that address's getType()
 * value.
 */
package kDev.Zagron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kDev.Zagron.Model.Data.Address;
import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Common.AddressListener;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {
    private Context context;
    private ArrayList<Address> addresses;
    /**
     * Compared against each address's getType() in onBindViewHolder. It is set only in the
     * constructor, so the check mark moves only when a new adapter is built.
     */
    private int selectedId;
    private AddressListener listener;

    public AddressAdapter(Context context, ArrayList<Address> addresses, AddressListener listener, int selected) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
        this.selectedId = selected;
    }

    public void setListener(AddressListener adapterListener) {
        this.listener = adapterListener;
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
        holder.titleHome.setText(addresses.get(position).getTitle());
        holder.titleRoad.setText(addresses.get(position).getStreet());
        // The check mark matches on getType(), the same value the click handler passes to the
        // listener.
        holder.addressId = addresses.get(position).getType();
        if (holder.addressId == selectedId) {
            holder.checkIcon.setImageResource(R.drawable.ic_checked_address);
        } else {
            // Resource id 0 clears the image, so a recycled row that showed the check mark does
            // not keep it.
            holder.checkIcon.setImageResource(0);
        }
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params are set here by hand: full width, and a
        // height from the address_l_s dimension converted to pixels.
        final View view = LayoutInflater.from(context).inflate(R.layout.address_item, null);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dimenToPx(R.dimen.address_l_s, context));
        view.setLayoutParams(params);
        return new AddressViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return addresses.size();
    }

    class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MyTextView titleHome;
        private MyTextView titleRoad;
        private ImageView editIcon;
        private ImageView checkIcon;
        private int addressId;

        AddressViewHolder(View itemView) {
            super(itemView);

            titleHome = itemView.findViewById(R.id.title_home);
            titleRoad = itemView.findViewById(R.id.title_road);
            checkIcon = itemView.findViewById(R.id.img);
            editIcon = itemView.findViewById(R.id.img_edit);

            titleHome.setOnClickListener(this);
            titleRoad.setOnClickListener(this);
            editIcon.setOnClickListener(this);

            // For Arabic or Kurdish locales both titles align to the view start.
            if (AppUtils.isArabicOrKurdish(context)) {
                titleHome.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                titleRoad.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition() gives NO_POSITION while the holder has no adapter position, so
            // such taps are dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Any tapped view other than the edit icon, meaning either title, counts as a
            // selection.
            boolean clickOnEdit = v.getId() == R.id.img_edit;

            if (clickOnEdit) {
                listener.onAddressEdit(addresses.get(position).getType());
            } else {
                listener.onAddressSelected(addresses.get(position).getType());
            }
        }
    }
}
