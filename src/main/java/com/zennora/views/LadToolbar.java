/*
 * Inflates its own layout into itself, then keeps the back button, logo and home image for callers
 * to show, hide or fill. Taps on the back button go to the listener set through setListener, and
 * taps made before it is set are dropped.
 */
package com.zennora.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.zennora.dev.R;

/**
 * The app's own toolbar: a back button, the provider's (or the app's) logo and a home image.
 */
public class LadToolbar extends LinearLayout {

    public interface Listener {
        void toolbarBackPressed();
    }

    private final View backButton;
    private final ImageView logo;
    private final View homeImage;
    private Listener listener;

    public LadToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this toolbar before
        // findViewById looks them up.
        LayoutInflater.from(context).inflate(R.layout.view_lad_toolbar, this, true);
        backButton = findViewById(R.id.lad_toolbar_back_button);
        logo = findViewById(R.id.lad_toolbar_logo);
        homeImage = findViewById(R.id.lad_toolbar_home_image);
        backButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.toolbarBackPressed();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void hideBackButton() {
        // GONE frees the button's space, unlike INVISIBLE.
        backButton.setVisibility(GONE);
    }

    public void showBackButton() {
        backButton.setVisibility(VISIBLE);
    }

    /**
     * A null or empty URL shows the bundled logo. Any other URL loads asynchronously, so the
     * previous image stays until the download finishes.
     */
    public void setLogo(String url) {
        if (url == null || url.isEmpty()) {
            setLadLogo();
        } else {
            Picasso.with(getContext()).load(url).into(logo);
        }
    }

    public void setLadLogo() {
        logo.setImageResource(R.drawable.lad_logo);
    }

    public void showHomeImage() {
        homeImage.setVisibility(VISIBLE);
    }
}
