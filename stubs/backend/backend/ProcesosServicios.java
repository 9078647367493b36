// Stand-in for the app's servers (which can't be had here): finding, taking and going to a
// service.
package backend;

import java.sql.Connection;
import java.util.Map;

final class ProcesosServicios {
    private ProcesosServicios() {}

    /** Statuses of the services a unit holds (assigned, at pickup, aboard, AMEX, at a stop). */
    static final String ASIGNADOS = "(2,10,11,20,21)";

    /** obtenservicios layout (18 columns); ? = device lat, lat, lon for the distance in km. */
    static final String SERVICIOS = "SELECT ds.id, ds.dir, ds.colonia, ds.fs, ds.hs, ds.delegacion, ds.lat, ds.lon, ds.cliente,"
            + " DATE_FORMAT(TIMESTAMP(ds.fs, ds.hs), '%d/%m %H:%i'), IFNULL(ef.nombre, ''), ds.em, ds.fp, ds.gcno, ds.sip,"
            + " ds.calle, ds.piu, ROUND(" + Bd.KM.replace("lat", "ds.lat").replace("lon", "ds.lon")
            + ", 2) FROM call_ds ds LEFT JOIN cbx_ef ef ON ef.idx=ds.em";

    static String misasignados(Connection db, String unidad) throws Exception {
        StringBuilder aforo = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            aforo.append(", IFNULL((SELECT a.nombre FROM mesa_aforo a WHERE a.ds=ds.id ORDER BY a.id LIMIT ").append(i).append(",1), '')")
                 .append(", IFNULL((SELECT CONCAT(a.calle, ' ', a.colonia) FROM mesa_aforo a WHERE a.ds=ds.id ORDER BY a.id LIMIT ")
                 .append(i).append(",1), '')");
        }
        return Bd.filas(db, "SELECT ds.id, ds.dir, ds.gcno, ds.fs, ds.hs, ds.sete, ds.lat, ds.lon, ds.sip, ds.colonia, ds.calle,"
                + " ds.delegacion, ds.cliente, ds.ref, IFNULL(ef.nombre, ''), ds.stat, ds.npt, ds.piu, ds.fin, ds.fs, ds.hs,"
                + " IFNULL(fp.no, ''), ds.otk, ds.nt, ds.fp, (SELECT COUNT(*) FROM mesa_aforo a WHERE a.ds=ds.id)" + aforo
                + ", ds.aforo34, ds.dest_lat, ds.dest_lon, ds.dest_txt"
                + " FROM call_ds ds LEFT JOIN cbx_ef ef ON ef.idx=ds.em LEFT JOIN call_fp fp ON fp.id=ds.fp"
                + " WHERE ds.un=? AND ds.stat IN " + ASIGNADOS + " ORDER BY ds.fs, ds.hs, ds.id", unidad);
    }

    /** Takes service ds for the unit: 1 ok, 0 taken by another, -2 another within 1 h, -3 more than 60 days ahead. */
    static int asigna(Connection db, String unidad, String operador, String ds) throws Exception {
        if (Bd.valor(db, "SELECT id FROM call_ds WHERE id=? AND stat=1 AND un=0", ds) == null) return 0;
        if (Bd.valor(db, "SELECT id FROM call_ds WHERE id=? AND fs > DATE_ADD(CURDATE(), INTERVAL 60 DAY)", ds) != null) return -3;
        if (Bd.valor(db, "SELECT o.id FROM call_ds o, call_ds n WHERE n.id=? AND o.un=? AND o.stat IN " + ASIGNADOS
                + " AND ABS(TIMESTAMPDIFF(MINUTE, TIMESTAMP(o.fs, o.hs), TIMESTAMP(n.fs, n.hs))) < 60 LIMIT 1", ds, unidad) != null) return -2;
        return Bd.ejecuta(db, "UPDATE call_ds SET un=?, op=?, stat=2 WHERE id=? AND stat=1 AND un=0", unidad, operador, ds);
    }

    static void registra(Map<String, Proceso> m) {
        m.put("obtenservicios", (p, db) -> {
            double lat = Bd.dbl(p.get("latitud")), lon = Bd.dbl(p.get("longitud"));
            return Bd.filas(db, SERVICIOS + " WHERE ds.stat=1 AND ds.un=0 AND ds.fs>=CURDATE() ORDER BY 18, ds.fs, ds.hs LIMIT 50",
                    lat, lat, lon);
        });
        m.put("infoServicioEspecial", (p, db) -> {
            double lat = Bd.dbl(Bd.valor(db, "SELECT lat FROM call_ds WHERE id=?", p.get("id")) + "");
            double lon = Bd.dbl(Bd.valor(db, "SELECT lon FROM call_ds WHERE id=?", p.get("id")) + "");
            return Bd.filas(db, SERVICIOS + " WHERE ds.id=?", lat, lat, lon, p.get("id"));
        });
        m.put("quiereAbusar", (p, db) -> Bd.valor(db, "SELECT id FROM call_ds WHERE un=? AND stat IN " + ASIGNADOS + " LIMIT 1",
                p.get("unidad")) == null ? "0" : "1");
        m.put("abuso", (p, db) -> "" + Bd.entero(db, "SELECT abuso FROM sih_op WHERE id=?", p.get("operador")));
        m.put("asignaservicio", (p, db) -> "" + asigna(db, p.get("unidad"), p.get("operador"), p.get("despacho")));
        m.put("misasignados", (p, db) -> misasignados(db, p.get("unidad")));
        m.put("preAsignadosTeletech", (p, db) -> Bd.filas(db,
                "SELECT ds, calle, colonia, linea1, linea2, linea3 FROM preasignado WHERE un=? ORDER BY id", p.get("unidad")));
        m.put("obtenAdicionalesds", (p, db) -> Bd.filas(db, "SELECT ds.id, ds.xhora, IFNULL(ef.tct, 0), ds.fp, ds.ruta, ds.nds,"
                + " IFNULL(ef.tt3, 0), ds.oba FROM call_ds ds LEFT JOIN cbx_ef ef ON ef.idx=ds.em WHERE ds.id=?", p.get("servicio")));
        m.put("misescalas", (p, db) -> Bd.filas(db, "SELECT col_origen, coltext, del_origen, deltext, km_google, tarifa, costo,"
                + " dur, tt3 FROM call_esca WHERE ds=? ORDER BY escala", p.get("despacho")));
        // services started and not yet closed (assigned ones not yet at the pickup do not block)
        m.put("abierto", (p, db) -> "" + Bd.entero(db, "SELECT COUNT(*) FROM call_ds WHERE un=? AND (stat IN (10,11,20,21)"
                + " OR (stat IN " + ASIGNADOS + " AND fin=1))", p.get("unidad")));
        m.put("tienesitio", (p, db) -> "" + Bd.entero(db, "SELECT sitio FROM ata_un WHERE id=?", p.get("unidad")));

        // going to the pickup
        m.put("datosOperacion", (p, db) -> Bd.filas(db, "SELECT ef.nombre, ef.peaje, ef.esta, ef.vale, ef.folio, ef.saldo,"
                + " ef.camioneta, ef.noempleado, ef.ccostos, ef.departamento, ef.extension, ef.cierre"
                + " FROM call_ds ds JOIN cbx_ef ef ON ef.idx=ds.em WHERE ds.id=?", p.get("despacho")));
        m.put("obtenNumero", (p, db) -> Bd.filas(db, "SELECT telefono FROM call_ds WHERE id=?", p.get("servicio")));
        // [ok, message, action]: the company's no-show policy (0 cancel, 1 charge, 2 AMEX, 3 close cancelled)
        m.put("cierraSinCliente", (p, db) -> {
            String pol = Bd.valor(db, "SELECT ef.politica_nsc FROM call_ds ds JOIN cbx_ef ef ON ef.idx=ds.em"
                    + " WHERE ds.id=? AND ds.stat IN (2,10)", p.get("despacho"));
            if (pol == null) return Bd.objetoD("0", "El servicio no está asignado ni en domicilio.", "");
            String[] msg = {"El servicio se cancela.", "Se cobrará el servicio en falso.", "Se envía a AMEX.", "El servicio se cierra cancelado."};
            return Bd.objetoD("1", msg[Bd.num(pol) & 3], pol);
        });
        m.put("cancela", (p, db) -> "" + Bd.ejecuta(db, "UPDATE call_ds SET stat=7, causa=? WHERE id=?", p.get("causa"), p.get("servicio")));
        m.put("cierraCancela", (p, db) -> Bd.objetoD("" + Bd.ejecuta(db,
                "UPDATE call_ds SET stat=8, causa='Cerrado sin cliente', fc=CURDATE(), hc=CURTIME() WHERE id=?", p.get("despacho"))));
        m.put("costoServicio", (p, db) -> Bd.filas(db, "SELECT costo FROM call_ds WHERE id=?", p.get("id")));
        // reprog: 0 none, 1 rescheduled awaiting the driver, 2 accepted, 3 rejected (service released)
        m.put("reprogramado", (p, db) -> {
            String ds = p.get("despacho");
            String r = Bd.valor(db, "SELECT reprog FROM call_ds WHERE id=?", ds);
            if (r == null) return "[]";
            switch (p.getOrDefault("acepto", "0")) {
                case "1":
                    Bd.ejecuta(db, "UPDATE call_ds SET reprog=2 WHERE id=?", ds);
                    return Bd.objetoD("1", "Reprogramación aceptada.");
                case "2":
                    Bd.ejecuta(db, "UPDATE call_ds SET reprog=3, un=0, op=0, stat=1 WHERE id=?", ds);
                    return Bd.objetoD("1", "Rechazaste la reprogramación, el servicio se liberó.");
                default:
                    return r.equals("1") ? Bd.objetoD("0", "El servicio fue reprogramado.") : Bd.objetoD("1", "");
            }
        });
        // 1 ok, -1 more than 30 minutes before the service time
        m.put("domicilio", (p, db) -> {
            String ds = p.get("servicio");
            if (Bd.valor(db, "SELECT id FROM call_ds WHERE id=? AND NOW() < TIMESTAMP(fs, hs) - INTERVAL 30 MINUTE", ds) != null) return "-1";
            return "" + Bd.ejecuta(db, "UPDATE call_ds SET stat=10, fl=CURDATE(), hl=CURTIME(),"
                    + " hla=SUBTIME(CURTIME(), (SELECT minutos FROM call_restam WHERE id=1)) WHERE id=? AND un=? AND stat IN (2,10)",
                    ds, p.get("unidad"));
        });
        m.put("abordo", (p, db) -> {
            String ds = p.get("servicio");
            Bd.ejecuta(db, "UPDATE call_ds SET stat=11, fab=CURDATE(), hab=CURTIME() WHERE id=? AND stat IN (2,10)", ds);
            return Bd.valor(db, "SELECT id FROM call_ds WHERE id=? AND stat IN (11,21)", ds) == null ? "0" : "1";
        });
        m.put("cambiaPantalla", (p, db) -> {
            String st = Bd.valor(db, "SELECT stat FROM call_ds WHERE un=? AND stat IN " + ASIGNADOS
                    + " ORDER BY fs, hs, id LIMIT 1", p.get("unidad"));
            return "11".equals(st) || "21".equals(st) ? "1" : "0";
        });
    }
}
