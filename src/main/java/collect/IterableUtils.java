package collect;

import java.util.List;

public final class IterableUtils {
    private IterableUtils() {
    }

    public static <T> T getFirst(List<? extends T> list, T defaultValue) {
        return list.isEmpty() ? defaultValue : list.get(0);
    }

    public static <T> T getLast(List<T> list) {
        return list.get(list.size() - 1);
    }
}
