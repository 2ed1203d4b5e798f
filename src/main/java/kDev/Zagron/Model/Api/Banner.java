/*
 * Holds one banner as read from or written to JSON by Gson. Every field is set once in the
 * constructor and is only exposed through getters, so an instance never changes after it is built.
 */
package kDev.Zagron.Model.Api;

import com.google.gson.annotations.SerializedName;

public class Banner {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private String image;
    @SerializedName("link")
    private String link;
    /**
     * This is a sort key carried as given. Nothing in this class orders banners by it.
     */
    @SerializedName("sort")
    private int sort;

    public Banner(int id, String title, String image, String link, int sort) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.link = link;
        this.sort = sort;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public int getSort() {
        return sort;
    }


}
