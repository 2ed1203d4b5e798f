/*
 * Option with an id and title plus a local selected flag. Equality and hashing depend only on the
 * id.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class SelectableOption {
    @SerializedName("Id")
    private int id;
    @SerializedName("Title")
    private String title;
    /**
     * Unannotated, so Gson still uses the name selected.
     */
    private boolean selected;

    public SelectableOption(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Two options are equal when they are the same object or share an id. For example, a selected
     * and an unselected option both with id 3 compare equal, and titles are ignored.
     */
    @Override
    public boolean equals(Object other) {
        return super.equals(other) || (other instanceof SelectableOption && ((SelectableOption) other).getId() == getId());
    }

    /**
     * Returns the id, which stays consistent with equals because both use only the id.
     */
    @Override
    public int hashCode() {
        return id;
    }


}
