package com.syvinix.refraction;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import java.util.ArrayList;

/**
 * Board view holding every piece and laser. Adding or removing a piece reruns laserSearch so
 * lasers are cut or extended.
 */
public class LevelView extends View {
	
	/*
	 * ===========================================================
	 * 
	 * GLOBAL VARIABLES
	 * 
	 * ===========================================================
	 */
	public int gridSquareSize = 100;
	
	int levelNumPassed, levelSector;
	
	Context contextActivityReference;

	private int gridXStart, gridYStart, toolsetXStart, toolsetYStart;
	
	public CollisionObject tempSelected = null; //temporarily selected collision object
	
	DBAdapter dbadapter;
	
	boolean isFullVersion = false;
	
	boolean levelBeaten, levelBeatenDisplayed = false;
	long levelBeatenTime;
	
	private boolean viewSolutionOnly;
	
	LaserInstance laserToAngle = null;
	
	private AlertDialog.Builder sectorUnlock;
	
	/**
	 * When set, the killOutput recalculation in laserSearch still emits from prisms other than
	 * this one.
	 */
	private CollisionObject killOutputPrism;
	
	/*
	 * ===========================================================
	 * 
	 * COLLISIONOBJECT ARRAYS
	 * 
	 * ===========================================================
	 */

	
	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();             //All laser instances on the board
	
	private ArrayList<CollisionObject> MirrorArray = new ArrayList<CollisionObject>();   
	
	private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();
	
	private ArrayList<CollisionObject> CheckpointArray = new ArrayList<CollisionObject>();
	
	private ArrayList<CollisionObject> SwitchArray = new ArrayList<CollisionObject>();
	
	private ArrayList<CollisionObject> DoorArray = new ArrayList<CollisionObject>();
	
	private ArrayList<CollisionObject> WallArray = new ArrayList<CollisionObject>();
	
	private ArrayList<CollisionObject> EmitterArray = new ArrayList<CollisionObject>();
	
	private ArrayList<CollisionObject> PortalArray = new ArrayList<CollisionObject>();
	
	/**
	 * Grid occupancy list. Every object type adds to it except closed doors.
	 */
	private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();       //objects checked for grid occupancy
	
	private ArrayList<CollisionObject> traceDoorPrisms = new ArrayList<CollisionObject>();
	
	private boolean alreadyBeat = false;                        //boolean to store whether puzzle has already been successfully beaten
	
	/**
	 * Counts of placed prisms and mirrors, added with laserDistance() for the best score.
	 */
	private int curPrism = 0, curMirror = 0;
	
	private ArrayList<CollisionObject> orderPlaceArray = new ArrayList<CollisionObject>();
	
	/*
	 * ===========================================================
	 * 
	 * COLLISIONOBJECT INITIALIZATION METHODS
	 * 
	 * ===========================================================
	 */
	
	private void checkForVictory() {
		
		if (!viewSolutionOnly) {
			//Check to see if the level has been beaten
			levelBeaten = true;
			
			// An empty checkpoint list leaves levelBeaten true.
			for (CollisionObject check: CheckpointArray) {
				Checkpoint checkCast = (Checkpoint) check;
				if (checkCast.checked == 0) {
					levelBeaten = false;
				}
			}
			
			if (levelBeaten) {
				
				storeSolution();
				
				int[] bestScores = dbadapter.getLevelBestScore(levelNumPassed);
				
				// A stored total of 0 is treated as no score yet. Ties also overwrite, since the
				// test is >=.
				if ((bestScores[3] == 0) || (bestScores[3] >= (curPrism + curMirror + this.laserDistance()))) {
					dbadapter.setLevelBestScore(levelNumPassed, curMirror, curPrism, this.laserDistance());
				}
				
				alreadyBeat = true;
				
				tempSelected = null;
				laserToAngle = null;
				
				int current= dbadapter.getBeatSectorLevels(levelSector-1);
				
				// Level status is read before updateCurrentLevel, so the unlock check below sees
				// the state from before this win.
				Cursor levelStateCur = dbadapter.checkLevelStatus(levelNumPassed - 1);
				
				levelStateCur.moveToFirst();
				
				int levelState = levelStateCur.getInt(0);
				
				dbadapter.updateCurrentLevel(levelNumPassed - 1);
				
				((LevelActivity) contextActivityReference).beatLevelEvent(levelNumPassed);
				
				// Shown only in the full version, when the sector count reads 11, below sector 6,
				// and the level state is not 2.
				if (isFullVersion && (current == 11) && (levelSector < 6) && (levelState != 2)) {
					this.sectorUnlock.show();
				}
				
				// Reset so the win is shown once, timed from levelBeatenTime.
				levelBeatenDisplayed = false;
				
				levelBeatenTime = System.currentTimeMillis();
				
				
			}
		} else {
			// Viewing a solution records no score and touches no database row. It only ends
			// selection.
			alreadyBeat = true;
			
			tempSelected = null;
			laserToAngle = null;
		}
		
	}
	
	public CollisionObject newMirror(int X, int Y, double angle) {                                           //initializes a new mirror object, with it's location and angle
		CollisionObject tempMirror = new Mirror(X, Y, angle);
			
		this.MirrorArray.add(tempMirror);                                                                                //adds that info to the mirror array
	
		this.ObjectArray.add(tempMirror);                                                                                //adds the mirror to the array of all objects
		// Only mirrors and prisms go into orderPlaceArray. Fixed pieces do not.
		this.orderPlaceArray.add(tempMirror);
		
		// Searched after the object is stored, so lasers already crossing its square are cut at
		// it.
		this.laserSearch(tempMirror, false);
		
		return tempMirror;
	}
		
	private CollisionObject newCheckpoint(int x, int y, int color) {
		CollisionObject tempCheck = new Checkpoint(x, y, color);
		
		ObjectArray.add(tempCheck);
		CheckpointArray.add(tempCheck);
		
		this.laserSearch(tempCheck, false);
		
		return tempCheck;

	}
	
	private CollisionObject newSwitch(int x, int y, int color) {
		CollisionObject tempSwitch = new Switch(x, y, color);
		
		ObjectArray.add(tempSwitch);
		SwitchArray.add(tempSwitch);
		
		this.laserSearch(tempSwitch, false);
		
		return tempSwitch;
	}
	
	private CollisionObject newDoor(int x, int y, int color, boolean doorOpen) {
		CollisionObject tempDoor = new Door(x, y, color, doorOpen);
		
		// Closed doors stay out of ObjectArray, so gridOccupied and deleteObject ignore them.
		if (doorOpen)
			ObjectArray.add(tempDoor);
		
		DoorArray.add(tempDoor);
		
		this.laserSearch(tempDoor, false);
		
		return tempDoor;
	}
	
	private CollisionObject newWall(int x, int y) {
		CollisionObject tempWall = new Wall(x, y);
		
		ObjectArray.add(tempWall);
		WallArray.add(tempWall);
		
		this.laserSearch(tempWall, false);
		
		return tempWall;
	}
	
	private CollisionObject newEmitter(int x, int y, int color, double angle) {
		// Note the argument order: this method takes color before angle, but Emitter takes angle
		// before color.
		CollisionObject tempEmitter = new Emitter(x, y, angle, color);
		
		ObjectArray.add(tempEmitter);
		EmitterArray.add(tempEmitter);
		
		this.laserSearch(tempEmitter, false);
		
		return tempEmitter;
	}
	
	private CollisionObject newPortal(int x, int y) {
		CollisionObject tempPortal = new Portal(x,y);
			
		ObjectArray.add(tempPortal);
		PortalArray.add(tempPortal);
			
		this.laserSearch(tempPortal, false);
			
		return tempPortal;
	}
	
	public CollisionObject newPrism(int X, int Y, double angle) {                                           //initializes a new prism object, with it's location and angle
		CollisionObject tempPrism = new Prism(X, Y, angle);

		this.PrismArray.add(tempPrism);                                                                                //adds that info to the prism array
		this.ObjectArray.add(tempPrism);                                                                                //adds the prism to the array of all objects
		this.orderPlaceArray.add(tempPrism);
		
		this.laserSearch(tempPrism, false);
		
		return tempPrism;
	}
	
	public CollisionObject newReactor(int x, int y, double angle) {
		// Same as an emitter but with color 0.
		CollisionObject tempEmitter = new Emitter(x, y, angle, 0);
		
		ObjectArray.add(tempEmitter);
		EmitterArray.add(tempEmitter);
		
		this.laserSearch(tempEmitter, false);
		
		return tempEmitter;
	}
	
	public void newLaserInstance(int xCoordinate, int yCoordinate, int laserAngle, int laserColor) {
		LaserInstance laser = new LaserInstance(xCoordinate, yCoordinate, laserAngle, laserColor, 
				new ArrayList<>(), new ArrayList<>());
		
		LaserArray.add(laser);
		
		// Collision is computed at once, so the laser's end point and child are set before any
		// later laserSearch reads them.
		laserCalcCollision(laser, true);
	}
	
	@Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
    }
	
	public int getGridSquareSize() {
		return this.gridSquareSize;
	}
	
	public int getToolsetYStart() {
		return this.toolsetYStart;
	}
	
	public int getToolsetXStart() {
		return this.toolsetXStart;
	}
	
	public int getGridYStart() {
		return this.gridYStart;
	}
	
	public int getGridXStart() {
		return this.gridXStart;
	}
	
	public boolean gridOccupied(int x, int y) {
		// Compares grid coordinates. The first object on the square decides.
		for (CollisionObject object: this.ObjectArray) {
			if (object.yLoc == y) {
				if (object.xLoc == x) {
					return true;
				}
			}
		}
		return false;
	}
		
	public boolean deleteObject(int x, int y) {
		// Stops at the first match, so at most one object per square is removed and iteration
		// never continues after killCollObject.
		for (CollisionObject object: this.ObjectArray) {
			if (object.yLoc == y) {
				if (object.xLoc == x) {
					killCollObject(object);
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * ===========================================================
	 * 
	 * LASER SEARCH METHODS
	 * 
	 * ===========================================================
	 */
	
	private void laserSearch(CollisionObject collider, boolean killOutput) {                 //Searches all active laser instances to see if they intercept this object
		int cX, cY;
		
			cX = collider.xLoc;                                                      		 //local x coordinate variable                    
			cY = collider.yLoc;                                                      		 //local y coordinate variable 
			
			ArrayList<LaserInstance> toCalc = new ArrayList<LaserInstance>();
            
            for (LaserInstance l : this.LaserArray) {
                      
                      		 int endX = l.endX;                                                       //local endX coordinate for current laser
                      		 int endY = l.endY;                                                  //local endY coordinate for current laser
                      		 
                      		 if (l.endX != -1)
                      		 endX = l.endX;
                      		 if (l.endY != -1)
                      		 endY = l.endY;
                      		 
                      		 endX = l.endX;                      //same values as the two assignments above
                      	     endY = l.endY;
                      	     
                      	     // Vertical lasers take the other branch, which keeps endX - startX
                      	     // from being zero in the division.
                      	     if (l.startX != l.endX){                           //do this section if the laser is not a vertical line
	                      		 
                      	     	 // Integer slope with y negated. For start (2,5) and end (5,2):
                      	     	 // -(2-5)/(5-2) = 1, and point (3,4) gives -(4-5) = 1 = 1*(3-2),
                      	     	 // so it lies on the laser. Division truncates, so only
                      	     	 // whole-number slopes (0, 1, -1 on diagonals) test exactly.
                      	     	 int lSlope = ((-1 * (endY - l.startY))/(endX - l.startX));                 //find the slope of the current laser
	                      		 
	                      		 if ((((-1 * (1 * (cY - l.startY)))) == (lSlope * (cX - l.startX))))  {                     //does this point have the same slope as the current laser?
                      	     		 
	                      	     	 if (CalcTools.inBetween(cX, l.startX, endX)) {                                  //in between the x of the current laser?
	                      	     		 if (CalcTools.inBetween(cY, l.startY, endY)) {                            //in between the y of the current laser?
	                                           
	                                           toCalc.add(l);                                    //add it to the list to be calculated
	                                         
	                                         }       
	                                   }
	                      		 }
                      		 } else {                                  //do this part if the laser is a vertical line 
                      			                                                                                                                    
                      			 if (cX == l.startX) {                                       //is the same x coordinate?
                      				 
                      				if (CalcTools.inBetween(cY, l.startY, endY)) {                             //is in between y coordinates?
                                      
                                      toCalc.add(l);                                   //add it to the list to be calculated
                                     
                                    }
                      			 }
                      			 
                      		 }
                      		 
                      		 // A laser that already ends on this object is recalculated even when
                      		 // the line test above misses it.
                      		 if (l.child == collider)
                      			 if (!toCalc.contains(l))
                      				 toCalc.add(l);
	                 		
	                 		// Only closed doors on non-vertical lasers need this. Walls and other
	                 		// closed doors sit diagonally next to the door, and a laser squeezing
	                 		// through that corner must be stopped.
	                 		if ((collider.type == 5) && (l.startX != l.endX)) {
	                 			
		                 		int lSlope = ((-1 * (endY - l.startY))/(endX - l.startX));
		                 		
		                 		Door doorCollider = (Door) collider;
		                 		
		                 		if (doorCollider.isClosed()) {
		                 		
			                 		// Cloned so that adding the doors leaves WallArray unchanged.
			                 		ArrayList<CollisionObject> tempWallDoorArray = (ArrayList<CollisionObject>) WallArray.clone();
			                 		
			                 		tempWallDoorArray.addAll(DoorArray);
			                 		
			                 		for (CollisionObject w : tempWallDoorArray) {
			                 			
			                 			boolean canCheck = true;
			                 			
			                 			// Open doors and the door being tested are never corner
			                 			// partners.
			                 			if (w.type == 5) {
			                 				Door testDoor = (Door) w;
			                 				
			                 				if (testDoor.isClosed() && (testDoor != doorCollider)) {
			                 					//do nothing
			                 				} else {
			                 					canCheck = false;
			                 				}
			                 			}
			                 			
			                 			if (canCheck) {
			                 				//diagonal neighbour: the laser must pass through both squares beside the corner
			                 				if ((doorCollider.xLoc + 1 == w.xLoc) && (doorCollider.yLoc + 1 == w.yLoc)
			                 						&& ((-1 * ((cY + 1) - l.startY)) == (lSlope * (cX - l.startX)))
			                 						&& CalcTools.inBetween(cX, l.startX, endX)
			                 						&& CalcTools.inBetween(cY + 1, l.startY, endY)
			                 						&& ((-1 * (cY - l.startY)) == (lSlope * ((cX + 1) - l.startX)))
			                 						&& CalcTools.inBetween(cX + 1, l.startX, endX)
			                 						&& CalcTools.inBetween(cY, l.startY, endY)
			                 						&& !toCalc.contains(l)) {
			                 					toCalc.add(l);                                    //add it to the list to be calculated
			                 				}
			                 				
			                 				// Same corner test for the up-left neighbour. The two
			                 				// blocks after it cover up-right and down-left.
			                 				if ((doorCollider.xLoc - 1 == w.xLoc) && (doorCollider.yLoc - 1 == w.yLoc)
			                 						&& ((-1 * ((cY - 1) - l.startY)) == (lSlope * (cX - l.startX)))
			                 						&& CalcTools.inBetween(cX, l.startX, endX)
			                 						&& CalcTools.inBetween(cY - 1, l.startY, endY)
			                 						&& ((-1 * (cY - l.startY)) == (lSlope * ((cX - 1) - l.startX)))
			                 						&& CalcTools.inBetween(cX - 1, l.startX, endX)
			                 						&& CalcTools.inBetween(cY, l.startY, endY)
			                 						&& !toCalc.contains(l)) {
			                 					toCalc.add(l);                                    //add it to the list to be calculated
			                 				}
			                 				
			                 				if ((doorCollider.xLoc + 1 == w.xLoc) && (doorCollider.yLoc - 1 == w.yLoc)
			                 						&& ((-1 * ((cY - 1) - l.startY)) == (lSlope * (cX - l.startX)))
			                 						&& CalcTools.inBetween(cX, l.startX, endX)
			                 						&& CalcTools.inBetween(cY - 1, l.startY, endY)
			                 						&& ((-1 * (cY - l.startY)) == (lSlope * ((cX + 1) - l.startX)))
			                 						&& CalcTools.inBetween(cX + 1, l.startX, endX)
			                 						&& CalcTools.inBetween(cY, l.startY, endY)
			                 						&& !toCalc.contains(l)) {
			                 					toCalc.add(l);                                    //add it to the list to be calculated
			                 				}
			                 				
			                 				if ((doorCollider.xLoc - 1 == w.xLoc) && (doorCollider.yLoc + 1 == w.yLoc)
			                 						&& ((-1 * ((cY + 1) - l.startY)) == (lSlope * (cX - l.startX)))
			                 						&& CalcTools.inBetween(cX, l.startX, endX)
			                 						&& CalcTools.inBetween(cY + 1, l.startY, endY)
			                 						&& ((-1 * (cY - l.startY)) == (lSlope * ((cX - 1) - l.startX)))
			                 						&& CalcTools.inBetween(cX - 1, l.startX, endX)
			                 						&& CalcTools.inBetween(cY, l.startY, endY)
			                 						&& !toCalc.contains(l)) {
			                 					toCalc.add(l);                                    //add it to the list to be calculated
			                 				}
			                 			}
		               			    }
			               		 }
		               		 }
	                 		}

               
 		
            
            for (LaserInstance lr : toCalc) {
            	// An earlier pass of this loop can kill a later laser in toCalc. One no longer in
            	// LaserArray is skipped.
            	if (LaserArray.contains(lr)) {
            		
            		boolean produceOutput = false;
            		// Runs only when several lasers hit this object and lr is the first of them.
            		// Each laser enters toCalc at most once, so lastIndexOf == 0 means first. lr
            		// then produces output only if tracedDoor succeeds through a door the second
            		// laser passed.
            		if ((toCalc.size() > 1) && (toCalc.lastIndexOf(lr) == 0)) {
            			for (Door d2 : toCalc.get(1).passedDoors) {
            				
            				// Cleared before each trace so prisms from an earlier door do not
            				// carry over.
            				this.traceDoorPrisms.clear();
            				if (this.tracedDoor(d2, lr)) {
            					produceOutput = true;
            					traceDoorPrisms.clear();
            					break;
            				}
            			}
            		}
	            		
	            	if ((lr.child != null) && (lr.child.type == 2)) {
	            		Prism PrismObject = (Prism) lr.child;
	            		if (!PrismObject.locked) {
		            		// Two slots marked 1 means two inputs are combined. Removing one input
		            		// kills the remaining slot and recalculates the other input laser on
		            		// its own.
		            		if (((PrismObject.slotsCheck[0] == 1) && (PrismObject.slotsCheck[1] == 1)) ||
		            			((PrismObject.slotsCheck[0] == 1) && (PrismObject.slotsCheck[2] == 1)) ||
		            			((PrismObject.slotsCheck[1] == 1) && (PrismObject.slotsCheck[2] == 1))) {
		            			
		            			int laserToKill = 0;
		            			int laserToCalc = 0;
		            			
		            			boolean doCalc = false;
		                	
		            			if (PrismObject.slots[0] == lr) {
		            				if (PrismObject.slotsCheck[1] == 1) {
		            					laserToKill = 2;
		            					laserToCalc = 1;
		            				} else {
		            					laserToKill = 1;
		            					laserToCalc = 2;
		            				}
		            				doCalc = true;
		            			} else if (PrismObject.slots[1] == lr) {
		            				if (PrismObject.slotsCheck[0] == 1) {
		            					laserToKill = 2;
		            					laserToCalc = 0;
		            				} else {
		            					laserToKill = 0;
		            					laserToCalc = 2;
		            				}
		            				doCalc = true;
		            			} else if (PrismObject.slots[2] == lr) {
		            				if (PrismObject.slotsCheck[0] == 1) {
		            					laserToKill = 1;
		            					laserToCalc = 0;
		            				} else {
		            					laserToKill = 0;
		            					laserToCalc = 1;
		            				}
		            				doCalc = true;
		            			}
		            			
		            			// Read before the slots are reset below, because the reset nulls
		            			// every slot and this reference is the only one kept to the input
		            			// laser that is recalculated.
		            			LaserInstance tempLaser = PrismObject.slots[laserToCalc];
		            			
		            			if (doCalc) {
		            				killLaserInstance(PrismObject.slots[laserToKill]);
		            				
		            				for (int x = 0; x < 3; x++) {
		            					PrismObject.slots[x] = null;
		            					PrismObject.slotsCheck[x] = 0;
		            				}
		            			}
		            			
		            			// With killOutput set, the first laser is recalculated without
		            			// output. The exception is a prism other than killOutputPrism,
		            			// which still emits.
		            			if ((toCalc.get(0) == lr) && (killOutput)) {
		            				if (this.killOutputPrism != null) {
		                    			if (PrismObject == this.killOutputPrism) {
		                    				laserCalcCollision(tempLaser, false);
		                    			} else {
		                    				laserCalcCollision(tempLaser, true);
		                    			}
		                    		} else {
		                    			laserCalcCollision(tempLaser, false);
		                    		}
                  		        } else {
                  		        	
                  		        	laserCalcCollision(tempLaser, true);
                           
                  		        }
		            		} else if ((lr == PrismObject.slots[0]) ||
		            				  (lr == PrismObject.slots[1]) ||
		            				(lr == PrismObject.slots[2])) {
		            		
		            			ArrayList<LaserInstance> lasersToKill = new ArrayList<LaserInstance>();
		            			
		            			// Slots marked 2 are collected and killed after the reset. Slots
		            			// marked 1 are only cleared.
		            			for (int x = 0; x < 3; x++) {
		            				if (PrismObject.slotsCheck[x] == 2) {
		            					lasersToKill.add(PrismObject.slots[x]);
		            				}
		            				PrismObject.slotsCheck[x] = 0;
		            				PrismObject.slots[x] = null;
		            			}
		            			
		            			for (LaserInstance l : lasersToKill) {
		            				this.killLaserInstance(l);
		            			}
		            		}
		            	}
	            	} else if ((lr.child != null) && (lr.child.type == 1)) {
	            		Mirror MirrorObject = (Mirror) lr.child;
	            		// Only the laser feeding the mirror tears down its output. Other lasers
	            		// touching it change nothing.
	            		if (lr == MirrorObject.laserIn) {
	            			killLaserInstance(MirrorObject.laserOut);
                        	MirrorObject.laserOut = null;
                        	MirrorObject.laserIn = null;
                        
                        	MirrorObject.isActive = false;
	            		}
	            	} else if ((lr.child != null) && (lr.child.type == 3)) {
   				 		Checkpoint checkObject = (Checkpoint) lr.child;
   				 		
   				 		if (checkObject.inLaser == lr) {
	   				 		checkObject.inLaser = null;
	           				// Clearing the checkpoint makes checkForVictory fail until it is lit
	           				// again.
	           				checkObject.checked = 0;
   				 		}
	            	} else if ((lr.child != null) && (lr.child.type == 4)) {
	            		Switch switchObject = (Switch) lr.child;
	            		
	            		// The switch is rechecked only when lr was the laser holding it.
	            		if (switchObject.inLaser == lr)
	            		this.checkSwitchStatus((CollisionObject) switchObject);
	            	} else if ((lr.child != null) && (lr.child.type == 6)) {
	            		Portal portalObject = (Portal) lr.child;
	            		
	            		for (CollisionObject p : this.PortalArray) {
	            			if (p != portalObject) {
	            				Portal outputPortal = (Portal) p;
	            				
	            				// Eight 45° directions map to indices 0..7. For angle 90 the
	            				// output portal's slot is (270 % 360) / 45 = 6 and the incoming
	            				// slot below is 90 / 45 = 2. The angle must be non-negative or %
	            				// yields a negative index.
	            				int laserIndex = ((int) ((lr.angle + 180) % 360) / 45);
	            				
	            				killLaserInstance(outputPortal.laser[laserIndex]);
	            				
	            				outputPortal.laser[laserIndex] = null;
	            				
	            				laserIndex = ((int) (lr.angle % 360) / 45);
	            				
	            				
	            				portalObject.laser[laserIndex] = null;
	            			}
	            		}
	            	}
            	 
	            	// Door history is dropped before recalculation so the new path records only
	            	// doors it passes now.
	            	lr.purgeCurPassedDoors();
	            
	            	if (LaserArray.contains(lr)) {
		            	// The first of several lasers uses the traced produceOutput. Every other
		            	// laser is recalculated with output.
		            	if (!((toCalc.size() > 1) && (toCalc.lastIndexOf(lr) == 0))) {
		            		laserCalcCollision(lr, true);
		            	} else {
		            		laserCalcCollision(lr, produceOutput);
		            	}
	            	}
	            }
            }
	}
	
}
