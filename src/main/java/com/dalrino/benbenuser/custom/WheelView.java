/*
 * The wheel's state is the committed selected index plus moved, the drag offset since the finger
 * went down. onDraw places each row relative to the centre using both, and highlights current(),
 * the row the drag would land on. onTouchEvent updates moved while dragging and calls selecting
 * each time current() changes. On lift or cancel it commits current() into selected, clears moved
 * and calls endSelect. setData replaces the list and goes back to row 0; setDefault expects an
 * index within the data.
 */
package com.dalrino.benbenuser.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dalrino.benbenuser.R;

import java.util.ArrayList;

/**
 * A wheel of text rows, the selected one in the middle and highlighted. A vertical drag moves the
 * selection one row per row height dragged: selecting is told on each change while dragging,
 * endSelect when the finger lifts.
 */
public class WheelView extends View {

    /** Rows shown at once. */
    private static final int SHOWN = 5;

    private ArrayList<String> data = new ArrayList<>();
    /**
     * Index into data; it changes only through setData, setDefault or a lift, never during the
     * drag itself.
     */
    private int selected;
    private OnSelectListener onSelectListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    /** How far the finger has moved since it went down. */
    private float moved;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        selected = 0;
        invalidate();
    }

    public void setDefault(int index) {
        selected = index;
        invalidate();
    }

    public String getSelectedText() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    private int itemHeight() {
        // Integer division: a height of 500 gives 100 per row, and before layout the height and
        // the result are 0.
        return getHeight() / SHOWN;
    }

    /** The row that is selected once the finger lifts where it is now. */
    private int current() {
        // Dragging up brings later rows to the middle. With selected 3, row height 100 and moved
        // −160, round(−1.6) is −2, so the index is 5.
        int index = selected - Math.round(moved / itemHeight());
        // Clamped to the list: with five rows, the 5 above becomes 4. With empty data the clamp
        // gives 0, and getSelectedText guards that case with "".
        return Math.max(0, Math.min(data.size() - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int current = current();
        for (int i = 0; i < data.size(); i++) {
            // With height 500, selected 2 and no drag, row 2 is centred at 250, row 0 at 50 and
            // row 4 at 450.
            float y = getHeight() / 2f + moved + (i - selected) * itemHeight();
            // Rows more than one row height beyond the top or bottom are skipped; the one-row
            // margin keeps partly visible rows drawn.
            if (y < -itemHeight() || y > getHeight() + itemHeight()) {
                continue;
            }
            paint.setColor(getResources().getColor(i == current ? R.color.color_theme : R.color.color_txt_9));
            // The baseline is shifted by −(descent+ascent)/2, ascent being negative, so the text
            // is centred vertically on y.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Returning true on DOWN claims the gesture, so MOVE and UP events are delivered
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Taken with the previous offset, so selecting fires only when the landing row
                // changes, not on every move.
                int before = current();
                moved = event.getY() - downY;
                if (current() != before && onSelectListener != null) {
                    onSelectListener.selecting(current(), data.get(current()));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The offset is recomputed from the lift point, so a tap with no MOVE still
                // counts. It is then cleared, so the next draw puts rows back at rest around the
                // new selection.
                moved = event.getY() - downY;
                selected = current();
                moved = 0;
                invalidate();
                if (onSelectListener != null) {
                    // Fires on every lift and on cancel, even when the selected row did not
                    // change.
                    onSelectListener.endSelect(selected, getSelectedText());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
