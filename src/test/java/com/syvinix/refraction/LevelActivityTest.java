/*
 * Plays level 1 through LevelDriver from its tutorial overlay to a win. It then reads the database
 * to confirm that the level is marked beaten, a best score is stored and the placed piece is saved
 * as solution -1.
 */
package com.syvinix.refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LevelActivityTest {

    @Test
    public void levelOneIsPlayedToBeaten() {
        LevelDriver play = new LevelDriver(1);
        assertTrue(play.level.displayTutorialOverlay);
        // A tap at the bottom centre, two pixels above the edge, dismisses the tutorial overlay
        // that level 1 opens with.
        play.tap(play.level.getWidth() / 2f, play.level.getHeight() - 2);
        assertFalse(play.level.displayTutorialOverlay);

        play.dragFromButton(2, 6, 8);
        assertTrue(play.level.gridOccupied(6, 8));
        for (int press = 0; press < 4; press++) play.button(2);
        assertTrue(play.level.getLevelBeaten());

        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        assertTrue(db.isLevelBeaten(1));
        // Only the sum of the first two score fields is checked, so the 1 may sit in either field.
        assertEquals(1, db.getLevelBestScore(1)[1] + db.getLevelBestScore(1)[0]);
        String[] solution = db.loadSolution(1, -1);
        // The one placed piece is saved as comma-separated fields ending with the angle 45.0
        // reached after four presses, and it is closed by a semicolon.
        assertEquals("1,6,8,45.0;", solution[0]);
    }
}
