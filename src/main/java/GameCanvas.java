/*
 * Runs the game: a thread calls tick about every FPS_DELAY ms and then asks for a repaint. Each
 * tick updates every actor, clears the cells of those that ended, brings the player back, applies
 * the queued keys, swaps in the next level when one was left and redraws the board image. paint
 * scrolls that image around the player and adds the HUD. Key handlers only set flags, so all play
 * happens on the game thread, and every use of the shared static state goes through LOCK.
 * initResources must run before the first canvas, since the constructor and loadLevel use its
 * sheets and images.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen: the 12 by 13 board of 16 px cells, the actors on it and the HUD panel below.
 * The game's state is static, so a fresh canvas starts a fresh game.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener, GameConstants {

    /** The player's blast boost, raised by pickup 14 up to 3. */
    static int blastBoost;
    /** Pickups 15, 16 and 18 taken. */
    static int rangeBoosts;
    /**
     * Pickups 16 taken; each adds one step to the life of the player's shots, and the HUD shows it
     * as Shot.
     */
    static int bulletBonus;
    /**
     * Pickups 18 taken, shown as Items in the HUD.
     */
    static int collectedCount;

    /**
     * Level files: '#' is a wall (stamp 0), any other character a floor (stamp 17), and these
     * characters also start an actor there, of the kind at the same place in PIECE_KINDS. Kinds 6
     * and 12 stand on their top-left cell.
     */
    private static final String PIECES = "BSKRHLPcCNG";
    /**
     * Same length as PIECES: 'K', at index 2, starts a kind 10, and 'c' a kind 4. Kinds 2, 3 and
     * 10 are drawn from the blocks sheet, 4 and 5 become Chasers, 6 and 12 Walkers, and the rest
     * use the items sheet.
     */
    private static final byte[] PIECE_KINDS = {2, 3, 10, 14, 15, 16, 18, 4, 5, 6, 12};

    /**
     * Held by the game thread for each whole tick and by paint, the key handlers and hideNotify on
     * the event thread, so none of them sees a half-finished step.
     */
    private static final Object LOCK = new Object();
    /**
     * Draws the tick's timer; the field is not final, so another Random can be put in its place.
     */
    static Random random = new Random();

    /**
     * Null until initResources has run; the constructor's player and every loadLevel use them.
     */
    private static TileSheet items;
    private static TileSheet characters;
    private static TileSheet boss6;
    private static TileSheet boss12;
    private static TileSheet terrain;
    private static TileSheet blocks;

    /**
     * Row-major: cell i is column i % GRID_COLUMNS, row i / GRID_COLUMNS. Actor.tiles is set to
     * this same array, so a change made through either is seen by both.
     */
    static Cell[] cells;
    /**
     * Both update and draw order. tick builds a new Vector each step, so a reference kept across
     * ticks goes stale.
     */
    static Vector actors = new Vector();
    /**
     * One Mover of kind 1 per game, kept across levels: loadLevel puts it off the board instead of
     * making a new one.
     */
    static Mover player;
    static int level;
    static int score;
    /**
     * 0 to 15, drawn afresh at the start of each tick and read through getTimer during it.
     */
    private static int timer;
    /**
     * True when the text after a level's grid starts with direct; such levels respawn the player
     * at cell 13 and end on the kind 10, others respawn at cell 14 and end through the door the
     * kind 10 opens.
     */
    private static boolean directExit;
    /**
     * Set by exitLevel during a tick and acted on near its end.
     */
    private static boolean exitPending;
    static boolean gameOver;
    /**
     * Terrain only, redrawn just by loadLevel and openExit; board is that copy plus the sprites,
     * redrawn each tick, and paint only copies board.
     */
    private static Image background;
    private static Image board;

    /**
     * The direction held down, -1 for none, the last one pressed since the player last acted, so
     * that a short tap still takes a step, and the throw and bomb keys pressed since then.
     */
    private static int heldDirection = -1;
    private static int tappedDirection = -1;
    private static boolean throwPending;
    private static boolean bombPending;

    /**
     * Asked to quit when Exit is chosen.
     */
    private ShurikenStorm midlet;
    /**
     * Checked under LOCK at each loop pass; hideNotify or a finished game clears it and the thread
     * then ends.
     */
    boolean running;

    /**
     * Static state is reset under LOCK, so an older thread still running can't tick a half-reset
     * game; the new thread starts only after the first level is built.
     */
    public GameCanvas(ShurikenStorm midlet) {
        this.midlet = midlet;
        addCommand(new Command("Exit", Command.EXIT, 1));
        setCommandListener(this);
        synchronized (LOCK) {
            blastBoost = 0;
            rangeBoosts = 0;
            bulletBonus = 0;
            collectedCount = 0;
            score = 0;
            gameOver = false;
            heldDirection = -1;
            tappedDirection = -1;
            throwPending = false;
            bombPending = false;
            // Needs the characters sheet, so initResources must already have run.
            player = new Mover((byte) 1, characters);
            level = LEVEL_FIRST;
            loadLevel();
        }
        running = true;
        new Thread(this).start();
    }

    /** Loads the tile sheets. */
    public static void initResources() {
        try {
            items = new TileSheet("/items.png", TILE_SIZE, TILE_SIZE);
            characters = new TileSheet("/characters.png", TILE_SIZE, 24);
            boss6 = new TileSheet("/boss6.png", 32, 48);
            boss12 = new TileSheet("/boss12.png", 48, 64);
            terrain = new TileSheet("/terrain.png", TILE_SIZE, TILE_SIZE);
            blocks = new TileSheet("/blocks.png", TILE_SIZE, TILE_SIZE);
        } catch (IOException e) {
            // Turned into an unchecked exception, so a sheet that can't be read stops start-up
            // here.
            throw new RuntimeException(e.toString());
        }
        // Both images are the full board's size; paint shows only part of board when the screen is
        // smaller.
        board = Image.createImage(SCREEN_WIDTH_LIMIT, SCREEN_HEIGHT_LIMIT);
        background = Image.createImage(SCREEN_WIDTH_LIMIT, SCREEN_HEIGHT_LIMIT);
    }

    /** Builds the board of the current level from its file, with the player off the board. */
    static void loadLevel() {
        String text;
        try {
            // Level 2, for example, reads /level2.txt.
            InputStream in = GameCanvas.class.getResourceAsStream("/level" + level + ".txt");
            StringBuffer buffer = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                // Dropping carriage returns keeps each row at GRID_COLUMNS characters plus one
                // line feed, which levelChar relies on, for files saved with either line ending.
                if (c != '\r') {
                    buffer.append((char) c);
                }
            }
            in.close();
            text = buffer.toString();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        cells = new Cell[GRID_COLUMNS * GRID_ROWS];
        actors = new Vector();
        // Off the board with age 0, the player is placed on its start cell by its first update.
        player.setTileIndex(-1);
        player.setAge(0);
        addActor(player);
        // All cells are made before any actor is placed, because a boss body also writes to cells
        // below and to the right of its own.
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Cell();
            cells[i].stamp = (byte) (levelChar(text, i) == '#' ? 0 : 17);
        }
        for (int i = 0; i < cells.length; i++) {
            int piece = PIECES.indexOf(levelChar(text, i));
            if (piece < 0) {
                continue;
            }
            byte kind = PIECE_KINDS[piece];
            Actor actor;
            int width = 1;
            int height = 1;
            if (kind == 4 || kind == 5) {
                actor = new Chaser(kind, characters);
            } else if (kind == 6) {
                actor = new Walker(kind, boss6);
                width = 2;
                height = 3;
            } else if (kind == 12) {
                actor = new Walker(kind, boss12);
                width = 3;
                height = 4;
            } else {
                // Blocks and items are attached, not occupants; height 0 skips the body loop so
                // they leave occupant empty.
                actor = new Actor(kind, kind == 2 || kind == 3 || kind == 10 ? blocks : items);
                cells[i].attached = actor;
                height = 0;
            }
            // Example: a kind 6 at cell 69 fills 69, 70, 81, 82, 93 and 94.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    cells[i + y * GRID_COLUMNS + x].occupant = actor;
                }
            }
            // Cell 69 gives column 9, row 5, so (144, 80).
            actor.setPosition(i % GRID_COLUMNS * TILE_SIZE, i / GRID_COLUMNS * TILE_SIZE);
            actor.setTileIndex(i);
            addActor(actor);
        }
        // The rest starts past GRID_ROWS lines of GRID_COLUMNS + 1 characters; a file that ends
        // right after the grid leaves an empty rest and so false.
        directExit = text.substring(GRID_ROWS * (GRID_COLUMNS + 1)).startsWith("direct");
        // Movers read cells through Actor.tiles, so this must follow the rebuild.
        Actor.setTiles(cells);
        // Only after every stamp is set, since the image is drawn from them.
        drawBackground();
    }

    /** The character of cell i: each row of the file is 12 characters and a line break. */
    private static char levelChar(String text, int i) {
        // Example: cell 13, row 1 column 1, is character 1 * 13 + 1 = 14.
        return text.charAt(i / GRID_COLUMNS * (GRID_COLUMNS + 1) + i % GRID_COLUMNS);
    }

    /** Draws the terrain of every cell from its stamp. */
    private static void drawBackground() {
        Graphics g = background.getGraphics();
        for (int i = 0; i < cells.length; i++) {
            // The stamp is the tile number in the terrain sheet, so walls use tile 0 and floors
            // tile 17 until the door changes four stamps.
            terrain.drawTile(g, cells[i].stamp, i % GRID_COLUMNS * TILE_SIZE,
                i / GRID_COLUMNS * TILE_SIZE);
        }
    }

    public void run() {
        while (true) {
            synchronized (LOCK) {
                if (!running) {
                    break;
                }
                // tick and the gameOver check share one hold of LOCK, so paint never sees a
                // half-done step.
                tick();
                if (gameOver) {
                    running = false;
                }
            }
            // Asked outside the lock; paint takes LOCK itself.
            repaint();
            try {
                Thread.sleep(FPS_DELAY);
            } catch (InterruptedException e) {
            }
        }
        // One more repaint after the loop so the Game complete message is drawn.
        repaint();
    }

    /**
     * One step of the game: every actor updates, the player acts on the keys, then the board is
     * drawn. A level left during the tick is replaced after it.
     */
    static void tick() {
        timer = random.nextInt(16);
        // Actors added while updating, such as shots and bombs, land past count; they are not
        // updated this tick but are copied over below, keeping their order.
        int count = actors.size();
        Vector next = new Vector();
        for (int a = 0; a < count; a++) {
            Actor actor = (Actor) actors.elementAt(a);
            if (actor.update()) {
                next.addElement(actor);
                continue;
            }
            // Every cell is scanned, so all cells of a multi-cell boss and any attachment are
            // cleared.
            for (int i = 0; i < cells.length; i++) {
                if (cells[i].occupant == actor) {
                    cells[i].occupant = null;
                }
                if (cells[i].attached == actor) {
                    cells[i].attached = null;
                }
            }
            // The player is never dropped: it is revived off the board with age SPAWN_PERIOD,
            // which Mover.update counts down before placing it again.
            if (actor == player) {
                player.activate();
                player.setTileIndex(-1);
                player.setAge(SPAWN_PERIOD);
                next.addElement(player);
            }
        }
        for (int a = count; a < actors.size(); a++) {
            next.addElement(actors.elementAt(a));
        }
        actors = next;

        // A call during a slide would break the 16 px alignment
        if (player.getTileIndex() >= 0 && !player.getMoving()) {
            // Keys wait here while the player is off the board or sliding; a throw and a bomb can
            // both happen in one tick, before the step.
            if (throwPending) {
                throwPending = false;
                player.splitAndMove((byte) 7);
            }
            if (bombPending) {
                bombPending = false;
                player.spawnChild((byte) 8);
            }
            // A held key wins over a tap; the tap is spent either way, so one short press gives at
            // most one step attempt.
            if (heldDirection >= 0) {
                player.moveInDirection((byte) heldDirection);
            } else if (tappedDirection >= 0) {
                player.moveInDirection((byte) tappedDirection);
            }
            tappedDirection = -1;
        }

        // loadLevel replaces cells and actors, so this runs only after the update loop is done
        // with them.
        if (exitPending) {
            exitPending = false;
            // Leaving the last level ends the game instead of loading another.
            if (level == LEVEL_COUNT) {
                gameOver = true;
            } else {
                level++;
                loadLevel();
            }
        }

        // Actors are drawn in list order, so later ones cover earlier ones.
        Graphics g = board.getGraphics();
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int a = 0; a < actors.size(); a++) {
            Actor actor = (Actor) actors.elementAt(a);
            // Kind 17 has no sprite, and a tileIndex of -1 is off the board
            if (actor.getKind() != 17 && actor.getTileIndex() >= 0) {
                actor.draw(g);
            }
        }
    }

    protected void paint(Graphics g) {
        synchronized (LOCK) {
            int width = getWidth();
            // The board view is the screen minus the HUD panel at the bottom.
            int height = getHeight() - PANEL_HEIGHT;
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            // The board is shifted left and up by the view offsets so the player stays in view.
            g.drawImage(board, -viewOffset(player.posX, width, SCREEN_WIDTH_LIMIT),
                -viewOffset(player.posY, height, SCREEN_HEIGHT_LIMIT), Graphics.TOP | Graphics.LEFT);

            g.setClip(0, height, width, PANEL_HEIGHT);
            g.setColor(0x202040);
            g.fillRect(0, height, width, PANEL_HEIGHT);
            g.setColor(0xffffff);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("Level " + level + "  Score " + score, 2, height, Graphics.TOP | Graphics.LEFT);
            // HP is the player's range.
            g.drawString("HP " + player.range + " Blast " + blastBoost + " Shot " + bulletBonus
                + " Items " + collectedCount, 2, height + PANEL_HEIGHT / 2, Graphics.TOP | Graphics.LEFT);

            // Drawn last, over the board, with the clip back on the board area.
            if (gameOver) {
                g.setClip(0, 0, width, height);
                g.setColor(0);
                g.fillRect(0, height / 2 - 14, width, 28);
                g.setColor(0xffffff);
                g.drawString("Game complete", width / 2, height / 2 - 12, Graphics.TOP | Graphics.HCENTER);
                g.drawString("Score " + score, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * The left or top edge of the view: where the view is smaller than the board, it follows the
     * player, kept within the board.
     */
    static int viewOffset(int position, int view, int size) {
        // A view at least as big as the board needs no scrolling.
        if (view >= size) {
            return 0;
        }
        // Example with view 100 and size 192: where position + HALF_TILE is 40 the offset is -10,
        // clamped to 0; where it is 180 the offset is 130, clamped to 92.
        int offset = position + HALF_TILE - view / 2;
        if (offset < 0) {
            return 0;
        }
        return offset > size - view ? size - view : offset;
    }

    protected void keyPressed(int keyCode) {
        synchronized (LOCK) {
            // The codes 9, 0, 3 and 6 are those Mover uses for up, down, left and right.
            switch (getGameAction(keyCode)) {
                case UP:
                    heldDirection = 9;
                    break;
                case DOWN:
                    heldDirection = 0;
                    break;
                case LEFT:
                    heldDirection = 3;
                    break;
                case RIGHT:
                    heldDirection = 6;
                    break;
                // Throw and bomb return early, leaving the tapped direction as it was.
                case FIRE:
                    throwPending = true;
                    return;
                case GAME_A:
                    bombPending = true;
                    return;
                default:
                    return;
            }
            // The press is remembered even if the key is released before the next tick.
            tappedDirection = heldDirection;
        }
    }

    protected void keyReleased(int keyCode) {
        // Releasing any direction clears the held one, even while another direction key is still
        // down.
        int action = getGameAction(keyCode);
        synchronized (LOCK) {
            if (action == UP || action == DOWN || action == LEFT || action == RIGHT) {
                heldDirection = -1;
            }
        }
    }

    /**
     * The loop ends when the canvas is hidden; the MIDlet builds a fresh one when it starts again.
     */
    protected void hideNotify() {
        synchronized (LOCK) {
            running = false;
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.EXIT) {
            midlet.quit();
        }
    }

    /**
     * The items sheet, also used for shots and bombs.
     */
    public static TileSheet getTiles() {
        return items;
    }

    public static void addActor(Actor actor) {
        actors.addElement(actor);
    }

    /**
     * Same as addActor: an actor added during a tick is first updated on the next one.
     */
    public static void addWalker(Mover mover) {
        actors.addElement(mover);
    }

    public static int getPlayerX() {
        return player.posX;
    }

    public static int getPlayerY() {
        return player.posY;
    }

    public static int getTimer() {
        return timer;
    }

    /** Stamps 0 to 15 block, so the door's 14 and 15 are walls and its 16 and 19 floor. */
    public static int getStampLimit() {
        return 15;
    }

    public static boolean isDirectExit() {
        return directExit;
    }

    /**
     * The next level is loaded after the tick, since the player's step goes on reading the old
     * cells.
     */
    public static void exitLevel() {
        exitPending = true;
    }

    public static void openExit() {
        // Redraws the whole terrain image from the stamps, after Mover has changed the door's.
        drawBackground();
    }

    /** Reports an actor that the player's side ended. */
    public static void notifyKind(byte kind) {
        // Only enemies of kinds 4, 5, 6 and 12 score, each SCORE_STEP.
        if (kind == 4 || kind == 5 || kind == 6 || kind == 12) {
            score += SCORE_STEP;
        }
    }
}
