package kDev.Zagron.Model.address;

/**
 * Section object, holds id, name, label, tags and counts.
 * <p>
 */

public class Section {
    /**
     * The constructor does not set position, so it reads 0 until setPosition is called.
     */
    private int position;
    private int id;
    private String name;
    private String label;
    private String[] tags;
    private int[] counts;

    public Section(int id, String name, String label, String[] tags, int[] counts) {
        this.id = id;
        this.name = name;
        this.label = label;
        // The arrays are kept as passed, and the getters return those same arrays.
        this.tags = tags;
        this.counts = counts;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String[] getTags() {
        return tags;
    }

    public int[] getCounts() {
        return counts;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
