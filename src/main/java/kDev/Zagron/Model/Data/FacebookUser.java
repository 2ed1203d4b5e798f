/*
 * Maps a Facebook user JSON result onto fields. It also builds a profile picture address from the
 * id and holds a picture-loaded flag set from outside.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Facebook login result.
 * <p></p>
 *
 */

public class FacebookUser {
    @SerializedName("id")
    private String id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("gender")
    private String gender;
    /**
     * A boxed Boolean, so it reads null until setPictureLoaded is called.
     */
    private Boolean pictureLoaded;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Inserts getId() into a fixed format string that asks for a 250 by 250 picture with redirect
     * off. A null id gives the text "null" in the address.
     */
    public String getPictureUrl() {
        return String.format("http://graph.facebook.com/v2.10/%s/picture?height=250&width=250&redirect=false",getId());
    }

    public void setPictureLoaded(Boolean pictureLoaded) {
        this.pictureLoaded = pictureLoaded;
    }

    public Boolean getPictureLoaded() {
        return pictureLoaded;
    }
}
