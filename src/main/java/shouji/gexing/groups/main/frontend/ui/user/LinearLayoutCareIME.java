/*
 * A layout that counts its own draws and, on the second draw only, reports its current height to a
 * listener if the bottom of its visible screen area differs from the stored previous bottom.
 */
package shouji.gexing.groups.main.frontend.ui.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutCareIME extends LinearLayout {
    /**
     * Counts onDraw calls. Because the callback also requires count == 2, the listener fires at
     * most once per instance.
     */
    int count;

    ImeUiChangeListener mImeUiChangeListener;
    public LinearLayoutCareIME(Context context) {
        super(context);
    }

    public LinearLayoutCareIME(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int mPreBottom = 0;

    public void setOnImeUiChangeListener(ImeUiChangeListener imeUiChangeListener){
        mImeUiChangeListener = imeUiChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        count++;
        Rect r = new Rect();
        int hei = getHeight();
        if (getGlobalVisibleRect(r)) {
            if (r.bottom != mPreBottom) {
                // The listener has to be set before the second draw, or this single chance to
                // report is missed.
                if (null != mImeUiChangeListener && count == 2) {
                    mImeUiChangeListener.onImeUiChange(hei);
                }
            }
        }
    }

    public interface ImeUiChangeListener{
        public void onImeUiChange(int height);
    }
}
