/*
 * Draws a speech or thought bubble beside the first face reported by the camera. The constructor
 * starts a background thread that renders six variants of the bubble art with the text drawn in,
 * mirrored for each placement, and then sets ready. Setters push in the faces, display
 * orientation, camera facing and device orientation. onDraw maps the face rectangle from camera
 * coordinates to view pixels, and drawBubble picks the side with the most room, keeps the bubble
 * inside the view and draws it. The chosen bitmap and position stay in fields that the getters
 * expose, so callers can composite the same bubble elsewhere.
 */
package zalnovex.comicbubbleselfie.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import zalnovex.comicbubbleselfie.R;

import java.util.HashMap;

public class FaceOverlayView extends View {

    final String upKey = "up";
    final String downKey = "down";
    final String upLeftKey = "up_left";
    final String upRightKey = "up_right";
    final String downLeftKey = "down_left";
    final String downRightKey = "down_right";

    /**
     * Written by the prepare thread only after all six bitmaps exist. drawBubble reads it on the
     * UI thread and draws nothing until it is true.
     */
    volatile boolean ready = false;

    /**
     * Texts of at most 18 characters, counted before trimming, use the middle-sized drawables in
     * buildBubbleBitmaps.
     */
    final int textLengthThreshold = 18;
    private int displayOrientation;
    private Camera.Face[] faces;
    private boolean frontCam = false;
    private int orientation;

    /**
     * Placement key to the rendered bubble, filled with the six keys above by buildBubbleBitmaps.
     */
    private HashMap<String, Bitmap> bubbleBitmaps = new HashMap<>();
    /**
     * Holds the last bubble picked by drawBubble, or the up-left variant before any pick, together
     * with its top-left position.
     */
    Bitmap bubbleBitmap;
    float bubbleX, bubbleY;
    Paint paint;

    public FaceOverlayView(Context context, String text, int bubbleType) {
        super(context);

        paint = new Paint();
        paint.setColor(Color.GREEN);

        prepareBubbles(text, bubbleType);
    }

    /**
     * Puts the bubble below the face when there is less room above than below, and otherwise puts
     * its top one bitmap height above the face; callers test the result against rect.bottom to
     * choose a down or up variant. Example: in a view 1000 high with top 200 and bottom 500, 200 <
     * 500, so the result is 500.
     */
    private float chooseVerticalPosition(RectF rect)
    {
        float resultY = 0.0f;

        if (rect.top < getHeight() - rect.bottom)
            resultY = rect.bottom;
        else
            resultY = rect.top - bubbleBitmaps.get(upLeftKey).getHeight();

        return resultY;
    }

    private Bitmap drawTextOnBitmap(Bitmap bubbleBitmap, String text, int type)
    {
        // The mutable copy leaves the source art free of text, because the same source is reused
        // for several variants.
        Bitmap resultBitmap = bubbleBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Grandstander_clean.ttf");
        TextPaint paint = new TextPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        int textSize = 70;
        paint.setTextSize(Util.dpToPx(getContext(), textSize));
        Canvas c = new Canvas(resultBitmap);
        // Lines wrap at two thirds of the bubble width.
        StaticLayout textLayout = Util.createStaticLayout(text, paint, (int) (c.getWidth() / 1.5));

        // shrink the text until it fits in half of the bubble height
        while (textLayout.getHeight() >= (c.getHeight() / 2))
        {
            // The size is set before it is decremented, so the last layout built uses the size
            // that finally fits under half the bubble height.
            paint.setTextSize(Util.dpToPx(getContext(), textSize));
            textLayout = Util.createStaticLayout(text, paint, (int) (c.getWidth() / 1.5));
            textSize--;
        }

        // The paint's centered alignment centers each line on this x.
        float x = (resultBitmap.getWidth() / 2);
        // Vertically centers the text block with integer division. Example: a 600 high bitmap and
        // a 200 high layout give 600 - 300 - 100 = 200.
        float y = resultBitmap.getHeight() - resultBitmap.getHeight() / 2 - textLayout.getHeight() / 2;

        // Variants built with -1 move the text up by a fifteenth of the height, and those built
        // with 1 move it down by a tenth; for a height of 600 that is -40 or +60.
        if(type < 0) {
            y = y - resultBitmap.getHeight() / 15;
        } else if (type > 0) {
            y += resultBitmap.getHeight() / 10;
        }

        c.save();
        c.translate(x, y);
        textLayout.draw(c);
        c.restore();

        return resultBitmap;
    }

    private void drawBubble(Canvas canvas, RectF rect) {
        if(ready) {
            // The bubble goes above when the room above is larger than the room to the left, right
            // and below. Example: in a 1080x1920 view, a face at 300,900 to 700,1200 has 300 and
            // 380 at the sides and 720 below, all under 900, so it goes up.
            if ((rect.left < rect.top) && ((getWidth() - rect.right) < rect.top) && rect.top > getHeight() - rect.bottom) {
                bubbleBitmap = bubbleBitmaps.get(upKey);
                bubbleX = rect.centerX() - bubbleBitmap.getWidth() / 2;
                // Leaves a gap of a third of the bubble's height between the bubble and the top of
                // the face.
                bubbleY = rect.top - bubbleBitmap.getHeight() - bubbleBitmap.getHeight() / 3;
            } else if ((rect.left < getHeight() - rect.bottom) && ((getWidth() - rect.right) < getHeight() - rect.bottom)) {
                bubbleBitmap = bubbleBitmaps.get(downKey);
                bubbleX = rect.centerX() - bubbleBitmap.getWidth() / 2;
                bubbleY = rect.bottom + bubbleBitmap.getHeight() / 3;
            } else if (rect.left < (getWidth() - rect.right)) {
                bubbleY = chooseVerticalPosition(rect);
                if (bubbleY == rect.bottom)
                    bubbleBitmap = bubbleBitmaps.get(downRightKey);
                else
                    bubbleBitmap = bubbleBitmaps.get(upRightKey);
                bubbleX = rect.right + bubbleBitmap.getWidth() / 4;
            } else {
                bubbleY = chooseVerticalPosition(rect);
                if (bubbleY == rect.bottom)
                    bubbleBitmap = bubbleBitmaps.get(downLeftKey);
                else
                    bubbleBitmap = bubbleBitmaps.get(upLeftKey);
                bubbleX = rect.left - bubbleBitmap.getWidth() - bubbleBitmap.getWidth() / 4;
            }

            // Shifts the bubble back inside the view on each axis so it is not cut off at an edge.
            if (bubbleX < 0.0f)
                bubbleX = 0.0f;
            else if (bubbleX + bubbleBitmap.getWidth() > getWidth())
                bubbleX = getWidth() - bubbleBitmap.getWidth();

            if (bubbleY < 0.0f)
                bubbleY = 0.0f;
            else if (bubbleY + bubbleBitmap.getHeight() > getHeight())
                bubbleY = getHeight() - bubbleBitmap.getHeight();

            canvas.drawBitmap(bubbleBitmap, bubbleX, bubbleY, null);
        }
    }

    private void prepareBubbles(String text, final int type)
    {
        // Empty or null text falls back to the think default for type 1 and the bubble default for
        // every other type.
        if(text == null || text.isEmpty()) {
            switch (type) {
                case 0:
                    text = getContext().getString(R.string.default_bubble_text);
                    break;
                case 1:
                    text = getContext().getString(R.string.default_think_text);
                    break;
                default:
                    text = getContext().getString(R.string.default_bubble_text);
                    break;
            }
        }

        final String finalText = text;

        Thread prepareThread = new Thread(new Runnable() {
            @Override
            public void run() {
                buildBubbleBitmaps(finalText, type);
                // No redraw is requested here, so the bubble first shows on the next invalidate
                // from setFaces or setDisplayOrientation.
                ready = true;
            }
        });

        prepareThread.start();
    }

    /**
     * Type 0 uses the middle bubble drawables for short text. Type 1 uses the think drawables in
     * middle or full size. Long type 0 text and any other type keep the initial bubble drawables.
     */
    private void buildBubbleBitmaps(String text, int type) {
        int sideId = R.drawable.bubble_side;
        int bottomId = R.drawable.bubble_bottom;
        switch (type)
        {
            case 0: // bubble
                if (text.length() <= textLengthThreshold) {
                    sideId = R.drawable.bubble_side_middle;
                    bottomId = R.drawable.bubble_bottom_middle;
                }
                break;
            case 1: // think
                if (text.length() <= textLengthThreshold) {
                    sideId = R.drawable.think_side_middle;
                    bottomId = R.drawable.think_bottom_middle;
                }
                else {
                    sideId = R.drawable.think_side;
                    bottomId = R.drawable.think_bottom;
                }
                break;
        }

        // Trimming affects only the drawn text; the length checks above used the untrimmed string.
        String trimmedText = text.trim();

        Bitmap bottomBitmap = BitmapFactory.decodeResource(getResources(), bottomId);
        // The bottom art is used as drawn for up and flipped vertically for down, with scaleY
        // coming first in scaleBitmap.
        bubbleBitmaps.put(upKey, drawTextOnBitmap(bottomBitmap, trimmedText, -1));
        bubbleBitmaps.put(downKey, drawTextOnBitmap(scaleBitmap(bottomBitmap, -1, 1), trimmedText, 1));

        Bitmap upLeftBitmap = BitmapFactory.decodeResource(getResources(), sideId);
        bubbleBitmaps.put(upLeftKey, drawTextOnBitmap(upLeftBitmap, trimmedText, -1));
        // From the up-left art: a horizontal mirror gives up-right, a vertical flip gives
        // down-left, and flipping both axes gives down-right.
        bubbleBitmaps.put(upRightKey, drawTextOnBitmap(scaleBitmap(upLeftBitmap, 1, -1), trimmedText, -1));
        bubbleBitmaps.put(downLeftKey, drawTextOnBitmap(scaleBitmap(upLeftBitmap, -1, 1), trimmedText, 1));
        bubbleBitmaps.put(downRightKey, drawTextOnBitmap(scaleBitmap(upLeftBitmap, -1, -1), trimmedText, 1));

        // Gives getBitmapBubble a value before drawBubble has chosen one.
        bubbleBitmap = bubbleBitmaps.get(upLeftKey);
    }

    /**
     * Note the order: scaleY comes before scaleX. Pass -1 to mirror that axis and 1 to keep it. The
     * copied density makes the result draw at the source's size.
     */
    Bitmap scaleBitmap(Bitmap bitmapToScale, int scaleY, int scaleX) {

        Matrix matrix = new Matrix();

        matrix.preScale(scaleX, scaleY);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, false);

        scaledBitmap.setDensity(bitmapToScale.getDensity());

        return scaledBitmap;
    }

    public Bitmap getBitmapBubble() {
        return bubbleBitmap;
    }

    public float getBubbleX() {
        return bubbleX;
    }

    public float getBubbleY() {
        return bubbleY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if ((faces != null) && (faces.length > 0) && (bubbleBitmaps != null) && (bubbleBitmaps.size() > 0)) {

            Matrix matrix = new Matrix();
            // Maps face coordinates, which span -1000 to 1000, into view pixels. For a width of
            // 1080, camera x values of -1000 and 1000 land at 0 and 1080.
            Util.buildFaceMatrix(matrix, frontCam, displayOrientation, getWidth(), getHeight());

            canvas.save();
            // The face rectangle is rotated by the device orientation while the canvas is rotated
            // the other way, so the bubble is upright for that orientation.
            matrix.postRotate(orientation);
            canvas.rotate(-orientation);
            RectF rectF = new RectF();

            // Only the first face gets a bubble.
            if (faces.length > 0) {
                rectF.set(faces[0].rect);
                matrix.mapRect(rectF);
                drawBubble(canvas, rectF);
            }

            canvas.restore();
        }
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        invalidate();
    }

    /**
     * A null or empty array is stored without requesting a redraw, so whatever was drawn last
     * stays until something else invalidates the view.
     */
    public void setFaces(Camera.Face[] faces) {
        this.faces = faces;
        if ((this.faces != null) && (this.faces.length > 0)) {
            invalidate();
        }
    }

    /**
     * Takes effect only on the next draw, because no redraw is requested here.
     */
    public void setFrontCam(boolean frontCam) {
        this.frontCam = frontCam;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

}
