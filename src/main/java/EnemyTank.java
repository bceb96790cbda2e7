/*
 * An AI tank that drives around the 80-unit field, fires shells and keeps its body marked in
 * world.collisionMap. setup reads speed, delays and step from GameWorld by variant and claims a
 * 4x4 block of cells around the position. tick runs each frame: it lets onUpdate fire or reload,
 * then either advances while world.canMoveTo allows it or picks a random new direction. advance
 * carries the cell block along with the tank, and render picks one of eight images from facing and
 * the two-value state toggle.
 */
import javax.microedition.lcdui.Graphics;

public final class EnemyTank extends MovingSprite
{
	/**
	 * Needs to run before tick or render, since it sets world, the frames and the first footprint;
	 * type - 4 has to be a valid row of world.images.
	 */
	public final void setup(int x, int y, int type, GameWorld world)
	{
		posX = x;
		posY = y;
		variant = type;
		this.world = world;
		turnCount = 0;
		alive = true;
		direction = 0;
		facing = GameWorld.getFacing(variant);
		lifeTimer = GameWorld.getLifeTimer(variant);
		speed = GameWorld.getSpeed(variant);
		fireDelay = GameWorld.getFireDelay(variant);
		loaded = true;
		maxDelay = GameWorld.getMaxDelay(variant);
		step = GameWorld.getStep(variant);
		// Clamping to 2..78 keeps the footprint indices posX-2..posX+1 between 0 and 79.
		if (posX < 2)
			posX = 2;
		if (posX > 78)
			posX = 78;
		if (posY < 2)
			posY = 2;
		if (posY > 78)
			posY = 78;
		// Marks the footprint: for posX 10, columns 8..11 get 1, and likewise rows posY-2..posY+1.
		int tx = posX - 2;
		int ty = posY - 2;
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				this.world.collisionMap[tx + j][ty + i] = 1;
			}

		}

		// Frames 1-2 are drawn facing left, 3-4 up, 5-6 right and 7-8 down; they come from image
		// columns 4-5, 6-7, 2-3 and 0-1.
		int t = type - 4;
		this.frame1 = this.world.images[t][4];
		this.frame2 = this.world.images[t][5];
		this.frame3 = this.world.images[t][6];
		this.frame4 = this.world.images[t][7];
		
		this.frame5 = this.world.images[t][2];
		this.frame6 = this.world.images[t][3];
		this.frame7 = this.world.images[t][0];
		this.frame8 = this.world.images[t][1];
	}

	/**
	 * Moves step units in direction and re-marks the footprint without checking obstacles; in this
	 * class it is called from tick only after world.canMoveTo returns true.
	 */
	public final void advance()
	{
		// Clears the whole old footprint first, so no cell of the old position stays blocked.
		int tx = posX - 2;
		int ty = posY - 2;
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				this.world.collisionMap[tx + j][ty + i] = 0;
			}
		}

		// Each case clears the trailing columns or rows and marks the leading ones, then moves and
		// flips state to swap the animation frame. Direction 0 falls to default and the tank stays
		// put.
		switch (direction)
		{
		default:
			break;

		case 1:
			// Step 2 moving left from posX 10: columns 11 and 10 are cleared, columns 7 and 6 are
			// marked, and posX becomes 8, whose footprint spans 6..9.
			if (step == 1)
			{
				world.collisionMap[posX + 1][posY - 2] = 0;
				world.collisionMap[posX + 1][posY - 1] = 0;
				world.collisionMap[posX + 1][posY] = 0;
				world.collisionMap[posX + 1][posY + 1] = 0;
				world.collisionMap[posX - 3][posY - 2] = 1;
				world.collisionMap[posX - 3][posY - 1] = 1;
				world.collisionMap[posX - 3][posY] = 1;
				world.collisionMap[posX - 3][posY + 1] = 1;
			} else
			{
				world.collisionMap[posX + 1][posY - 2] = 0;
				world.collisionMap[posX + 1][posY - 1] = 0;
				world.collisionMap[posX + 1][posY] = 0;
				world.collisionMap[posX + 1][posY + 1] = 0;
				world.collisionMap[posX][posY - 2] = 0;
				world.collisionMap[posX][posY - 1] = 0;
				world.collisionMap[posX][posY] = 0;
				world.collisionMap[posX][posY + 1] = 0;
				world.collisionMap[posX - 3][posY - 2] = 1;
				world.collisionMap[posX - 3][posY - 1] = 1;
				world.collisionMap[posX - 3][posY] = 1;
				world.collisionMap[posX - 3][posY + 1] = 1;
				world.collisionMap[posX - 4][posY - 2] = 1;
				world.collisionMap[posX - 4][posY - 1] = 1;
				world.collisionMap[posX - 4][posY] = 1;
				world.collisionMap[posX - 4][posY + 1] = 1;
			}
			this.posX -= step;
			this.state = 1 - this.state;
			break;

		case 2:
			// Same pattern upward, on rows instead of columns.
			if (step == 1)
			{
				world.collisionMap[posX - 2][posY + 1] = 0;
				world.collisionMap[posX - 1][posY + 1] = 0;
				world.collisionMap[posX][posY + 1] = 0;
				world.collisionMap[posX + 1][posY + 1] = 0;
				world.collisionMap[posX - 2][posY - 3] = 1;
				world.collisionMap[posX - 1][posY - 3] = 1;
				world.collisionMap[posX][posY - 3] = 1;
				world.collisionMap[posX + 1][posY - 3] = 1;
			} else
			{
				world.collisionMap[posX - 2][posY + 1] = 0;
				world.collisionMap[posX - 1][posY + 1] = 0;
				world.collisionMap[posX][posY + 1] = 0;
				world.collisionMap[posX + 1][posY + 1] = 0;
				world.collisionMap[posX - 2][posY] = 0;
				world.collisionMap[posX - 1][posY] = 0;
				world.collisionMap[posX][posY] = 0;
				world.collisionMap[posX + 1][posY] = 0;
				world.collisionMap[posX - 2][posY - 3] = 1;
				world.collisionMap[posX - 1][posY - 3] = 1;
				world.collisionMap[posX][posY - 3] = 1;
				world.collisionMap[posX + 1][posY - 3] = 1;
				world.collisionMap[posX - 2][posY - 4] = 1;
				world.collisionMap[posX - 1][posY - 4] = 1;
				world.collisionMap[posX][posY - 4] = 1;
				world.collisionMap[posX + 1][posY - 4] = 1;
			}
			this.posY -= step;
			this.state = 1 - this.state;
			break;

		case 3:
			// Step 1 moving right from posX 10: column 8 is cleared, column 12 is marked, and the
			// new footprint is 9..12.
			if (step == 1)
			{
				world.collisionMap[posX - 2][posY - 2] = 0;
				world.collisionMap[posX - 2][posY - 1] = 0;
				world.collisionMap[posX - 2][posY] = 0;
				world.collisionMap[posX - 2][posY + 1] = 0;
				world.collisionMap[posX + 2][posY - 2] = 1;
				world.collisionMap[posX + 2][posY - 1] = 1;
				world.collisionMap[posX + 2][posY] = 1;
				world.collisionMap[posX + 2][posY + 1] = 1;
			} else
			{
				world.collisionMap[posX - 2][posY - 2] = 0;
				world.collisionMap[posX - 2][posY - 1] = 0;
				world.collisionMap[posX - 2][posY] = 0;
				world.collisionMap[posX - 2][posY + 1] = 0;
				world.collisionMap[posX - 1][posY - 2] = 0;
				world.collisionMap[posX - 1][posY - 1] = 0;
				world.collisionMap[posX - 1][posY] = 0;
				world.collisionMap[posX - 1][posY + 1] = 0;
				world.collisionMap[posX + 2][posY - 2] = 1;
				world.collisionMap[posX + 2][posY - 1] = 1;
				world.collisionMap[posX + 2][posY] = 1;
				world.collisionMap[posX + 2][posY + 1] = 1;
				world.collisionMap[posX + 3][posY - 2] = 1;
				world.collisionMap[posX + 3][posY - 1] = 1;
				world.collisionMap[posX + 3][posY] = 1;
				world.collisionMap[posX + 3][posY + 1] = 1;
			}
			this.posX += step;
			this.state = 1 - this.state;
			break;

		case 4:
			// Downward: rows posY-2 and posY-1 are vacated and rows posY+2 and posY+3 taken.
			if (step == 1)
			{
				world.collisionMap[posX - 2][posY - 2] = 0;
				world.collisionMap[posX - 1][posY - 2] = 0;
				world.collisionMap[posX][posY - 2] = 0;
				world.collisionMap[posX + 1][posY - 2] = 0;
				world.collisionMap[posX - 2][posY + 2] = 1;
				world.collisionMap[posX - 1][posY + 2] = 1;
				world.collisionMap[posX][posY + 2] = 1;
				world.collisionMap[posX + 1][posY + 2] = 1;
			} else
			{
				world.collisionMap[posX - 2][posY - 2] = 0;
				world.collisionMap[posX - 1][posY - 2] = 0;
				world.collisionMap[posX][posY - 2] = 0;
				world.collisionMap[posX + 1][posY - 2] = 0;
				world.collisionMap[posX - 2][posY - 1] = 0;
				world.collisionMap[posX - 1][posY - 1] = 0;
				world.collisionMap[posX][posY - 1] = 0;
				world.collisionMap[posX + 1][posY - 1] = 0;
				world.collisionMap[posX - 2][posY + 2] = 1;
				world.collisionMap[posX - 1][posY + 2] = 1;
				world.collisionMap[posX][posY + 2] = 1;
				world.collisionMap[posX + 1][posY + 2] = 1;
				world.collisionMap[posX - 2][posY + 3] = 1;
				world.collisionMap[posX - 1][posY + 3] = 1;
				world.collisionMap[posX][posY + 3] = 1;
				world.collisionMap[posX + 1][posY + 3] = 1;
			}
			this.posY += step;
			this.state = 1 - this.state;
			break;
		}
		// Re-clamps after the move so the final footprint stays between 0 and 79.
		if (posX < 2)
			posX = 2;
		if (posX > 78)
			posX = 78;
		if (posY < 2)
			posY = 2;
		if (posY > 78)
			posY = 78;
		// The footprint written here is what collisionMap holds for the tank between ticks.
		tx = posX - 2;
		ty = posY - 2;
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				this.world.collisionMap[tx + j][ty + i] = 1;
			}
		}

	}

	/**
	 * Fires or reloads once per call. A loaded tank launches the first pooled shell from its
	 * centre towards facing, then counts calls up to fireDelay. With fireDelay 3 it fires on calls
	 * 1, 5 and 9, a gap of fireDelay + 1.
	 */
	public final void onUpdate()
	{
		if (loaded)
		{
			Bullet bullet = null;
			// An empty pool means no shot, yet reloading still starts, so the tank waits a full
			// delay before trying again.
			if (world.bulletPool.size() > 0)
			{
				bullet = (Bullet)world.bulletPool.elementAt(0);
				world.bulletPool.removeElementAt(0);
			}
			
			if (bullet != null)
			{
				bullet.launch(posX, posY, 11, world, facing);
				world.activeBullets.addElement(bullet);
				state = 1 - state;
			}
			loaded = false;
			reloadCount = 0;
		} else
		{
			reloadCount++;
			if (reloadCount >= fireDelay)
			{
				reloadCount = 0;
				loaded = true;
			}
		}
	}

	/**
	 * A dead tank does nothing; otherwise it fires or reloads, then moves or turns.
	 */
	public final void tick()
	{
		if (!alive)
			return;
		// A negative lifeTimer ends the tank and clears its 4x4 cells, so they stop blocking.
		if (this.lifeTimer < 0)
		{
			alive = false;
			for (int i = 0; i < 4; i++)
			{
				for (int j = 0; j < 4; j++)
				{
					world.collisionMap[posX + j - 2][posY - 2 + i] = 0;
				}

			}
			return;
		}

		// Firing comes before any turn, so a shot follows the facing from the previous tick.
		this.onUpdate();
		// A tank fresh from setup has direction 0, so its first tick only sets direction 4 (down)
		// and moves nothing.
		if (direction == 0)
		{
			direction = 4;
		}
		else
		{
			// Moving leaves facing as it is, since facing was set to direction on the tick that
			// chose it.
			if (this.world.canMoveTo(this))
			{
				this.advance();
				return;
			}
			
			// When blocked, picks a random direction. nextInt() % 4 lies in -3..3, abs gives 0..3
			// and + 1 gives 1..4; for example -7 % 4 = -3 gives 4. The same direction can come
			// back, so a tank may stay blocked for several ticks.
			direction = Math.abs(this.world.random.nextInt() % 4) + 1;
			
			if (direction == 0)
			{
				direction = 4;
			}
		
		}

		// Facing follows the new direction, so render and the next shot point the new way.
		this.facing = direction;
	}

	/**
	 * Draws the frame for facing and state, centred on offX, offY; a facing outside 1..4 draws
	 * nothing.
	 */
	public final void render(Graphics g, int offX, int offY)
	{
		switch (facing)
		{
		case 1: //left
			if (state == 0)
			{
				g.drawImage(frame1, offX, offY, 
						Graphics.HCENTER | 
						Graphics.VCENTER);
				return;
			}
			g.drawImage(frame2, offX, offY, 
					Graphics.HCENTER | 
					Graphics.VCENTER);
			return;

		case 2: //top:
			if(state == 0)
			{
				g.drawImage(frame3, offX, offY, 
						Graphics.HCENTER | 
						Graphics.VCENTER);
				return;
			}
			g.drawImage(frame4, offX, offY, 
					Graphics.HCENTER | 
					Graphics.VCENTER);
			return;

		case 3: //right
			if (state == 0)
			{	
				g.drawImage(frame5, offX, offY,
							Graphics.HCENTER |
							Graphics.VCENTER);
				return;
			}
			g.drawImage(frame6, offX, offY, 
					Graphics.HCENTER | 
					Graphics.VCENTER);
			return;
			
		case 4: //down
			if (this.state == 0)
			{
				g.drawImage(frame7, offX, offY, 
						Graphics.HCENTER | 
						Graphics.VCENTER);
				return;
			}
			g.drawImage(frame8, offX, offY, 
					Graphics.HCENTER | 
					Graphics.VCENTER);
			break;
			
		default:
			return;
		}
	}
}
