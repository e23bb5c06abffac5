/*
 * Hosts one puzzle level: loadLevel reads the level number, solution ID, view-only flag and saved
 * solution data from the current intent, then wraps a new LevelView in a FrameLayout. Because of
 * this, onNewIntent can swap levels without starting a new activity. Unless the level is
 * view-only, one touch listener turns finger positions into grid cells and routes them to the
 * tutorial overlay, toolbar, header buttons, or tile selection, dragging and placement. Steady
 * accelerometer readings pick a screen orientation at most once a second. The level's solution is
 * stored on pause, stop, destroy and when the options menu opens.
 */
package com.syvinix.refraction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.microsoft.appcenter.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

public class LevelActivity extends Activity implements
		SensorEventListener
{
	Activity myActivity = this;
	FrameLayout layoutnew = null;
	
	private boolean canMove = false;
	private boolean angleLaser = true;
	/**
	 * Screen coordinates of the most recent ACTION_DOWN; the toolbar, header and drag-distance
	 * checks all measure from them.
	 */
	private float lastTouchDownX = 0;
	private float lastTouchDownY = 0;
	private boolean viewOnly;
	private String solutionData;
	private int solutionID;
	/**
	 * True from each ACTION_DOWN until a drag first passes the distance threshold, so a carried
	 * tile is lifted once per gesture.
	 */
	private boolean initialMove = true;
	SharedPreferences preferences;
	
	private SensorManager sensor;
	private Sensor accelerometer;
	private boolean sensorInitialized;
	/**
	 * Holds the time in milliseconds of the last orientation check, not a count; starting at 0
	 * lets the first steady reading pass the one-second gate.
	 */
	private long sensorCount;
	private float sensorLastX;
	private float sensorLastY;
	/**
	 * Minimum change on an accelerometer axis between two consecutive readings that counts as
	 * motion; smaller changes are treated as zero.
	 */
	private final float NOISE = 2.0f;
	private int levelNumber;
	
	private LevelView level = null;
	
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent must come first so that getIntent inside loadLevel returns the new extras
		// rather than those that started the activity.
		setIntent(intent);
		loadLevel();
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		// prep sound effects
		SoundManager.getInstance();
		SoundManager.initSounds(this);
		SoundManager.loadSounds();
		
		// initialize accelerometer sensors
		sensorInitialized = false;
		sensorCount = 0;
		sensor = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensor.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		
		super.onCreate(savedInstanceState);
		loadLevel();
	}
	
	public void loadLevel()
	{
		Intent i = getIntent();
		// load the level number passed through the intent
		levelNumber = i.getIntExtra("levelNum", 0);
		solutionID = i.getIntExtra("solutionID", -1);
		viewOnly = i.getBooleanExtra("viewOnly", false);
		solutionData = i.getStringExtra("solutionData");
		boolean forceNew = i.getBooleanExtra("forceNew", false);
		
		// A fresh layout and LevelView are built on every call, so a new intent replaces the
		// previous level's view and its listeners entirely.
		layoutnew = new FrameLayout(this);
		// Level numbers sent to LevelView determine what images are
		// created and what is the grid layout for each level.
		level = new LevelView(this, levelNumber, myActivity, solutionID,
				forceNew, viewOnly, solutionData);
		
		layoutnew.addView(level);
		setContentView(layoutnew);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// if this is the solution window, don't provide an onlongclick or
		// ontouch listener.
		if (!viewOnly)
		{
			// a long press prompts for colorblind mode while no tile is being
			// carried
			level.setOnLongClickListener(new View.OnLongClickListener()
			{
				
				@Override
				public boolean onLongClick(View v)
				{
					// The prompt only opens when no tile is being carried; returning true consumes
					// the long press either way.
					if (level.tempHolder == null)
					{
						level.promptColorBlind();
					}
					
					return true;
				}
			});
			
			// this is the main touch event handler for the game which calls all
			// move logic
			level.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					int gridXStart = level.getGridXStart();
					int gridYStart = level.getGridYStart();
					int gridSquareSize = level.getGridSquareSize();
					
					int x = 0;
					int y = 0;
					moveFlag = false;
					
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						lastTouchDownX = event.getX();
						lastTouchDownY = event.getY();
						
						// Converts the touch to a 1-based grid cell. With gridXStart 40 and square
						// size 80, a touch at x 130 gives (int)(90/80)+1 = 2. A touch at x 10
						// gives (int)(-0.375)+1 = 1, because the cast truncates toward zero.
						x = (int) ((lastTouchDownX - gridXStart) / gridSquareSize) + 1;
						y = (int) ((lastTouchDownY - gridYStart) / gridSquareSize) + 1;
						
						initialMove = true;
						
						int toolsetStart = level.getToolsetYStart();
						
						// The top-left cell toggles the tutorial overlay only for the levels
						// listed for each edition; the version string resource selects which list
						// applies.
						if (x == 1 && y == 1)
						{
							if (getString(R.string.version).equals("Full"))
							{
								if (level.levelNumPassed == 1
										|| level.levelNumPassed == 2
										|| level.levelNumPassed == 3
										|| level.levelNumPassed == 4
										|| level.levelNumPassed == 21
										|| level.levelNumPassed == 41)
								{
									level.toggleTutorialOverlay();
								}
							}
							else
							{
								if (level.levelNumPassed == 1
										|| level.levelNumPassed == 2
										|| level.levelNumPassed == 3
										|| level.levelNumPassed == 4
										|| level.levelNumPassed == 6
										|| level.levelNumPassed == 12)
								{
									level.toggleTutorialOverlay();
								}
							}
						}
						
						// While the tutorial overlay shows, touches reach only its back, previous
						// and next buttons; the grid, toolbar and header are skipped.
						if (level.displayTutorialOverlay)
						{
							if (event.getY() > level.helpBackButtonEdge)
							{
								if (preferences.getBoolean("Sound", true))
								{
									SoundManager.playSound(2, 1);
								}
								level.toggleTutorialOverlay();
							}
							else if (event.getY() > level.helpNextTop
									&& event.getY() < level.helpNextBottom)
							{
								if (event.getX() < level.helpPreviousButtonEdge
										&& level.canDecrementHelpImageIndex())
								{
									if (preferences.getBoolean("Sound", true))
									{
										SoundManager.playSound(2, 1);
									}
									level.decrementHelpImageIndex();
								}
								else if (event.getX() > level.helpNextButtonEdge
										&& level.canIncrementHelpImageIndex())
								{
									if (preferences.getBoolean("Sound", true))
									{
										SoundManager.playSound(2, 1);
									}
									level.incrementHelpImageIndex();
								}
							}
						}
						// toolbar
						else if (lastTouchDownY > toolsetStart)
						{
							
							// Splits the view width into five buttons numbered from 1. On a
							// 500-pixel view, x 250 gives ceil(250/100) = 3.
							int buttonNum = (int) (Math.ceil(lastTouchDownX
									/ (level.getWidth() / 5)));
							
							level.buttonPressed(buttonNum);
							
							// With the Rotate preference off, the first two buttons clear the
							// selection and angle target. Otherwise, moving is allowed only if no
							// tile remains selected after buttonPressed.
							if (!preferences.getBoolean("Rotate", true)
									&& buttonNum < 3)
							{
								level.tempSelected = null;
								level.laserToAngle = null;
								canMove = true;
							}
							else if (level.tempSelected != null)
							{
								canMove = false;
							}
							else
							{
								canMove = true;
							}
							
							// A drag that starts on the toolbar never rotates the laser.
							angleLaser = false;
						}
						else if (lastTouchDownY < gridYStart)
						{
							// pause menu button
							
							if ((lastTouchDownX) < (level.getWidth())
									&& (lastTouchDownX) > (level.getWidth() * 6 / 8))
							{
								if (preferences.getBoolean("Sound", true))
								{
									SoundManager.playSound(2, 1);
								}
								openOptionsMenu();
							}
							// back button
							else if ((lastTouchDownX) < (level.getWidth() * 2 / 8))
							{
								if (preferences.getBoolean("Sound", true))
								{
									SoundManager.playSound(2, 1);
								}
								// Sectors above 6 are level packs, so sector 7 maps to packNum 0.
								// Lower sectors map to sectorNum one less, for example sector 3 to
								// 2.
								if (level.levelSector > 6)
								{
									Intent levelSelectIntent = new Intent(
											LevelActivity.this,
											LevelPackSelect.class);
									Bundle b = new Bundle();
									b.putInt("packNum", level.levelSector - 7);
									levelSelectIntent.putExtras(b);
									// finish runs before startActivity so this level is dropped
									// from the back stack.
									finish();
									startActivity(levelSelectIntent);
								}
								else
								{
									Intent levelSelectIntent = new Intent(
											LevelActivity.this,
											LevelSelect.class);
									Bundle b = new Bundle();
									b.putInt("sectorNum",
											level.levelSector - 1);
									levelSelectIntent.putExtras(b);
									finish();
									startActivity(levelSelectIntent);
								}
							}
							
						}
						// game area was touched while the level is not beaten
						else if (!level.getLevelBeaten())
						{
							if (lastTouchDownY < gridYStart)
							{
								y = 0;
							}
							
							boolean occupied = level.gridOccupied(x, y);
							
							// if the laser angle position is clicked
							if (level.isNearSelected(x, y))
							{
								canMove = false;
								angleLaser = true;
								
								// Initial angle is set to the actual touch
								// point, not the grid square.
								
								if (Integer
										.parseInt(preferences.getString(
												"rListPref", "0")) == 1)
								{
									level.angleSetCoor(lastTouchDownX,
											lastTouchDownY);
								}
								else
								{
									level.initAngleX = lastTouchDownX;
									level.initAngleY = lastTouchDownY;
								}
							}
							else if (occupied) // A tile was touched
							{
								level.selectAt(x, y);
								canMove = true;
								angleLaser = false;
								if (Integer
										.parseInt(preferences.getString(
												"rListPref", "0")) == 1)
								{
									level.angleSetCoor(lastTouchDownX,
											lastTouchDownY);
								}
							}
							else
							// a blank tile was touched
							{
								level.tempSelected = null;
								canMove = false;
								angleLaser = false;
								level.laserToAngle = null;
							}
							// The time and cell are recorded for every game-area touch, including
							// touches on blank cells.
							level.lastTouch = System.currentTimeMillis();
							level.lastTouchLoc[0] = x;
							level.lastTouchLoc[1] = y;
						}
					}
					else if (event.getAction() == MotionEvent.ACTION_MOVE)
					{
						if (angleLaser)
						{
							level.rotateAngle(event.getX(), event.getY());
						}
						else
						{
							// Straight-line distance from the touch-down point; offsets of 30 and
							// 40 pixels give 50.
							double a = Math
									.abs((event.getX() - lastTouchDownX));
							double b = Math
									.abs((event.getY() - lastTouchDownY));
							double moveDist = Math.sqrt(Math.pow(a, 2)
									+ Math.pow(b, 2));
							// a movable tile is selected, so it follows the
							// finger around
							if (canMove)
							{
								if (initialMove)
								{
									// only start moving once the finger has
									// travelled far enough
									if (moveDist > (level.gridSquareSize / 1.5))
									{
										level.moveSelectTemp();
										level.moveTemp((int) event.getX(),
												(int) event.getY());
										initialMove = false;
									}
								}
								else if (level.tempHolder != null)
									level.moveTemp((int) event.getX(),
											(int) event.getY());
							}
						}
						moveFlag = true;
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						// if we're going to move, then we'll have something in
						// the temp holder that we
						// can place here.
						x = (int) ((event.getX() - gridXStart) / gridSquareSize) + 1;
						y = (int) ((event.getY() - gridYStart) / gridSquareSize) + 1;
						boolean occupied = level.gridOccupied(x, y);
						
						if (occupied || y > level.getYDim())
						{
							level.killTemp();
						}
						else
						{
							level.placeTemp(x, y);
						}
					}
					// Returning false lets the view's own touch handling run as well, which is
					// where the long press is detected.
					return false;
				}
			});
		}
	}
	
	/**
	 * Sends an analytics event whose single property is the level number; startLevelEvent does the
	 * same under another event name.
	 */
	public void beatLevelEvent(int levelNum)
	{
		Map<String, String> values = new HashMap<String, String>();
		values.put("Level Number", String.valueOf(levelNum));
		Analytics.trackEvent("Completed Level", values);
	}
	
	public void startLevelEvent(int levelNum)
	{
		Map<String, String> values = new HashMap<String, String>();
		values.put("Level Number", String.valueOf(levelNum));
		Analytics.trackEvent("Start Level", values);
	}
	
	public void launchMarket()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getString(R.string.upsell_link)));
		startActivity(intent);
	}
	
	@Override
	protected void onPause()
	{
		// Saves the level and stops accelerometer updates while paused; onResume registers the
		// listener again.
		level.storeSolution();
		sensor.unregisterListener(this);
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		sensor.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// The solution is saved on pause, stop and destroy alike, so each way out of the screen
		// stores it.
		level.storeSolution();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onDestroy()
	{
		level.storeSolution();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// when viewing a solution, reopen the level itself
		if (viewOnly)
		{
			Intent i = new Intent(this, LevelActivity.class);
			i.putExtra("levelNum", levelNumber);
			finish();
			startActivity(i);

		}
		else if (level.displayMenuOverlay == true)
		{
			level.toggleOverlay();
			return;
		}
		else if (level.displayTutorialOverlay == true)
		{
			level.toggleTutorialOverlay();
			return;
		}
		else
		{
			if (level.levelSector > 6)
			{
				Intent levelSelectIntent = new Intent(LevelActivity.this,
						LevelPackSelect.class);
				Bundle b = new Bundle();
				b.putInt("packNum", level.levelSector - 7);
				levelSelectIntent.putExtras(b);
				finish();
				startActivity(levelSelectIntent);
			}
			else
			{
				Intent levelSelectIntent = new Intent(LevelActivity.this,
						LevelSelect.class);
				Bundle b = new Bundle();
				b.putInt("sectorNum", level.levelSector - 1);
				levelSelectIntent.putExtras(b);
				finish();
				startActivity(levelSelectIntent);
			}
			
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.level_activity_menu, menu);
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, android.view.Menu menu)
	{
		// Opening the menu shows the level's menu overlay and saves the solution;
		// onOptionsMenuClosed hides the overlay again.
		level.toggleOverlay(true);
		level.storeSolution();
		// The menu is opened
		return super.onMenuOpened(featureId, menu);
	}
	
	@Override
	public void onOptionsMenuClosed(android.view.Menu menu)
	{
		level.toggleOverlay(false);
		super.onOptionsMenuClosed(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retValue = true;
		switch (item.getItemId())
		{
			case R.id.resetlevel:
				level.resetDialog.show();
				break;
			case R.id.menu:
				Intent menuIntent = new Intent(this, Menu.class);
				startActivity(menuIntent);
				break;
			case R.id.solutions:
				// intent to view solutions here
				Intent loadLevelIntent = new Intent(this,
						SolutionsLocalActivity.class);
				Bundle b = new Bundle();
				b.putInt("levelNum", level.levelNumPassed);
				b.putInt("solutionID", level.solutionID);
				loadLevelIntent.putExtras(b);
				startActivity(loadLevelIntent);
				break;
			case R.id.screenshot:
				level.takeScreenshot();
				break;
			case R.id.nextlevel:
				// In the full edition, levels 120 and 140 only show a message. Any other multiple
				// of 20 ends a sector, and the next level loads only if
				// getBeatSectorLevels(levelSector - 1) is at least 18. For example, level 40 with
				// 17 beaten shows that sector levelSector+1 is locked. The other edition stops at
				// level 20.
				if (getString(R.string.version).equals("Full"))
				{
					if (level.levelNumPassed == 120)
					{
						Toast toast = Toast
								.makeText(
										this,
										"Check out the level packs for more levels!",
										Toast.LENGTH_SHORT);
						toast.show();
					}
					else if (level.levelNumPassed == 140)
					{
						Toast toast = Toast.makeText(this, "No more levels :(",
								Toast.LENGTH_SHORT);
						toast.show();
					}
					else
					{
						if (level.levelNumPassed % 20 == 0)
						{
							if (level.dbadapter.getBeatSectorLevels(level.levelSector - 1) >= 18)
							{
								level.toggleOverlay(false);
								level.loadNew();
							}
							else
							{
								Toast toast = Toast.makeText(this, "Sector "
										+ (level.levelSector + 1)
										+ " not unlocked.", Toast.LENGTH_SHORT);
								toast.show();
							}
						}
						else
						{
							level.loadNew();
							
						}
					}
				}
				else
				{
					Log.d("LEVEL NUMBER", "Level: " + level.levelNumPassed);
					if (level.levelNumPassed == 20)
					{
						Toast toast = Toast
								.makeText(
										this,
										"For more levels purchase the full version of Refraction, Available on Android and Amazon Markets.",
										Toast.LENGTH_LONG);
						toast.show();
					}
					else
					{
						level.loadNew();
					}
				}
				break;
			default:
				retValue = super.onOptionsItemSelected(item);
				break;
		}
		return retValue;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Only the x and y acceleration axes are read; z is ignored.
		float x = event.values[0];
		float y = event.values[1];
		float deltaX = 0;
		float deltaY = 0;
		
		// calculate the delta of the angle and skip if it's not larger than
		// "NOISE"
		if (!sensorInitialized)
		{
			sensorLastX = x;
			sensorLastY = y;
			sensorInitialized = true;
		}
		else
		{
			deltaX = Math.abs(sensorLastX - x);
			deltaY = Math.abs(sensorLastY - y);
			if (deltaX < NOISE)
			{
				deltaX = 0.0f;
			}
			
			if (deltaY < NOISE)
			{
				deltaY = 0.0f;
			}
			
			// The last values are updated on every reading, so deltas compare consecutive events
			// rather than the last steady one.
			sensorLastX = x;
			sensorLastY = y;
		}
		
		// We only updated orientation if delta is 0 also we'll limit this to
		// checking at least once every second
		if ((System.currentTimeMillis() - sensorCount) >= 1000 && deltaX == 0
				&& deltaY == 0)
		{
			if (Math.abs(x) > Math.abs(y))
			{
				if (x > 2) // rotate 90
				{
					level.setOrientation(CalcTools.Orientation.LANDSCAPE_LEFT);
				}
				else if (x < -2) // rotate 270
				{
					level.setOrientation(CalcTools.Orientation.LANDSCAPE_RIGHT);
				}
			}
			else
			{
				if (y > 2) // rotate 0
				{
					level.setOrientation(CalcTools.Orientation.PORTRAIT_UPRIGHT);
				}
				else if (y < -2) // rotate 180
				{
					level.setOrientation(CalcTools.Orientation.PORTRAIT_UPSIDEDOWN);
				}
			}
			
			// The timestamp advances even when no orientation was set, so the next check waits
			// another second.
			sensorCount = System.currentTimeMillis();
		}
	}
	
	private boolean moveFlag = false;
}
