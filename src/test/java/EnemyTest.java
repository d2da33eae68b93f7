/*
 * Tests enemy behaviour by driving the shared static GameCanvas state through the Game helper:
 * each case starts a level, places the player, runs ticks, then checks cells, counts of kinds and
 * the player's tile. Going by the test's own comments, the second argument of Game.start sets the
 * timer the enemies act on. Each scenario calls Game.start again instead of relying on what the
 * previous one left behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTest {

    /**
     * Cell indexes step by 12 per row: assertBody(boss, 69, 2, 3) checks 69, 70, 81, 82, 93 and
     * 94.
     */
    private static void assertBody(Actor enemy, int cell, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                assertSame(enemy, GameCanvas.cells[cell + y * 12 + x].occupant);
            }
        }
    }

    @Test
    public void chasersThrowAtANearbyPlayerAndDropBombs() throws Exception {
        Game.start(1, 5);
        // Cell 70 is row 5, column 10.
        Game.movePlayer(70);
        Game.ticks(8);
        // The kind 4 two cells away threw a shuriken at it
        assertEquals(-1, GameCanvas.player.getTileIndex());
        // Above timer 6 it only turns
        Game.start(1, 7);
        Game.movePlayer(70);
        Game.ticks(8);
        // No kind 7 shot was thrown and the player is still on its cell.
        assertEquals(0, Game.count(7));
        assertEquals(70, GameCanvas.player.getTileIndex());

        Game.start(1, 5);
        Game.movePlayer(91);
        // Cell 93 is two to the right of the player's 91, on the same row.
        Game.place(new Chaser((byte) 5, GameCanvas.getTiles()), 93, false);
        Game.ticks(1);
        assertEquals(13, GameCanvas.cells[93].attached.getKind());
        // After 17 more ticks the attachment is gone, kind 11 actors exist and the player has
        // died.
        Game.ticks(17);
        assertNull(GameCanvas.cells[93].attached);
        assertTrue(Game.count(11) > 0);
        assertEquals(-1, GameCanvas.player.getTileIndex());
    }

    @Test
    public void bossSixJumpsStepsFiresAndDiesWholly() throws Exception {
        // At timer 0 it jumps from row 1 to row 5, leaving markers at both places
        Game.start(2, 0);
        Actor boss = GameCanvas.cells[69].occupant;
        assertEquals(6, boss.getKind());
        assertBody(boss, 69, 2, 3);
        // Cell 21 is row 1, column 9, and 69 is row 5, column 9.
        assertNull(GameCanvas.cells[21].occupant);
        assertEquals(2, Game.count(20));
        int ticks = 0;
        // Capped at 40 ticks so the test fails instead of spinning if no kind 19 appears.
        while (Game.count(19) == 0 && ticks++ < 40) {
            GameCanvas.tick();
        }
        assertEquals(1, Game.count(19));
        // 66 is row 5, column 6.
        assertEquals(66, boss.getTileIndex());
        assertBody(boss, 66, 2, 3);
        // A step down moves its top-left cell one row of 12
        ((Walker) boss).moveInDirection((byte) 0);
        assertBody(boss, 78, 2, 3);
        assertEquals(78, boss.getTileIndex());

        boss.range = 3;
        // range 3 and a hit of 3 from team 1 end it; the tick then drops it, clears every cell and
        // scores it through notifyKind.
        boss.hit(3, (byte) 1);
        GameCanvas.tick();
        assertFalse(GameCanvas.actors.contains(boss));
        for (int i = 0; i < GameCanvas.cells.length; i++) {
            assertTrue(GameCanvas.cells[i].occupant != boss);
        }
        assertEquals(GameConstants.SCORE_STEP, GameCanvas.score);
    }

    @Test
    public void bossTwelveWalksAndFiresPairs() throws Exception {
        Game.start(3, 10);
        Actor boss = GameCanvas.cells[88].occupant;
        assertEquals(12, boss.getKind());
        assertBody(boss, 88, 3, 4);
        // Timer 10 walks it right until the wall
        Game.ticks(20);
        // x 128 is column 8, and its top-left cell 92 is row 7, column 8; 88 was column 4, so it
        // walked four cells.
        assertEquals(128, boss.posX);
        assertBody(boss, 92, 3, 4);
        assertNull(GameCanvas.cells[88].occupant);

        // A player level with it on the left draws a pair of kind 19 shots
        Game.start(3, 2);
        // Cell 97 is row 8, column 1, left of the body in columns 4 to 6, rows 7 to 10.
        Game.movePlayer(97);
        Game.ticks(4);
        assertEquals(2, Game.count(19));
        // It waits out the attack's phases before the next pair
        Game.ticks(6);
        assertEquals(0, Game.count(19));
        Game.ticks(2);
        assertEquals(-1, GameCanvas.player.getTileIndex());
        // And so on the right
        Game.start(3, 2);
        // Cell 105 is row 8, column 9, right of the body.
        Game.movePlayer(105);
        Game.ticks(4);
        assertEquals(2, Game.count(19));
        Game.ticks(6);
        // Only the first pair's lower shot is left
        assertEquals(1, Game.count(19));
    }
}
