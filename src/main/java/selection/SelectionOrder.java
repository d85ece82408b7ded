/*
 * Orders Alternate instances by group number, ascending, and then by the natural order of their
 * ids. This gives selectTrack an order in which each group sits together.
 */
package selection;

import java.util.Comparator;

import manifest.Alternate;

/**
 * 用于对 {@link Alternate} 实例进行排序的 {@link Comparator}：先按组，再按 id。
 */
public final class SelectionOrder implements Comparator {
    public static final SelectionOrder INSTANCE = new SelectionOrder();

    private SelectionOrder() {
    }

    @Override
    public final int compare(Object first, Object second) {
        Alternate alternate1 = (Alternate) first;
        Alternate alternate2 = (Alternate) second;
        int result = Integer.compare(alternate1.group, alternate2.group);
        // Ids are compared only when the groups tie, and a null id in the first argument throws
        // here.
        return result == 0 ? alternate1.id.compareTo(alternate2.id) : result;
    }
}
