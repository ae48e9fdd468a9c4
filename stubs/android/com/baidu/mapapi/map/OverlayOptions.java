package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's description of a thing drawn on the map (the SDK is not served here). */
public abstract class OverlayOptions {
}
