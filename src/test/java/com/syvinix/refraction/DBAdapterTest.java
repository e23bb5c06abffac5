/*
 * Runs DBAdapter against Robolectric's SQLite, covering three things: the upgrade of a version-5
 * database, the progress counters, and best-score storage. Each test builds a fresh DBAdapter on
 * the application context. The upgrade test first writes the old LvlSelect table directly, so the
 * adapter sees an older schema version when it opens. In these rows and updates, State 2 is the
 * value that makes a level count as beaten.
 */
package com.syvinix.refraction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void upgradeAddsRowsForNewLevelsAndKeepsProgress() {
        // An install from before the level pack: 120 levels, the first one beaten.
        SQLiteDatabase old = context.openOrCreateDatabase(DBAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Only the two columns of the old schema are created. Setting version 5 below makes the
        // first DBAdapter open go through its upgrade path instead of creating the database.
        old.execSQL("CREATE TABLE LvlSelect (LevelID INTEGER PRIMARY KEY, State INTEGER)");
        for (int id = 0; id < 120; id++) {
            ContentValues row = new ContentValues();
            row.put("LevelID", id);
            // Row 0 is written as beaten and the rest as 1, so isLevelBeaten(1) after the upgrade
            // shows that existing progress survived.
            row.put("State", id == 0 ? 2 : 1);
            old.insert("LvlSelect", null, row);
        }
        old.setVersion(5);
        old.close();

        DBAdapter db = new DBAdapter(context);
        // 120 old rows plus 20 added ones give 140. Level 140 is LevelID 139, a new row, so it
        // starts unbeaten, and the count for sector index 6 stays 0.
        assertEquals(140, db.getTotalNumLevels());
        assertTrue(db.isLevelBeaten(1));
        assertFalse(db.isLevelBeaten(140));
        assertEquals(0, db.getBeatSectorLevels(6));
    }

    @Test
    public void progressQueriesCountBeatenLevelsBySectorAndNumber() {
        DBAdapter db = new DBAdapter(context);
        assertEquals(0, db.getLastLevelBeat());
        assertEquals(0, db.getTotalNumBeatLevels());
        assertEquals(0, db.getBeatSectorLevels(0));
        assertEquals(20, db.getBeatSectorLevels(-1));

        db.updateLevel(0, 2);
        db.updateLevel(19, 2);
        db.updateLevel(20, 2);
        db.updateLevel(45, 2);
        // IDs 0 and 19 fall in sector 0, ID 20 in sector 1 and ID 45 in sector 2, so each sector
        // spans 20 LevelIDs: 45 / 20 = 2.
        assertEquals(2, db.getBeatSectorLevels(0));
        assertEquals(1, db.getBeatSectorLevels(1));
        assertEquals(1, db.getBeatSectorLevels(2));
        // The result is the highest beaten LevelID, 45, and not the level number 46.
        assertEquals(45, db.getLastLevelBeat());
        assertEquals(4, db.getTotalNumBeatLevels());

        // isLevelBeaten takes the level number, one more than its row's LevelID.
        assertTrue(db.isLevelBeaten(1));
        assertFalse(db.isLevelBeaten(2));
        // Level 46 maps to LevelID 45, which was beaten, while level 45 maps to LevelID 44, which
        // was not.
        assertTrue(db.isLevelBeaten(46));
        assertFalse(db.isLevelBeaten(45));
    }

    @Test
    public void bestScoreIsInsertedThenUpdated() {
        DBAdapter db = new DBAdapter(context);
        // A level with no stored score reads back as four zeros rather than null.
        assertArrayEquals(new int[4], db.getLevelBestScore(7));
        db.setLevelBestScore(7, 2, 1, 30);
        // The fourth value is the sum of the first three: 2 + 1 + 30 = 33. The second call
        // replaces the row even with a lower total, giving 1 + 0 + 12 = 13.
        assertArrayEquals(new int[] {2, 1, 30, 33}, db.getLevelBestScore(7));
        db.setLevelBestScore(7, 1, 0, 12);
        assertArrayEquals(new int[] {1, 0, 12, 13}, db.getLevelBestScore(7));
    }
}
