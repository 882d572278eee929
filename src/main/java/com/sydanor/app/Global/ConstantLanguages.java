package com.sydanor.app.Global;

public class ConstantLanguages {
    public static final String SET_LANGUAGE = "set_language";
    public static final String ENGLISH = "en";
    public static final String TRADITIONAL_CHINESE = "zh-hant";
    public static final String SIMPLIFIED_CHINESE = "zh";
    public static final String FRANCE = "fr";
    public static final String GERMAN = "de";
    public static final String HINDI = "hi";
    public static final String ITALIAN = "it";

}
