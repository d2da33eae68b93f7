/**
 * Movers step across a 12-wide grid of 16 px cells, in 4 px steps, or 8 px for kinds 7 and 19.
 */
public class Mover extends Actor {
    // 0 = down, 3 = left, 6 = right, 9 = up
    private byte direction;    
    /**
     * True from the start of a step until both coordinates are back on multiples of 16; while set,
     * update slides and does nothing else.
     */
    private boolean moving = false;
    /**
     * Shot cooldown, set to 2 after a shot that makes a child.
     */
    protected byte moveDelay = 0;
    /**
     * Bomb cooldown, set to 15 after a bomb.
     */
    protected byte spawnDelay = 0;
    
    public Mover(byte kind, TileSheet map) {
        super(kind, map);
    }

    /**
     * Returns true when it moved this update, so update skips the kind's own behaviour for that
     * call.
     */
    protected boolean tryAdvance() {
        // A tileIndex of -1 means the walker is off the board, so it never slides.
        if (moving && tileIndex >= 0) {
            int newXDelta = 4;
            int newYDelta = 4;
            
            switch (getKind()) {
            case 7:
            case 19:
                newXDelta = 8;
                newYDelta = 8;
                break;
            }
            
            switch (direction) {
            case 0:
                posY += newYDelta;
                break;
            case 6:
                posX += newXDelta;
                break;
            case 9:
                posY -= newYDelta;
                break;
            case 3:
                posX -= newXDelta;
                break;
            }
            
            // The first part of a step is taken in moveInDirection. That leaves three more 4 px
            // moves here, or one more 8 px move, before both coordinates land on multiples of 16.
            int xOffset = posX % 16;
            int yOffset = posY % 16;
            
            // Example: a player at x=48 stepping right goes to 52 in moveInDirection, then 56, 60
            // and 64 here, and stops at 64.
            if (xOffset == 0 && yOffset == 0) {
                moving = false;
            }

            // The sprite animates on every slide step, not just the first.
            sprite.advanceFrame();

            return true;
        }

        return false;
    }

    /**
     * Both cooldowns count down once per update whatever the actor does.
     */
    public boolean update() {
        if (spawnDelay > 0) {
            --spawnDelay;
        }
        if (moveDelay > 0) {
            --moveDelay;
        }
        // Only a mover at rest runs its kind's behaviour.
        if (!tryAdvance()) {
            switch (getKind()) {
            case 1:
                // The cell index and the pixels must agree: 13 is row 1, column 1 of a 12-wide
                // board, giving (16,16), and 14 gives (32,16). If that cell is taken, the walker
                // stays off the board and retries on the next update.
                if (tileIndex == -1) { // Needs to be respawned
                    // Here age holds the respawn wait: 0 after loadLevel, SPAWN_PERIOD after a
                    // death.
                    if (age > 0) {
                        age--;
                    } else {
                        int newTileIndex = 13;
                        int newXPos = 16;
                        int newYPos = 16;
                        
                        if (!GameCanvas.isDirectExit()) {
                            newXPos = 32;
                            ++newTileIndex;
                        }

                        if (Actor.tiles[newTileIndex].occupant == null) {
                            posX = newXPos;
                            posY = newYPos;
                            tileIndex = newTileIndex;
                            Actor.tiles[tileIndex].occupant = this;
                        }
                        
                        // Left at rest whether or not the cell was free.
                        moving = false;
                    }
                }
                break;
            case 7:
                Actor scan = null;
                // The age of a kind 7 walker counts its steps, so it ends at zero even when the
                // path is clear.
                --age;
                
                // Example: with age 3, a shot made in cell c+1 next to the shooter steps to c+2
                // and c+3 and ends there on the third count, so it can hit nothing past c+3.
                if (age == 0) {
                    // Team 1 shots explode with blastBoost instead of hitting a single target.
                    if (getTeam() == 1 && GameCanvas.blastBoost > 0) {
                        explode(GameCanvas.blastBoost);
                    }
                    finish((byte) 0, false);
                } else {
                    // Each further step tries the next cell; scan is the occupant in the way, if
                    // any.
                    scan = moveInDirection(direction);
                    
                    // Still at rest means the step was blocked, by terrain, a block or an
                    // occupant.
                    if (!getMoving()) {
                        if (getTeam() == 1 && GameCanvas.blastBoost > 0) {
                            explode(GameCanvas.blastBoost);
                        } else if (scan != null) {
                            scan.hit(1, getTeam());
                        }
                        finish((byte) 0, false);
                    }
                }
                break;
            case 19:
                // Kind 19 has no age; it flies until a step fails, then finishes and calls
                // explode(1).
                moveInDirection(direction);
                if (!getMoving()) { // Obstruction encountered
                    finish((byte) 0, true);
                    explode(1);
                }
                break;
            }
        }
        
        // tick drops the mover and clears its cells when this is false.
        return alive;
    }
    
    /**
     * A cell is free only when its index is non-negative, it has no occupant, its stamp is above
     * the limit and it has no attached kind 2 or 3. Indexes past the end are not rejected here.
     */
    public static boolean isFreeTile(int index) {
        if (index < 0) {
            return false;
        }
        
        if (Actor.tiles[index].occupant != null) {
            return false;
        }

        if (Actor.tiles[index].stamp <= GameCanvas.getStampLimit()) {
            return false;
        }
        
        // Other attachments, such as pickups and the kind 8 from spawnChild, do not block.
        if (Actor.tiles[index].attached != null &&
            (Actor.tiles[index].attached.getKind() == 2 || Actor.tiles[index].attached.getKind() == 3)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * This tries to start one step in testDirection and sets moving. It returns the actor in the
     * way, or null. An unknown direction does nothing.
     */
    public Actor moveInDirection(byte testDirection) {
        // Cleared first, so after the call getMoving tells whether this attempt started a step.
        moving = false;
        Actor scan = null;
        int tileDelta = 0;
        int xDelta = 0;
        int yDelta = 0;
        // The first quarter of a 16 px step, or half for kinds 7 and 19, is taken here and the
        // rest in tryAdvance.
        int newXDelta = 4;
        int newYDelta = 4;
        
        if (getKind() == 7 || getKind() == 19) {
            newXDelta = 8;
            newYDelta = 8;
        }
        
        // A row is 12 cells, so a step down from cell 30 goes to 42.
        switch (testDirection) {
        case 0:
            tileDelta = 12;
            yDelta = newYDelta;
            break;
        case 6:
            tileDelta = 1;
            xDelta = newXDelta;
            break;
        case 9:
            tileDelta = -12;
            yDelta = -newYDelta;
            break;
        case 3:
            tileDelta = -1;
            xDelta = -newXDelta;
            break;
        }
        
        // An unknown direction leaves every delta at 0, so nothing happens and null comes back.
        if (xDelta != 0 || yDelta != 0) { // Waste of time if we're not actually advancing
            switch (getKind()) {
            case 7:
            // Kinds 7 and 19 never turn here; an occupant or a kind 2 or 3 attachment stops them,
            // other attachments let them through, and so does nothing at or below the stamp limit.
            case 19:
                // The neighbour index must be a valid cell; this path does not reject negative
                // indexes the way isFreeTile does.
                Cell obstruction = Actor.tiles[tileIndex + tileDelta];
                
                if (obstruction.stamp > GameCanvas.getStampLimit()) {
                    if (obstruction.occupant != null) {
                        scan = obstruction.occupant;
                    } else if (obstruction.attached != null) {
                        if (obstruction.attached.getKind() == 2 ||
                            obstruction.attached.getKind() == 3) {
                            scan = obstruction.attached;
                        } else {
                            moving = true;
                        }
                    } else {
                        moving = true;
                    }
                }
                
                break;
            default:
                // Every other kind uses isFreeTile.
                if (isFreeTile(tileIndex + tileDelta)) {
                    moving = true;
                }
                
                // Other kinds turn even when blocked, so a failed attempt still changes the facing
                // and the sprite frame.
                if (direction != testDirection) {
                    direction = testDirection;
                    sprite.setFrameOffset(direction);
                }
                break;
            }

            // The first part of the slide happens now, and the cell index moves at once.
            if (moving) {
                sprite.advanceFrame();
                posX += xDelta;
                posY += yDelta;
                // Occupancy moves when the step starts, so the destination cell stays reserved for
                // the whole slide and no other walker can enter it.
                Actor.tiles[tileIndex].occupant = null;
                tileIndex += tileDelta;
                Actor.tiles[tileIndex].occupant = this;

                // Pickups fire as soon as the cell is claimed, before the slide finishes.
                if (getKind() == 1) { // Check for any triggers
                    if (Actor.tiles[tileIndex].attached != null) {
                        switch (Actor.tiles[tileIndex].attached.getKind()) {
                        case 10:                            
                            // In direct levels the kind 10 ends the level at once; otherwise it
                            // opens the door at the top: cells 2 and 3 in row 0 and 14 and 15 in
                            // row 1 get stamps 14, 15, 16 and 19, and the background is redrawn.
                            if (GameCanvas.isDirectExit()) {
                                GameCanvas.exitLevel();
                            } else {
                                Actor.tiles[2].stamp = 14;
                                Actor.tiles[3].stamp = 15;
                                Actor.tiles[14].stamp = 16;
                                Actor.tiles[15].stamp = 19;
                                GameCanvas.openExit();
                            }
                            break;
                        case 14:
                            // Capped at 3 however many are taken.
                            if (GameCanvas.blastBoost < 3) {
                                ++GameCanvas.blastBoost;
                            }

                            break;
                        case 15:
                            // range is what the HUD shows as HP.
                            range += 3;
                            GameCanvas.rangeBoosts++;
                            break;
                        case 16:
                            GameCanvas.bulletBonus++;
                            break;
                        case 18:
                            GameCanvas.collectedCount++;
                            break;
                        }

                        // Every attachment the walker steps on is finished, including kinds the
                        // switch ignores.
                        Actor.tiles[tileIndex].attached.finish(getKind(), false);
                    }
                    // Cell 14 gets stamp 16 when the door opens, so stepping onto it ends the
                    // level; a respawn onto cell 14 sets tileIndex in update and does not pass
                    // through here.
                    if (!GameCanvas.isDirectExit() && Actor.tiles[tileIndex].stamp == 16) {
                        GameCanvas.exitLevel();
                    }
                }
            } else {
                // This overwrites any earlier find, so the caller only gets an occupant, or null
                // when terrain or an attachment blocks.
                scan = Actor.tiles[tileIndex + tileDelta].occupant;
            }
        }

        return scan;
    }

    /**
     * The child starts 8 px into the next cell and then slides the other 8 px. Example: a shooter
     * at x=48 facing right places the child at x=56 in tileIndex+1, and one slide brings it to
     * x=64.
     */
    public void splitAndMove(byte newKind) {
        // moveDelay also counts down in update, so when both run the cooldown after a shot shrinks
        // twice as fast.
        if (moveDelay > 0) {
            --moveDelay;
        } else {
            // The child's position and cell start as the shooter's and are moved one step ahead
            // below.
            int newXPos = posX;
            int newYPos = posY;
            int newTileIndex = -1;
            boolean detonate = true;
            boolean makeChild = false;
            
            // Kind 7 children that would leave the board finish without detonating.
            if (newKind == 7) {
                detonate = false;
            }
            
            switch (direction) {
            case 0:
                // At the board edge there is no cell ahead, so the caller itself is finished and
                // no child is made.
                if (posY < 192) {
                    newYPos = posY + 8;
                    newTileIndex = tileIndex + 12;
                } else {
                    finish((byte) 0, detonate);
                }
                break;
            case 6:
                // 176 is the x of the last column, 11 * 16, and 192 above is the y of row 12, the
                // last of 13.
                if (posX < 176) {
                    newXPos = posX + 8;
                    newTileIndex = tileIndex + 1;
                } else {
                    finish((byte) 0, detonate);
                }
                break;
            case 9:
                if (posY > 0) {
                    newYPos = posY - 8;
                    newTileIndex = tileIndex - 12;
                } else {
                    finish((byte) 0, detonate);
                }
                break;
            case 3:
                if (posX > 0) {
                    newXPos = posX - 8;
                    newTileIndex = tileIndex - 1;
                } else {
                    finish((byte) 0, detonate);
                }
                break;
            }

            if (newTileIndex != -1) {
                makeChild = true;
                
                // An occupant right ahead is hit at once, with the shooter's kind as the team, and
                // no child is made; this sets no cooldown.
                if (Actor.tiles[newTileIndex].occupant != null) {
                    Actor.tiles[newTileIndex].occupant.hit(1, getKind());
                    makeChild = false;
                } else if (Actor.tiles[newTileIndex].attached != null) {
                    switch (Actor.tiles[newTileIndex].attached.getKind()) {
                    case 2:
                    case 3:
                        makeChild = false;
                    }
                }
                
                // A wall or closed door ahead also stops the child; only a child actually made
                // starts the 2-update cooldown.
                if (makeChild && Actor.tiles[newTileIndex].stamp > GameCanvas.getStampLimit()) { // Split!
                    Mover child = new Mover(newKind, GameCanvas.getTiles());
                    child.setPosition(newXPos, newYPos);
                    child.setTileIndex(newTileIndex);
                    child.direction = getDirection();
                    child.setDirty(true);
                    // Set moving, so the child's first update slides the other 8 px through
                    // tryAdvance.
                    child.setMoving(true);
                    // The team is the shooter's kind; a kind 7's update checks for team 1 to
                    // choose the blast.
                    child.setTeam(getKind());
                    GameCanvas.addWalker(child);
                    
                    if (getKind() == 1) {
                        // Shots from kind 1 last 3 + bulletBonus steps; all others last 3.
                        child.setAge(3 + GameCanvas.bulletBonus);
                    } else {
                        child.setAge(3);
                    }
                    // Claiming the cell at once makes the child block the next mover before its
                    // first slide.
                    Actor.tiles[newTileIndex].occupant = child;
                    moveDelay = 2;
                }
            }
        }
    }
    
    public void spawnChild(byte newKind) {
        // Each cell holds only one attached actor, and spawnDelay enforces a 15-update cooldown.
        if (spawnDelay == 0 && Actor.tiles[tileIndex].attached == null) {
            // The child is attached, not an occupant, so isFreeTile still lets movers onto its
            // cell.
            Actor child = new Actor(newKind, GameCanvas.getTiles());
            Actor.tiles[tileIndex].attached = child;
            child.setPosition(posX, posY);
            child.setTileIndex(tileIndex);
            // The team is the dropper's kind, as for shots.
            child.setTeam(getKind());
            GameCanvas.addActor(child);
            spawnDelay = 15;
        }
    }
    
    /**
     * Keeps the sprite's frame offset equal to the direction code, as moveInDirection does on a
     * turn.
     */
    protected void setDirection(byte newDirection) {
        direction = newDirection;
        sprite.setFrameOffset(newDirection);
    }
    
    public byte getDirection() {
        return direction;
    }
    
    /**
     * Lets a new child start mid-slide.
     */
    protected void setMoving(boolean isMoving) {
        moving = isMoving;
    }
    
    public boolean getMoving() {
        return moving;
    }
}
