/*
 * Exercises the profile screen for the logged-in demo rider: viewing and editing with OTP and
 * password confirmation, changing the password and photo, a refused photo permission, deleting the
 * account, and two empty-input refusals. Each test starts a fresh session and opens the screen.
 * The first toolbar-icon tap switches to editing; a second tap saves, which asks for the current
 * password in a dialog. Results are checked either by reopening the screen or by logging in
 * directly against the backend.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.cheelax.user.R;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import support.Backend;
import support.Session;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private ProfileActivity a;

    @Before
    public void setUp() {
        Session.fresh();
        Session.login();
        open();
    }

    private void open() {
        // Also called after a save, to open a new screen and read the stored values back.
        a = Robolectric.buildActivity(ProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
    }

    private EditText field(int id) {
        return a.findViewById(id);
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Fills the current-password field of the latest dialog and presses yes. The dialog is
     * returned so a caller can check whether it stayed open.
     */
    private Dialog confirm(String password) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etCurrentPassword)).setText(password);
        d.findViewById(R.id.btnYes).performClick();
        return d;
    }

    /**
     * Editing must already be on: this toolbar tap saves, the password dialog is confirmed, and
     * the test waits for the screen to finish, which marks a successful save.
     */
    private void saveAndWait(String password) {
        tap(R.id.ivToolbarIcon);
        confirm(password);
        Session.waitFor(a::isFinishing);
    }

    /**
     * Logs in straight through the backend with +91; the reply's success flag shows whether the
     * phone and password pair is accepted.
     */
    private static JsonObject login(String phone, String password) {
        return Backend.post("login", "{\"email\":\"" + phone + "\",\"password\":\"" + password + "\",\"country_phone_code\":\"+91\"}");
    }

    /** The profile opens read-only with the signed-in user's details. */
    @Test
    public void viewProfile() {
        assertEquals("Demo", field(R.id.etProfileFirstName).getText().toString());
        assertEquals("demo@rider.localhost", field(R.id.etProfileEmail).getText().toString());
        assertEquals("9876543210", field(R.id.etProfileContactNumber).getText().toString());
        assertEquals("+91", ((android.widget.TextView) a.findViewById(R.id.tvProfileCountryCode)).getText().toString());
        assertFalse(field(R.id.etProfileFirstName).isEnabled());
    }

    /** A new name, e-mail and phone (checked by OTP) are saved after the current password, and shown again. */
    @Test
    public void editAndSaveProfile() {
        // With phone verification on, a changed number needs an OTP before the password dialog
        // appears.
        PreferenceHelper.getInstance(a).setPhoneVerificationRequired(true);
        tap(R.id.ivToolbarIcon);
        field(R.id.etProfileFirstName).setText("Neha");
        field(R.id.etProfileEmail).setText("neha@rider.test");
        field(R.id.etProfileContactNumber).setText("9800000001");
        tap(R.id.ivToolbarIcon);
        // The OTP dialog appears after the save tap. The code is the digits of the first SMS the
        // outbox holds for the new number.
        Session.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etOtpCode) != null);
        String sms = Backend.post("outbox", "{\"to\":\"+919800000001\"}").getAsJsonArray("outbox").get(0).getAsJsonObject().get("body").getAsString();
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.etOtpCode)).setText(sms.replaceAll("\\D", ""));
        otp.findViewById(R.id.btnYes).performClick();
        // The password dialog comes up only after the OTP has been accepted.
        Session.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etCurrentPassword) != null);
        confirm(Session.PASSWORD);
        Session.waitFor(a::isFinishing);
        open();
        assertEquals("Neha", field(R.id.etProfileFirstName).getText().toString());
        assertEquals("neha@rider.test", field(R.id.etProfileEmail).getText().toString());
        assertEquals("9800000001", field(R.id.etProfileContactNumber).getText().toString());
        // The new number logs in with the old password, which shows the number change reached the
        // backend.
        assertTrue(login("9800000001", Session.PASSWORD).get("success").getAsBoolean());
    }

    /** A changed password is the one accepted at the next login. */
    @Test
    public void changePassword() {
        tap(R.id.ivToolbarIcon);
        // The change-password control is used while editing; saveAndWait then confirms with the
        // old password.
        tap(R.id.btnChangePassword);
        field(R.id.etNewPassword).setText("newpass1");
        saveAndWait(Session.PASSWORD);
        assertFalse(login(Session.PHONE, Session.PASSWORD).get("success").getAsBoolean());
        assertTrue(login(Session.PHONE, "newpass1").get("success").getAsBoolean());
    }

    /** A gallery photo goes through the cropper, is previewed once compressed and is uploaded on save. */
    @Test
    public void changePhoto() throws Exception {
        // Both permissions are granted, so choosing the gallery starts the picker without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        tap(R.id.ivToolbarIcon);
        tap(R.id.ivProfileImage);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x30 PNG gives the 4:3 shape that the preview check below relies on.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper's own result code and intent are passed back to the profile screen.
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ImageView preview = a.findViewById(R.id.ivProfileImage);
        // Polls until the preview is a bitmap with width*3 == height*4 (40*3 == 30*4), which holds
        // even if compression scales the picture.
        Session.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() * 3 == ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight() * 4);
        saveAndWait(Session.PASSWORD);
        // A non-empty picture field after login shows the photo was uploaded with the save.
        assertNotEquals("", login(Session.PHONE, Session.PASSWORD).getAsJsonObject("user").get("picture").getAsString());
    }

    /** Camera allowed but photos refused for good: the app settings are offered instead of asking again. */
    @Test
    public void photosRefusedOffersSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        tap(R.id.ivToolbarIcon);
        tap(R.id.ivProfileImage);
        // This is the request made when the image was tapped. The answer is given by hand: camera
        // granted, photos denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The same request object is still the latest one, so no second permission request was
        // made.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        assertEquals(a.getString(R.string.msg_permission_notification), SplashScreenActivityTest.message(ShadowDialog.getLatestDialog()));
    }

    /** A deleted account leaves for the landing screen and is refused at login. */
    @Test
    public void deleteAccount() {
        // Deleting asks twice: first a yes in one dialog, then the current password in a second.
        tap(R.id.tvDeleteAccount);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        confirm(Session.PASSWORD);
        Session.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(login(Session.PHONE, Session.PASSWORD).get("success").getAsBoolean());
    }

    /** An empty first name is refused before anything is sent. */
    @Test
    public void emptyFirstNameRefused() {
        tap(R.id.ivToolbarIcon);
        field(R.id.etProfileFirstName).setText("");
        tap(R.id.ivToolbarIcon);
        assertEquals(a.getString(R.string.msg_enter_name), field(R.id.etProfileFirstName).getError().toString());
        // A null latest dialog shows that the password dialog never opened.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** An empty current password keeps the confirm dialog open with a hint. */
    @Test
    public void emptyConfirmPasswordRefused() {
        // Two toolbar taps with no changes: the first enters editing, the second goes straight to
        // the password dialog.
        tap(R.id.ivToolbarIcon);
        tap(R.id.ivToolbarIcon);
        assertTrue(confirm("").isShowing());
        assertEquals(a.getString(R.string.msg_enter_password), ShadowToast.getTextOfLatestToast());
    }
}
