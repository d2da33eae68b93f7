/*
 * Grid-bound game object whose byte kind picks, in the constructor, a sprite strip and a starting
 * range, and in update() a per-tick behaviour. update returns whether the actor lives on, and
 * draw() paints it and clears the dirty flag. Every actor shares the static tiles array, indexed
 * row * 12 + column, whose cells hold attached and occupant actors. Kinds 8 and 13 count up to 15
 * and call explode, which adds a sprite-less kind 17 actor. That actor spreads rings of kind 11
 * actors, and each of those hits whatever shares its cell. range also serves as hit points for
 * hit().
 */
import javax.microedition.lcdui.Graphics;

public class Actor {

    /**
     * Grid shared by every actor and set through setTiles; kind 11 and 17 updates index it, so it
     * must be set before they run.
     */
    protected static Cell[] tiles;
    /**
     * Stays null for kind 17, which the constructor gives no sprite.
     */
    protected SpriteView sprite;
    private byte kind;
    protected boolean alive;
    /**
     * Set when the actor needs repainting; draw() clears it.
     */
    private boolean dirty;
    /**
     * Pixel position; cells are 16 pixels wide, so the column is posX / 16 and the row is posY /
     * 16.
     */
    protected int posX;
    protected int posY;
    /**
     * Cell index row * 12 + column; set to -1 when kinds 11 and 17 expire.
     */
    protected int tileIndex;
    /**
     * Hit points for hit(), ring count for kind 17 and wait length in Walker. It stays -1 for
     * kinds the constructor leaves unset, and hit() never damages those because it needs range >
     * 0.
     */
    protected int range = -1;
    /**
     * Hit immunity countdown, set to 10 by hit() and lowered once per draw() call, not once per
     * update.
     */
    private byte cooldown = 0;
    /**
     * Tick counter for the timed kinds; kind 7 starts at 3, and explode also starts kind 17 at 3.
     */
    protected int age = 0;
    /**
     * Passed as src when this actor's kind 11 actors hit what shares their cell.
     */
    private byte team = 0;

    /**
     * Maps kind to the sprite slot offset and the number of animation frames, and gives kinds 1,
     * 4, 5, 6, 7 and 12 a starting range. Kinds with no case, such as 8, keep offset 0 and
     * frameCount 0.
     */
    public Actor(byte kind, TileSheet map) {
        this.kind = kind;
        int offset = 0;
        int frameCount = 0;
        switch (kind) {
            case 1:
                offset = 0;
                frameCount = 3;
                range = 1;
                break;
            case 2:
                offset = 0;
                frameCount = 1;
                break;
            case 3:
                offset = 1;
                frameCount = 1;
                break;
            case 4:
                offset = 12;
                frameCount = 3;
                range = 1;
                break;
            case 5:
                offset = 24;
                frameCount = 3;
                range = 3;
                break;
            case 6:
                offset = 0;
                frameCount = 1;
                range = 9;
                break;
            case 7:
                offset = 1;
                frameCount = 2;
                age = 3;
                range = 1;
                break;
            case 10:
                offset = 2;
                frameCount = 1;
                break;
            case 11:
                offset = 4;
                frameCount = 6;
                break;
            case 12:
                offset = 0;
                frameCount = 3;
                range = 15;
                break;
            case 13:
                offset = 10;
                frameCount = 2;
                break;
            case 14:
                offset = 12;
                frameCount = 1;
                break;
            case 15:
                offset = 13;
                frameCount = 1;
                break;
            case 16:
                offset = 3;
                frameCount = 1;
                break;
            case 18:
                offset = 14;
                frameCount = 1;
                break;
            case 19:
                offset = 15;
                frameCount = 1;
                break;
            case 20:
                offset = 3;
                frameCount = 2;
                break;
        }
        // Kind 17 has no sprite
        if (kind != 17) {
            sprite = new SpriteView(map, offset, frameCount);
        }
        // Kinds 1, 4 and 5 are drawn 8 pixels higher, since SpriteView subtracts the shift from
        // the position.
        switch (kind) {
            case 1:
            case 4:
            case 5:
                sprite.setShift(0, 8);
                break;
        }
        alive = true;
    }

    /**
     * Runs one tick of the kind's behaviour and reports alive; kinds without a case change nothing
     * and just return their current flag.
     */
    public boolean update() {

        switch (getKind()) {
            case 8:
                age++;
                // After a 15-tick fuse the blast starts, and finish with detonate set leaves a kind
                // 11 on this cell.
                if (age == 15) {
                    // With blastBoost 0 the ring count is 1, so the kind 17 actor puts kind 11
                    // actors on the four neighbours while finish covers this cell.
                    explode(1 + GameCanvas.blastBoost);
                    // Kill it off
                    finish(team, true);
                }
                break;
            case 11:
                // Animate every second tick
                if ((age + 1) % 2 == 0) {
                    sprite.advanceFrame();
                }
                // Only the first five updates (age 0 to 4) do damage: an attached kind 2 actor is
                // finished without detonating, and any occupant takes hit(3, team).
                if (age < 5) {
                    // Check for anything to clear out
                    if (tiles[tileIndex].attached != null && tiles[tileIndex].attached.getKind() == 2) {
                        tiles[tileIndex].attached.finish(team, false);
                    }
                    if (tiles[tileIndex].occupant != null) {
                        tiles[tileIndex].occupant.hit(3, team);
                    }
                }
                age++;
                // Mark for redraw
                dirty = true;
                // Expires on its tenth update; tileIndex -1 detaches it from the grid.
                if (age == 10) {
                    tileIndex = -1;
                    alive = false;
                }
                break;
            case 13:
                age++;
                if (age == 15) {
                    explode(2);
                    // Kill self off
                    finish(team, true);
                }
                break;
            case 17:
                // Spread one ring every third tick
                if (age % 3 == 0) {
                    int i = age / 3;
                    // Centre cell of the blast in grid coordinates.
                    int x0 = posX / 16;
                    int y0 = posY / 16;
                    int xs = x0 - i;
                    int xf = x0 + i;
                    int ys = y0 - i;
                    int yf = y0 + i;
                    int j;
                    int index = y0 * 12 + x0;
                    Actor flame;
                    // Clamp extents if appropriate
                    if (i > 1) {
                        if (xs < 0) {
                            xs = 0;
                        }
                        if (xf >= 12) {
                            xf = 12 - 1;
                        }
                        if (ys < 0) {
                            ys = 0;
                        }
                        if (yf >= 13) {
                            yf = 13 - 1;
                        }
                    }

                    // For range 2 the first pass fills the whole 3 by 3 square including the
                    // centre, and the pass at i = 2 uses the cross branch to reach two cells out
                    // along each axis.
                    if (range > 1 && i == 1) {
                        // The first ring of a wider blast covers the whole square
                        for (int y = ys; y <= yf; y++) {
                            int rowStart = y * 12;
                            for (int x = xs; x <= xf; x++) {
                                // Don't spawn on cells blocked by kind 3
                                if (tiles[rowStart + x].attached == null || tiles[rowStart + x].attached.getKind() != 3) {
                                    flame = new Actor((byte) 11, GameCanvas.getTiles());
                                    GameCanvas.addActor(flame);
                                    flame.setTeam(team);
                                    flame.setPosition(x * 16, y * 16);
                                    flame.setTileIndex(rowStart + x);
                                    flame.setDirty(true);
                                }
                            }
                        }
                    } else {
                        // Each arm walks outward from the centre and stops at the first cell
                        // holding an attached kind 3 actor, so a blocker shields every cell beyond
                        // it. Only the cell exactly i away gets a new actor, since nearer ones
                        // were filled on earlier passes.
                        j = y0 - 1;
                        // index steps by 12 per row up or down, and by 1 per column left or right.
                        index -= 12;
                        while (j >= ys) {
                            if (tiles[index].attached != null && tiles[index].attached.getKind() == 3) {
                                break;
                            }
                            if (y0 - j == i) {
                                // Spawn above
                                flame = new Actor((byte) 11, GameCanvas.getTiles());
                                GameCanvas.addActor(flame);
                                flame.setTeam(team);
                                flame.setPosition(posX, j * 16);
                                flame.setTileIndex(index);
                                flame.setDirty(true);
                            }
                            index -= 12;
                            j--;
                        }

                        j = y0 + 1;
                        index = y0 * 12 + x0;
                        index += 12;
                        while (j <= yf) {
                            if (tiles[index].attached != null && tiles[index].attached.getKind() == 3) {
                                break;
                            }
                            if (j - y0 == i) {
                                // Spawn below
                                flame = new Actor((byte) 11, GameCanvas.getTiles());
                                GameCanvas.addActor(flame);
                                flame.setTeam(team);
                                flame.setPosition(posX, j * 16);
                                flame.setTileIndex(index);
                                flame.setDirty(true);
                            }
                            index += 12;
                            j++;
                        }

                        j = x0 - 1;
                        index = y0 * 12 + x0;
                        index--;
                        while (j >= xs) {
                            if (tiles[index].attached != null && tiles[index].attached.getKind() == 3) {
                                break;
                            }
                            if (x0 - j == i) {
                                // Spawn to the left
                                flame = new Actor((byte) 11, GameCanvas.getTiles());
                                GameCanvas.addActor(flame);
                                flame.setTeam(team);
                                flame.setPosition(j * 16, posY);
                                flame.setTileIndex(index);
                                flame.setDirty(true);
                            }
                            index--;
                            j--;
                        }

                        j = x0 + 1;
                        index = y0 * 12 + x0;
                        index++;
                        while (j <= xf) {
                            if (tiles[index].attached != null && tiles[index].attached.getKind() == 3) {
                                break;
                            }
                            if (j - x0 == i) {
                                // Spawn to the right
                                flame = new Actor((byte) 11, GameCanvas.getTiles());
                                GameCanvas.addActor(flame);
                                flame.setTeam(team);
                                flame.setPosition(j * 16, posY);
                                flame.setTileIndex(index);
                                flame.setDirty(true);
                            }
                            index++;
                            j++;
                        }
                    }

                    // The actor dies on the pass that spawns its last ring; with range 1 that is
                    // its first update.
                    if (i == range) {
                        tileIndex = -1;
                        alive = false;
                    }
                }
                // age advances on every update, including ticks that spawn nothing.
                age++;
                break;
            case 20:
                // age starts at 0, so the sprite advances on nine updates before finish on the
                // tenth.
                age++;
                // finish with src 0 and detonate false triggers neither notifyKind nor an
                // explosion.
                if (age == 10) {
                    finish((byte) 0, false);
                } else {
                    // Advance the sprite frame
                    sprite.advanceFrame();
                    dirty = true;
                }
        }

        return alive;
    }

    /**
     * Adds a kind 17 actor at this position and team. Its range field takes the parameter, which
     * shadows this actor's own range, and age 3 makes its first update spread the first ring at
     * once.
     */
    protected void explode(int range) {
        Actor a = new Actor((byte) 17, null);
        GameCanvas.addActor(a);
        a.setPosition(posX, posY);
        a.setTeam(getTeam());
        a.range = range;
        a.age = 3;

    }

    public final void draw(Graphics g) {
        // Blink while cooling down
        if (cooldown % 5 == 0) {
            sprite.draw(g, posX, posY);
        }
        if (cooldown > 0) {
            cooldown--;
        }

        // Clearing here pairs with isDirty, so a repaint request lasts until the next draw.
        dirty = false;
    }

    public byte getKind() {
        return kind;
    }

    /**
     * Replaces the grid for all actors at once, since the field is static.
     */
    public static void setTiles(Cell[] tiles) {
        Actor.tiles = tiles;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Marks the actor dead. Only src 1 reports the kind through notifyKind, and detonate adds a
     * kind 11 actor on this cell whose team stays 0, unlike the ones spread by kind 17.
     */
    protected void finish(byte src, boolean detonate) {
        alive = false;
        if (src == 1) {
            GameCanvas.notifyKind(kind);
        }

        if (detonate) {
            Actor a = new Actor((byte) 11, GameCanvas.getTiles());
            GameCanvas.addActor(a);
            a.setPosition(posX, posY);
            a.setTileIndex(tileIndex);
            a.setDirty(true);
        }
    }

    /**
     * Revives the actor; kind 1 also gets its range back to 1, so it can be hit again.
     */
    public void activate() {
        alive = true;
        switch (kind) {
            case 1:
                range = 1;
                break;
        }
    }

    public boolean isAlive() {
        return alive;
    }

    public void setTileIndex(int index) {
        tileIndex = index;
    }

    /**
     * Applies damage only when the kind or side allows, range is still positive and no cooldown
     * runs. Example: a kind 5 actor with range 3 hit by src 1 for 1 keeps range 2 and starts a
     * 10-draw cooldown. A kind 1 actor with range 1 hit for 3 drops to -2, so finish spawns a kind
     * 11 actor here.
     */
    public boolean hit(int damage, byte src) {
        // Kind 1 takes damage from any side, other kinds only from side 1
        if (kind == 1 || src == 1) {
            if (range > 0 && cooldown == 0) {
                range -= damage;
                if (range <= 0) {
                    finish(src, true);
                } else {
                    cooldown = 10;
                }
            }
        }
        return alive;
    }

    public int getTileIndex() {
        return tileIndex;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void setTeam(byte team) {
        this.team = team;
    }

    public byte getTeam() {
        return team;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * True while the cooldown from a hit counts down; Walker uses it to enter its waiting state.
     */
    public boolean isCoolingDown() {
        return cooldown > 0;
    }
}
