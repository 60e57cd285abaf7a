/*
 * Fills CameraActivity's bubble text and type from the launching intent, throwing
 * IllegalStateException when the intent or either extra is missing.
 */
package zalnovex.comicbubbleselfie;

import android.content.Intent;

import pocketknife.internal.IntentBinding;

 public class CameraActivity$$IntentAdapter<T extends CameraActivity>
    implements IntentBinding<T> {

  @Override public void bindExtras(T target, Intent intent) {
    if (intent == null) {
      throw new IllegalStateException("intent is null");
    }
    if (!intent.hasExtra("bubbletext")) {
      throw new IllegalStateException("Required Extra with key 'bubbletext' was not found for 'mBubbleText'.If this is not required add '@NotRequired' annotation.");
    }
    // getStringExtra can still give null if the key is present but maps to null.
    target.mBubbleText = intent.getStringExtra("bubbletext");
    if (!intent.hasExtra("bubbleresid")) {
      throw new IllegalStateException("Required Extra with key 'bubbleresid' was not found for 'mBubbleType'.If this is not required add '@NotRequired' annotation.");
    }
    // The current field value is only the fallback getIntExtra returns when the extra is not an
    // int.
    target.mBubbleType = intent.getIntExtra("bubbleresid", target.mBubbleType);
  }
}
