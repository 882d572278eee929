/*
 * Choices for where floating bubbles appear: all around, vertically or horizontally.
 */
package com.sydanor.app.MyViews.BubbleView;

/**
 * 漂浮的出现位置
 */
public enum Auto {
    AROUND, UP_AND_DOWN, LEFT_AND_RIGHT
}
