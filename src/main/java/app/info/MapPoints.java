/*
 * Converts between map coordinates and transit data and searches lines and stations by name.
 * Station positions come from LineDetail entries in TransitData, whose x and y are strings parsed
 * on every use. findNearestStop maps a tapped point to a station, while toPointF, toPoints and
 * pointsOfLine map stations back to points. The searches read ResultStore.lines and
 * TransitData.stations through ResultStore.matches.
 */
package app.info;

import android.graphics.PointF;

import app.util.AppContext;
import app.util.StringUtil;

import com.davemorrissey.labs.subscaleview.ImageSource;

import java.util.ArrayList;
import java.util.List;

import app.core.TransitData;
import app.update.CityRepository;
import app.update.ResultStore;

import model.Line;
import app.model.LineDetail;
import model.Station;

public class MapPoints {

    // Map image, loaded from the assets or from a URI.
    public static ImageSource createMapImage() {
        String fileUri = CityRepository.mapImagePath();
        return AppContext.isAsset(fileUri) ? ImageSource.asset(fileUri) : ImageSource.uri(fileUri);
    }

    // Station whose map coordinates are nearest to the point, within 28 units on each axis.
    public static Station findNearestStop(PointF point) {
        float lMinX = point.x - 28.0f;
        float lMaxX = point.x + 28.0f;
        float lMinY = point.y - 28.0f;
        float lMaxY = point.y + 28.0f;
        LineDetail lClosest = null;
        for (LineDetail lUno : TransitData.unos) {
            float lX = Float.parseFloat(lUno.x);
            float lY = Float.parseFloat(lUno.y);
            // An entry at exactly (0,0) counts as having no position and is never chosen.
            if (lX == 0.0f && lY == 0.0f) continue;
            if (lMinX <= lX && lX <= lMaxX && lMinY <= lY && lY <= lMaxY) {
                if (lClosest != null) {
                    double lOld = Math.pow(Float.parseFloat(lClosest.x) - point.x, 2.0d)
                            + Math.pow(Float.parseFloat(lClosest.y) - point.y, 2.0d);
                    double lNew = Math.pow(lX - point.x, 2.0d)
                            + Math.pow(lY - point.y, 2.0d);
                    // Squared distances are compared strictly, so on a tie the earlier entry
                    // stays. Tapping (100,100): an entry at (110,100) scores 100, one at (95,95)
                    // scores 50 and wins, and one at (130,100) lies outside the box.
                    if (!(lNew < lOld)) continue;
                }
                lClosest = lUno;
            }
        }
        if (lClosest == null) return null;
        // The station is looked up by the chosen entry's code, not by an id.
        return TransitData.findStationByName(lClosest.code);
    }

    public static PointF toPointF(Station station) {
        if (station == null) return null;

        LineDetail lUno   = TransitData.getUnoByStation(station.id);
        float pX = Float.parseFloat(lUno.x);
        float pY = Float.parseFloat(lUno.y);
        return new PointF(pX, pY);
    }

    public static List<PointF> toPoints(List<Station> stations) {
        List<PointF> points = new ArrayList<>();
        // A null list yields an empty list, while a null station inside it adds a null point.
        if (stations != null) {
            for (Station station : stations) {
                points.add(toPointF(station));
            }
        }
        return points;
    }

    // Collect the map points that belong to one transit line.
    public static List<PointF> pointsOfLine(Line line) {
        List<PointF> points = new ArrayList<>();
        if (line != null) {
            for (Integer stationId : line.stationIds) {
                Station station = TransitData.getStation(stationId);
                PointF point = MapPoints.toPointF(station);
                // Stations sharing coordinates collapse to one point because PointF compares by
                // value; first-seen order is kept.
                if (!points.contains(point))
                    points.add(point);
            }
        }
        return points;
    }

    public static List<Line> linesMatching(String name) {
        List<Line> matched = new ArrayList<>();
        if (!StringUtil.isEmpty(name))
            for (Line line : ResultStore.lines)
                if (ResultStore.matches(line.name, name))
                    matched.add(line);
        return matched;
    }

    public static List<Station> stopsMatching(String name) {
        List<Station> matched = new ArrayList<>();
        if (!StringUtil.isEmpty(name)) {
            for (Station stop : TransitData.stations) {
                // A station equal to one already matched is skipped, so duplicates in
                // TransitData.stations appear once before sorting.
                if (matched.contains(stop)) {
                    continue;
                }
                if (ResultStore.matches(stop.name, name))
                    matched.add(stop);
            }
            ResultStore.sort(matched);
        }
        return matched;
    }
}
