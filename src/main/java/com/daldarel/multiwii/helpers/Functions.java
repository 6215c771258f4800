/*
 * Static helpers shared across the app: dp/pixel conversion, bit tests on int masks, dialogs,
 * intents, locale forcing, package queries, ads, spinner setup and number formatting.
 * TextFieldProperties carries limits parsed from a TextView tag string by GetTextFieldProperties.
 * ConcatInt relies on numberOfDigits to size the left shift in decimal. No state is shared between
 * calls.
 */
package com.daldarel.multiwii.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;
import java.util.Locale;

public class Functions {

    public static String GetCPUArchitecture()
    {

        // Reads the JVM system property, so the value reflects the runtime's reported architecture
        // string.
        return System.getProperty("os.arch");

    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline where one dp is one pixel; for example densityDpi 320 gives a
        // factor of 2, so 10 dp becomes 20 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 320 dpi, 20 px becomes 10 dp.
        return px / (metrics.densityDpi / 160f);
    }

    @Deprecated
    public static int SetBit(int variable, int bitmask)
    {
        return (variable | bitmask);
    }

    @Deprecated
    public static boolean BitCheck(int BitMask, int bitValue)
    {

        // True only if every bit in bitValue is set in BitMask; a bitValue of 0 always yields
        // true.
        return ((BitMask & bitValue) == bitValue);
    }

    public static boolean BitCheckOnPosition(int bitMask, int bitPosition)
    {
        // Java masks the shift count to its low five bits, so position 32 tests bit 0 again.
        int mask = 1 << bitPosition;
        return (bitMask & mask) != 0;
    }

    /**
     * Returns a new int instead of changing the argument; for example mask 0b1010 with position 0
     * and true gives 0b1011, and position 1 with false gives 0b1000.
     */
    public static int BitSetOnPosition(int bitMask, int bitPosition, boolean value)
    {
        int mask = 0;
        if (value)
        {
            mask = (1 << bitPosition);
            return (bitMask | mask);
        }
        else
        {
            mask = ~(1 << bitPosition);
            return (bitMask & mask);
        }
    }

    @Deprecated
    public static void SetAnimation(Activity activity)
    {
    }

    /**
     * Holds the limits, step and decimal precision parsed from a TextView tag; name stays empty
     * when the tag has no fifth field.
     */
    public static class TextFieldProperties {
        public float min_t, max_t, step_t;
        public int precision_t;
        public String name = "";
    }

    public static void ShowStylizedAlertDialog(Context context, String titleText, String message, String buttonText, DialogInterface.OnClickListener listener ) {

        // MyAlertDialogStyle is the app's dialog theme; both overloads build the same dialog, the
        // second only adding an icon.
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);

        alert.setTitle(titleText);
        alert.setMessage(message);

        alert.setPositiveButton(buttonText, listener);
        // Not cancelable, so the back key and outside touches don't dismiss it; only the single
        // positive button does.
        alert.setCancelable(false);
        alert.show();
    }

    public static void ShowStylizedAlertDialog(Context context,int iconResID, String titleText, String message, String buttonText, DialogInterface.OnClickListener listener ) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);

        alert.setTitle(titleText);
        alert.setMessage(message);

        alert.setPositiveButton(buttonText, listener);
        alert.setCancelable(false);
        alert.setIcon(iconResID);
        alert.show();
    }

    public static void OpenWEBPageInfoFromViewTAG(Context context, View v)
    {
        // The view's tag must hold the URL string; a null tag throws NullPointerException.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(v.getTag().toString()));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void OpenWEBPage(Context context, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Changes both the JVM default locale and the app resources' locale; views already inflated
     * keep their old text until recreated.
     */
    public static void forceLanguage(Context context, String languageToLoad) {
        Locale locale;
        locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        // setLocale exists from API 17; older releases only have the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static String getAppVersionString(Context context)
    {
        String version = null;
        int verCode = 0;
        try {
            String app_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Joins versionName and versionCode with a dot; for example versionName "1.2" and code
            // 34 give "v1.2.34". Returns null when the package lookup fails.
            version = String.format("v%s.%s", app_ver, String.valueOf(verCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void loadAds(boolean premiumStatus, View adview)
    {
        // The view must be an AdView or the cast throws ClassCastException.
        AdView mAdView = (AdView) adview;
        // Non-premium users get an ad request and a visible banner; premium users get the view
        // hidden and disabled with no request made.
        if (!premiumStatus) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
            mAdView.setEnabled(false);
        }
    }

    public static void showOkDialogWithText(Context context, String messageText)
    {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);

        builder.setMessage(messageText);
        builder.setCancelable(true);
        // A null listener means the OK button just dismisses the dialog.
        builder.setPositiveButton("OK", null);


        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static boolean checkGooglePlayServicesAvailability(Activity mActivity)
    {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS returns false; a resolvable one also shows the library's
        // error dialog with the local request code.
        int result = googleAPI.isGooglePlayServicesAvailable(mActivity);
        if (result != ConnectionResult.SUCCESS)
        {
            if (googleAPI.isUserResolvableError(result))
            {
                googleAPI.getErrorDialog(mActivity, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        else
        {
            return true;
        }
    }
    public static int[] List_integer_to_int_array(List<Integer> list)
    {
        int[] array = new int[list.size()];

        for (int i=0; i < list.size(); i++)
            array[i] = list.get(i);
        return array;
    }

    /**
     * XMLArray is a string-array resource id; each entry becomes one spinner item.
     */
    public static void PopulateSpinnerFromXML(Context c, Spinner spinner, int XMLArray)
    {
        ArrayAdapter<CharSequence> spinner_adapter = ArrayAdapter.createFromResource(c, XMLArray, android.R.layout.simple_spinner_item);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinner_adapter);
    }

    public static void PopulateSpinnerFromList(Context c, Spinner spinner, List<String> list)
    {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, list);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
    }

    public static int GetAPKVersion(Context context, String packagename) {
        // Stays -1 when the package isn't installed, letting callers tell "missing" from a real
        // version code.
        int version = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packagename, 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("EZ-GUI", "GetAPKVersion: package not found: " + e.getMessage());
        }
        return version;
    }

    /**
     * uri is used as a package name; a NameNotFoundException is the only signal of absence.
     */
    public static boolean appInstalledOrNot(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean IsETEmpty(EditText et) {
        // A null EditText counts as not empty, and whitespace-only text also counts as not empty.
        if (et != null) {
            if (et.getText().toString().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static String displayValue(String desc, int value) {
        // Produces one CRLF-terminated line; for example ("roll", 5) gives "roll=5\r\n".
        return desc + "=" + String.valueOf(value) + "\r\n";
    }

    public static long ConcatInt(int x, int y) {

        // y's digit count sets how far x shifts left in decimal; a negative y counts as one digit.
        int pow = numberOfDigits(y);

        // Done in double and cast to long; for example x 12 and y 345 give 12 * 1000 + 345 =
        // 12345.
        return (long) (x * Math.pow(10, pow) + y);
    }

    public static float map(float x, float in_min, float in_max, float out_min, float out_max)
    {
        // Linear rescale; x 5 on 0..10 to 0..100 gives 50. When in_min equals in_max the float
        // result is infinite or NaN.
        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }

    public static int map(int x, int in_min, int in_max, int out_min, int out_max)
    {
        // Multiplies before dividing, then truncates toward zero; x 3 on 0..10 to 0..100 gives 300
        // / 10 = 30. Equal in_min and in_max throws ArithmeticException.
        return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
    }





    /**
     * Tag format is "min;max;step;precision" with an optional ";name"; for example
     * "0;100;0.5;1;Roll" gives min 0, max 100, step 0.5, precision 1 and name Roll. A missing view
     * throws NullPointerException.
     */
    public static TextFieldProperties GetTextFieldProperties(Activity activity, int TextViewID) {
        TextFieldProperties o = null;
        String[] parameters;

        TextView TV = (TextView) activity.findViewById(TextViewID);
        // No tag returns null; fewer than four fields throws ArrayIndexOutOfBoundsException and a
        // non-numeric field throws NumberFormatException.
        if (TV.getTag() != null) {
            parameters = TV.getTag().toString().split(";");
            o = new TextFieldProperties();
            o.min_t = Float.parseFloat(parameters[0]);
            o.max_t = Float.parseFloat(parameters[1]);
            o.step_t = Float.parseFloat(parameters[2]);
            o.precision_t = Integer.parseInt(parameters[3]);
            o.name = "";
            if (parameters.length > 4) {
                o.name = (parameters[4]);
            }
        }
        return o;
    }

    /**
     * Same parsing as the Activity overload, for a TextView the caller already holds.
     */
    public static TextFieldProperties GetTextFieldProperties(TextView TV) {
        TextFieldProperties o = null;
        String[] parameters;


        if (TV.getTag() != null) {
            parameters = TV.getTag().toString().split(";");
            o = new TextFieldProperties();
            o.min_t = Float.parseFloat(parameters[0]);
            o.max_t = Float.parseFloat(parameters[1]);
            o.step_t = Float.parseFloat(parameters[2]);
            o.precision_t = Integer.parseInt(parameters[3]);
            o.name = "";
            if (parameters.length > 4) {
                o.name = (parameters[4]);
            }
        }
        return o;
    }

    public static String FormatFloat(float value, int numberOfDecimalDigits)
    {
        // Uses the default locale, so the separator may be a comma; 3.14159 with 2 digits gives
        // "3.14" or "3,14".
        return String.format(Locale.getDefault(), "%." + String.valueOf(numberOfDecimalDigits) + "f", value);
    }

    public static int numberOfDigits(long n) {
        // Nested comparisons against powers of ten pick the count; 0 and every negative number
        // give 1, and Long.MAX_VALUE gives 19.
        return n < 10000L ? (n < 100L ? (n < 10L ? 1 : 2) : (n < 1000L ? 3 : 4)) : (n < 1000000000000L ? (n < 100000000L ? (n < 1000000L ? (n < 100000L ? 5 : 6) : (n < 10000000L ? 7 : 8)) : (n < 10000000000L ? (n < 1000000000L ? 9 : 10) : (n < 100000000000L ? 11 : 12))) : (n < 10000000000000000L ? (n < 100000000000000L ? (n < 10000000000000L ? 13 : 14) : (n < 1000000000000000L ? 15 : 16)) : (n < 1000000000000000000L ? (n < 100000000000000000L ? 17 : 18) : 19)));
    }


}
