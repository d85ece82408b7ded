package selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.exoplayer2.source.dash.m_2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import source.Source;
import source.SourceListener;

public class DashChunkSourceFactoryTest {

    @Test
    public void chunkSourceHoldsNewDataSourceWithListener() {
        List<SourceListener> added = new ArrayList<>();
        Source source = added::add;
        SourceListener listener = new SourceListener() {};
        m_2 chunkSource = (m_2) new DashChunkSourceFactory(() -> source).createTrackSelection(
                null, null, null, 0, new int[] {0}, null, 2, 0, false, new ArrayList(), null, listener, null);
        assertSame(source, chunkSource.dataSource);
        assertEquals(List.of(listener), added);
    }
}
