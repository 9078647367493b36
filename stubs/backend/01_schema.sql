-- Stand-in for the app's servers (which can't be had here): schema of the stand-in database.
-- Table and column names are those the app's own SQL uses; the rest is what
-- the procesos of the stand-in need.

CREATE TABLE plaza (id INT PRIMARY KEY, nombre VARCHAR(60), ue INT NOT NULL DEFAULT 0, uc INT NOT NULL DEFAULT 1,
  lat_min DOUBLE, lat_max DOUBLE, lon_min DOUBLE, lon_max DOUBLE);
CREATE TABLE version_app (id INT PRIMARY KEY, ver INT NOT NULL);

-- operators (uip = plate used to log in, pip = SHA1 of the password)
CREATE TABLE sih_op (id INT AUTO_INCREMENT PRIMARY KEY, uip VARCHAR(20), pip CHAR(40), aip VARCHAR(20) NOT NULL DEFAULT '0',
  uni INT NOT NULL DEFAULT 0, token VARCHAR(255) NOT NULL DEFAULT '', empleado VARCHAR(20), nombre VARCHAR(80) NOT NULL DEFAULT '',
  tipo INT NOT NULL DEFAULT 0, terminos INT NOT NULL DEFAULT 0, revocado INT NOT NULL DEFAULT 0, abuso INT NOT NULL DEFAULT 0,
  direccion VARCHAR(200) NOT NULL DEFAULT '');
-- units (tipo 0 cromático / 1 eléctrico, t3 1 = off duty, pvcc 0 = blocked)
CREATE TABLE ata_un (id INT PRIMARY KEY, etiqueta VARCHAR(40) NOT NULL DEFAULT '', stat INT NOT NULL DEFAULT 1,
  pvcc INT NOT NULL DEFAULT 1, vseguro DATE NOT NULL DEFAULT '0000-00-00', plaza INT NOT NULL DEFAULT 1,
  t3 INT NOT NULL DEFAULT 0, tl_fecha DATE, tipo INT NOT NULL DEFAULT 0, operador_actual INT, last_seen DATETIME,
  sitio INT NOT NULL DEFAULT 0);
CREATE TABLE coordenada_temporal (id INT AUTO_INCREMENT PRIMARY KEY, op INT, lat DOUBLE, lon DOUBLE, direccion VARCHAR(200), fecha DATETIME);
CREATE TABLE deuda (id INT AUTO_INCREMENT PRIMARY KEY, op INT, tuni INT, fecha DATETIME);
CREATE TABLE bitacora (id INT AUTO_INCREMENT PRIMARY KEY, op INT, un INT, texto VARCHAR(255), fecha DATETIME);
-- documents of new operators (nfc 0 = pending validation)
CREATE TABLE app_nuevo_op_ftS (id INT AUTO_INCREMENT PRIMARY KEY, op INT, nfc INT NOT NULL DEFAULT 0, nfs DATE);

CREATE TABLE cbx_ef (idx INT PRIMARY KEY, nombre VARCHAR(80) NOT NULL, tct INT NOT NULL DEFAULT 0, tt3 INT NOT NULL DEFAULT 0,
  bahia INT NOT NULL DEFAULT 0, plaza INT NOT NULL DEFAULT 1, costo_km DECIMAL(8,2), aforo_generico INT NOT NULL DEFAULT 1,
  cambia_boton INT NOT NULL DEFAULT 0, politica_nsc INT NOT NULL DEFAULT 0,
  peaje INT NOT NULL DEFAULT 0, esta INT NOT NULL DEFAULT 0, vale INT NOT NULL DEFAULT 0, folio INT NOT NULL DEFAULT 0,
  saldo INT NOT NULL DEFAULT 0, camioneta INT NOT NULL DEFAULT 0, noempleado INT NOT NULL DEFAULT 0, ccostos INT NOT NULL DEFAULT 0,
  departamento INT NOT NULL DEFAULT 0, extension INT NOT NULL DEFAULT 0, cierre INT NOT NULL DEFAULT 0);
CREATE TABLE cbx_ef_campo (id INT PRIMARY KEY, idx INT, etiqueta VARCHAR(60));
CREATE TABLE bahia_ticket (id INT AUTO_INCREMENT PRIMARY KEY, idx INT, ticket VARCHAR(40));
CREATE TABLE call_fp (id INT PRIMARY KEY, no VARCHAR(40), ac CHAR(1) NOT NULL DEFAULT '1');
CREATE TABLE call_restam (id INT PRIMARY KEY, minutos TIME);

-- services ("despachos"); stat 1 open, 2 assigned, 10 at pickup, 11 aboard, 21 at a stop, 20 AMEX,
-- 8 finished, 7 cancelled; fin 1 = trip ended, to be closed (stat 10: the list opens the close screen);
-- reprog 0 none, 1 rescheduled awaiting the driver, 2 accepted, 3 rejected
CREATE TABLE call_ds (id INT AUTO_INCREMENT PRIMARY KEY, un INT NOT NULL DEFAULT 0, op INT NOT NULL DEFAULT 0,
  plaza INT NOT NULL DEFAULT 1, em INT NOT NULL DEFAULT 0, fp INT NOT NULL DEFAULT 2, stat INT NOT NULL DEFAULT 1,
  fin INT NOT NULL DEFAULT 0, fs DATE, hs TIME, dir VARCHAR(120) NOT NULL DEFAULT '', gcno VARCHAR(80) NOT NULL DEFAULT '',
  sete INT NOT NULL DEFAULT 0, lat DOUBLE NOT NULL DEFAULT 0, lon DOUBLE NOT NULL DEFAULT 0, sip INT NOT NULL DEFAULT 0,
  colonia VARCHAR(80) NOT NULL DEFAULT '', calle VARCHAR(120) NOT NULL DEFAULT '', delegacion VARCHAR(80) NOT NULL DEFAULT '',
  cliente VARCHAR(80) NOT NULL DEFAULT '', telefono VARCHAR(20) NOT NULL DEFAULT '', ref VARCHAR(120) NOT NULL DEFAULT '',
  otk INT NOT NULL DEFAULT 0, nt VARCHAR(20) NOT NULL DEFAULT '', npt INT NOT NULL DEFAULT 0, piu INT NOT NULL DEFAULT 0,
  ruta INT NOT NULL DEFAULT 0, nds INT NOT NULL DEFAULT 0, lv10 INT NOT NULL DEFAULT 0, oba INT NOT NULL DEFAULT 0,
  xhora INT NOT NULL DEFAULT 0, aforo34 INT NOT NULL DEFAULT 0,
  dest_lat VARCHAR(20) NOT NULL DEFAULT '', dest_lon VARCHAR(20) NOT NULL DEFAULT '', dest_txt VARCHAR(120) NOT NULL DEFAULT '',
  t9 VARCHAR(80) NOT NULL DEFAULT '', t92 VARCHAR(80) NOT NULL DEFAULT '', t93 VARCHAR(80) NOT NULL DEFAULT '',
  t94 VARCHAR(80) NOT NULL DEFAULT '', t95 VARCHAR(80) NOT NULL DEFAULT '', t96 VARCHAR(80) NOT NULL DEFAULT '',
  t97 VARCHAR(80) NOT NULL DEFAULT '', t98 VARCHAR(80) NOT NULL DEFAULT '', t99 VARCHAR(80) NOT NULL DEFAULT '',
  fc DATE, hc TIME, fab DATE, hab TIME, fl DATE, hl TIME, hla TIME,
  reprog INT NOT NULL DEFAULT 0, causa VARCHAR(120), ticket VARCHAR(40) NOT NULL DEFAULT '', ticket_fecha VARCHAR(20),
  calificacion INT, costo DECIMAL(10,2) NOT NULL DEFAULT 0);
CREATE TABLE call_ds_campo (id INT AUTO_INCREMENT PRIMARY KEY, ds INT, campo_id INT, valor VARCHAR(120));
CREATE TABLE preasignado (id INT AUTO_INCREMENT PRIMARY KEY, ds INT, un INT, calle VARCHAR(120), colonia VARCHAR(80),
  linea1 VARCHAR(120), linea2 VARCHAR(120), linea3 VARCHAR(120));

-- stops of a service (call_esca) and the point where each was recorded (call_eskm)
CREATE TABLE call_esca (id INT AUTO_INCREMENT PRIMARY KEY, ds INT, escala INT, stat INT NOT NULL DEFAULT 1,
  fr DATE, hr TIME, fre DATE, hre TIME, lat DOUBLE, lon DOUBLE, col VARCHAR(20), del VARCHAR(20),
  coltext VARCHAR(80) NOT NULL DEFAULT '', deltext VARCHAR(80) NOT NULL DEFAULT '', km_google DECIMAL(8,2) NOT NULL DEFAULT 0,
  km_local DECIMAL(8,2) NOT NULL DEFAULT 0, comentario VARCHAR(120) NOT NULL DEFAULT '', tarifa DECIMAL(8,2) NOT NULL DEFAULT 0,
  costo DECIMAL(10,2) NOT NULL DEFAULT 0, dur INT NOT NULL DEFAULT 0, tt3 INT NOT NULL DEFAULT 0,
  col_origen VARCHAR(80) NOT NULL DEFAULT '', del_origen VARCHAR(80) NOT NULL DEFAULT '');
CREATE TABLE call_eskm (id INT AUTO_INCREMENT PRIMARY KEY, ds INT, escala INT, lat DOUBLE, lon DOUBLE);

-- route passengers; one shape for the five source tables (type 1..5)
CREATE TABLE tele_ruta (id INT AUTO_INCREMENT PRIMARY KEY, ds INT, nombre VARCHAR(80), valor_t9 VARCHAR(80),
  vale INT NOT NULL DEFAULT 1, estado INT NOT NULL DEFAULT 1, ruta VARCHAR(40) NOT NULL DEFAULT '', hora_ok INT NOT NULL DEFAULT 1,
  hora TIME, proyecto VARCHAR(60) NOT NULL DEFAULT '', kronos VARCHAR(20) NOT NULL DEFAULT '',
  lat DOUBLE, lon DOUBLE, ref VARCHAR(120) NOT NULL DEFAULT '', calle VARCHAR(120) NOT NULL DEFAULT '',
  colonia VARCHAR(80) NOT NULL DEFAULT '', confirmado INT NOT NULL DEFAULT 0, fcu DATE, hcu TIME,
  orden INT NOT NULL DEFAULT 0, fesc DATE, hesc TIME, cov INT NOT NULL DEFAULT 0);
CREATE TABLE call_dses LIKE tele_ruta;
CREATE TABLE mesa_desaforo LIKE tele_ruta;
CREATE TABLE call_destino LIKE tele_ruta;
CREATE TABLE mesa_aforo LIKE tele_ruta;
CREATE TABLE portal (id INT AUTO_INCREMENT PRIMARY KEY, ds INT, texto VARCHAR(120), r INT, g INT, b INT);
CREATE TABLE lv10 (id INT AUTO_INCREMENT PRIMARY KEY, ds INT, nombre VARCHAR(80), elegido INT NOT NULL DEFAULT 0);

-- messages (st: type while unread 0/30/45/99/other, 1 once read; origen 1 = written by the driver)
CREATE TABLE call_messop (id INT AUTO_INCREMENT PRIMARY KEY, un INT, fecha DATE, hora TIME, texto VARCHAR(500),
  preview VARCHAR(120) NOT NULL DEFAULT '', st INT NOT NULL DEFAULT 0, ds_especial INT NOT NULL DEFAULT 0,
  central INT NOT NULL DEFAULT 0, origen INT NOT NULL DEFAULT 0);
CREATE TABLE audio_chat (id INT AUTO_INCREMENT PRIMARY KEY, un INT, ds INT, ruta VARCHAR(120), st INT NOT NULL DEFAULT 0);
CREATE TABLE archivo (ruta VARCHAR(120) PRIMARY KEY, datos LONGBLOB);

CREATE TABLE gps (id INT AUTO_INCREMENT PRIMARY KEY, un INT, lat DOUBLE, lon DOUBLE, vel DOUBLE, ts DATETIME);
CREATE TABLE traza (id INT AUTO_INCREMENT PRIMARY KEY, ds INT, lat DOUBLE, lon DOUBLE, fecha DATE, hora TIME, escala INT);
CREATE TABLE alerta (id INT AUTO_INCREMENT PRIMARY KEY, un INT, mensaje VARCHAR(500), lat DOUBLE, lon DOUBLE, tipou INT, ts DATETIME);
CREATE TABLE incidencia (id INT AUTO_INCREMENT PRIMARY KEY, ds INT, incidencia VARCHAR(20), resultado VARCHAR(20));

-- history and support
CREATE TABLE orden (id INT PRIMARY KEY, op INT, un INT, monto DECIMAL(10,2), fecha DATE);
CREATE TABLE orden_ds (orden INT, ds INT, tipo INT NOT NULL DEFAULT 1, pdf VARCHAR(120) NOT NULL DEFAULT '');
CREATE TABLE soporte (id INT AUTO_INCREMENT PRIMARY KEY, ds INT, op INT, un INT, fecha DATE, hora TIME, ticket VARCHAR(40), folio VARCHAR(40));

-- registration
CREATE TABLE membresia (id INT PRIMARY KEY, codigo VARCHAR(20), placa VARCHAR(20), plaza INT NOT NULL DEFAULT 0);
CREATE TABLE conductor_nuevo (id INT AUTO_INCREMENT PRIMARY KEY, nombre VARCHAR(80), apaterno VARCHAR(80),
  amaterno VARCHAR(80), telefono VARCHAR(20), mail VARCHAR(80), plaza INT, mem VARCHAR(20), status INT NOT NULL DEFAULT 1);
CREATE TABLE vehiculo_nuevo (op INT PRIMARY KEY, marca VARCHAR(40), placas VARCHAR(20), unidad VARCHAR(40), anio VARCHAR(8),
  color VARCHAR(30), sitio VARCHAR(60), codPromo VARCHAR(20), idPromo VARCHAR(20), aseguradora VARCHAR(60), vseguro VARCHAR(20),
  medio VARCHAR(10));
-- promotion codes (op = the new operator the code was given to)
CREATE TABLE codigo_promo (id INT PRIMARY KEY, codigo VARCHAR(20), plaza INT, recomendado INT NOT NULL DEFAULT 0,
  validado INT NOT NULL DEFAULT 0, ac INT NOT NULL DEFAULT 1, op INT);
CREATE TABLE foto_subida (id INT AUTO_INCREMENT PRIMARY KEY, op INT, n INT, archivo VARCHAR(255), estado INT NOT NULL DEFAULT 1,
  fecha DATETIME);

-- places for reverse geocoding
CREATE TABLE lugar (id INT AUTO_INCREMENT PRIMARY KEY, lat DOUBLE, lon DOUBLE, numero VARCHAR(10), calle VARCHAR(120),
  colonia VARCHAR(80), delegacion VARCHAR(80), estado VARCHAR(60), pais VARCHAR(60), cp VARCHAR(10));
