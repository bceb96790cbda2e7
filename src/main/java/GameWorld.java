/*
 * Holds the state of one game session: image tables, fixed object pools with matching active
 * lists, a 20x20 tile grid read from a stage resource and the 80x80 collision grid built from it.
 * startGame loads stage stageNumber*10, and on a restart first returns every active shell, bullet,
 * tank and explosion to its pool; either way it then starts a GameThread. canMoveTo answers
 * movement queries against the collision grid, and updateCamera turns the player's grid position
 * into a clamped pixel view origin. Sprites read their per-variant timing and step values from the
 * static getters during setup.
 */
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameWorld {
   
    public int stageCounter;
    private int[] timers;
    private int[] spawnCounts;
    public int enemyCount;
    public int playerState;
    /**
     * Copied from GameCanvas in the constructor; the half sizes clamp the camera in updateCamera.
     */
    public static int screenWidth;
    public static int screenHeight;
    private static int viewHalfWidth;
    private static int viewHalfHeight;
    public int stageTimer;
    /**
     * Top-left pixel of the visible window, derived by updateCamera.
     */
    public int viewX;
    public int viewY;
    private int cameraX;
    private int cameraY;
    public Random random;
    public Vector bullets;
    public Vector enemies;
    public Vector walls;
    public Vector items;
    public int playerLives;
    public boolean stageCleared;
    public int enemyTotal;
    private TankMidlet midlet;
    /**
     * Indexed [x][y]; loadStage only stores values 10..40.
     */
    public byte[][] tileTypes;
    /**
     * Four cells per tile on each axis; a nonzero cell blocks movement in canMoveTo.
     */
    public byte[][] collisionMap;
    public byte[][] terrainVariants;
    /**
     * Up to 25 rows of {type 1..15, minute 0..5, second 0..59}; rows beyond the stage's enemy
     * count hold -1.
     */
    public byte[][] enemySpawns;
    public int spawnedEnemies;
    public Image[][] images;
    public FallingBlock player;
    /**
     * Each pool holds idle objects and each active list holds the ones in use; an object moves
     * from one to the other and back through the spawn and recycle methods.
     */
    public Vector tankPool;
    public Vector bulletPool;
    public Vector shellPool;
    private Vector explosionPool;
    public Vector activeTanks;
    public Vector activeBullets;
    public Vector activeShells;
    public Vector activeExplosions;
    public int frameTick;
    public boolean stageLoaded;
    public boolean gameOver;
    public boolean isBossStage;
    public boolean bossDefeated;
    public boolean homeDestroyed;
    public boolean isWin;
    public boolean levelComplete;
    public boolean running;
    public int killCount;
    public int stageNumber;
    public boolean started;

    public GameWorld(TankMidlet midlet) {
        this.stageCounter = 0;
        this.timers = new int[2];
        this.spawnCounts = new int[2];
        this.enemyCount = 0;
        this.stageTimer = 0;
        this.random = new Random();
        this.bullets = new Vector();
        this.enemies = new Vector();
        this.walls = new Vector();
        this.items = new Vector();
        this.playerLives = 2;
        this.stageCleared = false;
        this.enemyTotal = 0;
        this.tileTypes = new byte[20][20];
        this.collisionMap = new byte[80][80];
        this.terrainVariants = new byte[20][35];
        this.enemySpawns = new byte[25][3];
        this.killCount = 0;
        this.stageNumber = 1;
        this.midlet = midlet;
        this.started = false;
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        viewHalfWidth = GameCanvas.halfWidth;
        viewHalfHeight = GameCanvas.halfHeight;
        // Only rows 0, 3 and 16 get images here; loadImages fills the others. A failed load prints
        // the exception and an OutOfMemoryError is swallowed, so later slots stay null while
        // construction goes on.
        try {
            this.images = new Image[20][];
            this.images[0] = new Image[8];
            this.images[1] = new Image[8];
            this.images[2] = new Image[8];
            this.images[3] = new Image[8];
            this.images[4] = new Image[8];
            this.images[5] = new Image[2];
            this.images[6] = new Image[2];
            this.images[7] = new Image[2];
            this.images[8] = new Image[9];
            this.images[9] = new Image[24];
            this.images[10] = new Image[8];
            this.images[11] = new Image[22];
            this.images[12] = new Image[13];
            this.images[13] = new Image[7];
            this.images[14] = new Image[4];
            this.images[15] = new Image[4];
            this.images[16] = new Image[20];
            this.images[0][0] = Image.createImage("/tank/tank5/tank1_1.png");
            this.images[0][1] = Image.createImage("/tank/tank5/tank1_2.png");
            this.images[0][2] = Image.createImage("/tank/tank5/tank1_3.png");
            this.images[0][3] = Image.createImage("/tank/tank5/tank1_4.png");
            this.images[0][4] = Image.createImage("/tank/tank5/tank1_5.png");
            this.images[0][5] = Image.createImage("/tank/tank5/tank1_6.png");
            this.images[0][6] = Image.createImage("/tank/tank5/tank1_7.png");
            this.images[0][7] = Image.createImage("/tank/tank5/tank1_8.png");
            this.images[3][0] = Image.createImage("/tank/tank4/tank1_1.png");
            this.images[3][1] = Image.createImage("/tank/tank4/tank1_2.png");
            this.images[3][2] = Image.createImage("/tank/tank4/tank1_3.png");
            this.images[3][3] = Image.createImage("/tank/tank4/tank1_4.png");
            this.images[3][4] = Image.createImage("/tank/tank4/tank1_5.png");
            this.images[3][5] = Image.createImage("/tank/tank4/tank1_6.png");
            this.images[3][6] = Image.createImage("/tank/tank4/tank1_7.png");
            this.images[3][7] = Image.createImage("/tank/tank4/tank1_8.png");
            this.images[16][0] = Image.createImage("/win.png");
            this.images[16][1] = Image.createImage("/gameover.png");
            this.images[16][15] = Image.createImage("/zi/stage1.png");
            this.images[16][16] = Image.createImage("/zi/stage2.png");
            this.images[16][17] = Image.createImage("/zi/stage3.png");
            this.images[16][18] = Image.createImage("/zi/stage4.png");
        } catch (Exception ex) {
            System.out.println(ex.toString());
        } catch (OutOfMemoryError ex2) {}
        this.player = new FallingBlock();
        // The starting capacities are below the counts added, but Vector grows, so the pools end
        // up with 10 tanks, 15 bullets, 5 shells and 15 explosions.
        this.tankPool = new Vector(6);
        for (int i = 0; i < 10; ++i) {
            this.tankPool.addElement(new EnemyTank());
        }
        this.bulletPool = new Vector(10);
        for (int i = 0; i < 15; ++i) {
            this.bulletPool.addElement(new Bullet());
        }
        this.shellPool = new Vector(5);
        for (int i = 0; i < 5; ++i) {
            this.shellPool.addElement(new Bullet());
        }
        this.explosionPool = new Vector(10);
        for (int i = 0; i < 15; ++i) {
            this.explosionPool.addElement(new Explosion());
        }
        this.activeTanks = new Vector();
        this.activeBullets = new Vector();
        this.activeShells = new Vector();
        this.activeExplosions = new Vector();
        this.timers[0] = 0;
        this.timers[1] = 0;
        this.spawnCounts[0] = 0;
        this.spawnCounts[1] = 0;
        this.running = true;
        this.gameOver = false;
    }

    

    /**
     * On the first call it loads the current stage and marks it loaded; on later calls it resets
     * to stage 1 and empties every active list back into its pool. Each call starts a new
     * GameThread.
     */
    public final void startGame() {
        if (!this.started) {
            this.loadStage(this.stageNumber * 10);
            this.stageLoaded = true;
            this.running = false;
            this.started = true;
        } else {
            this.stageNumber = 1;
            this.loadStage(this.stageNumber * 10);
            this.running = false;
            this.started = true;
            // Walks each list from its end so removeElementAt never shifts an element not yet
            // visited; each object goes back to its matching pool.
            for (int i = this.activeShells.size() - 1; i >= 0; --i) {
                final Bullet bullet = (Bullet) this.activeShells.elementAt(i);
                this.activeShells.removeElementAt(i);
                this.recycleShell(bullet);
            }
            for (int j = this.activeBullets.size() - 1; j >= 0; --j) {
                final Bullet bullet = (Bullet) this.activeBullets.elementAt(j);
                this.activeBullets.removeElementAt(j);
                this.recycleBullet(bullet);
            }
            for (int k = this.activeTanks.size() - 1; k >= 0; --k) {
                final EnemyTank enemyTank = (EnemyTank) this.activeTanks.elementAt(k);
                this.activeTanks.removeElementAt(k);
                this.recycleTank(enemyTank);
            }
            for (int l = this.activeExplosions.size() - 1; l >= 0; --l) {
                final Explosion explosion = (Explosion) this.activeExplosions.elementAt(l);
                this.activeExplosions.removeElementAt(l);
                this.recycleExplosion(explosion);
            }
        }
        new GameThread(this.midlet).start();
    }
	
	  /**
	   * The stage resource stores every value as a character code minus 32, one record per line
	   * ending in byte 10. The first line holds the enemy count, then one line per enemy gives
	   * type, minute and second, then 20 lines of 20 tile codes follow. Returns false when parsing
	   * throws, but the player is still placed.
	   */
	  private boolean loadStage(final int stageID) {
        boolean initOK = true;
        this.frameTick = 0;
        this.stageLoaded = false;
        // Stage IDs 10 and 11 are boss stages; startGame passes stageNumber*10, so stage 1 gives
        // 10.
        if (stageID == 10 || stageID == 11) {
            this.isBossStage = true;
        } else {
            this.isBossStage = false;
        }
        this.bossDefeated = false;
        this.homeDestroyed = false;
        this.isWin = false;
        this.levelComplete = false;
        this.spawnedEnemies = 0;
        this.stageCleared = false;
        this.stageTimer = 0;
        try {
            final InputStreamReader isr = new InputStreamReader(this.getClass().getResourceAsStream(new StringBuffer().append("stage").append(stageID).append(".dat").toString()));
            int read = 0;
            // A first byte of 37 gives 5 enemies.
            int enemyCount = isr.read() - 32;
            if (enemyCount > 25) {
                throw new Exception("Too many line in enemy number!");
            }
            // Skips the rest of the first line up to the newline byte.
            while (isr.read() != 10) {}
            // Clears all 25 rows to -1 before only the first enemyCount rows are filled.
            for (int i = 0; i < 25; ++i) {
                this.enemySpawns[i][2] = -1;
                this.enemySpawns[i][1] = -1;
                this.enemySpawns[i][0] = -1;
            }
            this.enemyTotal = enemyCount;
            for (int i = 0; i < enemyCount; ++i) {
                // Bytes 34, 33, 62 give type 2, minute 1, second 30.
                int j = (read = isr.read()) - 32;
                if (j <= 0 || j > 15) {
                    throw new Exception("type exception! ");
                }
                int k = (read = isr.read()) - 32;
                if (k < 0 || k > 5) {
                    throw new Exception("minute exception! ");
                }
                int l = (read = isr.read()) - 32;
                if (l < 0 || l > 59) {
                    throw new Exception("second exception! ");
                }
                this.enemySpawns[i][0] = (byte) j;
                this.enemySpawns[i][1] = (byte) k;
                this.enemySpawns[i][2] = (byte) l;
                // read holds the last byte consumed, so the loop skips any extra characters up to
                // the newline.
                while (read != 10) {
                    read = isr.read();
                }
            }
            // Each file line is one y row, while tileTypes is indexed [x][y].
            for (int y = 0; y < 20; ++y) {
                for (int x = 0; x < 20; ++x) {
                    final int m;
                    // Byte 45 gives tile 13, which buildCollisionMap marks as blocking; tile codes
                    // below 10 or above 40 abort the load.
                    if ((m = (read = isr.read()) - 32) < 10 || m > 40) {
                        throw new Exception(new StringBuffer().append("map exception! x=").append(x).append("; y=").append(y).append(" type=").append(m).toString());
                    }
                    this.tileTypes[x][y] = (byte) m;
                }
                while (read != 10) {
                    read = isr.read();
                }
            }
            isr.close();
            // The terrain and collision grids are rebuilt only after a complete parse, since any
            // exception jumps past these calls.
            this.randomizeTerrain();
            this.buildCollisionMap();
            System.gc();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("error in initStage(): \n").append(ex.toString()).toString());
            initOK = false;
        }
        // Runs even when the parse failed, putting the player at grid cell (46,74) with variant 1.
        this.player.setup(46, 74, 1, this);
        return initOK;
    }
	
	  /**
	   * A sprite covers cells pos-2 to pos+1 on each axis. Directions 1 to 4 move toward -x, -y,
	   * +x and +y. For each, it tests the two end cells of the leading edge one cell ahead, plus
	   * two cells ahead when step exceeds 1. Any other direction returns true.
	   */
	  public final boolean canMoveTo(final MovingSprite movingSprite) {
        boolean b = true;
        final int n = movingSprite.posX;
        final int n2 = movingSprite.posY;
        switch (movingSprite.direction) {
            case 1: {
                // Position 2 or less on the moving axis is the lower edge, so -x and -y moves stop
                // there; the +x and +y cases stop at 78.
                if (n <= 2) {
                    return false;
                }
                // With posX 10 this tests column 7 at rows posY-2 and posY+1. Testing only the two
                // end cells is enough for the squares buildCollisionMap writes: they are 4-aligned
                // and 4 wide, so any 4-cell span that overlaps one has an end cell inside it.
                if (this.collisionMap[n - 3][n2 - 2] != 0 || this.collisionMap[n - 3][n2 + 1] != 0) {
                    b = false;
                }
                // A step above 2 still probes only two cells ahead.
                if (movingSprite.step > 1) {
                    if (this.collisionMap[n - 4][n2 - 2] != 0 || this.collisionMap[n - 4][n2 + 1] != 0) {
                        b = false;
                    }
                    return b;
                }
                break;
            }
            case 2: {
                if (n2 <= 2) {
                    return false;
                }
                if (this.collisionMap[n - 2][n2 - 3] != 0 || this.collisionMap[n + 1][n2 - 3] != 0) {
                    b = false;
                }
                if (movingSprite.step > 1) {
                    if (this.collisionMap[n - 2][n2 - 4] != 0 || this.collisionMap[n + 1][n2 - 4] != 0) {
                        b = false;
                    }
                    return b;
                }
                break;
            }
            case 3: {
                if (n >= 78) {
                    return false;
                }
                if (this.collisionMap[n + 2][n2 - 2] != 0 || this.collisionMap[n + 2][n2 + 1] != 0) {
                    b = false;
                }
                if (movingSprite.step > 1) {
                    if (this.collisionMap[n + 3][n2 - 2] != 0 || this.collisionMap[n + 3][n2 + 1] != 0) {
                        b = false;
                    }
                    return b;
                }
                break;
            }
            case 4: {
                if (n2 >= 78) {
                    return false;
                }
                if (this.collisionMap[n - 2][n2 + 2] != 0 || this.collisionMap[n + 1][n2 + 2] != 0) {
                    b = false;
                }
                if (movingSprite.step > 1) {
                    if (this.collisionMap[n - 2][n2 + 3] != 0 || this.collisionMap[n + 1][n2 + 3] != 0) {
                        b = false;
                    }
                    return b;
                }
                break;
            }
            default: {
                return b;
            }
        }
        return b;
    }
	  /**
	   * Number of ticks a sprite of this variant lives, or -1 for unlisted variants; 15 gets 7 to
	   * match Explosion's seven frames and 16 gets 2.
	   */
	  public static int getLifeTimer(int variant) {
	        int result = -1;
	        switch (variant) {
	            case 1:
	                result = 20;
	                break;
	            case 5:
	                result = 3;
	                break;
	            case 6:
	                result = 5;
	                break;
	            case 7:
	                result = 3;
	                break;
	            case 8:
	                result = 11;
	                break;
	            case 11:
	                result = 1;
	                break;
	            case 12:
	                result = 1;
	                break;
	            case 13:
	                result = 1;
	                break;
	            case 15:
	                result = 7;
	                break;
	            case 16:
	                result = 2;
	                break;
	            default:
	                break;
	        }
	        return result;
	    }
	  /**
	   * 4 for every variant except 12 (5) and 13 (6).
	   */
	  public static int getSpeed(int variant) {
	        int result = 4;
	        switch (variant) {
	            case 11:
	                result = 4;
	                break;
	            case 12:
	                result = 5;
	                break;
	            case 13:
	                result = 6;
	                break;
	            default:
	                break;
	        }
	        return result;
	    }
	  /**
	   * 5 unless the variant is 1, 5, 6, 7 or 8.
	   */
	  public static int getFireDelay(int variant) {
	        int result = 5;
	        switch (variant) {
	            case 1:
	                result = 4;
	                break;
	            case 5:
	                result = 25;
	                break;
	            case 6:
	                result = 25;
	                break;
	            case 7:
	                result = 40;
	                break;
	            case 8:
	                result = 15;
	                break;
	            default:
	                break;
	        }
	        return result;
	    }
	   /**
	    * 1 only for variants 6 and 8, else 0.
	    */
	   public static int getMaxDelay(int variant) {
	        int result = 0;
	        switch (variant) {
	            case 1:
	                result = 0;
	                break;
	            case 5:
	                result = 0;
	                break;
	            case 6:
	                result = 1;
	                break;
	            case 7:
	                result = 0;
	                break;
	            case 8:
	                result = 1;
	                break;
	            default:
	                break;
	        }
	        return result;
	    }
	   /**
	    * Cells moved per move; canMoveTo probes a second cell ahead when this exceeds 1. Unlisted
	    * variants, and 15, get 0.
	    */
	   public static int getStep(int variant) {
	        int result = 0;
	        switch (variant) {
	            case 1:
	                result = 2;
	                break;
	            case 5:
	                result = 1;
	                break;
	            case 6:
	                result = 1;
	                break;
	            case 7:
	                result = 2;
	                break;
	            case 8:
	                result = 1;
	                break;
	            case 11:
	                result = 4;
	                break;
	            case 12:
	                result = 4;
	                break;
	            case 13:
	                result = 3;
	                break;
	            case 15:
	                result = 0;
	                break;
	            default:
	                break;
	        }
	        return result;
	    }
	    /**
	     * 2 only for variant 1, 4 for all others.
	     */
	    public static int getFacing(int variant) {
	        int result = 4;
	        switch (variant) {
	            case 1:
	                result = 2;
	                break;
	            default:
	                break;
	        }
	        return result;
	    }
	  /**
	   * A null is ignored, and nothing checks for duplicates, so recycling the same object twice
	   * puts it in the pool twice.
	   */
	  public final void recycleTank(final EnemyTank obj) {
        if (obj != null) {
            this.tankPool.addElement(obj);
        }
    }

    public final void recycleBullet(final Bullet obj) {
        if (obj != null) {
            this.bulletPool.addElement(obj);
        }
    }

    public final void recycleShell(final Bullet bullet) {
        if (bullet != null) {
            this.shellPool.addElement(bullet);
        }
    }

    public final void recycleExplosion(final Explosion obj) {
        if (obj != null) {
            this.explosionPool.addElement(obj);
        }
    }
	
	  /**
	   * The pool must hold at least one explosion, since elementAt(0) on an empty Vector throws
	   * ArrayIndexOutOfBoundsException.
	   */
	  public final void spawnExplosion(final int x, final int y) {
        final Explosion explosion = (Explosion) this.explosionPool.elementAt(0);
        this.explosionPool.removeElementAt(0);
        explosion.setup(x, y, 15, this);
        this.activeExplosions.addElement(explosion);
    }

    /**
     * With an empty pool it does nothing, so smoke is dropped rather than failing.
     */
    public final void spawnSmoke(int x, int y) {
        if (this.explosionPool.size() > 0) {
            final Explosion explosion = (Explosion) this.explosionPool.elementAt(0);
            this.explosionPool.removeElementAt(0);
            explosion.setup(x, y, 16, this);
            this.activeExplosions.addElement(explosion);
        }
    }
	
	  /**
	   * Projects the player's grid position to isometric pixels. Grid coordinates 0..80 give
	   * cameraX 0..1120 and cameraY 0..640, so the world is 1120x640 pixels. For the start cell
	   * (46,74): cameraX = (46-74)*7+560 = 364, and since + binds before <<, cameraY = 120<<2 =
	   * 480.
	   */
	  public final void updateCamera() {
        this.cameraX = (this.player.posX - this.player.posY) * 7 + 560;
        this.cameraY = this.player.posX + this.player.posY << 2;
        // Clamping the centre to [half, size-half] keeps the whole view inside the world, so viewX
        // and viewY never go negative or past the far edge.
        if (this.cameraX < viewHalfWidth) {
            this.cameraX = viewHalfWidth;
        } else if (this.cameraX > 1120 - viewHalfWidth) {
            this.cameraX = 1120 - viewHalfWidth;
        }
        if (this.cameraY < viewHalfHeight) {
            this.cameraY = viewHalfHeight;
        } else if (this.cameraY > 640 - viewHalfHeight) {
            this.cameraY = 640 - viewHalfHeight;
        }
        this.viewX = this.cameraX - viewHalfWidth;
        this.viewY = this.cameraY - viewHalfHeight;
    }
	
	  /**
	   * Fills the rows the constructor left empty, calling System.gc between groups to free
	   * memory. An exception stops loading at the failing image and leaves the later slots null.
	   */
	  public final void loadImages() {
        try {
            System.gc();
            this.images[1][0] = Image.createImage("/tank/tank2/tank2_1.png");
            this.images[1][1] = Image.createImage("/tank/tank2/tank2_2.png");
            this.images[1][2] = Image.createImage("/tank/tank2/tank2_3.png");
            this.images[1][3] = Image.createImage("/tank/tank2/tank2_4.png");
            this.images[1][4] = Image.createImage("/tank/tank2/tank2_5.png");
            this.images[1][5] = Image.createImage("/tank/tank2/tank2_6.png");
            this.images[1][6] = Image.createImage("/tank/tank2/tank2_7.png");
            this.images[1][7] = Image.createImage("/tank/tank2/tank2_8.png");
            this.images[2][0] = Image.createImage("/tank/tank3/tank3_1.png");
            this.images[2][1] = Image.createImage("/tank/tank3/tank3_2.png");
            this.images[2][2] = Image.createImage("/tank/tank3/tank3_3.png");
            this.images[2][3] = Image.createImage("/tank/tank3/tank3_4.png");
            this.images[2][4] = Image.createImage("/tank/tank3/tank3_5.png");
            this.images[2][5] = Image.createImage("/tank/tank3/tank3_6.png");
            this.images[2][6] = Image.createImage("/tank/tank3/tank3_7.png");
            this.images[2][7] = Image.createImage("/tank/tank3/tank3_8.png");
            System.gc();
            // Row 4 uses the same files as row 0.
            this.images[4][0] = Image.createImage("/tank/tank5/tank1_1.png");
            this.images[4][1] = Image.createImage("/tank/tank5/tank1_2.png");
            this.images[4][2] = Image.createImage("/tank/tank5/tank1_3.png");
            this.images[4][3] = Image.createImage("/tank/tank5/tank1_4.png");
            this.images[4][4] = Image.createImage("/tank/tank5/tank1_5.png");
            this.images[4][5] = Image.createImage("/tank/tank5/tank1_6.png");
            this.images[4][6] = Image.createImage("/tank/tank5/tank1_7.png");
            this.images[4][7] = Image.createImage("/tank/tank5/tank1_8.png");
            System.gc();
            this.images[5][0] = Image.createImage("/bullet/bullet1.png");
            // The bomb images go in reverse file order; Explosion reads slots 0..6 as
            // frame1..frame7.
            this.images[8][0] = Image.createImage("/bloom/bomb_7.png");
            this.images[8][1] = Image.createImage("/bloom/bomb_6.png");
            this.images[8][2] = Image.createImage("/bloom/bomb_5.png");
            this.images[8][3] = Image.createImage("/bloom/bomb_4.png");
            this.images[8][4] = Image.createImage("/bloom/bomb_3.png");
            this.images[8][5] = Image.createImage("/bloom/bomb_2.png");
            this.images[8][6] = Image.createImage("/bloom/bomb_1.png");
            System.gc();
            this.images[9][0] = Image.createImage("/building/b_0.png");
            this.images[9][1] = Image.createImage("/building/b_1.png");
            this.images[9][2] = Image.createImage("/building/b_2.png");
            this.images[9][3] = Image.createImage("/building/b_3.png");
            this.images[9][4] = Image.createImage("/building/tree_1_f.png");
            this.images[9][5] = Image.createImage("/building/shabao.png");
            this.images[9][6] = Image.createImage("/building/shabao_1.png");
            this.images[9][7] = Image.createImage("/building/b_0_f.png");
            this.images[9][8] = Image.createImage("/building/shabao_f.png");
            this.images[9][9] = Image.createImage("/building/shabao_1_f.png");
            this.images[9][10] = Image.createImage("/building/home.png");
            this.images[9][11] = Image.createImage("/building/tree_1.png");
            this.images[9][12] = Image.createImage("/building/tree_5.png");
            this.images[9][13] = Image.createImage("/building/tree_5_f.png");
            this.images[9][14] = Image.createImage("/building/b_3_f.png");
            this.images[9][15] = Image.createImage("/building/river_1.png");
            this.images[9][16] = Image.createImage("/building/river_2.png");
            this.images[9][17] = Image.createImage("/building/river_3.png");
            this.images[9][18] = Image.createImage("/building/river_4.png");
            this.images[9][19] = Image.createImage("/building/river_5.png");
            this.images[9][20] = Image.createImage("/building/home_f.png");
            this.images[9][21] = Image.createImage("/building/box.png");
            this.images[9][22] = Image.createImage("/building/box_f.png");
            this.images[9][23] = Image.createImage("/building/river_6.png");
            System.gc();
            this.images[10][0] = Image.createImage("/map/map_1.png");
            this.images[10][1] = Image.createImage("/map/map_2.png");
            this.images[10][2] = Image.createImage("/map/map_3.png");
            this.images[10][3] = Image.createImage("/map/map_4.png");
            this.images[10][4] = Image.createImage("/map/map2_1.png");
            this.images[10][5] = Image.createImage("/map/map2_2.png");
            this.images[10][6] = Image.createImage("/map/map2_3.png");
            this.images[10][7] = Image.createImage("/map/map2_4.png");
        } catch (Exception ex) {
            System.out.println(ex.toString());
        } catch (OutOfMemoryError ex2) {}
    }
	  /**
	   * Drops the old pools and active lists for freshly filled ones and clears started, so the
	   * next startGame takes the first-start branch.
	   */
	  public final void resetPools() {
        this.tankPool = new Vector(6);
        for (int i = 0; i < 10; ++i) {
            this.tankPool.addElement(new EnemyTank());
        }
        this.bulletPool = new Vector(10);
        for (int i = 0; i < 15; ++i) {
            this.bulletPool.addElement(new Bullet());
        }
        this.shellPool = new Vector(5);
        for (int i = 0; i < 5; ++i) {
            this.shellPool.addElement(new Bullet());
        }
        this.explosionPool = new Vector(10);
        for (int i = 0; i < 15; ++i) {
            this.explosionPool.addElement(new Explosion());
        }
        this.activeTanks = new Vector();
        this.activeBullets = new Vector();
        this.activeShells = new Vector();
        this.activeExplosions = new Vector();
        this.started = false;
    }

	 private void randomizeTerrain() {
        for (int x = 0; x < 20; ++x) {
            for (int y = 0; y < 35; ++y) {
                // nextInt() % 4 lies in -3..3, so abs gives 0..3; for example -7 % 4 is -3, which
                // becomes 3.
                this.terrainVariants[x][y] = (byte) Math.abs(this.random.nextInt() % 4);
            }
        }
    }
	
	 /**
	  * Clears the grid, then marks a 4x4 block for each tile whose type is 13..31 or exactly 33;
	  * all other types stay open.
	  */
	 private void buildCollisionMap() {
        for (int row = 0; row < 80; ++row) {
            for (int col = 0; col < 80; ++col) {
                this.collisionMap[col][row] = 0;
            }
        }
        for (int y = 0; y < 20; ++y) {
            for (int x = 0; x < 20; ++x) {
                if ((this.tileTypes[x][y] <= 12 || this.tileTypes[x][y] >= 32) && this.tileTypes[x][y] != 33) {
                    continue;
                }
                for (int subY = 0; subY < 4; ++subY) {
                    for (int subX = 0; subX < 4; ++subX) {
                        // Tile (5,2) of type 20 sets cells x 20..23, y 8..11.
                        this.collisionMap[(x << 2) + subX][(y << 2) + subY] = 1;
                    }
                }
            }
        }
    }
}
