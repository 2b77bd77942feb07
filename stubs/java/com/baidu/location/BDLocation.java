// Stand-in for the Baidu location SDK's BDLocation, written from this project's callers: one
// location fix. City, address and description are null unless the client's option asked for the
// address or the description.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final String city;
    private final String addrStr;
    private final String locationDescribe;

    BDLocation(double latitude, double longitude, int locType, String city, String addrStr,
               String locationDescribe) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.city = city;
        this.addrStr = addrStr;
        this.locationDescribe = locationDescribe;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
