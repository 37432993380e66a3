/*
 * Checks the redeem screen for a rider holding 60 points: the points shown with their history,
 * points turned into wallet money, and a refusal when too many are asked for. setUp builds a plain
 * auth JSON for direct backend reads. It then waits until the points text reads 60, so every test
 * starts from the loaded value.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Backend;
import support.Session;

@RunWith(RobolectricTestRunner.class)
public class RedeemActivityTest {
    private String auth;
    private RedeemActivity screen;

    @Before
    public void setUp() {
        Session.fresh();
        JsonObject user = Session.login();
        auth = "{\"user_id\":\"" + user.get("_id").getAsString() + "\",\"token\":\"" + user.get("token").getAsString() + "\"}";
        screen = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        Session.waitFor(() -> text(R.id.tvRedeem).equals(screen.getString(R.string.text_points, 60)));
    }

    /** The screen shows the points, their history and the redeem action. */
    @Test
    public void seePointsAndHistory() {
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rcvRedeemPointData)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSubmitRedeem).getVisibility());
    }

    /** 50 points become 50 in the wallet (value 1 each, as the settings say). */
    @Test
    public void turnPointsIntoWalletMoney() {
        redeem("50");
        // 60 - 50 leaves 10 points, and at one unit per point the wallet goes from 150 to 200.
        Session.waitFor(() -> text(R.id.tvRedeem).equals(screen.getString(R.string.text_points, 10)));
        assertEquals(10, Backend.post("getRedeemHistory", auth).get("total_redeem_point").getAsInt());
        assertEquals(200, Backend.post("getCards", auth).get("wallet").getAsDouble(), 0);
    }

    /** More points than the user has are refused on the screen. */
    @Test
    public void morePointsThanHeldAreRefused() {
        // 61 is one point over the 60 held. The warning shows on the screen, and the backend still
        // reports 60.
        redeem("61");
        assertEquals(screen.getString(R.string.text_insufficient_redeem_points), text(R.id.tvRedeemWarning));
        assertEquals(60, Backend.post("getRedeemHistory", auth).get("total_redeem_point").getAsInt());
    }

    private void redeem(String points) {
        // Tap, type the points, then tap again to submit.
        screen.findViewById(R.id.tvSubmitRedeem).performClick();
        ((EditText) screen.findViewById(R.id.etWalletAmount)).setText(points);
        screen.findViewById(R.id.tvSubmitRedeem).performClick();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
