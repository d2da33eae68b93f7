/*
 * Drives the player through walking, firing, bombs, pickups, and a hurt, a death and a revival,
 * each on level 1 from start cell 14 with enemies held still. Every check counts ticks from a
 * press, so changing step length or timings in the game shifts these numbers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayerTest {

    /** Enemies stand still at timer 15. */
    private static final int IDLE = 15;

    @Test
    public void walksUntilBlockedAndStillTurns() throws Exception {
        Game.start(1, IDLE);
        Mover player = GameCanvas.player;
        Game.step(Canvas.RIGHT);
        // Cell 15 is the fourth column, so x is 3 * 16 = 48.
        assertEquals(15, player.getTileIndex());
        assertEquals(48, GameCanvas.getPlayerX());
        assertFalse(player.getMoving());
        assertSame(player, GameCanvas.cells[15].occupant);
        assertNull(GameCanvas.cells[14].occupant);
        // The wall above stops it, and it faces up
        Game.step(Canvas.UP);
        assertEquals(15, player.getTileIndex());
        assertEquals(9, player.getDirection());
    }

    @Test
    public void shurikenKillsChaserAndExplodesWithBoost() throws Exception {
        Game.start(1, IDLE);
        Game.step(Canvas.RIGHT);
        // Cell 17 holds a breakable block on level 1; clearing it gives the shuriken a free path
        // to the chaser.
        GameCanvas.cells[17].attached = null;
        Actor chaser = Game.place(new Chaser((byte) 4, GameCanvas.getTiles()), 17, false);
        // Firing adds one kind-7 actor, the shuriken, which is gone once it has hit.
        Game.press(Canvas.FIRE);
        assertEquals(1, Game.count(7));
        Game.ticks(3);
        assertFalse(chaser.isAlive());
        assertNull(GameCanvas.cells[17].occupant);
        assertEquals(0, Game.count(7));
        assertEquals(GameConstants.SCORE_STEP, GameCanvas.score);

        // With a blast boost the shuriken explodes where it stops
        Game.ticks(10);
        GameCanvas.blastBoost = 1;
        // Counting the press's own tick, no kind-11 actor exists after seven ticks, and one
        // appears on the eighth.
        Game.press(Canvas.FIRE);
        Game.ticks(6);
        assertEquals(0, Game.count(11));
        Game.ticks(1);
        assertTrue(Game.count(11) > 0);
    }

    @Test
    public void bombBlastEndsBlocksUpToSolidOnes() throws Exception {
        Game.start(1, IDLE);
        GameCanvas.blastBoost = 1;
        // A kind-3 actor on cell 15 sits between the bomb on 14 and the block on 16, which
        // survives, while the block on 38, two rows straight below the bomb, is reached.
        Game.place(new Actor((byte) 3, GameCanvas.getTiles()), 15, true);
        Actor shielded = Game.item(2, 16);
        Actor reached = Game.item(2, 38);
        // GAME_A drops a kind-8 actor on the player's own cell.
        Game.press(Canvas.GAME_A);
        assertEquals(8, GameCanvas.cells[14].attached.getKind());
        // Left, down, down takes the player through 13 and 25 to 37, outside the bomb's row and
        // column.
        Game.step(Canvas.LEFT);
        Game.step(Canvas.DOWN);
        Game.step(Canvas.DOWN);
        Game.ticks(12);
        assertTrue(shielded.isAlive());
        assertFalse(reached.isAlive());
        assertNull(GameCanvas.cells[38].attached);
        assertNull(GameCanvas.cells[14].attached);
        assertEquals(37, GameCanvas.player.getTileIndex());
        // Ending blocks with a bomb adds nothing to the score.
        assertEquals(0, GameCanvas.score);
    }

    @Test
    public void pickupsRaiseTheirCounters() throws Exception {
        Game.start(1, IDLE);
        Game.item(14, 15);
        Game.item(15, 16);
        Game.item(16, 13);
        Game.item(18, 25);
        // The route 14, 15, 16, 15, 14, 13, 25 crosses every item cell.
        Game.step(Canvas.RIGHT);
        Game.step(Canvas.RIGHT);
        Game.step(Canvas.LEFT);
        Game.step(Canvas.LEFT);
        Game.step(Canvas.LEFT);
        Game.step(Canvas.DOWN);
        assertEquals(1, GameCanvas.blastBoost);
        assertEquals(4, GameCanvas.player.range);
        assertEquals(1, GameCanvas.rangeBoosts);
        assertEquals(1, GameCanvas.bulletBonus);
        assertEquals(1, GameCanvas.collectedCount);
        assertNull(GameCanvas.cells[15].attached);
        assertNull(GameCanvas.cells[13].attached);
    }

    @Test
    public void hurtBlinksThenDeathRevivesOnStartCell() throws Exception {
        Game.start(1, IDLE);
        Mover player = GameCanvas.player;
        player.range = 4;
        // The bomb lies on the player's own cell, so its blast reaches the player, and the hurt
        // drops range from 4 to 1.
        Game.press(Canvas.GAME_A);
        Game.ticks(17);
        assertEquals(1, player.range);
        assertTrue(player.isCoolingDown());
        Game.ticks(20);
        assertFalse(player.isCoolingDown());

        // Health 1: the next blast ends it, and it comes back after its delay
        Game.press(Canvas.GAME_A);
        Game.ticks(17);
        // A dead player has tile index -1 and leaves its cell empty until it is placed again.
        assertEquals(-1, player.getTileIndex());
        assertNull(GameCanvas.cells[14].occupant);
        Game.ticks(GameConstants.SPAWN_PERIOD + 1);
        assertEquals(14, player.getTileIndex());
        assertSame(player, GameCanvas.cells[14].occupant);
        assertEquals(1, player.range);
    }
}
