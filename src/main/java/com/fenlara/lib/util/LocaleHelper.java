package com.fenlara.lib.util;

/**
 * The type Lang manager.
 */
public class LocaleHelper {

    /**
     * Fix the language with non canonical codes, in particular {@code in} is replaced
     * by {@code id} for Indonesian language
     *
     * @param locale locale default.
     * @return the language code
     */
    public static String fixUnsupportedLanguageCodes(String locale) {
        String language = locale;
        // A null locale throws NullPointerException. Every code other than "in" is returned
        // unchanged.
        if (locale.equals("in"))
            language = "id";
        return language;
    }
}
