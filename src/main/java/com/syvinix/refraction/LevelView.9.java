package com.syvinix.refraction;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import java.util.ArrayList;
import java.util.Iterator;

public class LevelView extends View {

    final Activity myActivity;

    //General view setup variables.
    int levelNumPassed;
    public int gridSquareSize = 100;
    static int GRID_X_DIM = 8;
    static int GRID_Y_DIM = 10;

    private boolean rotateButtonsOn;

    int levelSector;
    private int levelNumber;

    public boolean displayMenuOverlay = false; //Decides if the screen has been tapped for subgame menu.

    public CollisionObject tempSelected = null;

    boolean canRotateAngle = true;
    long lastTouch;
    long[] lastTouchLoc = new long[2];


    float initAngleX;
    float initAngleY;

    private float rotationSensitivity;

    CollisionObject tempHolder = null;

    LaserInstance laserToAngle = null;
    LaserInstance previousLaserToAngle = null;

    private int gridXStart;
    private int gridYStart;

    //Arrays for all visible objects and calculations.
    private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();
    private ArrayList<CollisionObject> MirrorArray = new ArrayList<CollisionObject>();
    private ArrayList<CollisionObject> PrismArray = new ArrayList<CollisionObject>();
    private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();

    //Arrays for reversing object placement
    private ArrayList<CollisionObject> orderPlaceArray = new ArrayList<CollisionObject>();
    private ArrayList<CollisionObject> tempPrismStack = new ArrayList<CollisionObject>();



    //Temp object variables
    private int[] tempObjectLoc = new int[2];

    //Inventory information.
    private int maxPrism = 20;
    private int curPrism = 0;

    private int maxMirror = 20;
    private int curMirror = 0;



    //Used for rotating.
    private int angleSteps;
    private int storedAngleSlot = 1;
    private int secondStoredAngleSlot = 2;

    //Menu Overlay
    private long menuOverlayTimePassed = 0;


    DBAdapter dbadapter;
    private SharedPreferences preferences;

    int x1;
    int y1;
    int x2;
    int y2;


    public void buttonPressed(int buttonNum) {
        if (!displayMenuOverlay) {
            // With rotate buttons on and an object selected, buttons 1 and 2 rotate the object. In
            // the other branches they pick up a new prism or mirror, but only while under the
            // inventory limit.
            if (tempSelected != null && rotateButtonsOn) {
                //If a object is selected and rotateButtonsOn is true...
                if (buttonNum == 1){ //Move counter clockwise.
                    rotateOutput(1);
                }
                else if (buttonNum == 2) { //Move clockwise.
                    rotateOutput(-1);
                }
                else if (buttonNum == 3) { //Toggle lock for selected object.
                    toggleSelectedPrismLock();
                }
                else if (buttonNum == 4) { //Toggle laser clockwise to counter clockwise.
                    toggleSelectedLaser();
                }
                else if (buttonNum == 5) { //Delete selected object.
                    killCollObject(tempSelected);
                    tempSelected = null;
                }
            }
            else if (tempSelected != null) {
                //If a object is selected...
                if (buttonNum == 1 && curPrism < maxPrism) { //Place a prism
                    CollisionObject tempPrism = new Prism(0,0,0);
                    tempHolder = tempPrism;
                }
                else if (buttonNum == 2 && curMirror < maxMirror) { //Place a Mirror
                    CollisionObject tempMirror = new Mirror(0,0, 135);
                    tempHolder = tempMirror;
                }
                else if (buttonNum == 3) { //Toggle lock for selected object.
                    toggleSelectedPrismLock();
                }
                else if (buttonNum == 4) { //Toggle laser clockwise to counter clockwise.
                    toggleSelectedLaser();
                }
                else if (buttonNum == 5) { //Delete selected object.
                    killCollObject(tempSelected);
                    tempSelected = null;
                }
            }
            else {
                if (buttonNum == 1 && curPrism < maxPrism) { //Place a prism
                    CollisionObject tempPrism = new Prism(0,0,0);
                    tempHolder = tempPrism;
                }
                else if (buttonNum == 2 && curMirror < maxMirror) { //Place a Mirror
                    CollisionObject tempMirror = new Mirror(0,0, 135);
                    tempHolder = tempMirror;
                }
                else if (buttonNum == 3 && tempSelected != null) { //Toggle lock for selected object.
                    toggleSelectedPrismLock();
                }
                else if (buttonNum == 4 && tempSelected != null) { //Toggle laser clockwise to counter clockwise.
                    toggleSelectedLaser();
                }
                else if (buttonNum == 5 && tempSelected != null) { //Delete selected object.
                    killCollObject(tempSelected);
                    tempSelected = null;
                }
            }
        }
        else {
            // Quitting needs menuOverlayTimePassed over 1000.
            if (buttonNum == 1 && menuOverlayTimePassed > 1000) { //Quit to main menu.
                myActivity.finish();
            }
            else if (buttonNum == 2 || buttonNum == 3) { //Close overlay.
                toggleOverlay();
            }
            else if (buttonNum == 4) {
                // The next level loads only when this is not the last level. Level 20 also needs
                // at least 18 levels beaten in the previous sector.
                if (levelNumPassed != getResources().getInteger(R.integer.level_count)) {
                    if (levelNumber == 20) {
                        if (dbadapter.getBeatSectorLevels(levelSector - 1) >= 18) {
                            displayMenuOverlay = false;
                            loadNew();
                        }
                    }
                    else {
                        displayMenuOverlay = false;
                        loadNew();
                    }
                }
            }
        }
    }

    public void toggleSelectedPrismLock() {

        if (tempSelected != null) {
        if (tempSelected.type == 2) {
            Prism p;
            p = (Prism) tempSelected;
            if (p.locked) {
                p.locked = false;
                // Only unlocking searches the lasers again and picks a new laser to angle.
                laserSearch(tempSelected, false);
                calcLaserToAngle();
            }
            else {
                p.locked = true;
            }
        }}

    }

    public void moveTemp(int x, int y) {
        tempObjectLoc[0] = x;
        tempObjectLoc[1] = y;
    }

    public void placeTemp(int x, int y) {
        if (tempHolder != null) {
            // Dropping on a square other than the held object's own gives a held prism a fresh
            // Prism with no slot state. A mirror keeps its own.
            if (x != tempHolder.xLoc || y != tempHolder.yLoc) {
                if (tempHolder.type == 2) {
                    tempHolder = new Prism(0, 0, 0);
                }
                laserToAngle = null;
            }

            if (tempHolder.type == 2) {
                curPrism++;
                PrismArray.add(tempHolder);
                orderPlaceArray.add(tempHolder);
                if (preferences.getBoolean("Sound", true)) {
                    if(preferences.getBoolean("Sound", true)) {
                        SoundManager.playSound(3, 1);
                    }
                }
            }
            else if (tempHolder.type == 1){
                curMirror++;
                MirrorArray.add(tempHolder);
                orderPlaceArray.add(tempHolder);
                if (preferences.getBoolean("Sound", true)) {
                    if(preferences.getBoolean("Sound", true)) {
                        SoundManager.playSound(3, 1);
                    }
                }
            }

            // Positions are clamped to the 1-based grid, 1..GRID_X_DIM by 1..GRID_Y_DIM.
            if (x > GRID_X_DIM) {
                x = GRID_X_DIM;
            }
            if (y > GRID_Y_DIM) {
                y = GRID_Y_DIM;
            }
            if (y < 1) {
                y = 1;
            }
            if (x < 1) {
                x = 1;
            }

            tempHolder.xLoc = x;
            tempHolder.yLoc = y;
            // Moves the preview position off the grid.
            tempObjectLoc[0] = -100;
            tempObjectLoc[1] = -100;
            ObjectArray.add(tempHolder);

            laserSearch(tempHolder, false);
            tempSelected = tempHolder;


            calcLaserToAngle();

            tempHolder = null;
        }
    }

    private void calcLaserToAngle() {
        if (tempSelected != null) {
            if (tempSelected.type == 2) {
                Prism tempPrism;
                tempPrism = (Prism) tempSelected;
                // The first output slot, where slotsCheck is 2, becomes the laser to angle. With
                // no output, laserToAngle is left unchanged.
                for (int x = 0; x < 3; x++) {
                    if (tempPrism.slotsCheck[x] == 2) {
                        laserToAngle = tempPrism.slots[x];
                        break;
                    }
                }
            }
        }
    }

    public void killTemp() {
        tempObjectLoc[0] = -50;
        tempObjectLoc[1] = -50;
        tempHolder = null;
    }

    public void selectAt(int x, int y) {
        //A quick second tap on the selected object deletes it.
        if (System.currentTimeMillis() - lastTouch < 300 && x == lastTouchLoc[0] && y == lastTouchLoc[1] && tempSelected != null) {
            killCollObject(tempSelected);
            tempSelected = null;
        }
        else {
            //Find the object at the tapped square.
            Iterator<CollisionObject> iterator = ObjectArray.iterator();
            while (iterator.hasNext()) {
                CollisionObject object = iterator.next();
                if (object.yLoc == y && object.xLoc == x) {
                    if (object.type == 1 || object.type == 2) {
                        // A second tap on the object already selected cycles its output laser when
                        // rListPref is "0". parseInt throws if the preference is not a number.
                        if (tempSelected == object && Integer.parseInt(preferences.getString("rListPref", "0")) == 0) {
                            toggleSelectedLaser();
                        }
                        else {
                            tempSelected = object;
                            calcLaserToAngle();
                        }
                    }
                    else {
                        laserToAngle = null;
                        tempSelected = null;
                    }
                    // Only the first object found on the square is handled.
                    return;
                }
            }
        }
    }

    private void toggleSelectedLaser() {
        if (tempSelected != null) {
            if (tempSelected.type == 2) {
                Prism tempSelectedPrism;
                tempSelectedPrism = (Prism) tempSelected;
                int outputCount = 0;

                for (int x = 0; x < 3; x++) {
                    if (tempSelectedPrism.slotsCheck[x] == 2) {
                        outputCount++;
                    }
                }

                // With one output that output is chosen, and with two the one not currently
                // chosen. With zero or three outputs nothing changes.
                if (outputCount == 1) {
                    for (int x = 0; x < 3; x++) {
                        if (tempSelectedPrism.slotsCheck[x] == 2) {
                            laserToAngle = tempSelectedPrism.slots[x];
                        }
                    }
                }
                else if (outputCount == 2) {
                    for (int x = 0; x < 3; x++) {
                        if (tempSelectedPrism.slotsCheck[x] == 2 && laserToAngle != tempSelectedPrism.slots[x]) {
                            laserToAngle = tempSelectedPrism.slots[x];
                            return;
                        }
                    }
                }
            }
        }

    }

    /**
     * Picks up the selection to be placed again. Its prism slots or mirror links are cleared so it
     * starts with no lasers attached.
     */
    public void moveSelectTemp() {
        if (tempSelected != null) {
            tempHolder = tempSelected;
            killCollObject(tempSelected);
            tempSelected = null;

            if (tempHolder.type == 2) {
                Prism tempHolderPrism;
                tempHolderPrism = (Prism) tempHolder;

                for (int x = 0; x < 3; x++) {
                    tempHolderPrism.slots[x] = null;
                    tempHolderPrism.slotsCheck[x] = 0;
                }
            }
            else if (tempHolder.type == 1) {
                Mirror tempHolderMirror;
                tempHolderMirror = (Mirror) tempHolder;
                tempHolderMirror.isActive = false;
                tempHolderMirror.laserIn = null;
                tempHolderMirror.laserOut = null;
            }


        }
    }

    public boolean isNearSelected(int x, int y) {
        if(tempSelected != null) {
            // True for the eight squares around the selection, not the selected square itself. For
            // a selection at (4,5) that is (3,4) to (5,6) without (4,5).
            if ((x == tempSelected.xLoc + 1 || x == tempSelected.xLoc - 1 || x == tempSelected.xLoc)
                    && (y == tempSelected.yLoc + 1 || y == tempSelected.yLoc - 1 || y == tempSelected.yLoc)
                    && (y != tempSelected.yLoc || x != tempSelected.xLoc)) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public void angleSetCoor(float x, float y) {
        // A grid cell's centre is at xLoc * gridSquareSize + gridXStart - gridSquareSize / 2.
        // Cells start at 1, so with size 100 and start 20, cell 3 is centred at 270.
        int getObjectInMiddleX = gridXStart - gridSquareSize / 2;
        int getObjectInMiddleY = gridYStart - gridSquareSize / 2;
        initAngleX = x;
        initAngleY = y;

        if (tempSelected != null) {
            if (tempSelected.type == 2) {
                Prism PrismObject;
                PrismObject = (Prism) tempSelected;

                ArrayList<LaserInstance> outputLasers = new ArrayList<LaserInstance>();
                int numOutputLasers = 0;

                for (int i = 0; i < 3; i++) {
                    if (PrismObject.slotsCheck[i] == 2) {
                        outputLasers.add(PrismObject.slots[i]);
                        numOutputLasers++;
                    }
                }

                if (numOutputLasers == 1) {
                    laserToAngle = outputLasers.get(0);
                }
                else if (numOutputLasers == 2) {
                    //Touch point relative to the selected object.
                    double x2 = x - ((tempSelected.xLoc) * gridSquareSize + getObjectInMiddleX);
                    double y2 = -1 * (y - ((tempSelected.yLoc) * gridSquareSize + getObjectInMiddleY));

                    double distance = 0;

                    for(LaserInstance i: outputLasers) {
                        if(i!= null) {
                            // Each output's end point is taken relative to the prism. acos of the
                            // normalised dot product gives the angle between it and the touch,
                            // from 0 to 180. A smaller angle means the touch lies closer to that
                            // laser.
                            double x1 = (i.endX * gridSquareSize) + 1 - gridSquareSize / 2 - ((tempSelected.xLoc) * gridSquareSize + getObjectInMiddleX);
                            double y1 = ((i.endY * gridSquareSize) + 1 - gridSquareSize / 2 - ((tempSelected.yLoc) * gridSquareSize + getObjectInMiddleY)) * -1;

                            double angle = Math.acos(((x1 * x2) + (y1 * y2)) / (Math.sqrt(x1 * x1 + y1 * y1) * Math.sqrt(x2 * x2 + y2 * y2)));
                            angle = (180 * angle / Math.PI);

                            if(distance != 0) {
                                if(Math.abs(angle) < distance) {
                                    laserToAngle = i;
                                }
                            }
                            else {
                                distance = Math.abs(angle);
                                laserToAngle = i;
                            }
                        }
                    }
                }
                // Picks which row of storedAngles the dragged laser writes to, and the other laser
                // takes the other row.
                if(laserToAngle != null) {
                    if (laserToAngle.angle == PrismObject.storedAngles[1][0]) {
                        storedAngleSlot = 1;
                        secondStoredAngleSlot = 2;
                    } else {
                        storedAngleSlot = 2;
                        secondStoredAngleSlot = 1;
                    }
                }
            }
        }
    }

    public void rotateAngle(float x, float y) {
        int getObjectInMiddleX = gridXStart - gridSquareSize / 2;
        int getObjectInMiddleY = gridYStart - gridSquareSize / 2;

        if (tempSelected != null) {
            //previous touch location
            double x1 = initAngleX - ((tempSelected.xLoc) * gridSquareSize + getObjectInMiddleX);
            double y1 = -1 * (initAngleY - ((tempSelected.yLoc) * gridSquareSize + getObjectInMiddleY));

            //new location
            double x2 = x - ((tempSelected.xLoc) * gridSquareSize + getObjectInMiddleX);
            double y2 = -1 * (y - ((tempSelected.yLoc) * gridSquareSize + getObjectInMiddleY));

            // The difference of the two touch bearings is the drag angle around the object's
            // centre, positive for a clockwise drag because y is flipped to point up. It can fall
            // anywhere in (-360, 360), so it is folded back. For example, going from 170 to -170
            // gives 340, which becomes -20 and not a near full turn.
            double angle = Math.atan2(y1, x1) - Math.atan2(y2, x2);
            angle = (180 * angle / Math.PI);

            if (angle < -135) {
                angle += 360;
            }
            if (angle > 135) {
                angle -= 360;
            }

            if (tempSelected.type == 1 && canRotateAngle) {
                double nextStep;
                nextStep = -22.5;
                Mirror tempMirror = (Mirror) tempSelected;

                ArrayList<Prism> tempParentPrisms = new ArrayList<Prism>();

                // The parent prisms of lasers that end on this mirror are held in tempPrismStack
                // only while this step runs.
                for (LaserInstance l : LaserArray) {
                    if (l.child == tempMirror) {
                        tempParentPrisms = l.parentPrisms;
                        tempPrismStack.addAll(tempParentPrisms);
                    }
                }

                // A step fires only once the drag passes 22.5 divided by rotationSensitivity
                // degrees, or 11.25 at a sensitivity of 2. A sensitivity of 0 makes the threshold
                // infinite, so the mirror never turns. A clockwise drag gives a -22.5 step and a
                // counter clockwise drag gives +22.5.
                if (Math.abs(angle) > Math.abs(nextStep / rotationSensitivity)) {
                    if (angle < 0) {
                        nextStep *= -1;
                    }

                    int xLoc = tempMirror.xLoc;
                    int yLoc = tempMirror.yLoc;
                    double oldAngle = tempMirror.angle;


                    // The reference point moves only when a step fires, so small drags add up
                    // until they pass the threshold.
                    initAngleX = x;
                    initAngleY = y;

                    killCollObject(tempMirror);

                    // Turning a mirror replaces it with a new one at the same square. It is
                    // counted here because it does not go through placeTemp, where placed objects
                    // are otherwise counted.
                    tempSelected = newMirror(xLoc, yLoc, CalcTools.angleCorrect(oldAngle + nextStep));
                    curMirror++;

                    if (preferences.getBoolean("Sound", true)) {
                        SoundManager.playSound(1, 1);
                    }
                }

                if (tempParentPrisms.size() != 0) {
                    tempPrismStack.removeAll(tempParentPrisms);
                }
            } else if (tempSelected.type == 2 && laserToAngle != null && canRotateAngle) {
                //is a Prism and there is a laser to angle.
                double nextStep;
                nextStep = -45.0;
                Prism tempPrism;
                tempPrism = (Prism) tempSelected;


                if (Math.abs(angle) > Math.abs(nextStep / rotationSensitivity)) {
                    //Step the chosen output laser, unless it would land on another laser of this prism.

                    if (angle < 0) {
                        nextStep *= -1;
                    }

                    int xLoc = tempPrism.xLoc;
                    int yLoc = tempPrism.yLoc;
                    double oldAngle = laserToAngle.angle;
                    int color = laserToAngle.getColor();
                    int slot = 3;
                    boolean validAngle = true;

                    initAngleX = x;
                    initAngleY = y;

                    for (int i = 0; i < 3; i++) {
                        //Outputs
                        if (tempPrism.slotsCheck[i] == 2) {
                            if (tempPrism.slots[i] == laserToAngle) {
                                //Tells which original slot we passed. Note: this is gathering the laser to edit.
                                slot = i;
                            } else if (CalcTools.angleCorrect(angleSteps * nextStep + oldAngle) == tempPrism.slots[i].angle) {
                                validAngle = false;
                            }
                        }
                        //Inputs
                        else if (tempPrism.slotsCheck[i] == 1) {
                            // An output may not point back along an input, meaning at the input's
                            // angle plus 180.
                            if (CalcTools.angleCorrect(angleSteps * nextStep + oldAngle) == CalcTools.angleCorrect(tempPrism.slots[i].angle + 180)) {
                                validAngle = false;
                            }
                        }
                    }

                    // slot stays 3 when laserToAngle is not one of this prism's outputs, and then
                    // nothing changes.
                    if (slot != 3 && tempPrism.slotsCheck[0] != 0) {
                        if (validAngle) {
                            tempPrismStack.add(tempPrism);
                            LaserInstance laserToKill = laserToAngle;

                            if (preferences.getBoolean("Sound", true)) {
                                SoundManager.playSound(1, 1);
                            }

                            // With two inputs the prism has a single output, kept in
                            // storedSingleAngle. Otherwise both outputs are written to
                            // storedAngles, with the rotated one in storedAngleSlot and the other
                            // one in secondStoredAngleSlot. Angles are truncated to int.
                            if ((tempPrism.slotsCheck[0] == 1 && tempPrism.slotsCheck[1] == 1) || (tempPrism.slotsCheck[0] == 1 && tempPrism.slotsCheck[2] == 1) || (tempPrism.slotsCheck[1] == 1 && tempPrism.slotsCheck[2] == 1)) {
                                tempPrism.storedSingleAngle = (int) CalcTools.angleCorrect(angleSteps * nextStep + oldAngle);
                            } else {
                                tempPrism.storedAngles[storedAngleSlot][0] = (int) CalcTools.angleCorrect(angleSteps * nextStep + oldAngle);
                                tempPrism.storedAngles[storedAngleSlot][1] = color;

                                if (slot == 0) {
                                    if (tempPrism.slotsCheck[1] == 2) {
                                        tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[1].getColor();
                                        tempPrism.storedAngles[secondStoredAngleSlot][0] = (int) tempPrism.slots[1].angle;
                                    } else if (tempPrism.slotsCheck[2] == 2) {
                                        tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[2].getColor();
                                        tempPrism.storedAngles[secondStoredAngleSlot][0] = (int) tempPrism.slots[2].angle;
                                    }
                                } else if (slot == 1) {
                                    if (tempPrism.slotsCheck[0] == 2) {
                                        tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[0].getColor();
                                        tempPrism.storedAngles[secondStoredAngleSlot][0] = (int) tempPrism.slots[0].angle;
                                    } else if (tempPrism.slotsCheck[2] == 2) {
                                        tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[2].getColor();
                                        tempPrism.storedAngles[secondStoredAngleSlot][0] = (int) tempPrism.slots[2].angle;
                                    }
                                } else if (slot == 2) {
                                    if (tempPrism.slotsCheck[0] == 2) {
                                        tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[0].getColor();
                                        tempPrism.storedAngles[secondStoredAngleSlot][0] = (int) tempPrism.slots[0].angle;
                                    } else if (tempPrism.slotsCheck[1] == 2) {
                                        tempPrism.storedAngles[secondStoredAngleSlot][1] = tempPrism.slots[1].getColor();
                                        tempPrism.storedAngles[secondStoredAngleSlot][0] = (int) tempPrism.slots[1].angle;
                                    }
                                }
                            }

                            // The new laser takes the doors passed upstream of the prism but not
                            // the doors the old laser passed itself. The ArrayList clones are
                            // shallow copies, so the lists of the old laser are not shared when it
                            // is killed.
                            ArrayList<Door> newDoorPassed = (ArrayList<Door>) laserToAngle.passedDoors.clone();
                            newDoorPassed.removeAll(laserToAngle.induvidualPassedDoors);

                            LaserInstance tempLaser = new LaserInstance(xLoc, yLoc, CalcTools.angleCorrect(angleSteps * nextStep + oldAngle), color, (ArrayList<Prism>) laserToAngle.parentPrisms.clone(), newDoorPassed);
                            LaserArray.add(tempLaser);

                            // The replacement is put in the slot and its collisions are worked out
                            // before the old laser is killed. laserToKill keeps the old reference,
                            // because laserToAngle is pointed at the new laser first.
                            tempPrism.slots[slot] = tempLaser;
                            laserCalcCollision(tempLaser, true);
                            laserToAngle = tempPrism.slots[slot];
                            previousLaserToAngle = laserToAngle;

                            killLaserInstance(laserToKill);

                            // Reset after a success so the next rotation starts again one step
                            // away.
                            angleSteps = 1;
                            tempPrismStack.remove(tempPrism);
                        }
                        else {
                            angleSteps++;
                        }
                    }
                }
            }
        }
    }
}
