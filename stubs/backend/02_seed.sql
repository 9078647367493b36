-- Stand-in for the app's servers (which can't be had here): seed data for the app's jobs.
-- Dates and times are relative to the moment the database is built.
--
-- Seed logins and ids tests use (GPS fix of the start and the tests: lat 19.4326, lon -99.1332):
--   plaza 1 "Ciudad de México" (ue=1, uc=1: Cromático/Eléctrico dialog) holds the fix;
--   plaza 2 "Guadalajara" (ue=0, uc=1), plaza 3 "Monterrey" (ue=0, uc=0: no login methods).
--   version_app.ver = 346 (the app's versionCode).
--   Plate logins (tipou 0), password "1234" for all (sih_op.pip = SHA1):
--     ABC123  operator 101, unit 501  free driver: takes services, bahía, messages, history, support
--     DEF456  operator 102, unit 502  service 5001 assigned (stat 2), pickup ~90 m from the fix, in 15 min
--     GHI789  operator 103, unit 503  service 5002 passenger aboard (stat 11), no stops yet
--     JKL012  operator 104, unit 504  route service 5003 (stat 11, 3 kronos in tele_ruta 7001-7003)
--     MNO345  operator 105, unit 505  insurance expires in 10 days
--     BLQ001  operator 106, unit 506  unit blocked (pvcc 0)
--     TYC777  operator 107, unit 507  terms and conditions not accepted
--   Electric fleet (tipou 1): employee E100 (operator 201), password "1234"; free units 601, 602;
--     unit 603 held by employee E200 (operator 202).
--   Companies (cbx_ef.idx): 10 Corporativo Reforma, 20 Seguros Atlas (taxímetro, stored ticket T-2001),
--     30 Calle (street hail), 128 Aeropuerto (no occupants), 405 Transportes Kronos (routes); all but 405 in bahía.
--   Payment forms (call_fp): 1 Vale (needs a ticket), 2 Efectivo, 3 Tarjeta; 4 AMEX inactive.
--   Open services: 5011, 5012 (today), 5013 (tomorrow, pick-up icon), 5014 (70 days ahead),
--     5015 (offered by message 8004, type 99), 5016 (requested by client, message 8003, type 45).
--   Unit 501: messages 8001 (type 0 client chat), 8002 (30 centre), 8003 (45), 8004 (99), 8005 (notice);
--     voice message 8101 (file 501_audio1.pcm); order 9001 (services 5101, 5102); support case SOP-0001.
--   Registration: membership MEM100 + plate PQR321 (id 1, plaza 1); new driver 301 (prefill);
--     promotion codes PROMO10 (id 1), AMIGO20 (id 2, recommended).

INSERT INTO plaza (id, nombre, ue, uc, lat_min, lat_max, lon_min, lon_max) VALUES
  (1, 'Ciudad de México', 1, 1, 19.0, 19.9, -99.5, -98.8),
  (2, 'Guadalajara', 0, 1, 20.4, 20.9, -103.6, -103.1),
  (3, 'Monterrey', 0, 0, 25.5, 25.9, -100.5, -100.1);
INSERT INTO version_app (id, ver) VALUES (1, 346);
INSERT INTO call_restam (id, minutos) VALUES (1, '00:15:00');

INSERT INTO sih_op (id, uip, pip, uni, empleado, nombre, tipo, terminos) VALUES
  (101, 'ABC123', SHA1('1234'), 501, NULL, 'Juan Pérez', 0, 1),
  (102, 'DEF456', SHA1('1234'), 502, NULL, 'Luis Gómez', 0, 1),
  (103, 'GHI789', SHA1('1234'), 503, NULL, 'Carlos Ruiz', 0, 1),
  (104, 'JKL012', SHA1('1234'), 504, NULL, 'Mario Díaz', 0, 1),
  (105, 'MNO345', SHA1('1234'), 505, NULL, 'Pedro Sánchez', 0, 1),
  (106, 'BLQ001', SHA1('1234'), 506, NULL, 'Raúl Torres', 0, 1),
  (107, 'TYC777', SHA1('1234'), 507, NULL, 'Hugo Vega', 0, 0),
  (201, NULL, SHA1('1234'), 0, 'E100', 'Ana Morales', 1, 1),
  (202, NULL, SHA1('1234'), 603, 'E200', 'Rosa Castro', 1, 1);
UPDATE sih_op SET direccion='Madero 20, Centro, Cuauhtémoc, Ciudad de México' WHERE id=101;

INSERT INTO ata_un (id, etiqueta, pvcc, vseguro, plaza, tipo, operador_actual) VALUES
  (501, 'ABC123 Nissan Versa', 1, CURDATE() + INTERVAL 1 YEAR, 1, 0, NULL),
  (502, 'DEF456 Nissan Versa', 1, CURDATE() + INTERVAL 1 YEAR, 1, 0, NULL),
  (503, 'GHI789 Chevrolet Aveo', 1, CURDATE() + INTERVAL 1 YEAR, 1, 0, NULL),
  (504, 'JKL012 Toyota Avanza', 1, CURDATE() + INTERVAL 1 YEAR, 1, 0, NULL),
  (505, 'MNO345 Nissan Tsuru', 1, CURDATE() + INTERVAL 10 DAY, 1, 0, NULL),
  (506, 'BLQ001 Nissan Tsuru', 0, CURDATE() + INTERVAL 1 YEAR, 1, 0, NULL),
  (507, 'TYC777 Kia Rio', 1, CURDATE() + INTERVAL 1 YEAR, 1, 0, NULL),
  (601, 'E-601 Nissan Leaf', 1, CURDATE() + INTERVAL 1 YEAR, 1, 1, NULL),
  (602, 'E-602 BYD D1', 1, CURDATE() + INTERVAL 1 YEAR, 1, 1, NULL),
  (603, 'E-603 BYD D1', 1, CURDATE() + INTERVAL 1 YEAR, 1, 1, 202);
INSERT INTO app_nuevo_op_ftS (op, nfc, nfs) VALUES (105, 1, CURDATE() + INTERVAL 10 DAY);

INSERT INTO cbx_ef (idx, nombre, tct, tt3, bahia, costo_km, politica_nsc, peaje, esta, vale, folio, noempleado, ccostos) VALUES
  (10, 'Corporativo Reforma', 0, 0, 1, 12.50, 0, 1, 1, 1, 1, 1, 1),
  (20, 'Seguros Atlas', 1, 0, 1, 10.00, 3, 0, 0, 1, 0, 0, 0),
  (30, 'Calle', 0, 0, 1, 9.50, 0, 0, 0, 0, 0, 0, 0),
  (128, 'Aeropuerto CDMX', 0, 1, 1, 15.00, 0, 1, 1, 0, 0, 0, 0),
  (405, 'Transportes Kronos', 0, 0, 0, 11.00, 0, 0, 0, 1, 1, 1, 0);
INSERT INTO cbx_ef_campo (id, idx, etiqueta) VALUES (1, 10, 'No. empleado'), (2, 10, 'Centro de costos');
INSERT INTO bahia_ticket (idx, ticket) VALUES (20, 'T-2001');
INSERT INTO call_fp (id, no, ac) VALUES (1, 'Vale', '1'), (2, 'Efectivo', '1'), (3, 'Tarjeta', '1'), (4, 'AMEX', '0');

INSERT INTO call_ds (id, un, op, em, fp, stat, fs, hs, dir, gcno, sete, lat, lon, colonia, calle, delegacion, cliente,
  telefono, ref, npt, piu, ruta, dest_lat, dest_lon, dest_txt, fab, hab, costo, ticket) VALUES
  (5001, 502, 102, 10, 2, 2, DATE(NOW() + INTERVAL 15 MINUTE), TIME(NOW() + INTERVAL 15 MINUTE), 'Plaza de la Constitución 1',
   'Centro', 10, 19.4330, -99.1340, 'Centro', 'Plaza de la Constitución', 'Cuauhtémoc', 'Ana López', '5551234567',
   'Frente a Catedral', 0, 0, 0, '19.4270', '-99.1677', 'Paseo de la Reforma 222', NULL, NULL, 0, ''),
  (5002, 503, 103, 10, 2, 11, DATE(NOW() - INTERVAL 20 MINUTE), TIME(NOW() - INTERVAL 20 MINUTE), 'Av. Juárez 50',
   'Centro', 10, 19.4350, -99.1410, 'Centro', 'Av. Juárez', 'Cuauhtémoc', 'Jorge Navarro', '5552223344', 'Hotel',
   0, 0, 0, '19.4200', '-99.1300', 'Calzada de Tlalpan 100', DATE(NOW() - INTERVAL 10 MINUTE),
   TIME(NOW() - INTERVAL 10 MINUTE), 0, ''),
  (5003, 504, 104, 405, 1, 11, DATE(NOW() - INTERVAL 10 MINUTE), TIME(NOW() - INTERVAL 10 MINUTE), 'Av. Vasco de Quiroga 3000',
   'Santa Fe', 15, 19.3590, -99.2590, 'Santa Fe', 'Av. Vasco de Quiroga', 'Álvaro Obregón', 'Transportes Kronos', '5553334455',
   'Ruta R-12', 3, 0, 1, '', '', '', NULL, NULL, 0, ''),
  (5011, 0, 0, 10, 2, 1, DATE(NOW() + INTERVAL 2 HOUR), TIME(NOW() + INTERVAL 2 HOUR), 'Av. 5 de Mayo 10', 'Centro', 10,
   19.4340, -99.1380, 'Centro', 'Av. 5 de Mayo', 'Cuauhtémoc', 'María Hernández', '5554445566', 'Edificio azul',
   0, 0, 0, '19.4270', '-99.1677', 'Paseo de la Reforma 222', NULL, NULL, 0, ''),
  (5012, 0, 0, 20, 1, 1, DATE(NOW() + INTERVAL 5 HOUR), TIME(NOW() + INTERVAL 5 HOUR), 'Paseo de la Reforma 222', 'Juárez', 10,
   19.4270, -99.1677, 'Juárez', 'Paseo de la Reforma', 'Cuauhtémoc', 'Roberto Silva', '5555556677', 'Torre',
   0, 0, 0, '', '', '', NULL, NULL, 0, ''),
  (5013, 0, 0, 10, 2, 1, CURDATE() + INTERVAL 1 DAY, '09:00:00', 'Calzada de Tlalpan 100', 'Obrera', 10,
   19.4200, -99.1300, 'Obrera', 'Calzada de Tlalpan', 'Cuauhtémoc', 'Elena Ríos', '5556667788', 'Metro',
   0, 1, 0, '', '', '', NULL, NULL, 0, ''),
  (5014, 0, 0, 10, 2, 1, CURDATE() + INTERVAL 70 DAY, '10:00:00', 'Insurgentes Sur 1000', 'Del Valle', 10,
   19.3800, -99.1700, 'Del Valle', 'Insurgentes Sur', 'Benito Juárez', 'Sofía Cruz', '5557778899', '',
   0, 0, 0, '', '', '', NULL, NULL, 0, ''),
  (5015, 0, 0, 10, 2, 1, DATE(NOW() + INTERVAL 3 HOUR), TIME(NOW() + INTERVAL 3 HOUR), 'Madero 20', 'Centro', 10,
   19.4335, -99.1360, 'Centro', 'Madero', 'Cuauhtémoc', 'Diego Flores', '5558889900', 'Servicio especial',
   0, 0, 0, '', '', '', NULL, NULL, 0, ''),
  (5016, 0, 0, 10, 2, 1, DATE(NOW() + INTERVAL 4 HOUR), TIME(NOW() + INTERVAL 4 HOUR), 'República de Brasil 5', 'Centro', 10,
   19.4370, -99.1330, 'Centro', 'República de Brasil', 'Cuauhtémoc', 'Patricia Vega', '5559990011', 'Plaza Santo Domingo',
   0, 0, 0, '', '', '', NULL, NULL, 0, ''),
  (5101, 501, 101, 10, 2, 8, CURDATE() - INTERVAL 1 DAY, '09:30:00', 'Av. Chapultepec 100', 'Roma', 10,
   19.4220, -99.1600, 'Roma', 'Av. Chapultepec', 'Cuauhtémoc', 'Andrés Mora', '', '', 0, 0, 0, '', '', '', NULL, NULL, 150.00, 'TK-5101'),
  (5102, 501, 101, 20, 3, 8, CURDATE() - INTERVAL 1 DAY, '13:15:00', 'Av. Insurgentes 300', 'Condesa', 10,
   19.4120, -99.1680, 'Condesa', 'Av. Insurgentes', 'Cuauhtémoc', 'Lucía Paz', '', '', 0, 0, 0, '', '', '', NULL, NULL, 230.50, 'TK-5102');
UPDATE call_ds SET fc=fs, hc=ADDTIME(hs, '00:40:00') WHERE stat=8;

INSERT INTO tele_ruta (id, ds, nombre, valor_t9, vale, estado, ruta, hora, proyecto, kronos, lat, lon, ref, calle, colonia) VALUES
  (7001, 5003, 'Laura Méndez', 'LAURA MENDEZ', 1, 1, 'R-12', '08:00:00', 'Kronos Santa Fe', 'K-1001', 19.3600, -99.2600,
   'Torre A', 'Av. Santa Fe 94', 'Santa Fe'),
  (7002, 5003, 'Óscar Jiménez', 'OSCAR JIMENEZ', 1, 1, 'R-12', '08:00:00', 'Kronos Santa Fe', 'K-1002', 19.3650, -99.2550,
   'Caseta', 'Prol. Reforma 1200', 'Santa Fe'),
  (7003, 5003, 'Teresa Aguilar', 'TERESA AGUILAR', 0, 1, 'R-12', '08:00:00', 'Kronos Santa Fe', 'K-1003', 19.3700, -99.2500,
   'Lobby', 'Av. Tamaulipas 150', 'Contadero');

INSERT INTO call_messop (id, un, fecha, hora, texto, preview, st, ds_especial, central) VALUES
  (8001, 501, CURDATE(), TIME(NOW() - INTERVAL 50 MINUTE), 'Hola, ¿en cuánto tiempo llega?', 'Hola, ¿en cuánto...', 0, 0, 0),
  (8002, 501, CURDATE(), TIME(NOW() - INTERVAL 40 MINUTE), 'Favor de reportarse a la base.', 'Favor de reportarse...', 30, 0, 1),
  (8003, 501, CURDATE(), TIME(NOW() - INTERVAL 30 MINUTE), 'El cliente Patricia Vega solicita que usted atienda su servicio.',
   'Servicio solicitado', 45, 5016, 0),
  (8004, 501, CURDATE(), TIME(NOW() - INTERVAL 20 MINUTE), 'Servicio especial disponible cerca de usted.', 'Servicio especial', 99, 5015, 0),
  (8005, 501, CURDATE(), TIME(NOW() - INTERVAL 10 MINUTE), 'Aviso: mañana hay revisión vehicular.', 'Aviso', 5, 0, 0);
INSERT INTO audio_chat (id, un, ds, ruta, st) VALUES (8101, 501, 0, '501_audio1.pcm', 0);
-- 1 s of a 400 Hz square wave, 16-bit stereo PCM at 4000 Hz (as FragmentMensajes plays it)
INSERT INTO archivo (ruta, datos) VALUES ('501_audio1.pcm', REPEAT(CONCAT(REPEAT(X'00200020', 5), REPEAT(X'00E000E0', 5)), 400));

INSERT INTO orden (id, op, un, monto, fecha) VALUES (9001, 101, 501, 380.50, CURDATE() - INTERVAL 1 DAY);
INSERT INTO orden_ds (orden, ds, tipo, pdf) VALUES (9001, 5101, 1, 'ticket_5101.pdf'), (9001, 5102, 3, 'ticket_5102.pdf');
INSERT INTO soporte (ds, op, un, fecha, hora, ticket, folio) VALUES (5101, 101, 501, CURDATE() - INTERVAL 1 DAY, '10:30:00', 'TK-5101', 'SOP-0001');

INSERT INTO membresia (id, codigo, placa, plaza) VALUES (1, 'MEM100', 'PQR321', 1);
INSERT INTO conductor_nuevo (id, nombre, apaterno, amaterno, telefono, mail, plaza, mem, status) VALUES
  (301, 'JOSE', 'RAMIREZ', 'LUNA', '5550001111', 'jose@example.com', 1, 'MEM100', 1);
INSERT INTO codigo_promo (id, codigo, plaza, recomendado, validado, ac) VALUES (1, 'PROMO10', 1, 0, 0, 1), (2, 'AMIGO20', 1, 1, 0, 1);

INSERT INTO lugar (lat, lon, numero, calle, colonia, delegacion, estado, pais, cp) VALUES
  (19.4326, -99.1332, '1', 'Plaza de la Constitución', 'Centro', 'Cuauhtémoc', 'Ciudad de México', 'México', '06000'),
  (19.4270, -99.1677, '222', 'Paseo de la Reforma', 'Juárez', 'Cuauhtémoc', 'Ciudad de México', 'México', '06600'),
  (19.4200, -99.1300, '100', 'Calzada de Tlalpan', 'Obrera', 'Cuauhtémoc', 'Ciudad de México', 'México', '06800'),
  (19.3600, -99.2600, '94', 'Av. Santa Fe', 'Santa Fe', 'Álvaro Obregón', 'Ciudad de México', 'México', '01219');
