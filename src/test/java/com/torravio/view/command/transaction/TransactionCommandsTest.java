/*
 * Exercises transaction-level commands that post, charge, block, withhold or activate on account
 * 0401. Each test seeds ACCOUNT, or a variant built by appending SQL or replacing literals, and
 * runs one command through Jobs.run with a request from posting() or items(). It then reads
 * balances and movements back with rows() and balance(). IMMOBILIZED, TARIFFS and INTEREST are
 * built from ACCOUNT's text, so changing its literals can change them too. Errors are checked
 * through the TorravioException code.
 */
package com.torravio.view.command.transaction;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransactionCommandsTest {

    /**
     * Account 0401 of branch 1, holder 100, 100 in cash (DEPVEF) and 100 locked (DEPVBL); item 1 of
     * 2001 debits cash, of 2002 credits it; item 1 of 9003 (AUTOMATIC_UNBLOCKING) releases locked funds
     * into cash, of 9004 (ACCOUNT_WITHHOLD) withholds cash, and 2001 charges a tariff item 2.
     */
    private static final String ACCOUNT = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
            + " CSUCURSAL, COFICINA, CESTATUSCUENTA, CPERSONA_CLIENTE) VALUES ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', 1, 1, '002', 100);"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, COMPENSACIONSERVICIO)"
            + " VALUES (2, '04', '01', '0001', " + NOW + ", '1');"
            + "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 0, " + NOW + ", DATE '2026-12-17');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA,"
            + " FHASTA, SALDOMONEDACUENTA, CESTATUSCUENTA, CTIPOSALDOCATEGORIA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES"
            + " ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 100, '002', 'SAL', DATE '2026-12-17', DATE '2999-12-31'),"
            + " ('0401', 2, 'DEPVBL', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 100, '002', 'SAL', DATE '2026-12-17', DATE '2999-12-31');"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE,"
            + " DEBITOCREDITO, CCONCEPTO, TIENETARIFARIO) VALUES ('04', '2001', '01', 1, 'DEPVEF', 'PAS', 'D', NULL, NULL),"
            + " ('04', '2001', '01', 2, 'COMIS', 'ING', 'C', NULL, '1'), ('04', '2002', '01', 1, 'DEPVEF', 'PAS', 'C', NULL, NULL),"
            + " ('04', '9003', '01', 1, 'DEPVBL', 'PAS', 'D', 'DES', NULL), ('04', '9004', '01', 1, 'DEPVEF', 'PAS', 'D', NULL, NULL);"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('AUTOMATIC_UNBLOCKING', '04', 2, " + NOW + ", '04', '9003', '01', 1),"
            + " ('ACCOUNT_WITHHOLD', '04', 2, " + NOW + ", '04', '9004', '01', 1);";

    /**
     * Builds one FINANCIERO record, item code 1 on 0401, for pValue, with no subaccount field.
     * pHeader is appended to the fixed header of subsystem 04, version 01, accounting date
     * 2026-12-17.
     */
    private static String posting(String pTransaction, String pHeader, String pValue) {
        return request("subsystem=\"04\" transaction=\"" + pTransaction + "\" version=\"01\" accountingdate=\"2026-12-17\" " + pHeader,
                "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD><FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"CUENTA\">0401</FIELD>"
                + "<FIELD name=\"VALOR\">" + pValue + "</FIELD></RECORD></TABLE>");
    }

    /**
     * Reads the current (FHASTA = NOW) balance of a category and takes the first row, so each
     * category should have a single current balance.
     */
    private static BigDecimal balance(String pCategory) {
        return (BigDecimal) rows("SELECT SALDOMONEDACUENTA FROM TSALDOS WHERE CATEGORIA = '" + pCategory + "' AND FHASTA = " + NOW).get(0);
    }

    @Test
    void aChargeOfAnotherBranchAddsTheTariffItemsOfTheTransaction() throws Exception {
        // Origin branch 2 differs from the account's branch 1, so 2001's tariff item 2
        // (TIENETARIFARIO '1') posts alongside item 1.
        run(AccountBranchCharge.class, posting("2001", "originbranch=\"2\"", "30").replace("originbranch=\"1\" ", ""), ACCOUNT);
        assertEquals(List.of(1, 2), rows("SELECT RUBRO FROM TMOVIMIENTOS ORDER BY RUBRO"));
        // With no origin branch, only item 1 posts.
        run(AccountBranchCharge.class, posting("2001", "", "30"), ACCOUNT);
        assertEquals(List.of(1), rows("SELECT RUBRO FROM TMOVIMIENTOS"));
    }

    @Test
    void aCreditToConfirmIsKeptWithItsValueDate() throws Exception {
        // The FECHACONFIRMACION field is spliced into the request detail by replacing the detail's
        // closing tag.
        run(CreditWithEfectiveHold.class, posting("2002", "", "40").replace("</DETAIL>",
                "<FIELD name=\"FECHACONFIRMACION\">2026-12-21</FIELD></DETAIL>"), ACCOUNT);
        // The kept amount carries the confirmation date as its value date, the 40 credited, and
        // the run's message M1.
        assertArrayEquals(new Object[] {"2026-12-21", new BigDecimal("40"), "M1"}, (Object[]) rows(
                "SELECT TO_CHAR(FVALOR, 'YYYY-MM-DD'), MONTO, NUMEROMENSAJE FROM TCUENTAMONTOSPORCONFIRMAR").get(0));
    }

    @Test
    void closingAnAccountDebitsEachBalanceItsTransactionDefines() throws Exception {
        run(AccountClose.class, posting("2001", "", "1"), ACCOUNT);
        // DEPVEF has an item in 2001 and is taken out whole; DEPVBL has none and is passed over.
        assertEquals(new BigDecimal("0"), balance("DEPVEF"));
        assertEquals(new BigDecimal("100"), balance("DEPVBL"));
    }

    @Test
    void aDebitBeyondTheAvailableReleasesLockedFundsUpToTheConceptsPercent() throws Exception {
        run(AutomaticUnblockingFunds.class, posting("2001", "", "130"), ACCOUNT);
        // The available 100 covers 100 of the debit, so 30 are released from the locked funds.
        assertEquals(new BigDecimal("70"), balance("DEPVBL"));
        assertEquals(new BigDecimal("-30"), balance("DEPVEF"));
        // A 20 percent for concept DES, which item 1 of 9003 carries, caps the release at 20 of
        // the 100 locked. That is short of the 30 needed, so the command fails with DVI055.
        assertEquals("DVI055", assertThrows(TorravioException.class, () -> run(AutomaticUnblockingFunds.class, posting("2001", "", "130"),
                ACCOUNT + "INSERT INTO TCONCEPTOSPORCENTAJE (CCONCEPTO, FHASTA, PORCENTAJE) VALUES ('DES', " + NOW + ", 20);")).getCode());
    }

    @Test
    void aCreditToAnAccountUnderRetentionWithholdsWhatThePersonStillOwes() throws Exception {
        // 0402 of holder 101, whose document D2 still owes 5, is credited after 0401.
        String retention = ACCOUNT + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
                + " CSUCURSAL, COFICINA, CESTATUSCUENTA, CPERSONA_CLIENTE) VALUES ('0402', " + NOW + ", 2, '04', '01', '0001', 'USD', 1, 1, '002', 101);"
                + "INSERT INTO TCUENTARETENCIONFONDOS (CCUENTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, NUMEROOFICIO, FHASTA,"
                + " ESTATUSRETENCION, VALORRETENCION, MONTOPENDIENTE) VALUES ('0401', 2, 'D1', 'OF1', " + NOW + ", 'ING', 0, 0),"
                + " ('0402', 2, 'D2', 'OF2', " + NOW + ", 'ING', 0, 0);"
                + "INSERT INTO TPERSONARETENCIONFONDOS (CPERSONA, NUMERODOCUMENTO, NUMEROPROVIDENCIA, NUMEROOFICIO, FHASTA, MONTOPENDIENTE,"
                + " MONTORETENIDO) VALUES (100, 'D1', 'P1', 'OF1', " + NOW + ", 40, 0), (101, 'D2', 'P2', 'OF2', " + NOW + ", 5, 0);";
        // A second record credits 0402 with 25 in the same request. Both accounts start with
        // retention rows at zero, and each holder has an amount still owed.
        run(AutomaticWithholdValue.class, posting("2002", "", "25").replace("</TABLE>", "<RECORD><FIELD name=\"CODIGO\">1</FIELD>"
                + "<FIELD name=\"CUENTA\">0402</FIELD><FIELD name=\"VALOR\">25</FIELD></RECORD></TABLE>"), retention);
        // 0401 withholds all 25 against its holder's 40 owed, leaving 15. 0402 withholds only the
        // 5 owed, though credited 25, leaving 0. The lists are ordered by account and by person.
        assertEquals(List.of(new BigDecimal("25"), new BigDecimal("5")), rows("SELECT VALORRETENCION FROM TCUENTARETENCIONFONDOS ORDER BY CCUENTA"));
        assertEquals(List.of(new BigDecimal("15"), new BigDecimal("0")), rows("SELECT MONTOPENDIENTE FROM TPERSONARETENCIONFONDOS ORDER BY CPERSONA"));
    }

    @Test
    void percentagesListTheCtsConceptsWithTheirPeriods() throws Exception {
        // Only CTS1, whose concept type is CTS, should be listed; OTR has another type and is left
        // out.
        Detail detail = run(CreateListPercentages.class, request("", "<TABLE name=\"TCONCEPTOSPORCENTAJE\" alias=\"T\"/>"),
                "INSERT INTO TCONCEPTOSID VALUES ('CTS1', 'CTS'), ('OTR', 'OTR');"
                + "INSERT INTO TCONCEPTOSPORCENTAJE VALUES ('CTS1', " + NOW + ", TIMESTAMP '2026-01-01 00:00:00', 30), ('OTR', " + NOW
                + ", TIMESTAMP '2026-01-01 00:00:00', 10);");
        assertEquals(1, detail.findTableByName("TCONCEPTOSPORCENTAJE").getRecords().size());
        // FDESDE comes back as a java.sql.Date, so the expected value is built the same way.
        assertEquals(java.sql.Date.valueOf("2026-01-01"), value(detail, "TCONCEPTOSPORCENTAJE", 0, "FDESDE"));
        // The open-ended FHASTA is compared by its text prefix, so its time part and exact type do
        // not matter.
        assertTrue(value(detail, "TCONCEPTOSPORCENTAJE", 0, "FHASTA").toString().startsWith("2999-12-31"));
    }

    /** 0401 immobilized, its cash under that status; the reactivation event moves it to the active status. */
    private static final String IMMOBILIZED = ACCOUNT.replace("'002', 100);", "'006', 100);").replace("'002', 'SAL'", "'006', 'SAL'")
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('ACTIVEACCOUNT_IMMOBILIZE', '04', 2, " + NOW + ", '04', '9005', '01', 1);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE,"
            + " DEBITOCREDITO, CESTATUSCUENTA, RUBRO_PAR) VALUES ('04', '9005', '01', 1, 'DEPVEF', 'PAS', 'D', '006', 2),"
            + " ('04', '9005', '01', 2, 'DEPVEF', 'PAS', 'C', '002', NULL);";

    @Test
    void aPaymentOnAnImmobilizedAccountActivatesItAndItsBalancesFirst() throws Exception {
        // Item 1 of 9005 debits DEPVEF under '006', and its paired item 2 credits it under '002'.
        // The 100 therefore changes status, and the payment of 10 brings it to 110.
        run(ActiveAccountForPayment.class, posting("2002", "", "10"), IMMOBILIZED);
        assertEquals("002", rows("SELECT CESTATUSCUENTA FROM TCUENTA").get(0));
        assertArrayEquals(new Object[] {"002", new BigDecimal("110")}, (Object[]) rows(
                "SELECT CESTATUSCUENTA, SALDOMONEDACUENTA FROM TSALDOS WHERE CATEGORIA = 'DEPVEF' AND FHASTA = " + NOW).get(0));
        // Ordered by STRANSACCION: the activation items 1 and 2 come first, then the payment's
        // item 1.
        assertEquals(List.of(1, 2, 1), rows("SELECT RUBRO FROM TMOVIMIENTOS ORDER BY STRANSACCION"));
    }

    @Test
    void anyTransactionOnAnImmobilizedAccountActivatesItUnderItsMessage() throws Exception {
        run(AutomaticActiveAccount.class, posting("2002", "", "10"), IMMOBILIZED);
        // The account row takes '002' and the run's message M1.
        assertArrayEquals(new Object[] {"002", "M1"}, (Object[]) rows("SELECT CESTATUSCUENTA, NUMEROMENSAJE FROM TCUENTA").get(0));
        assertEquals("002", rows("SELECT CESTATUSCUENTA FROM TSALDOS WHERE CATEGORIA = 'DEPVEF' AND FHASTA = " + NOW).get(0));
        // On an account that is already active, nothing is added beyond the request's own item 1.
        run(AutomaticActiveAccount.class, posting("2002", "", "10"), ACCOUNT);
        assertEquals(List.of(1), rows("SELECT RUBRO FROM TMOVIMIENTOS"));
    }

    @Test
    void aCtsBlockDebitsItsPercentOfTheValueAndRecordsTheBlock() throws Exception {
        // Terminal T1 is seeded because the request names it. The AUTOMATIC_BLOCKING_CTS event
        // points at transaction 9004, whose item 1 debits DEPVEF.
        String seed = ACCOUNT + "INSERT INTO TTERMINALES (CTERMINAL, FHASTA, IPADDRESS) VALUES ('T1', " + NOW + ", '127.0.0.1');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('AUTOMATIC_BLOCKING_CTS', '04', 2, " + NOW + ", '04', '9004', '01', 1);";
        String body = "<FIELD name=\"VALOR\">333.33</FIELD><FIELD name=\"PORCENTAJE\">10</FIELD><FIELD name=\"CCONCEPTO\">CTS</FIELD>"
                + "<TABLE name=\"TCUENTA\" alias=\"TCUENTA\"><RECORD><FIELD name=\"CCUENTA\">0401</FIELD></RECORD></TABLE>";
        // 10 percent of 333.33 is 33.333. The block records 33.34 pending, and cash falls from 100
        // to 66.66.
        run(BlockMoneyAccountsCTS.class, request("subsystem=\"04\" transaction=\"3001\" version=\"01\" accountingdate=\"2026-12-17\" terminal=\"T1\"", body), seed);
        assertEquals(new BigDecimal("66.66"), balance("DEPVEF"));
        assertArrayEquals(new Object[] {1, new BigDecimal("33.34"), "ING"}, (Object[]) rows(
                "SELECT SBLOQUEOFONDOS, MONTOPENDIENTE, ESTATUSBLOQUEO FROM TCUENTABLOQUEOFONDOS").get(0));
        // The same body on account 0499, which the seed lacks, with a header carrying no
        // transaction or date, fails with DPL025.
        assertEquals("DPL025", assertThrows(TorravioException.class, () -> run(BlockMoneyAccountsCTS.class,
                request("subsystem=\"04\" terminal=\"T1\"", body.replace("0401", "0499")), seed)).getCode());
    }

    /**
     * pItems holds pairs of item code and value, so it needs an even count. Every record goes to
     * account 0401 under transaction 2001.
     */
    private static String items(String... pItems) {
        StringBuilder body = new StringBuilder("<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\">");
        for (int i = 0; i < pItems.length; i += 2) {
            body.append("<RECORD><FIELD name=\"CODIGO\">" + pItems[i] + "</FIELD><FIELD name=\"CUENTA\">0401</FIELD><FIELD name=\"VALOR\">"
                    + pItems[i + 1] + "</FIELD></RECORD>");
        }
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-12-17\"", body + "</TABLE>");
    }

    /**
     * Adds item 3, the tariff-bearing ITF, to 2001, plus general USD tariffs of 25 for item 2 and
     * 1 for item 3.
     */
    private static final String TARIFFS = ACCOUNT + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO,"
            + " CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO, TIENETARIFARIO) VALUES ('04', '2001', '01', 3, 'ITF', 'ING', 'C', '1');"
            + "INSERT INTO TTARIFARIOGENERAL VALUES ('04', '2001', 2, " + NOW + ", 25, NULL, 'USD'), ('04', '2001', 3, " + NOW + ", 1, NULL, 'USD');";

    @Test
    void closingChargesTheTariffOnTheDebitedAmountUnlessAnAmountIsGiven() throws Exception {
        // A value of 0 for item 2 lets the tariff apply: 25 percent of the debited 30 gives 7.50
        // on COMIS.
        run(ChargesClose.class, items("1", "30", "2", "0"), TARIFFS);
        assertEquals(new BigDecimal("7.50"), balance("COMIS"));
        // A value of 3 given for item 2 is posted as it stands, not replaced by the tariff.
        run(ChargesClose.class, items("1", "30", "2", "3"), TARIFFS);
        assertEquals(new BigDecimal("3"), rows("SELECT VALORMONEDACUENTA FROM TMOVIMIENTOS WHERE RUBRO = 2").get(0));
    }

    @Test
    void aDebitPaidFromPayrollChargesTheItfOnlyOnWhatPayrollDoesNotCover() throws Exception {
        // Marks 20 of the cash balance as payroll.
        String payroll = TARIFFS + "UPDATE TSALDOS SET SALDOPLANILLA = 20 WHERE CATEGORIA = 'DEPVEF';";
        // Of the 70 debit, payroll covers 20, recorded on item 1. The 1 percent ITF falls on the
        // remaining 50, giving 0.50.
        run(DebitPayRoll.class, items("1", "70", "3", "0"), payroll);
        // COALESCE takes the payroll value where one is set and the account-currency value
        // otherwise, one row per item in item order.
        assertEquals(List.of(new BigDecimal("20"), new BigDecimal("0.50")), rows("SELECT COALESCE(VALORPLANILLA, VALORMONEDACUENTA)"
                + " FROM TMOVIMIENTOS ORDER BY RUBRO"));
        // With no payroll balance, the ITF item posts 0.
        run(DebitPayRoll.class, items("1", "70", "3", "0"), TARIFFS);
        assertEquals(new BigDecimal("0"), rows("SELECT VALORMONEDACUENTA FROM TMOVIMIENTOS WHERE RUBRO = 3").get(0));
    }

    /**
     * 50 of accrued interest (IDEPV) on 0401, whose holder 100 is a company for profit; the CAPITALIZE
     * event posts 3001: its cash item 1 pairs with the interest item 2, which pairs with the 2% tax item 3.
     */
    private static final String INTEREST = ACCOUNT + "UPDATE TPRODUCTOCAPTACIONESVISTA SET CHEQUES = '0';"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
            + " CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA, CESTATUSCUENTA) VALUES ('0401', 2, 'IDEPV', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 50, '002');"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, CATEGORIA, CGRUPOBALANCE,"
            + " DEBITOCREDITO) VALUES ('04', '3001', '01', 1, 2, 'DEPVEF', 'PAS', 'C'), ('04', '3001', '01', 2, 3, 'IDEPV', 'PAS', 'D'),"
            + " ('04', '3001', '01', 3, 2, 'IMPRDM', 'PAS', 'C');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
            + " VERSIONTRANSACCION) VALUES ('CAPITALIZE', '04', 2, " + NOW + ", '04', '3001', '01');"
            + "INSERT INTO TMONEDASID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2);"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (2, 'APLICARENDFIN', "
            + NOW + ", 1), (2, 'RETNIVPER', " + NOW + ", 0);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOPERSONA) VALUES (100, " + NOW + ", 'JUR');"
            + "INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, SINFINESDELUCRO) VALUES (100, " + NOW + ", '0');"
            + "INSERT INTO TTARIFARIOGENERAL (CSUBSISTEMA, CTRANSACCION, RUBRO, FHASTA, PORCENTAJE) VALUES ('04', '3001', 3, " + NOW + ", 2);"
            + "INSERT INTO TCATEGORIASDETALLE (CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA, PRINCIPAL) VALUES ('IDEPV', 'PAS', 2, '1');";

    @Test
    void capitalizingMovesTheInterestToCashLessItsTaxAndRecordsTheWithholding() throws Exception {
        // Item 2 draws the 50 of IDEPV; its paired tax item 3 takes 2 percent, which is 1, and its
        // pair item 1 credits the other 49 to cash. Cash reaches 100+49+5=154.
        run(AccountCapitalize.class, posting("2002", "", "5"), INTEREST);
        // 2% of 50 withheld: 49 reach the cash, and the request credits 5.
        assertEquals(new BigDecimal("154.00"), balance("DEPVEF"));
        // The accrued-interest balance is emptied, and the 1 of tax lands on IMPRDM.
        assertEquals(new BigDecimal("0.00"), balance("IDEPV"));
        assertEquals(new BigDecimal("1.00"), balance("IMPRDM"));
        // The voucher's capital is the available once capitalized, before the request's credit.
        assertArrayEquals(new Object[] {new BigDecimal("149.00"), new BigDecimal("50.00"), new BigDecimal("1.00"), "323B1"},
                (Object[]) rows("SELECT VALORCAPITAL, VALORINTERES, VALORRETENIDO, CCONCEPTORETENCIONFUENTE"
                + " FROM TCUENTACOMPROBANTESRETENCION").get(0));
        // Without accrued interest only the request posts.
        run(AccountCapitalize.class, posting("2002", "", "5"), INTEREST.replace("'IDEPV', 'PAS', 0", "'IDEPX', 'PAS', 0"));
        // With the interest category renamed to IDEPX there is no IDEPV balance to capitalize, so
        // only the request's item 1 is found.
        assertEquals(List.of(1), rows("SELECT RUBRO FROM TMOVIMIENTOS"));
    }
}
