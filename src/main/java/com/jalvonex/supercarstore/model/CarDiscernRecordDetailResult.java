/*
 * Recognition history for one car at a company: one list for today's events, one for past history,
 * and a separate history total. The total is stored on its own, and nothing here ties it to the
 * size of either list.
 */
package com.jalvonex.supercarstore.model;

import java.util.List;

public class CarDiscernRecordDetailResult {

    private String companyId;
    private List<CarDiscernRecordDetailItem> identificationHistory;
    /**
     * A long so large totals do not overflow; it is 0 when never set.
     */
    private long identificationHistoryCount;
    private List<CarDiscernRecordDetailItem> todayIdentifications;

    public String getCompanyId() {
        return companyId;
    }

    public List<CarDiscernRecordDetailItem> getIdentificationHistory() {
        return identificationHistory;
    }

    public long getIdentificationHistoryCount() {
        return identificationHistoryCount;
    }

    public List<CarDiscernRecordDetailItem> getTodayIdentifications() {
        return todayIdentifications;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * The setters store the passed list itself rather than a copy, so later changes to that list
     * show through the getters.
     */
    public void setIdentificationHistory(List<CarDiscernRecordDetailItem> identificationHistory) {
        this.identificationHistory = identificationHistory;
    }

    public void setIdentificationHistoryCount(long identificationHistoryCount) {
        this.identificationHistoryCount = identificationHistoryCount;
    }

    public void setTodayIdentifications(List<CarDiscernRecordDetailItem> todayIdentifications) {
        this.todayIdentifications = todayIdentifications;
    }
}
