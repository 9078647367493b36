// Stand-in for the app's servers (which can't be had here): in service -- stops ("escalas"),
// resume, trip end, and the close/charge procesos of the close screen.
package backend;

import java.sql.Connection;
import java.util.Map;

final class ProcesosEnServicio {
    private ProcesosEnServicio() {}

    /** escala (and escala + fin=1): 1 ok, -1 nd is not the current stop, -2 no km cost for the company, -5 before the service time. */
    static int escala(Map<String, String> p, Connection db) throws Exception {
        String ds = p.get("ds");
        int nd = Bd.num(p.get("nd"));
        boolean fin = "1".equals(p.get("fin"));
        if (Bd.valor(db, "SELECT id FROM call_ds WHERE id=?", ds) == null
                || nd != Bd.entero(db, "SELECT COUNT(*) FROM call_esca WHERE ds=?", ds)) return -1;
        String costoKm = Bd.valor(db, "SELECT ef.costo_km FROM call_ds ds JOIN cbx_ef ef ON ef.idx=ds.em WHERE ds.id=?", ds);
        if (costoKm == null) return -2;
        if (fin && Bd.valor(db, "SELECT id FROM call_ds WHERE id=? AND NOW() < TIMESTAMP(fs, hs)", ds) != null) return -5;
        double k = Bd.dbl(p.get("K")), kLocal = Bd.dbl(p.get("KLocal"));
        double costo = Math.round((k > 0 ? k : kLocal) * Bd.dbl(costoKm) * 100) / 100.0;
        String origen = "SELECT coltext, deltext FROM call_esca WHERE ds=? AND escala=?"
                + " UNION ALL SELECT colonia, delegacion FROM call_ds WHERE id=? LIMIT 1";
        Bd.inserta(db, "INSERT INTO call_esca (ds, escala, stat, fr, hr, lat, lon, col, del, coltext, deltext, km_google,"
                + " km_local, tarifa, costo, tt3, col_origen, del_origen) SELECT ?, ?, ?, CURDATE(), CURTIME(), ?, ?, ?, ?, ?, ?, ?,"
                + " ?, ?, ?, (SELECT ef.tt3 FROM call_ds ds JOIN cbx_ef ef ON ef.idx=ds.em WHERE ds.id=?), o.coltext, o.deltext"
                + " FROM (" + origen + ") o",
                ds, nd + 1, fin ? 3 : 1, Bd.dbl(p.get("lat")), Bd.dbl(p.get("lon")), p.get("col"), p.get("del"),
                p.getOrDefault("coltext", ""), p.getOrDefault("deltext", ""), k, kLocal, Bd.dbl(costoKm), costo, ds, ds, nd, ds);
        Bd.inserta(db, "INSERT INTO call_eskm (ds, escala, lat, lon) VALUES (?, ?, ?, ?)", ds, nd + 1,
                Bd.dbl(p.get("lat")), Bd.dbl(p.get("lon")));
        if (fin) Bd.ejecuta(db, "UPDATE call_ds SET fin=1, stat=10, fc=CURDATE(), hc=CURTIME(),"
                + " costo=(SELECT SUM(costo) FROM call_esca WHERE ds=?) WHERE id=?", ds, ds);
        else Bd.ejecuta(db, "UPDATE call_ds SET stat=21 WHERE id=?", ds);
        return 1;
    }

    static void registra(Map<String, Proceso> m) {
        m.put("NE", (p, db) -> "" + Bd.entero(db, "SELECT COUNT(*) FROM call_esca WHERE ds=?", p.get("despacho")));
        m.put("escala", (p, db) -> "" + escala(p, db));
        m.put("comentaEscala", (p, db) -> "" + Bd.ejecuta(db, "UPDATE call_esca SET comentario=? WHERE ds=? AND escala=?",
                p.get("comentario"), p.get("servicio"), p.get("nescala")));
        m.put("borraescala", (p, db) -> {
            String ds = p.get("ds");
            int ne = Bd.entero(db, "SELECT COUNT(*) FROM call_esca WHERE ds=?", ds);
            Bd.ejecuta(db, "DELETE FROM call_esca WHERE ds=? AND escala=?", ds, ne);
            Bd.ejecuta(db, "DELETE FROM call_eskm WHERE ds=? AND escala=?", ds, ne);
            return "" + Bd.ejecuta(db, "UPDATE call_ds SET stat=11 WHERE id=? AND stat=21", ds);
        });
        // the passenger who got off at the last stop comes back aboard
        m.put("regresaPasajero", (p, db) -> {
            int n = 0;
            for (String t : ProcesosRuta.TABLAS) {
                if (!t.isEmpty()) n += Bd.ejecuta(db, "UPDATE " + t + " SET fesc=NULL, hesc=NULL, cov=0 WHERE ds=?"
                        + " AND fesc IS NOT NULL AND fesc<>'0000-00-00' ORDER BY fesc DESC, hesc DESC, id DESC LIMIT 1", p.get("ds"));
            }
            return "" + n;
        });
        m.put("reanuda", (p, db) -> {
            String ds = p.get("despacho");
            int n = Bd.ejecuta(db, "UPDATE call_esca SET stat=2, fre=CURDATE(), hre=CURTIME(),"
                    + " dur=TIMESTAMPDIFF(MINUTE, TIMESTAMP(fr, hr), NOW()) WHERE ds=? AND stat=1 ORDER BY id DESC LIMIT 1", ds);
            if (n == 0) return "0";
            Bd.ejecuta(db, "UPDATE call_ds SET stat=11 WHERE id=?", ds);
            return "1";
        });
        m.put("recalculaTiempoEscala", (p, db) -> "" + Bd.ejecuta(db, "UPDATE call_esca SET fr=?, hr=?,"
                + " dur=IF(fre IS NULL, dur, TIMESTAMPDIFF(MINUTE, TIMESTAMP(?, ?), TIMESTAMP(fre, hre))) WHERE ds=? AND escala=?",
                p.get("fr"), p.get("hr"), p.get("fr"), p.get("hr"), p.get("ds"), p.get("escala")));
        m.put("testAforoGenerico", (p, db) -> "" + Bd.entero(db,
                "SELECT ef.aforo_generico FROM call_ds ds JOIN cbx_ef ef ON ef.idx=ds.em WHERE ds.id=?", p.get("servicio")));
        m.put("cambiaBotonGenerico", (p, db) -> "" + Bd.entero(db,
                "SELECT ef.cambia_boton FROM call_ds ds JOIN cbx_ef ef ON ef.idx=ds.em WHERE ds.id=?", p.get("servicio")));
        m.put("obtenfp", (p, db) -> "" + Bd.entero(db, "SELECT fp FROM call_ds WHERE id=?", p.get("servicio")));
        // current destination: the next passenger still aboard, else the service's destination
        m.put("obtenDireccionActual", (p, db) -> Bd.filas(db, "SELECT calle, colonia, lat, lon FROM " + ProcesosRuta.PASAJEROS
                + " WHERE p.ds=? AND p.confirmado=1 AND (p.fesc IS NULL OR p.fesc='0000-00-00')"
                + " UNION ALL SELECT dest_txt, '', dest_lat, dest_lon FROM call_ds WHERE id=? LIMIT 1",
                p.get("despacho"), p.get("despacho")));
        m.put("datosPortal", (p, db) -> Bd.filas(db, "SELECT id, texto, r, g, b FROM portal WHERE ds=? ORDER BY id", p.get("despacho")));
        m.put("obtenDatosLv10", (p, db) -> Bd.filas(db, "SELECT id, nombre FROM lv10 WHERE ds=? ORDER BY id", p.get("despacho")));
        m.put("setlv10", (p, db) -> Bd.objetoD("" + Bd.ejecuta(db, "UPDATE lv10 SET elegido=1 WHERE id=? AND ds=?",
                p.get("id"), p.get("despacho"))));

        // close with amounts, offline trace, incidents, client rating
        m.put("confirmaFin", (p, db) -> "" + Bd.ejecuta(db, "UPDATE call_ds SET stat=8, fin=2, nt=?, fp=IF(?>0, ?, fp),"
                + " costo=IF(?>0, ?, costo) WHERE id=? AND stat IN " + ProcesosServicios.ASIGNADOS,
                p.getOrDefault("nntt", ""), Bd.num(p.get("fp")), Bd.num(p.get("fp")),
                Bd.dbl(p.get("impotax")), Bd.dbl(p.get("impotax")), p.get("id")));
        m.put("sincroniza", (p, db) -> {
            for (int i = 0; p.containsKey("la" + i); i++) {
                Bd.inserta(db, "INSERT INTO traza (ds, lat, lon, fecha, hora, escala) VALUES (?, ?, ?, ?, ?, ?)", p.get("ds" + i),
                        Bd.dbl(p.get("la" + i)), Bd.dbl(p.get("lo" + i)), p.get("fe" + i), p.get("ho" + i), Bd.num(p.get("es" + i)));
            }
            return "1";
        });
        m.put("guardaIncidencia", (p, db) -> "" + Math.min(1, Bd.inserta(db,
                "INSERT INTO incidencia (ds, incidencia, resultado) VALUES (?, ?, ?)", p.get("despacho"), p.get("incidencia"), p.get("resultado"))));
        m.put("calificacliente", (p, db) -> "" + Bd.ejecuta(db, "UPDATE call_ds SET calificacion=? WHERE id=?",
                Bd.num(p.get("calificacion")), p.get("servicio")));
        // card payments go to a billing service that is not here: always declined
        m.put("intentaPagarTarjeta", (p, db) -> Bd.objetoD("0", "Pago con tarjeta rechazado."));
    }
}
