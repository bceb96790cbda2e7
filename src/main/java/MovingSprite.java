/*
 * Holds a sprite's position, per-variant settings and life state, and moves it within a 2 to 78
 * square in both axes. setup must run first so world is set; each tick then runs the onUpdate hook
 * and then advance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MovingSprite {
    public int spriteWidth, spriteHeight, frameCount, frameIndex;
  public int state = 0;
  public Image frame1, frame2, frame3, frame4, frame5, frame6, frame7, frame8;
  public int posX, posY, variant, lifeTimer = 20, speed, fireDelay, reloadCount;
  public boolean loaded, alive;
  public int maxDelay, step, direction, turnCount, turnDelay, facing;
  public GameWorld world;

  public MovingSprite() {
  }

  /**
   * Reads each per-variant setting from GameWorld, then clamps the start position, so posX 90
   * becomes 78.
   */
  public void setup(int posX, int posY, int variant, GameWorld world) {
    this.posX = posX;
    this.posY = posY;
    this.variant = variant;
    this.world = world;
    this.turnCount = 0;
    alive = true;
    direction = 0;
    facing = GameWorld.getFacing(variant);
    lifeTimer = GameWorld.getLifeTimer(variant);
    speed = GameWorld.getSpeed(variant);
    fireDelay = GameWorld.getFireDelay(variant);
    loaded = true;
    maxDelay = GameWorld.getMaxDelay(variant);
    step = GameWorld.getStep(variant);
    // Keep the position inside the playfield bounds
    if (this.posX < 2) this.posX = 2;
    if (this.posX > 78) this.posX = 78;
    if (this.posY < 2) this.posY = 2;
    if (this.posY > 78) this.posY = 78;
  }

  /**
   * lifeTimer is only checked here, not decremented. Directions 1 to 4 step left, up, right and
   * down, each only when world.canMoveTo allows; 0 leaves the sprite still.
   */
  public void advance() {
    if (!alive) return;
    if (lifeTimer < 0) {
      alive = false;
      return;
    }

    switch (direction) {
      case 1: if (world.canMoveTo(this)) posX -= step; break;
      case 2: if (world.canMoveTo(this)) posY -= step; break;
      case 3: if (world.canMoveTo(this)) posX += step; break;
      case 4: if (world.canMoveTo(this)) posY += step; break;
    }

    // A step can overshoot the edge, so posX 3 minus step 4 gives -1 and is reset to 2.
    if (posX < 2) posX = 2;
    if (posX > 78) posX = 78;
    if (posY < 2) posY = 2;
    if (posY > 78) posY = 78;
  }

  public void onUpdate() {}

  /**
   * onUpdate runs first, so an override can change direction before this tick's move.
   */
  public void tick() {
    onUpdate();
    advance();
  }

  public void render(Graphics g, int scrollX, int scrollY) {
  }
}
