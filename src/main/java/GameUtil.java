/*
 * Holds static settings and helpers shared by every class: screen size and centre, a small system
 * font, image loading, clipped drawing of part of an image, and mapping of raw key codes to small
 * positive codes. Because all state is static, any write here is seen by every caller.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil 
{
	public static boolean debug = false;
	public static boolean musicOn = true;
	
	public static boolean continueGame = false;
	public static int level = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int centerX = 0;
	public static int centerY = 0;
		
	/**
	 * In MIDP, face 0 and style 0 mean system and plain, and size 8 is the small size.
	 */
	public static final Font smallFont = Font.getFont(0,0,8);
	static
	{
		Font.getFont(0,0,0);
		Font.getFont(0,0,16);
	}
			
	public static final Image loadImage(String path)
	{
		// Any exception, for example a missing resource, is swallowed and null is returned, so
		// callers get no error and must check the result.
		Image res = null;
		try{
			res = Image.createImage(path);
		}catch (Exception e){}
		return res;
	}
	
	//need alignment by yourself
	//the clip is reset to the whole origin area afterwards
	public static final void drawImageClipped(Graphics g,
								 int originWidth,int originHeight,
								 Image img,
								 int dstX, int dstY,
								 int dstWidth, int dstHeight,
								 int anchorX, int anchorY,
								 int anchor)
	{
		if (anchor==0)// default left top
		{
			g.setClip(dstX, dstY, dstWidth, dstHeight);
			// Offsetting the draw point by anchorX/anchorY brings the image region starting at
			// that offset under the clip, so only a dstWidth by dstHeight piece appears.
			g.drawImage(img, dstX-anchorX, dstY-anchorY, 0);
		}
		else if (anchor==1)// centered on dstX, dstY
		{
			// Example: dstX 50 and dstWidth 20 give a clip starting at x 40.
			int x = dstX-(dstWidth>>1);
			int y = dstY-(dstHeight>>1);
			g.setClip(x, y, dstWidth, dstHeight);
			g.drawImage(img, x-anchorX, y-anchorY, 0);
		}
		else
		{
			// Any other anchor value draws nothing but still resets the clip below.
			System.out.println("No this type.");
		}
		g.setClip(0, 0, originWidth, originHeight);		
	}
	
	public static short normalizeKey(short keyCode)
	{
		return mapKeyCode(keyCode);
	}
	
	private static short mapKeyCode(short keyCode) {
		switch (keyCode)
		{
			// Codes -1 to -7 become their positive counterparts, and 1 to 4 map to themselves.
			case -7: keyCode = 7;
			 break;
			
			case -6: keyCode = 6;
			 break;
			
			case -5: keyCode = 5;
			 break;
			
			case -4: case 4: keyCode = 4;  // Right
			 break;
    		
			case -3: case 3: keyCode = 3;  // Left
			 break;
    		
			case -2: case 2: keyCode = 2;  // Down
			 break;   		
			
			case -1: case 1: keyCode = 1;  // Up
			 break;

			// digit keys keep their codes
			case 48: keyCode = 48; break;
			case 49: keyCode = 49; break;
			case 50: keyCode = 50; break;
			case 51: keyCode = 51; break;
			case 52: keyCode = 52; break;
			case 53: keyCode = 53; break;
			case 54: keyCode = 54; break;
			case 55: keyCode = 55; break;
			case 56: keyCode = 56; break;
			case 57: keyCode = 57; break;
			
			default: {   			
				// Other codes become positive; for example, -10 gives 10. -32768 stays -32768
				// because its absolute value does not fit in a short.
				keyCode = (short)Math.abs(keyCode);
				break;
			}
		}
		return keyCode;
	}
	
}
