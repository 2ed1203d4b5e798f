/*
 * Request body pairing two integer lists under lists_id and items_id. The lists are stored by
 * reference, so later caller changes show in the JSON.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListItemIds {
    @SerializedName("lists_id")
    private ArrayList<Integer> listsId;
    @SerializedName("items_id")
    private ArrayList<Integer> itemsId;

    public ListItemIds(ArrayList<Integer> listsId, ArrayList<Integer> itemsId) {
        this.listsId = listsId;
        this.itemsId = itemsId;
    }
}
