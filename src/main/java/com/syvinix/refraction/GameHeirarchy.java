/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.syvinix.refraction;

public class GameHeirarchy 
{

}
