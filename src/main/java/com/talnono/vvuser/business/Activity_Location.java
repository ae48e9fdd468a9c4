/*
 * Shows a shop's name, address and position on a Baidu map, taking the ShopEntity passed in the
 * "data" intent extra. On Android 6.0 and later the map is drawn only after coarse location
 * permission is granted. If the permission is missing, onRequestPermissionsResult draws it once
 * the user answers and grants. On earlier versions it is drawn at once. Drawing centres the map on
 * the shop's latitude and longitude at zoom 18.6 and adds two marker icons.
 */
package com.talnono.vvuser.business;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.tools.MyTost;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 地址详情
 */
@ContentView(R.layout.activity_location)
public class Activity_Location
        extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @ViewInject(R.id.mMapView)
    private MapView mMapView;//地图

    @ViewInject(R.id.local_buniess)
    private TextView mBusinessName;//商家名字
    @ViewInject(R.id.local_address)
    private TextView mAddress;//商家地址


    private BaiduMap mBaiDuMap = null;
    private LocationClient mLocClient;
    ShopEntity shopEntity;
    /**
     * Set to true here and not read by any code in this class.
     */
    boolean isFirstLoc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("门店地址");
        shopEntity = (ShopEntity) getIntent().getSerializableExtra("data");
        // Runtime permission requests exist only from API 23 (M). Below that, a permission listed
        // in the manifest is already granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            } else {
                startLocation();
            }
        } else {
            startLocation();
        }
        // The name and address text are filled whatever the permission outcome, so they show even
        // when the map is never drawn.
        mBusinessName.setText(shopEntity.getSname());
        mAddress.setText(shopEntity.getAddress());
    }


    @Event(value = {R.id.headView_back})
    private void onClickMethod(View v) {
        switch (v.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;

        }
    }


    /**
     * Uses only the shop's stored coordinates, not the device position. The latitude and longitude
     * strings are parsed as doubles.
     */
    public void startLocation() {
        mBaiDuMap = mMapView.getMap();
        LatLng center = new LatLng(Double.parseDouble(shopEntity.getLatitude()), Double.parseDouble(shopEntity.getLongitude()));
        MapStatus mMapStatus = new MapStatus.Builder().target(center).zoom(18.6f).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiDuMap.setMapStatus(mMapStatusUpdate);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_2);
        OverlayOptions option = new MarkerOptions().position(center).icon(bitmap);
        mBaiDuMap.addOverlay(option);


        // The second icon sits 0.000095 degrees of latitude north of the first. For example, a
        // shop at latitude 30.0 gets its second marker at 30.000095 with the same longitude.
        bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_3);
        OverlayOptions option2 = new MarkerOptions().position(new LatLng(Double.parseDouble(shopEntity.getLatitude()) + 0.000095, Double.parseDouble(shopEntity.getLongitude()))).icon(bitmap);
        mBaiDuMap.addOverlay(option2);

    }


    /**
     * 定位权限
     */
    public static final int REQUEST_PERMISSION_LOCATION = 44;

    /**
     * Only the first grant result is checked. An empty result array, which the system can return
     * when the request is interrupted, leaves the map blank and shows no toast. A denial shows a
     * toast asking the user to enable location in settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startLocation();
                    } else {
                        MyTost.showBigToast(context, "请在设置中打开位置权限", 50, false);
                    }
                }
                break;
        }
    }
}
