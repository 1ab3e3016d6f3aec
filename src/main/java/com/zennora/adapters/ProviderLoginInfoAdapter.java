/*
 * Lists login providers, showing each as its logo when it has a registration selector image and as
 * its name otherwise, and reports the tapped provider to a Listener. setProviderLoginInfoList
 * replaces the whole list and redraws every row. The click handler calls the listener without a
 * null check, so setListener must be called before rows can be tapped.
 */
package com.zennora.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennora.dev.R;
import com.zennora.models.ProviderLoginInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProviderLoginInfoAdapter extends RecyclerView.Adapter  {

    /**
     * Starts empty, so getItemCount is 0 until data is set.
     */
    private List<ProviderLoginInfo> providerLoginInfoList = new ArrayList<>();
    private Context context;
    private Listener listener;

    public ProviderLoginInfoAdapter(Context context) {

        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.provider_login_info_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).setData(providerLoginInfoList.get(position));
        // The item is looked up by the position captured at bind time, not the holder's current
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectedProvider(providerLoginInfoList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return providerLoginInfoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.login_info_item_text_view) TextView providerName;
        @BindView(R.id.login_info_item_image_view) ImageView providerLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated binding class.
            ButterKnife.bind(this, itemView);
        }

        public void setData(ProviderLoginInfo providerLoginInfo) {
            // With no image, the name text is shown. Otherwise Picasso loads the image into the
            // logo and the name is hidden. Both visibilities are set every time because holders
            // are recycled.
            if (providerLoginInfo.getRegistrationSelectorImage() == null) {
                providerLogo.setVisibility(View.GONE);
                providerName.setVisibility(View.VISIBLE);
                providerName.setText(providerLoginInfo.getName());
            } else {
                providerName.setVisibility(View.GONE);
                providerLogo.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(providerLoginInfo.getRegistrationSelectorImage())
                        .into(providerLogo);
            }
        }
    }

    public void setProviderLoginInfoList(List<ProviderLoginInfo> providerLoginInfoList) {
        // The list is stored as given, not copied, so later changes by the caller show up at the
        // next rebind.
        this.providerLoginInfoList = providerLoginInfoList;
        notifyDataSetChanged();
    }

    public interface Listener {
        void onSelectedProvider(ProviderLoginInfo selectedProviderLoginInfo);
    }
}
