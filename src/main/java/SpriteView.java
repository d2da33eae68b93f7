/*
 * Draws one TileSheet tile chosen as slot + frameOffset + frame, displaced by the shift.
 * advanceFrame cycles frame through 0 to frameCount - 1, and setFrameOffset switches strip and
 * restarts at frame 0.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteView {

    private TileSheet map;
    private int slot;
    private int frameCount;
    private int frame;
    private int frameOffset;
    private int shiftX;
    private int shiftY;

    public SpriteView(TileSheet map, int slot, int frameCount) {
        this.slot = slot;
        this.map = map;
        this.frameCount = frameCount;
    }

    public void setShift(int x, int y) {
        shiftX = x;
        shiftY = y;
    }

    public final void draw(Graphics g, int x, int y) {
        map.drawTile(g, slot + frameOffset + frame, x - shiftX, y - shiftY);
    }

    public void advanceFrame() {
        ++frame;
        // Wraps after the last frame: with frameCount 3, frame runs 0, 1, 2, 0.
        if (frame == frameCount) {
            frame = 0;
        }
    }

    public int getTileWidth() {
        return map.getTileWidth();
    }

    public int getTileHeight() {
        return map.getTileHeight();
    }

    public void setFrameOffset(int offset) {
        frameOffset = offset;
        frame = 0;
    }

    public TileSheet getMap() {
        return map;
    }
}
