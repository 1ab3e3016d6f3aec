/*
 * Feeds a RecyclerView from a mutable list of schedules, showing each one as seven day toggles
 * plus a times label. Rows can be deleted with their delete button. Callers are told through
 * ActionCallback only when the list flips between empty and non-empty. The optional delete-button
 * flag and row click listener are fixed at construction and applied when each row view is
 * inflated.
 */
package com.zennora.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennora.dev.R;
import com.zennora.models.Schedule;
import com.zennora.models.WeekDays;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleViewHolder> {

    private List<Schedule> schedules;
    private ActionCallback callback;
    /**
     * Defaults to true, so the no-argument constructor keeps the delete button visible.
     */
    private Boolean showCloseButton = true;
    private View.OnClickListener onClickListener;

    public ScheduleAdapter() {
        super();
        this.schedules = new ArrayList<>();
    }

    public ScheduleAdapter(Boolean showCloseButton, View.OnClickListener onClickListener) {
        super();
        this.showCloseButton = showCloseButton;
        this.onClickListener = onClickListener;
        this.schedules = new ArrayList<>();
    }

    @NonNull
    @Override
    public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wizard_schedule, parent, false);
        // Applied at inflation, so a row keeps this setting for its whole life. onBindViewHolder
        // still attaches a listener to the hidden button.
        if (!showCloseButton) {
            view.findViewById(R.id.button_delete).setVisibility(View.GONE);
        }
        if (onClickListener != null) {
            // The same listener instance is shared by every row and receives the row view, not its
            // position.
            view.setOnClickListener(onClickListener);
        }
        return new ScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ScheduleViewHolder holder, int position) {
        final Schedule schedule = schedules.get(position);

        // Every toggle is set on each bind, because a recycled holder still shows the checked
        // states of its previous row.
        holder.sun.setChecked(schedule.getDays().contains(WeekDays.SUNDAY));
        holder.mon.setChecked(schedule.getDays().contains(WeekDays.MONDAY));
        holder.tue.setChecked(schedule.getDays().contains(WeekDays.TUESDAY));
        holder.wed.setChecked(schedule.getDays().contains(WeekDays.WEDNESDAY));
        holder.thu.setChecked(schedule.getDays().contains(WeekDays.THURSDAY));
        holder.fri.setChecked(schedule.getDays().contains(WeekDays.FRIDAY));
        holder.sat.setChecked(schedule.getDays().contains(WeekDays.SATURDAY));
        holder.times.setText(schedule.getTimesString(holder.itemView.getContext()));
        // A new listener is set on each bind. It reads the holder's position when clicked, not the
        // position passed to this bind, which can be out of date after earlier removals.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the row is no longer tied to an item, for example while it is
                // being removed, so the click is ignored.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    removeSchedule(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return schedules.size();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ScheduleAdapter setCallback(ActionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void addSchedule(Schedule schedule) {
        // Takes a snapshot before the change. After an add the list is never empty, so the
        // callback fires only on the add that makes it non-empty, with false.
        boolean isEmpty = schedules.isEmpty();
        schedules.add(schedule);
        notifyDataSetChanged();
        if (callback != null && isEmpty != schedules.isEmpty()) {
            callback.onEmptyChanged(schedules.isEmpty());
        }
    }

    public void removeSchedule(int position) {
        // Removing the only item flips the list to empty and fires onEmptyChanged(true). An
        // out-of-range position makes the list throw IndexOutOfBoundsException before any
        // notification.
        boolean isEmpty = schedules.isEmpty();
        schedules.remove(position);
        notifyDataSetChanged();
        if (callback != null && isEmpty != schedules.isEmpty()) {
            callback.onEmptyChanged(schedules.isEmpty());
        }
    }

    public void removeAllSchedules() {
        // Only empties the backing list. Neither notifyDataSetChanged nor the callback is called
        // here, so callers refresh the view themselves.
        schedules.clear();
    }

    /**
     * Returns the live backing list, so changes made through it skip view notifications and the
     * empty callback.
     */
    public List<Schedule> getSchedules() {
        return schedules;
    }

    public interface ActionCallback {
        void onEmptyChanged(boolean isEmpty);
    }
}
