/*
 * Collects the bubble text and hands it to CameraActivity.start, along with bubble type 0 from the
 * speech button or 1 from the think button; nothing is kept here beyond the text field.
 */
package zalnovex.comicbubbleselfie;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import zalnovex.comicbubbleselfie.customs.DFEditText;

/**
 * The start screen: the bubble text, then a button for each bubble type. An empty text is passed
 * on as it is, and the overlay falls back to its default text.
 */
public class MainActivity extends AppCompatActivity {

    DFEditText mBubbleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mBubbleText = findViewById(R.id.edit_bubble_text);
        findViewById(R.id.button_speech).setOnClickListener(startCamera(0));
        findViewById(R.id.button_think).setOnClickListener(startCamera(1));
    }

    /**
     * Each button gets its own listener that holds its bubble type, so both can share this
     * builder.
     */
    private View.OnClickListener startCamera(final int bubbleType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when the button is clicked, not when onCreate builds the
                // listener, so edits made after start-up are picked up.
                CameraActivity.start(MainActivity.this, mBubbleText.getText().toString(), bubbleType);
            }
        };
    }
}
