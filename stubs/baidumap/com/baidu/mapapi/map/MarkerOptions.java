// Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map): what a marker is made from.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    int zIndex;

    public enum MarkerAnimateType {
        grow
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * Ignored in this stub, unlike the Baidu SDK, which keeps it to make the marker draggable.
     */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        return this;
    }
}
