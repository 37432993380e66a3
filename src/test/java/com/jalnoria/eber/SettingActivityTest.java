/*
 * Drives the settings screen under Robolectric against the support backend. Each test starts from
 * a fresh session, logs in, grants contact access and opens the screen, then waits until its
 * emergency-contact list has loaded at least one row. Tests act through views and dialogs and
 * check the result in two places: on the screen, and through a direct backend call made with the
 * same token. Many tests then reopen the screen to show the value was stored and read back, not
 * only held by the old instance. The helpers lay the lists out by hand so that their row views
 * exist to be found.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cheelax.user.R;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import support.Backend;
import support.Session;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The screen under test. Each call to open() replaces it, so the helpers always read the
     * newest instance.
     */
    private SettingActivity a;
    /**
     * Token from the login in setUp. contacts() and the direct addEmergencyContact calls send it,
     * so they act on the same account the screen edits.
     */
    private String token;

    @Before
    public void setUp() {
        // Reset comes before login, so no data or stored preferences from an earlier test carry
        // into this one.
        Session.fresh();
        token = Session.login().get("token").getAsString();
        // Granted before the screen is built, so the add-contact flow goes straight to the contact
        // picker rather than stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        open();
    }

    private void open() {
        a = Robolectric.buildActivity(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        // The contacts arrive asynchronously after setup. Every test that reads rows relies on
        // this wait having seen at least one.
        Session.waitFor(() -> list().getAdapter().getItemCount() > 0);
    }

    /**
     * Looked up on every call because the activity changes each time the screen is reopened.
     */
    private RecyclerView list() {
        return a.findViewById(R.id.rcvEmergencyContact);
    }

    /**
     * Measuring and laying the list out at 480 by 2000 px makes the RecyclerView create and bind
     * its rows. position is a child index, which matches the adapter position here because the
     * list starts at the top with no scrolling.
     */
    private View row(int position, int id) {
        list().measure(0, 0);
        list().layout(0, 0, 480, 2000);
        return list().getChildAt(position).findViewById(id);
    }

    /**
     * Reads the contacts straight from the backend for user_demo, bypassing the screen, so
     * assertions see what was actually saved.
     */
    private JsonArray contacts() {
        return Backend.post("getAllEmergencyContacts", "{\"user_id\":\"user_demo\",\"token\":\"" + token + "\"}")
                .getAsJsonArray("emergency_contact_data");
    }

    /**
     * The add button first shows a confirmation dialog. Only its yes button goes on, either to the
     * picker or to the refusal toast.
     */
    private void addContactTapped() {
        a.findViewById(R.id.btnAddContact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    /** The sound switches (shown below Android 8 only) keep what the user chose. */
    @Test
    public void soundSwitches() {
        // The notification section is hidden on the SDK these tests run on, yet the switch inside
        // it can still be clicked and its preference written.
        assertEquals(View.GONE, a.findViewById(R.id.llNotification).getVisibility());
        a.findViewById(R.id.switchTripStatusSound).performClick();
        assertFalse(PreferenceHelper.getInstance(a).isTripRequestAcceptOrCancelSound());
        // Reopening proves the switch state is read back from PreferenceHelper and not just left
        // on the old view.
        open();
        assertFalse(((android.widget.Checkable) a.findViewById(R.id.switchTripStatusSound)).isChecked());
    }

    /** Only English and French are offered; French is saved and the app restarts from the splash reading French. */
    @Test
    public void changeLanguage() {
        a.findViewById(R.id.llLanguage).performClick();
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.rcvLanguage);
        // The dialog's list has no row views until it is measured and laid out.
        languages.measure(0, 0);
        languages.layout(0, 0, 480, 800);
        assertEquals(2, languages.getAdapter().getItemCount());
        assertEquals("English", ((TextView) languages.getChildAt(0)).getText().toString());
        View french = languages.getChildAt(1);
        assertEquals("Français", ((TextView) french).getText().toString());
        // A DOWN and an UP event are sent 50 ms apart at one point, 5 px inside the top of the
        // French row, so the touch is a tap on that row.
        float y = french.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        languages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        languages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals("fr", PreferenceHelper.getInstance(a).getLanguageCode());
        // Choosing a language finishes settings and starts the splash screen, so the app restarts.
        assertTrue(a.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Granted so the rebuilt splash is not held up by the notification request and routes the
        // logged-in user on to the main drawer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainDrawerActivity.class.getName(), SplashScreenActivityTest.next(splash));
        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // The drawer's settings label reads in French, which shows the saved code "fr" is applied
        // after the restart.
        assertEquals("Paramètres", ((TextView) main.findViewById(R.id.drawer_settings)).getText().toString());
    }

    /** Tapping the language's name itself opens the language list too; a box ticked there stays ticked when its row is bound again. */
    @Test
    public void languageNameOpensLanguages() {
        a.findViewById(R.id.tvLanguage).performClick();
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.rcvLanguage);
        languages.layout(0, 0, 480, 800);
        languages.getChildAt(1).performClick();
        // Forcing a rebind and a fresh layout makes each row be bound again. Both boxes staying
        // ticked shows the state is held by the adapter, not only by the row view that was
        // clicked.
        languages.getAdapter().notifyDataSetChanged();
        languages.measure(0, 0);
        languages.layout(0, 0, 480, 800);
        assertTrue(((CheckBox) languages.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) languages.getChildAt(1)).isChecked());
    }

    /** The emergency contacts are listed, with the note while fewer than five. */
    @Test
    public void seeEmergencyContacts() {
        // One contact is seeded. With 1 of at most 5, the note about the limit is shown.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Asha Rider", ((TextView) row(0, R.id.tvContactName)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvMaxContacts).getVisibility());
    }

    /** A contact picked from the phone's contacts is added with its number cleaned. */
    @Test
    public void addEmergencyContact() {
        addContactTapped();
        // Tapping add and yes must start a contact pick intent; this is consumed here so its
        // result can be delivered back.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://com.android.contacts/data/7");
        RoboCursor cursor = new RoboCursor();
        // The cursor registered for the picked URI supplies a name, a has-number flag of "1" and
        // the raw number "98-222 33333".
        cursor.setColumnNames(Arrays.asList(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.CommonDataKinds.Phone.DATA));
        cursor.setResults(new Object[][]{{"Ravi Kin", "1", "98-222 33333"}});
        shadowOf(a.getContentResolver()).setCursor(picked, cursor);
        // Delivers the pick as an activity result carrying the picked URI, which the screen then
        // queries through its content resolver.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Session.waitFor(() -> list().getAdapter().getItemCount() == 2);
        // The seeded contact plus the new one make two. The dash and space are stripped, so
        // "98-222 33333" is stored as "9822233333".
        assertEquals("9822233333", contacts().get(1).getAsJsonObject().get("phone").getAsString());
        // Reopening shows the new name comes from the saved list, not from the pick itself.
        open();
        assertEquals("Ravi Kin", ((TextView) row(1, R.id.tvContactName)).getText().toString());
    }

    /** A removed contact leaves the list and the account. */
    @Test
    public void removeEmergencyContact() {
        row(0, R.id.ivDeleteContact).performClick();
        // The removal is asynchronous, so the wait is on the list emptying. The backend is then
        // checked for zero contacts.
        Session.waitFor(() -> list().getAdapter().getItemCount() == 0);
        assertEquals(0, contacts().size());
    }

    /** Turning off "always share ride details" is kept for the contact. */
    @Test
    public void alwaysShareRideDetails() {
        row(0, R.id.switchShareRideDetail).performClick();
        // Polls the backend until the contact's flag reads 0, since saving happens asynchronously
        // after the click.
        Session.waitFor(() -> contacts().get(0).getAsJsonObject().get("is_always_share_ride_detail").getAsInt() == 0);
        open();
        // After reopening, the switch is bound from the stored flag and shows unchecked.
        assertFalse(((android.widget.Checkable) row(0, R.id.switchShareRideDetail)).isChecked());
    }

    /** A sixth emergency contact is refused. */
    @Test
    public void sixthContactRefused() {
        // i runs from 2 to 5 and adds four contacts, C2 to C5 with phones 9811111112 to
        // 9811111115. With the seeded one, the account holds five.
        for (int i = 2; i <= 5; i++) {
            Backend.post("addEmergencyContact", "{\"user_id\":\"user_demo\",\"token\":\"" + token + "\",\"name\":\"C" + i
                    + "\",\"phone\":\"981111111" + i + "\",\"is_always_share_ride_detail\":1}");
        }
        // Reopened so the screen loads all five. At five the limit note is hidden.
        open();
        assertEquals(View.GONE, a.findViewById(R.id.tvMaxContacts).getVisibility());
        addContactTapped();
        assertEquals(a.getString(R.string.msg_add_max_5_contact), ShadowToast.getTextOfLatestToast());
        // The refusal toast appears and no picker is started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
