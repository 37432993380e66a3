/*
 * Checks the favourite-driver search screen against the backend's seeded drivers. Setup logs in on
 * a fresh session and opens the screen. Each test types a query and clicks search, then waits for
 * the list or the empty view, because results arrive only after the backend answers.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Session;

@RunWith(RobolectricTestRunner.class)
public class AddFavouriteDriverActivityTest {
    private AddFavouriteDriverActivity a;

    @Before
    public void setUp() {
        Session.fresh();
        Session.login();
        a = Robolectric.setupActivity(AddFavouriteDriverActivity.class);
    }

    /**
     * Sets the text before clicking so the click handler reads the new query from the field.
     */
    private void search(String text) {
        ((EditText) a.findViewById(R.id.etSearchDriver)).setText(text);
        a.findViewById(R.id.btnSearchDriver).performClick();
    }

    /** A search finds a seeded driver by name. */
    @Test
    public void searchDrivers() {
        search("ravi");
        RecyclerView list = a.findViewById(R.id.rcvFavouriteDriver);
        // Exactly one match is expected for this query, and its row's name view is read.
        Session.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Ravi Patel", ((TextView) list.getChildAt(0).findViewById(R.id.tvDriverName)).getText().toString());
    }

    /** A search that finds nothing shows the empty view. */
    @Test
    public void searchWithoutMatchShowsEmptyView() {
        search("nobody");
        View empty = a.findViewById(R.id.tvNoDriver);
        Session.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }
}
