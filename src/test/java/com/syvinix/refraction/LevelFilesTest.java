/*
 * Runs every level listed in the solutions.txt test resource twice. Opened with forceNew, the
 * level must not be beaten before any piece is placed. Opened through LevelDriver.withSolution
 * with its reference solution, it must be beaten. Failures are collected instead of thrown, so one
 * run reports every bad level at once.
 */
package com.syvinix.refraction;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every level file: not beaten before a piece is placed, beaten by its reference solution. */
@RunWith(RobolectricTestRunner.class)
public class LevelFilesTest {

    @Test
    public void everyLevelStartsUnbeatenAndItsSolutionBeatsIt() throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/solutions.txt")));
        List<String> failures = new ArrayList<>();
        for (String line; (line = reader.readLine()) != null; ) {
            // Each line reads level, colon, solution: the text before the first colon is parsed as
            // the level number and everything after it is the solution string.
            int n = Integer.parseInt(line.substring(0, line.indexOf(':')));
            if (new LevelDriver(LevelDriver.intent(n).putExtra("forceNew", true)).level.getLevelBeaten()) failures.add(n + " beaten at start");
            if (!LevelDriver.withSolution(n, line.substring(line.indexOf(':') + 1)).level.getLevelBeaten()) failures.add(n + " not beaten");
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }
}
