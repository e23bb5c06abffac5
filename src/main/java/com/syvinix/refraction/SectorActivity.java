/*
 * Lists the sectors as a single-column grid: row 0 is blank and rows 1 to 6 are the sectors. Each
 * sector shows the first or second image of its pair, chosen by whether the database reports at
 * least 11 beaten levels for index position-2 or the "pack1" preference is set. Tapping a row
 * re-tests the same condition, then either opens LevelSelect with that sector number or shows a
 * toast. The DBAdapter is opened in onCreate and onResume and closed in onPause and onDestroy.
 * onResume reruns onCreate so the list is rebuilt with fresh progress.
 */
package com.syvinix.refraction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

public class SectorActivity extends Activity {
	
    private final int ORIGINAL_SCREEN_WIDTH = 800;
    DBAdapter db;
	private SharedPreferences preferences;
	
    LevelSelectGridView mGrid;
    /**
     * This field sizes the arrays and sets the adapter's count; onCreate declares a local of the
     * same name that shadows it.
     */
    int totalSectors = 6;
    /**
     * Entries are set to 1 once a sector row has been given an image.
     */
    int[] positionFilled = new int[totalSectors];
    public boolean levelPackPurchased;

    private Integer[] sectorImages = new Integer[totalSectors];
    
    /**
     * Sector k (zero-based) uses index 2k for its first image and 2k+1 for its second.
     */
    private Integer[] allSectorImages = {
            R.drawable.sector1_dark, R.drawable.sector1_light,
            R.drawable.sector2_dark, R.drawable.sector2_light,
            R.drawable.sector3_dark, R.drawable.sector3_light,
            R.drawable.sector4_dark, R.drawable.sector4_light,
            R.drawable.sector5_dark, R.drawable.sector5_light,
            R.drawable.sector6_dark, R.drawable.sector6_light,
    };
    
    public void onCreate(Bundle savedInstanceState) {
		int totallevels = 120;
        // 120 levels at 20 per sector gives ceil(6.0) = 6; this local only bounds the reset loop
        // below.
        int totalSectors = (int) Math.ceil((double)totallevels/20);
        db = new DBAdapter(getApplicationContext());		
        
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.sector);
       
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SoundManager.getInstance();
        SoundManager.initSounds(this);
        SoundManager.loadSounds();
	    preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    // When set, the "pack1" preference shows and unlocks every sector regardless of progress.
	    levelPackPurchased = preferences.getBoolean("pack1", false);
	    
        mGrid = (LevelSelectGridView) findViewById(R.id.sectorgridview);
        mGrid.setListener(new ItemListener());
        mGrid.setAdapter(new ImageAdapter(this));
         
        mGrid.setNumColumns(1);

        for (int x = 0; x < totalSectors; x++)
        {
        	positionFilled[x] = 0; //first integer set to 0, showing empty sector has not been assigned a bitmap
        }
    }
    
	/**
	 * Returns the decor view's width divided by 800; for example, 1200 gives 1.5. Before the
	 * window is laid out the width is 0, and so is the ratio.
	 */
	private float getScreenRatio() 
	{
		int screenWidth= getWindow().getDecorView().getWidth();
		float toolbarRatio;
		if (screenWidth == ORIGINAL_SCREEN_WIDTH)  toolbarRatio = 1.0f;
		else toolbarRatio = ((float)screenWidth/ORIGINAL_SCREEN_WIDTH);
		return toolbarRatio;
	}
    
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
         
        public ImageAdapter(Context c) {
            mContext = c;
        }
 
        public int getCount() {
            // Seven rows: the blank row 0 plus six sectors.
            return totalSectors+1;
        }
 
        public Object getItem(int position) {
            return null;
        }
 
        public long getItemId(int position) {
            return 0;
        }
 
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            
            // Recycled views keep their size, and their image is set again for the new position.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                // Only new views are sized: 500 px scaled by the screen ratio wide, and one sixth
                // of the grid's height tall.
                imageView.setLayoutParams(new AbsListView.LayoutParams((int) (500 * getScreenRatio()), (mGrid.getHeight()/totalSectors)));
            } else {
                imageView = (ImageView) convertView;
            }
            if (position != 0)
            {
            	// Example: position 3 queries index 1. If that count is 11 or more, or the pack is
            	// purchased, the row shows allSectorImages[4]; otherwise it shows
            	// allSectorImages[5].
            	if (db.getBeatSectorLevels(position-2) >= 11 || levelPackPurchased)
            	{
            		imageView.setImageResource(allSectorImages[(position-1)*2]);
            		positionFilled[position-1] = 1;
            	}
            	else
            	{
            		imageView.setImageResource(allSectorImages[((position-1)*2)+1]);
            		positionFilled[position-1] = 1;
            	}
            }
            else
            {
            	// Row 0 is cleared explicitly because a recycled view could still hold a sector
            	// image.
            	imageView.setImageDrawable(null);
            }
            return imageView;
        }
 
    }
    
    private class ItemListener implements LevelSelectGridView.Listener {
        public void onClick(int position) {
        	if (preferences.getBoolean("Sound", true)) SoundManager.playSound(2,1);
        	// Same test as in getView, so only rows shown with their first image open. The sector
        	// number passed on is position-1, and the toast names the row position.
        	if (db.getBeatSectorLevels(position-2) >= 11 || levelPackPurchased)
        	{

    			Intent loadLevelIntent = new Intent(SectorActivity.this, LevelSelect.class);
    			
    			Bundle b = new Bundle();
    			b.putInt("sectorNum", position-1);
    			loadLevelIntent.putExtras(b);
    			
    			finish();
    			startActivity(loadLevelIntent);
    			
        	}
        	else
        	{
        		Toast.makeText(getBaseContext(), "Sector " + position + " not available", Toast.LENGTH_SHORT).show();
        	}
        }
    }
    
    protected void onResume()
    {
    	super.onResume();
    	// onPause closed the previous adapter, so a new one is made. onCreate(null) then rebuilds
    	// the view, grid and adapter and re-reads the purchase flag.
    	db = new DBAdapter(getBaseContext());	
    	onCreate(null);
    }
    
	protected void onDestroy() {		
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Closing here pairs with the reopening in onResume.
	 */
	protected void onPause() {		
		if (db != null) {
			db.close();
		}
		super.onPause();
	}
	
    @Override
    public void onBackPressed() {
		// Back goes explicitly to Menu, which was finished when this screen opened.
		Intent menuIntent = new Intent(SectorActivity.this, Menu.class);
		finish();
		startActivity(menuIntent);
    	super.onBackPressed();
    }
}
