/*
 * MIDlet entry point: it builds the full-screen game canvas, shows it and runs it on its own
 * thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TankMidlet extends MIDlet
{
	private Display display;
	public GameCanvas gameCanvas;
	private Thread gameThread;
	private boolean started = false;
	
	public void startApp()
	{
		display = Display.getDisplay(this);
		// MIDP may call startApp again after a pause.
		if ( !started )
		{
			started = true;
			gameCanvas = new GameCanvas(this);
			gameCanvas.setFullScreenMode(true);
			gameCanvas.init();
			display.setCurrent(gameCanvas);
			gameThread = new Thread(gameCanvas);
			gameThread.start();
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean flag)
	{
		display = null;
		gameCanvas = null;
	}
	
}
