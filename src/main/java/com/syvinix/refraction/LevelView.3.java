package com.syvinix.refraction;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import java.util.ArrayList;

public class LevelView extends View {

	static int GRID_X_DIM = 8;
	static int GRID_Y_DIM = 10;
	public int gridSquareSize = 100;
	public int halfGridSquare;
	public int halfGridSquareDiagonal;
	public int halfWormhole;
	public int halfLaser;
	public int halfGlow;
	private int gridXStart;
	private int gridYStart;
	public int getObjectInMiddleX;
	public int getObjectInMiddleY;
	private int toolsetXStart;
	private int toolsetYStart;
	private int toolsetYMiddle;
	public int checkXStart;
	public int checkXEnd;
	public int checkYStart;
	public int menuXCenter;
	public int menuYCenter;
	public int levelXCenter;
	public int levelYCenter;
	public int checkpointWidth;
	public int button1XCenter;
	public int button2XCenter;
	public int button3XCenter;
	public int button4XCenter;
	public int button5XCenter;
	public int helpBackButtonEdge;
	public int helpNextBottom;
	public int helpNextButtonEdge;
	public int helpNextTop;
	public int helpPreviousButtonEdge;
	public boolean displayMenuOverlay = false;
	public boolean displayTutorialOverlay = false;
	boolean isFullVersion = false;
	boolean levelBeaten;
	boolean levelBeatenDisplayed = false;
	long levelBeatenTime;
	private float gridRatio = 1f;
	private float toolbarRatio = 1f;
	private boolean alreadyBeat = false;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int spaceForGrid;
	private boolean tutorialPrefsOn = true;
	private boolean smallerScreen = false;
	private float screenRatio;
	private Bitmap menuOverlayBackground;
	private int menuOverlayTextIncrement;
	private int menuOverlayTextStart;
	private Rect newRect;
	private Rect orig;
	private StarSystem starsBackground;
	private StarSystem starsForeground;
	private StarSystem starsMidground;
	private long menuOverlayStartup = 0L;
	private long menuOverlayTimePassed = 0L;
	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
	private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> CheckpointArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> PortalArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();
	private Bitmap[] laserBitmaps = new Bitmap[7];
	private Bitmap[][] laserEnds;
	private Bitmap[] emitter;
	private Bitmap[] checkBitmaps;
	private Bitmap[] switchBitmaps;
	private Bitmap[] markedCheckpoint;
	private Bitmap[][] directionArrow;
	private Bitmap[] coloredGlow;
	private Bitmap[] doors;
	private Bitmap[] prismLock;
	private Bitmap[] prismLockButton;
	private boolean initialize;
	private boolean viewSolutionOnly;
	int levelNumPassed;
	private boolean forceTopToolbar;
	private boolean drawStars;
	final Activity myActivity;
	Context contextActivityReference;
	private Paint paint;
	private Paint fadedPaint;
	private Paint laserpaint;
	private Typeface xirod;
	private Bitmap prism;
	private Bitmap mirrorGlow;
	private Bitmap wall;
	private Bitmap mirrorBit;
	private Bitmap overlay;
	private Bitmap redoverlay;
	private Bitmap triangleEmitter;
	private Bitmap deleteButton;
	private Bitmap prismButton;
	private Bitmap mirrorButton;
	private Bitmap toggle;
	private Bitmap rotate_right;
	private Bitmap rotate_left;
	private Bitmap wormholeBase;
	private Bitmap wormholeRing;
	private Bitmap wormholeTop;
	private Bitmap menuButton;
	private Bitmap check_holder;
	private Bitmap helpTitle;
	private Bitmap helpNextButton;
	private Bitmap helpPreviousButton;
	private Bitmap helpBackButton;
	private Bitmap questionMark;
	private Bitmap starBack;
	private Bitmap starMid;
	private Bitmap starFore;
	private Bitmap titleBG;
	private Bitmap toolsetBG;

	public static boolean sdCardAvailable() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * Removes lasers that no longer belong to anything, in three passes: lasers whose start
	 * matches no object, prism lasers not held in one of the prism's three slots, and portal
	 * lasers with no same-coloured laser in the same direction slot of another portal. Lasers are
	 * gathered first and killed afterwards so the lists are never changed while being iterated.
	 */
	private void garbageCollect() {
		ArrayList<LaserInstance> toKill = new ArrayList<LaserInstance>();
		for (LaserInstance laser : LaserArray) {
			boolean hasParent = false;
			for (CollisionObject spawn : ObjectArray) {
				// A parent is matched only by exact start position, so a laser is kept whenever
				// any object sits on its start cell.
				if (laser.startX == spawn.xLoc && laser.startY == spawn.yLoc) {
					hasParent = true;
				}
			}
			if (!hasParent) {
				toKill.add(laser);
			}
		}

		for (LaserInstance lKill : toKill) {
			killLaserInstance(lKill);
		}
		// Emptied so the second kill loop does not pass the first batch to killLaserInstance
		// again.
		toKill.clear();

		for (CollisionObject c : PrismArray) {
			for (LaserInstance laser : LaserArray) {
				if (laser.startX == c.xLoc && laser.startY == c.yLoc) {
					// Every entry of PrismArray must be a Prism, or this cast throws
					// ClassCastException.
					Prism cPrism = (Prism) c;
					if (laser != cPrism.slots[0]
							&& laser != cPrism.slots[1]
							&& laser != cPrism.slots[2]) {
						toKill.add(laser);
					}
				}
			}
		}

		for (CollisionObject c : PortalArray) {
			for (LaserInstance laser : LaserArray) {
				if (laser.startX == c.xLoc && laser.startY == c.yLoc) {
					Portal cPortal = (Portal) c;
					for (CollisionObject c2 : PortalArray) {
						Portal cPortal2 = (Portal) c2;
						// Maps the angle to one of eight 45-degree slots, e.g. 135 gives 3 and 405
						// gives 45 / 45 = 1.
						int laserIndexOpposite = (int) (laser.angle % 360) / 45;
						if (cPortal2 != cPortal) {
							if (cPortal2.laser[laserIndexOpposite] == null
									|| laser.getColor() != cPortal2.laser[laserIndexOpposite]
											.getColor()) {
								// With more than two portals the same laser can fail against
								// several partners, so it is added only once.
								if (!toKill.contains(laser)) {
									toKill.add(laser);
								}
							}
						}
					}
				}
			}
		}

		for (LaserInstance lKill : toKill) {
			killLaserInstance(lKill);
		}

	}

	private void initializeGraphics(Canvas canvas) {
		screenWidth = getWidth();
		screenHeight = getHeight();

		paint.setTypeface(xirod);
		laserpaint.setTypeface(xirod);
		fadedPaint.setTypeface(xirod);
		fadedPaint.setAlpha(75);

		paint.setAlpha(255);
		// Toolbar art is sized for an 800 px wide screen; a 480 px screen gives a ratio of 0.6.
		if (screenWidth != 800) {
			toolbarRatio = screenWidth / 800.0f;

			// Slot 0 is left as loaded; only slots from 1 up are scaled. The emitter, door, check
			// and switch arrays below follow the same rule.
			for (int i = 1; i < markedCheckpoint.length; i++) {
				markedCheckpoint[i] = CalcTools.scaleBitmapHeight(toolbarRatio,
						markedCheckpoint[i]);
			}

			if (drawStars) {
				starBack = CalcTools.scaleBitmap(toolbarRatio, starBack);
				starMid = CalcTools.scaleBitmap(toolbarRatio, starMid);
				starFore = CalcTools.scaleBitmap(toolbarRatio, starFore);
			}

			titleBG = CalcTools.scaleBitmap(toolbarRatio, titleBG);
			menuButton = CalcTools.scaleBitmap(toolbarRatio, menuButton);

			check_holder = CalcTools.scaleBitmap(toolbarRatio, check_holder);

			toolsetBG = CalcTools.scaleBitmap(toolbarRatio, toolsetBG);

			rotate_right = CalcTools.scaleBitmap(toolbarRatio, rotate_right);
			rotate_left = CalcTools.scaleBitmap(toolbarRatio, rotate_left);
			toggle = CalcTools.scaleBitmap(toolbarRatio, toggle);

			questionMark = CalcTools.scaleBitmap(toolbarRatio, questionMark);

			helpTitle = CalcTools.scaleBitmap(toolbarRatio, helpTitle);
			helpNextButton = CalcTools.scaleBitmap(toolbarRatio,
					helpNextButton);
			helpPreviousButton = CalcTools.scaleBitmap(toolbarRatio,
					helpPreviousButton);
			helpBackButton = CalcTools
					.scaleBitmap(toolbarRatio, helpBackButton);

			deleteButton = CalcTools.scaleBitmap(toolbarRatio, deleteButton);
			prismButton = CalcTools.scaleBitmap(toolbarRatio, prismButton);
			mirrorButton = CalcTools.scaleBitmap(toolbarRatio, mirrorButton);

			prismLockButton[0] = CalcTools.scaleBitmap(toolbarRatio,
					prismLockButton[0]);
			prismLockButton[1] = CalcTools.scaleBitmap(toolbarRatio,
					prismLockButton[1]);
		}

		spaceForGrid = screenHeight - toolsetBG.getHeight()
				- titleBG.getHeight() - 1;
		gridYStart = titleBG.getHeight();
		// Height over width, e.g. 640 / 480 = 1.33, which is below 1.5 and takes the branch below.
		screenRatio = screenHeight / (float) screenWidth;

		if (screenRatio < 1.5f) {
			// These screen dimensions are too skinny for the top menu ... move
			// the grid up over it.
			smallerScreen = true;

			// forceTopToolbar keeps the title bar's space reserved even on these screens.
			if (!forceTopToolbar) {
				spaceForGrid = screenHeight - toolsetBG.getHeight() - 1;
				gridYStart = 1;
			}
		}

		// Takes the smaller of column width and row height so that square cells fit both ways.
		gridSquareSize = CalcTools.returnSmallerNumber(screenWidth
				/ GRID_X_DIM, spaceForGrid / GRID_Y_DIM);

		// Centres the grid in the leftover space, e.g. 650 px for 10 rows of 60 px leaves (650 -
		// 600) / 2 = 25 px above.
		gridYStart += (spaceForGrid - GRID_Y_DIM * gridSquareSize) / 2;
		gridXStart = (screenWidth - GRID_X_DIM * gridSquareSize) / 2;

		toolsetXStart = 1;
		toolsetYStart = screenHeight - toolsetBG.getHeight();
		toolsetYMiddle = toolsetYStart + toolsetBG.getHeight() / 2;

		halfGridSquare = gridSquareSize / 2;
		// Half the square times the square root of 2, e.g. 30 gives (int) sqrt(1800) = 42.
		halfGridSquareDiagonal = (int) Math.sqrt(halfGridSquare * halfGridSquare
				+ halfGridSquare * halfGridSquare);
		// Adding n * gridSquareSize to this lands on the centre of the nth column, counted from 1.
		getObjectInMiddleX = gridXStart - halfGridSquare;
		getObjectInMiddleY = gridYStart - halfGridSquare;

		// The holder width less 40 scaled pixels is shared among the checkpoints; with no
		// checkpoints the float division gives infinity and the cast yields Integer.MAX_VALUE.
		checkpointWidth = (int) ((check_holder.getWidth() - 40 * toolbarRatio) / CheckpointArray
				.size());
		levelXCenter = screenWidth / 8;
		levelYCenter = levelXCenter / 2;
		checkXStart = screenWidth * 2 / 8;
		checkYStart = titleBG.getHeight() / 2 - check_holder.getHeight() / 2;
		checkXEnd = screenWidth * 6 / 8;
		menuXCenter = (int) (7.5 * screenWidth / 8);
		menuYCenter = levelYCenter;

		// Centres five equal fifths of the width, e.g. 480 px gives 48, 144, 240, 336, 432.
		button1XCenter = screenWidth / 10;
		button2XCenter = button1XCenter * 3;
		button3XCenter = button1XCenter * 5;
		button4XCenter = button1XCenter * 7;
		button5XCenter = button1XCenter * 9;

		// Tiles are drawn for 100 px squares, so they are scaled only when the squares differ.
		if (gridSquareSize != 100) {
			// Determine ratio of Grid Space / Resolution based Supplied tiles
			gridRatio = gridSquareSize / 100.0f;

			for (int i = 0; i < laserBitmaps.length; i++) {
				laserBitmaps[i] = CalcTools.scaleBitmapHeight(gridRatio,
						laserBitmaps[i]);
			}

			for (int i = 0; i < laserEnds.length; i++) {
				for (int j = 0; j < laserEnds[i].length; j++) {
					laserEnds[i][j] = CalcTools
							.scaleBitmap(gridRatio, laserEnds[i][j]);
				}
			}

			// Flip the second of the two laser ends horizontally.
			for (int i = 0; i < laserEnds.length; i++) {
				laserEnds[i][1] = CalcTools.mirrorBitmap(
						CalcTools.MirrorImage.HORIZONTAL, laserEnds[i][1]);
			}

			for (int i = 0; i < directionArrow.length; i++) {
				for (int j = 0; j < directionArrow[i].length; j++) {
					directionArrow[i][j] = CalcTools.scaleBitmap(gridRatio,
							directionArrow[i][j]);
				}
			}

			for (int i = 0; i < coloredGlow.length; i++) {
				coloredGlow[i] = CalcTools
						.scaleBitmap(gridRatio, coloredGlow[i]);
			}

			for (int i = 1; i < emitter.length; i++) {
				emitter[i] = CalcTools.scaleBitmap(gridRatio, emitter[i]);
			}

			for (int i = 1; i < doors.length; i++) {
				doors[i] = CalcTools.scaleBitmap(gridRatio, doors[i]);
			}

			for (int i = 1; i < checkBitmaps.length; i++) {
				checkBitmaps[i] = CalcTools
						.scaleBitmap(gridRatio, checkBitmaps[i]);
			}

			for (int i = 1; i < switchBitmaps.length; i++) {
				switchBitmaps[i] = CalcTools
						.scaleBitmap(gridRatio, switchBitmaps[i]);
			}

			for (int i = 0; i < prismLock.length; i++) {
				prismLock[i] = CalcTools.scaleBitmap(gridRatio, prismLock[i]);
			}

			prism = CalcTools.scaleBitmap(gridRatio, prism);
			triangleEmitter = CalcTools.scaleBitmap(gridRatio, triangleEmitter);
			mirrorGlow = CalcTools.scaleBitmap(gridRatio, mirrorGlow);
			wall = CalcTools.scaleBitmap(gridRatio, wall);
			mirrorBit = CalcTools.scaleBitmap(gridRatio, mirrorBit);
			overlay = CalcTools.scaleBitmap(gridRatio, overlay);
			redoverlay = CalcTools.scaleBitmap(gridRatio, redoverlay);
			wormholeBase = CalcTools.scaleBitmap(gridRatio, wormholeBase);
			wormholeRing = CalcTools.scaleBitmap(gridRatio, wormholeRing);
			wormholeTop = CalcTools.scaleBitmap(gridRatio, wormholeTop);
		}

		// These halves must be read after the scaling above so they match the bitmaps as drawn.
		halfWormhole = wormholeBase.getHeight() / 2;
		halfLaser = laserBitmaps[1].getHeight() / 2;
		halfGlow = coloredGlow[1].getWidth() / 2;

		if (drawStars) {
			starsBackground = new StarSystem(canvas, 1, 1, starBack, paint,
					screenWidth, screenHeight);
			starsMidground = new StarSystem(canvas, 1, 2, starMid, paint,
					screenWidth, screenHeight);
			starsForeground = new StarSystem(canvas, 1, 3, starFore, paint,
					screenWidth, screenHeight);

			starsBackground.populateInitialStars();
			starsMidground.populateInitialStars();
			starsForeground.populateInitialStars();
		}

		// A 1x1 black bitmap that is later stretched from orig onto newRect to cover the whole
		// screen.
		menuOverlayBackground = Bitmap.createBitmap(1, 1,
				Bitmap.Config.ARGB_8888);
		menuOverlayBackground.eraseColor(Color.BLACK);
		orig = new Rect(0, 0, 1, 1);
		newRect = new Rect(0, 0, screenWidth, screenHeight);

		menuOverlayTextStart = gridSquareSize;
		if (forceTopToolbar) {
			// Spreads seven gaps over the space left after four squares, e.g. (650 - 240) / 7 =
			// 58.
			menuOverlayTextIncrement = (spaceForGrid - gridSquareSize * 4) / 7;
		} else {
			menuOverlayTextIncrement = (spaceForGrid - titleBG.getHeight() - gridSquareSize * 4) / 7;
		}

		((LevelActivity) contextActivityReference)
				.startLevelEvent(levelNumPassed);

		// Assign Help Menu Next button borders
		helpNextTop = gridYStart + (getHeight() - gridYStart) / 7 * 2;
		// Integer division comes before the multiply, e.g. 700 / 7 * 5 = 500 below gridYStart.
		helpNextBottom = gridYStart + (getHeight() - gridYStart) / 7 * 5;
		helpBackButtonEdge = getHeight() - helpBackButton.getHeight();

		helpPreviousButtonEdge = helpPreviousButton.getWidth() * 2;
		helpNextButtonEdge = getWidth() - helpNextButton.getWidth() * 2;

		// INIT INTERACTIVE TUTORIAL
		tutorialInit();

		// Cleared so that layout and scaling run only once; run again, the bitmaps would be scaled
		// a second time.
		initialize = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long startDraw = System.currentTimeMillis();
		long endDraw;

		// Stale lasers are removed before this frame's victory check and drawing.
		garbageCollect();

		if (!levelBeaten && !alreadyBeat) {
			checkForVictory();
		}

		// Runs inside onDraw because getWidth and getHeight are only valid after layout.
		if (initialize) {
			initializeGraphics(canvas);
		}

		paint.setColor(Color.rgb(0, 0, 0));
		canvas.drawRect(0, 0, screenWidth, screenHeight, paint);

		if (drawStars) {
			starsBackground.updateSystem();
			starsMidground.updateSystem();
			starsForeground.updateSystem();
		}

		// Pulses alpha between 155 and 255 with a period of about 1.26 s (2 * pi * 200 ms).
		laserpaint
				.setAlpha((int) (205 + Math.sin(System.currentTimeMillis() / 200.0) * 50));

		drawGridLines(canvas);

		drawGameObjects(canvas);

		drawInteractionControls(canvas);

		if (!viewSolutionOnly) {
			if (isFullVersion) {
				if (levelNumPassed == 1 || levelNumPassed == 2
						|| levelNumPassed == 3 || levelNumPassed == 4
						|| levelNumPassed == 21 || levelNumPassed == 41) {
					canvas.drawBitmap(questionMark,
							gridXStart + halfGridSquare - questionMark.getWidth()
									/ 2, gridYStart + halfGridSquare
									- questionMark.getHeight() / 2, paint);
				}
			} else {
				if (levelNumPassed == 1 || levelNumPassed == 2
						|| levelNumPassed == 3 || levelNumPassed == 4
						|| levelNumPassed == 6 || levelNumPassed == 12) {
					canvas.drawBitmap(questionMark,
							gridXStart + halfGridSquare - questionMark.getWidth()
									/ 2, gridYStart + halfGridSquare
									- questionMark.getHeight() / 2, paint);
				}
			}
		}

		if (tutorialPrefsOn && (displayTutorialOverlay && !viewSolutionOnly)) {
			tutorialDraw(canvas);
		}

		// Opens the menu once, at least one second after the level is beaten.
		if ((System.currentTimeMillis() - levelBeatenTime) >= 1000
				&& (!levelBeatenDisplayed && levelBeaten)) {
			myActivity.openOptionsMenu();
			levelBeatenDisplayed = true;
		}

		if (displayMenuOverlay) {
			menuOverlayTimePassed = System.currentTimeMillis()
					- menuOverlayStartup;
			drawOverlay(canvas);
		}

		// Draw FPS count on dev builds
		endDraw = System.currentTimeMillis();
		if (getContext().getResources().getBoolean(R.bool.dev_build)) {
			paint.setColor(Color.WHITE);
			paint.setAlpha(255);
			paint.setTextSize(18 * gridRatio);
			// Adding 1 ms avoids dividing by zero; a 0 ms frame reads as 1000 fps.
			canvas.drawText(
					(1000 / ((endDraw - startDraw) + 1)) + "fps",
					100, 100, paint);
		}

		// Cap the frame rate at roughly 60 fps
		if (endDraw - startDraw < 16) {
			// A 6 ms frame sleeps 10 ms, so each frame takes about 16 ms; an interrupt only
			// shortens the wait.
			long delay = 16 - (endDraw - startDraw);
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}

		// Asks for the next frame at once, which keeps the view redrawing continuously.
		invalidate();

	}

	private void drawGridLines(Canvas canvas) {
		int gridXEnd;
		int gridYEnd;

		paint.setColor(Color.rgb(128, 128, 128));
		paint.setAlpha(60);

		gridXEnd = gridXStart + (GRID_X_DIM) * gridSquareSize;
		gridYEnd = gridYStart + (GRID_Y_DIM) * gridSquareSize;

		// Draws one more line than cells to close the outer border: 9 vertical and 11 horizontal
		// lines.
		for (int x = 0; x <= GRID_X_DIM; x++) {
			canvas.drawLine((gridSquareSize * x) + gridXStart, gridYStart,
					(gridSquareSize * x) + gridXStart, gridYEnd, paint);
		}
		for (int y = 0; y <= GRID_Y_DIM; y++) {
			canvas.drawLine(gridXStart, (gridSquareSize * y) + gridYStart,
					gridXEnd, (gridSquareSize * y) + gridYStart, paint);
		}

		// paint is shared by other drawing, so full alpha is restored.
		paint.setAlpha(255);
	}

}
