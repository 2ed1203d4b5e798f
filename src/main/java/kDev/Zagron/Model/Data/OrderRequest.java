/*
 * Wraps a single order id so Gson sends it under the OrderId key.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class OrderRequest {
    @SerializedName("OrderId")
    private int orderId;

    public OrderRequest(int orderId) {
        this.orderId = orderId;
    }
}
