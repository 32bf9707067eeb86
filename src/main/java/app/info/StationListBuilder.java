/*
 * Prepares grouped station lists for a sectioned list view. It filters stations by keyword, builds
 * adapter sections with titles and subtitles, maps a list position back to its station, and turns
 * a marked-up route string into styled text. Lines and their stations travel as two parallel
 * lists, where index i of one belongs to index i of the other, and every method keeps that
 * pairing.
 */
package app.info;

import android.text.SpannableStringBuilder;

import app.util.AppConfig;
import app.util.GeoUtil;
import app.util.StringUtil;

import app.core.TransitData;
import app.route.list.SectionListAdapter;
import app.update.InfoText;

import model.Line;
import app.model.LineDetail;
import model.Station;

import java.util.ArrayList;
import java.util.List;

public class StationListBuilder {
    /**
     * Fills targetLines and targetStations from the sources. The targets must be different list
     * objects from the sources, because clearing a target that is also a source empties the data
     * before it is read. An empty keyword copies everything.
     */
    public static void filterStations(String keyword, List<Line> sourceLines, List<List<Station>> sourceStations, List<Line> targetLines, List<List<Station>> targetStations) {
        targetLines.clear();
        targetStations.clear();
        if (StringUtil.isEmpty(keyword)) {
            targetLines.addAll(sourceLines);
            targetStations.addAll(sourceStations);
            return;
        }

        for (int i = 0; i < sourceLines.size(); i++) {
            Line line = sourceLines.get(i);
            List<Station> stations = sourceStations.get(i);
            List<Station> matched = new ArrayList<>();
            for (Station station : stations) {
                // Only the station's search text is lower-cased, not the keyword, so a keyword
                // with upper-case letters cannot match those letters.
                if (InfoText.searchName(station.name).toLowerCase().contains(keyword)) {
                    matched.add(station);
                }
            }
            // A line with no matching station is dropped together with its empty list, which keeps
            // both targets index-aligned.
            if (matched.size() > 0) {
                targetLines.add(line);
                targetStations.add(matched);
            }
        }
    }

    public static SectionListAdapter buildSections(List<Line> lines, List<List<Station>> stations, double latitude, double longitude) {
        // The adapter gets two columns when a secondary language is set, and one otherwise.
        SectionListAdapter adapter = new SectionListAdapter(StringUtil.isEmpty(TransitData.currentLang.secondary) ? 1 : 2);
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            String lineName = "";
            // Line ids Integer.MAX_VALUE and Integer.MIN_VALUE mark the nearby and history
            // sections, which take localized labels instead of a line name.
            if (line.id == Integer.MAX_VALUE) {
                lineName = TransitData.getLangName("StationTypeNearby");
            }
            else if (line.id == Integer.MIN_VALUE) {
                lineName = TransitData.getLangName("History");
            }
            else {
                lineName = InfoText.lineName(line.id);
            }
            adapter.addSection(lineName);

            for (Station station : stations.get(i)) {
                String stationName = InfoText.stationName(station.id);
                // Without a secondary language each item shows its name only, with no subtitle.
                if (StringUtil.isEmpty(TransitData.currentLang.secondary)) {
                    adapter.addItem(stationName);
                    continue;
                }
                String subtitle = "";
                if (line.id == Integer.MAX_VALUE) {
                    LineDetail uno = TransitData.getUnoByStation(station.id);
                    // The int cast truncates the distance, so 152.8 becomes "152m". The record's
                    // coordinates must parse as doubles.
                    subtitle = String.valueOf((int)(GeoUtil.distance(latitude, longitude, Double.parseDouble(uno.latitude), Double.parseDouble(uno.longitude)))) + "m";
                }
                else {
                    subtitle = InfoText.getHeaderSub(station.id);
                }
                adapter.addItemWithSubtitle(stationName, subtitle);
            }
        }
        return adapter;
    }

    public static SpannableStringBuilder parseRouteText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Splits on "<;>" into blocks and each block on "<n>" into lines, so "a<n>b<;>c" becomes
        // "a\nb\n\nc\n\n". Every block, the last one included, ends with a blank line.
        String[] routes = StringUtil.split(text, "<;>");
        for (String routeText : routes) {
            String[] parts = StringUtil.split(routeText, "<n>");
            for (int j = 0; j < parts.length; j++) {
                if (j == 0) {
                    AppConfig.appendSpan(builder, parts[j], 16, null);
                } else {
                    AppConfig.appendSpan(builder, "\n", 16, null);
                    AppConfig.appendSpan(builder, parts[j], 16, null);
                }
            }
            AppConfig.appendSpan(builder, "\n\n", 16, null);
        }
        return builder;
    }

    public static Station stationAt(SectionListAdapter adapter, List<List<Station>> groupedStations, int position) {
        int section = adapter.getSectionForPosition(position);
        int index = adapter.getItemPositionInSection(position);
        // A negative section or item index from the adapter yields null instead of a lookup.
        if (section >= 0 && index >= 0) {
            return groupedStations.get(section).get(index);
        }
        return null;
    }
}
