package utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.text.HtmlCompat;

import com.cheelax.user.R;
import com.jalnoria.eber.components.ConfirmDialog;
import com.jalnoria.eber.components.CustomCircularProgressView;

import java.text.DateFormatSymbols;
import java.util.TimeZone;

/**
 * The app's one progress dialog, its toasts and message dialog, and the server's error and
 * message codes turned into text through the string resources error_code_N and message_code_N.
 */
public final class DialogUtils {
    private static Dialog progressDialog;

    private DialogUtils() {
    }

    /**
     * Does nothing for a finishing activity or while the dialog is already showing.
     */
    public static void showProgressDialog(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.circuler_progerss_bar_two);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        ((CustomCircularProgressView) progressDialog.findViewById(R.id.ivProgressBarTwo)).startAnimation();
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * For a request that failed on the way: the length is a Toast length, the text the failure's
     * message.
     */
    public static void showHttpErrorToast(Context context, int length, String message) {
        Toast.makeText(context, message, length).show();
    }

    /**
     * An unknown error code shows the generic "something went wrong".
     */
    public static void showErrorToast(int errorCode, Context context) {
        int id = context.getResources().getIdentifier("error_code_" + errorCode, "string", context.getPackageName());
        showToast(context.getString(id != 0 ? id : R.string.something_went_wrong), context);
    }

    /**
     * An empty message shows nothing; an unknown code shows the generic success text.
     */
    public static void showMessageToast(String messageCode, Context context) {
        if (TextUtils.isEmpty(messageCode)) {
            return;
        }
        int id = context.getResources().getIdentifier("message_code_" + messageCode, "string", context.getPackageName());
        showToast(context.getString(id != 0 ? id : R.string.text_done), context);
    }

    /**
     * A single-button message dialog that only closes.
     */
    public static void showErrorDialog(String message, Context context) {
        new ConfirmDialog(context, message) {
            @Override
            public void onConfirmed() {
            }
        }.show();
    }

    /**
     * Unit 1 is kilometres, any other value miles.
     */
    public static String getDistanceUnit(Context context, int unit) {
        return context.getString(unit == 1 ? R.string.text_km : R.string.text_mile);
    }

    /**
     * Runs of spaces and line breaks become one space, and the ends are trimmed.
     */
    public static String formatAddress(String address) {
        return address == null ? "" : address.replaceAll("\\s+", " ").trim();
    }

    public static void openDialer(Context context, String phoneNumber) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static Bitmap getBitmapFromVector(Context context, int drawableId) {
        return drawableToBitmap(AppCompatResources.getDrawable(context, drawableId));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * For example 1 gives "1st", 12 gives "12th" and 23 gives "23rd".
     */
    public static String getDayWithSuffix(int day) {
        if (day % 100 >= 11 && day % 100 <= 13) {
            return day + "th";
        }
        switch (day % 10) {
            case 1:
                return day + "st";
            case 2:
                return day + "nd";
            case 3:
                return day + "rd";
            default:
                return day + "th";
        }
    }

    /**
     * The short weekday name for an ISO day number, 1 for Monday to 7 for Sunday.
     */
    public static String getDayName(int day) {
        return new DateFormatSymbols().getShortWeekdays()[day % 7 + 1];
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static boolean isInvalidPhoneNumber(String phone, int maxLength, int minLength) {
        return phone.length() > maxLength || phone.length() < minLength;
    }

    /**
     * From Android 7 a file Uri may not leave the app, so the camera gets a FileProvider Uri.
     */
    public static boolean shouldUseFileProvider() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
