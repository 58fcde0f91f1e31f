/*
 * Runs the game's single loop thread and routes drawing, per-tick updates and key presses to
 * whichever screen the byte phase selects: 0 the logo splash, 1 the menu, 2 a loading pass into
 * the game, 3 the game, 4 a loading pass back to the menu. The constructor loads two images and
 * starts the thread; run first shows the logo for two seconds while the save record is read and
 * the MenuScreen is built, then ticks about every 20 ms until stopLoop clears running.
 * showGameScreen and showMenuScreen only reset phaseFrame and pick a loading phase; the loading
 * steps then free the old screen, collect garbage, build the new one and set the target phase.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 这是自定义的主画布，它主要实现游戏的开始界面的显示，然后跳到游戏的主菜单界面（MenuScreen.java）。
 */
public final  class MainCanvas extends Canvas implements Runnable {

    /**
     * 加载界面图片
     */
    private Image loadingImage = null;

    /**
     * Checked at the top of every loop pass in run; showSplash sets it true and stopLoop clears
     * it, after which the thread leaves the loop and exits the MIDlet.
     */
    private boolean running = true;

    /**
     * True when the record store held no records at startup; in that case a zeroed save record is
     * written.
     */
    private boolean firstRun = true;

    /**
     * Shared by paint, tick and keyPressed to choose the active screen; phases 1 and 3 use
     * menuScreen and gameScreen directly, and the loading steps create them before setting those
     * phases.
     */
    private byte phase = 0;

    private Image logoImage = null;

    private MenuScreen menuScreen = null;

    /**
     * 主游戏画布
     */
    private GameScreen gameScreen = null;

    /**
     * Time the previous tick finished; tick subtracts it from the current time to get the elapsed
     * milliseconds passed to the active screen.
     */
    private long lastTickTime = 0L;

    /**
     * Counts ticks since a loading phase began; the loading steps act on its values 2, 4, 10 and
     * 20, and drawLoading uses it to pick the animation frame.
     */
    private int phaseFrame = 0;

    /**
     * Indexed [module][animation][frame], each frame a flat list of (region index, x offset, y
     * offset) triples; here there is one animation of seven frames with one part each, frame k
     * using region k.
     */
    private int[][][][] spriteLayouts = new int[][][][]{{{{0, 12, -1}, {1, 14, -1}, {2, 16, -1}, {3, 18, -1}, {4, 20, -1}, {5, 22, -1}, {6, 24, -1}}}};

    /**
     * Rows are read as {not read here, clipX, clipY, width, height} against loadingImage; widths
     * grow by 4 from 49 to 73 while the layout x offsets grow by 2, so with HCENTER the left edge
     * stays put: frame 0 starts at centerX + 12 - 24 and frame 1 at centerX + 14 - 26, both 12 px
     * left of centre.
     */
    private int[][] spriteRegions = new int[][]{{0, 0, 0, 49, 7}, {0, 0, 0, 53, 7}, {0, 0, 0, 57, 7}, {0, 0, 0, 61, 7}, {0, 0, 0, 65, 7}, {0, 0, 0, 69, 7}, {0, 0, 0, 73, 7}};

    public MainCanvas() {
        // Both images are loaded before the thread starts, since paint and drawLoading use them
        // from the first frame.
        loadingImage = GameUtil.loadImage("/load.png");
        logoImage = GameUtil.loadImage("/logo.png");
        setFullScreenMode(true);
        // The constructor returns at once; showSplash and the loop run on this new thread.
        new Thread(this).start();
    }

    /**
     * Copies the canvas size into GameUtil's shared fields that every screen draws against; for a
     * 240x320 canvas the centre becomes (120, 160). It runs at the start of showSplash, before the
     * first repaint that uses these values.
     */
    private void updateScreenMetrics() {
        GameUtil.screenWidth = getWidth();
        GameUtil.screenHeight = getHeight();
        GameUtil.centerX = GameUtil.screenWidth / 2;
        GameUtil.centerY = GameUtil.screenHeight / 2;
    }

    //绘制屏幕上所有的元素
    public final void paint(Graphics g) {
        // Phases 2 and 4 share the same loading picture; phase 0 draws the logo centred on white.
        switch (phase) {
            case 0:
                g.setColor(0xffffff);
                g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
                g.drawImage(logoImage, GameUtil.centerX, GameUtil.centerY, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 1:
                menuScreen.paint(g);
                break;
            case 2:
                drawLoading(g);
                break;
            case 3:
                gameScreen.render(g);
                break;
            case 4:
                drawLoading(g);
                break;
        }
    }

    /**
     * 按当前阶段更新一帧的逻辑
     */
    private void tick() {
        // Measured from the end of the previous tick, so it covers the repaint and any sleep;
        // before the first tick lastTickTime is 0, so the first value is the whole clock reading.
        long elapsedMillis = System.currentTimeMillis() - lastTickTime;
        // Phase 0 needs no case because the splash runs inside showSplash before the loop starts.
        switch (phase) {
            case 1:
                menuScreen.update(elapsedMillis);
                break;
            case 2:
                updateGameLoading();
                break;
            case 3:
                gameScreen.update(elapsedMillis);
                break;
            case 4:
                updateMenuLoading();
                break;
        }
        // Taken after the update so the next elapsed value starts from here.
        lastTickTime = System.currentTimeMillis();
    }

    private void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        // phaseFrame modulo the seven frames loops the strip; for example phaseFrame 9 shows frame
        // 2.
        drawSprites(g, 0, 0, phaseFrame % spriteLayouts[0][0].length, GameUtil.centerX, GameUtil.centerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Staged over ticks so each costly step lands in its own frame: at 2 the menu is released, at
     * 4 garbage is collected, at 10 the game screen is built if absent, at 20 phase 3 begins; with
     * the 20 ms minimum frame that takes at least about 400 ms.
     */
    private void updateGameLoading() {
        phaseFrame++;
        if (phaseFrame == 2) {
            // Dropping the menu before the collection at step 4 lets its images be reclaimed
            // before GameScreen allocates its own.
            menuScreen = null;
        } else {
            if (phaseFrame == 4) {
                System.gc();
            } else {
                if (phaseFrame == 10) {
                    // An existing gameScreen is kept; after a pass through updateMenuLoading it is
                    // null and a new one is made.
                    if (gameScreen == null) {
                        gameScreen = new GameScreen(this);
                    }
                } else if (phaseFrame == 20) {
                    phase = 3;
                }
            }
        }
    }

    /**
     * Mirror of updateGameLoading for the way back: release the game at 2, collect at 4, build the
     * menu at 10, enter phase 1 at 20.
     */
    private void updateMenuLoading() {
        phaseFrame++;

        if (phaseFrame == 2) {

            if (gameScreen != null)
                gameScreen = null;

        } else if (phaseFrame == 4) {
            System.gc();

        } else if (phaseFrame == 10) {

            // Returning here only skips creation; phaseFrame was already advanced, so step 20
            // still arrives.
            if (menuScreen != null)
                return;

            menuScreen = new MenuScreen(this);

        } else if (phaseFrame == 20)
            phase = 1;

    }

    /**
     * Runs on the loop thread before the loop, so phase 0 stays on screen for the save load plus
     * the two-second sleep.
     */
    private void showSplash() {
        running = true;

        updateScreenMetrics();

        phase = 0;
        repaint(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

        // The save is read while the logo is showing and sets GameUtil.level before any screen
        // exists.
        loadSaveData();
        try {
            Thread.sleep(2000L);
        } catch (Exception e) {
        }
        menuScreen = new MenuScreen(this);
        // The logo is not drawn after phase 0, so it is released before the collection.
        logoImage = null;
        System.gc();
        // Set last, after menuScreen exists, so paint and keyPressed in phase 1 find a menu.
        phase = 1;
    }

    /**
     * 读取存档数据
     */
    private void loadSaveData() {
        //openStore()打开
        RecordStoreUtil.openStore("BounceBall", true);
        // isEmpty reports true when the store has no records or cannot be queried.
        firstRun = RecordStoreUtil.isEmpty();
        RecordStoreUtil.closeStore();
        if (firstRun) {
            // First run: record 1 is written as two zero ints; writeRecord appends it because 1
            // exceeds the zero records present.
            int[] saveData = new int[2];
            saveData[0] = 0;
            saveData[1] = 0;
            GameUtil.level = 0;

            //openStore()打开
            RecordStoreUtil.openStore("BounceBall", true);
            RecordStoreUtil.saveInts(1, saveData);
            RecordStoreUtil.closeStore();
        } else {
            //openStore()打开
            RecordStoreUtil.openStore("BounceBall", true);

            // Entry 1 of record 1 holds the level; entry 0 is written but not read here. If the
            // read fails the array keeps its zeros and level becomes 0.
            int[] saveData = new int[2];
            RecordStoreUtil.loadInts(1, saveData);
            GameUtil.level = saveData[1];

            RecordStoreUtil.closeStore();
        }
    }

    /**
     * 用户按键
     */
    public final void keyPressed(int keyCode) {
        // Raw key codes are reduced by GameUtil.normalizeKey to the short values the screens
        // compare against.
        short key = GameUtil.normalizeKey((short) keyCode);
        // Only the menu and game phases take input; keys during the splash and loading are
        // dropped.
        switch (phase) {
            case 0:
                break;
            case 1:
                menuScreen.handleKey(key);
                break;
            case 2:
                break;
            case 3:
                gameScreen.onKey(key);
                break;
            case 4:
                break;
            default:
                break;
        }
    }

    /**
     * 绘制精灵
     * @param g
     * @param moduleIndex
     * @param animationIndex
     * @param frameIndex
     * @param x
     * @param y
     * @param anchor
     */
    private void drawSprites(Graphics g, int moduleIndex, int animationIndex, int frameIndex, int x, int y, int anchor) {

        // Parts in the frame at three ints each; every loading frame has one part.
        int count = this.spriteLayouts[moduleIndex][animationIndex][frameIndex].length / 3;

        for (int i = 0; i < count; i++) {
            int partIndex = i * 3;
            int xPos = x + this.spriteLayouts[moduleIndex][animationIndex][frameIndex][(partIndex + 1)];

            int yPos = y + this.spriteLayouts[moduleIndex][animationIndex][frameIndex][(partIndex + 2)];

            int width = this.spriteRegions[this.spriteLayouts[moduleIndex][animationIndex][frameIndex][partIndex]][3];

            int height = this.spriteRegions[this.spriteLayouts[moduleIndex][animationIndex][frameIndex][partIndex]][4];

            int clipX = this.spriteRegions[this.spriteLayouts[moduleIndex][animationIndex][frameIndex][partIndex]][1];

            int clipY = this.spriteRegions[this.spriteLayouts[moduleIndex][animationIndex][frameIndex][partIndex]][2];

            // Rows longer than five ints are skipped; every row in spriteRegions has five.
            if (this.spriteRegions[this.spriteLayouts[moduleIndex][animationIndex][frameIndex][partIndex]].length <= 5) {
                g.drawRegion(this.loadingImage, clipX, clipY, width, height, 0, xPos, yPos, anchor);
            }
        }
    }

    /**
     * 用户松开按键
     */
    public final void keyReleased(int keyCode) {
    }

    /**
     * 程序最小化的回调函数
     */
    public final void hideNotify() {
    }

    /**
     * 主游戏循环
     */
    public final void run() {
        showSplash();
        while (running) {
            // A 20 ms deadline caps the loop at about 50 ticks per second; a pass that runs longer
            // starts the next one at once without sleeping.
            long frameDeadline = System.currentTimeMillis() + 20L;

            tick();

            repaint(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            // serviceRepaints waits for the pending paint to finish, so the next tick does not
            // change state while paint is drawing it.
            serviceRepaints();

            long currentTime = System.currentTimeMillis();

            if (currentTime < frameDeadline) {
                try {
                    Thread.sleep(frameDeadline - currentTime);
                } catch (Exception exception) {
                }
            }
        }

        // Reached only after stopLoop; the MIDlet is closed from this thread.
        GameMidlet.instance.exit();
    }

    public final void stopLoop() {
        running = false;
    }

    /**
     * 跳到游戏的主游戏画布（GameScreen）
     */
    public final void showGameScreen() {
        // Called from the menu's key handling; resetting phaseFrame makes the loading steps count
        // from zero on the next tick.
        phaseFrame = 0;
        phase = 2;
    }

    public final void showMenuScreen() {
        phaseFrame = 0;
        phase = 4;
    }
}
