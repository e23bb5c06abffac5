/*
 * Shows the help screen: it sets up the sound engine, displays a HelpView and maps touch positions
 * on that view to actions. A touch below itemTop[1] returns to the menu. Touches inside the image
 * band step the image index back or forward when the view allows it, and each action plays a click
 * sound if the Sound preference, which defaults to on, is set.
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

public class Help extends Activity {
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Loads the sounds for use in this class
		//sets up the sound engine
		SoundManager.getInstance();
		// getInstance runs first so the manager exists before its sounds are set up and loaded.
		SoundManager.initSounds(this);
		//loads the sound efects to sound engine
		SoundManager.loadSounds();
		
		final HelpView help = new HelpView(this);
		setContentView(help);
		// While this screen is shown, the volume keys adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		help.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//check if clicked on exit
				if(event.getY() > help.itemTop[1])
				{
					//Play sound
					if(preferences.getBoolean("Sound", true))
						SoundManager.playSound(2, 1);
					goBackToMenu();
				//check if clicked on image set
				}
				else if(event.getY() > help.itemTop[0] && event.getY() < help.itemBottom[0])
				{
					// Touches left of previousButtonEdge go back and touches right of
					// nextButtonEdge go forward; the can-checks stop the index at either end.
					if(event.getX() < help.previousButtonEdge && help.canDecrementImageIndex())
					{
						//Play sound
						if(preferences.getBoolean("Sound", true))
							SoundManager.playSound(2, 1);
						help.decrementImageIndex();
					}
					else if(event.getX() > help.nextButtonEdge && help.canIncrementImageIndex())
					{
						//Play sound
						if(preferences.getBoolean("Sound", true))
							SoundManager.playSound(2, 1);
						help.incrementImageIndex();
					}
				}
				
				// Returning false leaves the event unconsumed.
				return false;
			}
		});
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		goBackToMenu();
		super.onBackPressed();
	}
	
	private void goBackToMenu() {
		// Finishes this screen and then opens a new Menu activity.
		Intent menuIntent = new Intent(this, Menu.class);
		finish();
		startActivity(menuIntent);
	}
}
