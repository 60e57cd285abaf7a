/*
 * Each test exercises one helper on its own: the preferences wrapper, the analytics type names,
 * the bubble text field's back-key handling and the texture view's aspect ratio. None needs a
 * camera, so they run on a plain Robolectric application with no shadows of their own.
 */
package zalnovex.comicbubbleselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalnovex.comicbubbleselfie.customs.DFEditText;
import zalnovex.comicbubbleselfie.utils.AnalParam;
import zalnovex.comicbubbleselfie.utils.SharedPreferencesHelper;

/** The calls that the app offers to the rest of its code. */
@RunWith(RobolectricTestRunner.class)
public class OfferedCallsTest {

    @Test
    public void useCountAndRateDialogFlagAreKept() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper helper = new SharedPreferencesHelper(context.getSharedPreferences("app", Context.MODE_PRIVATE));
        // A fresh preferences file starts the count at 0.
        assertEquals(0, helper.getUseCount());
        helper.incrementUseCount();
        helper.incrementUseCount();
        assertFalse(helper.isDontShowRateDialogAgain());
        helper.setDontShowRateDialogAgain(true);

        // A second helper over the same preferences file reads the values back, showing they are
        // stored in preferences rather than held by the first instance.
        SharedPreferencesHelper later = new SharedPreferencesHelper(context.getSharedPreferences("app", Context.MODE_PRIVATE));
        assertEquals(2, later.getUseCount());
        assertTrue(later.isDontShowRateDialogAgain());
    }

    @Test
    public void bubbleTypesHaveAnalyticsNames() {
        assertEquals("dialog", AnalParam.getTypeName(0));
        assertEquals("think", AnalParam.getTypeName(1));
        // Type 2, beyond the two bubble types, falls through to "unknown".
        assertEquals("unknown", AnalParam.getTypeName(2));
    }

    @Test
    public void backOnTheBubbleTextHidesTheKeyboard() {
        Activity start = Robolectric.setupActivity(MainActivity.class);
        DFEditText text = start.findViewById(R.id.edit_bubble_text);
        InputMethodManager keyboard = (InputMethodManager) start.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(text, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // onKeyPreIme returns false, so the back event is not consumed here, yet the keyboard is
        // hidden by the time it returns.
        assertFalse(text.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void textureViewTakesTheGivenSizeUntilARatioIsSet() {
        AutoFitTextureView view = new AutoFitTextureView(RuntimeEnvironment.getApplication());
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        // With no ratio set, the exact specs are taken as given.
        view.measure(width, height);
        assertEquals(1080, view.getMeasuredWidth());
        assertEquals(1920, view.getMeasuredHeight());
        // With a 3:4 ratio the width 1080 is kept and the height becomes 1080*4/3=1440, which fits
        // within the 1920 allowed.
        view.setAspectRatio(3, 4);
        view.measure(width, height);
        assertEquals(1080, view.getMeasuredWidth());
        assertEquals(1440, view.getMeasuredHeight());
    }
}
