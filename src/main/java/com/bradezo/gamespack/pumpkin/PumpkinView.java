/*
 * Shows the pumpkin face parts as a stack of sprites and lets the user place, move, resize,
 * rotate, reorder and delete them by touch. The list order is the draw order, so the last sprite
 * is drawn on top, and the hit scan in selectAt walks the list backwards. currentSprite is the
 * part whose outline and controls are shown. selectedSprite is the one being changed during the
 * current gesture and is cleared when the finger lifts. drawSelection writes the outline into
 * bounds, and hitControl and selectAt later read it, so hit tests use the rectangle of the last
 * active sprite drawn.
 */
package com.bradezo.gamespack.pumpkin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PumpkinView extends View{
	
	/**
	 * drag moves the sprite; resize and zoom both move its top-right corner; none means no gesture
	 * is under way.
	 */
	public static enum TouchMode{
		drag,zoom,resize,none
	}
	
	public static Context context;
	private float lastX,lastY;	
	private static Paint paint;
	
	ArrayList<PumpkinSprite> sprites=new ArrayList<PumpkinSprite>();
	
	PumpkinSprite selectedSprite=null;
	
	PumpkinSprite currentSprite=null;
	
	RectF bounds=new RectF();
	
	Paint outlinePaint=new Paint();
	
	int dragStartX,dragStartY;
	
	TouchMode mode=TouchMode.none;
	
	long lastTouchTime;
	
	float zoomDistance,dragRight,dragBottom;
	
    int dragOffsetX,dragOffsetY;
    
    boolean enabled=true;
    
    public int controlsY;
	
	public PumpkinView(Context context, AttributeSet attrs) {
		   super(context, attrs);
		   PumpkinView.context=context;
		   setFocusable(true);
		   setFocusableInTouchMode(true);	   
		   paint=new Paint();
		   paint.setAntiAlias(true);		   
	}
	
	/**
	 * Each call overwrites the shared bounds with this sprite's rectangle, so after a full draw
	 * bounds holds the last active sprite in list order.
	 */
	private void drawSelection(Canvas canvas, PumpkinSprite sprite) {
		outlinePaint.setColor(Color.RED);
		outlinePaint.setStrokeWidth(3);
		outlinePaint.setAntiAlias(true);
		bounds.left=sprite.getX();
		bounds.top=sprite.getY();
		bounds.right=bounds.left + sprite.getWidth();
		bounds.bottom=bounds.top + sprite.getHeight();
		canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, outlinePaint);
		canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, outlinePaint);
		canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, outlinePaint);
		canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.bottom, outlinePaint);			
		// The handle icon starts half a button up and left of the top-right corner, which matches
		// the square hitControl tests around that corner.
		canvas.drawBitmap(PumpkinMain.iconOne, bounds.right-PumpkinMain.buttonSize/2, bounds.top-PumpkinMain.buttonSize/2, null);
        // The button row sits one button height above controlsY, where hitControl tests it.
        float y=controlsY-PumpkinMain.buttonSize;
        canvas.drawBitmap(PumpkinMain.iconTwo, 0,y, null);
        canvas.drawBitmap(PumpkinMain.iconThree, PumpkinMain.buttonSize,y,null);
        canvas.drawBitmap(PumpkinMain.iconFour, PumpkinMain.buttonSize*2,y,null);
        canvas.drawBitmap(PumpkinMain.iconFive, PumpkinMain.buttonSize*3,y,null);
	}
	
	// Returns 4 for the resize handle, 5 for a rotate button, 3 for bring-to-front or delete, -1 if nothing was hit.
	private int hitControl(int x,int y) {
	    // The handle square reaches half a button to each side of the corner in bounds, e.g. right
	    // 300 and buttonSize 60 accept x from 270 to 330.
	    if (x>=bounds.right-PumpkinMain.buttonSize/2&&x<=bounds.right+PumpkinMain.buttonSize/2)
          if  (y>=bounds.top-PumpkinMain.buttonSize/2&&y<bounds.top+PumpkinMain.buttonSize/2)
             {
        	    mode=TouchMode.resize;
        	    invalidate();
        	    return 4;        	         
             }
	    
	     float controlY=controlsY-PumpkinMain.buttonSize;
		 // Every x range below starts at 0 and grows by one button, and the tests run in order
		 // with the first match winning. Each button therefore owns one button-wide band, e.g.
		 // buttonSize 60 and x 130 fail the first two tests and match bring-to-front.
		 if (x>=0&&x<0+PumpkinMain.buttonSize)
			if (y>=controlY&&y<controlY+PumpkinMain.buttonSize)
			 {
				// Rotation goes through rotateSelected, which turns the first active sprite in the
				// list, not necessarily currentSprite.
				rotateSelected(false);			
				invalidate();			
				return 5;
			 }	
		 if (x>=0&&x<0+PumpkinMain.buttonSize*2)
			if (y>=(int)controlY&&y<controlY+PumpkinMain.buttonSize)
			 {
				rotateSelected(true);			
				invalidate();			
				return 5;
			 }	
		 if (x>=0&&x<0+PumpkinMain.buttonSize*3)
			if (y>=(int)controlY&&y<controlY+PumpkinMain.buttonSize)
		    {	
				// Moving the sprite to the end of the list draws it last, on top of the others.
				sprites.remove(currentSprite);    
			    sprites.add(currentSprite);
			    invalidate();
			    return 3;				
		    }	
		 if (x>=0&&x<0+PumpkinMain.buttonSize*4)
			 if (y>=(int)controlY&&y<controlY+PumpkinMain.buttonSize)
		    {	
			    // The sprite leaves the list and its bitmaps are dropped, so it is neither drawn
			    // nor hit-tested again.
			    sprites.remove(currentSprite);
			    currentSprite.release();
			    currentSprite.setActive(false);
			    invalidate();
			    return 3;				
		    }	
	     return -1;       	    
	}
	
	/**
	 * Straight-line distance between pointers 0 and 1; it needs two pointers down, as there are
	 * when a second finger lands.
	 */
	private float pointerSpacing(MotionEvent event) {
	       float x=event.getX(0)-event.getX(1);
	       float y=event.getY(0)-event.getY(1);
	       return (float)Math.sqrt(x*x+y*y);
	}    
	
	private void saveTouch(float x,float y) {
		 lastX=x;
		 lastY=y;
	}	
      
	public void addSprite(int drawableId) {		
		Bitmap partBitmap=null;			
		try {
		    // Pumpkins are scaled to a square as wide as the screen; the other parts keep their
		    // decoded size. An index outside the list or an unknown kind leaves partBitmap null, so
		    // partBitmap.getWidth() throws, the exception is caught and nothing is added.
		    switch (PumpkinMain.selectedPart) {
			    case pumpkin:			    
			    	if (drawableId<PumpkinMain.pumpkinIds.size())
			    	{   
			    		Bitmap raw=BitmapFactory.decodeResource(context.getResources(), PumpkinMain.pumpkinIds.get(drawableId));
			    		raw=Bitmap.createBitmap(raw);
		    		    partBitmap=Bitmap.createScaledBitmap(raw, PumpkinMain.displayMetrics.widthPixels,PumpkinMain.displayMetrics.widthPixels,true);	
			    	}
		    			    
				    break;
			    case rot:
				    if (drawableId<PumpkinMain.rotIds.size())
					    partBitmap=BitmapFactory.decodeResource(getResources(), PumpkinMain.rotIds.get(drawableId));
				    break;
			    case nos:
			    	if (drawableId<PumpkinMain.nosIds.size())
			    	{
			    		Bitmap raw=BitmapFactory.decodeResource(context.getResources(), PumpkinMain.nosIds.get(drawableId));
			    		raw=Bitmap.createBitmap(raw);
		    		    partBitmap=raw;				    			
			    	}
			    	break;
			    case glaza:
			    	if (drawableId<PumpkinMain.glazaIds.size())
			    	{
			    		Bitmap raw=BitmapFactory.decodeResource(context.getResources(), PumpkinMain.glazaIds.get(drawableId));
			    		raw=Bitmap.createBitmap(raw);
		    		    partBitmap=raw;				    			
			    	}
			    	break;			    
			   default:
				break;    		    		    			   
		    }   
			Point point=new Point();				
			// Centres the sprite horizontally and puts its bottom edge on the control row's top,
			// one button height above the pumpkin button, e.g. width 720 and bitmap 200 give x=260.
			point.x=(PumpkinMain.displayMetrics.widthPixels-partBitmap.getWidth())/2;
			point.y=PumpkinMain.pumpkinButton.getTop()-PumpkinMain.buttonSize-partBitmap.getHeight(); 
		    // The previous part loses its outline, so only the new one shows its controls.
		    if (currentSprite!=null)
		         currentSprite.setActive(false);
		    currentSprite=new PumpkinSprite(partBitmap,point,PumpkinMain.selectedPart);
		    sprites.add(currentSprite);
		    invalidate();
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	/**
	 * With addSelection false the sprites are drawn without outlines or controls.
	 */
	public void drawSprites(Canvas canvas,boolean addSelection) {	
	     	   try {
	    	       for (int a=0;a<sprites.size();a++) {
	                  PumpkinSprite current = sprites.get(a);
	                  // A sprite whose top edge passes one button height above the pumpkin button
	                  // is dropped for good, e.g. button top 1000 and height 100 remove a sprite
	                  // at y 901.
	                  if (sprites.get(a).getY()>PumpkinMain.pumpkinButton.getTop()-PumpkinMain.pumpkinButton.getHeight())
	                  {
	                     current.release();
	                     current.setActive(false);
	                     // The next sprite moves into index a, so a is checked again.
	                     sprites.remove(a--);
	                     continue;
	                  }
	                  if (current.getBitmap()!=null)
	            	  {
	                      canvas.drawBitmap(current.getBitmap(), current.getX(), current.getY(), null);	                                 	
	                      if (current.isActive()&&addSelection)
	    	             drawSelection(canvas, current);
	            	  } 
	               }
	    	   } catch(NullPointerException npe) {
	    		   npe.printStackTrace();
	    	   }
	     }  
	
	/**
	 * Handles a finger-down: the shown sprite gets first claim on the touch, then its controls,
	 * then every sprite from the topmost down.
	 */
	void selectAt(int x, int y) {
	     if  (currentSprite!=null&&currentSprite.isActive())
	     {
	       if (x>currentSprite.getX()&&x<currentSprite.getX()+currentSprite.getWidth()
		     &&y>currentSprite.getY()&&y<currentSprite.getY()+currentSprite.getHeight())
		    {	
		    	 selectedSprite=currentSprite;
		    	 dragStartX=selectedSprite.getX();
		    	 dragStartY=selectedSprite.getY();
		    	 // The offset keeps the grabbed point under the finger: a sprite at x 100 touched
		    	 // at 130 gives 30, and a move to 200 puts the sprite at 170.
		    	 dragOffsetX=x-dragStartX;
		    	 dragOffsetY=y-dragStartY;
	    	     dragRight=bounds.right;
	    	     dragBottom=bounds.bottom;
	    	     currentSprite.setActive(true);	    	    
		    	 return;
		    }
		    else 
		    {	
		    	int control=hitControl(x,y);		    	
		    	if (control==4)
		    	{
		    	   selectedSprite=currentSprite;	
		    	   return;
		    	}
		    	// The control has acted; the scan below would act a second time.
		    	if (control!=-1)
		    	   return;
		    }	
	     }
	    int size=sprites.size();
		// Topmost first, so among overlapping sprites the one drawn last is picked.
		for (int a=size-1;a>=0;a--) {    	
	           PumpkinSprite current = sprites.get(a);
	           if (current==null)
	        	   continue;
	           if (x>current.getX()&&x<current.getX()+current.getWidth())
		        if (y>current.getY()&&y<current.getY()+current.getHeight())
		       {	
		    	    selectedSprite=current;
		    	    dragStartX=selectedSprite.getX();
		    	    dragStartY=selectedSprite.getY();
		    	    dragOffsetX=x-dragStartX;
		    	    dragOffsetY=y-dragStartY;
	    	        currentSprite.setActive(false);
	    	        // The picked part's kind becomes the selected category, so the next addSprite
	    	        // id indexes that kind's list.
	    	        PumpkinMain.selectedPart=current.getKind();
		    	    current.setActive(true);	    	    
		    	    currentSprite=current;
		    	    dragRight=bounds.right;
		    	    dragBottom=bounds.bottom;
		    	    return;
		       }
		        else 
		        {	
		           // Only an active sprite's controls are tested; a touch that hits neither the
		           // sprite nor a control hides its outline.
		           if (current.isActive())
		           {	  		             
		              int control=hitControl(x,y);
		              if (control==4)
			    	        selectedSprite=current;	
		              if (control==-1)
		            	 current.setActive(false);  
		           }
		        }
		    }
	  }   	
	
	/**
	 * Turns the first active sprite in list order by 10 degrees, positive when clockwise is true;
	 * with no active sprite nothing turns.
	 */
	public void rotateSelected(boolean clockwise) {
		for (int a=0;a<sprites.size();a++) {
            PumpkinSprite current = sprites.get(a);
            if (!current.isActive())
        	   continue;
            if (clockwise)
               current.rotate(10);
            else current.rotate(-10);
            break;
		}
	}
	
	 @Override
	 public void onDraw(Canvas canvas) {	   
	     if (canvas!=null)
	        drawSprites(canvas,true);
	 }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		 // The first switch sees the raw action, so only single-pointer down, up and move match.
		 // The second switch masks off the pointer index to catch a second finger going down or
		 // up.
		 int action = event.getAction();	     
	     int x = (int)event.getX();
	     int y = (int)event.getY();	
	     try {
	         switch (action) {	    
	            case MotionEvent.ACTION_DOWN: {	   
	            	 lastTouchTime=System.currentTimeMillis();
	                 selectAt(x,y);		                  
	                 saveTouch(x,y);
	                 break;
	            }
	            case MotionEvent.ACTION_UP: {
	            	 if (selectedSprite!=null)
	            	 {	    	
			            mode=TouchMode.none;
				        selectedSprite=null;	
	            	 }			         		        	
			         break;
	            }
	            case MotionEvent.ACTION_MOVE: {
				     if (selectedSprite!=null)
				     {	                   
				       // In resize or zoom mode the bottom-left corner stays put and the top-right
				       // corner follows the finger: height 100 and a move from y 50 to 40 raise
				       // top by 10 and give height 110.
				       if (mode!=TouchMode.none&&mode!=TouchMode.drag)
				       {
				    	  bounds.left=selectedSprite.getX();
					      bounds.top=selectedSprite.getY();
					      bounds.right=bounds.left + selectedSprite.getWidth();
					      bounds.bottom=bounds.top + selectedSprite.getHeight();			    	 
					      bounds.top+=(y-lastY);
					      bounds.right+=(x-lastX);
					      lastY = y;
					      lastX = x;
					      // Y changes before the resize so a taller sprite grows upward from its
					      // fixed bottom edge.
					      selectedSprite.setY((int)bounds.top);
				          selectedSprite.resize((int)(bounds.bottom-bounds.top),(int)(bounds.right-bounds.left));		                      		                    
				       }	
			           else 
			           {	
			        	  // Any other move is a drag, which places the sprite at the finger minus
			        	  // the grab offset from selectAt.
			        	  mode=TouchMode.drag;
			        	  selectedSprite.setX(x-dragOffsetX);
			        	  selectedSprite.setY(y-dragOffsetY);
			        	  // A zoom that starts after this move measures from here.
			        	  saveTouch(x,y);
			           }
			        }	   	
			         break;
		        }    
	         }
	   
		         switch (action & MotionEvent.ACTION_MASK) {
			         case MotionEvent.ACTION_POINTER_DOWN:
			        	 if (selectedSprite!=null) {
			                 mode=TouchMode.zoom;
			                 zoomDistance=pointerSpacing(event);
			        	 }
		        	    break;
		             case MotionEvent.ACTION_POINTER_UP: {  
		            	 if (selectedSprite!=null) {
		                     mode=TouchMode.drag;	
		                     // Passes the bitmap's own size, so the factor is its ratio to the
		                     // stored size, which is 1 when they match; a value of 30 or less
		                     // leaves the sprite unchanged.
		                     selectedSprite.setWidth(selectedSprite.getBitmap().getWidth());
		                     selectedSprite.setHeight(selectedSprite.getBitmap().getHeight());
		                     // Clearing selectedSprite ends the gesture, so moves of the remaining
		                     // finger no longer change the sprite until a new touch-down.
		                     selectedSprite=null;
		            	 }
		                 break;
		             }
		         }	   

	     } catch (Exception e) {
		       e.printStackTrace();
	     }
	     // Every event causes a redraw and is consumed; returning true keeps the move and up
	     // events of this gesture coming.
	     invalidate();
	     return true;
	 }    
}
