/*
 * Keeps a list tab's pull-to-refresh spinner and its no-connection panel in step with data
 * loading. Subclasses call startRefresh before a load and stopRefresh when it ends, while
 * onDataReceived hides the panel and showConnectionError shows it. The refreshing flag outlives
 * the views, so a refresh begun before onCreateView found the SwipeRefreshLayout is shown once the
 * layout exists. The retry button and the swipe gesture both ask the hosting Liga1MainActivity to
 * reload stages.
 */
package com.renvato.liga1.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.connectivity.BEResponseCode;
import com.zz.football.league.bra.R;

public class BaseRefreshFragment extends Fragment {

	protected View rootView;
	private LinearLayout noConnectionLayout;
	protected int tabPosition;
	private SwipeRefreshLayout swipeLayout;
	private boolean refreshing;
	private Button retryButton;
	Liga1MainActivity mainActivity;
	

	public void startRefresh() {

		// The guard makes repeated calls harmless; with no layout yet, only the flag is set and
		// onCreateView applies it later.
		if (!refreshing) {
			refreshing = true;
			if (swipeLayout != null) {
				swipeLayout.setRefreshing(true);
			}
		}
	}
	
	/**
	 * errorCode is not read; any error just shows the panel.
	 */
	public void showConnectionError(BEResponseCode errorCode){
		setNoConnectionVisible(true);
	}
	
	public void onDataReceived(Object data){
		
		setNoConnectionVisible(false);
	}
	
	public void setNoConnectionVisible(boolean visible){
		
		if (noConnectionLayout != null){
			
			noConnectionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);			
		}
	}
	
	public void stopRefresh() {

		refreshing = false;
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
		}
	}
	

	// Subclasses inflate rootView before calling this.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mainActivity = (Liga1MainActivity) getActivity();
		
		noConnectionLayout = (LinearLayout) rootView.findViewById(R.id.noConnectionLayout);
		
		retryButton = (Button) rootView.findViewById(R.id.retryButton);
		
		retryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if (mainActivity != null){
					
					// The retry button has no spinner of its own, so one is started here; a swipe
					// gesture starts its own spinner.
					startRefresh();
					mainActivity.reloadStages();
				}
				
			}
		});
		
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				
				if (mainActivity != null) {

					mainActivity.reloadStages();
				}

			}
		});

		// Posted rather than set directly, so the spinner is applied from the UI message queue
		// after view creation returns.
		if (refreshing) {

			swipeLayout.post(new Runnable() {

				@Override
				public void run() {
					
					swipeLayout.setRefreshing(refreshing);

				}
			});

		}

		// RankingFragment ignores this return value and returns its own rootView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
