/*
 * Static front end to one shared StringLocalizer over MessageKey, backed by the language catalog.
 * localize uses the localizer's current language, while localizeFor resolves an explicit locale
 * string first. setLocaleFromIntent changes the shared language for every later localize call.
 */
package unnamed;

import android.content.Intent;

public final class LanguageHelper {

    public static final StringLocalizer<MessageKey> localizer = new StringLocalizer<>(MessageKey.class, LanguageCatalog.INSTANCE);

    public static String localize(MessageKey key) {
        return localizer.localize(key);
    }

    public static String localizeFor(MessageKey key, String locale) {
        return localizer.localizeFor(key, localizer.resolveLocale(locale));
    }

    public static void setLocaleFromIntent(Intent scanActivityIntent) {
        // A missing extra gives null, which is passed unchanged to setLanguage.
        String localeOrLanguage = scanActivityIntent.getStringExtra("io.card.payment.languageOrLocale");
        localizer.setLanguage(localeOrLanguage);
    }
}
