/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.lang;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Language texts read from UTF-8 properties files beside a class: Name.properties (the default),
 * Name_lang.properties and Name_lang_COUNTRY.properties. Files are read when first asked for and kept.
 */
public class LangPack {
    private final Class<?> cls;
    private final Map<String, LangMap> maps = new HashMap<>();

    public LangPack(Class<?> cls) {
        this.cls = cls;
    }

    /** The map of locale (exact, then its language), else of alternative(), else the default one. */
    public LangMap map(Locale locale) {
        LangMap map = find(locale);
        return map != null ? map : fallback();
    }

    /** The map of the first locale that has a file, else of alternative(), else the default one. */
    public LangMap map(Enumeration<Locale> locales) {
        while (locales != null && locales.hasMoreElements()) {
            LangMap map = find(locales.nextElement());
            if (map != null) return map;
        }
        return fallback();
    }

    /** The locale to use when none asked for has a file; null means the default file. */
    protected Locale alternative() {
        return null;
    }

    /** "zh_CN", "zh-CN" or "en" as a Locale; null for null or blank text. */
    public static Locale convertLocale(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String[] parts = s.trim().split("[_-]");
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
    }

    private LangMap fallback() {
        LangMap map = find(alternative());
        return map != null ? map : load("");
    }

    private LangMap find(Locale locale) {
        if (locale == null || locale.getLanguage().isEmpty()) return null;
        LangMap map = locale.getCountry().isEmpty() ? null : load("_" + locale.getLanguage() + "_" + locale.getCountry());
        return map != null ? map : load("_" + locale.getLanguage());
    }

    /**
     * The map of the file with this suffix, or null when there is no such file ("" is the default
     * file, which always gives a map). A lang_COUNTRY map falls back to the lang map when there is one.
     */
    private synchronized LangMap load(String suffix) {
        if (maps.containsKey(suffix)) return maps.get(suffix);
        LangMap map = null;
        try (InputStream in = cls.getResourceAsStream(cls.getSimpleName() + suffix + ".properties")) {
            if (in != null || suffix.isEmpty()) {
                Map<String, String> texts = new HashMap<>();
                if (in != null) {
                    Properties props = new Properties();
                    props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    for (String name : props.stringPropertyNames()) texts.put(name, props.getProperty(name));
                }
                LangMap parent = null;
                if (!suffix.isEmpty()) {
                    int pos = suffix.lastIndexOf('_');
                    parent = pos > 0 ? load(suffix.substring(0, pos)) : null;
                    if (parent == null) parent = load("");
                }
                map = new LangMap(texts, parent);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        maps.put(suffix, map);
        return map;
    }
}
