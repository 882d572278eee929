/*
 * Converts a language tag to a Locale and applies it to a context's resources. It can build a new
 * context with that locale or change the existing resources in place.
 */
package pers.julio.notepad.SuperUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * App 语言: 语言代码(如 "en"、"zh"、"zh-hant") 转 Locale, 并应用到 Context 的资源
 */
public class AppLanguageUtils {

    /**
     * 返回使用指定语言的 Context (在 attachBaseContext 中使用)
     */
    public static Context attachBaseContext(Context context, String language) {
        // The configuration is copied first, so the original context's resources keep their
        // locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getSupportLanguage(language));
        return context.createConfigurationContext(config);
    }

    /**
     * 语言代码 -> Locale
     */
    public static Locale getSupportLanguage(String language) {
        // forLanguageTag reads BCP 47 tags; "zh-hant", for example, gives Chinese with the
        // Traditional script.
        return Locale.forLanguageTag(language);
    }

    /**
     * 切换 context 资源使用的语言
     */
    public static void ChangeAppLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // updateConfiguration changes this Resources object in place, which affects every user of
        // the same Resources.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
