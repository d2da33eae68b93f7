/**
 * On each update, counts down spawnDelay and moveDelay, and only when tryAdvance returns false
 * either decrements age or chooses a new action. The target direction follows the larger axis gap
 * to the player (3 if the player is left, 6 right, 9 if its Y is smaller, else 0; ties go
 * vertical), and sqR is the squared distance, so 1024 means within 32. GameCanvas.getTimer()
 * selects the branch for kinds 4 and 5, and several branches set age, which later failed
 * tryAdvance calls count down. A blocked move scans from the reverse facing in steps of 3, so
 * facing 3 tries 6, 9, then 0.
 */
public class Chaser extends Mover {
    public Chaser(byte kind, TileSheet map) {
        super(kind, map);
    }
    
    public boolean update() {
        if (spawnDelay > 0) {
            --spawnDelay;
        }
        if (moveDelay > 0) {
            --moveDelay;
        }
        if (!tryAdvance()) {
            if (age > 0) {
                --age;
            } else {
                int dx = GameCanvas.getPlayerX() - posX;
                int dy = GameCanvas.getPlayerY() - posY;
                int newDirection = 0;
                int sqR = (dx * dx) + (dy * dy);

                if ((dx * dx) > (dy * dy)) {
                    if (GameCanvas.getPlayerX() < posX) {
                        newDirection = 3;
                    } else {
                        newDirection = 6;
                    }
                } else {
                    if (GameCanvas.getPlayerY() < posY) {
                        newDirection = 9;
                    } else {
                        newDirection = 0;
                    }
                }                

                int timer = GameCanvas.getTimer();

                switch (getKind()) {
                    case 4:
                        if (timer <= 6 && sqR <= 1024 && posX > 64 && posY > 64) {
                            setDirection((byte)newDirection);
                            splitAndMove((byte) 7);
                            age = 3;
                        } else if (timer <= 6) {
                            moveInDirection(getDirection());                            
                            
                            if (!getMoving()) { // Couldn't advance in current direction
                                byte scanDirection = -1;
                                byte lastDirection = getDirection();

                                switch (getDirection()) {
                                    case 0:
                                        scanDirection = 9;
                                        break;
                                    case 3:
                                        scanDirection = 6;
                                        break;
                                    case 6:
                                        scanDirection = 3;
                                        break;
                                    case 9:
                                        scanDirection = 0;
                                        break;
                                }

                                while (scanDirection != lastDirection) {
                                    moveInDirection(scanDirection);

                                    if (getMoving()) { // Found one we can use
                                        break;
                                    }
                                    scanDirection += 3;
                                    if (scanDirection > 9) {
                                        scanDirection = 0;
                                    }
                                }
                            }

                            age = 2;
                        } else if (timer <= 10) {
                            if (timer == 7) {
                                setDirection((byte) 9);
                            } else if (timer == 8) {
                                setDirection((byte) 0);
                            } else if (timer == 9) {
                                setDirection((byte) 3);
                            } else if (timer == 10) {
                                setDirection((byte) 6);
                            }
                        } else {
                            age = 6;
                        }
                        break;
                    case 5:
                        if (sqR <= 1024 && timer <= 5 && spawnDelay == 0 && posX > 64 && posY > 64) {
                            spawnChild((byte) 13);
                        } else if (sqR <= 5000 && timer <= 5  && posX > 64 && posY > 64) {
                            setDirection((byte)newDirection);
                            sprite.setFrameOffset(newDirection);
                            splitAndMove((byte) 7);
                            age = 10;
                        } else if (timer <= 6) {
                            if (getDirection() != newDirection) {
                                setDirection((byte)newDirection);
                                age = 4;
                            } else {
                                moveInDirection(getDirection());
                            }
                        } else if (timer <= 10) {
                            moveInDirection(getDirection());
                            
                            if (!getMoving()) { // Couldn't advance in current direction
                                byte scanDirection = -1;
                                byte lastDirection = getDirection();

                                switch (getDirection()) {
                                    case 0:
                                        scanDirection = 9;
                                        break;
                                    case 3:
                                        scanDirection = 6;
                                        break;
                                    case 6:
                                        scanDirection = 3;
                                        break;
                                    case 9:
                                        scanDirection = 0;
                                        break;
                                }

                                while (scanDirection != lastDirection) {
                                    moveInDirection(scanDirection);

                                    if (getMoving()) { // Found one we can use
                                        break;
                                    }
                                    scanDirection += 3;
                                    if (scanDirection > 9) {
                                        scanDirection = 0;
                                    }
                                }
                            }

                            age = 1;
                        } else if (timer <= 14) {
                            if (timer == 11) {
                                setDirection((byte) 9);
                            } else if (timer == 12) {
                                setDirection((byte) 0);
                            } else if (timer == 13) {
                                setDirection((byte) 3);
                            } else if (timer == 14) {
                                setDirection((byte) 6);
                            }
                        } else {
                            age = 5;
                        }
                        break;
                }                
            }
        }

        return alive;
    }
}
