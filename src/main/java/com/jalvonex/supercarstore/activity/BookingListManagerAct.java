/*
 * Shows the booking list under a title bar and lets the user narrow it by service state. During
 * setup it adds a search button and a footer filter label, then starts an async fetch of the
 * states. The filter only responds once that fetch reports back. Picking a state writes it into
 * the list fragment's bookingState and reloads the fragment. Refresh events posted on the EventBus
 * also reload it, and the screen stays registered from onCreate until onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.BookingTabsFragment;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import popup.StateFilterDialog;

import java.util.ArrayList;

import app.task2.BookingServiceTypesTask;

public class BookingListManagerAct extends TitleWithLeftIconFragAct {

    private String title = "";
    private BookingTabsFragment listFragment = new BookingTabsFragment();
    private Activity activity;
    private TextView filterTextView;
    /**
     * The state picked in the filter dialog, passed back to the dialog as the current choice. It
     * becomes the catch-all entry once the state list has loaded.
     */
    private State selectedState;
    /**
     * Filter options, filled by loadStates. onDestroy sets this to null, which makes a late task
     * callback return without touching it.
     */
    private ArrayList<State> stateList = new ArrayList<>();
    /**
     * Stays false until the state task answers, so taps on the filter label before then do
     * nothing.
     */
    private boolean filtering;

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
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
        // Nulling the list is the signal the task callback checks at its start.
        if (stateList != null) {
            stateList = null;
        }
        // Resets the static lastSelectedId shared through StateFilterDialog, so its value does not
        // carry into a later opening of this screen.
        StateFilterDialog.lastSelectedId = -1;
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        String action = event.getAction();
        // Both a list-specific refresh and the shared booking refresh reload the list.
        // BookingSwitchSettingAct.goBack posts the shared one when switches changed.
        if ("refresh_booking_list_action".equals(action)
                || "booking_refresh_data_action".equals(action)) {
            listFragment.init();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Assigned first because the search click, the filter dialog and loadStates all use it as
        // their Context.
        activity = this;
        addRightButton();
        addStateFilter();
        loadStates();
    }

    private void addRightButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ImageButton rightView = (ImageButton) inflater.inflate(R.layout.view_image_button, null);
        rightView.setImageResource(R.drawable.search);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openBookingSearch(activity);
            }
        });
        setSlotView(rightView, 0, true);
    }

    private void addStateFilter() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final LinearLayout root = (LinearLayout) inflater.inflate(R.layout.view_menu_inventory_filter, null);
        LinearLayout filterLayout = (LinearLayout) root.findViewById(R.id.filter_layout);
        filterTextView = (TextView) root.findViewById(R.id.view_text);
        // On first setup selectedState is still null, because loadStates runs afterwards, so the
        // label starts with the catch-all text.
        if (selectedState != null) {
            filterTextView.setText(selectedState.getDesc());
        } else {
            filterTextView.setText("全部");
        }
        ImageView filterImage = (ImageView) root.findViewById(R.id.filter_ic);
        filterImage.setVisibility(View.VISIBLE);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the task answers, taps are ignored. After it answers, an empty list shows
                // a toast instead of the dialog.
                if (filtering) {
                    if (stateList.size() > 0) {
                        StateFilterDialog.showFilter(activity, root, selectedState, new StateFilterDialog.StateSelectListener() {
                            @Override
                            public void onStateSelected(State state) {
                                if (state != null) {
                                    selectedState = state;
                                    // Value "-1" marks the catch-all entry built by
                                    // addAllStateOption. It clears the fragment's state filter
                                    // instead of setting one.
                                    if ("-1".equals(state.getValue())) {
                                        listFragment.bookingState = null;
                                        listFragment.clearStates();
                                    } else {
                                        listFragment.bookingState = state;
                                    }
                                    filterTextView.setText(selectedState.getDesc());
                                    // Reloads the fragment after its bookingState has changed.
                                    listFragment.init();
                                }
                            }
                        }, stateList);
                    } else {
                        Toast.makeText(activity, "没有筛选服务类型", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        setFooterView(root);
        setFooterVisible(true);
    }

    private void loadStates() {
        BookingRequest bookingRequest = new BookingRequest();
        bookingRequest.selected = true;

        BookingServiceTypesTask storeServiceTask = new BookingServiceTypesTask(activity, new TaskListener<ResponseResult<ArrayList<State>>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... text) {
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<State>> info) {
                // stateList is null only after onDestroy, so a result arriving after the screen is
                // gone is dropped.
                if (stateList == null) {
                    return;
                }
                activity.getString(R.string.string_filter_all);
                // Set on any response, including null or empty ones, so the filter label starts
                // reacting from here on.
                filtering = true;
                // A success with one or more states takes the response's list and prepends the
                // catch-all entry. A failure prepends that entry to the current list, which is
                // empty on first load, giving a one-entry filter. A success with no states, or a
                // null response, leaves the list empty, so taps show the toast.
                if (info != null) {
                    boolean success = true;
                    if (info.success) {
                        if (info.resultObject != null && info.resultObject.size() > 0) {
                            stateList = info.resultObject;
                            addAllStateOption();
                        }
                    } else {
                        success = false;
                    }
                    if (!success) {
                        addAllStateOption();
                    }
                }
            }
        });
        storeServiceTask.setRequest(bookingRequest);
        storeServiceTask.execute();
    }

    /**
     * Builds the catch-all State with value "-1" and makes it the current selection. It is
     * inserted at index 0 so it is listed first, inside whichever list stateList holds at that
     * moment.
     */
    private void addAllStateOption() {
        State all = new State();
        all.value = "-1";
        all.desc = "全部";
        selectedState = all;
        stateList.add(0, all);
    }
}
