/*
 * Replacement for SlidingMenu (com.slidingmenu.lib; not served by any registry): one view that holds the content, the left menu and the right (secondary) menu, and
 * shows one of them at a time. Dragging and animation are left out.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout content;
    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;

    public SlidingMenu(Context context) {
        super(context);
        content = addFrame(context);
        menu = addFrame(context);
        secondaryMenu = addFrame(context);
        showContent();
    }

    private FrameLayout addFrame(Context context) {
        FrameLayout frame = new FrameLayout(context);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return frame;
    }

    private static void setChild(FrameLayout frame, View view) {
        frame.removeAllViews();
        frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void show(View shown) {
        // The content is hidden while a menu shows, unlike the real menu, which leaves part of the
        // content in view at the behind offset.
        content.setVisibility(shown == content ? VISIBLE : GONE);
        menu.setVisibility(shown == menu ? VISIBLE : GONE);
        secondaryMenu.setVisibility(shown == secondaryMenu ? VISIBLE : GONE);
    }

    public void setContent(View view) {
        setChild(content, view);
    }

    public void setMenu(View view) {
        setChild(menu, view);
    }

    public void setSecondaryMenu(int layoutResId) {
        setChild(secondaryMenu, LayoutInflater.from(getContext()).inflate(layoutResId, null));
    }

    /**
     * Ignored, so both menus can be shown whatever the mode, and the setters below change nothing
     * here.
     */
    public void setMode(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void showContent() {
        show(content);
    }

    private void showMenu() {
        show(menu);
    }

    public void showSecondaryMenu() {
        show(secondaryMenu);
    }

    public boolean isSecondaryMenuShowing() {
        return secondaryMenu.getVisibility() == VISIBLE;
    }

    /** Shows the left menu, or the content when a menu is showing. */
    public void toggle() {
        if (content.getVisibility() == VISIBLE) {
            showMenu();
        } else {
            showContent();
        }
    }
}
