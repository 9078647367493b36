// Stand-in for the app's servers (which can't be had here): the registration scripts, the photo
// uploads and the files under /upfotop/.
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Paginas {
    private Paginas() {}

    /** Photo kinds of NuevoOperadorActivity3's file names, numbered as its buttons (no penales = 17). */
    static final List<String> FOTOS = Arrays.asList("conductor", "vehiculo1", "vehiculo2", "vehiculo3", "vehiculo4", "ife1",
            "ife2", "seguro", "licencia", "domicilio", "tarjeta1", "tarjeta2");

    /** A row's columns joined by ">" (the scripts' format), or "no". */
    private static String registro(Connection db, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = Bd.prepara(db, sql, params); ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) return "no";
            StringBuilder sb = new StringBuilder();
            for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                if (c > 1) sb.append('>');
                sb.append(rs.getString(c) == null ? "" : rs.getString(c));
            }
            return sb.toString();
        }
    }

    static String guardaNuevoConductor(Map<String, String> p, Connection db) throws Exception {
        String id = p.getOrDefault("id", "0");
        switch (p.getOrDefault("nv", "")) {
            case "3": return persona(db, id);
            case "1": return guardaPersona(p, db);
            case "4": return vehiculo(db, id); // NuevoConductor2, as NuevoOperadorActivity2
            case "2": return guardaVehiculo(p, db);
            default: return "0";
        }
    }

    /** Personal data of a sign-up (either script), with its status (>=2 approved). */
    private static String persona(Connection db, String id) throws Exception {
        return registro(db, "SELECT nombre, apaterno, amaterno, telefono, mail, status FROM conductor_nuevo WHERE id=?", id);
    }

    /** nv=1 of either script: saves the personal data under id, or a new one; replies the id. */
    private static String guardaPersona(Map<String, String> p, Connection db) throws Exception {
        String id = p.getOrDefault("id", "0");
        Object[] datos = {p.get("nombre"), p.get("apaterno"), p.get("amaterno"), p.get("telefono"), p.get("mail"),
                Bd.num(p.get("plazaE")), p.get("mem"), p.get("medio"), p.get("folio")};
        if (Bd.valor(db, "SELECT id FROM conductor_nuevo WHERE id=?", id) != null) {
            Bd.ejecuta(db, "UPDATE conductor_nuevo SET nombre=?, apaterno=?, amaterno=?, telefono=?, mail=?, plaza=?, mem=?,"
                    + " medio=?, folio=? WHERE id=?", datos[0], datos[1], datos[2], datos[3], datos[4], datos[5], datos[6],
                    datos[7], datos[8], id);
        } else {
            id = "" + Bd.inserta(db, "INSERT INTO conductor_nuevo (nombre, apaterno, amaterno, telefono, mail, plaza, mem, medio,"
                    + " folio) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", datos);
        }
        // a sales folio gives its promotion code to this sign-up (getCod then finds it)
        Bd.ejecuta(db, "UPDATE codigo_promo SET op=? WHERE op IS NULL AND id=(SELECT codigo FROM folio_venta WHERE folio=?)",
                Bd.num(id), p.get("folio"));
        return id;
    }

    private static String vehiculo(Connection db, String id) throws Exception {
        return registro(db, "SELECT marca, placas, unidad, anio, color, sitio, vseguro FROM vehiculo_nuevo WHERE op=?", id);
    }

    private static String guardaVehiculo(Map<String, String> p, Connection db) throws Exception {
        String id = p.getOrDefault("id", "0");
        Bd.ejecuta(db, "REPLACE INTO vehiculo_nuevo (op, marca, placas, unidad, anio, color, sitio, codPromo, idPromo,"
                + " aseguradora, vseguro) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Bd.num(id), p.get("marca"), p.get("placas"),
                p.get("unidad"), p.get("anio"), p.get("color"), p.get("sitio"), p.get("codPromo"), p.get("idPromo"),
                p.get("textEmSeguro"), p.get("vseguro"));
        Bd.ejecuta(db, "UPDATE codigo_promo SET op=? WHERE id=? AND op IS NULL", Bd.num(id), Bd.num(p.get("idPromo")));
        return id;
    }

    static String guardaNuevoOperador(Map<String, String> p, Connection db) throws Exception {
        String id = p.getOrDefault("id", "0");
        switch (p.getOrDefault("nv", "")) {
            case "5": { // photos uploaded: n:estado,...
                StringBuilder sb = new StringBuilder();
                try (PreparedStatement ps = Bd.prepara(db, "SELECT n, MIN(estado) FROM foto_subida WHERE op=? GROUP BY n ORDER BY n", id);
                     ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) sb.append(sb.length() > 0 ? "," : "").append(rs.getInt(1)).append(':').append(rs.getInt(2));
                }
                return sb.length() == 0 ? "no" : sb.toString();
            }
            case "3":
                return persona(db, id);
            case "1":
                return guardaPersona(p, db);
            case "4":
                return vehiculo(db, id);
            case "6": // promotion code check ("" = none typed)
                String cod = p.getOrDefault("codPromo", "");
                if (!cod.isEmpty() && Bd.valor(db, "SELECT id FROM codigo_promo WHERE codigo=? AND ac=1", cod) == null) return "no";
                return "ok";
            case "2":
                return guardaVehiculo(p, db);
            default:
                return "0";
        }
    }

    /** multipart POST (field fotoUp, filename = the phone's path): stores the file, records it, replies its name. */
    static String subeFoto(String tipo, byte[] cuerpo, Path dir, Connection db) throws Exception {
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).trim();
        String texto = new String(cuerpo, StandardCharsets.ISO_8859_1);
        int ini = texto.indexOf(limite);
        int cab = texto.indexOf("\r\n\r\n", ini);
        int fin = texto.indexOf("\r\n" + limite, cab);
        if (ini < 0 || cab < 0 || fin < 0) throw new IllegalArgumentException("multipart sin archivo");
        String cabecera = texto.substring(ini, cab);
        String ruta = cabecera.substring(cabecera.indexOf("filename=\"") + 10);
        String nombre = Path.of(ruta.substring(0, ruta.indexOf('"'))).getFileName().toString();
        Path f = dir.resolve(nombre);
        Files.write(f, Arrays.copyOfRange(cuerpo, cab + 4, fin));
        if (nombre.endsWith(".pcm")) return nombre; // a voice message (FragmentMensajes), served back by archivo()

        // <op>_<kind>.jpg
        String base = nombre.replaceFirst("\\.[^.]*$", "");
        int op = Bd.num(base.contains("_") ? base.substring(0, base.indexOf('_')) : "0");
        String clase = base.contains("_") ? base.substring(base.indexOf('_') + 1) : base;
        int n = clase.equals("nopenales") ? 17 : clase.equals("nuevoSeguro") ? 0 : FOTOS.indexOf(clase) + 1;
        Bd.ejecuta(db, "DELETE FROM foto_subida WHERE op=? AND n=?", op, n);
        Bd.inserta(db, "INSERT INTO foto_subida (op, n, archivo, estado, fecha) VALUES (?, ?, ?, 1, NOW())", op, n, f.toString());
        if (clase.equals("nuevoSeguro") && Bd.valor(db, "SELECT id FROM app_nuevo_op_ftS WHERE op=? AND nfc=0", op) == null) {
            // a new policy waits for validation (SQL S3 / vigenciaSeguro then answer "0")
            Bd.inserta(db, "INSERT INTO app_nuevo_op_ftS (op, nfc) VALUES (?, 0)", op);
        }
        return nombre;
    }

    /** GET /upfotop/<name>: an uploaded file, else one stored in table archivo (voice messages). */
    static byte[] archivo(String nombre, Path dir, Connection db) throws Exception {
        Path f = dir.resolve(nombre).normalize();
        if (f.startsWith(dir) && Files.isRegularFile(f)) return Files.readAllBytes(f);
        try (PreparedStatement ps = Bd.prepara(db, "SELECT datos FROM archivo WHERE ruta=?", nombre); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getBytes(1) : null;
        }
    }
}
