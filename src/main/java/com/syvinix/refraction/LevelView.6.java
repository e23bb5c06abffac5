package com.syvinix.refraction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import java.util.ArrayList;

public class LevelView extends View {

	public boolean displayMenuOverlay = false;								//Status variable of if Menu Overlay (pause menu) is displayed
	public boolean displayTutorialOverlay = false;
	boolean isFullVersion = false;									//Status variable if the player has the Full Version installed so we can display it on menu
	private Bitmap[] emitter;

	LaserInstance laserToAngle = null;									//Laser to angle for multiple angles on one laser
	private float toolbarRatio = 1.0f;									//Ratio of toolbar to current screen size

	private Paint paint;												//Main painter

	private boolean alreadyBeat = false;								//Variable that tells us if the level is already beaten
	private int levelNumber;											//The level number, displayed on the menu overlay
	private int screenWidth = 0;										//The width of the screen, to center everything on it's X axis

	private long menuOverlayStartup = 0;								//Variable keeping track of when the overlay was started by the user
	private long menuOverlayTimePassed = 0;								//Variable keeping track of time for the fade-in effect on the level overlay

	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();				//Array of laser instances, all the lasers in the level
	private ArrayList<CollisionObject> MirrorArray = new ArrayList<CollisionObject>();			//Array of mirrors, all the mirrors in the level
	private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();			//Array of prisms, all the prisms in the level
	private ArrayList<CollisionObject> DoorArray = new ArrayList<CollisionObject>();			//Array of doors, all the doors in the level
	private ArrayList<CollisionObject> EmitterArray = new ArrayList<CollisionObject>();		//Array of emitters, to check for laser instances that come straight out of an emitter
	private ArrayList<CollisionObject> PortalArray = new ArrayList<CollisionObject>();		//Array of portals, to find the output portal of a laser entering a portal
	private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();			//Array of all objects on the board (includes doors/prisms/mirrors)
	private ArrayList<CollisionObject> traceDoorPrisms = new ArrayList<CollisionObject>();		//Array used to recursively keep from double prisms on a door trace
	private ArrayList<CollisionObject> orderPlaceArray = new ArrayList<CollisionObject>();	//Array of placed objects

	private int[] inDeleteObjLoc = new int[2];							//Location of a possible object thats selected and is about to be deleted, so the laser passthrough draw functions the same without the actual object actually being deleted yet

	//Level variables
	boolean levelBeaten;												//Entire level variable, used to sort between pause menu display and level ending display on the pause menu
	int currentOrientation;												//The nature of the current orientation, (0) is normal (90) is clockwise (180) is upside down (270) is countercrw

	//Current prism / current mirror counters for displaying usage information for levels
	private int curPrism = 0;
	private int curMirror = 0;

	private int menuOverlayTextStart;
	private int menuOverlayTextIncrement;

	//Overlay bitmap used for doing the fading effect
	private Bitmap menuOverlayBackground;
	private Rect orig;
	private Rect newRect;

	DBAdapter dbadapter;

    int levelNumPassed,levelSector;

	/**
	 * Expects dbadapter, paint, menuOverlayBackground, orig and newRect to be set before the first
	 * call. bestScores must hold at least four entries: index 0 plus 1 is objects, 2 is laser
	 * distance, 3 is combined.
	 */
	public void drawOverlay(Canvas menuOverlay) {				//Draw the menu overlay menu

        int[] bestScores = dbadapter.getLevelBestScore(levelNumPassed);

        int shiftText = 0;

		menuOverlayBackground.eraseColor(Color.BLACK);
		// Fades in over the first 500 ms: the background rises to alpha 180 and the text to 255.
		// At 250 ms that is 90 and 127.
		if(menuOverlayTimePassed < 500){
			paint.setAlpha((int) ((menuOverlayTimePassed / 500f) * 180));
			menuOverlay.drawBitmap(menuOverlayBackground,orig,newRect,paint);
			paint.setAlpha((int) ((menuOverlayTimePassed / 500f) * 255));
		}
		else{
			paint.setAlpha(180);
			menuOverlay.drawBitmap(menuOverlayBackground,orig,newRect,paint);
			paint.setAlpha(255);
		}


		if(currentOrientation != 0){
			menuOverlay.save();
			// Rotates the title block about its own centre line so it reads upright for the
			// player's orientation. save() here is paired with the restore() after "Paused".
			menuOverlay.rotate(currentOrientation,screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*2);
			if(currentOrientation == 90 || currentOrientation == 270){
				// Sideways views move the title up by two increments so the title and stats blocks
				// do not overlap once rotated.
				shiftText = -(menuOverlayTextIncrement*2);
			}
		}

		paint.setColor(Color.LTGRAY);
		paint.setTextSize(26*toolbarRatio);

		if(isFullVersion){
			// Sectors above 6 are shown as packs, so sector 8 reads "Pack 2".
			if(levelSector > 6){
				menuOverlay.drawText("Pack " + (levelSector-6) + " - Level " + levelNumber,screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*2-40*toolbarRatio + shiftText, paint);
			}
			else{
				menuOverlay.drawText("Sector " + levelSector + " - Level " + levelNumber,screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*2-40*toolbarRatio + shiftText, paint);
			}
		}
		else{
			menuOverlay.drawText("Level " + levelNumPassed,screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*2-40*toolbarRatio + shiftText, paint);
		}

		paint.setTextSize(42*toolbarRatio);

		if(levelBeaten || alreadyBeat){
			paint.setColor(Color.GREEN);
			menuOverlay.drawText("Completed!",screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*2 + shiftText, paint);
		}
		else{
			paint.setColor(Color.GRAY);
			menuOverlay.drawText("Paused",screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*2 + shiftText, paint);
		}

		if(currentOrientation != 0){
			menuOverlay.restore();
		}


		if(currentOrientation != 0){
			menuOverlay.save();
			// The stats block pivots on its middle row, increment*6, and sideways views push it
			// down by two increments.
			menuOverlay.rotate(currentOrientation,screenWidth/2,menuOverlayTextStart+menuOverlayTextIncrement*6);
			if(currentOrientation == 90 || currentOrientation == 270){
				shiftText = menuOverlayTextIncrement*2;
			}
		}

		paint.setColor(Color.LTGRAY);
		paint.setTextSize(26*toolbarRatio);
		paint.setTextAlign(Paint.Align.RIGHT);

		//DISPLAY SCORE FOR CURRENT, RECORD FOR BEST
		menuOverlay.drawText("Objects Used:",screenWidth*11/16,menuOverlayTextStart+menuOverlayTextIncrement*5 + shiftText, paint);
		menuOverlay.drawText("Laser DIstance:",screenWidth*11/16,menuOverlayTextStart+menuOverlayTextIncrement*6 + shiftText, paint);
		menuOverlay.drawText("CombIned Score:",screenWidth*11/16,menuOverlayTextStart+menuOverlayTextIncrement*7 + shiftText, paint);

		paint.setTextAlign(Paint.Align.CENTER);
		menuOverlay.drawText(""+(bestScores[0]+bestScores[1]),screenWidth*3/4,menuOverlayTextStart+menuOverlayTextIncrement*5+ 26*toolbarRatio + shiftText, paint);
		menuOverlay.drawText(""+bestScores[2],screenWidth*3/4,menuOverlayTextStart+menuOverlayTextIncrement*6+ 26*toolbarRatio + shiftText, paint);
		menuOverlay.drawText(""+bestScores[3],screenWidth*3/4,menuOverlayTextStart+menuOverlayTextIncrement*7+ 26*toolbarRatio + shiftText, paint);

		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.RIGHT);
		menuOverlay.drawText("Record:",screenWidth*11/16,menuOverlayTextStart+menuOverlayTextIncrement*5+ 26*toolbarRatio + shiftText, paint);
		menuOverlay.drawText("Record:",screenWidth*11/16,menuOverlayTextStart+menuOverlayTextIncrement*6+ 26*toolbarRatio + shiftText, paint);
		menuOverlay.drawText("Record:",screenWidth*11/16,menuOverlayTextStart+menuOverlayTextIncrement*7+ 26*toolbarRatio + shiftText, paint);

		paint.setColor(Color.LTGRAY);
		paint.setTextAlign(Paint.Align.CENTER);

		paint.setTextSize(26*toolbarRatio);

        // Lower is better, so ties count as matching the record (green). Anything above the record
        // is red.
        if(curMirror + curPrism <= bestScores[0]+bestScores[1]){
            paint.setColor(Color.rgb(34,139,34));
        }
        else{
            paint.setColor(Color.rgb(178,34,34));
        }
        menuOverlay.drawText(""+(curMirror+curPrism),screenWidth*3/4,menuOverlayTextStart+menuOverlayTextIncrement*5+ shiftText, paint);

        if(laserDistance() <= bestScores[2]){
            paint.setColor(Color.rgb(34,139,34));
        }
        else{
            paint.setColor(Color.rgb(178,34,34));
        }
        menuOverlay.drawText(""+(laserDistance()),screenWidth*3/4,menuOverlayTextStart+menuOverlayTextIncrement*6+ shiftText, paint);

        if(curMirror+curPrism+laserDistance() <= bestScores[3]){
            paint.setColor(Color.rgb(34,139,34));
        }
        else{
            paint.setColor(Color.rgb(178,34,34));
        }
        menuOverlay.drawText(""+(curMirror+curPrism+laserDistance()),screenWidth*3/4,menuOverlayTextStart+menuOverlayTextIncrement*7+ shiftText, paint);

		if(currentOrientation != 0){
			menuOverlay.restore();
		}
	}

	public void toggleOverlay(){											//Toggle overlay without parameter switches whether its being displayed or not
		// Restarts the fade-in timestamp on every toggle, whether opening or closing.
		menuOverlayStartup = System.currentTimeMillis();

		if(displayMenuOverlay){
			displayMenuOverlay = false;
			// Closing clears levelBeaten, so the next open shows "Paused" rather than
			// "Completed!".
			levelBeaten = false;
		}
		else{
			displayMenuOverlay = true;
			// The pause overlay and the tutorial overlay are never shown together.
			displayTutorialOverlay = false;
		}
	}

	public void toggleOverlay(boolean desiredValue){						//Set to a certain status based on boolean parameter
		menuOverlayStartup = System.currentTimeMillis();

		displayMenuOverlay = desiredValue;

		if(displayMenuOverlay){
			displayTutorialOverlay = false;
		}
		else{
			levelBeaten = false;
		}
	}

	public void toggleTutorialOverlay(){											//Toggle tutorial overlay switches whether its being displayed or not
		if(displayTutorialOverlay){
			displayTutorialOverlay = false;
		}
		else{
			displayTutorialOverlay = true;
		}
	}

	/**
	 * startDoor must be a Door, since it is cast when a switch is reached. traceDoorPrisms is only
	 * added to here, so each prism is followed at most once until the list is emptied. A null
	 * laser, or one with no child, gives false.
	 */
	private boolean tracedDoor(CollisionObject startDoor, LaserInstance curLaser){	//Recursive laser trace, returns true when the laser path reaches a switch of the same color as the door and the laser
		boolean foundChild = false;

		if(curLaser != null){
			if(curLaser.child != null){
				if(curLaser.child.type == 1){	//type 1 means mirror
					Mirror childMirror = (Mirror) curLaser.child;

					if(childMirror.laserIn == curLaser){
						foundChild = tracedDoor(startDoor,childMirror.laserOut);
					}
				}
				else if(curLaser.child.type == 2){	//type 2 means prism
					Prism childPrism = (Prism) curLaser.child;

					int inputCount = 0;

					for(int x = 0; x < 3; x++){
						// In slotsCheck, 1 marks a slot holding an incoming laser and 2 a slot
						// holding an outgoing one.
						if(childPrism.slotsCheck[x] == 1){
							inputCount++;
						}
					}

					if(inputCount == 0){
						foundChild = false;
					}
					else if (inputCount == 2 && !traceDoorPrisms.contains(childPrism) && !curLaser.parentPrisms.contains(childPrism)){
						traceDoorPrisms.add(childPrism);

						for(int x = 0; x < 3; x++){
							if(childPrism.slotsCheck[x] == 2){
								foundChild = tracedDoor(startDoor,childPrism.slots[x]);
							}
						}
					}
					else if (!curLaser.parentPrisms.contains(childPrism) && !traceDoorPrisms.contains(childPrism)) {
						traceDoorPrisms.add(childPrism);

						boolean foundChild_1 = false;
						boolean foundChild_2 = false;

						// With one input, the two slots other than the input are followed, and the
						// door counts as reached if either branch gets there.
						if(childPrism.slotsCheck[0] == 1){
							foundChild_1 = tracedDoor(startDoor,childPrism.slots[1]);
							foundChild_2 = tracedDoor(startDoor,childPrism.slots[2]);
						}
						else if(childPrism.slotsCheck[1] == 1){
							foundChild_1 = tracedDoor(startDoor,childPrism.slots[0]);
							foundChild_2 = tracedDoor(startDoor,childPrism.slots[2]);
						}
						else if(childPrism.slotsCheck[2] == 1){
							foundChild_1 = tracedDoor(startDoor,childPrism.slots[0]);
							foundChild_2 = tracedDoor(startDoor,childPrism.slots[1]);
						}

						if(foundChild_1 || foundChild_2){
							foundChild = true;
						}
						else{
							foundChild = false;
						}
					}
				}
				else if(curLaser.child.type == 6){ //is a portal
					Portal childPortal = (Portal) curLaser.child;
					// Output slot is the reversed direction divided by 45°: angle 90 gives (270 %
					// 360) / 45 = 6.
					int laserIndex = (int) ((curLaser.angle+180d)%360)/45;

					for(CollisionObject p : PortalArray){
						if(p != childPortal){
							Portal outputPortal = (Portal) p;

							// Every other portal is traced, and foundChild keeps the result of the
							// last one in PortalArray.
							foundChild = tracedDoor(startDoor, outputPortal.laser[laserIndex]);
						}
					}
				}
				else if(curLaser.child.type == 4){ //is a switch
					Switch childSwitch = (Switch) curLaser.child;
					Door endDoor = (Door) startDoor;

					// Switch, door and laser must all share one color.
					if((childSwitch.getColor() == endDoor.getColor()) && childSwitch.getColor() == curLaser.getColor()){
						foundChild = true;
					}
					else{
						foundChild = false;
					}
				}
				else{
					foundChild = false;
				}
			}
			else{
				foundChild = false;
			}
		}

		return foundChild;
	}

	//Removes a prism or mirror from the board, destroys the lasers coming out of it
	//and recalculates the lasers that ended on it
	private void killCollObject(CollisionObject collObj){
		ArrayList<LaserInstance> toCalc = new ArrayList<LaserInstance>();

		int xLoc = 0;
		int yLoc = 0;

		//Deal with type 1 object, mirrors -- remove ingoing and outgoing laser, set parents and children to null
		if(collObj.type == 1){
			// Counter goes down before removal so the overlay's "Objects Used" tracks the board.
			curMirror--;

			Mirror MirrorObject = (Mirror) collObj;

			xLoc = MirrorObject.xLoc;
			yLoc = MirrorObject.yLoc;

			ObjectArray.remove(MirrorObject);
			orderPlaceArray.remove(MirrorObject);

			if(MirrorObject.isActive){
				// Drops the laser leaving the mirror, then recomputes the incoming one so it
				// continues past the now-missing mirror.
				killLaserInstance(MirrorObject.laserOut);
				laserCalcCollision(MirrorObject.laserIn,true);
				MirrorObject.laserIn = null;
				MirrorObject.laserOut = null;
			}

            MirrorArray.remove(MirrorObject);
		}
		//Deal with type 2 objects, prisms -- need to recursively delete the associated output lasers
		else if(collObj.type == 2){
			// Held only while the prism's output lasers are torn down, then reset to 0,0.
			inDeleteObjLoc[0] = collObj.xLoc;					//Saves the location of the object while its lasers are destroyed
			inDeleteObjLoc[1] = collObj.yLoc;

            curPrism--;

			Prism PrismObject = (Prism) collObj;

			xLoc = PrismObject.xLoc;
			yLoc = PrismObject.yLoc;

			PrismArray.remove(PrismObject);
			ObjectArray.remove(PrismObject);
			orderPlaceArray.remove(PrismObject);

			for(int x = 0; x < 3; x++){
				if(PrismObject.slotsCheck[x] == 2){
					killLaserInstance(PrismObject.slots[x]);
				}
			}

			inDeleteObjLoc[0] = 0;
			inDeleteObjLoc[1] = 0;
		}

		for(CollisionObject d : DoorArray){
			if(d.xLoc == xLoc && d.yLoc == yLoc){
			}
		}

		// Lasers are gathered first and recalculated afterwards, because recalculation can change
		// LaserArray. Changing an ArrayList while a for-each walks it throws
		// ConcurrentModificationException. If collObj is neither a mirror nor a prism, lasers
		// ending at 0,0 are the ones picked.
		for(LaserInstance l : LaserArray){
			if(l.endX == xLoc && l.endY == yLoc){
				toCalc.add(l);
			}
		}

		for(LaserInstance l : toCalc){
			// An earlier recalculation in this loop may already have removed this laser.
			if(LaserArray.contains(l)){
				laserCalcCollision(l,true);
			}
		}
	}

	//Removes a laser that does not come straight out of an emitter, and goes through the various types of objects
	//the laser could have collided into to remove or recalculate the lasers depending on it
	private void killLaserInstance(LaserInstance laser){
		boolean notEmitterLaser = true;

		if(laser != null){
			// A laser counts as an emitter's own beam when color, start point and angle all match
			// one emitter. Such lasers are never removed here, and a null laser does nothing.
			for(CollisionObject e : EmitterArray){
				Emitter emitter = (Emitter) e;
				if((emitter.color == laser.getColor()) && (emitter.xLoc == laser.startX) && (emitter.yLoc == laser.startY) && (emitter.angle == laser.angle)){
					notEmitterLaser = false;
				}
			}
		}

		if(laser != null && notEmitterLaser){
			if(laser != null){
				// Drops the angling selection so it does not point at a removed laser.
				if(laser == laserToAngle){
					laserToAngle = null;
				}
				CollisionObject childObject = laser.child;

				LaserArray.remove(laser);

				if(childObject != null && childObject.type == 1){		//type 1 is mirror object
					Mirror MirrorObject = (Mirror) childObject;

					// Only the mirror's incoming laser cascades. Its links are cleared before
					// recursing so the outgoing laser's removal finds the mirror inactive.
					if(MirrorObject.isActive && laser == MirrorObject.laserIn){
						LaserInstance recurLaser = MirrorObject.laserOut;
						MirrorObject.laserOut = null;
						MirrorObject.laserIn = null;
						MirrorObject.isActive = false;

						killLaserInstance(recurLaser);
					}
				}
				else if(childObject != null && childObject.type == 2){	//type 2 is prism object
					Prism PrismObject = (Prism) childObject;

					boolean doStuff = false;

					// Any two slots marked as inputs means the removed laser was one of two inputs
					// merging into one output.
					if(((PrismObject.slotsCheck[0] == 1) && (PrismObject.slotsCheck[1] == 1)) || ((PrismObject.slotsCheck[0] == 1) && (PrismObject.slotsCheck[2] == 1)) || ((PrismObject.slotsCheck[2] == 1) && (PrismObject.slotsCheck[1] == 1))){
						int existingOutput = 0;
						int laserToReCalc = 0;

						// Example: inputs in slots 0 and 1 with output in 2. Removing slot 0 gives
						// existingOutput 2 and laserToReCalc 1.
						if(laser == PrismObject.slots[0]){
							if(PrismObject.slotsCheck[1] == 2){
								existingOutput = 1;
								laserToReCalc = 2;
							}
							else{
								existingOutput = 2;
								laserToReCalc = 1;
							}

							doStuff = true;
						}
						else if(laser == PrismObject.slots[1]){
							if(PrismObject.slotsCheck[0] == 2){
								existingOutput = 0;
								laserToReCalc = 2;
							}
							else{
								existingOutput = 2;
								laserToReCalc = 0;
							}

							doStuff = true;
						}
						else if(laser == PrismObject.slots[2]){
							if(PrismObject.slotsCheck[0] == 2){
								existingOutput = 0;
								laserToReCalc = 1;
							}
							else{
								existingOutput = 1;
								laserToReCalc = 0;
							}

							doStuff = true;
						}

						if(doStuff){
							// The surviving input is saved before the slots are wiped, then
							// recomputed as if it had just hit an empty prism.
							LaserInstance tempReference = PrismObject.slots[laserToReCalc];
							killLaserInstance(PrismObject.slots[existingOutput]);

							for(int x = 0; x < 3; x++){
								PrismObject.slotsCheck[x] = 0;
								PrismObject.slots[x] = null;
							}

							laserCalcCollision(tempReference,true);
						}
					}
					else{
						// Otherwise the removed laser was the single input, and both other slots
						// are outputs to remove.
						LaserInstance[] slotsToKill = new LaserInstance[2];

						if(laser == PrismObject.slots[0]){
							slotsToKill[0] = PrismObject.slots[1];
							slotsToKill[1] = PrismObject.slots[2];

							doStuff = true;
						}
						else if(laser == PrismObject.slots[1]){
							slotsToKill[0] = PrismObject.slots[0];
							slotsToKill[1] = PrismObject.slots[2];

							doStuff = true;
						}
						else if(laser == PrismObject.slots[2]){
							slotsToKill[0] = PrismObject.slots[0];
							slotsToKill[1] = PrismObject.slots[1];

							doStuff = true;
						}

						if(doStuff){
							// Slots are emptied before the recursive kills, so any pass that
							// reaches this prism finds it empty.
							for(int x = 0; x < 3; x++){
								PrismObject.slotsCheck[x] = 0;
								PrismObject.slots[x] = null;
							}

							killLaserInstance(slotsToKill[0]);
							killLaserInstance(slotsToKill[1]);
						}
					}
				}
				else if(childObject != null && childObject.type == 3){	//type 3 is checkpoint
					Checkpoint colliderCheckpoint = (Checkpoint) childObject;

					// The checkpoint goes back to unlit with no incoming laser.
					colliderCheckpoint.checked = 0;
					colliderCheckpoint.inLaser = null;
				}
				else if(childObject != null && childObject.type == 4){	//type 4 is switch
					// The link is cut first, so this laser no longer points at the switch when its
					// status is rechecked.
					laser.child = null;
					checkSwitchStatus(childObject);
				}
                else if(childObject != null && childObject.type == 6){	//type 6 is portal
                    Portal colliderPortal = (Portal) childObject;
                    // The entry portal's slot uses the incoming angle, while the exit portal's
                    // slot uses the reversed angle as in tracedDoor. Only an exit laser of the
                    // same color is removed.
                    int laserIndexOrig = (int) (laser.angle % 360) / 45;

                    for(CollisionObject p : PortalArray){
                        if(p != colliderPortal){
                            Portal outputPortal = (Portal) p;

                            int laserIndex = (int) ((laser.angle+180d)%360)/45;

                            if(outputPortal.laser[laserIndex] != null && laser.getColor() == outputPortal.laser[laserIndex].getColor()){
                                colliderPortal.laser[laserIndexOrig] = null;
                                killLaserInstance(outputPortal.laser[laserIndex]);
                                outputPortal.laser[laserIndex] = null;
                            }
                        }
                    }
                }
			}
		}
	}
}
