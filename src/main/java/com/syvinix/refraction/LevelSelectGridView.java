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
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * This is an extension of GridView that we make respond to the touch screen.
 * It passes taps on its square widgets to a listener and draws an optional
 * star background.
 */
public class LevelSelectGridView
extends GridView
implements AdapterView.OnItemClickListener
{
   /**
    * Reference cell width. A 480 px wide view gives GRID_SQUARE_SIZE 60 and gridRatio 0.6, and the
    * star bitmaps are scaled by that ratio.
    */
   private static final int ORIGINAL_GRID_SIZE = 100; //Divided by 8 in device width
   private static final int ORIG_Y_DIM = 12;
   private static final int GRID_X_DIM = 8;
   public int GRID_SQUARE_SIZE = ORIGINAL_GRID_SIZE;
   private static int GRID_Y_DIM = ORIG_Y_DIM;
   
   private Listener mListener;
   
   // Set up the sizes on the first draw
   private boolean initialize = true;
   
   private float gridRatio = 1.0f;
   private float screenRatio;
   private boolean smallerScreen = false;
   private boolean drawStars = false;
   private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( getContext() );
   private StarSystem starsBackground,
                      starsForeground,
                      starsMidground;
   private Bitmap starBack, starMid, starFore;
   private Paint paint;

   public LevelSelectGridView( Context context, AttributeSet attrs )
   {
      super( context, attrs );
      this.setOnItemClickListener(this);
      
      // setLayerType exists only from API 11. With stars on the view uses a software layer,
      // otherwise a hardware layer; below API 11 only the preference is read.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      {
         // If the user turned on stars to draw in options 
         drawStars = preferences.getBoolean("Stars", true);
         
         // Beginning of honeycomb
         if(drawStars)
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
         else
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      }
      else
      {
         drawStars = preferences.getBoolean("Stars", true);
      }

      // Reads the same "Stars" preference with the same default as drawStars, so the bitmaps are
      // loaded whenever drawStars is true and stay null otherwise. The preference is read only
      // here, so a change applies when the view is next created.
      if(preferences.getBoolean("Stars", true))
      {
         //Setup Bitmaps for stars
         starBack = BitmapFactory.decodeResource( getResources(), R.drawable.star1px );
         starMid = BitmapFactory.decodeResource( getResources(), R.drawable.star3px );
         starFore = BitmapFactory.decodeResource( getResources(), R.drawable.star5px );
      }
      
      paint = new Paint();
   }
   
   /**
    * This is called when an item/view has been clicked, and passes this event
    * to whichever entity that is listening for this event on this Widget.
    */
   public void onItemClick( AdapterView parent, View v, int position, long id )
   {
      if( mListener != null )
      {
         mListener.onClick( position );
      }
   }
   
   /**
    * An interface to describe what clients of this Widget must implement in
    * order to respond to a click
    */
   public static interface Listener
   {
      public void onClick( int position );
   }

   /**
    * Used by clients of this class in order to listen for item clicks from a
    * certain instance of this class
    */
   public void setListener( Listener l )
   {
      mListener = l;
   }
   
   /**
    * OnDraw needs to be overwritten with new stuff to custom draw this view
    */
   @Override
   protected void onDraw( Canvas canvas )
   {
      if( initialize == true )
      {
         // Get the width and height of the screen for later
         int width = getWidth();
         int height = getHeight();
         
         // Find the screen ratio for levels and objects
         screenRatio = height / (float) width;

         // Get square size
         GRID_SQUARE_SIZE = width / GRID_X_DIM;
         
         if( GRID_SQUARE_SIZE != ORIGINAL_GRID_SIZE )
         {
            // Used later for level and object scaling
            gridRatio = GRID_SQUARE_SIZE / (float) ORIGINAL_GRID_SIZE;
            
            // Scaling happens once, on the first draw. At 800 px width (100 px per cell) the
            // bitmaps keep their decoded size.
            if(drawStars)
            {
               //Setup Bitmaps for stars
               starBack = CalcTools.scaleBitmap( gridRatio, starBack );
               starMid = CalcTools.scaleBitmap( gridRatio, starMid );
               starFore = CalcTools.scaleBitmap( gridRatio, starFore );
            }
         }

         // Screen ratio height / width
         screenRatio = height / (float) width;
         
         // If the ratio is below 1.6, it is kind of small
         if( screenRatio < 1.6 )
         {
            smallerScreen = true;
         }

         // The three star systems are built once, from the first draw's canvas and the size at
         // that moment.
         if(drawStars)
         {
            //Setup what will be drawn
            starsBackground = new StarSystem( canvas, 1, 1, starBack, paint, width, height );
            starsMidground = new StarSystem( canvas, 1, 2, starMid, paint, width, height );
            starsForeground = new StarSystem( canvas, 1, 3, starFore, paint, width, height );
            starsBackground.populateInitialStars();
            starsMidground.populateInitialStars();
            starsForeground.populateInitialStars();
         }

         initialize = false;

      }

      // Set the color to black, paint the view
      paint.setColor( Color.rgb( 0, 0, 0 ) );
      canvas.drawRect( 0f, 0f, getWidth(), getHeight(), paint );
      
      // Time the drawing to game runs at n FPS

      long startDraw = System.currentTimeMillis();

      // Only the star updates are timed, so the sleep gets shorter as they take longer.
      if(drawStars)
      {
         starsBackground.updateSystem();
         starsMidground.updateSystem();
         starsForeground.updateSystem();
      }

      long endDraw = System.currentTimeMillis();
      
      // Governor to go for 60 FPS
      if( (endDraw - startDraw) < 17 )
      {
         long wait = 17 - (endDraw - startDraw);
         try
         {
            Thread.sleep( wait );
         }
         catch( InterruptedException e ){}
         invalidate();
      }
      else
      {
         invalidate();
      }
   }
}
