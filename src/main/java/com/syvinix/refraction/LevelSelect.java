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

public class LevelSelect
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
	 */
	int positionFilled[] = new int[TOTAL_LEVEL_COUNT];
	private Integer[] imageIDs = new Integer[TOTAL_LEVEL_COUNT];
	LevelSelectGridView mGrid;
	/**
	 * Two images per level: position * 2 for State 2 and position * 2 + 1 for State 1. Position 9
	 * (level 10) uses 18 and 19.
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
	public void onCreate(Bundle savedInstanceState)
	{
		// Load and initialize sounds from SoundManager
		SoundManager.getInstance();
		SoundManager.initSounds(this);
		SoundManager.loadSounds();
		
		// Grab DB, needs to be the first call to avoid errors after a exit
		// from the game and a reinstall.
		db = new DBAdapter(getApplicationContext());

		super.onCreate(savedInstanceState);
		
		// The sector number is passed in the Intent extras
		Bundle b = this.getIntent().getExtras();
		// Only the "Full" version string reads the sector from the Intent. Any other version
		// always lists sector 0 and leaves sectorNum at 0.
		if(getBaseContext().getString(R.string.version).equals("Full"))
		{
		   sectorNum = b.getInt("sectorNum", 0);
		   cur = db.getSectorLevels(sectorNum);
		}
		else
	   {
	      cur = db.getSectorLevels(0);
	   }
		
		levelID = 0;
		setContentView(R.layout.main);
		
		// Preferences are needed to set and get options
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// Grab our view
		mGrid = (LevelSelectGridView)findViewById(R.id.my_custom_grid_view);
		mGrid.setListener(new ItemListener());
		mGrid.setAdapter(new ImageAdapter(this));
		mGrid.setNumColumns(4);
		for(int x = 0; x < TOTAL_LEVEL_COUNT; x++)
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
		public ImageAdapter(Context c)
		{
			mContext = c;
		}

		/**
		 * Gets the number of Rectangles/images which are stored in the list
		 */
		public int getCount()
		{
			return imageIDs.length;
		}

		/**
		 * Returns the item at the arbitrary position
		 */
		public Object getItem(int position)
		{
			return null;
		}

		/**
		 * Item IDs are not used, always returns 0
		 */
		public long getItemId(int position)
		{
			return 0;
		}
		
		/**
		 * This overrides the BaseAdapter button views
		 */
		
		public View getView( int position, View convertView,  ViewGroup parent )
		{
			ImageView imageView;
			
			if( convertView == null )
			{
				imageView = new ImageView(mContext);
			}
			else
			{
			     imageView = (ImageView)convertView;
			}
	
			// A 480 px window gives a ratio of 0.6 and cells 75 px wide. The height is a fifth of
			// the grid, five rows of four columns.
			imageView.setLayoutParams(
			     new AbsListView.LayoutParams(
			          (int)(125.0f * getScreenRatio()), mGrid.getHeight() / 5 ) );
			
			if(position < TOTAL_LEVEL_COUNT)
			{
   			// Each call reads the position's own row and sets its image again, so a new view for
   			// a cell asked for before gets its image too. A State other than 1 or 2 sets none.
   			if(cur.moveToPosition(position))
   			{
					// Filled levels that are completed and have full health
					if(cur.getInt(cur.getColumnIndex(DBAdapter.SEL_STATE)) == 2)
					{
						imageView.setImageResource(allImageIDs[position * 2]);
						positionFilled[position] = 1;
					}
					// Filled levels that are completed but not full health
					else if(cur.getInt(cur.getColumnIndex(DBAdapter.SEL_STATE)) == 1)
					{
						imageView.setImageResource(allImageIDs[(position * 2) + 1]);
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
      int screenWidth = getWindow().getDecorView().getWidth();

      // The decor width is 0 before layout, which makes the ratio and the cell width 0.
      return (  screenWidth == ORIGINAL_SCREEN_WIDTH ) ? 1.0f :
                              screenWidth / (float) ORIGINAL_SCREEN_WIDTH;
   }
	/**
	 * When the activity goes about its business (being an active window)
	 * this will be called again
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Every resume builds a new DBAdapter, cursor, adapter and cleared flags, so the grid
		// shows the DB states as they are at resume time. The ones they replace are closed.
		cur.close();
		db.close();
		onCreate(null);
	}

	/**
	 * When the activity is killed off, the DB needs to be closed
	 */
	@Override
	protected void onDestroy()
	{
	   cur.close();
	   if(db != null)db.close();
		super.onDestroy();
	}

	private class ItemListener
	implements LevelSelectGridView.Listener
	{
		/**
		 * Takes a level number from the point where the grid (screen) was tapped.
		 * We convert this variable into an intent to pass into the next screen.
		 */
		public void onClick(int position)
		{
			if(preferences.getBoolean("Sound", true))
				SoundManager.playSound(2, 1.0f);
			Intent loadLevelIntent = new Intent(LevelSelect.this, LevelActivity.class);
			Bundle b = new Bundle();
			
			// Need to use the positions in the grid to select what level we should
			// load in this situation
			position++;
			// Only the Full version adds 20 levels per sector. Sector 2, position 4 gives 5 + 40 =
			// 45; otherwise position 4 gives level 5.
			if(getString(R.string.version).equals("Full"))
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
      // Back to sector activity
      Intent sectorIntent = new Intent( this, SectorActivity.class );
      // Back explicitly opens a new SectorActivity; super.onBackPressed then finishes this
      // activity, which is already finishing.
      finish();
      startActivity( sectorIntent );
      super.onBackPressed();
   }

}
