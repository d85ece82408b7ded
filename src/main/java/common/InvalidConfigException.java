/*
 * A checked exception that carries only a message.
 */
package common;

public final class InvalidConfigException extends Exception {
    public InvalidConfigException(String message) {
        super(message);
    }
}
