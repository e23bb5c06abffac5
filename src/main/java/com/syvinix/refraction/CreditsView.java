/*
 * Animated credits screen. Each frame clears to black, advances three star layers and draws the
 * about-text bitmap, then invalidates itself so drawing repeats at about 24 frames per second.
 * Sizing waits for the first onDraw, when the view's width and height are known. The square size
 * comes from the width, and the star and text bitmaps are rescaled from their 59-pixel design
 * size. The Stars preference, which defaults to true, controls both filling and updating the
 * layers.
 */
package com.syvinix.refraction;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class CreditsView extends View {
	
	private static final int GRID_X_DIM = 8;
	private static final int ORIG_Y_DIM = 12;
	private static int GRID_Y_DIM = ORIG_Y_DIM;
	/**
	 * Square size the bitmap resources are drawn for; gridRatio is measured against it.
	 */
	private static final int ORIGINAL_GRID_SIZE = 59;
	public int GRID_SQUARE_SIZE = 59;

	private float gridRatio = 1;	
	
	// Initialize the grid on the first draw
	private boolean initialize = true;
	
	// Laser Array holds all the info for laser paths, each individual node
	private ArrayList<LaserInstance> LaserArray = new ArrayList<LaserInstance>();

	// Orb Array holds all the info for the movement of each orb on screen
	private ArrayList<Orb> OrbArray = new ArrayList<Orb>();
	
	// Paints
	private Paint paint = new Paint();
	private Paint textPaint = new Paint();
	private Paint laserpaint;
	
	// Backgrounds
	private Bitmap starBack = BitmapFactory.decodeResource(getResources(), R.drawable.star1px);
	private Bitmap starMid = BitmapFactory.decodeResource(getResources(), R.drawable.star3px);
	private Bitmap starFore = BitmapFactory.decodeResource(getResources(), R.drawable.star5px);
	private StarSystem starsBackground, starsMidground, starsForeground;
	
	// About Text
    private Bitmap aboutText = BitmapFactory.decodeResource(getResources(), R.drawable.about_text);

	// Options
	private SharedPreferences preferences;

	public CreditsView(Context context) {
		super(context);

		// Get the user's preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Only initalize the following array if it wasn't drawn on before
		if (initialize) {
			// Set up the screen dimension variables
			int screenWidth = this.getWidth();
			int screenHeight = this.getHeight();			

            // Eight columns span the width. A 480 px wide view gives squares of 60, so gridRatio
            // is 60/59, about 1.017, while a 472 px view keeps the original bitmaps.
            GRID_SQUARE_SIZE = screenWidth / GRID_X_DIM;
            
            Log.d("PHAZE", "Height: " + screenHeight);

            // Integer division drops any partial row: 800 / 60 gives 13.
            GRID_Y_DIM = screenHeight / GRID_SQUARE_SIZE;

            Log.d("PHAZE", "" + GRID_Y_DIM);

            if (GRID_SQUARE_SIZE != ORIGINAL_GRID_SIZE) {
            	gridRatio = GRID_SQUARE_SIZE/(float)ORIGINAL_GRID_SIZE;
                starBack = CalcTools.scaleBitmap(gridRatio, starBack);
                starMid = CalcTools.scaleBitmap(gridRatio, starMid);
                starFore = CalcTools.scaleBitmap(gridRatio, starFore);
                aboutText = CalcTools.scaleBitmap(gridRatio, aboutText);
            }

            // The star systems are built with the canvas from this first onDraw call and the full
            // view size.
            starsBackground = new StarSystem(canvas, 1, 1, starBack, paint, screenWidth, screenHeight);
            starsMidground = new StarSystem(canvas, 1, 2, starMid, paint, screenWidth, screenHeight);
            starsForeground = new StarSystem(canvas, 1, 3, starFore, paint, screenWidth, screenHeight);
            if (preferences.getBoolean("Stars", true)) {
            starsBackground.populateInitialStars();
            starsMidground.populateInitialStars();
            starsForeground.populateInitialStars();
            }

			initialize = false;
		}
		
		paint.setColor(Color.rgb(0, 0, 0));
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
		
		long start = System.currentTimeMillis();
		
        // The preference is read again every frame, so the stars move only while it is on.
        if (preferences.getBoolean("Stars", true)) {
        starsBackground.updateSystem();
        starsMidground.updateSystem();
        starsForeground.updateSystem();
        }
        canvas.drawBitmap(aboutText, GRID_SQUARE_SIZE/2, GRID_SQUARE_SIZE*2, textPaint);
		long end = System.currentTimeMillis();
		// Each frame is padded to 41 ms: 10 ms of work sleeps for 31 ms, and slower frames redraw
		// at once. Both branches call invalidate to request the next onDraw.
		if ((end - start) < 41) {
			long sleep = 41 - (end - start);
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
			}
			invalidate();
		} else {
			invalidate();
		}
	}
	
}
