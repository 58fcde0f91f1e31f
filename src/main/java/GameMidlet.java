/*
 * Creates one MainCanvas at construction, publishes itself through instance and shows the canvas
 * on each start; exit clears the display, then tells the platform the MIDlet has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	public MainCanvas canvas = null;
	public static GameMidlet instance = null;
	
	public GameMidlet()
	{
		instance = this;
		canvas = new MainCanvas();		
	}
	public void destroyApp(boolean unconditional)
	{
		Display.getDisplay(this).setCurrent(null);
	}
	public void pauseApp()
	{	
	}
	public void startApp()
	{
		Display display = Display.getDisplay(this);
		display.setCurrent(canvas);
	}
	public void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}

}
