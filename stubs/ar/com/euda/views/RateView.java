// Stand-in for the maker's ar.com.euda view library (not published): a small working RateView with the members this app calls.
// It keeps a rating from 0 to 5 (halves allowed) and draws five stars, filled in the "on" colour up to the rating.
// Once a star-count listener is set it also takes input: touching the n-th star sets the rating to n and notifies the listener.
// Without a listener it is a display only and lets touches through (e.g. to a list item's click).
package ar.com.euda.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RateView extends View {

    public interface OnStarCountChangedListener {
        void onStarCountChanged(int starCount);
    }

    private static final int STARS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private int onColor = 0xFFFFB300;
    private int offColor = 0xFFE0E0E0;
    private OnStarCountChangedListener listener;

    public RateView(Context context) {
        this(context, null);
    }

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setStarCountChangedListener(OnStarCountChangedListener listener) {
        this.listener = listener;
        setClickable(listener != null);
    }

    public float getRating() {
        return rating;
    }

    public int getRoundedRating() {
        return Math.round(rating);
    }

    public void setRating(float rating) {
        this.rating = Math.max(0f, Math.min(STARS, Math.round(rating * 2) / 2f));
        invalidate();
    }

    public void setOnColor(int color) {
        onColor = color;
        invalidate();
    }

    public void setOffColor(int color) {
        offColor = color;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float starWidth = getWidth() / (float) STARS;
            int count = starWidth <= 0 ? STARS : (int) Math.ceil(event.getX() / starWidth);
            count = Math.max(1, Math.min(STARS, count));
            setRating(count);
            listener.onStarCountChanged(count);
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        int width = resolveSize(size * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = width / STARS;
        float size = Math.min(cell, height);
        if (size <= 0) {
            return;
        }
        float top = getPaddingTop() + (height - size) / 2f;
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * cell + (cell - size) / 2f;
            buildStar(left + size / 2f, top + size / 2f, size / 2f);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            paint.setColor(offColor);
            canvas.drawPath(star, paint);
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                paint.setColor(onColor);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float cx, float cy, float radius) {
        star.reset();
        float inner = radius * 0.4f;
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? radius : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (p == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
