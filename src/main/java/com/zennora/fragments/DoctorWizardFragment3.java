/*
 * Runs the third wizard page, where the doctor's weekly schedules are built. Schedules start from
 * the doctor, are loaded into a ScheduleAdapter, and are shown in a list with an empty-state view.
 * A floating menu offers two actions. One chains a day picker, a start-time picker and an end-time
 * picker that share the schedule field. The other replaces every entry with a single all-week
 * schedule. onNext groups the adapter's schedules into a working-hours map for the host activity.
 */
package com.zennora.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.zennora.decorators.SimpleLineDividerDecoration;
import com.zennora.dev.R;
import com.zennora.dialogs.DayPickerDialog;
import com.zennora.models.Doctor;
import com.zennora.models.Schedule;
import com.zennora.models.WeekDays;
import com.zennora.recycler.ScheduleAdapter;
import com.zennora.util.RadialTimePicker.CustomRadialTimePickerDialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

public class DoctorWizardFragment3 extends WizardFragment {

	private static final String EXTRA_DOCTOR = "com.zennora.fragments.DoctorWizardFragment3.EXTRA_DOCTOR";

	private ScheduleAdapter adapter;
	private List<Schedule> schedules;
	private Doctor currentDoctor;
	/**
	 * Schedule being built across the chained dialogs; it is created on each menu tap and set to
	 * null once the schedule is added or rejected.
	 */
	private Schedule schedule;
	private OnDataPass dataPasser;
	private String FRAG_TAG_TIME_PICKER_FROM = "TIME_PICKER_FROM";
	private String FRAG_TAG_TIME_PICKER_TO = "TIME_PICKER_TO";

	public void setExtraDoctor(Doctor currentDoctor) {
		Bundle b = new Bundle();
		b.putParcelable(EXTRA_DOCTOR, currentDoctor);
		setArguments(b);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (currentDoctor != null) {
			outState.putParcelable(EXTRA_DOCTOR, currentDoctor);
		}
		super.onSaveInstanceState(outState);
	}

	private void init(Bundle params) {
		if (params != null) {
			this.currentDoctor = params.getParcelable(EXTRA_DOCTOR);
		} else {
			this.currentDoctor = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved state takes priority over the arguments, so a recreated page keeps its doctor.
		Bundle params = savedInstanceState != null ? savedInstanceState : getArguments();
		init(params);
		super.onCreate(savedInstanceState);
		// An adapter kept from an earlier view supplies its current list; otherwise the doctor's
		// stored schedules are used.
		schedules = adapter != null ? adapter.getSchedules() : currentDoctor.getSchedules();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wizard_page_3,
				container, false);

		final View overlay = rootView.findViewById(R.id.overlay);
		final View noItem = rootView.findViewById(R.id.no_items);
		final FloatingActionMenu fam = rootView.findViewById(R.id.fam);
		fam.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
			@Override
			public void onMenuToggle(boolean opened) {
				// The overlay is made visible before it fades in. It is hidden only when the
				// fade-out ends, so the fade-out stays visible.
				if (opened) {
					overlay.setVisibility(View.VISIBLE);
				}
				overlay.animate()
						.alpha(opened ? 1f : 0f)
						.setDuration(getResources().getInteger(R.integer.anim_duration_short))
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								if (!opened) {
									overlay.setVisibility(View.GONE);
								}
							}
						});
				// The overlay consumes every touch, so while the menu is open the list underneath
				// cannot be tapped.
				overlay.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						return true; // Consume touch
					}
				});
			}
		});

		RecyclerView list = rootView.findViewById(R.id.schedules);
		list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
				false));
		list.addItemDecoration(new SimpleLineDividerDecoration(getContext()));
		ScheduleAdapter adapter = new ScheduleAdapter();
		adapter.setCallback(new ScheduleAdapter.ActionCallback() {
			@Override
			public void onEmptyChanged(boolean isEmpty) {
				noItem.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
			}
		});
		// The field is assigned before the loop, so the loaded schedules go into the adapter that
		// the menu actions and onNext use later.
		this.adapter = adapter;
		for (final Schedule schedule : schedules) {
			this.adapter.addSchedule(schedule);
		}
		list.setAdapter(this.adapter);

		rootView.findViewById(R.id.fab_new_schedule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is closed first so the overlay fades out before the dialogs appear.
				fam.close(true);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				schedule = new Schedule();

				DayPickerDialog dayPickerDialog = new DayPickerDialog();
				dayPickerDialog.setCallback(new DayPickerDialog.Callback() {
					@Override
					public Boolean onResult(SortedSet<WeekDays> chosenWeekDays) {
						// An empty day set is refused with a message, and false is returned to the
						// dialog.
						if (chosenWeekDays.size() == 0) {
							showDaysErrorMessage();
							return false;
						}
						//Muestro el time picker para que ingrese el horario
						schedule.setDays(chosenWeekDays);

						CustomRadialTimePickerDialogFragment fromFragment
								= new CustomRadialTimePickerDialogFragment();
						fromFragment.setThemeCustom(R.style.BetterPickersDialogs);
						fromFragment.setOnTimeSetListener(new CustomRadialTimePickerDialogFragment.OnTimeSetListener() {
							@Override
							public void onTimeSet(CustomRadialTimePickerDialogFragment dialog,
												  int hourOfDay, int minute) {
								// Only the time of day is taken from the picker; the date stays as
								// today with seconds and milliseconds cleared, so the from and to
								// values compare by time alone.
								Calendar date = new GregorianCalendar();
								date.set(Calendar.HOUR_OF_DAY, hourOfDay);
								date.set(Calendar.MINUTE, minute);
								date.set(Calendar.SECOND, 0);
								date.set(Calendar.MILLISECOND, 0);
								schedule.setFrom(date.getTime());

								// The end-time picker opens only from the start picker's result,
								// so the end time is always picked after the start time.
								CustomRadialTimePickerDialogFragment toFragment
										= new CustomRadialTimePickerDialogFragment();
								toFragment.setThemeCustom(R.style.BetterPickersDialogs);
								toFragment.setOnTimeSetListener(new CustomRadialTimePickerDialogFragment.OnTimeSetListener() {
									@Override
									public void onTimeSet(CustomRadialTimePickerDialogFragment dialog,
														  int hourOfDay, int minute) {
										Calendar date = new GregorianCalendar();
										date.set(Calendar.HOUR_OF_DAY, hourOfDay);
										date.set(Calendar.MINUTE, minute);
										date.set(Calendar.SECOND, 0);
										date.set(Calendar.MILLISECOND, 0);
										schedule.setTo(date.getTime());

										// Strictly before: 09:00 to 17:00 is added, while 17:00 to
										// 09:00 or 09:00 to 09:00 shows the date warning. A span
										// crossing midnight is therefore refused.
										if (schedule.getFrom().before(schedule.getTo())) {
											adapter.addSchedule(schedule);
										} else {
											showDateErrorMessage();
										}
										// Cleared whether the schedule was added or rejected, so
										// the next menu tap starts a new one.
										schedule = null;
									}
								});
								toFragment.setTitleText(getString(R.string.dialog_time_to));
								toFragment.setStartTime(10, 10);
								toFragment.setDoneText(getString(R.string.dialog_ok));
								CustomRadialTimePickerDialogFragment rtpd = toFragment.setCancelText(getString(R.string.dialog_cancel));
								rtpd.show(getActivity().getSupportFragmentManager(), FRAG_TAG_TIME_PICKER_TO);
							}
						});
						fromFragment.setTitleText(getString(R.string.dialog_time_from));
						fromFragment.setStartTime(10, 10);
						fromFragment.setDoneText(getString(R.string.dialog_ok));
						CustomRadialTimePickerDialogFragment rtpd = fromFragment.setCancelText(getString(R.string.dialog_cancel));
						rtpd.show(getActivity().getSupportFragmentManager(), FRAG_TAG_TIME_PICKER_FROM);
						return true;
					}
				});
				dayPickerDialog.show(fm, "DayPicker");
			}
		});

		rootView.findViewById(R.id.fab_24_7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fam.close(true);

				// Builds a 00:00 to 23:59 range on today's date, covering every day.
				Calendar dateFrom = new GregorianCalendar();
				dateFrom.set(Calendar.HOUR_OF_DAY, 0);
				dateFrom.set(Calendar.MINUTE, 0);
				Calendar dateTo = new GregorianCalendar();
				dateTo.set(Calendar.HOUR_OF_DAY, 23);
				dateTo.set(Calendar.MINUTE, 59);
				schedule = new Schedule();
				schedule.setAllDays();
				schedule.setFrom(dateFrom.getTime());
				schedule.setTo(dateTo.getTime());
				// Everything is cleared first, so this schedule becomes the only entry.
				adapter.removeAllSchedules();
				adapter.addSchedule(schedule);
				schedule = null;
			}
		});

		return rootView;
	}

	private void showDaysErrorMessage() {
		Toast.makeText(getActivity(), getString(R.string.wizard_bad_days_warning),
				Toast.LENGTH_SHORT).show();
	}

	private void showDateErrorMessage() {
		Toast.makeText(getActivity(), getString(R.string.wizard_bad_date_warning),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public Boolean onNext() {
		List<Schedule> schedules = adapter.getSchedules();
		// At least one schedule is needed to move on.
		Boolean isValid = schedules.size() > 0;
		Map<String, List<Integer>> workingHours = new HashMap<>();

		for (Schedule schedule : schedules) {
			// Each schedule becomes one entry of key and day list. Schedules with equal keys share
			// a single map entry, and their day lists are joined; for example, day lists [1, 2]
			// and [3] under one key give [1, 2, 3].
			Map.Entry<String, List<Integer>> workingHour = schedule.toWorkingHour();
			if (workingHours.containsKey(workingHour.getKey())) {
				List<Integer> daysFromWorkingHour = workingHours.get(workingHour.getKey());
				for (Integer day : workingHour.getValue()) {
					daysFromWorkingHour.add(day);
				}
				workingHours.put(workingHour.getKey(), daysFromWorkingHour);
			} else {
				workingHours.put(workingHour.getKey(), workingHour.getValue());
			}
		}
		// The map is sent even when it is empty and the page is invalid; the return value tells
		// the caller whether to go on.
		dataPasser.onData(workingHours);
		return isValid;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement this fragment's OnDataPass, or the cast throws
		// ClassCastException.
		dataPasser = (OnDataPass) getActivity();
	}

	public interface OnDataPass {
		void onData(Map<String, List<Integer>> workingHours);
	}

}
