/*
 * Tests two balance queries that depend on the accounting date carried in the request header. The
 * averages job weighs each TSALDOS balance by the days it held within six, three and one whole
 * months. The interest job adds a day-based provision to the stored interest. Each test appends
 * its own rows to the shared BALANCES insert prefix and sends its request through query, which
 * fixes that date.
 */
package com.torravio.view.query.balance;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class BalanceQueriesTest {

    /**
     * Each row is one balance version; FCONTABLEDESDE and FCONTABLEHASTA bound the days it held
     * and are what the averages weigh. The interest test leaves SALDOMONEDAOFICIAL null and uses
     * the adjustment and provision columns.
     */
    private static final String BALANCES = "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL,"
            + " COFICINA, CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA, SALDOMONEDAOFICIAL, AJUSTEINTERES, MONTODESCARGAPROVISION, PROVISIONDIA,"
            + " FCONTABLEDESDE, FCONTABLEHASTA) VALUES ";

    /**
     * Adds accountingdate to the header. It sets the end of the averaging windows and the day
     * count of the interest provision.
     */
    private static String query(String pDate, String pTable) {
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"" + pDate + "\"", pTable);
    }

    /**
     * Cash of 0401 (opened January 10): 100 to April 30, 400 from May 1 to July 15, 700 since;
     * local checks of 50 since July 1. 0402, opened June 1, holds 300.
     */
    @Test
    void averagesWeighEachBalanceByItsDaysInTheLastSixThreeAndOneMonths() throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, FAPERTURA) VALUES ('0401', " + NOW + ", 2, 'USD', DATE '2026-01-10'),"
                + " ('0402', " + NOW + ", 2, 'USD', DATE '2026-06-01');"
                + "INSERT INTO TMONEDASID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2);" + BALANCES
                + "('0401', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', TIMESTAMP '2026-05-01 00:00:00', 100, 100, NULL, NULL, NULL, DATE '2026-01-10', DATE '2026-04-30'),"
                + " ('0401', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', TIMESTAMP '2026-07-16 00:00:00', 400, 400, NULL, NULL, NULL, DATE '2026-05-01', DATE '2026-07-15'),"
                + " ('0401', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 700, 700, NULL, NULL, NULL, DATE '2026-07-16', DATE '2999-12-31'),"
                + " ('0401', 2, 'DEPVCL', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 50, 50, NULL, NULL, NULL, DATE '2026-07-01', DATE '2999-12-31'),"
                + " ('0402', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 300, 300, NULL, NULL, NULL, DATE '2026-06-01', DATE '2999-12-31');";
        // TIPOPROMEDIO selects which averages to compute; the three empty fields are what the job
        // fills in.
        String table = "<TABLE name=\"TCUENTA\" alias=\"PROMEDIOS\"><CRITERION name=\"TIPOPROMEDIO\">1</CRITERION><CRITERION name=\"CCUENTA\">0401</CRITERION>"
                + "<RECORD><FIELD name=\"PSEMESTRAL\"/><FIELD name=\"PTRIMESTRAL\"/><FIELD name=\"PMENSUAL\"/></RECORD></TABLE>";
        // With accounting date August 20 the windows are whole months ending July 31: February to
        // July (181 days), May to July (92) and July (31), so August days are not counted.
        // Example: July is 400 × 15 + 700 × 16 + 50 × 31 = 18750, and 18750 / 31 = 604.84. Both
        // cash DEPVEF and local-check DEPVCL balances are added.
        Detail detail = run(GetBalancesAverages.class, query("2026-08-20", table), seed);
        // (100*89 + 400*76 + 700*16 + 50*31) / 181, (400*76 + 700*16 + 50*31) / 92, (400*15 + 700*16 + 50*31) / 31
        assertEquals(new BigDecimal("287.57"), value(detail, "TCUENTA", 0, "PSEMESTRAL"));
        assertEquals(new BigDecimal("469.02"), value(detail, "TCUENTA", 0, "PTRIMESTRAL"));
        assertEquals(new BigDecimal("604.84"), value(detail, "TCUENTA", 0, "PMENSUAL"));
        // Type 3 fills only the monthly average and leaves the other two null; 0402 held 300 for
        // all of July.
        detail = run(GetBalancesAverages.class, query("2026-08-20", table.replace(">1<", ">3<").replace("0401", "0402")), seed);
        assertNull(value(detail, "TCUENTA", 0, "PSEMESTRAL"));
        assertNull(value(detail, "TCUENTA", 0, "PTRIMESTRAL"));
        assertEquals(new BigDecimal("300.00"), value(detail, "TCUENTA", 0, "PMENSUAL"));
        // 0402 opened June 1, so six-month days before that count as zero while the divisor stays
        // 181: 300 × 61 / 181 = 101.10.
        assertEquals(new BigDecimal("101.10"), value(run(GetBalancesAverages.class, query("2026-08-20", table.replace("0401", "0402")), seed),
                "TCUENTA", 0, "PSEMESTRAL"));
        // Type 4 is refused with DVI171.
        assertEquals("DVI171", assertThrows(TorravioException.class,
                () -> run(GetBalancesAverages.class, query("2026-08-20", table.replace(">1<", ">4<")), seed)).getCode());
    }

    @Test
    void currentPeriodInterestIsTheProvisionOfThePassiveAndAwardInterestToTheAccountingDate() throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('0401', " + NOW + ", 2, 'USD', 1, 1),"
                + " ('0402', " + NOW + ", 2, 'USD', 1, 1);" + BALANCES
                + "('0401', 2, 'IDEPV', '2', 0, 0, 1, 1, 'USD', " + NOW + ", 10.00, NULL, 0.50, 1.00, 0.25, DATE '2026-12-10', DATE '2999-12-31'),"
                + " ('0401', 2, 'INTPRE', '2', 0, 0, 1, 1, 'USD', " + NOW + ", 3.00, NULL, NULL, NULL, 0.10, DATE '2026-12-14', DATE '2999-12-31'),"
                + " ('0402', 2, 'IDEPV', '2', 0, 0, 1, 1, 'USD', " + NOW + ", 4.00, NULL, NULL, NULL, NULL, DATE '2026-12-01', DATE '2999-12-31');";
        // The day count runs from FCONTABLEDESDE to the accounting date: December 10 to 15 is 5
        // days for IDEPV, and December 14 to 15 is 1 day for INTPRE.
        Detail detail = run(ObtainCurrentPeriodInterest.class, query("2026-12-15",
                "<TABLE name=\"TCUENTA\" alias=\"T\"><RECORD><FIELD name=\"CCUENTA\">0401</FIELD></RECORD></TABLE>"), seed);
        // 10 + 0.50 - 1 + 0.25 * 5 days; 3 + 0.10 * 1 day
        assertEquals(new BigDecimal("10.75"), detail.findFieldByName("INTERESPASIVO").getValue());
        assertEquals(new BigDecimal("3.10"), detail.findFieldByName("INTERESPASIVOPREMIO").getValue());
        // 0402 has null adjustment, discharge and provision columns, so its interest is just the
        // stored 4.00. The record with a null CCUENTA adds nothing. No INTPRE row means the award
        // interest is zero.
        detail = run(ObtainCurrentPeriodInterest.class, query("2026-12-15", "<TABLE name=\"TCUENTA\" alias=\"T\"><RECORD><FIELD name=\"CCUENTA\">0402</FIELD>"
                + "</RECORD><RECORD><FIELD name=\"CCUENTA\" null=\"true\"/></RECORD></TABLE>"), seed);
        assertEquals(new BigDecimal("4.00"), detail.findFieldByName("INTERESPASIVO").getValue());
        assertEquals(BigDecimal.ZERO, detail.findFieldByName("INTERESPASIVOPREMIO").getValue());
    }
}
