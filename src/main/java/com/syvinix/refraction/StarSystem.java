/*
 * Draws one layer of a scrolling star field onto a shared canvas. Stars are placed across the area
 * by populateInitialStars; then each updateSystem call may spawn new stars at the left edge, moves
 * every star right and drops those past the width, then draws the rest with the icon bitmap. The
 * depth sets both the speed and the alpha of the layer.
 */
package com.syvinix.refraction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

public class StarSystem {
	
	Random random = new Random();
	
	long lastTimeRender = System.currentTimeMillis();
	
	private ArrayList<Star> starArray = new ArrayList<Star>();
	private Canvas c = null;
	private int density;
	private int width;
	private int height;
	private int depth = 1;
	private int speedVariance = 50;
	private double speed;
	private Bitmap icon;
	private Paint sPaint = new Paint();
	
	public StarSystem(Canvas canvasPlayingField, int density, int depth, Bitmap icon, Paint paint, int width, int height){
		this.c=canvasPlayingField;
		this.density = density;
		this.depth = depth;
		this.icon = icon;
		this.sPaint = paint;
		this.width = width;
		this.height = height;
		// Deeper layers move faster: depth 2 moves a star 2 minus its variance per update.
		speed = depth;
		// This alpha is replaced on every render by depth*20+45, for example 85 at depth 2.
		this.sPaint.setAlpha(depth*20+65);
	}
	
	public void updateSystem(){
		generateStars();
		updatePositions();
		lastTimeRender = System.currentTimeMillis();
		render();
	}
	
	private void generateStars(){
		// Stars spawn only when the draw is exactly 2 (about one update in 15), and then two stars
		// appear, each with a variance from 0.00 to 0.49.
		int maxSpawn = random.nextInt(15);
		if(maxSpawn==2){
			for(int x=0;x<maxSpawn;x++){
				int randomLocation = random.nextInt(height);
				double variance = random.nextInt(speedVariance)/100.0;
				Star newStar = new Star(randomLocation, variance);
				starArray.add(newStar);
			}
		}
	}
	
	public void populateInitialStars(){
		// Depth must not be zero here; the count shrinks with depth, for example 200/3 gives 66
		// stars.
		for(int i=0;i<200/depth;i++){
			int xCoord = random.nextInt(width);
			int yCoord = random.nextInt(height);
			
			double variance = random.nextInt(speedVariance);
			variance/=100;
			
			Star star = new Star(xCoord,yCoord,variance);
			starArray.add(star);
		}
	}
	
	private void updatePositions(){
		ArrayList<Star> starsToRemove = new ArrayList<Star>();
		for(Star s : starArray){
			// With speed 1 and variance 0.3 a star moves 0.7 pixels per update.
			s.setHorizontalLoc(s.getHorizontalLoc()+speed-s.variance);
			// Removal is collected in a second list because removing inside the for-each loop
			// would throw ConcurrentModificationException.
			if(s.getHorizontalLoc() > width){
				starsToRemove.add(s);
			}
		}
		starArray.removeAll(starsToRemove);
	}
	
	private void render(){
		sPaint.setAlpha(depth*20+45);
		for(Star s : starArray){
			c.drawBitmap(icon, (float) s.getHorizontalLoc(), s.getVertLoc(), sPaint);
		}
	}
}
