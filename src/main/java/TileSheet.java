/*
 * Loads a sprite sheet image and draws one fixed-size tile from it by clipping to the tile's
 * destination and offsetting the whole image.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileSheet {
    private Image image;
    private int tileWidth;
    private int tileHeight;
    private int columns;
    
    public TileSheet(String resName, int tileWidth, int tileHeight) throws IOException {
        this.image = Image.createImage(resName);
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        // Columns per row; leftover pixels narrower than a tile are dropped.
        this.columns = this.image.getWidth() / tileWidth;
    }
    
    public void drawTile(Graphics g, int index, int x, int y) {
        // Index 7 with 3 columns gives column 1, row 2.
        int xOffset = (index % this.columns) * this.tileWidth;
        int yOffset = (index / this.columns) * this.tileHeight;
        g.setClip(x, y, this.tileWidth, this.tileHeight);
        // Shifting the image by the offsets lines the chosen tile up with x, y.
        g.drawImage(this.image, x - xOffset, y - yOffset, Graphics.TOP | Graphics.LEFT);
    }
    
    public int getTileWidth() {
        return this.tileWidth;
    }
    
    public int getTileHeight() {
        return this.tileHeight;
    }
}
