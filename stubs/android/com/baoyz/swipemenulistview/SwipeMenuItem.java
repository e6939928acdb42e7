// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
// serves: one button of a row's swipe menu (background, width in pixels, icon, title).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private Drawable background;
    private int width;
    private int icon;
    private String title;
    private int titleSize;
    private int titleColor;
    private boolean hasTitleColor = false;

    /**
     * The context is not kept in this stub, while the library's item keeps it to load resources
     * such as the icon.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * This stub stores the resource id as given, while the library's setIcon(int) loads the
     * drawable through the context at once.
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * In sp.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        this.hasTitleColor = true;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    int getIcon() {
        return icon;
    }

    String getTitle() {
        return title;
    }

    int getTitleSize() {
        return titleSize;
    }

    boolean hasTitleColor() {
        return hasTitleColor;
    }

    int getTitleColor() {
        return titleColor;
    }
}
