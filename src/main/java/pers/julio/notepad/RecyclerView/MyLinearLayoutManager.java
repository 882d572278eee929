/*
 * A LinearLayoutManager built from a context alone, so it uses the default vertical, non-reversed
 * layout.
 */
package pers.julio.notepad.RecyclerView;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 竖直方向的 LinearLayoutManager
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
