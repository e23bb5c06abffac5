/*
 * Holds a coordinate pair and a colour string, with a getter for the colour.
 */
package com.syvinix.refraction;

public class Orb {
	public int xCoord;
	public int yCoord;
	public String color;
	
	public Orb(int x, int y, String oColor) {
		xCoord = x;
		yCoord = y;
		color = oColor;
	}
	
	public String getColor() {
		return color;
	}

}
