// Stand-in for the app's servers (which can't be had here): start-up, plaza and login procesos.
package backend;

import java.util.Map;

final class ProcesosInicio {
    private ProcesosInicio() {}

    /** The operator driving a unit: the one logged in (electric fleet) or the one it belongs to. */
    static final String OP_DE_UNIDAD = "COALESCE((SELECT operador_actual FROM ata_un WHERE id=?),"
            + " (SELECT id FROM sih_op WHERE uni=? ORDER BY id LIMIT 1))";

    static void registra(Map<String, Proceso> m) {
        m.put("geoUbicacion", (p, db) -> "" + Bd.entero(db,
                "SELECT id FROM plaza WHERE ? BETWEEN lat_min AND lat_max AND ? BETWEEN lon_min AND lon_max ORDER BY id LIMIT 1",
                Bd.dbl(p.get("lat")), Bd.dbl(p.get("lon"))));
        m.put("configuracionPlaza", (p, db) -> Bd.nombradas(db, "SELECT ue, uc FROM plaza WHERE id=?", p.get("plaza")));
        m.put("infoRelevante", (p, db) -> Bd.filas(db,
                "SELECT ?, IFNULL((SELECT nombre FROM plaza WHERE id=?), ''), DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s')",
                p.get("plaza"), p.get("plaza")));

        m.put("iniciaSesion", (p, db) -> {
            String op = Bd.valor(db, "SELECT id FROM sih_op WHERE empleado=? AND pip=SHA1(?) AND tipo=1",
                    p.get("usuario"), p.get("pass"));
            String un = p.getOrDefault("unidad", "0");
            if (op == null) return Bd.objetoD("0", "", "0", "", "1", "0", "No existen coincidencias para el empleado y contraseña.");
            String libre = Bd.valor(db, "SELECT id FROM ata_un WHERE id=? AND tipo=1 AND (operador_actual IS NULL OR operador_actual=?)", un, op);
            if (libre == null) return Bd.objetoD(op, "", un, "", "1", "0", "La unidad no está disponible, elige otra.");
            Bd.ejecuta(db, "UPDATE ata_un SET operador_actual=NULL WHERE operador_actual=?", op);
            Bd.ejecuta(db, "UPDATE ata_un SET operador_actual=? WHERE id=?", op, un);
            Bd.ejecuta(db, "UPDATE sih_op SET uni=? WHERE id=?", un, op);
            Bd.inserta(db, "INSERT INTO bitacora (op, un, texto, fecha) VALUES (?, ?, ?, NOW())", op, un, p.get("bitacora"));
            return Bd.filas(db, "SELECT o.id, o.aip, u.id, u.stat, u.pvcc, '1', 'Login correcto'"
                    + " FROM sih_op o JOIN ata_un u ON u.id=? WHERE o.id=?", un, op);
        });
        m.put("udisE", (p, db) -> Bd.filas(db, "SELECT id, etiqueta FROM ata_un WHERE tipo=1 AND (operador_actual IS NULL"
                + " OR operador_actual=(SELECT id FROM sih_op WHERE empleado=? AND tipo=1 LIMIT 1)) ORDER BY id", p.get("empleado")));
        m.put("hazdeuda", (p, db) -> "" + Bd.inserta(db, "INSERT INTO deuda (op, tuni, fecha) VALUES (?, ?, NOW())",
                p.get("operador"), p.get("tuni")));
        m.put("tl", (p, db) -> "" + Bd.ejecuta(db, "UPDATE ata_un SET tl_fecha=CURDATE() WHERE id=?", p.get("unidad")));
        m.put("liberaElectrica", (p, db) -> "" + Bd.ejecuta(db,
                "UPDATE ata_un SET operador_actual=NULL WHERE id=? AND tipo=1", p.get("unidad")));

        // t3 = off duty: tienet3 2 when off; t3 1 already off, 2 now off; rt3 2 was not off, 1 back on
        m.put("tienet3", (p, db) -> Bd.entero(db, "SELECT t3 FROM ata_un WHERE id=?", p.get("unidad")) == 1 ? "2" : "1");
        m.put("t3", (p, db) -> {
            String t3 = Bd.valor(db, "SELECT t3 FROM ata_un WHERE id=?", p.get("unidad"));
            if (t3 == null) return "3";
            if (t3.equals("1")) return "1";
            Bd.ejecuta(db, "UPDATE ata_un SET t3=1 WHERE id=?", p.get("unidad"));
            return "2";
        });
        m.put("rt3", (p, db) -> {
            String t3 = Bd.valor(db, "SELECT t3 FROM ata_un WHERE id=?", p.get("unidad"));
            if (t3 == null) return "3";
            if (t3.equals("0")) return "2";
            Bd.ejecuta(db, "UPDATE ata_un SET t3=0 WHERE id=?", p.get("unidad"));
            return "1";
        });

        // the same two values as the app's SQL S3
        m.put("vigenciaSeguro", (p, db) -> Bd.filas(db, "SELECT u.vseguro, (SELECT f.nfc FROM app_nuevo_op_ftS f"
                + " WHERE f.op=" + OP_DE_UNIDAD + " AND f.nfc=0 LIMIT 1) FROM ata_un u WHERE u.vseguro!='0000-00-00' AND u.id=?",
                p.get("unidad"), p.get("unidad"), p.get("unidad")));
        m.put("actualizaToken", (p, db) -> "" + Bd.ejecuta(db, "UPDATE sih_op SET token=? WHERE id=?", p.get("token"), p.get("operador")));
        m.put("setMyStatus", (p, db) -> {
            Bd.ejecuta(db, "UPDATE ata_un SET last_seen=NOW() WHERE id=?", p.get("unidad"));
            return Bd.filas(db, "SELECT id, stat, t3 FROM ata_un WHERE id=?", p.get("unidad"));
        });
        m.put("buscaTerminos", (p, db) -> "" + Bd.entero(db, "SELECT terminos FROM sih_op WHERE id=?", p.get("usuario")));
        m.put("guardaTerminos", (p, db) -> Bd.objetoD("" + Bd.ejecuta(db, "UPDATE sih_op SET terminos=1 WHERE id=?", p.get("usuario"))));
        m.put("estoyCastigado", (p, db) -> "" + Bd.entero(db, "SELECT revocado FROM sih_op WHERE id=" + OP_DE_UNIDAD,
                p.get("unidad"), p.get("unidad")));
    }
}
