package com.syvinix.refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SelectScreensTest {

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
        ImageView cell = (ImageView) grid.getChildAt(position - grid.getFirstVisiblePosition());
        return shadowOf(cell.getDrawable()).getCreatedFromResId();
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
        beat(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        SectorActivity sectors = open(SectorActivity.class, new Intent());
        GridView grid = grid(sectors, R.id.sectorgridview);
        assertEquals(R.drawable.sector1_dark, imageOf(grid, 1));
        assertEquals(R.drawable.sector2_light, imageOf(grid, 2));
        assertNull(tap(sectors, grid, 2));
        assertEquals("Sector 2 not available", ShadowToast.getTextOfLatestToast());
        Intent first = tap(sectors, grid, 1);
        assertEquals(LevelSelect.class.getName(), first.getComponent().getClassName());
        assertEquals(0, first.getIntExtra("sectorNum", -1));

        beat(10);
        sectors = open(SectorActivity.class, new Intent());
        grid = grid(sectors, R.id.sectorgridview);
        assertEquals(R.drawable.sector2_dark, imageOf(grid, 2));
        assertEquals(R.drawable.sector3_light, imageOf(grid, 3));
        assertEquals(1, tap(sectors, grid, 2).getIntExtra("sectorNum", -1));
        assertEquals(Menu.class.getName(), back(sectors).getComponent().getClassName());
    }

    @Test
    public void levelSelectShowsEachLevelsStateAndOpensItsLevel() {
        beat(22);
        LevelSelect select = open(LevelSelect.class, new Intent().putExtra("sectorNum", 1));
        GridView grid = grid(select, R.id.my_custom_grid_view);
        assertEquals(20, grid.getCount());
        assertEquals(R.drawable.levelselect_notcompleted_lvl01, imageOf(grid, 0));
        assertEquals(R.drawable.levelselect_completed_lvl03, imageOf(grid, 2));
        assertEquals(R.drawable.levelselect_notcompleted_lvl04, imageOf(grid, 3));
        Intent level = tap(select, grid, 4);
        assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
        assertEquals(25, level.getIntExtra("levelNum", 0));
        assertEquals(SectorActivity.class.getName(), back(select).getComponent().getClassName());
    }

    @Test
    public void levelPackOpensLevels121To140() {
        LevelPackActivity packs = open(LevelPackActivity.class, new Intent());
        Intent pack = tap(packs, grid(packs, R.id.sectorgridview), 1);
        assertEquals(LevelPackSelect.class.getName(), pack.getComponent().getClassName());

        beat(121);
        LevelPackSelect select = open(LevelPackSelect.class, pack);
        GridView grid = grid(select, R.id.my_custom_grid_view);
        assertEquals(R.drawable.levelselect_notcompleted_lvl01, imageOf(grid, 0));
        assertEquals(R.drawable.levelselect_completed_lvl02, imageOf(grid, 1));
        Intent level = tap(select, grid, 0);
        assertEquals(121, level.getIntExtra("levelNum", 0));
        assertEquals(LevelPackActivity.class.getName(), back(select).getComponent().getClassName());
        assertEquals(Menu.class.getName(), back(packs).getComponent().getClassName());
    }

    @Test
    public void screensWithNoRouteOpenAndDrawWhenStartedDirectly() {
        Class<?>[] screens = {Credits.class, SolutionsActivity.class, SolutionsOnlineActivity.class};
        for (Class<?> screen : screens) {
            MenuTest.opensAndDraws(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("levelNum", 125));
        }
    }
}
