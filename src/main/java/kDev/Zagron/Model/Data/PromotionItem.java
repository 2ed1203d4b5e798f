package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Individual promotion item.
 * <p></p>
 */

public class PromotionItem implements Serializable {
    /**
     * Both fields are plain Strings, so the class serializes as declared with no extra work.
     */
    @SerializedName("Url")
    private String url;
    @SerializedName("Text")
    private String text;

    /**
     * Returns item url.
     *
     * @return Holding item url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns item text.
     *
     * @return Holding item text.
     */
    public String getText() {
        return text;
    }
}
