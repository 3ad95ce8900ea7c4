/*
 * Bean holding one country's language and phone settings, which a loader fills through the
 * setters. All strings start null and translated starts false. The alternate language list is
 * created once, has no setter and is returned live, so entries are added through the getter.
 */
package no.fenreza.findit.common.country;

import java.util.ArrayList;
import java.util.List;

/**
 * One country of the country file, keyed by its ISO code in CountryLibrary.
 */
public class CountryDescription {
    String isoCode;
    String languageCode;
    /**
     * The two phone code fields are set separately; this class sets up no link between phoneCode
     * and defaultPhoneCode.
     */
    String phoneCode;
    String defaultPhoneCode;
    /**
     * Held as plain text; nothing here compiles it or checks it as a pattern.
     */
    String phoneRegexValidation;
    boolean translated = false;
    /**
     * Starts empty; the loader adds each LanguageMappings entry to it.
     */
    List<String> alternateLanguageCodes = new ArrayList<>();

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getDefaultPhoneCode() {
        return defaultPhoneCode;
    }

    public void setDefaultPhoneCode(String defaultPhoneCode) {
        this.defaultPhoneCode = defaultPhoneCode;
    }

    public String getPhoneRegexValidation() {
        return phoneRegexValidation;
    }

    public void setPhoneRegexValidation(String phoneRegexValidation) {
        this.phoneRegexValidation = phoneRegexValidation;
    }

    public boolean isTranslated() {
        return translated;
    }

    public void setTranslated(boolean translated) {
        this.translated = translated;
    }

    public List<String> getAlternateLanguageCodes() {
        return alternateLanguageCodes;
    }
}
