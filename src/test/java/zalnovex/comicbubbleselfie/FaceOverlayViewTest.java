/*
 * Checks FaceOverlayView on its own, without a camera: each overlay is built from text and type,
 * waited on with CameraScreenTest.ready and laid out at 320x320. The tests compare bubble bitmaps
 * for default texts, the art chosen by text length, and where the bubble lands for faces at the
 * screen's edges.
 */
package zalnovex.comicbubbleselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import zalnovex.comicbubbleselfie.utils.FaceOverlayView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceOverlayViewTest {
    final Context context = RuntimeEnvironment.getApplication();

    FaceOverlayView overlay(String text, int type) throws InterruptedException {
        FaceOverlayView overlay = CameraScreenTest.ready(new FaceOverlayView(context, text, type));
        // layout gives the view a size; faces map onto these 320 px, so camera x -900 gives
        // (-900+1000)/2000*320=16 and -700 gives 48.
        overlay.layout(0, 0, 320, 320);
        return overlay;
    }

    @Test
    public void anEmptyTextTakesTheDefaultTextOfItsBubbleType() throws Exception {
        Bitmap speech = overlay("", 0).getBitmapBubble();
        // sameAs compares pixels, so an empty text must render exactly like the default text; null
        // behaves the same for the think type with its own default.
        assertTrue(speech.sameAs(overlay(context.getString(R.string.default_bubble_text), 0).getBitmapBubble()));
        assertFalse(speech.sameAs(overlay("Other", 0).getBitmapBubble()));
        assertTrue(overlay(null, 1).getBitmapBubble()
                .sameAs(overlay(context.getString(R.string.default_think_text), 1).getBitmapBubble()));
    }

    @Test
    public void textsOverEighteenCharactersTakeTheLargerBubbles() throws Exception {
        // 18 characters still take the middle art; 19 switch to the larger art, for both bubble
        // types.
        assertSize(R.drawable.bubble_side_middle, overlay("123456789012345678", 0));
        assertSize(R.drawable.bubble_side, overlay("1234567890123456789", 0));
        assertSize(R.drawable.think_side_middle, overlay("123456789012345678", 1));
        assertSize(R.drawable.think_side, overlay("1234567890123456789", 1));
    }

    void assertSize(int drawable, FaceOverlayView overlay) {
        // The bubble bitmap must have the art's own size, so the art is decoded from the same
        // resource to compare.
        Bitmap art = BitmapFactory.decodeResource(context.getResources(), drawable);
        assertEquals(art.getWidth(), overlay.getBitmapBubble().getWidth());
        assertEquals(art.getHeight(), overlay.getBitmapBubble().getHeight());
    }

    /** Draws a back camera's face at the given camera coordinates (-1000 to 1000). */
    FaceOverlayView drawFace(int left, int top, int right, int bottom) throws Exception {
        FaceOverlayView overlay = overlay("Hi", 0);
        Camera.Face face = new Camera.Face();
        face.rect = new Rect(left, top, right, bottom);
        // Faces are handed in directly, bypassing any camera; draw then places the bubble, which
        // is why the position getters are read after it.
        overlay.setFaces(new Camera.Face[] {face});
        overlay.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        return overlay;
    }

    @Test
    public void theBubbleGoesWhereTheFaceLeavesRoom() throws Exception {
        // A face at the top (16 to 48 px on screen) gets the bubble below it.
        FaceOverlayView top = drawFace(-100, -900, 100, -700);
        assertTrue(top.getBubbleY() >= 48);
        // A face at the bottom (272 to 304 px) gets it above.
        FaceOverlayView bottom = drawFace(-100, 700, 100, 900);
        assertTrue(bottom.getBubbleY() + bottom.getBitmapBubble().getHeight() <= 272);
        // A face at the left (16 to 48 px) gets it at its right.
        FaceOverlayView left = drawFace(-900, -100, -700, 100);
        assertTrue(left.getBubbleX() >= 48);
    }
}
