package com.syvinix.refraction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every level file: not beaten before a piece is placed, beaten by its reference solution. */
@RunWith(RobolectricTestRunner.class)
public class LevelFilesTest {

    static LevelView open(Intent intent) {
        LevelActivity activity = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
        LevelView view = (LevelView) ((FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        MenuTest.drawOnce(view);
        MenuTest.drawOnce(view);
        return view;
    }

    static Intent level(int n) {
        return new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class).putExtra("levelNum", n);
    }

    @Test
    public void everyLevelStartsUnbeatenAndItsSolutionBeatsIt() throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/solutions.txt")));
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        List<String> failures = new ArrayList<>();
        for (String line; (line = reader.readLine()) != null; ) {
            int n = Integer.parseInt(line.substring(0, line.indexOf(':')));
            if (open(level(n).putExtra("forceNew", true)).getLevelBeaten()) failures.add(n + " beaten at start");
            int id = db.newSolution(n, "reference");
            db.setSolution(line.substring(line.indexOf(':') + 1), id, n, 0, 0, 0);
            if (!open(level(n).putExtra("solutionID", id)).getLevelBeaten()) failures.add(n + " not beaten");
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }
}
