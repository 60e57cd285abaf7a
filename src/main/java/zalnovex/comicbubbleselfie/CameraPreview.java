/*
 * Shows a camera's live preview on a SurfaceView. The constructor picks a preview size and a
 * picture size from the camera's supported lists for the given view size; each surfaceChanged call
 * then attaches the surface, applies both sizes, starts the preview and, where the hardware
 * supports it, face detection. The caller opens and releases the camera; surfaceDestroyed leaves
 * it alone.
 */
package zalnovex.comicbubbleselfie;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.List;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;

    /**
     * Target size for choosing both camera sizes; measuring does not use it.
     */
    Point viewSize;
    public List<Camera.Size> supportedPreviewSizes;
    FirebaseAnalytics analytics;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;

    public CameraPreview(Context context, Camera camera, Point viewSize, FirebaseAnalytics analytics) {
        super(context);
        this.camera = camera;
        this.viewSize = viewSize;
        this.analytics = analytics;
        // supported preview sizes
        supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();

        // Each size is chosen from its own supported list for the same view size. A null list
        // leaves its size null.
        previewSize = findOptimalSize(supportedPreviewSizes, this.viewSize.x, this.viewSize.y);
        // The picture size follows the same ratio and height rule as the preview size.
        pictureSize = findOptimalSize(this.camera.getParameters().getSupportedPictureSizes(), this.viewSize.x, this.viewSize.y);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        // deprecated setting
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Nothing starts here; surfaceChanged, which follows creation, starts the preview.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. The activity releases the camera.
    }

    private void configureAndStartPreview() throws IOException {
        // The surface must be attached before startPreview.
        camera.setPreviewDisplay(holder);
        Camera.Parameters cameraParams = camera.getParameters();
        if (cameraParams.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_AUTO)) {
        }
        if (cameraParams.getSupportedWhiteBalance() != null &&
                cameraParams.getSupportedWhiteBalance().contains(
                        Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)) {
        }
        // A failure here or in setParameters reaches surfaceChanged's catch, which logs it and
        // records cant_start_camera.
        cameraParams.setPreviewSize(previewSize.width, previewSize.height);
        cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(cameraParams);
        camera.startPreview();
    }

    /**
     * Called after startPreview, since face detection needs a running preview.
     */
    private void startFaceDetection() {
        Camera.Parameters params = camera.getParameters();
        if (params.getMaxNumDetectedFaces() > 0) {
            try {
                camera.startFaceDetection();
            } catch (Exception e){
                Log.e("CameraPreview", "error: " + e.getMessage());
            }
        } else {
            // Without face detection the user is warned on every surface change.
            analytics.logEvent("no_face_detection",null);
            Toast.makeText(getContext(), R.string.camera_preview_warning_no_face_detection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        // With no surface there is nothing to attach, so the preview is not started.
        if (this.holder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // start preview with new settings
        try {
            configureAndStartPreview();
            startFaceDetection();
        } catch (Exception e){
            Log.e("CameraPreview", "Error starting mCamera preview: " + e.getMessage());
            analytics.logEvent("cant_start_camera", null);
        }
    }

    /**
     * Find the most suitable camera preview size.
     *
     * @param sizes Available preview sizes
     * @param width Target width
     * @param height Target height
     * @return Optimal preview size
     */
    public Camera.Size findOptimalSize(List<Camera.Size> sizes, int width, int height) {
        final double ASPECT_TOLERANCE = 0.01;
        // First pass: keep sizes within 0.01 of the view's height-to-width ratio, read as
        // width/height for orientation 0 and height/width otherwise, and take the one whose raw
        // height is nearest the view height. Example: a 1080x1920 view reported as orientation 0
        // has target 1.778; 1920x1080 matches with height diff 840 and beats 1280x720 with diff
        // 1200.
        double targetRatio = (double) height / width;

        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        int desiredOrientation = DFUtils.getScreenOrientation(width, height);

        for (Camera.Size size : sizes) {
            double ratio = desiredOrientation == 0 ? (double) size.width / size.height : (double) size.height / size.width;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Strict less-than keeps the earlier size on ties.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Fallback: each size is turned so its longer side is the height for orientation 0 or
            // the width for orientation 1, sizes wider than the view are skipped, and the nearest
            // height wins; null comes back if every size is too wide.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int desiredWidth, desiredHeight;
                switch (desiredOrientation) {
                    case 0:
                        if (size.height > size.width) {
                            desiredWidth = size.width;
                            desiredHeight = size.height;
                        } else {
                            desiredWidth = size.height;
                            desiredHeight = size.width;
                        }
                        break;
                    case 1:
                        if (size.width > size.height) {
                            desiredWidth = size.width;
                            desiredHeight = size.height;
                        } else {
                            desiredWidth = size.height;
                            desiredHeight = size.width;
                        }
                        break;
                    default:
                        // Other orientation values give 0 by 0, which passes the width test, so
                        // the first size wins.
                        desiredHeight = 0;
                        desiredWidth = 0;
                }
                if (Math.abs(desiredHeight - targetHeight) < minDiff &&
                        desiredWidth <= width
                        ) {
                    optimalSize = size;
                    minDiff = Math.abs(desiredHeight - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under an EXACTLY spec this takes the spec size, so the view fills its container whatever
        // the chosen preview ratio.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
