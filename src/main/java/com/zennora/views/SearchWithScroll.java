/*
 * Connects a text box from the inflated layout to a provider list shown in a RecyclerView that
 * this view builds but does not hold as a child. The caller hands over a RelativeLayout in
 * setRootLayout, and the list is added there below this view. Each text change and each new
 * provider list passes the current query to the adapter and shows the list only while the query is
 * not empty. A provider tapped in the adapter goes to the listener set through setListener.
 */
package com.zennora.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennora.adapters.ProviderLoginInfoAdapter;
import com.zennora.adapters.SearchWithScrollProviderAdapter;
import com.zennora.dev.R;
import com.zennora.models.ProviderLoginInfo;

import java.util.List;

/**
 * A search box for the providers. While there is a query, the matching providers show in a
 * scrolling list laid over the root layout, below the box.
 */
public class SearchWithScroll extends LinearLayout {

    private final EditText searchText;
    private final RecyclerView results;
    private final SearchWithScrollProviderAdapter adapter;
    private ProviderLoginInfoAdapter.Listener listener;

    public SearchWithScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_search_with_scroll, this, true);
        searchText = findViewById(R.id.search_with_scroll_text);

        // The adapter's callback reads the listener at click time, so a listener set later still
        // gets the taps.
        adapter = new SearchWithScrollProviderAdapter(context, providerLoginInfo -> {
            if (listener != null) {
                listener.onSelectedProvider(providerLoginInfo);
            }
        });
        results = new RecyclerView(context);
        results.setLayoutManager(new LinearLayoutManager(context));
        results.setAdapter(adapter);
        // An opaque background keeps whatever lies under the overlay from showing through.
        results.setBackgroundColor(Color.WHITE);
        // Hidden until there is a query; without setRootLayout it is never on screen.
        results.setVisibility(GONE);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText calls made in code.
                search(s.toString());
            }
        });
    }

    public void setListener(ProviderLoginInfoAdapter.Listener listener) {
        this.listener = listener;
    }

    /**
     * Call this once. Adding the same RecyclerView to a second parent throws
     * IllegalStateException. The list fills the root's width and everything below this view.
     */
    public void setRootLayout(RelativeLayout rootLayout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The rule anchors on this view's id, so this view needs an id and must sit in the same
        // RelativeLayout.
        params.addRule(RelativeLayout.BELOW, getId());
        rootLayout.addView(results, params);
    }

    public void setProviderLoginInfoList(List<ProviderLoginInfo> providers) {
        adapter.setProviderLoginInfoList(providers);
        // Reapplies the current query so the new data appears already matched to what was typed.
        search(searchText.getText().toString());
    }

    private void search(String query) {
        adapter.updateList(query);
        // Only a zero-length query hides the list; a query of spaces still shows it.
        results.setVisibility(query.isEmpty() ? GONE : VISIBLE);
    }
}
