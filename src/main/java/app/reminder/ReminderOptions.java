/*
 * Supplies option lists for reminder pickers and converts between a picked position and the period
 * fields of RemindingSetting. Each index method reads a setting and returns the position of the
 * matching option, falling back to 0 when nothing matches, while each settingFrom method builds a
 * new RemindingSetting with only the chosen period and unit set. An index method, its settingFrom
 * counterpart and the option list whose labels they follow must keep the same order, so changing
 * one means changing all three. Unit codes 0, 1 and 2 are the codes of PeriodUnit DAY, WEEK and
 * MONTH.
 */
package app.reminder;

import com.jalvonex.supercarstore.model.RemindingSetting;
import com.jalvonex.supercarstore.model.State;

import java.util.ArrayList;

/*提醒设置选项*/
public class ReminderOptions {
    /*距下次保养*/
    public static ArrayList<State> maintenanceMonthOptions() {
        // Each value is the month count itself, in the same order as the endPeriod values used by
        // endPeriodIndex and settingFromEndPeriodIndex, so position 6 carries 12 months.
        ArrayList<State> stateArrayList = new ArrayList<>();
        State t = new State();
        t.desc = "保养后1个月";
        t.value = "1";
        stateArrayList.add(t);
        State t2 = new State();
        t2.desc = "保养后2个月";
        t2.value = "2";
        stateArrayList.add(t2);
        State t3 = new State();
        t3.desc = "保养后3个月";
        t3.value = "3";
        stateArrayList.add(t3);
        State t4 = new State();
        t4.desc = "保养后4个月";
        t4.value = "4";
        stateArrayList.add(t4);
        State t5 = new State();
        t5.desc = "保养后5个月";
        t5.value = "5";
        stateArrayList.add(t5);
        State t6 = new State();
        t6.desc = "保养后6个月";
        t6.value = "6";
        stateArrayList.add(t6);
        State t7 = new State();
        t7.desc = "保养后12个月";
        t7.value = "12";
        stateArrayList.add(t7);
        return stateArrayList;
    }

    public static ArrayList<State> leaveDayOptions() {
        // Values are positions counted from 1, not day counts: the 3-day entry has value 2 and the
        // one-week entry value 3. The labels follow the order of remindPeriodIndexSimple.
        ArrayList<State> stateArrayList = new ArrayList<>();
        State t1 = new State();
        t1.desc = "离店后1天";
        t1.value = "1";
        stateArrayList.add(t1);
        State t2 = new State();
        t2.desc = "离店后3天";
        t2.value = "2";
        stateArrayList.add(t2);
        State t3 = new State();
        t3.desc = "离店后1周";
        t3.value = "3";
        stateArrayList.add(t3);
        return stateArrayList;
    }

    /**
     * Only month-unit settings (unit 2) with a period of 1 to 6 or 12 match; for example endPeriod
     * 12 with unit 2 returns 6, the last entry of maintenanceMonthOptions.
     */
    public static int endPeriodIndex(RemindingSetting setting) {
        if (setting.endPeriod == 1 && setting.endPeriodUnit == 2) {
            return 0;
        } else if (setting.endPeriod == 2 && setting.endPeriodUnit == 2) {
            return 1;
        } else if (setting.endPeriod == 3 && setting.endPeriodUnit == 2) {
            return 2;
        } else if (setting.endPeriod == 4 && setting.endPeriodUnit == 2) {
            return 3;
        } else if (setting.endPeriod == 5 && setting.endPeriodUnit == 2) {
            return 4;
        } else if (setting.endPeriod == 6 && setting.endPeriodUnit == 2) {
            return 5;
        } else if (setting.endPeriod == 12 && setting.endPeriodUnit == 2) {
            return 6;
        }
        // Any other combination, such as a day unit, lands on 0, which cannot be told apart from a
        // real one-month match.
        return 0;
    }

    /**
     * Covers only 1 to 3 months, the range labelled by leaveMonthOptions; 4 months or more also
     * returns 0.
     */
    public static int endPeriodIndexBrief(RemindingSetting setting) {
        if (setting.endPeriod == 1 && setting.endPeriodUnit == 2) {
            return 0;
        } else if (setting.endPeriod == 2 && setting.endPeriodUnit == 2) {
            return 1;
        } else if (setting.endPeriod == 3 && setting.endPeriodUnit == 2) {
            return 2;
        }
        return 0;
    }

    /**
     * Positions 0 and 1 are day counts (10, 20) and 2 to 4 are month counts (1 to 3), the first
     * five labels of remindBeforeOptions; remindPeriod 2 with unit 0 matches nothing and returns
     * 0.
     */
    public static int remindPeriodIndex(RemindingSetting setting) {
        if (setting.remindPeriodUnit == 0 && setting.remindPeriod == 10) {
            return 0;
        } else if (setting.remindPeriodUnit == 0 && setting.remindPeriod == 20) {
            return 1;
        } else if (setting.remindPeriodUnit == 2 && setting.remindPeriod == 1) {
            return 2;
        } else if (setting.remindPeriodUnit == 2 && setting.remindPeriod == 2) {
            return 3;
        } else if (setting.remindPeriodUnit == 2 && setting.remindPeriod == 3) {
            return 4;
        }
        return 0;
    }

    /**
     * Follows leaveDayOptions: 1 day, 3 days, then one week encoded as period 1 with unit 1.
     */
    public static int remindPeriodIndexSimple(RemindingSetting setting) {
        if (setting.remindPeriodUnit == 0 && setting.remindPeriod == 1) {
            return 0;
        } else if (setting.remindPeriodUnit == 0 && setting.remindPeriod == 3) {
            return 1;
        } else if (setting.remindPeriodUnit == 1 && setting.remindPeriod == 1) {
            return 2;
        }
        return 0;
    }

    /**
     * Same first five positions as remindPeriodIndex but read from the wx fields, plus a sixth
     * position for the no-reminder marker.
     */
    public static int wxPeriodIndex(RemindingSetting setting) {
        if (setting.wxPeriodUnit == 0 && setting.wxPeriod == 10) {
            return 0;
        } else if (setting.wxPeriodUnit == 0 && setting.wxPeriod == 20) {
            return 1;
        } else if (setting.wxPeriodUnit == 2 && setting.wxPeriod == 1) {
            return 2;
        } else if (setting.wxPeriodUnit == 2 && setting.wxPeriod == 2) {
            return 3;
        } else if (setting.wxPeriodUnit == 2 && setting.wxPeriod == 3) {
            return 4;
        } else if (setting.wxPeriod == -1) {
            // Period -1 marks no reminder and is checked regardless of unit, giving position 5,
            // the extra entry remindBeforeOptions adds when asked.
            return 5;
        }
        return 0;
    }

    /*到期前提醒*/
    public static ArrayList<State> remindBeforeOptions(boolean addNoRemind) {
        // Values 1 to 5 are positions counted from 1, so value minus 1 gives the index returned by
        // remindPeriodIndex and wxPeriodIndex.
        ArrayList<State> stateArrayList = new ArrayList<>();
        State t1 = new State();
        t1.desc = "到期前10天";
        t1.value = "1";
        stateArrayList.add(t1);
        State t2 = new State();
        t2.desc = "到期前20天";
        t2.value = "2";
        stateArrayList.add(t2);
        State t3 = new State();
        t3.desc = "到期前1个月";
        t3.value = "3";
        stateArrayList.add(t3);
        State t4 = new State();
        t4.desc = "到期前2个月";
        t4.value = "4";
        stateArrayList.add(t4);
        State t5 = new State();
        t5.desc = "到期前3个月";
        t5.value = "5";
        stateArrayList.add(t5);
        // With true the list has six entries, and position 5 corresponds to the -1 no-reminder
        // case of wxPeriodIndex and settingFromWxPeriodIndex; remindPeriodIndex has no sixth
        // position.
        if (addNoRemind) {
            State t6 = new State();
            t6.desc = "不提醒";
            t6.value = "6";
            stateArrayList.add(t6);
        }
        return stateArrayList;
    }

    /*提醒打开关闭*/
    public static int wxOffFlag(RemindingSetting setting) {
        // Maps wxPeriod 0 to 0 and -1 to 1, the positions in remindToggleOptions; any other period
        // also yields 0, so a concrete schedule such as 10 days reads as the remind option.
        int offFlag = 0;
        if (setting.wxPeriod == 0) {
            offFlag = 0;
        } else if (setting.wxPeriod == -1) {
            offFlag = 1;
        }
        return offFlag;
    }

    /*距下次保养Copy*/
    public static ArrayList<State> maintenanceMonthOptionsCopy() {
        // Same contents as maintenanceMonthOptions; each call returns a separate list.
        ArrayList<State> stateArrayList = new ArrayList<>();
        State t = new State();
        t.desc = "保养后1个月";
        t.value = "1";
        stateArrayList.add(t);
        State t2 = new State();
        t2.desc = "保养后2个月";
        t2.value = "2";
        stateArrayList.add(t2);
        State t3 = new State();
        t3.desc = "保养后3个月";
        t3.value = "3";
        stateArrayList.add(t3);
        State t4 = new State();
        t4.desc = "保养后4个月";
        t4.value = "4";
        stateArrayList.add(t4);
        State t5 = new State();
        t5.desc = "保养后5个月";
        t5.value = "5";
        stateArrayList.add(t5);
        State t6 = new State();
        t6.desc = "保养后6个月";
        t6.value = "6";
        stateArrayList.add(t6);
        State t7 = new State();
        t7.desc = "保养后12个月";
        t7.value = "12";
        stateArrayList.add(t7);
        return stateArrayList;
    }

    public static ArrayList<State> leaveMonthOptions() {
        // Values equal the month counts 1 to 3, in the order endPeriodIndexBrief and
        // settingFromBriefEndPeriodIndex use.
        ArrayList<State> stateArrayList = new ArrayList<>();
        State t1 = new State();
        t1.desc = "离店后1个月";
        t1.value = "1";
        stateArrayList.add(t1);
        State t2 = new State();
        t2.desc = "离店后2个月";
        t2.value = "2";
        stateArrayList.add(t2);
        State t3 = new State();
        t3.desc = "离店后3个月";
        t3.value = "3";
        stateArrayList.add(t3);
        return stateArrayList;
    }

    public static ArrayList<State> leaveDayOptionsCopy() {
        // Same entries as leaveDayOptions, with the same position-style values.
        ArrayList<State> stateArrayList = new ArrayList<>();
        State t1 = new State();
        t1.desc = "离店后1天";
        t1.value = "1";
        stateArrayList.add(t1);
        State t2 = new State();
        t2.desc = "离店后3天";
        t2.value = "2";
        stateArrayList.add(t2);
        State t3 = new State();
        t3.desc = "离店后1周";
        t3.value = "3";
        stateArrayList.add(t3);
        return stateArrayList;
    }

    public static ArrayList<State> remindToggleOptions() {
        // Position 0 is remind and 1 is no reminder, matching settingFromWxPeriodIndexSimple and
        // the result of wxOffFlag.
        ArrayList<State> stateArrayList = new ArrayList<>();
        State t1 = new State();
        t1.desc = "提醒";
        t1.value = "1";
        stateArrayList.add(t1);
        State t2 = new State();
        t2.desc = "不提醒";
        t2.value = "2";
        stateArrayList.add(t2);
        return stateArrayList;
    }

    public static RemindingSetting settingFromEndPeriodIndex(int index) {
        // Returns a new object with only endPeriod and endPeriodUnit set, e.g. index 6 gives 12
        // with unit 2; an index outside 0 to 6 leaves both as a fresh RemindingSetting has them.
        RemindingSetting remindingSetting = new RemindingSetting();
        if (index == 0) {
            remindingSetting.endPeriod = 1;
            remindingSetting.endPeriodUnit = 2;
        } else if (index == 1) {
            remindingSetting.endPeriod = 2;
            remindingSetting.endPeriodUnit = 2;
        } else if (index == 2) {
            remindingSetting.endPeriod = 3;
            remindingSetting.endPeriodUnit = 2;
        } else if (index == 3) {
            remindingSetting.endPeriod = 4;
            remindingSetting.endPeriodUnit = 2;
        } else if (index == 4) {
            remindingSetting.endPeriod = 5;
            remindingSetting.endPeriodUnit = 2;
        } else if (index == 5) {
            remindingSetting.endPeriod = 6;
            remindingSetting.endPeriodUnit = 2;
        } else if (index == 6) {
            remindingSetting.endPeriod = 12;
            remindingSetting.endPeriodUnit = 2;
        }
        return remindingSetting;
    }

    public static RemindingSetting settingFromBriefEndPeriodIndex(int index) {
        // Inverse of endPeriodIndexBrief for indexes 0 to 2, giving 1 to 3 months.
        RemindingSetting remindingSetting = new RemindingSetting();
        if (index == 0) {
            remindingSetting.endPeriod = 1;
            remindingSetting.endPeriodUnit = 2;
        } else if (index == 1) {
            remindingSetting.endPeriod = 2;
            remindingSetting.endPeriodUnit = 2;
        } else if (index == 2) {
            remindingSetting.endPeriod = 3;
            remindingSetting.endPeriodUnit = 2;
        }
        return remindingSetting;
    }

    public static RemindingSetting settingFromRemindPeriodIndex(int index) {
        // Inverse of remindPeriodIndex: index 1 gives 20 with unit 0 (days), index 4 gives 3 with
        // unit 2 (months).
        RemindingSetting remindingSetting = new RemindingSetting();
        if (index == 0) {
            remindingSetting.remindPeriod = 10;
            remindingSetting.remindPeriodUnit = 0;
        } else if (index == 1) {
            remindingSetting.remindPeriod = 20;
            remindingSetting.remindPeriodUnit = 0;
        } else if (index == 2) {
            remindingSetting.remindPeriod = 1;
            remindingSetting.remindPeriodUnit = 2;
        } else if (index == 3) {
            remindingSetting.remindPeriod = 2;
            remindingSetting.remindPeriodUnit = 2;
        } else if (index == 4) {
            remindingSetting.remindPeriod = 3;
            remindingSetting.remindPeriodUnit = 2;
        }
        return remindingSetting;
    }

    public static RemindingSetting settingFromRemindPeriodIndexSimple(int index) {
        // Inverse of remindPeriodIndexSimple; index 2 gives one week as period 1, unit 1.
        RemindingSetting remindingSetting = new RemindingSetting();
        if (index == 0) {
            remindingSetting.remindPeriod = 1;
            remindingSetting.remindPeriodUnit = 0;
        } else if (index == 1) {
            remindingSetting.remindPeriod = 3;
            remindingSetting.remindPeriodUnit = 0;
        } else if (index == 2) {
            remindingSetting.remindPeriod = 1;
            remindingSetting.remindPeriodUnit = 1;
        }
        return remindingSetting;
    }

    public static RemindingSetting settingFromWxPeriodIndex(int index) {
        // Inverse of wxPeriodIndex for indexes 0 to 4, e.g. index 2 gives period 1 with unit 2.
        RemindingSetting remindingSetting = new RemindingSetting();
        if (index == 0) {
            remindingSetting.wxPeriod = 10;
            remindingSetting.wxPeriodUnit = 0;
        } else if (index == 1) {
            remindingSetting.wxPeriod = 20;
            remindingSetting.wxPeriodUnit = 0;
        } else if (index == 2) {
            remindingSetting.wxPeriod = 1;
            remindingSetting.wxPeriodUnit = 2;
        } else if (index == 3) {
            remindingSetting.wxPeriod = 2;
            remindingSetting.wxPeriodUnit = 2;
        } else if (index == 4) {
            remindingSetting.wxPeriod = 3;
            remindingSetting.wxPeriodUnit = 2;
        } else if (index == 5) {
            // Only the period is set here because wxPeriodIndex checks -1 without looking at the
            // unit.
            remindingSetting.wxPeriod = -1;
        }
        return remindingSetting;
    }

    public static RemindingSetting settingFromWxPeriodIndexSimple(int index) {
        // Inverse of wxOffFlag: index 0 gives wxPeriod 0 and index 1 gives -1; the unit is not
        // set.
        RemindingSetting remindingSetting = new RemindingSetting();
        if (index == 0) {
            remindingSetting.wxPeriod = 0;
        } else if (index == 1) {
            remindingSetting.wxPeriod = -1;
        }
        return remindingSetting;
    }
}
