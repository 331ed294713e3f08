package com.renvato.liga1.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvato.liga1.BaseActivity;
import com.zz.football.league.bra.R;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)}; the colors are cycled through by tab position.
 * <p>
 * The second method allows you to provide a {@link TabColorizer} to customize
 * the indicator color. This gives you much finer control over the colors at each position.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private SparseArray<String> tabDescriptions = new SparseArray<>();
	
	private boolean useIcons = false;

	/**
	 * Allows complete control over the colors drawn in the tab layout. Set with
	 * {@link #setCustomTabColorizer(TabColorizer)}.
	 */
	public interface TabColorizer {

		/**
		 * @return return the color of the indicator used when {@code position} is selected.
		 */
		public int getIndicatorColor(int position);
	}

	private int titleResId;
	private int iconResId;
	private int tabLayoutResId;

	private final TabStrip tabStrip;

	private int scrollOffset;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;

	private boolean distributeEvenly;

	/**
	 * Create a new SlidingTabLayout.
	 *
	 * @param context
	 */
	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	/**
	 * Create a new SlidingTabLayout.
	 *
	 * @param context
	 * @param attrs
	 */
	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Create a new SlidingTabLayout.
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

		// 24dp in pixels, for example 48px at density 2. It keeps part of the previous tab in view
		// when scrolling.
		scrollOffset = (int) (24 * getResources().getDisplayMetrics().density);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Sets the associated view pager. Note that the assumption here is that the pager content
	 * (number of tabs and tab titles) does not change after this call has been made.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Clearing first lets the pager be set again without doubling the tabs.
		tabStrip.removeAllViews();

		this.viewPager = viewPager;
		if (viewPager != null) {
			// This replaces any listener already on the pager. Other code must register through
			// setOnPageChangeListener here to keep receiving page events.
			viewPager.setOnPageChangeListener(new InternalPageListener());
			populateTabStrip();
		}
	}

	/**
	 * Create a default view to be used for tabs. This is called if a custom tab view is not set via
	 * {@link #setCustomTabView(int, int)}.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TypedValue outValue = new TypedValue();
		// Gives the tab the theme's touch feedback background.
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		textView.setBackgroundResource(outValue.resourceId);

		// 16dp on every side, for example 32px at density 2.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);

		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);

		return textView;
	}

	/**
	 * A custom layout also switches titles to icons. populateTabStrip then shows the adapter's tab
	 * icon instead of the page title.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		tabLayoutResId = layoutResId;
		titleResId = textViewId;
		useIcons = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (viewPager != null) {
			// Brings the current tab back into view after the layout is attached again.
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	private void populateTabStrip() {
		// The pager's adapter must be a BaseActivity.TabsPagerAdapter, because tab icons are read
		// from it.
		final BaseActivity.TabsPagerAdapter adapter = (BaseActivity.TabsPagerAdapter) viewPager.getAdapter();

		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;
			ImageView tabIconView = null;

			if (tabLayoutResId != 0) {
				// If there is a custom tab view layout id set, try and inflate it
				tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
				tabTitleView = (TextView) tabView.findViewById(titleResId);
				tabIconView = (ImageView) tabView.findViewById(iconResId);
			}

			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}

			// If the root of a default or custom layout is itself a TextView or ImageView, it is
			// used directly as the title or icon view.
			if (tabTitleView == null && TextView.class.isInstance(tabView)) {
				tabTitleView = (TextView) tabView;
			}
			
			if (tabIconView == null && ImageView.class.isInstance(tabView)) {
				tabIconView = (ImageView) tabView;
			}

			if (distributeEvenly) {
				// Zero width with weight 1 shares the strip's width equally among tabs. This needs
				// LinearLayout params, which inflating with tabStrip as parent supplies.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				lp.width = 0;
				lp.weight = 1;
			}

			if (tabTitleView != null) {
				if (!useIcons) {
					tabTitleView.setText(adapter.getPageTitle(i));
					tabTitleView.setTextColor(getResources().getColorStateList(R.color.tab_title_selector));
				} else {
					tabTitleView.setCompoundDrawablesWithIntrinsicBounds(adapter.getTabIcon(i), 0, 0, 0);
				}
			}
			
			if (tabIconView != null) {
				tabIconView.setImageResource(adapter.getTabIcon(i));
			}
			
			final int tabNum = i;
			
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					System.out.println("onClick on " + tabNum);
					if (viewPager != null) {
						viewPager.setCurrentItem(tabNum);
					}
				}
			});

			// Only positions that have a stored description get a content description.
			String desc = tabDescriptions.get(i, null);
			
			if (desc != null) {
				tabView.setContentDescription(desc);
			}

			tabStrip.addView(tabView);
			// Marks the pager's current page as selected when the tabs are built, before any page
			// change event arrives.
			if (i == viewPager.getCurrentItem()) {
				tabView.setSelected(true);
			}
		}
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	/**
	 * Sets the color used for the selected tab's indicator. Note that this overrides any given
	 * {@link TabColorizer} if set.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setIndicatorColors(colors);
	}

	/**
	 * Set the {@link TabColorizer} to be used.
	 *
	 * If you only require simple custmisation then you can use
	 * {@link #setSelectedIndicatorColors(int...)} to achieve
	 * similar effects.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setCustomTabColorizer(tabColorizer);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	private class InternalPageListener implements ViewPager.OnPageChangeListener {

		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Scroll events can name a position the strip has no tab for, and those are ignored.
			int tabStripChildCount = tabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
				return;
			}

			tabStrip.setIndicatorPosition(position, positionOffset);

			int newScrollX = 0;
			View selectedTitle = tabStrip.getChildAt(position);
			if (selectedTitle != null) {
				// Adds the part of the current tab already passed. A 200px tab at offset 0.5 adds
				// 100px.
				newScrollX += selectedTitle.getWidth() * positionOffset;
			}
			scrollToTab(position, newScrollX);

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// While dragging or settling, onPageScrolled already moves the indicator. Only a jump
			// while idle needs it placed here.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.setIndicatorPosition(position, 0);
				scrollToTab(position, 0);
			}

			boolean selected = true;
			final int tabStripChildCount = tabStrip.getChildCount();
			for (int i = 0; i < tabStripChildCount; i++) {
				// Exactly one tab ends up selected.
				selected = (position == i);
				tabStrip.getChildAt(i).setSelected(selected);
			}

			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

	}
	
	/**
	 * Scrolls so the tab sits near the left edge. For example, a tab whose left edge is at 300px,
	 * with a scrollOffset of 48px, gives a scroll of 252px.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;

			// The first tab at rest stays at scroll 0 instead of going negative.
			if (tabIndex > 0 || positionOffset > 0) {
				// If we're not at the first child and are mid-scroll, make sure we obey the offset
				targetScrollX -= scrollOffset;
			}

			scrollTo(targetScrollX, 0);
		}
	}
}
