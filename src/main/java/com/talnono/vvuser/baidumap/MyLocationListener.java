/*
 * Receives location results from the Baidu location SDK; each callback reads the address string
 * and its country, province, city, district and street parts into local variables.
 */
package com.talnono.vvuser.baidumap;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 自定义定位监听
 */
public class MyLocationListener implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
        // 地址信息结果
        String addr = location.getAddrStr();
        String country = location.getCountry();
        String province = location.getProvince();
        String city = location.getCity();
        String district = location.getDistrict();
        String street = location.getStreet();
    }
}
