package pers.julio.notepad.RecyclerView.Base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分隔线的基类
 */
public class MyBaseDecoration extends RecyclerView.ItemDecoration {
}
