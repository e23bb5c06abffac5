package com.syvinix.refraction;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import java.util.ArrayList;

public class LevelView extends View {

    double laserLength;
    public int stepBackHalfWay;                                     // When a laser reaches another, it must end on the edge of the object

    /**
     * Scratch pixel coordinates, overwritten by every object drawn.
     */
    int x1,x2,y1,y2;
    int x1Glow,y1Glow;

    private ArrayList<LaserInstance> LaserArray = new ArrayList<>();
    private ArrayList<CollisionObject> MirrorArray = new ArrayList<>();
    private ArrayList<CollisionObject> PrismArray = new ArrayList<>();
    private ArrayList<CollisionObject> CheckpointArray = new ArrayList<>();
    private ArrayList<CollisionObject> SwitchArray = new ArrayList<>();
    private ArrayList<CollisionObject> DoorArray = new ArrayList<>();
    private ArrayList<CollisionObject> WallArray = new ArrayList<>();
    private ArrayList<CollisionObject> EmitterArray = new ArrayList<>();
    private ArrayList<CollisionObject> PortalArray = new ArrayList<>();

    private Bitmap[] doors;
    private Bitmap[] laserBitmaps = new Bitmap[7];
    private Bitmap[][] laserEnds;
    private Bitmap[] prismLock;
    private Bitmap[] checkBitmaps;
    private Bitmap[] coloredGlow;
    private Bitmap[] switchBitmaps;
    private Bitmap[] emitter;
    private Bitmap wormholeBase;
    private Bitmap wormholeTop;
    private Bitmap wormholeRing;
    private Bitmap wall;
    private Bitmap mirrorBit;
    private Bitmap prism;
    private Bitmap mirrorGlow;
    private Bitmap overlay;

    private int wh_angle;                                                 // To make the ring around the wormhole rotate

    private Paint paint,laserpaint,fadedPaint;

    public int gridSquareSize = 100;                        // pixels

    public int getObjectInMiddleX;
    public int getObjectInMiddleY;
    public int halfGridSquare,halfGlow,halfLaser,halfWormhole;
    public int halfGridSquareDiagonal;

    public CollisionObject tempSelected = null;

    /**
     * This single matrix is shared by every draw, so it must be reset before each use.
     */
    Matrix matrix = new Matrix();                           // For moving objects on the canvas
    LaserInstance laserToAngle = null;

    private void drawGameObjects(Canvas canvas) {

        for (CollisionObject d : DoorArray) {
            Door tempDoor = (Door) d;
            // Grid cells are converted to pixel centres, and halfGridSquare is subtracted to get
            // the bitmap's top-left corner.
            x1 = d.xLoc * gridSquareSize + getObjectInMiddleX - halfGridSquare;
            y1 = d.yLoc * gridSquareSize + getObjectInMiddleY - halfGridSquare;
            Bitmap doorImage = doors[tempDoor.getColor()];
            // Open doors are drawn faded but are still drawn.
            if (tempDoor.isOpen()) canvas.drawBitmap(doorImage, x1, y1, fadedPaint);
            else canvas.drawBitmap(doorImage, x1, y1, paint);
        }

        for (CollisionObject c : WallArray) {
            x1 = c.xLoc * gridSquareSize + getObjectInMiddleX - halfGridSquare;
            y1 = c.yLoc * gridSquareSize + getObjectInMiddleY - halfGridSquare;
            canvas.drawBitmap(wall, x1, y1, paint);
        }

        for (CollisionObject p : PortalArray) {
            x1 = p.xLoc * gridSquareSize + getObjectInMiddleX;
            y1 = p.yLoc * gridSquareSize + getObjectInMiddleY;
            matrix.reset();
            matrix.postTranslate(x1 - halfWormhole, y1 - halfWormhole);
            // Taking % 360 makes the value 360 rotate the same as 0.
            matrix.postRotate(wh_angle%360, x1, y1);
            canvas.drawBitmap(wormholeBase, x1 - halfWormhole, y1 - halfWormhole, paint);
            canvas.drawBitmap(wormholeRing, matrix, laserpaint);
        }
        // The counter is reset only at 360 and then incremented, so after the first frame it runs
        // 1 to 360. It advances one step per draw, which sets the ring's spin speed.
        if (wh_angle == 360) wh_angle = 0;
        wh_angle++;

        for (LaserInstance i : LaserArray) {
            // for all laser beams

            x1 = i.startX * gridSquareSize + getObjectInMiddleX;
            y1 = i.startY * gridSquareSize + getObjectInMiddleY;
            x2 = i.endX * gridSquareSize + getObjectInMiddleX;
            y2 = i.endY * gridSquareSize + getObjectInMiddleY;

            // A diagonal beam crosses the target square along its diagonal, so it stops half a
            // diagonal short of the centre. A straight beam stops half a square short. endMod
            // beams run to the centre.
            if (i.angle == 45 || i.angle == 135 || i.angle == 225 || i.angle == 315) {
                if (!i.endMod) stepBackHalfWay = halfGridSquareDiagonal;
                else stepBackHalfWay = 0;
            }
            else {
                if (!i.endMod) stepBackHalfWay = halfGridSquare;
                else stepBackHalfWay = 0;
            }

            // Beam length is the centre-to-centre distance minus the step-back and both end caps.
            // For example, a horizontal beam over 3 squares at 100 px is 300 px, minus
            // stepBackHalfWay, minus twice the cap width. All colours are measured with
            // laserEnds[0][0], so every cap is taken to be that width.
            laserLength = Math.sqrt(Math.abs(y2 - y1) * Math.abs(y2 - y1) + Math.abs(x2 - x1) * Math.abs(x2 - x1)) - stepBackHalfWay - laserEnds[0][0].getWidth()*2;
            //get length of hypotenuse (using square root of the squares of non-hypoteneuse sides) to find out where the end of the laser is but taking off the step back and the width of both laser ends

            matrix.reset();
            // Scale first, then translate, then rotate about the beam start. The body's length is
            // laserLength times the bitmap's width, and it begins just past the start cap.
            matrix.postScale((float) laserLength, 1);
            matrix.postTranslate(x1+laserEnds[0][0].getWidth(), y1 - halfLaser);
            // The angle is negated because canvas y grows downward, so a positive post-rotation
            // turns clockwise on screen.
            matrix.postRotate((float) (-i.angle), x1, y1);
            canvas.drawBitmap(laserBitmaps[i.getColor()], matrix, laserpaint);

            matrix.reset();
            matrix.postTranslate(x1, y1 - halfLaser);
            matrix.postRotate((float) (-i.angle), x1, y1);
            // Index 1 is the start cap at the origin. Index 0 is the end cap, placed right after
            // the scaled body.
            canvas.drawBitmap(laserEnds[i.getColor()][1], matrix, laserpaint);
            matrix.reset();
            matrix.postTranslate((float) (x1+laserLength+laserEnds[0][0].getWidth()), y1 - halfLaser);
            matrix.postRotate((float) (-i.angle), x1, y1);
            canvas.drawBitmap(laserEnds[i.getColor()][0], matrix, laserpaint);

        }

        // The beam being aimed has no end caps, so it starts at the centre and its length is not
        // reduced by cap widths.
        if (laserToAngle != null) {
            x1 = laserToAngle.startX * gridSquareSize + getObjectInMiddleX;
            y1 = laserToAngle.startY * gridSquareSize + getObjectInMiddleY;
            x2 = laserToAngle.endX * gridSquareSize + getObjectInMiddleX;
            y2 = laserToAngle.endY * gridSquareSize + getObjectInMiddleY;

            if (laserToAngle.angle == 45 || laserToAngle.angle == 135 || laserToAngle.angle == 225 || laserToAngle.angle == 315) {
                if (!laserToAngle.endMod) stepBackHalfWay = halfGridSquareDiagonal;
                else stepBackHalfWay = 0;
            }
            else {
                if (!laserToAngle.endMod) stepBackHalfWay = halfGridSquare;
                else stepBackHalfWay = 0;
            }

            laserLength = Math.sqrt(Math.abs(y2 - y1) * Math.abs(y2 - y1) + Math.abs(x2 - x1) * Math.abs(x2 - x1)) - stepBackHalfWay;
            //get length of hypotenuse (using square root of the squares of non-hypoteneuse sides) to find out where the end of the laser is but taking off the step back

            matrix.reset();
            matrix.postScale((float) laserLength, 1);
            matrix.postTranslate(x1, y1 - halfLaser);
            matrix.postRotate((float) (-laserToAngle.angle), x1, y1);
            canvas.drawBitmap(laserBitmaps[laserToAngle.getColor()], matrix, laserpaint);

        }

        // The wormhole top is drawn after all beams so it covers beams entering a portal. The base
        // and ring are drawn before the beams, underneath them.
        for (CollisionObject p : PortalArray) {
            x1 = p.xLoc * gridSquareSize + getObjectInMiddleX - halfGridSquare;
            y1 = p.yLoc * gridSquareSize + getObjectInMiddleY - halfGridSquare;
            canvas.drawBitmap(wormholeTop, x1, y1, paint);
        }

        for (CollisionObject e : EmitterArray) {
            Emitter m = (Emitter) e;
            x1 = e.xLoc * gridSquareSize + getObjectInMiddleX;
            y1 = e.yLoc * gridSquareSize + getObjectInMiddleY;
            matrix.reset();
            matrix.postTranslate(x1 - halfGridSquare, y1 - halfGridSquare);
            // Emitters use the same negated angle as beams, plus a fixed 90-degree offset for this
            // bitmap. Mirrors use 135.
            matrix.postRotate((float) (-e.angle+90), x1, y1);
            canvas.drawBitmap(emitter[m.color], matrix, paint);
        }

        for (CollisionObject c : MirrorArray) {
            x1 = c.xLoc * gridSquareSize + getObjectInMiddleX;
            y1 = c.yLoc * gridSquareSize + getObjectInMiddleY;
            x1Glow = x1 - mirrorGlow.getWidth()/2;
            y1Glow = y1 - mirrorGlow.getHeight()/2;
            Mirror tempMirror = (Mirror) c;
            if (tempMirror.isActive) canvas.drawBitmap(mirrorGlow, x1Glow, y1Glow, laserpaint);
            matrix.reset();
            matrix.postTranslate(x1 - halfGridSquare, y1 - halfGridSquare);
            matrix.postRotate((float) -c.angle+135, x1, y1);
            canvas.drawBitmap(mirrorBit, matrix, paint);
        }

        for (CollisionObject c : PrismArray) {
            x1 = c.xLoc * gridSquareSize + getObjectInMiddleX;
            y1 = c.yLoc * gridSquareSize + getObjectInMiddleY;
            x1Glow = x1 - halfGlow;
            y1Glow = y1 - halfGlow;
            Prism tempPrism = (Prism) c;
            // Prisms only ever use the first glow colour, and only when slot 0 holds 1 or 2.
            if (tempPrism.slotsCheck[0] == 1 || tempPrism.slotsCheck[0] == 2) canvas.drawBitmap(coloredGlow[0], x1Glow, y1Glow, laserpaint);
            canvas.drawBitmap(prism, x1 - halfGridSquare, y1 - halfGridSquare, paint);
            if (tempPrism.locked) canvas.drawBitmap(prismLock[1], x1 - prismLock[0].getWidth()/2, y1 - prismLock[0].getHeight()/2, paint);
        }

        for (CollisionObject c : CheckpointArray) {
            x1 = c.xLoc * gridSquareSize + getObjectInMiddleX;
            y1 = c.yLoc * gridSquareSize + getObjectInMiddleY;
            x1Glow = x1 - halfGlow;
            y1Glow = y1 - halfGlow;
            Checkpoint tempCheck = (Checkpoint) c;
            Bitmap checkImage = checkBitmaps[tempCheck.color];
            Bitmap glowImage = coloredGlow[tempCheck.color];
            if (tempCheck.checked == 1) {
                matrix.reset();
                matrix.postTranslate(x1-halfGridSquare, y1-halfGridSquare);
                // Lit checkpoints spin five times faster than the wormhole ring, using the same
                // counter.
                matrix.postRotate((wh_angle*5)%360, x1, y1);
                canvas.drawBitmap(glowImage, x1Glow, y1Glow, laserpaint);
                canvas.drawBitmap(checkImage, matrix, laserpaint);
            }
            else canvas.drawBitmap(checkImage, x1 - halfGridSquare, y1 - halfGridSquare, fadedPaint);
        }

        for (CollisionObject s : SwitchArray) {
            x1 = s.xLoc * gridSquareSize + getObjectInMiddleX - halfGridSquare;
            y1 = s.yLoc * gridSquareSize + getObjectInMiddleY - halfGridSquare;
            Switch tempSwitch = (Switch) s;
            Bitmap switchImage = switchBitmaps[tempSwitch.getColor()];
            if (tempSwitch.isOn()) canvas.drawBitmap(switchImage, x1, y1, paint);
            else canvas.drawBitmap(switchImage, x1, y1, fadedPaint);
        }

        // The selected object is drawn last, above everything, under its overlay. Type 1 draws as
        // a mirror and any other type as a prism.
        if (tempSelected != null) {
            x1 = tempSelected.xLoc * gridSquareSize + getObjectInMiddleX;
            y1 = tempSelected.yLoc * gridSquareSize + getObjectInMiddleY;
            canvas.drawBitmap(overlay, x1 - overlay.getWidth()/2, y1 - overlay.getHeight()/2, paint);
            if (tempSelected.type == 1) {
                matrix.reset();
                matrix.postTranslate(x1 - halfGridSquare, y1 - halfGridSquare);
                matrix.postRotate((float) -tempSelected.angle+135, x1, y1);
                canvas.drawBitmap(mirrorBit, matrix, paint);
            }
            else canvas.drawBitmap(prism, x1 - halfGridSquare, y1 - halfGridSquare, paint);
        }
    }
}
