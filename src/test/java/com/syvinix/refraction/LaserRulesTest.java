/*
 * Checks the level rules by playing numbered levels through LevelDriver, which sends touch events
 * to the LevelView that LevelActivity builds. The rules covered are reflection, splitting, walls,
 * doors and switches, portals, piece limits and saved solutions. Setup turns long-press
 * descriptions on and hints off, so named() can learn what lies on a square from the toast a long
 * press raises. Squares are given as 1-based column and row, and toolbar buttons are numbered 1 to
 * 5 from the left.
 */
package com.syvinix.refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rules the levels rest on, seen through LevelView as LevelActivity creates it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LaserRulesTest {

    @Before
    public void describeColoursOnLongPress() {
        // commit writes synchronously, so both values are stored before each test's LevelActivity
        // is created and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("longPressDesc", true).putBoolean("Hints", false).commit();
    }

    /** The long-press description of a square, or null when nothing is named there. */
    static String named(LevelDriver play, int x, int y) {
        // Resetting first keeps an earlier toast from being taken for this press's result, so a
        // square with nothing on it yields null.
        ShadowToast.reset();
        play.longPress(x, y);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aMirrorReflectsByItsAngle() {
        LevelDriver play = new LevelDriver(1);
        // On level 1 a piece from button 2 at (6, 8) sends the blue beam on to (6, 10), but at
        // that angle the level is not yet beaten.
        play.dragFromButton(2, 6, 8);
        assertEquals("Blue Laser", named(play, 6, 10));
        assertFalse(play.level.getLevelBeaten());
        // Tapping the placed piece selects it, and four presses of button 2 then turn it until the
        // level counts as beaten.
        play.tapCell(6, 8);
        for (int press = 0; press < 4; press++) play.button(2);
        assertTrue(play.level.getLevelBeaten());
    }

    @Test
    public void aPrismSplitsPurpleIntoBlueAndRed() {
        // On level 21 one piece from button 1 at (5, 9) is enough to beat the level.
        LevelDriver play = new LevelDriver(21);
        assertFalse(play.level.getLevelBeaten());
        play.dragFromButton(1, 5, 9);
        assertTrue(play.level.getLevelBeaten());
    }

    @Test
    public void aWallStopsALaser() {
        LevelDriver play = new LevelDriver(6);
        assertEquals("Blue Laser", named(play, 3, 4));
        // Square (3, 4) lies on the beam and (3, 2) lies past the wall, where nothing is named.
        assertEquals(null, named(play, 3, 2));
    }

    @Test
    public void aDoorIsOpenOnlyWhileALaserOfItsColourReachesItsSwitch() {
        LevelDriver play = new LevelDriver(41);
        // On level 41 the door at (2, 9) counts as an occupied square while closed. After eight
        // presses of button 1 on the placed piece, the beam reaches the switch, the door opens and
        // the level is beaten.
        assertTrue(play.level.gridOccupied(2, 9));
        play.dragFromButton(2, 7, 8);
        for (int press = 0; press < 8; press++) play.button(1);
        assertFalse(play.level.gridOccupied(2, 9));
        assertTrue(play.level.getLevelBeaten());

        // This tap near the top-right opens the menu overlay and back closes it without leaving,
        // so the rest of the test stays on the same level.
        play.tap(play.level.getWidth() - 5, play.level.getGridYStart() / 2f);
        play.activity.onBackPressed();
        play.tapCell(7, 8);
        // With the piece at (7, 8) selected, button 5 takes the beam off the switch, and the door
        // shuts again.
        play.button(5);
        assertTrue(play.level.gridOccupied(2, 9));

        // Level 51 shows the reverse: its door at (4, 3) starts open, and a piece at (2, 8) closes
        // it.
        LevelDriver blocked = new LevelDriver(51);
        assertFalse(blocked.level.gridOccupied(4, 3));
        blocked.dragFromButton(2, 2, 8);
        assertTrue(blocked.level.gridOccupied(4, 3));
    }

    @Test
    public void aPrismBehindADoorSplitsWhenTheDoorOpens() {
        LevelDriver play = new LevelDriver(56);
        play.dragFromButton(1, 7, 2);
        play.tapCell(3, 8);
        play.dragFromButton(2, 6, 7);
        for (int press = 0; press < 3; press++) play.button(2);
        assertFalse(play.level.gridOccupied(7, 3));
        // Once the door at (7, 3) is open, a red beam reaches (8, 1), which shows the prism behind
        // it now splits.
        assertEquals("Red Laser", named(play, 8, 1));
    }

    @Test
    public void draggingAroundAPrismTurnsItsOutputOneStep() {
        LevelDriver play = new LevelDriver(21);
        play.dragFromButton(1, 4, 9);
        // laserToAngle.angle is the output direction in degrees. Pressing beside the prism at (5,
        // 9) and moving to (4, 8) turns it one 45-degree step, from 225 to 270.
        assertEquals(225, play.level.laserToAngle.angle, 0);
        play.touch(MotionEvent.ACTION_DOWN, play.cellX(5), play.cellY(9));
        play.touch(MotionEvent.ACTION_MOVE, play.cellX(4), play.cellY(8));
        assertEquals(270, play.level.laserToAngle.angle, 0);
    }

    @Test
    public void aPortalCarriesTheLaserOn() {
        LevelDriver play = new LevelDriver(61);
        assertEquals("Yellow Laser", named(play, 2, 6));
        assertEquals(null, named(play, 3, 5));
    }

    @Test
    public void theLevelLimitsHowManyMirrorsAndPrismsArePlaced() {
        LevelDriver play = new LevelDriver(1);
        // On level 1 a drag from button 1 leaves (3, 3) empty. Later a second drag from button 2
        // is refused while the first piece of that kind stays at (6, 8).
        play.dragFromButton(1, 3, 3);
        assertFalse(play.level.gridOccupied(3, 3));
        play.dragFromButton(2, 6, 8);
        play.tapCell(4, 4);
        play.dragFromButton(2, 3, 3);
        assertTrue(play.level.gridOccupied(6, 8));
        assertFalse(play.level.gridOccupied(3, 3));
    }

    @Test
    public void aSavedSolutionLoadsBackToTheSamePieces() {
        LevelDriver play = new LevelDriver(21);
        play.dragFromButton(1, 5, 9);
        play.button(1);
        // Destroying the activity stores the current pieces as solution -1, the row
        // loadSolution(21, -1) reads; its text starts with the fields for the piece at (5, 9).
        play.controller.pause().stop().destroy();
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        String saved = db.loadSolution(21, -1)[0];
        assertTrue(saved, saved.startsWith("0,5,9,"));

        // Reopening restores the piece from that row, and closing again writes identical text, so
        // loading and saving round-trip.
        LevelDriver reopened = new LevelDriver(21);
        assertTrue(reopened.level.gridOccupied(5, 9));
        reopened.controller.pause().stop().destroy();
        assertEquals(saved, db.loadSolution(21, -1)[0]);
    }
}
