/*
 * Checks two screens opened from the drawer: the support page loads its text and picture, and the
 * suggestion form sends valid text to the test server while refusing empty or overlong text.
 */
package kDev.Zagron.Activity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import kDev.Zagron.AppTestBase;
import kDev.Zagron.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpAndSuggestionTest extends AppTestBase {

    @Test
    public void helpShowsTheSupportTextAndPicture() {
        HelpActivity help = open(HelpActivity.class, drawer(startApp(), R.string.ac_support));
        TextView text = help.findViewById(R.id.support_txt);
        // The text and the picture arrive asynchronously, so both are awaited.
        assertTrue(waitFor(() -> text.getText().toString().contains("Call us on 0750 000 0000")));
        ImageView picture = help.findViewById(R.id.image);
        assertTrue(waitFor(() -> picture.getDrawable() != null));
    }

    @Test
    public void suggestionIsSentAndKeptByTheServer() {
        SuggestProductActivity screen = open(SuggestProductActivity.class, drawer(startApp(), R.string.ac_suggest));
        ((EditText) screen.findViewById(R.id.suggestIdea)).setText("Pomegranate juice");
        screen.findViewById(R.id.sendIdea).performClick();
        assertTrue(waitFor(screen::isFinishing));
        assertTrue(server.suggestions().contains("Pomegranate juice"));
    }

    @Test
    public void emptyOrTooLongSuggestionIsNotSent() throws InterruptedException {
        SuggestProductActivity screen = open(SuggestProductActivity.class, drawer(startApp(), R.string.ac_suggest));
        // Counts the suggestions already kept so that only new ones change the result.
        int kept = server.suggestions().size();
        EditText name = screen.findViewById(R.id.suggestIdea);
        // Both an empty text and a 56-character text must be refused.
        for (String refused : new String[]{"", "x".repeat(56)}) {
            name.setText(refused);
            screen.findViewById(R.id.sendIdea).performClick();
        }
        // Allows about one second (20 rounds of 50 ms, on the main looper and in real time) for a
        // send that was wrongly accepted to finish the screen before the assertions check that it
        // did not.
        for (int i = 0; i < 20 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertFalse(screen.isFinishing());
        assertEquals(kept, server.suggestions().size());
    }
}
