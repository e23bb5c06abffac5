/*
 * Exercises the main menu, help, options and sound through real activities. tapRow builds a fresh
 * Menu, draws its MenuView, presses the centre of one row and returns the intent the menu started.
 * opensAndDraws starts that intent's target and draws its window, showing the screen can be built
 * and rendered. drawOnce is also used by LevelDriver and SelectScreensTest. The sound test reads
 * SoundManager's static SoundPool, so its played record spans every menu opened in that test.
 */
package com.syvinix.refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    static void drawOnce(View view) {
        // Each side is at least 1 because Bitmap.createBitmap rejects a zero size, which a view
        // not yet laid out would give.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, and the menu and help screens already act on the press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private Intent tapRow(int row) {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        MenuView view = (MenuView) ((FrameLayout) menu.findViewById(android.R.id.content)).getChildAt(0);
        // The row bounds read below are taken only after the view has been drawn once.
        drawOnce(view);
        float x = (view.menuLeftBounds + view.menuRightBounds) / 2f;
        float y = (view.itemTop[row] + view.itemBottom[row]) / 2f;
        touch(view, x, y);
        // Choosing a row finishes the menu as well as starting the next screen.
        assertTrue(menu.isFinishing());
        return shadowOf(menu).getNextStartedActivity();
    }

    static void opensAndDraws(Intent intent) {
        Activity screen = Robolectric.buildActivity(classOf(intent), intent).setup().visible().get();
        drawOnce(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // buildActivity needs a class, so it is looked up by the name the intent's component
            // holds.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so it shows up as a test failure rather
            // than a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachRowStartsItsScreen() {
        Intent start = tapRow(0);
        assertEquals(LevelActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(1, start.getIntExtra("levelNum", 0));
        // Row 0 on a fresh install starts level 1 and also stores 1 as LastPlayedLevel in default
        // preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("LastPlayedLevel", 0));

        Class<?>[] expected = {SectorActivity.class, LevelPackActivity.class, Options.class, Help.class};
        // Rows 1 to 4 match expected[row - 1], and each target screen is then opened and drawn.
        for (int row = 1; row <= 4; row++) {
            Intent intent = tapRow(row);
            assertEquals(expected[row - 1].getName(), intent.getComponent().getClassName());
            opensAndDraws(intent);
        }
    }

    @Test
    public void helpPagesThroughItsPagesAndGoesBackToTheMenu() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        HelpView view = (HelpView) ((FrameLayout) help.findViewById(android.R.id.content)).getChildAt(0);
        drawOnce(view);
        float pageY = (view.itemTop[0] + view.itemBottom[0]) / 2f;
        assertFalse(view.canDecrementImageIndex());
        // Five taps on next over five pages: the last one, on the last page, does nothing.
        for (int i = 0; i < 5; i++) touch(view, view.getWidth() - 2, pageY);
        assertFalse(view.canIncrementImageIndex());
        touch(view, 2, pageY);
        assertTrue(view.canIncrementImageIndex());
        assertTrue(view.canDecrementImageIndex());
        // A tap at the bottom centre leaves help for the menu.
        touch(view, view.getWidth() / 2f, view.getHeight() - 2);
        assertEquals(Menu.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionsHoldsEveryKeyTheGameReadsAndBackGoesToTheMenu() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        String[] keys = {"Sound", "Stars", "Rotate", "Hints", "TopToolbar", "landscapeMode", "screenLock",
                "namePrompt", "longPressDesc", "colorStyle", "listPref", "rListPref", "levelLoadStyle"};
        for (String key : keys) assertNotNull(key, options.findPreference(key));
        // listPref holds its default as the string "3", not an int.
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(options).getString("listPref", null));
        options.onBackPressed();
        assertEquals(Menu.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void soundTurnedOffInOptionsSilencesTheMenu() {
        // With the default sound setting, tapping row 1 plays sound2.
        tapRow(1);
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.sound2));
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        ListView list = options.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // The Sound row is found by identity and clicked as a user would, which toggles it
            // off; its position depends on the preference list.
            if (list.getItemAtPosition(i) == options.findPreference("Sound")) list.performItemClick(null, i, 0);
        }
        // Clearing the shared pool's record means the check below sees only the second tap.
        shadowOf(SoundManager.soundPool).clearPlayed();
        tapRow(1);
        assertFalse(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.sound2));
    }
}
