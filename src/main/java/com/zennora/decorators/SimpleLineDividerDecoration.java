/*
 * Draws a light gray horizontal line from the left padding to the right padding at the bottom edge
 * of each visible row, except the last.
 */
package com.zennora.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a one-pixel line under each row.
 */
public class SimpleLineDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public SimpleLineDividerDecoration(Context context) {
        paint.setColor(Color.LTGRAY);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The loop stops one short of the child count, so with 5 visible rows lines are drawn
        // under rows 0 to 3 and none under the last.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            canvas.drawLine(parent.getPaddingLeft(), child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom(), paint);
        }
    }
}
