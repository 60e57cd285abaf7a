/*
 * Checks the pure camera rules: screen orientation by width and height, display angles from
 * registered sensor angles, and CameraPreview.findOptimalSize choosing among preview sizes for a
 * portrait 1080x1920 screen, including a null list.
 */
package zalnovex.comicbubbleselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;
import android.hardware.Camera;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    @Test
    public void screenOrientationIsZeroForPortraitAndOneForLandscape() {
        assertEquals(0, DFUtils.getScreenOrientation(1080, 1920));
        assertEquals(1, DFUtils.getScreenOrientation(1920, 1080));
    }

    @Test
    public void displayOrientationTurnsBackTheSensorAndMirrorsAFrontCamera() {
        // addCamera from CameraScreenTest registers each id's facing and sensor angle, which
        // getCameraDisplayOrientation reads back through Camera.getCameraInfo.
        CameraScreenTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, 5);
        CameraScreenTest.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, 5);
        CameraScreenTest.addCamera(2, Camera.CameraInfo.CAMERA_FACING_FRONT, 90, 5);
        assertEquals(90, DFUtils.getCameraDisplayOrientation(0, 0));
        // Front sensor 270 at rotation 0: (270+0)%360=270, and 360-270=90, the same angle as the
        // back camera.
        assertEquals(90, DFUtils.getCameraDisplayOrientation(0, 1));
        assertEquals(0, DFUtils.getCameraDisplayOrientation(90, 0));
        // Front sensor 270 at rotation 90: (270+90)%360=0, 360-0=360, and the outer %360 brings it
        // back to 0.
        assertEquals(0, DFUtils.getCameraDisplayOrientation(90, 1));
        // Front sensor 90 at rotation 0: 360-90=270, the mirror of the back camera's 90.
        assertEquals(270, DFUtils.getCameraDisplayOrientation(0, 2));
    }

    @Test
    public void previewSizeMatchesTheScreenRatioOrFallsBackToTheNearestHeightThatFits() {
        CameraScreenTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, 5);
        Camera camera = Camera.open(0);
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication(), camera,
                new Point(1080, 1920), FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()));
        List<Camera.Size> matching = Arrays.asList(camera.new Size(1280, 720), camera.new Size(1920, 1080),
                camera.new Size(640, 480));
        // Of the two 16:9 sizes the expected pick is 1920x1080, whose height equals the 1080
        // passed; 640x480 has another ratio.
        assertEquals(matching.get(1), preview.findOptimalSize(matching, 1080, 1920));
        List<Camera.Size> other = Arrays.asList(camera.new Size(640, 480), camera.new Size(800, 600),
                camera.new Size(2000, 1500));
        // None of these sizes is 16:9, so the expected pick is 800x600, not the larger 2000x1500.
        assertEquals(other.get(1), preview.findOptimalSize(other, 1080, 1920));
        assertNull(preview.findOptimalSize(null, 1080, 1920));
    }
}
