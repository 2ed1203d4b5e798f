package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Holder category result response.
 * <p>
 */

public class CategoryList {
    @SerializedName("Category")
    private ArrayList<Category> category;

    @SerializedName("SubCategory")
    private ArrayList<SubCategory> subCategory;

    /**
     * Returns categories list.
     *
     * @return Holding categories list.
     */
    public ArrayList<Category> getCategory() {
        return category;
    }

    /**
     * Returns categories list size.
     *
     * @return Holding categories list size.
     */
    public int getCategoryCount() {
        // Throws NullPointerException when the Category key was absent, because the list is then
        // null.
        return category.size();
    }

    /**
     * Returns sub-categories list  .
     *
     * @return Holding sub-categories list.
     */
    public ArrayList<SubCategory> getSubCategory() {
        return subCategory;
    }

    /**
     * Returns sub-categories list size.
     *
     * @return Holding sub-categories list size.
     */
    public int getSubCategoryCount() {
        // Throws NullPointerException when the SubCategory key was absent, because the list is
        // then null.
        return subCategory.size();
    }

}
