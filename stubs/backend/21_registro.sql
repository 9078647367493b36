-- Stand-in for the app's servers (which can't be had here): the operator sign-up of
-- NuevoOperadorActivity (GuardaNuevoOperador.php nv=1/nv=3 and proceso validafolio).
-- Both registration scripts keep their personal data in conductor_nuevo, so one id numbers a sign-up
-- for its vehicle (vehiculo_nuevo.op) and its photos (foto_subida.op) whichever script made it.
ALTER TABLE conductor_nuevo ADD COLUMN medio INT, ADD COLUMN folio VARCHAR(20);
-- sales folios a sales executive hands out: the plaza and the (validated) promotion code it gives
CREATE TABLE folio_venta (folio VARCHAR(20) PRIMARY KEY, plaza INT, codigo INT);

-- folio VTA-100: plaza 2, code EJEC30 (id 3, validated)
INSERT INTO codigo_promo (id, codigo, plaza, recomendado, validado, ac) VALUES (3, 'EJEC30', 2, 0, 1, 1);
INSERT INTO folio_venta (folio, plaza, codigo) VALUES ('VTA-100', 2, 3);
