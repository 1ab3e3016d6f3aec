// Stand-in for the maker's ar.com.euda view library (not published): a small working DottedProgressBar with the members this app calls.
// A row of dots, one per step; the current step's dot is drawn larger and in the active colour (optionally sliding there).
package ar.com.euda.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DottedProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private int dotCount;
    private int current;
    private float shownPosition;
    private ValueAnimator animator;

    public DottedProgressBar(Context context) {
        this(context, null);
    }

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = 4 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDotCount(int dotCount) {
        this.dotCount = Math.max(0, dotCount);
        setCurrent(current, false);
        requestLayout();
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current, boolean animate) {
        this.current = Math.max(0, Math.min(current, dotCount - 1));
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(shownPosition, this.current);
            animator.setDuration(200);
            animator.addUpdateListener(a -> {
                shownPosition = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            shownPosition = this.current;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(Math.round(dotCount * dotRadius * 4) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(Math.round(dotRadius * 4) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotCount == 0) {
            return;
        }
        float spacing = dotRadius * 4;
        float startX = (getWidth() - spacing * dotCount) / 2f + spacing / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(0xFFBDBDBD);
        for (int i = 0; i < dotCount; i++) {
            canvas.drawCircle(startX + i * spacing, cy, dotRadius, paint);
        }
        paint.setColor(0xFF616161);
        canvas.drawCircle(startX + shownPosition * spacing, cy, dotRadius * 1.5f, paint);
    }
}
