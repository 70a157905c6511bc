// Stand-in for the Mapbox Android SDK 0.x fork (not served): the tile source type the map constructors take.
// The stand-in map draws no tiles, so the source is only carried.
package com.mapbox.mapboxsdk.tileprovider;

public abstract class MapTileLayerBase {
}
