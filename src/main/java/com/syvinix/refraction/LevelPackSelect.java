package com.syvinix.refraction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * This is the level select screen for a level pack.  It loads levels from a DB
 * depending on what pack is passed.  It also saves the selected level to the
 * Intent when a level is selected and calls LevelActivity.
 */
public class LevelPackSelect
extends Activity
{
   private final int ORIGINAL_SCREEN_WIDTH = 800;
   private static final int TOTAL_LEVEL_COUNT = 20;
   private SharedPreferences preferences;
   DBAdapter db;
   Cursor cur;
   int levelID, sectorNum;
   /**
    * One flag per grid position; 1 means the cell's image has been set from its cursor row.
    * onCreate clears all flags to 0.
    */
   int positionFilled[] = new int[TOTAL_LEVEL_COUNT];
   private Integer[] imageIDs = new Integer[TOTAL_LEVEL_COUNT];
   LevelSelectGridView mGrid;
   /**
    * Two entries per level: index position * 2 is the image for State 2 and position * 2 + 1 the
    * one for State 1, so level 4 (position 3) uses indices 6 and 7. The array must hold 2 *
    * TOTAL_LEVEL_COUNT entries.
    */
   private Integer[] allImageIDs = {  R.drawable.levelselect_completed_lvl01,
                                      R.drawable.levelselect_notcompleted_lvl01,
                                      R.drawable.levelselect_completed_lvl02,
                                      R.drawable.levelselect_notcompleted_lvl02,
                                      R.drawable.levelselect_completed_lvl03,
                                      R.drawable.levelselect_notcompleted_lvl03,
                                      R.drawable.levelselect_completed_lvl04,
                                      R.drawable.levelselect_notcompleted_lvl04,
                                      R.drawable.levelselect_completed_lvl05,
                                      R.drawable.levelselect_notcompleted_lvl05,
                                      R.drawable.levelselect_completed_lvl06,
                                      R.drawable.levelselect_notcompleted_lvl06,
                                      R.drawable.levelselect_completed_lvl07,
                                      R.drawable.levelselect_notcompleted_lvl07,
                                      R.drawable.levelselect_completed_lvl08,
                                      R.drawable.levelselect_notcompleted_lvl08,
                                      R.drawable.levelselect_completed_lvl09,
                                      R.drawable.levelselect_notcompleted_lvl09,
                                      R.drawable.levelselect_completed_lvl10,
                                      R.drawable.levelselect_notcompleted_lvl10,
                                      R.drawable.levelselect_completed_lvl11,
                                      R.drawable.levelselect_notcompleted_lvl11,
                                      R.drawable.levelselect_completed_lvl12,
                                      R.drawable.levelselect_notcompleted_lvl12,                
                                      R.drawable.levelselect_completed_lvl13,
                                      R.drawable.levelselect_notcompleted_lvl13,
                                      R.drawable.levelselect_completed_lvl14,
                                      R.drawable.levelselect_notcompleted_lvl14,
                                      R.drawable.levelselect_completed_lvl15,
                                      R.drawable.levelselect_notcompleted_lvl15,                
                                      R.drawable.levelselect_completed_lvl16,
                                      R.drawable.levelselect_notcompleted_lvl16,
                                      R.drawable.levelselect_completed_lvl17,
                                      R.drawable.levelselect_notcompleted_lvl17,
                                      R.drawable.levelselect_completed_lvl18,
                                      R.drawable.levelselect_notcompleted_lvl18,                
                                      R.drawable.levelselect_completed_lvl19,
                                      R.drawable.levelselect_notcompleted_lvl19,
                                      R.drawable.levelselect_completed_lvl20,
                                      R.drawable.levelselect_notcompleted_lvl20,                
                                  };

   @Override
   public void onCreate( Bundle savedInstanceState )
   {
      // Load and initialize sounds from SoundManager
      SoundManager.getInstance();
      SoundManager.initSounds( this );
      SoundManager.loadSounds();
      
      // Grab DB, needs to be the first call to avoid errors after a exit
      // from the game and a reinstall.
      db = new DBAdapter( getApplicationContext() );
      
      super.onCreate( savedInstanceState );
      
      // Get the sector the user selected to get level pack
      Bundle b = this.getIntent().getExtras();
      // Pack numbers are offset by 6 to reach their sector, so packNum 0 reads sector 6. The
      // starting Intent must carry extras; a missing "packNum" reads as 0.
      sectorNum = b.getInt( "packNum", 0 ) + 6;
      
      // getView moves the cursor to the row of the cell it is asked for.
      cur = db.getSectorLevels( sectorNum );     
      levelID = 0;
      setContentView( R.layout.main );
      
      // Preferences are needed to set and get options
      preferences = PreferenceManager.getDefaultSharedPreferences( getBaseContext() );
      
      // Grab our view
      mGrid = (LevelSelectGridView)findViewById( R.id.my_custom_grid_view );
      mGrid.setListener( new ItemListener() );
      mGrid.setAdapter( new ImageAdapter( this ) );
      mGrid.setNumColumns( 4 );
      // Cleared on every onCreate, including the rerun from onResume, so each pass reads every
      // state again from the new cursor.
      for( int x = 0; x < TOTAL_LEVEL_COUNT; x++ )
      {
         positionFilled[x] = 0;
      }

   }

   /**
    * This custom adapter extends the Base Adapter that is used by many of the
    * UI elements, and overrides a method
    */
   public class ImageAdapter
   extends BaseAdapter
   {
      private Context mContext;

      /**
       * The constructor for the ImageAdapter, that stores our context
       */
      public ImageAdapter( Context c )
      {
         mContext = c;
      }

      /**
       * Gets the number of Rectangles/images which are stored in the list
       */
      public int getCount()
      {
         // Always 20, the array length; the array's elements are never read.
         return imageIDs.length;
      }

      /**
       * Returns the item at the arbitrary position
       */
      public Object getItem( int position )
      {
         return null;
      }

      /**
       * Item IDs are not used, always returns 0
       */
      public long getItemId( int position )
      {
         return 0;
      }
      
      /**
       * This overrides the BaseAdapter button views
       */
      
      public View getView( int position, View convertView,  ViewGroup parent )
      {
         ImageView imageView;
         
         // A recycled view is reused as it is, so it keeps its last image until a State 1 or 2 row
         // sets a new one; getView reads the row for every call.
         if( convertView == null )
         {
            imageView = new ImageView( mContext );
         }
         else
         {
              imageView = (ImageView)convertView;
         }

         // Width scales 125 px by the window width over 800, so a 480 px window gives 0.6 and
         // cells 75 px wide. Height is a fifth of the grid, five rows of the four columns set in
         // onCreate.
         imageView.setLayoutParams(
              new AbsListView.LayoutParams( (int)(125.0f*getScreenRatio()), mGrid.getHeight() / 5 ) );
         
         if( position < TOTAL_LEVEL_COUNT )
         {
            // Each call reads the position's own row and sets its image again. A row whose
            // State is neither 1 nor 2 sets no image and leaves the position unfilled.
            if( cur.moveToPosition( position ) )
            {
               // Filled levels that are completed and have full health
               if( cur.getInt( cur.getColumnIndex( DBAdapter.SEL_STATE ) ) == 2 )
               {
                  imageView.setImageResource( allImageIDs[position * 2] );
                  positionFilled[position] = 1;
               }
               // Filled levels that are completed but not full health
               else if( cur.getInt( cur.getColumnIndex( DBAdapter.SEL_STATE ) ) == 1 )
               {
                  imageView.setImageResource( allImageIDs[(position * 2) + 1] );
                  positionFilled[position] = 1;
               }
            }
         }

         return imageView;
      }
   }
   
   /**
    * Gets the screen ratio based on the ORIGINAL_SCREEN_WIDTH constant to scale
    * images and particles.
    * 
    * @return - The screen ratio for the scaling
    */
   private float getScreenRatio()
   {
      // Before the window is laid out the decor width is 0, which makes the ratio 0 and the cells
      // zero wide.
      int screenWidth = getWindow().getDecorView().getWidth();

      return ( screenWidth == ORIGINAL_SCREEN_WIDTH ) ? 1.0f :
                              screenWidth / (float)ORIGINAL_SCREEN_WIDTH;
   }

   /**
    * When the activity goes about its business (being an active window)
    * this will be called again
    */
   @Override
   protected void onResume()
   {
      super.onResume();
      // Reruns the whole setup on every resume: a new DBAdapter, a new cursor from
      // getSectorLevels, a new adapter, cleared flags and reloaded sounds. The grid then shows the
      // DB states as they are at resume time. The adapter and cursor they replace are closed.
      cur.close();
      db.close();
      onCreate( null );
   }

   /**
    * When the activity is killed off, the DB needs to be closed
    */
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      cur.close();
      if( db != null )db.close();
   }
    
   private class ItemListener
   implements LevelSelectGridView.Listener
   {
      /**
       * Takes a level number from the point where the grid (screen) was tapped.
       * We convert this variable into an intent to pass into the next screen.
       */
      public void onClick( int position )
      {
         if( preferences.getBoolean("Sound", true))
            SoundManager.playSound( 2, 1.0f );
         Intent loadLevelIntent = new Intent(LevelPackSelect.this, LevelActivity.class);
         Bundle b = new Bundle();
         
         // Need to use the positions in the grid to select what level we should
         // load in this situation
         position++;
         // Grid positions start at 0 and levels at 1, with 20 levels per sector. Pack 0 (sector 6)
         // at position 0 gives level 1 + 6 * 20 = 121.
         position += sectorNum * 20;

         
         b.putInt("levelNum", position);
         loadLevelIntent.putExtras(b);
         
         // Finishing first keeps this screen off the back stack under LevelActivity.
         finish();
         startActivity(loadLevelIntent);
      }
   }
   
   @Override
   public void onBackPressed()
   {
      // Back to level pack activity
      Intent sectorIntent = new Intent( this, LevelPackActivity.class );
      // Back explicitly opens a new LevelPackActivity; super.onBackPressed then finishes this
      // activity, which is already finishing.
      finish();
      startActivity( sectorIntent );
      super.onBackPressed();
   }

}
