/*
 * Shows provider names in a RecyclerView and narrows them by a case-insensitive substring search.
 * Two lists are kept: setProviderLoginInfoList stores the full list, which is also displayed at
 * first, and updateList builds a new filtered list from that full list. Binding, item count and
 * tap handling all read the filtered list, and a tap passes the chosen provider to the Listener.
 */
package com.zennora.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennora.dev.R;
import com.zennora.models.ProviderLoginInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchWithScrollProviderAdapter extends RecyclerView.Adapter {

    /**
     * Source for every search: updateList always filters this full list, never the previous
     * result, so a shorter query can bring back earlier hidden rows.
     */
    private List<ProviderLoginInfo> providerLoginInfoList;
    /**
     * What the rows actually show and count; it is the same list object as the full list until the
     * first updateList call.
     */
    private List<ProviderLoginInfo> modifiedProviderLoginInfoList;
    private Listener listener;

    public interface Listener {
        void onSelectedProvider(ProviderLoginInfo providerLoginInfo);
    }

    public SearchWithScrollProviderAdapter(Context context, Listener listener) {
        this.listener = listener;
        this.providerLoginInfoList = new ArrayList<>();
        this.modifiedProviderLoginInfoList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_provider_item, parent, false);
        return new SearchWithScrollProviderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SearchWithScrollProviderAdapter.ViewHolder) holder)
                .loadData(modifiedProviderLoginInfoList.get(position));

        // The position is captured when the row is bound, so a tap reports whatever entry sits at
        // that index of the filtered list at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelectedProvider(modifiedProviderLoginInfoList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return modifiedProviderLoginInfoList.size();
    }

    public void setProviderLoginInfoList(List<ProviderLoginInfo> providerLoginInfoList) {
        this.providerLoginInfoList = providerLoginInfoList;
        // Both fields refer to the same list here, so an empty search result cannot change the
        // source list.
        this.modifiedProviderLoginInfoList = providerLoginInfoList;
        notifyDataSetChanged();
    }

    /**
     * Example: query "NOR" becomes "nor" and keeps "North Clinic" but drops "South Clinic"; an
     * empty query keeps every entry because contains("") is true, and a null query or provider
     * name throws.
     */
    public void updateList(String query) {
        query = query.toLowerCase();
        List<ProviderLoginInfo> newList = new ArrayList<>();
        for (ProviderLoginInfo providerLoginInfo : providerLoginInfoList) {
            String providerName = providerLoginInfo.getName().toLowerCase();

            if (providerName.contains(query)) {
                newList.add(providerLoginInfo);
            }
        }
        modifiedProviderLoginInfoList = newList;
        notifyDataSetChanged();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.select_provider_item_text);
        }

        public void loadData(ProviderLoginInfo providerLoginInfo) {
            text.setText(providerLoginInfo.getName());
        }
    }
}
