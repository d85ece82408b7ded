/*
 * Checks that the factory passes the listener to the Source it builds only when one is given. Two
 * calls, one with a listener and one with null, must leave exactly that listener recorded.
 */
package selection;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import source.Source;
import source.SourceListener;

public class DashChunkSourceFactoryTest {

    @Test
    public void newDataSourceGetsTheListenerWhenThereIsOne() {
        List<SourceListener> added = new ArrayList<>();
        // The Source's single method just adds the listener it gets to the list.
        Source source = added::add;
        SourceListener listener = new SourceListener() {};
        DashChunkSourceFactory factory = new DashChunkSourceFactory(() -> source);
        factory.createTrackSelection(
                null, null, null, 0, new int[] {0}, null, 2, 0, false, new ArrayList(), null, listener, null);
        factory.createTrackSelection(
                null, null, null, 0, new int[] {0}, null, 2, 0, false, new ArrayList(), null, null, null);
        assertEquals(List.of(listener), added);
    }
}
