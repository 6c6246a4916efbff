/*
 * Holds one camera recognition record in private fields behind plain getters and setters; unlike
 * most models here it does not implement Serializable.
 */
package com.jalvonex.supercarstore.model;

public class CameraDiscernRecordDetail {

    /**
     * The accessors are isNewCar() and setNewCar(), so bean-style tools see the property as
     * newCar, not isNewCar.
     */
    private boolean isNewCar;
    private String dateCreated;
    private BaseState typeOption;

    public String getDateCreated() {
        return dateCreated;
    }

    public BaseState getTypeOption() {
        return typeOption;
    }

    public boolean isNewCar() {
        return isNewCar;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setNewCar(boolean newCar) {
        isNewCar = newCar;
    }

    public void setTypeOption(BaseState typeOption) {
        this.typeOption = typeOption;
    }
}
