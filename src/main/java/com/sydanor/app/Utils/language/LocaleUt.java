/*
 * Reads the language code of the first locale in the context's current resource configuration,
 * such as "zh" or "en".
 */
package com.sydanor.app.Utils.language;

import android.content.Context;

/**
 * 当前界面语言
 */
public class LocaleUt {

    /**
     * App 资源当前使用的语言代码，例如 "zh"、"en"、"es"
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
