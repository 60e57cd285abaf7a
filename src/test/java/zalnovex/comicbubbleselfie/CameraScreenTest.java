/*
 * Drives CameraActivity end to end under Robolectric with native graphics: setUp registers a front
 * and a back camera, startCamera launches the screen from MainActivity, and each test then plays
 * the device's part by firing surfaceChanged, face detection, clicks and permission results by
 * hand. The shadows replace camera opening, picture taking, the surface and thumbnail lookup. The
 * helpers ready and await poll, because the overlay and the save finish away from the test's own
 * steps. addCamera, ready and draw are also called from the other test classes.
 */
package zalnovex.comicbubbleselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.function.IntPredicate;

import zalnovex.comicbubbleselfie.utils.FaceOverlayView;
import zalnovex.comicbubbleselfie.utils.Util;
import zalnovex.comicbubbleselfie.utils.bitmapUtils;

/**
 * The camera screen with Robolectric's camera. The device's part is handed in here: the surface,
 * the JPEG of a picture (a plain blue frame) and the detected faces.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraScreenTest.ShadowPictureCamera.class, CameraScreenTest.ShadowSurface.class})
public class CameraScreenTest {

    /** Takes a picture as a camera does: a real JPEG to the jpeg callback. */
    @Implements(Camera.class)
    public static class ShadowPictureCamera extends ShadowCamera {
        /** Another app holds the camera, so it does not open. */
        static boolean inUse;

        /**
         * Throws while inUse is set, which the screen must show as an error; otherwise it opens
         * through ShadowCamera, so all other tests see Robolectric's usual camera.
         */
        @Implementation
        protected static Camera open(int id) {
            if (inUse) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(id);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // A 640x480 blue frame compressed at quality 90 gives real JPEG bytes, so the
            // activity's decode and compose steps work on a proper image; the blue also lets
            // countGrey tell the watermark apart.
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The jpeg callback runs before takePicture returns, with a null camera argument; the
            // shutter and raw callbacks are never called.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** A media store that has no thumbnail for a new picture. */
    @Implements(MediaStore.Images.Thumbnails.class)
    public static class ShadowNoThumbnail {
        /**
         * Returning null for every id lets a test check how the gallery save copes with a missing
         * thumbnail.
         */
        @Implementation
        protected static Bitmap getThumbnail(ContentResolver resolver, long id, int kind, BitmapFactory.Options options) {
            return null;
        }
    }

    /** A surface view whose holder has a surface, as on a device once it is shown. */
    @Implements(SurfaceView.class)
    public static class ShadowSurface extends ShadowSurfaceView {
        /**
         * One holder per shadow, so getHolder returns the same object each time and surfaceChanged
         * can cast it back and fire on the holder the activity registered its callback with.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                // A non-null Surface makes the holder look like one that is already shown on
                // screen.
                return new Surface();
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    // Camera ids used by setUp and the tests; the screen is expected to open FRONT first.
    static final int BACK = 0, FRONT = 1;

    @Before
    public void setUp() {
        // inUse is static and outlives a test, so it is reset before each one; the camera info is
        // cleared too, so a test that registers only BACK leaves nothing behind.
        ShadowPictureCamera.inUse = false;
        ShadowCamera.clearCameraInfo();
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK, 90, 5);
        addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, 5);
        // Cleared so the analytics log check reads only this test's entries.
        ShadowLog.clear();
    }

    @After
    public void idle() {
        // Lets ButterKnife's debouncing post run, so the next test's first click counts.
        ShadowLooper.idleMainLooper();
    }

    // Registers the info for id, then opens the camera once to set auto focus and a hardware face
    // limit of maxFaces, where 0 means the camera detects no faces. The camera is released
    // afterwards so the activity can open it; the tests rely on these parameters showing up on the
    // next open of the same id.
    static void addCamera(int id, int facing, int sensorOrientation, int maxFaces) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = sensorOrientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        params.set("max-num-detected-faces-hw", maxFaces);
        camera.release();
    }

    // Launches MainActivity, lets CameraActivity.start build the intent, and starts CameraActivity
    // from that very intent, so the extras come from the real call. Idling the main looper runs
    // work posted during setup, and overlay waits for the bubble, so callers get a screen ready to
    // draw.
    static ActivityController<CameraActivity> startCamera(String text, int type) throws InterruptedException {
        Activity caller = Robolectric.setupActivity(MainActivity.class);
        CameraActivity.start(caller, text, type);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        overlay(controller.get());
        return controller;
    }

    // Fires surfaceChanged with a 320x470 surface on the holder ShadowSurface hands out; this is
    // the step that starts the preview and face detection, as the first test checks.
    static void surfaceChanged(CameraActivity activity) {
        ((ShadowSurfaceView.FakeSurfaceHolder) activity.cameraPreview.getHolder()).emitSurfaceChanged(0, 320, 470);
    }

    // The face overlay is the first child of mFacePreview; it is fetched afresh each time rather
    // than kept, so after a click or a recreation the wait is on whatever overlay is there then.
    static FaceOverlayView overlay(CameraActivity activity) throws InterruptedException {
        return ready((FaceOverlayView) activity.mFacePreview.getChildAt(0));
    }

    /** Waits for the overlay's bubbles, which it builds on a thread of its own. */
    static FaceOverlayView ready(FaceOverlayView overlay) throws InterruptedException {
        // Polls the private ready flag up to 200 times at 50 ms, about 10 s in all; on timeout it
        // returns the overlay anyway and the later assertions fail instead.
        for (int i = 0; i < 200 && !(Boolean) ReflectionHelpers.getField(overlay, "ready"); i++) Thread.sleep(50);
        return overlay;
    }

    static void click(CameraActivity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Idling runs work posted by the click before the caller's checks.
        ShadowLooper.idleMainLooper();
        // The overlay wait is skipped once the activity is finishing, as after the back button.
        if (!activity.isFinishing()) overlay(activity);
    }

    // Polls done up to 200 times, idling the main looper between tries so results posted back to
    // it get delivered; the final assertTrue fails the test if done never became true within about
    // 10 s.
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            // Without this idle, work posted to the main looper would never run while the test
            // thread sleeps.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    @Test
    public void opensTheFrontCameraAndStartsPreviewAndFaceDetectionOnSurfaceChanged() throws Exception {
        // 352x288 fits the screen best, but it is no picture size.
        Camera.open(FRONT).getParameters().set("preview-size-values", "352x288,640x480");
        // The text and bubble type only serve to start the screen; the front camera is opened
        // first.
        CameraActivity activity = startCamera("Hi", 0).get();
        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());
        // Front sensor 270 at display rotation 0 gives (360-270)%360=90.
        assertEquals(90, shadowOf(activity.camera).getDisplayOrientation());

        surfaceChanged(activity);
        assertTrue(shadowOf(activity.camera).isPreviewing());
        Camera.Parameters params = activity.camera.getParameters();
        // The preview keeps 352 wide although the picture size must come from the supported
        // picture list, so preview and picture sizes are chosen apart.
        assertEquals(352, params.getPreviewSize().width);
        assertTrue(params.getSupportedPictureSizes().contains(params.getPictureSize()));
        // A private Camera field read by reflection; true shows face detection was started on
        // surfaceChanged.
        assertTrue((Boolean) ReflectionHelpers.getField(activity.camera, "mFaceDetectionRunning"));
        // No toast, because the camera reports a face limit of 5 from setUp.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void warnsWhenTheCameraDetectsNoFaces() throws Exception {
        // Re-registering FRONT with maxFaces 0 replaces setUp's info, so the camera reports no
        // hardware face detection while the preview still starts.
        addCamera(FRONT, Camera.CameraInfo.CAMERA_FACING_FRONT, 270, 0);
        CameraActivity activity = startCamera("Hi", 0).get();
        surfaceChanged(activity);
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertEquals(activity.getString(R.string.camera_preview_warning_no_face_detection), ShadowToast.getTextOfLatestToast());
        // The same case is also reported as an analytics event, checked through its log line.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("no_face_detection"));
    }

    @Test
    public void drawsTheBubbleWithTheTextBesideTheDetectedFace() throws Exception {
        CameraActivity activity = startCamera("Hi", 0).get();
        FaceOverlayView overlay = overlay(activity);
        // The face's rect is in camera coordinates; the matrix below maps it into the overlay's
        // pixels.
        Camera.Face face = detectFace(activity);
        Bitmap screen = draw(overlay);
        Bitmap bubble = overlay.getBitmapBubble();
        RectF drawn = new RectF(overlay.getBubbleX(), overlay.getBubbleY(),
                overlay.getBubbleX() + bubble.getWidth(), overlay.getBubbleY() + bubble.getHeight());
        Matrix matrix = new Matrix();
        // Built with the front camera's display angle 90 and the overlay's size, so faceOnScreen
        // is where the face shows on the overlay.
        Util.buildFaceMatrix(matrix, true, 90, overlay.getWidth(), overlay.getHeight());
        RectF faceOnScreen = new RectF(face.rect);
        matrix.mapRect(faceOnScreen);
        // The bubble must sit beside the face, never over it.
        assertFalse(RectF.intersects(drawn, faceOnScreen));
        // The bubble's white with the text's black in its middle.
        assertEquals(Color.WHITE, screen.getPixel((int) drawn.left + 10, (int) drawn.centerY()));
        // More than 50 black pixels inside the bubble's bounds show the text was drawn on it.
        assertTrue(count(screen, drawn, p -> p == Color.BLACK) > 50);
    }

    @Test
    public void turnsTheBubbleWithTheDevice() throws Exception {
        CameraActivity activity = startCamera("Hi", 0).get();
        FaceOverlayView overlay = overlay(activity);
        // The activity's private listener is called directly in place of a sensor reading.
        OrientationEventListener listener = ReflectionHelpers.getField(activity, "orientationListener");
        // 80 degrees is taken to the nearest right angle, 90.
        listener.onOrientationChanged(80);
        assertEquals(90, (int) ReflectionHelpers.getField(overlay, "orientation"));
        // ORIENTATION_UNKNOWN, as when the device lies flat, is ignored and the last angle stays.
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(90, (int) ReflectionHelpers.getField(overlay, "orientation"));
        // 190 degrees goes to the nearest right angle, 180.
        listener.onOrientationChanged(190);
        assertEquals(180, (int) ReflectionHelpers.getField(overlay, "orientation"));
    }

    @Test
    public void switchReopensTheOtherCameraAndBackReleasesItAndFinishes() throws Exception {
        CameraActivity activity = startCamera("Hi", 0).get();
        Camera front = activity.camera;
        click(activity, R.id.button_camera_switch);
        // The front camera is released before the back one is opened.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
        // Back sensor 90 at rotation 0 gives (90-0+360)%360=90, the same angle as the front camera
        // by the other formula.
        assertEquals(90, shadowOf(activity.camera).getDisplayOrientation());

        Camera back = activity.camera;
        click(activity, R.id.image_button_back);
        assertTrue(shadowOf(back).isReleased());
        // Back releases the camera and finishes, so click skips the overlay wait.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedCameraScreenKeepsTheFrontOrBackChoice() throws Exception {
        ActivityController<CameraActivity> controller = startCamera("Hi", 0);
        click(controller.get(), R.id.button_camera_switch);
        // recreate destroys and rebuilds the activity; the new instance must keep the back camera
        // chosen by the switch.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // controller.get() now returns the new instance, whose overlay is waited on afresh.
        overlay(controller.get());
        assertFalse(controller.get().setFrontCamera);
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void shutterSavesThePictureWithTheBubbleAndShowsItOnceStorageIsGranted() throws Exception {
        // shoot ends at the storage permission request with code 109; the result is handed in here
        // as the system would.
        final CameraActivity activity = shoot();
        activity.onRequestPermissionsResult(109, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        final ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Two inserts are expected, the picture into Images.Media and then its thumbnail, so the
        // test polls until both have arrived.
        await(() -> resolver.getInsertStatements().size() == 2);
        ContentValues picture = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertTrue(picture.getAsString(MediaStore.Images.Media.TITLE).startsWith("CBS"));
        assertEquals(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(1).getUri());
        // No delete means the saved picture row was kept.
        assertTrue(resolver.getDeleteStatements().isEmpty());
        assertPreviewShowsTheWatermarkedPicture(activity);
    }

    @Test
    public void shutterWithStorageDeniedStillShowsThePicture() throws Exception {
        CameraActivity activity = shoot();
        activity.onRequestPermissionsResult(109, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // With storage denied, a toast says the gallery save failed, nothing is inserted, and the
        // preview still opens.
        assertEquals(activity.getString(R.string.CANT_SAVE_IMAGE_TO_GALLERY), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertPreviewShowsTheWatermarkedPicture(activity);
    }

    @Test
    @Config(shadows = ShadowNoThumbnail.class)
    public void aPictureWithoutAThumbnailStaysInTheGallery() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Every thumbnail lookup returns null here, yet the save must still return the picture's
        // row and not delete it.
        assertNotNull(bitmapUtils.saveImageToGallery(resolver, picture, "CBS1.jpg", "description"));
        assertTrue(shadowOf(resolver).getDeleteStatements().isEmpty());
    }

    @Test
    public void aFailedSaveIsShownAndTheNextShutterSavesAgain() throws Exception {
        final CameraActivity activity = startCamera("Hi", 0).get();
        // A folder in the temp file's place makes its save fail.
        File temp = new File(activity.getFilesDir(), "tempfilename.jpg");
        assertTrue(temp.mkdirs());
        surfaceChanged(activity);
        click(activity, R.id.image_button_shutter);
        // Waits for the error toast and for isCapturing to be cleared, so a failed capture does
        // not leave the shutter locked.
        await(() -> "Can't save a photo!".equals(ShadowToast.getTextOfLatestToast()) && !activity.isCapturing);
        // Removing the folder lets the second press write the file and reach the permission
        // request.
        assertTrue(temp.delete());
        click(activity, R.id.image_button_shutter);
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
    }

    @Test
    public void withTheCameraInUseTheErrorShowsAndTheShutterDoesNothing() throws Exception {
        // With inUse set, every Camera.open throws and the screen shows a toast starting with
        // "ERROR: ".
        ShadowPictureCamera.inUse = true;
        CameraActivity activity = startCamera("Hi", 0).get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR: "));
        click(activity, R.id.image_button_shutter);
        // Without an open camera the shutter must not start a capture.
        assertFalse(activity.isCapturing);
    }

    @Test
    public void withOnlyABackCameraTheScreenOpensItAndTheShutterWorks() throws Exception {
        // Only BACK is registered, so the screen, which opens FRONT first otherwise, must fall
        // back to it.
        ShadowCamera.clearCameraInfo();
        addCamera(BACK, Camera.CameraInfo.CAMERA_FACING_BACK, 90, 5);
        CameraActivity activity = shoot();
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, shadowOf(activity.camera).getDisplayOrientation());
        // The JPEG is still written to tempfilename.jpg in the app's files folder.
        assertTrue(new File(activity.getFilesDir(), "tempfilename.jpg").exists());
    }

    @Test
    public void thePreviewScreenOpensEmptyWhenNoPictureWasWritten() {
        // No capture ran in this test, so no temp picture exists and the shown bitmap is null.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        ImageView image = preview.findViewById(R.id.image_preview);
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    /** Takes a picture with a face in view: it ends when storage permission is asked for. */
    CameraActivity shoot() throws Exception {
        final CameraActivity activity = startCamera("Hi", 0).get();
        surfaceChanged(activity);
        // A face and one draw give the overlay a placed bubble, so getBubbleX and getBubbleY hold
        // real positions before the shutter is pressed.
        detectFace(activity);
        draw(overlay(activity));
        click(activity, R.id.image_button_shutter);
        // The capture ends by asking for storage permission, so that request marks it as done.
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        FaceOverlayView overlay = overlay(activity);
        // The bubble lands on the picture where it showed on the screen.
        assertEquals(Color.WHITE, activity.composedBitmap.getPixel((int) overlay.getBubbleX() + 10, (int) overlay.getBubbleY() + 60));
        // 109 is the request code the tests reuse when they hand in permission results.
        assertEquals(109, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(new File(activity.getFilesDir(), "tempfilename.jpg").exists());
        return activity;
    }

    /** Draws the overlay as the screen does. */
    static Bitmap draw(FaceOverlayView overlay) {
        // The bitmap has the overlay's laid-out size, so pixel positions equal overlay
        // coordinates.
        Bitmap screen = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(screen));
        return screen;
    }

    static Camera.Face detectFace(CameraActivity activity) {
        Camera.Face face = new Camera.Face();
        // Camera face rects run from -1000 to 1000 on each axis; this 300x300 box lies in the
        // negative corner of that space.
        face.rect = new Rect(-600, -600, -300, -300);
        // The listener the activity set on the camera is read by reflection and called by hand
        // with the detected faces.
        Camera.FaceDetectionListener listener = ReflectionHelpers.getField(activity.camera, "mFaceListener");
        listener.onFaceDetection(new Camera.Face[] {face}, activity.camera);
        return face;
    }

    /** The preview shows the composed picture with the app's name in grey at its bottom left. */
    static void assertPreviewShowsTheWatermarkedPicture(CameraActivity activity) {
        // The capture must have started PreviewActivity; that very intent builds the preview
        // screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        ImageView image = preview.findViewById(R.id.image_preview);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap composed = activity.composedBitmap;
        assertEquals(composed.getWidth(), shown.getWidth());
        assertEquals(composed.getHeight(), shown.getHeight());
        // A 20 px strip along the bottom edge, left half only.
        RectF bottomLeft = new RectF(0, shown.getHeight() - 20, shown.getWidth() / 2, shown.getHeight());
        // No grey in the composed bitmap but over 20 grey pixels in the shown one, and none on the
        // right half, so the watermark is added only to the written picture and only at its left.
        assertEquals(0, countGrey(composed, bottomLeft));
        assertTrue(countGrey(shown, bottomLeft) > 20);
        assertEquals(0, countGrey(shown, new RectF(shown.getWidth() / 2, shown.getHeight() - 20, shown.getWidth(), shown.getHeight())));
    }

    static int count(Bitmap bitmap, RectF area, IntPredicate color) {
        int count = 0;
        // Rows run from top up to but not including bottom, columns likewise; the start bounds are
        // truncated to ints.
        for (int y = (int) area.top; y < area.bottom; y++)
            for (int x = (int) area.left; x < area.right; x++)
                if (color.test(bitmap.getPixel(x, y))) count++;
        return count;
    }

    /** The watermark's grey, blended into the blue picture; neither blue nor the bubble's white. */
    static int countGrey(Bitmap bitmap, RectF area) {
        // Red between 60 and 220 excludes pure blue, with red 0, and white, with red 255, so only
        // blended pixels count.
        return count(bitmap, area, p -> Color.red(p) > 60 && Color.red(p) < 220);
    }
}
