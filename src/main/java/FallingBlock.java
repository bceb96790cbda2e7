/*
 * Places a sprite that fills a four-by-four block of the world's collisionMap, fires shells taken
 * from the world's shell pool, and moves it one or two cells at a time while updating the occupied
 * cells. setup must run first, because it sets world, the per-type values, the frames and the
 * initial occupied cells that later calls rely on. tick is the per-frame entry point: it marks the
 * sprite dead once lifeTimer is negative, otherwise it calls onUpdate to fire or reload and
 * advance to move. advance toggles state and render uses it together with facing to pick a frame.
 * The world's collisionMap, shellPool and activeShells are shared with other objects.
 */
import javax.microedition.lcdui.Graphics;

public final class FallingBlock extends MovingSprite {
    /**
     * Read by onUpdate only while loaded; onUpdate never clears it, so while it stays true a shell
     * is launched each time reloading finishes.
     */
    public boolean firing = false;

    /**
     * Resets all per-instance state, so a pooled object can be reused. The per-type values come
     * from GameWorld, and the footprint is written into the shared collisionMap.
     */
    public final void setup(int x, int y, int type, GameWorld world) {
        this.posX = x;
        this.posY = y;
        this.variant = type;
        this.world = world;
        this.loaded = true;
        this.firing = false;
        this.reloadCount = 0;
        this.turnDelay = 0;
        this.alive = true;
        
        // With direction 0, tick skips advance, so the sprite stays put until something else sets
        // a direction.
        this.direction = 0;
        
        this.facing = GameWorld.getFacing(type);
        this.lifeTimer = GameWorld.getLifeTimer(type);
        this.speed = GameWorld.getSpeed(type);
        this.fireDelay = GameWorld.getFireDelay(type);
        
        this.loaded = true;
        this.maxDelay = GameWorld.getMaxDelay(type);
        this.step = GameWorld.getStep(type);
        
        // Clamping to 2..78 keeps the footprint columns and rows x-2 through x+1 inside 0..79. For
        // example, posX 80 becomes 78, and the footprint then covers 76..79.
        if (this.posX < 2) this.posX = 2;
        if (this.posX > 78) this.posX = 78;
        if (this.posY < 2) this.posY = 2;
        if (this.posY > 78) this.posY = 78;
        
        // The footprint is offset so the position sits at the third cell of four. For x = 10, the
        // cells are 8, 9, 10 and 11.
        int startX = this.posX - 2;
        int startY = this.posY - 2;
        
        // Mark the 4x4 cells covered by this tank as occupied
        for (int y1 = startY; y1 < startY + 4; y1++) {
            for (int x1 = startX; x1 < startX + 4; x1++) {
                this.world.collisionMap[x1][y1] = 1;
            }
        }
        
        // Frame pairs by facing are images[0][4..5] for facing 1, [6..7] for facing 2, [2..3] for
        // facing 3 and [0..1] for facing 4. The two frames in each pair alternate through state.
        this.frame1 = this.world.images[0][4];
        this.frame2 = this.world.images[0][5];
        this.frame3 = this.world.images[0][6];
        this.frame4 = this.world.images[0][7];
        this.frame5 = this.world.images[0][2];
        this.frame6 = this.world.images[0][3];
        this.frame7 = this.world.images[0][0];
        this.frame8 = this.world.images[0][1];
    }

    /**
     * Fires at most one shell per loaded period, then counts ticks until the sprite may fire
     * again.
     */
    public final void onUpdate() {
        if (this.loaded) {
             if (this.firing) {
                 Bullet shell = null;
                 // An empty pool means no shell is launched this tick, yet loaded is still cleared
                 // below, so the reload wait starts anyway.
                 if (this.world.shellPool.size() > 0) {
                    shell = (Bullet)this.world.shellPool.elementAt(0);
                    this.world.shellPool.removeElementAt(0);
                 }
                 
                 if (shell != null) {
                    // The shell starts at this sprite's position and takes its heading from
                    // facing. Moving it into activeShells is what keeps the reload condition below
                    // from passing at once.
                    shell.launch(this.posX, this.posY, 11, this.world, this.facing);
                    this.world.activeShells.addElement(shell);
                 }
                 
                 // Clearing loaded here, whether or not a shell was found, prevents a second shot
                 // until the reload condition passes.
                 this.loaded = false;
                 this.reloadCount = 0;
             }
        } else {
             this.reloadCount++;
             // Reloading ends after fireDelay ticks or as soon as no shells are active, whichever
             // comes first. With fireDelay 5, the sprite reloads on the fifth tick, or earlier if
             // activeShells empties.
             if (this.reloadCount >= this.fireDelay || this.world.activeShells.size() == 0) {
                 this.reloadCount = 0;
                 this.loaded = true;
             }
        }
    }

    /**
     * Does nothing once alive is false, so a dead sprite neither fires nor moves.
     */
    public final void tick() {
        if (!this.alive) return;

        // lifeTimer is only read here, not counted down. The sprite dies on the first tick after
        // the value drops below zero.
        if (this.lifeTimer < 0) {
            this.alive = false;
        } else {
            onUpdate();
            
            if (this.direction != 0) {
                advance();
            }
        }
    }

    // Moves the tank one step, freeing the trailing cells and occupying the leading ones
    public final void advance() {
        // Flips between 0 and 1 on every call, even when the move is refused, so the two-frame
        // animation keeps cycling.
        this.state = 1 - this.state;
        
        switch (this.direction) {
            case 1:
                // The collisionMap edits below, including indices such as posX - 4, run only after
                // canMoveTo approves the move. A refused move leaves both the map and the position
                // unchanged.
                if (this.world.canMoveTo(this)) {
                    // Case 1 moves left. With step 1 and posX 10 (footprint 8..11), column 11 is
                    // freed, column 7 is taken and posX becomes 9, giving footprint 7..10.
                    if (this.step == 1) {
                         this.world.collisionMap[this.posX + 1][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX + 1][this.posY - 1] = 0;
                         this.world.collisionMap[this.posX + 1][this.posY] = 0;
                         this.world.collisionMap[this.posX + 1][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX - 3][this.posY - 2] = 1;
                         this.world.collisionMap[this.posX - 3][this.posY - 1] = 1;
                         this.world.collisionMap[this.posX - 3][this.posY] = 1;
                         this.world.collisionMap[this.posX - 3][this.posY + 1] = 1;
                    } else {
                         this.world.collisionMap[this.posX + 1][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX + 1][this.posY - 1] = 0;
                         this.world.collisionMap[this.posX + 1][this.posY] = 0;
                         this.world.collisionMap[this.posX + 1][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX][this.posY - 1] = 0;
                         this.world.collisionMap[this.posX][this.posY] = 0;
                         this.world.collisionMap[this.posX][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX - 3][this.posY - 2] = 1;
                         this.world.collisionMap[this.posX - 3][this.posY - 1] = 1;
                         this.world.collisionMap[this.posX - 3][this.posY] = 1;
                         this.world.collisionMap[this.posX - 3][this.posY + 1] = 1;
                         this.world.collisionMap[this.posX - 4][this.posY - 2] = 1;
                         this.world.collisionMap[this.posX - 4][this.posY - 1] = 1;
                         this.world.collisionMap[this.posX - 4][this.posY] = 1;
                         this.world.collisionMap[this.posX - 4][this.posY + 1] = 1;
                    }
                    this.posX -= this.step;
                }
                break;
            // Case 2 moves up. Row y+1 is freed and row y-3 is taken. For y 10, the footprint goes
            // from 8..11 to 7..10.
            case 2:
                if (this.world.canMoveTo(this)) {
                    if (this.step == 1) {
                         this.world.collisionMap[this.posX - 2][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX - 1][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX + 1][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX - 2][this.posY - 3] = 1;
                         this.world.collisionMap[this.posX - 1][this.posY - 3] = 1;
                         this.world.collisionMap[this.posX][this.posY - 3] = 1;
                         this.world.collisionMap[this.posX + 1][this.posY - 3] = 1;
                    } else {
                         this.world.collisionMap[this.posX - 2][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX - 1][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX + 1][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX - 2][this.posY] = 0;
                         this.world.collisionMap[this.posX - 1][this.posY] = 0;
                         this.world.collisionMap[this.posX][this.posY] = 0;
                         this.world.collisionMap[this.posX + 1][this.posY] = 0;
                         this.world.collisionMap[this.posX - 2][this.posY - 3] = 1;
                         this.world.collisionMap[this.posX - 1][this.posY - 3] = 1;
                         this.world.collisionMap[this.posX][this.posY - 3] = 1;
                         this.world.collisionMap[this.posX + 1][this.posY - 3] = 1;
                         this.world.collisionMap[this.posX - 2][this.posY - 4] = 1;
                         this.world.collisionMap[this.posX - 1][this.posY - 4] = 1;
                         this.world.collisionMap[this.posX][this.posY - 4] = 1;
                         this.world.collisionMap[this.posX + 1][this.posY - 4] = 1;
                    }
                    this.posY -= this.step;
                }
                break;
            // Case 3 moves right. Column x-2 is freed and column x+2 is taken. For x 10, the
            // footprint goes from 8..11 to 9..12.
            case 3:
                if (this.world.canMoveTo(this)) {
                    if (this.step == 1) {
                         this.world.collisionMap[this.posX - 2][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX - 2][this.posY - 1] = 0;
                         this.world.collisionMap[this.posX - 2][this.posY] = 0;
                         this.world.collisionMap[this.posX - 2][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX + 2][this.posY - 2] = 1;
                         this.world.collisionMap[this.posX + 2][this.posY - 1] = 1;
                         this.world.collisionMap[this.posX + 2][this.posY] = 1;
                         this.world.collisionMap[this.posX + 2][this.posY + 1] = 1;
                    } else {
                         this.world.collisionMap[this.posX - 2][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX - 2][this.posY - 1] = 0;
                         this.world.collisionMap[this.posX - 2][this.posY] = 0;
                         this.world.collisionMap[this.posX - 2][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX - 1][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX - 1][this.posY - 1] = 0;
                         this.world.collisionMap[this.posX - 1][this.posY] = 0;
                         this.world.collisionMap[this.posX - 1][this.posY + 1] = 0;
                         this.world.collisionMap[this.posX + 2][this.posY - 2] = 1;
                         this.world.collisionMap[this.posX + 2][this.posY - 1] = 1;
                         this.world.collisionMap[this.posX + 2][this.posY] = 1;
                         this.world.collisionMap[this.posX + 2][this.posY + 1] = 1;
                         this.world.collisionMap[this.posX + 3][this.posY - 2] = 1;
                         this.world.collisionMap[this.posX + 3][this.posY - 1] = 1;
                         this.world.collisionMap[this.posX + 3][this.posY] = 1;
                         this.world.collisionMap[this.posX + 3][this.posY + 1] = 1;
                    }
                    this.posX += this.step;
                }
                break;
            // Case 4 moves down. Row y-2 is freed and row y+2 is taken, the mirror of case 2.
            case 4:
                if (this.world.canMoveTo(this)) {
                    if (this.step == 1) {
                         this.world.collisionMap[this.posX - 2][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX - 1][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX + 1][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX - 2][this.posY + 2] = 1;
                         this.world.collisionMap[this.posX - 1][this.posY + 2] = 1;
                         this.world.collisionMap[this.posX][this.posY + 2] = 1;
                         this.world.collisionMap[this.posX + 1][this.posY + 2] = 1;
                    } else {
                         this.world.collisionMap[this.posX - 2][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX - 1][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX + 1][this.posY - 2] = 0;
                         this.world.collisionMap[this.posX - 2][this.posY - 1] = 0;
                         this.world.collisionMap[this.posX - 1][this.posY - 1] = 0;
                         this.world.collisionMap[this.posX][this.posY - 1] = 0;
                         this.world.collisionMap[this.posX + 1][this.posY - 1] = 0;
                         this.world.collisionMap[this.posX - 2][this.posY + 2] = 1;
                         this.world.collisionMap[this.posX - 1][this.posY + 2] = 1;
                         this.world.collisionMap[this.posX][this.posY + 2] = 1;
                         this.world.collisionMap[this.posX + 1][this.posY + 2] = 1;
                         this.world.collisionMap[this.posX - 2][this.posY + 3] = 1;
                         this.world.collisionMap[this.posX - 1][this.posY + 3] = 1;
                         this.world.collisionMap[this.posX][this.posY + 3] = 1;
                         this.world.collisionMap[this.posX + 1][this.posY + 3] = 1;
                    }
                    this.posY += this.step;
                }
                break;
        }
        
        // Applies the same 2..78 limits as setup, after the map edits and the position change.
        if (this.posX < 2) this.posX = 2;
        if (this.posX > 78) this.posX = 78;
        if (this.posY < 2) this.posY = 2;
        if (this.posY > 78) this.posY = 78;
    }

    /**
     * Draws the current frame centred on the screen point sx, sy. Converting world position to
     * screen coordinates is left to the caller.
     */
    public final void render(Graphics g, int sx, int sy) {
        // A facing outside 1..4 matches no case, so nothing is drawn.
        switch (this.facing) {
            case 1:
                 if (this.state == 0) g.drawImage(this.frame1, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
                 else g.drawImage(this.frame2, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
                 break;
            case 2:
                 if (this.state == 0) g.drawImage(this.frame3, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
                 else g.drawImage(this.frame4, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
                 break;
            case 3:
                 if (this.state == 0) g.drawImage(this.frame5, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
                 else g.drawImage(this.frame6, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
                 break;
            case 4:
                 if (this.state == 0) g.drawImage(this.frame7, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
                 else g.drawImage(this.frame8, sx, sy, Graphics.HCENTER | Graphics.VCENTER);
                 break;
        }
    }
}
