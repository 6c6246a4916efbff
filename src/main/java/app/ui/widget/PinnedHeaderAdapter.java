/*
 * Backs a list of string rows in which some positions are section headers and the rest are content
 * rows, and drives a pinned header that shows the current section letter. Header rows are the
 * positions listed in sectionPositions. getView inflates a header layout for them and a swipeable
 * content layout for the others, binding each row's string as its title. Section lookup takes a
 * row's first character in upper case and finds the row equal to that letter, so each header row
 * must hold exactly that single uppercase letter. onScroll hands the first visible position to a
 * PinnedHeaderSwipeListView's updatePinnedHeader.
 */
package app.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.PinnedHeaderSwipeListView;
import com.jalvonex.supercarstore.view.widget.IPinnedHeader;
import org.android.tools.screen.ScreenUtils;

import java.util.ArrayList;
import java.util.Locale;

public class PinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader, Filterable {
    /**
     * Reset to the screen width each time a new content row is inflated.
     */
    private int itemWidth;
    LayoutInflater inflater;
    /**
     * Row strings in display order, with header rows holding their section letter; must be
     * assigned before use, as getCount reads it.
     */
    ArrayList<String> items;
    /**
     * Positions of the header rows; getNextSectionPosition relies on their order, taking the entry
     * after a given one.
     */
    ArrayList<Integer> sectionPositions;
    /**
     * Index of the header row for the position last configured or queried.
     */
    int currentSection;
    Filter filter;
    /**
     * Header position that getPinnedHeaderState found after the current section.
     */
    int pinnedPosition;
    private ItemClickListener clickListener;

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class SectionHolder {
        public TextView titleView;
    }

    /**
     * Example: for rows [A, Apple, Avocado, B, Banana], position 2 gives "A" and returns 0. It
     * returns -1 when no row equals the letter, and throws for an empty row string.
     */
    public int getSectionPosition(int pos) {
        String c = this.items.get(pos).toString().substring(0, 1).toUpperCase(Locale.getDefault());
        return this.items.indexOf(c);
    }

    /**
     * With headers [0, 3], sectPos 0 gives 3, and the last section, 3, gives itself. If sectPos is
     * absent, index is -1, so the first entry is returned.
     */
    public int getNextSectionPosition(int sectPos) {
        int index = this.sectionPositions.indexOf(sectPos);
        if (index + 1 < this.sectionPositions.size()) {
            return this.sectionPositions.get(index + 1).intValue();
        }
        return this.sectionPositions.get(index).intValue();
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        // Shows the letter of the section containing position in the pinned header view.
        TextView letterView = (TextView) header.findViewById(R.id.list_header_title);
        letterView.setVisibility(View.VISIBLE);
        this.currentSection = getSectionPosition(position);
        letterView.setText(this.items.get(this.currentSection));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the string's hash, so rows with equal strings share an id.
        return this.items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a header row and 0 a content row, matching the two types declared by
        // getViewTypeCount.
        if (this.sectionPositions.contains(position)) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 for an empty list, a negative position or a header row itself. Otherwise it
        // returns 2 when position is the row just before the next header and 1 for other rows.
        // With headers [0, 3], position 1 gives 1 and position 2 gives 2.
        if (getCount() == 0 || position < 0) {
            return 0;
        }
        if (this.sectionPositions.indexOf(position) != -1) {
            return 0;
        }
        this.currentSection = getSectionPosition(position);
        this.pinnedPosition = getNextSectionPosition(this.currentSection);
        return (this.pinnedPosition == -1 || position != this.pinnedPosition - 1) ? 1 : 2;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        // Recycled rows keep their holder in the tag, and the list hands back only rows of the
        // same view type, so each cast below matches its holder.
        ItemViewHolder itemViewHolder = null;
        int type = getItemViewType(position);
        SectionHolder sectionHolder = null;
        if (rowView == null) {
            if (type == 0) {
                itemViewHolder = new ItemViewHolder();
                rowView = this.inflater.inflate(R.layout.estimate_item_content, parent, false);
                itemViewHolder.firstView = rowView.findViewById(R.id.icon);
                itemViewHolder.secondView = rowView.findViewById(R.id.layout_content);
                itemViewHolder.thirdView = rowView.findViewById(R.id.layout_group);
                itemViewHolder.messageView =  rowView.findViewById(cn.udesk.R.id.message);
                itemViewHolder.fourthView = rowView.findViewById(R.id.content);
                itemViewHolder.titleView = (TextView) rowView.findViewById(R.id.list_header_title);
                itemViewHolder.subtitleView = (TextView) rowView.findViewById(R.id.list_header_subtitle);
                // The content area gets the screen width as its fixed item width, so the row's
                // swipe reveals what lies beyond it, and the full height.
                this.itemWidth = ScreenUtils.getScreenWidth(parent.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                itemViewHolder.secondView.setLayoutParams(params);
                rowView.setTag(itemViewHolder);
            } else if (type == 1) {
                sectionHolder = new SectionHolder();
                // Inflated with no parent, so layout params are not generated from the list for
                // this root.
                rowView = this.inflater.inflate(R.layout.estimate_item_header, null);
                sectionHolder.titleView = (TextView) rowView.findViewById(R.id.list_header_title);
                rowView.setTag(sectionHolder);
            }
        } else if (type == 0) {
            itemViewHolder = (ItemViewHolder) rowView.getTag();
        } else if (type == 1) {
            sectionHolder = (SectionHolder) rowView.getTag();
        }
        View.OnClickListener onClickListener;
        if (type == 0) {
            itemViewHolder.titleView.setText(this.items.get(position).toString());
            // A new listener is built on each bind, so a click reports the row's current position;
            // it forwards 0 and that position, and does nothing while no listener is set.
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PinnedHeaderAdapter.this.clickListener != null) {
                        PinnedHeaderAdapter.this.clickListener.onItemClick(view, 0, position);
                    }
                }
            };
            // Four views of the row share one listener, so a tap on any of them reports the same
            // row.
            itemViewHolder.thirdView.setOnClickListener(onClickListener);
            itemViewHolder.messageView.setOnClickListener(onClickListener);
            itemViewHolder.fourthView.setOnClickListener(onClickListener);
            itemViewHolder.firstView.setOnClickListener(onClickListener);
        } else if (type == 1) {
            sectionHolder.titleView.setText(this.items.get(position).toString());
        }
        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be selected or clicked as list items.
        return !this.sectionPositions.contains(position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderSwipeListView gets pinned-header updates; other list views scroll
        // without them.
        if (view instanceof PinnedHeaderSwipeListView) {
            ((PinnedHeaderSwipeListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
