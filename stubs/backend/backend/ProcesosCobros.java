// Stand-in for the app's servers (which can't be had here): the operator's profile
// (FragmentPerfil) and the services pending collection with their payment orders
// (FragmentPendientesCobrar).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ProcesosCobros {
    private ProcesosCobros() {}

    /** Finished services of the unit and operator that no order holds. */
    static final String PENDIENTES = " FROM call_ds ds WHERE ds.un=? AND ds.op=? AND ds.stat=8"
            + " AND NOT EXISTS (SELECT 1 FROM orden_ds od WHERE od.ds=ds.id)";

    static void registra(Map<String, Proceso> m) {
        // operator, name, login (plate or employee), unit, address
        m.put("datosPerfilOperador", (p, db) -> Bd.filas(db, "SELECT op.id, op.nombre, IFNULL(op.uip, IFNULL(op.empleado, '')),"
                + " IFNULL(un.etiqueta, op.uni), op.direccion FROM sih_op op LEFT JOIN ata_un un ON un.id=op.uni WHERE op.id=?",
                p.get("operador")));
        // service, date, time, amount
        m.put("pendientes", (p, db) -> Bd.filas(db, "SELECT ds.id, ds.fs, ds.hs, ds.costo" + PENDIENTES + " ORDER BY ds.fs, ds.hs",
                p.get("unidad"), p.get("operador")));
        m.put("sucursales", (p, db) -> Bd.filas(db, "SELECT id, nombre FROM sucursal ORDER BY id"));
        // the new order's id; 0 when the branch is unknown or none of the services is pending
        m.put("generaOrden", (p, db) -> {
            if (Bd.valor(db, "SELECT id FROM sucursal WHERE id=?", p.get("sucursal")) == null) return "0";
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < Bd.num(p.get("cids")); i++) {
                if (Bd.valor(db, "SELECT ds.id" + PENDIENTES + " AND ds.id=?", p.get("unidad"), p.get("operador"), p.get("id" + i)) != null)
                    ids.add(p.get("id" + i));
            }
            if (ids.isEmpty()) return "0";
            int orden = Bd.entero(db, "SELECT IFNULL(MAX(id), 9000) + 1 FROM orden");
            Bd.ejecuta(db, "INSERT INTO orden (id, op, un, monto, fecha, sucursal) VALUES (?, ?, ?, 0, CURDATE(), ?)",
                    orden, p.get("operador"), p.get("unidad"), p.get("sucursal"));
            for (String ds : ids)
                Bd.ejecuta(db, "INSERT INTO orden_ds (orden, ds, tipo) SELECT ?, id, IF(fp=3, 3, 1) FROM call_ds WHERE id=?", orden, ds);
            Bd.ejecuta(db, "UPDATE orden SET monto=(SELECT SUM(ds.costo) FROM orden_ds od JOIN call_ds ds ON ds.id=od.ds"
                    + " WHERE od.orden=?) WHERE id=?", orden, orden);
            return "" + orden;
        });
        // order, date, amount, branch, its services
        m.put("datosOrden", (p, db) -> Bd.filas(db, "SELECT o.id, o.fecha, o.monto, IFNULL(s.nombre, ''),"
                + " (SELECT GROUP_CONCAT(od.ds ORDER BY od.ds SEPARATOR ', ') FROM orden_ds od WHERE od.orden=o.id)"
                + " FROM orden o LEFT JOIN sucursal s ON s.id=o.sucursal WHERE o.id=?", p.get("orden")));
    }
}
