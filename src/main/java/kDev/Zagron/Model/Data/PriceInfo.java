package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

import kDev.Zagron.Util.GsonHelper;

/**
 * Price information holder request.
 * <p></p>
 *
 */

public class PriceInfo {
    @SerializedName("total")
    private double total;
    @SerializedName("location")
    private String location;
    /**
     * Login is nested as a JSON object under the Login key.
     */
    @SerializedName("Login")
    private LoginRequest login;

    /**
     * PriceInfo constructor method.
     *
     * @param totalText price text total, may contain thousands separators.
     * @param location holding area name.
     * @param login Holding user login data.
     */

    public PriceInfo(String totalText, String location, LoginRequest login) {
        // Only commas are stripped, so "1,250.50" becomes 1250.5. A null totalText throws
        // NullPointerException, and other non-numeric text throws NumberFormatException.
        this.total = Double.parseDouble(totalText.replaceAll(",",""));
        this.location = location;
        this.login = login;
    }

    public String toJson(){
        return GsonHelper.toJson(this);
    }
}
