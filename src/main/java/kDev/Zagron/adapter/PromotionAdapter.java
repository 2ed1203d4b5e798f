/*
 * Lists promotions in a RecyclerView, each row a picture and a description from a PromotionItem.
 * Tapping the picture or the description opens DetailPromotionActivity with the promotion's url
 * and the description text now in the row.
 */
package kDev.Zagron.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import kDev.Zagron.Activity.Account.DetailPromotionActivity;
import kDev.Zagron.Model.Data.PromotionItem;
import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Views.MyTextView;

public class PromotionAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<PromotionItem> promotions;

    public PromotionAdapter(Context context, ArrayList<PromotionItem> p) {
        this.context = context;
        promotions = p;
    }

    public ArrayList<PromotionItem> getPromotions() {
        // This returns the adapter's own list reference, so changes made through it show once the
        // adapter is notified.
        return promotions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPromotionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindPromotion((PromotionViewHolder) holder, position);
    }

    public PromotionAdapter.PromotionViewHolder createPromotionViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.promotion_item, parent, false);

        return new PromotionViewHolder(v);
    }


    public void bindPromotion(PromotionAdapter.PromotionViewHolder holder, int position) {


        PromotionItem promotion = promotions.get(position);


        // The url field is both the image loaded here and the extra passed on a tap.
        loadImage(promotion.getUrl(), holder.image);

        holder.description.setText(promotion.getText());
    }

    private void loadImage(String url, ImageView img) {
        Glide.with(context.getApplicationContext())
                .load(AppUtils.serverUrl(url))
                .asBitmap().centerCrop().into(img);
    }


    @Override
    public int getItemCount() {
        return promotions.size();
    }

    class PromotionViewHolder extends RecyclerView.ViewHolder {
        /**
         * As a field initializer this exists before the constructor body registers it on both
         * views.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = PromotionViewHolder.this.getAdapterPosition();

                // A holder with no adapter position ignores the tap, which would otherwise pass -1
                // to promotions.get.
                if (position == RecyclerView.NO_POSITION)
                    return;

                Intent intent = new Intent(context, DetailPromotionActivity.class);

                // setFlags replaces all flags with NEW_TASK alone, which startActivity needs when
                // context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", promotions.get(position).getUrl());
                // The description comes from the row's text view, not the list, so it is the text
                // bindPromotion last set.
                intent.putExtra("des", description.getText().toString());
                context.startActivity(intent);
            }
        };
        MyTextView description;
        ImageView image;

        PromotionViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.txt_description);
            image = itemView.findViewById(R.id.image_item);
            description.setOnClickListener(clickListener);
            image.setOnClickListener(clickListener);
        }
    }
}
