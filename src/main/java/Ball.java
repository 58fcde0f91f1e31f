/*
 * Moves one ball across the board's level grid cell by cell, bouncing or turning on certain cell
 * values and changing cells as it enters them. update turns elapsed time into fixed ticks. On each
 * tick it reads the cell ahead in the current direction, then advances offset, bounces or turns.
 * Entering a cell calls applyCellEffect, which edits the shared grid and gem count and can call
 * showLevelUp. draw places the image at the cell's pixel origin, shifted by offset along the
 * direction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball
{
	/**
	 * Loaded once by the first constructor and shared by every ball; it stays null if loading
	 * fails.
	 */
	static public Image image = null;
	private GameScreen board = null;
	public int moves = 0;//counts bounces and turns
	private int speed = 1;
	private int row = 0;
	private int col = 0;
	
	// 1 up, 2 down, 3 left, 4 right
	private byte direction = 0; 
	
	/**
	 * Milliseconds left below one whole tick, carried from one update call to the next; tickMs is
	 * the length of one movement step.
	 */
	private long elapsedMs = 0;
	private int tickMs = 20;
	
	// pixels moved from the current cell in the current direction
	private int offset = 0;
	
	/**
	 * startY and _col are grid indices, not pixels; _direction uses the 1-4 codes above.
	 */
	public Ball(int startY, int _col, byte _direction, GameScreen _board)
	{
		if (image==null)
		{
			image = GameUtil.loadImage("/ball.png");			
		}
		row = startY;
		col = _col;
		moves = 0;
		board = _board;		
		offset = 0;		
		direction = _direction;		
		speed = 1;
	}
		
	public final void draw(Graphics g)
	{
		// Direction 0 draws nothing. For up and left, offset is subtracted from the cell's
		// top-left pixel; for down and right, it is added.
		if (direction==1)
		{ g.drawImage(image, board.originX+col*board.GRID_WIDTH, board.originY+row*board.GRID_HEIGHT-offset, 0);
		}	
		else if (direction==2)
		{ g.drawImage(image, board.originX+col*board.GRID_WIDTH, board.originY+row*board.GRID_HEIGHT+offset, 0);
		}
		else if (direction==3)
		{ g.drawImage(image, board.originX+col*board.GRID_WIDTH-offset, board.originY+row*board.GRID_HEIGHT, 0);
		}
		else if (direction==4)
		{ g.drawImage(image, board.originX+col*board.GRID_WIDTH+offset, board.originY+row*board.GRID_HEIGHT, 0);
		}
	}	

	public final void update(long timeElapsed)
	{
		// carry the time left over from whole ticks into the next call
		long steps = (timeElapsed+elapsedMs)/tickMs;
		// Example with tickMs 20, elapsedMs 5 and timeElapsed 37: steps = 42/20 = 2, and elapsedMs
		// becomes 5 + 37 - 40 = 2.
		elapsedMs += timeElapsed - steps*tickMs;

		// Each tick adds speed (1) to offset, so offset reaches every threshold exactly rather
		// than skipping past it.
		while (steps-- > 0)
		{
			if (direction == 2)
			{
				// The neighbour index is not bounds-checked, so the level layout has to keep the
				// ball away from the array edges.
				if (board.level[row+1][col]==1)
				{
					// Bounce: with offset 4, the new offset is GRID_HEIGHT-4 counted from the wall
					// cell row+1. The drawn y is (row+1)*H-(H-4) = row*H+4, so the image does not
					// jump.
					if (offset>=4)
					{
						moves++;
						offset = board.GRID_HEIGHT-offset;
						direction = 1;
						row+=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}
				}
				else if (board.level[row+1][col]==3 || board.level[row+1][col]==5)
				{
					// Turns wait for a full cell, so the ball leaves the turning cell from offset
					// 0 in its new direction; moving down, 3/5 turn right and 4/6 turn left.
					if (offset>=board.GRID_HEIGHT)
					{
						moves++;
						direction = 4;
						offset = 0;
						row+=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}					
				}
				else if (board.level[row+1][col]==4 || board.level[row+1][col]==6)
				{
					if (offset>=board.GRID_HEIGHT)
					{
						moves++;
						direction = 3;
						offset = 0;
						row+=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}					
				}
				else
				{
					// Plain move: the row changes only after a whole cell of pixels, and offset
					// then restarts at 0.
					offset += speed;
					if (offset>=board.GRID_HEIGHT)
					{
						offset = 0;
						row+=1;
						applyCellEffect();
					}				
				}
			}
			else if (direction == 1)
			{
				// Moving up mirrors moving down, except that 3/5 turn left and 4/6 turn right.
				if (board.level[row-1][col]==1)
				{
					if (offset>=4)
					{
						moves++;
						offset = board.GRID_HEIGHT-offset;
						direction = 2;
						row-=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}
				}
				else if (board.level[row-1][col]==3 || board.level[row-1][col]==5)
				{
					if (offset>=board.GRID_HEIGHT)
					{
						moves++;
						direction = 3;
						offset = 0;
						row-=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}					
				}
				else if (board.level[row-1][col]==4 || board.level[row-1][col]==6)
				{
					if (offset>=board.GRID_HEIGHT)
					{
						moves++;
						direction = 4;
						offset = 0;
						row-=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}					
				}
				else
				{
					offset += speed;
					if (offset>=board.GRID_HEIGHT)
					{
						offset = 0;
						row-=1;
						applyCellEffect();
					}				
				}
			}
			else if (direction == 4)
			{
				// Horizontally, 30 also bounces the ball. Moving right, it bounces off 1 at 8
				// pixels and off 30 at 4; moving left, these two thresholds are swapped.
				if (board.level[row][col+1]==1)
				{
					if (offset>=8)
					{
						moves++;
						offset = board.GRID_WIDTH-offset;
						direction = 3;
						col+=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}
				}
				else if (board.level[row][col+1]==30)
				{
					if (offset>=4)
					{
						moves++;
						offset = board.GRID_WIDTH-offset;
						direction = 3;
						col+=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}
				}
				else if (board.level[row][col+1]==3 || board.level[row][col+1]==5)
				{
					// Moving right, 3/5 turn the ball down and 4/6 turn it up.
					if (offset>=board.GRID_WIDTH)
					{
						moves++;
						direction = 2;
						offset = 0;
						col+=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}					
				}
				else if (board.level[row][col+1]==4 || board.level[row][col+1]==6)
				{
					if (offset>=board.GRID_WIDTH)
					{
						moves++;
						direction = 1;
						offset = 0;
						col+=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}					
				}
				else
				{
					offset += speed;
					if (offset>=board.GRID_WIDTH)
					{
						offset = 0;
						col+=1;
						applyCellEffect();
					}				
				}
			}
			else if (direction == 3)
			{
				if (board.level[row][col-1]==1)
				{
					if (offset>=4)
					{
						moves++;
						direction = 4;
						offset = board.GRID_WIDTH-offset;	
						col-=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}
				}
				else if (board.level[row][col-1]==30)
				{
					if (offset>=8)
					{
						moves++;
						direction = 4;
						offset = board.GRID_WIDTH-offset;	
						col-=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}
				}
				else if (board.level[row][col-1]==3 || board.level[row][col-1]==5)
				{
					// Moving left, 3/5 turn the ball up and 4/6 turn it down.
					if (offset>=board.GRID_WIDTH)
					{
						moves++;
						direction = 1;
						offset = 0;
						col-=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}					
				}
				else if (board.level[row][col-1]==4  || board.level[row][col-1]==6)
				{
					if (offset>=board.GRID_WIDTH)
					{
						moves++;
						direction = 2;
						offset = 0;
						col-=1;
						applyCellEffect();
					}
					else
					{
						offset += speed;
					}					
				}
				else
				{
					offset += speed;
					if (offset>=board.GRID_WIDTH)
					{
						offset = 0;
						col-=1;
						applyCellEffect();
					}				
				}	
			}
		}
	}
	
	/**
	 * Runs for every cell entered, including a wall cell just bounced off, because row and col are
	 * updated before the call.
	 */
	private void applyCellEffect()
	{
		if (board.level[row][col] == 10)
		{
			// Turning 10 into 2 makes each such cell count only once toward gemCount.
			board.level[row][col] = 2;
			board.gemCount--;
		}
		else if (board.level[row][col] == 20 || board.level[row][col] == 21)
		{
			// Toggling these fixed positions changes the paths the ball takes afterwards; on other
			// levels only the 20/21 cell itself flips.
			if (board.currentLevel==6)//level 6 move line
			{
				if (board.level[4][1]==5)
					board.level[4][1] = 6;
				else if(board.level[4][1]==6)
					board.level[4][1] = 5;
				
				if (board.level[3][8]==5)
					board.level[3][8] = 6;
				else if (board.level[3][8]==6)
					board.level[3][8] = 5;
			}
			else if (board.currentLevel==7)//level 7 move solid
			{
				if (board.level[3][6]==30)
					board.level[3][6]  = 2;
				else if (board.level[3][6]==2)
					board.level[3][6]  = 30;
			}
			else if (board.currentLevel==8)//level 8 move solid
			{
				if (board.level[1][2]==30)
					board.level[1][2] = 2;
				else if (board.level[1][2]==2)
					board.level[1][2] = 30;
			}			
			// The entered cell alternates between 20 and 21 on each visit, so entering it twice
			// restores it.
			if (board.level[row][col] == 20)
			{
				board.level[row][col] = 21;
			}
			else if (board.level[row][col] == 21)
			{
				board.level[row][col] = 20;			
			}
		}			
		// Level-up needs both gemCount at or below zero and the ball entering a 98 cell; reaching
		// 98 with gems left does nothing.
		if (board.gemCount<=0)
		{
			if (board.level[row][col]==98)
			{
				board.showLevelUp();
			}
		}		
	}
	
}
