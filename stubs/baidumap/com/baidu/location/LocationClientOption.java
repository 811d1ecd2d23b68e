// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the scan span (repeat every span ms when
// 1000 or more, else once), whether GPS is used and whether the address is looked up.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;
    boolean openGps;
    boolean isNeedAddress;

    public enum LocationMode {
        Hight_Accuracy
    }

    /**
     * The mode is ignored in this stub, unlike the Baidu SDK, which uses it to choose its
     * positioning sources.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
