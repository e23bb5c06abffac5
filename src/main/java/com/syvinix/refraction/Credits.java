package com.syvinix.refraction;

import android.app.Activity;
import android.os.Bundle;

public class Credits extends Activity {
	
	/** Called when the activity is first created. */
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CreditsView about = new CreditsView(this);
		
		setContentView(about);
	}

}
