/*
 * Reads the user's chosen language tag from private shared preferences and turns it into a Locale,
 * or returns null when no tag is stored.
 */
package com.sydanor.app.Utils.language;

import android.content.Context;

import com.sydanor.app.Global.GlobalApplication;

import java.util.Locale;

/**
 * 用户手动设定的语言，保存在 GlobalApplication.I18N 文件的 GlobalApplication.LOCALE_LANGUAGE 项
 */
public class LocaleUtils {

    /**
     * 用户设定的 Locale，未设定时返回 null
     */
    public static Locale getUserLocale(Context context) {
        String tag = context.getSharedPreferences(GlobalApplication.I18N, Context.MODE_PRIVATE)
                .getString(GlobalApplication.LOCALE_LANGUAGE, null);
        // A missing tag and an empty tag both count as unset and give null rather than a Locale.
        if (tag == null || tag.isEmpty()) {
            return null;
        }
        return Locale.forLanguageTag(tag);
    }
}
