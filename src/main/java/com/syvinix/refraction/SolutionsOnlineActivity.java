/*
 * Shows a scrolling list of online solutions for one level, each with a name and a score.
 * OnlineAdapter draws rows from the data vector of OnlineItem entries and reuses row views through
 * a ViewHolder that caches the row's two text views. Tapping a row opens LevelActivity in
 * view-only mode with that item's solution data. The activity also records whether the level is
 * already beaten, using DBAdapter, and listens for scroll events to detect when the list reaches
 * its end.
 */
package com.syvinix.refraction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

public class SolutionsOnlineActivity extends Activity implements AbsListView.OnScrollListener {
	DBAdapter dbadapter;
	int currentPage;
	int levelNumber;
	
	/**
	 * Checked with the end-of-list test in onScroll.
	 */
	boolean continueLoadingSolutions = true;
	private boolean levelBeaten = false;
	
	ListView listView;
	OnlineAdapter mAdapter;
	private Vector<OnlineItem> data;
	private LayoutInflater mInflater;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solutions_online);
		currentPage=0;
		
		Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/xirod.otf");
		
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Falls back to level 0 when the launching intent has no "levelNum" extra.
		levelNumber = this.getIntent().getIntExtra("levelNum", 0);
		
		listView = (ListView) findViewById(R.id.solutionsOnlineList);
		
		dbadapter = new DBAdapter(getBaseContext());
		if(dbadapter.isLevelBeaten(levelNumber)){
			levelBeaten=true;
		}
		else{
			levelBeaten=false;
		}
		
		data = new Vector<OnlineItem>();
		// The adapter wraps the data vector directly, so rows reflect whatever entries that vector
		// holds.
		mAdapter = new OnlineAdapter(getBaseContext(), R.layout.solutions_online_row, R.id.solutionOnlineName, data);
		listView.setAdapter(mAdapter);
		listView.setOnScrollListener(this);
	}
	
	/**
	 * The test is true once the last row is on screen, for example firstVisibleItem 5 plus
	 * visibleItemCount 6 against totalItemCount 11.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(firstVisibleItem + visibleItemCount >= totalItemCount && continueLoadingSolutions){
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	private class OnlineAdapter extends ArrayAdapter<OnlineItem> {
		
		public OnlineAdapter(Context context, int resource, int textViewResourceId, List<OnlineItem> objects){
			super(context, resource, textViewResourceId, objects);
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			final OnlineItem onlineItem = getItem(position);
			ViewHolder holder;
			
			// Inflates and tags a new row only when there is no recycled view; a recycled view
			// already carries its holder in its tag.
			if(null == convertView){
				convertView = mInflater.inflate(R.layout.solutions_online_row, null);
				holder = new ViewHolder(convertView);
				
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			
			TextView name = holder.getName();
			name.setText(onlineItem.getName());
			
			TextView totalScore = holder.getTotalScore();
			totalScore.setText("Score: "+onlineItem.getTotalScore());
			
			// Each bind sets a fresh listener, so a recycled row opens the item now at its
			// position, passing that item's solution data with "viewOnly" set.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					Intent i = new Intent(SolutionsOnlineActivity.this, LevelActivity.class);
					i.putExtra("levelNum", levelNumber);
					i.putExtra("solutionData", onlineItem.getSolutionData());
					i.putExtra("viewOnly", true);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Looks up each text view on first request only and keeps it, so later binds of the same row
	 * skip findViewById.
	 */
	private class ViewHolder{
		private TextView name = null;
		private TextView totalScore = null;
		private View mRow;
		
		public ViewHolder(View row){
			mRow=row;
		}
		
		public TextView getName(){
			if(null==name){
				name = (TextView) mRow.findViewById(R.id.solutionOnlineName);
			}
			return name;
		}
		
		public TextView getTotalScore(){
			if(null==totalScore){
				totalScore = (TextView) mRow.findViewById(R.id.solutionOnlineTotalScore);
			}
			return totalScore;
		}

	}
	
	private class OnlineItem {
		protected String name;
		protected int totalScore;
		protected String solutionData;
		
		/**
		 * The score is the sum of the two counts, for example 3 objects and 120 laser distance
		 * give 123.
		 */
		public OnlineItem(String itemName, int itemObjectCount, int itemLaserDistance, String itemSolutionData){
			this.name = itemName;
			this.totalScore = itemObjectCount+itemLaserDistance;
			this.solutionData = itemSolutionData;
		}
		
		public String getName(){
			return name;
		}
		
		public int getTotalScore(){
			return totalScore;
		}
		
		public String getSolutionData(){
			return solutionData;
		}
	}
}
