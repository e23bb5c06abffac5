/*
 * Checks the sector, level, pack and directly started screens. It covers which image each grid
 * cell shows for locked, open, beaten and unbeaten entries, what tapping a cell starts, and where
 * back leads. Progress is written through beat before a screen is opened, and a screen opened
 * again shows newer progress. Cell images are compared by the drawable resource id Robolectric
 * records, with 0 for a cell with no image. tap goes through GridView.performItemClick and reads
 * the started intent from the activity's shadow.
 */
package com.syvinix.refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SelectScreensTest {

    /**
     * IDs are zero-based LevelIDs, so beat(22) marks level 23.
     */
    private static void beat(int... levelIds) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        for (int id : levelIds) db.updateLevel(id, 2);
        db.close();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    private static GridView grid(Activity screen, int id) {
        GridView grid = (GridView) screen.findViewById(id);
        MenuTest.drawOnce(grid);
        return grid;
    }

    private static int imageOf(GridView grid, int position) {
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible one.
        return imageOf(grid.getChildAt(position - grid.getFirstVisiblePosition()));
    }

    private static int imageOf(View cell) {
        Drawable image = ((ImageView) cell).getDrawable();
        return image == null ? 0 : shadowOf(image).getCreatedFromResId();
    }

    /** Taps a cell as the grid's own item-click path does, and returns what the screen started. */
    private static Intent tap(Activity screen, GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent back(Activity screen) {
        screen.onBackPressed();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void sectorTwoOpensOnlyAfterElevenLevelsOfSectorOne() {
        // After ten beaten levels, sector 1 at position 1 shows dark and sector 2 at position 2
        // shows light. Once LevelID 10 makes eleven, sector 2 turns dark and sector 3 light.
        beat(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        SectorActivity sectors = open(SectorActivity.class, new Intent());
        GridView grid = grid(sectors, R.id.sectorgridview);
        assertEquals(R.drawable.sector1_dark, imageOf(grid, 1));
        assertEquals(R.drawable.sector2_light, imageOf(grid, 2));
        // A row scrolled off is handed back for another position and shows that position's sector.
        ListAdapter rows = grid.getAdapter();
        View recycled = rows.getView(1, null, grid);
        assertEquals(R.drawable.sector6_light, imageOf(rows.getView(6, recycled, grid)));
        // Reused for position 0, the view shows no image rather than keeping the sector 6 one.
        assertEquals(0, imageOf(rows.getView(0, recycled, grid)));
        // A locked sector starts nothing and shows a toast instead.
        assertNull(tap(sectors, grid, 2));
        assertEquals("Sector 2 not available", ShadowToast.getTextOfLatestToast());
        Intent first = tap(sectors, grid, 1);
        assertEquals(LevelSelect.class.getName(), first.getComponent().getClassName());
        // Grid position 1 gives sectorNum 0, so positions run one ahead of the zero-based sector
        // index.
        assertEquals(0, first.getIntExtra("sectorNum", -1));

        beat(10);
        sectors = open(SectorActivity.class, new Intent());
        grid = grid(sectors, R.id.sectorgridview);
        assertEquals(R.drawable.sector2_dark, imageOf(grid, 2));
        assertEquals(R.drawable.sector3_light, imageOf(grid, 3));
        // Once open, position 2 passes sectorNum 1.
        assertEquals(1, tap(sectors, grid, 2).getIntExtra("sectorNum", -1));
        assertEquals(Menu.class.getName(), back(sectors).getComponent().getClassName());
    }

    @Test
    public void levelSelectShowsEachLevelsStateAndOpensItsLevel() {
        // LevelID 22 is level 23, the third of levels 21 to 40 in sector index 1. So only position
        // 2 shows the completed image, while 0 and 3 stay not completed.
        beat(22);
        LevelSelect select = open(LevelSelect.class, new Intent().putExtra("sectorNum", 1));
        GridView grid = grid(select, R.id.my_custom_grid_view);
        assertEquals(20, grid.getCount());
        assertEquals(R.drawable.levelselect_notcompleted_lvl01, imageOf(grid, 0));
        assertEquals(R.drawable.levelselect_completed_lvl03, imageOf(grid, 2));
        assertEquals(R.drawable.levelselect_notcompleted_lvl04, imageOf(grid, 3));
        // Position 4 in sector index 1 opens level 21 + 4 = 25.
        Intent level = tap(select, grid, 4);
        assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
        assertEquals(25, level.getIntExtra("levelNum", 0));
        assertEquals(SectorActivity.class.getName(), back(select).getComponent().getClassName());
    }

    @Test
    public void levelSelectClosesItsCursorWhenItReopensOneAndWhenItIsDestroyed() {
        ActivityController<LevelSelect> screen = Robolectric.buildActivity(LevelSelect.class, new Intent().putExtra("sectorNum", 1)).setup();
        // cur is the screen's cursor: a pause and resume replaces it and closes the old one, and
        // destroy closes the current one.
        Cursor before = screen.get().cur;
        screen.pause().resume();
        assertTrue(before.isClosed());
        screen.pause().stop().destroy();
        assertTrue(screen.get().cur.isClosed());
    }

    @Test
    public void levelCellsShowTheirOwnRowWhenAskedAgainAndAfterALevelWithNoImage() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        for (int first : new int[] {20, 120}) {
            // LevelID 20 (level 21) and LevelID 120 (level 121) get state 0, which shows no image,
            // and the level after each is beaten. The third cell still shows not completed, so the
            // empty cell does not shift later rows.
            db.updateLevel(first, 0);
            db.updateLevel(first + 1, 2);
        }
        db.close();
        Activity[] screens = {open(LevelSelect.class, new Intent().putExtra("sectorNum", 1)),
                open(LevelPackSelect.class, new Intent().putExtra("packNum", 0))};
        for (Activity screen : screens) {
            GridView grid = grid(screen, R.id.my_custom_grid_view);
            assertEquals(0, imageOf(grid, 0));
            assertEquals(R.drawable.levelselect_completed_lvl02, imageOf(grid, 1));
            assertEquals(R.drawable.levelselect_notcompleted_lvl03, imageOf(grid, 2));
            // Asking the adapter again for position 1 with no view to reuse gives the same
            // completed image.
            assertEquals(R.drawable.levelselect_completed_lvl02, imageOf(grid.getAdapter().getView(1, null, grid)));
        }
    }

    @Test
    public void levelPackOpensLevels121To140() {
        LevelPackActivity packs = open(LevelPackActivity.class, new Intent());
        // Position 1 of the pack grid starts LevelPackSelect, and that same intent is used to open
        // it.
        Intent pack = tap(packs, grid(packs, R.id.sectorgridview), 1);
        assertEquals(LevelPackSelect.class.getName(), pack.getComponent().getClassName());

        // LevelID 121 is level 122, so the second cell shows completed while level 121 in the
        // first does not.
        beat(121);
        LevelPackSelect select = open(LevelPackSelect.class, pack);
        GridView grid = grid(select, R.id.my_custom_grid_view);
        assertEquals(R.drawable.levelselect_notcompleted_lvl01, imageOf(grid, 0));
        assertEquals(R.drawable.levelselect_completed_lvl02, imageOf(grid, 1));
        Intent level = tap(select, grid, 0);
        // Cell 0 of pack 0 opens level 121.
        assertEquals(121, level.getIntExtra("levelNum", 0));
        assertEquals(LevelPackActivity.class.getName(), back(select).getComponent().getClassName());
        assertEquals(Menu.class.getName(), back(packs).getComponent().getClassName());
    }

    @Test
    public void screensWithNoRouteOpenAndDrawWhenStartedDirectly() {
        Class<?>[] screens = {Credits.class, SolutionsActivity.class, SolutionsOnlineActivity.class};
        for (Class<?> screen : screens) {
            // Each screen gets levelNum 125 and must open and draw without being reached from a
            // menu.
            MenuTest.opensAndDraws(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("levelNum", 125));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void creditsDrawTheCreditsImage() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Stars", false).commit();
        View credits = open(Credits.class, new Intent()).getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(credits.getWidth(), credits.getHeight(), Bitmap.Config.ARGB_8888);
        credits.draw(new Canvas(screen));
        // On 480 px the image starts at (30, 120).
        assertNotEquals(Color.BLACK, screen.getPixel(60, 150));
    }
}
