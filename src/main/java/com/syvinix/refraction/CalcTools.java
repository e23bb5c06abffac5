/*
 * Static angle, color and bitmap helpers for the laser puzzle, working in degrees on 45-degree
 * steps. angleCorrect wraps a value back by one turn, angleRound snaps it down, and combineAngles
 * uses both to average two beam directions. The two prismOutputAngle overloads rely on these and
 * on the LevelView grid size to split one beam into two at a prism, or merge two beams into one,
 * with fixed tables for prisms on the first or last row or column. splitColor and combineColor
 * convert between mixed color codes and pairs of primary LaserInstance codes, and colorMap names
 * the codes. If Android rejects a transform, each bitmap helper returns the bitmap it was given.
 */
package com.syvinix.refraction;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class CalcTools {

	// Wraps the angle back into range when it goes above 315 or below 0
	public static double angleCorrect (double angle) {
		// Only one turn is added or removed, so an input must lie within a turn of the range: 360
		// becomes 0, -45 becomes 315, 405 becomes 45, and 315 itself is kept.
		double line;
		if (angle > 315)
			line = angle - 360;
		else if (angle < 0)
			line = angle + 360;
		else
			line = angle;
		return line;
	}

	// Finds an average angle between two inputs
	// Used to blend angles for creating final ray trajectories
	public static double combineAngles (double angle1, double angle2) {
		// The gap between the angles is halved and added to one of them, then wrapped and snapped
		// down to a 45 step. Example: 90 and 0 give a gap of 90 and 0 + 45 = 45. For 315 and 0 the
		// gap is 315, (315 - 180) / 2 = 67.5, and 315 + 67.5 = 382.5, which wraps to 22.5 and
		// snaps to 0.
		double difference, toAdd;
		
		// Start from the smaller angle, or from the larger one when they are 180 or more apart
		if (angle1 > angle2) {
			difference = Math.abs(angle1 - angle2);
			toAdd = difference;
			// Past 180 only the excess is halved, so a gap of 270 adds 45 and 270 and 0 combine to
			// 315.
			if (difference > 180)
				toAdd = difference - 180;
			toAdd = toAdd/2;
			// The test is >= here but > above, so an exact gap of 180 still halves to 90 but
			// starts from the larger angle: 180 and 0 give 270.
			if (difference >= 180)
				toAdd = angle1 + toAdd;
			else
				toAdd = angle2 + toAdd;
			// Halving an odd multiple of 45 leaves a fraction, and the snap drops it: 67.5 becomes
			// 45.
			toAdd = angleRound(angleCorrect(toAdd), 45);
		}
		else {
			// Same steps with the roles swapped, which keeps the result independent of argument
			// order. Equal angles take this branch with a gap of 0 and come back snapped down.
			difference = Math.abs(angle1 - angle2);
			toAdd = difference;
			if (difference > 180)
				toAdd = difference - 180;
			toAdd = toAdd/2;
			if (difference >= 180)
				toAdd = angle2 + toAdd;
			else
				toAdd = angle1 + toAdd;
			toAdd = angleRound(angleCorrect(toAdd), 45);
		}
		return toAdd;
	}
	
	// Rounds down to a multiple of the given step
	private static double angleRound (double input, double round) {
		// This floors instead of rounding, so 292.5 with step 45 gives 270, and a negative input
		// moves further down: -22.5 gives -45.
		return Math.floor(input/round)*round;
	}

	// Checks to see if a value exists in-between 2 bounds
	public static boolean inBetween (int value, int bound1, int bound2) {
		// Bounds are inclusive and may come in either order, so inBetween(5, 8, 2) and
		// inBetween(2, 2, 8) are both true. Equal bounds match only that exact value.
		boolean inbetween;
		if (bound1 > bound2) {
			if (value < bound2 || value > bound1)
				inbetween = false;
			else
				inbetween = true;
		}
		else if (bound2 > bound1) {
			if (value < bound1 || value > bound2)
				inbetween = false;
			else
				inbetween = true;
		}
		else {
			if (value != bound1)
				inbetween = false;
			else
				inbetween = true;
		}
		return inbetween;
	}

	// Splits a color code into primary codes
	public static int[] splitColor (int colorcode) {
		// Every path fills both slots, so combineColor can rebuild the code. A mixed code gives
		// its two primaries, and any other code is copied into both slots.
		int[] colorint = new int[2];

		// Codes below 4 count as unmixed and pass through unchanged.
		if (colorcode < 4) {
			colorint[0] = colorcode;
			colorint[1] = colorcode;
		}
		else if (colorcode == LaserInstance.ORANGE) {
			colorint[0] = LaserInstance.YELLOW;
			colorint[1] = LaserInstance.RED;
		}
		else if (colorcode == LaserInstance.GREEN) {
			colorint[0] = LaserInstance.YELLOW;
			colorint[1] = LaserInstance.BLUE;
		}
		else if (colorcode == LaserInstance.PURPLE) {
			colorint[0] = LaserInstance.BLUE;
			colorint[1] = LaserInstance.RED;
		}
		else {
			colorint[0] = colorcode;
			colorint[1] = colorcode;
		}

		return colorint;
	}
	
	// Combines color codes to create a new color code
	public static int combineColor (int[] colorints) {
		// Inverse of splitColor that ignores order. Identical slots give that code, each primary
		// pair gives its mix, and any other pair leaves 0. Only the first two entries are read, so
		// the array needs at least two.
		int output;
		output = 0;
		
		if (colorints[0] == colorints[1])
			output = colorints[1];
		else if (((colorints[0] == LaserInstance.RED) && (colorints[1] == LaserInstance.YELLOW)) || ((colorints[1] == LaserInstance.RED) && (colorints[0] == LaserInstance.YELLOW)))
			output = LaserInstance.ORANGE;
		else if (((colorints[0] == LaserInstance.BLUE) && (colorints[1] == LaserInstance.YELLOW)) || ((colorints[1] == LaserInstance.BLUE) && (colorints[0] == LaserInstance.YELLOW)))
			output = LaserInstance.GREEN;
		else if (((colorints[0] == LaserInstance.RED) && (colorints[1] == LaserInstance.BLUE)) || ((colorints[1] == LaserInstance.RED) && (colorints[0] == LaserInstance.BLUE)))
			output = LaserInstance.PURPLE;
		
		return output;
	}
	
	// Scales a bitmap
	public static Bitmap scaleBitmap (float ratio, Bitmap orig) {
		Bitmap outBit = null;
		// Sizes go through Math.round, so a 5 px bitmap at ratio 0.5 becomes 3 px. A size is
		// raised to 1 because createScaledBitmap throws IllegalArgumentException for a zero
		// dimension.
		int scaledHeight = Math.round(orig.getHeight() * ratio);
		int scaledWidth = Math.round(orig.getWidth() * ratio);
       	if (scaledWidth == 0)
       		scaledWidth = 1;
       	if (scaledHeight == 0)
       		scaledHeight = 1;
		try {
			outBit = Bitmap.createScaledBitmap(orig, scaledWidth, scaledHeight, true);
		} catch (IllegalArgumentException e) {
			outBit = orig;
			e.printStackTrace();
		}
		return outBit;
	}
	
	// Scales a bitmap by height
	public static Bitmap scaleBitmapHeight (float ratio, Bitmap orig) {
		Bitmap outBit = null;
		int scaledHeight = Math.round(orig.getHeight() * ratio);
       	if (scaledHeight == 0)
       		scaledHeight = 1;
		try {
			// Width is kept as is; only the height is rounded and raised to at least 1 pixel.
			outBit = Bitmap.createScaledBitmap(orig, orig.getWidth(), scaledHeight, true);
		} catch (IllegalArgumentException e) {
			outBit = orig;
			e.printStackTrace();
		}
		return outBit;
	}
	
	// Rotates a bitmap
	public static Bitmap rotateBitmap (int angle, Bitmap orig) {
		Bitmap outBit = null;
		int width = orig.getWidth();
		int height = orig.getHeight();

		Matrix matrix = new Matrix();
		// The matrix rotates about the origin. createBitmap sizes the result to the rotated
		// bounds, so an angle of 90 or 270 swaps width and height.
		matrix.postRotate(angle);

		try {
			outBit = Bitmap.createBitmap(orig, 0, 0, width, height, matrix, true);
		} catch (IllegalArgumentException e) {
			outBit = orig;
			e.printStackTrace();
		}
		return outBit;
	}

	/**
	 * Axis choice for mirrorBitmap.
	 */
	public enum MirrorImage {
		HORIZONTAL, VERTICAL
	}
	
	// Mirrors a bitmap
	public static Bitmap mirrorBitmap (MirrorImage direction, Bitmap orig) {
		int width = orig.getWidth();
		int height = orig.getHeight();
		int widthCenter = width/2;
		int heightCenter = height/2;
		Matrix matrix = new Matrix();
		// HORIZONTAL negates x and flips left to right; VERTICAL negates y and flips top to
		// bottom. The size stays the same.
		switch (direction) {
		case HORIZONTAL: matrix.postScale(-1, 1, widthCenter, heightCenter); break;
		case VERTICAL: matrix.postScale(1, -1, widthCenter, heightCenter); break;
		}
		try {
			// orig is reassigned only on success, so a failure returns the input unflipped.
			orig = Bitmap.createBitmap(orig, 0, 0, width, height, matrix, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return orig;
	}
	
	// Returns the smaller of two numbers
	public static int returnSmallerNumber (int first, int second) {
		int smaller;
		// On a tie, first is returned.
		if (first <= second)
			smaller = first;
		else
			smaller = second;
		return smaller;
	}
	
	// Maps the color code to the color
	public static String colorMap (int color) {
		String finalColor;
		// Display names for the six LaserInstance color codes; any other value gives "No Color".
		if (color == LaserInstance.BLUE)
			finalColor = "Blue";
		else if (color == LaserInstance.YELLOW)
			finalColor = "Yellow";
		else if (color == LaserInstance.RED)
			finalColor = "Red";
		else if (color == LaserInstance.GREEN)
			finalColor = "Green";
		else if (color == LaserInstance.ORANGE)
			finalColor = "Orange";
		else if (color == LaserInstance.PURPLE)
			finalColor = "Purple";
		else
			finalColor = "No Color";
		
		return finalColor;
	}
	
	// Takes a Laser input and returns the correct outputs, which should only be two for a rainbow
	public static double[] prismOutputAngle (LaserInstance las) {
		// Two outgoing angles for one beam at a prism, taken from the laser's end cell and angle.
		// Slot order is part of each table entry.
		double[] outputAngles = new double[2];
		
		double inputAngle = las.angle;
		int positionX = las.endX;
		int positionY = las.endY;
		
		
		// On row 1, the first column maps an incoming 90 to 315 and 0 and 135 to 270 and 0. Any
		// other angle, including unexpected ones, falls to the final else.
		if (positionY == 1) {
			if (positionX == 1) {
				if (inputAngle == 90) {
					outputAngles[0] = 315;
					outputAngles[1] = 0;
				}
				else if (inputAngle == 135) {
					outputAngles[0] = 270;
					outputAngles[1] = 0;	
				}
				else {
					outputAngles[0] = 270;
					outputAngles[1] = 315;
				}
			}
			else if (positionX == LevelView.GRID_X_DIM) {
				if (inputAngle == 90) {
					outputAngles[0] = 180;
					outputAngles[1] = 225;
				}
				else if (inputAngle == 45) {
					outputAngles[0] = 180;
					outputAngles[1] = 270;
				}
				else {
					outputAngles[0] = 225;
					outputAngles[1] = 270;
				}
			}
			else {
				if (inputAngle == 0) {
					outputAngles[0] = 0;
					outputAngles[1] = 315;
				}
				else if (inputAngle == 180) {
					outputAngles[0] = 180;
					outputAngles[1] = 225;
				}
				else {
					outputAngles[0] = 0;
					outputAngles[1] = 180;
				}
			}
		}
		else if (positionY == LevelView.GRID_Y_DIM) {
			if (positionX == 1) {
				if (inputAngle == 270) {
					outputAngles[0] = 45;
					outputAngles[1] = 0;
				}
				else if (inputAngle == 225) {
					outputAngles[0] = 90;
					outputAngles[1] = 0;	
				}
				else {
					outputAngles[0] = 90;
					outputAngles[1] = 45;
				}
			}
			else if (positionX == LevelView.GRID_X_DIM) {
				if (inputAngle == 270) {
					outputAngles[0] = 135;
					outputAngles[1] = 180;
				}
				else if (inputAngle == 315) {
					outputAngles[0] = 90;
					outputAngles[1] = 180;
				}
				else {
					outputAngles[0] = 90;
					outputAngles[1] = 135;
				}
			}
			else {
				if (inputAngle == 0) {
					outputAngles[0] = 0;
					outputAngles[1] = 45;
				}
				else if (inputAngle == 180) {
					outputAngles[0] = 180;
					outputAngles[1] = 135;
				}
				else {
					outputAngles[0] = 0;
					outputAngles[1] = 180;
				}
			}
		}
		else {
			if (positionX == 1) {
				if (inputAngle == 270) {
					outputAngles[0] = 270;
					outputAngles[1] = 315;
				}
				else if (inputAngle == 90) {
					outputAngles[0] = 90;
					outputAngles[1] = 45;	
				}
				else {
					outputAngles[0] = 90;
					outputAngles[1] = 270;
				}
			}
			else if (positionX == LevelView.GRID_X_DIM) {
				if (inputAngle == 270) {
					outputAngles[0] = 270;
					outputAngles[1] = 225;
				}
				else if (inputAngle == 90) {
					outputAngles[0] = 90;
					outputAngles[1] = 135;
				}
				else {
					outputAngles[0] = 90;
					outputAngles[1] = 270;
				}
			}
			else {
				// Away from every edge the beam spreads 45 to either side. An input of 0 gives 45
				// and 315 (-45 wrapped), and 315 gives 0 (360 wrapped) and 270.
				outputAngles[0] = CalcTools.angleCorrect(inputAngle + 45);
				outputAngles[1] = CalcTools.angleCorrect(inputAngle - 45);
			}
		}
		return outputAngles;
	}
	
	// Compares a Laser Instance with a second incoming angle at a prism and returns the final angle
	public static double prismOutputAngle (LaserInstance las, double testAngle) {
		// Merges a second beam at the same prism into one angle. Every edge case tests both
		// argument orders and combineAngles is symmetric, so swapping las.angle and testAngle gives
		// the same result.
		double inputAngle = las.angle;
		// Corner cells return a fixed angle for each known pair. Other edge cells average with
		// combineAngles and then remap results inside two bands. The replacement depends on
		// whether either input equals one given angle. Interior cells use the plain average.
		int positionX = las.endX;
		int positionY = las.endY;
		double returnAngle = 0;
		
		if (positionY == 1) {
			if (positionX == 1) {
				if ((inputAngle == 90 && testAngle == 135) ||
					(inputAngle == 135 && testAngle == 90))
					returnAngle = 0;
				else if ((inputAngle == 90 && testAngle == 180) ||
						(inputAngle == 180 && testAngle == 90))
					returnAngle = 315;
				else
					returnAngle = 270;
			}
			else if (positionX == LevelView.GRID_X_DIM) {
				if ((inputAngle == 90 && testAngle == 45) ||
					(inputAngle == 45 && testAngle == 90))
					returnAngle = 180;
				else if ((inputAngle == 90 && testAngle == 0) ||
					(inputAngle == 0 && testAngle == 90))
					returnAngle = 225;
				else
					returnAngle = 270;
			}
			else {
				// Row 1, away from the corners: 0 and 90 average to 45, which becomes 0 because
				// neither input is 180. 180 and 90 average to 135, which falls in 90..180 and
				// becomes 180 because neither input is 0. 0 and 180 average to 270 and pass
				// through unchanged.
				returnAngle = combineAngles(inputAngle, testAngle);
				if (returnAngle >= 90 && returnAngle <= 180) {
					if (inputAngle == 0 || testAngle == 0)
						returnAngle = 225;
					else
						returnAngle = 180;
				}
				else if (returnAngle == 45 || returnAngle == 0) {
					if (inputAngle == 180 || testAngle == 180)
						returnAngle = 315;
					else
						returnAngle = 0;
				}
			}
		}
		else if (positionY == LevelView.GRID_Y_DIM) {
			if (positionX == 1) {
				if ((inputAngle == 270 && testAngle == 225) ||
					(inputAngle == 225 && testAngle == 270))
					returnAngle = 0;
				else if ((inputAngle == 270 && testAngle == 180) ||
						(inputAngle == 180 && testAngle == 270))
					returnAngle = 45;
				else
					returnAngle = 90;
			}
			else if (positionX == LevelView.GRID_X_DIM) {
				if ((inputAngle == 270 && testAngle == 315) ||
					(inputAngle == 315 && testAngle == 270))
					returnAngle = 180;
				else if ((inputAngle == 270 && testAngle == 0) ||
						(inputAngle == 0 && testAngle == 270))
					returnAngle = 135;
				else
					returnAngle = 90;
			}
			else {
				// The last row mirrors row 1. The 180..270 band becomes 135 when either input is
				// 0, else 180; 315 or 0 becomes 45 when either input is 180, else 0.
				returnAngle = combineAngles(inputAngle, testAngle);
				if (returnAngle >= 180 && returnAngle <= 270) {
					if (inputAngle == 0 || testAngle == 0)
						returnAngle = 135;
					else
						returnAngle = 180;
				}
				else if (returnAngle == 315 || returnAngle == 0) {
					if (inputAngle == 180 || testAngle == 180)
						returnAngle = 45;
					else
						returnAngle = 0;
				}
			}
		}
		else {
			if (positionX == 1) {
				// In the first column, 90..180 becomes 45 when either input is 270, else 90; 225
				// or 270 becomes 315 when either input is 90, else 270.
				returnAngle = combineAngles(inputAngle, testAngle);
				if (returnAngle >= 90 && returnAngle <= 180) {
					if (inputAngle == 270 || testAngle == 270)
						returnAngle = 45;
					else
						returnAngle = 90;
				}
				else if (returnAngle == 225 || returnAngle == 270) {
					if (inputAngle == 90 || testAngle == 90)
						returnAngle = 315;
					else
						returnAngle = 270;
				}
			}
			else if (positionX == LevelView.GRID_X_DIM) {
				// In the last column, 0..90 becomes 135 when either input is 270, else 90; 315 or
				// 270 becomes 225 when either input is 90, else 270.
				returnAngle = combineAngles(inputAngle, testAngle);
				if (returnAngle >= 0 && returnAngle <= 90) {
					if (inputAngle == 270 || testAngle == 270)
						returnAngle = 135;
					else
						returnAngle = 90;
				}
				else if (returnAngle == 315 || returnAngle == 270) {
					if (inputAngle == 90 || testAngle == 90)
						returnAngle = 225;
					else
						returnAngle = 270;
				}
			}
			else {
				// Interior cells use the plain average with no remapping.
				returnAngle = combineAngles(inputAngle, testAngle);
			}
		}
		return returnAngle;
	}
	
	/**
	 * Screen orientations as rotations in degrees, the same unit rotateBitmap takes.
	 */
	public class Orientation {
		public static final int PORTRAIT_UPRIGHT = 0;
		public static final int PORTRAIT_UPSIDEDOWN = 180;
		public static final int LANDSCAPE_LEFT = 90;
		public static final int LANDSCAPE_RIGHT = 270;
	}
	
}
