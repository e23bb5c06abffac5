/*
 * Shows a one-column grid of level-pack images; a tap opens LevelPackSelect for that pack and
 * finishes this screen, and back returns to Menu. The adapter reports one more item than
 * totalPacks. Position 0 gets an ImageView with no image, and position n shows the first image of
 * pair n in allSectorImages. onCreate sets up preferences, sounds, the database adapter and the
 * grid, and onResume runs it again.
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

public class LevelPackActivity extends Activity
{
	Context context;
	LevelPackSelectGridView mGrid;
	int totalPacks = 1;
	/**
	 * Holds one flag per pack, set to 1 once getView gives that pack its image. The array is sized
	 * from totalPacks when the object is built, so changing totalPacks later does not resize it.
	 */
	int[] positionFilled = new int[totalPacks];
	String[] itemIds = new String[1];
	private SharedPreferences preferences;
	DBAdapter db;
	public boolean isPurchased;
	
	private final int ORIGINAL_SCREEN_WIDTH = 800;
	private Integer[] allSectorImages =
	{ R.drawable.sector1_dark, R.drawable.sector1_light,
			R.drawable.sector2_dark, R.drawable.sector2_light,
			R.drawable.sector3_dark, R.drawable.sector3_light };
	private Integer[] sectorImages = new Integer[totalPacks];
	
	private class ItemListener implements LevelPackSelectGridView.Listener
	{
		public void onClick(int position)
		{
			if (preferences.getBoolean("Sound", true))
				SoundManager.playSound(2, 1);
			Intent loadLevelIntent = new Intent(LevelPackActivity.this,
					LevelPackSelect.class);
			Bundle b = new Bundle();
			// Positions are offset by the empty first cell, so position 1 sends packNum 0.
			b.putInt("packNum", position - 1);
			loadLevelIntent.putExtras(b);
			finish();
			startActivity(loadLevelIntent);
		}
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		isPurchased = preferences.getBoolean("pack1", false);
		devBuild = context.getResources().getBoolean(R.bool.dev_build);
		itemIds[0] = "pack1";
		
		db = new DBAdapter(getApplicationContext());
		setContentView(R.layout.packlist);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		SoundManager.getInstance();
		SoundManager.initSounds(this);
		SoundManager.loadSounds();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		mGrid = (LevelPackSelectGridView) findViewById(R.id.sectorgridview);
		mGrid.setListener(new ItemListener());
		mGrid.setAdapter(new ImageAdapter(this));
		mGrid.setNumColumns(1);
		
		for (int x = 0; x < totalPacks; x++)
		{
			positionFilled[x] = 0;
		}
	}
	
	private float getScreenRatio()
	{
		int screenWidth = getWindow().getDecorView().getWidth();
		
		if (screenWidth == ORIGINAL_SCREEN_WIDTH)
			return 1;
		// Scales from an 800-pixel reference width; a 1200-pixel decor view gives 1.5, and a view
		// not yet laid out has width 0 and gives 0.
		return screenWidth / (float) ORIGINAL_SCREEN_WIDTH;
	}
	
	public class ImageAdapter extends BaseAdapter
	{
		private Context mContext;
		
		public ImageAdapter(Context c)
		{
			mContext = c;
		}
		
		public int getCount()
		{
			return totalPacks + 1;
		}
		
		public Object getItem(int position)
		{
			return null;
		}
		
		public long getItemId(int position)
		{
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView;
			if (convertView == null)
			{
				imageView = new ImageView(mContext);
				// Each cell is 500 reference pixels wide, scaled to the screen, and one
				// totalPacks-th of the grid's height tall.
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						(int) (500 * getScreenRatio()), mGrid.getHeight()
								/ totalPacks));
				
				if (position != 0)
				{
					// Index (position - 1) * 2 takes the first image of each pair, so position 1
					// uses index 0.
					imageView.setImageResource(allSectorImages[(position - 1) * 2]);
					positionFilled[position - 1] = 1;
				}
			}
			else
			{
				imageView = (ImageView) convertView;
			}
			return imageView;
		}
	}
	
	@Override
	protected void onResume()
	{
		db = new DBAdapter(getBaseContext());
		// Reruns the whole onCreate setup each time the screen returns; onCreate also replaces the
		// db created on the line above.
		onCreate(null);
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		if (db != null)
		{
			// The database is closed on both pause and destroy; onResume opens it again.
			db.close();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		if (db != null)
		{
			db.close();
		}
		super.onPause();
	}
	
	public byte[] getObfuscationSalt()
	{
		return new byte[20];
	}
	
	public String getPublicKey()
	{
		return "YOUR_LICENSE_PUBLIC_KEY";
	}
	
	@Override
	public void onBackPressed()
	{
		Intent menuIntent = new Intent(this, Menu.class);
		finish();
		startActivity(menuIntent);
		super.onBackPressed();
	}
	
	protected void onBillingChecked(boolean success)
	{
	}
	public boolean devBuild;
}
