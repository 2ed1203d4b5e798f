/*
 * Fills a navigation drawer list from a DrawerModel, giving each row a title, an icon and an
 * action code. The constructor chooses the layout direction once from AppUtils.isArabicOrKurdish,
 * and each row gets it when inflated. bindDrawerItem stores the action code in the holder. The
 * holder's click listener reads that code at tap time to choose the activity, so a recycled row
 * opens the screen for the item it currently shows.
 */
package kDev.Zagron.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import kDev.Zagron.Activity.Account.AccountActivity;
import kDev.Zagron.Activity.Account.PaymentActivity;
import kDev.Zagron.Activity.AddressActivity;
import kDev.Zagron.Activity.HelpActivity;
import kDev.Zagron.Activity.LoginActivity;
import kDev.Zagron.Activity.PromotionActivity;
import kDev.Zagron.Activity.SettingsActivity;
import kDev.Zagron.Activity.SuggestProductActivity;
import kDev.Zagron.Model.Data.DrawerModel;
import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Common.AppFonts;

public class DrawerAdapter extends RecyclerView.Adapter {


    private DrawerModel model;
    private Context context;
    /**
     * This is read only in the constructor, so rows keep the direction found when the adapter was
     * built.
     */
    private boolean rtl;

    public DrawerAdapter(Context context, DrawerModel model) {
        this.context = context;
        this.model = model;
        this.rtl = AppUtils.isArabicOrKurdish(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDrawerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDrawerItem((DrawerViewHolder) holder, position);
    }

    public DrawerViewHolder createDrawerViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.profile_drawer_item, parent, false);
        // Each branch sets both layout and text direction, which fixes the row's direction instead
        // of leaving it to the layout file or the parent.
        if (rtl) {
            v.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            v.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            v.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        return new DrawerViewHolder(v);
    }

    public void bindDrawerItem(DrawerViewHolder holder, int i) {

        // getIconInfo gives at least two ints: index 0 is the action code the click switch reads,
        // and index 1 is the drawable resource for the icon.
        int iconInfo[] = model.getIconInfo(i);

        holder.text.setText(model.getTitle(i));

        holder.icon.setImageResource(iconInfo[1]);

        // This is set on every bind because the holder is reused for other positions and the click
        // listener reads this field.
        holder.actionCode = iconInfo[0];
    }

    @Override
    public int getItemCount() {
        return model.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Each id is the position itself, so it follows the row's place in the list, not the item.
        return position;
    }

    class DrawerViewHolder extends RecyclerView.ViewHolder {

        MyTextView text;
        ImageView icon;
        int actionCode;

        DrawerViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.profile_icon);
            text = v.findViewById(R.id.profile_text);
            text.setFont(AppFonts.face0);

            // clickListener is a field initializer, and those run before the constructor body, so
            // it is already set here.
            icon.setOnClickListener(clickListener);
            text.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;
                // Codes 0 to 8 each open one screen, and 3 and 8 both open HelpActivity. Any other
                // code falls back to LoginActivity, so intent is assigned on every path.
                switch (actionCode) {
                    case 0:
                        //login
                        intent = new Intent(context, LoginActivity.class);
                        break;
                    case 1:
                        //promo code
                        intent = new Intent(context, PromotionActivity.class);
                        break;
                    case 2:
                        //suggest
                        intent = new Intent(context, SuggestProductActivity.class);
                        break;
                    case 3:
                        //Q and A
                        intent = new Intent(context, HelpActivity.class);
                        break;
                    case 4:
                        //Setting
                        intent = new Intent(context, SettingsActivity.class);
                        break;
                    case 5:
                        //Account info
                        intent = new Intent(context, AccountActivity.class);
                        break;
                    case 6:
                        //Address
                        intent = new Intent(context, AddressActivity.class);
                        break;
                    case 7:
                        //Payment
                        intent = new Intent(context, PaymentActivity.class);
                        break;
                    case 8:
                        intent = new Intent(context, HelpActivity.class);
                        break;
                    default:
                        intent = new Intent(context, LoginActivity.class);
                }
                // context may not be an Activity, and starting an activity from another kind of
                // context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        };
    }
}
