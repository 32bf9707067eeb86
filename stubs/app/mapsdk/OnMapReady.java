/* Stand-in for the maps SDK's ready callback, under the name the app uses. */
package app.mapsdk;

public interface OnMapReady {
    void onMapReady(Config map);
}
