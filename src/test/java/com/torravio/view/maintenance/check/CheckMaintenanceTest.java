/*
 * Tests cheque maintenance jobs. One recomputes the value of a cheque protested today from the
 * account's effective balance. The others register deposited cheques as local or remittance holds
 * with release dates taken from their transit-route zones. Seeds supply balances, protested
 * cheques, routes, zones, the accounting date and already held cheques. Results are read from the
 * FINANCIERO value or from a sorted summary of both hold tables.
 */
package com.torravio.view.maintenance.check;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.common.exception.TorravioException;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CheckMaintenanceTest {

    /** Account 0401 with 100 and 20 effective and 500 blocked; its checks 15 protested today, 16 of motive 6, 17 yesterday. */
    private static final String PROTESTED = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA) VALUES ('0401', " + NOW + ", 2, '04', 'USD');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA) VALUES ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 100), ('0401', 2, 'DEPVEF', 'PAS', 1, 0, 1, 1, 'USD', "
            + NOW + ", 20), ('0401', 2, 'DEPVBL', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 500);"
            + "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, CESTATUSCHEQUE, CMOTIVOESTATUSCHEQUE, FCONTABLE) VALUES"
            + " ('0401', 15, " + NOW + ", 2, 'PRO', 1, DATE '2026-12-17'), ('0401', 16, " + NOW + ", 2, 'PRO', 6, DATE '2026-12-17'),"
            + " ('0401', 17, " + NOW + ", 2, 'PRO', 1, DATE '2026-12-16');";

    /**
     * Runs the job on a 40 charge against 0401, with the given commission and a publication
     * commission of 2. It then returns the VALOR of FINANCIERO record 0.
     */
    private static Object protestedValue(int pCheck, String pComission) throws Exception {
        return value(run(ProcessTodayProtestedCheckOpnOrn.class, request("subsystem=\"04\" transaction=\"2040\" version=\"01\" accountingdate=\"2026-12-17\"",
                "<FIELD name=\"DOCUMENTO\">" + pCheck + "</FIELD><FIELD name=\"COMISION\">" + pComission + "</FIELD>"
                + "<FIELD name=\"COMISION_PUBLICACION\">2</FIELD><TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD><FIELD name=\"CODIGO\">1</FIELD>"
                + "<FIELD name=\"CUENTA\">0401</FIELD><FIELD name=\"VALOR\">40</FIELD></RECORD></TABLE>"), PROTESTED), "FINANCIERO", 0, "VALOR");
    }

    @Test
    void protestedTodayTakesTheEffectiveBalanceLessCommissions() throws Exception {
        // Cheque 15 was protested today with motive 1. Its effective balances are 100 + 20 = 120,
        // and 120 - 5 - 2 gives 113.
        assertEquals(new BigDecimal("113"), protestedValue(15, "5"));
        // Commissions of 118 + 2 consume all 120, so the value stays 40, but as a BigDecimal.
        assertEquals(new BigDecimal("40"), protestedValue(15, "118"));
        // Cheque 16 (motive 6) and cheque 17 (protested on 12-16) are not processed, so VALOR
        // stays the text 40 from the request.
        assertEquals("40", protestedValue(16, "5"));
        assertEquals("40", protestedValue(17, "5"));
    }

    /**
     * Accounting date of Thursday 17 December; route 01-10 of zone L1 (local, 2 days), 02-20 of R1 (remittance, 3 days),
     * 03-30 of O1 (other places, 1 day); new checks pending (ESTADO_CHEQUE 1).
     */
    private static final String ROUTES = "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 0, " + NOW + ", DATE '2026-12-17');"
            + "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO) VALUES ('01-10', " + NOW + ", 'L1'), ('02-20', " + NOW + ", 'R1'),"
            + " ('03-30', " + NOW + ", 'O1');"
            + "INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, FHASTA, DIASRETENCION, CTIPORETENCION) VALUES ('L1', " + NOW + ", 2, 'LOC'),"
            + " ('R1', " + NOW + ", 3, 'REM'), ('O1', " + NOW + ", 1, 'OPL');"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (2, 'ESTADO_CHEQUE', " + NOW + ", 1);";

    /** Check 1 held by an earlier message M0, not returned. */
    private static final String HELD = "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, NUMEROMENSAJE, DEVUELTO)"
            + " VALUES ('01-10', '9001', 1, '1', " + NOW + ", 'M0', '0');";

    /**
     * Passing a null route leaves the RUTATRANSITO field out of the record.
     */
    private static String check(String pRoute, int pNumber) {
        return "<RECORD>" + (pRoute == null ? "" : "<FIELD name=\"RUTATRANSITO\">" + pRoute + "</FIELD>") + "<FIELD name=\"CUENTAGIRADA\">9001</FIELD>"
                + "<FIELD name=\"NUMEROCHEQUE\">" + pNumber + "</FIELD><FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"VALORCHEQUE\">50</FIELD></RECORD>";
    }

    /**
     * Cheques 1 to 3 use one route from each zone; cheque 4 has no route.
     */
    private static final String DEPOSIT = request("subsystem=\"04\" transaction=\"2030\" version=\"01\"",
            "<TABLE name=\"TCUENTACHEQUESLOCALES\" alias=\"CHEQUES\">" + check("01-10", 1) + check("02-20", 2) + check("03-30", 3) + check(null, 4) + "</TABLE>");

    private static List<Object> held() {
        // Each row reads as L or R, the cheque number, the release date as MM-DD and, for local
        // cheques, the status or a dash. The rows are sorted so the order does not depend on
        // insertion.
        return rows("SELECT CONCAT('L', NUMEROCHEQUE, ' ', TO_CHAR(FALIBERAR, 'MM-DD'), ' ', COALESCE(CESTATUSCHEQUE, '-')) FROM TCUENTACHEQUESLOCALES"
                + " UNION ALL SELECT CONCAT('R', NUMEROCHEQUE, ' ', TO_CHAR(FALIBERAR, 'MM-DD')) FROM TCUENTACHEQUESREMESAS ORDER BY 1");
    }

    @Test
    void registerKeepsEachRoutedCheckAsLocalOrRemittanceByItsZone() throws Exception {
        // Cheque 4, which has no route, is registered nowhere. Release dates skip the weekend
        // after Thursday 12-17. Two days for L1 give Monday 12-21, three days for R1 give 12-22,
        // and one day for O1 gives 12-18. The O1 cheque is kept as a remittance.
        assertTrue(run(RegisterLocalAndRemitChecks.class, DEPOSIT, ROUTES).findTableByAlias("CHEQUES").isReadonly());
        assertEquals(Arrays.asList("L1 12-21 PEN", "R2 12-22", "R3 12-18"), held());
        // With SUBCALCULOCHKS set to 05, every release date is the accounting date itself.
        run(RegisterLocalAndRemitChecks.class, DEPOSIT.replace("<TABLE", "<FIELD name=\"SUBCALCULOCHKS\">05</FIELD><TABLE"), ROUTES);
        assertEquals(Arrays.asList("L1 12-17 PEN", "R2 12-17", "R3 12-17"), held());
        // Check 1 is already held by M0 and not returned, so registering it again fails with
        // DVI390. A null retention type on zone R1 fails with DVI208.
        assertEquals("DVI390", assertThrows(TorravioException.class, () -> run(RegisterLocalAndRemitChecks.class, DEPOSIT, ROUTES, HELD)).getCode());
        assertEquals("DVI208", assertThrows(TorravioException.class,
                () -> run(RegisterLocalAndRemitChecks.class, DEPOSIT, ROUTES.replace("3, 'REM'", "3, null"))).getCode());
        // Reversing message M0 removes its held cheque, leaving both tables empty.
        run(RegisterLocalAndRemitChecks.class, request("reverse=\"1\" messageidreverse=\"M0\"", ""), ROUTES, HELD);
        assertTrue(held().isEmpty());
    }

    @Test
    void registerDeferredHoldsOneDayMoreAndKeepsOnlyRemittancesApart() throws Exception {
        String deposit = DEPOSIT.replace(check(null, 4), "");
        // Only rows 1 to 3 are compared, because the HELD seed adds M0's check 1 to the local
        // table. Each hold gets one more business day: L1 gives 3 days to 12-22, O1 gives 2 days
        // to 12-21 and R1 gives 4 days to 12-23. The O1 cheque is kept as local here, and the
        // local status is left null.
        run(RegisterLocalAndRemitDeferredChecks.class, deposit, ROUTES, HELD);
        assertEquals(Arrays.asList("L1 12-22 -", "L3 12-21 -", "R2 12-23"), held().subList(1, 4));
        // All three cheques of this deposit, message M1, are stored under company 2.
        assertEquals(Arrays.asList(2, 2, 2), rows("SELECT CPERSONA_COMPANIA FROM TCUENTACHEQUESLOCALES WHERE NUMEROMENSAJE = 'M1'"
                + " UNION ALL SELECT CPERSONA_COMPANIA FROM TCUENTACHEQUESREMESAS WHERE NUMEROMENSAJE = 'M1'"));
        // Null retention days on zone L1 fail with DVI207.
        assertEquals("DVI207", assertThrows(TorravioException.class,
                () -> run(RegisterLocalAndRemitDeferredChecks.class, deposit, ROUTES.replace("2, 'LOC'", "null, 'LOC'"))).getCode());
    }
}
