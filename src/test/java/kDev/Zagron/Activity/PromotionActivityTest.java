/*
 * Checks the promotions path from the home drawer against the test server. The list must show one
 * promotion row. Tapping that row's description must start the detail screen with the row's image
 * path as the "url" extra and the same description text. Each step runs in the order a user would
 * take it.
 */
package kDev.Zagron.Activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import kDev.Zagron.Activity.Account.DetailPromotionActivity;
import kDev.Zagron.AppTestBase;
import kDev.Zagron.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PromotionActivityTest extends AppTestBase {

    @Test
    public void drawerListsTheServersPromotionsAndATapOpensTheDetail() {
        MainActivity main = startApp();
        PromotionActivity promotions = open(PromotionActivity.class, drawer(main, R.string.ac_deatal_promotion));
        RecyclerView list = promotions.findViewById(R.id.promotion_list);
        // waitFor keeps running the main looper, so the list fills once the server's reply is
        // handled; the test expects exactly one promotion row.
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        TextView text = list.getChildAt(0).findViewById(R.id.txt_description);
        assertEquals("Two boxes of water for the price of one.", text.getText().toString());

        text.performClick();
        Intent next = nextStarted(promotions);
        assertEquals("img/promo1.png", next.getStringExtra("url"));
        DetailPromotionActivity detail = open(DetailPromotionActivity.class, next);
        assertEquals(text.getText().toString(), ((TextView) detail.findViewById(R.id.txt_description)).getText().toString());
    }
}
