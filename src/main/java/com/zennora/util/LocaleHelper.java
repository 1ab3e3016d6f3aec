/*
 * Picks and applies the app's locale from a fixed table of supported language tags, falling back
 * when a tag is unknown. A lazily created singleton keeps the current language, country and a
 * langSet flag; setLocale(Context, String) does nothing once the flag is set, until resetLanguage
 * clears it. Both setLocale overloads store a language and country, then finishSettingLocale
 * normalizes them against the table and set applies the mapped locale to the default Locale and
 * the context's resources.
 */
package com.zennora.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.google.common.collect.ImmutableMap;

import java.util.Locale;
import java.util.Map;

public class LocaleHelper {

    private static LocaleHelper helper;
    /**
     * Keys are tags as built by parseCurrentLanguage; values are the locale actually applied, so
     * plain "es" resolves to es-AR and plain "pt" to pt-BR.
     */
    private final Map<String, String> LANGUAGES = ImmutableMap.<String, String>builder()
            .put("es-AR", AVAILABLE_LANGUAGES.SPANISH.getCode())
            .put("es-CO", AVAILABLE_LANGUAGES.SPANISH_COLOMBIA.getCode())
            .put("pt-BR", AVAILABLE_LANGUAGES.PORTUGUESE.getCode())
            .put("pt", AVAILABLE_LANGUAGES.PORTUGUESE.getCode())
            .put("es", AVAILABLE_LANGUAGES.SPANISH.getCode())
            .put("en", AVAILABLE_LANGUAGES.ENGLISH.getCode())
            .build();
    private Boolean langSet = false;
    private String lang = "es";
    private String country = "CO";

    public static LocaleHelper getInstance() {
        if (helper == null) {
            helper = new LocaleHelper();
        }

        return helper;
    }

    private LocaleHelper() {}

    public String getLanguage() {
        return LANGUAGES.get(parseCurrentLanguage());
    }

    public void resetLanguage() {
        langSet = false;
    }

    public void setLocale(Context context, String newLanguage) {
        if (langSet) return;

        if (newLanguage != null) {
            // Expects a language-country tag such as "pt-br", giving lang "pt" and country "BR".
            String[] langSplit = newLanguage.split("-");
            lang = langSplit[0];
            country = langSplit[1].toUpperCase();
        }
        finishSettingLocale(context);
    }

    /**
     * Reads the device's system locale and, unlike the other overload, applies it regardless of
     * langSet.
     */
    @SuppressWarnings("deprecation")
    public void setLocale(Context context) {
        lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        country = Resources.getSystem().getConfiguration().locale.getCountry();
        finishSettingLocale(context);
    }

    private void finishSettingLocale(Context context) {
        // Tries the full tag, then the language alone, then falls back. For example, pt-PT is not
        // in the table but "pt" is, so country is cleared and pt-BR is applied; fr-FR matches
        // neither and becomes es-CO, leaving langSet false so a later explicit language can still
        // apply.
        if (!LANGUAGES.containsKey(parseCurrentLanguage())) {
            if (!LANGUAGES.containsKey(lang)) {
                lang = "es";
                country = "CO";
            } else {
                country = "";
                langSet = true;
            }
        } else {
            langSet = true;
        }
        set(context);
    }

    @SuppressWarnings("deprecation")
    private void set(Context context) {
        // Every table value has a language-country form, so the split yields both parts for the
        // Locale.
        String[] langSplit = LANGUAGES.get(parseCurrentLanguage()).split("-");
        Locale myLocale = new Locale(langSplit[0], langSplit[1]);

        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        Configuration conf = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(myLocale);
        } else {
            conf.locale = myLocale;
        }
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    private String parseCurrentLanguage() {
        String parsedLang = lang;
        if (!country.equals("")) {
            parsedLang += "-" + country;
        }
        return parsedLang;
    }

    private enum AVAILABLE_LANGUAGES {
        SPANISH("es-AR"),
        SPANISH_COLOMBIA("es-CO"),
        ENGLISH("en-US"),
        PORTUGUESE("pt-BR");

        private String code;

        AVAILABLE_LANGUAGES(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
