/*
 * Keeps a shared map of country descriptions, installed by setCountries, and builds lists and
 * lookups by scanning every value. Each reader handles an unset map by returning an empty
 * collection or null. Language results come only from entries marked as translated, while the
 * phone lookups consider all entries.
 */
package no.fenreza.findit.common.country;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryLibrary {
    private static Map<String, CountryDescription> countries;

    public static void setCountries(Map<String, CountryDescription> countriesArg) {
        countries = countriesArg;
    }

    public static Map<String, CountryDescription> getCountries() {
        return countries;
    }

    /**
     * Adds one language code per translated country, in map iteration order. Two countries sharing
     * a code both add it, so the list can hold duplicates.
     */
    public static List<String> getLanguages() {
        List<String> l = new ArrayList<>();

        if (countries != null) {
            for (CountryDescription c : countries.values()) {
                if (c.isTranslated())
                    l.add(c.getLanguageCode());
            }
        }

        return l;
    }

    /**
     * Maps each alternate code of a translated country to that country's main language code. If
     * two countries list the same alternate code, the one iterated later overwrites the earlier.
     */
    public static Map<String, String> getLanguageMappings() {
        Map<String, String> m = new HashMap<>();

        if (countries != null) {
            for (CountryDescription c : countries.values()) {
                if (c.isTranslated()) {
                    for (String l : c.getAlternateLanguageCodes()) {
                        m.put(l, c.getLanguageCode());
                    }
                }
            }
        }

        return m;
    }

    public static List<String> getPhoneCodes() {
        List<String> l = new ArrayList<>();

        if (countries != null) {
            for (CountryDescription c : countries.values()) {
                // Skips null and empty phone codes.
                if (c.getPhoneCode() != null && !c.getPhoneCode().isEmpty())
                    l.add(c.getPhoneCode());
            }
        }

        return l;
    }

    /**
     * The match ignores case and the first match wins. It returns getDefaultPhoneCode, not
     * getPhoneCode. A null languageCode never matches, since equalsIgnoreCase(null) is false.
     */
    public static String getPhoneCodeForLanguage(String languageCode) {
        if (countries != null) {
            for (CountryDescription c : countries.values()) {
                if (c.getLanguageCode() != null && c.getLanguageCode().equalsIgnoreCase(languageCode)) {
                    return c.getDefaultPhoneCode();
                }
            }
        }

        return null;
    }

    /**
     * Matches against getPhoneCode, not the default phone code, ignoring case. Returns null when
     * nothing matches or the map is unset.
     */
    public static String getCountryPhoneNumberRegex(String phoneCode) {
        if (countries != null) {
            for (CountryDescription c : countries.values()) {
                if (c.getPhoneCode() != null && c.getPhoneCode().equalsIgnoreCase(phoneCode)) {
                    return c.getPhoneRegexValidation();
                }
            }
        }

        return null;
    }

}
