/*
 * Drives the player on a grid of 20-pixel tiles. onKeyPressed picks a direction, a numbered state
 * and an animation. update() runs once per tick: it checks for ground below, steps the player 5
 * pixels, rewrites the tiles passed through and advances the animation. paint draws the shared
 * Level animation at the player's position minus the Level scroll. Position is kept in pixels in x
 * and y, and tile lookups divide by 20 to index level.tiles[row][col] and level.types[row][col].
 * States 15 to 18 lock out key input and the ground check; in state 15, autoMove jumps a whole
 * tile at a time along pipe tiles, steered by nextMode.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every effect lands directly on the Level it is given: tiles, scroll offsets, gate flags, lives,
 * the sprite list and the shared animations. Apart from isClear, it calls no Level method.
 */
public final class Player {
    /**
     * The player has no sprite of its own; all drawing and frame stepping go through level.anim.
     */
    Level level;
    /**
     * x and y are pixel coordinates of the tile corner; x/20 is the column and y/20 the row. They
     * sit on multiples of 20 between moves and on multiples of 5 during a move.
     */
    int x;
    int y;
    /**
     * 1 is up, 2 down, 3 left and 4 right, matching how stepMove changes y and x. 0 means no move;
     * update sets it when four steps finish while moving is false.
     */
    int direction;
    /**
     * Read only by autoMove in state 15. Values 5 to 16 encode a heading through pipe tiles: 5, 7
     * and 13 look left, 6, 8 and 9 look right, 10, 12 and 14 look down, and 11, 15 and 16 look up.
     * Values 1 to 4 only try to leave.
     */
    int nextMode;
    /**
     * Key input and advanceMove produce states 0 to 8, 16 and 19. States 15 to 18 block key input
     * and the ground check in update. paint draws only states 0 to 8 and 15 to 19.
     */
    int state;
    /**
     * Drops by one each time state 17 reaches animation frame 11; when it reaches 0 the player
     * switches to state 18.
     */
    int hitsLeft;
    /**
     * Spent one at a time by the action key when it starts state 16; with 0 left, that branch does
     * nothing.
     */
    int charges;
    int startPos;
    int lastPos;
    /**
     * Counts entries into cells holding tile 32. The entered cell is then overwritten with 100, so
     * each such cell is counted once.
     */
    int rescued;
    /**
     * Counts how many times state 2 or 3 has seen animation frame index 5; it is reset to 0
     * whenever those states are entered.
     */
    int frame;
    /**
     * Added to the tile corner when drawing, so the animation is placed at (x+12, y+14) before
     * scrolling, with a further 2-pixel nudge in some states.
     */
    int spriteOffsetX = 12;
    int spriteOffsetY = 14;
    /**
     * Set by onKeyPressed when an input is accepted and cleared by advanceMove. update reads it to
     * choose between continuing states (0, 1, 5, 6) and their stopping forms (2, 3), and to decide
     * whether direction survives the end of a tile.
     */
    boolean moving;
    /**
     * Remembers whether the last ground check found a nonzero tile below, so the transitions in
     * update fire once per change and not on every tick.
     */
    boolean blocked;
    /**
     * Counts 5-pixel steps in the current tile move, from 0 to 4. update resets it at 4, which is
     * exactly 20 pixels or one tile.
     */
    int moveSteps = 0;
    /**
     * Tick counter for autoMove: each branch acts on the call where it passes 3, that is the
     * fourth, and then resets it to 0.
     */
    int waitTicks;
    public String pmTag;

    /**
     * Starts with 3 hits, no rescues and standing state 4 on animation (0, 0). x and y stay 0
     * until setPosition is called.
     */
    public Player(Level level, int charges, int startPos) {
        this.level = level;
        this.hitsLeft = 3;
        this.rescued = 0;
        this.charges = charges;
        this.startPos = startPos;
        this.lastPos = startPos;
        this.state = 4;
        this.level.anim.setAnimation(0, 0);
    }

    /**
     * Converts a tile column and row into pixels: (3, 2) gives x=60, y=40. Scroll, moveSteps and
     * state are not touched, so call it when no move is in progress.
     */
    public final void setPosition(int col, int row) {
        this.x = col * 20;
        this.y = row * 20;
    }

    /**
     * Screen position is tile corner plus sprite offset minus level scroll. Example: state 0 at
     * x=40 with scrollX=20 draws at 40+12-2-20 = 30 horizontally.
     */
    public final void paint(Graphics graphics) {
        // States 0, 2 and 5 are drawn 2 pixels left of the base offset and states 1, 3 and 6 two
        // pixels right. States 4, 7, 8 and 15 to 19 use the base offset.
        switch (this.state) {
            case 0:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX - 2) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 1:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX + 2) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 2:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX - 2) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 3:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX + 2) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 4:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 5:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX - 2) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 6:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX + 2) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 7:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 8:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 15:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 16:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 17:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 18:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            case 19:
                this.level.anim.draw(graphics, (this.x + this.spriteOffsetX) - this.level.scrollX, (this.y + this.spriteOffsetY) - this.level.scrollY);
                return;
            // States 9 to 14, or any other value, draw nothing for the player this frame.
            default:
                return;
        }
    }

    // mode 0: the tile above is not a solid tile; 20 is the tile size in pixels
    private boolean canMoveUp(int px, int py, int mode) {
        // Only mode 0 is handled; any other mode returns false.
        boolean result = false;
        if (mode == 0) {
            // Rounds a mid-move y up to the next tile boundary, so the test keeps aiming at the
            // cell the upward move started toward. Example: y=55 becomes 60 and row 2 is tested,
            // the same row tested at the start of the move from y=60.
            if (py % 20 != 0) {
                py = (py + 20) - (py % 20);
            }
            // The blocking codes are 1 to 4, 11 to 24, 31, 40 to 49, 53 to 55 and 90. Any other
            // value, 0 included, lets the move go ahead. canMoveDown, canMoveLeft and canMoveRight
            // repeat the same set, so a change here must be copied to all four.
            if (this.level.tiles[(py / 20) - 1][px / 20] != 1 && this.level.tiles[(py / 20) - 1][px / 20] != 2 && this.level.tiles[(py / 20) - 1][px / 20] != 3 && this.level.tiles[(py / 20) - 1][px / 20] != 4 && this.level.tiles[(py / 20) - 1][px / 20] != 11 && this.level.tiles[(py / 20) - 1][px / 20] != 12 && this.level.tiles[(py / 20) - 1][px / 20] != 13 && this.level.tiles[(py / 20) - 1][px / 20] != 14 && this.level.tiles[(py / 20) - 1][px / 20] != 15 && this.level.tiles[(py / 20) - 1][px / 20] != 16 && this.level.tiles[(py / 20) - 1][px / 20] != 17 && this.level.tiles[(py / 20) - 1][px / 20] != 18 && this.level.tiles[(py / 20) - 1][px / 20] != 31 && this.level.tiles[(py / 20) - 1][px / 20] != 40 && this.level.tiles[(py / 20) - 1][px / 20] != 41 && this.level.tiles[(py / 20) - 1][px / 20] != 42 && this.level.tiles[(py / 20) - 1][px / 20] != 43 && this.level.tiles[(py / 20) - 1][px / 20] != 44 && this.level.tiles[(py / 20) - 1][px / 20] != 45 && this.level.tiles[(py / 20) - 1][px / 20] != 46 && this.level.tiles[(py / 20) - 1][px / 20] != 47 && this.level.tiles[(py / 20) - 1][px / 20] != 48 && this.level.tiles[(py / 20) - 1][px / 20] != 49 && this.level.tiles[(py / 20) - 1][px / 20] != 90 && this.level.tiles[(py / 20) - 1][px / 20] != 19 && this.level.tiles[(py / 20) - 1][px / 20] != 20 && this.level.tiles[(py / 20) - 1][px / 20] != 21 && this.level.tiles[(py / 20) - 1][px / 20] != 22 && this.level.tiles[(py / 20) - 1][px / 20] != 23 && this.level.tiles[(py / 20) - 1][px / 20] != 24 && this.level.tiles[(py / 20) - 1][px / 20] != 53 && this.level.tiles[(py / 20) - 1][px / 20] != 54 && this.level.tiles[(py / 20) - 1][px / 20] != 55) {
                result = true;
            }
        }
        return result;
    }

    // mode 0: the tile below is not solid; mode 1: the tile below is empty (falling)
    private boolean canMoveDown(int px, int py, int mode) {
        boolean result = false;
        // Mode 0 does not round: integer division truncates a mid-move y to the start row, so
        // row+1 is still the target. Example: a move from y=40 at y=45 gives row 2 and tests row
        // 3.
        if (mode == 0 && this.level.tiles[(py / 20) + 1][px / 20] != 1 && this.level.tiles[(py / 20) + 1][px / 20] != 2 && this.level.tiles[(py / 20) + 1][px / 20] != 3 && this.level.tiles[(py / 20) + 1][px / 20] != 4 && this.level.tiles[(py / 20) + 1][px / 20] != 11 && this.level.tiles[(py / 20) + 1][px / 20] != 12 && this.level.tiles[(py / 20) + 1][px / 20] != 13 && this.level.tiles[(py / 20) + 1][px / 20] != 14 && this.level.tiles[(py / 20) + 1][px / 20] != 15 && this.level.tiles[(py / 20) + 1][px / 20] != 16 && this.level.tiles[(py / 20) + 1][px / 20] != 17 && this.level.tiles[(py / 20) + 1][px / 20] != 18 && this.level.tiles[(py / 20) + 1][px / 20] != 31 && this.level.tiles[(py / 20) + 1][px / 20] != 40 && this.level.tiles[(py / 20) + 1][px / 20] != 41 && this.level.tiles[(py / 20) + 1][px / 20] != 42 && this.level.tiles[(py / 20) + 1][px / 20] != 43 && this.level.tiles[(py / 20) + 1][px / 20] != 44 && this.level.tiles[(py / 20) + 1][px / 20] != 45 && this.level.tiles[(py / 20) + 1][px / 20] != 46 && this.level.tiles[(py / 20) + 1][px / 20] != 47 && this.level.tiles[(py / 20) + 1][px / 20] != 48 && this.level.tiles[(py / 20) + 1][px / 20] != 49 && this.level.tiles[(py / 20) + 1][px / 20] != 90 && this.level.tiles[(py / 20) + 1][px / 20] != 19 && this.level.tiles[(py / 20) + 1][px / 20] != 20 && this.level.tiles[(py / 20) + 1][px / 20] != 21 && this.level.tiles[(py / 20) + 1][px / 20] != 22 && this.level.tiles[(py / 20) + 1][px / 20] != 23 && this.level.tiles[(py / 20) + 1][px / 20] != 24 && this.level.tiles[(py / 20) + 1][px / 20] != 53 && this.level.tiles[(py / 20) + 1][px / 20] != 54 && this.level.tiles[(py / 20) + 1][px / 20] != 55) {
            result = true;
        }
        if (mode == 1) {
            // Mode 1 rounds y up and is true only for tile 0. update uses it as its ground check,
            // so any nonzero code, not just a blocking one, counts as standing on something.
            if (py % 20 != 0) {
                py = (py + 20) - (py % 20);
            }
            if (this.level.tiles[(py / 20) + 1][px / 20] == 0) {
                result = true;
            }
        }
        return result;
    }

    private boolean canMoveLeft(int px, int py, int mode) {
        boolean result = false;
        // x of 0 is the left edge of the map, where there is no column to test, so the result is
        // false in both modes.
        if (px > 0) {
            if (mode == 0) {
                // Same rounding as canMoveUp: x=35 becomes 40 and column 1 is tested, the column
                // entered from x=40.
                if (px % 20 != 0) {
                    px = (px + 20) - (px % 20);
                }
                if (this.level.tiles[py / 20][(px / 20) - 1] != 1 && this.level.tiles[py / 20][(px / 20) - 1] != 2 && this.level.tiles[py / 20][(px / 20) - 1] != 3 && this.level.tiles[py / 20][(px / 20) - 1] != 4 && this.level.tiles[py / 20][(px / 20) - 1] != 11 && this.level.tiles[py / 20][(px / 20) - 1] != 12 && this.level.tiles[py / 20][(px / 20) - 1] != 13 && this.level.tiles[py / 20][(px / 20) - 1] != 14 && this.level.tiles[py / 20][(px / 20) - 1] != 15 && this.level.tiles[py / 20][(px / 20) - 1] != 17 && this.level.tiles[py / 20][(px / 20) - 1] != 16 && this.level.tiles[py / 20][(px / 20) - 1] != 18 && this.level.tiles[py / 20][(px / 20) - 1] != 31 && this.level.tiles[py / 20][(px / 20) - 1] != 40 && this.level.tiles[py / 20][(px / 20) - 1] != 41 && this.level.tiles[py / 20][(px / 20) - 1] != 42 && this.level.tiles[py / 20][(px / 20) - 1] != 43 && this.level.tiles[py / 20][(px / 20) - 1] != 44 && this.level.tiles[py / 20][(px / 20) - 1] != 45 && this.level.tiles[py / 20][(px / 20) - 1] != 46 && this.level.tiles[py / 20][(px / 20) - 1] != 47 && this.level.tiles[py / 20][(px / 20) - 1] != 48 && this.level.tiles[py / 20][(px / 20) - 1] != 49 && this.level.tiles[py / 20][(px / 20) - 1] != 90 && this.level.tiles[py / 20][(px / 20) - 1] != 19 && this.level.tiles[py / 20][(px / 20) - 1] != 20 && this.level.tiles[py / 20][(px / 20) - 1] != 21 && this.level.tiles[py / 20][(px / 20) - 1] != 22 && this.level.tiles[py / 20][(px / 20) - 1] != 23 && this.level.tiles[py / 20][(px / 20) - 1] != 24 && this.level.tiles[py / 20][(px / 20) - 1] != 53 && this.level.tiles[py / 20][(px / 20) - 1] != 54 && this.level.tiles[py / 20][(px / 20) - 1] != 55) {
                    result = true;
                }
            } else if (mode == 1) {
                // Mode 1 rounds x down to the column being entered and is true when the tile under
                // that column is 0. advanceMove uses it to decide whether a left move keeps the
                // open-below state 5.
                if (px % 20 != 0) {
                    px -= px % 20;
                }
                if (this.level.tiles[(py / 20) + 1][px / 20] == 0) {
                    result = true;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    private boolean canMoveRight(int px, int py, int mode) {
        boolean result = false;
        // Mode 0 needs no rounding: x/20 truncates to the start column mid-move, so column+1 is
        // still the target. Example: a move from x=40 at x=45 tests column 3.
        if (mode == 0) {
            if (this.level.tiles[py / 20][(px / 20) + 1] != 1 && this.level.tiles[py / 20][(px / 20) + 1] != 2 && this.level.tiles[py / 20][(px / 20) + 1] != 3 && this.level.tiles[py / 20][(px / 20) + 1] != 4 && this.level.tiles[py / 20][(px / 20) + 1] != 11 && this.level.tiles[py / 20][(px / 20) + 1] != 12 && this.level.tiles[py / 20][(px / 20) + 1] != 13 && this.level.tiles[py / 20][(px / 20) + 1] != 14 && this.level.tiles[py / 20][(px / 20) + 1] != 15 && this.level.tiles[py / 20][(px / 20) + 1] != 17 && this.level.tiles[py / 20][(px / 20) + 1] != 16 && this.level.tiles[py / 20][(px / 20) + 1] != 18 && this.level.tiles[py / 20][(px / 20) + 1] != 31 && this.level.tiles[py / 20][(px / 20) + 1] != 40 && this.level.tiles[py / 20][(px / 20) + 1] != 41 && this.level.tiles[py / 20][(px / 20) + 1] != 42 && this.level.tiles[py / 20][(px / 20) + 1] != 43 && this.level.tiles[py / 20][(px / 20) + 1] != 44 && this.level.tiles[py / 20][(px / 20) + 1] != 45 && this.level.tiles[py / 20][(px / 20) + 1] != 46 && this.level.tiles[py / 20][(px / 20) + 1] != 47 && this.level.tiles[py / 20][(px / 20) + 1] != 48 && this.level.tiles[py / 20][(px / 20) + 1] != 49 && this.level.tiles[py / 20][(px / 20) + 1] != 90 && this.level.tiles[py / 20][(px / 20) + 1] != 19 && this.level.tiles[py / 20][(px / 20) + 1] != 20 && this.level.tiles[py / 20][(px / 20) + 1] != 21 && this.level.tiles[py / 20][(px / 20) + 1] != 22 && this.level.tiles[py / 20][(px / 20) + 1] != 23 && this.level.tiles[py / 20][(px / 20) + 1] != 24 && this.level.tiles[py / 20][(px / 20) + 1] != 53 && this.level.tiles[py / 20][(px / 20) + 1] != 54 && this.level.tiles[py / 20][(px / 20) + 1] != 55) {
                result = true;
            }
        } else if (mode == 1) {
            // Mode 1 rounds x up to the entered column and tests the tile under it for 0. At a
            // tile boundary that is the current column, so advanceMove's direction-2 call simply
            // tests the tile directly below.
            if (px % 20 != 0) {
                px = (px + 20) - (px % 20);
            }
            if (this.level.tiles[(py / 20) + 1][px / 20] == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Turns one key code into a direction, a state and an animation, and sets moving; the actual
     * motion happens later in update(). 50, 56, 52, 54 and 53 are the MIDP keypad codes for digits
     * 2, 8, 4, 6 and 5, and the values 1 to 5 are accepted alongside them.
     */
    public final void onKeyPressed(int key) {
        // No input is taken in states 15 to 18, so those sequences run to their own end.
        if (this.state == 16 || this.state == 17 || this.state == 18 || this.state == 15) {
            return;
        }
        if (key == 50 || key == 1) {
            // Directions are accepted only at a tile boundary (moveSteps 0), which keeps x and y
            // on the 20-pixel grid. A press during a move is dropped, not queued.
            if (this.moveSteps == 0) {
                this.direction = 1;
                this.state = 7;
                this.level.anim.setAnimation(8, 0);
                this.moving = true;
                return;
            }
            return;
        }
        if (key == 56 || key == 2) {
            if (this.moveSteps == 0) {
                this.direction = 2;
                this.state = 8;
                this.level.anim.setAnimation(7, 0);
                this.moving = true;
                return;
            }
            return;
        }
        if (key == 52 || key == 3) {
            if (this.moveSteps == 0) {
                this.direction = 3;
                // Left chooses state 0 when both the tile under the left neighbour and the tile
                // under the player are nonzero, and the open-below state 5 otherwise. Right
                // applies the same rule with the right neighbour.
                if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) - 1] != 0 && this.level.tiles[(this.y / 20) + 1][this.x / 20] != 0) {
                    this.state = 0;
                    this.level.anim.setAnimation(3, 0);
                } else {
                    this.state = 5;
                    this.level.anim.setAnimation(5, 0);
                }
                this.moving = true;
                return;
            }
            return;
        }
        if (key == 54 || key == 4) {
            if (this.moveSteps == 0) {
                this.direction = 4;
                if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) + 1] != 0 && this.level.tiles[(this.y / 20) + 1][this.x / 20] != 0) {
                    this.state = 1;
                    this.level.anim.setAnimation(4, 0);
                } else {
                    this.state = 6;
                    this.level.anim.setAnimation(6, 0);
                }
                this.moving = true;
                return;
            }
            return;
        }
        // The action key tries a gate switch first, then the charge action. The switch codes 50,
        // 51 and 52 are read from types, not tiles, and are tied to gateA, gateB and gateC; a
        // switch whose flag is already true falls through to the charge check.
        if ((key == 53 || key == 5) && this.moveSteps == 0) {
            if ((this.level.types[this.y / 20][this.x / 20] == 50 && !this.level.gateA) || (this.level.types[this.y / 20][this.x / 20] == 51 && !this.level.gateB)
                    || (this.level.types[this.y / 20][this.x / 20] == 52 && !this.level.gateC)) {
                // The gate flag is not set here; state 19 sets it in updateAnimation when the
                // animation reaches frame 5.
                this.state = 19;
                this.level.anim.setAnimation(13, 0);
                this.moving = true;
                return;
            }
            // The charge action needs level.isClear to be false for the current row and column,
            // and at least one charge. The charge is spent on the press, while the Sprite is only
            // created when state 16 reaches frame 8.
            if (!this.level.isClear(this.y / 20, this.x / 20) && this.charges > 0) {
                this.state = 16;
                this.level.anim.setAnimation(9, 0);
                this.charges--;
                this.moving = true;
            }
        }
    }

    /**
     * Clears moving and settles the state that follows a move, from direction and the tile under
     * the player. It does nothing else in states 15 to 18, and direction 0 leaves the state as it
     * is.
     */
    public final void advanceMove() {
        this.moving = false;
        if (this.state == 16 || this.state == 17 || this.state == 18 || this.state == 15) {
            return;
        }
        if (this.direction == 4) {
            // A right move keeps the open-below state 6 only if it was already in 6 or 1 and the
            // tile below is 0. Otherwise stopping state 3 starts, and updateAnimation returns it
            // to state 4 after three passes of frame 5.
            if (canMoveDown(this.x, this.y, 1) && (this.state == 6 || this.state == 1)) {
                this.state = 6;
                this.level.anim.setAnimation(6, 0);
                return;
            } else {
                this.state = 3;
                this.level.anim.setAnimation(2, 0);
                this.frame = 0;
                return;
            }
        }
        if (this.direction == 3) {
            // Mirror of the right case, using states 5, 0 and 2 and the mode-1 test of
            // canMoveLeft.
            if (canMoveLeft(this.x, this.y, 1) && (this.state == 5 || this.state == 0)) {
                this.state = 5;
                this.level.anim.setAnimation(5, 0);
                return;
            } else {
                this.state = 2;
                this.level.anim.setAnimation(1, 0);
                this.frame = 0;
                return;
            }
        }
        if (this.direction == 2) {
            // Down continues in state 8 while the tile directly below is 0; otherwise the player
            // stands in state 4.
            if (canMoveRight(this.x, this.y, 1)) {
                this.state = 8;
                this.level.anim.setAnimation(7, 0);
                return;
            } else {
                this.state = 4;
                this.level.anim.setAnimation(0, 0);
                return;
            }
        }
        if (this.direction == 1) {
            // Up ends in state 7 when the tile below is 0; otherwise in standing state 4.
            if (this.level.tiles[(this.y / 20) + 1][this.x / 20] == 0) {
                this.state = 7;
                this.level.anim.setAnimation(8, 0);
            } else {
                this.state = 4;
                this.level.anim.setAnimation(0, 0);
            }
        }
    }

    // Clears the tile behind the player while moving and releases a gate switch left behind
    private void interactWithTile(int px, int py) {
        // update calls this right after stepMove, so moveSteps is 1 to 4 when a step was taken. It
        // is 0 only when no move is under way or the first step was blocked, and then no tile
        // changes.
        if (this.moveSteps == 0) {
            return;
        }
        // Each case rounds toward the cell being entered, rewrites that cell, then handles the
        // cell being left, one tile back against the direction.
        switch (this.direction) {
            case 1:
                // Moving up, y is rounded down: y=55 becomes 40, so row 2 is entered and row 3
                // below is the cell left behind.
                if (py % 20 != 0) {
                    py -= py % 20;
                }
                // Tile 32 adds to rescued. The next check overwrites it with 100, so the later
                // steps of the same move see 100 and do not count it again.
                if (this.level.tiles[py / 20][px / 20] == 32) {
                    this.rescued++;
                }
                // Codes 56, 57 and 58 are left in place; every other entered cell becomes 100 on
                // each step of the move.
                if (this.level.tiles[py / 20][px / 20] != 56 && this.level.tiles[py / 20][px / 20] != 57 && this.level.tiles[py / 20][px / 20] != 58) {
                    this.level.tiles[py / 20][px / 20] = 100;
                }
                // If the cell left behind is 56, 57 or 58, the cell is not erased. Instead its
                // gate flag is cleared, the Box at that cell goes back to frame 0 and animation
                // (0, 0), and every Entity whose kind is the matching switch code (50, 51 or 52)
                // gets animation (0, 0).
                if (this.level.tiles[(py / 20) + 1][px / 20] == 56) {
                    this.level.gateA = false;
                    // The Box is found by its col field matched against the row index and its row
                    // field against the column index.
                    for (int i = 0; i < this.level.actors.size(); i++) {
                        Box act = (Box) this.level.actors.elementAt(i);
                        if (act.col == (py / 20) + 1 && act.row == px / 20) {
                            act.frame = 0;
                            act.sprite.setAnimation(0, 0);
                        }
                    }
                    for (int i = 0; i < this.level.entities.size(); i++) {
                        Entity e = (Entity) this.level.entities.elementAt(i);
                        if (e.kind == 50) {
                            e.sprite.setAnimation(0, 0);
                        }
                    }
                    return;
                }
                if (this.level.tiles[(py / 20) + 1][px / 20] == 57) {
                    this.level.gateB = false;
                    for (int i = 0; i < this.level.actors.size(); i++) {
                        Box act = (Box) this.level.actors.elementAt(i);
                        if (act.col == (py / 20) + 1 && act.row == px / 20) {
                            act.frame = 0;
                            act.sprite.setAnimation(0, 0);
                        }
                    }
                    for (int i = 0; i < this.level.entities.size(); i++) {
                        Entity e = (Entity) this.level.entities.elementAt(i);
                        if (e.kind == 51) {
                            e.sprite.setAnimation(0, 0);
                        }
                    }
                    return;
                }
                if (this.level.tiles[(py / 20) + 1][px / 20] == 58) {
                    this.level.gateC = false;
                    for (int i = 0; i < this.level.actors.size(); i++) {
                        Box act = (Box) this.level.actors.elementAt(i);
                        if (act.col == (py / 20) + 1 && act.row == px / 20) {
                            act.frame = 0;
                            act.sprite.setAnimation(0, 0);
                        }
                    }
                    for (int i = 0; i < this.level.entities.size(); i++) {
                        Entity e = (Entity) this.level.entities.elementAt(i);
                        if (e.kind == 52) {
                            e.sprite.setAnimation(0, 0);
                        }
                    }
                    return;
                }
                // Any other cell left behind becomes 0, the value the movement and ground checks
                // treat as empty.
                this.level.tiles[(py / 20) + 1][px / 20] = 0;
                return;
            case 2:
                // Moving down, y is rounded up: y=45 becomes 60, so row 3 is entered and row 2
                // above is the cell left behind.
                if (py % 20 != 0) {
                    py = (py + 20) - (py % 20);
                }
                if (this.level.tiles[py / 20][px / 20] == 32) {
                    this.rescued++;
                }
                if (this.level.tiles[py / 20][px / 20] != 56 && this.level.tiles[py / 20][px / 20] != 57 && this.level.tiles[py / 20][px / 20] != 58) {
                    this.level.tiles[py / 20][px / 20] = 100;
                }
                if (this.level.tiles[(py / 20) - 1][px / 20] == 56) {
                    this.level.gateA = false;
                    for (int i = 0; i < this.level.actors.size(); i++) {
                        Box act = (Box) this.level.actors.elementAt(i);
                        if (act.col == (py / 20) - 1 && act.row == px / 20) {
                            act.frame = 0;
                            act.sprite.setAnimation(0, 0);
                        }
                    }
                    for (int i = 0; i < this.level.entities.size(); i++) {
                        Entity e = (Entity) this.level.entities.elementAt(i);
                        if (e.kind == 50) {
                            e.sprite.setAnimation(0, 0);
                        }
                    }
                    return;
                }
                if (this.level.tiles[(py / 20) - 1][px / 20] == 57) {
                    this.level.gateB = false;
                    for (int i = 0; i < this.level.actors.size(); i++) {
                        Box act = (Box) this.level.actors.elementAt(i);
                        if (act.col == (py / 20) - 1 && act.row == px / 20) {
                            act.frame = 0;
                            act.sprite.setAnimation(0, 0);
                        }
                    }
                    for (int i = 0; i < this.level.entities.size(); i++) {
                        Entity e = (Entity) this.level.entities.elementAt(i);
                        if (e.kind == 51) {
                            e.sprite.setAnimation(0, 0);
                        }
                    }
                    return;
                }
                if (this.level.tiles[(py / 20) - 1][px / 20] == 58) {
                    this.level.gateC = false;
                    for (int i = 0; i < this.level.actors.size(); i++) {
                        Box act = (Box) this.level.actors.elementAt(i);
                        if (act.col == (py / 20) - 1 && act.row == px / 20) {
                            act.frame = 0;
                            act.sprite.setAnimation(0, 0);
                        }
                    }
                    for (int i = 0; i < this.level.entities.size(); i++) {
                        Entity e = (Entity) this.level.entities.elementAt(i);
                        if (e.kind == 52) {
                            e.sprite.setAnimation(0, 0);
                        }
                    }
                    return;
                }
                this.level.tiles[(py / 20) - 1][px / 20] = 0;
                return;
            case 3:
                // Moving left, x is rounded down: x=55 becomes 40, so column 2 is entered and
                // column 3 to the right is the cell left behind.
                if (px % 20 != 0) {
                    px -= px % 20;
                }
                if (this.level.tiles[py / 20][px / 20] == 32) {
                    this.rescued++;
                }
                if (this.level.tiles[py / 20][px / 20] != 56 && this.level.tiles[py / 20][px / 20] != 57 && this.level.tiles[py / 20][px / 20] != 58) {
                    this.level.tiles[py / 20][px / 20] = 100;
                }
                if (this.level.tiles[py / 20][(px / 20) + 1] == 56) {
                    this.level.gateA = false;
                    for (int i = 0; i < this.level.actors.size(); i++) {
                        Box act = (Box) this.level.actors.elementAt(i);
                        if (act.col == py / 20 && act.row == (px / 20) + 1) {
                            act.frame = 0;
                            act.sprite.setAnimation(0, 0);
                        }
                    }
                    for (int i = 0; i < this.level.entities.size(); i++) {
                        Entity e = (Entity) this.level.entities.elementAt(i);
                        if (e.kind == 50) {
                            e.sprite.setAnimation(0, 0);
                        }
                    }
                    return;
                }
                if (this.level.tiles[py / 20][(px / 20) + 1] == 57) {
                    this.level.gateB = false;
                    for (int i = 0; i < this.level.actors.size(); i++) {
                        Box act = (Box) this.level.actors.elementAt(i);
                        if (act.col == py / 20 && act.row == (px / 20) + 1) {
                            act.frame = 0;
                            act.sprite.setAnimation(0, 0);
                        }
                    }
                    for (int i = 0; i < this.level.entities.size(); i++) {
                        Entity e = (Entity) this.level.entities.elementAt(i);
                        if (e.kind == 51) {
                            e.sprite.setAnimation(0, 0);
                        }
                    }
                    return;
                }
                if (this.level.tiles[py / 20][(px / 20) + 1] == 58) {
                    this.level.gateC = false;
                    for (int i = 0; i < this.level.actors.size(); i++) {
                        Box act = (Box) this.level.actors.elementAt(i);
                        if (act.col == py / 20 && act.row == (px / 20) + 1) {
                            act.frame = 0;
                            act.sprite.setAnimation(0, 0);
                        }
                    }
                    for (int i = 0; i < this.level.entities.size(); i++) {
                        Entity e = (Entity) this.level.entities.elementAt(i);
                        if (e.kind == 52) {
                            e.sprite.setAnimation(0, 0);
                        }
                    }
                    return;
                }
                this.level.tiles[py / 20][(px / 20) + 1] = 0;
                return;
            case 4:
                // Moving right, x is rounded up: x=45 becomes 60, so column 3 is entered and
                // column 2 to the left is the cell left behind.
                if (px % 20 != 0) {
                    px = (px + 20) - (px % 20);
                }
                if (this.level.tiles[py / 20][px / 20] == 32) {
                    this.rescued++;
                }
                if (this.level.tiles[py / 20][px / 20] != 56 && this.level.tiles[py / 20][px / 20] != 57 && this.level.tiles[py / 20][px / 20] != 58) {
                    this.level.tiles[py / 20][px / 20] = 100;
                }
                if (this.level.tiles[py / 20][(px / 20) - 1] == 56) {
                    this.level.gateA = false;
                    for (int i = 0; i < this.level.actors.size(); i++) {
                        Box act = (Box) this.level.actors.elementAt(i);
                        if (act.col == py / 20 && act.row == (px / 20) - 1) {
                            act.frame = 0;
                            act.sprite.setAnimation(0, 0);
                        }
                    }
                    for (int i = 0; i < this.level.entities.size(); i++) {
                        Entity e = (Entity) this.level.entities.elementAt(i);
                        if (e.kind == 50) {
                            e.sprite.setAnimation(0, 0);
                        }
                    }
                    return;
                }
                if (this.level.tiles[py / 20][(px / 20) - 1] == 57) {
                    this.level.gateB = false;
                    for (int i = 0; i < this.level.actors.size(); i++) {
                        Box act = (Box) this.level.actors.elementAt(i);
                        if (act.col == py / 20 && act.row == (px / 20) - 1) {
                            act.frame = 0;
                            act.sprite.setAnimation(0, 0);
                        }
                    }
                    for (int i = 0; i < this.level.entities.size(); i++) {
                        Entity e = (Entity) this.level.entities.elementAt(i);
                        if (e.kind == 51) {
                            e.sprite.setAnimation(0, 0);
                        }
                    }
                    return;
                }
                if (this.level.tiles[py / 20][(px / 20) - 1] == 58) {
                    this.level.gateC = false;
                    for (int i = 0; i < this.level.actors.size(); i++) {
                        Box act = (Box) this.level.actors.elementAt(i);
                        if (act.col == py / 20 && act.row == (px / 20) - 1) {
                            act.frame = 0;
                            act.sprite.setAnimation(0, 0);
                        }
                    }
                    for (int i = 0; i < this.level.entities.size(); i++) {
                        Entity e = (Entity) this.level.entities.elementAt(i);
                        if (e.kind == 52) {
                            e.sprite.setAnimation(0, 0);
                        }
                    }
                    return;
                }
                this.level.tiles[py / 20][(px / 20) - 1] = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Takes one 5-pixel step in the current direction when the mode-0 check allows it, counts it
     * in moveSteps, and scrolls the view 5 pixels when needed to keep the player away from the
     * edges. A blocked step changes nothing, so the move makes no progress until the way opens.
     */
    private void stepMove() {
        switch (this.direction) {
            case 1:
                if (canMoveUp(this.x, this.y, 0)) {
                    this.y -= 5;
                    this.moveSteps++;
                    // Scrolls up while the view is not at the top and the player is within 90
                    // pixels of its top edge. Example: y=100 with scrollY=15 gives 85, so scrollY
                    // becomes 10.
                    if (this.level.scrollY > 0 && this.y - this.level.scrollY <= 90) {
                        this.level.scrollY -= 5;
                        return;
                    }
                    return;
                }
                return;
            case 2:
                if (canMoveDown(this.x, this.y, 0)) {
                    this.y += 5;
                    this.moveSteps++;
                    // Scrolls down while scrollY+176 is below rows*20-5 and the player is at least
                    // 90 pixels down the view. With 15 rows the limit is 295: scrolling from 115
                    // reaches 120, where 296 is no longer below 295, so it stops.
                    if (this.level.scrollY + 176 < (this.level.rows * 20) - 5 && this.y - this.level.scrollY >= 90) {
                        this.level.scrollY += 5;
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (canMoveLeft(this.x, this.y, 0)) {
                    this.x -= 5;
                    this.moveSteps++;
                    // Horizontal scrolling works the same way with a 75-pixel threshold and the
                    // same 176-pixel view size.
                    if (this.level.scrollX > 0 && this.x - this.level.scrollX <= 75) {
                        this.level.scrollX -= 5;
                        return;
                    }
                    return;
                }
                return;
            case 4:
                if (canMoveRight(this.x, this.y, 0)) {
                    this.x += 5;
                    this.moveSteps++;
                    if (this.level.scrollX + 176 < (this.level.cols * 20) - 5 && this.x - this.level.scrollX >= 75) {
                        this.level.scrollX += 5;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Advances level.anim once per tick and, for states that end on a given frame index, makes the
     * move out of them. The frame is checked after update(), so each transition happens on the
     * tick that frame is reached.
     */
    private void updateAnimation() {
        switch (this.state) {
            case 0:
                this.level.anim.update();
                return;
            case 1:
                this.level.anim.update();
                return;
            case 2:
                this.level.anim.update();
                // States 2 and 3 return to standing state 4 once frame index 5 has been seen three
                // times, counted in frame.
                if (this.level.anim.frameIndex == 5) {
                    this.frame++;
                    if (this.frame == 3) {
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                        this.frame = 0;
                        return;
                    }
                    return;
                }
                return;
            case 3:
                this.level.anim.update();
                if (this.level.anim.frameIndex == 5) {
                    this.frame++;
                    if (this.frame == 3) {
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                        this.frame = 0;
                        return;
                    }
                    return;
                }
                return;
            case 4:
                this.level.anim.update();
                return;
            case 5:
                this.level.anim.update();
                return;
            case 6:
                this.level.anim.update();
                return;
            case 7:
                this.level.anim.update();
                return;
            case 8:
                this.level.anim.update();
                return;
            case 15:
                this.level.anim.update();
                return;
            case 16:
                this.level.anim.update();
                // At frame 8, state 16 chooses what follows: state 4 on a nonzero tile below,
                // otherwise the open-below state for the direction, with state 7 for up or no
                // direction. It then adds a new Sprite. Leaving state 16 here is what stops a
                // second Sprite being added on the next tick.
                if (this.level.anim.frameIndex == 8) {
                    if (this.level.tiles[(this.y / 20) + 1][this.x / 20] != 0) {
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                    } else if (this.direction == 2) {
                        this.state = 8;
                        this.level.anim.setAnimation(7, 0);
                    } else if (this.direction == 4) {
                        this.state = 6;
                        this.level.anim.setAnimation(6, 0);
                    } else if (this.direction == 3) {
                        this.state = 5;
                        this.level.anim.setAnimation(5, 0);
                    } else {
                        this.state = 7;
                        this.level.anim.setAnimation(8, 0);
                    }
                    // The Sprite gets the player's column and row, not pixels, with code 33, and
                    // is marked dirty once added to level.sprites.
                    Sprite bomb = new Sprite(this.level, this.x / 20, this.y / 20, 33, this.level.bombData, this.level.bmBomb);
                    this.level.sprites.addElement(bomb);
                    bomb.dirty = true;
                    return;
                }
                return;
            case 17:
                this.level.anim.update();
                // Frame 11 of state 17 costs one hit. Example: hitsLeft 1 drops to 0, is held at 0
                // and switches to state 18 with animation (11, 1). With hits still left, the
                // player resumes exactly as after state 16.
                if (this.level.anim.frameIndex == 11) {
                    this.hitsLeft--;
                    if (this.hitsLeft <= 0) {
                        this.hitsLeft = 0;
                        this.state = 18;
                        this.level.anim.setAnimation(11, 1);
                        return;
                    }
                    if (this.level.tiles[(this.y / 20) + 1][this.x / 20] != 0) {
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                        return;
                    } else if (this.direction == 2) {
                        this.state = 8;
                        this.level.anim.setAnimation(7, 0);
                        return;
                    } else if (this.direction == 4) {
                        this.state = 6;
                        this.level.anim.setAnimation(6, 0);
                        return;
                    } else if (this.direction == 3) {
                        this.state = 5;
                        this.level.anim.setAnimation(5, 0);
                        return;
                    } else {
                        this.state = 7;
                        this.level.anim.setAnimation(8, 0);
                        return;
                    }
                }
                return;
            case 18:
                this.level.anim.update();
                // Frame 8 of state 18 takes a life from level.lives, sets level.reloading and
                // restarts endAnim. level.finished is also set only when lives falls below 0:
                // lives 0 becomes -1 and finishes, while lives 1 becomes 0 and only reloads.
                if (this.level.anim.frameIndex == 8) {
                    this.level.lives--;
                    if (this.level.lives < 0) {
                        this.level.reloading = true;
                        this.level.finished = true;
                        this.level.endAnim.setAnimation(0, 0);
                        return;
                    }
                    this.level.reloading = true;
                    this.level.endAnim.setAnimation(0, 0);
                    return;
                }
                return;
            case 19:
                this.level.anim.update();
                if (this.level.anim.frameIndex == 5) {
                    // At frame 5 the switch under the player is thrown: the gate flag for its type
                    // becomes true, and each Entity at exactly the player's pixel position gets
                    // animation (1, 1). Each branch checks the flag again, so an already-set
                    // switch changes nothing.
                    if (this.level.types[this.y / 20][this.x / 20] == 50 && !this.level.gateA) {
                        this.level.gateA = true;
                        for (int i = 0; i < this.level.entities.size(); i++) {
                            Entity e = (Entity) this.level.entities.elementAt(i);
                            if (this.y == e.py && this.x == e.px) {
                                e.sprite.setAnimation(1, 1);
                            }
                        }
                    } else if (this.level.types[this.y / 20][this.x / 20] == 51 && !this.level.gateB) {
                        this.level.gateB = true;
                        for (int i = 0; i < this.level.entities.size(); i++) {
                            Entity e = (Entity) this.level.entities.elementAt(i);
                            if (this.y == e.py && this.x == e.px) {
                                e.sprite.setAnimation(1, 1);
                            }
                        }
                    } else if (this.level.types[this.y / 20][this.x / 20] == 52 && !this.level.gateC) {
                        this.level.gateC = true;
                        for (int i = 0; i < this.level.entities.size(); i++) {
                            Entity e = (Entity) this.level.entities.elementAt(i);
                            if (this.y == e.py && this.x == e.px) {
                                e.sprite.setAnimation(1, 1);
                            }
                        }
                    }
                    // The follow-up matches states 16 and 17: standing state 4 on a nonzero tile
                    // below, otherwise the open-below state for the direction.
                    if (this.level.tiles[(this.y / 20) + 1][this.x / 20] != 0) {
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                        return;
                    }
                    if (this.direction == 2) {
                        this.state = 8;
                        this.level.anim.setAnimation(7, 0);
                        return;
                    }
                    if (this.direction == 4) {
                        this.state = 6;
                        this.level.anim.setAnimation(6, 0);
                        return;
                    } else if (this.direction == 3) {
                        this.state = 5;
                        this.level.anim.setAnimation(5, 0);
                        return;
                    } else {
                        this.state = 7;
                        this.level.anim.setAnimation(8, 0);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Runs once per tick in a fixed order: ground check, then movement (or autoMove in state 15),
     * then step bookkeeping, then animation. Moving before animating means the transitions in
     * updateAnimation see this tick's position.
     */
    public final void update() {
        // The ground check runs outside states 15 to 18. canMoveDown in mode 1 is true when the
        // tile below is 0, so its negation means the player is standing on something.
        if (this.state != 16 && this.state != 17 && this.state != 18 && this.state != 15) {
            if (!canMoveDown(this.x, this.y, 1)) {
                // On the first tick with ground, open-below states turn into grounded ones: 5
                // becomes 0 while moving is true, or stopping state 2 if not; 6 likewise becomes 1
                // or 3.
                if (!this.blocked) {
                    this.blocked = true;
                    if (this.state == 5) {
                        if (this.moving) {
                            this.state = 0;
                            this.level.anim.setAnimation(3, 0);
                        } else {
                            this.state = 2;
                            this.level.anim.setAnimation(1, 0);
                            this.frame = 0;
                        }
                    } else if (this.state == 6) {
                        if (this.moving) {
                            this.state = 1;
                            this.level.anim.setAnimation(4, 0);
                        } else {
                            this.state = 3;
                            this.level.anim.setAnimation(2, 0);
                            this.frame = 0;
                        }
                    }
                }
            } else if (this.blocked) {
                // On the first tick without ground, the reverse happens: 0 becomes 5 or 2, 1
                // becomes 6 or 3, state 2 restarts its animation, and state 3 turns into 6.
                this.blocked = false;
                if (this.state == 0) {
                    if (this.moving) {
                        this.state = 5;
                        this.level.anim.setAnimation(5, 0);
                    } else {
                        this.state = 2;
                        this.level.anim.setAnimation(1, 0);
                        this.frame = 0;
                    }
                } else if (this.state == 1) {
                    if (this.moving) {
                        this.state = 6;
                        this.level.anim.setAnimation(6, 0);
                    } else {
                        this.state = 3;
                        this.level.anim.setAnimation(2, 0);
                        this.frame = 0;
                    }
                } else if (this.state == 2) {
                    this.state = 2;
                    this.level.anim.setAnimation(1, 0);
                    this.frame = 0;
                } else if (this.state == 3) {
                    this.state = 6;
                    this.level.anim.setAnimation(6, 0);
                }
            }
        }
        // State 15 moves only through autoMove, a whole tile at a time, and leaves the tiles
        // unchanged.
        if (this.state != 15) {
            stepMove();
            interactWithTile(this.x, this.y);
        } else {
            autoMove();
        }
        // Four steps of 5 pixels complete one 20-pixel tile. direction is cleared only when moving
        // is false, so while moving is still true the next tick starts stepping into the following
        // tile with no new key press.
        if (this.moveSteps == 4) {
            if (!this.moving) {
                this.direction = 0;
            }
            this.moveSteps = 0;
        }
        updateAnimation();
    }

    // Follows pipe tiles (44-49) one tile at a time while in state 15
    private void autoMove() {
        // Every branch counts ticks and acts on the fourth, so pipe travel covers one tile, 20
        // pixels, per four updates. Most branches that find no further pipe set a state other than
        // 15, which ends autoMove because update calls it only in state 15. Modes 8, 12 and 14 can
        // instead change nothing but waitTicks and try again four ticks later.
        switch (this.nextMode) {
            case 1:
                // Modes 1 to 4 only try to leave. Mode 1 drops into down state 8 when it cannot
                // move up and the tile two rows below is 0, stands in state 4 when that tile is
                // not 0, and otherwise stands in state 4.
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    if (!canMoveUp(this.x, this.y, 0)) {
                        this.direction = 2;
                        if (this.level.tiles[(this.y / 20) + 2][this.x / 20] == 0) {
                            this.state = 8;
                            this.level.anim.setAnimation(7, 0);
                        } else {
                            this.state = 4;
                            this.level.anim.setAnimation(0, 0);
                        }
                    } else {
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 2:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Mode 2 leaves downward in state 8 when the cell below is passable and the
                    // tile under it is 0. When the cell below is not passable, it faces up
                    // (direction 1) and stands.
                    if (canMoveDown(this.x, this.y, 0)) {
                        if (this.level.tiles[(this.y / 20) + 2][this.x / 20] == 0) {
                            this.state = 8;
                            this.level.anim.setAnimation(7, 0);
                        } else {
                            this.state = 4;
                            this.level.anim.setAnimation(0, 0);
                        }
                    } else {
                        this.direction = 1;
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 3:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Mode 3 leaves left when it can, choosing open-below state 5 when the tile
                    // under the left neighbour is 0 and state 2 otherwise. When the left is
                    // blocked it turns right instead.
                    if (canMoveLeft(this.x, this.y, 0)) {
                        if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) - 1] == 0) {
                            this.state = 5;
                            this.level.anim.setAnimation(5, 0);
                        } else {
                            this.state = 2;
                            this.level.anim.setAnimation(1, 0);
                        }
                    } else {
                        this.direction = 4;
                        if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) - 1] == 0) {
                            this.state = 6;
                            this.level.anim.setAnimation(6, 0);
                        } else {
                            this.state = 3;
                            this.level.anim.setAnimation(2, 0);
                        }
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 4:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Mode 4 is the mirror of mode 3, heading right.
                    if (canMoveRight(this.x, this.y, 0)) {
                        if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) + 1] == 0) {
                            this.state = 6;
                            this.level.anim.setAnimation(6, 0);
                        } else {
                            this.state = 3;
                            this.level.anim.setAnimation(2, 0);
                        }
                    } else {
                        this.direction = 3;
                        if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) + 1] == 0) {
                            this.state = 5;
                            this.level.anim.setAnimation(5, 0);
                        } else {
                            this.state = 2;
                            this.level.anim.setAnimation(1, 0);
                        }
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 5:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Heading left, the left neighbour decides: 49 continues left (mode 13), 45
                    // turns up (mode 15) and 47 turns down (mode 14). Each pipe jump moves x by 20
                    // and scrolls 20 when the player is within 75 pixels of the view's left edge.
                    if (this.level.tiles[this.y / 20][(this.x / 20) - 1] == 49) {
                        this.direction = 3;
                        this.x -= 20;
                        if (this.level.scrollX > 0 && this.x - this.level.scrollX <= 75) {
                            this.level.scrollX -= 20;
                        }
                        this.nextMode = 13;
                    } else if (this.level.tiles[this.y / 20][(this.x / 20) - 1] == 45) {
                        this.direction = 1;
                        this.x -= 20;
                        if (this.level.scrollX > 0 && this.x - this.level.scrollX <= 75) {
                            this.level.scrollX -= 20;
                        }
                        this.nextMode = 15;
                    } else if (this.level.tiles[this.y / 20][(this.x / 20) - 1] == 47) {
                        this.direction = 2;
                        this.x -= 20;
                        if (this.level.scrollX > 0 && this.x - this.level.scrollX <= 75) {
                            this.level.scrollX -= 20;
                        }
                        this.nextMode = 14;
                    } else if (canMoveLeft(this.x, this.y, 0)) {
                        this.direction = 3;
                        if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) - 1] == 0) {
                            this.state = 5;
                            this.level.anim.setAnimation(5, 0);
                        } else {
                            this.state = 2;
                            this.level.anim.setAnimation(1, 0);
                        }
                    } else {
                        this.direction = 1;
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 6:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Heading right, the right neighbour decides: 49 continues right (mode 9), 46
                    // turns down (mode 12) and 44 turns up (mode 11). Otherwise the player walks
                    // out right or stands.
                    if (this.level.tiles[this.y / 20][(this.x / 20) + 1] == 49) {
                        this.direction = 4;
                        this.x += 20;
                        // Rightward jumps scroll 20 only while scrollX+176 stays under cols*20-20
                        // and the player is at least 75 pixels into the view. Example: with 20
                        // columns the limit is 380, so scrollX 200 (376) scrolls to 220, and 220
                        // (396) does not scroll again.
                        if (this.level.scrollX + 176 < (this.level.cols * 20) - 20 && this.x - this.level.scrollX >= 75) {
                            this.level.scrollX += 20;
                        }
                        this.nextMode = 9;
                    } else if (this.level.tiles[this.y / 20][(this.x / 20) + 1] == 46) {
                        this.direction = 2;
                        this.x += 20;
                        if (this.level.scrollX + 176 < (this.level.cols * 20) - 20 && this.x - this.level.scrollX >= 75) {
                            this.level.scrollX += 20;
                        }
                        this.nextMode = 12;
                    } else if (this.level.tiles[this.y / 20][(this.x / 20) + 1] == 44) {
                        this.direction = 1;
                        this.x += 20;
                        if (this.level.scrollX + 176 < (this.level.cols * 20) - 20 && this.x - this.level.scrollX >= 75) {
                            this.level.scrollX += 20;
                        }
                        this.nextMode = 11;
                    } else if (canMoveRight(this.x, this.y, 0)) {
                        this.direction = 4;
                        if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) + 1] == 0) {
                            this.state = 6;
                            this.level.anim.setAnimation(6, 0);
                        } else {
                            this.state = 3;
                            this.level.anim.setAnimation(2, 0);
                        }
                    } else {
                        this.direction = 1;
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 7:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Mode 7 checks the same three left-neighbour codes as mode 5 in a different
                    // order; the codes are distinct, so the result is the same.
                    if (this.level.tiles[this.y / 20][(this.x / 20) - 1] == 49) {
                        this.direction = 3;
                        this.x -= 20;
                        if (this.level.scrollX > 0 && this.x - this.level.scrollX <= 75) {
                            this.level.scrollX -= 20;
                        }
                        this.nextMode = 13;
                    } else if (this.level.tiles[this.y / 20][(this.x / 20) - 1] == 47) {
                        this.direction = 2;
                        this.x -= 20;
                        if (this.level.scrollX > 0 && this.x - this.level.scrollX <= 75) {
                            this.level.scrollX -= 20;
                        }
                        this.nextMode = 14;
                    } else if (this.level.tiles[this.y / 20][(this.x / 20) - 1] == 45) {
                        this.direction = 1;
                        this.x -= 20;
                        if (this.level.scrollX > 0 && this.x - this.level.scrollX <= 75) {
                            this.level.scrollX -= 20;
                        }
                        this.nextMode = 15;
                    } else if (canMoveLeft(this.x, this.y, 0)) {
                        this.direction = 3;
                        if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) - 1] == 0) {
                            this.state = 5;
                            this.level.anim.setAnimation(5, 0);
                        } else {
                            this.state = 2;
                            this.level.anim.setAnimation(1, 0);
                        }
                    } else {
                        this.direction = 1;
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 8:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Mode 8 faces right and follows 49, 46 or 44 as mode 6 does. If none of them
                    // is there, it stays in mode 8 and state 15 and checks again four ticks later.
                    this.direction = 4;
                    if (this.level.tiles[this.y / 20][(this.x / 20) + 1] == 49) {
                        this.direction = 4;
                        this.x += 20;
                        if (this.level.scrollX + 176 < (this.level.cols * 20) - 20 && this.x - this.level.scrollX >= 75) {
                            this.level.scrollX += 20;
                        }
                        this.nextMode = 9;
                    } else if (this.level.tiles[this.y / 20][(this.x / 20) + 1] == 46) {
                        this.direction = 2;
                        this.x += 20;
                        if (this.level.scrollX + 176 < (this.level.cols * 20) - 20 && this.x - this.level.scrollX >= 75) {
                            this.level.scrollX += 20;
                        }
                        this.nextMode = 12;
                    } else if (this.level.tiles[this.y / 20][(this.x / 20) + 1] == 44) {
                        this.direction = 1;
                        this.x += 20;
                        if (this.level.scrollX + 176 < (this.level.cols * 20) - 20 && this.x - this.level.scrollX >= 75) {
                            this.level.scrollX += 20;
                        }
                        this.nextMode = 11;
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 9:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Mode 9 is the repeating right-heading mode. After the three pipe codes it
                    // walks out right if passable, else turns left into state 5 or 2.
                    if (this.level.tiles[this.y / 20][(this.x / 20) + 1] == 49) {
                        this.direction = 4;
                        this.x += 20;
                        if (this.level.scrollX + 176 < (this.level.cols * 20) - 20 && this.x - this.level.scrollX >= 75) {
                            this.level.scrollX += 20;
                        }
                        this.nextMode = 9;
                    } else if (this.level.tiles[this.y / 20][(this.x / 20) + 1] == 44) {
                        this.direction = 1;
                        this.x += 20;
                        if (this.level.scrollX + 176 < (this.level.cols * 20) - 20 && this.x - this.level.scrollX >= 75) {
                            this.level.scrollX += 20;
                        }
                        this.nextMode = 11;
                    } else if (this.level.tiles[this.y / 20][(this.x / 20) + 1] == 46) {
                        this.direction = 2;
                        this.x += 20;
                        if (this.level.scrollX + 176 < (this.level.cols * 20) - 20 && this.x - this.level.scrollX >= 75) {
                            this.level.scrollX += 20;
                        }
                        this.nextMode = 12;
                    } else if (canMoveRight(this.x, this.y, 0)) {
                        if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) + 1] == 0) {
                            this.state = 6;
                            this.level.anim.setAnimation(6, 0);
                        } else {
                            this.state = 3;
                            this.level.anim.setAnimation(2, 0);
                        }
                    } else {
                        this.direction = 3;
                        if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) + 1] == 0) {
                            this.state = 5;
                            this.level.anim.setAnimation(5, 0);
                        } else {
                            this.state = 2;
                            this.level.anim.setAnimation(1, 0);
                        }
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 10:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    this.direction = 2;
                    // Heading down, the tile below decides: 48 continues down (mode 10), 44 turns
                    // left (mode 5) and 45 turns right (mode 6). Vertical jumps scroll 20 when the
                    // player is within 90 pixels of the matching view edge.
                    if (this.level.tiles[(this.y / 20) + 1][this.x / 20] == 48) {
                        this.direction = 2;
                        this.y += 20;
                        if (this.level.scrollY + 176 < (this.level.rows * 20) - 20 && this.y - this.level.scrollY >= 90) {
                            this.level.scrollY += 20;
                        }
                        this.nextMode = 10;
                    } else if (this.level.tiles[(this.y / 20) + 1][this.x / 20] == 44) {
                        this.direction = 3;
                        this.y += 20;
                        if (this.level.scrollY + 176 < (this.level.rows * 20) - 20 && this.y - this.level.scrollY >= 90) {
                            this.level.scrollY += 20;
                        }
                        this.nextMode = 5;
                    } else if (this.level.tiles[(this.y / 20) + 1][this.x / 20] == 45) {
                        this.direction = 4;
                        this.y += 20;
                        if (this.level.scrollY + 176 < (this.level.rows * 20) - 20 && this.y - this.level.scrollY >= 90) {
                            this.level.scrollY += 20;
                        }
                        this.nextMode = 6;
                    } else if (canMoveDown(this.x, this.y, 0)) {
                        if (this.level.tiles[(this.y / 20) + 2][this.x / 20] == 0) {
                            this.state = 8;
                            this.level.anim.setAnimation(7, 0);
                        } else {
                            this.state = 4;
                            this.level.anim.setAnimation(0, 0);
                        }
                    } else {
                        this.direction = 1;
                        this.y -= 20;
                        if (this.level.scrollY > 0 && this.y - this.level.scrollY <= 90) {
                            this.level.scrollY -= 20;
                        }
                        this.nextMode = 16;
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 11:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Heading up, the tile above decides: 48 continues up (mode 16), 46 turns left
                    // (mode 7) and 47 turns right (mode 8). A passable cell above ends travel in
                    // state 4, facing up.
                    if (this.level.tiles[(this.y / 20) - 1][this.x / 20] == 48) {
                        this.direction = 1;
                        this.y -= 20;
                        if (this.level.scrollY > 0 && this.y - this.level.scrollY <= 90) {
                            this.level.scrollY -= 20;
                        }
                        this.nextMode = 16;
                    } else if (this.level.tiles[(this.y / 20) - 1][this.x / 20] == 46) {
                        this.direction = 3;
                        this.y -= 20;
                        if (this.level.scrollY > 0 && this.y - this.level.scrollY <= 90) {
                            this.level.scrollY -= 20;
                        }
                        this.nextMode = 7;
                    } else if (this.level.tiles[(this.y / 20) - 1][this.x / 20] == 47) {
                        this.direction = 4;
                        this.y -= 20;
                        if (this.level.scrollY > 0 && this.y - this.level.scrollY <= 90) {
                            this.level.scrollY -= 20;
                        }
                        this.nextMode = 8;
                    } else if (canMoveUp(this.x, this.y, 0)) {
                        this.direction = 1;
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                    } else {
                        this.direction = 4;
                        this.x -= 20;
                        if (this.level.scrollX > 0 && this.x - this.level.scrollX <= 75) {
                            this.level.scrollX -= 20;
                        }
                        this.nextMode = 13;
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 12:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Mode 12 follows mode 10's downward rules, except that a blocked cell below
                    // changes nothing and the check repeats four ticks later.
                    if (this.level.tiles[(this.y / 20) + 1][this.x / 20] == 48) {
                        this.direction = 2;
                        this.y += 20;
                        if (this.level.scrollY + 176 < (this.level.rows * 20) - 20 && this.y - this.level.scrollY >= 90) {
                            this.level.scrollY += 20;
                        }
                        this.nextMode = 10;
                    } else if (this.level.tiles[(this.y / 20) + 1][this.x / 20] == 44) {
                        this.direction = 3;
                        this.y += 20;
                        if (this.level.scrollY + 176 < (this.level.rows * 20) - 20 && this.y - this.level.scrollY >= 90) {
                            this.level.scrollY += 20;
                        }
                        this.nextMode = 5;
                    } else if (this.level.tiles[(this.y / 20) + 1][this.x / 20] == 45) {
                        this.direction = 4;
                        this.y += 20;
                        if (this.level.scrollY + 176 < (this.level.rows * 20) - 20 && this.y - this.level.scrollY >= 90) {
                            this.level.scrollY += 20;
                        }
                        this.nextMode = 6;
                    } else if (canMoveDown(this.x, this.y, 0)) {
                        if (this.level.tiles[(this.y / 20) + 2][this.x / 20] == 0) {
                            this.state = 8;
                            this.level.anim.setAnimation(7, 0);
                        } else {
                            this.state = 4;
                            this.level.anim.setAnimation(0, 0);
                        }
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 13:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Mode 13 is the repeating left-heading mode with mode 5's codes. When the
                    // left is blocked it turns right into state 6 or 3.
                    if (this.level.tiles[this.y / 20][(this.x / 20) - 1] == 49) {
                        this.direction = 3;
                        this.x -= 20;
                        if (this.level.scrollX > 0 && this.x - this.level.scrollX <= 75) {
                            this.level.scrollX -= 20;
                        }
                        this.nextMode = 13;
                    } else if (this.level.tiles[this.y / 20][(this.x / 20) - 1] == 47) {
                        this.direction = 2;
                        this.x -= 20;
                        if (this.level.scrollX > 0 && this.x - this.level.scrollX <= 75) {
                            this.level.scrollX -= 20;
                        }
                        this.nextMode = 14;
                    } else if (this.level.tiles[this.y / 20][(this.x / 20) - 1] == 45) {
                        this.direction = 1;
                        this.x -= 20;
                        if (this.level.scrollX > 0 && this.x - this.level.scrollX <= 75) {
                            this.level.scrollX -= 20;
                        }
                        this.nextMode = 15;
                    } else if (canMoveLeft(this.x, this.y, 0)) {
                        this.direction = 3;
                        if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) - 1] == 0) {
                            this.state = 5;
                            this.level.anim.setAnimation(5, 0);
                        } else {
                            this.state = 2;
                            this.level.anim.setAnimation(1, 0);
                        }
                    } else {
                        this.direction = 4;
                        if (this.level.tiles[(this.y / 20) + 1][(this.x / 20) - 1] == 0) {
                            this.state = 6;
                            this.level.anim.setAnimation(6, 0);
                        } else {
                            this.state = 3;
                            this.level.anim.setAnimation(2, 0);
                        }
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 14:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Mode 14 repeats mode 12's rules exactly, including the retry when the cell
                    // below is blocked.
                    if (this.level.tiles[(this.y / 20) + 1][this.x / 20] == 48) {
                        this.direction = 2;
                        this.y += 20;
                        if (this.level.scrollY + 176 < (this.level.rows * 20) - 20 && this.y - this.level.scrollY >= 90) {
                            this.level.scrollY += 20;
                        }
                        this.nextMode = 10;
                    } else if (this.level.tiles[(this.y / 20) + 1][this.x / 20] == 44) {
                        this.direction = 3;
                        this.y += 20;
                        if (this.level.scrollY + 176 < (this.level.rows * 20) - 20 && this.y - this.level.scrollY >= 90) {
                            this.level.scrollY += 20;
                        }
                        this.nextMode = 5;
                    } else if (this.level.tiles[(this.y / 20) + 1][this.x / 20] == 45) {
                        this.direction = 4;
                        this.y += 20;
                        if (this.level.scrollY + 176 < (this.level.rows * 20) - 20 && this.y - this.level.scrollY >= 90) {
                            this.level.scrollY += 20;
                        }
                        this.nextMode = 6;
                    } else if (canMoveDown(this.x, this.y, 0)) {
                        if (this.level.tiles[(this.y / 20) + 2][this.x / 20] == 0) {
                            this.state = 8;
                            this.level.anim.setAnimation(7, 0);
                        } else {
                            this.state = 4;
                            this.level.anim.setAnimation(0, 0);
                        }
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 15:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    // Mode 15 uses mode 11's pipe codes; a passable cell above stands the player
                    // in state 4 without changing direction.
                    if (this.level.tiles[(this.y / 20) - 1][this.x / 20] == 48) {
                        this.direction = 1;
                        this.y -= 20;
                        if (this.level.scrollY > 0 && this.y - this.level.scrollY <= 90) {
                            this.level.scrollY -= 20;
                        }
                        this.nextMode = 16;
                    } else if (this.level.tiles[(this.y / 20) - 1][this.x / 20] == 46) {
                        this.direction = 3;
                        this.y -= 20;
                        if (this.level.scrollY > 0 && this.y - this.level.scrollY <= 90) {
                            this.level.scrollY -= 20;
                        }
                        this.nextMode = 7;
                    } else if (this.level.tiles[(this.y / 20) - 1][this.x / 20] == 47) {
                        this.direction = 4;
                        this.y -= 20;
                        if (this.level.scrollY > 0 && this.y - this.level.scrollY <= 90) {
                            this.level.scrollY -= 20;
                        }
                        this.nextMode = 8;
                    } else if (canMoveUp(this.x, this.y, 0)) {
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                    } else {
                        this.direction = 3;
                        this.x += 20;
                        if (this.level.scrollX + 176 < (this.level.cols * 20) - 20 && this.x - this.level.scrollX >= 75) {
                            this.level.scrollX += 20;
                        }
                        this.nextMode = 9;
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            case 16:
                this.waitTicks++;
                if (this.waitTicks > 3) {
                    this.direction = 1;
                    // Mode 16 is the repeating up-heading mode: 48, 47 or 46 above continue the
                    // pipe, and a passable cell above ends travel. A blocked cell sends the player
                    // one tile back down into mode 10.
                    if (this.level.tiles[(this.y / 20) - 1][this.x / 20] == 48) {
                        this.direction = 1;
                        this.y -= 20;
                        if (this.level.scrollY > 0 && this.y - this.level.scrollY <= 90) {
                            this.level.scrollY -= 20;
                        }
                        this.nextMode = 16;
                    } else if (this.level.tiles[(this.y / 20) - 1][this.x / 20] == 47) {
                        this.direction = 4;
                        this.y -= 20;
                        if (this.level.scrollY > 0 && this.y - this.level.scrollY <= 90) {
                            this.level.scrollY -= 20;
                        }
                        this.nextMode = 8;
                    } else if (this.level.tiles[(this.y / 20) - 1][this.x / 20] == 46) {
                        this.direction = 3;
                        this.y -= 20;
                        if (this.level.scrollY > 0 && this.y - this.level.scrollY <= 90) {
                            this.level.scrollY -= 20;
                        }
                        this.nextMode = 7;
                    } else if (canMoveUp(this.x, this.y, 0)) {
                        this.state = 4;
                        this.level.anim.setAnimation(0, 0);
                    } else {
                        this.direction = 2;
                        this.y += 20;
                        if (this.level.scrollY + 176 < (this.level.rows * 20) - 20 && this.y - this.level.scrollY >= 90) {
                            this.level.scrollY += 20;
                        }
                        this.nextMode = 10;
                    }
                    this.waitTicks = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
