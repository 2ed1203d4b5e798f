package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Device information holder request.
 * <p></p>
 *
 */

public class DeviceRequest {
    /**
     * This is a request body only, sent under the Device and Phone keys exactly as passed.
     */
    @SerializedName("Device")
    private String device;

    @SerializedName("Phone")
    private String phone;

    /**
     * DeviceRequest constructor.
     *
     * @param device device name text.
     * @param phone  user phone number.
     */

    public DeviceRequest(String device, String phone) {
        this.device = device;
        this.phone = phone;
    }
}
