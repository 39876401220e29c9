/*
 * Translates between transport Priority values and small integer codes in both directions. The
 * static block fills priorityToValue first and then mirrors each entry into a SparseArray for
 * reverse lookups, so both maps hold the same three pairs: DEFAULT 0, VERY_LOW 1 and HIGHEST 2.
 * Any Priority or integer outside these pairs makes the lookup throw.
 */
package priority;

import com.google.android.datatransport.Priority;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.HashMap;

public final class PriorityMapping {
    private static SparseArray<Priority> valueToPriority = new SparseArray<>();
    private static HashMap<Priority, Integer> priorityToValue = new HashMap<>();

    static {
        priorityToValue.put(Priority.DEFAULT, 0);
        priorityToValue.put(Priority.VERY_LOW, 1);
        priorityToValue.put(Priority.HIGHEST, 2);

        // Keys arrive in HashMap order rather than sorted order. SparseArray.append falls back to
        // a sorted insert when a key is not above the last one, so lookups still work.
        for (Priority priority : priorityToValue.keySet()) {
            Integer priorityValue = priorityToValue.get(priority);
            valueToPriority.append(priorityValue, priority);
        }
    }

    /**
     * Throws IllegalStateException for any Priority other than the three mapped ones; e.g.
     * toValue(HIGHEST) returns 2.
     */
    public static int toValue(@NonNull Priority priority) {
        Integer priorityValue = priorityToValue.get(priority);

        if (priorityValue != null) {
            return priorityValue;
        } else {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }
    }

    /**
     * e.g. fromValue(1) returns VERY_LOW, while 3 or -1 throws IllegalArgumentException.
     */
    @NonNull
    public static Priority fromValue(int priorityValue) {
        Priority priority = valueToPriority.get(priorityValue);

        if (priority != null) {
            return priority;
        } else {
            throw new IllegalArgumentException("Unknown Priority for value " + priorityValue);
        }
    }
}
