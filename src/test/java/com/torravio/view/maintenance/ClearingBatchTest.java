/*
 * Checks that AddLoteCCEE stores the checks of a bank's clearing batch, each with its own
 * transaction header, and that it refuses the batch when a check draws on the EUR account or when
 * its route is already taken. It reuses the drawee accounts, header, refusal helper and row
 * formatter of MaintenanceTest, so its expected strings depend on those shared fixtures.
 */
package com.torravio.view.maintenance;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.maintenance.MaintenanceTest.CLEARING_ACCOUNTS;
import static com.torravio.view.maintenance.MaintenanceTest.HEADER;
import static com.torravio.view.maintenance.MaintenanceTest.refusal;
import static com.torravio.view.maintenance.MaintenanceTest.text;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ClearingBatchTest {

    @Test
    void aBanksReceivedChecksAreStoredWithTheirHeadersUnlessTheBankOrCurrencyIsWrong() throws Exception {
        // The seeded item carries route 030, the bank the batch sends in CBANCO, and the
        // far-future DESCRIPCION. The third assertion expects its CUENTAGIRADA to become 1.
        String seed = CLEARING_ACCOUNTS + "INSERT INTO TLOTETRANSACCIONRUBROS (FECHALOTE, NUMEROLOTE, STRANSACCION, SECUENCIALOTE, RUTATRANSITO, DESCRIPCION) VALUES"
                + " (DATE '2026-12-17', 5, 1, 1, '030', '2999-12-31 00:00:00.0');";
        String check = "<RECORD number=\"%s\"><FIELD name=\"VERSIONCONTROL\">0</FIELD><FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"CSUCURSAL\">0%s</FIELD>"
                + "<FIELD name=\"INDICADORDEPOSITO\">1</FIELD><FIELD name=\"TIPODOCUMENTO\">C</FIELD><FIELD name=\"ESTADOPROCESO\">PEN</FIELD><FIELD name=\"NUMEROCHEQUE\">%s</FIELD>"
                + "<FIELD name=\"DIFERIDO\">0</FIELD><FIELD name=\"SUJETOAENCAJE\">0</FIELD><FIELD name=\"VALORCHEQUE\">%s</FIELD><FIELD name=\"NUMEROLOTE_CAMARA\"/></RECORD>";
        String batch = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"FECHA\">2026-12-17</FIELD><FIELD name=\"LOTE\">5</FIELD><FIELD name=\"CMONEDA\">USD</FIELD>"
                + "<FIELD name=\"CBANCO\">030</FIELD><FIELD name=\"FLAGREGISTRO\">1</FIELD><FIELD name=\"FLAGMODIFICAR\">0</FIELD><TABLE name=\"TLOTECHEQUESRECIBIDOS\""
                + " alias=\"TLOTECHEQUESRECIBIDOS\">" + check.formatted(0, 1, 120, "75.50") + check.formatted(1, 2, 121, 20) + "</TABLE>");
        // Each route is the bank, a dash and the two-digit branch: bank 030 with branch 01 gives
        // 030-01. The checks take sequences 1 and 2 in record order under batch 5.
        run(AddLoteCCEE.class, batch, seed);
        assertEquals("[[030-01, 120, 75.50, 0, 90, 1, 5], [030-02, 121, 20, 0, 90, 2, 5]]", text(rows("SELECT RUTATRANSITO, NUMEROCHEQUE, VALORCHEQUE, VERSIONCONTROL, CTIPOCUENTACAMARA, SECUENCIALOTE_CAMARA, NUMEROLOTE_CAMARA"
                + " FROM TLOTECHEQUESRECIBIDOS ORDER BY 2")));
        assertEquals("[[1, 120, 0401, 75.50, 030-01, 1], [2, 121, 0401, 20, 030-02, 2]]", text(rows("SELECT STRANSACCION, NUMERODOCUMENTO, CRESULTADOREVERSO, NUMEROMENSAJEREVERSO, DESCRIPCIONADICIONAL, SECUENCIALOTE_CAMARA"
                + " FROM TLOTETRANSACCIONENCABEZADOS ORDER BY 1")));
        assertEquals("[1]", rows("SELECT CUENTAGIRADA FROM TLOTETRANSACCIONRUBROS").toString());
        // Switching the drawee to 0403, seeded in EUR while the batch is in USD, must be refused;
        // the asserted code is empty.
        assertEquals("", refusal(AddLoteCCEE.class, batch.replace(">0401<", ">0403<"), seed));
        // A current row already on route 030-01, the route the first check forms, makes the same
        // batch fail with MAN.
        assertEquals("MAN", refusal(AddLoteCCEE.class, batch, seed + "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA,"
                + " NUMEROCHEQUE, CTIPOCUENTACAMARA) VALUES (DATE '2026-12-17', 5, '030-01', '0402', " + NOW + ", 150, 90);"));
    }
}
