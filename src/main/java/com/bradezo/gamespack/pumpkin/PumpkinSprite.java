/*
 * Holds one face part placed on the pumpkin: its untouched source bitmap, the bitmap that is
 * shown, its position and a size that rotate and resize calls change. Rotations and scales are
 * post-concatenated onto one matrix. rebuildBitmap then redraws the shown bitmap from the source
 * through the whole matrix each time, so repeated edits start from the original pixels rather than
 * from an already scaled copy. Width and height follow the rebuilt bitmap, except that resize,
 * setWidth and setHeight store the requested size after the rebuild. After release both bitmaps
 * are null and later rebuilds do nothing.
 */
package com.bradezo.gamespack.pumpkin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextPaint;

public class PumpkinSprite {
	
	private Bitmap bitmap;
	private Bitmap source;	
	private int x=0,y=0;
	private int height;
	private int width;	
	private boolean active=false;	
	
	private PumpkinMain.FacePart kind;	
	
	/**
	 * Factors for the next applyMatrix call; they are relative to the current size, not to the
	 * source size, because the matrix already holds every earlier factor.
	 */
	float scaleX,scaleY; 
	Path path;
	float textSize=25;
	Matrix matrix;	
	int left;
	int top;
	TextPaint textPaint;	
	
	public PumpkinSprite(Bitmap bitmap, Point point, PumpkinMain.FacePart kind) {
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;  		    
		    this.source=bitmap;
		    this.bitmap=bitmap;
		    left=x=point.x;
		    top=y=point.y;
		    height=bitmap.getHeight();
		    width=this.bitmap.getWidth();	
		    this.kind=kind;
		    scaleY=1;
		    scaleX=1;
		    active=true;			 		    
		    matrix=new Matrix();		
	}	
	
	public void rotate(float degrees){
		matrix.postRotate(degrees);
		rebuildBitmap();
	}
	
	/**
	 * The new bitmap's bounds enclose the transformed image, so turning a 100x100 source by 45
	 * degrees gives a width and height of about 141.
	 */
	public void rebuildBitmap() {
		try {
	        if (source!=null)
	        {
	            bitmap=Bitmap.createBitmap(source,0,0,source.getWidth(),source.getHeight(),matrix,true);
		        this.height=bitmap.getHeight();
		        this.width=bitmap.getWidth();
	        }    
		} catch (NullPointerException npe){
			npe.printStackTrace();
		}
	}	
	
	public void release() {	
		source=null;
		bitmap=null;
		textPaint=null;
		path=null;
		System.gc();
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getHeight() {
		return height;
	}

	public PumpkinMain.FacePart getKind() {
		return kind;
	}
	
	public int getWidth() {
		return width;
	}

	public int getX() {
		return x;
	}


	public int getY() {
		return y;
	}

	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active=active;
	}
	
	public void resize(int newHeight,int newWidth){
		if(newHeight<30)
			newHeight=30;
		if(newWidth<30)
			newWidth=30;
		// Factors are taken against the current size, so width 200 and newWidth 100 give scaleX
		// 0.5, which multiplies with the scales already in the matrix.
		setScale((float)newWidth/width,(float)newHeight/height);
		height=newHeight;
		width=newWidth;
	}	
	
	public void setHeight(int height) {
		if (height>30)
		 {
			setScaleY((float)height/this.height);
			this.height = height;
		 }
	}
	
   public void applyMatrix()
   {
	   matrix.postScale(scaleX,scaleY);
	   rebuildBitmap();
   }
   
   public void setScaleX(float scaleX)
   {
	   this.scaleX=scaleX;
	   // Only the width changes; an earlier height factor is already in the matrix.
	   this.scaleY=1;
	   applyMatrix();
   }
   
   public void setScale(float scaleX,float scaleY)
   {
	   this.scaleX=scaleX;
	   this.scaleY=scaleY;
	   applyMatrix();
   }   
   
   public void setScaleY(float scaleY)
   {
	   this.scaleY=scaleY;
	   // Only the height changes; an earlier width factor is already in the matrix.
	   this.scaleX=1;
	   applyMatrix();
   }   
   
	public void setWidth(int width) {
		if (width>30)
		 {
			setScaleX((float)width/this.width);
			this.width = width;
		 }
	}
	
	void setX(int x) {
		this.x=x;
	}
	
	void setY(int y) {
		this.y=y;
	}
}
