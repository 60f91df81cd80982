package com.nortetia.flyme.common.contacts;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Date;

/**
 * Today's Chinese lunar date, formatted from a pattern. update() must run before format().
 */
public class LunarCalendar {

    private Solar solar;
    private Lunar lunar;

    /**
     * The arguments have no meaning known from the callers and are not used.
     */
    public LunarCalendar(int i, boolean b1, boolean b2, int j, boolean b3) {
    }

    /**
     * Reads the current date.
     */
    public void update() {
        solar = Solar.fromDate(new Date());
        lunar = solar.getLunar();
    }

    /**
     * Pattern tokens: "mm" lunar month ("正", "闰四"), "dd" lunar day ("初一"), "MM" ganzhi month
     * ("丙寅月"), "DD" ganzhi day ("甲辰日"), "yy" zodiac year ("龙年"). After the date come, each
     * after a space, the lunar festivals (showFest), the solar festivals (showSolar) and the solar
     * term that begins today (showTerm). The int argument is not used.
     */
    public String format(String pattern, int n, boolean showSolar, boolean showFest, boolean showTerm) {
        StringBuilder sb = new StringBuilder(pattern
                .replace("mm", lunar.getMonthInChinese())
                .replace("dd", lunar.getDayInChinese())
                .replace("MM", lunar.getMonthInGanZhi() + "月")
                .replace("DD", lunar.getDayInGanZhi() + "日")
                .replace("yy", lunar.getYearShengXiao() + "年"));
        if (showFest) {
            for (String festival : lunar.getFestivals()) {
                sb.append(' ').append(festival);
            }
        }
        if (showSolar) {
            for (String festival : solar.getFestivals()) {
                sb.append(' ').append(festival);
            }
        }
        if (showTerm && lunar.getJieQi().length() > 0) {
            sb.append(' ').append(lunar.getJieQi());
        }
        return sb.toString();
    }
}
