/*
 * Draws the game world on the phone screen and turns keys into commands for the player's tank.
 * init must run first: it sets the screen sizes and creates the GameWorld, which run then loads
 * and starts. paint holds the world's lock while it draws terrain, buildings, every sprite and a
 * banner, and keyPressed takes the same lock to restart a finished game, so a frame and a restart
 * never interleave.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Zero until init runs; the half sizes put the banner at the screen's centre.
	 */
	public static int screenWidth, screenHeight, halfWidth, halfHeight;
	// building image of each tile type from 10 to 33, as Bullet.hitTarget wrecks them
	private static final int[] TILE_IMAGES = {7, 4, 14, 0, 10, 5, 6, 1, 2, 12, 11, 3,
											  8, 9, 13, 15, 16, 17, 18, 19, 20, 21, 22, 23};
	public GameWorld world;
	private TankMidlet midlet;

	public GameCanvas(TankMidlet midlet)
	{
		this.midlet = midlet;
	}

	public void init()
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;
		world = new GameWorld(midlet);
	}

	public void run()
	{
		world.loadImages();
		world.startGame();
	}

	protected void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (!world.started)
			return;
		synchronized (world)
		{
			// The ground set starts at image 0 on odd stages and 4 on even ones, and each cell's
			// terrain variant is added to it.
			int ground = (world.stageNumber % 2 == 1) ? 0 : 4;
			for (int c = 0; c < 20; c++)
			{
				for (int r = 0; r < 35; r++)
				{
					g.drawImage(world.images[10][ground + world.terrainVariants[c][r]],
								c * 56 - world.viewX, r * 19 - world.viewY,
								Graphics.TOP | Graphics.LEFT);
				}
			}
			for (int y = 0; y < 20; y++)
			{
				for (int x = 0; x < 20; x++)
				{
					// A type from 10 to 33 maps through TILE_IMAGES, so type 13 draws building
					// image 0; other types draw nothing.
					int type = world.tileTypes[x][y];
					if (type >= 10 && type <= 33)
					{
						g.drawImage(world.images[9][TILE_IMAGES[type - 10]],
									screenX(4 * x + 2, 4 * y + 2), screenY(4 * x + 2, 4 * y + 2),
									Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
			// Later sprites are drawn over earlier ones, so explosions cover bullets, shells and
			// tanks.
			render(g, world.player);
			renderAll(g, world.activeTanks);
			renderAll(g, world.activeShells);
			renderAll(g, world.activeBullets);
			renderAll(g, world.activeExplosions);
			// A lost game outranks a win, which outranks the stage banner of the first 20 frames;
			// stage 2 shows image 16.
			int banner = -1;
			if (world.gameOver)
				banner = 1;
			else if (world.isWin)
				banner = 0;
			else if (world.frameTick < 20)
				banner = 14 + world.stageNumber;
			if (banner >= 0)
				g.drawImage(world.images[16][banner], halfWidth, halfHeight,
							Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private int screenX(int x, int y)
	{
		// Each step in x moves 7 right and 4 down, each step in y 7 left and 4 down, so cell (2,
		// 2) lands at (560 - viewX, 16 - viewY).
		return (x - y) * 7 + 560 - world.viewX;
	}

	private int screenY(int x, int y)
	{
		return (x + y) * 4 - world.viewY;
	}

	private void render(Graphics g, MovingSprite sprite)
	{
		sprite.render(g, screenX(sprite.posX, sprite.posY), screenY(sprite.posX, sprite.posY));
	}

	private void renderAll(Graphics g, Vector sprites)
	{
		for (int i = 0; i < sprites.size(); i++)
		{
			render(g, (MovingSprite) sprites.elementAt(i));
		}
	}

	protected void keyPressed(int keyCode)
	{
		synchronized (world)
		{
			// Any key after a lost or won game restarts with two lives instead of steering.
			if (world.gameOver || world.isWin)
			{
				world.gameOver = false;
				world.playerLives = 2;
				world.startGame();
				return;
			}
		}
		int action = getGameAction(keyCode);
		int dir = direction(action);
		if (dir != 0)
		{
			// Facing outlives the key, so the tank keeps pointing the last way it moved once
			// direction returns to 0.
			world.player.direction = dir;
			world.player.facing = dir;
		}
		else if (action == FIRE)
		{
			world.player.firing = true;
		}
	}

	protected void keyReleased(int keyCode)
	{
		int action = getGameAction(keyCode);
		// Releasing any arrow stops the tank, even while another arrow is still held.
		if (direction(action) != 0)
			world.player.direction = 0;
		else if (action == FIRE)
			world.player.firing = false;
	}

	// the numbering Bullet and EnemyTank use: 1 left, 2 up, 3 right, 4 down
	private static int direction(int action)
	{
		switch (action)
		{
		case LEFT:
			return 1;
		case UP:
			return 2;
		case RIGHT:
			return 3;
		case DOWN:
			return 4;
		default:
			return 0;
		}
	}
}
