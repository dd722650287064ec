/*
 * The clear button is the right compound drawable; showClear swaps it in or out and keeps the
 * other three drawables as they are. Focus changes and text changes both work out again whether it
 * shows. onTouchEvent treats a finger lifted in the right padding strip, while the button is
 * showing, as a clear.
 */
package com.dalrino.benbenuser.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its right end, shown while it has text and focus; a touch on
 * the button empties it.
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // As tall as a line of text.
        clearDrawable.setBounds(0, 0, getLineHeight(), getLineHeight());
        showClear(false);
    }

    private void showClear(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // setCompoundDrawables draws each drawable at its existing bounds, which is why init sets
        // the button's bounds first.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showClear(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView's constructor sets the text before init has made the button.
        if (clearDrawable != null) {
            showClear(hasFocus() && text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The identity check means the button is showing. getTotalPaddingRight includes the
        // drawable, so the hit area is the right strip of the view: with width 600 and total right
        // padding 80, a lift at x ≥ 520 clears.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearDrawable
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // setText triggers onTextChanged, which hides the button now that the text is empty.
            // Returning true consumes the event, so the lift does not also reach the normal touch
            // handling.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
