// Stand-in for a floating-window library: its window state callback interface.
package com.yhao.floatwindow;

/** Told about every state change of a {@link FloatWindow}. */
public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();
}
