package com.ibm.flr.java.util;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;
import COM.ibm.storage.adsm.framework.nls.DFcgNLS;
import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;

import com.ibm.flr.java.constants.FlrapiConstants;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.regex.Matcher;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.ThreadContext;

/**
 * This class is used to provide support for all languages. The main role of this class is to load the FLR NLS Strings from the respective resource bundles to be used in messages, errors and logs.
 */
public class FlrNLS extends DFcgNLS {
    /**
     * Static and shared by all instances. It is filled by loadFLRResourceBundles with "ll_CC"
     * string keys plus zh_CN. Until it is filled, every lookup falls back to the en_US entry,
     * which is also null.
     */
    private static final Map<String, PropertyResourceBundle> flrJrbMap = new HashMap<String, PropertyResourceBundle>();
    private static final String EN_US = "en_US";
    private static final String ZH = "zh";
    private static final String ZH_SG = "zh_SG";

    /**
     * Constructs a FLRNLS object.
     */
    public FlrNLS() {
        // This constructor loads no FLR bundles. initFLRResources must run before the static
        // message methods can return localized text.
        super(null, "dscjres.txt", "/COM/ibm/storage/adsm/cadmin/nls/dscjres.txt", false, true);
    }

    /**
     * Formats the FLR NLS string based on the input parameter.Unlike nlmessage, this function does not prepend the ANS message number to the output message
     * 
     * @param message
     *            Message ID of the FLR NLS string to be used
     * @return Corresponding FLR NLS message string
     */

    public static String nlmessageUI(DFcgMessage message) {
        // Uses the bundle for the locale in the thread context, then removes the leading message
        // number.
        return stripANS(nlmessage(message, getContextResourceBundle()));
    }

    /**
     * Formats the FLR NLS string based on the input parameter. This function does not append the leading ANS message number to the output message.
     * 
     * @param message
     *            Message ID of the FLR NLS string to be used
     * @param arguments
     *            arguments contained from the MessageFormatter
     * @return Corresponding FLR NLS message string
     */
    public static String nlmessageUI(DFcgMessage message, Object[] arguments) {
        return stripANS(nlmessage(message, arguments, getContextResourceBundle()));
    }

    /**
     * Formats the FLR NLS string based on the input parameter
     * 
     * @param message
     *            Message ID of the FLR NLS string to be used
     * @return Corresponding FLR NLS message string
     */
    public static String nlmessageWithPrefix(DFcgMessage message) {
        return nlmessage(message, getContextResourceBundle());
    }

    /**
     * Formats the FLR NLS string based on the input parameter.
     * 
     * @param message
     *            Message ID of the FLR NLS string to be used
     * @param arguments
     *            arguments contained from the MessageFormatter
     * @return Corresponding FLR NLS message string
     */
    public static String nlmessageWithPrefix(DFcgMessage message, Object[] arguments) {
        return nlmessage(message, arguments, getContextResourceBundle());
    }

    /**
     * Formats the message string based on the given message, locale and arguments. This function safely handles the message and its arguments, and aided in error handling
     * 
     * @param message
     *            DFcgMessage object of the message string to be used
     * @param locale
     *            Locale of the context for which the message will be generated.
     * 
     * @return Corresponding NL message string
     */
    public static String nlmessageFromLocale(DFcgMessage message, Object locale) {
        // The map is keyed by strings such as "ja_JP", so a Locale object here never matches and
        // always ends in the en_US fallback.
        PropertyResourceBundle rb = flrJrbMap.get(locale);
        if (rb == null) {
            String localeString = "null";
            Object locale2 = ThreadContext.get("locale");
            if (locale2 != null) {
                localeString = locale2.toString();
            }
            FLRTrace.trace("Resource bundle could not be found using the provided locale: " + localeString);
            FLRLog.log(Level.WARN, DFcgNLSMsgs.FLR_LOCALE_NOT_SUPPORTED, new String[] { localeString, flrJrbMap.keySet().toString() }, (short) 0x1913);
            // Defaulting to en_US
            rb = flrJrbMap.get(EN_US);
        }
        return nlmessage(message, rb);
    }

    /**
     * Formats the message string based on the given message, locale and arguments. This function strips the leading ANS message number to the output message.
     * 
     * @param message
     *            DFcgMessage object of the message string to be used
     * @param locale
     *            Locale of the context for which the message will be generated.
     * 
     * @return Corresponding NL message string
     */
    public static String nlmessageFromLocaleWithoutPrefix(DFcgMessage message, Object locale) {
        return stripANS(nlmessageFromLocale(message, locale));
    }

    /**
     * Formats the message string based on the given message, locale and arguments. This function safely handles the message and its arguments, and aided in error handling
     * 
     * @param message
     *            DFcgMessage object of the message string to be used
     * @param arguments
     *            Arguments used to formatting the message string.
     * @param locale
     *            Locale of the context for which the message will be generated.
     * 
     * @return Corresponding NL message string
     */
    public static String nlmessageFromLocale(DFcgMessage message, Object[] arguments, Object locale) {
        // Same lookup and en_US fallback as the single-argument overload.
        PropertyResourceBundle rb = flrJrbMap.get(locale);
        if (rb == null) {
            String localeString = "null";
            Object locale2 = ThreadContext.get("locale");
            if (locale2 != null) {
                localeString = locale2.toString();
            }
            FLRTrace.trace("Resource bundle could not be found using the provided locale: " + localeString);
            FLRLog.log(Level.WARN, DFcgNLSMsgs.FLR_LOCALE_NOT_SUPPORTED, new String[] { localeString, flrJrbMap.keySet().toString() }, (short) 0x1913);
            // Defaulting to en_US
            rb = flrJrbMap.get(EN_US);
        }
        return nlmessage(message, arguments, rb);
    }

    /**
     * Formats the Trace message based on the input parameter
     * 
     * @param message
     *            Message ID of the Trace message
     * @return Corresponding formatted FLR Trace message
     */
    public static String nlmessageTrace(DFcgMessage message) {

        // Trace text is always English, whatever the locale of the request.
        return nlmessage(message, englishJRB);

    }

    /**
     * Formats the Trace message based on the input parameter
     * 
     * @param message
     *            Message ID of the Trace message
     * @param arguments
     *            arguments contained from the MessageFormatter
     * @return Corresponding formatted FLR Trace message
     */
    public static String nlmessageTrace(DFcgMessage message, Object[] arguments) {
        return nlmessage(message, arguments, englishJRB);
    }

    /**
     * Initializes all the resource bundles for the FLR Server.
     */
    protected void initFLRResources() {
        // Loading must come first, because getFLRLocale only returns keys that are already in the
        // map.
        FLRTrace.entry();
        // Load the en_US, <language_COUNTRY> and zh_CN languages from the resource bundles
        loadFLRResourceBundles();
        // Set the fall-back jrb to be use in DfcgNLS
        jrb = flrJrbMap.get(EN_US);
        // Set the english language to be used in nlmessageTrace
        englishJRB = flrJrbMap.get(EN_US);
        // Initialize the langID
        langID = getFLRLocale(Locale.getDefault());
        // langID is always a loaded key or en_US, so jrb is non-null whenever en_US loaded. It
        // overrides the en_US value set above.
        jrb = flrJrbMap.get(langID);
        FLRTrace.exit();
    }

    /**
     * Loads the FLR NLS message strings from the language resource bundles as a map from language to property resource bundle.
     */

    private void loadFLRResourceBundles() {
        FLRTrace.entry();

        String langKey = "";
        String locationPath = "";

        // If any one bundle fails to load, the whole load stops. Bundles loaded before the failure
        // stay in the map.
        try {
            // Iterate through the languages array holding all the currently supported languages
            for (String[] language : languages) {
                // Concatenate the language and country into <language>_<COUNTRY> to use for the resource path
                langKey = language[0] + "_" + language[1];
                // Set the default locationPath
                if (EN_US.equals(langKey)) {
                    // en_US uses the base file at the package root, the same path the constructor
                    // passes to the superclass.
                    locationPath = "/COM/ibm/storage/adsm/cadmin/nls/dscjres.txt";
                } else {
                    // Every other language is read from a subfolder named by its key.
                    locationPath = "/COM/ibm/storage/adsm/cadmin/nls/" + langKey + "/" + bundleName;
                }
                // getResourceAsStream returns null for a missing file, and the
                // PropertyResourceBundle constructor then throws, which the catch below turns into
                // MissingResourceException.
                try (InputStream in = getClass().getResourceAsStream(locationPath)) {
                    flrJrbMap.put(langKey, new PropertyResourceBundle(in));
                }
            }

            // Add additional key zh_CN to support Simplified and Traditional Chinese
            langKey = "zh_CN";
            // getFLRLocale maps zh and every zh_CN and zh_SG variant to this key, so it has to be
            // present.
            locationPath = "/COM/ibm/storage/adsm/cadmin/nls/" + langKey + "/" + bundleName;
            try (InputStream in = getClass().getResourceAsStream(locationPath)) {
                flrJrbMap.put(langKey, new PropertyResourceBundle(in));
            }

        } catch (Exception e) {
            FLRTrace.trace("Error: Can't load resource " + locationPath + ": " + e);
            FLRLog.log(Level.FATAL, e);
            // Rethrown as an unchecked exception, so initFLRResources does not finish and jrb is
            // not set.
            throw new MissingResourceException(locationPath, getClass().getName(), langKey);
        }
        FLRTrace.trace("Successfully loaded the following language packs: " + flrJrbMap.keySet());
        FLRTrace.exit();

    }

    /**
     * Get the supported locale for flr jr objects
     * 
     * @param locale
     *            Locale object which specifies the locale of the resource bundle.
     */
    public static String getFLRLocale(Locale locale) {
        // Matches only on the language part, without regard to case. The country comes from the
        // first table entry for that language, not from the input. For example, with a {"de",
        // "DE"} entry, both de_AT and de map to "de_DE". A null, unmatched or unloaded locale
        // yields en_US and a warning.
        FLRTrace.entry(locale);
        String inputLocale = null;
        // The output locale string should be in the ll or ll_COUNTRY format (ex. ja_JP, in_IN, zh_TW)
        String outputLocale = null;
        if (locale != null && locale.toString() != null) {
            inputLocale = locale.toString();
            // Locale.ENGLISH keeps the lower-casing independent of the default locale.
            String inputLocaleLC = inputLocale.toLowerCase(Locale.ENGLISH);
            for (String[] language : languages) {
                // Requiring "_" after the language code stops a code from matching a longer code
                // that merely starts with it.
                if (inputLocaleLC.equals(language[0]) || inputLocaleLC.startsWith(language[0] + "_")) {
                    // Special consideration for Chinese. 
                    if (inputLocaleLC.equals(ZH) || inputLocaleLC.startsWith("zh_CN".toLowerCase(Locale.ENGLISH)) || inputLocaleLC.startsWith(ZH_SG.toLowerCase(Locale.ENGLISH))) {
                        FLRTrace.trace("Mapping locale " + locale.toString() + " to zh_CN");
                        outputLocale = "zh_CN";
                        break;
                    }
                    FLRTrace.trace("Mapping locale " + locale.toString() + " to " + language[0] + "_" + language[1]);
                    outputLocale = language[0] + "_" + language[1];
                    break;
                }
            }
        }
        // A matched key is still rejected if its bundle was not loaded, so the result can always
        // be used as a map key.
        if (outputLocale == null || !flrJrbMap.containsKey(outputLocale)) {
            // Returning default locale
            FLRTrace.trace("The locale \"" + locale + "\" is not supported. Defaulting to \"en_US\".");
            FLRLog.log(Level.WARN, DFcgNLSMsgs.FLR_LOCALE_NOT_SUPPORTED, new String[] { inputLocale, flrJrbMap.keySet().toString() }, (short) 0x1913);
            outputLocale = EN_US;
        }
        FLRTrace.exit(outputLocale);
        return outputLocale;
    }

    /**
     * Strip ANS codes from output messages.
     * 
     * @param message
     *            message from which the ANS prefix is removed.
     */
    private static String stripANS(String message) {
        if (message != null) {
            try {
                // Strip ANS prefix
                Matcher msgNumMatcher = FlrapiConstants.ANS_PATTERN.matcher(message);
                if (msgNumMatcher.find()) {
                    message = message.substring(msgNumMatcher.group().length());
                }
            } catch (Exception e) {
                FLRLog.log(Level.ERROR, e);
                FLRTrace.trace("Exception occured stripping ANS prefix from message: " + e.getMessage());
            }
        }
        return message;
    }

    /**
     * Get the correct resource bundle according to the current locale
     * 
     * @return Corresponding resource bundle for current locale
     */
    private static PropertyResourceBundle getContextResourceBundle() {
        // The locale is read from the log4j ThreadContext key "locale". If it is absent or
        // unknown, en_US is used.
        PropertyResourceBundle rb = flrJrbMap.get(ThreadContext.get("locale"));
        if (rb == null) {
            String localeString = "null";
            Object locale = ThreadContext.get("locale");
            if (locale != null) {
                localeString = locale.toString();
            }
            FLRTrace.trace("Resource bundle could not be found using the context's locale: " + localeString);
            FLRLog.log(Level.WARN, DFcgNLSMsgs.FLR_LOCALE_NOT_SUPPORTED, new String[] { localeString, flrJrbMap.keySet().toString() }, (short) 0x1913);
            // Defaulting to en_US
            rb = flrJrbMap.get(EN_US);
        }
        return rb;
    }

    /**
     * Truncates message to max length
     * 
     * If truncated ("...") is appended to the end of the message.
     * 
     * @param oldMessage
     *            Initial message string
     * @param maxLength
     *            Maximum length the message may be allowed to be
     * 
     * @return Returns the message truncated to maxLength
     */
    public static String truncateMessage(String oldMessage, int maxLength) {
        // A null message is returned as null. A truncated result is maxLength - 1 characters long:
        // for maxLength 10, a 15-character message becomes 6 characters plus "...".
        String newMessage = oldMessage;
        if (oldMessage != null && oldMessage.length() > maxLength) {
            // This needs maxLength >= 4 whenever truncation happens; otherwise substring throws.
            newMessage = newMessage.substring(0, maxLength - 4);
            newMessage += "...";
        }
        return newMessage;
    }
}
