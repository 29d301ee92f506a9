package unnamed;

import android.content.Intent;

public final class LanguageHelper {

    /**
     * One shared localizer, so a language set from an intent applies to every later call in the
     * process.
     */
    public static final StringLocalizer<MessageKey> converter = new StringLocalizer<>(MessageKey.class, LanguageCatalog.INSTANCE);

    public static String encode(MessageKey details) {
        return converter.localize(details);
    }

    public static String encodeWithLocale(MessageKey details, String locale) {
        return converter.localizeFor(details, converter.resolveLocale(locale));
    }

    public static void setLocaleFromIntent(Intent scanActivityIntent) {
        String localeOrLanguage = scanActivityIntent.getStringExtra("io.card.payment.languageOrLocale");
        // The language comes from the intent extra and is passed on as it is, including when the
        // extra is missing.
        converter.setLanguage(localeOrLanguage);
    }
}
