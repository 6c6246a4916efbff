/*
 * Turns smiley codes in text into inline images. A static initializer fills the code list, then
 * the index list, pairs them by position into a lookup map and a SmileyEntry list, and finally
 * compiles one regex that matches any code. That order matters because each step reads lists that
 * earlier steps set. replaceSmileys then scans input with the regex and attaches an ImageSpan for
 * each hit, using the integer the map gives for it. All of this state is static and shared by
 * every caller.
 */
package app.data;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser implements Serializable {
    /**
     * Maps each code string to the integer that ImageSpan receives as a drawable resource id.
     */
    private static HashMap<String,Integer> codeToIndex;
    private static List<String> smileyCodes;
    /**
     * Runs parallel to smileyCodes: entry i belongs to code i.
     */
    private static List<Integer> smileyIndices;
    /**
     * Alternation of every code, built once after smileyCodes is filled.
     */
    private static Pattern pattern;
    /**
     * Holds the same code/index pairs as codeToIndex, kept as serializable objects.
     */
    private static List<SmileyEntry> smileyEntries;
    private static final long serialVersionUID = 1L;

    public static class SmileyEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        private String code;
        private int index;

        public void setCode(String code) {
            this.code = code;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    static {
        // Must run first, because buildCodeToIndex and buildPattern both read smileyCodes.
        initCodes();
        initIndices();
        // Also creates smileyEntries as a side effect.
        codeToIndex = buildCodeToIndex();
        pattern = buildPattern();
    }

    /**
     * Returns a new SpannableStringBuilder with the input text plus image spans, and leaves the
     * input untouched. For "hi /smiley_3/" the match covers 3 to 13, and that range gets an
     * ImageSpan for the integer mapped to /smiley_3/.
     */
    public static CharSequence replaceSmileys(CharSequence input, Context context) {
        SpannableStringBuilder sz = new SpannableStringBuilder(input);
        Matcher m = pattern.matcher(input);
        while(m.find()) {
            String key = m.group();
            // Every match is one of the codes the pattern was built from, and the map holds all of
            // them, so the lookup finds a value to unbox.
            int id = codeToIndex.get(key);
            // With EXCLUSIVE_EXCLUSIVE, text typed right before or after the code stays out of the
            // span.
            sz.setSpan(new ImageSpan(context, id), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sz;
    }

    private static Pattern buildPattern() {
        // Builds an alternation "(code1|code2|...)" of all quoted smiley codes
        StringBuilder patternString = new StringBuilder(smileyCodes.size() * 3);
        patternString.append('(');
        for(String s : smileyCodes){
            // Pattern.quote makes each code literal. The trailing slash in each code stops
            // /smiley_1/ from matching the start of /smiley_10/, because after the 1 the pattern
            // needs a slash and finds a 0.
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Swaps the last '|' for the closing parenthesis: with codes a and b the text goes (a|,
        // then (a|b|, and ends as (a|b). With no codes the lone '(' would be swapped, so at least
        // one code is needed.
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    /**
     * Reads smileyIndices at the same position as smileyCodes, so the i-th code maps to the i-th
     * integer. A repeated code keeps the last integer in the map but still adds one more
     * SmileyEntry.
     */
    private static HashMap<String,Integer> buildCodeToIndex() {
        HashMap<String,Integer> map = new HashMap<>(smileyCodes.size());
        smileyEntries = new ArrayList<>();
        for(int i = 0; i < smileyCodes.size(); i++){
            map.put(smileyCodes.get(i),smileyIndices.get(i));
            SmileyEntry e = new SmileyEntry();
            e.setCode(smileyCodes.get(i));
            e.setIndex(smileyIndices.get(i));
            smileyEntries.add(e);
        }
        return map;
    }

    public static void initIndices() {
        smileyIndices = new ArrayList<>();
    }

    /**
     * Registers 105 codes, /smiley_0/ through /smiley_104/, in the order the regex alternation
     * tries them.
     */
    public static void initCodes() {
        smileyCodes = new ArrayList<>();
        smileyCodes.add("/smiley_0/");
        smileyCodes.add("/smiley_1/");
        smileyCodes.add("/smiley_2/");
        smileyCodes.add("/smiley_3/");
        smileyCodes.add("/smiley_4/");
        smileyCodes.add("/smiley_5/");
        smileyCodes.add("/smiley_6/");
        smileyCodes.add("/smiley_7/");
        smileyCodes.add("/smiley_8/");
        smileyCodes.add("/smiley_9/");
        smileyCodes.add("/smiley_10/");
        smileyCodes.add("/smiley_11/");
        smileyCodes.add("/smiley_12/");
        smileyCodes.add("/smiley_13/");
        smileyCodes.add("/smiley_14/");
        smileyCodes.add("/smiley_15/");
        smileyCodes.add("/smiley_16/");
        smileyCodes.add("/smiley_17/");
        smileyCodes.add("/smiley_18/");
        smileyCodes.add("/smiley_19/");
        smileyCodes.add("/smiley_20/");
        smileyCodes.add("/smiley_21/");
        smileyCodes.add("/smiley_22/");
        smileyCodes.add("/smiley_23/");
        smileyCodes.add("/smiley_24/");
        smileyCodes.add("/smiley_25/");
        smileyCodes.add("/smiley_26/");
        smileyCodes.add("/smiley_27/");
        smileyCodes.add("/smiley_28/");
        smileyCodes.add("/smiley_29/");
        smileyCodes.add("/smiley_30/");
        smileyCodes.add("/smiley_31/");
        smileyCodes.add("/smiley_32/");
        smileyCodes.add("/smiley_33/");
        smileyCodes.add("/smiley_34/");
        smileyCodes.add("/smiley_35/");
        smileyCodes.add("/smiley_36/");
        smileyCodes.add("/smiley_37/");
        smileyCodes.add("/smiley_38/");
        smileyCodes.add("/smiley_39/");
        smileyCodes.add("/smiley_40/");
        smileyCodes.add("/smiley_41/");
        smileyCodes.add("/smiley_42/");
        smileyCodes.add("/smiley_43/");
        smileyCodes.add("/smiley_44/");
        smileyCodes.add("/smiley_45/");
        smileyCodes.add("/smiley_46/");
        smileyCodes.add("/smiley_47/");
        smileyCodes.add("/smiley_48/");
        smileyCodes.add("/smiley_49/");
        smileyCodes.add("/smiley_50/");
        smileyCodes.add("/smiley_51/");
        smileyCodes.add("/smiley_52/");
        smileyCodes.add("/smiley_53/");
        smileyCodes.add("/smiley_54/");
        smileyCodes.add("/smiley_55/");
        smileyCodes.add("/smiley_56/");
        smileyCodes.add("/smiley_57/");
        smileyCodes.add("/smiley_58/");
        smileyCodes.add("/smiley_59/");
        smileyCodes.add("/smiley_60/");
        smileyCodes.add("/smiley_61/");
        smileyCodes.add("/smiley_62/");
        smileyCodes.add("/smiley_63/");
        smileyCodes.add("/smiley_64/");
        smileyCodes.add("/smiley_65/");
        smileyCodes.add("/smiley_66/");
        smileyCodes.add("/smiley_67/");
        smileyCodes.add("/smiley_68/");
        smileyCodes.add("/smiley_69/");
        smileyCodes.add("/smiley_70/");
        smileyCodes.add("/smiley_71/");
        smileyCodes.add("/smiley_72/");
        smileyCodes.add("/smiley_73/");
        smileyCodes.add("/smiley_74/");
        smileyCodes.add("/smiley_75/");
        smileyCodes.add("/smiley_76/");
        smileyCodes.add("/smiley_77/");
        smileyCodes.add("/smiley_78/");
        smileyCodes.add("/smiley_79/");
        smileyCodes.add("/smiley_80/");
        smileyCodes.add("/smiley_81/");
        smileyCodes.add("/smiley_82/");
        smileyCodes.add("/smiley_83/");
        smileyCodes.add("/smiley_84/");
        smileyCodes.add("/smiley_85/");
        smileyCodes.add("/smiley_86/");
        smileyCodes.add("/smiley_87/");
        smileyCodes.add("/smiley_88/");
        smileyCodes.add("/smiley_89/");
        smileyCodes.add("/smiley_90/");
        smileyCodes.add("/smiley_91/");
        smileyCodes.add("/smiley_92/");
        smileyCodes.add("/smiley_93/");
        smileyCodes.add("/smiley_94/");
        smileyCodes.add("/smiley_95/");
        smileyCodes.add("/smiley_96/");
        smileyCodes.add("/smiley_97/");
        smileyCodes.add("/smiley_98/");
        smileyCodes.add("/smiley_99/");
        smileyCodes.add("/smiley_100/");
        smileyCodes.add("/smiley_101/");
        smileyCodes.add("/smiley_102/");
        smileyCodes.add("/smiley_103/");
        smileyCodes.add("/smiley_104/");
    }
}
