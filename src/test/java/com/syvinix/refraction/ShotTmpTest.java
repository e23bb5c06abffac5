package com.syvinix.refraction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTmpTest {
    static void save(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/w/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test public void shots() throws Exception {
        LevelDriver play = new LevelDriver(1);
        save(play.level, "l1tut");
        play.tap(play.level.getWidth() / 2f, play.level.getHeight() - 2);
        play.dragFromButton(2, 6, 8);
        save(play.level, "l1placed");
        for (int press = 0; press < 4; press++) play.button(2);
        save(play.level, "l1beaten");
        LevelDriver p = new LevelDriver(LevelDriver.intent(45));
        save(p.level, "l45");
        Menu m = Robolectric.buildActivity(Menu.class).setup().get();
        save(m.getWindow().getDecorView(), "menu");
        SectorActivity s = Robolectric.buildActivity(SectorActivity.class).setup().visible().get();
        save(s.getWindow().getDecorView(), "sector");
    }
}
