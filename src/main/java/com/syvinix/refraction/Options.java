package com.syvinix.refraction;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preference screen: every key the game reads, with the defaults the code uses.
 */
public class Options extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.options);
	}

	@Override
	public void onBackPressed() {
		goBackToMenu();
		super.onBackPressed();
	}

	private void goBackToMenu() {
		Intent menuIntent = new Intent(this, Menu.class);
		finish();
		startActivity(menuIntent);
	}
}
