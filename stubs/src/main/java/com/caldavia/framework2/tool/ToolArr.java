/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.tool;

import java.util.Objects;

public final class ToolArr {
    private ToolArr() {
    }

    /** Whether the array holds an equal text; false for a null array. */
    public static boolean contain(String[] array, String value) {
        if (array == null) return false;
        for (String item : array) {
            if (Objects.equals(item, value)) return true;
        }
        return false;
    }
}
