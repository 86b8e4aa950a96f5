package com.lanvavel.swp.d2caccounts.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.AppConfig;
import com.lanvavel.swp.d2caccounts.model.AssetClass;
import com.lanvavel.swp.d2caccounts.model.BaseModel;
import com.lanvavel.swp.d2caccounts.model.BrandingText;
import com.lanvavel.swp.d2caccounts.model.FirmConfig;
import com.lanvavel.swp.d2caccounts.model.Labels;
import com.lanvavel.swp.d2caccounts.model.ServiceResult;
import com.lanvavel.swp.d2caccounts.model.SkinnableColors;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Utility {

    /* Method used to check weather the value given is empty or not */
    public static boolean isValueNullOrEmpty(String value) {
        //Initializing default false to return flag
        boolean isValue = false;
        //check if value given is empty
        if (value == null || value.equals(null) || value.equals("") || value.equals("null")
                || value.trim().length() == 0) {
            // Null, whitespace-only strings and the literal text "null" all count as empty.
            isValue = true;
        }
        return isValue;
    }

    /**
     * Only the exact string "0" counts as zero; "0.0" and " 0" do not.
     */
    public static boolean isValueNullOrEmptyOrZero(String value) {
        //Initializing default false to return flag
        boolean isValue = false;
        //check if value given is empty or zero
        if (value == null || value.equals(null) || value.equals("") || value.equals("null")
                || value.equals("0") || value.trim().length() == 0) {
            isValue = true;
        }
        return isValue;
    }
    /* Method used to clear shared preference data from the application */
    public static void clearSharedPrefData(Context context) {
        // Clears every key in ".app_data", including non-session flags and values written by the
        // Secure setters.
        try {
            //get the application specific shared preference data
            SharedPreferences sharedPreferences = context.getSharedPreferences(".app_data", Context.MODE_PRIVATE);
            //set the edit to the shared preference data
            SharedPreferences.Editor editor = sharedPreferences.edit();
            //clear all the data from shared preference
            editor.clear();
            //commit the changes made to application specific shared preference data
            editor.commit();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /* Method used to clear the session related shared preference data from the application */
    public static void clearSharedPrefInsideData(Context context) {
        // Removes only the session and firm-user keys listed below. Other keys, including booleans
        // and values written by other callers, are kept.
        try {
            //get the application specific shared preference data
            SharedPreferences sharedPreferences = context.getSharedPreferences(".app_data", Context.MODE_PRIVATE);
            //set the edit to the shared preference data
            SharedPreferences.Editor editor = sharedPreferences.edit();
            //remove the session related data from shared preference
            editor.remove("key_entity_id");
            editor.remove("key_smtoken");
            editor.remove("key_firm_version");
            editor.remove("key_firm_data");
            //firm user related data clearing
            editor.remove("key_obo_entity_id");
            editor.remove("key_obo_selected_user_name");
            //commit the changes made to application specific shared preference data
            editor.commit();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /* Method used to remove a single key from the shared preference data of the application */
    public static void clearSharedPrefStringData(Context context, String key) {
        try {
            //get the application specific shared preference data
            SharedPreferences sharedPreferences = context.getSharedPreferences(".app_data", Context.MODE_PRIVATE);
            //set the edit to the shared preference data
            SharedPreferences.Editor editor = sharedPreferences.edit();
            //remove the given key from shared preference
            editor.remove(key);
            //commit the changes made to application specific shared preference data
            editor.commit();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /* Method to get boolean data from the application specific shared preference */
    public static boolean getSharedPrefBooleanData(Context context, String key) {
        //get the application specific shared preference data
        SharedPreferences sharedPreferences = context.getSharedPreferences(".app_data", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);//false as default value if missing
    }
    /* Method to save boolean data in the application specific shared preference */
    public static void setSharedPrefBooleanData(Context context, String key, boolean value) {
        //get the application specific shared preference data
        SharedPreferences sharedPreferences = context.getSharedPreferences(".app_data", Context.MODE_PRIVATE);
        //get the editor to edit the shard preference data
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //place new boolean data into the key to the application specific shared preference
        editor.putBoolean(key, value);
        //commit the changes made to application specific shared preference data
        editor.commit();
    }

    /* Method to get string data from the application specific shared preference */
    public static String getSharedPrefStringData(Context context, String key) {
        //Initializing default string value to return value
        String value = null;
        // Returns null when context is null, and "" when the key is missing.
        if (context != null) {
            //get the application specific shared preference data
            SharedPreferences sharedPreferences = context.getSharedPreferences(".app_data", Context.MODE_PRIVATE);
            // A missing key yields "", which decodes to "". A value stored through
            // setSharedPrefStringDataSecure is not Base64, and decoding it can throw
            // IllegalArgumentException, which is not caught here. Keys must therefore be read with
            // the same getter pair that wrote them.
            value = sharedPreferences.getString(key, "");//"" as default value if missing
            //decode the stored value
            value = decrypt(value);
        }
        return value;
    }
    /* Method to save string data in the application specific shared preference */
    public static void setSharedPrefStringData(Context context, String key, String value) {
        try {
            // A null value makes encrypt throw NullPointerException, which the catch swallows, so
            // nothing is written and the previous value stays in place.
            if (context != null) {
                //get the application specific shared preference data
                SharedPreferences appInstallInfoSharedPref = context.getSharedPreferences(".app_data",
                        Context.MODE_PRIVATE);
                //get the editor to edit the shard preference data
                SharedPreferences.Editor appInstallInfoEditor = appInstallInfoSharedPref.edit();
                //place new string data into the key to the application specific shared preference
                appInstallInfoEditor.putString(key, encrypt(value));
                //commit the changes made to application specific shared preference data
                appInstallInfoEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /* Method to get string data from the application specific shared preference */
    public static String getSharedPrefStringDataSecure(Context context, String key) {
        //Initializing default string value to return value
        String value = null;
        // This getter stores and returns the raw string with no Base64 step. It is not
        // interchangeable with getSharedPrefStringData for the same key.
        if (context != null) {
            //get the application specific shared preference data
            SharedPreferences sharedPreferences = context.getSharedPreferences(".app_data", Context.MODE_PRIVATE);
            value = sharedPreferences.getString(key, "");//"" as default value if missing
        }
        return value;
    }
    /* Method to save string data in the application specific shared preference */
    public static void setSharedPrefStringDataSecure(Context context, String key, String value) {
        try {
            if (context != null) {
                //get the application specific shared preference data
                SharedPreferences appInstallInfoSharedPref = context.getSharedPreferences(".app_data",
                        Context.MODE_PRIVATE);
                //get the editor to edit the shard preference data
                SharedPreferences.Editor appInstallInfoEditor = appInstallInfoSharedPref.edit();
                //place new string data into the key to the application specific shared preference
                appInstallInfoEditor.putString(key, value);
                //commit the changes made to application specific shared preference data
                appInstallInfoEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /* Method to display toast message when provided message value is valid */
    public static void showToastMessage(Context context, String message) {
        // Empty or "null" messages are skipped entirely, with no toast and no vibration.
        if (context != null && !isValueNullOrEmpty(message)) {
            //display toast message if message values is valid
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            vibrateWhenAda(context);
        }
    }

    /* Method to display toast message when provided resource value is valid */
    public static void showToastMessage(Context context, int stringResId) {
        // The resource id must exist, or getString throws Resources.NotFoundException.
        if (context != null) {
            //display toast message if resource values is valid
            Toast.makeText(context, Utility.getResourceString(context, stringResId), Toast.LENGTH_SHORT).show();
            vibrateWhenAda(context);
        }
    }
    /* Method to display toast message when provided resource value is valid */
    public static void showToastMessageLong(Context context, int stringResId) {
        if (context != null) {
            //display toast message if resource values is valid
            Toast.makeText(context, Utility.getResourceString(context, stringResId), Toast.LENGTH_LONG).show();
            vibrateWhenAda(context);
        }
    }
    //Method to get the string value from the resource id
    public static String getResourceString(Context context, int stringResId) {
        return context.getResources().getString(stringResId);
    }
    //utility method to check whether the network connectivity is available/not
    public static boolean isNetworkAvailable(Context context) {
        //get the access to access the system services
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network; a network that is present but not
        // connected also counts as unavailable.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        //check network is connected
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    //utility method to show dialog with message
    public static void showDialog(Context context, String message) {
        //creating alert dialog object
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //set title for the dialog box
        builder.setTitle(R.string.app_name);
        //set message for the dialog box
        builder.setMessage(message);
        //enable the positive action for the dialog note provide the type DialogInterface.OnClickListener
        // calling dismiss keyword for positive action of the dialog
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //create the alert diaog object
        AlertDialog alertDialog = builder.create();
        //show the dialog
        alertDialog.show();
        // Vibration happens only when accessibility touch exploration is on. AlertDialog needs an
        // Activity context to be shown.
        vibrateWhenAda(context);
    }
    //utility method to show dialog with message
    public static void showDialog(Context context, int msgId) {
        //creating alert dialog object
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //set title for the dialog box
        builder.setTitle(R.string.app_name);
        //set message for the dialog box
        builder.setMessage(msgId);
        //enable the positive action for the dialog note provide the type DialogInterface.OnClickListener
        // calling dismiss keyword for positive action of the dialog
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //create the alert diaog object
        AlertDialog alertDialog = builder.create();
        //show the dialog
        alertDialog.show();
        vibrateWhenAda(context);
    }
    //utility method to show dialog with message
    public static void showDialog(Context context, int titleId, int msgId) {
        //creating alert dialog object
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //set title for the dialog box
        builder.setTitle(titleId);
        //set message for the dialog box
        builder.setMessage(msgId);
        //enable the positive action for the dialog note provide the type DialogInterface.OnClickListener
        // calling dismiss keyword for positive action of the dialog
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //create the alert diaog object
        AlertDialog alertDialog = builder.create();
        //show the dialog
        alertDialog.show();
        vibrateWhenAda(context);
    }
    /* Method to show a non-cancelable alert dialog box with the given positive action */
    public static void showDialog(Context context, int titleId, int msgId, DialogInterface.OnClickListener
            positiveOnClickListener) {
        //creating alert dialog object
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //set title for the dialog box
        builder.setTitle(titleId);
        //set message for the dialog box
        builder.setMessage(msgId);
        //enable the positive action for the dialog with the provided listener
        builder.setPositiveButton(R.string.ok, positiveOnClickListener);
        //create the alert diaog object
        AlertDialog alertDialog = builder.create();
        //set cancelable to false for the error dialog box
        alertDialog.setCancelable(false);
        //set cancelable to false on touch outside for the error dialog box
        alertDialog.setCanceledOnTouchOutside(false);
        //show the dialog
        alertDialog.show();
        // Back and outside touches are disabled, so the user must tap OK, and the positive
        // listener is the only exit path.
        vibrateWhenAda(context);
    }


    /* Method to show a non-cancelable alert dialog box with the given positive action */
    public static void showDialog(Context context, int titleId, String message, DialogInterface.OnClickListener
            positiveOnClickListener) {
        //creating alert dialog object
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //set title for the dialog box
        builder.setTitle(titleId);
        //set message for the dialog box
        builder.setMessage(message);
        //enable the positive action for the dialog with the provided listener
        builder.setPositiveButton(R.string.ok, positiveOnClickListener);
        //create the alert diaog object
        AlertDialog alertDialog = builder.create();
        //set cancelable to false for the error dialog box
        alertDialog.setCancelable(false);
        //set cancelable to false on touch outside for the error dialog box
        alertDialog.setCanceledOnTouchOutside(false);
        //show the dialog
        alertDialog.show();
        vibrateWhenAda(context);
    }
    //Utility method to get the current data value
    public static String getCurrentDate(DateFormat formatter) {
        //get the current date object value
        String currentDateValue = formatter.format(new Date());
        // The caller's formatter decides the layout. java.text.DateFormat instances are not
        // synchronized, so a shared formatter should be used from one thread at a time.
        return currentDateValue;
    }

    /* utility method to get the value two digit number when value is less than 10 */
    public static String getTwoDigitNumber(int day) {

        String dayString = "" + day;
        // Pads only values below 10: 3 gives "03" and 12 gives "12".
        if (day < 10) {
            dayString = "0" + day;
        }
        return dayString;
    }

    /* utility method to get the from date when selected date position is given */
    public static String getFromDate(int selectedDatePosition) {

        String fromDate = "";
        // Positions 0 to 3 go back 7, 14, 30 and 60 days from today. Any position other than 0 to
        // 4 returns "". The result is MM/dd/yyyy, for example 03/05/2024.
        final Calendar cal = Calendar.getInstance();
        switch (selectedDatePosition) {
            case 0:
                cal.add(Calendar.DATE, -7);// subtract  days from current date
                fromDate = getTwoDigitNumber(cal.get(Calendar.MONTH) + 1) + "/" + getTwoDigitNumber(cal.get(Calendar.DATE)) + "/" + cal.get(Calendar.YEAR);
                break;
            case 1:
                cal.add(Calendar.DATE, -14);// subtract  days from current date
                fromDate = getTwoDigitNumber(cal.get(Calendar.MONTH) + 1) + "/" + getTwoDigitNumber(cal.get(Calendar.DATE)) + "/" + cal.get(Calendar.YEAR);
                break;
            case 2:
                cal.add(Calendar.DATE, -30);// subtract  days from current date
                fromDate = getTwoDigitNumber(cal.get(Calendar.MONTH) + 1) + "/" + getTwoDigitNumber(cal.get(Calendar.DATE)) + "/" + cal.get(Calendar.YEAR);
                break;
            case 3:
                cal.add(Calendar.DATE, -60);// subtract  days from current date
                fromDate = getTwoDigitNumber(cal.get(Calendar.MONTH) + 1) + "/" + getTwoDigitNumber(cal.get(Calendar.DATE)) + "/" + cal.get(Calendar.YEAR);
                break;
            // Position 4 is January 1 of the current year. The time fields are cleared first, but
            // only the date parts are used in the string.
            case 4:

                //set hours to zero
                cal.set(Calendar.HOUR_OF_DAY, 0);
                // set minutes to zero
                cal.clear(Calendar.MINUTE);
                //set seconds to zero
                cal.clear(Calendar.SECOND);
                // set milliseconds to zero
                cal.clear(Calendar.MILLISECOND);
                //set the current 1st day of year date as from date
                cal.set(Calendar.DAY_OF_YEAR, 1);
                //set from date  as 1st day of year of current date/year
                fromDate = getTwoDigitNumber(cal.get(Calendar.MONTH) + 1) + "/" + getTwoDigitNumber(cal.get(Calendar.DATE)) + "/" + cal.get(Calendar.YEAR);
                break;

        }

        return fromDate;

    }

    /* Utility method to get the remaining days in years and days */
    public static String getRemainingDays(Context context, String endDateStr) {
        //Initializing the variables
        String days = "";
        try {
            // The current date is formatted and then parsed again so that its time of day is
            // dropped and both dates sit at midnight. The difference is then a whole number of
            // days.
            String currentDateStr = getCurrentDate(Constants.DATE_FORMAT_MM_DD_YYYY);
            //Format string to date
            Date endDate = Constants.DATE_FORMAT_MM_DD_YYYY.parse(endDateStr);
            Date currentDate = Constants.DATE_FORMAT_MM_DD_YYYY.parse(currentDateStr);
            //get the difference between the two date values
            long difference = endDate.getTime() - currentDate.getTime();
            //get 1000 miliseconds*60sec*60min*24hrs value i,e One days miliseconds value(Ex:86400000)
            long oneDay = 1000 * 60 * 60 * 24;
            //get the days from the difference value by dividing by one day miliseconds value
            long delta = Math.round((double) difference / oneDay);
            //get years from total number of days by devide by 365
            long yearCount = delta / 365;
            //if remaining calulated year is zero then just show days
            if (yearCount == 0) {
                // The day count is rounded to the nearest whole day, and an end date already in
                // the past gives a negative day count.
                days = context.getResources().getString(R.string.time_left_for_goal, "" + yearCount, "" + delta);
            } else {
                //get the days(yearCount-noOfYears)
                Calendar calendar = Calendar.getInstance();
                //set current time to the calendar instance
                calendar.setTime(currentDate);
                // Remaining days are counted from the same calendar date yearCount years later,
                // not as delta - 365 * yearCount. For example, with delta 400 the result is 35
                // days, or 34 if a February 29 falls in that year.
                calendar.add(Calendar.YEAR, (int) yearCount);
                long diff = endDate.getTime() - calendar.getTimeInMillis();
                // get the number of days from days from the difference value by devide by one day miliseconds value
                long noOfDay = Math.round((double) diff / oneDay);
                // displaying years and number of days in years
                days = context.getResources().getString(R.string.time_left_for_goal, "" + yearCount, "" + noOfDay);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /* Utility method to gets the number of days between start date and end date */
    public static long getNumberOfDays(String endDateStr, String startDateStr) {
        //initializing total days value to zero
        long days = 0;
        // A string that does not parse leaves days at 0, which cannot be told apart from two equal
        // dates. The result is end minus start, so swapping the arguments flips the sign.
        try {
            //parse the string to the date format of MM/dd/yyyy
            Date endDate = Constants.DATE_FORMAT_MM_DD_YYYY.parse(endDateStr);
            Date startDate = Constants.DATE_FORMAT_MM_DD_YYYY.parse(startDateStr);
            //gets the difference between both the dates in miliseconds
            long difference = endDate.getTime() - startDate.getTime();
            //get 1000 miliseconds*60sec*60min*24hrs value i,e One days miliseconds value(Ex:86400000)
            long oneDay = 1000 * 60 * 60 * 24;
            //get number of days by diving the miliseconds value
            days = Math.round((double) difference / oneDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /*
    Retry policy with a 40 second timeout, one retry and a backoff multiplier of 1
     */
    public static DefaultRetryPolicy getRetryPolicy() {
        // With Volley's default of one retry and a backoff multiplier of 1, the retry's timeout
        // grows by its own length, so the second attempt may wait up to 80 seconds.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(
                ApiConstants.API_TIME_OUT,//40 seconds,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        return defaultRetryPolicy;
    }

    /*
    Sorts the asset list by market value; when the list is longer than the limit, keeps the top
    (limit - 1) entries and adds an "other" entry with the summed values of the rest.
     */
    //update the asset list adding color
    public static List<AssetClass> getAssetAllocations(Context context, List<AssetClass> allAssetClassList, int limit) {
        //sort the asset values in descending order
        Collections.sort(allAssetClassList, AssetClass.currentMarketValueDescendingComparator());
        // The sort above runs first and reorders the caller's list in place, even when the list is
        // empty.
        if (allAssetClassList.size() != 0) {
            //check if asset list size is greater than the limit
            if (allAssetClassList.size() > limit) {
                // keep the first (limit - 1) elements
                List<AssetClass> limitedAssetClassList = allAssetClassList.subList(0, limit - 1);
                //intialize the other asset class to add at the last position
                AssetClass other = new AssetClass(context.getString(R.string.hmmii_asset_category_other));
                other.setCurrentMarketValue(BigDecimal.ZERO);
                other.setPercentageMarketValue(BigDecimal.ZERO);
                //get the asset values from (limit - 1) position to till end
                List<AssetClass> subList = allAssetClassList.subList(limit - 1, allAssetClassList.size());
                // Market value and percentage are summed independently, so the "other" percentage
                // is the plain sum of the folded entries' percentages.
                for (AssetClass assetClass : subList) {
                    other.setCurrentMarketValue(other.getCurrentMarketValue().add(assetClass.getCurrentMarketValue()));
                    other.setPercentageMarketValue(other.getPercentageMarketValue().add(assetClass.getPercentageMarketValue()));
                }
                //add new asset class at last position
                limitedAssetClassList.add(other);
                // From here the returned list is the limited view, while the caller's original
                // list also holds the inserted "other".
                allAssetClassList = limitedAssetClassList;
            }
            // Colours are assigned only when a context is available; without one the entries keep
            // whatever colour they already had.
            if (context != null) {
                //get total number of asset class values in the list
                int assetsSize = allAssetClassList.size();
                //get key/value data required for the color
                String firmVersion = Utility.getSharedPrefStringData(context, "key_firm_version");
                //get firm configuration data
                FirmConfig firmConfig = FirmConfig.getInstance(context);
                SkinnableColors skinnableColors = null;
                // Firm colours are used only when a firm version is stored and the firm config has
                // asset colours; any other case falls back to the bundled palette.
                if (!Utility.isValueNullOrEmpty(firmVersion) && firmConfig != null) {
                    //get the color values from the firm configuration
                    skinnableColors = firmConfig.getBrandingText().getColors();
                }
                //check weather the firm version is there and colors object is null or not
                if (!Utility.isValueNullOrEmpty(firmVersion) && skinnableColors != null && !skinnableColors.getAssets().isEmpty()) {
                    //get the asset values from color mapping
                    List<String> assetColors = skinnableColors.getAssets();
                    // Colour i comes from the firm's asset colour list, wrapping round when the list
                    // is shorter. Each entry must be in a format Color.parseColor accepts,
                    // otherwise it throws IllegalArgumentException.
                    for (int i = 0; i < assetsSize; i++) {
                        //parse the string color value to integer
                        int color = Color.parseColor(assetColors.get(i % assetColors.size()));
                        //adding new field to asset object
                        allAssetClassList.get(i).setColor(color);
                    }
                } else {
                    // get the color preset values from resource file
                    TypedArray colors = context.getResources().obtainTypedArray(R.array.assets);
                    int colorsLength = colors.length();
                    int color = 0;
                    for (int i = 0; i < assetsSize; i++) {
                        //get the color for the particular position
                        color = colors.getColor(i % colorsLength, 0);
                        //adding new field to asset object
                        allAssetClassList.get(i).setColor(color);
                    }
                    colors.recycle();
                }
            }
        }
        return allAssetClassList;
    }

    /*
    Method to check user is firm user or not
     */
    public static boolean isFirmUser(Context context) {
        boolean isSuccess = false;
        // Firm-user mode depends only on this key, which clearSharedPrefInsideData removes, so
        // clearing the session also ends firm-user mode.
        if (!isValueNullOrEmpty(getSharedPrefStringData(context, "key_obo_selected_user_name"))) {
            isSuccess = true;
        }
        return isSuccess;
    }

    /*
    Method to validate the success of the Update Call i.e. update CaaAssets
     */
    public static boolean isUpdateStatusSuccess(ServiceResult result) {
        boolean isSuccess = false;
        if (result != null) {
            // Success needs code 0 and the exact, case-sensitive message "OK".
            if (result.getCode() == ApiConstants.SERVICE_RESULT_CODE && !isValueNullOrEmpty(result.getMessage())
                    && result.getMessage().equals("OK")) {
                isSuccess = true;
            }

        }
        return isSuccess;
    }

    /*
        Method to validate the success status of the response
         */
    public static boolean isStatusSuccess(BaseModel model) {
        boolean isSuccess = false;
        if (model != null) {
            // Matches "Success" exactly and case-sensitively; "success" counts as failure.
            if (!isValueNullOrEmpty(model.getStatus())
                    && model.getStatus().equals("Success")) {
                isSuccess = true;
            }

        }
        return isSuccess;
    }

    /*
    Method to get the SMToken Value from the shared preference
     */
    public static String getSmToken(Context context) {
        // With no stored token this yields "SMTOKEN=". With a null context it yields
        // "SMTOKEN=null", because string concatenation renders null as "null".
        return "SMTOKEN=" + getSharedPrefStringData(context, "key_smtoken");
    }

    /*
        Method to get cehck the status of no data
         */
    public static boolean isStatusNoData(BaseModel model) {
        boolean isSuccess = false;
        if (model != null) {
            // True only when the error code is exactly "5001".
            if (!isValueNullOrEmpty(model.getErrorCode())
                    && model.getErrorCode().equals("5001")) {
                isSuccess = true;
            }

        }
        return isSuccess;
    }

    /* Method used to get the headers for server access */
    public static Map<String, String> getHeaders(Context context) {
        //initializing header map
        Map<String, String> headersMap = new LinkedHashMap<>();
        //set the header content type
        headersMap.put("Content-Type", "application/json");
        //set the header accept as json for the response type
        headersMap.put("Accept", "application/json");
        //set the firm list
        headersMap.put("firmlist", "twtc");
        //set the environment list
        headersMap.put("envlist", "P05");
        // If the stored token cannot be decoded, the exception is caught and the headers are
        // returned without a Cookie entry.
        try {
            //cookie along with the SMToken value
            headersMap.put("Cookie", getSmToken(context));
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return headersMap;
    }

    /* Method to get the name to be display at the navigation bar */
    public static String getNavigationTitleName(Context context) {
        String navigationTitleName = "";
        if (context != null) {
            try {
                //get the Key/Value data in the shared preference
                String firmVersion = getSharedPrefStringData(context, "key_firm_version");
                //get the firm configuration data
                FirmConfig firmConfig = FirmConfig.getInstance(context);

                // The firm branding name is preferred when a firm version is stored.
                if (!Utility.isValueNullOrEmpty(firmVersion) && firmConfig != null) {
                    navigationTitleName = firmConfig.getBrandingText().getName();
                }
                // The fallback runs only when there is no firm version or the branding name is
                // null. A stored firm version with no FirmConfig leaves "", which is returned as
                // is.
                if (Utility.isValueNullOrEmpty(firmVersion) || navigationTitleName == null) {
                    //get the app configuration name
                    navigationTitleName = AppConfig.getInstance(context).getName();
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return navigationTitleName;
    }

    /* method to log the error response body returned by the server */
    public static void showServerErrorLog(NetworkResponse networkResponse) {
        if (networkResponse != null) {
            try {
                // HttpHeaderParser.parseCharset falls back to ISO-8859-1 when the response has no
                // charset header.
                String errorResponse = new String(networkResponse.data,
                        HttpHeaderParser.parseCharset(networkResponse.headers));
                QLog.e("Server Error : " + errorResponse);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Navigate to Login Screen.
     *
     * @param context required since this is an util method
     */
    public static void navigateToLogin(Context context) {
        //cancel the user interaction timer before signing out
        D2CApplication.getInstance().cancelUserInteractionTimeout();
        // Foreground state is read after the timer is cancelled and passed to onSignOut, so
        // sign-out can act differently when the app is in the background.
        boolean isForeground = Foreground.get().isForeground();
        D2CApplication.getInstance().onSignOut(isForeground, context);
    }

    /*
   Method to Get labels
    */
    public static Labels getLabels(Context context) {
        //get the Key/Value data in the shared preference
        String firmVersion = Utility.getSharedPrefStringData(context, "key_firm_version");
        //get the firm configuration data
        FirmConfig firmConfig = FirmConfig.getInstance(context);
        BrandingText brandingText = null;
        // Firm labels are used only when a firm version is stored and branding text exists;
        // otherwise the app configuration labels are returned.
        if (!Utility.isValueNullOrEmpty(firmVersion) && firmConfig != null) {
            //get the branding information
            brandingText = firmConfig.getBrandingText();
        }
        // get the app configuration
        AppConfig appConfig = AppConfig.getInstance(context);
        //get the label
        Labels labels = appConfig.getLabels();
        if (!Utility.isValueNullOrEmpty(firmVersion) && brandingText != null) {
            labels = brandingText.getLabels();
        } else {
            labels = appConfig.getLabels();
        }
        return labels;
    }

    /* Base64 encoding of the value (not a real encryption) */
    public static String encrypt(String input) {
        // getBytes() uses the platform default charset. Base64.DEFAULT inserts line breaks every
        // 76 characters and a trailing newline, which decrypt accepts.
        return Base64.encodeToString(input.getBytes(), Base64.DEFAULT);
    }

    /* Base64 decoding of the value */
    public static String decrypt(String input) {
        // The input must be valid Base64; the empty string decodes to the empty string.
        return new String(Base64.decode(input, Base64.DEFAULT));
    }


    /*
      Method to Display the Dialog with the UnAuthorized Error message
       */
    public static void showUnAuthErrorDialog(VolleyError volleyError, final Context context) {
        try {
            // Errors without a network response, such as timeouts or no connection, throw here.
            // The exception is caught, so neither the dialog nor the toast is shown.
            if (volleyError.networkResponse.statusCode == 401) {
                //creating alert dialog object
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                //set title for the dialog box
                builder.setTitle(R.string.app_name);
                //set message for the dialog box
                builder.setMessage(R.string.unauth_error);
                //enable the positive action for the dialog note provide the type DialogInterface.OnClickListener
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // calling dismiss keyword for positive action of the dialog
                        dialog.dismiss();
                        // The dialog cannot be cancelled, so OK is the only way out, and it always
                        // leads to sign-out and the login screen.
                        Utility.navigateToLogin(context);
                    }
                });
                //create the alert diaog object
                AlertDialog alertDialog = builder.create();
                //set cancelable to false for the error dialog box
                alertDialog.setCancelable(false);
                //set cancelable to false on touch outside for the error dialog box
                alertDialog.setCanceledOnTouchOutside(false);
                //show the dialog
                alertDialog.show();
                Utility.vibrateWhenAda(context);
            } else {
                Utility.showToastMessage(context, R.string.server_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Provides the biometric authentication status of the device based on hardware and OS permissions.
     *
     * @param context Pass the 'this' as argument while calling this method in a Activity
     * @return True if biometrics are enabled on the device and the OS permissions are granted to the app
     */

    public static boolean provideBiometricAuthStatus(Context context) {
        //Flag to track the biometrics
        boolean isBiometricsAvailable = true;
        // The flag starts true. On versions below API 23, or with a null context, the method
        // returns true. If an exception is thrown, the flag keeps whatever value it had before.
        try {
            //Validation condition
            if (context != null) {
                //Case 1.1: If the android version is Marshmallow or above then it may support biometrics
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // gets the fingerprint manager object - handle to check device biometrics
                    FingerprintManager fpManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

                    // The permission check and the hardware check each only clear the flag, so
                    // both run and either one can make the result false.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                        // modify the flag as false
                        isBiometricsAvailable = false;
                        QLog.d("provideBiometrics Biometric permissions are not granted on this device");
                    }
                    // Case 1.2: check for hardware support -  finger sensor is available in device and user has enrolled for biometrics
                    if (fpManager == null || !fpManager.isHardwareDetected() || !fpManager.hasEnrolledFingerprints()) {
                        QLog.d("provideBiometrics Device doesn't support biometric authentication");
                        // modify the flag as false
                        isBiometricsAvailable = false;

                    }
                }
            } else {
                QLog.d("provideBiometrics Cannot retrieve the biometrics information, app context passed is NULL!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True on API 23 and above only when the permission is granted and at least one
        // fingerprint is enrolled on detected hardware.
        return isBiometricsAvailable;

    }

    /**
     * Method to check ADA is enabled in the mobile device or not.
     * @param context Pass the activity context as argument
     * @return true / false
     */
    public static boolean isAccess(Context context) {
        // instantiate accessibility manager
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context
                .ACCESSIBILITY_SERVICE);
        // return status of the TalkBack and Explore By Touch Options
        return ((accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()));

    }

    /**
     * Method to give the vibrate notification alert to the user when ADA is enabled.
     * @param context Pass the activity context as argument
     */
    public static void vibrateWhenAda(Context context) {

        // Method to check ADA is enabled in the mobile device or not
        if (isAccess(context)) {
            //initialize vibrator
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // check has vibrator or not
            if (vibrator.hasVibrator()) {
                // A one-shot vibration of 1000 ms. VibrationEffect exists only from API 26, so
                // older versions use the millisecond overload. Both require the VIBRATE
                // permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(Constants.VIBRATION_TIME, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(Constants.VIBRATION_TIME);
                }
            }
        }

    }

    /**
     * Method to hide the Keyboard.
     *
     * @param context Pass the activity context as argument
     * @param view    Identify the other view touched to dismiss the KeyBoard
     */
    public static void hideKeyboard(Context context, View view) {
        // The view must be attached to a window to provide a token for the keyboard to close.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //hide the key board
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public static String getCaaType(Context context, int selectedTypePosition) {
        // Positions 0 to 4 map to localized resources. Any other position returns the literal
        // "All", which is not localized.
        String type = "All";
        switch (selectedTypePosition) {
            case 0:
                type = Utility.getResourceString(context, R.string.caa_type_all);
                break;
            case 1:
                type = Utility.getResourceString(context,R.string.caa_type_div);
                break;
            case 2:
                type = Utility.getResourceString(context,R.string.caa_type_with);
                break;
            case 3:
                type = Utility.getResourceString(context,R.string.caa_type_exp);
                break;
            case 4:
                type = Utility.getResourceString(context,R.string.caa_type_dep);
                break;
        }
        return type;
    }


    /**
     * Method used to mask the strText between the start - end position with the maskStr
     *
     * @param maskStr - int value of a string to be used to mask the characters.
     */
    public static String maskString(final String strText, int start, int end, final int maskStr, Context context)
            throws Exception {
        // A null or empty text returns "" without reading the mask resource.
        String text = strText;
        //Verify Input String

        if (text != null && !text.equals("")) {
            //Verify start index value
            if (start < 0) {
                // start is clamped up to 0 and end is clamped down to the text length, so
                // out-of-range indexes mask as much as exists.
                start = 0;
            }
            //Verify end index value
            if (end > text.length()) {
                end = text.length();
            }
            //Verify start and end index values
            if (start > end) {
                // Thrown when start is greater than end after clamping, for example with a
                // negative end.
                throw new Exception("End index cannot be greater than start index");
            }

            int maskLength = end - start;
            //Masking only if Mask length retuned is > 0
            if (maskLength != 0) {

                // Each masked character is replaced by the whole mask string. A mask of more than
                // one character therefore makes the result longer than the input.
                StringBuilder sbMaskString = new StringBuilder(maskLength);
                String maskedValue = Utility.getResourceString(context, maskStr);
                for (int i = 0; i < maskLength; i++) {
                    sbMaskString.append(maskedValue);
                }
                // Example with mask "*", start 0, end 5 on "123456789": the result is "*****6789".
                text = text.substring(0, start) + sbMaskString.toString() + text.substring(start + maskLength);
            }
        } else {
            text = "";
        }

        return text;
    }

    /**
     * Utility method to Base64 encode the lower-cased UTF-8 bytes of a string value
     *
     * @param input String
     * @return String
     */
    public static String encryptUtf(String input) {
        byte[] data = null;
        try {
            // toLowerCase() uses the device's default locale, so the same input can encode
            // differently under different locales, for example for the letter 'I'. A null input
            // throws NullPointerException, which is not caught here.
            data = input.toLowerCase().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP produces a single line with no trailing newline. For the same text, the output
        // differs from encrypt(), which also keeps the original case.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

}
