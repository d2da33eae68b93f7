/**
 * Constants shared by the game classes.
 */
public interface GameConstants {

    /**
     * Row stride used in the Actor and Walker index math, index = row * 12 + column.
     */
    int GRID_COLUMNS = 12;

    /**
     * Row count that kind 17 rings are clamped to.
     */
    int GRID_ROWS = 13;

    int TILE_SIZE_WIDE = 16;

    /**
     * Pixel size of a grid cell; positions convert with * 16 and / 16.
     */
    int TILE_SIZE = 16;

    /**
     * Matches the 8-pixel vertical shift that Actor gives kinds 1, 4 and 5.
     */
    int HALF_TILE = 8;

    int EIGHTH_TILE = 8;

    int QUARTER_TILE = 4;

    /**
     * Matches the 4 pixels Walker moves per step.
     */
    int MOVE_STEP = 4;

    /**
     * Equals 12 columns times 16 pixels.
     */
    int SCREEN_WIDTH_LIMIT = 192;

    /**
     * Equals 13 rows times 16 pixels.
     */
    int SCREEN_HEIGHT_LIMIT = 208;

    int HUD_MARGIN = 16;

    int PANEL_HEIGHT = 24;

    int LEVEL_OFFSET = 48;

    int SPRITE_CELL = 64;

    int SPAWN_PERIOD = 32;

    int ACTOR_LIMIT = 48;

    byte KIND_NONE = 0;

    byte KIND_SHOOTER = 3;

    byte KIND_SCOUT = 6;

    byte KIND_ESCORT = 9;

    /**
     * Kind values match the cases in Actor's constructor, where kind 17 alone gets no sprite.
     */
    byte KIND_FIRST = 1;

    byte KIND_SECOND = 2;

    byte KIND_THIRD = 3;

    byte KIND_FOURTH = 4;

    byte KIND_FIFTH = 5;

    byte KIND_SIXTH = 6;

    byte KIND_SEVENTH = 7;

    byte KIND_EIGHTH = 8;

    byte KIND_TENTH = 10;

    byte KIND_ELEVENTH = 11;

    byte KIND_TWELFTH = 12;

    byte KIND_THIRTEENTH = 13;

    byte KIND_FOURTEENTH = 14;

    byte KIND_FIFTEENTH = 15;

    byte KIND_SIXTEENTH = 16;

    byte KIND_SEVENTEENTH = 17;

    byte KIND_EIGHTEENTH = 18;

    byte KIND_NINETEENTH = 19;

    byte KIND_TWENTIETH = 20;

    byte DIR_RIGHT = 3;

    byte DIR_UP = 2;

    byte DIR_NONE = 0;

    byte DIR_UP_LEFT = 12;

    byte DIR_LEFT_EDGE = 24;

    byte DIR_DOWN = 3;

    byte STATE_IDLE = 0;

    byte STATE_ACTIVE = 1;

    byte STATE_WAIT = 3;

    byte STATE_ATTACK = 4;

    byte STATE_RETREAT = 10;

    byte STATE_SPECIAL_A = 12;

    byte STATE_SPECIAL_B = 13;

    byte STATE_SPECIAL_C = 14;

    byte STATE_DONE = 15;

    byte SIDE_NONE = 0;

    /**
     * Actor treats src 1 specially: hit() damages kinds other than 1 only from it, and finish()
     * calls notifyKind only for it.
     */
    byte SIDE_PLAYER = 1;

    byte SIDE_ENEMY = 2;

    byte SIDE_NEUTRAL = 3;

    int LAYER_BASE = 1;

    int LAYER_TOP = 3;

    int LEVEL_FIRST = 1;

    int LEVEL_START = 1;

    int LEVEL_COUNT = 3;

    int LEVEL_NINE = 9;

    int LEVEL_FIFTEEN = 15;

    byte FRAME_ZERO = 0;

    byte FRAME_ONE = 1;

    byte FRAME_TWO = 2;

    byte FRAME_THREE = 3;

    byte FRAME_FOUR = 4;

    byte FRAME_FIVE = 5;

    byte FRAME_SIX = 6;

    byte FRAME_SEVEN = 7;

    byte FRAME_EIGHT = 8;

    byte FRAME_NINE = 9;

    byte FRAME_TEN = 10;

    byte SCORE_STEP = 100;

    byte FPS_DELAY = 25;

    byte TICKS_PER_SECOND = 60;

    byte SCORE_MAX = 100;

    byte COUNT_NONE = 0;

    byte COUNT_ONE = 1;

    byte COUNT_TWO = 2;

    byte COUNT_THREE = 3;

    byte COUNT_FOUR = 4;

    byte COUNT_FIVE = 5;

    byte COUNT_SIX = 6;

    byte COUNT_SIX_ALT = 6;

    boolean SOUND_ON = true;

    boolean SOUND_OFF = false;

    int HEALTH_LOW = 50;

    int HEALTH_FULL = 100;

    int HEALTH_HALF = 50;

    int DAMAGE_SMALL = 5;

    int DAMAGE_MEDIUM = 150;

    int DAMAGE_LARGE = 225;

    int DAMAGE_HUGE = 500;

    byte SPEED_SLOW = 1;

    byte SPEED_NORMAL = 1;

    byte SPEED_FAST = 15;

    int CHARGE_TIME = 12;

    int COOLDOWN_SHORT = 4;

    int COOLDOWN_LONG = 12;
}
