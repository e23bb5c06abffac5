package com.syvinix.refraction;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LevelView extends View {

	//Grid x axis size/dimension
	static int GRID_X_DIM = 8;
	//Grid y axis size/dimension
	static int GRID_Y_DIM = 10;
	public int checkpointWidth; //The width of each checkpoint in the checkpoint bar
	public int gridSquareSize = 100;
	public boolean displayTutorialOverlay = false;
	public CollisionObject tempSelected = null; //The currently selected object (if one exists, otherwise null)
	boolean canRotateAngle = true;
	boolean levelBeaten; //Has the level been completed?
	private int gridXStart;
	private int gridYStart;
	private float gridRatio = 1;
	private float toolbarRatio = 1;
	private boolean isReset = false;
	private boolean forceNew = false;
	private boolean alreadyBeat = false;

	private int screenWidth = 0;
	private int screenHeight = 0;
	private Bitmap[] tutorialImage = null;
	private boolean hasTutorial = false;
	private boolean tutorialPrefsOn = true;

	//Maximum allowed prisms on a level
	private int maxPrism = 20;
	//Counter for current number of prisms on the grid
	private int curPrism = 0;
	//Maximum allowed mirrors on a level
	private int maxMirror = 20;
	//Counter for number of mirrors on the grid
	private int curMirror  = 0;
	//Array list of individual laser segments. Each laser instance is a complete series of laser segments from
	//the start point to the collision endpoint.
	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
	//A list of all mirror objects
	private ArrayList<CollisionObject> MirrorArray = new ArrayList<CollisionObject>();
	//A list of all prism objects
	private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();
	//A checkpoint and switch array used together to store the required collision colors
	//for the level to be complete
	private ArrayList<CollisionObject> CheckpointArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> SwitchArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> DoorArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> WallArray = new ArrayList<CollisionObject>();
	//Array for sources (Emitters) of laser starts
	private ArrayList<CollisionObject> EmitterArray = new ArrayList<CollisionObject>();
	//Array for portals
	private ArrayList<CollisionObject> PortalArray = new ArrayList<CollisionObject>();
	//Single array to hold all collision objects, so we have a single list to check collisions against
	private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();
	//A single array storing the order in which objects are placed by the player
	private ArrayList<CollisionObject> orderPlaceArray = new ArrayList<CollisionObject>();

	private Bitmap check_holder;
	//Placed bitmap images:
	private Bitmap helpBackButton;
	private Bitmap helpNextButton;
	private Bitmap helpPreviousButton;
	private Bitmap helpTitle;
	//Background for the menu overlay
	private Bitmap menuOverlayBackground;

	private Paint paint;
	private Rect orig;
	private Rect newRect;

	int levelNumPassed;

	int levelSector; //Current sector
	private int levelNumber; //Current level number within the sector

	Context contextActivityReference;
	DBAdapter dbadapter;
	int solutionID;
	private boolean viewSolutionOnly;
	private String viewSolutionData;
	private int currentHelpImageIndex; //The current image index, used when displaying help and tutorial information
	private AlertDialog.Builder newSolutionDiag;

	private SharedPreferences preferences;

	private CollisionObject killOutputPrism;

	//Single method called by the LevelActivity to load the stored string of puzzle data
	private void loadLevel(int levelNum) {
		boolean alwaysNewSolution = false;
		boolean promptSolutionName = false;
		boolean loadSolution = false;
		String[] objectsToPlace = null;

		// Level load style "1" reuses a stored solution. Any other number always starts a new one.
		// A non-numeric value throws here.
		if (Integer.parseInt(preferences.getString("levelLoadStyle","1")) == 1) alwaysNewSolution = false;
		else alwaysNewSolution = true;

		promptSolutionName = preferences.getBoolean("namePrompt", false);

		// The branch order sets precedence: view-only data first, then a forced new solution, then
		// a solution ID of -1 (none chosen yet), and otherwise the given solutionID is loaded.
		if (viewSolutionOnly) {
			objectsToPlace = (viewSolutionData).split("\\;");
			loadSolution = true;
		} else if (forceNew) {
			if (promptSolutionName) {
				newSolutionDiag = new AlertDialog.Builder(this.getContext());
				newSolutionDiag.setTitle("New Solution");
				newSolutionDiag.setMessage("Enter Solution Name");

				final EditText input = new EditText(this.getContext());
				// The suggested name uses the next count. For example, sector 2, level 5 with 3
				// saved solutions gives "2-5 Solution 4".
				input.setText(levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
				newSolutionDiag.setView(input);

				newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Editable value = input.getText();
						// The dialog does not block, so the rest of loadLevel runs at once and
						// solutionID keeps its old value (for example -1) until the player taps
						// Ok; only then is the new solution row created.
						solutionID = LevelView.this.dbadapter.newSolution(levelNum, value.toString());
					}
				});
				newSolutionDiag.show();
			} else {
				solutionID = LevelView.this.dbadapter.newSolution(levelNum, levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
			}
		} else if (solutionID == -1) {
			if (alwaysNewSolution) {
				if (promptSolutionName) {
					newSolutionDiag = new AlertDialog.Builder(this.getContext());
					newSolutionDiag.setTitle("New Solution");
					newSolutionDiag.setMessage("Enter Solution Name");

					final EditText input = new EditText(this.getContext());
					input.setText(levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
					newSolutionDiag.setView(input);
					
					newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Editable value = input.getText();
							solutionID = LevelView.this.dbadapter.newSolution(levelNum, value.toString());
						}
					});
					newSolutionDiag.show();
				} else {
					solutionID = LevelView.this.dbadapter.newSolution(levelNum, levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
				}
				
			} else if (dbadapter.solutionExists(levelNum)) {
				//if a new solution is not forced and a solution already exists, load it
				try {
				String[] solutionData = dbadapter.loadSolution(levelNumPassed, -1);
				objectsToPlace = (solutionData[0]).split("\\;");
				solutionID = Integer.parseInt(solutionData[1]);
				loadSolution = true;
				} catch (CursorIndexOutOfBoundsException e) {
					if (promptSolutionName) {
						newSolutionDiag = new AlertDialog.Builder(this.getContext());
						newSolutionDiag.setTitle("New Solution");
						newSolutionDiag.setMessage("Enter Solution Name");

						final EditText input = new EditText(this.getContext());
						input.setText(levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
						newSolutionDiag.setView(input);

						newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Editable value = input.getText();
								solutionID = LevelView.this.dbadapter.newSolution(levelNum, value.toString());
							}
						});
						newSolutionDiag.show();
					} else {
						solutionID = dbadapter.newSolution(levelNum, levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
					}
				}
			} else {
				if (promptSolutionName) {
					newSolutionDiag = new AlertDialog.Builder(this.getContext());
					newSolutionDiag.setTitle("New Solution");
					newSolutionDiag.setMessage("Enter Solution Name");

					final EditText input = new EditText(this.getContext());
					input.setText(levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
					newSolutionDiag.setView(input);

					newSolutionDiag.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Editable value = input.getText();
							solutionID = LevelView.this.dbadapter.newSolution(levelNum, value.toString());
						}
					});
					newSolutionDiag.show();
				} else {
					solutionID = dbadapter.newSolution(levelNum, levelSector + "-" + levelNumber + " Solution " + (dbadapter.getSolutionCount(levelNum)+1));
				}
			}
		} else {
			String[] solutionData = dbadapter.loadSolution(levelNumPassed, solutionID);
			objectsToPlace = (solutionData[0]).split("\\;");
			loadSolution = true;
		}
		SharedPreferences.Editor editor = preferences.edit();
		// The last played level is recorded even when only viewing a solution.
		editor.putInt("LastPlayedLevel", levelNum);
		editor.commit();

		String levelData = loadStringFromFile("level" + levelNum);
		String[] levelArray = (levelData).split("\\;");
		String[] objectArray = (levelArray[0]).split("\\,");

		// The first record of a level file is "maxMirror,maxPrism".
		maxMirror = Integer.parseInt(objectArray[0]);
		maxPrism = Integer.parseInt(objectArray[1]);

		for (int i = 1; i < levelArray.length; i++) {

			objectArray = (levelArray[i]).split("\\,");
			int objectNumber = 0;

			try {
				objectNumber = Integer.parseInt(objectArray[2]);
			} catch (NumberFormatException e) {}

			// Level records are "x,y,type[,angle,color]". The type is either a word or its number
			// (3 to 8). A word type leaves objectNumber at 0, which matches no numeric code, so
			// the string comparison decides. Unknown types are ignored.
			if (objectArray[2].equals("wall") || objectNumber == 8) {
				int x = Integer.parseInt(objectArray[0]);
				int y = Integer.parseInt(objectArray[1]);
				newWall(x,y);

			} else if (objectArray[2].equals("laser") || objectNumber == 7) {
				int x = Integer.parseInt(objectArray[0]);
				int y = Integer.parseInt(objectArray[1]);

				double angle = Double.valueOf(objectArray[3]);
				int color = Integer.parseInt(objectArray[4]);
				newEmitter(x, y, color, angle);

			} else if (objectArray[2].equals("checkpoint") || objectNumber == 3) {
				int x = Integer.parseInt(objectArray[0]);
				int y = Integer.parseInt(objectArray[1]);
				// Color is read from field 4, so these records must still have a field 3 even
				// though it is not used here.
				int color = Integer.parseInt(objectArray[4]);
				newCheckpoint(x, y, color);

			} else if (objectArray[2].equals("switch") || objectNumber == 4) {
				int x = Integer.parseInt(objectArray[0]);
				int y = Integer.parseInt(objectArray[1]);
				int color = Integer.parseInt(objectArray[4]);
				newSwitch(x, y, color);

			} else if (objectArray[2].equals("door") || objectNumber == 5) {
				int x = Integer.parseInt(objectArray[0]);
				int y = Integer.parseInt(objectArray[1]);
				int color = Integer.parseInt(objectArray[4]);
				newDoor(x, y, color, false);

			} else if (objectArray[2].equals("portal") || objectNumber == 6) {
				int x = Integer.parseInt(objectArray[0]);
				int y = Integer.parseInt(objectArray[1]);
				newPortal(x, y);

			}
		}

		// Switches start on and locked while saved objects are placed and emitter lasers are
		// traced. They are unlocked and rechecked only after all emitter lasers exist (see the
		// last loop).
		for (CollisionObject object : SwitchArray) {
			Switch switchObject = (Switch) object;
			toggleSwitchOn(switchObject);
			switchObject.setLockedTo(true);
		}

		// A reset skips placing saved objects once, and the flag is then cleared for the next
		// load.
		if (!isReset && loadSolution) {

			// Saved solution records are "type,x,y,..." with type 0 for a prism and 1 for a
			// mirror. If the type field is not a number, objectType stays 2, which matches neither
			// branch, so the record is skipped. An empty solution string splits into one empty
			// record and is skipped the same way.
			for (final String objectString : objectsToPlace) {
				String[] objectSplit = objectString.split("\\,");
				int objectType = 2;
				try {
					objectType = Integer.parseInt(objectSplit[0]);
				} catch (NumberFormatException e) {}

				if (objectType == 0) { //prism
					try {
						CollisionObject tempObject = new Prism(Integer.parseInt(objectSplit[1]),
								Integer.parseInt(objectSplit[2]), 0);

						Prism tempPrism = (Prism) tempObject;
						boolean killOutput = false;
						// A record with fewer than 7 fields holds one stored angle in field 4, and
						// the prism is traced with killOutput set. A full record such as
						// "0,3,4,2,45.0,1,90.0" fills storedAngles[1] with angle 45 and color 2,
						// and storedAngles[2] with angle 90 and color 1. Fractional angles are
						// truncated, so 45.7 becomes 45.
						if (objectSplit.length < 7) {
							int angleToStore = (int) Double.parseDouble(objectSplit[4]);
							tempPrism.storedSingleAngle = angleToStore;
							killOutput = true;
							killOutputPrism = tempPrism;
						} else {
							tempPrism.storedAngles[1][0] = (int) Double.parseDouble(objectSplit[4]);
							tempPrism.storedAngles[1][1] = Integer.parseInt(objectSplit[3]);
							tempPrism.storedAngles[2][0] = (int) Double.parseDouble(objectSplit[6]);
							tempPrism.storedAngles[2][1] = Integer.parseInt(objectSplit[5]);
						}

						// The prism is added to the lists only after every field has parsed. A
						// record too short to have field 4 throws before this point and leaves
						// nothing behind.
						PrismArray.add(tempObject);
						ObjectArray.add(tempObject);

						orderPlaceArray.add(tempObject);

						laserSearch(tempObject, killOutput);

						curPrism++;
					} catch (ArrayIndexOutOfBoundsException e) {
						//incomplete prism entries are skipped
					}
				} else if (objectType == 1) { //mirrors
					newMirror(Integer.parseInt(objectSplit[1]),
							Integer.parseInt(objectSplit[2]), Double.parseDouble(objectSplit[3]));
					curMirror++;
				}
			}
		} else isReset = false;

		for (CollisionObject o : EmitterArray) {
			Emitter e = (Emitter) o;
			// An emitter with color 0 produces no laser.
			if (e.color != 0) {
				LaserInstance emitterLaser = new LaserInstance(e.xLoc, e.yLoc, e.angle, e.color,
						new ArrayList<>(), new ArrayList<>());
				LaserArray.add(emitterLaser);
				laserCalcCollision(emitterLaser, true);
				e.setChildLaser(emitterLaser);
			}
		}

		for (CollisionObject object : SwitchArray) {
			Switch switchObject = (Switch) object;
			switchObject.setLockedTo(false);
			checkSwitchStatus(object);
		}
	}

	//Clears all level data and loads the current level again
	public void reset() {

		// All lists must be emptied before loadLevel, because the loaders only append to them.
		ObjectArray.clear();
		PrismArray.clear();
		MirrorArray.clear();
		WallArray.clear();
		CheckpointArray.clear();
		LaserArray.clear();
		PortalArray.clear();
		DoorArray.clear();
		SwitchArray.clear();
		EmitterArray.clear();

		orderPlaceArray.clear();
		tempSelected = null;
		levelBeaten = false;
		alreadyBeat = false;
		curPrism = 0;
		curMirror = 0;

		loadLevel(levelNumPassed);

		//checkpointWidth adjusts width of checkpoints as the level loads/reloads
		checkpointWidth = (int) (((float)check_holder.getWidth() - 40 * toolbarRatio) / (float)CheckpointArray.size());

		// Runs after loadLevel, with alreadyBeat cleared above, so a level that has a tutorial
		// shows its overlay again from the first image.
		tutorialInit();
	}

	//A get method to get the grid's X dimension
	public int getXDim() {
		return GRID_X_DIM;
	}

	//A get method to get the grid's Y dimension
	public int getYDim() {
		return GRID_Y_DIM;
	}

	//A get method to check whether the current level is beaten
	public boolean getLevelBeaten() {
		return levelBeaten;
	}

	public void loadNew() {

		levelNumber++;
		levelNumPassed++;
		// solutionID must be -1 before reset so loadLevel picks or creates a solution for the new
		// level.
		solutionID = -1;

		// Levels come in sectors of 20. For example, levelNumPassed 21 gives sector 2, and
		// levelNumber 21 wraps to 1. A remainder of 0 maps to 20.
		levelSector = (int) Math.ceil((double) levelNumPassed / 20);
		levelNumber = levelNumber % 20;
		if (levelNumber == 0) levelNumber = 20;

		((LevelActivity) contextActivityReference).startLevelEvent(levelNumPassed);
		reset();

		canRotateAngle = true;
	}

	//This method helps determine whether the finger is hovering over the action buttons when
	//determining which type of manipulation to take place (whether a mirror or prism drag/drop,
	//a mirror rotation, or a button press).
	public boolean buttonIsCovered(int x) {
		// True when the selected object is on row 10 and x lies from two squares left of its
		// column to one square right. For example, with size 100, start 0 and xLoc 3, this covers
		// 100 to 400.
		return (tempSelected != null && tempSelected.yLoc == 10 &&
				x >= tempSelected.xLoc * gridSquareSize - gridSquareSize*2 + gridXStart 
				&& x <= tempSelected.xLoc * gridSquareSize + gridSquareSize + gridXStart);
	}

	private String loadStringFromFile(String fileName) {
		AssetManager assets = this.getContext().getAssets();

		InputStream stream = null;
		try {
			stream = assets.open(fileName);
		} catch (IOException e1) {
			Log.e("Refraction", e1.getMessage());}

		// Reads in 1024-byte chunks and decodes with the platform default charset.
		ByteArrayOutputStream my_stringBuffer = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while((len=stream.read(buffer))!=-1)
			{
				my_stringBuffer.write(buffer, 0, len);
			}
			my_stringBuffer.close();
			stream.close();
		} catch (IOException e) {Log.e("Refraction", e.getMessage());}
		return my_stringBuffer.toString();
	}

	private void tutorialInit() {

		AssetManager assets = this.getContext().getAssets();
		hasTutorial = false;
		String path = "tutorials";
		currentHelpImageIndex =0;
		try {
			String[] assetList = assets.list(path);
			for(String asset : assetList) {
				if (asset.equals("level" + levelNumPassed + ".tut")) {
					hasTutorial = true;
					if (!alreadyBeat) {
						displayTutorialOverlay = true;
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			hasTutorial = false;
		}

		if (hasTutorial && tutorialPrefsOn) {

			// The tutorial file is a ';'-separated list of image names under tutorials/, and each
			// image is scaled by gridRatio. An image that fails to open leaves its slot unfilled.
			String[] tutorialArray = loadStringFromFile(path + "/level" + levelNumPassed + ".tut").split("\\;");
			tutorialImage = new Bitmap[tutorialArray.length];
			for (int i = 0; i < tutorialArray.length; i++) {
				try {
					InputStream stream = assets.open(path + "/" + tutorialArray[i]);
					tutorialImage[i] = BitmapFactory.decodeStream(stream);
					tutorialImage[i] = CalcTools.scaleBitmap(gridRatio, tutorialImage[i]);
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void tutorialDraw(Canvas screen) {

		int imageWidth = tutorialImage[0].getWidth();
		int imageHeight = tutorialImage[0].getHeight();

		int imageX = (screenWidth/2) - (imageWidth/2);
		int imageY = (screenHeight/2) - (imageHeight/2);

		// Alpha 200 dims the background behind the overlay. Content is drawn at 235.
		paint.setAlpha(200);

		screen.drawBitmap(menuOverlayBackground, orig, newRect, paint);

		paint.setAlpha(235);

		screen.drawBitmap(helpTitle, getWidth()/2 - helpTitle.getWidth()/2, gridYStart, paint);

		// The page counter is 1-based, so index 0 of 3 images shows "1/3". The area below
		// gridYStart is split into sevenths using integer division before the float multiply: with
		// a height of 1400 and start 0, the counter sits at 300, the image at 400 and the arrows
		// at 600.
		screen.drawText(currentHelpImageIndex + 1 + "/" + tutorialImage.length, getWidth()/2 - 15*toolbarRatio, (float)gridYStart + (getHeight() - gridYStart)/7*1.5f, paint);

		screen.drawBitmap(tutorialImage[currentHelpImageIndex], getWidth()/2 - tutorialImage[currentHelpImageIndex].getWidth()/2, gridYStart + (getHeight() - gridYStart)/7*2f, paint);

		screen.drawBitmap(helpBackButton, getWidth()/2 - helpBackButton.getWidth()/2, getHeight() - helpBackButton.getHeight(), paint);

		// The next arrow is dimmed on the last image. Alpha is then set again for the previous
		// arrow so it does not inherit the dimming.
		if (!canIncrementHelpImageIndex()) paint.setAlpha(128);
		screen.drawBitmap(helpNextButton, getWidth() - helpNextButton.getWidth(), gridYStart + (getHeight() - gridYStart)/7*3f, paint);

		if (!canDecrementHelpImageIndex()) paint.setAlpha(128);
		else paint.setAlpha(235);

		screen.drawBitmap(helpPreviousButton, 0, gridYStart + (getHeight() - gridYStart)/7*3f, paint);

		// Restores full opacity so later drawing with this paint is unaffected.
		paint.setAlpha(255);
	}

	public boolean canIncrementHelpImageIndex() {
		return currentHelpImageIndex < tutorialImage.length - 1;
	}

	public boolean canDecrementHelpImageIndex() {
		return currentHelpImageIndex > 0;
	}

	/**
	 * There is no bounds check here. Callers must test canIncrementHelpImageIndex first to keep
	 * the index within 0 to length - 1.
	 */
	public void incrementHelpImageIndex() {
		currentHelpImageIndex++;
	}

	/**
	 * Callers must test canDecrementHelpImageIndex first so the index never goes below 0.
	 */
	public void decrementHelpImageIndex() {
		currentHelpImageIndex--;
	}
}
