// Stand-in for the app's servers (which can't be had here): history, support cases and the
// accident alert.
package backend;

import java.util.Map;

final class ProcesosHistorial {
    private ProcesosHistorial() {}

    static void registra(Map<String, Proceso> m) {
        // orders: id, amount, folio (= order id), date
        m.put("historial", (p, db) -> Bd.filas(db, "SELECT id, monto, id, fecha FROM orden WHERE op=? ORDER BY fecha DESC, id DESC",
                p.get("operador")));
        // services of an order: id, address, company, date, time, cost, ticket, payment, status (1/3/6), client, meter, PDF path
        m.put("serviciosOrden", (p, db) -> Bd.filas(db, "SELECT ds.id, ds.dir, IFNULL(ef.nombre, ''), ds.fs, ds.hs, ds.costo,"
                + " ds.ticket, IFNULL(fp.no, ''), od.tipo, ds.cliente, ds.nt, od.pdf FROM orden_ds od JOIN call_ds ds ON ds.id=od.ds"
                + " LEFT JOIN cbx_ef ef ON ef.idx=ds.em LEFT JOIN call_fp fp ON fp.id=ds.fp WHERE od.orden=? ORDER BY ds.fs, ds.hs",
                p.get("orden")));
        m.put("obtenSoportes", (p, db) -> Bd.filas(db, "SELECT ds, fecha, hora, ticket, folio FROM soporte WHERE op=?"
                + " ORDER BY fecha DESC, hora DESC", p.get("operador")));
        m.put("aa", (p, db) -> "" + Math.min(1, Bd.inserta(db, "INSERT INTO alerta (un, mensaje, lat, lon, tipou, ts)"
                + " VALUES (?, ?, ?, ?, ?, NOW())", p.get("unidad"), p.get("mensaje"), Bd.dbl(p.get("latitud")),
                Bd.dbl(p.get("longitud")), Bd.num(p.get("tipou")))));
    }
}
