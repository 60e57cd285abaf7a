package zalnovex.comicbubbleselfie.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Surface;
import android.view.View;

public class Util {
    /**
     * Snap the given rotation to the closest 90 degree multiple
     *
     * @param rotation      the current device rotation
     * @param lastRotation  the previous rotation. The input will "stick" to this rotation if
     *                      difference between the current rotation and last rotation is < 50 from
     *                      the closest 90 multiple.
     * @return the snapped rotation, or lastRotation if the input sticks to it
     */
    public static int snapRotation(int rotation, int lastRotation) {
        boolean snap = true;
        if (lastRotation != -1) {
            int diff = Math.abs(rotation - lastRotation);
            if (Math.min(diff, 360 - diff) < 50) {
                snap = false;
            }
        }
        // lastRotation -1 means no previous value, so the result always snaps. Rounds to the
        // nearest 90: 130 gives 175 / 90 * 90 = 90, and 315 gives 360 % 360 = 0.
        return snap ? ((rotation + 45) / 90 * 90) % 360 : lastRotation;
    }

    public static int getDisplayRotationDegrees(Activity act) {
        int degrees = 0;
        // An unrecognised rotation leaves 0.
        switch (act.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        return degrees;
    }

    public static int dpToPx(Context ctx, int dp) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 11 dp at density 2.625 gives 28.875 + 0.5, which
        // is 29.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Adds the tops of the view and its ancestors up to the view whose parent is the root. The
     * root's own offset is left out.
     */
    public static int getAbsoluteTop(View view) {
        int top = view.getTop();
        if(view.getParent() != view.getRootView()) {
            top = top + getAbsoluteTop((View)view.getParent());
        }
        return top;
    }

    public static StaticLayout createStaticLayout(String text, TextPaint paint, int width)
    {
        // Line spacing is 1.3 times the font height, with no extra spacing and no font padding.
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
    }

    /**
     * Camera face coordinates run from -1000 to 1000. The matrix mirrors x for the front camera,
     * rotates, scales 2000 units to the view size and moves the origin to the centre. With width
     * 1080, x = -1000 becomes -540 and then 0.
     */
    public static void buildFaceMatrix(Matrix matrix, boolean frontCam, int rotationDegrees, int width, int height)
    {
        matrix.setScale(frontCam ? -1 : 1, 1);
        matrix.postRotate(rotationDegrees);
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
    }
}
