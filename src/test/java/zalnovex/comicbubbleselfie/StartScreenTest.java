/*
 * Finds the launcher activity from the manifest rather than naming it, so the test follows
 * whatever screen the app starts on, then checks the intent each bubble button sends to the camera
 * screen.
 */
package zalnovex.comicbubbleselfie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does: README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    static Activity startApp() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("zalnovex.comicbubbleselfie");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        // The class is loaded by name so setup runs the real launcher activity with the launch
        // intent.
        Class<? extends Activity> start = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(start, launch).setup().get();
    }

    @Test
    public void eachButtonOpensTheCameraWithTheTypedTextAndItsBubbleType() throws Exception {
        Activity start = startApp();
        ((EditText) start.findViewById(R.id.edit_bubble_text)).setText("Hi there");
        start.findViewById(R.id.button_think).performClick();
        Intent camera = shadowOf(start).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("Hi there", camera.getStringExtra("bubbletext"));
        // The think button sends bubble type 1 under "bubbleresid"; the default -1 would show a
        // missing extra.
        assertEquals(1, camera.getIntExtra("bubbleresid", -1));

        ((EditText) start.findViewById(R.id.edit_bubble_text)).setText("");
        start.findViewById(R.id.button_speech).performClick();
        camera = shadowOf(start).getNextStartedActivity();
        // An empty text is sent as an empty string, not replaced on this screen.
        assertEquals("", camera.getStringExtra("bubbletext"));
        assertEquals(0, camera.getIntExtra("bubbleresid", -1));
    }
}
