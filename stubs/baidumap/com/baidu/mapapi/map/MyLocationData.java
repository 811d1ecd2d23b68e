// Stand-in for the Baidu map SDK's MyLocationData (com.baidu.mapapi.map): the fix the location layer shows.
package com.baidu.mapapi.map;

/**
 * Its Builder sets only latitude, longitude and accuracy, unlike Baidu's, which also takes
 * direction and speed.
 */
public class MyLocationData {
    final double latitude;
    final double longitude;
    final float accuracy;

    private MyLocationData(Builder builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
        accuracy = builder.accuracy;
    }

    public static class Builder {
        private double latitude;
        private double longitude;
        private float accuracy;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
