/*
 * Shows specialty cards in a RecyclerView, each with its name on a colored strip and an image
 * loaded by Picasso. One click listener is shared by all cards. It finds the tapped card's
 * position through the RecyclerView that was captured when the view holders were created, and
 * passes that Specialty to an optional ActionCallback.
 */
package com.zennora.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennora.dev.R;
import com.zennora.models.Specialty;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpecialtyAdapter extends RecyclerView.Adapter<SpecialtyAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView image;
        private View nameBackground;
        private Context context;
        public ViewHolder(View card, Context context) {
            super(card);
            this.context = context;
            name = card.findViewById(R.id.specialty_card_name);
            nameBackground = card.findViewById(R.id.specialty_card_name_background);
            image = card.findViewById(R.id.specialty_card_image);
        }

        /**
         * The name is always set; the color and image are then chosen per specialty, because the
         * holder may be reused for another row.
         */
        public void loadData(Specialty specialty) {
            name.setText(specialty.getName());
            int specialtyColor = 0;
            // Color.parseColor throws on a malformed value and on a null one, so any
            // RuntimeException here makes the card use the specialty_gine color resource instead.
            try {
                specialtyColor = Color.parseColor(specialty.getHexaColor());
            } catch (RuntimeException e) {
                specialtyColor = Color.parseColor(context.getString(R.color.specialty_gine));
            }

            nameBackground.setBackgroundColor(specialtyColor);

            // Visibility is set in both branches, so a recycled holder that last showed the
            // coronavirus card gets its image back.
            if (specialty.getName().equals(context.getString(R.string.coronavirus)))
                image.setVisibility(View.GONE);
            else {
                Picasso.with(context).load(specialty.getImage())
                        .into(image);
                image.setVisibility(View.VISIBLE);
            }
        }
    }

    private List<Specialty> specialties;
    private RecyclerView recyclerView;

    public SpecialtyAdapter(List<Specialty> specialties) {
        this.specialties = specialties;
        // One listener serves every card: it resolves the tapped view to its layout position at
        // click time and ignores the click while no ActionCallback is set.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int itemPosition = recyclerView.getChildLayoutPosition(view);
                if (actionCallback != null) { actionCallback.onItemClicked(specialties.get(itemPosition)); }
            }
        };
    }

    public interface ActionCallback {
        void onItemClicked(Specialty specialty);
    }

    private ActionCallback actionCallback;

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    private final View.OnClickListener onClickListener;

    @Override
    public SpecialtyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        // The parent is stored as a RecyclerView for the click listener's position lookup, so this
        // adapter only works when it is attached directly to a RecyclerView.
        recyclerView = (RecyclerView) parent;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.specialty_card, parent, false);
        v.setOnClickListener(onClickListener);
        return new ViewHolder(v, parent.getContext());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.loadData(specialties.get(position));
    }

    @Override
    public int getItemCount() {
        return specialties.size();
    }
}
