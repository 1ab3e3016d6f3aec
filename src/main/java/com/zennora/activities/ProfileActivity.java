package com.zennora.activities;

import android.view.View;

public abstract class ProfileActivity extends LADToolbarActivity {

    protected View.OnClickListener onLogOutListener = view -> {
        throw new UnsupportedOperationException("D");
    };
}
