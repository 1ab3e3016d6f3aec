// Stand-in for the maker's ar.com.euda view library (not published): a small working ExtendedTextView with the members this app calls.
// A plain TextView (the app only sets a click listener on it).
package ar.com.euda.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExtendedTextView extends TextView {

    public ExtendedTextView(Context context) {
        super(context);
    }

    public ExtendedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
