/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.tool;

public final class ToolFile {
    private ToolFile() {
    }

    /** The text after the last dot of the file name ("css" for "a/b.css"), or null when it has no dot. */
    public static String getFileExt(String name) {
        if (name == null) return null;
        String file = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        int pos = file.lastIndexOf('.');
        return pos < 0 ? null : file.substring(pos + 1);
    }
}
