/*
 * Merge function for Map.merge: apply unboxes two Integers and returns their sum, so an existing 2
 * and a new 1 give 3.
 */
package today.unfollow.android.helper;

import java.util.function.BiFunction;

public final class IntSumMerger implements BiFunction {
    public final int classId;

    public IntSumMerger(int classId) {
        this.classId = classId;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        return Integer.sum((Integer) obj, (Integer) obj2);
    }
}
