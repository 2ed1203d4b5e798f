/*
 * Shows a set of saved lists in an ExpandableListView, with each list as a group and its products
 * as child rows. The caller's SparseArray is held by reference and changed in place. Groups are
 * always addressed by index with valueAt and removeAt, never by key. A header button either
 * collapses an expanded group or, on a collapsed one, opens a menu that sends every child's
 * product id to the basket or deletes the whole list. A child's remove button drops that product
 * and reports it to BasketActions. When the last product goes, the group is removed too. Each
 * local removal ends in notifyDataSetChanged, so every row is rebound.
 */
package kDev.Zagron.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import kDev.Zagron.Common.BasketActions;
import kDev.Zagron.Model.Data.ListEntry;
import kDev.Zagron.R;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Views.CustomButton;
import kDev.Zagron.Views.MyTextView;

public class BasketExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private BasketActions basketCallback;
    /**
     * Set to the group index of the child row most recently bound in getChildView.
     */
    private int currentGroup;
    private ExpandableListView listView;
    /**
     * Indexed by position, not key; removeAt shifts every later group down by one position.
     */
    private SparseArray<ListEntry> groups;

    public BasketExpandableAdapter(SparseArray<ListEntry> groups, Activity context,
                            BasketActions basketCallback, ExpandableListView listView) {
        this.groups = groups;
        this.context = context;
        this.basketCallback = basketCallback;
        this.listView = listView;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.valueAt(groupPosition).getChildCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.valueAt(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.valueAt(groupPosition).getChild(childPosition);
    }

    /**
     * Every group and child reports id 0, and hasStableIds returns false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.header_list_item, parent, false);
        }
        MyTextView listTitle = convertView.findViewById(R.id.list_title);

        ImageView moreOptions = convertView.findViewById(R.id.add_to_basket);

        // The icon is set only for groups that have children; for an empty group, the image stays
        // as the layout or a recycled view left it.
        if(groups.valueAt(groupPosition).getChildCount() > 0) {
            if(isExpanded)
                moreOptions.setImageResource(R.drawable.text_drawable_arrow_up);
            else
                moreOptions.setImageResource(R.drawable.ic_action_add_to_basket);
        }
        listTitle.setText(groups.valueAt(groupPosition).getLabel());

        // The tag is "listId#position", so list 17 at position 3 gives "17#3"; the click listener
        // reads only the part after '#'.
        moreOptions.setTag(groups.valueAt(groupPosition).getListId()+"#"+groupPosition);
        moreOptions.setOnClickListener(groupButtonListener);

        return convertView;
    }

    private View.OnClickListener groupButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String)v.getTag();
            String[] arrParts = tag.split("#");
            // The position comes from the tag, which is rewritten on each bind, so it matches the
            // group as last drawn.
            final int groupPosition = Integer.parseInt(arrParts[1]);
            final ListEntry group = groups.valueAt(groupPosition);
            // An expanded group's button only collapses it; the menu is offered only for collapsed
            // groups.
            if(listView.isGroupExpanded(groupPosition))
                listView.collapseGroup(groupPosition);
            else {
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.mylist_options, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Add-to-basket copies each child's product id in child order, so
                                // children 5 and 9 give {5, 9}, and sends them in one call; any
                                // other menu item deletes the list.
                                if(item.getItemId() == R.id.option_add_to_basket) {
                                    int[] ids = new int[group.getChildCount()];
                                    int counter = 0;
                                    for(ListEntry child : group.getChildren()) {
                                        ids[counter] = child.getProductId();
                                        counter++;
                                    }
                                    basketCallback.addToBasket(ids);
                                }
                                else {
                                    // Delete the list
                                    basketCallback.removeFromList(group.getListId(),0, 0, 1);
                                    // Later groups shift down here; notifyDataSetChanged then
                                    // rebinds their headers with updated tags.
                                    groups.removeAt(groupPosition);
                                    notifyDataSetChanged();
                                }
                                return false;
                            }
                        }
                );
            }
        }
    };

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        currentGroup = groupPosition;
        if(convertView == null) {

            convertView = LayoutInflater.from(this.context).inflate(R.layout.my_child_list, parent, false);
        }
        CircleImageView productImage = convertView.findViewById(R.id.img_product);
        MyTextView titleText = convertView.findViewById(R.id.title_product);
        MyTextView priceText = convertView.findViewById(R.id.txt_price);
        CustomButton removeButton = convertView.findViewById(R.id.remove_item);

        int listId = ((ListEntry) getGroup(groupPosition)).getListId();
        ListEntry product = (ListEntry) getChild(groupPosition, childPosition);
        loadImage(product.getPicture(), productImage);
        titleText.setText(product.getTitle());
        priceText.setText(context.getString(R.string.price) + ": " + product.getPrice());
        // childRemoveListener reads this tag by index as 0 listId, 1 productId, 2 group position,
        // 3 child position.
        removeButton.setCustomTag(new int[] {listId, product.getProductId(), groupPosition, childPosition});
        // A reused row may hold a button faded out by an earlier removal.
        removeButton.setAlpha(1);
        removeButton.setOnClickListener(childRemoveListener);
        return convertView;
    }

    private View.OnClickListener childRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int[] arr = ((CustomButton)v).getCustomTag();
            // The child is removed before the count check below, so the check sees the count after
            // removal.
            groups.valueAt(arr[2]).removeChild(arr[3]);
            v.animate().alpha(0).setDuration(500);
            // If that was the group's last product, the callback gets 1 as its third argument and
            // the group is dropped; otherwise it gets 0 there and the group stays.
            if(groups.valueAt(arr[2]).getChildCount() == 0) {
                basketCallback.removeFromList(arr[0], arr[1], 1, 0);
                groups.removeAt(arr[2]);
            }
            else {
                basketCallback.removeFromList(arr[0], arr[1], 0, 0);
            }
            // The rebind refreshes the positions stored in every remaining tag.
            notifyDataSetChanged();
        }
    };

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Glide loads the server URL as a bitmap, showing a half-size thumbnail first, center-cropped,
     * without a fade, and caching source data on disk. Both listener callbacks return false, so
     * Glide still updates the image view itself.
     */
    private void loadImage(String url, CircleImageView imageView) {
        Glide.with(this.context.getApplicationContext()).load(
                AppUtils.serverUrl(url))
                .asBitmap().thumbnail(0.5f).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                             boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target,
                               boolean isFirstResource) {
                return false;
            }
        }).into(imageView);

    }
}
