/*
 * Cuts the current picture into a grid of tiles, shuffles where they are drawn, and lets the
 * player drag one tile onto another to swap them. setupBoard must run first: it reads grid size,
 * picture and layout sizes from PuzzleMain's static fields, allocates arrays of rows × columns
 * entries and calls buildPieces, which slices the scaled picture and shuffles the tiles.
 * onTouchEvent picks, drags and drops tiles, and sets PuzzleMain.levelComplete once every tile is
 * back at its home position. releaseResources frees the bitmaps and arrays, and the view draws
 * only black until setupBoard runs again.
 */
package com.bradezo.gamespack.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.dots.solver.BitmapTile;

import java.util.Random;

import l5.AppGlobals;

/**
 * View that draws the jigsaw pieces and lets the player drag and swap them.
 */
public class PuzzleView extends View
{
	/**
	 * The touch code indexes this array by getId(), so tile ids must match array positions.
	 */
	private BitmapTile[] pieces;
	int pieceWidth;
    int pieceHeight;
    int columns; 
    int rows;
    /**
     * Index of the tile being dragged; onDraw paints it last.
     */
    private int selectedIndex;
    private int targetIndex;
    /**
     * 0 while idle, 1 while a tile is being dragged.
     */
    int dragState = 0;
    /**
     * Where the dragged tile started, used to send it back or to give that spot to the swapped
     * tile.
     */
    int originX; 
    int originY;
    /**
     * Finger position inside the tile, kept so the tile does not jump under the finger.
     */
    int dragOffsetX;
    int dragOffsetY;
    int pieceCount;
    /**
     * Each slot of homePositions and slotPositions holds the same Point object for a given tile.
     */
    private Point[] homePositions;
    private Point[] slotPositions;
    Random random;
    Bitmap[] pieceBitmaps;
    /**
     * The whole scaled picture, boardWidth × boardHeight pixels, row by row.
     */
    int[] boardPixels;
    /**
     * One tile's pixels, reused for every tile.
     */
    int[] pieceBuffer;
    int boardWidth;
    static int boardHeight;
    /**
     * Set by the constructor; PuzzleMain uses it to create sound players and nulls it in
     * onDestroy.
     */
    public static Context appContext;

    public PuzzleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        appContext = context;
        
        setFocusable(true);
        
        setFocusableInTouchMode(true);

        random = new Random();
    }

    public static Context getAppContext() {
        return PuzzleView.appContext;
    }
    
	/**
	 * Solved when every tile's start equals its end position; stops at the first mismatch. With no
	 * tiles it returns true.
	 */
	private boolean isSolved()
	{
		
		boolean solved = true;

		for(int i = 0; i < pieceCount; i++ )
		{
				if(pieces[i].getStartX() != pieces[i].getEndX() || 
		           pieces[i].getStartY() != pieces[i].getEndY())
				{
					solved = false;
					break;
				}
		}

		return solved;
	}
	
	private void buildPieces()
	{
		selectedIndex = 0;
		
		targetIndex = 0;

		// Tile ids are used as array indices, so the counter restarts before tiles are created in
		// index order.
		BitmapTile.resetInstanceCount();

		try{
			
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), PuzzleMain.imageResId);

			if(bitmap != null) {

				Bitmap boardBitmap = Bitmap.createScaledBitmap(bitmap, boardWidth, boardHeight, true);

				// Source and scaled bitmaps are recycled as soon as their pixels are copied; a source
				// already at board size is the scaled bitmap itself.
				if(boardBitmap != bitmap) bitmap.recycle();

				boardBitmap.getPixels(boardPixels, 0, boardWidth, 0, 0, boardWidth, boardHeight);

				boardBitmap.recycle();

				for (int i = 0; i < columns; i++) {

					for (int j = 0; j < rows; j++) {

						// Example with rows 3, columns 2 on a 1080 × 1500 board: tiles are 360 ×
						// 750, and i = 1, j = 2 gives which = 5, start = 720 + 750 × 1080 =
						// 810720, home (720, 750).
						int which = j + rows * i;

						int start = j * pieceWidth + i * pieceHeight * boardWidth;
						int bufferStart = 0;

						for (int y = 0; y < pieceHeight; y++) {

							System.arraycopy(boardPixels, start, pieceBuffer, bufferStart, pieceWidth);
							bufferStart += pieceWidth;
							start += boardWidth;
						}

						// RGB_565 keeps no alpha, so tiles are opaque.
						pieceBitmaps[which] = Bitmap.createBitmap(pieceBuffer, pieceWidth, pieceHeight, Bitmap.Config.RGB_565);

						Point point = new Point();
						point.x = j * pieceWidth;
						point.y = i * pieceHeight;
						homePositions[which] = point;

						slotPositions[which] = point;
					}
				}

				for (int i = 0; i < pieceCount; i++) {

					pieces[i] = new BitmapTile(pieceBitmaps[i], homePositions[i], slotPositions[i]);
				}

				// Shuffling only after all tiles exist lets any index be swapped.
				shufflePieces();
			}
		}
		catch(Exception e){ e.printStackTrace(); }
	}
	
	/**
	 * Exchanges the start positions of two pieces. With useTargetStart true, the target's own position is
	 * used and startX/startY are ignored. Otherwise the source piece ends at (startX, startY).
	 */
	private void swapPieces(int target, int source, int startX, int startY, boolean useTargetStart)
	{
		Point point = new Point();

		if(useTargetStart)
		{
			point.x = pieces[target].getStartX();
			point.y = pieces[target].getStartY();
		}
		else
		{
			point.x = startX;
			point.y = startY;
		}

		// Only start positions move; each tile's end position stays fixed, so isSolved can compare
		// the two.
		pieces[target].setStartX(pieces[source].getStartX());
		pieces[target].setStartY(pieces[source].getStartY());
		pieces[source].setStartX(point.x);
		pieces[source].setStartY(point.y); 
	}
	
	public void releaseResources()
	{ 
		boardPixels = null; 
		pieceBuffer = null;  
		homePositions = null;
		slotPositions = null;
		
		// Walks the same rows × columns indices that buildPieces filled.
		for (int i = 0; i < columns; i++) {

			for (int j = 0; j < rows; j++) {

				int which = j + rows * i;

				if(pieceBitmaps[which] != null) {

					pieceBitmaps[which].recycle();
					pieceBitmaps[which] = null;
				}

				if(pieces[which] != null) {

					pieces[which].recycle(); 
					pieces[which] = null;
				}
			}
		}
		
		pieceBitmaps = null;
		pieces = null;
		random = null;
	} 
	
	public void shufflePieces()
	{
		// Each index swaps start positions with a random one, so every spot still holds exactly
		// one tile. A swap can put a tile back home, so a shuffled board may already be solved.
		for(int i = 0; i < rows; i++ )
		{
			for(int j = 0; j < columns; j++)
			{
				int whichA = j + columns * i;
				// A random row in [0, rows) times columns plus a column in [0, columns), so the
				// index lies within [0, rows × columns).
				int whichB = random.nextInt(rows) * columns + random.nextInt(columns);

				if(whichA != whichB)
					swapPieces(whichA, whichB, pieces[whichA].getStartX(), pieces[whichA].getStartY(), true );
			}
		}
	}
    
	public void setupBoard()
	{ 
		try {
			
			// Returns early once exitGame has nulled the frame.
			if(PuzzleMain.previewFrame == null)  return;

			columns = PuzzleMain.gridColumns;
			rows = PuzzleMain.gridRows;

			pieceCount = rows * columns;

			pieces = new BitmapTile[pieceCount];
			homePositions = new Point[pieceCount];
			slotPositions = new Point[pieceCount];
			pieceBitmaps = new Bitmap[pieceCount];  

			PuzzleMain.imageResId = AppGlobals.firstPictureIds.get(PuzzleMain.imageIndex % AppGlobals.firstPictureIds.size());

			ViewGroup.LayoutParams layoutParams = PuzzleMain.previewFrame.getLayoutParams();

			// Screen height minus the preview frame and the banner: with 2000 px, a 135 px frame
			// and a 100 px ad, the board is 1765 px tall.
			boardHeight = PuzzleMain.displayMetrics.heightPixels - layoutParams.height - PuzzleMain.adHeight;
			boardWidth = PuzzleMain.displayMetrics.widthPixels;  

			boardPixels = new int[boardWidth * boardHeight];

			// Integer division drops remainders: 1080 / 7 gives 154, and the last 2 pixel columns
			// belong to no tile.
			pieceWidth = boardWidth / rows;
			pieceHeight = boardHeight / columns;
			pieceBuffer = new int[pieceWidth * pieceHeight];

			buildPieces();
		}
		catch(NullPointerException e){ }
	}

	@Override
    protected void onDraw(Canvas canvas)
    {    
		try {
			
			// Before tiles exist, or after releaseResources, the drawing below throws and the
			// catch leaves only this black fill.
			canvas.drawColor(Color.BLACK);

			for(int i = 0; i < pieceCount; i++) {

				// The selected tile is skipped here so it is not drawn twice.
				if(i != selectedIndex) {

					BitmapTile piece = pieces[i];
					canvas.drawBitmap(piece.getBitmap(), piece.getStartX(), piece.getStartY(), null);
				}
			}

			// The selected piece is drawn last so it stays on top while dragged.
			canvas.drawBitmap(pieces[selectedIndex].getBitmap(), pieces[selectedIndex].getStartX(),
					pieces[selectedIndex].getStartY(), null);
		} 
		catch(Exception e) { } 
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		int touchX = (int)event.getX();
		int touchY = (int)event.getY();
		
		switch(action)
		{
			case MotionEvent.ACTION_MOVE:
				
				try {
					
					// Movement only matters while a tile is held.
					if(dragState == 1)
					{	
						pieces[selectedIndex].setStartX(touchX - dragOffsetX);
						pieces[selectedIndex].setStartY(touchY - dragOffsetY);
					} 
				}	
				catch(NullPointerException e){ e.printStackTrace();	}
				
				break;

			case MotionEvent.ACTION_DOWN:

				try {
					
					if(dragState == 0)
					{		
						for(int i = 0; i < pieceCount; i++ )
						{
							BitmapTile piece = pieces[i];

							// Strict comparisons, so a touch exactly on a tile edge selects
							// nothing.
							if((touchX > piece.getStartX() && touchX < piece.getStartX() + piece.getWidth()) &&
							   (touchY > piece.getStartY() && touchY < piece.getStartY() + piece.getHeight()) )
							{
								selectedIndex = piece.getId();
								originX = piece.getStartX();
								originY = piece.getStartY();
								// Offset of the finger from the tile's corner, applied on each
								// move.
								dragOffsetX = touchX - originX;
								dragOffsetY = touchY - originY; 
								dragState = 1;
								break;
							}
						}
					} 
				}	
				catch(NullPointerException e){ }
				break;
				
			case MotionEvent.ACTION_UP:

				try {
					
					if(dragState == 1) 
					{
						// Defaults to the dragged tile itself, meaning it was dropped on no other
						// tile.
						targetIndex = selectedIndex;

						for(int i = 0; i < pieceCount; i++)
						{
							BitmapTile piece = pieces[i];

							// The dragged tile lies under the finger, so it is excluded to find
							// the tile beneath it.
							if(piece.getId() != selectedIndex &&
							   (touchX > piece.getStartX() && touchX < piece.getStartX() + piece.getWidth()) &&
							   (touchY > piece.getStartY() && touchY < piece.getStartY() + piece.getHeight()) )
							{
								targetIndex = piece.getId();
								break;
							}
						}
					 
						if(selectedIndex != targetIndex)
						{
							if(pieces[selectedIndex].getStartX() == originX && pieces[targetIndex].getStartY() == originY)
							{
								dragState = 0;
								break;
							}
							else
							{
								// The dragged tile takes the target's spot, and the target moves
								// to the dragged tile's original spot.
								swapPieces(selectedIndex, targetIndex, originX, originY, false);
							}
						}
						else
						{ 
							// Dropped on no other tile: it snaps back to where it started.
							pieces[selectedIndex].setStartX(originX);
							pieces[selectedIndex].setStartY(originY);	
						}

						// Checked after each drop; PuzzleMain's polling task acts on the flag.
						if(isSolved())				
							PuzzleMain.levelComplete = true;

						dragState = 0;
					} 
				}
				catch(NullPointerException e){ e.printStackTrace();	} 
        	
			// ACTION_UP falls through to here, which only ends the switch.
			default: break;
		} 
		
		invalidate();
		
		// Returning true makes the view receive the later move and up events of the same gesture.
		return true;
	}
}
