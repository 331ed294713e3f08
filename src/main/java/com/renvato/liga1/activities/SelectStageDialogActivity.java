/*
 * Shows the league's rounds as a grid of buttons, one per Stage from LeagueData.getRounds, and
 * returns the picked round to the caller. The caller passes the current and selected round as
 * 1-based numbers in the extras, and the button at position p stands for round p+1, highlighted
 * when it matches either of them. Tapping a button sets RESULT_OK with that round number in the
 * "current_stage" extra and closes the dialog.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.renvato.liga1.data.LeagueData;
import com.renvato.liga1.model.Stage;
import com.zz.football.league.bra.R;

import java.util.ArrayList;

public class SelectStageDialogActivity extends Activity {

	/**
	 * Both are 1-based round numbers from the extras; a missing extra gives 0, which matches no
	 * button.
	 */
	private int currentStage;
	private int selectedStage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_stage_layout);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			currentStage = extras.getInt("current_stage");
			selectedStage = extras.getInt("selected_stage");
		}
				

		GridView gridView = (GridView) findViewById(R.id.selectStageGridLayout);
		StageAdapter adapter = new StageAdapter(SelectStageDialogActivity.this, LeagueData.getInstance().getRounds());
		if (gridView != null) {
			gridView.setAdapter(adapter);
		}
		
	}
	
	class StageAdapter extends BaseAdapter {

		/**
		 * The result sent back for position i is i+1, not the text of the Stage's own number.
		 */
		private final ArrayList<Stage> stages;

		public StageAdapter(Context context, ArrayList<Stage> stages) {
			super();
			this.context = context;
			this.stages = stages;
		}
		
		private Context context;
		/**
		 * Text size in pixels, read from each newly inflated button and given back to rows that
		 * had the long-text size.
		 */
		private float normalTextSize;

		@Override
		public int getCount() {
			return stages.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			View rowView = convertView;

	        if (rowView == null) {
	            rowView = inflater.inflate(R.layout.select_stage_grid_button, null);
	            // The button's own background, given back below before a recycled button is highlighted.
	            rowView.setTag(rowView.findViewById(R.id.gridButton).getBackground());
	            normalTextSize = ((Button) rowView.findViewById(R.id.gridButton)).getTextSize();
	        }

	        if (stages != null) {
	        	 Stage stage = stages.get(position);

	        	 Button gridButton = (Button) rowView.findViewById(R.id.gridButton);
	        	 // Names longer than three characters get the smaller long-text size; the others get
	        	 // the normal size back, which a recycled button may have lost.
	        	 if (stage.getNumber() != null && stage.getNumber().length() > 3) {
	        		 gridButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.select_stage_grid_long_text_size));
	        	 } else {
	        		 gridButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, normalTextSize);
	        	 }
	        	 gridButton.setText(stage.getNumber());
	        	 gridButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent returnIntent = new Intent();
					    	// Position 0 returns 1, so the result uses the same 1-based numbering
					    	// as the extras.
					    	returnIntent.putExtra("current_stage", position + 1);
					    	setResult(RESULT_OK, returnIntent);
					    	finish();
						}
					});
	        	 
	        	 // The saved default background is put back first, so a recycled button loses any
	        	 // earlier highlight.
	        	 gridButton.setBackgroundDrawable((Drawable) rowView.getTag());
	        	 if (currentStage == position + 1) {
	        		 gridButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_stage_current_button_selector));
	        	 }
	        	 
	        	 // This is checked after the current-round highlight, so when both numbers name
	        	 // the same round the selected look wins.
	        	 if (selectedStage == position + 1) {
	        		 gridButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_stage_button_state_pressed));
	        	 }
	        	 
			}


			return rowView;
		}

	}


}
