/*
 * Shows product categories in a RecyclerView, each row a title and an image sized from the screen
 * width. onCreateViewHolder and onBindViewHolder hand off to createCategoryViewHolder and
 * bindCategory, which read the list given to the constructor. A tap on the title or the image logs
 * the choice through AnalyticsTracker, then opens CategoryActivity with the category id and the
 * adapter position.
 */
package kDev.Zagron.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import kDev.Zagron.Activity.CategoryActivity;
import kDev.Zagron.Model.address.Category;
import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Views.MyTextView;
import kDev.Zagron.Common.AppFonts;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The adapter keeps this reference, reads it by index in bindCategory and onClick, and uses
     * its size as the item count, so callers that change the list must notify the adapter.
     */
    private ArrayList<Category> categories;

    public CategoryAdapter(Context context, ArrayList<Category> cats) {
        this.context = context;
        categories = cats;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_category, parent, false);
        // Each image is one third of the screen width wide and a fixed dimen tall, so a 1080 px
        // wide screen gives a width of 360 px.
        int[] size = getImageSize();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size[0], size[1]);
        int dimen = AppUtils.dimenToPx(R.dimen.margin_1, context);
        // The image gets margin_1 on the left, top and right, and no bottom margin.
        params.setMargins(dimen, dimen, dimen, 0);
        ImageView img_product = view.findViewById(R.id.img_product);
        img_product.setLayoutParams(params);
        // The top padding is a third of the width, cut to an int: for a 360 px width, (int)(360 *
        // 0.33) = 118 px.
        img_product.setPadding(0, (int) (size[0] * 0.33), 0, 0);
        return new CategoryViewHolder(view);
    }

    private int[] getImageSize() {
        int width = AppUtils.getScreenWidth(context) / 3;
        int height = AppUtils.dimenToPx(R.dimen.acc_main_cat_i_h, context);
        return new int[]{width, height};
    }

    public void bindCategory(CategoryViewHolder holder, int i) {
        holder.title.setText(categories.get(i).getName());
        loadImage(categories.get(i).getPicture(), holder.image);
    }

    private void loadImage(String url, final ImageView img) {
        // The application context ties the load to no single activity's lifecycle. The picture
        // value passes through AppUtils.serverUrl first, and dontAnimate shows the image without a
        // fade.
        Glide.with(context.getApplicationContext()).load(AppUtils.serverUrl(url)).centerCrop().dontAnimate().into(img);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MyTextView title;
        ImageView image;

        CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_product);
            title.setFont(AppFonts.face1);
            image = itemView.findViewById(R.id.img_product);
            title.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder that has no adapter position ignores the tap, which also keeps
            // categories.get from being called with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            // The same index, getAdapterPosition(), feeds the log entry, the catId extra and the position extra.
            AnalyticsTracker.getInstance().logCategorySelected(title.getText().toString(),
                    categories.get(getAdapterPosition()).getId());
            Intent intent = new Intent(context, CategoryActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("catId", categories.get(getAdapterPosition()).getId());
            intent.putExtra("position", getAdapterPosition());
            context.startActivity(intent);
        }
    }
}
