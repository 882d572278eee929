/*
 * A TextView that always reports itself as focused, so the marquee ellipsize effect, which scrolls
 * only on a focused view, runs without real focus.
 */
package pers.julio.notepad.SuperComponent.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直处于焦点状态的 TextView, 使 marquee 跑马灯不需要获取焦点也能滚动
 */
public class FocusTextView extends TextView {

    public FocusTextView(Context context) {
        super(context);
    }

    public FocusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
