/*
 * Pure helpers for screen and camera angles; neither keeps state, so they can be called in any
 * order and from the activity or the tests alike.
 */
package zalnovex.comicbubbleselfie;

import android.hardware.Camera;

public class DFUtils {
    /**
     * 0 for a portrait size and 1 for a landscape one. A square size counts as portrait.
     */
    public static int getScreenOrientation(int width, int height) {
        return width > height ? 1 : 0;
    }

    /**
     * The angle for Camera.setDisplayOrientation, from the display rotation in degrees and the
     * camera's sensor orientation. A front camera's preview is mirrored, so its angle is turned
     * back the other way.
     */
    public static int getCameraDisplayOrientation(int displayRotation, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 with display rotation 0 gives (270+0)%360=270, then
            // 360-270=90; the outer %360 turns a sum of 0 into 0 rather than 360.
            return (360 - (info.orientation + displayRotation) % 360) % 360;
        }
        // Adding 360 keeps the result non-negative: a back sensor at 90 with display rotation 180
        // gives (90-180+360)%360=270.
        return (info.orientation - displayRotation + 360) % 360;
    }
}
