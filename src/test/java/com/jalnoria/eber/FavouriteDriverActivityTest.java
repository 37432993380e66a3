/*
 * Robolectric tests for the seeded user's favourite-driver list. setUp logs in and waits until the
 * single seeded favourite is laid out; one test reads that row's name, the other removes it and
 * checks both the empty-state view and the backend's own list.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;

import android.view.View;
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
public class FavouriteDriverActivityTest {
    private FavouriteDriverActivity a;
    private RecyclerView list;
    private JsonObject user;

    @Before
    public void setUp() {
        Session.fresh();
        user = Session.login();
        a = Robolectric.setupActivity(FavouriteDriverActivity.class);
        list = a.findViewById(R.id.rcvFavouriteDriver);
        // Rows load asynchronously, so reading before exactly one row exists would find an empty
        // or partial list.
        Session.waitFor(() -> list.getChildCount() == 1);
    }

    /** My seeded favourite driver is listed. */
    @Test
    public void seeFavouriteDrivers() {
        assertEquals("Ravi Patel", ((TextView) list.getChildAt(0).findViewById(R.id.tvDriverName)).getText().toString());
    }

    /** A removed driver is gone from the list and from the backend. */
    @Test
    public void removeFavouriteDriver() {
        list.getChildAt(0).findViewById(R.id.ivRemoveFavourite).performClick();
        View empty = a.findViewById(R.id.tvNoFavourite);
        Session.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        // The backend is asked directly, with the seeded user id and the token from login, so the
        // removal is known to have reached the server and not only the adapter.
        assertEquals(0, Backend.post("getFavouriteDrivers", "{\"user_id\":\"user_demo\",\"token\":\"" + user.get("token").getAsString() + "\"}")
                .getAsJsonArray("provider_list").size());
    }
}
