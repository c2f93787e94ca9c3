/*
 * Reports the soft keyboard showing or hiding to one listener by comparing its new and old height
 * whenever its size changes.
 */
package shouji.gexing.groups.main.frontend.ui.family;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根据自身高度的变化判断软键盘弹出(-3)还是收起(-2)
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.onKeyboardStateChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 只看宽度不变时的高度变化；第一次布局(oldh为0)不算
		if (onKeyboardStateChangedListener == null || oldh == 0 || w != oldw || h == oldh) {
			return;
		}
		// A shrink at the same width counts as shown, so a height change from 1200 to 700 gives
		// KEYBOARD_STATE_SHOW; growing back gives KEYBOARD_STATE_HIDE.
		onKeyboardStateChangedListener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
	}

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
