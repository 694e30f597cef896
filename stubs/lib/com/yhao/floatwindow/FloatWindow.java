// Stand-in for a floating-window library: views added to the WindowManager as windows, kept by tag.
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A view shown in its own window above the app. {@link #with} starts a builder; {@code build()}
 * adds the view to the WindowManager and keeps the window under its tag, where {@link #get} finds
 * it and {@link #destroy} removes it.
 * <p>
 * Move type {@link #MOVE_FIXED} (1) keeps the window where it is; any other type lets the user drag
 * it by touches that the view itself does not consume. The desktop-show flag is accepted;
 * windows stay on screen until hidden or destroyed.
 */
public class FloatWindow {

    private static final String DEFAULT_TAG = "default";
    static final int MOVE_FIXED = 1;

    private static final Map<String, FloatWindow> windows = new HashMap<>();

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final DragLayout root;
    private final int moveType;
    private final ViewStateListener listener;
    private boolean attached;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** The window kept under {@code tag}, or null when there is none. */
    public static FloatWindow get(String tag) {
        synchronized (windows) {
            return windows.get(tag == null ? DEFAULT_TAG : tag);
        }
    }

    /** Removes the window kept under {@code tag} from the screen and forgets it; no-op when none. */
    public static void destroy(String tag) {
        FloatWindow window;
        synchronized (windows) {
            window = windows.remove(tag == null ? DEFAULT_TAG : tag);
        }
        if (window != null) window.dismiss();
    }

    private FloatWindow(Builder b) {
        windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
        moveType = b.moveType;
        listener = b.listener;

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(b.width, b.height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = b.x;
        params.y = b.y;

        root = new DragLayout(b.context);
        ViewGroup oldParent = (ViewGroup) b.view.getParent();
        if (oldParent != null) oldParent.removeView(b.view);
        root.addView(b.view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        attach();
        root.setVisibility(View.VISIBLE);
        if (listener != null) listener.onShow();
    }

    public void hide() {
        root.setVisibility(View.GONE);
        if (listener != null) listener.onHide();
    }

    public int getX() {
        return params.x;
    }

    public int getY() {
        return params.y;
    }

    private void attach() {
        if (!attached) {
            windowManager.addView(root, params);
            attached = true;
        }
    }

    private void dismiss() {
        if (attached) {
            windowManager.removeView(root);
            attached = false;
        }
        if (listener != null) listener.onDismiss();
    }

    private void moveTo(int x, int y) {
        params.x = x;
        params.y = y;
        if (attached) windowManager.updateViewLayout(root, params);
        if (listener != null) listener.onPositionUpdate(x, y);
    }

    /** Holds the caller's view; drags the window with touches that the view leaves unconsumed. */
    private final class DragLayout extends FrameLayout {
        private final int touchSlop;
        private float downRawX, downRawY;
        private int downX, downY;
        private boolean dragging;

        DragLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (moveType == MOVE_FIXED) return super.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = params.x;
                    downY = params.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    if (!dragging && Math.abs(dx) + Math.abs(dy) > touchSlop) {
                        dragging = true;
                        if (listener != null) listener.onMoveAnimStart();
                    }
                    if (dragging) moveTo(downX + (int) dx, downY + (int) dy);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        if (listener != null) listener.onMoveAnimEnd();
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int x;
        private int y;
        private String tag = DEFAULT_TAG;
        private int moveType = MOVE_FIXED;
        private ViewStateListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        /** Accepted for the callers; a window stays on screen until hidden or destroyed. */
        public Builder setDesktopShow(boolean show) {
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag == null ? DEFAULT_TAG : tag;
            return this;
        }

        public Builder setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Adds the view to the WindowManager at (x, y) from the top start corner and keeps the
         * window under its tag; a window already kept under that tag is destroyed first.
         */
        public void build() {
            if (view == null) throw new IllegalArgumentException("setView was not called");
            destroy(tag);
            FloatWindow window = new FloatWindow(this);
            window.attach();
            synchronized (windows) {
                windows.put(tag, window);
            }
        }
    }
}
