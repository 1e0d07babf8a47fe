/*
 * Tests how deposited checks are held: each transit route maps to a zone, and each zone gives a
 * number of retention days and a hold type. One process works out release dates for records sent
 * in a request, and the other stores deposited checks in a local or a remittance table. Both tests
 * also reverse an earlier message by its message id. ROUTES seeds the branch accounting date and
 * both zones, and check() builds a request record.
 */
package com.torravio.view.check;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import org.junit.jupiter.api.Test;

class CheckTest {

    /** Branch 1 works on Thursday 17 December; route 01-10 is of zone L1 (local, 2 days), 02-20 of zone R1 (remittance, 3 days). */
    private static final String ROUTES = "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 1, " + NOW + ", DATE '2026-12-17');"
            + "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO) VALUES ('01-10', " + NOW + ", 'L1'), ('02-20', " + NOW + ", 'R1');"
            + "INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, FHASTA, DIASRETENCION, CTIPORETENCION) VALUES ('L1', " + NOW + ", 2, 'LOC'),"
            + " ('R1', " + NOW + ", 3, 'REM');";

    /**
     * pRoute and pNumber fill the route and check-number fields. The drawn account 9001, account
     * 0401, company 2 and value 50 are the same in every record.
     */
    private static String check(String pRoute, int pNumber) {
        return "<RECORD><FIELD name=\"RUTATRANSITO\">" + pRoute + "</FIELD><FIELD name=\"CUENTAGIRADA\">9001</FIELD>"
                + "<FIELD name=\"NUMEROCHEQUE\">" + pNumber + "</FIELD><FIELD name=\"CCUENTA\">0401</FIELD>"
                + "<FIELD name=\"CPERSONA_COMPANIA\">2</FIELD><FIELD name=\"VALORCHEQUE\">50</FIELD></RECORD>";
    }

    @Test
    void trafficRouteGivesEachRemittanceCheckItsReleaseDateInWorkingDays() throws Exception {
        // Each record reads its retention days directly: the first gives 3, and the second leaves
        // the field empty.
        String records = "<RECORD><FIELD name=\"TZONASRUTATRANSITO+DIASRETENCION\">3</FIELD><FIELD name=\"FALIBERAR\" null=\"true\"/></RECORD>"
                + "<RECORD><FIELD name=\"TZONASRUTATRANSITO+DIASRETENCION\"></FIELD><FIELD name=\"FALIBERAR\" null=\"true\"/></RECORD>";
        Detail detail = run(TrafficRouteCalculate.class, request("subsystem=\"04\" transaction=\"2027\" version=\"01\"",
                "<TABLE name=\"TCUENTACHEQUESREMESAS\" alias=\"TCUENTACHEQUESREMESAS\">" + records + "</TABLE>"), ROUTES);
        // Starting on Thursday 17 December, three working days are Friday 18, Monday 21 and
        // Tuesday 22, so the weekend is skipped.
        assertEquals(java.sql.Date.valueOf("2026-12-22"), value(detail, "TCUENTACHEQUESREMESAS", 0, "FALIBERAR"));
        assertEquals("M1", value(detail, "TCUENTACHEQUESREMESAS", 0, "NUMEROMENSAJE"));
        // A record with empty retention days keeps a null release date instead of failing.
        assertNull(value(detail, "TCUENTACHEQUESREMESAS", 1, "FALIBERAR"));
        String held = ROUTES + "INSERT INTO TCUENTACHEQUESREMESAS (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, NUMEROMENSAJE)"
                + " VALUES ('02-20', '9001', 1, '1', " + NOW + ", 'M0'), ('02-20', '9001', 2, '1', " + NOW + ", 'M9');";
        // Reversing message M0 removes only the M0 remittance row, and the M9 row remains.
        run(TrafficRouteCalculate.class, request("reverse=\"1\" messageidreverse=\"M0\"", ""), held);
        assertEquals(1, rows("SELECT * FROM TCUENTACHEQUESREMESAS").size());
    }

    @Test
    void withholdingKeepsEachDepositedCheckAsLocalOrRemittanceByItsZone() throws Exception {
        String deposit = request("subsystem=\"04\" transaction=\"2030\" version=\"01\" accountingdate=\"2026-12-17\"",
                "<TABLE name=\"TCUENTACHEQUESLOCALES\" alias=\"CHEQUES\">" + check("01-10", 1) + check("02-20", 2) + "</TABLE>");
        run(WithholdingCheckCommand.class, deposit, ROUTES);
        // Route 01-10 is in zone L1, which is local with 2 days: counting from Thursday 17 gives
        // Friday 18 and then Monday 21.
        assertEquals("2026-12-21", rows("SELECT TO_CHAR(FALIBERAR, 'YYYY-MM-DD') FROM TCUENTACHEQUESLOCALES WHERE NUMEROMENSAJE = 'M1'").get(0));
        // Route 02-20 is in zone R1, which is remittance with 3 days, so the check lands in the
        // remittance table with release date 22 December.
        assertEquals("2026-12-22", rows("SELECT TO_CHAR(FALIBERAR, 'YYYY-MM-DD') FROM TCUENTACHEQUESREMESAS WHERE NUMEROMENSAJE = 'M1'").get(0));
        // If zone L1 has null retention days, the deposit fails with DVI207.
        assertEquals("DVI207", assertThrows(TorravioException.class,
                () -> run(WithholdingCheckCommand.class, deposit, ROUTES.replace("2, 'LOC'", "null, 'LOC'"))).getCode());
        String held = ROUTES + "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, NUMEROMENSAJE)"
                + " VALUES ('01-10', '9001', 1, '1', " + NOW + ", 'M0'), ('01-10', '9001', 2, '1', " + NOW + ", 'M9');";
        run(WithholdingCheckCommand.class, request("reverse=\"1\" messageidreverse=\"M0\"", ""), held);
        assertTrue(rows("SELECT * FROM TCUENTACHEQUESLOCALES WHERE NUMEROMENSAJE = 'M0'").isEmpty());
        // The reversal leaves only the M9 row, so M0 is the single row removed.
        assertEquals(1, rows("SELECT * FROM TCUENTACHEQUESLOCALES").size());
    }
}
