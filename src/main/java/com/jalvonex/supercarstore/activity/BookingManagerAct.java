/*
 * Hosts the booking calendar fragment under a title bar with two slot buttons. The badge button
 * opens the booking list for the calendar's current date range, and the today button reloads the
 * calendar. The fragment drives both buttons through the BookingViewCallback given to its
 * constructor, toggling their visibility and setting the badge count. EventBus refresh events
 * re-initialise the fragment. Each time the window regains focus, the fragment is marked for a
 * pending refresh.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.BookingCalendarFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class BookingManagerAct extends TitleWithLeftIconFragAct {

    private String title = "预约单";
    /**
     * The fragment and this callback are built as a field initialiser. The callback touches views
     * that only exist after initView has inflated them, so it works only once initView has run.
     */
    private BookingCalendarFragment bookingFragment = new BookingCalendarFragment(new BookingViewCallback() {
        @Override
        public void onTodayVisibilityChanged(boolean visible) {
            if (visible) {
                todayLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the bar. The same applies
                // to the frame below.
                todayLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onFrameVisibilityChanged(boolean visible) {
            if (visible) {
                frameContainer.setVisibility(View.VISIBLE);
            } else {
                frameContainer.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onBadgeUpdated(boolean visible, int badge) {
            if (visible) {
                // Set the first time a badge is shown and never cleared in this class. It is
                // passed to the booking list screen when the badge button is tapped.
                bookingEnabled = true;
                badgeLayout.setVisibility(View.VISIBLE);
                // Counts of 99 and above show "99+", so 120 gives "99+" and 7 gives "7".
                if (badge >= 99) {
                    badgeText.setText("99+");
                } else {
                    badgeText.setText(String.valueOf(badge));
                }
            } else {
                // Unlike the two buttons, the badge is removed with GONE.
                badgeLayout.setVisibility(View.GONE);
            }
        }
    });

    private Activity activity;
    private FrameLayout frameContainer;
    private ImageButton filterButton;
    private LinearLayout badgeLayout, todayLayout;
    private TextView badgeText;
    private boolean bookingEnabled;

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return bookingFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        String action = event.getAction();
        if ("refresh_booking_manager_action".equals(action)
                || "booking_refresh_data_action".equals(action)) {
            bookingFragment.init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Marks a pending refresh each time the window gains focus, skipping it when one is
        // already pending.
        if (hasFocus && !bookingFragment.isPendingRefresh()) {
            bookingFragment.markPendingRefresh();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateRightIcon("BOOKING");
        initBadgeView();
        // The badge button takes slot 0 and the today button slot 1.
        addTodayButton();
    }

    private void addTodayButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        todayLayout = (LinearLayout) inflater.inflate(R.layout.view_text_button, null);
        TextView viewText = (TextView) todayLayout.findViewById(R.id.view_text);
        viewText.setText("今");
        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookingFragment.reload();
            }
        });
        setSlotView(todayLayout, 1, true);
        // Starts hidden, and onTodayVisibilityChanged shows it when the fragment reports it.
        todayLayout.setVisibility(View.INVISIBLE);
    }

    private void initBadgeView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        frameContainer = (FrameLayout) inflater.inflate(R.layout.view_badge_button, null);
        filterButton = (ImageButton) frameContainer.findViewById(R.id.view_image);
        badgeLayout = (LinearLayout) frameContainer.findViewById(R.id.badge_view);
        badgeLayout = (LinearLayout) frameContainer.findViewById(R.id.badge_view);
        badgeText = (TextView) frameContainer.findViewById(R.id.badge_text);
        // Initial text, replaced by onBadgeUpdated.
        badgeText.setText("99+");

        filterButton.setImageResource(R.drawable.booking_view);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the calendar's current start and end dates and bookingEnabled to the
                // booking list screen.
                ActivityNavigator.openBookingListManager(activity, bookingFragment.getStartDate(), bookingFragment.getEndDate(), bookingEnabled);
            }
        });
        setSlotView(frameContainer, 0, true);
    }

    /**
     * Implemented above and handed to the fragment. Through it the fragment reports whether to
     * show the today button, the badge button frame, and the badge together with its count.
     */
    public interface BookingViewCallback {
        void onTodayVisibilityChanged(boolean visible);

        void onFrameVisibilityChanged(boolean visible);

        void onBadgeUpdated(boolean visible, int badge);
    }
}
