/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.lang;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The texts of one language file, falling back to a parent map (the default file) for keys it lacks. */
public class LangMap {
    private final Map<String, String> texts;
    private final LangMap parent;

    LangMap(Map<String, String> texts, LangMap parent) {
        this.texts = texts;
        this.parent = parent;
    }

    /** The text for key, or the key itself when there is none. */
    public String get(String key) {
        String text = texts.get(key);
        if (text != null) return text;
        return parent == null ? key : parent.get(key);
    }

    /** Every key this map can give a text for. */
    public Set<String> keys() {
        Set<String> keys = new HashSet<>(texts.keySet());
        if (parent != null) keys.addAll(parent.keys());
        return Collections.unmodifiableSet(keys);
    }
}
