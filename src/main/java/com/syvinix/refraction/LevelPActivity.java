package com.syvinix.refraction;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.Localytics.android.LocalyticsSession;
import com.renvator.sdk.AdView;

import java.util.HashMap;
import java.util.Map;

public class LevelPActivity extends Activity {
	private LevelPView level;
	private String solutionData;
	private boolean viewOnly;
	private boolean canMove = false;
	private boolean angleLaser = true;
	Activity myActivity = this;
	private LocalyticsSession localyticsSession;
	private float lastTouchDownX = 0;
	private float lastTouchDownY = 0;
	private boolean initialMove = true;
	private AdView adview = null;
	private boolean moveFlag = false;
	FrameLayout layoutnew = null;
	private int levelNumber;
	private int solutionID;
	SharedPreferences preferences;
	
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// setIntent must come first so loadLevel reads the new intent's extras rather than the old
		// ones.
		setIntent(intent);
		loadLevel();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sounds are loaded before the level so touch feedback can play immediately.
		SoundManager.getInstance();
	    SoundManager.initSounds(this);
	    SoundManager.loadSounds();
	
		super.onCreate(savedInstanceState);

		loadLevel();

	}

	// Loads the level when the Level Activity is called
	public void loadLevel()
	{
		// Gets the calling activity's intent
		Intent intent = getIntent();

		// Remembers information from the intent
		levelNumber = intent.getIntExtra("levelNum", 0);
		// -1 means no stored solution was passed.
		solutionID = intent.getIntExtra("solutionID", -1);
		viewOnly = intent.getBooleanExtra("viewOnly", false);
		solutionData = intent.getStringExtra("solutionData");
		boolean forceNew = intent.getBooleanExtra("forceNew", false);
		layoutnew = new FrameLayout(this);
		Log.d("Refraction", "d: " + solutionData);

		// Creates the new level's LevelPView
		// Notice the viewOnly is passed to LevelView
		level = new LevelPView(this, levelNumber, myActivity, solutionID, forceNew, viewOnly, solutionData);

		adview = new AdView(myActivity);
		
		// Sets the current content view to the level
		layoutnew.addView(level);
		// The FrameLayout lets showAd stack the ad over the level view.
		setContentView(layoutnew);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		localyticsSession = new LocalyticsSession(getApplicationContext(), getString(R.string.localytics_key));
		localyticsSession.open(); // open the session
		localyticsSession.upload(); // upload any data
		// View-only levels get no listeners, so the board cannot be edited.
		if(!viewOnly)
		{
			level.setOnLongClickListener(new View.OnLongClickListener() {
	        	public boolean onLongClick(View v) {
	        		// Long press offers the colour-blind prompt only when no piece is being held.
	        		if(level.tempHolder == null)
	        			level.promptColorBlind();
	        		return true;
	        	}
	        });
		        
	        // According to the initial touch, performs the necessary computations
	        level.setOnTouchListener(new View.OnTouchListener() {
	        	public boolean onTouch(View v, MotionEvent event) {
	        		int gridXStart = level.getGridXStart();
	        		int gridYStart = level.getGridYStart();
	        		int squareSize = level.getGridSquareSize();
	        		
	        		// Sets the motion event as initially not valid
	        		moveFlag = false;
	
	        		// If the user pushes down onto the screen...
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						lastTouchDownX = event.getX();
						lastTouchDownY = event.getY();
						// Grid cells are 1-based: with gridXStart 10 and squareSize 50, a touch at
						// x 75 gives (65 / 50) + 1 = 2. The int cast truncates toward zero, so a
						// touch less than one square left of or above the grid still maps to 1.
						int xLoc = (int) ((lastTouchDownX - gridXStart) / squareSize) + 1;
						int yLoc = (int) ((lastTouchDownY - gridYStart) / squareSize) + 1;
						
						initialMove = true;
						int toolsetStart = level.getToolsetYStart();
						// The top-left cell toggles the tutorial only on levels that have one, and
						// that list differs between the Full and other builds.
						if(xLoc == 1 && yLoc == 1)
						{
							if(getString(R.string.version).equals("Full"))
							{
								if(level.levelNumPassed == 1 || level.levelNumPassed == 2 || level.levelNumPassed == 3 || level.levelNumPassed == 4 ||
										level.levelNumPassed == 21 || level.levelNumPassed == 41)
									level.toggleTutorialOverlay();
							}
							else
							{
								if(level.levelNumPassed == 1 || level.levelNumPassed == 2 || level.levelNumPassed == 3 || level.levelNumPassed == 4 || level.levelNumPassed == 6 || level.levelNumPassed == 12)
									level.toggleTutorialOverlay();
							}
						}
						// While the tutorial overlay is shown, the press goes only to its buttons
						// and never reaches the toolbar or grid.
						if(level.displayTutorialOverlay)
						{
							if(event.getY() > level.helpBackButtonEdge)
							{
								if(preferences.getBoolean("Sound", true)==true)
			 						SoundManager.playSound(2, 1);
								level.toggleTutorialOverlay();
							}else if(event.getY() > level.helpNextTop && event.getY() < level.helpNextBottom)
							{
								if(event.getX() < level.helpPreviousButtonEdge && level.canDecrementHelpImageIndex())
								{
									if(preferences.getBoolean("Sound", true)==true)
				 						SoundManager.playSound(2, 1);
									level.decrementHelpImageIndex();
								}else if(event.getX() > level.helpNextButtonEdge && level.canIncrementHelpImageIndex())
								{
									if(preferences.getBoolean("Sound", true)==true)
				 						SoundManager.playSound(2, 1);
									level.incrementHelpImageIndex();
								}
							}
						}else if(lastTouchDownY > toolsetStart)
						{
							// Toolbar button pressed; the toolbar is split into four equal buttons
							int toolsButtonPressed = (int)Math.ceil( event.getX() / (level.getWidth()/4) );
							
							level.buttonPressed(toolsButtonPressed);
							
							// With rotation turned off, buttons 1 and 2 drop the current selection
							// and angle target so the next drag moves freely.
							if(preferences.getBoolean("Rotate", true)==false && toolsButtonPressed < 3){
								level.tempSelected = null;
								level.laserToAngle = null;
								canMove = true;
							}else{
								if(level.tempSelected != null)
									canMove = false;
								else
									canMove = true;
							}
							angleLaser = false;
						}else if(!level.getLevelBeaten()){
							// Presses above the grid use row 0.
							if(lastTouchDownY < gridYStart)
				 				yLoc = 0;
				 			
							boolean tempLoc = level.gridOccupied(xLoc, yLoc);
							
							// If the location is near a selected item, then you can rotate the laser
							if(level.isNearSelected(xLoc, yLoc))
							{
								canMove = false;
								angleLaser = true;
				         	
								// rListPref "1" sets the rotation origin at once; otherwise the
								// press point is kept for rotateAngle to start from.
								if(Integer.parseInt(preferences.getString("rListPref","0"))==1)
									level.angleSetCoor(lastTouchDownX, lastTouchDownY);
								else{
									level.initAngleX = lastTouchDownX;
									level.initAngleY = lastTouchDownY;
								}
							}
							// Otherwise if the location is occupied, select that location
				         	else if(tempLoc)
							{
								level.selectAt(xLoc, yLoc);
								canMove = true;
								angleLaser = false;
								
								if(Integer.parseInt(preferences.getString("rListPref","0"))==1)
									level.angleSetCoor(lastTouchDownX, lastTouchDownY);
							}
							// Otherwise clear the current selection
							else
							{
								level.tempSelected = null;
								canMove = false;
				         	
								angleLaser = false;
								level.laserToAngle = null;
							}
				         	
							// Stores when and where the last grid press happened for LevelPView.
							level.lastTouch = System.currentTimeMillis();
							level.lastTouchLoc[0] = xLoc;
							level.lastTouchLoc[1] = yLoc;
						}
					}
					// Otherwise if the user is moving their finger...
					else if(event.getAction()==MotionEvent.ACTION_MOVE){
						// angleLaser and canMove are decided on ACTION_DOWN and govern the whole
						// gesture until the next press.
						if(angleLaser){
							level.rotateAngle(event.getX(), event.getY());
						}else{
							double XDistBetween = Math.abs(event.getX() - lastTouchDownX);
							double YDistBetween = Math.abs(event.getY() - lastTouchDownY);
							double pixelDistanceBetween = Math.sqrt(Math.pow(XDistBetween,2) + Math.pow(YDistBetween,2));
							if(canMove){
								if(initialMove){
									// A drag only picks up the piece after moving two-thirds of a
									// square, e.g. 40 px for a 60 px square, so a tap still just
									// selects.
									if(pixelDistanceBetween > level.GRID_SQUARE_SIZE/1.5){
										level.moveSelectTemp();
										level.moveTemp((int)event.getX(), (int)event.getY());
										initialMove = false;
									}
								}else{
									if(level.tempHolder != null)
										level.moveTemp((int)event.getX(), (int)event.getY());
								}
							}
						}
						moveFlag = true;
					}
					// Otherwise if the user is no longer pressing the display...
					else if(event.getAction()==MotionEvent.ACTION_UP){
				
						int x = (int) ((event.getX() - gridXStart) / squareSize) + 1;
				 		int y = (int) ((event.getY() - gridYStart) / squareSize) + 1;
				 		boolean occupied = level.gridOccupied(x, y);
					
				 		// Tries to place the selected mirror in a location
						if (!occupied && y <= level.getYDim()){
							level.placeTemp(x,y);
						}
				 		else{
				 			level.killTemp();
				 		}
	        	}
					// Returning false lets the view's own touch handling run, which is what fires
					// the long-click listener set above.
					return false;
	    	}
		});
		}
	}

	public void beatLevelEvent(int levelNum) {
		Map<String, String> attributes = new HashMap<String, String>();
		//Add each of the key/value pairs that you want to get information about
		attributes.put("Beat Level", String.valueOf(levelNum)); // Put the level that was beat
		localyticsSession.tagEvent("Beat Level", attributes);
	}
	
	public void startLevelEvent(int levelNum) {
		Map<String, String> attributes = new HashMap<String, String>();
		//Add each of the key/value pairs that you want to get information about
		attributes.put("Start Level", String.valueOf(levelNum)); // Put the level that was started
		localyticsSession.tagEvent("Start Level", attributes);
	}
	
	public void launchMarket(){
		Intent openUrl = new Intent(Intent.ACTION_VIEW);
		openUrl.setData(Uri.parse(getString(R.string.upsell_link)));
		startActivity(openUrl);        
    }
	
	// Handles what to do when the activity is paused
	@Override
	protected void onPause() {
		// The solution is stored on pause, stop, destroy and menu open, so progress survives
		// whichever of these runs last.
		localyticsSession.close(); // Logged the end of session.
		level.storeSolution();
		
		super.onPause();
	}

	// Handles what to do when the activity is resumed
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	// Handles what to do when the activity is stopped
	@Override
	protected void onStop() {
		super.onStop();
		level.storeSolution();
	}

	// Handles what to do when the activity is restarted
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	// Handles what to do when the activity is destroyed
	@Override
	protected void onDestroy() {
		localyticsSession.upload();
		level.storeSolution();
		
		super.onDestroy();
	}
	
	// Used to capture the back button 
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(viewOnly)
			{
				// The new intent carries only the level number, so the level reopens for play
				// without viewOnly or solutionData.
				Intent intent = new Intent(this, LevelPActivity.class);
				intent.putExtra("levelNum", levelNumber);
				finish();
				startActivity(intent);
			}else
			{
				// Back first closes an open menu or tutorial overlay and consumes the key; only
				// otherwise does it leave the level.
				if(level.displayMenuOverlay)
				{
					level.toggleOverlay();
					return true;
				}else if(level.displayTutorialOverlay)
				{
					level.toggleTutorialOverlay();
					return true;
				}
				
				this.finish();
			}
		}
		return super.onKeyDown (keyCode, event);
	}
	
	public void showAd(){
		layoutnew.addView(adview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		adview.getAdvert();
	}
	public void hideAd(){
		layoutnew.removeView(adview);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // We have a menu xml file, simply pass this to the inflater
        inflater.inflate(R.xml.level_activity_menu, menu);
        return true;
    }
	
	@Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        level.toggleOverlay(true);
        level.storeSolution();
        
        return super.onMenuOpened(featureId, menu);
	}
	
	@Override
    public void onOptionsMenuClosed(Menu menu) {
		level.toggleOverlay(false);
		
        super.onOptionsMenuClosed(menu);
	}
	
	// When a menu option is selected the following occurs
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// Based on the choice proceeds accordingly
        switch (item.getItemId()) {
        
        // Resets the level
        case R.id.resetlevel:
        	level.resetDialog.show();
            return true;
            
        // Go to next level
        case R.id.nextlevel:
        	if(getString(R.string.version).equals("Full"))
        	{
	        	// In the Full build, "next level" does nothing on levels that are multiples of 20.
	        	if(level.levelNumPassed%20 != 0){
	        		level.loadNew();}
        	}else{
        		Log.d("LEVEL NUMBER", "Level: " + level.levelNumPassed);
				// Other builds stop at level 20 with an upsell message.
				if(level.levelNumPassed == 20){
					Toast toast = Toast.makeText(this, "For more levels purchase the full version of Refraction, Available on Android and Amazon Markets.", Toast.LENGTH_LONG);
			       toast.show();
				}else{
					// The ad is removed before the next level loads.
					if(level.isFullVersion == false)
						hideAd();
					level.loadNew();}
			}
    		
            return true;
        
        // Screenshot current level
        case R.id.screenshot:
        	level.takeScreenshot();
        	
        	return true;
            
        // Return to the main menu
        case R.id.menu:
        	finish();
            return true;
            
        case R.id.solutions:
        	Intent loadLevelIntent = new Intent(this, SolutionsActivity.class);
			Bundle b = new Bundle();
			b.putInt("levelNum", level.levelNumPassed);
			b.putInt("solutionID", level.solutionID);
			loadLevelIntent.putExtras(b);
			startActivity(loadLevelIntent);
			return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
