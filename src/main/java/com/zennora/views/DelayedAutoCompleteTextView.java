package com.zennora.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class DelayedAutoCompleteTextView extends AutoCompleteTextView {

    public DelayedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        throw new UnsupportedOperationException("G");
    }
}
