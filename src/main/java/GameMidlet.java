import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
	public MainCanvas Play = null;
	public static GameMidlet instance = null;
	
	public GameMidlet()
	{
		instance = this;
		Play = new MainCanvas();		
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
		display.setCurrent(Play);
	}
	public void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}

}
