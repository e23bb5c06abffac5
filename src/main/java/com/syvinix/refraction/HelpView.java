/*
 * Draws an animated-free help screen that pages through tutorial images over a faint grid, with a
 * title bar on top and next, previous and back buttons. The first onDraw call sizes everything
 * from the view's actual width and height, scales the bitmaps, lays out the grid and touch bands,
 * and loads the tutorial images listed in an asset file. Every later frame repaints the same
 * layout for currentImageIndex. The public index methods and the public edge and band fields let
 * outside code step through pages, and the view redraws itself continuously so changes show on the
 * next frame.
 */
package com.syvinix.refraction;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HelpView extends View
{
  /**
   * Width the bitmaps are drawn for; any other screen width scales them by width divided by this
   * value.
   */
  private final int ORIGINAL_SCREEN_WIDTH = 800;
  
  // Number of grid columns
  private final int GRID_X_DIM = 8;
  
  // Number of grid rows
  private final int GRID_Y_DIM = 10;
  
  private int screenWidth, screenHeight;
  private float toolbarRatio;
  
  private SharedPreferences preferences;
  
  /**
   * Set to false once initializeGraphics has run, because the layout needs the real view size,
   * which is only known at draw time.
   */
  private Boolean initialize = true;
  
  private StarSystem starsBackground, starsMidground, starsForeground;
  private Bitmap starBack, starMid, starFore;
  
  private Paint paint;
  private Bitmap refractionTitleBG, helpTitle, backButton, nextButton, previousButton;
  
  private int spaceForGrid;
  private int gridSquareSize;
  
  private int gridXStart, gridYStart, gridXEnd, gridYEnd;
  
  /**
   * Vertical touch bands: index 0 is the tutorial image area, index 1 is the back button strip
   * along the bottom edge.
   */
  public int[] itemTop = new int[2];
  public int[] itemBottom = new int[2];
  
  /**
   * Horizontal limits of the previous and next tap zones, each twice the width of its scaled
   * button.
   */
  public int previousButtonEdge, nextButtonEdge;
  
  private Bitmap[] tutorialImage;
  private int currentImageIndex = 0;
  
  // Drawing speed accounting
  private long startDraw;
  private long endDraw;
  
  /**
   * Left empty, so layout is done once in onDraw rather than redone on a size change.
   */
  public void onSizeChanged (int w, int h, int oldW, int oldH) {
  }
  
  public HelpView(Context context)
  {
    // call the View class constructor
    super(context);
    // The screenLock preference keeps the display awake while the help screen is shown.
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
    setKeepScreenOn(preferences.getBoolean("screenLock", false));
    
    // Initialize the Paint object
    paint = new Paint();
    
    refractionTitleBG = BitmapFactory.decodeResource(getResources(), R.drawable.menu_title_background);
    helpTitle = BitmapFactory.decodeResource(getResources(), R.drawable.interface_help_title);
    nextButton = BitmapFactory.decodeResource(getResources(), R.drawable.interface_help_right);
    previousButton = BitmapFactory.decodeResource(getResources(), R.drawable.interface_help_left);
    backButton = BitmapFactory.decodeResource(getResources(), R.drawable.interface_help_dismiss);
  }
  
  
  protected void onDraw(Canvas canvas) 
  {
    startDraw = System.currentTimeMillis();
    
    // Layout has to run before any drawing, since every position below depends on gridYStart and
    // the scaled bitmaps.
    if (initialize)
      initializeGraphics(canvas);
    
    paint.setColor(Color.WHITE);
    paint.setColor(Color.rgb(0, 0, 0));
    canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
    
    drawGridLines(canvas);
    
    // Toolbar background
    canvas.drawBitmap(refractionTitleBG, 0, gridYStart - refractionTitleBG.getHeight(),
                      paint);
    // Title
    canvas.drawBitmap(helpTitle, this.getWidth()/2 - helpTitle.getWidth()/2, 
                      gridYStart/2 - helpTitle.getHeight()/2, paint);
    
    // Tutorial Index
    paint.setTextSize(20*toolbarRatio);
    // Shows a one-based page counter, so index 2 of 7 images reads "3/7".
    canvas.drawText((currentImageIndex + 1) + "/" + tutorialImage.length, 
                    this.getWidth()/2 - 20*toolbarRatio, 
                    gridYStart + (float)((this.getHeight() - gridYStart)/7 * .5), paint);
    
    // Tutorial image
    canvas.drawBitmap(tutorialImage[currentImageIndex], 
                      this.getWidth()/2 - tutorialImage[currentImageIndex].getWidth()/2,
                      gridYStart + (this.getHeight() - gridYStart)/7, paint);
    
    // Back and forward buttons
    canvas.drawBitmap(backButton, this.getWidth()/2 - backButton.getWidth()/2, 
                      this.getHeight() - backButton.getHeight(), paint);
    // Dims the next button when the last image is showing.
    if (!canIncrementImageIndex())
      paint.setAlpha(128);
    canvas.drawBitmap(nextButton, this.getWidth() - nextButton.getWidth(), 
                      gridYStart + (float)((this.getHeight() - gridYStart)/7 * 2.5), paint);
    
    // Alpha has to be set on both branches because the next button may have left it at 128.
    if (!canDecrementImageIndex())
      paint.setAlpha(128);
    else
      paint.setAlpha(255);
    canvas.drawBitmap(previousButton, 0, gridYStart + (float)((this.getHeight() - gridYStart)/7 * 2.5), paint);
    paint.setAlpha(255);
    
    // Enforce a maximum frame rate...
    endDraw = System.currentTimeMillis();
    
    // Pads each frame to at least 41 ms, about 24 frames per second; a draw that took 10 ms sleeps
    // for the remaining 31 ms.
    if (endDraw - startDraw < 41) {
      long delay = 41 - (endDraw - startDraw);
      
      try
      {
        Thread.sleep(delay); 
      }
      catch (InterruptedException ie) {}
    }
    
    // Schedules another draw right away, so the screen keeps repainting and picks up index changes
    // without any other trigger.
    invalidate();
  }
  
  private void initializeGraphics(Canvas canvas)
  {
    screenWidth = this.getWidth();
    screenHeight = this.getHeight();
    
    toolbarRatio = 1;
    
    // Scale the button bitmaps if necessary
    if(screenWidth != ORIGINAL_SCREEN_WIDTH)
    {
      // Scale the bitmaps for our screen
      toolbarRatio = screenWidth/(float)ORIGINAL_SCREEN_WIDTH;
      
      refractionTitleBG = CalcTools.scaleBitmap(toolbarRatio, refractionTitleBG);
      helpTitle = CalcTools.scaleBitmap(toolbarRatio, helpTitle);
      nextButton = CalcTools.scaleBitmap(toolbarRatio, nextButton);
      previousButton = CalcTools.scaleBitmap(toolbarRatio, previousButton);
      backButton = CalcTools.scaleBitmap(toolbarRatio, backButton);
    }
    
    // Leave room above the grid for one and a half title heights
    spaceForGrid = screenHeight - (int)(1.5*helpTitle.getHeight());
    // Determine the length and width of our grid cells
    gridSquareSize = CalcTools.returnSmallerNumber(screenWidth/GRID_X_DIM, spaceForGrid/GRID_Y_DIM);
    
    // Place the grid at the bottom, horizontally centered, leaving space for the top toolbar
    // Top
    gridYStart += (screenHeight - (gridSquareSize * GRID_Y_DIM));
    // Left-Side
    gridXStart = ((screenWidth - (gridSquareSize * GRID_X_DIM))/2);
    
    // Offset the item section by the grid
    itemTop[0] = gridYStart + ((this.getHeight() - gridYStart)/7 * 2);
    itemBottom[0] = gridYStart + ((this.getHeight() - gridYStart)/7 * 5);
    
    itemTop[1] = this.getHeight() - backButton.getHeight();
    itemBottom[1] = this.getHeight();
    
    previousButtonEdge = previousButton.getWidth()*2;
    nextButtonEdge = this.getWidth() - nextButton.getWidth()*2;
    
    // Runs after toolbarRatio is final, because the tutorial images are scaled by the same ratio.
    tutorialInit();
    
    initialize = false;
  }
  
  private void drawGridLines(Canvas canvas)
  {
    // Draw grid
    paint.setColor(Color.rgb(128,128,128));
    paint.setAlpha(60);
    gridXEnd = (gridXStart + (gridSquareSize * GRID_X_DIM));
    gridYEnd = (gridYStart + (gridSquareSize * GRID_Y_DIM));
    // Uses <= so that eight columns get nine vertical lines, closing both outer edges.
    for(int i = 0; i <= GRID_X_DIM; i++)
    {
      canvas.drawLine(i * gridSquareSize + gridXStart, gridYStart, i * gridSquareSize + gridXStart,
                      gridYEnd, paint);
    }
    for(int i = 0; i <= GRID_Y_DIM; i++)
    {
      canvas.drawLine(gridXStart, i * gridSquareSize + gridYStart, 
                      gridXEnd, i * gridSquareSize + gridYStart, paint);
    }
    paint.setAlpha(255);
  }
  
  private void tutorialInit()
  {
    AssetManager assetManager = getContext().getAssets();
    String subDirectory = "tutorials";
    // master.tut holds the tutorial image file names separated by semicolons, all relative to the
    // tutorials asset folder.
    String[] tutorialArray = loadStringFromFile(subDirectory + "/" + "master.tut").split("\\;");
    tutorialImage = new Bitmap[tutorialArray.length];
    
    for (int i = 0; i < tutorialArray.length; i++)
    {
      try
      {
        InputStream input = assetManager.open(subDirectory + "/" + tutorialArray[i]);
        // If an image fails to open, the exception is printed and its slot stays null.
        tutorialImage[i] = BitmapFactory.decodeStream(input);
        tutorialImage[i] = CalcTools.scaleBitmap(toolbarRatio, tutorialImage[i]);
        input.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  private String loadStringFromFile(String filePath)
  {
    AssetManager assetManager = getContext().getAssets();
    
    InputStream istr = null;
    
    try
    {
      istr = assetManager.open(filePath);
    }
    catch (java.io.IOException e)
    {
      Log.e("Refraction", e.getMessage());
    }
    
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int len;
    try
    {
      // Copies the asset in 1 KB chunks, then the bytes are turned into a string with the platform
      // default charset.
      while((len = istr.read(buffer)) != -1)
      {
        bos.write(buffer, 0, len);
      }
      
      bos.close();
      istr.close();
    }
    catch (java.io.IOException e)
    {
      Log.e("Refraction", e.getMessage());
    }
    return bos.toString();
  }
  
  public boolean canIncrementImageIndex()
  {
    // True only while at least one image follows the current one.
    if (currentImageIndex < tutorialImage.length - 1)
      return true;
    else
      return false;
  }
  
  public boolean canDecrementImageIndex()
  {
    if (currentImageIndex > 0)
      return true;
    else
      return false;
  }
  
  public void incrementImageIndex()
  {
    // No bounds check here, so callers should check canIncrementImageIndex first.
    currentImageIndex++;
  }
  
  public void decrementImageIndex()
  {
    // No bounds check here, so callers should check canDecrementImageIndex first.
    currentImageIndex--;
  }
}
