package source;

/** Throws the error of a failed load, if any. */
public interface ErrorThrower {
}
