/*
 * Turns a string into one index key per character. Chinese characters become their first pinyin
 * reading in lowercase without tones, with ü written as v. ASCII letters become lowercase, and
 * everything else becomes "#".
 */
package app.util3;

import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

	private static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();
	
	static {
		pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}
	
	public static String[] toPinyinIndexArray(String string){
		// The result has exactly one slot per char of the input.
		String[] arr = new String[string.length()];
		for (int i = 0; i < string.length(); i++) {
			// Example: "张a1" gives ["zhang", "a", "#"]; a failed format leaves that slot null.
			if(Character.toString(string.charAt(i)).matches("[\\u4E00-\\u9FA5]+")){
				try {
					String[] temp= PinyinHelper.toHanyuPinyinStringArray(string.charAt(i), pinyinFormat);
					arr[i] = temp[0];
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}else if(Character.toString(string.charAt(i)).matches("[a-zA-Z]")){
				arr[i] = Character.toString(string.charAt(i)).toLowerCase(Locale.ROOT);
			}else {
				arr[i] = "#";
			}
		}
		return arr;
	}
}
