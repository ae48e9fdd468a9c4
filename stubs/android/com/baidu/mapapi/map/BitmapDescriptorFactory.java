package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's marker picture factory (the SDK is not served here). */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
