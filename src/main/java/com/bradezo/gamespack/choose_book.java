/*
 * Shows a full-screen grid of preview images for the part named by PumpkinMain.selectedPart, and
 * tapping a cell hands that cell's position to PumpkinMain.pumpkinView.addSprite and closes the
 * screen. BookAdapter reads the preview id list that matches selectedPart both to count cells and
 * to pick each image, so the two always follow the same selection. The lifecycle hooks report
 * pause, resume and restore to Start.logSoundToggle. The static resumed flag decides whether
 * leaving through onUserLeaveHint also reports "off".
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.content.Context;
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

import com.bradezo.gamespack.pumpkin.PumpkinMain;

import app.dots.solver.MetricsHolder;

import bradezo.car.pack.R;

public class choose_book extends Activity {
    /**
     * Set in onResume and cleared when a cell is picked, so onUserLeaveHint only reports "off"
     * while this screen is showing and no selection has been made.
     */
    private static boolean resumed;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView adds content, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.grid);
        
        GridView gridview = findViewById(R.id.gridview);
        gridview.setAdapter(new BookAdapter(this));
        
        gridview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
               // With no pumpkin view the tap is dropped, but the screen still closes below.
               if (PumpkinMain.pumpkinView != null) {
            	   // The grid position is used directly as the index into the preview list for the
            	   // selected part.
            	   PumpkinMain.pumpkinView.addSprite(position);
               }
               resumed = false;
               finish();
            }
        });
    }

    @Override
    protected void onPause() {
       super.onPause();
       Start.logSoundToggle("p");  
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);
       Start.logSoundToggle("on"); 
    }
    
    @Override
    protected void onResume() {
       super.onResume();
       Start.logSoundToggle("r"); 
       resumed = true;
    }
    
    @Override
    protected void onUserLeaveHint() {
    	super.onUserLeaveHint();
    	// Skipped once a cell has been picked, because picking clears resumed before finish.
    	if (resumed)
    		Start.logSoundToggle("off");
    }
    
    public class BookAdapter extends BaseAdapter {
        private Context context;

        public BookAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
        	try
        	{
        		// A null selectedPart or a null preview list throws NullPointerException, which is
        		// caught so the grid shows no cells; a part with no case here also falls through
        		// to zero.
        		switch (PumpkinMain.selectedPart)
        		{
        			case pumpkin:
        				return PumpkinMain.pumpkinPreviewIds.size();
            		case rot:
            			return PumpkinMain.rotPreviewIds.size();
             		case nos:
            			return PumpkinMain.nosPreviewIds.size();
             		case glaza:
            			return PumpkinMain.glazaPreviewIds.size();
        		}
        	}
        	catch (NullPointerException e) {}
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
            ImageView imageView;
            // Cells are a quarter of the screen width, so four fit in a row: a 1080 px wide screen
            // gives 270 px squares.
            DisplayMetrics dm = MetricsHolder.loadMetrics(getWindowManager());
            int width = dm.widthPixels; // Screen width in pixels
            // Side of a square grid cell
            int side = width / 4;        
            
            // A recycled view keeps the size, crop and padding it was given when it was first
            // created.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(context);
                imageView.setLayoutParams(new GridView.LayoutParams(side, side));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(2, 2, 2, 2);
            } else {
                imageView = (ImageView) convertView;
            }

    		// A part with no case here leaves a recycled view showing its old image.
    		switch (PumpkinMain.selectedPart)
    		{
    			case pumpkin:
                	imageView.setImageResource(PumpkinMain.pumpkinPreviewIds.get(position));
    				break;
    			case rot:
                	imageView.setImageResource(PumpkinMain.rotPreviewIds.get(position));
    				break;
     			case nos:
                	imageView.setImageResource(PumpkinMain.nosPreviewIds.get(position));
    				break;
     			case glaza:
                	imageView.setImageResource(PumpkinMain.glazaPreviewIds.get(position));
    				break;			
    		}
            return imageView;
        }
    }
    
}
