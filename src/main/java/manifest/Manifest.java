package manifest;

/** A DASH manifest. */
public class Manifest {
}
