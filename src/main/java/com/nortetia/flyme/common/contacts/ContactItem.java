package com.nortetia.flyme.common.contacts;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * A named list entry. The name's pinyin is kept for sorting and search: each Chinese character
 * becomes its first reading without tone, other characters are kept, so "时钟" gives "shizhong".
 */
public class ContactItem {

    private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    static {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private String name;
    private String pinyin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(c);
            }
        }
        this.pinyin = sb.toString();
    }

    public String getPinyin() {
        return pinyin;
    }

    /**
     * The upper-case first letter of the pinyin, or '#' when it is not A to Z.
     */
    public char getSortLetter() {
        char letter = pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : '#';
        return letter >= 'A' && letter <= 'Z' ? letter : '#';
    }
}
