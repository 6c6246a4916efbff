/*
 * An on-screen keyboard, built on a GridView, for entering a 17-character VIN into a
 * VinNumberView. Keys are copied from KeyLayoutData.keys into keyItems, which the inner adapter
 * draws: an empty string becomes a blank placeholder, "delete" becomes the delete button, and
 * anything else becomes a labelled key. Taps go to a KeyPressListener if one is set; otherwise the
 * keyboard writes into the VinNumberView itself and tracks the 1-based slot in currentIndex.
 * setVinNumberView must be called before showAtPosition, and before any tap when no listener is
 * set, because those paths use it. Tapping the overlay hides the keyboard.
 */
package com.jalvonex.supercarstore.view.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.jalvonex.supercarstore.R;

import app.reminder.KeyLayoutData;
import app.util3.NetworkUtils;

public class KeyBoardView2 extends LinearLayout implements View.OnClickListener {

    public static final String TAG = KeyBoardView2.class.getSimpleName();
    private LinearLayout overlayLayout;
    /**
     * 1-based slot in VinNumberView that the next key fills, kept within 1..17: inputKey advances
     * it and the delete button moves it back.
     */
    private int currentIndex = 1;
    private KeyAdapter keyAdapter;
    private VinNumberView vinNumberView;
    private GridView keyGrid;
    /**
     * Shared with KeyAdapter, whose getItem and getCount read it directly, so the order of
     * KeyLayoutData.keys is the order of keys in the grid.
     */
    private List<String> keyItems = new ArrayList<>();
    private KeyPressListener keyListener;
    private Context context;

    public interface KeyPressListener {
        void onKeyPressed(String key);

        void onDelete();
    }

    public KeyBoardView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with a null parent and then added with addView, so the root's layout_*
        // attributes from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.view_keyboard2, null);
        this.context = context;
        bindViews(view);
        setListeners();
        initAdapter();
        this.addView(view);
    }

    private void bindViews(View view) {
        overlayLayout = (LinearLayout) view.findViewById(R.id.overlay_layout);
        keyGrid = (GridView) view.findViewById(R.id.key_grid);
    }

    /**
     * Copies every key label into keyItems. Clearing the list first keeps the labels from doubling
     * if this runs again.
     */
    private void initAdapter() {
        keyAdapter = new KeyAdapter(context);
        keyGrid.setAdapter(keyAdapter);
        keyItems.clear();
        for (int i = 0; i < KeyLayoutData.keys.length; i++) {
            keyItems.add(KeyLayoutData.keys[i]);
        }
    }

    private void setListeners() {
        keyGrid.setOnItemClickListener(new KeyItemClickListener());
        overlayLayout.setOnClickListener(this);
    }

    private class KeyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Reads the label from keyItems through the adapter at the tapped grid position.
            String keyCode = keyAdapter.getItem(position);
            if (TextUtils.isEmpty(keyCode)) {
                return;
            }
            // The delete cell is handled by the click listener that getView puts on its
            // deleteLayout, so the grid's own item click ignores it.
            if ("delete".equals(keyCode)) {
                return;
            }
            // With a listener, the I-to-1 and O-to-0 swap happens here. Without one, setDigit does
            // the same swap inside inputKey.
            if (keyListener != null) {
                // VINs use the digits 1 and 0 in place of the letters I and O
                keyCode = keyCode.replace("I", "1");
                keyCode = keyCode.replace("O", "0");
                keyListener.onKeyPressed(keyCode);
            } else {
                inputKey(keyCode);
            }

            // Runs only for non-empty keys other than delete, after either path has handled the
            // key.
            NetworkUtils.playKeySound(context);
        }
    }

    /**
     * Writes the key into the current slot and moves the highlight forward. At slot 17 it
     * overwrites slot 17 and stays there. For example, typing at 16 fills 16 and moves to 17, and
     * each later key replaces slot 17.
     */
    private void inputKey(String keyCode) {
        if (currentIndex == 17) {
            vinNumberView.setDigit(17, keyCode);
            currentIndex = 17;
            vinNumberView.selectPosition(currentIndex);
        } else {
            vinNumberView.setDigit(currentIndex, keyCode);
            currentIndex++;
            vinNumberView.selectPosition(currentIndex);
        }
    }

    /**
     * Sets the slot that the next key fills and highlights it before showing the keyboard. The
     * index is 1-based because VinNumberView subtracts one.
     */
    public void showAtPosition(int index) {
        currentIndex = index;
        vinNumberView.selectPosition(index);
        setVisibility(View.VISIBLE);
    }

    public void setKeyListener(KeyPressListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setVinNumberView(VinNumberView vinNumberView) {
        this.vinNumberView = vinNumberView;
    }

    @Override
    public void onClick(View view) {
        // Any tap on the overlay hides the whole keyboard. No key input is sent.
        if (view.getId() == R.id.overlay_layout) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Grid adapter over keyItems. It picks one of three cell layouts per label and attaches the
     * delete behaviour.
     */
    private class KeyAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public KeyAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public String getItem(int position) {
            return keyItems.get(position);
        }

        @Override
        public int getCount() {
            return keyItems.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            KeyViewHolder holder = null;
            // ViewHolder pattern: the child views are looked up once per inflated cell and stored
            // in its tag, so recycled cells skip findViewById.
            if (convertView == null) {
                holder = new KeyViewHolder();
                convertView = inflater.inflate(R.layout.item_keyboard_key, null);
                holder.keyText = (TextView) convertView.findViewById(R.id.txt_digit_1);
                holder.placeholderView = (TextView) convertView.findViewById(R.id.txt_placeholder);
                holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.layout_delete);

                convertView.setTag(holder);
            } else {
                holder = (KeyViewHolder) convertView.getTag();
            }
            // Each branch sets all three child visibilities, because a recycled cell may still
            // show another kind of key.
            if (TextUtils.isEmpty(keyItems.get(position))) {
                holder.keyText.setVisibility(View.GONE);
                holder.placeholderView.setVisibility(View.VISIBLE);
                holder.deleteLayout.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(keyItems.get(position))) {
                    if ("delete".equals(keyItems.get(position))) {
                        holder.keyText.setVisibility(View.GONE);
                        holder.placeholderView.setVisibility(View.GONE);
                        holder.deleteLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.keyText.setVisibility(View.VISIBLE);
                        holder.keyText.setBackgroundResource(R.drawable.vin_bottom_select_bg_shape);
                        holder.keyText.setTextColor(context.getResources().getColor(R.color.white));
                        holder.deleteLayout.setVisibility(View.GONE);
                        holder.placeholderView.setVisibility(View.GONE);
                        holder.keyText.setText(keyItems.get(position));
                    }
                }
            }

            // Set on every bind, replacing any earlier listener. It reads currentIndex when the
            // tap happens, not when the cell is bound.
            holder.deleteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (keyListener != null) {
                        keyListener.onDelete();
                    } else {
                        // If the current slot has text, it is cleared and the cursor stays.
                        // Otherwise the previous slot is cleared and the cursor steps back. For
                        // example, at slot 5 with 5 empty and 4 holding "A", slot 4 is cleared and
                        // currentIndex becomes 4. At slot 1 with slot 1 empty, nothing changes.
                        if (!TextUtils.isEmpty(vinNumberView.getDigit(currentIndex))) {
                            vinNumberView.clearDigit(currentIndex);
                            vinNumberView.selectPosition(currentIndex);
                        } else {
                            // current slot is empty: clear the previous one and step back to it
                            if (currentIndex >= 2 && TextUtils.isEmpty(vinNumberView.getDigit(currentIndex)) && !TextUtils.isEmpty(vinNumberView.getDigit(currentIndex - 1))) {
                                vinNumberView.clearDigit(currentIndex - 1);
                                currentIndex--;
                                vinNumberView.selectPosition(currentIndex);
                            }
                        }
                    }

                    // The sound plays on every delete tap, even when nothing was cleared.
                    NetworkUtils.playKeySound(context);
                }
            });

            return convertView;
        }

        public class KeyViewHolder {
            public LinearLayout deleteLayout;
            public TextView keyText;
            public TextView placeholderView;
        }
    }
}
