/*
 * Defines day, week and month units with integer codes 0 to 2 and display labels.
 */
package app.reminder;

public enum PeriodUnit {
    DAY(0,"天"),
    WEEK(1,"周"),
    MONTH(2,"月");



    public int code ;
    public String label;

    PeriodUnit(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
