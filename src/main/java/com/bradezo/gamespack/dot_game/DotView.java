/*
 * Runs a connect-the-dots board: loadBoard scales the current level picture to the space left on
 * screen, traces its outline with PerimeterTracer, and layoutDots walks that outline to place
 * dotCount dots evenly, which relaxOverlaps then nudges apart. onTouchEvent advances lastConnected
 * only when the next dot in order is tapped, playing that dot's sound from soundIds. onDraw draws
 * the lines between connected dots and the dot images, and once every placed dot is connected it
 * shows the whole picture instead. The view shares state with DotMain through static fields (tile
 * sizes, paint, level index, hint flag). dotCount, the three image arrays and soundIds must be set
 * before loadBoard runs and before the user touches the board.
 */
package com.bradezo.gamespack.dot_game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.dots.solver.Direction;
import app.dots.solver.Outline;
import app.dots.solver.PerimeterTracer;

import java.util.List;

import l5.AppGlobals;
import bradezo.car.pack.R;

/*
 * The main game view.
 */
public class DotView extends View {

	/**
	 * Dots per board; loadBoard divides the traced step count by it, so it must be above zero and
	 * no larger than any of the image arrays.
	 */
	public static int dotCount;
	
	/**
	 * Per-dot bitmaps, indexed by dot number: unconnected, connected and hint variants.
	 */
	public static Bitmap[] dotImages;
	public static Bitmap[] connectedImages;
	public static Bitmap[] hintImages;
	
	/**
	 * Top-left corner of each dot image in view coordinates, filled in outline order by
	 * layoutDots.
	 */
	private Point[] dotPositions;
    /**
     * How many entries of dotPositions are filled; onDraw draws only this many.
     */
    private int placedCount;
    
    /**
     * Holds the scaled picture's ARGB pixels only while the tracer is built; loadBoard clears it
     * right after.
     */
    int[] pixels;
    Bitmap boardBitmap;

    /**
     * Outline steps between two dots, equal to the total step count divided by dotCount.
     */
    private int stepsPerDot;
    Outline path;
    List<Direction> moves;

    /**
     * Index of the last dot tapped in order; -1 means none yet, and placedCount - 1 means the
     * board is done.
     */
    int lastConnected;
    /**
     * The sound player for the current tap; the previous one is released before a new one is made.
     */
    MediaPlayer player;
    
    /**
     * Static, so the newest DotView instance's context replaces any earlier one.
     */
    public static Context context;

    /**
     * The active row of soundSets, indexed by dot number.
     */
    public static Integer[] soundIds;
    
    /**
     * Flags name the four diagonal directions a dot can be pushed; moveDot treats each as a
     * separate case, so combined bits move nothing.
     */
    final int flagNone = 0;
    final int flagLeftDown = 1;
    final int flagLeftUp = 2;
    final int flagRightDown = 4;
    final int flagRightUp = 8;
    
	/**
	 * Making the view focusable in touch mode lets it take focus and receive the touch events that
	 * drive the game.
	 */
	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);

		DotView.context = context;
		setFocusable(true); 
        setFocusableInTouchMode(true);
	}

	/**
	 * Tests only the next dot to connect, at lastConnected + 1, so at most one dot can ever be
	 * hit. The box adds a 5 pixel margin, and both axes use the image width: a dot at (200,300)
	 * with a 40 pixel image hits for x in [195,245) and y in [295,345). A NullPointerException,
	 * such as before any board is loaded, is taken as a miss.
	 */
	private int dotIndexAt(int x, int y) {
	    
	    try {
			int index;
	        if ((index = lastConnected + 1) < dotCount) {
	            if (x >= dotPositions[index].x-5 && x < dotPositions[index].x + dotImages[index].getWidth()+5) {
	                if (y >= dotPositions[index].y-5 && y < dotPositions[index].y + dotImages[index].getWidth()+5) {
	                    return index;
	                }
	            }
	        }
	    }
	    catch (NullPointerException npe) {}
	    return -1;
	}

    
    /**
     * Returns the context stored by the most recent constructor call.
     */
    public static Context getAppContext() {
	    return DotView.context;
	}

    /**
     * Picks a row of soundSets; set must be 0 to 23, since the table has 24 rows.
     */
    public static void selectSoundSet(int set) {
    	soundIds = soundSets[set];
    }
    
    /*
     * Places a dot after every stepsPerDot steps along the traced contour,
     * then pushes overlapping dots apart.
     */
    public void layoutDots(int width, int height ) {
        // The walk starts at the tracer's starting pixel; a negative start y is made positive
        // before stepping.
        int contourX = path.getStartX();
        int contourY = path.getStartY();
        if (contourY < 0)
            contourY *= -1;
        moves = path.getStepList();  
        int stepCount = 0;
        Direction dir;

        // Each step moves the cursor one pixel in one of eight directions. The loop bound is the
        // tracer's static step count, not the list size.
        for (int i=0; i<PerimeterTracer.stepCount; i++) {

        	dir = moves.get(i);
    		switch (dir) {
    		case N:
    			--contourY;
    			break;
    		case E:
    			++contourX;
    			break;
    		case S:
    			++contourY;
    			break;
    		case W:
    			--contourX;
    			break;
    		case NW:
    			--contourX;
    			--contourY;
    			break;
    		case NE:
    			++contourX;
    			--contourY;
    			break;
    		case SW:
    			--contourX;
    			++contourY;
    			break;
    		case SE:
    			++contourX;
    			++contourY;
    			break;
    		} 
    		
            ++stepCount;

            // Every stepsPerDot steps a dot is placed. With 1000 steps and 20 dots, dots fall at
            // steps 50, 100, and so on up to 1000. If stepsPerDot is 0, stepCount is never 0 after
            // the increment, so no dot is placed.
            if (stepCount == stepsPerDot) {
            	Point position = new Point();
            	dotPositions[placedCount] = position;
            	int x = contourX;
            	int y = contourY;

    			// The x coordinate is kept half a tile from the edges using tileHeight. With
    			// tileHeight 40 and width 1080, contour x 10 becomes 20, and contour x 1070
    			// becomes 1050.
    			if (contourX - DotMain.tileHeight/2 < 0 )
   					x = DotMain.tileHeight/2;
   				else if (contourX + DotMain.tileHeight/2 > width)
   					x = contourX - DotMain.tileHeight/2;
    			else
    				x = contourX;
            		
    			// The y coordinate is handled the same way but uses tileWidth for the half tile.
    			if (contourY - DotMain.tileWidth/2 < 0 )
    				y = DotMain.tileWidth/2;
    			else if (contourY + DotMain.tileWidth/2 > height)
    				y = contourY - DotMain.tileWidth/2;
    			else
    				y = contourY;
    			position.set(x, y);	
            	++placedCount;
            	stepCount = 0;

				// Overlap relaxation runs only once the last dot is placed, and the walk stops
				// there. If the steps run out first, neither happens.
				if (placedCount == dotCount) {
					relaxOverlaps(width, height );
					return;
				}
            }
        }	
    }
    
    /**
     * Does nothing unless DotMain.nextButton exists, because its height sets the board size.
     */
    public void loadBoard() {
    	
		if( DotMain.nextButton != null) {
			try
			{
				ViewGroup.LayoutParams lp = DotMain.nextButton.getLayoutParams();
				// The board gets the screen height minus the button, the banner and two tile
				// widths. For example, 1920 - 150 - 100 - 2*40 = 1590 pixels.
				int boardHeight = DotMain.displayMetrics.heightPixels-lp.height-DotMain.bannerHeight-2*DotMain.tileWidth;
				int boardWidth = DotMain.displayMetrics.widthPixels;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources()
						, AppGlobals.secondPictureIds.get(DotMain.levelIndex));
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap
					,boardWidth, boardHeight, true);
				boardBitmap = scaled;
				// Resetting placedCount before layoutDots matters, because layoutDots fills
				// dotPositions from this index.
				placedCount=0;
				pixels = new int[boardWidth*boardHeight];
				scaled.getPixels(pixels, 0, boardWidth, 0, 0,
					boardWidth, boardHeight); 
				dotPositions = new Point[dotCount];
				PerimeterTracer tracer = new PerimeterTracer(boardWidth, boardHeight, pixels);
				// The tracer has already received the array, so clearing the field only drops this
				// view's reference.
				pixels = null;
				path = tracer.findStart();
				stepsPerDot = PerimeterTracer.stepCount / dotCount;
				layoutDots(boardWidth, boardHeight);
				// Reset only after layout succeeds, so an exception earlier leaves the old value
				// in place.
				lastConnected = -1;
			}
			catch(Exception ex)
			{
				// On any exception, such as running out of memory while decoding, the load runs
				// once more after a garbage collection request. A second failure is only printed.
				try
				{
					System.gc();
					ViewGroup.LayoutParams lp = DotMain.nextButton.getLayoutParams();
					int boardHeight = DotMain.displayMetrics.heightPixels-lp.height-DotMain.bannerHeight-2*DotMain.tileWidth;
					int boardWidth = DotMain.displayMetrics.widthPixels;
					Bitmap bitmap = BitmapFactory.decodeResource(getResources()
							, AppGlobals.secondPictureIds.get(DotMain.levelIndex));
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap
						,boardWidth, boardHeight, true);
					boardBitmap = scaled;
					placedCount=0;
					pixels = new int[boardWidth*boardHeight];
					scaled.getPixels(pixels, 0, boardWidth, 0, 0,
						boardWidth, boardHeight); 
					dotPositions = new Point[dotCount];
					PerimeterTracer tracer = new PerimeterTracer(boardWidth, boardHeight, pixels);
					pixels = null;
					path = tracer.findStart();
					stepsPerDot = PerimeterTracer.stepCount / dotCount;
					layoutDots(boardWidth, boardHeight);
					lastConnected = -1;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}

		}
	}

    /*
     * Pushes overlapping dots apart, at most ten moves per pair.
     */
    void relaxOverlaps(int width, int height ) {
        for (int i=0; i<placedCount; i++) {
            for (int j=0; j<placedCount; j++) {
                if (i != j) {                	
                	int count = 0;
                	while (true) {
                    	int flag = overlapDirection(i, j);
                    	if (flag == flagNone)
                    		break;
                		moveDot(j, flag, width, height );
                		++count;
                		if (count == 10)
                			break;
                	}
                }
            }
        }
    }

    /*
     * Keeps a dot inside the board bounds.
     */
	void clampToBounds(int dot, int width, int height ) {
        // Negative coordinates snap to 0. A coordinate past the width or height snaps back by
        // tileHeight on both axes.
        if (dotPositions[dot].x < 0)
            dotPositions[dot].x = 0;
        if (dotPositions[dot].x > width)
            dotPositions[dot].x = width - DotMain.tileHeight;
        if (dotPositions[dot].y < 0)
            dotPositions[dot].y = 0;
        if (dotPositions[dot].y > height)
            dotPositions[dot].y = height - DotMain.tileHeight;
    }

    /**
     * Requires a loaded board, since it recycles boardBitmap without a null check. Afterwards
     * onDraw's catch absorbs any failed draws until loadBoard runs again.
     */
    public void release() {
    	pixels = null;
    	dotPositions = null;
		boardBitmap.recycle();
		boardBitmap = null;
    	path = null;
   	}

	/**
	 * Shifts the dot one tileHeight on both axes in the flagged diagonal direction, then clamps
	 * it. flagNone or an unknown flag only clamps.
	 */
	void moveDot(int dot, int flag, int width, int height ) {
        switch (flag) {
        case flagLeftUp:
            dotPositions[dot].x -= DotMain.tileHeight;
            dotPositions[dot].y -= DotMain.tileHeight;
            break;
        case flagRightUp:
            dotPositions[dot].x += DotMain.tileHeight;
            dotPositions[dot].y -= DotMain.tileHeight;
            break;
        case flagLeftDown:
            dotPositions[dot].x -= DotMain.tileHeight;
            dotPositions[dot].y += DotMain.tileHeight;
            break;
        case flagRightDown:
            dotPositions[dot].x += DotMain.tileHeight;
            dotPositions[dot].y += DotMain.tileHeight;
            break;
        }
        clampToBounds(dot, width, height );
    }
    
    /*
     * Returns a value suggesting how to deconflict the two points.
     */
    int overlapDirection(int dot1, int dot2 ) {
    	int retval = flagNone;
    	int x1 = dotPositions[dot1].x;
    	int x2 = dotPositions[dot2].x;

        // dot2 at or to the right of dot1, within a tile: push it right.
        if (x2 >= x1 && x2 <= x1 + DotMain.tileHeight) { 
        	if (dotPositions[dot2].y >= dotPositions[dot1].y 
        		&& dotPositions[dot2].y <= dotPositions[dot1].y + DotMain.tileHeight) {
            	retval = flagRightDown;
            } else if (dotPositions[dot2].y + DotMain.tileHeight >= dotPositions[dot1].y 
            		&& dotPositions[dot2].y + DotMain.tileHeight 
            			<= dotPositions[dot1].y + DotMain.tileHeight) {
            	retval = flagRightUp;
            }
        } else if (x2 + DotMain.tileHeight >= x1 
        			&& x2 + DotMain.tileHeight <= x1 + DotMain.tileHeight) {
        	if (dotPositions[dot2].y >= dotPositions[dot1].y 
		        		&& dotPositions[dot2].y <= dotPositions[dot1].y + DotMain.tileHeight) {
            	retval = flagLeftDown;
        	} else if (dotPositions[dot2].y + DotMain.tileHeight >= dotPositions[dot1].y 
            		&& dotPositions[dot2].y + DotMain.tileHeight 
            			<= dotPositions[dot1].y + DotMain.tileHeight) {
            	retval = flagLeftUp;
        	}
        }
        return retval;
    }

    /*
     * Draws the dots and connecting lines, or the full picture once all dots are connected.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        
    	// Any exception while drawing, such as a missing image or position, is swallowed, so a
    	// frame may be left partly drawn.
    	try {
		canvas.drawColor(0xFF74A1CF);
	    	// When every placed dot is connected, the plain picture replaces the dots.
	    	if (lastConnected + 1 == placedCount) {
	    		canvas.drawBitmap(boardBitmap, (0), 0
	    				, null);
	        } else if (dotPositions != null)
	        {
		        // Each line joins a dot to the one before it, offset by half the image width so it
		        // runs between dot centres.
		        for (int i=1; i<=lastConnected; i++) {
		        	int halfTile = dotImages[i].getWidth() / 2;
		        	canvas.drawLine(dotPositions[i-1].x + halfTile, dotPositions[i-1].y + halfTile, 
		        		dotPositions[i].x + halfTile, dotPositions[i].y + halfTile, DotMain.paint);
		        }
		        
		        for (int i=0; i<placedCount; i++) {
		        	// This moves the stored position as well as the drawn one, so a dot past the
		        	// screen width stays pulled in for later hit tests.
		        	if (dotImages[i].getWidth() + dotPositions[i].x > DotMain.displayMetrics.widthPixels)
		        		dotPositions[i].x = DotMain.displayMetrics.widthPixels - dotImages[i].getWidth();
		        	if (i <= lastConnected) {
		        		canvas.drawBitmap(connectedImages[i], (dotPositions[i].x),
		            		(dotPositions[i].y),  null);
		        		
		        	}else {
		        		canvas.drawBitmap(dotImages[i], (dotPositions[i].x),
		        				(dotPositions[i].y),  null);
		        	}
		        }
		        // While DotMain.redrawPending is set, the hint image is drawn over the next dot to
		        // tap.
		        if (DotMain.redrawPending) {
		    		canvas.drawBitmap(hintImages[lastConnected+1], (dotPositions[lastConnected+1].x)
		    				, (dotPositions[lastConnected+1].y)
			            	, null);
		        }
	    	}
    	}
    	catch (Exception e) {}
    }
 
	/**
	 * Only a finger lift counts as a tap, and dotIndexAt returns only lastConnected + 1 or -1, so
	 * the order check always holds on a hit. A hit resets DotMain's tick and hint flags, then
	 * plays that dot's sound when effects are on. MediaPlayer.create can return null, hence the
	 * check before start. Every event triggers a redraw, and returning true keeps the gesture's
	 * later events coming to this view.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event){
        
        int actionType = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        int dot;
        if (actionType == MotionEvent.ACTION_UP) {
	        if ((dot = dotIndexAt(x, y)) != -1) {
        		if (dot - 1 == lastConnected) {
    	        	lastConnected = dot;
    			
    	    		DotMain.firstTick = true;
    	    		DotMain.redrawPending = false;
        			if (AppGlobals.effectOn) {
	        			if(player != null) {
	        				player.release();
	        			}
	        			player = MediaPlayer.create(DotView.getAppContext(), soundIds[lastConnected]);
	        			if (player != null) {
	        				player.start();
	        			}
        			}
	        	}        	
	        }
        }
        
        invalidate();
        return true;
    }

	/**
	 * Sound resource table of 24 rows of 20 ids each. selectSoundSet chooses the row and the
	 * connected dot's index chooses the column, so dots past index 19 have no sound entry.
	 */
	public static Integer[][] soundSets =  { 
		{R.raw.set0_dot0, R.raw.set0_dot1, R.raw.set0_dot2, R.raw.set0_dot3, R.raw.set0_dot4,
			R.raw.set0_dot5, R.raw.set0_dot6, R.raw.set0_dot7, R.raw.set0_dot8, R.raw.set0_dot9,
			R.raw.set0_dot10, R.raw.set0_dot11, R.raw.set0_dot12, R.raw.set0_dot13, R.raw.set0_dot14,
			R.raw.set0_dot15, R.raw.set0_dot16, R.raw.set0_dot17, R.raw.set0_dot18, R.raw.set0_dot19},

		{R.raw.set1_dot0, R.raw.set1_dot1, R.raw.set1_dot2, R.raw.set1_dot3, R.raw.set1_dot4,
			R.raw.set1_dot5, R.raw.set1_dot6, R.raw.set1_dot7, R.raw.set1_dot8, R.raw.set1_dot9,
			R.raw.set1_dot10, R.raw.set1_dot11, R.raw.set1_dot12, R.raw.set1_dot13, R.raw.set1_dot14,
			R.raw.set1_dot15, R.raw.set1_dot16, R.raw.set1_dot17, R.raw.set1_dot18, R.raw.set1_dot19},

		{R.raw.set2_dot0, R.raw.set2_dot1, R.raw.set2_dot2, R.raw.set2_dot3, R.raw.set2_dot4,
			R.raw.set2_dot5, R.raw.set2_dot6, R.raw.set2_dot7, R.raw.set2_dot8, R.raw.set2_dot9,
			R.raw.set2_dot10, R.raw.set2_dot11, R.raw.set2_dot12, R.raw.set2_dot13, R.raw.set2_dot14,
			R.raw.set2_dot15, R.raw.set2_dot16, R.raw.set2_dot17, R.raw.set2_dot18, R.raw.set2_dot19},

		{R.raw.set3_dot0, R.raw.set3_dot1, R.raw.set3_dot2, R.raw.set3_dot3, R.raw.set3_dot4,
			R.raw.set3_dot5, R.raw.set3_dot6, R.raw.set3_dot7, R.raw.set3_dot8, R.raw.set3_dot9,
			R.raw.set3_dot10, R.raw.set3_dot11, R.raw.set3_dot12, R.raw.set3_dot13, R.raw.set3_dot14,
			R.raw.set3_dot15, R.raw.set3_dot16, R.raw.set3_dot17, R.raw.set3_dot18, R.raw.set3_dot19},

		{R.raw.set4_dot0, R.raw.set4_dot1, R.raw.set4_dot2, R.raw.set4_dot3, R.raw.set4_dot4,
			R.raw.set4_dot5, R.raw.set4_dot6, R.raw.set4_dot7, R.raw.set4_dot8, R.raw.set4_dot9,
			R.raw.set4_dot10, R.raw.set4_dot11, R.raw.set4_dot12, R.raw.set4_dot13, R.raw.set4_dot14,
			R.raw.set4_dot15, R.raw.set4_dot16, R.raw.set4_dot17, R.raw.set4_dot18, R.raw.set4_dot19},

		{R.raw.set5_dot0, R.raw.set5_dot1, R.raw.set5_dot2, R.raw.set5_dot3, R.raw.set5_dot4,
			R.raw.set5_dot5, R.raw.set5_dot6, R.raw.set5_dot7, R.raw.set5_dot8, R.raw.set5_dot9,
			R.raw.set5_dot10, R.raw.set5_dot11, R.raw.set5_dot12, R.raw.set5_dot13, R.raw.set5_dot14,
			R.raw.set5_dot15, R.raw.set5_dot16, R.raw.set5_dot17, R.raw.set5_dot18, R.raw.set5_dot19},

		{R.raw.set6_dot0, R.raw.set6_dot1, R.raw.set6_dot2, R.raw.set6_dot3, R.raw.set6_dot4,
			R.raw.set6_dot5, R.raw.set6_dot6, R.raw.set6_dot7, R.raw.set6_dot8, R.raw.set6_dot9,
			R.raw.set6_dot10, R.raw.set6_dot11, R.raw.set6_dot12, R.raw.set6_dot13, R.raw.set6_dot14,
			R.raw.set6_dot15, R.raw.set6_dot16, R.raw.set6_dot17, R.raw.set6_dot18, R.raw.set6_dot19},

		{R.raw.set7_dot0, R.raw.set7_dot1, R.raw.set7_dot2, R.raw.set7_dot3, R.raw.set7_dot4,
			R.raw.set7_dot5, R.raw.set7_dot6, R.raw.set7_dot7, R.raw.set7_dot8, R.raw.set7_dot9,
			R.raw.set7_dot10, R.raw.set7_dot11, R.raw.set7_dot12, R.raw.set7_dot13, R.raw.set7_dot14,
			R.raw.set7_dot15, R.raw.set7_dot16, R.raw.set7_dot17, R.raw.set7_dot18, R.raw.set7_dot19},

		{R.raw.set8_dot0, R.raw.set8_dot1, R.raw.set8_dot2, R.raw.set8_dot3, R.raw.set8_dot4,
			R.raw.set8_dot5, R.raw.set8_dot6, R.raw.set8_dot7, R.raw.set8_dot8, R.raw.set8_dot9,
			R.raw.set8_dot10, R.raw.set8_dot11, R.raw.set8_dot12, R.raw.set8_dot13, R.raw.set8_dot14,
			R.raw.set8_dot15, R.raw.set8_dot16, R.raw.set8_dot17, R.raw.set8_dot18, R.raw.set8_dot19},

		{R.raw.set9_dot0, R.raw.set9_dot1, R.raw.set9_dot2, R.raw.set9_dot3, R.raw.set9_dot4,
			R.raw.set9_dot5, R.raw.set9_dot6, R.raw.set9_dot7, R.raw.set9_dot8, R.raw.set9_dot9,
			R.raw.set9_dot10, R.raw.set9_dot11, R.raw.set9_dot12, R.raw.set9_dot13, R.raw.set9_dot14,
			R.raw.set9_dot15, R.raw.set9_dot16, R.raw.set9_dot17, R.raw.set9_dot18, R.raw.set9_dot19},

		{R.raw.set10_dot0, R.raw.set10_dot1, R.raw.set10_dot2, R.raw.set10_dot3, R.raw.set10_dot4,
			R.raw.set10_dot5, R.raw.set10_dot6, R.raw.set10_dot7, R.raw.set10_dot8, R.raw.set10_dot9,
			R.raw.set10_dot10, R.raw.set10_dot11, R.raw.set10_dot12, R.raw.set10_dot13, R.raw.set10_dot14,
			R.raw.set10_dot15, R.raw.set10_dot16, R.raw.set10_dot17, R.raw.set10_dot18, R.raw.set10_dot19},

		{R.raw.set11_dot0, R.raw.set11_dot1, R.raw.set11_dot2, R.raw.set11_dot3, R.raw.set11_dot4,
			R.raw.set11_dot5, R.raw.set11_dot6, R.raw.set11_dot7, R.raw.set11_dot8, R.raw.set11_dot9,
			R.raw.set11_dot10, R.raw.set11_dot11, R.raw.set11_dot12, R.raw.set11_dot13, R.raw.set11_dot14,
			R.raw.set11_dot15, R.raw.set11_dot16, R.raw.set11_dot17, R.raw.set11_dot18, R.raw.set11_dot19},

		{R.raw.set12_dot0, R.raw.set12_dot1, R.raw.set12_dot2, R.raw.set12_dot3, R.raw.set12_dot4,
			R.raw.set12_dot5, R.raw.set12_dot6, R.raw.set12_dot7, R.raw.set12_dot8, R.raw.set12_dot9,
			R.raw.set12_dot10, R.raw.set12_dot11, R.raw.set12_dot12, R.raw.set12_dot13, R.raw.set12_dot14,
			R.raw.set12_dot15, R.raw.set12_dot16, R.raw.set12_dot17, R.raw.set12_dot18, R.raw.set12_dot19},

		{R.raw.set13_dot0, R.raw.set13_dot1, R.raw.set13_dot2, R.raw.set13_dot3, R.raw.set13_dot4,
			R.raw.set13_dot5, R.raw.set13_dot6, R.raw.set13_dot7, R.raw.set13_dot8, R.raw.set13_dot9,
			R.raw.set13_dot10, R.raw.set13_dot11, R.raw.set13_dot12, R.raw.set13_dot13, R.raw.set13_dot14,
			R.raw.set13_dot15, R.raw.set13_dot16, R.raw.set13_dot17, R.raw.set13_dot18, R.raw.set13_dot19},

		{R.raw.set14_dot0, R.raw.set14_dot1, R.raw.set14_dot2, R.raw.set14_dot3, R.raw.set14_dot4,
			R.raw.set14_dot5, R.raw.set14_dot6, R.raw.set14_dot7, R.raw.set14_dot8, R.raw.set14_dot9,
			R.raw.set14_dot10, R.raw.set14_dot11, R.raw.set14_dot12, R.raw.set14_dot13, R.raw.set14_dot14,
			R.raw.set14_dot15, R.raw.set14_dot16, R.raw.set14_dot17, R.raw.set14_dot18, R.raw.set14_dot19},

		{R.raw.set15_dot0, R.raw.set15_dot1, R.raw.set15_dot2, R.raw.set15_dot3, R.raw.set15_dot4,
			R.raw.set15_dot5, R.raw.set15_dot6, R.raw.set15_dot7, R.raw.set15_dot8, R.raw.set15_dot9,
			R.raw.set15_dot10, R.raw.set15_dot11, R.raw.set15_dot12, R.raw.set15_dot13, R.raw.set15_dot14,
			R.raw.set15_dot15, R.raw.set15_dot16, R.raw.set15_dot17, R.raw.set15_dot18, R.raw.set15_dot19},

		{R.raw.set16_dot0, R.raw.set16_dot1, R.raw.set16_dot2, R.raw.set16_dot3, R.raw.set16_dot4,
			R.raw.set16_dot5, R.raw.set16_dot6, R.raw.set16_dot7, R.raw.set16_dot8, R.raw.set16_dot9,
			R.raw.set16_dot10, R.raw.set16_dot11, R.raw.set16_dot12, R.raw.set16_dot13, R.raw.set16_dot14,
			R.raw.set16_dot15, R.raw.set16_dot16, R.raw.set16_dot17, R.raw.set16_dot18, R.raw.set16_dot19},

		{R.raw.set17_dot0, R.raw.set17_dot1, R.raw.set17_dot2, R.raw.set17_dot3, R.raw.set17_dot4,
			R.raw.set17_dot5, R.raw.set17_dot6, R.raw.set17_dot7, R.raw.set17_dot8, R.raw.set17_dot9,
			R.raw.set17_dot10, R.raw.set17_dot11, R.raw.set17_dot12, R.raw.set17_dot13, R.raw.set17_dot14,
			R.raw.set17_dot15, R.raw.set17_dot16, R.raw.set17_dot17, R.raw.set17_dot18, R.raw.set17_dot19},

		{R.raw.set18_dot0, R.raw.set18_dot1, R.raw.set18_dot2, R.raw.set18_dot3, R.raw.set18_dot4,
			R.raw.set18_dot5, R.raw.set18_dot6, R.raw.set18_dot7, R.raw.set18_dot8, R.raw.set18_dot9,
			R.raw.set18_dot10, R.raw.set18_dot11, R.raw.set18_dot12, R.raw.set18_dot13, R.raw.set18_dot14,
			R.raw.set18_dot15, R.raw.set18_dot16, R.raw.set18_dot17, R.raw.set18_dot18, R.raw.set18_dot19},

		{R.raw.set19_dot0, R.raw.set19_dot1, R.raw.set19_dot2, R.raw.set19_dot3, R.raw.set19_dot4,
			R.raw.set19_dot5, R.raw.set19_dot6, R.raw.set19_dot7, R.raw.set19_dot8, R.raw.set19_dot9,
			R.raw.set19_dot10, R.raw.set19_dot11, R.raw.set19_dot12, R.raw.set19_dot13, R.raw.set19_dot14,
			R.raw.set19_dot15, R.raw.set19_dot16, R.raw.set19_dot17, R.raw.set19_dot18, R.raw.set19_dot19},

		{R.raw.set20_dot0, R.raw.set20_dot1, R.raw.set20_dot2, R.raw.set20_dot3, R.raw.set20_dot4,
			R.raw.set20_dot5, R.raw.set20_dot6, R.raw.set20_dot7, R.raw.set20_dot8, R.raw.set20_dot9,
			R.raw.set20_dot10, R.raw.set20_dot11, R.raw.set20_dot12, R.raw.set20_dot13, R.raw.set20_dot14,
			R.raw.set20_dot15, R.raw.set20_dot16, R.raw.set20_dot17, R.raw.set20_dot18, R.raw.set20_dot19},

		{R.raw.set21_dot0, R.raw.set21_dot1, R.raw.set21_dot2, R.raw.set21_dot3, R.raw.set21_dot4,
			R.raw.set21_dot5, R.raw.set21_dot6, R.raw.set21_dot7, R.raw.set21_dot8, R.raw.set21_dot9,
			R.raw.set21_dot10, R.raw.set21_dot11, R.raw.set21_dot12, R.raw.set21_dot13, R.raw.set21_dot14,
			R.raw.set21_dot15, R.raw.set21_dot16, R.raw.set21_dot17, R.raw.set21_dot18, R.raw.set21_dot19},

		{R.raw.set22_dot0, R.raw.set22_dot1, R.raw.set22_dot2, R.raw.set22_dot3, R.raw.set22_dot4,
			R.raw.set22_dot5, R.raw.set22_dot6, R.raw.set22_dot7, R.raw.set22_dot8, R.raw.set22_dot9,
			R.raw.set22_dot10, R.raw.set22_dot11, R.raw.set22_dot12, R.raw.set22_dot13, R.raw.set22_dot14,
			R.raw.set22_dot15, R.raw.set22_dot16, R.raw.set22_dot17, R.raw.set22_dot18, R.raw.set22_dot19},

		{R.raw.set23_dot0, R.raw.set23_dot1, R.raw.set23_dot2, R.raw.set23_dot3, R.raw.set23_dot4,
			R.raw.set23_dot5, R.raw.set23_dot6, R.raw.set23_dot7, R.raw.set23_dot8, R.raw.set23_dot9,
			R.raw.set23_dot10, R.raw.set23_dot11, R.raw.set23_dot12, R.raw.set23_dot13, R.raw.set23_dot14,
			R.raw.set23_dot15, R.raw.set23_dot16, R.raw.set23_dot17, R.raw.set23_dot18, R.raw.set23_dot19}};

}
