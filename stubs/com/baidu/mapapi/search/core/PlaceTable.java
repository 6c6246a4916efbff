// Stand-in, own code: the place table behind the Baidu search and location stand-ins, read from the
// plain file places.tsv beside this class (name, address, province, city, district, latitude,
// longitude). Found by the system property baidu.places, else as
// stubs/com/baidu/mapapi/search/core/places.tsv in the working directory or one of its parents,
// else on the class path. Each call hands out fresh copies.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public final class PlaceTable {
    /** A point farther than this from every place has no address. */
    static final double ADDRESS_RANGE_METRES = 20000;

    private static List<String[]> rows;

    private static synchronized List<String[]> rows() {
        if (rows == null) {
            List<String[]> read = new ArrayList<>();
            String[] lines = text().split("\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].trim().isEmpty()) {
                    read.add(lines[i].trim().split("\t"));
                }
            }
            rows = read;
        }
        return rows;
    }

    private static String text() {
        try {
            String given = System.getProperty("baidu.places");
            if (given != null) {
                return new String(Files.readAllBytes(new File(given).toPath()), StandardCharsets.UTF_8);
            }
            for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/com/baidu/mapapi/search/core/places.tsv");
                if (f.isFile()) {
                    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read places.tsv", e);
        }
        InputStream in = PlaceTable.class.getResourceAsStream("places.tsv");
        if (in == null) {
            throw new IllegalStateException("places.tsv not found from " + new File("").getAbsolutePath());
        }
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private static PoiInfo place(int i) {
        String[] r = rows().get(i);
        PoiInfo p = new PoiInfo();
        p.uid = String.valueOf(i + 1);
        p.name = r[0];
        p.address = r[1];
        p.province = r[2];
        p.city = r[3];
        p.area = r[4];
        p.location = new LatLng(Double.parseDouble(r[5]), Double.parseDouble(r[6]));
        p.type = PoiInfo.POITYPE.POINT;
        return p;
    }

    /** The places within the range of a point, the nearest first. */
    public static List<PoiInfo> near(final LatLng point, double metres) {
        List<PoiInfo> found = new ArrayList<>();
        for (int i = 0; i < rows().size(); i++) {
            PoiInfo p = place(i);
            if (distance(point, p.location) <= metres) {
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(distance(point, a.location), distance(point, b.location));
            }
        });
        return found;
    }

    /** The nearest place that gives a point its address, or null. */
    public static PoiInfo nearest(double latitude, double longitude) {
        List<PoiInfo> found = near(new LatLng(latitude, longitude), ADDRESS_RANGE_METRES);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The places (of the city, if one is given) whose name or address holds the keyword, in table order. */
    public static List<PoiInfo> search(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<>();
        for (int i = 0; i < rows().size(); i++) {
            PoiInfo p = place(i);
            if ((city == null || p.city.equals(city)) && keyword != null && !keyword.isEmpty()
                    && (p.name.contains(keyword) || p.address.contains(keyword))) {
                found.add(p);
            }
        }
        return found;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double f1 = Math.toRadians(a.latitude), f2 = Math.toRadians(b.latitude);
        double df = f2 - f1, dl = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, h)));
    }
}
