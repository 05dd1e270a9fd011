/*
 * Builds one equal-width text tab per ViewPager page and draws a coloured bar under the selected
 * one. setViewPager creates the tabs and adds a page listener that stores the selected position
 * and redraws; onDraw reads that position to place the bar.
 */
package com.prilelix.opendata.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs for a ViewPager, one per page title. Tapping a tab shows its page, and a bar
 * under the selected tab follows the pager.
 */
public class SlidingTabLayout extends LinearLayout {
	private final Paint	mIndicatorPaint	= new Paint();
	private int[]		mIndicatorColors	= { Color.WHITE };
	private int			mSelectedPosition;
	
	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A LinearLayout skips onDraw by default, so without this the bar would never appear.
		setWillNotDraw(false);
	}
	
	public void setSelectedIndicatorColors(int... colors) {
		mIndicatorColors = colors;
		invalidate();
	}
	
	public void setViewPager(final ViewPager viewPager) {
		// The tabs of a new pager replace the old ones instead of adding to them.
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setTextColor(Color.WHITE);
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 splits the strip evenly, so two tabs get half each.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		mSelectedPosition = viewPager.getCurrentItem();
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mSelectedPosition = position;
				invalidate();
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = getChildAt(mSelectedPosition);
		// With no child at that position, for example before setViewPager, nothing is drawn.
		if (tab != null) {
			// Colours repeat by position; with the default single white, every tab's bar is white.
			mIndicatorPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
			// The bar fills the bottom twelfth of the strip: at a height of 48 px it runs from y
			// 44 to 48.
			canvas.drawRect(tab.getLeft(), getHeight() - getHeight() / 12, tab.getRight(), getHeight(), mIndicatorPaint);
		}
	}
}
