/*
 * Feeds an ExpandableListView with named groups whose children come from a map keyed by group
 * name: group 0 shows Season rows with a fixed achievement icon, and group 1 shows Team rows whose
 * logos load through the activity's image loader. The constructor copies group 1's children into
 * allChildren. filter rebuilds the visible list from that copy, stores it under group 1's name and
 * refreshes the view. Group headers take their icon from Liga1MainActivity.drawerIcons by title
 * and show an expand/collapse indicator only when the group has children, while child rows reuse
 * views through ChildViewHolder.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renvato.liga1.BaseActivity;
import com.renvato.liga1.model.Season;
import com.renvato.liga1.model.Team;
import com.zz.football.league.bra.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamExpandableListAdapter extends BaseExpandableListAdapter {
	
	private LayoutInflater							inflater;
	private BaseActivity activity;
	// child data in format of header title, child title
	private HashMap<String, List<Object>>			childrenByGroup;
	/**
	 * Group 1's list as taken from the map in the constructor, so it is the same object as the map
	 * entry and filter's clear and addAll change that entry in place.
	 */
	private List<Object>							visibleChildren;
	/**
	 * Unfiltered copy of group 1's children, taken once in the constructor; it stays null when
	 * group 1 had no list, and filter only reads it.
	 */
	private List<Object>							allChildren;
	// header titles
	private List<String>							groupNames;
	/**
	 * getChildType returns these values and getChildTypeCount reports 3 view types to cover them.
	 */
	private static int TYPE_EMPTY = -1;
	private static int TYPE_ACHIEVEMENT = 0;
	private static int TYPE_TEAM = 1;
	
	/**
	 * Case-insensitive substring match on team names: with teams "Flamengo" and "Fluminense", the
	 * query "FL" keeps both and "men" keeps only Flamengo. An empty query restores every team. The
	 * query must be non-null, and every child of group 1 must be a Team because each one is cast.
	 */
	public void filter (String query) {
		if (visibleChildren == null || allChildren == null)
			return;
		
		query = query.toLowerCase();
		visibleChildren.clear();
		if (query.isEmpty()) {
			visibleChildren.addAll(allChildren);
		}
		else {
			for (Object o : allChildren) {
				Team team = (Team)o;
				if (team.getName().toLowerCase().contains(query)) {
					visibleChildren.add(o);
				}
			}
		}
		
		// Keeps the map entry for group 1's name pointing at the filtered list, so getChild and
		// getChildrenCount read it; groupNames needs at least two entries.
		childrenByGroup.put(groupNames.get(1), visibleChildren);
		notifyDataSetChanged();
	}

	/**
	 * The activity must be a BaseActivity because of the cast, and when both collections are
	 * given, the header list needs at least two names. The inflater is fetched here when possible
	 * and fetched again lazily in getChildView.
	 */
	public TeamExpandableListAdapter(Activity activity, List<String> listDataHeader,
			HashMap<String, List<Object>> listChildData) {
		this.activity = (BaseActivity) activity;
		this.groupNames = listDataHeader;
		this.childrenByGroup = listChildData;
		if (childrenByGroup != null && groupNames != null) {
			visibleChildren = listChildData.get(groupNames.get(1));
			if (visibleChildren != null) {
				allChildren = new ArrayList<Object>();
				allChildren.addAll(visibleChildren);
			}			
		}

		if (activity != null)
			this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Throws when the group's name has no list in the map; getChildrenCount reports 0 for such
		// groups, so the list view asks for no children there.
		return this.childrenByGroup.get(this.groupNames.get(groupPosition)).get(
				childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// The type depends only on the group and on whether it has any children, not on the child
		// object; every group past index 1 gets TYPE_EMPTY.
		if (groupPosition == 0) {
			if (getChildrenCount(0) > 0)
				return TYPE_ACHIEVEMENT;
		}else if (groupPosition == 1) {
			if (getChildrenCount(1) > 0)
				return TYPE_TEAM;
		}
		return TYPE_EMPTY;
	}

	@Override
	public int getChildTypeCount() {
		return 3;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final Object child = getChild(groupPosition, childPosition);
		if (this.inflater == null) {
			this.inflater =  (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		int type = getChildType(groupPosition, childPosition);

		ChildViewHolder holder;
		// A recycled view already carries its holder in its tag, so the view lookups run only for
		// newly inflated rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, parent, false);

			holder = new ChildViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.lblListItem);
			holder.icon = (NetworkImageView) convertView.findViewById(R.id.listChildIcon);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		// Exceptions while binding are caught and ignored, so the row view is still returned; for
		// TYPE_EMPTY only the icon is cleared.
		try {
			if (type == TYPE_ACHIEVEMENT) {
				if (child instanceof Season) {
					holder.label.setText(((Season) child).getLeagueName());
					holder.icon.setImageResource(R.drawable.ic_action_achievement);
					
				}
			}else if (type == TYPE_TEAM) {
				if (child instanceof Team) {
					holder.label.setText(((Team) child).getName());
					// NetworkImageView fetches the logo URL through the activity's shared image
					// loader.
					holder.icon.setImageUrl(((Team) child).getLogo(), activity.getImageLoader());					
				}
			}else {
				holder.icon.setImageDrawable(null);
			}	
		}catch (Exception ex) {			
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 instead of throwing when the group list, the map or the group's entry is
		// missing.
		if (this.groupNames == null)
			return 0;

		String name = this.groupNames.get(groupPosition);

		if (this.childrenByGroup == null)
			return 0;
		if (this.childrenByGroup.get(name) == null)
			return 0;

		return this.childrenByGroup.get(name).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (this.groupNames == null) return null;
		
		return this.groupNames.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if (this.groupNames == null) return 0;
		
		return this.groupNames.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String headerTitle = (String) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}
		ImageView widget = (ImageView) convertView
				.findViewById(R.id.listIndicator);
		
		ImageView listIcon = (ImageView) convertView.findViewById(R.id.listIcon);
		// Every header title needs an entry in drawerIcons, because the Integer is unboxed when it
		// is passed to setImageResource.
		Integer res = Liga1MainActivity.drawerIcons.get(headerTitle);
		listIcon.setImageResource(res);
		
		
		// INVISIBLE hides the indicator for empty groups but keeps its layout space.
		if (getChildrenCount(groupPosition) == 0) {
			widget.setVisibility(View.INVISIBLE);
			
		} else {
			widget.setVisibility(View.VISIBLE);

			if (isExpanded)
				widget.setImageResource(R.drawable.ic_action_collapse);
			else
				widget.setImageResource(R.drawable.ic_action_expand);		
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader);
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, and filter can remove or shift teams, so the same position can hold a
		// different child.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches a row's label and icon views in its tag so that recycled rows skip findViewById.
	 */
	static class ChildViewHolder {
		TextView	label;
		NetworkImageView icon;
	}
}
