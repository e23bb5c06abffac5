/*
 * A colored checkpoint at a grid cell; checked starts at 0 and inLaser at null.
 */
package com.syvinix.refraction;

public class Checkpoint extends CollisionObject {
	
	public int color;
	public int checked = 0;
	public LaserInstance inLaser = null;
	
	public Checkpoint (int x, int y, int colorcode) {
		xLoc = x;
		yLoc = y;
		color = colorcode;
		type = CHECKPOINT;
	}
	
}
