/*
 * Lists family group patients in a RecyclerView; each row shows the member's name and a message
 * with the calls they have left. setFamilyGroup swaps in the whole list at once. A tap on a row is
 * passed to the registered callback along with that member.
 */
package com.zennora.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennora.dev.R;
import com.zennora.models.Patient;

import java.util.List;

/**
 * Adapter for family group members
 */
public class FamilyGroupAdapter extends RecyclerView.Adapter<FamilyGroupAdapter.FamilyGroupHolder> {
    private List<Patient> familyGroup;
    private ActionCallback actionCallback;

    /**
     * Replaces the list reference and redraws every row; no finer-grained change notifications are
     * sent.
     */
    public void setFamilyGroup(List<Patient> familyGroup) {
        this.familyGroup = familyGroup;
        notifyDataSetChanged();
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public FamilyGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_family_group, parent, false);
        return new FamilyGroupHolder(view);
    }

    @Override
    public void onBindViewHolder(FamilyGroupHolder holder, int position) {
        // Declared final so the click listener below can capture the member at this position.
        final Patient familyMember = familyGroup.get(position);
        holder.name.setText(familyMember.getName());

        final int callsLeft = familyMember.getCallsLeft();
        String callsLeftMessage;
        // A count of exactly one picks the singular message. Any other count, including 0, uses
        // the plural form. Both messages take the count as a format argument, so 3 fills the
        // plural message with 3.
        if (callsLeft == 1) {
            callsLeftMessage = holder.itemView.getContext().getResources()
                    .getString(R.string.familiar_group_dialog_message_one, callsLeft);
        } else {
            callsLeftMessage = holder.itemView.getContext().getResources()
                    .getString(R.string.familiar_group_dialog_message, callsLeft);
        }
        holder.callsLeft.setText(callsLeftMessage);

        // A new listener is set on each bind, so a recycled row always reports the member it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a callback is registered are ignored.
                if (actionCallback != null) {
                    actionCallback.onItemClicked(familyMember);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Until setFamilyGroup is called the list is null and the adapter shows no rows.
        return familyGroup != null ? familyGroup.size() : 0;
    }

    //ActionCallback
    public interface ActionCallback {
        void onItemClicked(Patient familyMember);
    }

    //ViewHolder
    class FamilyGroupHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView callsLeft;

        FamilyGroupHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.family_member_name);
            callsLeft = itemView.findViewById(R.id.family_member_calls_left);
        }
    }
}
