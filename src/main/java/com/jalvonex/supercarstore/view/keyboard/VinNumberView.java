/*
 * Shows a VIN as 17 single-character slots. Each slot is a TextView inside a clickable
 * LinearLayout, with an indicator view that is coloured to mark the selected slot. Public methods
 * take 1-based slot numbers and subtract one to index three parallel 17-element arrays. Every text
 * change (setDigit, clearDigit, clear, setVin) rebuilds the whole string with getVin and passes it
 * to textListener if one is set. Tapping a slot reports its 1-based number to positionListener,
 * which must be set before the first tap.
 */
package com.jalvonex.supercarstore.view.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

import callback.OnIntValueListener;

import listener.OnVinChangedListener;

public class VinNumberView extends LinearLayout {

    private static String TAG = CarNumberView.class.getSimpleName();
    public OnVinChangedListener textListener;
    private OnIntValueListener positionListener;
    private Context context;
    /**
     * Index i of digitViews, digitLayouts and indicators all belong to slot i+1.
     */
    private TextView[] digitViews = new TextView[17];
    private LinearLayout[] digitLayouts = new LinearLayout[17];
    private View[] indicators = new View[17];


    public VinNumberView(Context context,AttributeSet attrs) {
        super(context,attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_vin_number,null);
        this.context = context;
        bindViews(view);
        setPositionClickListeners();
        initViews();
        this.addView(view);
    }

    /**
     * Array index i is bound to the resource ids ending in i+1, matching the 1-based slot numbers
     * used by the public methods.
     */
    private void bindViews(View view){
        digitViews[0] = (TextView) view.findViewById(R.id.txt_digit_1);
        digitViews[1] = (TextView) view.findViewById(R.id.txt_digit_2);
        digitViews[2] = (TextView) view.findViewById(R.id.txt_digit_3);
        digitViews[3] = (TextView) view.findViewById(R.id.txt_digit_4);
        digitViews[4] = (TextView) view.findViewById(R.id.txt_digit_5);
        digitViews[5] = (TextView) view.findViewById(R.id.txt_digit_6);
        digitViews[6] = (TextView) view.findViewById(R.id.txt_digit_7);
        digitViews[7] = (TextView) view.findViewById(R.id.txt_digit_8);
        digitViews[8] = (TextView) view.findViewById(R.id.txt_digit_9);
        digitViews[9] = (TextView) view.findViewById(R.id.txt_digit_10);
        digitViews[10] = (TextView) view.findViewById(R.id.txt_digit_11);
        digitViews[11] = (TextView) view.findViewById(R.id.txt_digit_12);
        digitViews[12] = (TextView) view.findViewById(R.id.txt_digit_13);
        digitViews[13] = (TextView) view.findViewById(R.id.txt_digit_14);
        digitViews[14] = (TextView) view.findViewById(R.id.txt_digit_15);
        digitViews[15] = (TextView) view.findViewById(R.id.txt_digit_16);
        digitViews[16] = (TextView) view.findViewById(R.id.txt_digit_17);

        digitLayouts[0] = (LinearLayout) view.findViewById(R.id.layout_digit_1);
        digitLayouts[1] = (LinearLayout) view.findViewById(R.id.layout_digit_2);
        digitLayouts[2] = (LinearLayout) view.findViewById(R.id.layout_digit_3);
        digitLayouts[3] = (LinearLayout) view.findViewById(R.id.layout_digit_4);
        digitLayouts[4] = (LinearLayout) view.findViewById(R.id.layout_digit_5);
        digitLayouts[5] = (LinearLayout) view.findViewById(R.id.layout_digit_6);
        digitLayouts[6] = (LinearLayout) view.findViewById(R.id.layout_digit_7);
        digitLayouts[7] = (LinearLayout) view.findViewById(R.id.layout_digit_8);
        digitLayouts[8] = (LinearLayout) view.findViewById(R.id.layout_digit_9);
        digitLayouts[9] = (LinearLayout) view.findViewById(R.id.layout_digit_10);
        digitLayouts[10] = (LinearLayout) view.findViewById(R.id.layout_digit_11);
        digitLayouts[11] = (LinearLayout) view.findViewById(R.id.layout_digit_12);
        digitLayouts[12] = (LinearLayout) view.findViewById(R.id.layout_digit_13);
        digitLayouts[13] = (LinearLayout) view.findViewById(R.id.layout_digit_14);
        digitLayouts[14] = (LinearLayout) view.findViewById(R.id.layout_digit_15);
        digitLayouts[15] = (LinearLayout) view.findViewById(R.id.layout_digit_16);
        digitLayouts[16] = (LinearLayout) view.findViewById(R.id.layout_digit_17);

        indicators[0] = view.findViewById(R.id.txt_indicator_1);
        indicators[1] = view.findViewById(R.id.txt_indicator_2);
        indicators[2] = view.findViewById(R.id.txt_indicator_3);
        indicators[3] = view.findViewById(R.id.txt_indicator_4);
        indicators[4] = view.findViewById(R.id.txt_indicator_5);
        indicators[5] = view.findViewById(R.id.txt_indicator_6);
        indicators[6] = view.findViewById(R.id.txt_indicator_7);
        indicators[7] = view.findViewById(R.id.txt_indicator_8);
        indicators[8] = view.findViewById(R.id.txt_indicator_9);
        indicators[9] = view.findViewById(R.id.txt_indicator_10);
        indicators[10] = view.findViewById(R.id.txt_indicator_11);
        indicators[11] = view.findViewById(R.id.txt_indicator_12);
        indicators[12] = view.findViewById(R.id.txt_indicator_13);
        indicators[13] = view.findViewById(R.id.txt_indicator_14);
        indicators[14] = view.findViewById(R.id.txt_indicator_15);
        indicators[15] = view.findViewById(R.id.txt_indicator_16);
        indicators[16] = view.findViewById(R.id.txt_indicator_17);
    }

    private void initViews() {

    }

    /**
     * Colours one indicator with the accent colour and the other 16 gray. An index outside 0..16,
     * such as -1 from selectPosition(0), leaves all of them gray.
     */
    private void highlightIndex(int index) {
        for (int i = 0; i < indicators.length; i++) {
            if (i == index) {
                indicators[i].setBackgroundColor(getResources().getColor(R.color.accent));
            } else {
                indicators[i].setBackgroundColor(getResources().getColor(R.color.line_gray));
            }
        }
    }

    private void setPositionClickListeners() {
        for (int i = 0; i < digitLayouts.length; i++) {
            // A final copy of the loop variable, so each listener captures its own slot.
            final int position = i;
            digitLayouts[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports a 1-based position, the same numbering that
                    // KeyBoardView2.showAtPosition and selectPosition expect.
                    positionListener.onIntValue(position  + 1);
                }
            });
        }
    }

    /**
     * Empties all 17 slots first and then notifies once, so the listener sees an empty VIN rather
     * than 17 intermediate strings.
     */
    public void clear() {
        for (int i = 0; i < digitLayouts.length; i++) {
            digitViews[i].setText("");
        }
        if (textListener != null) {
            textListener.onVinChanged(getVin());
        }
    }

    /**
     * Slot numbers run 1..17, so index 1 clears digitViews[0].
     */
    public void clearDigit(int index) {
        digitViews[index - 1].setText("");
        if (textListener != null) {
            textListener.onVinChanged(getVin());
        }
    }

    /**
     * Converts the 1-based slot number to the 0-based indicator index.
     */
    public void selectPosition(int index) {
        highlightIndex(index - 1);
    }

    public String getDigit(int index) {
        return digitViews[index - 1].getText().toString();
    }

    /**
     * Concatenates the trimmed slot texts and skips empty ones, so gaps close up. For example,
     * slots "W", "", "B" give "WB" rather than a 3-character string.
     */
    public String getVin() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digitViews.length; i++) {
            String str = digitViews[i].getText().toString();
            str = str.trim();
            if (!TextUtils.isEmpty(str)) {
                builder.append(str);
            }
        }
        return builder.toString();
    }

    public void setTextListener(OnVinChangedListener textListener) {
        this.textListener = textListener;
    }

    public void setDigit(int digitIndex, String input) {
        // VINs use the digits 1 and 0 in place of the letters I and O
        if(!TextUtils.isEmpty(input)){
            input = input.replace("I","1");
            input = input.replace("O","0");
        }
        digitViews[digitIndex - 1].setText(input + "");
        if (textListener != null) {
            textListener.onVinChanged(getVin());
        }
    }

    /**
     * Character i of the swapped string goes into slot i+1. Slots past the string's length keep
     * their old text, and the listener is notified once at the end.
     */
    public void setVin(String vinStr) {
        if(!TextUtils.isEmpty(vinStr)){
            vinStr = vinStr.replace("I","1");
            vinStr = vinStr.replace("O","0");
        }
        for (int i = 0; i < vinStr.length(); i++) {
            digitViews[i].setText(vinStr.charAt(i) + "");
        }
        if (textListener != null) {
            textListener.onVinChanged(getVin());
        }
    }

    public void setPositionListener(OnIntValueListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Changes the text colour of all 17 slots. The layouts and indicators are not affected.
     */
    public void setDigitColor(int color) {
        for (int i = 0; i < digitLayouts.length; i++) {
            digitViews[i].setTextColor(color);
        }
    }
}
