/*
 * Holds one section's id, image, label and the parallel name and id arrays of its sub-categories,
 * plus a position set after construction.
 */
package kDev.Zagron.Model.address;

/**
 * Section object, holds id, image, label, sub-category names and ids.
 * <p>
 */

public class Section {
    /**
     * The constructor does not set this, so it reads 0 until setPosition is called.
     */
    private int position;
    private int id;
    private String image;
    private String label;
    private String[] subCategoryNames;
    private int[] subCategoryIds;

    /**
     * Stores the array references as given, so later changes by the caller show through the
     * getters. Nothing checks that both arrays have the same length.
     */
    public Section(int id, String image, String label, String[] subCategoryNames, int[] subCategoryIds) {
        this.id = id;
        this.image = image;
        this.label = label;
        this.subCategoryNames = subCategoryNames;
        this.subCategoryIds = subCategoryIds;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLabel() {
        return label;
    }

    public String[] getSubCategoryNames() {
        return subCategoryNames;
    }

    public int[] getSubCategoryIds() {
        return subCategoryIds;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
