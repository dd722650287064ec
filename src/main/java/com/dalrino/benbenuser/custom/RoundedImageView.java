/*
 * Like CircleImageView, onDraw clips the canvas before ImageView draws, here to a rounded
 * rectangle over the whole view.
 */
package com.dalrino.benbenuser.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners (a fifth of the shorter side), the image centre-cropped.
 */
public class RoundedImageView extends ImageView {

    private Path path = new Path();
    private RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 200×100 view gets a corner radius of 20. The path and rect are reused fields, so no
        // object is allocated per draw.
        float radius = Math.min(getWidth(), getHeight()) / 5f;
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore keep the clip on the image alone and off anything drawn afterwards.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
