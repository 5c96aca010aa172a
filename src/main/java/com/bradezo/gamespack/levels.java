/*
 * Lets the player pick a level for one game, chosen by the "Game" intent extra as an ordinal into
 * Start.GameType. For each game the adapter takes the cell count from that game's level table and
 * the unlock limit from that game's static progress field. Cells at or below the limit show a copy
 * of the open image with the level number drawn on it, and the others show the shared locked
 * image. Tapping an unlocked cell stores the position in the game's static level field and starts
 * its activity, and the launching flag ignores further taps until onResume. onResume rebuilds the
 * grid when needsRefresh is set, and onDestroy recycles every bitmap the screen made.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradezo.gamespack.ball_color.BallColorMain;
import com.bradezo.gamespack.halloween_attack.HalloweenAttackMain;
import com.bradezo.gamespack.mahjong.BoardLayout;
import com.bradezo.gamespack.mahjong.MahjongMain;
import com.bradezo.gamespack.match.MatchMain;
import com.bradezo.gamespack.memory.MemoryMain;
import com.bradezo.gamespack.puzzle.PuzzleMain;
import com.bradezo.gamespack.puzzle8.Puzzle8Main;
import com.bradezo.gamespack.repeat.RepeatMain;
import com.bradezo.gamespack.rotate.RotateMain;
import com.bradezo.gamespack.rotate_puzzle.RotatePuzzleMain;
import com.bradezo.gamespack.shape.ShapeMain;
import com.bradezo.gamespack.sokoban.SokobanMain;

import app.dots.solver.MetricsHolder;

import java.util.LinkedList;

import leveldata.LevelList;

import bradezo.car.pack.R;

public class levels extends Activity {
    /**
     * Checked and cleared in onResume; while it is true the next resume redraws every cell with
     * the current unlock limits.
     */
    public static boolean needsRefresh;
    /**
     * Holds the view most recently built or reused by getView, and is cleared in onDestroy.
     */
    private ImageView currentView;
	/**
	 * Set when a game is started so a second tap cannot start another one; onResume clears it.
	 */
	private boolean launching;
    private LevelAdapter adapter;
    LinkedList<Bitmap> bitmaps;
    private GridView gridView;
    
	/**
	 * Both images are scaled once to the cell side. The open image is copied per cell before a
	 * number is drawn on it, while the locked image is shown directly by every locked cell.
	 */
	private Bitmap openImage;
    private Bitmap lockedImage;
    
	/**
	 * Chooses the level table, the unlock limit and the activity used by both the click handler
	 * and the adapter.
	 */
	private Start.GameType		game;

    @SuppressLint("SourceLockedOrientationActivity")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    
        // Keeps the screen in portrait, so the width used for the cell size stays the short side.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.grid);
        
        Intent intent = getIntent();
        // The extra must be present and hold a valid ordinal; the default of -1 would index
        // outside the values array and throw.
        game = Start.GameType.values()[intent.getIntExtra("Game", -1)];
        
        launching = false;

        gridView = findViewById(R.id.gridview);
        adapter = new LevelAdapter(this);
        gridView.setAdapter(adapter);
        
        gridView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	
            	// Taps that arrive after a game has been started but before this screen resumes
            	// are ignored.
            	if (launching)
            		return;
            	
              switch (game)
              {
                case MEMORY:
                	// Positions are zero-based, so a limit of 2 opens positions 0 to 2, which are
                	// labelled 1 to 3. Each case uses the same field that getView uses to draw the
                	// cell as open.
                	if (position <= MemoryMain.bestLevel)
                	{
                		launching = true;
                		// The chosen level is passed through the game's static field rather than
                		// the intent, so it must be set before the activity starts.
                		MemoryMain.level = position;
                		Intent intent = new Intent(levels.this, MemoryMain.class);
                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		startActivity(intent);
                	}
                	break;
                 case MATCH:
                 	if (position <= MatchMain.highestLevel)
                 	{
                 		launching = true;
                 		MatchMain.levelIndex = position;
                 		Intent intent = new Intent(levels.this, MatchMain.class);
                 		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 		startActivity(intent);
                 	}
                 	break;
                 case MAHJONG:
                 	if (position <= MahjongMain.lastOpenLevel)
                 	{
                 		launching = true;
                 		MahjongMain.levelIndex = position;
                 		Intent intent = new Intent(levels.this, MahjongMain.class);
                 		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 		startActivity(intent);
                 	}
                	break;
                 case REPEAT:
                 	if (position <= RepeatMain.maxLevel)
                 	{
                 		launching = true;
                 		RepeatMain.levelIndex = position;
 	                    Intent intent = new Intent(levels.this, RepeatMain.class);
 	                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	                    startActivity(intent);
                 	}
                	break;
                 case JIGSAW:
                  	if (position <= PuzzleMain.highestLevel)
                  	{
                  		launching = true;
                  		PuzzleMain.currentLevel = position;
                  		Intent intent = new Intent(levels.this, PuzzleMain.class);
                  		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  		startActivity(intent);
                	}
                 	break;
                 case ROTATE:
                	 if (position <= RotatePuzzleMain.lastOpenLevel)
                	 {
                		launching = true;
                		RotatePuzzleMain.levelIndex = position;
                		Intent intent = new Intent(levels.this, RotatePuzzleMain.class);
                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		startActivity(intent);
                	 }
                	 break;
                 case PUZZLE_N:
                	 if (position <= Puzzle8Main.highestLevel)
                	 {
                		launching = true;
                		Puzzle8Main.currentLevel = position;
                		Intent intent = new Intent(levels.this, Puzzle8Main.class);
                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		startActivity(intent);
                	 }
                	 break;
                 case SHAPE:
                	 if (position <= ShapeMain.maxLevel)
                	 {
                		launching = true;
                	    ShapeMain.currentLevel = position;
	                    Intent intent = new Intent(levels.this, ShapeMain.class);
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    startActivity(intent);
                	 }
                	 break;
                 case ROTATE_ONLY:
                	if (position <= RotateMain.maxLevel)
                	{
                		launching = true;
                		RotateMain.currentLevel = position;
                		Intent intent = new Intent(levels.this, RotateMain.class);
                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		startActivity(intent);
                	}
                	 break;
                 case SOCOBAN:
                	 if (position <= SokobanMain.maxUnlockedLevel)
                	 {
                		 launching = true;
                		 SokobanMain.currentLevel = position;
	                	 Intent intent = new Intent(levels.this, SokobanMain.class);
	                	 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                	 startActivity(intent);
                	 }
                	 break;
                 case ATTACK:
             	        if (position <= HalloweenAttackMain.maxLevelReached)
             	        {
             	        	launching = true;
             	        	HalloweenAttackMain.levelIndex = position;
 	            	        Intent intent = new Intent(levels.this, HalloweenAttackMain.class);
 	            	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	            	        startActivity(intent);
             	        }
                	break;
                 case COUNT:
                	if (position <= BallColorMain.maxLevel)
                	{
                		launching = true;
	                	BallColorMain.level = position;
	                	Intent intent = new Intent(levels.this, BallColorMain.class);
	                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                	startActivity(intent);
                	}
                	break;
              }
            }
        });
        
        // Uses the same quarter-width side as getView, so the scaled images fill each cell
        // exactly.
        DisplayMetrics dm = MetricsHolder.loadMetrics(getWindowManager());
        int width = dm.widthPixels; // Screen width in pixels
        // Side of a square grid cell
        int side = width / 4;        
        
    	openImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
        		R.drawable.level_open), side, side, true);

    	lockedImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
        		R.drawable.level_locked), side, side, true);
    	
        // Holds the copies made by getView so onDestroy can recycle them. A cell reused while
        // scrolling gives its copy up, so it holds about one copy per open cell on screen.
        bitmaps = new LinkedList<Bitmap>();

    }
    @Override
    public void onDestroy() {
       super.onDestroy();
       adapter =  null;
       currentView = null;

       // Recycling happens after super.onDestroy, and getView must not run afterwards, since both
       // images are then null.
       lockedImage.recycle();
       lockedImage = null;
       
       openImage.recycle();
       openImage = null;
    	
	   // Recycles each numbered copy that is still listed; copies already dropped by reused cells
	   // are not in the list.
	   while (!bitmaps.isEmpty())
	   {
		   Bitmap bitmap = bitmaps.removeLast();
		   bitmap.recycle();
       }
	   bitmaps.clear();
	   bitmaps = null;
       
       // The local variable shadows the field but finds the same grid.
       GridView gridView = findViewById (R.id.gridview);
       
	   // The adapter count can exceed the number of child views, because only visible cells exist
	   // as children; getChildAt returns null past the last child, hence the null check.
	   final int count = gridView.getCount();
	        
	   for (int i = 0; i < count; ++i)
	   {
	        ImageView imgView = (ImageView) gridView.getChildAt(i);
	        if (imgView != null && imgView.getDrawable() != null)
	        {
	        	// Detaching the drawable's callback and image leaves the views no longer referring
	        	// to the recycled bitmaps.
	        	imgView.getDrawable().setCallback(null);
	        	imgView.setImageDrawable(null);
	        }
	    }
    }

    public class LevelAdapter extends BaseAdapter {
        private Context context;

        public LevelAdapter(Context context) {
            this.context = context;
        }

        /**
         * One cell per entry in the selected game's level table; a game with no case here gets an
         * empty grid.
         */
        public int getCount() {
        	switch (game)
        	{
        	case MEMORY:
        		return MemoryMain.levelSizes.length;
            case MATCH:
            	return MatchMain.levelSizes.length;
            case MAHJONG:
            	return BoardLayout.layouts.length;
            case REPEAT:
            	return RepeatMain.levelSizes.length;
            case JIGSAW:
            	return PuzzleMain.gridSizes.length;
            case ROTATE:
            	return RotatePuzzleMain.levelTable.length;
            case PUZZLE_N:
            	return Puzzle8Main.levelSizes.length;
            case SHAPE:
            	return ShapeMain.levelGrid.length;
             case ROTATE_ONLY:
            	 return RotateMain.levelTable.length;
        	 case SOCOBAN:
        		 return LevelList.entries.size();
        	 case ATTACK:
        		 return HalloweenAttackMain.levelTable.length;
        	 case COUNT:
        		 return BallColorMain.levelTable.length;
            }
        	return 0;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
 
        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            DisplayMetrics dm = MetricsHolder.loadMetrics(getWindowManager());
            int width = dm.widthPixels; // Screen width in pixels
            // Side of a square grid cell
            int side = width / 4;        
            
        	// Stays false unless the position is within the game's unlock limit.
        	boolean unlocked = false;
           
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                currentView = new ImageView(context);
                currentView.setLayoutParams(new GridView.LayoutParams(side, side));
                currentView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                currentView.setPadding(2, 2, 2, 2);
            } else {
            	// A reused cell may still show a locked or numbered image, and both are replaced
            	// below.
            	currentView = (ImageView) convertView;
            	// A reused cell gives up the numbered copy it showed.
            	if (currentView.getDrawable() instanceof BitmapDrawable)
            		bitmaps.remove(((BitmapDrawable) currentView.getDrawable()).getBitmap());
            }

            // Starts at 0, so a game with no case here shows only the first level as open.
            int maxPermittedLevel = 0;
           	switch (game)
        	{
            case MEMORY:
            	maxPermittedLevel = MemoryMain.bestLevel;
            	break;
            case MATCH:
            	maxPermittedLevel	= MatchMain.highestLevel;
            	break;
            case MAHJONG:
            	maxPermittedLevel	= MahjongMain.lastOpenLevel;
            	break;
            case REPEAT:
            	maxPermittedLevel	= RepeatMain.maxLevel;
            	break;
            case JIGSAW:
            	maxPermittedLevel	= PuzzleMain.highestLevel;
            	break;
            case ROTATE:
            	maxPermittedLevel	= RotatePuzzleMain.lastOpenLevel;
            	break;
            case PUZZLE_N:
            	maxPermittedLevel	= Puzzle8Main.highestLevel;
            	break;
            case SHAPE:
            	maxPermittedLevel	= ShapeMain.maxLevel;
            	break;
            case ROTATE_ONLY:
            	maxPermittedLevel	= RotateMain.maxLevel;
            	break;
            case SOCOBAN:
               	maxPermittedLevel	= SokobanMain.maxUnlockedLevel;
             	break;
            case ATTACK:
               	maxPermittedLevel	= HalloweenAttackMain.maxLevelReached;
             	break;
            case COUNT:
               	maxPermittedLevel	= BallColorMain.maxLevel;
             	break;
        	}
           	if (position <= maxPermittedLevel)
        		unlocked = true;

           	if (unlocked)
           	{
           		try {
           			// The copy is mutable ARGB_8888 because Canvas needs a mutable bitmap, and a
           			// copy keeps the number off the shared openImage.
           			bitmaps.add(openImage.copy(Bitmap.Config.ARGB_8888, true));
           		}
           		catch (OutOfMemoryError e) {
           			// After one garbage collection and retry, a second failure closes the screen
           			// and returns the view without a new image.
           			System.gc();
           			try {
               			bitmaps.add(openImage.copy(Bitmap.Config.ARGB_8888, true));
           			}
           			catch (OutOfMemoryError ex) {
           				finish();
           				return currentView;
           			}
           		}
               	Canvas canvas = new Canvas(bitmaps.getLast());
               	Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setAntiAlias(true);
                // Text size is 9/30 of the side; for a 270 px side that is 81 px, drawn centred at
                // x 90 with its baseline at y 202, using integer division.
                paint.setTextSize(9 * side / 30);
                paint.setStrokeWidth(20);
                paint.setTextAlign(Align.CENTER);
                // Labels are one-based, so position 0 shows "1".
                canvas.drawText(String.valueOf(position + 1), side / 3, side * 3 / 4, paint);
             	// The copy stays in the list while shown, which lets a later reuse of this cell
             	// find and drop it.
             	currentView.setImageDrawable(new BitmapDrawable(currentView.getContext().getResources(), bitmaps.getLast()));
           	}
           	else
           	{
           		// The shared locked image is not in the list, so dropping it on reuse removes
           		// nothing.
           		currentView.setImageDrawable(new BitmapDrawable(currentView.getContext().getResources(), lockedImage));
            }
            return currentView;
        }
    }
    
 		
	
	@Override
    protected void onResume() {
       super.onResume();
       // Returning from a game re-enables taps.
       launching = false;
       if (needsRefresh)
       {
        	needsRefresh = false;
          	// Setting the adapter again after the notify makes the grid rebuild its cells with the
          	// new unlock limits.
          	adapter.notifyDataSetChanged();
      	    gridView.setAdapter(adapter);
       }
    }
}
