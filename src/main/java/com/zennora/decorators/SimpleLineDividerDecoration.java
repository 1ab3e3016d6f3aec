package com.zennora.decorators;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleLineDividerDecoration extends RecyclerView.ItemDecoration {

    public SimpleLineDividerDecoration(Context context) {
        throw new UnsupportedOperationException("D");
    }
}
