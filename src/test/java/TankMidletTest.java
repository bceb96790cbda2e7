import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The game as the phone runs it: MicroEmulator's headless device starts the MIDlet once for all
// tests, which press its keys and read its world under the lock the frame loop holds.
// appStartsOnStageOne sorts first and sees the start; every other test begins a stage of its own.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TankMidletTest
{
	private static TankMidlet midlet;
	private static GameCanvas canvas;
	private static GameWorld world;

	/**
	 * A condition that waitFor checks while holding the world's lock.
	 */
	interface Check
	{
		boolean holds();
	}

	@BeforeClass
	public static void startPhone() throws Exception
	{
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--quiet", "TankMidlet"});
		midlet = (TankMidlet) org.microemu.MIDletBridge.getCurrentMIDlet();
		canvas = midlet.gameCanvas;
		world = canvas.world;
		// The first frame must have run, so tests start from a live game.
		waitFor("the game starts", () -> world.started && world.frameTick > 0);
	}

	// polls under the world's lock until the check holds
	private static void waitFor(String what, Check check) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			synchronized (world)
			{
				if (check.holds())
					return;
			}
			if (System.currentTimeMillis() > end)
				fail("timed out waiting until " + what);
			// Sleeping outside the lock lets the frame loop and paint go on between polls.
			Thread.sleep(5);
		}
	}

	private static void press(int action)
	{
		canvas.keyPressed(canvas.getKeyCode(action));
	}

	private static void release(int action)
	{
		canvas.keyReleased(canvas.getKeyCode(action));
	}

	// ends the frame loop as a lost game ends it
	private static void stop() throws InterruptedException
	{
		synchronized (world)
		{
			world.gameOver = true;
		}
		// Joining every GameThread keeps the old loop from racing the stage that starts next.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread instanceof GameThread)
				thread.join(5000);
		}
	}

	// the stage as the game enters it after the one before is cleared
	private static void play(int stage) throws InterruptedException
	{
		stop();
		synchronized (world)
		{
			world.gameOver = false;
			world.stageNumber = stage;
			// Pools are reset before startGame, as the frame loop does after a cleared stage.
			world.resetPools();
			world.startGame();
		}
		waitFor("stage " + stage + " runs", () -> world.frameTick > 0);
	}

	// a key after a lost game starts stage 1 again
	private static void restart() throws InterruptedException
	{
		stop();
		press(Canvas.FIRE);
		// The press only restarts, and the release also clears firing so no shells carry over.
		release(Canvas.FIRE);
		waitFor("stage 1 runs again", () -> world.stageNumber == 1 && world.frameTick > 0);
	}

	private static EnemyTank enter(int x, int y, int type)
	{
		// The same steps as a scheduled entry, taking the head of the pool.
		EnemyTank enemy = (EnemyTank) world.tankPool.elementAt(0);
		world.tankPool.removeElementAt(0);
		enemy.setup(x, y, type, world);
		world.activeTanks.addElement(enemy);
		return enemy;
	}

	// an enemy bullet flying down from (x, y)
	private static void shoot(int x, int y)
	{
		Bullet bullet = (Bullet) world.bulletPool.elementAt(0);
		world.bulletPool.removeElementAt(0);
		bullet.launch(x, y, 11, world, 4);
		world.activeBullets.addElement(bullet);
	}

	// the world holds the enemies and the map of the stage file
	private static void assertStage(String file) throws Exception
	{
		// Each value is its character minus 32. The first line is the enemy count, then one line
		// per enemy (type, minute, second), then 20 lines of 20 tiles.
		BufferedReader in = new BufferedReader(new InputStreamReader(TankMidletTest.class.getResourceAsStream("/" + file)));
		int enemies = in.readLine().charAt(0) - 32;
		assertEquals(enemies, world.enemyTotal);
		for (int i = 0; i < enemies; i++)
		{
			String line = in.readLine();
			for (int j = 0; j < 3; j++)
				assertEquals(line.charAt(j) - 32, world.enemySpawns[i][j]);
		}
		for (int y = 0; y < 20; y++)
		{
			String line = in.readLine();
			for (int x = 0; x < 20; x++)
				assertEquals("tile " + x + ", " + y, line.charAt(x) - 32, world.tileTypes[x][y]);
		}
	}

	// the colour in the middle of the screen as the canvas paints it
	private static int middle()
	{
		Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		canvas.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, GameCanvas.halfWidth, GameCanvas.halfHeight, 1, 1);
		// The mask drops the alpha byte that getRGB returns.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void appStartsOnStageOne() throws Exception
	{
		synchronized (world)
		{
			assertEquals(1, world.stageNumber);
			assertStage("stage10.dat");
			assertTrue(world.images[9][23] != null && world.images[10][7] != null && world.images[1][0] != null);
			assertEquals(46, world.player.posX);
			assertEquals(74, world.player.posY);
			assertEquals(1, world.collisionMap[44][72]);
			// the stage banner over the middle, then the player's tank that the camera centres
			assertTrue(world.frameTick < 20);
			assertEquals(0xE6E6E6, middle());
			int tick = world.frameTick;
			world.frameTick = 20;
			assertEquals(0x28AA3C, middle());
			world.frameTick = tick;
		}
	}

	@Test
	public void arrowsDriveTheTankUntilAWallStopsIt() throws Exception
	{
		restart();
		press(Canvas.UP);
		// the brick at tile (11, 14) ends the open cells at row 60
		waitFor("the tank reaches the brick", () -> world.player.posY == 62);
		// Three more frames show the tank stays at the brick while UP is held.
		Thread.sleep(300);
		release(Canvas.UP);
		synchronized (world)
		{
			assertEquals(62, world.player.posY);
			assertEquals(46, world.player.posX);
			assertEquals(0, world.player.direction);
		}
	}

	@Test
	public void bulletWrecksTilesInPairs()
	{
		// A world that no frame loop drives, so hitTarget is called on its own.
		GameWorld field = new GameWorld(midlet);
		Bullet shell = new Bullet();
		// type before, type after, 1 when the shell is spent
		int[][] cases = {
			{13, 10, 1}, {15, 22, 1}, {16, 23, 1}, {19, 24, 1}, {20, 11, 1}, {21, 12, 1}, {31, 32, 1},
			{14, 30, 1}, {17, 17, 1}, {18, 18, 1}, {30, 30, 1},
			{10, 10, 0}, {25, 25, 0}, {33, 33, 0}, {34, 34, 0}};
		for (int i = 0; i < cases.length; i++)
		{
			int[] c = cases[i];
			field.tileTypes[5][5] = (byte) c[0];
			// Cell (21, 22) is one of tile (5, 5)'s cells 20 to 23, and the shell at (22, 22) lies
			// in that tile.
			field.collisionMap[21][22] = 1;
			field.homeDestroyed = false;
			shell.setup(22, 22, 11, field);
			assertEquals("type " + c[0], c[2] == 1, shell.hitTarget());
			assertEquals("type " + c[0], c[1], field.tileTypes[5][5]);
			// a wrecked tile frees its cells, but the wrecked home stays in the way
			assertEquals("type " + c[0], c[1] != c[0] && c[0] != 14 ? 0 : 1, field.collisionMap[21][22]);
			assertEquals(c[0] == 14, field.homeDestroyed);
		}
		field.tileTypes[0][5] = 13;
		// At x 1 the shell lies in column 0, and the test expects no hit and the tile unchanged.
		shell.posX = 1;
		assertFalse(shell.hitTarget());
		assertEquals(13, field.tileTypes[0][5]);
	}

	@Test
	public void canMoveToStopsAtTheEdgesAndAtOtherTanks()
	{
		GameWorld field = new GameWorld(midlet);
		EnemyTank tank = new EnemyTank();
		tank.setup(2, 2, 5, field);
		// At (2, 2) a 4-cell tank touches cell 0, so left and up are blocked; at (78, 78) it
		// touches 79, so right and down are.
		int[] corner = {0, 0, 1, 1};
		for (int dir = 1; dir <= 4; dir++)
		{
			tank.direction = dir;
			assertEquals("direction " + dir, corner[dir - 1] == 1, field.canMoveTo(tank));
		}
		tank.setup(78, 78, 5, field);
		for (int dir = 1; dir <= 4; dir++)
		{
			tank.direction = dir;
			assertEquals("direction " + dir, corner[dir - 1] == 0, field.canMoveTo(tank));
		}
		new EnemyTank().setup(30, 40, 5, field);
		// one cell short of the other tank: a step of 1 fits, a step of 2 does not
		tank.setup(25, 40, 5, field);
		tank.direction = 3;
		assertTrue(field.canMoveTo(tank));
		tank.setup(25, 40, 7, field);
		tank.direction = 3;
		assertFalse(field.canMoveTo(tank));
	}

	@Test
	public void enemiesEnterOnScheduleAndFire() throws Exception
	{
		restart();
		int due;
		synchronized (world)
		{
			// This is in stageTimer units, the same sum the frame loop compares.
			due = world.enemySpawns[0][1] * 60 + world.enemySpawns[0][2];
		}
		waitFor("the first enemy enters", () -> {
			// Failing inside the check means no enemy may enter before it is due.
			assertTrue(world.spawnedEnemies > 0 || world.stageTimer < due);
			return world.spawnedEnemies > 0;
		});
		synchronized (world)
		{
			assertTrue(world.stageTimer >= due);
			EnemyTank enemy = (EnemyTank) world.activeTanks.elementAt(0);
			assertEquals(world.enemySpawns[0][0], enemy.variant);
			assertEquals(2, enemy.posX);
			// The enemy enters at y 2 and may already have stepped once.
			assertTrue(enemy.posY <= 3);
			assertFalse(world.activeBullets.isEmpty());
		}
	}

	@Test
	public void firingWrecksABrickAndABuildingStopsTheShell() throws Exception
	{
		restart();
		press(Canvas.FIRE);
		waitFor("a shell wrecks the brick at (11, 14)", () -> world.tileTypes[11][14] == 10);
		// the next shells fly over the rubble and stop at the building at (11, 12), cells 48 to 51
		int farthest = 80;
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end)
		{
			synchronized (world)
			{
				for (int i = 0; i < world.activeShells.size(); i++)
					farthest = Math.min(farthest, ((Bullet) world.activeShells.elementAt(i)).posY);
			}
			Thread.sleep(5);
		}
		release(Canvas.FIRE);
		synchronized (world)
		{
			// 52 is the first cell below the building's rows 48 to 51.
			assertEquals(52, farthest);
			assertEquals(17, world.tileTypes[11][12]);
			// Cell (44, 56) is in the wrecked brick, which no longer blocks.
			assertEquals(0, world.collisionMap[44][56]);
		}
	}

	@Test
	public void homeDestroyedEndsTheGameAndAKeyRestartsStageOne() throws Exception
	{
		play(2);
		synchronized (world)
		{
			// at the home's tile (9, 19) after one step
			shoot(38, 70);
		}
		waitFor("the game is lost", () -> world.gameOver);
		Thread.sleep(300);
		synchronized (world)
		{
			assertEquals(30, world.tileTypes[9][19]);
			assertEquals(2, world.stageNumber);
		}
		// LEFT shows that any key, not only FIRE, restarts.
		press(Canvas.LEFT);
		release(Canvas.LEFT);
		waitFor("stage 1 runs again", () -> world.stageNumber == 1 && world.frameTick > 0);
		synchronized (world)
		{
			assertFalse(world.gameOver);
			assertEquals(14, world.tileTypes[9][19]);
			assertEquals(2, world.playerLives);
		}
	}

	@Test
	public void loadStageRejectsValuesOutOfRange() throws Exception
	{
		restart();
		// loadStage is private, so it is reached by reflection.
		Method loadStage = GameWorld.class.getDeclaredMethod("loadStage", int.class);
		loadStage.setAccessible(true);
		// enemy count, type, minute, second, map tile; 60-80 hold one enemy line, unreadable,
		// which the frame loop passes over, so the stage is cleared
		for (int stage = 50; stage <= 90; stage += 10)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintStream console = System.out;
			int tick;
			int number;
			synchronized (world)
			{
				number = world.stageNumber;
				// Output is captured only while loadStage runs, then restored even if the call
				// throws.
				System.setOut(new PrintStream(out, true));
				try
				{
					assertEquals(Boolean.FALSE, loadStage.invoke(world, stage));
				} finally
				{
					System.setOut(console);
				}
				tick = world.frameTick;
			}
			assertTrue("stage " + stage, out.toString().contains("error in initStage()"));
			// Three more frames let the loop act on the stage as loaded.
			waitFor("the game goes on", () -> world.frameTick > tick + 2);
			synchronized (world)
			{
				assertFalse(world.gameOver || world.isWin);
				assertEquals("stage " + stage, stage > 50 && stage < 90 ? number + 1 : number, world.stageNumber);
			}
		}
	}

	@Test
	public void playerRespawnsWhileLivesLastThenTheGameIsLost() throws Exception
	{
		restart();
		for (int lives = 2; lives > 0; lives--)
		{
			final int left = lives - 1;
			synchronized (world)
			{
				// A lifeTimer of 0 lets the next hit kill the tank.
				world.player.lifeTimer = 0;
				// The bullet flies down into the player's cells 72 to 75.
				shoot(46, 62);
			}
			waitFor("the tank is back", () -> world.playerLives == left && world.player.alive);
			synchronized (world)
			{
				// A respawned tank starts with lifeTimer 20.
				assertEquals(20, world.player.lifeTimer);
				assertFalse(world.gameOver);
			}
		}
		synchronized (world)
		{
			world.player.lifeTimer = 0;
			shoot(46, 62);
		}
		waitFor("the game is lost", () -> world.gameOver);
		synchronized (world)
		{
			assertFalse(world.player.alive);
		}
	}

	@Test
	public void shellsWearDownAndKillAnEnemy() throws Exception
	{
		restart();
		EnemyTank enemy;
		synchronized (world)
		{
			// in the open cells above the player's tank, which faces it
			enemy = enter(46, 62, 5);
		}
		press(Canvas.FIRE);
		// A lower lifeTimer shows a hit landed while the enemy is still listed.
		waitFor("a shell hits the enemy", () -> enemy.lifeTimer < 3);
		synchronized (world)
		{
			assertTrue(world.activeTanks.contains(enemy));
		}
		waitFor("the enemy is destroyed", () -> !world.activeTanks.contains(enemy));
		release(Canvas.FIRE);
		synchronized (world)
		{
			assertTrue(world.tankPool.contains(enemy));
			assertEquals(0, world.collisionMap[44][68]);
		}
	}

	@Test
	public void stageClearedLoadsTheNextAndTheLastWins() throws Exception
	{
		restart();
		synchronized (world)
		{
			// every enemy of stage 1 has entered and none is left
			world.spawnedEnemies = world.enemyTotal;
		}
		waitFor("stage 2 runs", () -> world.stageNumber == 2 && world.frameTick > 0);
		synchronized (world)
		{
			assertStage("stage20.dat");
		}
		play(4);
		synchronized (world)
		{
			assertStage("stage40.dat");
			world.spawnedEnemies = world.enemyTotal;
		}
		waitFor("the game is won", () -> world.isWin);
		// A win keeps the stage number at 4.
		assertEquals(4, world.stageNumber);
	}
}
