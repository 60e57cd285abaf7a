/*
 * An edit text that hides the soft keyboard when the back key arrives before the input method
 * handles it. It reaches the input method service through a host context that is kept separately
 * from the view's own context.
 */
package zalnovex.comicbubbleselfie.customs;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

public class DFEditText extends AppCompatEditText {
    Context hostContext;

    public DFEditText(Context context, Context hostActivity) {
        super(context);
        this.hostContext = hostActivity;
    }

    /**
     * When the view is inflated from XML, the inflating context also serves as the host context.
     */
    public DFEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hostContext = context;
    }

    public DFEditText(Context context, AttributeSet attrs, int defStyle, Context hostActivity) {
        super(context, attrs, defStyle);
        this.hostContext = hostActivity;
    }

    public DFEditText(Context context, AttributeSet attrs, Context hostActivity) {
        super(context, attrs);
        this.hostContext = hostActivity;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager mgr = (InputMethodManager) hostContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
        // Returning false lets the back event still go on to the input method and normal dispatch
        // after the keyboard is hidden.
        return false;
    }
}
