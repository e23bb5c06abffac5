package com.syvinix.refraction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class LevelView extends View {

	public int gridSquareSize = 100;
	public int halfGridSquare;

	public CollisionObject tempSelected = null;

	private int levelNumber;
	int levelSector;

	public int checkXStart;
	public int checkYStart;
	private boolean drawStars, forceTopToolbar, viewSolutionOnly;

	public int levelXCenter, levelYCenter, menuXCenter, menuYCenter,
			button1XCenter, button2XCenter, button3XCenter, button4XCenter,
			button5XCenter, checkpointWidth;

	public int getObjectInMiddleX, getObjectInMiddleY;

	int currentOrientation;

	private Rect orig, newRect;

	private Bitmap overlay, redoverlay, titleBG,
			starBack, starMid, starFore, prism, mirrorBit, check_holder,
			deleteButton, menuButton, toolsetBG, menuOverlayBackground,
			toggle, prismButton, mirrorButton, rotate_left, rotate_right;
	Bitmap tempOverlay = null;
	private Bitmap[] prismLockButton, markedCheckpoint;
	private Bitmap[][] directionArrow;
	CollisionObject tempHolder = null;
	LaserInstance laserToAngle = null;

	private boolean rotateButtonsOn;
	boolean isFullVersion = false;

	private float toolbarRatio = 1;

	private int screenWidth = 0, screenHeight = 0;
	private int toolsetXStart, toolsetYStart, toolsetYMiddle;
	private int gridXStart, gridYStart;

	private Paint paint, laserpaint, fadedPaint;
	NumberFormat twoDigits;

	int remPrism;
	private int maxPrism = 20, curPrism = 0;
	int remMirror;
	private int maxMirror = 20, curMirror = 0;

	private boolean smallerScreen = false;

	private ArrayList<CollisionObject> CheckpointArray = new ArrayList<CollisionObject>();

	private int tempObjectLoc[] = new int[2];
	int count;

	int x1;
	int y1;

	Matrix matrix = new Matrix();
	
	private void drawInteractionControls(Canvas canvas) {
		// The top bar is drawn on full-size screens, or on smaller screens when forceTopToolbar is
		// set.
		if (!smallerScreen || forceTopToolbar) {
			// Draw the menu
			canvas.drawBitmap(titleBG, 1, 1, paint);
			canvas.drawBitmap(check_holder, checkXStart, checkYStart, paint);
			if (CheckpointArray.size() != 0) {
				count = 0;
				for (CollisionObject c : CheckpointArray) {
					// Every entry in CheckpointArray must be a Checkpoint, and its color must
					// index markedCheckpoint, or this throws.
					Checkpoint checkpoint = (Checkpoint) c;
					Bitmap checkBitmap = markedCheckpoint[checkpoint.color];
					matrix.reset();
					// The marker is stretched horizontally by checkpointWidth, and each later
					// marker is shifted by another checkpointWidth. For example, with
					// checkpointWidth 12 and toolbarRatio 1, the third marker (count 2) starts at
					// checkXStart + 44.
					matrix.postScale(checkpointWidth, 1);
					matrix.postTranslate((int) (checkXStart + 20 * toolbarRatio
							+ checkpointWidth * count), (int) (checkYStart + 30
							* toolbarRatio));
					if (checkpoint.checked == 1)
						canvas.drawBitmap(checkBitmap, matrix, laserpaint);
					else
						canvas.drawBitmap(checkBitmap, matrix, fadedPaint);
					count++;
				}
			}
			// At 180 degrees only the level label is turned about its centre, so it reads upright.
			// This save must stay paired with the restore below.
			if (currentOrientation == 180) {
				canvas.save();
				canvas.rotate(currentOrientation, levelXCenter, levelYCenter);
			}
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.LTGRAY);
			if (isFullVersion) {
				paint.setTextSize(16 * toolbarRatio);
				// Sectors above 6 are labelled as packs, so sector 8 shows "Pack 2".
				if (levelSector > 6)
					canvas.drawText("Pack " + (levelSector - 6), levelXCenter, levelYCenter
							- 15 * toolbarRatio, paint);
				else
					canvas.drawText("Sector " + levelSector, levelXCenter, levelYCenter
						- 15 * toolbarRatio, paint);
				paint.setTextSize(38 * toolbarRatio);
				canvas.drawText(twoDigits.format(levelNumber), levelXCenter,
						levelYCenter + 25 * toolbarRatio, paint);
			} else {
				paint.setTextSize(38 * toolbarRatio);
				canvas.drawText(twoDigits.format(levelNumber), levelXCenter,
						levelYCenter + 20 * toolbarRatio, paint);
			}
			if (currentOrientation == 180) {
				canvas.restore();
			}
			canvas.drawBitmap(menuButton, menuXCenter - menuButton.getWidth()
					/ 2, menuYCenter - menuButton.getHeight() / 2, paint);
		}

		if (!viewSolutionOnly && tempSelected != null) {
			// Grid indices are converted to pixel centres. With gridSquareSize 100 and a middle
			// offset of 50, cell 3 lands at 350.
			x1 = tempSelected.xLoc * gridSquareSize + getObjectInMiddleX;
			y1 = tempSelected.yLoc * gridSquareSize + getObjectInMiddleY;
			// Draw direction arrows for the lasers passing through the
			// selected object
			if (tempSelected.type == 2) {
				Prism PrismObject = (Prism) tempSelected;
				for (int x = 0; x < 3; x++) {
					if (PrismObject.slotsCheck[x] != 0) {
						matrix.reset();
						int prismSize = prism.getWidth();
						if (PrismObject.slots[x] != null) {
							// The laser currently being angled gets the large arrow set; every
							// other laser gets the small set.
							if (laserToAngle == PrismObject.slots[x]) {
								int halfBigArrow = directionArrow[1][0]
										.getWidth() / 2;
								// The arrow is first placed prismSize above the object's centre
								// and then rotated about that centre, so it circles the object at
								// that distance.
								matrix.postTranslate(x1 - (halfBigArrow),
										y1 - (prismSize + halfBigArrow));
								matrix.postRotate(
										(float) -PrismObject.slots[x].angle + 90, x1,
										y1);
								canvas.drawBitmap(
										directionArrow[1][PrismObject.slots[x].getColor()],
										matrix, laserpaint);
							} else {
								int angleMod = 0;
								int halfSmallArrow = directionArrow[0][0]
										.getWidth() / 2;
								matrix.postTranslate(x1 - (halfSmallArrow),
										y1 - (prismSize + halfSmallArrow));
								// A slot check of 1 flips the arrow about its own centre and moves
								// it to the opposite side of the object, so it points the other
								// way.
								if (PrismObject.slotsCheck[x] == 1) {
									angleMod = 180;
									matrix.postRotate(-180, x1, y1 - prismSize);
								}
								matrix.postRotate(
										(float) -PrismObject.slots[x].angle + 90
												+ angleMod, x1, y1);
								canvas.drawBitmap(
										directionArrow[0][PrismObject.slots[x]
												.getColor()], matrix,
										laserpaint);
							}
						}
					}
				}
			} else if (tempSelected.type == 1) {
				Mirror MirrorObject = (Mirror) tempSelected;
				if (MirrorObject.isActive) {
					matrix.reset();
					int halfSmallArrow = directionArrow[0][0].getWidth() / 2;
					int mirrorSize = mirrorBit.getWidth();
					matrix.postTranslate(x1 - (halfSmallArrow),
							y1 - (mirrorSize + halfSmallArrow));
					// The mirror's incoming arrow always gets the same flip as a slot check of 1.
					// The outgoing arrow below does not.
					int angleMod = 180;
					matrix.postRotate(-180, x1, y1 - mirrorSize);
					matrix.postRotate((float) -MirrorObject.laserIn.angle + 90
							+ angleMod, x1, y1);
					canvas.drawBitmap(
							directionArrow[0][MirrorObject.laserIn.getColor()],
							matrix, laserpaint);

					matrix.reset();
					matrix.postTranslate(x1 - (halfSmallArrow),
							y1 - (mirrorSize + halfSmallArrow));
					matrix.postRotate((float) -MirrorObject.laserOut.angle + 90, x1, y1);
					canvas.drawBitmap(
							directionArrow[0][MirrorObject.laserOut.getColor()],
							matrix, laserpaint);

				}
			}
		}
		canvas.drawBitmap(toolsetBG, toolsetXStart, toolsetYStart, paint);
		// These counts are recomputed on every draw and can drop below zero. Zero or less shows a
		// faded button and no number.
		remPrism = maxPrism - curPrism;
		remMirror = maxMirror - curMirror;
		paint.setColor(Color.WHITE);
		paint.setTextSize(26 * toolbarRatio);
		paint.setTextAlign(Paint.Align.CENTER);
		laserpaint.setColor(Color.RED);
		laserpaint.setTextSize(26 * toolbarRatio);
		laserpaint.setTextAlign(Paint.Align.CENTER);
		if (!viewSolutionOnly) {
			if (tempSelected != null) {
				if (rotateButtonsOn) {
					canvas.drawBitmap(rotate_left, button1XCenter
							- rotate_left.getWidth() / 2, toolsetYMiddle
							- rotate_left.getHeight() / 2, paint);
					canvas.drawBitmap(rotate_right, button2XCenter
							- rotate_right.getWidth() / 2, toolsetYMiddle
							- rotate_right.getHeight() / 2, paint);
				} else {
					if (remPrism <= 0) {
						canvas.drawBitmap(prismButton, button1XCenter
								- prismButton.getWidth() / 2, toolsetYMiddle
								- prismButton.getHeight() / 2, fadedPaint);
					} else {
						canvas.drawBitmap(prismButton, button1XCenter
								- prismButton.getWidth() / 2, toolsetYMiddle
								- prismButton.getHeight() / 2, paint);
						// Only the count text is turned to match the orientation, about its own
						// anchor. The button bitmap stays unrotated.
						if (currentOrientation != 0) {
							canvas.save();
							canvas.rotate(currentOrientation, button1XCenter,
									toolsetYStart + 85 * toolbarRatio);
						}
						// A last remaining piece is drawn with laserpaint, which was set to red
						// above.
						if (remPrism == 1)
							canvas.drawText(twoDigits.format(remPrism),
									button1XCenter, toolsetYStart + 85
											* toolbarRatio, laserpaint);
						else
							canvas.drawText(twoDigits.format(remPrism),
									button1XCenter, toolsetYStart + 85
											* toolbarRatio, paint);
						if (currentOrientation != 0) {
							canvas.restore();
						}
					}

					if (remMirror <= 0) {
						canvas.drawBitmap(mirrorButton, button2XCenter
								- mirrorButton.getWidth() / 2, toolsetYMiddle
								- mirrorButton.getHeight() / 2, fadedPaint);
					} else {
						canvas.drawBitmap(mirrorButton, button2XCenter
								- mirrorButton.getWidth() / 2, toolsetYMiddle
								- mirrorButton.getHeight() / 2, paint);
						if (currentOrientation != 0) {
							canvas.save();
							canvas.rotate(currentOrientation, button2XCenter,
									toolsetYStart + 85 * toolbarRatio);
						}
						if (remMirror == 1)
							canvas.drawText(twoDigits.format(remMirror),
									button2XCenter, toolsetYStart + 85
											* toolbarRatio, laserpaint);
						else
							canvas.drawText(twoDigits.format(remMirror),
									button2XCenter, toolsetYStart + 85
											* toolbarRatio, paint);
						if (currentOrientation != 0) {
							canvas.restore();
						}
					}
				}
				if (tempSelected.type == 2) {
					Prism p = (Prism) tempSelected;
					if (p.locked)
						canvas.drawBitmap(prismLockButton[1], button3XCenter
								- prismLockButton[1].getWidth() / 2,
								toolsetYMiddle
										- prismLockButton[1].getHeight() / 2,
								paint);
					else
						canvas.drawBitmap(prismLockButton[0], button3XCenter
								- prismLockButton[0].getWidth() / 2,
								toolsetYMiddle
										- prismLockButton[0].getHeight() / 2,
								paint);
					canvas.drawBitmap(toggle, button4XCenter
							- toggle.getWidth() / 2, toolsetYMiddle
							- toggle.getHeight() / 2, paint);
				}
				canvas.drawBitmap(deleteButton, button5XCenter
						- deleteButton.getWidth() / 2, toolsetYMiddle
						- deleteButton.getHeight() / 2, paint);
			} else {

				if (remPrism <= 0) {
					canvas.drawBitmap(prismButton, button1XCenter
							- prismButton.getWidth() / 2, toolsetYMiddle
							- prismButton.getHeight() / 2, fadedPaint);
				} else {
					canvas.drawBitmap(prismButton, button1XCenter
							- prismButton.getWidth() / 2, toolsetYMiddle
							- prismButton.getHeight() / 2, paint);
					if (currentOrientation != 0) {
						canvas.save();
						canvas.rotate(currentOrientation, button1XCenter,
								toolsetYStart + 85 * toolbarRatio);
					}
					if (remPrism == 1)
						canvas.drawText(twoDigits.format(remPrism),
								button1XCenter, toolsetYStart + 85
										* toolbarRatio, laserpaint);
					else
						canvas.drawText(twoDigits.format(remPrism),
								button1XCenter, toolsetYStart + 85
										* toolbarRatio, paint);
					if (currentOrientation != 0) {
						canvas.restore();
					}
				}

				if (remMirror <= 0) {
					canvas.drawBitmap(mirrorButton, button2XCenter
							- mirrorButton.getWidth() / 2, toolsetYMiddle
							- mirrorButton.getHeight() / 2, fadedPaint);
				} else {
					canvas.drawBitmap(mirrorButton, button2XCenter
							- mirrorButton.getWidth() / 2, toolsetYMiddle
							- mirrorButton.getHeight() / 2, paint);
					if (currentOrientation != 0) {
						canvas.save();
						canvas.rotate(currentOrientation, button2XCenter,
								toolsetYStart + 85 * toolbarRatio);
					}
					if (remMirror == 1)
						canvas.drawText(twoDigits.format(remMirror),
								button2XCenter, toolsetYStart + 85
										* toolbarRatio, laserpaint);
					else
						canvas.drawText(twoDigits.format(remMirror),
								button2XCenter, toolsetYStart + 85
										* toolbarRatio, paint);
					if (currentOrientation != 0) {
						canvas.restore();
					}
				}
			}
		}
		if (tempHolder != null) {
			// A drag position is mapped to a 1-based grid cell. With gridXStart 40 and size 100, x
			// 250 gives cell 3. Integer division truncates toward zero, so points up to one square
			// left of the grid also give cell 1.
			if (gridOccupied(
					(tempObjectLoc[0] - gridXStart) / gridSquareSize + 1,
					(tempObjectLoc[1] - gridYStart) / gridSquareSize + 1)) {
				tempOverlay = redoverlay;
			} else
				tempOverlay = overlay;
			canvas.drawBitmap(tempOverlay,
					tempObjectLoc[0] - tempOverlay.getWidth() / 2,
					tempObjectLoc[1] - tempOverlay.getWidth() / 2, paint);

			if (tempHolder.type == 2) {
				canvas.drawBitmap(prism, tempObjectLoc[0] - halfGridSquare,
						tempObjectLoc[1] - halfGridSquare, paint);
			} else if (tempHolder.type == 1) {
				matrix.reset();
				matrix.postTranslate(tempObjectLoc[0] - halfGridSquare,
						tempObjectLoc[1] - halfGridSquare);
				// The mirror bitmap is turned about the drag point by its angle, offset by 135
				// degrees.
				matrix.postRotate((float) -tempHolder.angle + 135, tempObjectLoc[0],
						tempObjectLoc[1]);
				canvas.drawBitmap(mirrorBit, matrix, paint);
			}
		}
	}
	
	public void takeScreenshot() {
		// The whole scene is redrawn into an offscreen bitmap at screen size instead of being
		// copied from the view.
		Bitmap screenshot = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		Canvas screenshotCanvas = new Canvas(screenshot);
		// This makes the background opaque regardless of any alpha left on the shared paint.
		paint.setAlpha(255);
		screenshotCanvas.drawBitmap(menuOverlayBackground, orig, newRect, paint);
		if (drawStars) {
			// New star layers are built and advanced once on the screenshot canvas; the live
			// layers are not reused.
			StarSystem starsInBack = new StarSystem(screenshotCanvas, 1, 1, starBack,
					paint, screenWidth, screenHeight);
			StarSystem starsInMid = new StarSystem(screenshotCanvas, 1, 2, starMid,
					paint, screenWidth, screenHeight);
			StarSystem starsInFront = new StarSystem(screenshotCanvas, 1, 3, starFore,
					paint, screenWidth, screenHeight);
			starsInBack.populateInitialStars();
			starsInMid.populateInitialStars();
			starsInFront.populateInitialStars();
			starsInBack.updateSystem();
			starsInMid.updateSystem();
			starsInFront.updateSystem();
		}

		// Layers are drawn back to front: background, stars, grid, objects, then controls, each
		// painting over the last.
		drawGridLines(screenshotCanvas);

		drawGameObjects(screenshotCanvas);

		drawInteractionControls(screenshotCanvas);
		
		
		if (sdCardAvailable()) {
			Calendar now = new GregorianCalendar();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			int second = now.get(Calendar.SECOND);

			try {

				File directory = new File(Environment
						.getExternalStorageDirectory()
						+ java.io.File.separator
						+ "Pictures"
						+ java.io.File.separator + "Refraction");
				directory.mkdirs();
				String filename;
				// The time parts are not zero-padded, so 9:05:07 becomes "957" in the name.
				if(isFullVersion)
					filename = "full_sector" + levelSector + "_level" + levelNumber + "_"
							+ hour + minute + second + ".png";
				else
					filename = "lite_level" + levelNumber + "_"
							+ hour + minute + second + ".png";
				FileOutputStream out = new FileOutputStream(directory
						+ java.io.File.separator + filename);
				// PNG is lossless, so the quality value of 90 has no effect.
				screenshot.compress(Bitmap.CompressFormat.PNG, 90,
						out);
				out.flush();
				out.close();
				Toast.makeText(getContext(),
						"Saved to SDCard/Pictures/Refraction/",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			Toast.makeText(getContext(),
					"No SD Card Present",
					Toast.LENGTH_SHORT).show();
	}
}
