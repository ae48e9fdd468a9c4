package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's change of map state (the SDK is not served here): the state to move to. */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
