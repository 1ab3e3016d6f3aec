// Stand-in for the maker's ar.com.euda view library (not published): a small working AutoCompletedView with the members this app calls.
// A chip showing the chosen text and a close "x"; clicking the "x" calls the close listener with this view.
package ar.com.euda.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AutoCompletedView extends LinearLayout {

    public interface OnCloseListener {
        void onClose(View view);
    }

    private final TextView text;
    private final TextView close;
    private OnCloseListener onCloseListener;

    public AutoCompletedView(Context context) {
        this(context, null);
    }

    public AutoCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);

        text = new TextView(context);
        text.setPadding(pad, pad, pad, pad);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        close = new TextView(context);
        close.setText("\u2715");
        close.setPadding(pad, pad, pad, pad);
        close.setContentDescription("close");
        close.setOnClickListener(v -> {
            if (onCloseListener != null) {
                onCloseListener.onClose(this);
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }
}
