/*
 * Marker collision object whose only setup flags it as a dummy.
 */
package com.syvinix.refraction;

public class Dummy extends CollisionObject
{
	Dummy()
	{
		this.isDummy = true;
	}
}
