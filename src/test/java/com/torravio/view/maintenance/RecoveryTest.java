/*
 * Checks that the advance recovery of a view credit pays the credit's due balances out of its
 * solidary account, up to that account's balance. The CREDIT fixture seeds accounts, balances,
 * charge order and transaction definitions, and advance builds the request for transaction 2030.
 * The test runs AdvanceRecoveryViewCredit on that data and compares the resulting movements,
 * view-credit balances and account balances. It also checks the code returned when a request
 * carries no account.
 */
package com.torravio.view.maintenance;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.fields;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.maintenance.MaintenanceTest.text;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A view credit's due balances recovered from its solidary account. */
class RecoveryTest {

    /**
     * Credit account 0401 (SOBCON 10 overdue and 20 due, SOBINT 40 due on the 17th) and 0402, both paid by the
     * solidary account 0400, which holds 50; ACT a debtor balance group.
     */
    static final String CREDIT = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA, CSUBSISTEMA) SELECT C, " + NOW
            + ", 2, 'USD', 1, 1, '04' FROM (VALUES '0400', '0401', '0402') T(C);"
            + "INSERT INTO TCUENTASSOLIDARIAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, CCUENTA_SOLIDARIA) VALUES ('0400', " + NOW + ", 2, '0401'), ('0400', " + NOW + ", 2, '0402');"
            + "INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA, NUMEROPAGOSVENCIDOS) VALUES ('0401', 2, 3);"
            + "INSERT INTO TCOBROSOBREGIRO (CATEGORIA, CGRUPOBALANCE, ORDEN) VALUES ('SOBCON', 'ACT', 1), ('SOBINT', 'ACT', 2);"
            + "INSERT INTO TGRUPOBALANCEID (CGRUPOBALANCE, SUMA) VALUES ('ACT', 'D'), ('1', 'C');INSERT INTO TCATEGORIACREDITOVISTA (CATEGORIA, CGRUPOBALANCE, FHASTA) VALUES ('SOBCON', 'ACT', " + NOW + ");"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA, CESTATUSCUENTA) SELECT C, 2, K, G, 0, 0, 1, 1, 'USD', " + NOW + ", V, '002' FROM (VALUES ('0400', 'DEPVEF', '1', 50),"
            + " ('0401', 'SOBCON', 'ACT', 30), ('0401', 'SOBINT', 'ACT', 40)) T(C, K, G, V);"
            + "INSERT INTO TSALDOSCREDITOVISTA (CCUENTA, FCONTABLEHASTA, PARTICION, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, CPERSONA_COMPANIA, FPROXIMOPAGO,"
            + " VALORPROXIMOPAGO, VALORPAGOSVENCIDOS, PROVISIONDIARIAMORA, SALDOACUMULADOMORA) SELECT '0401', DATE '2999-12-31', '299912', K, 'ACT', 0, 2,"
            + " DATE '2026-12-17', V, P, 0, 0 FROM (VALUES ('SOBCON', 20, 10), ('SOBINT', 40, 0)) T(K, V, P);"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
            + " VERSIONTRANSACCION) VALUES ('RECOVERY_OVERDRAW', '04', 2, " + NOW + ", '04', '2030', '01'), ('TRANSFERENCE', '04', 2, " + NOW + ", '04', '2020', '01');"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
            + " VALUES ('04', '2020', '01', 1, null, 'DEPVEF', '1', 'D'), ('04', '2020', '01', 2, null, 'DEPVEF', '1', 'C'), ('04', '2030', '01', 1, 2, 'SOBCON',"
            + " 'ACT', 'C'), ('04', '2030', '01', 2, null, 'DEPVEF', '1', 'D'), ('04', '2030', '01', 3, 2, 'SOBINT', 'ACT', 'C');";

    /**
     * Builds a request for transaction 04/2030/01 with one CUENTA field. The accounting date
     * 2026-12-17 equals FPROXIMOPAGO in the fixture, so both SOBINT's 40 and SOBCON's 20 count as
     * due on that date.
     */
    static String advance(String pAccount) {
        return request("subsystem=\"04\" transaction=\"2030\" version=\"01\" accountingdate=\"2026-12-17\"", fields("CUENTA", pAccount));
    }

    /** The 50 of the solidary account pay SOBCON whole, overdue first, and 20 of SOBINT; only the 50 are transferred. */
    @Test
    void dueViewCreditIsPaidFromTheSolidaryAccountUpToItsBalance() throws Exception {
        // CREDIT is passed as the fixture for this run, so the balances and transaction
        // definitions asserted below are the ones it seeds.
        run(AdvanceRecoveryViewCredit.class, advance("0401"), CREDIT);
        // Transaction 2020 moves the whole 50 from 0400 (debit) to 0401 (credit). Transaction 2030
        // then credits SOBCON 30 and SOBINT 20, each against a debit on rubro 2, the DEPVEF pair
        // that rubros 1 and 3 name.
        assertEquals("[[1, 0400, 2020, 1, D, 50], [1, 0401, 2030, 1, C, 30], [2, 0401, 2020, 2, C, 50], [2, 0401, 2030, 2, D, 30], [3, 0401, 2030, 3, C, 20],"
                + " [4, 0401, 2030, 2, D, 20]]", text(rows(MaintenanceTest.MOVEMENTS)));
        // SOBCON's 10 overdue plus 20 next-payment make 30, all paid, leaving 0 and 0. The
        // remaining 50 − 30 = 20 goes to SOBINT's 40, leaving 20.
        assertEquals("[[SOBCON, 0, 0], [SOBINT, 0, 20]]", text(rows("SELECT CATEGORIA, VALORPAGOSVENCIDOS, VALORPROXIMOPAGO FROM TSALDOSCREDITOVISTA ORDER BY 1")));
        // 0400 falls from 50 to 0, and 0401's DEPVEF ends at 0 because the 50 credited by the
        // transfer is debited again by 30 + 20.
        assertEquals("[[0400, 0], [0401, 0]]", text(rows("SELECT CCUENTA, SALDOMONEDACUENTA FROM TSALDOS WHERE CATEGORIA = 'DEPVEF' ORDER BY 1")));
        // the credit's debtor group (ACT) goes down by what was paid
        assertEquals("[[SOBCON, 0], [SOBINT, 20]]", text(rows("SELECT CATEGORIA, SALDOMONEDACUENTA FROM TSALDOS WHERE CGRUPOBALANCE = 'ACT' AND FHASTA = " + NOW + " ORDER BY 1")));
        // A request with no account field and no accounting date is refused with the code DVI099
        // instead of being run.
        assertEquals("DVI099", MaintenanceTest.refusal(AdvanceRecoveryViewCredit.class, request("subsystem=\"04\" transaction=\"2030\" version=\"01\"", ""), CREDIT));
    }
}
