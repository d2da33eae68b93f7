/*
 * Boots the MIDlet in the headless emulator without Game's helpers and checks level 1 as the
 * game's own running loop first sets it up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class StartTest {

    /** The MIDlet starts in the emulator on level 1, and the player's own update places it. */
    @Test(timeout = 20000)
    public void startsOnLevelOne() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "ShurikenStorm"});
        ShurikenStorm midlet = (ShurikenStorm) MIDletBridge.getCurrentMIDlet();
        // The player's tile index stays negative until its first update places it, so the wait
        // covers that step too.
        while (!(Display.getDisplay(midlet).getCurrent() instanceof GameCanvas)
            || GameCanvas.player.getTileIndex() < 0) {
            Thread.sleep(10);
        }
        assertEquals(1, GameCanvas.level);
        assertEquals(14, GameCanvas.player.getTileIndex());
        // Cell 14 is the third column, so x is 2 * 16 = 32.
        assertEquals(32, GameCanvas.getPlayerX());
        assertSame(GameCanvas.player, GameCanvas.cells[14].occupant);
        // Walls, a breakable block and a chaser from level1.txt
        assertEquals(0, GameCanvas.cells[0].stamp);
        assertEquals(17, GameCanvas.cells[13].stamp);
        assertEquals(2, GameCanvas.cells[17].attached.getKind());
        // Kind 4 is the chaser kind, and level 1 starts with two of them.
        assertEquals(2, Game.count(4));
    }
}
