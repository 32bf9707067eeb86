/* Stand-in for the maps SDK's polyline handle, under the name the app uses. */
package app.mapmodel;

public class BoundedQueue {
}
