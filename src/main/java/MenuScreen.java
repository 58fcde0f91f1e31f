/*
 * Draws and drives the main menu for MainCanvas, which calls paint, update and handleKey while its
 * phase is 1. The byte state picks the page: 0 is the list, where only the highlighted entry's
 * label is drawn from menuFont with a ball cursor over one of sixteen cycling backgrounds; 1 and 2
 * are text pages built from bitmap glyphs, the second with ten scrolling lines of creditLines; and
 * 3 shows the music toggle. Selecting an entry either opens a page, sets GameUtil.continueGame and
 * asks the canvas for the game, or stops the canvas loop. update steps the background and ball
 * animation once per 200 ms.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final  class MenuScreen {

	/**
	 * Parent canvas, used for the screen size when clearing and to start the game or stop the
	 * loop.
	 */
	private MainCanvas canvas = null;// 主画布容器

	private Image helpBackground = null;

	private Image[] backgrounds = null;

	private Image redBall = null;

	private Image stone = null;
	
	private Image[] fonts = null;

	private Image menuFont = null;

	/**
	 * 0 list, 1 and 2 text pages, 3 music setting; key 7 in states 1 to 3 returns to 0.
	 */
	private byte state = 0;

	/**
	 * Highlighted entry, 0 to 5, wrapping at both ends.
	 */
	private int menuIndex = 0;

	/**
	 * First credit line shown in state 2; kept between 0 and creditLines.length - linesPerPage,
	 * which is 13 for the 23 lines.
	 */
	private int textScroll = 0;

	/**
	 * Index into the 16 background images, stepping from 15 back to 0.
	 */
	private int bgFrame = 0;

	/**
	 * Ball animation frame 0 to 3; the source x in redball.png is ballFrame * 13.
	 */
	private int ballFrame = 0;

	/**
	 * One row per menu entry, indexed by menuIndex in the list and by state + 1 for page titles;
	 * columns 2 and 3 are passed where the ball call passes its 13 by 13 size, and columns 0 and 1
	 * where it passes its strip offset.
	 */
	private final int[][] menuRegions = new int[][] { { 1, 1, 109, 17 },
			{ 1, 26, 109, 18 }, { 30, 50, 48, 17 }, { 18, 74, 72, 17 },
			{ 14, 98, 83, 17 }, { 31, 120, 46, 18 } };

	/**
	 * Label position of each entry; the ball cursor is drawn 70 px to its left at the same y.
	 */
	private int[][] menuPositions = new int[][] { { 120, 123 }, { 121, 149 },
			{ 120, 172 }, { 120, 196 }, { 121, 220 }, { 120, 243 } };

	private String musicOffText = "Music Off";

	private String musicOnText = "Music On";

	/**
	 * Milliseconds left over from earlier updates that have not yet made a full 200 ms step.
	 */
	private long timeAccumulator = 0L;

	/**
	 * Shown ten at a time in state 2, 16 px apart.
	 */
	public String[] creditLines = { "Brightplay is a profe",
			"ssional company which", "deals in mobile games",
			"and other mobile prod", "ucts,you can find the",
			"best and cheapest games", "here which can make",
			"your game experience", "much more wonderful,",
			"each game is selected", "carefully by our prof",
			"essional staffs in", "order to make you",
			"satisfied.If you have", "anyquestions or sugge",
			"stions, please login ", "our website www.",
			"brightplay.example to", "find the answers or",
			"emailus at support@b", "rightplay.example, wewill",
			"be always there sand", " waiting for you!" };

	private int linesPerPage = 10;

	/**
	 * Indexed [module][animation][frame], each frame a flat list of (region, x offset, y offset)
	 * triples around the draw point; animation 0 is the page drawn in state 1 and animation 1 the
	 * heading drawn in state 2.
	 */
	private int[][][][] spriteLayouts = new int[][][][] { { { { 0, -78, -23, 1, -19, 22, 2, -12, 22, 3, -5, 22, 4, 3, 22, 5, -39, -23, 6, -32, -23, 7, 49, -23, 8, -18, -23, 9, -11, -23, 2, 32, 22, 9, 5, -23, 10, 12, -23, 2, 19, -23, 2, 77, -23, 11, 42, -23, 7, -25, -23, 12, 63, -23, 12, 56, -23, 13, 70, -23, 2, 26, -23, 14, -70, 22, 15, -63, 22, 3, -55, -23, 2, -62, -23, 1, -69, -23, 4, -47, -23, 16, 11, 22, 17, 18, 22, 18, 25, 22, 2, -4, -23, 19, -35, -12, 20, -28, -12, 18, 25, -12, 17, 18, -12, 16, 11, -12, 20, 48, -12, 19, 41, -12, 15, -42, -12, 21, -49, -12, 2, 32, -12, 4, 3, -12, 3, -5, -12, 2, -12, -12, 1, -19, -12, 8, 33, -23, 8, -28, -1, 17, -42, -1, 22, -49, -1, 23, -35, -1, 23, 55, -1, 22, 41, -1, 17, 48, -1, 18, 25, -1, 17, 18, -1, 16, 11, -1, 15, -56, -1, 24, -63, -1, 8, 62, -1, 2, 32, -1, 4, 3, -1, 3, -5, -1, 2, -12, -1, 1, -19, -1, 6, 62, 22, 25, 48, 22, 10, 41, 22, 9, 55, 22, 12, -35, 11, 13, -49, 11, 2, -42, 11, 26, -28, 11, 26, 62, 11, 2, 48, 11, 13, 41, 11, 12, 55, 11, 18, 25, 11, 17, 18, 11, 16, 11, 11, 15, -56, 11, 27, -63, 11, 2, 32, 11, 4, 3, 11, 3, -5, 11, 2, -12, 11, 1, -19, 11, 26, 69, 22, 26, -28, 22, 9, -42, 22, 10, -56, 22, 25, -49, 22, 6, -35, 22 } }, { { 20, -65, 0, 19, -58, 0, 11, -51, 0, 13, 51, 18, 25, 44, 18, 28, -30, 0, 6, 9, 18, 2, -16, 0, 22, -9, 0, 11, 0, 0, 3, 7, 0, 9, -77, 18, 7, -70, 18, 16, -63, 18, 2, -56, 18, 28, -49, 18, 26, -42, 18, 7, -35, 18, 10, -28, 18, 2, -14, 9, 16, -7, 9, 7, 0, 9, 25, 7, 9, 13, 14, 9, 10, 65, 0, 7, 58, 0, 26, 23, 18, 28, 44, 0, 2, 37, 0, 16, 30, 18, 7, 37, 18, 9, 16, 0, 29, 39, 27, 29, -21, 18, 30, -7, 18, 31, 1, 18, 6, -23, 0, 17, 70, 18, 26, 51, 0, 16, 77, 18, 7, 23, 0, 25, -37, 0, 13, -44, 0, 32, 57, 20, 5, 63, 18, 17, 16, 18, 16, 30, 0, 33, -31, 27, 33, -39, 27, 34, -24, 28, 21, -3, 27, 0, -10, 27, 21, -17, 27, 27, 25, 27, 27, 4, 27, 14, 18, 27, 27, 11, 27, 35, 32, 27, 29, -14, 18 } } } };

	/**
	 * Rows are {font image, clipX, clipY, width, height}; for example row 15, {2, 69, 0, 5, 9},
	 * copies a 5 by 9 block at (69, 0) from fonts[2].
	 */
	private int[][] spriteRegions = new int[][] { { 1, 35, 0, 7, 7 },
			{ 0, 70, 0, 7, 7 }, { 0, 28, 0, 7, 7 }, { 0, 168, 0, 7, 7 },
			{ 2, 61, 3, 5, 3 }, { 0, 14, 0, 7, 7 }, { 0, 49, 0, 7, 7 },
			{ 0, 0, 0, 7, 7 }, { 0, 91, 0, 7, 7 }, { 0, 42, 0, 7, 7 },
			{ 0, 119, 0, 7, 7 }, { 0, 7, 0, 7, 7 }, { 0, 35, 0, 7, 7 },
			{ 0, 77, 0, 7, 7 }, { 1, 42, 0, 7, 7 }, { 2, 69, 0, 5, 9 },
			{ 0, 84, 0, 7, 7 }, { 0, 98, 0, 7, 7 }, { 0, 147, 0, 7, 7 },
			{ 0, 140, 0, 7, 7 }, { 0, 105, 0, 7, 7 }, { 1, 14, 0, 7, 7 },
			{ 0, 21, 0, 7, 7 }, { 0, 154, 0, 7, 7 }, { 1, 56, 0, 7, 7 },
			{ 0, 56, 0, 7, 7 }, { 0, 133, 0, 7, 7 }, { 1, 28, 0, 7, 7 },
			{ 0, 126, 0, 7, 7 }, { 1, 0, 0, 7, 7 }, { 1, 49, 0, 7, 7 },
			{ 2, 102, 0, 9, 9 }, { 2, 66, 5, 3, 3 }, { 0, 112, 0, 7, 7 },
			{ 2, 74, 2, 3, 5 }, { 1, 7, 0, 7, 7 }, { 2, 57, 5, 4, 4 },
			{ 0, 161, 0, 7, 7 }, { 2, 26, 5, 3, 3 }, { 2, 0, 1, 3, 7 } };

	
	
	/**
	 * 游戏主菜单
	 * 
	 * @param canvas
	 */
	public MenuScreen(MainCanvas canvas) {
		// 容器
		this.canvas = canvas;
		// 选择首项
		this.menuIndex = 0;
		// 置状态
		this.state = 0;

		// 载入背景
		backgrounds = new Image[16];
		// BG0.png to BG15.png fill the sixteen slots that bgFrame cycles through.
		for (int i = 0; i < 16; i++) {
			backgrounds[i] = GameUtil.loadImage("/back/BG" + String.valueOf(i)
					+ ".png");
		}
		// 载入石头图片
		stone = GameUtil.loadImage("/stone.png");
		// 载入帮助界面背景
		helpBackground = GameUtil.loadImage("/helpback.png");
		// 载入字体图片
		menuFont = GameUtil.loadImage("/menufont.png");
		// 载入小球图片
		redBall = GameUtil.loadImage("/redball.png");
		// 载入字体
		fonts = new Image[3];
		// The order here is the font number used in column 0 of spriteRegions.
		fonts[0] = GameUtil.loadImage("/fnt/english.png");
		fonts[1] = GameUtil.loadImage("/fnt/num.png");
		fonts[2] = GameUtil.loadImage("/fnt/other.png");
		// 背景帧
		bgFrame = 0;
	}

	public final void paint(Graphics g) {
		if (state == 0) {
			g.setColor(0);
			// Cleared with the canvas size, then the current background is drawn with anchor 0,
			// which Graphics treats as TOP | LEFT.
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			g.drawImage(backgrounds[bgFrame], 0, 0, 0);

			g.setColor(0xffffff);
			GameUtil.drawImageClipped(g, GameUtil.screenWidth, GameUtil.screenHeight,
					menuFont, menuPositions[menuIndex][0],
					menuPositions[menuIndex][1], menuRegions[menuIndex][2],
					menuRegions[menuIndex][3], menuRegions[menuIndex][0],
					menuRegions[menuIndex][1], 1);
			// For menuIndex 0 the label sits at (120, 123) and the ball at (50, 123), cut from x =
			// ballFrame * 13, so frame 2 uses x 26.
			GameUtil.drawImageClipped(g, GameUtil.screenWidth, GameUtil.screenHeight,
					redBall, menuPositions[menuIndex][0] - 70,
					menuPositions[menuIndex][1], 13, 13, ballFrame * 13, 0,
					1);
		} else if (state == 1) {
			drawBackdrop(g);
			// The page layout is centred on the screen centre.
			drawSprites(g, 0, 0, 0, GameUtil.centerX, GameUtil.centerY, Graphics.HCENTER | Graphics.VCENTER);
		} else if (state == 2) {
			drawBackdrop(g);

			// The heading sits above the text: with centerY 160 it is drawn at y = 160 - 80 - 20 =
			// 60.
			drawSprites(g, 0, 1, 0, GameUtil.centerX,
					GameUtil.centerY - (GameUtil.centerY >> 1) - 20, Graphics.HCENTER | Graphics.VCENTER);

			g.setColor(0);
			g.setFont(GameUtil.smallFont);
			// Rows textScroll to textScroll + 9 go at y = centerY + row * 16 - 60; with centerY
			// 160 they run from 100 to 244. textScroll stays at or below 13, so the last index
			// read is 22, the final line.
			for (int i = textScroll; i < linesPerPage + textScroll; i++) {
				g.drawString(creditLines[i],
						GameUtil.centerX, GameUtil.centerY + (i - textScroll) * 16 - 60,
						Graphics.HCENTER | Graphics.TOP);
			}
		} else if (state == 3) {
			drawBackdrop(g);

			g.setColor(0);
			g.setFont(GameUtil.smallFont);
            // The label follows the shared GameUtil.musicOn flag toggled in state 3.
            if (GameUtil.musicOn) {
                g.drawString(musicOnText, GameUtil.centerX, 120, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString(musicOffText, GameUtil.centerX, 120, Graphics.HCENTER | Graphics.TOP);
            }
		}
	}

	/**
	 * Common frame for states 1 to 3: help background, stone centred at the top, the same stone
	 * flipped at the bottom left, and a title from menuRegions[state + 1] at (centerX, 30); state
	 * 2 uses row 3, the label of entry 3 that opened it, and likewise state 1 uses row 2 and state
	 * 3 row 4.
	 */
	private void drawBackdrop(Graphics g) {
		g.drawImage(helpBackground, 0, 0, 0);
		g.drawImage(stone, GameUtil.centerX, 0, Graphics.HCENTER | Graphics.TOP);
		// TRANS_MIRROR_ROT180 flips the image top to bottom; anchored LEFT | BOTTOM at screen
		// height it sits on the bottom edge.
		g.drawRegion(stone, 0, 0, stone.getWidth(), stone.getHeight(), Sprite.TRANS_MIRROR_ROT180, 0,
				GameUtil.screenHeight, Graphics.LEFT | Graphics.BOTTOM);

		GameUtil.drawImageClipped(g,GameUtil.screenWidth, GameUtil.screenHeight, menuFont,GameUtil.centerX,
				30, menuRegions[state + 1][2],menuRegions[state + 1][3], menuRegions[state + 1][0],
				menuRegions[state + 1][1], 1);
	}

	private void drawSprites(Graphics g, int moduleIndex, int animationIndex,
			int frameIndex, int x, int y, int anchor) {

		// Each part uses three ints, so the part count is the frame length divided by 3.
		int count = this.spriteLayouts[moduleIndex][animationIndex][frameIndex].length / 3;

		for (int i = 0; i < count; i++) {
			int partIndex = i * 3;
			int xPos = x
					+ this.spriteLayouts[moduleIndex][animationIndex][frameIndex][(partIndex + 1)];

			int yPos = y
					+ this.spriteLayouts[moduleIndex][animationIndex][frameIndex][(partIndex + 2)];

			int width = this.spriteRegions[this.spriteLayouts[moduleIndex][animationIndex][frameIndex][partIndex]][3];

			int height = this.spriteRegions[this.spriteLayouts[moduleIndex][animationIndex][frameIndex][partIndex]][4];

			int clipX = this.spriteRegions[this.spriteLayouts[moduleIndex][animationIndex][frameIndex][partIndex]][1];

			int clipY = this.spriteRegions[this.spriteLayouts[moduleIndex][animationIndex][frameIndex][partIndex]][2];

			if (this.spriteRegions[this.spriteLayouts[moduleIndex][animationIndex][frameIndex][partIndex]].length <= 5) {

				// Column 0 of the region row picks which of the three font images the glyph comes
				// from.
				g.drawRegion(this.fonts[this.spriteRegions[this.spriteLayouts[moduleIndex][animationIndex][frameIndex][partIndex]][0]], clipX, clipY, width, height,0,xPos, yPos, anchor);
			}
		}
	}

	/**
	 * Whole 200 ms periods in the new time plus the carry; for 450 ms with a carry of 0 that is 2
	 * periods and a new carry of 50. The frames move by one step whenever at least one period has
	 * passed, however many there were.
	 */
	public final void update(long timeElapsed) {
		long iterations = (timeElapsed + timeAccumulator) / 200L;

		timeAccumulator += timeElapsed - iterations * 200L;
		if (iterations > 0) {

			// Wraps after the sixteenth background.
			if (bgFrame < 15)
				bgFrame++;
			else
				bgFrame = 0;

			if (ballFrame < 3)
				ballFrame++;
			else
				ballFrame = 0;
		}
	}

	/**
	 * Takes keys already normalized by MainCanvas; in the list 1 or KEY_NUM2 move up, 2 or
	 * KEY_NUM8 move down, and 6, 5 or KEY_NUM5 select.
	 */
	public final void handleKey(short key) {
		if (this.state == 0) {
			if ((key == 1) || (key == Canvas.KEY_NUM2)) {
				// Moving up from entry 0 wraps to 5.
				this.menuIndex = ((this.menuIndex > 0) ? this.menuIndex - 1 : 5);

			} else if ((key == 2) || (key == Canvas.KEY_NUM8)) {
				// Moving down from 5 wraps to 0.
				this.menuIndex = ((this.menuIndex < 5) ? this.menuIndex + 1 : 0);

			} else if ((key == 6) || (key == 5)
					|| (key == Canvas.KEY_NUM5)) {
				// Entry 5 ends the canvas loop, 4 opens the music page, 3 the credits, 2 the other
				// text page, and 1 and 0 start the game with continueGame true and false.
				if (this.menuIndex == 5) {
					this.canvas.stopLoop();
				} else if (this.menuIndex == 4) {
					this.state = 3;

				} else if (this.menuIndex == 3) {
					// The credits reopen at the first line each time.
					this.textScroll = 
					0;

					this.state = 2;

				} else {

					if (this.menuIndex == 2) {

						this.state = 1;

					} else if (this.menuIndex == 1) {

						// The flag is set before showGameScreen, so it is already in place when
						// the loading pass builds the game screen.
						GameUtil.continueGame = true;

						canvas.showGameScreen();

					} else if (this.menuIndex == 0) {
						GameUtil.continueGame = false;

						canvas.showGameScreen();
					}
				}
			}
		} else if (this.state == 1) {
			if (key == 7)
				this.state = 0;

		} else if (this.state == 2) {
			if (key == 7) {
				this.state = 0;
			} else if ((key == 1) || (key == Canvas.KEY_NUM2)) {
				// Scrolling up stops at the first line.
				if (this.textScroll > 0) {
					this.textScroll--;
				}
			} else if (((key == 2) 
					|| (key == Canvas.KEY_NUM8))
					&& (this.textScroll < this.creditLines.length
							- this.linesPerPage)) {

				// Scrolling down stops once the last line is on screen, at textScroll 13.
				this.textScroll++;
			}

		} else if (this.state == 3) {

			// On the music page key 7 goes back and 5 or KEY_NUM5 flips GameUtil.musicOn; paint
			// shows the new text on the next frame.
			if (key == 7)
				this.state = 0;

			else if ((key == Canvas.KEY_NUM5) || (key == 5))
				GameUtil.musicOn = !GameUtil.musicOn;
			
		}
	}

}
