/*
 * Tests four movement queries against seeded tables. Each test joins SQL insert text into a seed,
 * builds a request from HEADER and an XML body of FIELD, TABLE and CRITERION elements, and passes
 * both to Jobs.run with the command class. It then reads the returned Detail by table name or
 * alias and checks row counts and values. MOVEMENTS is shared seed data, and reprint wraps one
 * seed so two criteria can be tried against the same rows.
 */
package com.torravio.view.query;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torravio.dto.management.Detail;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/** The movements of an account by transaction. */
class AccountMovementQueriesTest {

    /**
     * Subsystem, transaction and version attributes passed to request as the header in every test
     * here.
     */
    private static final String HEADER = "subsystem=\"04\" transaction=\"2001\" version=\"01\"";

    /**
     * Two transactions, 6036 'DEPOSITO' and 6037 'RETIRO', each with rubro 1. Only the rubro of
     * 6036 has a description. Four movements: M1 is a 100.00 credit on 0401 on 2026-12-10, M2 a
     * 30.00 debit with REVERSO '1' on 12-11, M3 a 50.00 credit dated 11-01, and M4 a credit on
     * account 0402.
     */
    private static final String MOVEMENTS = "INSERT INTO TSUBSISTEMATRANSACCIONES (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CIDIOMA, FHASTA,"
            + " DESCRIPCION) VALUES ('04', '6036', '01', 'ES', " + NOW + ", 'DEPOSITO'), ('04', '6037', '01', 'ES', " + NOW + ", 'RETIRO');"
            + "INSERT INTO TTRANSACCIONRUBROS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, FHASTA, DESCRIPCION) VALUES"
            + " ('04', '6036', '01', 1, " + NOW + ", 'DEPOSITO EFECTIVO'), ('04', '6037', '01', 1, " + NOW + ", NULL);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES ('04', '6036', '01', 1),"
            + " ('04', '6037', '01', 1);"
            + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
            + " VERSIONTRANSACCION, RUBRO, CTIPOSALDOCATEGORIA, CSUBSISTEMA, CATEGORIA, VALORMONEDACUENTA, DEBITOCREDITO, FCONTABLE, FREAL,"
            + " CCANAL, REVERSO, NUMERODOCUMENTO, CUSUARIO) VALUES"
            + " ('M1', 1, '202612', '0401', '04', '6036', '01', 1, 'SAL', '04', 'EFECTI', 100.00, 'C', DATE '2026-12-10', TIMESTAMP '2026-12-10 09:00:00', 'OFI', '0', 'D1', 'CAJ1'),"
            + " ('M2', 1, '202612', '0401', '04', '6037', '01', 1, 'SAL', '04', 'EFECTI', 30.00, 'D', DATE '2026-12-11', TIMESTAMP '2026-12-11 09:00:00', 'OFI', '1', 'D2', 'CAJ1'),"
            + " ('M3', 1, '202612', '0401', '04', '6036', '01', 1, 'SAL', '04', 'EFECTI', 50.00, 'C', DATE '2026-11-01', TIMESTAMP '2026-11-01 09:00:00', 'OFI', '0', 'D3', 'CAJ1'),"
            + " ('M4', 1, '202612', '0402', '04', '6036', '01', 1, 'SAL', '04', 'EFECTI', 70.00, 'C', DATE '2026-12-10', TIMESTAMP '2026-12-10 09:00:00', 'OFI', '0', 'D4', 'CAJ1');";

    @Test
    void specificTransactionsAreTheDepositsAndWithdrawalsOfTheAccountSinceADate() throws Exception {
        // FECHADESDE 2026-12-01 and account 0401 are the filters that the seeded dates and
        // accounts are checked against.
        Detail detail = run(QueryViewSpecificTransactions.class, request(HEADER, "<FIELD name=\"FECHADESDE\">2026-12-01</FIELD>"
                + "<TABLE name=\"VTRANSACCIONESVISTAFECHA\" alias=\"V\"><CRITERION name=\"CPERSONA_COMPANIA\">2</CRITERION>"
                + "<CRITERION name=\"STRANSACCION\">1</CRITERION><CRITERION name=\"CCUENTA\">0401</CRITERION></TABLE>"), MOVEMENTS);
        // M3 is dated before FECHADESDE and M4 belongs to 0402, so only M1 and M2 are expected, in
        // that order.
        assertEquals(2, detail.findTableByName("VTRANSACCIONESVISTAFECHA").getRecords().size());
        // The expected text joins M1's channel 'OFI' with its rubro description.
        assertEquals("OFI-DEPOSITO EFECTIVO", value(detail, "VTRANSACCIONESVISTAFECHA", 0, "DESCRIPCION"));
        assertEquals(new BigDecimal("100.00"), value(detail, "VTRANSACCIONESVISTAFECHA", 0, "VALORCREDITOCUENTA"));
        // M2 has REVERSO '1' and a null rubro description, so the expected text carries "REVERSO"
        // and the transaction description 'RETIRO'.
        assertEquals("OFI-REVERSO RETIRO", value(detail, "VTRANSACCIONESVISTAFECHA", 1, "DESCRIPCION"));
        // M2 is a 'D' movement, so its amount is expected in the debit column and the credit
        // column stays null.
        assertEquals(new BigDecimal("30.00"), value(detail, "VTRANSACCIONESVISTAFECHA", 1, "VALORDEBITOCUENTA"));
        assertNull(value(detail, "VTRANSACCIONESVISTAFECHA", 1, "VALORCREDITOCUENTA"));
    }

    @Test
    void reconciliationListsThePrincipalMovementsOfThePeriodNotYetReconciled() throws Exception {
        // EFECTI is marked principal and INTERS is not. M2 already appears in
        // TMOVIMIENTOSCONCILIACION for account 0401 with cut 2026-12-06.
        String seed = "INSERT INTO TCATEGORIASDETALLE (CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA, PRINCIPAL) VALUES ('EFECTI', '1', 2, '1'),"
                + " ('INTERS', '1', 2, '0');"
                + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, CCONCEPTO,"
                + " DEBITOCREDITO, VALORMONEDACUENTA, FCONTABLE) VALUES ('M1', 1, '202612', '0401', 2, 'EFECTI', '1', 'DEP', 'C', 100.00, DATE '2026-12-02'),"
                + " ('M2', 1, '202612', '0401', 2, 'EFECTI', '1', 'RET', 'D', 30.00, DATE '2026-12-05'),"
                + " ('M3', 1, '202612', '0401', 2, 'EFECTI', '1', 'DEP', 'C', 20.00, DATE '2026-12-08'),"
                + " ('M4', 1, '202612', '0401', 2, 'INTERS', '1', 'INT', 'C', 1.00, DATE '2026-12-08'),"
                + " ('M5', 1, '202612', '0401', 2, 'EFECTI', '1', 'DEP', 'C', 9.00, DATE '2026-11-28'),"
                + " ('M6', 1, '202612', '0402', 2, 'EFECTI', '1', 'DEP', 'C', 7.00, DATE '2026-12-03');"
                + "INSERT INTO TMOVIMIENTOSCONCILIACION (CCUENTA, CPERSONA_COMPANIA, FCORTE, NUMEROMENSAJE, STRANSACCION) VALUES"
                + " ('0401', 2, DATE '2026-12-06', 'M2', 1);";
        // The period runs from 2026-12-01 to 2026-12-31 and is limited to account 0401.
        Detail detail = run(ObtainReconciliation.class, request(HEADER, "<FIELD name=\"FECHADESDE\">2026-12-01</FIELD>"
                + "<FIELD name=\"FECHAHASTA\">2026-12-31</FIELD><TABLE name=\"TMOVIMIENTOS\" alias=\"M\">"
                + "<CRITERION name=\"CCUENTA\">0401</CRITERION></TABLE>"), seed);
        // Only M1 (12-02) and M3 (12-08) remain. M2 is already reconciled, M4 has the
        // non-principal INTERS category, M5 falls before the period and M6 is on 0402.
        assertEquals(2, detail.findTableByName("TMOVIMIENTOS").getRecords().size());
        assertEquals("M1", value(detail, "TMOVIMIENTOS", 0, "NUMEROMENSAJEMOVIMIENTO"));
        // Row 1 is M3, whose amount is 20.00.
        assertEquals(new BigDecimal("20.00"), value(detail, "TMOVIMIENTOS", 1, "VALORMONEDACUENTA"));
    }

    /**
     * Seeds debit note 6039 with concept ND1. The message M1 has two items (10.00 and 2.50) on
     * 0401. M2 is a reversal, M3 is on 0402 for user CAJ2, and M4 is a credit. The given CRITERION
     * fragment becomes the only filter on TMOVIMIENTOS.
     */
    private static Detail reprint(String pCriterion) throws Exception {
        String seed = "INSERT INTO TSUBSISTEMATRANSACCIONES (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CIDIOMA, FHASTA, DESCRIPCION) VALUES"
                + " ('04', '6039', '01', 'ES', " + NOW + ", 'NOTA DE DEBITO');"
                + "INSERT INTO TCONCEPTOS (CCONCEPTO, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('ND1', 'ES', " + NOW + ", 'COMISION');"
                + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
                + " VERSIONTRANSACCION, CTIPOSALDOCATEGORIA, REVERSO, DEBITOCREDITO, NUMERODOCUMENTO, VALORMONEDACUENTA, FCONTABLE, CUSUARIO,"
                + " CCONCEPTO, CSUCURSAL_ORIGEN, COFICINA_ORIGEN) VALUES"
                + " ('M1', 1, '202612', '0401', '04', '6039', '01', 'SAL', '0', 'D', 'D100', 10.00, DATE '2026-12-10', 'CAJ1', 'ND1', 1, 1),"
                + " ('M1', 2, '202612', '0401', '04', '6039', '01', 'SAL', '0', 'D', 'D100', 2.50, DATE '2026-12-10', 'CAJ1', 'ND1', 1, 1),"
                + " ('M2', 1, '202612', '0401', '04', '6039', '01', 'SAL', '1', 'D', 'D101', 7.00, DATE '2026-12-11', 'CAJ1', 'ND1', 1, 1),"
                + " ('M3', 1, '202612', '0402', '04', '6039', '01', 'SAL', '0', 'D', 'D102', 4.00, DATE '2026-12-11', 'CAJ2', 'ND1', 1, 1),"
                + " ('M4', 1, '202612', '0401', '04', '6039', '01', 'SAL', '0', 'C', 'D103', 4.00, DATE '2026-12-11', 'CAJ1', 'ND1', 1, 1);";
        // pCriterion is placed inside the TMOVIMIENTOS table element as sent.
        return run(QueryTransactionsForReprint.class, request(HEADER, "<TABLE name=\"TMOVIMIENTOS\" alias=\"M\">" + pCriterion + "</TABLE>"), seed);
    }

    @Test
    void debitsToReprintAddTheItemsOfAMessageAndLeaveOutReversals() throws Exception {
        Detail detail = reprint("<CRITERION name=\"CCUENTA\">0401</CRITERION>");
        // On 0401, M2 drops out as a reversal and M4 as a credit. M1's two items collapse into a
        // single row.
        assertEquals(1, detail.findTableByName("TMOVIMIENTOS").getRecords().size());
        // 10.00 + 2.50 = 12.50, the sum of M1's two items.
        assertEquals(new BigDecimal("12.50"), value(detail, "TMOVIMIENTOS", 0, "VALORMONEDACUENTA"));
        // A field named table+column carries a joined description, here the description of
        // transaction 6039.
        assertEquals("NOTA DE DEBITO", value(detail, "TMOVIMIENTOS", 0, "TSUBSISTEMATRANSACCIONES+DESCRIPCION"));
        // CCONCEPTO comes back as the concept's description, not its code ND1.
        assertEquals("COMISION", value(detail, "TMOVIMIENTOS", 0, "CCONCEPTO"));
        // On 2026-12-11 with no account filter, M2 (reversal) and M4 (credit) drop out, which
        // leaves M3 of account 0402 first.
        assertEquals("M3", value(reprint("<CRITERION name=\"FCONTABLE\">2026-12-11</CRITERION>"), "TMOVIMIENTOS", 0, "NUMEROMENSAJE"));
    }

    @Test
    void cashiersDayAddsTheComponentsOfEachOfItsTransactionsShownInReversals() throws Exception {
        // Shared column list for the five TTRANSACCIONSALDOS rows in the seed.
        String columns = "(NUMEROMENSAJE, CUSUARIO, CPERSONA_COMPANIACUENTA, CSUCURSAL_ORIGEN, FCONTABLEDESDE, FREALDESDE, CSUBSISTEMA_TRANSACCION,"
                + " CTRANSACCION, VERSIONTRANSACCION, CTIPOCOMPONENTE, CCOMPONENTECODIGO, DEBITOCREDITO, CSUBSISTEMA, CCUENTA, SUBCUENTA,"
                + " VALORMONEDACUENTA, REVERSO, CTIPOSALDOCATEGORIA) VALUES ";
        // Branch 1's accounting date is 2026-12-17. Transaction 6036 has PRESENTARENREVERSO '1'
        // and 6037 has '0'. The descriptions for subsystem 05 and version 02 share code 6036 but
        // must not be picked up. M1 is split into 60.00 and 40.00, M2 is dated 12-16, M3 uses 6037
        // and M4 belongs to CAJ2.
        String seed = "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (2, 1, " + NOW + ", DATE '2026-12-17');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONESID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, PRESENTARENREVERSO) VALUES"
                + " ('04', '6036', '01', '1'), ('04', '6037', '01', '0');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONES (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CIDIOMA, FHASTA, DESCRIPCION) VALUES"
                + " ('04', '6036', '01', 'ES', " + NOW + ", 'DEPOSITO'), ('05', '6036', '01', 'ES', " + NOW + ", 'PAGO'), ('04', '6036', '02', 'ES', " + NOW + ", 'DEPOSITO 2');"
                + "INSERT INTO TCOMPONENTECODIGOS (CCOMPONENTECODIGO, DESCRIPCION) VALUES ('EFE', 'EFECTIVO');"
                + "INSERT INTO TTRANSACCIONSALDOS " + columns
                + "('M1', 'CAJ1', 2, 1, DATE '2026-12-17', TIMESTAMP '2026-12-17 09:00:00', '04', '6036', '01', 'CAJ', 'EFE', 'C', '04', '0401', 0, 60.00, '0', 'SAL'),"
                + " ('M1', 'CAJ1', 2, 1, DATE '2026-12-17', TIMESTAMP '2026-12-17 09:00:01', '04', '6036', '01', 'CAJ', 'EFE', 'C', '04', '0401', 0, 40.00, '0', 'SAL'),"
                + " ('M2', 'CAJ1', 2, 1, DATE '2026-12-16', TIMESTAMP '2026-12-16 09:00:00', '04', '6036', '01', 'CAJ', 'EFE', 'C', '04', '0401', 1, 5.00, '0', 'SAL'),"
                + " ('M3', 'CAJ1', 2, 1, DATE '2026-12-17', TIMESTAMP '2026-12-17 10:00:00', '04', '6037', '01', 'CAJ', 'EFE', 'D', '04', '0401', 1, 7.00, '0', 'SAL'),"
                + " ('M4', 'CAJ2', 2, 1, DATE '2026-12-17', TIMESTAMP '2026-12-17 10:00:00', '04', '6036', '01', 'CAJ', 'EFE', 'C', '04', '0402', 1, 9.00, '0', 'SAL');";
        // CUSUARIO is the only criterion that carries a value.
        StringBuilder criteria = new StringBuilder("<CRITERION name=\"CUSUARIO\">CAJ1</CRITERION>");
        // Each of the six remaining criteria is sent with null="true" and no value.
        for (String name : new String[] {"CSUBSISTEMA_TRANSACCION", "CTRANSACCION", "CTIPOCOMPONENTE", "CCOMPONENTECODIGO", "DEBITOCREDITO", "CCUENTA"}) {
            criteria.append("<CRITERION name=\"").append(name).append("\" null=\"true\"/>");
        }
        // The table is read back later by its alias TEMP as well as by its name.
        Detail detail = run(vCajaTransaccionesDia.class, request(HEADER, "<TABLE name=\"TTRANSACCIONSALDOS\" alias=\"TEMP\">" + criteria + "</TABLE>"), seed);
        // One row remains. M2 is not on the accounting date 12-17, M3's transaction is not shown
        // in reversals and M4 is another cashier's.
        assertEquals(1, detail.findTableByAlias("TEMP").getRecords().size());
        // Compared as text, not BigDecimal: 60.00 + 40.00 of M1's two rows.
        assertEquals("100.00", value(detail, "TTRANSACCIONSALDOS", 0, "VALORMONEDACUENTA"));
        // The earlier of M1's two timestamps (09:00:00, not 09:00:01), in its string form.
        assertEquals("2026-12-17 09:00:00.0", value(detail, "TTRANSACCIONSALDOS", 0, "FREALDESDE"));
        // DESCRIPCIONY is the description of component code EFE.
        assertEquals("EFECTIVO", value(detail, "TTRANSACCIONSALDOS", 0, "DESCRIPCIONY"));
        // DESCRIPCIONX must match subsystem 04, version 01 of 6036, not the 'PAGO' or 'DEPOSITO 2'
        // rows.
        assertEquals("DEPOSITO", value(detail, "TTRANSACCIONSALDOS", 0, "DESCRIPCIONX"));
        // Subaccount 0 is shown blank.
        assertEquals(" ", value(detail, "TTRANSACCIONSALDOS", 0, "SUBCUENTA"));
    }
}
