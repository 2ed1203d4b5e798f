/*
 * Checks that choosing a language or currency in the settings list restarts the home screen with
 * that choice applied. Every choice goes through choose: it opens settings from the drawer, taps a
 * row by position and returns the newly started home screen. The tests chain these calls, and each
 * one starts from the screen the previous call returned.
 */
package kDev.Zagron.Activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import kDev.Zagron.AppTestBase;
import kDev.Zagron.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SettingsActivityTest extends AppTestBase {

    /** Taps a row of the settings list (1-3 languages, 5 USD, 6 IQD) and opens the restarted home screen. */
    private static MainActivity choose(MainActivity main, int row) {
        SettingsActivity settings = open(SettingsActivity.class, drawer(main, R.string.settings));
        RecyclerView list = settings.findViewById(R.id.settings_list);
        // getChildAt only reaches rows already laid out, so this waits until the list holds more
        // than row children before indexing it.
        assertTrue(waitFor(() -> list.getChildCount() > row));
        list.getChildAt(row).findViewById(R.id.title).performClick();
        MainActivity restarted = open(MainActivity.class, nextStarted(settings));
        // Checked after the new home screen is built: settings must be finishing, not merely
        // covered by the restarted screen.
        assertTrue(settings.isFinishing());
        return restarted;
    }

    @Test
    public void arabicAndKurdishRestartTheScreensTranslatedRightToLeftAndEnglishTurnsThemBack() {
        MainActivity main = startApp();
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
        // Row 2 gives the screen held as arabic, whose decor view must now lay out right to left.
        MainActivity arabic = choose(main, 2);
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        assertNotNull(CategoryActivityTest.find(arabic, "الإعدادات"));
        // Each choice starts from the screen the previous one returned, so the drawer and settings
        // are reopened on the restarted activity.
        MainActivity kurdish = choose(arabic, 1);
        assertNotNull(CategoryActivityTest.find(kurdish, "ڕێکخستنەکان"));
        MainActivity english = choose(kurdish, 3);
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());
        assertNotNull(CategoryActivityTest.find(english, "Settings"));
    }

    @Test
    public void usdShowsPricesInDollars() {
        MainActivity main = startApp();
        // The empty basket total reads plain "0" before any choice; after row 5 the same view
        // reads "$0", so only the formatting changes, not the amount.
        assertEquals("0", ((TextView) main.findViewById(R.id.openBasket)).getText().toString());
        MainActivity restarted = choose(main, 5);
        assertEquals("$0", ((TextView) restarted.findViewById(R.id.openBasket)).getText().toString());
    }
}
