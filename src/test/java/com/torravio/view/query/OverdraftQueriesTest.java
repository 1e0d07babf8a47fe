/*
 * Checks overdraft queries on account 0401 of company 2, seeded with balances by category and an
 * accounting date of 2026-12-17. The four liquidation jobs all run through liquidation with the
 * same request. parameters then joins the first four parameters of their report table, so each
 * kind of overdraft reduces to one expected string. A separate test seeds movements and
 * balance-group signs to check the total of occasional overdraft debits.
 */
package com.torravio.view.query;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import org.junit.jupiter.api.Test;

/** What settles each kind of overdraft of an account at a date. */
class OverdraftQueriesTest {

    private static final String HEADER = "subsystem=\"04\" transaction=\"2001\" version=\"01\"";

    /**
     * Builds one TSALDOS row for account 0401 in company 2, currency USD, valid from pFrom to
     * 2999-12-31; pDaily goes into PROVISIONDIA and may be the SQL text NULL.
     */
    private static String balance(String pCategory, String pAmount, String pDaily, String pFrom) {
        return "('0401', 2, '" + pCategory + "', '1', 0, 0, 1, 1, 'USD', " + NOW + ", " + pAmount + ", " + pDaily + ", DATE '" + pFrom
                + "', DATE '2999-12-31')";
    }

    /** Accounting date 2026-12-17; occasional overdraft 500 with interest 12 + 0.50 a day and late interest 2 + 0.10 a day since
     * the 10th, commission 5; contracted overdraft 80 with interest 4 + 0.20 a day since the 15th. */
    private static final String SEED = "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (2, 1, "
            + NOW + ", DATE '2026-12-17');"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2);"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
            + " CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA, PROVISIONDIA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES "
            + balance("SOBOCA", "500.00", "NULL", "2026-12-10") + ", " + balance("ISOBO", "12.00", "0.50", "2026-12-10") + ", "
            + balance("IMSOBO", "2.00", "0.10", "2026-12-10") + ", " + balance("CSOBO", "5.00", "NULL", "2026-12-10") + ", "
            + balance("SOBCON", "80.00", "NULL", "2026-12-10") + ", " + balance("ISOBC", "4.00", "0.20", "2026-12-15") + ";";

    /**
     * Sends pDate as FECHAHASTA with a criterion on the account, plus an empty
     * TCONSULTAREPORTEPARAMETROS table that the tests read back from the answer.
     */
    private static Detail liquidation(Class<?> pJob, String pDate, String pAccount) throws Exception {
        return run(pJob, request(HEADER, "<FIELD name=\"FECHAHASTA\">" + pDate + "</FIELD><TABLE name=\"TSALDOS\" alias=\"S\">"
                + "<CRITERION name=\"CCUENTA\">" + pAccount + "</CRITERION></TABLE><TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"T\"/>"), SEED);
    }

    private static String parameters(Class<?> pJob) throws Exception {
        Detail detail = liquidation(pJob, "2026-12-20", "0401");
        StringBuilder values = new StringBuilder();
        // Reads PARAMETRO1 to PARAMETRO4 of the first record and separates them with single
        // spaces.
        for (int i = 1; i <= 4; i++) {
            values.append(i > 1 ? " " : "").append(value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO" + i));
        }
        return values.toString();
    }

    @Test
    void liquidationCarriesTheInterestProvisionsOfTheOverdraftToTheDate() throws Exception {
        // Each provision equals its balance plus the daily amount times the days from
        // FCONTABLEDESDE to 2026-12-20. From the 10th that gives interest 12.00 + 0.50 × 10 =
        // 17.00 and late interest 2.00 + 0.10 × 10 = 3.00; the commission stays 5.00 as it has no
        // daily amount.
        assertEquals("500.00 17.00 3.00 5.00", parameters(ObtainOccasionalOverdraftLiquidation.class));
        // The contracted interest starts on the 15th, so it is 4.00 + 0.20 × 5 = 5.00; the last
        // two parameters have no seeded balance.
        assertEquals("80.00 5.00 0 0", parameters(ObtainContratedOverdraftLiquidation.class));
        // No balance category for these two kinds is seeded, so every parameter comes back as 0.
        assertEquals("0 0 0 0", parameters(ObtainIndirectOverdraftLiquidation.class));
        assertEquals("0 0 0 0", parameters(ObtainCheckOverdraftLiquidation.class));
    }

    @Test
    void liquidationRefusesADateBeforeTheAccountingDateAndSkipsAnUnknownAccount() throws Exception {
        // 2026-12-16 falls one day before the seeded accounting date of 2026-12-17.
        assertEquals("DVI079", assertThrows(TorravioException.class,
                () -> liquidation(ObtainOccasionalOverdraftLiquidation.class, "2026-12-16", "0401")).getCode());
        assertEquals(0, liquidation(ObtainCheckOverdraftLiquidation.class, "2026-12-20", "0409")
                .findTableByName("TCONSULTAREPORTEPARAMETROS").getRecords().size());
    }

    @Test
    void overdraftTotalAddsTheMovementsOfItsTransactionsByTheSignOfTheirGroup() throws Exception {
        String seed = "INSERT INTO TGRUPOBALANCEID (CGRUPOBALANCE, SUMA) VALUES ('1', 'D'), ('2', 'C');"
                + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO, CTRANSACCION,"
                + " VALORMONEDACUENTA, NUMEROMENSAJE_REVERSO) VALUES ('M1', 1, '202612', '0401', 'SOBOCA', '1', 'D', '2014', 100.00, NULL),"
                + " ('M2', 1, '202612', '0401', 'SOBOCA', '1', 'D', '2045', 40.00, NULL), ('M3', 1, '202612', '0401', 'SOBOCA', '2', 'D', '2016', 30.00, NULL),"
                + " ('M4', 1, '202612', '0401', 'SOBOCA', '1', 'D', '2014', 500.00, 'M9'), ('M5', 1, '202612', '0401', 'SOBOCA', '1', 'D', '6039', 7.00, NULL),"
                + " ('M6', 1, '202612', '0401', 'SOBOCA', '1', 'C', '2014', 8.00, NULL);";
        Detail detail = run(ObtainTotalOverdrafts.class, request(HEADER, "<TABLE name=\"TMOVIMIENTOS\" alias=\"M\">"
                + "<CRITERION name=\"DEBITOCREDITO\">D</CRITERION><CRITERION name=\"CATEGORIA\">SOBOCA</CRITERION>"
                + "<CRITERION name=\"CCUENTA\">0401</CRITERION></TABLE>"), seed);
        // 110.00 is 100 + 40 − 30. M1 and M2 count under group 1's sign D, and M3 counts negative
        // under group 2's sign C. M4 (with a reverse message), M5 (transaction 6039) and M6 (a
        // credit, outside the D criterion) add nothing.
        assertEquals(new java.math.BigDecimal("110.00"), detail.findFieldByName("TOTAL").getValue());
    }
}
