/*
 * Receives location fixes and copies each one into the public static location fields on Constants
 * and into the app_cache preferences through CacheUtils. Other code can then read the latest
 * position from memory, or from the cache after a restart. Each fix overwrites the earlier values,
 * and each cache write is committed on its own.
 */
package com.valtavel.wanbaowang.utillocation;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.Constants;
import com.valtavel.wanbaowang.utils.LogUtil;

public class MyLocationListener implements BDLocationListener {

    /**
     * Used only for the CacheUtils writes below.
     */
    private Context context;

    public MyLocationListener(Context context) {
        this.context = context;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        Constants.LONGITUDE = bdLocation.getLongitude();
        Constants.LATITUDE = bdLocation.getLatitude();
        Constants.PROVINCE = bdLocation.getProvince();
        Constants.CITY = bdLocation.getCity();
        Constants.DISTRICT = bdLocation.getDistrict();
        Constants.STREET = bdLocation.getStreet();
        LogUtil.e(Constants.LONGITUDE + "  " + Constants.LATITUDE + "  " + Constants.PROVINCE + "  " + Constants.CITY + "  " + Constants.DISTRICT);

        // The street is stored under the key "town", not "street".
        CacheUtils.putString(context, "province", bdLocation.getProvince());
        CacheUtils.putString(context, "city", bdLocation.getCity());
        CacheUtils.putString(context, "district", bdLocation.getDistrict());
        CacheUtils.putString(context, "town", bdLocation.getStreet());
        // Coordinates are cached twice: as text here, and as floats under keys ending in "_"
        // below; float keeps about seven significant digits, so 116.405419 comes back as roughly
        // 116.40542.
        CacheUtils.putString(context, "latitude", bdLocation.getLatitude() + "");
        CacheUtils.putString(context, "longitude", bdLocation.getLongitude() + "");
        CacheUtils.putFloat(context, "latitude_", (float) bdLocation.getLatitude());
        CacheUtils.putFloat(context, "longitude_", (float) bdLocation.getLongitude());
    }
}
