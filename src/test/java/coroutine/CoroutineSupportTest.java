/*
 * Checks that the CoroutineSupport precondition helpers throw the expected exception types and
 * messages. checkElementIndex returns a valid index (1 of size 2) and rejects an index equal to
 * the size. createScope adds a Job to an empty context.
 */
package coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Job;

import org.junit.Test;

public class CoroutineSupportTest {

    @Test
    public void checksThrowTheirErrors() {
        // A null message surfaces as the text "null".
        assertEquals("null", assertThrows(IllegalArgumentException.class,
                () -> CoroutineSupport.checkArgument(false, null)).getMessage());
        assertEquals("s", assertThrows(IllegalStateException.class,
                () -> CoroutineSupport.checkState(false, "s")).getMessage());
        assertThrows(IllegalStateException.class, () -> CoroutineSupport.checkNotNull(null));
        assertThrows(IndexOutOfBoundsException.class, () -> CoroutineSupport.checkElementIndex(2, 2));
        assertEquals(1, CoroutineSupport.checkElementIndex(1, 2));
        assertNotNull(CoroutineSupport.createScope(EmptyCoroutineContext.INSTANCE).getCoroutineContext().get(Job.Key));
    }
}
