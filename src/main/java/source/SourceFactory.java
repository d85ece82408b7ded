/*
 * Declares a factory that produces Source instances through createSource.
 */
package source;

public interface SourceFactory {

    Source createSource();
}
