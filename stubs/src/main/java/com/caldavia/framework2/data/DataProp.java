/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Named values read from "name=value" lines; "#" starts a comment line, names and values are
 * trimmed, and a name without "=" or without a value has the value "".
 */
public class DataProp {
    private final Map<String, String> values = new LinkedHashMap<>();
    private Charset charset = StandardCharsets.UTF_8;

    /** The charset load reads files in (UTF-8 until set). */
    public synchronized void setCharset(String charset) {
        this.charset = Charset.forName(charset);
    }

    /**
     * Adds the file's values, replacing those of the same name; other values stay. Bytes that are
     * not text in the charset read as replacement characters.
     */
    public synchronized void load(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (first && line.startsWith("\uFEFF")) line = line.substring(1);
                first = false;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int pos = line.indexOf('=');
                String name = (pos < 0 ? line : line.substring(0, pos)).trim();
                if (!name.isEmpty()) values.put(name, pos < 0 ? "" : line.substring(pos + 1).trim());
            }
        }
    }

    /** The value of name, or null when it is absent. */
    public synchronized String get(String name) {
        return values.get(name);
    }

    public synchronized String get(String name, String defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : value;
    }

    public synchronized void set(String name, String value) {
        values.put(name, value);
    }

    /** A copy of the names, in the order they were first set. */
    public synchronized Set<String> names() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values.keySet()));
    }
}
