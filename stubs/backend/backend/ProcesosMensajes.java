// Stand-in for the app's servers (which can't be had here): messages, voice messages and the
// positions host's guardacordenada.
package backend;

import java.util.Map;

final class ProcesosMensajes {
    private ProcesosMensajes() {}

    static void registra(Map<String, Proceso> m) {
        // unread messages to the unit: id, date, time, central, text, type, preview, special service
        m.put("buscaMensajes", (p, db) -> Bd.filas(db, "SELECT id, fecha, hora, central, texto, st, preview, ds_especial"
                + " FROM call_messop WHERE un=? AND st<>1 AND origen=0 ORDER BY fecha, hora, id", p.get("unidad")));
        // 1 reply sent, 2 requested service accepted (now assigned), 3 rejected; 0 error
        m.put("chatea", (p, db) -> {
            String un = p.get("unidad"), especial = p.getOrDefault("especial", "0");
            int r = 1;
            if (!especial.equals("0")) {
                String ds = Bd.valor(db, "SELECT ds_especial FROM call_messop WHERE un=? AND st=45 AND origen=0"
                        + " AND ds_especial>0 ORDER BY id DESC LIMIT 1", un);
                if (ds == null) return "0";
                if (especial.equals("1")) {
                    String op = Bd.valor(db, "SELECT " + ProcesosInicio.OP_DE_UNIDAD, un, un);
                    if (ProcesosServicios.asigna(db, un, op, ds) != 1) return "0";
                    r = 2;
                } else {
                    r = 3;
                }
            }
            Bd.inserta(db, "INSERT INTO call_messop (un, fecha, hora, texto, st, central, origen) VALUES (?, CURDATE(), CURTIME(), ?, 1, ?, 1)",
                    un, p.getOrDefault("m", ""), Bd.num(p.get("central")));
            return "" + r;
        });
        // named keys; "servicio" carries the unit id
        m.put("buscaAudioMensajes", (p, db) -> Bd.nombradas(db,
                "SELECT id, ds, ruta FROM audio_chat WHERE un=? AND st<>2 ORDER BY id", p.get("servicio")));

        // positions host: no plaza, longitud before latitud, reply [{"cbx_res":..,"mensaje":..}]
        m.put("guardacordenada", (p, db) -> {
            String un = p.get("unidad");
            if (Bd.valor(db, "SELECT id FROM ata_un WHERE id=?", un) == null)
                return Bd.objeto("cbx_res", "CBX_ERROR", "mensaje", "Unidad desconocida " + un);
            Bd.inserta(db, "INSERT INTO gps (un, lat, lon, vel, ts) VALUES (?, ?, ?, ?, NOW())", un,
                    Bd.dbl(p.get("latitud")), Bd.dbl(p.get("longitud")), Bd.dbl(p.get("velocidad")));
            Bd.ejecuta(db, "UPDATE ata_un SET last_seen=NOW() WHERE id=?", un);
            return Bd.objeto("cbx_res", "CBX_OK", "mensaje", "Coordenada guardada");
        });
    }
}
