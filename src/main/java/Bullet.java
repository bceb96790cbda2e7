/*
 * A tank shell on the 80-unit field. launch places it two units ahead of the shooter in direction
 * dir, and advance moves it step units per call. hitTarget reads the 4-unit tile under it; it
 * changes or flags that tile, and may free the tile's cells in world.collisionMap.
 */
import javax.microedition.lcdui.Graphics;

public final class Bullet extends MovingSprite
{

	public final void launch(int x, int y, int type,
						     GameWorld world, int dir)
	{
		// Variant 11 is the only case render draws.
		setup(x, y, 11, world);
		
		this.direction = dir;
		this.facing = this.direction;
		
		switch (this.direction)
		{
		case 1: //left:
			this.posX -= 2;
			break;
		case 2: //top
			posY -= 2;
			break;
		case 3:	//right
			posX += 2;
			break;
		case 4:	//down
			posY += 2;
			break;
		}
		// Image row 5, column 0 of world.images is the sprite render draws for the shell.
		frame1 = this.world.images[5][0];
	}

	public final void advance()
	{
		switch (direction)
		{
		case 0: //not moving
			this.alive = false;
			break;
		case 1: //left
			posX -= step;
			break;
		case 2: //top
			posY -= step;
			break;
		case 3: //right:
			posX += step;
			break;
		case 4: //down
			posY += step;
			break;
		}
		// Leaving 0..80 on either axis ends the shell, the same as direction 0 does.
		if (posX < 0 || posX > 80 || posY < 0 || posY > 80)
		{
			alive = false;
		}
	}

	public final void render(Graphics g, int offX, int offY)
	{
		switch (variant)
		{
		case 11:
			// Anchored at the bottom-left corner, while tanks are drawn centred.
			g.drawImage(this.frame1, offX, offY, 
						Graphics.BOTTOM | 
						Graphics.LEFT);
			break;
		}
	} 

	public final boolean hitTarget()
	{
		int tx;
		int ty;
		int cleared;
		int type;
		boolean hit = false;
		// The 2-unit margin keeps tx and ty between 0 and 19 before tileTypes is indexed.
		if (posX < 2 || posY < 2 || posX > 78 || posY > 78)
		{
			hit = false;
			return hit;
		}
		// Four position units per tile: posX 37 gives tile column 9.
		tx = posX / 4;
		ty = posY / 4;
		type = world.tileTypes[tx][ty];
		// set when the hit tile is destroyed and its cells must be freed
		cleared = 0;
		// Tiles 13, 15, 16, 19, 20, 21 and 31 become another type, explode and free their cells.
		// Tile 14 explodes and sets homeDestroyed. Tiles 17, 18 and 30 stop the shell unchanged.
		// Any other type lets it pass.
		switch (type)
		{
		case 13:
			world.tileTypes[tx][ty] = 10;
			world.spawnExplosion(posX, posY);
			cleared = 1;
			hit = true;
			break;

		case 14:
			world.tileTypes[tx][ty] = 30;
			world.spawnExplosion(posX, posY);
			hit = true;
			world.homeDestroyed = true;
			break;

		case 15:
			world.tileTypes[tx][ty] = 22;
			world.spawnExplosion(posX, posY);
			cleared = 1;
			hit = true;
			break;

		case 16:
			world.tileTypes[tx][ty] = 23;
			world.spawnExplosion(posX, posY);
			cleared = 1;
			hit = true;
			break;

		case 17:
		case 18:
			hit = true;
			break;

		case 19:
			world.tileTypes[tx][ty] = 24;
			world.spawnExplosion(posX, posY);
			cleared = 1;
			hit = true;
			break;

		case 20:
			world.tileTypes[tx][ty] = 11;
			world.spawnExplosion(posX, posY);
			cleared = 1;
			hit = true;
			break;

		case 21:
			world.tileTypes[tx][ty] = 12;
			world.spawnExplosion(posX, posY);
			cleared = 1;
			hit = true;
			break;

		case 30:
			hit = true;
			break;

		case 31:
			world.tileTypes[tx][ty] = 32;
			world.spawnExplosion(posX, posY);
			cleared = 1;
			hit = true;
			break;
		}

		// Zeroes the tile's 4x4 block of collision cells, so it no longer blocks; tile column 9
		// covers cells 36..39.
		if (cleared == 1)
		{
			for (int i = 0; i < 4; i++)
			{
				for (int j = 0; j < 4; j++)
				{
					world.collisionMap[(tx << 2) + j][(ty << 2) + i] = 0;
				}

			}

		}
		return hit;
	}

}
