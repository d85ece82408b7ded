/*
 * Checks firstNonNull, adding a suppressed exception, and taking a file name from a URL.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.media.compat.ExceptionHelper;

import org.junit.Test;

public class MediaHelpersTest {

    @Test
    public void firstNonNullAndSuppressedException() {
        assertEquals("b", ExceptionHelper.firstNonNull(null, "b"));
        assertEquals("a", ExceptionHelper.firstNonNull("a", "b"));
        Exception tree = new Exception();
        Exception leaf = new Exception();
        // Adding an exception to itself is skipped, so only leaf ends up suppressed.
        ExceptionHelper.addSuppressedException(tree, tree);
        ExceptionHelper.addSuppressedException(tree, leaf);
        assertArrayEquals(new Throwable[] {leaf}, tree.getSuppressed());
    }

    @Test
    public void fileNameFromUrlDropsPid() {
        // The query string is dropped together with the path.
        assertEquals("movie.mp4", new ImageLoader().fileNameFromUrl("https://cdn.test/v/movie.mp4?pid=42"));
    }
}
