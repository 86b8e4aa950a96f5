// Stand-in for the RiskMinder DDNA SDK class (outside SDK, not in the first commit): camera section of the DNA.
package com.ca.mobile.riskminder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "camera" section from android.hardware.Camera and the package manager's camera features,
 * with the NULL and "__SDK_DISABLED__" conventions of its siblings.
 */
class RMCameraDetails {

    public enum Attributes {
        NUMBER_OF_CAMERAS("numberOfCameras"),
        FRONT_CAM("frontCam"),
        REAR_CAM("rearCam"),
        AUTO_FOCUS("autoFocus"),
        FLASH("flash"),
        FRONT_CAM_SUPPORTED_PICTURE_FORMATS("frontCamSupportedPictureFormats"),
        REAR_CAM_SUPPORTED_PICTURE_FORMATS("rearCamSupportedPictureFormats"),
        FRONT_CAM_SUPPORTED_PICTURE_SIZES("frontCamSupportedPictureSizes"),
        REAR_CAM_SUPPORTED_PICTURE_SIZES("rearCamSupportedPictureSizes");

        String displayString;
        boolean isEnabled = true;

        Attributes(String displayString) {
            this.displayString = displayString;
        }

        public void disable() {
            isEnabled = false;
        }
    }

    /** Every key set to defaultVal. */
    public static JSONObject getDummyJSON(Object defaultVal) throws RMError {
        JSONObject cameraObject = new JSONObject();
        try {
            for (Attributes attribute : Attributes.values()) {
                cameraObject.put(attribute.displayString, defaultVal);
            }
        } catch (JSONException jse) {
            RMDebugLog.d("1007Exception while preparing String Object which binds all the device DNA details.", jse);
            throw new RMError(jse, 1007, "Exception while preparing String Object which binds all the device DNA details.");
        }
        return cameraObject;
    }

    /** Facing, picture formats and sizes of the first front and the first rear camera; NULL where unreadable. */
    public JSONObject getDetails(Context context) throws RMError {
        Map<Attributes, Object> values = new EnumMap<Attributes, Object>(Attributes.class);
        try {
            int count = Camera.getNumberOfCameras();
            boolean hasFront = false;
            boolean hasRear = false;
            for (int i = 0; i < count; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                if (front ? hasFront : hasRear) {
                    continue;
                }
                if (front) {
                    hasFront = true;
                } else {
                    hasRear = true;
                }
                Camera.Parameters params = getParameters(i);
                if (params != null) {
                    values.put(front ? Attributes.FRONT_CAM_SUPPORTED_PICTURE_FORMATS : Attributes.REAR_CAM_SUPPORTED_PICTURE_FORMATS,
                            toJSONArray(params.getSupportedPictureFormats()));
                    List<Camera.Size> sizes = params.getSupportedPictureSizes();
                    if (sizes != null) {
                        JSONArray sizeArray = new JSONArray();
                        for (Camera.Size size : sizes) {
                            sizeArray.put(size.width + "x" + size.height);
                        }
                        values.put(front ? Attributes.FRONT_CAM_SUPPORTED_PICTURE_SIZES : Attributes.REAR_CAM_SUPPORTED_PICTURE_SIZES, sizeArray);
                    }
                }
            }
            PackageManager pm = context.getPackageManager();
            values.put(Attributes.NUMBER_OF_CAMERAS, count);
            values.put(Attributes.FRONT_CAM, hasFront);
            values.put(Attributes.REAR_CAM, hasRear);
            values.put(Attributes.AUTO_FOCUS, pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS));
            values.put(Attributes.FLASH, pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));

            JSONObject cameraObject = new JSONObject();
            for (Attributes attribute : Attributes.values()) {
                Object value = values.get(attribute);
                cameraObject.put(attribute.displayString, !attribute.isEnabled ? RMConstants.JSONKEYS.DISABLED
                        : value != null ? value : RMConstants.JSONKEYS.NULL);
            }
            return cameraObject;
        } catch (JSONException jse) {
            RMDebugLog.d("1007Exception while preparing String Object which binds all the device DNA details.", jse);
            throw new RMError(jse, 1007, "Exception while preparing String Object which binds all the device DNA details.");
        } catch (Exception e) {
            RMDebugLog.d("1009Exception while extracting Camera Details", e);
            return getDummyJSON(RMConstants.JSONKEYS.NULL);
        }
    }

    /** Opens camera id just long enough to read its parameters; null if it cannot be opened. */
    private static Camera.Parameters getParameters(int id) {
        Camera camera = null;
        try {
            camera = Camera.open(id);
            return camera != null ? camera.getParameters() : null;
        } catch (Exception e) {
            RMDebugLog.d("1009Exception while extracting Camera Details", e);
            return null;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    private static Object toJSONArray(List<Integer> list) {
        return list != null ? new JSONArray(list) : RMConstants.JSONKEYS.NULL;
    }
}
