/*
 * Opened by startPreview with a plain intent that carries no extras; onCreate reads the picture
 * back through bitmapUtils.loadTempBitmap instead, so the capture must have written it before this
 * screen starts.
 */
package zalnovex.comicbubbleselfie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import zalnovex.comicbubbleselfie.utils.bitmapUtils;

/**
 * Shows the watermarked picture that the last capture wrote. Without one the image stays empty.
 */
public class PreviewActivity extends AppCompatActivity {

    public static void startPreview(Activity caller) {
        caller.startActivity(new Intent(caller, PreviewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ImageView imagePreview = findViewById(R.id.image_preview);
        imagePreview.setImageBitmap(bitmapUtils.loadTempBitmap(this));
    }
}
