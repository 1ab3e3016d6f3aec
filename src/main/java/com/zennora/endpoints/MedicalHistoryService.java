/*
 * Builds, from string resources, an in-memory catalogue of medical history entries grouped under
 * 19 category labels, and serves it with no network call. The constructor fills the ordered
 * category list first, then one entry list per category. It links each list to its label by list
 * position, and finally indexes every entry by id. The class writes these collections only in the
 * constructor. The getters hand out the internal objects themselves, so a caller that changes one
 * changes what every other caller sees.
 */
package com.zennora.endpoints;

import android.content.Context;

import com.zennora.dev.R;
import com.zennora.models.MedicalHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicalHistoryService {
    /**
     * Category label to its entries; being a HashMap, its iteration order is not the category
     * display order.
     */
    Map<String, List<MedicalHistory>> medicalHistories;
    /**
     * Every entry keyed by its id, filled from medicalHistories at the end of the constructor.
     */
    Map<String, MedicalHistory> medicalHistoriesById;
    /**
     * The 19 labels in display order; their positions are what tie each label to its entry list
     * below.
     */
    List<String> categories;
    /**
     * The entry with id "0", held so callers can reach it without a lookup. It is the same object
     * stored in the first category list and under "0" in the id index.
     */
    MedicalHistory noBackgroundHistory;

    public MedicalHistoryService(Context context) {
        medicalHistories = new HashMap<>();
        categories = new ArrayList<>();
        medicalHistoriesById = new HashMap<>();
        // Labels are read once here, in the context's current locale. The order of these adds must
        // match the get(i) indexes used when filling medicalHistories, or lists end up under the
        // wrong label.
        categories.add(context.getString(R.string.no_pathological_antecedents));
        categories.add(context.getString(R.string.arterial_hypertension));
        categories.add(context.getString(R.string.diabetes));
        categories.add(context.getString(R.string.low_weight));
        categories.add(context.getString(R.string.over_weight));
        categories.add(context.getString(R.string.hyperthyroidism));
        categories.add(context.getString(R.string.habits));
        categories.add(context.getString(R.string.medicine_allergy));
        categories.add(context.getString(R.string.disease_during_pregnancy));
        categories.add(context.getString(R.string.neurological_diseases));
        categories.add(context.getString(R.string.cardiovascular_diseases));
        categories.add(context.getString(R.string.respiratory_diseases));
        categories.add(context.getString(R.string.gastrointestinal_diseases));
        categories.add(context.getString(R.string.hematologic_diseases));
        categories.add(context.getString(R.string.infectological_diseases));
        categories.add(context.getString(R.string.oncology_diseases));
        categories.add(context.getString(R.string.hereditary_diseases));
        categories.add(context.getString(R.string.previous_surgeries));
        categories.add(context.getString(R.string.special_medication));

        List<MedicalHistory> noBackground = new ArrayList<>();
        // The assignment inside add stores one instance both in the field and in the list.
        noBackground.add(this.noBackgroundHistory = new MedicalHistory("0", context.getString(R.string.no_pathological_antecedents)));
        List<MedicalHistory> hipertension = new ArrayList<>();
        hipertension.add(new MedicalHistory("1", context.getString(R.string.arterial_hypertension)));
        List<MedicalHistory> diabetes = new ArrayList<>();
        diabetes.add(new MedicalHistory("2", context.getString(R.string.diabetes)));
        List<MedicalHistory> bajoPeso = new ArrayList<>();
        bajoPeso.add(new MedicalHistory("35", context.getString(R.string.low_weight)));
        List<MedicalHistory> sobrePeso = new ArrayList<>();
        sobrePeso.add(new MedicalHistory("36", context.getString(R.string.over_weight)));
        List<MedicalHistory> hipo = new ArrayList<>();
        hipo.add(new MedicalHistory("3", context.getString(R.string.hyperthyroidism)));
        List<MedicalHistory> habits = new ArrayList<>();
        // A category can hold several entries, and an entry's label need not equal its category's
        // label; this category holds three separate entries.
        habits.add(new MedicalHistory("4", context.getString(R.string.smoking)));
        habits.add(new MedicalHistory("5", context.getString(R.string.alcoholism)));
        habits.add(new MedicalHistory("6", context.getString(R.string.drugs)));
        List<MedicalHistory> alergies = new ArrayList<>();
        alergies.add(new MedicalHistory("7", context.getString(R.string.medicine_allergy)));
        List<MedicalHistory> pregnancy = new ArrayList<>();
        pregnancy.add(new MedicalHistory("37", context.getString(R.string.premature_newborn)));
        pregnancy.add(new MedicalHistory("38", context.getString(R.string.infections_during_pregnancy)));
        pregnancy.add(new MedicalHistory("39", context.getString(R.string.genetic_diseases)));
        List<MedicalHistory> neurologics = new ArrayList<>();
        // Ids are strings, and within a list they are not in numeric order; display order is list
        // order, for example 8, 40, 9, 10, 41, 11 here. Across all lists the ids run from 0 to 46,
        // each used once.
        neurologics.add(new MedicalHistory("8", context.getString(R.string.stroke)));
        neurologics.add(new MedicalHistory("40", context.getString(R.string.feverish_convulsions)));
        neurologics.add(new MedicalHistory("9", context.getString(R.string.other_seizures)));
        neurologics.add(new MedicalHistory("10", context.getString(R.string.migraine)));
        neurologics.add(new MedicalHistory("41", context.getString(R.string.maturative_delay)));
        neurologics.add(new MedicalHistory("11", context.getString(R.string.cognitive_impairment)));
        List<MedicalHistory> cardio = new ArrayList<>();
        cardio.add(new MedicalHistory("12", context.getString(R.string.heart_attack)));
        cardio.add(new MedicalHistory("42", context.getString(R.string.congenital_heart_disease)));
        cardio.add(new MedicalHistory("13", context.getString(R.string.arrhythmias)));
        cardio.add(new MedicalHistory("14", context.getString(R.string.stenting)));
        cardio.add(new MedicalHistory("15", context.getString(R.string.cardiovascular_surgery)));
        cardio.add(new MedicalHistory("16", context.getString(R.string.pacemaker)));
        List<MedicalHistory> respiratorias = new ArrayList<>();
        respiratorias.add(new MedicalHistory("17", context.getString(R.string.asthma)));
        respiratorias.add(new MedicalHistory("43", context.getString(R.string.repetitive_bronchospasm)));
        respiratorias.add(new MedicalHistory("18", context.getString(R.string.pulmonary_emphysema)));
        List<MedicalHistory> gastro = new ArrayList<>();
        gastro.add(new MedicalHistory("44", context.getString(R.string.cow_milk_allergy)));
        gastro.add(new MedicalHistory("45", context.getString(R.string.celiac_disease)));
        gastro.add(new MedicalHistory("19", context.getString(R.string.digestive_hemorrhage)));
        gastro.add(new MedicalHistory("20", context.getString(R.string.gastritis)));
        gastro.add(new MedicalHistory("21", context.getString(R.string.hepatitis)));
        gastro.add(new MedicalHistory("22", context.getString(R.string.liver_failure)));
        gastro.add(new MedicalHistory("23", context.getString(R.string.cirrhosis)));
        List<MedicalHistory> hema = new ArrayList<>();
        hema.add(new MedicalHistory("24", context.getString(R.string.coagulation_disorders)));
        hema.add(new MedicalHistory("25", context.getString(R.string.lymphoma)));
        hema.add(new MedicalHistory("26", context.getString(R.string.neutropenia)));
        List<MedicalHistory> infect = new ArrayList<>();
        infect.add(new MedicalHistory("27", context.getString(R.string.sexual_diseases)));
        infect.add(new MedicalHistory("28", context.getString(R.string.tuberculosis)));
        infect.add(new MedicalHistory("46", context.getString(R.string.immunodeficiencies)));
        List<MedicalHistory> onco = new ArrayList<>();
        onco.add(new MedicalHistory("29", context.getString(R.string.oncology_diseases)));
        List<MedicalHistory> heredi = new ArrayList<>();
        heredi.add(new MedicalHistory("30", context.getString(R.string.hereditary_diseases_2)));
        List<MedicalHistory> surgeries = new ArrayList<>();
        surgeries.add(new MedicalHistory("31", context.getString(R.string.previous_surgeries)));
        List<MedicalHistory> specialMedication = new ArrayList<>();
        specialMedication.add(new MedicalHistory("32", context.getString(R.string.anticoagulation)));
        specialMedication.add(new MedicalHistory("33", context.getString(R.string.chemotherapy)));
        specialMedication.add(new MedicalHistory("34", context.getString(R.string.corticoids)));

        // Keys are the localized labels, so if two labels resolve to the same text, the later put
        // replaces the earlier list and that list's entries never reach the id index. Index 9, for
        // instance, must stay the neurological label to receive neurologics.
        medicalHistories.put(categories.get(0), noBackground);
        medicalHistories.put(categories.get(1), hipertension);
        medicalHistories.put(categories.get(2), diabetes);
        medicalHistories.put(categories.get(3), bajoPeso);
        medicalHistories.put(categories.get(4), sobrePeso);
        medicalHistories.put(categories.get(5), hipo);
        medicalHistories.put(categories.get(6), habits);
        medicalHistories.put(categories.get(7), alergies);
        medicalHistories.put(categories.get(8), pregnancy);
        medicalHistories.put(categories.get(9), neurologics);
        medicalHistories.put(categories.get(10), cardio);
        medicalHistories.put(categories.get(11), respiratorias);
        medicalHistories.put(categories.get(12), gastro);
        medicalHistories.put(categories.get(13), hema);
        medicalHistories.put(categories.get(14), infect);
        medicalHistories.put(categories.get(15), onco);
        medicalHistories.put(categories.get(16), heredi);
        medicalHistories.put(categories.get(17), surgeries);
        medicalHistories.put(categories.get(18), specialMedication);

        // Runs after every list is in the map. With all 19 labels distinct this yields 47 ids, and
        // because no id repeats, the map's unordered traversal cannot overwrite one entry with
        // another.
        for (List<MedicalHistory> category : medicalHistories.values()) {
            for (MedicalHistory medicalHistory : category) {
                this.medicalHistoriesById.put(medicalHistory.getId(), medicalHistory);
            }
        }
    }

    public List<String> getCategories() {
        return categories;
    }

    /**
     * Returns null for an unknown id; for example, getById("40") gives the feverish_convulsions
     * entry from the neurological list.
     */
    public MedicalHistory getById(String id) {
        return medicalHistoriesById.get(id);
    }

    /**
     * To show categories in display order, iterate getCategories() and look each label up in this
     * map rather than iterating the map itself.
     */
    public Map<String, List<MedicalHistory>> getMedicalHistory() {
        return medicalHistories;
    }

    public MedicalHistory getNoBackgroundHistory() {
        return noBackgroundHistory;
    }
}
