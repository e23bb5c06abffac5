/*
 * Custom view that draws the main menu: a black background, an optional three-layer starfield, a
 * faint 8x10 grid, the title and five button bitmaps. Layout is worked out once, on the first
 * onDraw when the real size is known. On that pass the bitmaps are scaled by width/800, the grid
 * is fitted and the public touch bounds that Menu's listener reads are filled in. Each frame pads
 * itself to about 17 ms and then calls invalidate, so the view redraws continuously. The "Stars"
 * preference decides whether the star bitmaps are loaded and which layer type is used.
 */
package com.syvinix.refraction;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

public class MenuView extends View { 
	
	/**
	 * Width the bitmaps are drawn for; every bitmap is scaled by the actual width divided by this
	 * value.
	 */
	private final int ORIGINAL_SCREEN_WIDTH = 800;
	private final int GRID_X_DIM = 8;
	private final int GRID_Y_DIM = 10;
	/**
	 * Top and bottom y of the five button bands, index 0 (start game) to 4 (help); both drawing
	 * and Menu's hit tests use them.
	 */
	public int[] itemTop = new int[5];
	public int[] itemBottom = new int[5];
	/**
	 * Horizontal touch band covering the middle two thirds of the centred title's width.
	 */
	public int menuLeftBounds;
	public int menuRightBounds;
	private int screenWidth;
	private int screenHeight;
	private Boolean drawStars;
	/**
	 * Stays true until the first onDraw has computed the layout; it is never set back.
	 */
	private Boolean initialize = true;
	private long startDraw;
	private long endDraw;
	private Paint paint;
	private Bitmap levelselect;
	private Bitmap startgame;
	private Bitmap about;
	private Bitmap help;
	private Bitmap options;
	private Bitmap levelpacks;
	private Bitmap refractionTitle;
	private Bitmap refractionTitleBG;
	private Bitmap starBack;
	private Bitmap starMid;
	private Bitmap starFore;
	private StarSystem starsBackground;
	private StarSystem starsMidground;
	private StarSystem starsForeground;
	private int spaceForGrid;
	private int gridSquareSize;
	private int gridXStart;
	private int gridYStart;
	private int gridXEnd;
	private int gridYEnd;
	private SharedPreferences preferences;
	private float toolbarRatio;
	
	public MenuView(Context context) {	
		super(context);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
	    // setLayerType needs API 11, so the preference read is repeated in both branches. Stars
	    // use a software layer and no stars use a hardware layer.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    {
			//layer types are available in API 11+
			drawStars = preferences.getBoolean("Stars", true);
			if (drawStars) setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			else setLayerType(View.LAYER_TYPE_HARDWARE, null);
	    }
	    else
	    {
	    	drawStars = preferences.getBoolean("Stars", true);
	    }
		
		setKeepScreenOn(preferences.getBoolean("screenLock", false));
		paint = new Paint();
		
		levelselect = BitmapFactory.decodeResource(getResources(), R.drawable.menu_button_levelselect);
		startgame = BitmapFactory.decodeResource(getResources(), R.drawable.menu_button_startgame);
		about = BitmapFactory.decodeResource(getResources(), R.drawable.menu_button_about);
		help = BitmapFactory.decodeResource(getResources(), R.drawable.menu_button_help);
		options = BitmapFactory.decodeResource(getResources(), R.drawable.menu_button_options);
		levelpacks = BitmapFactory.decodeResource(getResources(), R.drawable.menu_button_levelpacks);
		refractionTitle = BitmapFactory.decodeResource(getResources(), R.drawable.menu_title_refraction);
		refractionTitleBG = BitmapFactory.decodeResource(getResources(), R.drawable.menu_title_background);
		
		// Star bitmaps stay null when stars are off; every later use of them is guarded by
		// drawStars.
		if (drawStars)
		{
			starBack = BitmapFactory.decodeResource(getResources(), R.drawable.star1px);
			starMid = BitmapFactory.decodeResource(getResources(), R.drawable.star3px);
			starFore = BitmapFactory.decodeResource(getResources(), R.drawable.star5px);
		}
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		startDraw = System.currentTimeMillis();

		// Sizes are read here rather than in the constructor because getWidth and getHeight are
		// only valid after layout.
		if (initialize)
		{
			screenWidth = getWidth();
			screenHeight = getHeight();
			toolbarRatio = 1.0f;
			
			if (screenWidth != ORIGINAL_SCREEN_WIDTH)
			{
				// Example: a 480-wide screen gives a ratio of 0.6, and every bitmap, stars
				// included, is scaled once by it.
				toolbarRatio = ((float)this.screenWidth/ORIGINAL_SCREEN_WIDTH);
				levelselect = CalcTools.scaleBitmap(toolbarRatio, levelselect);
				startgame = CalcTools.scaleBitmap(toolbarRatio, startgame);
				about = CalcTools.scaleBitmap(toolbarRatio, about);
				help = CalcTools.scaleBitmap(toolbarRatio, help);
				options = CalcTools.scaleBitmap(toolbarRatio, options);
				levelpacks = CalcTools.scaleBitmap(toolbarRatio, levelpacks);
				refractionTitle = CalcTools.scaleBitmap(toolbarRatio, refractionTitle);
				refractionTitleBG = CalcTools.scaleBitmap(toolbarRatio, refractionTitleBG);

				if (drawStars)
				{
					starBack = CalcTools.scaleBitmap(toolbarRatio, starBack);
					starMid = CalcTools.scaleBitmap(toolbarRatio, starMid);
					starFore = CalcTools.scaleBitmap(toolbarRatio, starFore);
				}
			}
			
			// The grid area leaves 1.5 title heights at the top. The square size is the smaller of
			// width/8 and that space/10. Example: 480x800 with a 100-high title gives space 650,
			// and min(60, 65) = 60.
			spaceForGrid = screenHeight - (int)(refractionTitle.getHeight()*1.5);	
			gridSquareSize = CalcTools.returnSmallerNumber((screenWidth/GRID_X_DIM), (spaceForGrid/GRID_Y_DIM));
			// gridYStart starts at 0, so the result is screenHeight minus the grid height, which
			// puts the grid's bottom on the screen's bottom. With the example above: 800 - 600 =
			// 200.
			gridYStart += screenHeight - (gridSquareSize * GRID_Y_DIM);
			gridXStart = (screenWidth - (gridSquareSize*GRID_X_DIM))/2;
			
			if (drawStars)
			{
				starsBackground = new StarSystem(canvas, 1, 1, starBack, paint, screenWidth, screenHeight);
				starsMidground = new StarSystem(canvas, 1, 2, starMid, paint, screenWidth, screenHeight);
				starsForeground = new StarSystem(canvas, 1, 3, starFore, paint, screenWidth, screenHeight);
				starsBackground.populateInitialStars();
				starsMidground.populateInitialStars();
				starsForeground.populateInitialStars();
			}
				
			// The title is centred, so its left edge is width/2 - titleWidth/2; the bounds add
			// 16.7% and 83.3% of the title width to that edge. Example: a 480 screen and 400 title
			// give edge 40, left bound 106 and right bound 373.
			menuLeftBounds = (getWidth() / 2) - (refractionTitle.getWidth() / 2) + (int)(refractionTitle.getWidth() * .167);
			menuRightBounds = (getWidth() / 2) - (refractionTitle.getWidth() / 2) + (int)(refractionTitle.getWidth() * .833);
			
			//menu items are placed at the 2/7 to 6/7 marks of the area below the grid start
			itemTop[0] = gridYStart + (((getHeight()-gridYStart) / 7)*2) - startgame.getHeight();
			itemBottom[0] = gridYStart + (((getHeight()-gridYStart) / 7)*2) - startgame.getHeight() + startgame.getHeight();
		
			itemTop[1] = gridYStart + (((getHeight()-gridYStart) / 7)*3) - startgame.getHeight();
			itemBottom[1] = gridYStart + (((getHeight()-gridYStart) / 7)*3) - startgame.getHeight() + startgame.getHeight();
			
			itemTop[2] = gridYStart + (((getHeight()-gridYStart) / 7)*4) - startgame.getHeight();
			itemBottom[2] = gridYStart + (((getHeight()-gridYStart) / 7)*4) - startgame.getHeight() + startgame.getHeight();
			
			itemTop[3] = gridYStart + (((getHeight()-gridYStart) / 7)*5) - startgame.getHeight();
			itemBottom[3] = gridYStart + (((getHeight()-gridYStart) / 7)*5) - startgame.getHeight() + startgame.getHeight();
			
			itemTop[4] = gridYStart + (((getHeight()-gridYStart) / 7)*6) - startgame.getHeight();
			itemBottom[4] = gridYStart + (((getHeight()-gridYStart) / 7)*6) - startgame.getHeight() + startgame.getHeight();
			
			initialize = false;
		}
		
		// Filling the whole view in black each pass wipes the previous frame before anything is
		// redrawn.
		paint.setColor(Color.rgb(0, 0, 0));
		canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
		
		//update the stars if enabled
		if (drawStars)
		{
			starsBackground.updateSystem();
			starsMidground.updateSystem();
			starsForeground.updateSystem();
		}
		
		drawGridLines(canvas);
		
		paint.setAlpha(255);
		canvas.drawBitmap(refractionTitleBG, 0, 0, paint);
		paint.setAlpha(255);
		canvas.drawBitmap(refractionTitle, (getWidth()/2)-(refractionTitle.getWidth()/2), (refractionTitle.getHeight()/2), paint);	
		paint.setAlpha(255);
		// Buttons are drawn at the band tops that the touch code tests against.
		canvas.drawBitmap(startgame, (getWidth()/2)-(startgame.getWidth()/2), itemTop[0], paint);
		canvas.drawBitmap(levelselect, (getWidth()/2)-(levelselect.getWidth()/2), itemTop[1], paint);	
		canvas.drawBitmap(levelpacks, (getWidth()/2)-(options.getWidth()/2),itemTop[2], paint);		
		canvas.drawBitmap(options, (getWidth()/2)-(help.getWidth()/2), itemTop[3], paint);
		canvas.drawBitmap(help, (getWidth()/2)-(about.getWidth()/2), itemTop[4], paint);
		
		endDraw = System.currentTimeMillis();
	
		// Frame pacing: a frame that took under 17 ms sleeps for the rest, so a 5 ms draw sleeps
		// 12 ms, capping the loop near 60 frames per second.
		if (endDraw - startDraw < 17L)
		{	
	   		long sleepTime = (17L) - (endDraw - startDraw);	   
	   		try {
	   			Thread.sleep(sleepTime);
	   			}
	   			catch (InterruptedException e) {}
		}		
		// Requests the next onDraw, which keeps the redraw loop running.
		invalidate();
	}
	
	/**
	 * Draws 9 vertical and 11 horizontal translucent grey lines, because the loops run to the
	 * dimension inclusive. It recomputes the grid's end coordinates each call and restores full
	 * alpha afterwards.
	 */
	private void drawGridLines(Canvas canvas) {
		
		paint.setColor(Color.rgb(128, 128, 128));
		paint.setAlpha(60);
		
	    gridXEnd = gridXStart + (gridSquareSize * GRID_X_DIM);
		gridYEnd = gridYStart + (gridSquareSize * GRID_Y_DIM);
		for (int x = 0; x <= GRID_X_DIM; x++) 
		{
			canvas.drawLine(gridXStart+(gridSquareSize*x), gridYStart, gridXStart+(gridSquareSize*x), gridYEnd, paint);
		}
		for (int y = 0; y <= GRID_Y_DIM; y++) 
		{
			canvas.drawLine(gridXStart, gridYStart+(gridSquareSize*y), gridXEnd, gridYStart+(gridSquareSize*y), paint);
		}
		paint.setAlpha(255);
	}
	
	/**
	 * Empty, so a size change does not redo the layout; the values from the first onDraw remain in
	 * use.
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
	}
}
