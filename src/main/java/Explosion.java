/*
 * Short-lived effect sprite. setup places it, clamped to the 2..78 grid range, and reads its
 * per-variant timing from GameWorld's static tables. tick counts lifeTimer down until it drops
 * below zero and clears alive. render picks an image from the lifeTimer that remains.
 */
import javax.microedition.lcdui.Graphics;

public final class Explosion extends MovingSprite {
   public final void setup(int posX, int posY, int variant, GameWorld world) {
      this.posX = posX;
      this.posY = posY;
      this.variant = variant;
      this.world = world;
      this.turnCount = 0;
      this.alive = true;
      // Every setup, whatever the variant, sets the shared world's playerState to 1.
      this.world.playerState = 1;
      this.direction = 0;
      this.facing = GameWorld.getFacing(this.variant);
      this.lifeTimer = GameWorld.getLifeTimer(this.variant);
      this.speed = GameWorld.getSpeed(this.variant);
      this.fireDelay = GameWorld.getFireDelay(this.variant);
      this.loaded = true;
      this.maxDelay = GameWorld.getMaxDelay(this.variant);
      this.step = GameWorld.getStep(this.variant);
      // Clamps both coordinates into 2..78, the same bounds GameWorld.canMoveTo rejects at; for
      // example, posX 0 becomes 2 and posY 90 becomes 78.
      if(this.posX < 2) {
         this.posX = 2;
      }

      if(this.posX > 78) {
         this.posX = 78;
      }

      if(this.posY < 2) {
         this.posY = 2;
      }

      if(this.posY > 78) {
         this.posY = 78;
      }

      // Only variant 15, used by spawnExplosion, assigns frames, from images[8][0..6], which
      // GameWorld.loadImages fills; other variants keep the frames the object already held.
      switch(this.variant) {
      case 15:
    	  this.frame1= this.world.images[8][0];     
    	  this.frame2= this.world.images[8][1];
    	  this.frame3= this.world.images[8][2];
    	  this.frame4= this.world.images[8][3];
    	  this.frame5= this.world.images[8][4];
    	  this.frame6= this.world.images[8][5];
    	  this.frame7= this.world.images[8][6];
    	  break;
      default:
      }
   }

   public final void tick() {
      this.advance();
   }

   public final void advance() {
      // Variant 15 starts at 7, so ticks one to seven leave 6 down to 0 and the eighth tick
      // reaches -1 and clears alive.
      --this.lifeTimer;
      if(this.lifeTimer < 0) {
         this.alive = false;
      }

   }

   public final void render(Graphics graphics, int x, int y) {
    
      switch(this.variant) {
      case 15:
       // lifeTimer 6, seen after the first tick, selects frame7 (images[8][6]) and 0 selects
       // frame1, so the animation runs from the highest image index down; values outside 0..6 draw
       // nothing.
       switch(this.lifeTimer) {
	   case 0:
	    graphics.drawImage(this.frame1, x, y, Graphics.HCENTER | Graphics.VCENTER);
	    return;
	   case 1:
	    graphics.drawImage(this.frame2, x, y, Graphics.HCENTER | Graphics.VCENTER);
	    return;
	   case 2:
	    graphics.drawImage(this.frame3, x, y, Graphics.HCENTER | Graphics.VCENTER);
	    return;
	   case 3:
	    graphics.drawImage(this.frame4, x, y, Graphics.HCENTER | Graphics.VCENTER);
	    return;
	   case 4:
	    graphics.drawImage(this.frame5, x, y, Graphics.HCENTER | Graphics.VCENTER);
	    return;
	   case 5:
	    graphics.drawImage(this.frame6, x, y, Graphics.HCENTER | Graphics.VCENTER);
	    return;
	   case 6:
	    graphics.drawImage(this.frame7, x, y, Graphics.HCENTER | Graphics.VCENTER);
	    return;
	   default:
	    return;
	  	}
      // Variant 16, created by spawnSmoke, draws nothing.
      case 16:
       return;
      }
   }
}
