/*
 * Builds a new list of State entries on every call, each entry pairing a display label with a
 * string code for a filter or sort picker.
 */
package app.reminder;

import com.jalvonex.supercarstore.model.State;

import java.util.ArrayList;

/*过滤选项*/
public class FilterOptions {
    /**
     * Codes 0, 1 and 2 equal list positions: all, inventory loss, inventory gain.
     */
    public static ArrayList<State> paymentStatusOptions(){
        ArrayList<State> statusOptions = new ArrayList<>();
        State t = new State();
        t.desc = "全部";
        t.value = "0";
        statusOptions.add(t);
        State t2 = new State();
        t2.desc = "盘亏";
        t2.value = "1";
        statusOptions.add(t2);
        State t3 = new State();
        t3.desc = "盘盈";
        t3.value = "2";
        statusOptions.add(t3);
        return statusOptions;
    }
    /**
     * Codes do not follow list order: all customers is -3 and comes first, grades A to C are 0 to
     * 2, then no grade is -1 and cross-store is -2, so lookups must match on value rather than
     * position.
     */
    public static ArrayList<State> customerLevelOptions(){
        ArrayList<State> statusOptions = new ArrayList<>();
        State t3 = new State();
        t3.desc = "所有客户";
        t3.value = "-3";
        statusOptions.add(t3);
        State t = new State();
        t.desc = "A级";
        t.value = "0";
        statusOptions.add(t);
        State t2 = new State();
        t2.desc = "B级";
        t2.value = "1";
        statusOptions.add(t2);

        State t2_2 = new State();
        t2_2.desc = "C级";
        t2_2.value = "2";
        statusOptions.add(t2_2);
        State t2_3 = new State();
        t2_3.desc = "未有等级";
        t2_3.value = "-1";
        statusOptions.add(t2_3);

        State t2_4 = new State();
        t2_4.desc = "跨店客户";
        t2_4.value = "-2";
        statusOptions.add(t2_4);
        return statusOptions;
    }

    /**
     * Descending by spend comes first with code 1, so position 0 holds code 1 and position 1 holds
     * code 0.
     */
    public static ArrayList<State> sortOrderOptions(){
        ArrayList<State> sortOptions = new ArrayList<>();

        State t2 = new State();
        t2.desc = "消费额由高到低";
        t2.value = "1";
        sortOptions.add(t2);
        State t = new State();
        t.desc = "消费额由低到高";
        t.value = "0";
        sortOptions.add(t);

        return sortOptions;
    }
}
