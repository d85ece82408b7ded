package manifest;

/** One of several alternate base URLs: its id, its group (lower comes first) and its weight in the group. */
public final class Alternate {
    public final String id;
    public final int group;
    public final int weight;

    public Alternate(String id, int group, int weight) {
        this.id = id;
        this.group = group;
        this.weight = weight;
    }
}
