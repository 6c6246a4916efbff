// Stand-in for the Baidu location SDK's LocationClientOption: what the stand-in LocationClient
// reports (the interval, and whether the address is filled in). GPS and the coordinate type don't
// change the position that this machine is set to.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /** Below 1000 ms one fix per start; else a fix every scanSpan ms while started. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** "all" asks for the address. */
    public void setAddrType(String addrType) {
        this.needAddress = "all".equals(addrType);
    }
}
