/*
 * Chooses one Alternate from a list, skipping any whose id or group is blocked until a deadline on
 * the elapsed-realtime clock; blockTrack sets those deadlines. After sorting by group and id, it
 * makes a weighted random pick within the first group and caches that pick by the group's ids and
 * weights, so identical input keeps getting the same answer. The three maps are shared state, and
 * reset clears all of them.
 */
package selection;

import android.os.SystemClock;
import android.util.Pair;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import manifest.Alternate;

public final class RandomTrackSelector {
    private final Random random;
    /**
     * Maps a group's list of (id, weight) pairs to the alternate chosen for it.
     */
    private final HashMap alternateCache;
    /**
     * Maps an alternate id to the elapsed-realtime deadline, in ms, until which that id is
     * blocked.
     */
    private final HashMap alternateIds;
    /**
     * Maps a group number to its block deadline, on the same clock.
     */
    private final HashMap alternateGroups;

    /**
     * Keeps the later deadline: an existing 5000 and a new 3000 leave 5000, so a shorter block
     * never cuts a longer one short.
     */
    private static void updateBlockUntil(Object key, long blockUntil, Map values) {
        if (values.containsKey(key)) {
            blockUntil = Math.max(blockUntil, ((Long) values.get(key)).longValue());
        }
        values.put(key, blockUntil);
    }

    /**
     * 从传入的备用列表中去掉 id 或组仍被阻塞的备用项
     * @param alternates 输入的备用列表
     * @return 过滤后的备用ArrayList
     */
    private List filterBlocked(List alternates) {
        // Expired entries are purged before filtering, so an alternate is skipped only while its
        // deadline is still ahead; a deadline equal to now counts as expired.
        long currentMs = SystemClock.elapsedRealtime();
        removeExpired(currentMs, alternateIds);
        removeExpired(currentMs, alternateGroups);
        ArrayList filtered = new ArrayList();
        for (int i = 0; i < alternates.size(); i++) {
            Alternate alternate = (Alternate) alternates.get(i);
            // Blocking either the id or the group is enough to drop an alternate, and the input
            // order is kept.
            if (!alternateIds.containsKey(alternate.id) && !alternateGroups.containsKey(Integer.valueOf(alternate.group))) {
                filtered.add(alternate);
            }
        }
        return filtered;
    }

    private static void removeExpired(long currentTimeMs, Map map) {
        // Keys are gathered first and removed afterwards, because removing from a HashMap while
        // iterating its entry set would throw ConcurrentModificationException.
        ArrayList expired = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (((Long) entry.getValue()).longValue() <= currentTimeMs) {
                expired.add(entry.getKey());
            }
        }
        for (int i = 0; i < expired.size(); i++) {
            map.remove(expired.get(i));
        }
    }

    public RandomTrackSelector() {
        Random random = new Random();
        HashMap alternateCache = new HashMap();
        HashMap alternateIds = new HashMap();
        HashMap alternateGroups = new HashMap();
        this.alternateCache = alternateCache;
        this.random = random;
        this.alternateIds = alternateIds;
        this.alternateGroups = alternateGroups;
    }

    /**
     * 从未被阻塞的备用项中选择一个。少于两个时直接返回第一个（或 null）；
     * 否则在排序后的第一组中按权重随机选择，并按该组缓存选择结果。
     *
     * @param alternates 一组备用 {@link Alternate} 实例。
     * @return 所选的备用项，如果没有可用的备用项，则为 null。
     */
    public final Alternate selectTrack(List alternates) {
        List filtered = filterBlocked(alternates);
        ArrayList filteredAlternates = (ArrayList) filtered;
        // With zero or one unblocked alternate there is nothing to choose: the single entry is
        // returned, or null for an empty list, and nothing is cached.
        if (filteredAlternates.size() < 2) {
            return (Alternate) Iterables.getFirst(filtered, null);
        }
        // Sorting in place also sorts filteredAlternates, which is the same object, so the first
        // group's entries come first, ordered by id.
        Collections.sort(filtered, SelectionOrder.INSTANCE);
        ArrayList groupPairs = new ArrayList();
        int groupId = ((Alternate) filteredAlternates.get(0)).group;
        for (int i = 0; i < filteredAlternates.size(); i++) {
            Alternate candidate = (Alternate) filteredAlternates.get(i);
            if (groupId != candidate.group) {
                // The first group ends here; if it had a single member, that member is returned
                // directly with no random draw and no caching.
                if (groupPairs.size() == 1) {
                    return (Alternate) filteredAlternates.get(0);
                }
                break;
            }
            groupPairs.add(new Pair(candidate.id, Integer.valueOf(candidate.weight)));
        }

        // The key is the list of pairs itself, and both ArrayList and Pair compare by content, so
        // a new list with the same ids and weights in the same order finds the earlier pick.
        Alternate cached = (Alternate) alternateCache.get(groupPairs);
        if (cached != null) {
            return cached;
        }
        List groups = filteredAlternates.subList(0, groupPairs.size());
        int totalWeight = 0;
        for (int i = 0; i < groups.size(); i++) {
            totalWeight += ((Alternate) groups.get(i)).weight;
        }
        // For example, with weights 1 and 3 the total is 4 and nextInt gives 0 to 3: a 0 picks the
        // first entry (running sum 1), and 1 to 3 pick the second (running sum 4). The total must
        // be positive, because nextInt throws IllegalArgumentException otherwise.
        int randomWeight = this.random.nextInt(totalWeight);
        Alternate alternate = null;
        totalWeight = 0;
        for (int i = 0; i < groups.size(); i++) {
            Alternate candidate = (Alternate) groups.get(i);
            totalWeight += candidate.weight;
            if (randomWeight < totalWeight) {
                alternate = candidate;
                break;
            }
        }
        if (alternate == null) {
            alternate = (Alternate) Iterables.getLast(groups);
        }

        // The pick stays cached until reset, so later calls with the same group contents are not
        // drawn again.
        alternateCache.put(groupPairs, alternate);
        return alternate;
    }

    /**
     * 阻塞某个备用项的 id 以及它所在的组，时长为 blockDurationMs。
     *
     * @param alternate       要被阻塞的备用项。
     * @param blockDurationMs 阻塞的时长（以毫秒为单位）。
     */
    public final void blockTrack(Alternate alternate, long blockDurationMs) {
        // Deadlines use elapsedRealtime, the same clock filterBlocked compares against, so
        // wall-clock changes do not affect them.
        long blockUntilMs = SystemClock.elapsedRealtime() + blockDurationMs;
        updateBlockUntil(alternate.id, blockUntilMs, alternateIds);
        // A group of Integer.MIN_VALUE is never blocked; only the id is.
        if (alternate.group != Integer.MIN_VALUE) {
            updateBlockUntil(Integer.valueOf(alternate.group), blockUntilMs, alternateGroups);
        }
    }

    /**
     * 返回给定备用集中的非阻塞组的数量。
     *
     * @param alternates 要检查的一组备用 {@link Alternate} 实例。
     * @return 不同非阻塞组的数量。
     */
    public final int countDistinctGroups(List alternates) {
        // Filtering also purges expired blocks as a side effect, and an empty input returns 0.
        HashSet hashSet = new HashSet();
        List filterBlocked = filterBlocked(alternates);
        for (int i = 0; i < ((ArrayList) filterBlocked).size(); i++) {
            hashSet.add(Integer.valueOf(((Alternate) filterBlocked.get(i)).group));
        }
        return hashSet.size();
    }

    /**
     * 重置选择器以清除所有阻塞的轨道或组以及缓存的选择。
     */
    public final void reset() {
        this.alternateIds.clear();
        this.alternateGroups.clear();
        this.alternateCache.clear();
    }
}
