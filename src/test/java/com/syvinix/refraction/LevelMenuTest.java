/*
 * Drives LevelActivity's options menu with clickMenuItem and checks each item's effect. Reset
 * waits behind a confirmation dialog, next level follows the sector unlock rules, the solutions
 * and menu items open their screens, and screenshot writes a file. It also checks the in-view menu
 * overlay and the back button. Levels are opened through LevelDriver, progress is set up with
 * DBAdapter.updateCurrentLevel, and toasts and dialogs are read back from Robolectric shadows.
 */
package com.syvinix.refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The level's options menu, its overlay and the back button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LevelMenuTest {

    @Test
    public void resetAsksThenClearsThePlacedPieces() {
        LevelDriver play = new LevelDriver(28);
        play.dragFromButton(1, 5, 7);
        assertNotNull(play.level.laserToAngle);
        // The menu item only opens a dialog, so the piece stays until the positive button is
        // clicked.
        shadowOf(play.activity).clickMenuItem(R.id.resetlevel);
        assertTrue(play.level.gridOccupied(5, 7));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work queued by the click run before the board is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(play.level.gridOccupied(5, 7));
        assertNull(play.level.laserToAngle);
    }

    @Test
    public void theWinThatBringsASectorToElevenNamesTheSectorItUnlocks() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        // LevelIDs 0 to 30 except 20 are marked, so sector 2 (IDs 20 to 39) holds ten. Winning
        // level 21, ID 20, brings it to eleven, and the dialog names sector 3 as unlocked.
        for (int level = 0; level < 31; level++) if (level != 20) db.updateCurrentLevel(level);
        LevelDriver play = new LevelDriver(20);
        shadowOf(play.activity).clickMenuItem(R.id.nextlevel);
        play.tap(play.level.getWidth() / 2f, play.level.getHeight() - 2);
        play.dragFromButton(1, 5, 9);
        assertTrue(play.level.getLevelBeaten());
        assertEquals("You have unlocked Sector 3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void nextLevelFollowsTheSectorAndLastLevelRules() {
        LevelDriver play = new LevelDriver(19);
        // Level 20 is still in sector 1, so next moves straight to it.
        shadowOf(play.activity).clickMenuItem(R.id.nextlevel);
        assertEquals(20, play.level.levelNumPassed);

        // Level 21 opens sector 2, and with no progress recorded the move is refused: the level
        // number stays 20 and a toast explains why.
        shadowOf(play.activity).clickMenuItem(R.id.nextlevel);
        assertEquals(20, play.level.levelNumPassed);
        assertEquals("Sector 2 not unlocked.", ShadowToast.getTextOfLatestToast());

        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        // Once LevelIDs 0 to 17 are marked, the same move reaches level 21, whose levelSector is
        // 2, one-based.
        for (int level = 0; level < 18; level++) db.updateCurrentLevel(level);
        shadowOf(play.activity).clickMenuItem(R.id.nextlevel);
        assertEquals(21, play.level.levelNumPassed);
        assertEquals(2, play.level.levelSector);

        // Level 140 is the last, so next keeps it and shows the no-more-levels toast.
        LevelDriver last = new LevelDriver(140);
        shadowOf(last.activity).clickMenuItem(R.id.nextlevel);
        assertEquals(140, last.level.levelNumPassed);
        assertEquals("No more levels :(", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void solutionsAndMenuOpenTheirScreens() {
        LevelDriver play = new LevelDriver(7);
        shadowOf(play.activity).clickMenuItem(R.id.solutions);
        Intent solutions = shadowOf(play.activity).getNextStartedActivity();
        assertEquals(SolutionsLocalActivity.class.getName(), solutions.getComponent().getClassName());
        // The solutions screen receives the current level number as the levelNum extra.
        assertEquals(7, solutions.getIntExtra("levelNum", 0));

        shadowOf(play.activity).clickMenuItem(R.id.menu);
        assertEquals(Menu.class.getName(), shadowOf(play.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenshotWritesAPngOnExternalStorage() {
        // External storage is reported as mounted before the level opens, so the screenshot has
        // somewhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LevelDriver play = new LevelDriver(7);
        shadowOf(play.activity).clickMenuItem(R.id.screenshot);
        File[] shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Refraction").listFiles();
        assertEquals(1, shots.length);
        // The file name carries the sector and level between the full_ prefix and a variable part
        // before .png, which is why only its start and end are checked.
        assertTrue(shots[0].getName().startsWith("full_sector1_level7_") && shots[0].getName().endsWith(".png"));
        assertTrue(shots[0].length() > 0);
    }

    @Test
    public void menuButtonOpensTheOverlayAndBackClosesItThenLeaves() {
        LevelDriver play = new LevelDriver(7);
        // Five pixels from the right edge and halfway down the area above the grid, this tap opens
        // the menu overlay.
        play.tap(play.level.getWidth() - 5, play.level.getGridYStart() / 2f);
        assertTrue(play.level.displayMenuOverlay);

        play.activity.onBackPressed();
        assertFalse(play.level.displayMenuOverlay);
        assertFalse(play.activity.isFinishing());

        // With the overlay closed, back leaves the level for LevelSelect with sectorNum 0. That
        // index is zero-based, while levelSector, as the next-level test shows, is one-based.
        play.activity.onBackPressed();
        Intent back = shadowOf(play.activity).getNextStartedActivity();
        assertEquals(LevelSelect.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("sectorNum", -1));
    }
}
