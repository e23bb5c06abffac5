/*
 * Wall is a collision object with only a position.
 */
package com.syvinix.refraction;

public class Wall extends CollisionObject {
	Wall(int x, int y){
		xLoc=x;
		yLoc=y;
	}
}
