package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public class SetUtils extends BaseSetUtils {
    public static final <T> Set<T> emptySet() {
        return EmptySetImpl.INSTANCE;
    }

    public static final <T> Set<T> setOf(T... elements) {
        ParamChecks.checkNotNull(elements, "elements");
        // LinkedHashSet keeps insertion order, and a duplicate element keeps only its first
        // occurrence.
        return ArrayUtils.toCollection(elements, new LinkedHashSet<>(MapUtils.capacityFor(elements.length)));
    }

    public static final <T> Set<T> toCompactSet(Set<? extends T> set) {
        ParamChecks.checkNotNull(set, "<this>");
        int size = set.size();
        // Size 0 returns the shared empty set and size 1 returns a singleton of the element. A
        // larger set is returned as the same instance.
        return size != 0 ? size != 1 ? (Set<T>) set : BaseSetUtils.singletonSet(set.iterator().next()) : emptySet();
    }
}
