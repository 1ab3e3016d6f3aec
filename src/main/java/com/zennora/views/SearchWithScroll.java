package com.zennora.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennora.adapters.ProviderLoginInfoAdapter;
import com.zennora.models.ProviderLoginInfo;

import java.util.List;

public class SearchWithScroll extends LinearLayout {

    public SearchWithScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        throw new UnsupportedOperationException("C");
    }

    public void setListener(ProviderLoginInfoAdapter.Listener listener) {
        throw new UnsupportedOperationException("C");
    }

    public void setRootLayout(RelativeLayout rootLayout) {
        throw new UnsupportedOperationException("C");
    }

    public void setProviderLoginInfoList(List<ProviderLoginInfo> providers) {
        throw new UnsupportedOperationException("C");
    }
}
