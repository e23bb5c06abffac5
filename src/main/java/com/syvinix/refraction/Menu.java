/*
 * Shows the main menu and turns a touch-down inside a button's area into a move to another screen.
 * onCreate starts App Center analytics and crash reporting, loads sounds through SoundManager and
 * opens a DBAdapter that onDestroy closes. It then installs a touch listener that reads the public
 * bounds and item arrays MenuView fills on its first draw. Each matched button plays a sound when
 * the "Sound" preference is on, finishes this activity and then starts the target activity.
 */
package com.syvinix.refraction;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

public class Menu extends Activity {
	private int levelNumber;
	DBAdapter db;
	private SharedPreferences preferences;
	


	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppCenter.start(getApplication(), "YOUR_APPCENTER_APP_SECRET",
				Analytics.class, Crashes.class);
		
		SoundManager.getInstance();
		SoundManager.initSounds(this);
		SoundManager.loadSounds();
		db = new DBAdapter(getApplicationContext());		
		
		final MenuView menu = new MenuView(this);
		setContentView(menu); 	
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		menu.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					// Before MenuView's first draw all bounds and item values are 0, so no touch
					// can match any button.
					if (event.getX() >=menu.menuLeftBounds && event.getX() <=menu.menuRightBounds)
					{
							// Band 0 is start game, 1 level select, 2 level packs, 3 options and 4
							// help. The comparisons are strict, so a touch exactly on a band edge
							// matches nothing.
							if (event.getY() > menu.itemTop[4] && event.getY() < menu.itemBottom[4])
							{
								if (preferences.getBoolean("Sound", true)) SoundManager.playSound(2,1);
								Intent helpIntent = new Intent(Menu.this, Help.class);
								finish();
								startActivity(helpIntent);		
							}
							else if (event.getY() > menu.itemTop[3] && event.getY() < menu.itemBottom[3])
							{
								if (preferences.getBoolean("Sound", true)) SoundManager.playSound(2,1);
								Intent optionIntent = new Intent(Menu.this, Options.class);
								finish();
								startActivity(optionIntent);	
							}
							else if (event.getY() > menu.itemTop[2] && event.getY() < menu.itemBottom[2])
							{
								if (preferences.getBoolean("Sound", true)) SoundManager.playSound(2,1);
								Intent levelPackIntent = new Intent(Menu.this, LevelPackActivity.class);
								finish();
								startActivity(levelPackIntent);	
							}
							else if (event.getY() > menu.itemTop[1] && event.getY() < menu.itemBottom[1])
							{
								if (preferences.getBoolean("Sound", true)) SoundManager.playSound(2,1);
								// The version string resource decides the target: "Lite" goes
								// straight to LevelSelect, and any other value goes to
								// SectorActivity.
								if (getString(R.string.version).equals("Lite"))
								{
									//this is the lite version
									Intent levelSelectIntent = new Intent(Menu.this, LevelSelect.class);
									finish();
									startActivity(levelSelectIntent);																	
								}
								else
								{
									//this is the full version
									Intent sectorIntent = new Intent(Menu.this, SectorActivity.class);
									finish();
									startActivity(sectorIntent);
								}
							}
							else if (event.getY() > menu.itemTop[0] && event.getY() < menu.itemBottom[0])
							{
								if (preferences.getBoolean("Sound", true)) SoundManager.playSound(2,1);
								Intent startGameIntent = new Intent(Menu.this, LevelActivity.class);
								// 5000 is the fallback for when no last-played level is stored;
								// level 1 is then saved and committed, so later launches read 1.
								Menu.this.levelNumber = preferences.getInt(LevelView.LAST_PLAYED, 5000);
								if (levelNumber == 5000)
								{
									SharedPreferences.Editor editor = preferences.edit();
									editor.putInt(LevelView.LAST_PLAYED, 1);
									editor.commit();
									levelNumber = 1;
								}

								startGameIntent.putExtra("levelNum",Menu.this.levelNumber);

								finish();
								startActivity(startGameIntent);
							}
					}
				}
			// Returning false leaves the event unconsumed.
			return false;
		    }
		});
	}
	
	/**
	 * Closes the adapter opened in onCreate.
	 */
	protected void onDestroy() {		
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
}
