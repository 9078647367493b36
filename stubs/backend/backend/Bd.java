// Stand-in for the app's servers (which can't be had here): SQL and JSON helpers the procesos share.
package backend;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

final class Bd {
    private Bd() {}

    static PreparedStatement prepara(Connection db, String sql, Object... params) throws Exception {
        PreparedStatement ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }

    /** Rows as the app's DatosSW reads them: [{"d0":"..","d1":".."}], every value a string, NULL as "". */
    static String filas(Connection db, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = prepara(db, sql, params); ResultSet rs = ps.executeQuery()) {
            return json(rs, false);
        }
    }

    /** Rows with the column labels as keys (configuracionPlaza, buscaAudioMensajes ...). */
    static String nombradas(Connection db, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = prepara(db, sql, params); ResultSet rs = ps.executeQuery()) {
            return json(rs, true);
        }
    }

    static String json(ResultSet rs, boolean conNombres) throws Exception {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder sb = new StringBuilder("[");
        while (rs.next()) {
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            for (int c = 1; c <= md.getColumnCount(); c++) {
                if (c > 1) sb.append(',');
                String v = rs.getString(c);
                sb.append(texto(conNombres ? md.getColumnLabel(c) : "d" + (c - 1))).append(':').append(texto(v == null ? "" : v));
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    /** One object with the given keys and values (all strings). */
    static String objeto(String... clavesValores) {
        StringBuilder sb = new StringBuilder("[{");
        for (int i = 0; i < clavesValores.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(texto(clavesValores[i])).append(':').append(texto(clavesValores[i + 1]));
        }
        return sb.append("}]").toString();
    }

    /** One DatosSW row built from values (a reply that is not a table row, e.g. [flag, message]). */
    static String objetoD(String... valores) {
        String[] kv = new String[valores.length * 2];
        for (int i = 0; i < valores.length; i++) {
            kv[2 * i] = "d" + i;
            kv[2 * i + 1] = valores[i];
        }
        return objeto(kv);
    }

    /** A JSON string literal. */
    static String texto(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    /** First column of the first row, null when there is none. */
    static String valor(Connection db, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = prepara(db, sql, params); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static int entero(Connection db, String sql, Object... params) throws Exception {
        String v = valor(db, sql, params);
        return v == null ? 0 : (int) Double.parseDouble(v);
    }

    static int ejecuta(Connection db, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = prepara(db, sql, params)) {
            return ps.executeUpdate();
        }
    }

    /** INSERT; the new auto-increment id. */
    static int inserta(Connection db, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = prepara(db, sql, params)) {
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    static int num(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Straight-line distance in metres. */
    static double metros(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** SQL expression for the same distance in km from (?, ?) to columns lat, lon. */
    static final String KM = "(6371 * 2 * ASIN(SQRT(POW(SIN(RADIANS(lat - ?) / 2), 2)"
            + " + COS(RADIANS(?)) * COS(RADIANS(lat)) * POW(SIN(RADIANS(lon - ?) / 2), 2))))";
}
