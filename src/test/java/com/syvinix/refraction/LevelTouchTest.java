/*
 * Checks the level screen's touch and sensor paths through LevelDriver. It covers paging and
 * closing the tutorial overlay, reopening it from the top-left square, and naming the colour under
 * a long press only while longPressDesc is on. It also checks that an accelerometer reading passed
 * to onSensorChanged sets the toolbar orientation.
 */
package com.syvinix.refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Tutorial overlay, long-press colour names and tilt, through LevelActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LevelTouchTest {

    @Test
    public void tutorialPagesDismissesAndTopLeftSquareTogglesIt() {
        LevelDriver play = new LevelDriver(1);
        LevelView level = play.level;
        assertTrue(level.displayTutorialOverlay);
        // Page taps are aimed at the vertical middle of the help arrows: x near the right edge
        // goes forward, and x near the left edge goes back.
        float pageY = (level.helpNextTop + level.helpNextBottom) / 2f;

        // On the first page there is nothing to go back to.
        assertFalse(level.canDecrementHelpImageIndex());
        play.tap(level.getWidth() - 2, pageY);
        assertTrue(level.canDecrementHelpImageIndex());
        play.tap(2, pageY);
        assertFalse(level.canDecrementHelpImageIndex());

        play.tap(level.getWidth() / 2f, level.getHeight() - 2);
        assertFalse(level.displayTutorialOverlay);
        // Square (1, 1) toggles the tutorial on level 1. On level 5 the same tap leaves it off.
        play.tapCell(1, 1);
        assertTrue(level.displayTutorialOverlay);
        play.tapCell(1, 1);
        assertFalse(level.displayTutorialOverlay);

        LevelDriver without = new LevelDriver(5);
        without.tapCell(1, 1);
        assertFalse(without.level.displayTutorialOverlay);
    }

    @Test
    public void longPressNamesTheColourUnderTheFingerWhenTheOptionIsOn() {
        LevelDriver play = new LevelDriver(1);
        play.tap(play.level.getWidth() / 2f, play.level.getHeight() - 2);
        play.longPress(6, 3);
        // With longPressDesc not yet set, a long press raises no toast.
        assertNull(ShadowToast.getLatestToast());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("longPressDesc", true).commit();
        play.longPress(6, 3);
        // The square at (6, 3) is named as a checkpoint, and (4, 8) lies on the beam.
        assertEquals("Blue Checkpoint", ShadowToast.getTextOfLatestToast());
        play.longPress(4, 8);
        assertEquals("Blue Laser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tiltingTurnsTheToolbarIcons() {
        LevelDriver play = new LevelDriver(5);
        // Gravity lies almost wholly along x (9.5 against 0.5), which is read as the device turned
        // on its side and gives an orientation of 90.
        play.activity.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {9.5f, 0.5f, 0f}).build());
        assertEquals(90, play.level.currentOrientation);
    }
}
