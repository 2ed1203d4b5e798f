/*
 * Mutable summary that PriceCalculator fills: empty and free-delivery flags plus a formatted
 * label, subtotal and total.
 */
package kDev.Zagron.Util;

public class DeliveryResult {

    public boolean isEmpty = true;
    public boolean isFreeDelivery = false;
    public String deliveryLabel = "";
    public String subtotal = "";
    public String total = "";
}
