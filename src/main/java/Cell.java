/**
 * A board cell: its stamp, the actor standing on it and the actor attached to it.
 */
public class Cell {
    /**
     * A stamp at or below GameCanvas.getStampLimit() blocks movement.
     */
    public byte stamp;
    public Actor occupant;
    public Actor attached;
}
