/*
 * Copies CameraActivity's setFrontCamera flag into a saved-state bundle and back under one fixed
 * key, so the chosen camera survives recreation; argument binding reads nothing.
 */
package zalnovex.comicbubbleselfie;

import android.os.Bundle;

import pocketknife.internal.BundleBinding;

 public class CameraActivity$$BundleAdapter<T extends CameraActivity> implements BundleBinding<T> {

  @Override public void bindArguments(T target, Bundle extras) {
    if (extras == null) {
      extras = new Bundle();
    }
  }

  @Override public void restoreInstanceState(T target, Bundle savedInstanceState) {
    // A null bundle leaves the field at its initializer.
    if (savedInstanceState == null) return;
    // A bundle lacking the key fails rather than defaulting.
    if (!savedInstanceState.containsKey("BUNDLE_SET_FRONT_CAMERA")) {
      throw new IllegalStateException("Required Bundle value with key 'BUNDLE_SET_FRONT_CAMERA' was not found for 'setFrontCamera'. If this field is not required add '@NotRequired' annotation");
    }
    target.setFrontCamera = savedInstanceState.getBoolean("BUNDLE_SET_FRONT_CAMERA");
  }

  @Override public void saveInstanceState(T target, Bundle outState) {
    outState.putBoolean("BUNDLE_SET_FRONT_CAMERA", target.setFrontCamera);
  }
}
