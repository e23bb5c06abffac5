/*
 * Collision object of type MIRROR placed at a position and angle, inactive at first, holding its
 * incoming and outgoing laser.
 */
package com.syvinix.refraction;

public class Mirror extends CollisionObject {
	
	public LaserInstance laserIn;
	public LaserInstance laserOut;
	boolean isActive;
	
	public Mirror(int x, int y, double pAngle) {
		super();
		this.xLoc = x;
		this.yLoc = y;
		this.angle = pAngle;
		isActive = false;
		type = MIRROR;
	}
	
}
