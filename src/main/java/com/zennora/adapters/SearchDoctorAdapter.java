/*
 * Lists doctor search results and highlights the search term in the names of doctors who can be
 * contacted. A doctor counts as clickable only when available, callable and having a device. Any
 * other doctor is grayed out, gets a grayscale photo and a plain name, and their row click is
 * ignored. add appends batches. setSearchTerm affects only rows bound afterwards. Clicks go to an
 * optional ActionCallback.
 */
package com.zennora.adapters;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ar.com.euda.views.CircleImageView;
import ar.com.euda.views.ExtendedTextView;
import ar.com.euda.views.RateView;

import com.zennora.dev.R;
import com.zennora.image.transformation.GrayscaleTransformation;
import com.zennora.models.Doctor;
import com.zennora.models.Specialty;
import com.zennora.util.TextUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class SearchDoctorAdapter extends RecyclerView.Adapter<SearchDoctorAdapter.DoctorViewHolder> {

    private ArrayList<Doctor> doctors;
    private String searchTerm;
    private ActionCallback callback;
    private Context context;

    public SearchDoctorAdapter(Context context, ArrayList<Doctor> data) {
        // Copied so that later add calls never change the caller's list.
        this.doctors = new ArrayList<>(data);
        this.context = context;
    }

    public void add(ArrayList<Doctor> doctors) {
        // The inserted range starts at the old size. Example: 10 rows plus 5 new notifies
        // positions 10 to 14.
        int previousDataSize = this.doctors.size();
        this.doctors.addAll(doctors);
        notifyItemRangeInserted(previousDataSize, doctors.size());
    }

    /**
     * Rows already on screen keep their old highlight until they are rebound.
     */
    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public SearchDoctorAdapter setCallback(ActionCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public SearchDoctorAdapter.DoctorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_doctor, parent, false);
        return new SearchDoctorAdapter.DoctorViewHolder(root);
    }

    @Override
    public void onBindViewHolder(SearchDoctorAdapter.DoctorViewHolder holder, int position) {
        final Doctor doctor = doctors.get(position);
        // All three conditions must hold. This drives the graying, the highlighting, the grayscale
        // photo and whether the row click is delivered.
        final boolean availableForClick = doctor.getAvailable() && doctor.getCanCall() && doctor.hasDevice();

        holder.setGrayedOut(!availableForClick);
        holder.name.setText(
                availableForClick
                        ? colorSearchTerm(holder.itemView.getContext(),
                            doctor.toString(),
                            searchTerm
                            )
                        : doctor.toString()
        );

        // A doctor with no main specialty is labelled with the surgeon string.
        final Specialty mainSpecialty = doctor.getMainSpecialty();
        holder.specialty.setText(
                mainSpecialty != null ? mainSpecialty.getName() : context.getString(R.string.surgeon)
        );
        holder.loadImage(doctor.getImage(), !availableForClick);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!availableForClick) return;
                if(callback != null) callback.onItemClick(doctor);
            }
        });
        // The info button works whether or not the doctor is clickable.
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) callback.onInfoClick(doctor);
            }
        });
        holder.rating.setRating(doctor.getRoundedToHalfReputation());

    }

    @Override
    public int getItemCount() {
        // Guards against a null list.
        return doctors != null ? doctors.size() : 0;
    }

    /**
     * Used to return a highlighted (colored) version of a doctor name based on the query term.
     *
     * @param searchTerm the entire term that user included in their search
     * @param name the doctors name to query searchTerm for
     * @return a version of name with the first match of searchTerm colored
     */
    private static Spanned colorSearchTerm(Context context, String name, String searchTerm) {
        if(TextUtils.isEmpty(searchTerm) || TextUtils.isEmpty(name)) return new SpannedString(name);

        // The match is case-insensitive and only the first occurrence is used. Example: "Ana Ruiz"
        // with the term "ruiz" gives 4.
        int termStartsAt = name.toLowerCase().indexOf(searchTerm.toLowerCase());
        if(termStartsAt < 0) return new SpannedString(name);
        // The mask drops the alpha byte so only the RGB part goes into the font tag.
        String hex = Integer.toHexString(context.getResources().getColor(R.color.search_doctor_magenta) & 0xffffff);

        StringBuilder sb = new StringBuilder(name);
        // The closing tag goes in first, at the match end, so the earlier start index is not
        // shifted by the opening tag. Example: closing tag at 8, then opening tag at 4.
        sb.insert(termStartsAt + searchTerm.length(), CLOSING_TAG);
        sb.insert(termStartsAt, OPENING_TAG(hex));
        return TextUtil.fromHtml(sb.toString());
    }

    private static String OPENING_TAG(String hexColor) {
        return "<font color=#" + hexColor + ">";
    }

    private static final String CLOSING_TAG = "</font>";

    class DoctorViewHolder extends RecyclerView.ViewHolder {
        CircleImageView image;
        TextView name, specialty;
        RateView rating;
        ExtendedTextView infoButton;

        DoctorViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.text_name);
            specialty = itemView.findViewById(R.id.text_specialty);
            rating = itemView.findViewById(R.id.rating);
            infoButton = itemView.findViewById(R.id.button_info);
        }

        /**
         * Shows the placeholder while loading and adds the grayscale transformation for doctors
         * who cannot be clicked.
         */
        void loadImage(String url, boolean grayscale) {
            RequestCreator creator = Picasso.with(itemView.getContext())
                    .load(url)
                    .placeholder(R.drawable.profile_pic_placeholder);

            if (grayscale)
                creator.transform(new GrayscaleTransformation());

            creator.into(image);
        }

        /**
         * Called on every bind because holders are recycled. It switches the specialty text and
         * the rating's on and off colors between the grey and magenta sets.
         */
        void setGrayedOut(boolean isGrayed) {
            specialty.setTextColor(itemView.getResources().getColor(isGrayed ? R.color.search_doctor_grey : R.color.search_doctor_magenta));
            rating.setOnColor        (itemView.getResources().getColor(!isGrayed ? R.color.search_doctor_magenta : R.color.search_doctor_grey));
            rating.setOffColor       (itemView.getResources().getColor(isGrayed ? R.color.search_doctor_grey_off : R.color.search_doctor_magenta_off));
        }

    }

    /**
     * Optional. Both handlers check for null before calling it.
     */
    public interface ActionCallback {
        void onItemClick(Doctor target);
        void onInfoClick(Doctor target);
    }

}
