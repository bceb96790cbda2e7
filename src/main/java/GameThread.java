/*
 * Runs the frame loop on its own thread: about every 100 ms it advances the world once under the
 * world's lock, then repaints the canvas outside it. A frame spawns scheduled enemies, moves the
 * player, enemies, shells, bullets and explosions, and returns spent ones to the world's pools. It
 * then decides whether the game is lost, the stage cleared or the last stage won; each of these
 * ends the loop.
 */
import java.util.Vector;

public class GameThread extends Thread
{
	private TankMidlet midlet;
	private GameWorld world;

	public GameThread(TankMidlet midlet)
	{
		this.midlet = midlet;
	}

	public void run()
	{
		GameCanvas canvas = midlet.gameCanvas;
		world = canvas.world;
		boolean playing = true;
		while (playing)
		{
			long start = System.currentTimeMillis();
			synchronized (world)
			{
				if (world.gameOver || world.isWin)
					return;
				playing = update();
			}
			// Repainting waits until the lock is released because paint takes the same lock, and
			// serviceRepaints blocks until that paint is done.
			canvas.repaint();
			canvas.serviceRepaints();
			// If update and paint took 30 ms the thread sleeps 70; a frame over 100 ms runs the
			// next at once.
			long wait = 100 - (System.currentTimeMillis() - start);
			if (wait > 0)
			{
				try
				{
					Thread.sleep(wait);
				} catch (InterruptedException e)
				{
				}
			}
		}
	}

	// one frame; false once the stage is over or the next stage has taken over
	private boolean update()
	{
		world.frameTick++;
		// At 100 ms a frame, stageTimer counts about one per second.
		if (world.frameTick % 10 == 0)
			world.stageTimer++;
		// the next enemy enters on its schedule; -1 is an entry loadStage could not read, passed over
		int next = world.spawnedEnemies;
		if (next < world.enemyTotal && world.enemySpawns[next][0] == -1)
			world.spawnedEnemies++;
		else if (next < world.enemyTotal && world.tankPool.size() > 0
			&& world.enemySpawns[next][1] * 60 + world.enemySpawns[next][2] <= world.stageTimer)
		{
			// An entry is due once minute * 60 + second reaches stageTimer, and only while a
			// pooled tank is free; at most one enemy enters per frame, so entry 1, 30 enters at
			// stageTimer 90 or later.
			EnemyTank enemy = (EnemyTank) world.tankPool.elementAt(0);
			world.tankPool.removeElementAt(0);
			// Enemies enter at the top, at x 2, 40 and 78 in turn.
			enemy.setup(2 + (next % 3) * 38, 2, world.enemySpawns[next][0], world);
			world.activeTanks.addElement(enemy);
			world.spawnedEnemies++;
		}
		world.player.tick();
		// Walked from the end so removing one tank does not skip the next.
		for (int i = world.activeTanks.size() - 1; i >= 0; i--)
		{
			EnemyTank enemy = (EnemyTank) world.activeTanks.elementAt(i);
			enemy.tick();
			if (!enemy.alive)
			{
				world.activeTanks.removeElementAt(i);
				world.recycleTank(enemy);
				world.spawnExplosion(enemy.posX, enemy.posY);
			}
		}
		fly(world.activeShells, true);
		fly(world.activeBullets, false);
		FallingBlock player = world.player;
		if (!player.alive)
		{
			for (int i = 0; i < 4; i++)
			{
				for (int j = 0; j < 4; j++)
				{
					// Frees the 4 by 4 cells the dead tank held, posX - 2 to posX + 1 and likewise
					// in y, before it respawns at (46, 74).
					world.collisionMap[player.posX + j - 2][player.posY + i - 2] = 0;
				}
			}
			world.spawnExplosion(player.posX, player.posY);
			if (world.playerLives > 0)
			{
				world.playerLives--;
				player.setup(46, 74, 1, world);
			} else
			{
				world.gameOver = true;
			}
		}
		if (world.homeDestroyed)
			world.gameOver = true;
		for (int i = world.activeExplosions.size() - 1; i >= 0; i--)
		{
			Explosion explosion = (Explosion) world.activeExplosions.elementAt(i);
			explosion.tick();
			if (!explosion.alive)
			{
				world.activeExplosions.removeElementAt(i);
				world.recycleExplosion(explosion);
			}
		}
		world.updateCamera();
		// Checked before the stage-clear test, so losing on the frame the last enemy falls counts
		// as a loss.
		if (world.gameOver)
			return false;
		if (world.spawnedEnemies == world.enemyTotal && world.activeTanks.size() == 0)
		{
			// Clearing stages 1 to 3 loads the next one with fresh pools; clearing stage 4 wins.
			if (world.stageNumber < 4)
			{
				world.stageNumber++;
				world.resetPools();
				world.startGame();
			} else
			{
				world.isWin = true;
			}
			return false;
		}
		return true;
	}

	// moves the player's shells or the enemies' bullets; a spent one goes back to its pool
	private void fly(Vector bullets, boolean shells)
	{
		for (int i = bullets.size() - 1; i >= 0; i--)
		{
			Bullet bullet = (Bullet) bullets.elementAt(i);
			bullet.advance();
			// hitTarget runs only for a live bullet and strikes only when no tile stopped it, so a
			// bullet spends itself on one target at most.
			if (!bullet.alive || bullet.hitTarget() || strikes(bullet, shells))
			{
				bullets.removeElementAt(i);
				if (shells)
					world.recycleShell(bullet);
				else
					world.recycleBullet(bullet);
			}
		}
	}

	// a shell wears down the enemy it reaches, an enemy bullet the player's tank
	private boolean strikes(Bullet bullet, boolean shell)
	{
		if (!shell)
			return hits(bullet, world.player);
		// A shell stops at the first enemy in the list that it reaches, so only that tank takes
		// the hit.
		for (int i = 0; i < world.activeTanks.size(); i++)
		{
			if (hits(bullet, (MovingSprite) world.activeTanks.elementAt(i)))
				return true;
		}
		return false;
	}

	private static boolean hits(Bullet bullet, MovingSprite tank)
	{
		// A tank spans posX - 2 to posX + 1 and posY - 2 to posY + 1, so a tank at x 46 is hit by
		// a bullet at x 44 to 47; each hit takes one from lifeTimer.
		if (bullet.posX < tank.posX - 2 || bullet.posX > tank.posX + 1
			|| bullet.posY < tank.posY - 2 || bullet.posY > tank.posY + 1)
			return false;
		tank.lifeTimer--;
		return true;
	}
}
