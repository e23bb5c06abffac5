package com.syvinix.refraction;

/*
 * Emitter class
 * 
 * An emitter object is an object that emits a laser of its color.
 */

public class Emitter extends CollisionObject
{
		
	/*Class Constants*/
	public static final int EMPTY = 0;
	 
	//laser object that the emitter creates
	private LaserInstance childLaser = null;
	//color of the emitted laser
	public int color;
	
	/*Constructors*/
	Emitter(int x, int y, double angle, int color)
	{
		this.xLoc = x; //the x location of the emitter on the grid
		this.yLoc = y; //the y location of the emitter on the grid
		this.angle = angle; //the origin angle of the emitter
		this.color = color; //the color of the emitted laser
		this.type = EMITTER;
	}

	/**
	 * get the laser that the emitter creates
	 */
	public LaserInstance getChildLaser() { return this.childLaser; }
	
	/**
	 * childLaser stays null until set here.
	 */
	public void setChildLaser(LaserInstance laser) {this.childLaser = laser; }
}
