/*
 * Registers itself as a global-layout listener on the root view. On each layout pass, it measures
 * how much of the window's height lies below the visible frame. A hidden height over a quarter of
 * the screen counts as an open keyboard. The opened flag makes listeners hear only changes: once
 * per open and once per close.
 */
package com.alnevex.bleaudio.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the soft keyboard opens or closes, from the visible part of the root
 * view's window.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View rootView;
    /**
     * Last state reported to listeners; starts closed.
     */
    private boolean opened;

    public KeyboardWatcher(View rootView) {
        this.rootView = rootView;
        // Registering in the constructor means watching begins straight away, with no separate
        // start call.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        // Example: a 2000 px screen whose visible frame ends at 1200 gives 800 px, above the 500
        // px threshold, so the keyboard counts as open.
        int keyboardHeight = screenHeight - visible.bottom;
        // less than a quarter of the screen is a navigation bar, not a keyboard
        if (!opened && keyboardHeight > screenHeight / 4) {
            opened = true;
            // Listeners added after an event do not hear that event again.
            for (SoftKeyboardStateListener l : listeners) {
                l.onSoftKeyboardOpened(keyboardHeight);
            }
        } else if (opened && keyboardHeight <= screenHeight / 4) {
            opened = false;
            for (SoftKeyboardStateListener l : listeners) {
                l.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.remove(listener);
    }
}
