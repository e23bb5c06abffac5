/*
 * Robolectric tests for the screen that lists the stored solutions of one level. Each test first
 * plays level 5 through LevelDriver, dragging a piece onto cell (3,3), and ends that activity so a
 * solution is stored. It then opens SolutionsLocalActivity for level 5 and drives rows, buttons
 * and dialogs, checking the intents the screen starts and the rows it shows afterwards.
 */
package com.syvinix.refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Saved solutions: list, open, new, rename, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SolutionsTest {

    private SolutionsLocalActivity list(int levelNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolutionsLocalActivity.class).putExtra("levelNum", levelNum);
        return Robolectric.buildActivity(SolutionsLocalActivity.class, intent).setup().visible().get();
    }

    private ListView rows(SolutionsLocalActivity screen) {
        ListView rows = (ListView) screen.findViewById(R.id.solutionsList);
        // A ListView creates its row views only during layout, so without measure and layout
        // getChildCount would stay 0; the helper is called again after each change so the rows are
        // rebuilt.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    /** Plays level 5 with a mirror on (3,3), leaves it so the solution is stored, and lists it. */
    private SolutionsLocalActivity listAfterSavingAMirrorOnLevelFive() {
        LevelDriver play = new LevelDriver(5);
        play.dragFromButton(2, 3, 3);
        // The lifecycle must reach destroy before list(5) runs, so that the stored row exists when
        // the list screen is built.
        play.controller.pause().stop().destroy();
        return list(5);
    }

    @Test
    public void savedSolutionsOpenRenameAndDelete() {
        SolutionsLocalActivity screen = listAfterSavingAMirrorOnLevelFive();
        ListView rows = rows(screen);
        assertEquals(1, rows.getChildCount());

        rows.getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), open.getComponent().getClassName());
        // Building a LevelDriver from the started intent shows the saved mirror back on (3,3).
        assertTrue(new LevelDriver(open).level.gridOccupied(3, 3));

        rows.getChildAt(0).findViewById(R.id.solution_rename).performClick();
        EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        name.setText("A name that is far too long for the list");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work posted by the dialog button before the list is laid out again.
        shadowOf(Looper.getMainLooper()).idle();
        rows = rows(screen);
        // The 40-character name is shown cut to its first 20 characters.
        assertEquals("A name that is far t", ((TextView) rows.getChildAt(0).findViewById(R.id.solutionText)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.solution_delete).performClick();
        assertEquals(0, rows(screen).getChildCount());
    }

    @Test
    public void newSolutionStartsTheLevelEmpty() {
        SolutionsLocalActivity screen = listAfterSavingAMirrorOnLevelFive();
        screen.findViewById(R.id.newSolView).performClick();
        Intent fresh = shadowOf(screen).getNextStartedActivity();
        assertTrue(fresh.getBooleanExtra("forceNew", false));
        assertFalse(new LevelDriver(fresh).level.gridOccupied(3, 3));
        // Level 5 now has two stored solutions: the one saved earlier plus one more after the
        // new-solution intent was opened.
        assertEquals(2, new DBAdapter(RuntimeEnvironment.getApplication()).getSolutionCount(5));
    }
}
