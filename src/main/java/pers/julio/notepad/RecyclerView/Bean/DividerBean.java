/*
 * Describes a list divider: its thickness and color, plus how far it is inset from the start and
 * end edges, in pixels.
 */
package pers.julio.notepad.RecyclerView.Bean;

/**
 * 列表分隔线: 高度, 颜色, 左右缩进 (px)
 */
public class DividerBean {
    public int Size;
    public int Color;
    public int InsetStart;
    public int InsetEnd;

    public DividerBean(int size, int color, int insetStart, int insetEnd) {
        Size = size;
        Color = color;
        InsetStart = insetStart;
        InsetEnd = insetEnd;
    }
}
