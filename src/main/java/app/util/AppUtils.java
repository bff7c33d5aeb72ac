/*
 * Static Android helpers shared across screens: bitmap conversion, dial, share and clipboard
 * intents, HTML and text formatting, string lookup by code, and dialogs and toasts. The only
 * shared state is the blocking progress spinner. showProgress stores the dialog and its spinner
 * view in two static fields, and dismissProgress stops the spinner, dismisses the dialog and
 * clears both fields, so the two calls are meant to be made in pairs. The code-based messages
 * build a resource name such as "error_code_451", resolve it with getIdentifier, and pass the text
 * to showToast.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;

import com.easy.customer.MainActivity;
import com.easy.customer.components.CustomCircularProgressView;

import java.util.TimeZone;

import production.easy.customer.R;

public class AppUtils {
    /**
     * At most one progress dialog is held at a time. showProgress returns early while it is
     * showing, and dismissProgress resets this field and progressView to null.
     */
    private static Dialog progressDialog;
    private static CustomCircularProgressView progressView;

    /**
     * Requires a drawable resource with a positive intrinsic width and height, because the bitmap
     * is created at exactly that size. For drawables without one, drawableToBitmap falls back to a
     * 1x1 bitmap.
     */
    public static Bitmap getDrawableBitmap(Context context, int drawableId) {
        Drawable mDrawable = AppCompatResources.getDrawable(context, drawableId);
        Bitmap mBitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        // A drawable's bounds start empty, so without setBounds to the full canvas the draw call
        // would paint nothing into the bitmap.
        mDrawable.setBounds(0, 0, mCanvas.getWidth(), mCanvas.getHeight());
        mDrawable.draw(mCanvas);

        return mBitmap;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call, so
     * no call permission is involved.
     */
    public static void dialPhone(String phone, Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * Puts the text on the clipboard as plain text with the label "Copied", then shows a toast
     * that repeats the copied text.
     */
    public static void copyToClipboard(String toCopy, Context context)
    {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied", toCopy);
        clipboard.setPrimaryClip(clip);
        showToast(toCopy + " copied to clipboard!!", context);
    }

    /**
     * Returns null for null input and reuses the existing bitmap of a BitmapDrawable. Everything
     * else, including a BitmapDrawable with no bitmap, is drawn into a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables such as plain colors report -1 for their intrinsic size, and createBitmap
        // rejects sizes of zero or less. A 1x1 bitmap still captures their single color.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap =
                    Bitmap.createBitmap(
                            1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap =
                    Bitmap.createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Html.fromHtml(String) is deprecated from API 24 (N). FROM_HTML_MODE_LEGACY keeps the same
     * parsing on those versions.
     */
    public static Spanned fromHtml(String source) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(source);
        }
        return result;
    }

    /**
     * The %100 check sends 11, 12, 13, 111 and the like to "th". Otherwise the last digit decides:
     * 1 gives "1st", 22 gives "22nd", 103 gives "103rd" and 14 gives "14th". Java's % keeps the
     * sign, so -1 falls to the default and gives "-1th".
     */
    public static String ordinalSuffix(int value) {
        if (value % 100 >= 11 && value % 100 <= 13) {
            return value + "th";
        }
        switch (value % 10) {
            case 1:
                return value + "st";
            case 2:
                return value + "nd";
            case 3:
                return value + "rd";
            default:
                return value + "th";
        }
    }

    /**
     * Returns the ID of the device's current default zone, in the form "Europe/London".
     */
    public static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    public static void dismissProgress() {
        // A dialog closed before it was drawn never detaches its spinner, which would keep animating.
        if (progressView != null) progressView.stop();
        // dismiss runs only when both fields are set, and any exception it throws is logged. The
        // finally block clears both fields in every case, so the next showProgress builds a new
        // dialog.
        try {
            if (progressDialog != null && progressView != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            Logger.logException("Utils", e);
        } finally {
            progressDialog = null;
            progressView = null;
        }
    }

    public static boolean isNougatOrAbove() {
        // Greater than M (API 23) is the same test as API 24 (N) or higher.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * Both sides are measured after trimming, and min and max are both allowed. With min 3, the
     * text "  ab  " trims to length 2 and counts as out of range. A null text throws.
     */
    public static boolean isLengthOutOfRange(String text, int min, int max) {
        return text.trim()
                .length() < min || text.trim()
                .length() > max;
    }

    private static void dismissOnClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissOnInfoClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Keeps the first len/2 characters, rounded down, and replaces the rest with stars. "12345"
     * has keep 2 and gives "12***", a single character becomes "*", and an empty string stays
     * empty.
     */
    public static String maskHalf(String str) {
        int len = str.length();
        int keep = len / 2;

        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i >= keep) {
                masked.append("*");
            } else {
                masked.append(str.charAt(i));
            }
        }

        return masked.toString();
    }

    /**
     * Does nothing for a null or empty number. Otherwise it shows a chooser titled by
     * text_call_via, so the user picks which dialer app opens.
     */
    public static void dialViaChooser(Context mContext, String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.text_call_via)));
        }
    }

    /**
     * Sends path as plain text with title as the subject, always through a chooser titled "Share".
     */
    public static void share(String path, String title, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, path);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Skips when a dialog is already showing, and also when the activity is finishing, since its
     * window can no longer host a new dialog.
     */
    public static void showProgress(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing()) return;
        if (!activity.isFinishing()) {
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.circuler_progerss_bar_two);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressView = progressDialog.findViewById(R.id.ivProgressBarTwo);
            progressView.restart();
            // Non-cancelable, full height, with a transparent background and no dimming. It blocks
            // back presses and touches until dismissProgress while showing only the spinner, which
            // was restarted just above.
            progressDialog.setCancelable(false);
            WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            progressDialog.getWindow().setAttributes(layoutParams);
            progressDialog.getWindow().setDimAmount(0);
            progressDialog.show();
        }
    }

    /**
     * Builds a new cancelable dialog from dialog_error on every call, fills in the title and
     * message, and closes on the bt_close button. The WRAP_CONTENT size starts from a copy of the
     * window's own attributes and is applied after show(), so it is the last layout set on the
     * window.
     */
    public static void showErrorDialog(Context context, String message, String title) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        tvTitle.setText(title);
        tvContent.setText(message);
        AppCompatButton button = dialog.findViewById(R.id.bt_close);
        button.setOnClickListener(view -> dismissOnClick(dialog, view));
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    public static void showErrorCode(int code, Context context) {
        try {
            // An unknown code gives identifier 0, and getString then throws NotFoundException.
            // That exception is swallowed below, and it also skips the session reset in the
            // switch, because showToast runs first.
            String mappedError = "error_code_" + code;
            showToast(context.getResources()
                    .getString(context.getResources()
                            .getIdentifier(mappedError, "string", context.getPackageName())), context);

            switch (code) {
                // these codes clear the session and go back to the main screen
                case 451:
                case 474:
                    // The token is cleared before MainActivity starts. NEW_TASK allows starting
                    // from a non-activity context, and CLEAR_TASK drops the whole back stack, so
                    // no screen from the old session can be reached with back.
                    SessionManager.getInstance(context).setSessionToken(null);
                    Intent passIntent = new Intent(context, MainActivity.class);
                    passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    passIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(passIntent);
                    break;
            }
        } catch (Resources.NotFoundException ignored) {
        }
    }

    public static void showHttpError(int code, Context context) {
        // Same name-based lookup with the http_error_ prefix. Here a missing string is logged
        // instead of silently ignored.
        String mappedError = "http_error_" + code;
        try {
            showToast(context.getResources()
                    .getString(context.getResources()
                            .getIdentifier(mappedError, "string", context.getPackageName())), context);
        } catch (Resources.NotFoundException e) {
            Logger.logException("Utils", e);
        }
    }

    public static void showMessageCode(String code, Context context) {
        // The code is a string, so any suffix can be looked up, not only numbers. A missing
        // message_code_ string is logged.
        String mappedError = "message_code_" + code;
        try {
            showToast(context.getResources()
                    .getString(context.getResources()
                            .getIdentifier(mappedError, "string", context.getPackageName())), context);
        } catch (Resources.NotFoundException e) {
            Logger.logException("Utils", e);
        }
    }

    /**
     * Built the same way as showErrorDialog, but with the dialog_info layout.
     */
    public static void showInfoDialog(Context context, String message, String title) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        tvTitle.setText(title);
        tvContent.setText(message);
        AppCompatButton button = dialog.findViewById(R.id.bt_close);
        button.setOnClickListener(view -> dismissOnInfoClick(dialog, view));
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getUnitName(Context context, int rateUnit)
    {
        // Unlike the show methods, a missing unit_code_ string is not caught, so NotFoundException
        // reaches the caller.
        String mappedCode = "unit_code_" + rateUnit;
        return context.getResources()
                .getString(context.getResources()
                        .getIdentifier(mappedCode, "string", context.getPackageName()));
    }

    /**
     * Shortens an address to at most its first two comma-separated fields. A leading digit keeps
     * one- and two-field addresses whole, so "12 Main St, Springfield, IL" gives "12 Main St,
     * Springfield". Otherwise two fields shrink to the first, so "Main St, Springfield" gives
     * "Main St". Null or empty input gives "", and the result is trimmed.
     */
    public static String formatAddress(String address)
    {
        String formattedAddress = "";
        if(!TextUtils.isEmpty(address))
        {
            formattedAddress = address;
            String[] address_fields = address.split(",");

            String firstChar = address.substring(0, 1);
            boolean numeric = true;
            try {
                // Only the first character is parsed, so a digit counts as numeric and anything
                // else, "-" included, does not.
                Integer.valueOf(firstChar);
            } catch (NumberFormatException e) {
                numeric = false;
            }
            if (numeric) {
                if (!(address_fields.length == 1 || address_fields.length == 2)) {
                    formattedAddress = "" + address_fields[0] + "," + address_fields[1];
                }
            } else {
                if (!(address_fields.length == 1)) {
                    if (address_fields.length == 2) {
                        formattedAddress = address_fields[0];
                    } else {
                        formattedAddress = address_fields[0] + "," + address_fields[1];

                    }
                }
            }
        }
        return formattedAddress.trim();
    }

    /**
     * Distances below 1 give "". Exactly 1 omits the number, giving " <text_for_first> <unit>".
     * Larger values print the double and add "s", so 2 gives " <text_for_first> 2.0 <unit>s".
     */
    public static String formatDistance(Context context, double distance, String unit)
    {
        String distanceString;

        if(distance < 1)
            distanceString = "";
        else if(distance == 1)
            distanceString = " " + context.getResources().getString(R.string.text_for_first) + " " + unit;
        else
            distanceString = " " + context.getResources().getString(R.string.text_for_first) + " " + distance + " " + unit + "s";

        return distanceString;
    }

}
