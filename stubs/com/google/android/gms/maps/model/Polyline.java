/* Stand-in for the maps SDK's polyline handle. */
package com.google.android.gms.maps.model;

/**
 * Empty here, while the SDK's Polyline has methods such as setPoints and remove.
 */
public class Polyline {
}
