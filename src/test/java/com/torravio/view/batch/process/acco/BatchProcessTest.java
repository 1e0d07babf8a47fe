/*
 * Checks the per-account end-of-day jobs that act on accounts already queued in
 * TCUENTASBATCHPROCESO for the 17th. They confirm checks, expire receivables and payment orders,
 * immobilize, pay and unblock lots, run transfer subprocesses and move overdrafts. Each test
 * builds its seed text, mostly starting from accounts() with the process code the job reads, and
 * runs the job through Jobs.run. It then inspects TMOVIMIENTOS, the seeded tables and the
 * per-account codes the reply lists under RESULTADO. Several tests rerun with a changed seed or
 * request, and the assertions after a rerun see only that run's rows.
 */
package com.torravio.view.batch.process.acco;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.dto.management.Detail;
import com.torravio.view.batch.process.acco.cut.AutomaticTransferSavings;

import org.junit.jupiter.api.Test;

class BatchProcessTest {

    /** The end of day of Thursday 17 December 2026. */
    static final String EOD = request("accountingdate=\"2026-12-17\" subsystem=\"04\" transaction=\"9001\" version=\"01\"", "");

    /** Savings accounts 0401-0403 of product 01, each queued for the process on the 17th. */
    static String accounts(String pProcess) {
        // Inserts 0401 to 0403 as status 002 in branch and office 1, then queues all three under
        // pProcess for subsystem 04. Callers edit the returned SQL text to drop accounts from the
        // queue or change one account.
        return "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CESTATUSCUENTA,"
                + " CSUCURSAL, COFICINA) SELECT X, " + NOW + ", 2, '04', '01', '01', 'USD', '002', 1, 1 FROM (VALUES '0401', '0402', '0403') T(X);"
                + "INSERT INTO TCUENTASBATCHPROCESO (CCUENTA, CPERSONA_COMPANIA, FPROCESO, CCODIGOPROCESAR, CSUBSISTEMA)"
                + " SELECT X, 2, DATE '2026-12-17', '" + pProcess + "', '04' FROM (VALUES '0401', '0402', '0403') T(X);";
    }

    /**
     * Retained balances of category pCategory 80, 20 and 40; checks of 50 (due) and 30 (due on the
     * 18th) on 0401, 60 on 0402 (more than retained), 40 on 0403 due on the 21st; item 1 releases
     * the retention, its pair 2 credits the cash.
     */
    static String checks(String pCategory, String pTable, String pRoute) {
        // Item 1 of transaction 04-2050-01 debits pCategory and names item 2, which credits
        // DEPVEF, so one confirmed check yields a pair of movements. The checks are drawn on
        // '9001' through route pRoute in partition '1', neither returned nor confirmed, with
        // release dates of the 17th, 18th, 16th and 21st.
        return "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
                + " CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA, CTIPOSALDOCATEGORIA) SELECT C, 2, '" + pCategory + "', '1', 0, 0, 1, 1, 'USD', "
                + NOW + ", V, 'SAL' FROM (VALUES ('0401', 80), ('0402', 20), ('0403', 40)) T(C, V);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, CATEGORIA,"
                + " CGRUPOBALANCE, DEBITOCREDITO) VALUES ('04', '2050', '01', 1, 2, '" + pCategory + "', '1', 'D'), ('04', '2050', '01', 2, null, 'DEPVEF', '1', 'C');"
                + "INSERT INTO " + pTable + " (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE, DEVUELTO,"
                + " CONFIRMADO, FALIBERAR, CPERSONA_COMPANIA) SELECT '" + pRoute + "', '9001', N, '1', TIMESTAMP '2026-12-15 10:00:00', C, V, '0', '0', D, 2"
                + " FROM (VALUES (1, '0401', 50, DATE '2026-12-17'), (2, '0401', 30, DATE '2026-12-18'), (3, '0402', 60, DATE '2026-12-16'),"
                + " (4, '0403', 40, DATE '2026-12-21')) T(N, C, V, D);";
    }

    static void assertConfirmed(Detail pDetail, String pCategory, String pTable) {
        // Results come in queue order, one per account. 0401 and 0403 end 0, and 0402, whose 60
        // check exceeds its 20 retained, ends with DVI081 when pCategory is DEPVCL and DVI082
        // otherwise.
        assertEquals("0 DVI082 0".replace("DVI082", pCategory.equals("DEPVCL") ? "DVI081" : "DVI082"), value(pDetail, "RESULTADO", 0, "CRESULTADO")
                + " " + value(pDetail, "RESULTADO", 1, "CRESULTADO") + " " + value(pDetail, "RESULTADO", 2, "CRESULTADO"));
        // Only check 1 of 50, released on the 17th, is posted. Check 2 of the 18th and 0403's
        // check of the 21st wait, and 0402's check posts nothing.
        assertEquals("[0401 " + pCategory + " D 50, 0401 DEPVEF C 50]", rows("SELECT CCUENTA || ' ' || CATEGORIA || ' ' || DEBITOCREDITO"
                + " || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY STRANSACCION").toString());
        // The confirmed check moves from partition 1 to 0 and gets the 17th as its confirmation
        // date. The others keep partition 1 and no date, which NVL shows as 'null'.
        assertEquals("[1 0 1 2026-12-17 00:00:00, 2 1 0 null, 3 1 0 null, 4 1 0 null]", rows("SELECT NUMEROCHEQUE || ' ' || PARTICION || ' ' || CONFIRMADO"
                + " || ' ' || NVL(VARCHAR(FCONFIRMACION), 'null') FROM " + pTable + " ORDER BY 1").toString());
        // 0402's outcome in TCUENTAREGISTROBATCH must equal the reply's second result, whichever
        // code that is.
        assertEquals("[0401 0, 0402 " + value(pDetail, "RESULTADO", 1, "CRESULTADO") + ", 0403 0]",
                rows("SELECT CCUENTA || ' ' || CRESULTADO FROM TCUENTAREGISTROBATCH ORDER BY 1").toString());
    }

    @Test
    void localChecksDueAreConfirmedIntoTheCashOfTheirAccount() throws Exception {
        // The clearing type row ties type 20 'L' to 04-2050-01, the definition the expected
        // movements come from.
        String seed = accounts("CONFIRM_LOCAL") + checks("DEPVCL", "TCUENTACHEQUESLOCALES", "01-10")
                + "INSERT INTO TTRANSACCIONTIPOSCUENTACAMARA VALUES (20, 'L', " + NOW + ", '04', '2050', '01', 1);";
        assertConfirmed(run(ConfirmLocalChecksCommand.class, EOD, seed), "DEPVCL", "TCUENTACHEQUESLOCALES");
    }

    @Test
    void remittanceChecksDueAreConfirmedOnTheConfirmRemitEvent() throws Exception {
        // Remittance checks reach 04-2050-01 through the CONFIRM_REMIT event instead, and route
        // 02-20 belongs to zone R1, whose retention type is REM.
        String seed = accounts("CONFIRM_REMIT") + checks("DEPVCR", "TCUENTACHEQUESREMESAS", "02-20")
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('CONFIRM_REMIT', '04', 2, " + NOW + ", '04', '2050', '01', 1);"
                + "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO) VALUES ('02-20', " + NOW + ", 'R1');"
                + "INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, FHASTA, CTIPORETENCION) VALUES ('R1', " + NOW + ", 'REM');";
        assertConfirmed(run(ConfirmRemitChecksCommand.class, EOD, seed), "DEPVCR", "TCUENTACHEQUESREMESAS");
    }

    @Test
    void receivablesDueTodayArePostedOnceEachOnTheirExpiryItemAndExpired() throws Exception {
        // Each receivable names item 3 of 04-2060-01 as its expiry item. 0401 has two due on the
        // 17th, of 5 and 7, and 0402 has one of 9 due on the 18th.
        String seed = accounts("EXPIRE_RECEIVE_ACCOUNT")
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE,"
                + " DEBITOCREDITO) VALUES ('04', '2060', '01', 3, 'CXCVEN', '1', 'C');"
                + "INSERT INTO TCUENTASPORCOBRAR (CCUENTA, FHASTA, CPERSONA_COMPANIA, FCREACION, FPARTICION, FVENCIMIENTO, MONTOPENDIENTE, CMONEDA,"
                + " CSUBSISTEMA_VENCIMIENTO, CTRANSACCION_VENCIMIENTO, VERSIONTRANSACCION_VENCIMIENTO, RUBRO_VENCIMIENTO) SELECT C, " + NOW + ", 2, F, '299912',"
                + " D, V, 'USD', '04', '2060', '01', 3 FROM (VALUES ('0401', TIMESTAMP '2026-12-01 10:00:00', DATE '2026-12-17', 5),"
                + " ('0401', TIMESTAMP '2026-12-02 10:00:00', DATE '2026-12-17', 7),"
                + " ('0402', TIMESTAMP '2026-12-03 10:00:00', DATE '2026-12-18', 9)) T(C, F, D, V);";
        run(ExpireReceiveAccountCommand.class, EOD, seed);
        // Ordering by amount puts 5 before 7. Each of 0401's receivables is posted once, on item 3
        // and under the receivable's own transaction.
        assertEquals("[0401 3 5 04 2060 01, 0401 3 7 04 2060 01]", rows("SELECT CCUENTA || ' ' || RUBRO || ' ' || VALORMONEDACUENTA || ' '"
                + " || CSUBSISTEMA_TRANSACCION || ' ' || CTRANSACCION || ' ' || VERSIONTRANSACCION FROM TMOVIMIENTOS ORDER BY VALORMONEDACUENTA").toString());
        // After the run, 0402's receivable is the only one still current (FHASTA equal to NOW);
        // both of 0401's are closed.
        assertEquals("[0402 9]", rows("SELECT CCUENTA || ' ' || MONTOPENDIENTE FROM TCUENTASPORCOBRAR WHERE FHASTA = " + NOW + " ORDER BY 1").toString());
    }

    @Test
    void activeAccountsWithBalanceMoveItToTheImmobilizedStatus() throws Exception {
        // 0403 is set to status 004, and product 01's immobilization status is 006. Items 1 and 2
        // of 04-2070-01 debit DEPVEF at 002 and credit it at 006. 0401 holds 100 and 0403 holds
        // 50, and only 0401 and 0402 have an immobilization date, the 10th.
        String seed = accounts("IMMOBILIZE") + "UPDATE TCUENTA SET CESTATUSCUENTA = '004' WHERE CCUENTA = '0403';"
                + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA,"
                + " CESTATUSCUENTA_INMOVILIZACION) VALUES (2, '04', '01', '01', " + NOW + ", '006');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('IMMOBILIZE', '04', 2, " + NOW + ", '04', '2070', '01', 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, CATEGORIA, CGRUPOBALANCE,"
                + " DEBITOCREDITO, CESTATUSCUENTA) VALUES ('04', '2070', '01', 1, 2, 'DEPVEF', '1', 'D', '002'), ('04', '2070', '01', 2, 1, 'DEPVEF', '1', 'C', '006');"
                + "INSERT INTO TSALDOS (CCUENTA, CATEGORIA, CGRUPOBALANCE, SALDOMONEDACUENTA, CPERSONA_COMPANIA, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
                + " CMONEDA_CUENTA, FHASTA, CTIPOSALDOCATEGORIA) SELECT C, 'DEPVEF', '1', V, 2, 0, 0, 1, 1, 'USD', " + NOW + ", 'SAL'"
                + " FROM (VALUES ('0401', 100), ('0403', 50)) T(C, V);"
                + "INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA, FINMOVILIZACION) SELECT C, 2, DATE '2026-12-10' FROM (VALUES '0401', '0402') T(C);";
        run(ImmobilizeCommand.class, EOD, seed);
        // Only 0401 moves its 100: 0402 has no balance and 0403 is not at status 002.
        assertEquals("[0401 1 D 100, 0401 2 C 100]", rows("SELECT CCUENTA || ' ' || RUBRO || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA"
                + " FROM TMOVIMIENTOS ORDER BY RUBRO").toString());
        // The left join keeps 0403, which has no process-dates row. 0401 now reads 006 with its
        // immobilization date reset to the 17th, and 0402 keeps 002 and the 10th.
        assertEquals("[0401 006 2026-12-17 00:00:00, 0402 002 2026-12-10 00:00:00, 0403 004 null]", rows("SELECT C.CCUENTA || ' ' || CESTATUSCUENTA || ' '"
                + " || NVL(VARCHAR(FINMOVILIZACION), 'null') FROM TCUENTA C LEFT JOIN TCUENTAFECHASPROCESO P ON P.CCUENTA = C.CCUENTA"
                + " WHERE FHASTA = " + NOW + " ORDER BY 1").toString());
    }

    @Test
    void massivePaymentCreditsTheAmountOfTheLotLineOfEachAccountWithAClient() throws Exception {
        // Account ...0001 has client 10 and ...0002 has none. Lot 7's header on the 17th points at
        // lot 8 of the 16th, whose lines carry 000150 and 000075. Event TRANS_ABONO_PLANI maps to
        // 04-2080-01, whose item 1 credits DEPVEF.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CESTATUSCUENTA, CPERSONA_CLIENTE, CSUCURSAL, COFICINA) VALUES"
                + " ('040100000001', " + NOW + ", 2, '04', 'USD', '002', 10, 1, 1), ('040100000002', " + NOW + ", 2, '04', 'USD', '002', null, 1, 1);"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('TRANS_ABONO_PLANI', '04', 2, " + NOW + ", '04', '2080', '01', 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2080', '01', 1, 'DEPVEF', '1', 'C');"
                + "INSERT INTO TLOTEMENSAJESDETALLE (FECHALOTE, NUMEROLOTE, SECUENCIA, MENSAJEORIGINAL) VALUES (DATE '2026-12-17', 7, 1, '" + " ".repeat(52)
                + "2026-12-1600000000000008'), (DATE '2026-12-16', 8, 1, '" + " ".repeat(61) + "040100000001 000150'), (DATE '2026-12-16', 8, 2, '"
                + " ".repeat(61) + "040100000002 000075');"
                + "INSERT INTO TCUENTASBATCHPROCESO (CCUENTA, CPERSONA_COMPANIA, FPROCESO, CCODIGOPROCESAR) SELECT C, 2, DATE '2026-12-17', 'MASSIVE_PAYMENT'"
                + " FROM (VALUES '040100000001', '040100000002') T(C);";
        // The request names lot 7, its load date and item 1 as extra DETAIL fields.
        String request = EOD.replace("</DETAIL>", "<FIELD name=\"NUMEROLOTE\">7</FIELD><FIELD name=\"FECHACARGA\">2026-12-17</FIELD>"
                + "<FIELD name=\"RUBRO\">1</FIELD></DETAIL>");
        String movements = "SELECT CCUENTA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA || ' ' || CTRANSACCION FROM TMOVIMIENTOS";
        run(PayAccountCommand.class, request, seed);
        // Only the account with a client is credited, and the line's 000150 becomes 150.
        assertEquals("[040100000001 C 150 2080]", rows(movements).toString());
        assertEquals("[1 0, 2 1]", rows("SELECT SECUENCIA || ' ' || CODIGORESULTADO FROM TLOTEMENSAJESDETALLE WHERE NUMEROLOTE = 8 ORDER BY 1").toString());
        // An account queued with no line in the lot is paid nothing, and the accounts of the lot still are.
        run(PayAccountCommand.class, request, seed.replace("('040100000001', " + NOW, "('040100000000', " + NOW + ", 2, '04', 'USD', '002', 12, 1, 1),"
                + " ('040100000001', " + NOW).replace("(VALUES '040100000001',", "(VALUES '040100000000', '040100000001',"));
        // The rerun adds ...0000 with client 12 to the accounts and the queue but gives it no lot
        // line. The movements are still the single credit, so the rerun also holds none of the
        // first run's rows.
        assertEquals("[040100000001 C 150 2080]", rows(movements).toString());
    }

    @Test
    void theCompanysAccountIsUnblockedTheLotsTotalOnlyOnTheUnblockingEvent() throws Exception {
        // The queue keeps only 0401. Event AUTOMATIC_UNBLOCKING maps to 04-2090-01, whose item 1
        // debits DEPVBL.
        String seed = accounts("UNBLOCKING_ACCOUNT").replace("'04' FROM (VALUES '0401', '0402', '0403')", "'04' FROM (VALUES '0401')")
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('AUTOMATIC_UNBLOCKING', '04', 2, " + NOW + ", '04', '2090', '01', 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2090', '01', 1, 'DEPVBL', '1', 'D');";
        // FLGEVENTO names the event, and MONTOTOTAL gives the amount, 300.
        String request = EOD.replace("</DETAIL>", "<FIELD name=\"FLGEVENTO\">UNBLOCKING_ACCOUNT</FIELD><FIELD name=\"MONTOTOTAL\">300</FIELD></DETAIL>");
        run(UnblockingPrincipalAccountCommand.class, request, seed);
        // The whole 300 is debited from DEPVBL on 0401 under transaction 2090.
        assertEquals("[0401 DEPVBL D 300 2090]", rows("SELECT CCUENTA || ' ' || CATEGORIA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA"
                + " || ' ' || CTRANSACCION FROM TMOVIMIENTOS").toString());
        // With FLGEVENTO set to AUTOMATIC_PAY, the same seed gives no movements at all.
        run(UnblockingPrincipalAccountCommand.class, request.replace(">UNBLOCKING_ACCOUNT<", ">AUTOMATIC_PAY<"), seed);
        assertEquals(0, rows("SELECT * FROM TMOVIMIENTOS").size());
    }

    @Test
    void plannedSavingsRunTheirTransferSubprocessesOnEachAccount() throws Exception {
        // Every account's cut date is the 17th. Order 1 moves 50 from 0401 to 0402 with its next
        // payment on the 17th. Subprocess BLOCK_FUNDS of 04-9001-01 names AutomaticTransferSavings
        // by class name, and event TRANSFERENCE maps to items 1 and 2 of 04-2100-01.
        String seed = accounts("TRANSFERENCE") + "INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA, FCORTE) SELECT X, 2, DATE '2026-12-17'"
                + " FROM (VALUES '0401', '0402', '0403') T(X);"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('TRANSFERENCE', '04', 2, " + NOW + ", '04', '2100', '01', 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, CATEGORIA, CGRUPOBALANCE,"
                + " DEBITOCREDITO) VALUES ('04', '2100', '01', 1, 2, 'DEPVEF', '1', 'D'), ('04', '2100', '01', 2, 1, 'DEPVEF', '1', 'C');"
                + "INSERT INTO TGIROSTRANSFERENCIAS (SGIROTRANSFERENCIA, FHASTA, CPERSONA_COMPANIADEBITO, CCUENTA_DEBITO, CPERSONA_COMPANIACREDITO,"
                + " CCUENTA_CREDITO, CMONEDA, MONTO, FVENCIMIENTO, FPROXIMOPAGO, CFRECUENCIA, DIA) VALUES (1, " + NOW + ", 2, '0401', 2, '0402', 'USD', 50,"
                + " DATE '2027-06-17', DATE '2026-12-17', 4, 17);"
                + "INSERT INTO TSUBPROCESOSSUBSISTEMA VALUES (2, '04', '04', '9001', '01', 'BLOCK_FUNDS', '" + AutomaticTransferSavings.class.getName() + "', 1);";
        run(PlannedSavingsCommand.class, EOD, seed);
        // The order posts one debit of 50 on 0401 and one credit of 50 on 0402.
        assertEquals("[0401 D 50, 0402 C 50]", rows("SELECT CCUENTA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1").toString());
        // With view.NoCommand named as the subprocess class, the first account's result is FIN010.
        Detail detail = run(PlannedSavingsCommand.class, EOD, seed.replace(AutomaticTransferSavings.class.getName(), "view.NoCommand"));
        assertEquals("FIN010", value(detail, "RESULTADO", 0, "CRESULTADO"));
    }

    @Test
    void aSavingsPlanThatSavedItsInstallmentMeetsTheTermsDaysOfItsPeriod() throws Exception {
        // Product 01 has no saving frequency, 02 and 03 have 30, and only 02 has a term definition
        // (360 and 180). 0402 and 0403 hold a coupon of 50, 30 days to capitalization and a DEPVEF
        // balance of 100 in group PAS, the pair listed in TCATEGORIAPAGAINTERES.
        String seed = accounts("ACCUMULATED_CREDITS") + "UPDATE TCUENTA SET CPRODUCTO = CASE CCUENTA WHEN '0401' THEN '01' WHEN '0402' THEN '02' ELSE '03' END;"
                + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CFRECUENCIA_AHORRO) VALUES"
                + " (2, '04', '01', '01', " + NOW + ", null), (2, '04', '01', '02', " + NOW + ", 30), (2, '04', '01', '03', " + NOW + ", 30);"
                + "INSERT INTO TPRODUCTODEFINICIONPLAZOS VALUES (2, '04', '01', '02', 1, " + NOW + ", 360, 180);"
                + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, MONTOCUPON, DIASPARACAPITALIZACION) SELECT X, " + NOW + ", 2, 50, 30"
                + " FROM (VALUES '0402', '0403') T(X);INSERT INTO TCATEGORIAPAGAINTERES VALUES ('DEPVEF', 'PAS', 2);"
                + "INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA, FCAPITALIZACION, FCAPITALIZAPROGRAMADO) SELECT X, 2, DATE '2026-12-17',"
                + " DATE '2027-06-15' FROM (VALUES '0401', '0402', '0403') T(X);"
                + "INSERT INTO TSALDOS (CCUENTA, CATEGORIA, CGRUPOBALANCE, SALDOMONEDACUENTA, CPERSONA_COMPANIA, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
                + " CMONEDA_CUENTA, FHASTA) SELECT X, 'DEPVEF', 'PAS', 100, 2, 0, 0, 1, 1, 'USD', " + NOW + " FROM (VALUES '0402', '0403') T(X);";
        Detail detail = run(VerifyAccumulatedCredits.class, EOD, seed);
        // The third account, 0403, whose product 03 has no term definition, gets PLAN-01.
        assertEquals("PLAN-01", value(detail, "RESULTADO", 2, "CRESULTADO"));
        // Only 0402 gets a control-period row: cut on the 17th, accounting balance 100, nothing
        // accumulated and 30 days of term met.
        assertEquals("[0402 2026-12-17 100 0 30]", rows("SELECT CCUENTA || ' ' || TO_CHAR(FCORTE, 'YYYY-MM-DD') || ' ' || SALDOCONTABLE || ' '"
                + " || ACUMULADOCAPITALIZACION || ' ' || PLAZOCUMPLIDO FROM TCUENTASVISTACONTROLPERIODO").toString());
    }

    @Test
    void anOverdraftPastItsTermMovesOnTheMaturationItemsOfItsCategory() throws Exception {
        // Both overdrafts are VIG and NOR, on term 001 (0 to 5 days), and hold 40. SOBCON group 1
        // at VIG matures through items 3 and 4 of 04-2110-01.
        String seed = accounts("MATURATION_OVERDRAW") + "INSERT INTO TCLASIFICACIONRANGOS VALUES ('04', 'SOB', 'VIG', 'NOR', '001', 0, 5),"
                + " ('04', 'SOB', 'VIG', 'NOR', '002', 6, 30);INSERT INTO TCATEGORIASMADURACION VALUES ('04', 'SOBCON', '1', 'VIG', '04', '2110', '01', 3, 4);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2110', '01', 3, 'SOBCON', '1', 'C'), ('04', '2110', '01', 4, 'SOBCON', '1', 'D');"
                + "INSERT INTO TSALDOS (CCUENTA, CATEGORIA, CGRUPOBALANCE, SALDOMONEDACUENTA, CPERSONA_COMPANIA, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
                + " CMONEDA_CUENTA, FHASTA, CTIPOSALDOCATEGORIA, CESTATUSCUENTA, CSUBSISTEMA, CCLASIFICACIONCONTABLE, FVENCIMIENTO, CODIGOPLAZO,"
                + " CESTADOOPERACION) SELECT C, 'SOBCON', '1', 40, 2, 0, 0, 1, 1, 'USD', " + NOW + ", 'SAL', 'VIG', '04', 'SOB', D, '001', 'NOR' FROM (VALUES"
                + " ('0401', DATE '2026-12-10'), ('0402', DATE '2026-12-16')) T(C, D);";
        run(MaturationOverdrawCommand.class, EOD, seed);
        // 0401 is 7 days past the 10th, which exceeds 5, so it moves its 40 by a credit on item 3
        // and a debit on item 4. 0402 is 1 day past the 16th and posts nothing.
        assertEquals("[0401 3 C 40, 0401 4 D 40]", rows("SELECT CCUENTA || ' ' || RUBRO || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA"
                + " FROM TMOVIMIENTOS ORDER BY RUBRO").toString());
    }

    /**
     * Pending receivables of 30 and 45 on 0401, 20 on 0402 and 100 on 0403 (queued for another
     * process); automatic payment orders last paid today from each, and one from 0401 to an account.
     */
    static final String PAYMENTS = accounts("AUTOMATIC_PAY") + "UPDATE TCUENTASBATCHPROCESO SET CCODIGOPROCESAR = 'OTHER' WHERE CCUENTA = '0403';"
            + "INSERT INTO TCUENTASPORCOBRAR (CCUENTA, FHASTA, CPERSONA_COMPANIA, FCREACION, FPARTICION, MONTOPENDIENTE) SELECT C, " + NOW + ", 2,"
            + " TIMESTAMP '2026-12-01 10:00:00' + N, '299912', V FROM (VALUES ('0401', 0, 30), ('0401', 1, 45), ('0402', 0, 20), ('0403', 0, 100)) T(C, N, V);"
            + "INSERT INTO TGIROSTRANSFERENCIAS (SGIROTRANSFERENCIA, FHASTA, CPERSONA_COMPANIADEBITO, CCUENTA_DEBITO, CCUENTA_CREDITO, FVENCIMIENTO,"
            + " FULTIMOPAGO, FPROXIMOPAGO, MONTO, ESTATUSGIRO) SELECT N, " + NOW + ", 2, C, K, DATE '2027-06-30', DATE '2026-12-17', DATE '2027-01-17', 10,"
            + " 'ING' FROM (VALUES (1, '0401', null), (2, '0401', '0402'), (3, '0402', null), (4, '0403', null)) T(N, C, K);"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (2, 'MONTOCADUCAR', " + NOW + ", 50);";

    @Test
    void automaticPaymentsOfAnAccountWhoseDebtReachesTheLimitExpire() throws Exception {
        // With MONTOCADUCAR at 50, 0401 owes 30 + 45 = 75: its order 1, which has no credit
        // account, expires, while order 2 to 0402 stays. 0402 owes 20 and keeps order 3. 0403,
        // queued under OTHER, keeps order 4. All three results are 0.
        assertEquals("[2, 3, 4] 0 0 0", expired(run(ExpirePayment.class, EOD, PAYMENTS)));
        // With a null limit no order expires, and the first two results are FIT071 while the third
        // stays 0.
        assertEquals("[1, 2, 3, 4] FIT071 FIT071 0", expired(run(ExpirePayment.class, EOD, PAYMENTS.replace(NOW + ", 50)", NOW + ", null)"))));
    }

    static String expired(Detail pDetail) {
        // Lists the ids of the orders still current, then the first three per-account results from
        // the reply.
        return rows("SELECT SGIROTRANSFERENCIA FROM TGIROSTRANSFERENCIAS WHERE FHASTA = " + NOW + " ORDER BY 1") + " " + value(pDetail, "RESULTADO", 0,
                "CRESULTADO") + " " + value(pDetail, "RESULTADO", 1, "CRESULTADO") + " " + value(pDetail, "RESULTADO", 2, "CRESULTADO");
    }

    /**
     * Overdrafts of 100 on 0401 (expired on the 10th, 2 days of grace), 0402 (expiring on the 20th)
     * and none on 0403; the expired one moves from status 002 to 003 by items 1 and 2 of 04-7090.
     */
    static final String OVERDRAWS = accounts("TRANSFER_OVERDRAW") + "INSERT INTO TCLASIFICACIONCONTABLEID VALUES ('04', 'SOB', 2);"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA, CTIPOSALDOCATEGORIA, CESTATUSCUENTA, CSUBSISTEMA, CCLASIFICACIONCONTABLE, FVENCIMIENTO) SELECT C, 2, 'SOBCON', 'ACT', 0, 0, 1,"
            + " 1, 'USD', " + NOW + ", 100, 'SAL', '002', '04', 'SOB', D FROM (VALUES ('0401', DATE '2026-12-10'), ('0402', DATE '2026-12-20')) T(C, D);"
            + "INSERT INTO TCATEGORIATRASPASOS VALUES ('04', 'SOBCON', 'ACT', '0');"
            + "INSERT INTO TCATEGORIATRASPASOSDETALLE VALUES ('SOBCON', 'ACT', 'SOBCON', 'ACT', '002', '003', '04', '7090', '01', 1, 2, null, null);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
            + " VALUES ('04', '7090', '01', 1, 'SOBCON', 'ACT', 'D'), ('04', '7090', '01', 2, 'SOBVEN', 'ACT', 'C');";

    @Test
    void anOverdraftPastItsGraceMovesToTheNextStatus() throws Exception {
        // 0401 fell due on the 10th, 7 days back and past 2 days of grace. Its 100 moves by
        // 04-7090-01 from SOBCON at 002 to SOBVEN at 003, leaving a 0 row, while 0402, due on the
        // 20th, is untouched.
        Detail detail = run(TransferOverdrawAccountCommand.class, EOD, OVERDRAWS);
        assertEquals("[0401 SOBCON 002 0, 0401 SOBVEN 003 100, 0402 SOBCON 002 100] 0", rows("SELECT CCUENTA || ' ' || CATEGORIA || ' ' || CESTATUSCUENTA"
                + " || ' ' || SALDOMONEDACUENTA FROM TSALDOS ORDER BY 1") + " " + value(detail, "RESULTADO", 0, "CRESULTADO"));
        // Naming a third item, 3, that 04-7090-01 does not define makes 0401 end with FIN036 and
        // leaves no movement, while the next account still ends 0.
        detail = run(TransferOverdrawAccountCommand.class, EOD, OVERDRAWS.replace("1, 2, null, null", "1, 2, 3, null"));
        assertEquals("FIN036 0 []", value(detail, "RESULTADO", 0, "CRESULTADO") + " " + value(detail, "RESULTADO", 1, "CRESULTADO") + " "
                + rows("SELECT CCUENTA FROM TMOVIMIENTOS"));
    }
}
