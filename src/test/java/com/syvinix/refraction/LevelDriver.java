package com.syvinix.refraction;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays a level as a player would: through LevelActivity's own touch listener. */
class LevelDriver {
    final ActivityController<LevelActivity> controller;
    final LevelActivity activity;
    final LevelView level;

    LevelDriver(Intent intent) {
        controller = Robolectric.buildActivity(LevelActivity.class, intent).setup();
        activity = controller.get();
        level = (LevelView) ((FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        draw();
    }

    LevelDriver(int levelNum) {
        this(intent(levelNum));
    }

    /** Opens a level on a saved solution, as the solutions list does. */
    static LevelDriver withSolution(int levelNum, String solution) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        int id = db.newSolution(levelNum, "saved");
        db.setSolution(solution, id, levelNum, 0, 0, 0);
        return new LevelDriver(intent(levelNum).putExtra("solutionID", id));
    }

    static Intent intent(int levelNum) {
        return new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class).putExtra("levelNum", levelNum);
    }

    void draw() {
        MenuTest.drawOnce(level);
    }

    float cellX(int x) {
        return level.getGridXStart() + (x - 0.5f) * level.getGridSquareSize();
    }

    float cellY(int y) {
        return level.getGridYStart() + (y - 0.5f) * level.getGridSquareSize();
    }

    float buttonX(int button) {
        return (button - 0.5f) * level.getWidth() / 5;
    }

    float toolbarY() {
        return (level.getToolsetYStart() + level.getHeight()) / 2f;
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        level.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        draw();
    }

    void tapCell(int x, int y) {
        tap(cellX(x), cellY(y));
    }

    /** Presses a toolbar button and lets go on the toolbar. */
    void button(int button) {
        tap(buttonX(button), toolbarY());
    }

    /** Picks a piece from the toolbar and drags it onto a square. */
    void dragFromButton(int button, int x, int y) {
        touch(MotionEvent.ACTION_DOWN, buttonX(button), toolbarY());
        touch(MotionEvent.ACTION_MOVE, cellX(x), cellY(y));
        touch(MotionEvent.ACTION_UP, cellX(x), cellY(y));
        draw();
    }

    /** Presses on a square long enough for the long-press description. */
    void longPress(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, cellX(x), cellY(y));
        level.performLongClick();
        touch(MotionEvent.ACTION_UP, cellX(x), cellY(y));
    }
}
