package com.syvinix.refraction;
import android.view.View;
import java.util.ArrayList;

public class LevelView extends View {
    /**
     * Grows as lasers spawn children during tracing.
     */
    private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();

    /**
     * One list per kind of level object. ObjectArray is what stops a ray, and doors count as
     * blocking only while listed in it.
     */
    private ArrayList<CollisionObject> SwitchArray = new ArrayList<CollisionObject>();
    private ArrayList<CollisionObject> DoorArray = new ArrayList<CollisionObject>();
    private ArrayList<CollisionObject> WallArray = new ArrayList<CollisionObject>();
    private ArrayList<CollisionObject> PortalArray = new ArrayList<CollisionObject>();
    private ArrayList<CollisionObject> ObjectArray = new ArrayList<CollisionObject>();

    private ArrayList<CollisionObject> traceDoorPrisms = new ArrayList<CollisionObject>();


	private ArrayList<CollisionObject> tempPrismStack = new ArrayList<CollisionObject>();

	private boolean alreadyBeat = false;

    /**
     * The ray bounds are derived from these on every trace.
     */
    static int GRID_X_DIM = 8;
    static int GRID_Y_DIM = 10;

    /**
     * Traces one laser from its start cell in 45-degree grid steps, records where it stops and
     * what it struck, then reacts to that object, recursing into every laser it spawns.
     * produceOutput only matters in the prism split paths.
     */
    private void laserCalcCollision(LaserInstance tempLaser, boolean produceOutput) {
        //if the laser is null, escape the method
        if (tempLaser == null){
            return;
        }
        // Drops the doors this laser recorded in a previous trace, leaving the ones inherited from
        // its parents, so re-tracing does not count a door twice.
        tempLaser.passedDoors.removeAll(tempLaser.induvidualPassedDoors);
        CollisionObject current_child = null;
        if (tempLaser.child != null) {
            current_child = tempLaser.child;
        }
        // Cleared here and set again below only when the struck object takes the laser.
        tempLaser.hasChild = false;
        tempLaser.endMod = false;

        double localAngle = tempLaser.angle;

        //grid for pathfinding
        int xInc; int yInc;
        int xCap = -1; int yCap = -1;
        int xCur; int yCur;
        int startX = tempLaser.startX; int startY = tempLaser.startY;
        int color = tempLaser.getColor();

        // Angles map to grid steps with y growing downward, so 90 moves up. Any angle other than
        // these exact eight values falls back to heading along +x.
        if (localAngle == 0) {
            xInc = 1; yInc = 0;
        } else if (localAngle == 45) {
            xInc = 1; yInc = -1;
        } else if (localAngle == 90) {
            xInc = 0; yInc = -1;
        } else if (localAngle == 135) {
            xInc = -1; yInc = -1;
        } else if (localAngle == 180) {
            xInc = -1; yInc = 0;
        } else if (localAngle == 225) {
            xInc = -1; yInc = 1;
        } else if (localAngle == 270) {
            xInc = 0; yInc = 1;
        } else if (localAngle == 315) {
            xInc = 1; yInc = 1;
        } else {
            xInc = 1; yInc = 0;
        }
        // Ray bounds: a positive step caps at dim+1, while any other step keeps -1. The loop stops
        // once the coordinate reaches cap+inc. For example, heading east from x=3 scans cells 4
        // through 10. A zero step never reaches its bound, so only the moving axis ends the ray.
        xCur = startX; yCur = startY;
        if (xInc > 0) {
            xCap = GRID_X_DIM+1;
        }
        if (yInc > 0) {
            yCap = GRID_Y_DIM+1;
        }

        //collision detection variables
        CollisionObject collider = new Dummy();
        int endX = startX; int endY = startY; //in grid units
        boolean dobreak = false;

        // Diagonal sides: "upper" is the cell one x-step ahead on the current row, "lower" is one
        // y-step ahead in the current column, and the "back" pair is the same one step behind. A
        // diagonal move is blocked only when both cells of one pair are obstructed.
        boolean upperHit = false; boolean lowerHit = false; boolean upperBackHit = false; boolean lowerBackHit = false;
        boolean upperDoorOpen = false; boolean lowerDoorOpen = false; boolean upperBackDoorOpen = false; boolean lowerBackDoorOpen = false;
        // The door-open flags and door references are not cleared per step (only the hit flags
        // are), so they keep the last door seen on that side.
        Door upperDoor = null; Door lowerDoor = null; Door upperBackDoor = null; Door lowerBackDoor = null;

        //begin hunting a collision object
        while (yCur != yCap+yInc && xCur != xCap+xInc && !dobreak) {
            xCur += xInc; yCur+= yInc;
            //test every wall object in the level
            for (CollisionObject w : WallArray) {
                // Corner checks only apply to diagonal steps, since straight travel has no
                // corners.
                if (!(xInc == 0) && !(yInc == 0)) {
                    if (xCur+xInc == w.xLoc && yCur == w.yLoc) {
                        upperHit = true;
                    } else if (xCur == w.xLoc && yCur+yInc == w.yLoc) {
                        lowerHit = true;
                    } else if (xCur-xInc == w.xLoc && yCur == w.yLoc) {
					    upperBackHit = true;
                    } else if (xCur == w.xLoc && yCur-yInc == w.yLoc) {
					    lowerBackHit = true;
                    }
                    if ((upperHit && lowerHit) || (upperBackHit && lowerBackHit)) {
                        dobreak = true;
                    }
                }
            }
            //test every door object in the level
            if (!upperHit || !lowerHit || !upperBackHit || !lowerBackHit) {
                for (CollisionObject d : DoorArray) {
                    ArrayList<Door> tempDoorsPassed;
                    if (!(xInc == 0) && !(yInc == 0)) {
                        if (xCur+xInc == d.xLoc && yCur == d.yLoc) {
                            // A door blocks a side only while it is in ObjectArray. Otherwise it
                            // is only noted as open on that side.
                            if (ObjectArray.contains(d)) {
                                upperHit = true;
                            }
                            upperDoorOpen = true;
                            upperDoor = (Door)d;
                            if ((upperHit && lowerHit) || (upperBackHit && lowerBackHit)) {
                                collider = d;
                                // This break leaves only the door loop. The ray itself stops at
                                // the dobreak check that follows.
                                break;
                            }
                        } else if (xCur == d.xLoc && yCur+yInc == d.yLoc) {
                            if (ObjectArray.contains(d)) {
                                lowerHit = true;
                            }
                            lowerDoorOpen = true;
                            lowerDoor = (Door)d;
                            if ((upperHit && lowerHit) || (upperBackHit && lowerBackHit)) {
                                collider = d;
                                break;
                            }
                        } else if (xCur-xInc == d.xLoc && yCur == d.yLoc) {
                            if (ObjectArray.contains(d)) {
                                upperBackHit = true;
                            }
                            upperBackDoorOpen = true;
                            upperBackDoor = (Door)d;
                            if ((upperHit && lowerHit) || (upperBackHit && lowerBackHit)) {
                                collider = d;
                                break;
                            }
                        } else if (xCur == d.xLoc && yCur-yInc == d.yLoc) {
                            if (ObjectArray.contains(d)) {
                                lowerBackHit = true;
                            }
                            lowerBackDoorOpen = true;
                            lowerBackDoor = (Door)d;
                            if ((upperHit && lowerHit) || (upperBackHit && lowerBackHit)) {
                                collider = d;
                                break;
                            }
                        }
                    }
                    // A door on the current cell is crossed. passedDoors collects inherited and
                    // crossed doors, while induvidualPassedDoors keeps only the ones this laser
                    // crossed itself, which the next trace strips out again.
                    if (d.xLoc == xCur && d.yLoc == yCur) {
                        Door passedDoor = (Door) d;
                        tempLaser.passedDoors.add(passedDoor);
                        tempLaser.induvidualPassedDoors.add(passedDoor);

                        // The merge works on a clone, so the list being built is not the one other
                        // lasers are read from.
                        tempDoorsPassed = (ArrayList<Door>)tempLaser.passedDoors.clone();
                        //merges in the doors passed by lasers that end on a switch of the door's colour
                        for (CollisionObject s : SwitchArray) {
                            Switch switchS = (Switch)s;
                            if (switchS.getColor() == passedDoor.getColor()) {
                                for (LaserInstance l : LaserArray) {
                                    if (l.getColor() == switchS.getColor()) {
                                        if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
                                            for (Door door : l.passedDoors) {
                                                if (!tempDoorsPassed.contains(door)) {
                                                    tempDoorsPassed.add(door);
                                                }
                                            }
                                            // passedDoors is replaced by the merged copy. Any
                                            // reference to the old list held elsewhere no longer
                                            // sees later additions.
                                            tempLaser.passedDoors = tempDoorsPassed;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if ((upperHit && lowerHit) || (upperBackHit && lowerBackHit)) {
                dobreak = true;
            }
            //a door beside a blocked diagonal side is tallied as passed
            if (upperBackHit && lowerBackDoorOpen) {
                tempLaser.passedDoors.add(lowerBackDoor);
                tempLaser.induvidualPassedDoors.add(lowerBackDoor);

                ArrayList<Door> tempDoorsPassed = (ArrayList<Door>)tempLaser.passedDoors.clone();
                for (CollisionObject s : SwitchArray) {
                    Switch switchS = (Switch)s;
                    if (switchS.getColor() == lowerBackDoor.getColor()) {
                        for (LaserInstance l : LaserArray) {
                            if (l.getColor() == switchS.getColor()) {
                                if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
                                    for (Door door : l.passedDoors) {
                                        if (!tempDoorsPassed.contains(door)) {
                                            tempDoorsPassed.add(door);
                                        }
                                    }
                                    tempLaser.passedDoors = tempDoorsPassed;
                                }
                            }
                        }
                    }
                }

            } else if (upperBackDoorOpen && lowerBackHit) {
                tempLaser.passedDoors.add(upperBackDoor);
                tempLaser.induvidualPassedDoors.add(upperBackDoor);

                ArrayList<Door> tempDoorsPassed = (ArrayList<Door>)tempLaser.passedDoors.clone();
                for (CollisionObject s : SwitchArray) {
                    Switch switchS = (Switch) s;
                    if (switchS.getColor() == upperBackDoor.getColor()) {
                        for (LaserInstance l : LaserArray) {
                            if (l.getColor() == switchS.getColor()) {
                                if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
                                    for (Door door : l.passedDoors) {
                                        if (!tempDoorsPassed.contains(door)) {
                                            tempDoorsPassed.add(door);
                                        }
                                    }
                                    tempLaser.passedDoors = tempDoorsPassed;
                                }
                            }
                        }
                    }
                }

            } else if (upperHit && lowerDoorOpen) {
                tempLaser.passedDoors.add(lowerDoor);
                tempLaser.induvidualPassedDoors.add(lowerDoor);

                ArrayList<Door> tempDoorsPassed = (ArrayList<Door>)tempLaser.passedDoors.clone();
                for (CollisionObject s : SwitchArray) {
                    Switch switchS = (Switch) s;
                    if (switchS.getColor() == lowerDoor.getColor()) {
                        for (LaserInstance l : LaserArray) {
                            if (l.getColor() == switchS.getColor()) {
                                if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
                                    for (Door door : l.passedDoors) {
                                        if (!tempDoorsPassed.contains(door)) {
                                            tempDoorsPassed.add(door);
                                        }
                                    }
                                    tempLaser.passedDoors = tempDoorsPassed;
                                }
                            }
                        }
                    }
                }

            } else if (upperDoorOpen && lowerHit) {
                tempLaser.passedDoors.add(upperDoor);
                tempLaser.induvidualPassedDoors.add(upperDoor);

                ArrayList<Door> tempDoorsPassed = (ArrayList<Door>)tempLaser.passedDoors.clone();
                for (CollisionObject s : SwitchArray) {
                    Switch switchS = (Switch)s;
                    if (switchS.getColor() == upperDoor.getColor()) {
                        for (LaserInstance l : LaserArray) {
                            if (l.getColor() == switchS.getColor()) {
                                if (l.endX == switchS.xLoc && l.endY == switchS.yLoc) {
                                    for (Door door : l.passedDoors) {
                                        if (!tempDoorsPassed.contains(door)) {
                                            tempDoorsPassed.add(door);
                                        }
                                    }
                                    tempLaser.passedDoors = tempDoorsPassed;
                                }
                            }
                        }
                    }
                }
            }
            //unless both back diagonal sides are obstructed, check ObjectArray for collisions
            if (!(upperBackHit && lowerBackHit)) {
                for (CollisionObject o : ObjectArray) {
                    if (o.xLoc == xCur && o.yLoc == yCur) {
                        // When the laser stops on an object, a front side that was blocked had its
                        // door recorded as passed. That door is taken back out of both lists.
                        if (upperHit) {
                            tempLaser.passedDoors.remove(upperDoor);
                            tempLaser.induvidualPassedDoors.remove(upperDoor);
                        }
                        if (lowerHit) {
                            tempLaser.passedDoors.remove(lowerDoor);
                            tempLaser.induvidualPassedDoors.remove(lowerDoor);
                        }
                        collider = o;
                        dobreak = true;
                        break;
                    }
                }
            }
            //end laser at last valid gridspace
            endX = xCur;
            endY = yCur;
            // A step that ends on row or column 0 without stopping is pulled back one cell. This
            // applies to that step only, since later steps overwrite endX and endY.
            if (!dobreak) {
                if (endX == 0) {
                    endX -= xInc;
                    endY -= yInc;
                } else if (endY == 0) {
                    endX -= xInc;
                    endY -= yInc;
                }
            }
            //if there is no occupation on a backtraced square, then the laser is allowed to pass through
            if (upperHit && lowerHit) {
                // The end advances one more cell past a blocked front corner when gridOccupied
                // reports that cell free.
                if (!gridOccupied(endX, endY)) {
                    endX += xInc;
                    endY += yInc;
                }
            }
            // Hit flags are reset per step, so corner blocking is judged on each cell
            // independently.
            upperHit = false; lowerHit = false; upperBackHit = false; lowerBackHit = false;
        }
        //inform the current laser of its child
        tempLaser.setEnd(endX, endY);
        tempLaser.setChild(collider);
		
		/*
		 * CHILD COLLISION BEHAVIORAL RULES
		 */
        boolean gotoskip = false;
        //if the child is a prism, the collision is nullified if one of the passed doors traces back through this laser
        if (collider.type == 2) {
            for (Door d : tempLaser.passedDoors) {
                // traceDoorPrisms is scratch state for tracedDoor and is emptied before each door
                // is traced.
                traceDoorPrisms.clear();
                if (tracedDoor(d, tempLaser) == true) {
                    gotoskip = true;
                    traceDoorPrisms.clear();
                    break;
                }
            }
        }
        //mirror reflection
        if (collider.type == 1) {
            // endMod is set on any mirror hit, even when no reflection follows.
            tempLaser.endMod = true;

            // The laser is reflected only when it arrives at one of seven angles, 22.5 to 157.5
            // degrees below the mirror angle. For example, a mirror at 180 accepts 157.5, 135,
            // 112.5, 90, 67.5, 45 and 22.5. The comparison is exact on doubles.
            double[] acceptibleAngle = new double[7];
            acceptibleAngle[0] = CalcTools.angleCorrect(collider.angle-22.5);
            acceptibleAngle[1] = CalcTools.angleCorrect(collider.angle-45.0);
            acceptibleAngle[2] = CalcTools.angleCorrect(collider.angle-67.5);
            acceptibleAngle[3] = CalcTools.angleCorrect(collider.angle-90.0);
            acceptibleAngle[4] = CalcTools.angleCorrect(collider.angle-112.5);
            acceptibleAngle[5] = CalcTools.angleCorrect(collider.angle-135.0);
            acceptibleAngle[6] = CalcTools.angleCorrect(collider.angle-157.5);

            Mirror MirrorCollider = (Mirror)collider;
            if ((tempLaser.angle == acceptibleAngle[0]) || (tempLaser.angle == acceptibleAngle[1]) || (tempLaser.angle == acceptibleAngle[2]) || (tempLaser.angle == acceptibleAngle[3]) || (tempLaser.angle == acceptibleAngle[4]) || (tempLaser.angle == acceptibleAngle[5]) || (tempLaser.angle == acceptibleAngle[6])) {
                // A mirror reflects once. isActive is set below and never cleared in this method.
                if (MirrorCollider.isActive != true) {
                    double perpAngle = CalcTools.angleCorrect(collider.angle+90);
                    // Keeps the perpendicular in the 180..360 half. For example, a mirror at 45
                    // gives 135, which becomes 315.
                    if (perpAngle < 180) perpAngle += 180;

                    // The difference is folded into 0..180 and the laser turns by twice that. For
                    // example, a laser at 0 on a mirror at 45 gives a difference of 45 and a new
                    // angle of 90, which is neither 315 nor 135, so it reflects.
                    double diffAngle = Math.abs(tempLaser.angle - collider.angle);
                    if (diffAngle > 180) {
                        diffAngle = 360 - diffAngle;
                    }

                    double newAngle;
                    if (tempLaser.angle == perpAngle) {
                        newAngle = CalcTools.angleCorrect(perpAngle+180);
                    } else {
                        newAngle = CalcTools.angleCorrect(tempLaser.angle+2*diffAngle);
                    }
                    // No output is made along the perpendicular in either direction.
                    if ((newAngle != perpAngle) && (newAngle != CalcTools.angleCorrect(perpAngle-180))) {
                        MirrorCollider.isActive = true;
                        // The outgoing laser starts on the mirror cell and gets its own copies of
                        // the prism and door lists, so branches never share them.
                        LaserInstance mirrorOutLaser = new LaserInstance(MirrorCollider.xLoc, MirrorCollider.yLoc, newAngle, color, (ArrayList)tempLaser.parentPrisms.clone(), (ArrayList<Door>)tempLaser.passedDoors.clone());
                        LaserArray.add(mirrorOutLaser);
                        MirrorCollider.laserOut = mirrorOutLaser;
                        MirrorCollider.laserIn = tempLaser;
                        laserCalcCollision(mirrorOutLaser, true);
                        tempLaser.hasChild = true;
                    }
                }
            }
        }
        else if (collider.type == 2) {
            // A prism already in this laser's ancestry is ignored, so a beam can never re-enter a
            // prism it came out of. A door trace that returned true above also suppresses the hit.
            if (!tempLaser.parentPrisms.contains(collider) && gotoskip != true) {
                //this paragraph only allows recursion if the prism wasn't hit from an originating prism
                if (!tempPrismStack.contains(collider)) {
                    tempLaser.endMod = true;
                    Prism colliderPrism = (Prism)collider;
                    // A locked prism ends the laser and produces nothing.
                    if (!colliderPrism.locked) {
                        tempPrismStack.add(collider);
                        ArrayList<Prism> newParentPrisms = (ArrayList)tempLaser.parentPrisms.clone();
                        newParentPrisms.add(colliderPrism);
                        int tempOverallSlot = 0;
                        // An empty prism takes this laser into slot 0 as input (1) and marks slots
                        // 1 and 2 as outputs (2).
                        if ((colliderPrism.slotsCheck[0] == 0) && (colliderPrism.slotsCheck[1] == 0) && (colliderPrism.slotsCheck[2] == 0)) {
                            colliderPrism.slots[0] = tempLaser;
                            colliderPrism.slotsCheck[0] = 1;

                            LaserInstance newLasers[] = new LaserInstance[2];
                            int[] colorOut = CalcTools.splitColor(color);
                            //stored output angles are reused when their colours match the split colours
                            if (colliderPrism.storedAngles[1][1] != 7) {
                                if (((colorOut[0] == colliderPrism.storedAngles[1][1]) && (colorOut[1] == colliderPrism.storedAngles[2][1])) || ((colorOut[1] == colliderPrism.storedAngles[1][1]) && (colorOut[0] == colliderPrism.storedAngles[2][1]))) {
                                    // tempOverallSlot is reused as the row for the second laser.
                                    // If the first colour matches row 1, the second laser uses row
                                    // 2, and otherwise row 1.
                                    if (colorOut[0] == colliderPrism.storedAngles[1][1]) {
                                        tempOverallSlot = 0;
                                        newLasers[tempOverallSlot] = new LaserInstance(endX, endY, colliderPrism.storedAngles[1][0], colliderPrism.storedAngles[1][1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                        colliderPrism.slotsCheck[1] = 2;
                                        tempOverallSlot = 2;
                                    } else if (colorOut[0] == colliderPrism.storedAngles[2][1]) {
                                        tempOverallSlot = 0;
                                        newLasers[tempOverallSlot] = new LaserInstance(endX, endY, colliderPrism.storedAngles[2][0], colliderPrism.storedAngles[2][1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                        colliderPrism.slotsCheck[1] = 2;
                                        tempOverallSlot = 1;
                                    }
                                    newLasers[1] = new LaserInstance(endX, endY, colliderPrism.storedAngles[tempOverallSlot][0], colliderPrism.storedAngles[tempOverallSlot][1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                    colliderPrism.slotsCheck[2] = 2;
                                } else {
                                    double[] outputAngle = CalcTools.prismOutputAngle(tempLaser);
                                    newLasers[0] = new LaserInstance(endX, endY, outputAngle[0], colorOut[0], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                    colliderPrism.slotsCheck[1] = 2;
                                    newLasers[1] = new LaserInstance(endX, endY, outputAngle[1], colorOut[1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                    colliderPrism.slotsCheck[2] = 2;
                                }
                            } else {
                                double[] outputAngle = CalcTools.prismOutputAngle(tempLaser);
                                newLasers[0] = new LaserInstance(endX, endY, outputAngle[0], colorOut[0], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                colliderPrism.slotsCheck[1] = 2;
                                newLasers[1] = new LaserInstance(endX, endY, outputAngle[1], colorOut[1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                colliderPrism.slotsCheck[2] = 2;
                            }
                            // With produceOutput false, slotsCheck is still marked 2 but no laser
                            // is stored, added or traced.
                            if (produceOutput == true) {
                                colliderPrism.slots[1] = newLasers[0];
                                colliderPrism.slots[2] = newLasers[1];
                                LaserArray.add(newLasers[0]);
                                LaserArray.add(newLasers[1]);
                                laserCalcCollision(newLasers[0], true);
                                laserCalcCollision(newLasers[1], true);
                            }
                            tempLaser.hasChild = true;
                        }
                        else if (((colliderPrism.slotsCheck[0] == 1) && (colliderPrism.slotsCheck[1] == 1)) || ((colliderPrism.slotsCheck[0] == 1) && (colliderPrism.slotsCheck[2] == 1)) || ((colliderPrism.slotsCheck[1] == 1) && (colliderPrism.slotsCheck[2] == 1))) {
                            //undo case: skip
                        } else {
                            // Feedback check: if an existing output ends on a prism that is an
                            // ancestor of this laser or still being traced, and that prism holds
                            // the output in one of its slots, re-splitting here would loop, so
                            // nothing is rebuilt. A null slot or null child throws and is treated
                            // as no loop.
                            int x = 0;
                            boolean childAffectsParent = false;
                            do {
                                if (colliderPrism.slotsCheck[x] == 2) {
                                    try {
                                        if ((tempLaser.parentPrisms.contains(colliderPrism.slots[x].child)) || (tempPrismStack.contains(colliderPrism.slots[x].child))) {
                                            if (colliderPrism.slots[x].child.type == 2) {
                                                if ((((Prism)colliderPrism.slots[x].child).slots[0] == colliderPrism.slots[x]) || (((Prism)colliderPrism.slots[x].child).slots[1] == colliderPrism.slots[x]) || (((Prism)colliderPrism.slots[x].child).slots[2] == colliderPrism.slots[x])) {
                                                    childAffectsParent = true;
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                                x++;
                            } while (x < 3);

                            if (childAffectsParent == false) {
                                int[] colorIn = new int[2]; double[] angleIn = new double[2]; LaserInstance existingLaserIn = null;
                                colorIn[0] = tempLaser.getColor(); angleIn[0] = tempLaser.angle;
                                int newLaserSlot = 0; boolean splitSingle = false;
                                //case where slot 0 holds an output
                                if (colliderPrism.slotsCheck[0] == 2) {
                                    killLaserInstance(colliderPrism.slots[0]);
                                    if (colliderPrism.slotsCheck[1] == 2) {
                                        killLaserInstance(colliderPrism.slots[1]);
                                        colliderPrism.slotsCheck[1] = 1;
                                        colliderPrism.slots[1] = tempLaser;
                                        colorIn[1] = colliderPrism.slots[2].getColor(); angleIn[1] = colliderPrism.slots[2].angle;
                                        existingLaserIn = colliderPrism.slots[2];
                                    } else {
                                        killLaserInstance(colliderPrism.slots[2]);
                                        colliderPrism.slotsCheck[2] = 1;
                                        colliderPrism.slots[2] = tempLaser;
                                        if (colliderPrism.slots[1] != null) {
                                            colorIn[1] = colliderPrism.slots[1].getColor(); angleIn[1] = colliderPrism.slots[1].angle;
                                            existingLaserIn = colliderPrism.slots[1];
                                        } else {
                                            splitSingle = true;
                                        }
                                    }
                                    newLaserSlot = 0;
                                }
                                //case where slot 1 holds an output
                                else if (colliderPrism.slotsCheck[1] == 2) {
                                    killLaserInstance(colliderPrism.slots[1]);
                                    if (colliderPrism.slotsCheck[0] == 2) {
                                        killLaserInstance(colliderPrism.slots[0]);
                                        colliderPrism.slotsCheck[0] = 1;
                                        colliderPrism.slots[0] = tempLaser;
                                        colorIn[1] = colliderPrism.slots[2].getColor(); angleIn[1] = colliderPrism.slots[2].angle;
                                        existingLaserIn = colliderPrism.slots[2];
                                    } else {
                                        killLaserInstance(colliderPrism.slots[2]);
                                        colliderPrism.slotsCheck[2] = 1;
                                        colliderPrism.slots[2] = tempLaser;
                                        if (colliderPrism.slots[0] != null) {
                                            colorIn[1] = colliderPrism.slots[0].getColor(); angleIn[1] = colliderPrism.slots[0].angle;
                                            existingLaserIn = colliderPrism.slots[0];
                                        } else {
                                            splitSingle = true;
                                        }
                                    }
                                    newLaserSlot = 1;
                                }
                                //inserts into corresponding cached slot
                                if (splitSingle == false) {
                                    double angleToUse = CalcTools.prismOutputAngle(tempLaser, angleIn[1]);
                                    // storedSingleAngle 360 means nothing is stored. Otherwise the
                                    // stored angle overrides the computed one.
                                    if (colliderPrism.storedSingleAngle != 360) {
                                        angleToUse = colliderPrism.storedSingleAngle;
                                    }
                                    // Doors and parent prisms of both inputs are merged. addAll
                                    // does not remove duplicates.
                                    ArrayList<Door> doorListCombined = (ArrayList<Door>)tempLaser.passedDoors.clone();
                                    if (existingLaserIn != null) {
                                        doorListCombined.addAll((ArrayList<Door>)existingLaserIn.passedDoors.clone());
                                    }
                                    if (existingLaserIn  != null) {
                                        newParentPrisms.addAll((ArrayList)existingLaserIn.parentPrisms.clone());
                                    }

                                    // The single output carries the combined colour of both inputs
                                    // and is placed in the slot whose output was killed.
                                    LaserInstance singleOutput = new LaserInstance(endX, endY, angleToUse, CalcTools.combineColor(colorIn), newParentPrisms, doorListCombined);
                                    LaserArray.add(singleOutput);
                                    colliderPrism.slots[newLaserSlot] = singleOutput;
                                    colliderPrism.slotsCheck[newLaserSlot] = 2;
                                    laserCalcCollision(singleOutput, true);
                                    // The stored value is truncated to an int, so 22.5 is stored
                                    // as 22.
                                    colliderPrism.storedSingleAngle = (int)angleToUse;
                                    tempLaser.hasChild = true;
                                } else {
                                    LaserInstance newLasers[] = new LaserInstance[2];
                                    int[] colorOut = CalcTools.splitColor(color);
                                    //stored output angles are reused when their colours match the split colours
                                    if (colliderPrism.storedAngles[1][1] != 7) {
                                        if (((colorOut[0] == colliderPrism.storedAngles[1][1]) && (colorOut[1] == colliderPrism.storedAngles[2][1])) || ((colorOut[1] == colliderPrism.storedAngles[1][1]) && (colorOut[0] == colliderPrism.storedAngles[2][1]))) {
                                            if (colorOut[0] == colliderPrism.storedAngles[1][1]) {
                                                tempOverallSlot = 0;
                                                newLasers[tempOverallSlot] = new LaserInstance(endX, endY, colliderPrism.storedAngles[1][0], colliderPrism.storedAngles[1][1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                                colliderPrism.slotsCheck[1] = 2;
                                                tempOverallSlot = 2;
                                            } else if (colorOut[0] == colliderPrism.storedAngles[2][1]) {
                                                tempOverallSlot = 0;
                                                newLasers[tempOverallSlot] = new LaserInstance(endX, endY, colliderPrism.storedAngles[2][0], colliderPrism.storedAngles[2][1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                                colliderPrism.slotsCheck[1] = 2;
                                                tempOverallSlot = 1;
                                            }
                                            newLasers[1] = new LaserInstance(endX, endY, colliderPrism.storedAngles[tempOverallSlot][0], colliderPrism.storedAngles[tempOverallSlot][1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                            colliderPrism.slotsCheck[2] = 2;
                                        } else {
                                            double[] outputAngle = CalcTools.prismOutputAngle(tempLaser);
                                            newLasers[0] = new LaserInstance(endX, endY, outputAngle[0], colorOut[0], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                            colliderPrism.slotsCheck[1] = 2;
                                            newLasers[1] = new LaserInstance(endX, endY, outputAngle[1], colorOut[1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                            colliderPrism.slotsCheck[2] = 2;
                                        }
                                    } else {
                                        double[] outputAngle = CalcTools.prismOutputAngle(tempLaser);
                                        newLasers[0] = new LaserInstance(endX, endY, outputAngle[0], colorOut[0], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                        colliderPrism.slotsCheck[1] = 2;
                                        newLasers[1] = new LaserInstance(endX, endY, outputAngle[1], colorOut[1], newParentPrisms, (ArrayList<Door>)tempLaser.passedDoors.clone());
                                        colliderPrism.slotsCheck[2] = 2;
                                    }
                                    if (produceOutput == true) {
                                        colliderPrism.slots[1] = newLasers[0];
                                        colliderPrism.slots[2] = newLasers[1];
                                        LaserArray.add(newLasers[0]);
                                        LaserArray.add(newLasers[1]);
                                        laserCalcCollision(newLasers[0], true);
                                        laserCalcCollision(newLasers[1], true);
                                    }
                                }
                            }
                        }
                        // The prism is popped only after every output beneath it has been traced.
                        tempPrismStack.remove(collider);
                    }
                }
            }
        }
        else if (collider.type == 3) {
            tempLaser.endMod = true;
            Checkpoint colliderCheckpoint = (Checkpoint)collider;
            // A checkpoint is set only by a laser of exactly its colour. A satisfied checkpoint
            // clears alreadyBeat.
            if (tempLaser.getColor() == colliderCheckpoint.color) {
                colliderCheckpoint.checked = 1;
                colliderCheckpoint.inLaser = tempLaser;
                alreadyBeat = false;
            }
        }
        else if (collider.type == 4) {
            tempLaser.endMod = true;
            checkSwitchStatus(collider);
        }
        else if (collider.type == 5) {
            // Hitting a door does not set endMod. The door only records the laser that reached it.
            Door colliderDoor = (Door)collider;
            colliderDoor.inLaser = tempLaser;
        }
        else if (collider.type == 6) {
            tempLaser.endMod = true;
            Portal colliderPortal = (Portal)collider;
            // Direction index is the angle divided by 45 and truncated: 90 gives 2, and its
            // opposite 270 gives 6.
            int laserIndex = ((int)(tempLaser.angle%360))/45;
            int laserIndexOpposite = ((int)((tempLaser.angle+180)%360))/45;
            // A portal handles each entry direction once. Every other portal then emits a laser in
            // the same direction, recorded under the opposite index.
            if (colliderPortal.laser[laserIndex] == null) {
                colliderPortal.laser[laserIndex] = tempLaser;
                for (CollisionObject p : PortalArray) {
                    if (p != colliderPortal) {
                        Portal outputPortal = (Portal) p;
                        LaserInstance tempPortalLaser = new LaserInstance(outputPortal.xLoc, outputPortal.yLoc, tempLaser.angle, tempLaser.getColor(), (ArrayList)tempLaser.parentPrisms.clone(), (ArrayList<Door>)tempLaser.passedDoors.clone());
                        outputPortal.laser[laserIndexOpposite] = tempPortalLaser;
                        LaserArray.add(tempPortalLaser);
                        laserCalcCollision(tempPortalLaser, true);
                    }
                }
            }
        }
        else if (collider.type == 7) {
            tempLaser.endMod = true;
            Emitter colliderEmitter = (Emitter)collider;
            // Only an emitter of colour 0 is activated, using the incoming laser's colour.
            if (colliderEmitter.color == 0) {
                activateReactor(colliderEmitter, tempLaser.getColor());
            }
        }
    }
}
