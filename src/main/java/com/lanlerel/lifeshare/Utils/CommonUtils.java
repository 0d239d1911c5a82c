package com.lanlerel.lifeshare.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanlerel.lifeshare.Utils.imageprocess.ScalingUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens. It also holds the one app-wide loading dialog and the Uri
 * of the last camera photo.
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * Uri of the file the camera writes the photo to (set by {@link #cameraClick(Activity, int)}).
     */
    public static Uri IMAGE_CAPTURE_URI;

    /**
     * Only one loading dialog exists at a time. Showing a new one replaces the old one.
     */
    private static ProgressDialog progressDialog;

    /** Dates sent by the server (dob, last_donation_date). */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    /** Timestamps sent by the server (date_created, created_at), in UTC. */
    private static final String SERVER_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Dates as the app shows them, and as it posts birthDate. */
    private static final String DISPLAY_DATE_FORMAT = "dd-MM-yyyy";

    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * 7 days is 604,800,000 ms.
     */
    private static final long WEEK_MILLIS = 7 * DAY_MILLIS;

    /**
     * Logs the Base64 SHA-1 of each signing certificate. Failures are only logged, never thrown.
     */
    public static void generateFacebookHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return;
            }
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Throwable e) {
            Log.e(TAG, "could not compute the key hash", e);
        }
    }

    public static void startNewActivity(Activity activity, Class<?> target, boolean finishCaller) {
        startNewActivity(activity, target, finishCaller, false);
    }

    /**
     * @param finishCaller finish the calling activity
     * @param clearStack   start the target as the only activity of a new task
     */
    public static void startNewActivity(Activity activity, Class<?> target, boolean finishCaller, boolean clearStack) {
        Intent intent = new Intent(activity, target);
        if (clearStack) {
            // CLEAR_TASK only works together with NEW_TASK. The pair removes every activity
            // already in the task, so Back cannot return to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        // The caller is finished after the start call, so its finish does not end the task first.
        if (finishCaller) {
            activity.finish();
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isEmptyText(String text) {
        // Text that is only whitespace counts as empty.
        return text == null || text.trim().length() == 0;
    }

    public static boolean isValidEmail(String email) {
        // The TextUtils check rejects null and "" before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showLoadingDialog(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside) {
        // Any earlier dialog is dismissed first, so it is never left on screen without a
        // reference.
        hideLoadingDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            progressDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "could not show the loading dialog", e);
        }
    }

    public static void hideLoadingDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e(TAG, "could not hide the loading dialog", e);
            }
            // The reference is cleared even when dismiss throws, so a second hide does nothing.
            progressDialog = null;
        }
    }

    /**
     * Fills the list with the height choices: a placeholder at index 0, then 4 ft 0 in to 7 ft 0 in.
     */
    public static void setHeightSpinnerData(ArrayList<String> heights) {
        heights.add("Select Height");
        for (int feet = 4; feet <= 7; feet++) {
            for (int inches = 0; inches < 12; inches++) {
                heights.add(feet + " ft " + inches + " in");
                // Breaking at 7 ft makes 7 ft 0 in the last choice.
                if (feet == 7) {
                    break;
                }
            }
        }
    }

    /**
     * The order is fixed, so positions map to these groups. Calling this twice on one list
     * duplicates them.
     */
    public static void setBloodGroupSpinnerData(ArrayList<String> bloodGroups) {
        bloodGroups.add("A+");
        bloodGroups.add("A-");
        bloodGroups.add("B+");
        bloodGroups.add("B-");
        bloodGroups.add("AB+");
        bloodGroups.add("AB-");
        bloodGroups.add("O+");
        bloodGroups.add("O-");
    }

    /**
     * Opens the gallery to pick an image; the result comes back to the activity with the request code.
     */
    public static void chooseClick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no gallery app", e);
        }
    }

    /**
     * Opens the camera to take a photo into a new file whose Uri is kept in {@link #IMAGE_CAPTURE_URI}.
     */
    public static void cameraClick(Activity activity, int requestCode) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Falls back to the cache dir when external storage is unavailable or the folder cannot be
        // created.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = activity.getCacheDir();
        }
        // The name has one-second resolution, so two photos taken in the same second share a file.
        File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        // Being static, this is overwritten by the next call and lost if the process restarts.
        // Read it when the camera result arrives.
        IMAGE_CAPTURE_URI = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, IMAGE_CAPTURE_URI);
        // hand the output Uri over as ClipData with write access ourselves: otherwise the framework
        // tries to turn the file Uri into a MediaStore one (targetSdk < 30), which needs a media scan
        intent.setClipData(ClipData.newRawUri("output", IMAGE_CAPTURE_URI));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no camera app", e);
        }
    }

    /**
     * Decodes the image file downscaled to fit a square of the screen's larger side divided by
     * scaleDivisor (at least 320 px), turned upright from its EXIF orientation if rotationNeeded.
     *
     * @return the bitmap, or null when the file cannot be decoded
     */
    public static Bitmap getResizeImage(Context context, ScalingUtilities.ScalingLogic scalingLogic, boolean rotationNeeded, String path, int scaleDivisor) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The divisor is clamped to at least 1, and the size has a floor of 320 px. Example: on a
        // 1080x2340 screen a divisor of 3 gives 780, and a divisor of 10 gives 234, which is
        // raised to 320.
        int size = Math.max(320, Math.max(metrics.widthPixels, metrics.heightPixels) / Math.max(1, scaleDivisor));
        Bitmap bitmap = ScalingUtilities.decodeFile(path, size, size, scalingLogic);
        // EXIF is read only when decoding succeeded, so a failed decode returns null without
        // rotating.
        int degrees = bitmap != null && rotationNeeded ? getExifRotation(path) : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int getExifRotation(String path) {
        try {
            // A missing tag reads as NORMAL. Mirrored orientations fall to the default, so they
            // get no rotation.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block is treated as needing no rotation.
            return 0;
        }
    }

    /**
     * Writes the bitmap as a JPEG to a new temporary file.
     *
     * @return the file, or null when it could not be written
     */
    public static File bitmapToFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        OutputStream out = null;
        try {
            // The file is created in the default temp directory and is not deleted here. The
            // caller owns it.
            File file = File.createTempFile("profilepic_", ".jpg");
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            Log.e(TAG, "could not write the bitmap", e);
            return null;
        } finally {
            // The stream is closed in finally, whether writing succeeded or failed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Opens the dialer with the number (no call is placed).
     */
    public static void dialACall(String number, Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Starting an activity from a context that is not an activity requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no dialer", e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A server timestamp ("yyyy-MM-dd HH:mm:ss", UTC) as relative text: "just now", "5 min ago",
     * "3 hours ago", "2 days ago", or the date ("dd-MM-yyyy") when it is a week old or more.
     * Text that is not a timestamp is returned as it is ("" for null or "null").
     */
    public static String timeAgo(String date, Context context) {
        // The text "null" is handled the same as a null reference.
        if (date == null || date.equals("null")) {
            return "";
        }
        long time = convertStrDateToLong(date);
        // Text that neither pattern parses comes back unchanged.
        if (time <= 0) {
            return date;
        }
        // A timestamp in the future gives a negative difference and reads as "just now".
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < HOUR_MILLIS) {
            // Integer division rounds down. For example, 150,000 ms gives "2 min ago".
            return (diff / MINUTE_MILLIS) + " min ago";
        } else if (diff < DAY_MILLIS) {
            long hours = diff / HOUR_MILLIS;
            return hours == 1 ? "1 hour ago" : hours + " hours ago";
        } else if (diff < WEEK_MILLIS) {
            long days = diff / DAY_MILLIS;
            return days == 1 ? "1 day ago" : days + " days ago";
        }
        // No time zone is set here, so this date is in the device zone, while setYearToDate
        // formats in UTC.
        SimpleDateFormat display = new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US);
        return display.format(new Date(time));
    }

    /**
     * A server timestamp ("yyyy-MM-dd HH:mm:ss", or a "yyyy-MM-dd" date, UTC) in epoch milliseconds;
     * 0 when it cannot be parsed.
     */
    public static long convertStrDateToLong(String date) {
        if (isEmptyText(date)) {
            return 0;
        }
        // Order matters. parse(String) ignores trailing text, so the date pattern would also
        // accept a full timestamp and drop its time. A date-only text fails the timestamp pattern
        // and falls through to midnight UTC.
        Date parsed = parse(date.trim(), SERVER_TIMESTAMP_FORMAT, TimeZone.getTimeZone("UTC"));
        if (parsed == null) {
            parsed = parse(date.trim(), SERVER_DATE_FORMAT, TimeZone.getTimeZone("UTC"));
        }
        return parsed == null ? 0 : parsed.getTime();
    }

    /**
     * A server date "yyyy-MM-dd" as displayed, "dd-MM-yyyy"; anything else is returned unchanged.
     */
    public static String setYearToDate(String date) {
        if (isEmptyText(date)) {
            return date;
        }
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // Parsing and formatting both use UTC, so the day cannot shift with the device zone.
        Date parsed = parse(date.trim(), SERVER_DATE_FORMAT, utc);
        if (parsed == null) {
            return date;
        }
        SimpleDateFormat display = new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US);
        display.setTimeZone(utc);
        return display.format(parsed);
    }

    private static Date parse(String text, String pattern, TimeZone timeZone) {
        // A new formatter is made per call, so callers on different threads never share one.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing rejects values such as month 13 instead of rolling them over into the
        // next year.
        format.setLenient(false);
        format.setTimeZone(timeZone);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
