/*
 * Caches the view references of one schedule row so binding needs no repeated lookups: seven day
 * toggles inside the days grid, a times label and a delete icon.
 */
package com.zennora.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zennora.dev.R;

public class ScheduleViewHolder extends RecyclerView.ViewHolder {
    public GridLayout days;
    public ToggleButton sun, mon, tue, wed, thu, fri, sat;
    public TextView times;
    public ImageView deleteButton;

    public ScheduleViewHolder(@NonNull View itemView) {
        super(itemView);
        // The toggles are searched inside the days grid rather than the whole row, so the layout
        // must nest them under R.id.days, or the fields end up null.
        days = itemView.findViewById(R.id.days);
        sun = days.findViewById(R.id.toggle_sun);
        mon = days.findViewById(R.id.toggle_mon);
        tue = days.findViewById(R.id.toggle_tue);
        wed = days.findViewById(R.id.toggle_wed);
        thu = days.findViewById(R.id.toggle_thu);
        fri = days.findViewById(R.id.toggle_fri);
        sat = days.findViewById(R.id.toggle_sat);
        times = itemView.findViewById(R.id.times);
        // Looked up even when the adapter hid the button, since a GONE view stays in the hierarchy
        // and still gets a click listener on bind.
        deleteButton = itemView.findViewById(R.id.button_delete);
    }
}
