/*
 * An IOException subtype with no members of its own.
 */
package selection;

import java.io.IOException;

public final class TrackSelectionException extends IOException {
}
