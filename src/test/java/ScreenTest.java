/*
 * Runs the first game's loop on its own thread while the MIDlet is paused and started again, waits
 * until the host's hiding of that canvas ends the loop, then checks one pixel of the scrolled view
 * and sends Exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScreenTest {

    /**
     * Pausing and starting again builds a fresh game whose loop alone runs, the view follows the
     * player on the emulator's small screen, and Exit closes the MIDlet.
     */
    @Test(timeout = 20000)
    public void resumeSmallScreenAndExit() throws Exception {
        GameCanvas first = Game.start(2, 15);
        // A nonzero score lets the check below show that the new game reset it.
        GameCanvas.score = 500;
        first.running = true;
        // Running is set again because start stopped the loop.
        new Thread(first).start();
        MIDletBridge.getMIDletAccess(Game.midlet).pauseApp();
        GameCanvas second = Game.start(1, 15);
        assertNotSame(first, second);
        assertEquals(0, GameCanvas.score);
        // The host hides the old canvas, which ends its loop
        while (first.running) {
            Thread.sleep(10);
        }

        // 176 x 176 with the panel below: the player in the bottom-right corner is still seen
        assertTrue(second.getWidth() < GameConstants.SCREEN_WIDTH_LIMIT);
        // Cell 141 is column 9, row 11, so the player stands at (144, 176).
        Game.movePlayer(141);
        GameCanvas.tick();
        // The view stops at the board's far corner, (16, 56), so the player at (144, 176) is drawn
        // at (128, 112) up to (144, 136)
        int colour = Game.pixel(136, 128);
        // A strongly blue, barely red pixel there is taken as the player.
        assertTrue((colour & 0xff) > 200 && colour >> 16 < 60);

        second.commandAction(new Command("Exit", Command.EXIT, 1), second);
        // After Exit the emulator no longer reports this MIDlet as current.
        assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
