/*
 * Boots the MIDlet on the first start and restarts it on later ones, then lets each test advance
 * the game by calling GameCanvas.tick itself. The static midlet and canvas fields, along with
 * GameCanvas's own statics, carry state between the helpers, so start must run before any other.
 * Keys go through the canvas's handlers, board edits write GameCanvas.cells and the actor list
 * directly, and results are read back from a painted frame or the actor list.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode. Each start is a fresh game whose loop is
 * stopped, so that a test drives the ticks itself, with the timer held at one value.
 */
class Game {

    static ShurikenStorm midlet;
    static GameCanvas canvas;

    static GameCanvas start(int level, final int timer) throws Exception {
        // On a restart the canvas shown before startApp is remembered, so the wait below skips it
        // and returns only a GameCanvas built by the new start.
        Displayable old = null;
        if (midlet == null) {
            // With the system class loader the MIDlet shares its classes with the test, so the
            // cast below succeeds and GameCanvas's statics are the ones the tests read and set.
            Headless.main(new String[] {"--appclassloader", "system", "ShurikenStorm"});
            midlet = (ShurikenStorm) MIDletBridge.getCurrentMIDlet();
        } else {
            old = Display.getDisplay(midlet).getCurrent();
            MIDletBridge.getMIDletAccess(midlet).startApp();
        }
        Displayable current;
        // Polls every 10 ms with no limit of its own; the callers' test timeouts bound the wait.
        while (!((current = Display.getDisplay(midlet).getCurrent()) instanceof GameCanvas) || current == old) {
            Thread.sleep(10);
        }
        canvas = (GameCanvas) current;
        // Hiding the canvas ends its own loop, so from here on only the test's tick calls advance
        // the game.
        canvas.hideNotify();
        GameCanvas.random = new Random() {
            // Every nextInt returns the timer whatever the bound, so each random draw the game
            // makes gets this one value.
            public int nextInt(int bound) {
                return timer;
            }
        };
        // The level is set and loaded again after the host's start, replacing the board that
        // startApp built.
        GameCanvas.level = level;
        GameCanvas.loadLevel();
        // The player's own update places it
        GameCanvas.tick();
        return canvas;
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            GameCanvas.tick();
        }
    }

    static void press(int gameAction) {
        // The key is held for exactly one tick and released before the next, so the action counts
        // once.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        GameCanvas.tick();
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    /** Walks the player one cell: a step takes four ticks. */
    static void step(int gameAction) {
        press(gameAction);
        ticks(3);
    }

    /** Puts an actor of the kind on the cell, as a level file does. */
    static Actor place(Actor actor, int cell, boolean attached) {
        // Cells run row by row, twelve to a row, 16 pixels each: cell 15 is at (48, 16) and cell
        // 141 at (144, 176).
        actor.setPosition(cell % 12 * 16, cell / 12 * 16);
        actor.setTileIndex(cell);
        if (attached) {
            GameCanvas.cells[cell].attached = actor;
        } else {
            GameCanvas.cells[cell].occupant = actor;
        }
        // Only actors other than the player are passed to addActor.
        if (actor != GameCanvas.player) {
            GameCanvas.addActor(actor);
        }
        return actor;
    }

    static Actor item(int kind, int cell) {
        return place(new Actor((byte) kind, GameCanvas.getTiles()), cell, true);
    }

    /** Moves the player to the cell, standing still. */
    static void movePlayer(int cell) {
        GameCanvas.cells[GameCanvas.player.getTileIndex()].occupant = null;
        place(GameCanvas.player, cell, false);
    }

    /** The colour that the canvas paints at a point of the screen, as 0xRRGGBB. */
    static int pixel(int x, int y) {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, so an opaque 0xff1e1e1e reads as 0x1e1e1e.
        return rgb[0] & 0xffffff;
    }

    static int count(int kind) {
        int count = 0;
        for (int i = 0; i < GameCanvas.actors.size(); i++) {
            if (((Actor) GameCanvas.actors.elementAt(i)).getKind() == kind) {
                count++;
            }
        }
        return count;
    }
}
