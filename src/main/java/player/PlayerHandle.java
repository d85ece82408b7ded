package player;

/** Identifies the player that a component belongs to. */
public final class PlayerHandle {
}
