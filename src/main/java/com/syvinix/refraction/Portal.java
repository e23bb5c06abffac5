/*
 * Collision object of type PORTAL at a position, holding up to eight laser references.
 */
package com.syvinix.refraction;

public class Portal extends CollisionObject {
	public LaserInstance [] laser = new LaserInstance[8];
	
	
	public Portal(int x, int y) {
		super();
		this.xLoc = x;
		this.yLoc = y;
		type = PORTAL;	
	}
	
	
}
