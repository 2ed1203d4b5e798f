/*
 * Image button that stores a URL and derives a video id from it.
 */
package kDev.Zagron.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class MyImageButtonView extends AppCompatImageButton {

    private String url;

    public MyImageButtonView(Context context) {
        super(context);
    }

    public MyImageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public String getYoutubeId() {
        String youtubeUrl = this.url;

        // The id is the text after the second-to-last slash, cut at the last "?" before the final
        // slash. For "a/b/ID?t=1/c" the steps remove "/c", then "a/b/", then "?t=1", leaving "ID".
        // Without those separators lastIndexOf returns -1 and substring throws, and a null url
        // throws NullPointerException.
        String id = youtubeUrl.replace(youtubeUrl.substring(youtubeUrl.lastIndexOf("/"), youtubeUrl.length()), "");
        id = id.replace(id.substring(0, id.lastIndexOf("/") + 1), "");
        id = id.replace(id.substring(id.lastIndexOf("?"), id.length()), "");

        return id;
    }
}
