-- Stand-in for the app's servers (which can't be had here): branches where an order of
-- services pending collection is paid, and the services of the seed's free driver that no
-- order holds yet (operator 101, unit 501: 5103 vale, 5104 efectivo, 5105 tarjeta).

CREATE TABLE sucursal (id INT PRIMARY KEY, nombre VARCHAR(80));
ALTER TABLE orden ADD COLUMN sucursal INT;

INSERT INTO sucursal (id, nombre) VALUES (1, 'Sucursal Centro'), (2, 'Sucursal Norte');

INSERT INTO call_ds (id, un, op, em, fp, stat, fs, hs, dir, colonia, calle, delegacion, cliente, lat, lon, costo, ticket) VALUES
  (5103, 501, 101, 10, 1, 8, CURDATE() - INTERVAL 2 DAY, '08:10:00', 'Av. Reforma 50', 'Juárez', 'Av. Reforma', 'Cuauhtémoc',
   'Ernesto Lara', 19.4280, -99.1600, 120.00, 'TK-5103'),
  (5104, 501, 101, 30, 2, 8, CURDATE() - INTERVAL 2 DAY, '11:40:00', 'Bucareli 30', 'Juárez', 'Bucareli', 'Cuauhtémoc',
   'Irma Soto', 19.4300, -99.1500, 95.50, 'TK-5104'),
  (5105, 501, 101, 20, 3, 8, CURDATE() - INTERVAL 1 DAY, '18:20:00', 'Av. Cuauhtémoc 80', 'Roma', 'Av. Cuauhtémoc', 'Cuauhtémoc',
   'Tomás Ruiz', 19.4190, -99.1550, 210.25, 'TK-5105');
UPDATE call_ds SET fc=fs, hc=ADDTIME(hs, '00:30:00') WHERE id IN (5103, 5104, 5105);
