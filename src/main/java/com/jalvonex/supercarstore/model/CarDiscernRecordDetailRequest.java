/*
 * Paging request naming one recognition car id; the paging fields come from BasePagingRequest.
 */
package com.jalvonex.supercarstore.model;

public class CarDiscernRecordDetailRequest extends BasePagingRequest{

    private String identificationCarId;

    public String getIdentificationCarId() {
        return identificationCarId;
    }

    public void setIdentificationCarId(String identificationCarId) {
        this.identificationCarId = identificationCarId;
    }
}
