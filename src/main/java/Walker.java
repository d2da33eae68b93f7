/**
 * Moves a multi-cell actor across the shared Actor.tiles grid and steers it with a per-tick state
 * machine. tileIndex is its top-left cell; kind 12 covers 3 columns by 4 rows and other kinds 2
 * columns by 3 rows, with each covered cell's occupant set to it. update() runs the state machine
 * only when tryAdvance() returns false. Kind 12 chooses between an attack that calls splitAndMove
 * with kind 19 and walking left or right, while other kinds jump to a new row, step left, call
 * splitAndMove once and then wait. GameCanvas.getTimer() drives most of these choices.
 */
public class Walker extends Mover {

    /**
     * Current step of the state machine in update(); the values mean different things for kind 12
     * and for other kinds.
     */
    private byte state;
    /**
     * Kind 12 only: updates since its last attack finished, which gate attacks while range is 5 or
     * more.
     */
    private int stateTicks;

    Walker(byte kind, TileSheet map) {
        super(kind, map);
    }

    /**
     * Tries one 4-pixel step; direction 0 is down, 3 left, 6 right and 9 up. The step happens only
     * if every cell of the leading edge passes isFreeTile; then the trailing edge is cleared, the
     * leading edge claimed, tileIndex moved one cell and the outcome passed to setMoving. Any
     * other direction code leaves width 0, so nothing is checked or moved, but setMoving(true)
     * still runs. Always returns null.
     */
    public Actor moveInDirection(byte direction) {
        int deltaX = 0, deltaY = 0;
        int delta = 0;
        int destination = -1;
        int source = -1;
        int width = 0;
        switch (direction) {
            case 0: // down
                // The leading edge is the row under the body: for kinds other than 12, 2 cells
                // starting at tileIndex + 36; for kind 12, 3 cells starting at tileIndex + 48.
                width = (getKind() == 12) ? 3 : 2;
                destination = tileIndex + 12 * (width + 1);
                source = tileIndex;
                delta = 1;
                deltaY = 4;
                break;
            case 3: // left
                width = (getKind() == 12) ? 4 : 3;
                destination = tileIndex - 1;
                // The trailing edge is the rightmost column: tileIndex + 1 for a 2-wide body,
                // tileIndex + 2 for kind 12.
                source = tileIndex + (width - 2);
                delta = 12;
                deltaX = -4;
                break;
            case 6: // right
                width = (getKind() == 12) ? 4 : 3;
                destination = tileIndex + (width - 1);
                source = tileIndex;
                delta = 12;
                deltaX = 4;
                break;
            case 9: // up
                destination = tileIndex - 12;
                delta = 1;
                width = (getKind() == 12) ? 3 : 2;
                source = tileIndex + 12 * width;
                deltaY = -4;
                break;
        }

        boolean free = true;
        int start = destination;
        // delta walks along the edge: 1 across a row, 12 down a column.
        for (int i = 0; i < width; i++) {
            free &= isFreeTile(start);
            start += delta;
        }

        // Turning changes the sprite strip even when blocked. Kind 6 uses direction - 3 (right
        // gives 3) and, once it actually moves, direction - 2 (right gives 4).
        if (getDirection() != direction) {
            setDirection(direction);
            if (getKind() == 6) {
                sprite.setFrameOffset(direction - 3);
            } else {
                if (getDirection() == 3) {
                    sprite.setFrameOffset(0);
                } else {
                    sprite.setFrameOffset(4);
                }
            }
        }


        if (free) {
            if (getKind() == 6) {
                sprite.setFrameOffset(direction - 2);
            }

            // Source and destination edges lie on opposite sides of the body, so clearing first
            // never erases the newly claimed cells.
            start = source;
            for (int i = 0; i < width; i++) {
                Actor.tiles[start].occupant = null;
                start += delta;
            }

            start = destination;
            for (int i = 0; i < width; i++) {
                Actor.tiles[start].occupant = this;
                start += delta;
            }

            switch (direction) {
                case 9: // up
                    tileIndex -= 12;
                    break;
                case 0: // down
                    tileIndex += 12;
                    break;
                case 6: // right
                    tileIndex++;
                    break;
                case 3: // left
                    tileIndex--;
                    break;
            }

            posX += deltaX;
            posY += deltaY;
        }

        setMoving(free);

        return null;
    }

    public boolean update() {

        if (spawnDelay > 0) {
            spawnDelay--;
        }

        if (moveDelay > 0) {
            moveDelay--;
        }

        // Vector to the player, compared by squares so its sign doesn't matter, and a tie counts
        // as vertical. Only kind 12's attack state reads the chosen dir.
        int dx = GameCanvas.getPlayerX() - posX;
        int dy = GameCanvas.getPlayerY() - posY;
        int dir;

        int xSquared = dx * dx;
        int ySquared = dy * dy;

        // Face the player along the axis with the larger distance
        if (xSquared > ySquared) {
            if (GameCanvas.getPlayerX() < posX) {
                dir = 3; // left
            } else {
                dir = 6; // right
            }
        } else {
            if (GameCanvas.getPlayerY() < posY) {
                dir = 9; // up
            } else {
                dir = 0; // down
            }
        }

        if (!tryAdvance()) {
            if (getKind() == 12) {
                // Kind 12 states: 0 chooses, 1 attacks, 2 walks left, 3 walks right.
                int timer = GameCanvas.getTimer();
                stateTicks++;
                switch (state) {
                    // Choose what to do
                    case 0:
                        // range starts at 15 for kind 12 and falls through hit(), so below 5 an
                        // attack needs no stateTicks wait. At 5 or more it also needs stateTicks
                        // above range * 50, for example more than 750 updates at range 15. The
                        // player is in reach when their y lies within the 64 pixels below posY.
                        if (range < 5) {
                            if ((GameCanvas.getPlayerY() >= posY && GameCanvas.getPlayerY() <= posY + 64) && timer < 9) {
                                state = 1;
                                age = 0;
                            } else if (timer < 6) {
                                state = 2;
                                age = 0;
                            } else if (timer < 14) {
                                state = 3;
                                age = 0;
                            }
                        } else {
                            if (GameCanvas.getPlayerY() >= posY && GameCanvas.getPlayerY() <= posY + 64 && timer < 3 && stateTicks > range * 50) {
                                state = 1;
                                age = 0;
                            } else if (timer < 6) {
                                state = 2;
                                age = 0;
                            } else if (timer < 13) {
                                state = 3;
                                age = 0;
                            }
                        }
                        break;
                    // Attack, then go back to idle
                    case 1:
                        // Only left or right facing advances this state; with dir up or down
                        // nothing changes and the check repeats next update.
                        switch (dir) {
                            case 3: // left
                                // age 0 turns; ages 2 and 4 each call splitAndMove twice; ages 1,
                                // 3 and 5 to 9 only count; age 10 ends the attack. Each attack
                                // therefore makes four calls.
                                if (age == 0) {
                                    // turn first, then go to next phase
                                    setDirection((byte) 3);
                                    sprite.setFrameOffset(3);
                                    age++;
                                } else if (age >= 10) {
                                    // return to idle
                                    stateTicks = 0;
                                    state = 0;
                                    age = 0;
                                } else if (age >= 5) {
                                    age++;
                                } else if (age % 2 == 0) {
                                    // spawn two kind 19 actors below
                                    int index = tileIndex;
                                    int py = posY;
                                    tileIndex += 12;
                                    posY += 16;
                                    splitAndMove((byte) 19);
                                    posY += 16;
                                    tileIndex += 12;
                                    moveDelay = 0;
                                    splitAndMove((byte) 19);
                                    posY = py;
                                    tileIndex = index;
                                    age++;
                                } else {
                                    age++;
                                }
                                break;
                            case 6: // right
                                if (age == 0) {
                                    // turn first, then go to next phase
                                    setDirection((byte) 6);
                                    sprite.setFrameOffset(7);
                                    age++;
                                } else if (age >= 10) {
                                    // return to idle
                                    stateTicks = 0;
                                    state = 0;
                                    age = 0;
                                } else if (age >= 5) {
                                    age++;
                                } else if (age % 2 == 0) {
                                    // spawn two kind 19 actors below the right side
                                    int index = tileIndex;
                                    // One row down and two columns right (12 + 2), matching posX +
                                    // 32 below.
                                    tileIndex += 12 + 2;
                                    int py = posY;
                                    int px = posX;
                                    posY += 16;
                                    posX += 16 * 2;
                                    splitAndMove((byte) 19);
                                    posY += 16;
                                    tileIndex += 12;
                                    moveDelay = 0;
                                    splitAndMove((byte) 19);
                                    posY = py;
                                    posX = px;
                                    tileIndex = index;
                                    age++;
                                } else {
                                    age++;
                                }
                                break;
                        }
                        break;
                    // Walk left
                    case 2:
                        // Attacks if the timer is under 3 and the player's y lies strictly inside
                        // the 64 pixels below posY; otherwise a timer under 7 returns to choosing.
                        if (timer < 3 && posY < GameCanvas.getPlayerY() && GameCanvas.getPlayerY() < posY + 64) {
                            age = 0;
                            state = 1;
                        } else if (timer < 7) {
                            // return to idle
                            state = 0;
                        } else {
                            moveInDirection((byte) 3);
                            if (!getMoving()) {
                                // Blocked near the left edge (posX 16 or less) turns to walking
                                // right; blocked anywhere else goes back to choosing.
                                if (posX <= 16) {
                                    state = 3;
                                } else {
                                    // return to idle
                                    state = 0;
                                }
                            } else {
                                sprite.setFrameOffset(0);
                            }
                        }
                        break;
                    // Walk right
                    case 3:
                        if (timer < 3 && posY < GameCanvas.getPlayerY() && GameCanvas.getPlayerY() < posY + 64) {
                            age = 0;
                            state = 1;
                        } else if (timer < 7) {
                            // return to idle
                            state = 0;
                        } else {
                            moveInDirection((byte) 6);
                            if (!getMoving()) {
                                // Mirror of walking left: blocked at posX 176 or more turns back
                                // to walking left.
                                if (posX >= 176) {
                                    state = 2;
                                } else {
                                    // return to idle
                                    state = 0;
                                }
                            } else {
                                sprite.setFrameOffset(4);
                            }
                        }
                        break;
                }
            } else {
                // A hit puts the actor into state 10, the waiting branch at the end, for as long
                // as the cooldown lasts.
                if (isCoolingDown()) {
                    state = 10;
                }

                if (state == 0) {
                    // Pick a new target row
                    int timer = GameCanvas.getTimer();
                    int target;
                    // Target rows are 1, 5 and 9, at pixel y 16, 80 and 144. Each timer band picks
                    // one row, and if the actor already stands there it picks one of the other
                    // two, so it always changes row. Example: posY 80 with timer 7 picks row 1.
                    if (timer < 5) {
                        if (posY == 16) {
                            if (timer < 2) {
                                target = 5;
                            } else {
                                target = 9;
                            }
                        } else {
                            target = 1;
                        }
                    } else {
                        if (timer < 10) {
                            if (posY == 80) {
                                if (timer < 8) {
                                    target = 1;
                                } else {
                                    target = 9;
                                }
                            } else {
                                target = 5;
                            }
                        } else {
                            if (posY == 144) {
                                if (timer < 13) {
                                    target = 1;
                                } else {
                                    target = 5;
                                }
                            } else {
                                target = 9;
                            }
                        }
                    }
                    // Clear out all occupied cells
                    int index = tileIndex;
                    // The footprint cleared here is 2 columns by 3 rows, the size of kinds other
                    // than 12.
                    for (int j = 0; j < 3; j++) {
                        for (int i = 0; i < 2; i++) {
                            Actor.tiles[index + i].occupant = null;
                        }
                        index += 12;
                    }
                    // Spawn markers at the old and new positions
                    Actor indicator = new Actor((byte) 20, sprite.getMap());
                    indicator.setPosition(posX, posY);
                    GameCanvas.addActor(indicator);
                    indicator = new Actor((byte) 20, sprite.getMap());
                    // Each kind 20 actor animates for nine updates and finishes on the tenth.
                    indicator.setPosition(144, target * 16);
                    GameCanvas.addActor(indicator);
                    // Column 9 matches x 144 = 9 * 16, so tileIndex and the pixel position stay in
                    // step.
                    tileIndex = 12 * target + 9;
                    // Set occupant to self
                    index = tileIndex;
                    for (int j = 0; j < 3; j++) {
                        for (int i = 0; i < 2; i++) {
                            Actor.tiles[index + i].occupant = this;
                        }
                        index += 12;
                    }
                    // Now move into position in the target row
                    setPosition(144, target * 16);
                    state++;
                } else if (state == 1) {
                    // Three left steps, at ages 0, 1 and 2, whether or not each succeeds, then age
                    // 3 moves on.
                    if (age == 3) {
                        age = 0;
                        state++;
                    } else {
                        moveInDirection((byte) 3);
                        age++;
                    }
                } else if (state == 2) {
                    sprite.setFrameOffset(0);
                    state++;
                } else if (state == 3) {
                    // state 3 is entered with age 0. The first update sets strip 2; the next calls
                    // splitAndMove with kind 19 from one row below and moves to state 4, with age
                    // ending at 1.
                    if (age == 0) {
                        sprite.setFrameOffset(2);
                    } else if (age == 1) {
                        state++;
                        // Create a projectile one row below
                        int index = tileIndex;
                        tileIndex += 12;
                        int py = posY;
                        posY += 16;
                        splitAndMove((byte) 19);
                        posY = py;
                        tileIndex = index;
                        age = 0;
                    }
                    age++;
                } else {
                    // States 4 and 10 both wait here until age equals range * 3. With range 2 that
                    // is age 6, after which the actor picks a new row.
                    age++;
                    if (age == range * 3) {
                        state = 0;
                        age = 0;
                    }
                }
            }
        }
        return isAlive();
    }
}
