// Stand-in for the app's servers (which can't be had here): street hail / taxi rank ("bahía").
package backend;

import java.sql.Connection;
import java.util.Map;

final class ProcesosBahia {
    private ProcesosBahia() {}

    /** New service id, -1 ticket exists, -2 two services already, -3 occupant names missing, -4 company not active. */
    static int guardaBahia(Map<String, String> p, Connection db) throws Exception {
        String un = p.get("unidad"), em = p.get("em"), nt = p.getOrDefault("nt", "");
        if (Bd.valor(db, "SELECT idx FROM cbx_ef WHERE idx=? AND bahia=1", em) == null) return -4;
        if (!nt.isEmpty() && Bd.valor(db, "SELECT id FROM call_ds WHERE em=? AND ticket=?", em, nt) != null) return -1;
        if (Bd.entero(db, "SELECT COUNT(*) FROM call_ds WHERE un=? AND stat IN " + ProcesosServicios.ASIGNADOS, un) >= 2) return -2;
        int noc = Math.max(1, Math.min(4, Bd.num(p.get("noc"))));
        if (!em.equals("128")) {
            for (int i = 1; i <= noc; i++) if (p.getOrDefault("ocu" + i, "").trim().isEmpty()) return -3;
        }
        String op = Bd.valor(db, "SELECT " + ProcesosInicio.OP_DE_UNIDAD, un, un);
        int ds = Bd.inserta(db, "INSERT INTO call_ds (un, op, plaza, em, fp, stat, fs, hs, fab, hab, dir, colonia, delegacion,"
                + " cliente, lat, lon, oba, t9, t92, t93, t94, ticket, ticket_fecha) VALUES (?, ?, ?, ?, ?, 11, CURDATE(), CURTIME(),"
                + " CURDATE(), CURTIME(), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                un, op == null ? 0 : Bd.num(op), Bd.num(p.get("plaza")), em, Bd.num(p.get("fp")),
                p.getOrDefault("coloniagoogle", ""), p.getOrDefault("coloniagoogle", ""), p.getOrDefault("delegaciongoogle", ""),
                p.getOrDefault("ocu1", ""), Bd.dbl(p.get("lat")), Bd.dbl(p.get("lon")), noc, p.getOrDefault("ocu1", ""),
                p.getOrDefault("ocu2", ""), p.getOrDefault("ocu3", ""), p.getOrDefault("ocu4", ""), nt, p.getOrDefault("fs", ""));
        for (int i = 0; p.containsKey("ida" + i); i++) {
            Bd.inserta(db, "INSERT INTO call_ds_campo (ds, campo_id, valor) VALUES (?, ?, ?)", ds, Bd.num(p.get("ida" + i)), p.get("a" + i));
        }
        return ds;
    }

    static void registra(Map<String, Proceso> m) {
        m.put("empresasBahia", (p, db) -> Bd.filas(db, "SELECT idx, nombre FROM cbx_ef WHERE bahia=1 ORDER BY nombre"));
        m.put("adicionalesEmpresa", (p, db) -> Bd.filas(db, "SELECT etiqueta, id FROM cbx_ef_campo WHERE idx=? ORDER BY id",
                p.get("empresa")));
        m.put("obtenTicket", (p, db) -> Bd.filas(db, "SELECT ticket FROM bahia_ticket WHERE idx=? ORDER BY id DESC LIMIT 1",
                p.get("empresa")));
        m.put("guardaBahia", (p, db) -> "" + guardaBahia(p, db));
    }
}
