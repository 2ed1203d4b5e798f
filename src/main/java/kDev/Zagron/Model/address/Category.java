/*
 * A category with an id, a name and a picture string, all set by the constructor and only read
 * afterwards.
 */
package kDev.Zagron.Model.address;

public class Category {
    private int id;
    private String name;
    private String picture;

    public Category(int id, String name, String picture) {
        this.id = id;
        this.name = name;
        this.picture = picture;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }
}
