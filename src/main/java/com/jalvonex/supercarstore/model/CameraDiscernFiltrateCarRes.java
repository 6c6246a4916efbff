/*
 * Enumerates two fixed filter choices, each with a display label and a string code.
 */
package com.jalvonex.supercarstore.model;

public enum  CameraDiscernFiltrateCarRes {
    NEW_CAR("新车", "1"),
    OLD_CAR("旧车", "2");

    public String desc;
    /**
     * Code sent for the choice: NEW_CAR gives "1" and OLD_CAR gives "2".
     */
    public String dateValue;

    private  CameraDiscernFiltrateCarRes(String desc, String dateValue) {
        this.desc = desc;
        this.dateValue = dateValue;
    }
}
