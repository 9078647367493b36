// Stand-in for the app's servers (which can't be had here): corporate route passengers
// ("kronos", desaforo/aforo).
package backend;

import java.util.Map;

final class ProcesosRuta {
    private ProcesosRuta() {}

    /** The five passenger tables, by source type 1..5. */
    static final String[] TABLAS = {"", "tele_ruta", "call_dses", "mesa_desaforo", "call_destino", "mesa_aforo"};

    /** All passengers with their source type as column tipo. */
    static final String PASAJEROS = "(SELECT 1 AS tipo, t.* FROM tele_ruta t UNION ALL SELECT 2, t.* FROM call_dses t"
            + " UNION ALL SELECT 3, t.* FROM mesa_desaforo t UNION ALL SELECT 4, t.* FROM call_destino t"
            + " UNION ALL SELECT 5, t.* FROM mesa_aforo t) p";

    static final String A_BORDO = " p.confirmado=1 AND (p.fesc IS NULL OR p.fesc='0000-00-00')";

    static void registra(Map<String, Proceso> m) {
        // manifest: name, t9 value, id, voucher confirmed, estado (2 closed), route, type, scheduled time reached
        m.put("tele_ruta", (p, db) -> Bd.filas(db, "SELECT p.nombre, p.valor_t9, p.id, p.vale, p.estado, p.ruta, p.tipo,"
                + " IF(NOW() >= TIMESTAMP(ds.fs, ds.hs) - INTERVAL 30 MINUTE, 1, 0) FROM " + PASAJEROS
                + " JOIN call_ds ds ON ds.id=p.ds WHERE p.ds=? ORDER BY p.tipo, p.orden, p.id", p.get("despacho")));
        m.put("verificaConfirmado", (p, db) -> {
            int t = Bd.num(p.get("tipo"));
            if (t < 1 || t > 5) return "[]";
            return Bd.filas(db, "SELECT confirmado FROM " + TABLAS[t] + " WHERE id=?", p.get("idkr"));
        });
        m.put("iniciaServicio", (p, db) -> "" + Bd.ejecuta(db, "UPDATE call_ds SET stat=11, fab=IFNULL(fab, CURDATE()),"
                + " hab=IFNULL(hab, CURTIME()) WHERE id=? AND stat IN (2,10,11)", p.get("servicio")));
        m.put("cuantosKronosCK", (p, db) -> "" + Bd.entero(db, "SELECT COUNT(*) FROM " + PASAJEROS
                + " WHERE p.ds=? AND p.confirmado=1", p.get("servicio")));
        m.put("resetKronosCK", (p, db) -> {
            String ds = p.get("servicio");
            for (int t = 1; t <= 5; t++) {
                Bd.ejecuta(db, "UPDATE " + TABLAS[t] + " SET confirmado=0, fcu='0000-00-00', hcu='00:00:00' WHERE ds=?", ds);
            }
            return "" + Bd.ejecuta(db, "UPDATE call_ds SET t9='', t92='', t93='', t94='', t95='', t96='', t97='', t98='', t99=''"
                    + " WHERE id=?", ds);
        });
        m.put("cierraRuta", (p, db) -> {
            int n = 0;
            for (int t = 1; t <= 5; t++) n += Bd.ejecuta(db, "UPDATE " + TABLAS[t] + " SET estado=2 WHERE ds=?", p.get("servicio"));
            return "" + Math.min(n, 1);
        });
        // pick-up route: name, time, project, kronos, lat, lon, references; in pick-up order
        m.put("pickups", (p, db) -> Bd.filas(db, "SELECT p.nombre, p.hora, p.proyecto, p.kronos, p.lat, p.lon, p.ref FROM "
                + PASAJEROS + " WHERE p.ds=? ORDER BY p.orden, p.hora, p.id", p.get("despacho")));
        // passengers still aboard: name, t9 value, id, type
        m.put("tele_restantes", (p, db) -> Bd.filas(db, "SELECT p.nombre, p.valor_t9, p.id, p.tipo FROM " + PASAJEROS
                + " WHERE p.ds=? AND" + A_BORDO + " ORDER BY p.tipo, p.id", p.get("despacho")));
        // the passenger being dropped: street in [0], colonia in [8]
        m.put("tele_ruta_actual", (p, db) -> Bd.filas(db, "SELECT p.calle, p.nombre, p.id, p.tipo, p.lat, p.lon, p.ref, p.hora,"
                + " p.colonia FROM " + PASAJEROS + " WHERE p.ds=? AND" + A_BORDO + " ORDER BY p.tipo, p.id LIMIT 1", p.get("despacho")));
    }
}
