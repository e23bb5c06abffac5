/*
 * Lists the saved solutions for one level from a DBAdapter cursor and lets the player open, rename
 * or delete them, or start a new one. onCreate reads the level number and the id of the currently
 * loaded solution from the launching intent, queries the cursor and binds it to the row adapter.
 * Rename and delete can come from row buttons or from a long-press context menu. The long-press
 * listener must store the chosen solution's id and name before the menu opens, because the menu
 * and its handler read those fields. After each change the cursor is queried again and swapped
 * into the adapter.
 */
package com.syvinix.refraction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SolutionsLocalActivity extends Activity {
		
	DBAdapter dbadapter;
	Cursor curSolutions;
	ListView listView;
	SolutionCursorAdapter mAdapter;
	
	int levelNumber;
	/**
	 * Set by a row's long-press just before the context menu opens; onCreateContextMenu and
	 * onContextItemSelected read these rather than the menu info.
	 */
	int solutionToEditId;
	/**
	 * Id of the solution the level screen currently has loaded, or -1 when the intent carries
	 * none; the matching row is drawn bold.
	 */
	int solutionLoadedId;
	String solutionToEditName;
	/**
	 * Lets the adapter's listeners build dialogs on the activity itself, since the adapter only
	 * holds the base context.
	 */
	final SolutionsLocalActivity referenceAct = this;
	
	ArrayList<Integer> sIDKey = new ArrayList<Integer>();
	ArrayList<String> sNameKey = new ArrayList<String>();
	HashMap<Integer, String[]> viewMap = new HashMap<Integer, String[]>();
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solutions_local);
		
		Typeface xirod = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/xirod.otf");
		// Defaults to level 0 when the intent has no "levelNum" extra; the value is copied to the
		// field so the listeners can use it.
		int levelNumber = this.getIntent().getIntExtra("levelNum", 0);
		solutionLoadedId = this.getIntent().getIntExtra("solutionID", -1);
		
		this.levelNumber = levelNumber;
		
		dbadapter = new DBAdapter(SolutionsLocalActivity.this);
		curSolutions = dbadapter.getLevelSolutions(levelNumber);
		// Positions the cursor on its first row, or after the end if the level has no solutions.
		curSolutions.moveToFirst();
		
		//Set the Layout
		listView = (ListView) findViewById(R.id.solutionsList);
			
		//Set up the new solution button
		Button newSolView = (Button) findViewById(R.id.newSolView);
		newSolView.setText("New SolutIon");
		newSolView.setTextSize(12);
		newSolView.setPadding(10, 30, 10, 30);
		newSolView.setTypeface(xirod);
			
		// Opens the level with "forceNew" set, so no saved solution id is passed.
		newSolView.setOnClickListener(new Button.OnClickListener() {
		
			public void onClick(View v){
				Intent loadLevelIntent = new Intent(SolutionsLocalActivity.this, LevelActivity.class);
				Bundle b = new Bundle();
				b.putInt("levelNum", levelNumber);
				b.putBoolean("forceNew", true);
				loadLevelIntent.putExtras(b);
				// If a LevelActivity is already in the back stack, the activities above it are
				// cleared and it receives this intent.
				loadLevelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loadLevelIntent); 
			}
		});
		mAdapter = new SolutionCursorAdapter(getBaseContext(), curSolutions);
		listView.setAdapter(mAdapter);
		
		// Enables the menu that openContextMenu shows from a row's long-press.
		registerForContextMenu(listView);
	}
	
	/**
	 * Closes the list's cursor and the adapter opened in onCreate.
	 */
	protected void onDestroy() {
		curSolutions.close();
		dbadapter.close();
		super.onDestroy();
	}
	
	/**
	 * The header uses the name stored by the long-press listener, so that listener must run before
	 * the menu is built.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		 menu.setHeaderTitle(solutionToEditName);
		 menu.add("Rename");
		 menu.add("Delete");
	}
	
	/**
	 * Returns true in every case, so the selection is never passed on to other handlers.
	 */
	public boolean onContextItemSelected(final MenuItem item){
		if(item.getTitle()=="Rename"){
			getRenameDialog(referenceAct,solutionToEditId,solutionToEditName).show();
		}
		else if(item.getTitle()=="Delete"){
			deleteSolution(solutionToEditId);
		}
		return true;
	}
	
	/**
	 * Builds, but does not show, a dialog whose text field starts with the current name and
	 * accepts at most 20 characters; pressing Ok saves the new name and reloads the list.
	 */
	private AlertDialog.Builder getRenameDialog(final Context context, final int solutionId, String solutionName){
		InputFilter[] filter = new InputFilter [] { 
			new InputFilter.LengthFilter(20)
		};
				
		//Set up the rename dialog
		AlertDialog.Builder renameSolutionDialog = new AlertDialog.Builder(context);
		renameSolutionDialog.setTitle("Rename Solution");
		
		final EditText input = new EditText(context);
		input.setText(solutionName);
		input.setFilters(filter);
		renameSolutionDialog.setView(input);
		renameSolutionDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();
				dbadapter.renameSolution(solutionId, value.toString());
				
				// Queries again so the row shows the new name; changeCursor also closes the cursor
				// it replaces.
				curSolutions = dbadapter.getLevelSolutions(levelNumber);
				curSolutions.moveToFirst();
				
				mAdapter.changeCursor(curSolutions);
				mAdapter.notifyDataSetChanged();
			}
		});
		return renameSolutionDialog;
	}
	
	private void deleteSolution(int solutionId){
		// The list is reloaded only when the adapter reports that the delete succeeded; otherwise
		// the rows stay as they are.
		if(dbadapter.deleteSolution(solutionId)){
			curSolutions = dbadapter.getLevelSolutions(levelNumber);
			curSolutions.moveToFirst();
			
			mAdapter.changeCursor(curSolutions);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Binds each solution row and attaches the row's rename, delete, open and long-press handlers
	 * to that row's id and name.
	 */
	public class SolutionCursorAdapter extends CursorAdapter {
		public SolutionCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View v, Context context, Cursor cursor) {
			TextView summary = (TextView) v.findViewById(R.id.solutionText);
			Button renameButton = (Button) v.findViewById(R.id.solution_rename);
			Button deleteButton = (Button) v.findViewById(R.id.solution_delete);
		    
			// CursorAdapter itself requires an "_id" column, and that value is also the key passed
			// to rename, delete and load.
			final int solution_ID = cursor.getInt(cursor.getColumnIndex("_id"));
			final String solutionName = cursor.getString(cursor.getColumnIndex("solution_name"));
			renameButton.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					getRenameDialog(referenceAct,solution_ID,solutionName).show();
				}
			});
			
			deleteButton.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v){
					deleteSolution(solution_ID);
				}
			});
			
			// Tapping a row opens the level with that solution's id, which LevelActivity receives
			// as "solutionID".
			v.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent loadLevelIntent = new Intent(SolutionsLocalActivity.this, LevelActivity.class);
					Bundle b = new Bundle();
					b.putInt("levelNum", levelNumber);
					b.putInt("solutionID", solution_ID);
					loadLevelIntent.putExtras(b);
					loadLevelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(loadLevelIntent); 
				}
			});
			
			// Consumes the long-press after recording which solution the context menu will act on.
			v.setOnLongClickListener(new View.OnLongClickListener(){
				public boolean onLongClick(View v){
					solutionToEditId = solution_ID;
					solutionToEditName = solutionName;
					
					openContextMenu(v);
					return true;
				}
			});
		    
		    String name = cursor.getString(cursor.getColumnIndex("solution_name"));
		    summary.setText(name);
		    
		    // Both branches are needed because views are recycled: without the NORMAL branch, a
		    // reused view that was bold would stay bold.
		    if(solution_ID==solutionLoadedId){
		    	summary.setTypeface(null, Typeface.BOLD);
		    }
		    else{
		    	summary.setTypeface(null, Typeface.NORMAL);
		    }
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
		    final LayoutInflater inflater = LayoutInflater.from(context);
		    View v = inflater.inflate(R.layout.solutions_row, parent, false);
		    bindView(v, context, cursor);
		    return v;
		}
	}
}
