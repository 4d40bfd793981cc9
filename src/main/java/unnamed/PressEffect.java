package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shrinks a view while it is pressed and springs it back on release; a click goes on to the
 * listener. Use: PressEffect.attach(view).setScale(0.9f).setOnClickListener(listener).
 */
public class PressEffect implements View.OnTouchListener {
    private final View view;
    private float scale = 1f;

    private PressEffect(View view) {
        this.view = view;
        view.setOnTouchListener(this);
    }

    public static PressEffect attach(View view) {
        return new PressEffect(view);
    }

    /**
     * @param scale the size while pressed, as a share of the normal size
     */
    public PressEffect setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public PressEffect setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Returns false, so the view still handles the touch and reports the click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setScaleX(scale);
                v.setScaleY(scale);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1f);
                v.setScaleY(1f);
                break;
        }
        return false;
    }
}
