/*
 * Checks how levels end: the key opens the door on level 1, the key on level 2 leaves at once, and
 * leaving level 3 ends the game and its run loop. Each test holds enemies still and places the key
 * itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelTest {

    /**
     * Kind 10 goes in the cell's attached slot.
     */
    private static Actor key(int cell) {
        return Game.place(new Actor((byte) 10, GameCanvas.getTiles()), cell, true);
    }

    @Test
    public void keyOpensTheDoorAndItsExitLeadsToTheNextLevel() throws Exception {
        Game.start(1, 15);
        assertFalse(GameCanvas.isDirectExit());
        // The player starts on cell 14, so one step right lands on the key at cell 15.
        key(15);
        Game.step(Canvas.RIGHT);
        assertEquals(1, GameCanvas.level);
        assertEquals(14, GameCanvas.cells[2].stamp);
        assertEquals(15, GameCanvas.cells[3].stamp);
        assertEquals(16, GameCanvas.cells[14].stamp);
        assertEquals(19, GameCanvas.cells[15].stamp);
        // The board shows the exit's dark floor on cell 14
        assertEquals(0x1e1e1e, Game.pixel(40, 24));
        // Stepping back onto cell 14 loads level 2.
        Game.step(Canvas.LEFT);
        assertEquals(2, GameCanvas.level);
        assertTrue(GameCanvas.isDirectExit());
        assertEquals(13, GameCanvas.player.getTileIndex());
        assertEquals(1, Game.count(6));
    }

    @Test
    public void keyOfDirectExitLevelLeavesAtOnce() throws Exception {
        Game.start(2, 15);
        key(14);
        // A single press with its one tick is enough to change the level.
        Game.press(Canvas.RIGHT);
        assertEquals(3, GameCanvas.level);
        assertEquals(0, GameCanvas.score);
        Game.ticks(3);
        assertEquals(14, GameCanvas.player.getTileIndex());
        assertEquals(1, Game.count(12));
    }

    @Test(timeout = 10000)
    public void leavingTheLastLevelEndsTheGameAndItsLoop() throws Exception {
        GameCanvas canvas = Game.start(3, 15);
        key(15);
        Game.step(Canvas.RIGHT);
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        // Start stopped the loop, so running is set again; run then goes on this thread with LEFT
        // held, and returns only when the game clears running.
        canvas.running = true;
        canvas.run();
        assertTrue(GameCanvas.gameOver);
        assertEquals(3, GameCanvas.level);
        assertFalse(canvas.running);
    }
}
