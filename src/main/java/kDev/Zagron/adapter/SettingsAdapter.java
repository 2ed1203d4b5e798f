/*
 * Builds a fixed settings list of two headed sections, language and currency, and turns taps on
 * its rows into SettingsListener calls. buildItems fills the list once, in the constructor.
 * getItemViewType reports 0 for header rows and 1 for option rows, and onCreateViewHolder inflates
 * the layout that matches. Clicks are mapped by adapter position, not by row content, so the click
 * handler relies on the order buildItems uses.
 */
package kDev.Zagron.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kDev.Zagron.R;
import kDev.Zagron.Views.MyTextView;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SettingItem> items;

    private Context context;
    private SettingsListener listener;

    private String getStringById(int id) {
        return context.getString(id);
    }

    /**
     * Header rows carry iconRes 0 because only option rows show an image.
     */
    class SettingItem {
        public String title;
        public int iconRes;
        public boolean header;
        public SettingItem(String title, int iconRes, boolean header) {
            this.title = title;
            this.iconRes = iconRes;
            this.header = header;
        }
    }

    public SettingsAdapter(Context context, SettingsListener listener) {
        this.items = new ArrayList<>();
        this.context = context;
        this.listener = listener;
        buildItems();
    }

    /**
     * isIQD is true for the dinar row and false for the dollar row.
     */
    public interface SettingsListener {
        void onLanguageChanged(String value);
        void onCurrencyChanged(boolean isIQD);
    }

    /**
     * This order fixes the positions the click handler expects: 0 is the language header, 1 to 3
     * are languages, 4 is the currency header, 5 is dollar and 6 is dinar. Adding or moving a row
     * means changing SettingViewHolder.onClick as well.
     */
    private void buildItems() {
        items.add(new SettingItem(getStringById(R.string.setting), 0, true));
        items.add(new SettingItem("\u0643\u0648\u0631\u062f\u06cc", R.mipmap.ic_flag_ku, false));
        items.add(new SettingItem("\u0639\u0631\u0628\u064a", R.mipmap.ic_flag_iq, false));
        items.add(new SettingItem("English", R.mipmap.ic_flag_us, false));

        items.add(new SettingItem(getStringById(R.string.currency), 0, true));
        items.add(new SettingItem(getStringById(R.string.currency_usd), R.mipmap.ic_dolar, false));
        items.add(new SettingItem(getStringById(R.string.currency_iqd), R.mipmap.ic_dinar, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.setting_item_header, parent, false);
            return new HeaderViewHolder(v);
        }

        View v = LayoutInflater.from(context).inflate(R.layout.setting_item, parent, false);
        return new SettingViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows get type 0, which onCreateViewHolder maps to the header layout; every other
        // row gets type 1.
        return items.get(position).header == false? 1: 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's class, chosen by view type, decides which fields are bound.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder h1 = (HeaderViewHolder)holder;
            h1.title.setText(items.get(position).title);
        }

        else if (holder instanceof SettingViewHolder) {
            SettingViewHolder h2 = (SettingViewHolder)holder;
            h2.title.setText(items.get(position).title);
            h2.flagImage.setImageResource(items.get(position).iconRes);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /** setting view */
    class SettingViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener {

        private MyTextView title;
        private ImageView flagImage;


        SettingViewHolder(View v) {
            super(v);

            title = v.findViewById(R.id.title);
            flagImage = v.findViewById(R.id.image_flag);

            // Both the title and the flag respond to taps.
            title.setOnClickListener(this);
            flagImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) {
                return;
            }

            // Positions 1 to 3 send language codes in list order. Position 4 is the currency
            // header and matches no branch, so a tap there makes no call.
            if (i > 0 && i < 4) {
                switch (i) {

                    case 1:
                        listener.onLanguageChanged("kr");
                        break;

                    case 2:
                        listener.onLanguageChanged("ar");
                        break;

                    case 3:
                        listener.onLanguageChanged("en");
                        break;
                }
            }

            else if (i == 5) {
                // Position 5 is the dollar row, so isIQD is false; position 6 is the dinar row and
                // passes true.
                listener.onCurrencyChanged(false);
            }

            else if (i == 6) {
                listener.onCurrencyChanged(true);
            }
        }
    }

    /** header view */
    class HeaderViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener
    {

        private MyTextView title;

         HeaderViewHolder(View v) {
            super(v);

             title = v.findViewById(R.id.title);
        }

        @Override
        public void onClick(View view) {
            int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) {
                return;
            }
        }
    }

}
