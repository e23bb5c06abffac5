/*
 * Switch is a colored collision object that is either on or off and can remember the laser that
 * turned it on. While locked, all on and off calls leave it unchanged.
 */
package com.syvinix.refraction;

public class Switch extends CollisionObject {
	public boolean locked=false;
	public LaserInstance inLaser=null;
	private boolean checked=false;
	private int color;
	
	public Switch(int x, int y, int color){
		xLoc=x;
		yLoc=y;
		this.color=color;
		type=SWITCH;
	}
	
	@Override
	public String toString(){
		return CalcTools.colorMap(color)+" Switch @("+xLoc+","+yLoc+"). Locked="+locked;
	}
	
	public void setLockedTo(boolean status){
		locked=status;
	}
	
	public boolean isUnlocked(){
		return !locked;
	}
	
	public boolean isOn(){
		return checked;
	}
	/**
	 * Flips the state: turning on records the given laser, turning off clears it.
	 */
	public void toggleOnOrOffchange(LaserInstance laser){
		if(!locked){
			if(!checked){
				checked=true;
				inLaser=laser;
			}
			else{
				checked=false;
				inLaser=null;
			}
		}
	}
	
	public void toggleOn(LaserInstance laser){
		if(!locked){
			checked=true;
			inLaser=laser;
		}
	}
	/**
	 * Turns the switch on without linking it to a laser.
	 */
	public void toggleOn(){
		if(!locked){
			checked=true;
			inLaser=null;
		}
	}
	public void toggleOff(){
		if(!locked){
			checked=false;
			inLaser=null;
		}
	}
	public int getColor(){
		return color;
	}
}
