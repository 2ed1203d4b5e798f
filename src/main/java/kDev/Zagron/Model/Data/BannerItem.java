package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Holder individual banner item.
 * <p></p>
 *
 */

public class BannerItem {
    /**
     * Both values are raw strings, and the image value is not resolved or checked here.
     */
    @SerializedName("Text")
    private String text;

    @SerializedName("Image")
    private String image;

    /**
     * Returns item  text.
     *
     * @return Holding item text.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns item image.
     *
     * @return Holding item image.
     */
    public String getImage() {
        return image;
    }
}
