package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map (the renderer is not served here): it keeps the state it is
 * given, the centre and zoom and the markers, and draws nothing.
 */
public class BaiduMap {
    private MapStatus status = new MapStatus(null, 0);
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void addOverlay(OverlayOptions options) {
        if (options instanceof MarkerOptions) {
            markers.add((MarkerOptions) options);
        }
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
