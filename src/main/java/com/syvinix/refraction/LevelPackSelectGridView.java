package com.syvinix.refraction;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class LevelPackSelectGridView
extends GridView
implements AdapterView.OnItemClickListener
{
   /**
    * Reference cell width. GRID_SQUARE_SIZE becomes width / 8, so a 480 px wide view gives 60 and
    * gridRatio 60 / 59, about 1.017.
    */
   private static final int ORIGINAL_GRID_SIZE = 59; //Divided by 8 in device width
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
   private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( getContext() );
   private Paint paint;
   
   public LevelPackSelectGridView( Context context, AttributeSet attrs )
   {
      super( context, attrs );
      setOnItemClickListener(this);
      paint = new Paint();
   }
   
   public void onItemClick( AdapterView parent, View v, int position, long id )
   {
      if( mListener != null )
      {
         mListener.onClick( position );
      }
   }
   
   public static interface Listener
   {
      public void onClick( int position );
   }

   public void setListener( Listener l )
   {
      mListener = l;
   }
   
   @Override
   protected void onDraw( Canvas canvas )
   {
      // Sizes are worked out once, on the first draw, when getWidth and getHeight are known; later
      // size changes are not picked up.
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
         }

         // Screen ratio height / width
         screenRatio = height / (float) width;
         
         // If the ratio is below 1.6, it is kind of small
         if( screenRatio < 1.6 )
         {
            smallerScreen = true;
         }

         initialize = false;

      }

      // Set the color to black, paint the view
      paint.setColor( Color.rgb( 0, 0, 0 ) );
      canvas.drawRect( 0f, 0f, getWidth(), getHeight(), paint );
      
      // Time the drawing to game runs at n FPS

      long startDraw = System.currentTimeMillis();


      long endDraw = System.currentTimeMillis();
      
      // Governor to go for 24 FPS
      if( (endDraw - startDraw) < 41 )
      {
         long wait = 41 - (endDraw - startDraw);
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
