/*
 * Star stores one background star's position, a double horizontal coordinate and an int vertical
 * one, plus a speed variance that StarSystem subtracts on each move.
 */
package com.syvinix.refraction;

public class Star {
	
	private double horizontalLoc=0;
	private int vertLoc;
	public double variance;
	
	public Star(double horizontalLoc, int verticalLoc, double variance){
		this.horizontalLoc = horizontalLoc;
		this.vertLoc = verticalLoc;
		this.variance = variance;
	}
	
	/**
	 * Leaves horizontalLoc at 0, so the star starts at the left edge.
	 */
	public Star(int verticalLoc, double variance){
		this.vertLoc = verticalLoc;
		this.variance = variance;
	}
	
	public int getVertLoc(){
		return vertLoc;
	}
	
	public double getHorizontalLoc(){
		return horizontalLoc;
	}
	
	public void setHorizontalLoc(double horizontalLoc){
		this.horizontalLoc=horizontalLoc;
	}
	
	public void setVerticalLoc(int vertLoc){
		this.vertLoc=vertLoc;
	}
}
