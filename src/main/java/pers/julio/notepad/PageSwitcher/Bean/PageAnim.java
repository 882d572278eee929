/*
 * Pairs the enter and exit animation resources used in page transactions; none uses 0 for both.
 */
package pers.julio.notepad.PageSwitcher.Bean;

/**
 * 页面切换动画: 进入的页面用 mEnter, 离开的页面用 mExit (0 = 无动画)
 */
public enum PageAnim {
    none(0, 0),
    slide(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    public final int mEnter;
    public final int mExit;

    PageAnim(int enter, int exit) {
        mEnter = enter;
        mExit = exit;
    }
}
