// Stand-in for the Google Maps add-on library (maps: plain stand-in; no map tiles are drawn): a layer drawn over the map.
package com.google.android.maps;

public abstract class Overlay {
}
