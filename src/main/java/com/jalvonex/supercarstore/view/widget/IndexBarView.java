/*
 * Draws a vertical strip of section labels and turns touches on it into section jumps. setData
 * supplies the item texts, the section start indices into them and the PinnedHeaderSwipeListView
 * that receives callbacks. It must run before any touch reaches the view, because the paint,
 * margin and listener are created there. A touch-down inside the strip starts indexing. Each down
 * or move then maps the Y coordinate to a section slot and reports that section's item index and
 * text through onProgressChanged.
 */
package com.jalvonex.supercarstore.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.PinnedHeaderSwipeListView;

import java.util.ArrayList;

import app.ui.widget.ScrollProgressListener;

public class IndexBarView extends View {
	ArrayList<String> mListItems;
	/**
	 * Each entry is an index into mListItems, and the text at that index is drawn as the section's
	 * label.
	 */
	public ArrayList<Integer> mListSections;
	float mSideIndexY;
	boolean mIsIndexing = false;
	Context mContext;
	Paint mIndexPaint;
	float mIndexbarMargin;
	int mCurrentSectionPosition = -1;
	ScrollProgressListener mIndexBarFilter;

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public IndexBarView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Only the left edge is tested horizontally, so any X at or right of the view's left counts as
	 * inside.
	 */
	boolean contains(float X, float Y) {
		// Determine if the point is in index bar region, which includes the
		// right margin of the bar
		return (X >= getLeft() && Y >= getTop() && Y <= getTop()
				+ getMeasuredHeight());
	}

	/**
	 * Splits the height left after the top and bottom margins into equal slots. For example,
	 * height 500, margin 10 and 4 sections give 120 px slots, and Y minus top minus margin equal
	 * to 250 gives slot 2. A slot outside 0 to size minus 1 fires no callback. With an empty
	 * section list the divisor becomes infinite, the slot is 0 and nothing fires.
	 */
	void filterListItem(float Y) {
		mSideIndexY = Y;
		mCurrentSectionPosition = (int) ((mSideIndexY - getTop() - mIndexbarMargin)
				/ ((getMeasuredHeight() - (2 * mIndexbarMargin)) / mListSections
						.size()));
		if (mCurrentSectionPosition >= 0
				&& mCurrentSectionPosition < mListSections.size()) {
			int intex = mListSections.get(mCurrentSectionPosition);
			String section = mListItems.get(intex);
			mIndexBarFilter.onProgressChanged(mSideIndexY, intex, section);
		}
	}

	public String getSectionText(int index) {
		return mListItems.get(index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Labels are drawn only when there are at least two sections. Each label is centred
		// horizontally and placed roughly mid-slot vertically, starting below the top margin.
		if (mListSections != null && mListSections.size() > 1) {
			float sectionHeight = (getMeasuredHeight() - (2 * mIndexbarMargin))
					/ mListSections.size();
			float paddingTop = (sectionHeight - (mIndexPaint.descent() - mIndexPaint
					.ascent())) / 2;
			for (int i = 0; i < mListSections.size(); i++) {
				float paddingLeft = (getMeasuredWidth() - mIndexPaint
						.measureText(getSectionText(mListSections.get(i)))) / 2;
				canvas.drawText(getSectionText(mListSections.get(i)),
						paddingLeft, mIndexbarMargin + (i * sectionHeight)
								+ paddingTop + mIndexPaint.descent(),
						mIndexPaint);
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// After a touch-down starts indexing, a move outside the strip clears the slot and returns
		// false but leaves indexing on, so moving back inside resumes it. Only ACTION_UP turns
		// indexing off.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (contains(event.getX(), event.getY())) {
				mIsIndexing = true;
				filterListItem(event.getY());
				return true;
			} else {
				mCurrentSectionPosition = -1;
				return false;
			}
		case MotionEvent.ACTION_MOVE:
			if (mIsIndexing) {
				if (contains(event.getX(), event.getY())) {
					filterListItem(event.getY());
					return true;
				} else {
					mCurrentSectionPosition = -1;
					return false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsIndexing) {
				mIsIndexing = false;
				mCurrentSectionPosition = -1;
			}
			break;
		}
		return false;
	}

	public void setData(PinnedHeaderSwipeListView pinndHeaderListView,
			ArrayList<String> listItems, ArrayList<Integer> listSections) {
		mListItems = listItems;
		mListSections = listSections;
		mIndexBarFilter = pinndHeaderListView;
		// Both the margin above and below the labels and the label text size come from dimension
		// resources read here.
		mIndexbarMargin = mContext.getResources().getDimension(
				R.dimen.index_bar_text_size);
		mIndexPaint = new Paint();
		mIndexPaint.setColor(mContext.getResources().getColor(
				R.color.contacts_index_color));
		mIndexPaint.setAntiAlias(true);
		mIndexPaint.setTextSize(mContext.getResources().getDimension(
				R.dimen.index_bar_padding));
	}
}
