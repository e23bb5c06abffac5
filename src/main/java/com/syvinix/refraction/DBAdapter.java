/*
 * Wraps a SQLite database holding a per-level progress state, best scores per level, a key/value
 * game_status table and saved player solutions. Constructing the adapter reads the level count and
 * dev-build flag from resources into static fields, then opens the database through the nested
 * helper. The helper's create and upgrade paths seed one LvlSelect row per level from those
 * statics. Every public method runs its query on the one shared writable handle, and levels are
 * grouped into sectors of 20 consecutive IDs. Methods that return a cursor leave closing it to the
 * caller, and close() releases the handle.
 */
package com.syvinix.refraction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//Adapter for the level and solution database
public class DBAdapter
{

	//Constants
		//Database constants
		static final String DATABASE_NAME = "Leveldb";
		/**
		 * LvlSelect holds one row per level: its ID and a State number, where 2 is read throughout
		 * as beaten.
		 */
		static final String SELECT_TABLE = "LvlSelect";
	    static final String SEL_COLUMN_ID = "LevelID";
	    static final String SEL_COLUMN_BEAT = "Beaten";
	    static final String SEL_STATE = "State";
	    static final String TAG = "DBAdapter";
	    /**
	     * Static and overwritten by each constructor call; the helper's onCreate and onUpgrade
	     * read it, so it must be set before the database is opened.
	     */
	    public static int TOTAL_LEVEL_COUNT;
	    public static boolean devBuild;
    /**
     * Raising this number makes the helper run onUpgrade on an existing database, which appends
     * level rows up to TOTAL_LEVEL_COUNT.
     */
    private static final int DATABASE_VERSION = 6;

    public int activeLevels;

    /**
     * Retry counter for getRandomSolution, shared by every instance; the shown code only ever
     * increments it, and once it reaches 5 a pick is no longer rechecked.
     */
    static int attempts = 0;

    //Member variables
    private SQLiteDatabase db;
    private final Context context;

    //Constructor
	public DBAdapter(Context ctx)
	{
		//Load level count constant from resources
		this.context = ctx;
		// These two assignments come before getWritableDatabase because creating or upgrading the
		// database seeds rows using both values.
		TOTAL_LEVEL_COUNT = this.context.getResources().getInteger(R.integer.level_count);
        devBuild = this.context.getResources().getBoolean(R.bool.dev_build);
		
		//create and open the database
		DatabaseHelper DBHelper = new DatabaseHelper(context);
		// Runs onCreate on first use, or onUpgrade when the stored version is older than
		// DATABASE_VERSION.
		db = DBHelper.getWritableDatabase();
	}

	//The sql database for keeping track of which levels are complete.
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		//contructor
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		//on create initializes the levelID states
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// LevelID is the integer primary key, so inserting an ID that already exists is
			// rejected instead of adding a duplicate.
			String SQLCreateQuery = "CREATE TABLE " + SELECT_TABLE + " (" + SEL_COLUMN_ID +
	                " INTEGER PRIMARY KEY, " +
	                SEL_STATE + " INTEGER);";
			db.execSQL(SQLCreateQuery);
			
			// Seeds IDs 0 to TOTAL_LEVEL_COUNT-1; a dev build starts every level at state 2,
			// meaning beaten, and a normal build starts them at state 1.
			for (int i = 0; i < TOTAL_LEVEL_COUNT; i++)
			{
				//populates the table with the levelID #'s
				ContentValues initialValues = new ContentValues();
				initialValues.put(SEL_COLUMN_ID, i);

				//sets the initial state of each level
				if (devBuild)
				{
					initialValues.put(SEL_STATE, 2);
				}
				else
				{
					initialValues.put(SEL_STATE, 1);
				}

				//Inserts into DB
				db.insert(SELECT_TABLE, null, initialValues);
			}

			String query = "CREATE TABLE IF NOT EXISTS " + "level_status" + "(level_number INTEGER, laser_distance INTEGER, prisms_used INTEGER, mirrors_used INTEGER, progress_data TEXT)";
			db.execSQL(query);

			query = "CREATE TABLE IF NOT EXISTS " + "game_status" + "(key TEXT, value TEXT)";
			db.execSQL(query);

			// Numeric score columns default to 99 and level_beat to 0 until setSolution fills them
			// in.
			query = "CREATE TABLE IF NOT EXISTS " + "solutions" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, level_number INTEGER, solution_string TEXT, solution_name TEXT, last_played INTEGER, laser_distance INTEGER DEFAULT 99, object_count INTEGER DEFAULT 99, total_score INTEGER DEFAULT 99, level_beat INTEGER DEFAULT 0)";
			db.execSQL(query);
		}

		//adds rows for any levels that are not yet in the table
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Counts the existing rows below state 3 and treats that count as the next ID to add;
			// for example, 40 such rows and a level count of 60 insert IDs 40 to 59.
			String SQLLevelQuery = "SELECT COUNT(LevelID) FROM LvlSelect WHERE State < 3;";
			Cursor cursor = db.rawQuery(SQLLevelQuery, null);
			cursor.moveToNext();
			int totalTrueFirstLevel = cursor.getInt(0);
			cursor.close();
			
			// When the count already reaches TOTAL_LEVEL_COUNT, the loop adds nothing.
			for (int i = totalTrueFirstLevel; i < TOTAL_LEVEL_COUNT; i++)
			{
				//populates the table with the levelID #'s
				ContentValues initialValues = new ContentValues();
				initialValues.put(SEL_COLUMN_ID, i);
				//sets the initial state of each level
				if (devBuild)
				{
					initialValues.put(SEL_STATE, 2);
				}
				else
				{
					initialValues.put(SEL_STATE, 1);
				}
				//Inserts into DB
				db.insert(SELECT_TABLE, null, initialValues);
			}
		}
	}

	/**
	 * Marks a level as beaten by setting its state to 2; an ID with no row updates nothing.
	 */
	public void updateCurrentLevel(int levelNum)
	{
		ContentValues lvlArgs = new ContentValues();
		lvlArgs.put(SEL_STATE, 2);

		try {
			db.update(SELECT_TABLE, lvlArgs, SEL_COLUMN_ID + "=" + levelNum, null);
		} catch (Exception e) {
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Writes any state number for the given level ID; errors are logged rather than thrown.
	 */
	public void updateLevel(int levelNum, int state)
	{

		ContentValues lvlArgs = new ContentValues();
		lvlArgs.put(SEL_STATE, state);


		try {
			db.update(SELECT_TABLE, lvlArgs, SEL_COLUMN_ID + "=" + levelNum, null);
		} catch (Exception e) {
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}

	}

	//returns a cursor with the state of the given level
	public Cursor checkLevelStatus(int levelID)
	{
		// The open cursor goes to the caller, who must close it; it stays null if the query
		// throws.
		Cursor cursor = null;
		String SQLQuery = "SELECT " + SEL_STATE + " FROM " + SELECT_TABLE + " WHERE " + SEL_COLUMN_ID + " = " + levelID + ";";
		try 
		{
			cursor = db.rawQuery(SQLQuery, null);
		} catch (SQLException e) 
		{
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Picks one random saved solution and returns {level number, solution _id}; if that level is
	 * not at state 2, it recurses for a new pick until the attempts cap is reached.
	 */
	public int[] getRandomSolution()
	{
		String SQLQuery = "SELECT _id, " + "level_number FROM " + "solutions ORDER BY RANDOM() LIMIT 1;";
		int[] randomSolution = new int[2];
		randomSolution[1] = 0;
		randomSolution[0] = 0;
		Cursor cursor = db.rawQuery(SQLQuery, null);
		cursor.moveToFirst();
		randomSolution[1] = cursor.getInt(cursor.getColumnIndex("_id"));
		randomSolution[0] = cursor.getInt(cursor.getColumnIndex("level_number"));
		cursor.close();
		Cursor cur = checkLevelStatus(randomSolution[0]);
		cur.moveToFirst();
		// For example, with attempts at 4 an unbeaten pick retries once more, and the next pick is
		// returned whatever its level's state.
		if(cur.getInt(0) != 2 && attempts != 5)
		{
			cur.close();
			attempts += 1;
			randomSolution = getRandomSolution();
		}
		cur.close();
		return randomSolution;
	}
	
	//Returns the number of rows with state 2, the beaten levels
	public int getTotalNumBeatLevels()
	{
		Cursor cursor = null;
		String SQLQuery = "SELECT COUNT(" + SEL_STATE + ") FROM " + SELECT_TABLE + " WHERE " + SEL_STATE + " = " + 2 + ";";
		try 
		{
			cursor = db.rawQuery(SQLQuery, null);
		} catch (SQLException e) 
		{
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
		// COUNT always yields exactly one row, so moving to it and reading column 0 gives the
		// total.
		cursor.moveToNext();
        int total = cursor.getInt(0);
        cursor.close();
        
        return total;
	}

	//Returns the number of rows with a state below 3
	public int getTotalNumLevels() {
		Cursor cursor = null;
		// States 1 and 2 are counted; rows at state 3 or above are left out of the total.
		String SQLQuery = "SELECT COUNT(" + SEL_COLUMN_ID + ") FROM " + SELECT_TABLE + " WHERE " + SEL_STATE + " < " + 3 + ";";
		try {
			cursor = db.rawQuery(SQLQuery, null);
		} catch (SQLException e) {
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
		cursor.moveToNext();
		int total = cursor.getInt(0);
		cursor.close();

		return total;
	}
	
	//Returns all levels from a sector
	public Cursor getSectorLevels(int sectorNum)
	{
		Cursor cursor = null;
		// Sector n covers IDs 20n to 20n+19; for example, sector 2 returns the states of IDs 40 to
		// 59 in a single column.
		String SQLQuery = "SELECT " + SEL_STATE + " FROM " + SELECT_TABLE + " WHERE " + SEL_COLUMN_ID + " >= " + (sectorNum * 20) + 
				" AND " + SEL_COLUMN_ID + " < " + ((sectorNum + 1) * 20)
				+ ";";
		Log.d("REFRACTION", SQLQuery);
		try 
		{
			cursor = db.rawQuery(SQLQuery, null);
		} catch (SQLException e) 
		{
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
		return cursor;
	}
	
	//Returns the number of levels that are BEATEN, given a sector
	public int getBeatSectorLevels(int sectorNum)
	{
		// A negative sector reports a full 20 beaten levels without querying.
		if(sectorNum < 0)
		{
			return 20;
		}
		Cursor cursor = null;
		String SQLQuery = "SELECT " + SEL_STATE + " FROM " + SELECT_TABLE + " WHERE " + SEL_COLUMN_ID + " >= " + (sectorNum * 20) + 
				" AND " + SEL_COLUMN_ID + " < " + ((sectorNum + 1) * 20) + " AND " + SEL_STATE + " = " + 2
				+ ";";
		Log.d("REFRACTION", SQLQuery);
		try 
		{
			cursor = db.rawQuery(SQLQuery, null);
		} catch (SQLException e) 
		{
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}
		// The row count of the filtered query is the number beaten; for example, 13 rows at state
		// 2 in sector 1 gives 13.
		int amount = cursor.getCount();
        cursor.close();
		return amount;
	}

	//Returns a cursor containing level status data
	public Cursor getLevelStatus()
	{
		Cursor cursor = null;
		// Returns the State column for every level row, unfiltered, and the caller must close the
		// cursor.
		String SQLQuery = "SELECT " + SEL_STATE + " FROM " + SELECT_TABLE + ";";
		Log.d("TEXTUAL INDICES", SQLQuery);
		try 
		{
			cursor = db.rawQuery(SQLQuery, null);
			Log.d("TEXTUAL", cursor.toString());

		} catch (SQLException e) {
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		}

		return cursor;
	}


	//returns the ID of the highest beaten level, or the first level's ID, 0, if none is beaten
	public int getLastLevelBeat()
	{
		// SELECT * puts LevelID in column 0, and sorting by ID descending makes the first row the
		// highest beaten level.
		String lvlQuery = "SELECT * FROM " + SELECT_TABLE + " WHERE " + SEL_STATE + " = " + 2 + " ORDER BY " + SEL_COLUMN_ID + " DESC LIMIT 1;";
		Cursor cursor = db.rawQuery(lvlQuery, null);
		cursor.moveToNext();
		int lastLevelBeaten = -1;
		
		final int FIRST_LEVEL_ID = 0;
		// With no beaten rows the cursor is empty, so the method reports level 0 instead of
		// reading a column.
		if(cursor.getCount() == 0)
		{
			lastLevelBeaten = FIRST_LEVEL_ID;
		}
        else
        {
        	if(cursor.getInt(0) == (TOTAL_LEVEL_COUNT - 1))
        	{
        		lastLevelBeaten =  TOTAL_LEVEL_COUNT - 1;
        	}
        	else
        	{
        		Log.d("TEXTUAL: ", "Cursor: " + cursor.getInt(0));
        		lastLevelBeaten = cursor.getInt(0);
        	}
        }

		return lastLevelBeaten;
	}

	//inserts into the DB given two pieces of information
	public void insertLevelInfo(int levID, int state)
	{
		// Adds a new level row; because LevelID is the primary key, an ID that already exists is
		// not inserted.
		ContentValues initialValues = new ContentValues();

		initialValues.put(SEL_COLUMN_ID, levID);
		initialValues.put(SEL_STATE, state);

		try
		{
			db.insert(SELECT_TABLE, null, initialValues);
		} catch (Exception e) 
		{
			Log.e("DB ERROR", e.toString());
			e.printStackTrace();
		}

	}

	public void close()
	{
		if(db != null)
			db.close();
	}

	public int[] getLevelBestScore(int levelNumber)
	{
		// The result is {mirrors, prisms, laser distance, their sum}, and a level with no row
		// yields four zeros.
		int[] data = new int[4];
		String query = "SELECT mirrors_used, prisms_used, laser_distance FROM level_status WHERE level_number=" + levelNumber;
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToNext();
		if(cursor.getCount() == 0)
		{
			cursor.close();
			return new int[data.length];
		}
		
		data[0] = cursor.getInt(0);
		data[1] = cursor.getInt(1);
		data[2] = cursor.getInt(2);
		// For example, 2 mirrors, 1 prism and a distance of 10 give 13.
		data[3] = data[0] + data[1] + data[2]; // total obj count

        cursor.close();

		return data;
	}

	/**
	 * Stores the given values as they are, without comparing them with any stored score: it
	 * inserts when the level has no level_status row and updates that row otherwise.
	 */
	public void setLevelBestScore(int levelNumber, int mirrorsUsed, int prismsUsed, int laserDistance)
	{
		//check to see if this level is already in the database
		String query = "SELECT level_number FROM level_status WHERE level_number=" + levelNumber;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount() == 0) { // no level entry
			cursor.close();
			ContentValues initialValues = new ContentValues();
			initialValues.put("level_number", levelNumber);
			initialValues.put("mirrors_used", mirrorsUsed);
			initialValues.put("prisms_used", prismsUsed);
			initialValues.put("laser_distance", laserDistance);
			db.insert("level_status", null, initialValues);
		} else { // level exists; perform update
			cursor.close();
			ContentValues initialValues = new ContentValues();
			initialValues.put("level_number", levelNumber);
			initialValues.put("mirrors_used", mirrorsUsed);
			initialValues.put("prisms_used", prismsUsed);
			initialValues.put("laser_distance", laserDistance);
			db.update("level_status", initialValues, "level_number=" + levelNumber, null);
		}


		cursor.close();

	}

	// Returns the ID of the inserted row
	public int newSolution(int levelNumber, String solutionName) {
		// ceate a new solution
		ContentValues initialValues = new ContentValues();
		// Creates the row with an empty solution string; setSolution later fills in the string and
		// the score columns.
		initialValues.put("level_number", levelNumber);
		initialValues.put("solution_name", solutionName);
		initialValues.put("solution_string", "");
		db.insert("solutions", null, initialValues);

		// grab the newly added row id
		String query = "SELECT _id FROM " + "solutions" + " ORDER BY _id DESC LIMIT 1";
		// Because _id is AUTOINCREMENT, the highest _id is the row just inserted, provided no
		// other insert runs in between.
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int solutionID = cursor.getInt(0);
		cursor.close();

		return solutionID;
	}
	
	public void setSolution(String solutionString, int solutionID, int levelNumber, int objectCount, int laserDistance, int levelBeaten)
	{
		ContentValues initialValues = new ContentValues();
		//first reset the "last_played" flag of all saved solutions for this level to ZERO
		initialValues.put("last_played", 0);
		// Clearing the flag on every solution of the level first means the row updated next is the
		// only one flagged 1, when it belongs to this level.
		db.update("solutions", initialValues, "level_number=" + levelNumber, null);
		
		//then toggle the "last_played" flag of specified solutionID to ONE
		initialValues.clear();
		initialValues.put("last_played", 1);
		initialValues.put("solution_string", solutionString);
		initialValues.put("object_count", objectCount);
		initialValues.put("laser_distance", laserDistance);
		// The total score is the plain sum; for example, 3 objects and a distance of 12 store 15.
		initialValues.put("total_score", objectCount + laserDistance);
		initialValues.put("level_beat", levelBeaten);
		db.update("solutions", initialValues, "_id=" + solutionID, null);
	}
	
	/**
	 * The caller owns and must close the returned cursor, which holds all columns of the level's
	 * solutions.
	 */
	public Cursor getLevelSolutions(int levelNumber)
	{
		String query = "SELECT * FROM solutions WHERE level_number=" + levelNumber;
		return db.rawQuery(query, null);
	}
	
	public int getSolutionCount(int levelNumber)
	{
		String query = "SELECT * FROM solutions WHERE level_number=" + levelNumber;
		// Fetches every matching row only to count them.
		Cursor cursor = db.rawQuery(query, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public int totalSolutionCount()
	{
		String query = "SELECT * FROM solutions";
		Cursor cursor = db.rawQuery(query, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public boolean deleteSolution(int solutionID)
	{
		// True when at least one row with that ID was removed.
		return db.delete("solutions", "_id=" + solutionID, null) > 0;
	}

	public String[] loadSolution(int levelNumber, int _id)
	{
		String query;
		String[] solutionData = new String[2];
		// An _id of -1 selects the level's row flagged last_played by setSolution, instead of a
		// specific ID.
		if (_id != -1) { // Load specific id
			query = "SELECT solution_string, _id FROM solutions WHERE _id=" + _id;
		} else { // load the last played solution
			query = "SELECT solution_string, _id FROM solutions WHERE level_number=" + levelNumber + " AND last_played=1";
		}

		
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		
		// Index 0 holds the stored solution string and index 1 holds the row ID as text.
		solutionData[0] = cursor.getString(cursor.getColumnIndex("solution_string"));
		solutionData[1] = cursor.getString(cursor.getColumnIndex("_id"));
		cursor.close();

		return solutionData;
	}
	
	public String getSolutionString(int levelNumber, int id)
	{

		// Looks the solution up by its ID alone.
		String query = "SELECT solution_string FROM solutions WHERE _id="+ id;
		
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		
		String returnString = cursor.getString(cursor.getColumnIndex("solution_string"));
		
		cursor.close();
		
		return returnString;
	}
	
	public boolean solutionExists(int levelNumber)
	{
		String query = "SELECT COUNT(_id) FROM solutions WHERE level_number=" + levelNumber;
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		// COUNT returns one row even when nothing matches, so the value is read directly.
		boolean exists = cursor.getInt(0) != 0;
		cursor.close();
		
		return exists;
	}

	public void renameSolution(int solutionID, String string)
	{
		// Changes only solution_name; the scores and the last_played flag stay as they were.
		ContentValues initialValues = new ContentValues();
		initialValues.put("solution_name", string);
		db.update("solutions", initialValues, "_id=" + solutionID, null);
	}

	public boolean isLevelBeaten(int levelNumber)
	{
		// levelNumber is one-based here: isLevelBeaten(5) checks LevelID 4 for state 2.
		String query = "SELECT COUNT(" + SEL_COLUMN_ID + ") FROM " + SELECT_TABLE + " WHERE " + SEL_COLUMN_ID + "=" + (levelNumber-1) + " AND " + SEL_STATE + "=" + 2;
		int total = 0;
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery(query, null);
		} catch (SQLException e)
		{
			Log.e("Refraction", e.toString());
		}
		cursor.moveToNext();
        total = cursor.getInt(0);
        cursor.close();
		return total > 0;
	}
}
