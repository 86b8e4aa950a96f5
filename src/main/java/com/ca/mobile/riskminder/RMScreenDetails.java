/*
 * Builds the "screen" section of the device JSON: the build display id, the pixel width and height
 * of the default display, and an orientation flag. Each value starts as the NULL placeholder and
 * is replaced only when it can be read. A failure while reading the size leaves width and height
 * as placeholders, and any other failure is thrown as an RMError.
 */
package com.ca.mobile.riskminder;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

class RMScreenDetails {

    /**
     * JSON keys of the screen section.
     */
    String DISPLAY = "displayId";
    String SCREEN_WIDTH_IN_PIXELS ="width";
    String SCREEN_HEIGHT_IN_PIXELS ="height";
    String ORIENTATION="orientation";

    protected JSONObject getDetails(Context context) throws JSONException, RMError {
        JSONObject screenObj = new JSONObject();
        Object screenWidth=RMConstants.JSONKEYS.NULL;
        Object screenHeight=RMConstants.JSONKEYS.NULL;
        Object orientation=RMConstants.JSONKEYS.NULL;
        try {
            try{
            Point screenDim = getDisplayDimensions(context);
                if (screenDim!= null) {
                    // Pixel counts are stored as strings: a 1080 by 2340 display gives width
                    // "1080" and height "2340".
                    screenWidth = String.valueOf(screenDim.x);
                    screenHeight = String.valueOf(screenDim.y);
                }
            }  catch (Exception e) {
                RMDebugLog.d("Exception while extracting the screen details.",e);
            }
            WindowManager windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if(windowManager!=null){
                Display defaultDisplay = windowManager.getDefaultDisplay();
                int or = defaultDisplay.getRotation();
                // A rotation of 90 or 270 gives "0", and a rotation of 0 or 180 gives "1";
                // rotation is measured from the display's natural orientation.
                if(or!=Surface.ROTATION_0&&or!=Surface.ROTATION_180)
                    orientation=String.valueOf(0);
                else{
                    orientation=String.valueOf(1);
                }
            }

            // Build.DISPLAY is the build ID string shown to users; a null or empty value becomes
            // the placeholder.
            Object display=Build.DISPLAY;
            if(display==null||display.toString().isEmpty())
                display=RMConstants.JSONKEYS.NULL;
            screenObj.put(DISPLAY,display);
            screenObj.put(SCREEN_WIDTH_IN_PIXELS,screenWidth);
            screenObj.put(SCREEN_HEIGHT_IN_PIXELS,screenHeight);
            screenObj.put(ORIENTATION,orientation);

        } catch (Exception e) {
            RMDebugLog.d("1007Exception while preparing String Object which binds all the device DNA details.",e);
            throw new RMError(e, RMConstants.ErroCodes.JSON_ERROR, "Exception while preparing String Object which binds all the device DNA details.");
        }
        return screenObj;
    }

    /**
     * Returns the default display's size. Below API level 13 getSize is not called and the Point
     * stays 0 by 0, so width and height read "0". Any failure returns null.
     */
    private static Point getDisplayDimensions(Context context) {
        Point displayDimensions=null;
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            displayDimensions = new Point();
            if (Build.VERSION.SDK_INT >= 13)
                display.getSize(displayDimensions);
        } catch (Exception e) {
            RMDebugLog.d("Exception while extracting the screen details.",e);
            displayDimensions=null;
        }
        return displayDimensions;
    }
}
