/*
 * Maps the synchronization response JSON onto fields by the exact key in each SerializedName, and
 * the getters only hand those fields back with no conversion. When a key is missing, boolean
 * fields read false, int fields read 0, and String, list and object fields read null. Callers must
 * therefore null-check the lists before they loop over them.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kDev.Zagron.Model.Api.Banner;
import kDev.Zagron.Model.address.Permission;

/**
 * Data object for the synchronization API response.
 */

public class DataResponse {

    @SerializedName("Session")
    private boolean session;

    @SerializedName("LastData")
    private int lastData;

    /**
     * This key starts with a lowercase letter, unlike most of its neighbours, and Gson matches key
     * case exactly.
     */
    @SerializedName("lastUpdate")
    private int lastUpdate;

    @SerializedName("UpdateDbCategory")
    private int updateDbCategory;

    @SerializedName("user_type")
    private String userType;

    @SerializedName("Units")
    private ArrayList<Unit> units;

    @SerializedName("Data")
    private ArrayList<Product> data;

    @SerializedName("Price_Delivery")
    private DeliveryPrice priceDelivery;

    /**
     * The exchange rate stays as raw text, so callers must parse it themselves and handle bad
     * input.
     */
    @SerializedName("usd_to_iqd")
    private String usdToIqd;

    @SerializedName("Time_Delivery")
    private int timeDelivery;

    @SerializedName("MyList")
    private ArrayList<IdTitle> myList;

    @SerializedName("BasicInfo")
    private ArrayList<DeliveryAddress> basicInfo ;

    @SerializedName("Banner")
    private ArrayList<Banner> banner;

    /**
     * The nested JSON object maps onto Permission, which holds its own version and alert keys.
     */
    @SerializedName("Version_Permission")
    private Permission versionPermission;

    /**
     * Reads false both when the server sends false and when the Session key is missing.
     */
    public boolean isSession() {
        return session;
    }

    public int getLastData() {
        return lastData;
    }

    public int getLastUpdate() {
        return lastUpdate;
    }

    public int getUpdateDbCategory() {
        return updateDbCategory;
    }

    public String getUserType() {
        return userType;
    }

    public ArrayList<Unit> getUnits() {
        return units;
    }

    public ArrayList<Product> getData() {
        return data;
    }

    public DeliveryPrice getPriceDelivery() {
        return priceDelivery;
    }

    public String getUsdToIqd() {
        return usdToIqd;
    }

    public int getTimeDelivery() {
        return timeDelivery;
    }

    public ArrayList<IdTitle> getMyList() {
        return myList;
    }

    public ArrayList<DeliveryAddress> getBasicInfo() {
        return basicInfo;
    }

    public ArrayList<Banner> getBanner() {
        return banner;
    }

    public Permission getVersionPermission() {
        return versionPermission;
    }
}
