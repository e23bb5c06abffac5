package com.syvinix.refraction;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;
import java.util.ArrayList;

public class LevelView extends View
{
	/*To allow shared preferences access from anywhere in this class.*/
	private SharedPreferences preferences;
	/*To allow database access from anywhere in this class.*/
	DBAdapter dbadapter;
	
	/*bitmap resources*/
	private Bitmap rotate_right, rotate_left, toggle, prism,questionMark,
	deleteButton, mirrorButton, prismButton;
	private Bitmap[] prismLockButton, doors;

	/*Whether the selected object may currently be rotated.*/
	boolean canRotateAngle = true;

	/*Boolean telling whether game is in landscape mode or not.*/
	private boolean landscapeMode;

	/*Which orientation the game is currently in.*/
	int currentOrientation;

	/*Whether the level was beaten earlier.*/
	private boolean alreadyBeat = false;
	/*Whether the level has been beaten.*/
	boolean levelBeaten;
	/*Whether it is only showing solution, or if new solution has been stored.*/
	private boolean viewSolutionOnly;

	/*numbers correspoding to number of prisms and mirrors placed.*/
	private int curPrism = 0, curMirror = 0;

	/*Location of the last touch. 
	 *[0]--> x 
	 *[1]--> y*/
	long[] lastTouchLoc= new long[2];

	/*The LevelID of the level being played.*/
	int levelNumPassed, 
	/*The SolutionID of the solution currently stored.*/
	solutionID;

	/*  "laserToAngle" is the prism output laser currently being rotated,
	 * and "previousLaserToAngle" is the laser that was last rotated.
	 */
	LaserInstance laserToAngle = null, previousLaserToAngle = null;


	/*The currently selected mirror or prism.*/
	public CollisionObject tempSelected = null;

	/*All of the arrays covering all of the laser lists, mirrors, prisms ect. */
	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
	private ArrayList<CollisionObject> MirrorArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> CheckpointArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> SwitchArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> DoorArray = new ArrayList<CollisionObject>();
	private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();	

	//Used in creating a string containing the solution order for storage.
	private ArrayList<CollisionObject> orderPlaceArray = new ArrayList<CollisionObject>();

	/**
	 * If tempSelected is a mirror, rotates the selected mirror by 22.5 degrees
	 * in the direction requested and increments curMirror.
	 * 
	 * If tempSelected is a prism, rotates the output laserToAngle of the
	 * selected prism by 45 degrees in the direction requested, skipping
	 * angles that would lie on an input or on another output.
	 * The new angle is stored in the prism, and the collision of the laser
	 * created by this rotation is calculated.
	 * @param direction {@link int} representing direction of rotation.
	 */
	private void rotateOutput(int direction)
	{
		double nextStep;
		int xLoc, yLoc, outputCount;
		if(tempSelected.type == 1 && canRotateAngle)
		{
			// A mirror turns 22.5 degrees per press. Each press counts as a move in curMirror,
			// which is stored with the solution.
			nextStep = 22.5*direction;
			Mirror tempMirror = (Mirror)tempSelected;

			xLoc = tempMirror.xLoc;
			yLoc = tempMirror.yLoc;
			double newAngle = tempMirror.angle;

			// The mirror is replaced by a new one at the same spot rather than changed in place.
			// tempSelected must be set to the replacement, or it would still point at the removed
			// mirror.
			killCollObject(tempMirror);
			tempSelected = newMirror(xLoc, yLoc, CalcTools.angleCorrect(newAngle+nextStep));
			curMirror++;
			if(preferences.getBoolean("Sound", true))
			{
				SoundManager.playSound(1, 1);
			}
		}
		//Prism
		else if(tempSelected.type == 2 && laserToAngle != null && canRotateAngle)
		{

			//If there is not a laser active, rotating prism is not allowed
			nextStep = 45*direction;
			Prism tempPrism = (Prism) tempSelected;
			boolean validAngle=true;
			xLoc = tempPrism.xLoc;
			yLoc = tempPrism.yLoc;
			int color = laserToAngle.getColor();
			double newAngle, oldAngle = laserToAngle.angle;
			LaserInstance killThisLaser = laserToAngle;
			// The new laser inherits this laser's parent prisms and the doors it passed through,
			// minus the doors only this laser passed. The lists are cloned so that killing the old
			// laser later does not empty them.
			ArrayList<Prism> tempArrayPrism = (ArrayList<Prism>) laserToAngle.parentPrisms.clone();
			ArrayList<Door> tempArrayDoor = (ArrayList<Door>) laserToAngle.passedDoors.clone();
			tempArrayDoor.removeAll(laserToAngle.induvidualPassedDoors);
			newAngle = CalcTools.angleCorrect(oldAngle+nextStep);

			outputCount = 0;
			int otherCurSlot = 0;
			int curSlot = 0;



			//Adding and finding valid slots
			for(int i = 0; i < 3; i++)
			{
				if(tempPrism.slotsCheck[i] == 2)
				{
					if(tempPrism.slots[i] == laserToAngle)
					{
						curSlot = i;
					}
					else
					{
						otherCurSlot = i;
					}
					outputCount++;
				}
			}
			// Keep stepping while the candidate angle lies on a slot in use. An input blocks the
			// angle opposite its incoming laser. For example, an input arriving at 315 blocks 135,
			// so turning from 90 in direction 1 skips 135 and lands on 180.
			while(validAngle)
			{
				validAngle = false;
				//Checking all valid inputs for collisions
				for(int x = 0; x < 3; x++)
				{
					if(tempPrism.slotsCheck[x] == 1)
					{
						//In an input
						if(tempPrism.slots[x].angle == CalcTools.angleCorrect(newAngle+180))
						{
							//A collision with a piped in laser
							validAngle = true;
						}

					}
					else if(tempPrism.slotsCheck[x] == 2)
					{
						//In an output
						if(tempPrism.slots[x].angle == newAngle)
						{
							validAngle = true;	
						}
					}
				}
				if(validAngle)
				{
					newAngle = CalcTools.angleCorrect(newAngle+nextStep);
				}
			}
			// With one output, only the single stored angle is kept. With two, a pair of [angle,
			// color] rows 1 and 2 is kept.
			if(outputCount == 1)
			{
				tempPrism.storedSingleAngle = (int) newAngle;
			}
			else if(outputCount == 2)
			{
				// 361 marks an unused row. Use the row that is unused or that holds this laser's
				// old angle and color. The other row is rewritten with the other output's current
				// angle and color, so both rows stay in step.
				if(tempPrism.storedAngles[1][0] == 361 || (oldAngle == tempPrism.storedAngles[1][0] && color == tempPrism.storedAngles[1][1]))
				{
					tempPrism.storedAngles[1][0] = (int) newAngle;
					tempPrism.storedAngles[1][1] = color;

					tempPrism.storedAngles[2][0] = (int)tempPrism.slots[otherCurSlot].angle;
					tempPrism.storedAngles[2][1] = tempPrism.slots[otherCurSlot].getColor();

				}
				else if(tempPrism.storedAngles[2][0] == 361 || (oldAngle == tempPrism.storedAngles[2][0] && color == tempPrism.storedAngles[2][1]))
				{
					tempPrism.storedAngles[2][0] = (int) newAngle;
					tempPrism.storedAngles[2][1] = color;

					tempPrism.storedAngles[1][0] = (int)tempPrism.slots[otherCurSlot].angle;
					tempPrism.storedAngles[1][1] = tempPrism.slots[otherCurSlot].getColor();
				}
			}
			// The new laser is put into the prism's slot before its collisions are computed. The
			// old laser is killed only afterwards, using the reference saved before the changes.
			LaserInstance newLaser = new LaserInstance(xLoc, yLoc, newAngle, color, tempArrayPrism, tempArrayDoor);
			LaserArray.add(newLaser);

			tempPrism.slots[curSlot] = newLaser;
			laserCalcCollision(newLaser, true);

			laserToAngle = tempPrism.slots[curSlot];
			previousLaserToAngle = laserToAngle;
			killLaserInstance(killThisLaser);
			if(preferences.getBoolean("Sound", true))
			{
				SoundManager.playSound(1, 1);
			}

		}
	}

	/**
	 * Calculates and returns the total distance of all active lasers as ints.
	 * Rounds the result to the nearest integer.
	 * Used with data base storage.
	 * @return {@link int}
	 */
	private int laserDistance()
	{
		int distanceI;
		double distanceD = 0;
		for(LaserInstance l: LaserArray)
		{
			// Each laser counts its straight length from start to end. A segment 3 across and 4
			// down adds 5.
			distanceD += Math.sqrt(Math.pow((l.startX - l.endX),2) +
					Math.pow((l.startY - l.endY),2));
		}
		// Rounded once over the total. For example, 10.4 + 5.3 gives 15.7, which is stored as 16.
		distanceI = (int) Math.round(distanceD);
		return distanceI;
	}

	/**
	 * Checks whether a switch is on or off.
	 * If a laser that terminates at the
	 * switch is the same color, it is on, and the switch is toggled on.
	 * If not, the switch is off.
	 * @param object {@link Switch} being checked.
	 */
	public void checkSwitchStatus(CollisionObject object)
	{
		boolean intersect = false;
		Switch s = (Switch) object;
		// A locked switch is never changed here. An unlocked one is on only while a laser of its
		// own color ends on it, and the first match wins.
		if(s.isUnlocked())
		{
			for(LaserInstance l: LaserArray)
			{
				if(l.child == s)
				{
					if(l.getColor() == s.getColor())
					{
						toggleSwitchOn(s,l);
						intersect = true;
						break;
					}
				}
			}
			if(!intersect)
			{
				toggleSwitchOff(s);
			}
		}
	}

	/**
	 * Toggles on switch s, passes on laser l.
	 * @param s {@link Switch} being toggled.
	 * @param l {@link LaserInstance} used in toggling.
	 */
	private void toggleSwitchOn(Switch s, LaserInstance l)
	{
		if(s.isUnlocked())
		{
			s.toggleOn(l);
			openDoorsOfColor(s.getColor());
		}
	}
	
	/**
	 * Toggles on switch s.
	 * @param s {@link Switch} being toggled.
	 */
	private void toggleSwitchOn(Switch s)
	{
		if(s.isUnlocked())
		{
			s.toggleOn();
			openDoorsOfColor(s.getColor());
		}
	}
	
	/**
	 * Toggles switch s to the off setting.
	 * @param s {@link Switch} being toggled.
	 */
	private void toggleSwitchOff(Switch s)
	{
		if(s.isUnlocked())
		{
			s.toggleOff();
			closeDoorsOfColor(s.getColor());
		}
	}
	
	/**
	 * Toggles all doors of color 'color' from closed to open.
	 * @param color {@link int} of color of doors to toggle.
	 */
	private void openDoorsOfColor(int color)
	{
		for(CollisionObject object: DoorArray)
		{
			Door d = (Door) object;
			if(d.getColor() == color)
			{
				toggleDoorOpen(d);
			}
		}
	}
	
	/**
	 * Toggles all doors of color 'color' from open to closed.
	 * @param color {@link int} of color of doors to toggle.
	 */
	private void closeDoorsOfColor(int color)
	{
		for(CollisionObject object: DoorArray)
		{
			Door d = (Door) object;
			if(d.getColor() == color)
			{
				toggleDoorClosed(d);
			}
		}
	}
	
	/**
	 * Toggles door d from close to open.
	 * Removes the door from the {@link ObjectArray}.
	 * Recalculates the collisions of the input laser.
	 * @param d {@link Door} being toggled open.
	 */
	private void toggleDoorOpen(Door d)
	{
		if(d.isUnlocked())
		{
			// Taking the door out of ObjectArray lets lasers pass it. The laser that was stopped
			// at the door is then traced again.
			ObjectArray.remove(d);
			d.setOpenTo(true);
			if(d.inLaser != null)
			{
				laserCalcCollision(d.inLaser,false);
			}
		}
	}
	
	/**
	 * Toggles door d from open to closed.
	 * Adds the door back to {@link ObjectArray}.
	 * Removes a prism or mirror placed at the door's location (if any)
	 * and recalculates the lasers hitting the door.
	 * @param d {@link Door} being toggled closed.
	 */
	private void toggleDoorClosed(Door d)
	{
		if(d.isUnlocked())
		{
			boolean killPrism = false;
			CollisionObject tempObject = new Dummy();
			// The door goes back into ObjectArray before anything is traced, so lasers stop at it
			// again.
			ObjectArray.add(d);
			d.setOpenTo(false);
			// At most one placed object is removed from the door's spot. Prisms are checked before
			// mirrors.
			for(CollisionObject o: PrismArray)
			{
				if(o.xLoc == d.xLoc && o.yLoc == d.yLoc)
				{
					tempObject = o;
					killPrism = true;
					break;
				}
			}
			if(!killPrism)
			{
				for(CollisionObject o: MirrorArray)
				{
					if(o.xLoc == d.xLoc && o.yLoc == d.yLoc)
					{							
						tempObject = o;
						killPrism = true;
						break;
					}
				}
			}
			if(killPrism)
			{
				killCollObject(tempObject);
				// Clear the selection so it does not keep a removed object.
				if(tempSelected == tempObject)
				{
					tempSelected = null;
				}
			}
			laserSearch(d,false);
		}
	}

	/**
	 * Activates reactor r to color 'color' and fires a laser from it.
	 * @param r {@link Emitter} being changed to color 'color'
	 * @param color {@link int} representing color which r is changed to. 
	 */
	private void activateReactor(Emitter r,int color)
	{
		r.color = color;
		// A reactor's laser starts with no parent prisms and no passed doors.
		LaserInstance tempLaser = new LaserInstance(r.xLoc, r.yLoc, r.angle,
				r.color, new ArrayList<Prism> (), new ArrayList<Door> ());
		LaserArray.add(tempLaser);
		laserCalcCollision(tempLaser,true);
	}

	/**
	 * Checks whether the user has color blindness on,
	 * and if so, then finds the object pressed by the user.
	 * If an object is found, the color of the object is Toasted
	 * to the user.
	 * If no object is found, the color of a laser passing through
	 * the touched location is Toasted instead.
	 */
	public void promptColorBlind()
	{
		if(preferences.getBoolean("longPressDesc", false))
		{	
			Toast identify;
			CollisionObject tempObject = null;
			boolean killPrism = false;
			// Objects are matched by exact position, looking at doors, then switches, then
			// checkpoints. The first hit wins.
			for(CollisionObject o: DoorArray)
			{
				if(o.xLoc == lastTouchLoc[0] && o.yLoc == lastTouchLoc[1])
				{							
					tempObject = o;
					killPrism = true;
					break;
				}
			}
			if(!killPrism)
			{
				for(CollisionObject o: SwitchArray)
				{
					if(o.xLoc == lastTouchLoc[0] && o.yLoc == lastTouchLoc[1])
					{							
						tempObject = o;
						killPrism = true;
						break;
					}
				}
			}
			if(!killPrism)
			{
				for(CollisionObject o: CheckpointArray)
				{
					if(o.xLoc == lastTouchLoc[0] && o.yLoc == lastTouchLoc[1])
					{							
						tempObject = o;
						killPrism = true;
						break;
					}
				}
			}
			//If the laser is not on an object.
			int cX, cY;
			cX = (int) lastTouchLoc[0]; cY = (int) lastTouchLoc[1];
			int endX, endY;
			int lSlope;
			LaserInstance displayLaser = null;
			if(tempObject == null)
			{
				for(LaserInstance l: LaserArray)
				{
					if(l.endX != -1)
					{
						endX = (int) l.endX;
					}
					if(l.endY != -1)
					{
						endY = (int) l.endY;
					}

					endX = (int) l.endX; endY = (int) l.endY;	
					// Vertical lasers take the else branch, which avoids dividing by zero.
					if(l.startX != l.endX)
					{
						// The y difference is negated, turning screen y (down) into math y (up).
						// Integer division truncates the slope, so a 45 degree laser gives 1 or
						// -1.
						lSlope = (((-1*(endY - l.startY))/(endX - l.startX)));

						//Defines bounds and checks if point in bounds of line.
						if((cY - l.startY)*-1 == (cX - l.startX)*lSlope)
						{
							// The touch must also lie between the laser's endpoints, not just on
							// its extended line.
							if(CalcTools.inBetween(cX, l.startX, endX) && CalcTools.inBetween(cY, l.startY, endY))
							{
								displayLaser = l;
								break;
							}
						}
					}
					else
					{

						if(cX == l.startX)
						{
							if(CalcTools.inBetween(cY, l.startY, endY))
							{
								displayLaser = l;
								break;
							}
						}
					}
				}
			}
			if(tempObject != null)
			{
				if(tempObject.type == 5)
				{
					Door d = (Door) tempObject;
					identify = Toast.makeText(this.getContext(), CalcTools.colorMap(d.getColor())+" Door", Toast.LENGTH_SHORT);
					identify.show();
				}
				else if(tempObject.type == 4)
				{
					Switch s = (Switch) tempObject;
					identify = Toast.makeText(this.getContext(), CalcTools.colorMap(s.getColor())+" Switch", Toast.LENGTH_SHORT);
					identify.show();
				}
				else if(tempObject.type == 3)
				{
					Checkpoint c = (Checkpoint) tempObject;
					identify = Toast.makeText(this.getContext(), CalcTools.colorMap(c.color)+" Checkpoint", Toast.LENGTH_SHORT);
					identify.show();
				}
			}
			else if(displayLaser != null)
			{
				identify = Toast.makeText(this.getContext(), CalcTools.colorMap(displayLaser.getColor())+" Laser", Toast.LENGTH_SHORT);
				identify.show();
			}			
		}
	}

	/**
	 * Unless only a solution is being viewed, stores the placed prisms
	 * (with their output colors and angles) and mirrors, in the order
	 * they were placed, as a String in the database.
	 */
	public void storeSolution()
	{
		// When only viewing a stored solution, nothing is written back.
		if(!this.viewSolutionOnly)
		{
			String solutionString = "";
			for(CollisionObject c: orderPlaceArray)
			{
				// Each prism is written as "0,x,y" followed by ",color,angle" for each filled
				// output. Each mirror is written as "1,x,y,angle". Every entry ends with ";".
				// Entries keep placement order.
				if(c.type == 2)
				{

					Prism p = (Prism) c;
					solutionString = solutionString+
							"0"+","+p.xLoc+","+p.yLoc;
					for(int i = 0; i < 3; i++)
					{
						if(p.slotsCheck[i] == 2 && p.slots[i] != null)
						{
							solutionString = solutionString+","+p.slots[i].getColor()+","+p.slots[i].angle;
						}
					}
				}
				else if(c.type == 1)
				{
					Mirror m = (Mirror) c; 
					solutionString = solutionString+"1"+
							","+m.xLoc+","+m.yLoc+","+m.angle;
				}
				solutionString = solutionString+";";
			}

			int isLevelbeat;
			// A level stays marked beaten once it was beaten before, even if the current layout
			// does not beat it.
			if(levelBeaten || alreadyBeat)
				isLevelbeat = 1;
			else
				isLevelbeat = 0;
			// The move count stored is curMirror + curPrism.
			dbadapter.setSolution(solutionString, solutionID, levelNumPassed, curMirror+curPrism, laserDistance(), isLevelbeat);
		}
	}

	/**
	 * Rotates all of the icons, based on the new requested orientation.
	 * @param newOrientation
	 */
	public void setOrientation(int newOrientation)
	{
		if(newOrientation!=currentOrientation) {

			// Rotate all of the button icons.
			if(landscapeMode) {
				// The turn is relative to the current orientation. Going from 1 to 3 passes 2 to
				// rotateBitmap.
				int rotateAmount = newOrientation - currentOrientation;
				rotate_right = CalcTools.rotateBitmap(rotateAmount, rotate_right);
				rotate_left = CalcTools.rotateBitmap(rotateAmount, rotate_left);
				toggle = CalcTools.rotateBitmap(rotateAmount, toggle);
				questionMark = CalcTools.rotateBitmap(rotateAmount, questionMark);
				deleteButton = CalcTools.rotateBitmap(rotateAmount, deleteButton);
				prismButton = CalcTools.rotateBitmap(rotateAmount, prismButton);
				mirrorButton = CalcTools.rotateBitmap(rotateAmount, mirrorButton);
				prismLockButton[0] = CalcTools.rotateBitmap(rotateAmount, prismLockButton[0]);
				prismLockButton[1] = CalcTools.rotateBitmap(rotateAmount, prismLockButton[1]);

				this.currentOrientation = newOrientation;
			}

		}

	}

}
