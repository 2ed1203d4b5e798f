/*
 * Turns cart or order lines into display strings inside a DeliveryResult. Each line's quantity
 * times its cleaned price is summed exactly with BigDecimal, and AppUtils.getDeliveryFee decides
 * from that sum whether delivery is free. When delivery is not free, the fees argument, not the
 * looked-up fee, is what gets added and shown. AppUtils also uses cleanPrice and
 * stripCurrencySymbols when it formats and divides prices.
 */
package kDev.Zagron.Util;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;

import kDev.Zagron.Model.Data.OrderLine;
import kDev.Zagron.Model.Data.OrderItem;
import kDev.Zagron.R;

 public class PriceCalculator {

    public static DeliveryResult buildCartSummary(Context context, ArrayList<OrderItem> data, Double fees) {

        DeliveryResult result = new DeliveryResult();

        BigDecimal currentCart = new BigDecimal(0);

        for (int i = 0; i < data.size(); i++) {

            /** Find cost of the item ordered */

            OrderItem model = data.get(i);
            BigDecimal number = new BigDecimal(model.getNumbers());
            // A price such as "$3.50" cleans to "3.50", so two of them add 7.00; a price
            // containing two dots fails to parse and counts as 0.
            String productPrice = cleanPrice(model.getPrice());
            productPrice = productPrice.trim();
            BigDecimal price;
            try {
                 price = new BigDecimal(productPrice);
            } catch (Exception ex) {
                price = new BigDecimal(0);
            }


            BigDecimal productTotalCost = number.multiply(price);

            currentCart = currentCart.add(productTotalCost);
        }

        result.isEmpty = data.size() == 0;

        Double currentCartValue = currentCart.doubleValue();

        // Only decides free versus paid: a zero fee marks free delivery, otherwise fees is added
        // to the total.
        double deliveryFee = AppUtils.getDeliveryFee(context, currentCartValue);

        if (deliveryFee == 0) {
            result.isFreeDelivery = true;
            result.deliveryLabel = context.getString(R.string.free_delivery);
        } else {
            result.isFreeDelivery = false;
            currentCart = currentCart.add(new BigDecimal(fees));
            result.deliveryLabel = AppUtils.formatAmount(fees);
        }


        result.total = AppUtils.formatAmount(currentCart);
        // subtotal covers the items alone, before any delivery fee.
        result.subtotal = AppUtils.formatAmount(currentCartValue);
        return result;
    }


    /**
     * Same computation as buildCartSummary for OrderLine items, except that the total is formatted
     * from its double value.
     */
    public static DeliveryResult buildOrderSummary(Context context, ArrayList<OrderLine> data, Double fees) {

        DeliveryResult result = new DeliveryResult();

        BigDecimal currentCart = new BigDecimal(0);

        for (int i = 0; i < data.size(); i++) {

            /** Find cost of the item ordered */

            OrderLine model = data.get(i);
            BigDecimal number = new BigDecimal(model.getNumber());
            String productPrice = cleanPrice(model.getPrice());
            productPrice = productPrice.trim();
            BigDecimal price;
            try {
                price = new BigDecimal(productPrice);
            } catch (Exception ex) {
                price = new BigDecimal(0);
            }


            BigDecimal productTotalCost = number.multiply(price);

            currentCart = currentCart.add(productTotalCost);
        }

        result.isEmpty = data.size() == 0;

        Double currentCartValue = currentCart.doubleValue();

        double deliveryFee = AppUtils.getDeliveryFee(context, currentCartValue);

        if (deliveryFee == 0) {
            result.isFreeDelivery = true;
            result.deliveryLabel = context.getString(R.string.free_delivery);
        } else {
            result.isFreeDelivery = false;
            currentCart = currentCart.add(new BigDecimal(fees));
            result.deliveryLabel = AppUtils.formatAmount(fees);
        }


        result.total = AppUtils.formatAmount(currentCart.doubleValue());
        result.subtotal = AppUtils.formatAmount(currentCartValue);
        return result;
    }

    /**
     * removes the currency symbols from the price so that we can work with it
     */
    public static String cleanPrice(String price) {


        // Null or empty input yields "0"; input with no digits, such as "USD", yields an empty
        // string.
        if (price == null || price.length() == 0) {
            return "0";
        }

        StringBuilder sb = new StringBuilder();

        // Keeps only digits and every dot, dropping symbols, commas and spaces: "US$1,250.00"
        // becomes "1250.00".
        for (int x = 0; x < price.length(); x++) {
            if (price.charAt(x) == '.') {
                sb.append(String.valueOf(price.charAt(x)));
                continue;
            }

            if (price.charAt(x) >= '0'
                    && price.charAt(x) <= '9') {
                sb.append(String.valueOf(price.charAt(x)));
            }
        }

        return sb.toString();
    }

    /**
     * Longer marks are removed before the bare "$" so no letters are left behind: "US$5" becomes
     * "5", not "US5".
     */
    public static String stripCurrencySymbols(String format) {
        return format
                .replace("US$", "")
                .replace("us$", "")
                .replace("S$", "")
                .replace("s$", "")
                .replace("$", "");
    }

}
