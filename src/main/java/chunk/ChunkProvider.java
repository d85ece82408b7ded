package chunk;

/** Gives the chunks of a track to load. */
public interface ChunkProvider {
}
