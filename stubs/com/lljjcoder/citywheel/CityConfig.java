// Stand-in for the city picker library's CityConfig: the picker's title bar, which levels it shows
// (wheel type), whether the wheels wrap, and the preset province and city. The stand-in's wheels
// show a fixed number of rows with no shadows.
package com.lljjcoder.citywheel;

public class CityConfig {
    public enum WheelType {
        PRO, PRO_CITY, PRO_CITY_DIS
    }

    private final Builder b;

    private CityConfig(Builder b) {
        this.b = b;
    }

    public String getTitle() { return b.title; }
    public String getTitleBackgroundColor() { return b.titleBackgroundColor; }
    public String getTitleTextColor() { return b.titleTextColor; }
    public String getConfirmTextColor() { return b.confirmTextColor; }
    public String getCancelTextColor() { return b.cancelTextColor; }
    public int getConfirmTextSize() { return b.confirmTextSize; }
    public int getCancelTextSize() { return b.cancelTextSize; }
    public boolean isProvinceCyclic() { return b.provinceCyclic; }
    public boolean isCityCyclic() { return b.cityCyclic; }
    public WheelType getWheelType() { return b.wheelType; }
    public String getDefaultProvinceName() { return b.province; }
    public String getDefaultCityName() { return b.city; }

    public static class Builder {
        private String title = "";
        private String titleBackgroundColor = "#FFFFFF";
        private String titleTextColor = "#333333";
        private String confirmTextColor = "#333333";
        private String cancelTextColor = "#333333";
        private int confirmTextSize = 16;
        private int cancelTextSize = 16;
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private WheelType wheelType = WheelType.PRO_CITY_DIS;
        private String province;
        private String city;

        public Builder title(String title) { this.title = title; return this; }
        public Builder titleBackgroundColor(String color) { titleBackgroundColor = color; return this; }
        public Builder titleTextColor(String color) { titleTextColor = color; return this; }
        public Builder confirTextColor(String color) { confirmTextColor = color; return this; }
        public Builder cancelTextColor(String color) { cancelTextColor = color; return this; }
        public Builder confirmTextSize(int sp) { confirmTextSize = sp; return this; }
        public Builder cancelTextSize(int sp) { cancelTextSize = sp; return this; }
        public Builder provinceCyclic(boolean cyclic) { provinceCyclic = cyclic; return this; }
        public Builder cityCyclic(boolean cyclic) { cityCyclic = cyclic; return this; }
        /**
         * Both settings are dropped here, whereas the library's builder keeps the visible row
         * count and the shadow flag for its wheels.
         */
        public Builder visibleItemsCount(int count) { return this; }
        public Builder drawShadows(boolean draw) { return this; }
        public Builder setCityWheelType(WheelType type) { wheelType = type; return this; }
        public Builder province(String province) { this.province = province; return this; }
        public Builder city(String city) { this.city = city; return this; }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
