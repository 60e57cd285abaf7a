/*
 * Connects CameraActivity to its layout: it looks up five views by id into the activity's fields
 * and routes clicks on the switch, back and shutter buttons to cameraSwitch, goBack and
 * takeAPicture. The constructor does all binding at once, and unbind reverses it exactly once,
 * nulling the fields and detaching the listeners.
 */
package zalnovex.comicbubbleselfie;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CameraActivity_ViewBinding implements Unbinder {
  private CameraActivity target;

  private View viewCameraSwitch;

  private View viewBack;

  private View viewShutter;

  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, naming the quoted field, when the id is
    // absent or the view has another type.
    target.mLayoutCameraPreview = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'mLayoutCameraPreview'", FrameLayout.class);
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mMainLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.button_camera_switch, "field 'mButtonCameraSwitch' and method 'cameraSwitch'");
    target.mButtonCameraSwitch = Utils.castView(view, R.id.button_camera_switch, "field 'mButtonCameraSwitch'", ImageButton.class);
    viewCameraSwitch = view;
    // Debouncing listeners drop rapid repeated clicks before calling the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cameraSwitch();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_button_back, "field 'mImageButtonBack' and method 'goBack'");
    target.mImageButtonBack = Utils.castView(view, R.id.image_button_back, "field 'mImageButtonBack'", ImageButton.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    target.mFacePreview = Utils.findRequiredViewAsType(source, R.id.face_preview, "field 'mFacePreview'", FrameLayout.class);
    // The shutter has no field, only a click handler, so just the view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.image_button_shutter, "method 'takeAPicture'");
    viewShutter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takeAPicture();
      }
    });
  }

  @Override
  public void unbind() {
    CameraActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutCameraPreview = null;
    target.mMainLayout = null;
    target.mButtonCameraSwitch = null;
    target.mImageButtonBack = null;
    target.mFacePreview = null;

    // Clearing listeners stops the views from holding the activity through them.
    viewCameraSwitch.setOnClickListener(null);
    viewCameraSwitch = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewShutter.setOnClickListener(null);
    viewShutter = null;
  }
}
