// Stand-in for the app's servers (which can't be had here): membership, plazas and promotion
// codes of the registration screens.
package backend;

import java.util.Map;

final class ProcesosRegistro {
    private ProcesosRegistro() {}

    static void registra(Map<String, Proceso> m) {
        m.put("validaMembresia", (p, db) -> "" + Bd.entero(db, "SELECT id FROM membresia WHERE codigo=? AND placa=?",
                p.get("membresia"), p.get("placa")));
        m.put("getPlazaMem", (p, db) -> "" + Bd.entero(db, "SELECT plaza FROM membresia WHERE id=?", p.get("membresia")));
        m.put("unaplaza", (p, db) -> Bd.filas(db, "SELECT id, nombre FROM plaza WHERE id=?", p.get("plazaid")));
        m.put("plazas", (p, db) -> Bd.filas(db, "SELECT id, nombre FROM plaza ORDER BY id"));
        // promotion codes: code, plaza, id, validado
        m.put("nextCod", (p, db) -> Bd.filas(db, "SELECT codigo, plaza, id, validado FROM codigo_promo WHERE plaza=? AND ac=1"
                + " AND recomendado=0 AND op IS NULL ORDER BY id LIMIT 1", p.get("plaza")));
        m.put("nextCodRecomendado", (p, db) -> Bd.filas(db, "SELECT codigo, plaza, id, validado FROM codigo_promo WHERE plaza=?"
                + " AND ac=1 AND recomendado=1 AND op IS NULL ORDER BY id LIMIT 1", p.get("plaza")));
        m.put("getCod", (p, db) -> Bd.filas(db, "SELECT codigo, plaza, id, validado FROM codigo_promo WHERE op=? ORDER BY id LIMIT 1",
                p.get("id")));
        // confirmaDireccion (through cbx.CBXConeccion): [{"cbx_res":..,"mensaje":..,"direccion":..}]
        m.put("cargaPerfil", (p, db) -> {
            String dir = Bd.valor(db, "SELECT direccion FROM sih_op WHERE id=?", p.get("usuario"));
            return dir == null ? Bd.objeto("cbx_res", "CBX_ERROR", "mensaje", "Operador no encontrado", "direccion", "")
                    : Bd.objeto("cbx_res", "CBX_OK", "mensaje", "", "direccion", dir);
        });
        m.put("guardaCoordenadastemporales", (p, db) -> {
            if (Bd.valor(db, "SELECT id FROM sih_op WHERE id=?", p.get("usuario")) == null)
                return Bd.objeto("cbx_res", "CBX_ERROR", "mensaje", "Operador no encontrado");
            Bd.inserta(db, "INSERT INTO coordenada_temporal (op, lat, lon, direccion, fecha) VALUES (?, ?, ?, ?, NOW())",
                    p.get("usuario"), Bd.dbl(p.get("latitud")), Bd.dbl(p.get("longitud")), p.get("direccion"));
            return Bd.objeto("cbx_res", "CBX_OK", "mensaje", "Coordenadas guardadas");
        });
        // a sales folio not yet used (its code not yet given): folio, plaza
        m.put("validafolio", (p, db) -> Bd.filas(db, "SELECT f.folio, f.plaza FROM folio_venta f JOIN codigo_promo c ON c.id=f.codigo"
                + " WHERE f.folio=? AND c.op IS NULL", p.get("folio")));
        m.put("codpromo", (p, db) -> Bd.filas(db, "SELECT codigo, id FROM codigo_promo WHERE ac=1 AND op IS NULL ORDER BY id"));
    }
}
