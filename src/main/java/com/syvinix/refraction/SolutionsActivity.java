/*
 * Shows a tabbed screen for one level's solutions. onCreate reads the "levelNum" extra, works out
 * its sector and its position within that sector at 20 levels each, and hosts
 * SolutionsLocalActivity in a "My Solutions" tab, passing it the same level number. It then titles
 * the screen as a sector or as a level pack. buildTabView is a static helper that inflates the tab
 * layout with a label and font, and forwards touches on the text to its container.
 */
package com.syvinix.refraction;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

public class SolutionsActivity extends TabActivity {
	
	ListView listView;
	Cursor curSolutions;
	DBAdapter dbadapter;
	int solutionToEdit;
	int levelNumber;
	
	public static LinearLayout buildTabView(final Context context, String tabLabel, Typeface font){
		
		final LinearLayout ll = (LinearLayout)((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tab, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, tabLabel.length()+1);
		ll.setLayoutParams(layoutParams);
		TextView tv = (TextView)ll.findViewById(R.id.tab_tv);
		tv.setTypeface(font);
		tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Passes the text's touches to the container and returns false, so the text itself
				// leaves them unconsumed.
				ll.onTouchEvent(event);
				return false;
			}
		});
		tv.setText(tabLabel);
		return ll;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle b = getIntent().getExtras();
		// Reads the level number passed in and derives its sector and position within it
		levelNumber = b.getInt("levelNum", 0);
		int levelSector = (int)Math.ceil((double)levelNumber/20);
		int levelNumberSec = levelNumber%20;
		if (levelNumberSec == 0) levelNumberSec = 20;
	

		dbadapter = new DBAdapter(this);
		Context context = getBaseContext();
		Typeface xirod = Typeface.createFromAsset(context.getAssets(),"fonts/xirod.otf");
	    setContentView(R.layout.solutions);
	    TabHost tabHost = getTabHost();
	    Intent intentLocal = new Intent().setClass(this, SolutionsLocalActivity.class);
	    intentLocal.putExtra("levelNum", levelNumber);
	    TabHost.TabSpec tabSpecLocal = tabHost
	      .newTabSpec("local_solutions")
	    	.setIndicator("My Solutions")
	    	.setContent(intentLocal);
	    
	    tabHost.addTab(tabSpecLocal);
	    tabHost.addTab(tabSpecLocal);
	    // set Local as the default tab
	    tabHost.setCurrentTab(0);
	    
	    TextView titleView =(TextView) findViewById(R.id.levelText);
	    // Levels above 120 belong to level packs: level 125 is sector 7, shown as pack 1, level 5.
	    if (levelNumber > 120) titleView.setText("Level Pack " + (levelSector-6) + " - level " + levelNumberSec);
		else titleView.setText("Sector " + levelSector + " - level " + levelNumberSec);
	    titleView.setTextSize(14f);
	    titleView.setPadding(0, 15, 0, 15);
	    titleView.setBackgroundColor(Color.rgb(0, 0, 0));  
	    titleView.setTypeface(xirod);
	}
	
	private Activity getContext() {
		return null;
	}

}
