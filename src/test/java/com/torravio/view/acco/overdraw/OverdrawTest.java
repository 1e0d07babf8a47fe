/*
 * Tests the overdraft, approval, credit-view cut and funds classes by seeding tables with SQL,
 * calling each class through the Jobs helpers under a request for a given subsystem and
 * transaction, and reading tables back as one string per row. Each test passes its own seed. The
 * constants CREDIT, CUT, CLOSED, OPENED and FUNDS are shared by several tests, so a change to one
 * of them moves the expected strings of all of those tests. Expected refusals are checked by the
 * code carried by the thrown TorravioException.
 */
package com.torravio.view.acco.overdraw;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.posted;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.acco.view.TobservableviewaccountKey;
import com.torravio.hb.persistence.acco.view.Trouteviewaccount;
import com.torravio.hb.persistence.acco.view.TrouteviewaccountKey;
import com.torravio.processor.Launcher;
import com.torravio.view.observable.ObservableViewAccount;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The overdraft classes, called as the platform calls them inside a transaction. */
class OverdrawTest {

    /**
     * Posts a 50 automatic transaction between two accounts. It checks the category, signed
     * balance, status and dates written to each side.
     */
    @Test
    void anAutomaticTransactionDebitsOneAccountAndCreditsTheOtherWithTheirStatusesAndDates() throws Exception {
        // Transaction 2096 has two rubros: rubro 1 debits SOBAUT and rubro 2 credits DEPVEF. The
        // debited account 0401 therefore ends with a SOBAUT row and the credited 0402 with a
        // DEPVEF row.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA) VALUES"
                + " ('0401', " + NOW + ", 2, '04', 'USD', 1, 1), ('0402', " + NOW + ", 2, '04', 'USD', 1, 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2096', '01', 1, 'SOBAUT', 'ACT', 'D'), ('04', '2096', '01', 2, 'DEPVEF', 'PAS', 'C')";
        // The request is for transaction 2001 with accounting date 2026-12-16. That date is the
        // begin date expected on the debited row.
        posted(request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-12-16\"",
                "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"/>"), () -> {
                    Overdraft overdraft = new Overdraft();
                    // With this flag set, the expected debit row carries FINICIO 2026-12-16 and
                    // the credit row carries none.
                    overdraft.updateBeginingDate = true;
                    // Arguments after the two accounts are company 2, subsystem 04, transaction
                    // 2096 version 01, amount 50, expiry 2026-12-31, then the statuses AUT and
                    // 002. The expected rows put AUT and the expiry on the debit side (-50) and
                    // 002 on the credit side (+50).
                    overdraft.generateAutomatictransaction(2, new AccountHelper().getAccount(2, "0401"), new AccountHelper().getAccount(2, "0402"),
                            "04", "2096", "01", new BigDecimal("50"), Date.valueOf("2026-12-31"), "AUT", "002");
                    return null;
                }, seed);
        // NVL turns a missing date into the text null, so every row concatenates to a single
        // comparable string.
        assertEquals(List.of("0401 SOBAUT -50 AUT 2026-12-31 2026-12-16", "0402 DEPVEF 50 002 null null"),
                rows("SELECT CCUENTA || ' ' || CATEGORIA || ' ' || SALDOMONEDACUENTA || ' ' || CESTATUSCUENTA || ' ' || NVL(TO_CHAR(FVENCIMIENTO,"
                        + " 'YYYY-MM-DD'), 'null') || ' ' || NVL(TO_CHAR(FINICIO, 'YYYY-MM-DD'), 'null') FROM TSALDOS ORDER BY CCUENTA"));
    }
    /**
     * OFI1 is the account officer, in role 5. JEF1 is in role 7 and has a session on terminal T1
     * of branch 1, office 1. Both entities are asked for an approver at a risk of 800.
     */
    @Test
    void theApproverOfAnObservedDebitIsTheOfficersSubrogateAndOfARoutedOneAUserOfTheRoleInSessionBothNotified() throws Exception {
        // The two role routes of branch 1, office 1 end in 500 for role 5 and 5000 for role 7. The
        // two subrogates of OFI1 differ only in name and in the last value, 600 and 1000. With a
        // risk of 800 the test expects SUB1 and JEF1.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CUSUARIO_OFICIALCUENTA) VALUES ('0401', " + NOW + ", 2, 'OFI1');"
                + "INSERT INTO TRUTAROLES VALUES (2, 1, 1, 5, " + NOW + ", 500), (2, 1, 1, 7, " + NOW + ", 5000);"
                + "INSERT INTO TCOMPANIAUSUARIOS (CUSUARIO, CPERSONA_COMPANIA, CROL, FHASTA) VALUES ('OFI1', 2, 5, " + NOW + "), ('JEF1', 2, 7, " + NOW + ");"
                + "INSERT INTO TCOMPANIAUSUARIOSSUBROGADOS VALUES (2, 'OFI1', 'SUB0', 'USD', 'C', " + NOW + ", 600),"
                + " (2, 'OFI1', 'SUB1', 'USD', 'C', " + NOW + ", 1000);"
                + "INSERT INTO TUSUARIOSESIONES VALUES ('JEF1', 'T1', " + NOW + "); INSERT INTO TTERMINALES (CTERMINAL, FHASTA, CSUCURSAL, COFICINA)"
                + " VALUES ('T1', " + NOW + ", 1, 1);"
                + "INSERT INTO TCUENTASVISTAOBSERVADOS (FCONTABLE, CCUENTA_DEBITO, CPERSONA_COMPANIA, FHASTA, CSUCURSAL, COFICINA, CMONEDA, CSUBSISTEMA,"
                + " CTRANSACCION) VALUES (DATE '2026-12-16', '0401', 2, " + NOW + ", 1, 1, 'USD', '04', '2001');"
                + "INSERT INTO TCUENTASVISTAENRUTA (FCONTABLE, CCUENTA_DEBITO, CPERSONA_COMPANIA, CSUCURSAL_ORIGEN, COFICINA_ORIGEN, CMONEDA,"
                + " CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION) VALUES (DATE '2026-12-16', '0401', 2, 1, 1, 'USD', '04', '2001', '01')";
        // This same request is reused below for the refused case, so both postings run under
        // transaction 2001 version 01.
        String request = request("subsystem=\"04\" transaction=\"2001\" version=\"01\"", "");
        Object[] answer = (Object[]) posted(request, () -> {
            // The observed row's key includes the default expiry timestamp. The seeded FHASTA of
            // NOW must equal it for the lookup to find the row.
            Tobservableviewaccount observed = Helper.getSession().get(Tobservableviewaccount.class,
                    new TobservableviewaccountKey(Date.valueOf("2026-12-16"), "0401", 2, ApplicationDates.getDefaultExpiryTimestamp()));
            Trouteviewaccount routed = Helper.getSession().get(Trouteviewaccount.class,
                    new TrouteviewaccountKey(Date.valueOf("2026-12-16"), "0401", 2));
            // Both calls pass role 7, officer OFI1 and risk 800. The chosen user is read back
            // through the observing officer on the observed row and the processing user on the
            // routed row.
            new OnlineAuthorizations().setUsuarioProcesa(observed, 7, "OFI1", new BigDecimal("800"));
            new OnlineAuthorizations().setUsuarioProcesa(routed, 7, "OFI1", new BigDecimal("800"));
            // The users and the request Detail are returned from inside the posting, so the
            // assertions can read them afterwards.
            return new Object[] {observed.getCusuario_oficialobservo(), routed.getCusuario_procesa(), RequestData.getDetail()};
        }, seed);
        assertEquals("SUB1 JEF1", answer[0] + " " + answer[1]);
        Detail detail = (Detail) answer[2];
        // Notification fields are named MESSAGE_USER_NOTIFY followed by the user. The observed
        // message shows subsystem and transaction (042001). The routed message also appends
        // version 01 (04200101).
        assertEquals("TRN: 042001 CUENTA: 0401 R: OBSERVADA ", detail.findFieldByName("MESSAGE_USER_NOTIFYSUB1").getValue());
        assertEquals("TRN: 04200101 CUENTA: 0401 R: EN RUTA ", detail.findFieldByName("MESSAGE_USER_NOTIFYJEF1").getValue());
        // The officer OFI1 is also notified, in a field whose value is the user name itself.
        assertEquals("OFI1", detail.findFieldByName("_USER_NOTIFYOFI1").getValue());
        // No role of the branch and office covers a risk of 9000.
        assertEquals("DVI190", assertThrows(TorravioException.class, () -> posted(request, () -> new OnlineAuthorizations().setUsuarioProcesa(
                Helper.getSession().get(Trouteviewaccount.class, new TrouteviewaccountKey(Date.valueOf("2026-12-16"), "0401", 2)), 7, "OFI1",
                new BigDecimal("9000")), seed)).getCode());
    }

    /**
     * Accounts 0401 (a credit-view balance of SOBCON with 10 due on 22 November) and 0402 (none) of
     * product 01 (5 grace days), SOBCON 200 and 300, cut on the 17th: SOBCON pays 5 percent; SOBINT
     * has no balance.
     */
    static final String CREDIT = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CSUCURSAL,"
            + " COFICINA, CESTATUSCUENTA) SELECT C, " + NOW + ", 2, '04', '01', '01', 'USD', 1, 1, '002' FROM (VALUES '0401', '0402') T(C);"
            + "INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA, FCORTE) SELECT C, 2, DATE '2026-12-17' FROM (VALUES '0401', '0402') T(C);"
            + "INSERT INTO TPRODUCTOCREDITOVISTA (CPERSONA_COMPANIA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, DIASGRACIAPAGO) VALUES (2, '01', '01', " + NOW + ", 5);"
            + "INSERT INTO TCATEGORIACREDITOVISTA (CATEGORIA, CGRUPOBALANCE, FHASTA, PORCENTAJEPAGOCAPITAL) VALUES ('SOBCON', 'ACT', " + NOW + ", 5),"
            + " ('SOBINT', 'ACT', " + NOW + ", 10); INSERT INTO TMONEDASID VALUES ('USD', 2, '840');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA, CTIPOSALDOCATEGORIA, CESTATUSCUENTA) SELECT C, 2, K, 'ACT', 0, 0, 1, 1, 'USD', " + NOW + ", V, 'SAL', '002'"
            + " FROM (VALUES ('0401', 'SOBCON', 200), ('0402', 'SOBCON', 300), ('0402', 'SOBINT', 100)) T(C, K, V);"
            + "INSERT INTO TSALDOSCREDITOVISTA VALUES ('0401', DATE '2999-12-31', '299912', 'SOBCON', 'ACT', 0, 2, 'USD', DATE '2026-11-17',"
            + " DATE '2026-11-22', 10, 0, 1, 5, 150);";

    /**
     * The cut request's accounting date, 2026-12-17, equals the FCORTE seeded for both accounts in
     * CREDIT.
     */
    static final String CUT = request("subsystem=\"04\" transaction=\"7085\" version=\"01\" accountingdate=\"2026-12-17\"", "");

    /**
     * Each row joins the credit-view columns with spaces. The time part that toString gives the
     * dates is then stripped, so the result can be compared with CLOSED, a middle value and
     * OPENED.
     */
    static String credits() {
        return rows("SELECT CCUENTA || ' ' || FCONTABLEHASTA || ' ' || PARTICION || ' ' || FCONTABLEDESDE || ' ' || FPROXIMOPAGO || ' '"
                + " || VALORPROXIMOPAGO || ' ' || VALORPAGOSVENCIDOS || ' ' || SALDOACUMULADOMORA || ' ' || SALDOALCORTE FROM TSALDOSCREDITOVISTA ORDER BY 1")
                .toString().replace(" 00:00:00", "");
    }

    /**
     * The old 0401 row is closed on 2026-12-16, the day before the cut, in partition 202612, and
     * keeps its seeded 10 0 5 150. The new open row starts 2026-12-17 with a next payment of 10.00
     * (5 percent of 200) and 10 overdue. The column left open after it is SALDOACUMULADOMORA,
     * which each test supplies.
     */
    static final String CLOSED = "[0401 2026-12-16 202612 2026-11-17 2026-11-22 10 0 5 150, 0401 2999-12-31 299912 2026-12-17 2026-12-17 10.00 10 ";

    /**
     * After 0401's balance at cut of 200 come 0402's two rows, both due 2026-12-22, five grace
     * days after the cut. The first is 10.00 on 100 (10 percent of SOBINT 100). The second is
     * 15.00 on 300 (5 percent of SOBCON 300).
     */
    static final String OPENED = " 200, 0402 2999-12-31 299912 2026-12-17 2026-12-22 10.00 0 0 100, 0402 2999-12-31 299912 2026-12-17 2026-12-22 15.00 0 0 300]";

    /**
     * Runs both accounts in one posting under CUT. pCut picks the cut class, which takes the
     * request Detail. Otherwise the register class runs, which takes the cut date 2026-12-17
     * instead.
     */
    static Object creditCut(boolean pCut, String pSeed) throws Exception {
        return posted(CUT, () -> {
            for (String account : new String[] {"0401", "0402"}) {
                if (pCut) {
                    new CutCreditAccount().fillCrediCheck(RequestData.getDetail(), new AccountHelper().getAccount(2, account));
                } else {
                    new RegisterCreditAccount().fillCrediCheck(new AccountHelper().getAccount(2, account), Date.valueOf("2026-12-17"));
                }
            }
            return null;
        }, pSeed);
    }

    @Test
    void aRegisterClosesTheCreditViewBalanceAndOpensTheNextPaymentOfEachCategory() throws Exception {
        // Register expects SALDOACUMULADOMORA 61.00 on 0401's open row.
        creditCut(false, CREDIT);
        assertEquals(CLOSED + "61.00" + OPENED, credits());
        // The replace matches only the product row, turning product 01 into 02. The accounts of
        // product 01 then have no credit-view product, and the register is refused with DVI064.
        assertEquals("DVI064", assertThrows(TorravioException.class, () -> creditCut(false, CREDIT.replace("(2, '01', '01'", "(2, '01', '02'"))).getCode());
    }

    @Test
    void aCutPostsTheNextPaymentOfEachCategoryOnceAndStoresIt() throws Exception {
        // The cut posts under transaction 7085, so that transaction needs a debit and a credit
        // rubro of SOBCON.
        creditCut(true, CREDIT + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE,"
                + " DEBITOCREDITO) VALUES ('04', '7085', '01', 1, 'SOBCON', 'ACT', 'D'), ('04', '7085', '01', 2, 'SOBCON', 'ACT', 'C');");
        // The cut leaves SALDOACUMULADOMORA at 36.00 instead of the register's 61.00. All other
        // columns match.
        assertEquals(CLOSED + "36.00" + OPENED, credits());
        // Each next payment appears once as a debit and once as a credit: 10.00 for 0401, and
        // 10.00 and 15.00 for 0402.
        assertEquals("[0401 C 10.00, 0401 D 10.00, 0402 C 10.00, 0402 C 15.00, 0402 D 10.00, 0402 D 15.00]",
                rows("SELECT CCUENTA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1").toString());
    }

    /** Accounts 0401 (100 cash, 100 of contracted overdraft authorized) and 0402 of a check product; item 3 a charge of collection template 1. */
    private static final String FUNDS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CSUCURSAL, COFICINA,"
            + " CCONDICIONOPERATIVA) VALUES ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', 1, 1, 'NOR'), ('0402', " + NOW + ", 2, '04', '01', '0001', 'USD', 1, 1, 'NOR');"
            + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2), ('0402', " + NOW + ", 2);"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES, CORDENUTILIZACIONFONDOS)"
            + " VALUES (2, '04', '01', '0001', " + NOW + ", '1', 1);"
            + "INSERT INTO TORDENUTILIZACIONFONDOS VALUES (1, 1, 'AUTSOC', 'CON', 'AUT', 'SOBCON', 'ACT', '04', '2096', '01', '2097', '01');"
            + "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 0, " + NOW + ", DATE '2026-12-17');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA, CESTATUSCUENTA, FCONTABLEDESDE, FCONTABLEHASTA, FVENCIMIENTO) VALUES ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW
            + ", 100, '002', DATE '2026-12-17', DATE '2999-12-31', NULL), ('0401', 2, 'AUTSOC', 'CON', 0, 0, 1, 1, 'USD', " + NOW + ", 100, '002', DATE '2026-12-17',"
            + " DATE '2999-12-31', DATE '2027-06-30'), ('0402', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 500, '002', DATE '2026-12-17', DATE '2999-12-31', NULL);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO,"
            + " CCODIGOPLANTILLA) VALUES ('04', '2001', '01', 1, 'DEPVEF', 'PAS', 'D', NULL), ('04', '2001', '01', 2, 'DEPVEF', 'PAS', 'C', NULL),"
            + " ('04', '2001', '01', 3, 'DEPVEF', 'PAS', 'D', 1), ('04', '2096', '01', 1, 'SOBCON', 'ACT', 'D', NULL), ('04', '2096', '01', 2, 'DEPVEF', 'PAS', 'C', NULL),"
            + " ('04', '2097', '01', 1, 'AUTSOC', 'CON', 'D', NULL), ('04', '2097', '01', 2, 'CTGSOB', 'CON', 'C', NULL);"
            + "INSERT INTO TPLANTILLACUENTASPORCOBRAR (CPERSONA_COMPANIA, CCODIGOPLANTILLA, FHASTA, PRIORIDAD, COBROPARCIAL) VALUES (2, 1, " + NOW + ", 1, '1');"
            + "INSERT INTO TCATEGORIASDETALLE (CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA) VALUES ('DEPVEF', 'PAS', 2), ('SOBCON', 'ACT', 2), ('AUTSOC', 'CON', 2),"
            + " ('CTGSOB', 'CON', 2);";

    /** A debit of 0401 to 0402 of the amount and a charge of 30 on 0401, posted under message M1. */
    private static String debit(String pAmount) {
        // The CODIGO values 1 to 3 line up with rubros 1 to 3 of transaction 2001 in FUNDS. Rubro
        // 3 is the one tied to collection template 1.
        String body = "";
        for (String[] item : new String[][] {{"1", "0401", pAmount}, {"2", "0402", pAmount}, {"3", "0401", "30"}}) {
            body += "<RECORD><FIELD name=\"CODIGO\">" + item[0] + "</FIELD><FIELD name=\"CUENTA\">" + item[1] + "</FIELD><FIELD name=\"VALOR\">"
                    + item[2] + "</FIELD></RECORD>";
        }
        // The records go in the FINANCIERO table of a transaction 2001 request dated 2026-12-17,
        // the date seeded for branch 0.
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-12-17\"",
                "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\">" + body + "</TABLE>");
    }

    /**
     * Filtering on FHASTA = NOW keeps only current balance rows, ordered by account and category
     * so the list order is fixed.
     */
    private static final String BALANCES = "SELECT CCUENTA || ' ' || CATEGORIA || ' ' || SALDOMONEDACUENTA FROM TSALDOS WHERE FHASTA = " + NOW
            + " ORDER BY CCUENTA, CATEGORIA";

    @Test
    void fundsCoverADebitBeyondCashWithTheAuthorizedOverdraftThenLeaveTheChargeReceivableOrRefuseIt() throws Exception {
        // 330 debited on 100 of cash: 100 of the authorized overdraft, 30 of the charge left to collect.
        run(Funds.class, debit("200"), FUNDS);
        // 0402 rises from 500 to 700. 0401's 100 of cash and 100 of authorized overdraft pay that
        // 200: DEPVEF and AUTSOC both reach 0, SOBCON goes to -100 through 2096, and CTGSOB holds
        // 100 through 2097.
        assertEquals(List.of("0401 AUTSOC 0", "0401 CTGSOB 100", "0401 DEPVEF 0", "0401 SOBCON -100", "0402 DEPVEF 700"), rows(BALANCES));
        // The charge of 30 is not paid from 0401; it stays pending in full under the debit's
        // message M1.
        assertEquals(List.of("30 M1"), rows("SELECT MONTOPENDIENTE || ' ' || NUMEROMENSAJE FROM TCUENTASPORCOBRAR"));
        // 50 more than the funds and no consult for the transaction: no funds.
        assertEquals("DVI004", assertThrows(TorravioException.class, () -> run(Funds.class, debit("250"), FUNDS)).getCode());
        // The reversal of M1 (a credit of 0401 under M2) undoes the receivable M1 registered.
        run(Funds.class, request("subsystem=\"04\" transaction=\"2002\" version=\"01\" accountingdate=\"2026-12-17\" reverse=\"1\" messageidreverse=\"M1\"",
                "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD><FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"CUENTA\">0401</FIELD>"
                + "<FIELD name=\"VALOR\">30</FIELD></RECORD></TABLE>").replace("M1\" subsystem", "M2\" subsystem"), FUNDS
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2002', '01', 1, 'DEPVEF', 'PAS', 'C');"
                + "INSERT INTO TCUENTASPORCOBRAR (CCUENTA, FHASTA, CPERSONA_COMPANIA, FCREACION, FPARTICION, MONTOPENDIENTE, NUMEROMENSAJE) VALUES"
                + " ('0401', " + NOW + ", 2, TIMESTAMP '2026-12-17 10:00:00', '299912', 30, 'M1')");
        // The receivable is left with 0 pending, marked as reversed, and records M2 as the
        // reversing message.
        assertEquals(List.of("0 1 M2"), rows("SELECT MONTOPENDIENTE || ' ' || REVERSO || ' ' || NUMEROMENSAJE_REVERSE FROM TCUENTASPORCOBRAR"));
    }

    @Test
    void fundsGeaTakeTheWholeChargeAsReceivableAndSendTheRestOfTheDebitToConsult() throws Exception {
        // 340 debited: 100 cash, 100 overdraft, the charge of 30 whole, 110 to consult.
        run(FundsGEA.class, debit("310"), FUNDS + "INSERT INTO TCOMPANIATRANSACCIONESCONSULTA VALUES (2, '04', '2001', '01', " + NOW + ");");
        // Only the whole charge of 30 is left pending, not a part of it.
        assertEquals(List.of("30 M1"), rows("SELECT MONTOPENDIENTE || ' ' || NUMEROMENSAJE FROM TCUENTASPORCOBRAR"));
        // The observed row records the whole debit of 310 on 0401, not just the excess, with
        // status ING.
        assertEquals(List.of("0401 310 ING"), rows("SELECT CCUENTA_DEBITO || ' ' || VALOR || ' ' || ESTATUSOBSERVACION FROM TCUENTASVISTAOBSERVADOS"));
        // 220 debited: 100 cash, 100 overdraft, 10 of the charge paid and its other 20 left to collect.
        run(FundsGEA.class, debit("190"), FUNDS);
        // With a debit of 190, 20 of the charge stays pending under M1.
        assertEquals(List.of("20 M1"), rows("SELECT MONTOPENDIENTE || ' ' || NUMEROMENSAJE FROM TCUENTASPORCOBRAR"));
        // 0402 gains exactly the 190 debited, from 500 to 690, and 0401's categories end as in the
        // Funds case.
        assertEquals(List.of("0401 AUTSOC 0", "0401 CTGSOB 100", "0401 DEPVEF 0", "0401 SOBCON -100", "0402 DEPVEF 690"), rows(BALANCES));
    }

    @Test
    void aDebitSentToConsultIsOfferedToTheOfficerAndPostedOnItsApproval() throws Exception {
        // With consult enabled for transaction 2001, a 250 debit is observed instead of being
        // refused with DVI004. ADMIN in role 5 fits the 500 route of branch 1, office 1. The
        // CLEARING_EXECUTE event maps to transaction 2098, which debits DEPVEF.
        run(Funds.class, debit("250"), FUNDS + "INSERT INTO TCOMPANIATRANSACCIONESCONSULTA VALUES (2, '04', '2001', '01', " + NOW + ");"
                + "INSERT INTO TCOMPANIAUSUARIOS (CUSUARIO, CPERSONA_COMPANIA, CROL, FHASTA) VALUES ('ADMIN', 2, 5, " + NOW + ");"
                + "INSERT INTO TRUTAROLES VALUES (2, 1, 1, 5, " + NOW + ", 500);INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('CLEARING_EXECUTE', '04', 2, "
                + NOW + ", '04', '2098', '01', 1);INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA,"
                + " CGRUPOBALANCE, DEBITOCREDITO) VALUES ('04', '2098', '01', 1, 'DEPVEF', 'PAS', 'D');");
        // Approval (A) of the observed 0401 debit of 2026-12-17 with reason SALDO, sent as a
        // separate transaction 3070 through the launcher.
        Launcher.run(ObservableViewAccount.class.getName(), request("subsystem=\"04\" transaction=\"3070\" version=\"01\""
                + " accountingdate=\"2026-12-17\"", "<TABLE name=\"VCUENTASVISTAOBSERVADOS\" alias=\"V\"><RECORD><FIELD name=\"ESTATUSOBSERVACION\">A</FIELD>"
                + "<FIELD name=\"FCONTABLE\">2026-12-17</FIELD><FIELD name=\"CCUENTA_DEBITO\">0401</FIELD><FIELD name=\"MOTIVOESTATUSOBSERVACION\">SALDO</FIELD>"
                + "<FIELD name=\"CSUCURSAL\" type=\"java.lang.Integer\">1</FIELD><FIELD name=\"COFICINA\" type=\"java.lang.Integer\">1</FIELD></RECORD></TABLE>"));
        // The approved row shows status APR and automatic 0.
        assertEquals(List.of("0401 APR 0"), rows("SELECT CCUENTA_DEBITO || ' ' || ESTATUSOBSERVACION || ' ' || AUTOMATICO FROM TCUENTASVISTAOBSERVADOS"));
        // Approval posts the 250 as a debit of 0401 under transaction 2098.
        assertEquals(List.of("0401 D 250"), rows("SELECT CCUENTA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS WHERE CTRANSACCION = '2098'"));
    }
}
