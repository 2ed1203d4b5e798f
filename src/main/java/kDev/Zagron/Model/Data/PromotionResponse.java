package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Holder promotion data, response coming from server.
 * <p></p>
 *
 */

public class PromotionResponse {
    /**
     * Success reads false when absent, which is the same value as a failed request.
     */
    @SerializedName("Success")
    private boolean success;

    @SerializedName("Message")
    private String message;

    /**
     * This is null, not empty, when the PromotionItems key is missing, so check it before
     * iterating.
     */
    @SerializedName("PromotionItems")
    private ArrayList<PromotionItem> promotionItems;

    /**
     * Returns remote response status  .
     *
     * @return Holding remote response status.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns remote response message  .
     *
     * @return Holding remote response message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns remote response promotion items.
     *
     * @return Holding remote response promotion items.
     */
    public ArrayList<PromotionItem> getPromotionItems() {
        return promotionItems;
    }
}
