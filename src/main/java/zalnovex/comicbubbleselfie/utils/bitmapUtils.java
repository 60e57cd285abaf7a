/*
 * Image helpers for the finished picture: layering one bitmap over another, writing a watermarked
 * copy to a private temp file on a worker thread, reading that file back, and inserting a JPEG
 * with a micro thumbnail into MediaStore. saveWatermarkedTempAsync and loadTempBitmap share the
 * file name tempfilename.jpg, so loading only finds what an earlier save wrote.
 */
package zalnovex.comicbubbleselfie.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.StaticLayout;
import android.text.TextPaint;

import zalnovex.comicbubbleselfie.R;
import zalnovex.comicbubbleselfie.customs.UICallback;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class bitmapUtils {
    /**
     * Scales the given bitmap to the target size and stores it as a thumbnail
     * of the given image. Returns the scaled bitmap, or null if writing failed.
     */
    private static final Bitmap insertThumbnail(ContentResolver cr, Bitmap b, long imageId, float targetWidth,
                                                float targetHeight, int kind)
    {
        Matrix matrix = new Matrix();
        // Scales each axis on its own, so the aspect ratio is not kept. Example: a 512x384 source
        // at 50x50 uses factors 50/512 and 50/384.
        matrix.setScale(targetWidth / b.getWidth(), targetHeight / b.getHeight());
        Bitmap thumbnail = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                b.getHeight(), matrix,
                true);

        ContentValues values = new ContentValues(4);
        values.put(Thumbnails.KIND, kind);
        // The image id is narrowed to int for the thumbnail row.
        values.put(Thumbnails.IMAGE_ID, (int) imageId);
        values.put(Thumbnails.HEIGHT, thumbnail.getHeight());
        values.put(Thumbnails.WIDTH, thumbnail.getWidth());

        Uri url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);

        try {
            OutputStream thumbOut = cr.openOutputStream(url);

            thumbnail.compress(CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return thumbnail;
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        }
    }

    public static Bitmap loadTempBitmap(Context context) {
        Bitmap tempBitmap = null;
        try {
            // A missing file throws FileNotFoundException, which the IOException handler catches,
            // so null is returned.
            FileInputStream fis = context.openFileInput("tempfilename.jpg");
            tempBitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempBitmap;
    }

    public static Bitmap overlayBitmap(Bitmap source, Bitmap bitmap, float x, float y){

        // The result has the source's size and config; the second bitmap is placed at x,y in
        // source pixels and anything beyond the edges is clipped.
        Bitmap resultBitmap = Bitmap.createBitmap(
                source.getWidth(),
                source.getHeight(),
                source.getConfig());

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(source, new Matrix(), null);
        canvas.drawBitmap(bitmap, x, y, null);

        return resultBitmap;
    }

    /**
     * Inserts the MediaStore row first and then writes the JPEG into it. With a null bitmap or on
     * any exception before the JPEG is written, the row is deleted and null is returned. Otherwise
     * returns the content URI as a string, even when the thumbnail fails.
     */
    public static final String saveImageToGallery(ContentResolver cr, Bitmap b, String title,
                                                  String description) {
        Uri newUrl = null;
        try {
            // Save the image
            ContentValues values = new ContentValues();
            values.put(Images.Media.TITLE, title);
            values.put(Images.Media.DISPLAY_NAME, title);
            values.put(Images.Media.DESCRIPTION, description);
            values.put(Images.Media.MIME_TYPE, "image/jpeg");
            long time = System.currentTimeMillis();
            values.put(Images.Media.DATE_ADDED, time);
            // The added and taken dates share one timestamp.
            values.put(Images.Media.DATE_TAKEN, time);
            newUrl = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);

            if (b != null) {
                OutputStream outStream = cr.openOutputStream(newUrl);
                try {
                    b.compress(CompressFormat.JPEG, 100, outStream);
                } finally {
                    outStream.close();
                }
                // Reads the numeric id at the end of the new content URI, which the thumbnail
                // lookup needs.
                long id = ContentUris.parseId(newUrl);
                try {
                    // Update thumbnail
                    Bitmap thumb = Thumbnails.getThumbnail(cr, id,
                            Thumbnails.MINI_KIND, null);

                    insertThumbnail(cr, thumb, id,
                            50f, 50f, Thumbnails.MICRO_KIND);
                } catch (Exception e) {
                    // The picture is written already; it stays without a thumbnail.
                }
            } else {
                cr.delete(newUrl, null, null);
                newUrl = null;
            }
        } catch (Exception e) {
            if (newUrl != null) {
                cr.delete(newUrl, null, null);
                newUrl = null;
            }
        }
        return newUrl != null ? newUrl.toString() : null;
    }

    /**
     * The callback runs on the worker thread, so UI work inside it must be posted to the main
     * thread. Only file and IO errors reach onFailure; other exceptions end the thread without
     * calling either method.
     */
    public static void saveWatermarkedTempAsync(final Context context, final Bitmap source, final UICallback callback) {
        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Drawing on a copy leaves the caller's source bitmap unchanged.
                    final Bitmap watermarked = source.copy(Bitmap.Config.ARGB_8888, true);
                    TextPaint paint = new TextPaint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(context.getResources().getColor(R.color.hint_gray));
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(Util.dpToPx(context, 11));
                    Canvas c = new Canvas(watermarked);
                    // Draws the app name in 11dp gray, wrapped to the full bitmap width.
                    StaticLayout textLayout = Util.createStaticLayout(context.getResources().getString(R.string.app_name), paint, c.getWidth());

                    c.save();
                    // Puts the bottom of the text block on the bottom edge of the image, at the
                    // left.
                    c.translate(0, watermarked.getHeight() - textLayout.getHeight());
                    textLayout.draw(c);
                    c.restore();

                    // Private mode replaces any earlier temp file, and the JPEG is written at
                    // quality 70.
                    FileOutputStream fos = context.openFileOutput("tempfilename.jpg", Context.MODE_PRIVATE);
                    watermarked.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    fos.close();

                    callback.onSuccess();
                } catch(FileNotFoundException e) {
                    e.printStackTrace();
                    callback.onFailure();
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }
        });
        saveThread.start();
    }
}
