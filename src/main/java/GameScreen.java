/*
 * Runs one play session of a grid puzzle as a state machine: the byte field state selects what
 * update, render and onKey do, moving through LOAD_DATA, PLAYING, RIDE_BIRD, SHOW_LEVEL_UP,
 * SHOW_GAME_OVER and SHOW_WIN. The constructor builds the background and enters LOAD_DATA; update
 * then calls loadAssets once per tick until the last step creates the Ball, copies the level
 * template into the mutable level grid and switches to PLAYING. In PLAYING and RIDE_BIRD the
 * player moves a cursor over the grid and toggles cells; key 0 starts RIDE_BIRD, where the Ball is
 * updated every tick, and a win, loss or level-up leads to the end screens. Timed animations share
 * one pattern: elapsed milliseconds go into a remainder field, whole periods are divided out, and
 * the leftover is kept for the next tick.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * currentLevel, paused, canvas, load, play and stop are used here but declared higher in the
 * superclass chain.
 */
public final class GameScreen extends MusicPlayer {
   /**
    * Current screen state; render, update and onKey each switch on it, so every state change takes
    * effect on the next call to any of them.
    */
   private byte state=LOAD_DATA;
   static final byte LOAD_DATA=0;
   static final byte PLAYING=1;
   static final byte RIDE_BIRD=2;
   static final byte SHOW_LEVEL_UP=3;
   static final byte SHOW_GAME_OVER=4;
   static final byte SHOW_WIN=5;
   /**
    * Number of cells equal to 10 in the current grid, recounted by loadLevel for each level.
    */
   public  int gemCount=0;
   /**
    * Pixel position of the grid's top-left cell, set by loadLevel so that the grid sits centred on
    * screen.
    */
   public int originX=0,originY=0;
   /**
    * Cell size in pixels; also the width of one cursor frame in selectImage and of one tile in
    * tileSheet.
    */
   static final int GRID_WIDTH=15,GRID_HEIGHT=15;
   /**
    * Grid cell under the cursor; the movement keys only let it step onto cells whose value is
    * above 1.
    */
   private int cursorRow=0,cursorCol=0;
   /**
    * Four indices into flowerRegions, one per flower pair on the level-up screen, each kept in
    * 0..10.
    */
   private int[] randomFrames;
   /**
    * Milliseconds left over below one 120 ms cursor-animation period.
    */
   private long animRemainder;
   /**
    * Cursor animation frame in 0..7; drawHud reads its source x as cursorFrame*15.
    */
   private int cursorFrame=0;
   private Ball ball=null;
   private int loadStep=0;
   private int levelWidth=0,levelHeight=0;
   private Image background=null;
   private Image tileSheet=null,frameImage=null,stoneImage;
   private Image manImage=null,failImage=null,bounceNumImage=null,infoImage=null,levelBackImage=null,numImage=null,levelFontImage=null;
   private Image pauseImage=null,overImage=null,selectImage=null,flowerImage=null;
   private Image levelUpImage;
   private Image[] winImages=null;
   /**
    * Seven {x, y, width, height} regions in manImage; the frame shown is currentLevel%7.
    */
   private final int[][] bounceRegions={
	   {0,2,36,49},
	   {36,0,30,51},
	   {69,2,31,49},
	   {102,3,30,48},
	   {134,2,36,48},
	   {172,2,30,48},
	   {206,1,32,49}
   };
   /**
    * Eleven {x, y, width, height} regions in flowerImage, selected through randomFrames.
    */
   private final int[][] flowerRegions={
	   {0,0,30,120},
	   {36,0,31,120},
	   {70,0,31,120},
	   {109,0,31,120},
	   {148,0,35,120},
	   {192,0,36,120},
	   {0,124, 35,120},
	   {38,124,36,120},
	   {76,124, 35,120},
	   {118,124,36,120},
	   {167,124,35,120}
   };
   
   //Number region
   private short[][] digitRegions={
  	 {0,0,5,11},
  	 {6,0,5,11},
  	 {12,0,5,11},
  	 {19,0,5,11},
  	 {26,0,6,11},
  	 {33,0,5,11},
  	 {39,0,5,11},
  	 {45,0,5,11},
  	 {52,0,5,11},
  	 {58,0,5,11}
   }; 
   /**
    * Indexed [index][set][frame]; each frame is a run of {regionIndex, dx, dy} triples, and here
    * there is one set of seven one-part frames whose x offset grows from 12 to 24 in steps of 2.
    */
   private int[][][][] spriteLayouts={{{{0,12,-1},{1,14,-1},{2,16,-1},{3,18,-1},{4,20,-1},{5,22,-1},{6,24,-1}}}};
   private Image loadSheet=null;
   /**
    * Rows read as [1]=source x, [2]=source y, [3]=width, [4]=height; the widths grow 49, 53, ...
    * 73 by 4 per frame, so the loading bar lengthens from frame to frame.
    */
   private int[][] spriteRegions={{0,0,0,49,7},{0,0,0,53,7},{0,0,0,57,7},{0,0,0,61,7},{0,0,0,65,7},{0,0,0,69,7},{0,0,0,73,7}};

   /**
    * Starts from the saved level when GameUtil.continueGame is set, otherwise from level 0.
    */
   public GameScreen(MainCanvas canvas){
	   super(canvas);
	   randomFrames=new int[4];
	   buildBackground();
	   loadStep=0;
	   loadSheet=GameUtil.loadImage("/load.png");
	   currentLevel=GameUtil.continueGame?GameUtil.level:0;
	   state=LOAD_DATA;
   }
   private int scrollX=0;
   private int infoTimer=0;
   /**
    * Draws one frame of the loading animation from loadSheet by adding each part's offset to (x,
    * y) and looking up its source rectangle in spriteRegions; for example frame 3 draws region 3,
    * 61 by 7 pixels, at x+18, y-1.
    */
   private void drawLoading(Graphics g,int index,int set,int frame,int x,int y,int anchor){
   	int compCount;
   	int a,dx,dy,sx,sy,width,height;
   	// Each part takes three ints, so a three-int frame has one part.
   	compCount=spriteLayouts[index][set][frame].length/3;
   	for(int i=0;i<compCount;i++){
        a=i*3;
        dx=x+spriteLayouts[index][set][frame][a+1];
        dy=y+spriteLayouts[index][set][frame][a+2];
        width=spriteRegions[spriteLayouts[index][set][frame][a]][3];
        height=spriteRegions[spriteLayouts[index][set][frame][a]][4];
        sx=spriteRegions[spriteLayouts[index][set][frame][a]][1];
        sy=spriteRegions[spriteLayouts[index][set][frame][a]][2];
        // Only rows of at most five ints are drawn; every row in spriteRegions has five.
        if(spriteRegions[spriteLayouts[index][set][frame][a]].length<=5) g.drawRegion(loadSheet,sx,sy,width,height,Sprite.TRANS_NONE,dx,dy,anchor); 
       }
   }
   /**
    * Paints the current state; the level, status bar, cursor and ball are painted only in the
    * three in-game states.
    */
   public final void render(Graphics g){
	   g.setFont(GameUtil.smallFont);
	   switch(state){
	   case LOAD_DATA:
		   g.setColor(0x000000);
		   g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
		   // loadStep runs from 1 to 20 during loading, so loadStep%7 cycles the bar through its
		   // seven frames, e.g. step 10 shows frame 3.
		   drawLoading(g,0,0,loadStep%spriteLayouts[0][0].length,GameUtil.centerX,GameUtil.centerY,Graphics.HCENTER|Graphics.VCENTER);
	   break;
	   case PLAYING: case RIDE_BIRD:case SHOW_LEVEL_UP:
		   // While paused only the pause menu is painted, not the level behind it.
		   if(paused){
			   drawPauseMenu(g);
		   }
		   else{
			   // When scrolled, two copies of the background are placed one screen width apart so
			   // the picture wraps; on a 240-pixel screen with scrollX 50 they land at x 50 and x
			   // -190.
			   if(scrollX==0)g.drawImage(background,0,0,0);
			   else{
				   g.drawImage(background,scrollX,0,0);
				   g.drawImage(background,scrollX-GameUtil.screenWidth,0,0);
			   }
		       // Order matters: tiles first, then the status bar, then the cursor, then the ball
		       // on top.
		       drawLevel(g);
		       drawStatusBar(g);
		       drawHud(g);
		       ball.draw(g);
		   }
		   if(state==SHOW_LEVEL_UP){
			   g.drawImage(frameImage,GameUtil.centerX,GameUtil.centerY,Graphics.HCENTER|Graphics.VCENTER);
			   g.drawImage(levelUpImage,GameUtil.centerX,GameUtil.centerY,Graphics.HCENTER|Graphics.VCENTER);
			   // Four flowers are placed at x 30, 90, 150 and 210, one row at y 50 and a matching
			   // row at y 270.
			   for(int k=0;k<4;k++) GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,flowerImage,30+k*60,50,flowerRegions[randomFrames[k]][2],flowerRegions[randomFrames[k]][3],flowerRegions[randomFrames[k]][0],flowerRegions[randomFrames[k]][1],Graphics.HCENTER);
			   for(int k=0;k<4;k++) GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,flowerImage,30+k*60,270,flowerRegions[randomFrames[k]][2],flowerRegions[randomFrames[k]][3],flowerRegions[randomFrames[k]][0],flowerRegions[randomFrames[k]][1],Graphics.HCENTER);
		   }
		   else
		   if(state==PLAYING){
			   // infoTimer counts render calls, not time: the info image shows for counts 0..15,
			   // is hidden for 16..20, and at 21 the count resets without drawing, so it blinks 16
			   // frames on and 6 off.
			   if(infoTimer>20){
				   infoTimer=0;
				   return;
			   }
			   if(infoTimer<16){
			       g.drawImage(infoImage,GameUtil.centerX,GameUtil.centerY>>1, Graphics.HCENTER|Graphics.VCENTER);
			   }
			   infoTimer++;
		   }
	       break;
	   case SHOW_GAME_OVER:
		   g.drawImage(failImage,GameUtil.centerX-12, GameUtil.screenHeight-78,Graphics.HCENTER|Graphics.TOP);
		   // Same man frame choice as the status bar, so the figure matches the level just played.
		   int manFrame=currentLevel%7;
		   GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,manImage,GameUtil.centerX,GameUtil.screenHeight-14-(bounceRegions[manFrame][3]>>1),bounceRegions[manFrame][2],bounceRegions[manFrame][3],bounceRegions[manFrame][0],bounceRegions[manFrame][1],Graphics.HCENTER);
		   g.drawImage(frameImage,GameUtil.centerX,GameUtil.centerY,Graphics.HCENTER|Graphics.VCENTER);
		   g.drawImage(overImage,GameUtil.centerX,GameUtil.centerY,Graphics.HCENTER|Graphics.VCENTER);
	   break;
	   case SHOW_WIN:
		   g.setColor(0xFFFFFF);
		   g.fillRect(0, 0 ,GameUtil.screenWidth,GameUtil.screenHeight);
		   // winFrame stays in 0..8, matching the nine images loaded by showWin.
		   g.drawImage(winImages[winFrame],0,0,0);
		   g.drawImage(frameImage,GameUtil.centerX,GameUtil.centerY,Graphics.HCENTER|Graphics.VCENTER);
		   g.drawImage(overImage,GameUtil.centerX,GameUtil.centerY,Graphics.HCENTER|Graphics.VCENTER);
		   g.drawImage(stoneImage,GameUtil.centerX,0,Graphics.HCENTER|Graphics.TOP);
		   // The stone strip is mirrored and rotated, then anchored at the bottom-left so it
		   // frames the screen's lower edge.
		   g.drawRegion(stoneImage,0,0,stoneImage.getWidth(),stoneImage.getHeight(),Sprite.TRANS_MIRROR_ROT180,0,GameUtil.screenHeight,Graphics.LEFT|Graphics.BOTTOM);
	break;
   }
}
   private void drawHud(Graphics g){
	   // Anchored bottom-left at the cell's lower edge (row*15+15), so the 15 by 15 cursor frame
	   // covers exactly the selected cell.
	   g.drawRegion(selectImage,cursorFrame*GRID_WIDTH,0,GRID_WIDTH,GRID_HEIGHT,0, originX+cursorCol*GRID_WIDTH,originY+cursorRow*GRID_HEIGHT+GRID_HEIGHT,Graphics.LEFT|Graphics.BOTTOM);
	   // Debug mode prints cursor row, column and gem count as text.
	   if(GameUtil.debug){
	       g.setColor(0x000000);
	       g.drawString(String.valueOf(cursorRow),0,100, 0);
	       g.drawString(String.valueOf(cursorCol), 20,100, 0);
	       g.drawString(String.valueOf(gemCount),0,120,0);
	   }
   }
   private int winFrame=0;
   private void drawStatusBar(Graphics g){
	   g.drawImage(stoneImage,GameUtil.centerX,0,Graphics.HCENTER|Graphics.TOP);
	   g.drawImage(bounceNumImage,GameUtil.centerX,12,Graphics.HCENTER|Graphics.TOP);
	   // The move count is drawn digit by digit from numImage: one digit centred, two digits at -3
	   // and +3, three at -6, 0 and +6; for 257 that is 2, 5 and 7 left to right.
	   int moves=ball.moves;
       if(moves<10){
         GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,numImage,GameUtil.centerX,52,digitRegions[moves][2],digitRegions[moves][3],digitRegions[moves][0],digitRegions[moves][1],Graphics.HCENTER);
      }
      else
      if(moves>=10&&moves<100){
       GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,numImage,GameUtil.centerX-3,52,digitRegions[moves/10][2],digitRegions[moves/10][3],digitRegions[moves/10][0],digitRegions[moves/10][1],Graphics.HCENTER);
       GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,numImage,GameUtil.centerX+3,52,digitRegions[moves%10][2],digitRegions[moves%10][3],digitRegions[moves%10][0], digitRegions[moves%10][1],Graphics.HCENTER);
      }
      else
      if(moves>=100){
       GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,numImage,GameUtil.centerX-6,52,digitRegions[moves/100][2],digitRegions[moves/100][3],digitRegions[moves/100][0], digitRegions[moves/100][1],Graphics.HCENTER);
       moves=moves%100;
       GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,numImage,GameUtil.centerX, 52,digitRegions[moves/10][2],digitRegions[moves/10][3],digitRegions[moves/10][0], digitRegions[moves/10][1],Graphics.HCENTER);
       GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,numImage,GameUtil.centerX+6,52,digitRegions[moves%10][2],digitRegions[moves%10][3], digitRegions[moves%10][0],digitRegions[moves%10][1],Graphics.HCENTER);
      }
      g.drawImage(levelBackImage,0,GameUtil.screenHeight-84,0);
      g.drawImage(levelFontImage,15,GameUtil.screenHeight-84+8,0);
      g.drawImage(levelBackImage,GameUtil.screenWidth,GameUtil.screenHeight-84,Graphics.RIGHT|Graphics.TOP);
      // Shows currentLevel+1 as one digit, so levels 0..8 appear as 1..9.
      GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,numImage,GameUtil.screenWidth-35,GameUtil.screenHeight-84+15,digitRegions[currentLevel+1][2],digitRegions[currentLevel+1][3],digitRegions[currentLevel+1][0],digitRegions[currentLevel+1][1],Graphics.HCENTER);
      g.drawRegion(stoneImage,0,0,stoneImage.getWidth(),stoneImage.getHeight(),Sprite.TRANS_MIRROR_ROT180,0,GameUtil.screenHeight,Graphics.LEFT|Graphics.BOTTOM);
      int manFrame=currentLevel%7;
	  GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,manImage,GameUtil.centerX,GameUtil.screenHeight-14-(bounceRegions[manFrame][3]>>1),bounceRegions[manFrame][2],bounceRegions[manFrame][3],bounceRegions[manFrame][0],bounceRegions[manFrame][1],Graphics.HCENTER);
   }
   /**
    * Renders the purple fill and the cloud picture once into an off-screen screen-sized image,
    * which render then copies each frame.
    */
   private void buildBackground(){
	   background=Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight);
	   Graphics g=background.getGraphics();
	       g.setColor(0xA979F3);
	       g.fillRect(0,0,GameUtil.screenWidth,GameUtil.screenHeight); 
		   g.drawImage(GameUtil.loadImage("/cloud.png"),0,0,0);
   }
   private long scrollRemainder=0;
   /**
    * Advances timers and game logic by timeElapsed milliseconds for the current state.
    */
   public final void update(long timeElapsed){
	   long elapsedTime=0L;
	   switch(state){
	   case LOAD_DATA:
		   loadAssets();
	   break;
	   
	    case RIDE_BIRD:
	         if(paused) return;
		   // The scroll moves one pixel per call once 120 ms have built up, and all whole periods
		   // are removed; remainder 100 plus 150 gives 250, two periods, remainder 10, and scrollX
		   // grows by only 1.
		   scrollRemainder+=timeElapsed;
	       elapsedTime=scrollRemainder/120L;
	       scrollRemainder-=elapsedTime*120L;
	       if(elapsedTime>0L) {
	  		   scrollX++;
	    	   // Wraps at screen width so the two background copies in render stay contiguous.
	    	   if(scrollX==GameUtil.screenWidth) scrollX=0;
	   	   }
		 
		   animRemainder+=timeElapsed;
		   elapsedTime=animRemainder/120L;
		   animRemainder-=elapsedTime*120L;
		   if(elapsedTime>0L){
			 if(cursorFrame<7) cursorFrame++;
			  else cursorFrame=0;
		   }
		   // The ball moves only in this state; hitting 999 moves ends the level as a loss.
		   ball.update(timeElapsed);
	       if(ball.moves>=999){
	    	   onLevelLost();
	       }
	    break;
    // Before the ride only the cursor animates; the ball and background stay still.
    case PLAYING: 
    	animRemainder+=timeElapsed;
	    elapsedTime=animRemainder/120L;
	    animRemainder-=elapsedTime*120L;
	    if(elapsedTime>0L){
		    if(cursorFrame<7) cursorFrame++;
		    else cursorFrame=0;
	   }
	break;
     case SHOW_LEVEL_UP:
       updateFlowers(timeElapsed);
       break;
      case SHOW_WIN:
    	  updateWinAnim(timeElapsed);
      break;
	}
   }
   private long flowerRemainder=0;
   /**
    * Every 200 ms each flower index steps by one, wrapping from 10 back to 0.
    */
   private void updateFlowers(long timeElapsed){
	   
	   flowerRemainder+=timeElapsed;
	   long elapsedTime=flowerRemainder/200L;
	   flowerRemainder-=elapsedTime*200L;
	   if(elapsedTime>0L){
	    for(int k=0;k<4;k++){
		    if(randomFrames[k]<10) randomFrames[k]++;
		    else randomFrames[k]=0;
	    }
	   }
   }
   
   private long flagRemainder=0;
   /**
    * Every 160 ms the win animation advances one of its nine frames, wrapping from 8 to 0.
    */
   private void  updateWinAnim(long timeElapsed){
    flagRemainder+=timeElapsed;
	long elapsedTime=flagRemainder/160L;
	flagRemainder-=elapsedTime*160L;
	if(elapsedTime>0L){
		if(winFrame<8) winFrame++; 
		else winFrame=0;
	}
   }
   // loads the resources a few at a time, one step per update
   private  void loadAssets(){
	   // Steps 1 to 4 load images, steps 5 to 18 do nothing but keep the loading bar animating for
	   // a few ticks, step 19 calls load, and step 20 finishes loading.
	   loadStep++;
	   if(loadStep==1){
		   tileSheet=GameUtil.loadImage("/tool.png");
		   frameImage=GameUtil.loadImage("/frame.png");
		   infoImage=GameUtil.loadImage("/info.png");
		   winFrame=0;
		   return;
	   }
	   if(loadStep==2){
		  stoneImage=GameUtil.loadImage("/stone.png");
		  manImage=GameUtil.loadImage("/man.png");
		  selectImage=GameUtil.loadImage("/select.png");
		  return;
	   }
	   if(loadStep==3){
		   bounceNumImage=GameUtil.loadImage("/bouncenum.png");
		   return;
	   }
	   if(loadStep==4){
		   levelBackImage=GameUtil.loadImage("/levback.png");
		   numImage=GameUtil.loadImage("/num.png");
		   levelFontImage=GameUtil.loadImage("/levelfont.png");
		   return;
	   }
	   if(loadStep==19){
		   load();
		   return;
	   }
	   if(loadStep==20){
	     ball=null;
	     // levelStartData holds three values per level: start row, start column and a byte passed
	     // to the Ball; level 2 reads 2, 1 and 4.
	     ball=new Ball(levelStartData[currentLevel*3],levelStartData[currentLevel*3+1],(byte)levelStartData[currentLevel*3+2],this); 
         // loadLevel runs after the Ball exists and also resets the cursor and grid origin for the
         // new level.
         loadLevel();
         if(GameUtil.musicOn) play();
         else stop();
         // Resetting loadStep lets the next LOAD_DATA entry begin again at step 1.
         loadStep=0;
         state=PLAYING;
	   }
   }
   
   /**
    * Only on level index 4, when the ride starts, every 3 becomes 5 and every 4 becomes 6, after
    * which the select key leaves those cells alone outside debug mode.
    */
   private void convertMarks(){
	   if(currentLevel==4){
		   for(int i=0;i<level.length;i++){
			   for(int j=0;j<level[0].length;j++){
				   if(level[i][j]==3) level[i][j]=5;
				   else if(level[i][j]==4) level[i][j]=6;
			   }
		   }
	   }
   }
   /**
    * Handles a key code for the current state; the raw values 2 to 7 are tested alongside the
    * Canvas constants.
    */
   public final void onKey(short code){
	  switch(state){
	  case PLAYING:
		  // Ignores input if currentLevel is past the last level index, 8.
		  if(currentLevel>8) return;
		  // Key 0 starts the ride, ending the setup phase for this level.
		  if(code==Canvas.KEY_NUM0){
			  convertMarks();
			  
			  state=RIDE_BIRD;
	    	  return;
	      }
		  else if(code==(Canvas.UP)||code==(Canvas.KEY_NUM2)){
			  // The bounds test comes first so the grid is never read out of range; cells of value
			  // 1 or -1 block the cursor.
			  if(cursorRow>0&&level[cursorRow-1][cursorCol]>1) cursorRow--;
		  }
		  else if(code==2||code==(Canvas.KEY_NUM8)){
			  if(cursorRow<level.length-1&&level[cursorRow+1][cursorCol]>1) cursorRow++;
		  }
		  else if(code==3||code==(Canvas.KEY_NUM4)){
			 if(cursorCol>0&&level[cursorRow][cursorCol-1]>1) cursorCol--;
		  }
		  else if(code==4||code==(Canvas.KEY_NUM6)){
			 if(cursorCol<level[0].length-1&&level[cursorRow][cursorCol+1]>1) cursorCol++;
		  }
		  else if(code==(Canvas.KEY_NUM5)||code==5){
			  // The select key swaps 3 and 4; swapping 5 and 6 works only in debug mode.
			  if(level[cursorRow][cursorCol]==3){
				  level[cursorRow][cursorCol]=4;
			  }
			  else if(level[cursorRow][cursorCol]==4){
				  level[cursorRow][cursorCol]=3;
			  }
			  else if(level[cursorRow][cursorCol]==5){
              if(GameUtil.debug) level[cursorRow][cursorCol]=6;
			  }
			  else if(level[cursorRow][cursorCol]==6){
				   if(GameUtil.debug) level[cursorRow][cursorCol]=5;
			  }
		  }
	  break;
	  case RIDE_BIRD:
		  if(paused){
			  onPauseKey(code);
			  return;
		  }
		  // Code 6 opens the pause menu, which then takes all keys until it closes.
		  if(code==6){
			  openPause();
			  return;
		  }
		  // Same cursor and toggle handling as in PLAYING, so the grid stays editable during the
		  // ride; both copies must be kept alike.
		  if(code==(Canvas.UP)||code==(Canvas.KEY_NUM2)){
			  if(cursorRow>0&&level[cursorRow-1][cursorCol]>1) cursorRow--;
		  }
		  else if(code==2||code==(Canvas.KEY_NUM8)){
			  if(cursorRow<level.length-1&&level[cursorRow+1][cursorCol]>1) cursorRow++;
		  }
		  else if(code==3||code==(Canvas.KEY_NUM4)){
			 if(cursorCol>0&&level[cursorRow][cursorCol-1]>1) cursorCol--;
		  }
		  else if(code==4||code==(Canvas.KEY_NUM6)){
			 if(cursorCol<level[0].length-1&&level[cursorRow][cursorCol+1]>1) cursorCol++;
		  }
		  else if(code==(Canvas.KEY_NUM5)||code==5){
			  if(level[cursorRow][cursorCol]==3){
				  level[cursorRow][cursorCol]=4;
			  }
			  else if(level[cursorRow][cursorCol]==4){
				  level[cursorRow][cursorCol]=3;
			  }
			  else if(level[cursorRow][cursorCol]==5){
              if(GameUtil.debug) level[cursorRow][cursorCol]=6;
			  }
			  else if(level[cursorRow][cursorCol]==6){
				   if(GameUtil.debug) level[cursorRow][cursorCol]=5;
			  }
		  }
		  // Debug keys 1 and 3 force a loss or a level win.
		  if(code==(Canvas.KEY_NUM1)&&GameUtil.debug) onLevelLost();
		  if(code==(Canvas.KEY_NUM3)&&GameUtil.debug){
		    // Level 8 is the last, so winning it shows the final screen instead of the level-up
		    // screen.
		    if(currentLevel<8) showLevelUp();
		    else showWin();
		  }
	break;
	case SHOW_LEVEL_UP:
		// Drops the level-up images, then either advances to the next level through LOAD_DATA or,
		// after level 8, shows the win screen.
		if(code==Canvas.KEY_NUM5||code==5||code==6){
	    	flowerImage=null;
	    	levelUpImage=null;
	    	if(currentLevel<8){
	    	 currentLevel++;
	    	 loadStep=0;
	    	 state=LOAD_DATA;
	    	} else showWin();
	    	return;
	    }
	break;
	case SHOW_GAME_OVER:
		if(code==Canvas.KEY_NUM5||code==5||code==6){
	    	// Any confirm key returns to the main menu.
	    	canvas.showMenuScreen();
	    }
	break;
	case SHOW_WIN:
		if(code==Canvas.KEY_NUM5||code==5||code==6){
	    	canvas.showMenuScreen();
		}
	break;
	}
}
   /**
    * Three ints per level for the nine levels; in every map the start row and column point at the
    * cell holding 99.
    */
   private int[] levelStartData={
		   1,4,2,//0
		   1,1,2,//1
		   2,1,4,//2
		   1,1,2,//3
		   2,1,4,//4
		   3,1,4,//5
		   3,1,2,//6
		   1,1,2,//7
		   3,1,4//8
   };
   /**
    * Copies the template for currentLevel into a fresh grid so toggling cells never changes the
    * template, and a restart gets the original layout back; currentLevel must be in 0..8 or level
    * stays null.
    */
   private  void loadLevel(){
	  level=null;
	  if(currentLevel==0){
		  level=new int[level0Map.length][level0Map[0].length];
		  for(int i=0;i<level0Map.length;i++){
			  for(int j=0;j<level0Map[0].length;j++) level[i][j]=level0Map[i][j];
		  }
	  }
	  else
      if(currentLevel==1){
    	  level=new int[level1Map.length][level1Map[0].length];
		  for(int i=0;i<level1Map.length;i++){
			  for(int j=0;j<level1Map[0].length;j++) level[i][j]=level1Map[i][j];
		  }
      }
      else
      if(currentLevel==2){
    	  level=new int[level2Map.length][level2Map[0].length];
		  for(int i=0;i<level2Map.length;i++){
			  for(int j=0;j<level2Map[0].length;j++) level[i][j]=level2Map[i][j];
		  }
      }
      else 
      if(currentLevel==3){
    	  level=new int[level3Map.length][level3Map[0].length];
		  for(int i=0;i<level3Map.length;i++){
			  for(int j=0;j<level3Map[0].length;j++) level[i][j]=level3Map[i][j];
		  }
      }
      else
      if(currentLevel==4){
    	  level=new int[level4Map.length][level4Map[0].length];
		  for(int i=0;i<level4Map.length;i++){
			  for(int j=0;j<level4Map[0].length;j++) level[i][j]=level4Map[i][j];
		  }
      }
      else
      if(currentLevel==5){
          level=new int[level5Map.length][level5Map[0].length];
		  for(int i=0;i<level5Map.length;i++){
			  for(int j=0;j<level5Map[0].length;j++) level[i][j]=level5Map[i][j];
		  }
      }
      else
      if(currentLevel==6){
          level=new int[level6Map.length][level6Map[0].length];
		  for(int i=0;i<level6Map.length;i++){
			  for(int j=0;j<level6Map[0].length;j++) level[i][j]=level6Map[i][j];
		  }
      }
      else
      if(currentLevel==7){
    	  level=new int[level7Map.length][level7Map[0].length];
		  for(int i=0;i<level7Map.length;i++){
			  for(int j=0;j<level7Map[0].length;j++) level[i][j]=level7Map[i][j];
		  }
      }
      else
      if(currentLevel==8){
    	  level=new int[level8Map.length][level8Map[0].length];
		  for(int i=0;i<level8Map.length;i++){
			  for(int j=0;j<level8Map[0].length;j++) level[i][j]=level8Map[i][j];
		  }
      }
	  // Width comes from the first row; every template has rows of equal length.
	  levelHeight=level.length;
	  levelWidth=level[0].length;
	  gemCount=0;
	  for(int ii=0;ii<levelHeight;ii++){
		  for(int jj=0;jj<levelWidth;jj++){
			  // Counts cells equal to 10; level 0 has two.
			  if(level[ii][jj]==10) gemCount++;
		  }
	  }
	  cursorRow=levelStartData[currentLevel*3];
      cursorCol=levelStartData[currentLevel*3+1];
	  // Centres the grid: a 10-column level is 150 pixels wide, so on a 240-pixel screen originX
	  // is (240-150)>>1 = 45.
	  originX=(GameUtil.screenWidth-levelWidth*GRID_WIDTH)>>1;
      originY=(GameUtil.screenHeight-levelHeight*GRID_HEIGHT)>>1;
   }
   /**
    * The live grid, indexed [row][column]; -1 draws nothing, and 99 marks the start cell.
    */
   public int level[][]=null;
   /**
    * Level templates, read only by loadLevel and never written.
    */
   private final int[][] level0Map={
	       {-1,-1,-1,1,1,1,-1,-1,-1,-1},
		   {-1,-1,-1,1,99,1,-1,-1,-1,-1},
		   {1,1,1,1,2,1,1,1,1,1},
		   {1,2,2,2,2,2,2,2,2,1},
		   {1,2,10,2,3,3,2,10,2,1},
		   {1,2,2,2,2,2,2,2,2,1},
		   {1,1,1,1,1,2,1,1,1,1},
		   {-1,-1,-1,-1,1,98,1,-1,-1,-1},
		   {-1,-1,-1,-1,1,1,1,-1,-1,-1}
   };
   private final int[][] level1Map={
		{1,1,1,1,1,1,1,1,1,1,1},
		{1,99,1,4,2,3,1,4,2,3,1},
		{1,10,1,10,1,10,1,10,1,10,1},
		{1,3,2,4,10,2,10,3,2,4,1},
		{1,1,1,1,1,2,1,1,1,1,1},
		{-1,-1,-1,-1,1,98,1,-1,-1,-1,-1},
		{-1,-1,-1,-1,1,1,1,-1,-1,-1,-1},

   };
   private final int[][] level2Map={
		{-1,1,1,1,1,1,1,1,1,1,1,-1},
		{1,1,2,10,2,1,1,10,2,10,1,1},
		{1,99,4,3,4,3,4,3,4,3,98,1},
		{1,1,10,2,10,1,1,2,10,2,1,1},
		{-1,1,1,1,1,1,1,1,1,1,1,-1}
   };
   private final int[][] level3Map={
		{1,1,1,1,1,1,1,1},
		{1,99,3,10,3,2,10,1},
		{1,10,2,3,10,3,2,1},
		{1,3,2,6,6,2,3,1},
		{1,2,3,10,3,2,10,1},
		{1,10,2,3,10,3,98,1},
		{1,1,1,1,1,1,1,1}
   };
   private final int[][] level4Map={
		 {-1,-1,-1,1,1,1,1,1,1,1,1,1,-1,-1},
		 {1,1,1,1,3,4,3,10,4,3,4,1,1,1},
	     {1,99,2,2,3,10,4,10,10,4,10,2,98,1},
		 {1,1,1,1,3,3,3,10,4,4,4,1,1,1},
		 {-1,-1,-1,1,1,1,1,1,1,1,1,1,-1,-1},
   };
  private final int[][] level5Map={
		  {-1,-1,1,1,1,1,1,1,1,-1,-1},
		  {-1,-1,1,4,2,2,2,3,1,-1,-1},
		  {1,1,1,2,1,10,1,2,1,1,1},
		  {1,99,2,6,10,6,10,6,2,98,1},
		  {1,1,1,2,1,10,1,2,1,1,1},
		  {-1,-1,1,3,2,3,2,4,1,-1,-1},
		  {-1,-1,1,1,1,1,1,1,1,-1,-1}
  };
  private final int[][] level6Map={
		  {-1,-1,-1,1,1,1,1,1,-1,-1},
		  {-1,-1,-1,1,4,4,3,1,1,1},
		  {1,1,1,1,4,20,4,1,10,1},
		  {1,99,1,1,3,2,2,2,6,1},
		  {1,5,2,2,2,4,2,1,10,1},
		  {1,98,1,1,1,1,1,1,1,1},
		  {1,1,1,-1,-1,-1,-1,-1,-1,-1}
  };
  
  
  private final int[][] level7Map={
		  {1,1,1,1,1,1,1,1,1,1,1,1},
		  {1,99,10,3,10,4,1,1,4,10,3,1},
		  {1,10,1,10,1,20,1,2,2,2,2,1},
		  {1,3,10,4,10,3,30,10,20,10,4,1},
		  {1,10,1,10,1,20,1,2,2,2,2,1},
		  {1,98,10,3,10,4,1,1,3,10,4,1},
		  {1,1,1,1,1,1,1,1,1,1,1,1}
  };
  private final int[][] level8Map={
		  {1,1,1,1,1,1,1,1,1,1,1,1},
		  {1,98,30,10,4,4,20,3,1,3,10,1},
		  {1,1,1,4,4,20,4,3,20,3,3,1},
		  {1,99,2,4,4,1,4,20,3,3,3,1},
		  {1,1,1,1,1,1,1,1,1,1,1,1},
  };
   /**
    * Paints each cell from tileSheet, tile n sitting at source x n*15: value 1 uses tile 2, value
    * 2 tile 1, and every other drawn value lays tile 1 first, then an overlay (99→3, 98→4, 3→5,
    * 4→6, 5→7, 6→8, 10→10, 20→11, 21→12, 30→13).
    */
   private void drawLevel(Graphics g){
	   for(int i=0;i<levelHeight;i++){
		for(int j=0;j<levelWidth;j++){
		 if(level[i][j]==1){
		    GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,tileSheet,originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,2*GRID_WIDTH,0,0);
		 }
		 else if(level[i][j]==2){
			GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,GRID_WIDTH,0,0);
		 }
		 else if(level[i][j]==99){
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,GRID_WIDTH,0,0);
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,3*GRID_WIDTH,0,0);
		 }
		 else if(level[i][j]==98){
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,GRID_WIDTH,0,0);	 
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,4*GRID_WIDTH,0,0);
		 }
		 
		 else if(level[i][j]==3){
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,GRID_WIDTH,0,0);
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,5*GRID_WIDTH,0,0);
		 }
		 else if(level[i][j]==4){
		   GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,GRID_WIDTH,0,0);	 
		   GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,6*GRID_WIDTH,0,0);
		 }
		 
		 if(level[i][j]==5){
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,GRID_WIDTH,0,0);
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,7*GRID_WIDTH,0,0);
		 }
		 else if(level[i][j]==6){
			GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,GRID_WIDTH,0,0);
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,8*GRID_WIDTH,0,0);
		 }
		 else if(level[i][j]==10){
			GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,GRID_WIDTH,0,0);	 
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,10*GRID_WIDTH,0,0);
		 } 
		 else if(level[i][j]==20){
			GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,GRID_WIDTH,0,0);	 
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,11*GRID_WIDTH,0,0);
		 }
		 else if(level[i][j]==21){
			GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,GRID_WIDTH,0,0);	 
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,12*GRID_WIDTH,0,0);
		 }
		 else if(level[i][j]==30){
			GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,GRID_WIDTH,0,0);	 
		    GameUtil.drawImageClipped(g, GameUtil.screenWidth,GameUtil.screenHeight,tileSheet, originX+j*GRID_WIDTH,originY+i*GRID_HEIGHT,GRID_WIDTH,GRID_HEIGHT,13*GRID_WIDTH,0,0);
		 }
		}
	   }
   }
   /**
    * Shows the game-over screen and, only when this level is beyond the saved one, writes {0,
    * level} to record 1 of the BounceBall store.
    */
   private void onLevelLost(){
	   overImage=GameUtil.loadImage("/over.png");
	   failImage=GameUtil.loadImage("/fail.png");
	   if(currentLevel>GameUtil.level){
		   GameUtil.level=currentLevel;
		   int[] saveData=new int[2];
		   saveData[0]=0;
		   saveData[1]=GameUtil.level;
		   RecordStoreUtil.openStore("BounceBall", true);
		   RecordStoreUtil.saveInts(1, saveData);
		   RecordStoreUtil.closeStore();
	   }
	   state=SHOW_GAME_OVER;
   }
  
  /**
   * Fills the four flower indices with random values in 0..9, since Math.abs of nextInt()%10 can't
   * reach 10, before switching to the level-up screen.
   */
  public final void showLevelUp(){
	    levelUpImage=GameUtil.loadImage("/levelup.png");
	    Random random = new Random();
	    for(int k=0;k<4;k++){
	    	randomFrames[k]=Math.abs(random.nextInt()%10); 	
	    }
	    flowerImage=GameUtil.loadImage("/flower.png");
	    loadStep=0;
	    state=SHOW_LEVEL_UP;
    }
   private void showWin(){
	   overImage=GameUtil.loadImage("/over.png");
       winImages=new Image[9];
       // Loads the nine win frames /win/1.png to /win/9.png into slots 0..8.
       for(int k=0;k<9;k++) winImages[k]=GameUtil.loadImage("/win/"+String.valueOf(k+1)+".png");
       state=SHOW_WIN;
   }
   /**
    * Pause-menu copy of the music setting; it is written back to GameUtil.musicOn only when the
    * menu is left.
    */
   private boolean soundOn=false;
   private int menuIndex=0;
   private byte pauseMode=0;
   /**
    * Vertical centres of the four pause-menu rows: resume, restart, sound toggle, quit to menu.
    */
   private int[] menuY={GameUtil.centerY-30,GameUtil.centerY-9,GameUtil.centerY+10,GameUtil.centerY+31};
   private Image onOffImage=null;
   /**
    * Paints the pause menu, only for pauseMode 0, with Ball.image as the selection marker beside
    * the chosen row.
    */
   private void drawPauseMenu(Graphics g){
	   switch(pauseMode){
	       case 0:
		         g.drawImage(frameImage,GameUtil.centerX,GameUtil.centerY, Graphics.HCENTER|Graphics.VCENTER);
		         g.drawImage(pauseImage,GameUtil.centerX,GameUtil.centerY-1,Graphics.HCENTER|Graphics.VCENTER);
		         g.drawImage(Ball.image,GameUtil.centerX-60,menuY[menuIndex],Graphics.HCENTER|Graphics.VCENTER);
		         // onOffImage holds a 25-pixel "on" half at x 0 and a 27-pixel "off" half at x 25,
		         // drawn on the sound row.
		         if(soundOn)GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,onOffImage,GameUtil.centerX+30, GameUtil.centerY+10,25,13,0,0, Graphics.HCENTER);
		         else GameUtil.drawImageClipped(g,GameUtil.screenWidth,GameUtil.screenHeight,onOffImage,GameUtil.centerX+31, GameUtil.centerY+10,27,13,25,0, Graphics.HCENTER);
		break;
	   }
   }
   /**
    * Code 7 closes the menu, codes 5 and 6 activate the chosen row, and UP or 2 move the selection
    * with wraparound.
    */
   private void onPauseKey(short keyCode){
	   switch(pauseMode){
	      case 0:
		    if(keyCode==7){
		      closePause();
		      return;
		    }
		    else{
			  if(keyCode==6||keyCode==5){
				  if(menuIndex==0){//Resume
					  closePause();
					  return;
				  }
				  // Restart reruns loading for the same level; the sound setting is applied, and
				  // music starts again at the last loading step.
				  if(menuIndex==1){
					  GameUtil.musicOn=soundOn;
					  paused=false;
					  loadStep=0;
					  ball=null;
					  state=LOAD_DATA;
					  return;
				  }
				  if(menuIndex==2){
					  soundOn=!soundOn;
					  return;
				  }
				  // Quitting saves progress the same way onLevelLost does before going to the
				  // menu.
				  if(menuIndex==3){
					  GameUtil.musicOn=soundOn;
					  if(currentLevel>GameUtil.level){
						   GameUtil.level=currentLevel;
						   int[] saveData=new int[2];
						   saveData[0]=0;
						   saveData[1]=GameUtil.level;
						   RecordStoreUtil.openStore("BounceBall",true);
						   RecordStoreUtil.saveInts(1, saveData);
						   RecordStoreUtil.closeStore();
					   }
					   canvas.showMenuScreen();
					   return;
				  }
			}
		    else if (keyCode==(Canvas.UP)){
			  // Wraps from the top row to the bottom, 0 to 3, and below from 3 to 0.
			  menuIndex=menuIndex>0?menuIndex-1:3;
		   }
		   else if(keyCode==2){
			  menuIndex=menuIndex<3?menuIndex+1:0;
		   }
	     }
	break;
	   }
   }
   /**
    * Loads the menu images only if absent, copies the music flag into soundOn, stops the music and
    * marks the game paused.
    */
   private void openPause(){
	   if(onOffImage==null)onOffImage=GameUtil.loadImage("/onoff.png");
	   if(pauseImage==null) pauseImage=GameUtil.loadImage("/pause.png");
	   soundOn=GameUtil.musicOn;
	   stop();
	   paused=true;
	   menuIndex=0;
	   pauseMode=0;
   }
   /**
    * Releases the menu images, applies the chosen sound setting, and starts or stops the music to
    * match.
    */
   private void closePause(){
	  if(onOffImage!=null) onOffImage=null;
	  if(pauseImage!=null) pauseImage=null; 
      GameUtil.musicOn=soundOn;
	  if(GameUtil.musicOn)play();
	  else stop();
	  paused=false;
   }
}
