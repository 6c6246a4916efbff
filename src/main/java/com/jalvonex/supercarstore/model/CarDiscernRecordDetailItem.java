/*
 * One recognition event: its creation time, a duration string, its type, and the work station name
 * and type. The private fields sit below their accessors and are reached only through getters and
 * setters; the class does not implement Serializable.
 */
package com.jalvonex.supercarstore.model;

public class CarDiscernRecordDetailItem {

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDurationTime() {
        return durationTime;
    }

    public BaseState getTypeOption() {
        return typeOption;
    }

    public String getWorkStationName() {
        return workStationName;
    }

    public BaseState getWorkStationTypeOption() {
        return workStationTypeOption;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }

    public void setTypeOption(BaseState typeOption) {
        this.typeOption = typeOption;
    }

    public void setWorkStationName(String workStationName) {
        this.workStationName = workStationName;
    }

    public void setWorkStationTypeOption(BaseState workStationTypeOption) {
        this.workStationTypeOption = workStationTypeOption;
    }

    /**
     * Declared after the accessors; Java lets methods use fields declared later, so this order has
     * no effect.
     */
    private String dateCreated;
    /**
     * Kept as text, so any arithmetic on the duration needs parsing first.
     */
    private String durationTime;
    private BaseState typeOption;
    private String workStationName;
    private BaseState workStationTypeOption;
}
