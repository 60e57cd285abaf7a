/*
 * Runs a selfie camera screen: a live preview with a face overlay that supplies a speech bubble
 * bitmap and its position, and a shutter that merges a photo with that bubble. onResume builds the
 * overlay and then opens the camera, which needs the overlay and the screen size that step sets;
 * onPause and the back and switch buttons release the camera. A capture runs the camera's JPEG
 * callback and a bubble-rendering worker thread in parallel, and whichever ends second composes
 * the two. The result is saved as a watermarked temp, written to the gallery when storage
 * permission allows, and PreviewActivity is started.
 */
package zalnovex.comicbubbleselfie;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;

import zalnovex.comicbubbleselfie.customs.UICallback;
import zalnovex.comicbubbleselfie.utils.FaceOverlayView;
import zalnovex.comicbubbleselfie.utils.Util;
import zalnovex.comicbubbleselfie.utils.bitmapUtils;

import pocketknife.BindExtra;
import pocketknife.PocketKnife;
import pocketknife.SaveState;

public class CameraActivity extends AppCompatActivity {

    @BindExtra("bubbletext") String mBubbleText;
    @BindExtra("bubbleresid") int mBubbleType;
    @BindView(R.id.camera_preview) FrameLayout mLayoutCameraPreview;
    @BindView(R.id.main_layout) FrameLayout mMainLayout;
    @BindView(R.id.button_camera_switch) ImageButton mButtonCameraSwitch;
    @BindView(R.id.image_button_back) ImageButton mImageButtonBack;
    @BindView(R.id.face_preview) FrameLayout mFacePreview;

    private FirebaseAnalytics analytics;
    Camera camera;
    /**
     * Defaults to the front camera; PocketKnife saves and restores it, and cameraSwitch flips it.
     */
    @SaveState boolean setFrontCamera = true;
    int cameraId;
    String logTag = "CameraActivity";
    CameraPreview cameraPreview;
    /**
     * Set while a capture is in flight and cleared only when the watermarked save reports success
     * or failure.
     */
    boolean isCapturing = false;
    private FaceOverlayView faceOverlay;
    Bitmap composedBitmap;
    /**
     * Set by setupFaceOverlay and handed to CameraPreview, so openCamera must run after it.
     */
    Point screenSize;
    boolean bubbleReady = false;
    boolean pictureReady = false;

    private int orientation;
    private int lastOrientation;
    private OrientationEventListener orientationListener;
    /**
     * Set in openCamera from the display rotation and camera id; processCapture rotates the JPEG
     * by it.
     */
    private int displayRotation;

    private Camera.FaceDetectionListener faceDetectionListener = new Camera.FaceDetectionListener() {
        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            Log.d("onFaceDetection", "Number of Faces:" + faces.length);

            // Update the view now!
            if (faces.length > 0){
                Log.i("tag", "faces : " + faces.length + " , position : " + faces[0].rect.toString());
            }
            // Every detection result is forwarded, so an empty array reaches the overlay too.
            faceOverlay.setFaces(faces);
        }
    };

    /**
     * Turns JPEG bytes into a square matching the on-screen face preview: decode, rotate (and
     * mirror for a front camera), scale to the fitted size, then crop a width-by-width square
     * starting at the offset Util.getAbsoluteTop gives for the face preview.
     */
    private Bitmap processCapture(byte[] data, Point size) {
        int width = size.x;
        int height = size.y;
        Bitmap capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data != null ? data.length : 0);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        Matrix matrix = new Matrix();
        if (info.facing ==
                Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: displayRotation 90 rotates by 270, then the -1 x-scale below flips the
            // image horizontally.
            matrix.postRotate(360 - displayRotation);
            Matrix matrixMirror = new Matrix();
            matrixMirror.setValues(new float[] {   -1, 0, 0,
                                                    0, 1, 0,
                                                    0, 0, 1 });
            matrix.postConcat(matrixMirror);
        } else {
            // For the back camera the turn depends on the orientation DFUtils reports for the
            // fitted size: 180 minus displayRotation for 0, displayRotation otherwise.
            if (DFUtils.getScreenOrientation(size.x, size.y) == 0) {
                matrix.postRotate(180 - displayRotation);
            } else {
                matrix.postRotate(displayRotation);
            }
        }

        // createBitmap sizes the result to the transformed bounds, so a 90 degree turn swaps width
        // and height.
        Bitmap rotatedBitmap = Bitmap.createBitmap(
                capturedBitmap, 0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight(), matrix, true
        );
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, width, height, true);
        // The crop height equals the width, so the top offset plus the width must not exceed the
        // scaled height, or createBitmap throws.
        return Bitmap.createBitmap(scaledBitmap, 0, Util.getAbsoluteTop(mFacePreview),
                scaledBitmap.getWidth(), scaledBitmap.getWidth());
    }

    /**
     * Scales the camera size to fit inside viewSize, keeping its ratio. Example: a 1080x2340 view
     * and a size that is 1080x1920 after any swap give kw 1.0 and kh about 1.22, so the width
     * stays 1080 and the height becomes 1080*1920/1080 = 1920.
     */
    private Point fitPreviewSize(Point viewSize, Camera.Size rawSize) {
        Point resultSize = new Point(rawSize.width, rawSize.height);
        int desiredOrientation = DFUtils.getScreenOrientation(viewSize.x, viewSize.y);

        // For orientation 0 the sides are swapped on the local copy only, so rawSize is untouched.
        if (desiredOrientation == 0 && resultSize.x != resultSize.y) {
            swapDimensions(resultSize);
        }

        double kw = (double) viewSize.x / resultSize.x;
        double kh = (double) viewSize.y / resultSize.y;
        if (kw < kh) {
            int newWidth = viewSize.x;
            int newHeight = newWidth * resultSize.y / resultSize.x;
            resultSize = new Point();
            resultSize.x = newWidth;
            resultSize.y = newHeight;
        } else if (kw > kh) {
            int newHeight = viewSize.y;
            int newWidth = newHeight * resultSize.x / resultSize.y;
            resultSize = new Point();
            resultSize.x = newWidth;
            resultSize.y = newHeight;
        } else {
            Log.i("Bubble", "calculated preview size: " + viewSize.toString());
            // When both factors match, the view's own Point object is returned, not a copy.
            resultSize = viewSize;
        }

        return resultSize;
    }

    public static void start(Activity caller, String bubbleText, int bubbleType) {
        Intent intent = new Intent(caller, CameraActivity.class);
        intent.putExtra("bubbletext", bubbleText);
        intent.putExtra("bubbleresid", bubbleType);
        caller.startActivity(intent);

    }

    private void saveToGallery(Bitmap bitmap){

        // The gallery copy is attempted only after the watermarked temp save succeeds.
        bitmapUtils.saveWatermarkedTempAsync(this, bitmap, new UICallback() {
            @Override
            public void onSuccess() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 109 is handled in onRequestPermissionsResult, which
                        // finishes the save or opens the preview without it.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 109);
                    } else {
                        saveAndOpenPreview();
                    }
                } else {
                    saveAndOpenPreview();
                }

                // Cleared in every success branch, so the shutter works again while a permission
                // dialog or gallery write may still be pending.
                isCapturing = false;
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CameraActivity.this, "Can't save a photo!", Toast.LENGTH_SHORT).show();
                    }
                });
                isCapturing = false;
            }
        });
    }

    /**
     * Called inside the capture lock by whichever capture task finishes second; the field keeps
     * the result for saveAndOpenPreview.
     */
    private void composeBubble(Bitmap pictureBitmap, Bitmap bubbleBitmap, float x, float y) {
        composedBitmap = bitmapUtils.overlayBitmap(pictureBitmap, bubbleBitmap, x, y);
        saveToGallery(composedBitmap);
    }

    private void swapDimensions(Point size) {
        int w = size.x;
        size.x = size.y;
        size.y = w;
    }

    private class SimpleOrientationEventListener extends OrientationEventListener {

        public SimpleOrientationEventListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        @Override
        public void onOrientationChanged(int angle) {
            // Unknown angles, such as with the device lying flat, are ignored and the last
            // orientation is kept.
            if (angle == OrientationEventListener.ORIENTATION_UNKNOWN) return;
            orientation = Util.snapRotation(angle, orientation);
            // Always calculate the up-to-date orientation compensation.
            int desiredOrientation = orientation + Util.getDisplayRotationDegrees(CameraActivity.this);
            if (lastOrientation != desiredOrientation) {
                lastOrientation = desiredOrientation;
                faceOverlay.setOrientation(lastOrientation);
            }
        }
    }

    /**
     * cameraId falls back to 0 when there is no front camera, so camera 0 is opened and later
     * asked for its info, and the overlay is told it is not a front camera.
     */
    private void openCamera() {
        cameraId = 0;
        if (setFrontCamera) {
            cameraId = findFrontCameraId();
            Log.i(logTag, "front camera idx: " + cameraId);
            if (cameraId > -1) {
                faceOverlay.setFrontCam(true);
            } else {
                faceOverlay.setFrontCam(false);
                cameraId = 0;
            }
        } else {
            faceOverlay.setFrontCam(false);
        }

        // Camera.open throws RuntimeException when the camera cannot be connected; the method then
        // returns early with no preview added.
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        camera.setFaceDetectionListener(faceDetectionListener);
        displayRotation = DFUtils.getCameraDisplayOrientation(Util.getDisplayRotationDegrees(this), cameraId);
        camera.setDisplayOrientation(displayRotation);
        camera.getParameters().setRotation(displayRotation);
        if (faceOverlay != null) {
            faceOverlay.setDisplayOrientation(displayRotation);
        }
        // Needs screenSize, and faceOverlay above, from setupFaceOverlay, which is why onResume
        // and cameraSwitch call that first.
        cameraPreview = new CameraPreview(this, camera, screenSize, analytics);
        Point size = getScreenSize();
        // The preview container spans the full real display and is centred.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size.x, size.y);
        lp.gravity = Gravity.CENTER;
        mLayoutCameraPreview.setLayoutParams(lp);
        mLayoutCameraPreview.removeAllViews();
        mLayoutCameraPreview.addView(cameraPreview);
    }

    private void setupFaceOverlay() {
        // Removing the old overlay keeps switches and resumes from stacking overlays.
        if (faceOverlay != null) mFacePreview.removeView(faceOverlay);
        screenSize = getScreenSize();
        faceOverlay = new FaceOverlayView(this, mBubbleText, mBubbleType);
        // Square overlay, its side the screen width, matching the square crop in processCapture.
        FrameLayout.LayoutParams faceOverlayLayoutParams = new FrameLayout.LayoutParams(
                screenSize.x, screenSize.x);
        faceOverlayLayoutParams.gravity = Gravity.CENTER;
        mFacePreview.addView(faceOverlay, faceOverlayLayoutParams);
    }

    /**
     * The flag is flipped first so openCamera picks the other camera, and a fresh overlay exists
     * before openCamera sets its front-camera state.
     */
    @OnClick void cameraSwitch() {
        setFrontCamera = !setFrontCamera;
        setupFaceOverlay();
        releaseCamera();
        openCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Stop failures are reported but do not prevent the release below.
            try {
                camera.stopFaceDetection();
                camera.stopPreview();
            } catch (RuntimeException ex) {
                Toast.makeText(this, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Detach all callbacks before releasing the camera
            camera.setPreviewCallback(null);
            camera.setFaceDetectionListener(null);
            camera.setErrorCallback(null);
            camera.release();
            // Nulling camera makes later shutter presses and release calls no-ops until openCamera
            // succeeds again.
            camera = null;
            mLayoutCameraPreview.removeAllViews();

            cameraPreview = null;
        }
    }

    private Point getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full display size including areas behind system bars, matching
        // the immersive layout set in onWindowFocusChanged.
        display.getRealMetrics(metrics);

        size.x =  metrics.widthPixels;
        size.y =  metrics.heightPixels;
        return size;
    }

    private void saveAndOpenPreview(){
        // Copied to a local so the background write uses this bitmap even if a later capture
        // replaces the field.
        Bitmap composed = composedBitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                bitmapUtils.saveImageToGallery(getContentResolver(), composed,
                        "CBS"+System.currentTimeMillis()+".jpg",
                        getString(R.string.saved_picture_gallery_description));
            }
        }).start();
        // The preview starts at once, without waiting for the gallery write thread.
        PreviewActivity.startPreview( CameraActivity.this);
    }

    /**
     * Find the ID of the camera facing to the front
     * @return ID of the camera facing to the front if there is one. -1 if camera facing to the front is not existing
     */
    int findFrontCameraId() {
        // Returns the lowest-index front camera; a device reporting no cameras also yields -1.
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Restores setFrontCamera before onResume opens a camera; a null bundle keeps the default.
        PocketKnife.restoreInstanceState(this, savedInstanceState);
        ButterKnife.bind(this);
        // Throws IllegalStateException if the activity was started without both bubble extras, as
        // start() supplies them.
        PocketKnife.bindExtras(this);
        analytics = FirebaseAnalytics.getInstance(this);
        orientationListener = new SimpleOrientationEventListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
        orientationListener.disable();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays, as after an interrupted request, return without saving or opening the
        // preview.
        if (permissions.length == 0) return;
        if ( grantResults.length == 0 ) return;
        switch (requestCode) {
            case 109: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveAndOpenPreview();
                } else {
                    analytics.logEvent("no_permission_save_to_gallery",null);
                    Toast.makeText(CameraActivity.this, R.string.CANT_SAVE_IMAGE_TO_GALLERY, Toast.LENGTH_SHORT).show();
                    PreviewActivity.startPreview(CameraActivity.this);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupFaceOverlay();
        openCamera();
        orientationListener.enable();
        bubbleReady = false;
        pictureReady = false;
        mMainLayout.setVisibility(View.VISIBLE);
    }

    @Override public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // PocketKnife saves the annotated fields.
        PocketKnife.saveInstanceState(this, out);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        if (hasFocus){
            // Reapplied each time the window regains focus, for example after the permission
            // dialog closes.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY                // set the immersive mode flag
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @OnClick void goBack() {
        releaseCamera();
        finish();
    }

    /**
     * The photo and the bubble bitmap are produced in parallel. The picture callback and a worker
     * thread each set their flag under the activity's lock, and whichever finishes second
     * composes. isCapturing drops presses until saving ends, and all presses while no camera is
     * open.
     */
    @OnClick void takeAPicture() {
        if (isCapturing || camera == null) return;
        isCapturing = true;
        // Both flags are cleared before either capture task starts, so only this capture's tasks
        // can set them.
        bubbleReady = false;
        pictureReady = false;

        Bundle bundle = new Bundle();
        bundle.putString("camera_front", String.valueOf(setFrontCamera));
        analytics.logEvent("take_picture", bundle);

        // One-element arrays let the two anonymous tasks hand their bitmaps to each other; each is
        // written before its flag is set under the lock.
        final Bitmap[] bubbleBitmap = new Bitmap[1];
        final Bitmap[] pictureBitmap = new Bitmap[1];
        final Point screen = getScreenSize();

        Log.i("DF", "about taking picture");
        // Only the JPEG callback does work; the shutter callback is empty and the raw callback
        // null.
        camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {

            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Log.i("DF", "picture taken");
                // The fitted size comes from the preview size, not the picture size, so the photo
                // is scaled to what the preview showed on screen.
                Point newSize = fitPreviewSize(screen, cameraPreview.getPreviewSize());
                pictureBitmap[0] = processCapture(data, newSize);
                synchronized (CameraActivity.this) {
                    pictureReady = true;
                    // Example: if the picture finishes first, bubbleReady is still false and
                    // nothing happens; the worker later sets bubbleReady, sees pictureReady and
                    // composes. The lock means exactly one task sees both flags set.
                    if (bubbleReady) composeBubble(pictureBitmap[0], bubbleBitmap[0], faceOverlay.getBubbleX(), faceOverlay.getBubbleY());
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bubble bitmap is rendered on this worker thread, off the UI thread.
                bubbleBitmap[0] = faceOverlay.getBitmapBubble();
                synchronized (CameraActivity.this) {
                    bubbleReady = true;
                    if (pictureReady) composeBubble(pictureBitmap[0], bubbleBitmap[0], faceOverlay.getBubbleX(), faceOverlay.getBubbleY());
                }
            }
        }).start();
    }

}
