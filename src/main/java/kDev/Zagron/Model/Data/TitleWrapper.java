/*
 * The wrapper's static nested TitleBody sends one title string under the JSON key Title.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class TitleWrapper {
    public static class TitleBody {
        @SerializedName("Title")
        private String title;

        public TitleBody(String title) {
            this.title = title;
        }
    }
}
