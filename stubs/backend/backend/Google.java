// Stand-in for the app's servers (which can't be had here): the two Google Maps web services the
// app calls -- Directions (straight-line distance) and reverse geocoding (nearest place in table
// lugar) -- in the JSON shapes ServicioWeb's callers and cbx.getReverseGeoCoding parse.
package backend;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

final class Google {
    private Google() {}

    /** /maps/api/directions/json?origin=la,lo&destination=la,lo : one route, one leg, straight-line metres. */
    static String ruta(Map<String, String> p) {
        String[] o = p.getOrDefault("origin", "").split(","), d = p.getOrDefault("destination", "").split(",");
        if (o.length != 2 || d.length != 2) return "{\"routes\":[],\"status\":\"INVALID_REQUEST\"}";
        long m = Math.round(Bd.metros(Bd.dbl(o[0]), Bd.dbl(o[1]), Bd.dbl(d[0]), Bd.dbl(d[1])));
        long s = Math.round(m / (30 / 3.6)); // at 30 km/h
        return "{\"routes\":[{\"legs\":[{\"distance\":{\"text\":" + Bd.texto(String.format("%.1f km", m / 1000.0))
                + ",\"value\":" + m + "},\"duration\":{\"text\":" + Bd.texto((s + 59) / 60 + " min") + ",\"value\":" + s
                + "}}],\"summary\":\"\"}],\"status\":\"OK\"}";
    }

    /** /maps/api/geocode/json?latlng=la,lo : the nearest place as address_components. */
    static String geocodifica(Map<String, String> p, Connection db) throws Exception {
        String[] ll = p.getOrDefault("latlng", "").split(",");
        if (ll.length != 2) return "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
        double lat = Bd.dbl(ll[0]), lon = Bd.dbl(ll[1]);
        try (PreparedStatement ps = Bd.prepara(db, "SELECT numero, calle, colonia, delegacion, estado, pais, cp FROM lugar"
                + " ORDER BY " + Bd.KM + " LIMIT 1", lat, lat, lon); ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
            String[] tipos = {"street_number", "route", "sublocality", "locality", "administrative_area_level_1", "country", "postal_code"};
            StringBuilder c = new StringBuilder();
            for (int i = 0; i < tipos.length; i++) {
                if (i > 0) c.append(',');
                String v = rs.getString(i + 1) == null ? "" : rs.getString(i + 1);
                c.append("{\"long_name\":").append(Bd.texto(v)).append(",\"short_name\":").append(Bd.texto(v))
                 .append(",\"types\":[\"").append(tipos[i]).append("\"]}");
            }
            String dir = rs.getString(2) + " " + rs.getString(1) + ", " + rs.getString(3) + ", " + rs.getString(4);
            return "{\"results\":[{\"address_components\":[" + c + "],\"formatted_address\":" + Bd.texto(dir)
                    + ",\"geometry\":{\"location\":{\"lat\":" + lat + ",\"lng\":" + lon + "}}}],\"status\":\"OK\"}";
        }
    }
}
