/*
 * Checks the end-of-day selection jobs of the savings subsystem, most of which pick accounts and
 * queue them under a process code for the accounting date of the 17th. Every test seeds company
 * 2's four accounts from SEED, adding rows for the job at hand, and runs one job through Jobs.run
 * with the end-of-day request. It then reads back TCUENTASBATCHPROCESO or TCUENTASBATCHPROCESAR,
 * whichever the job writes, with queued(). process() also returns the PROCESO field the job sets
 * on its reply, and the lot tests run with a request for company 3 that carries a lot parameter.
 */
package com.torravio.view.batch.auxiliar;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BatchAuxiliarTest {

    /** The end of day of Thursday 17 December 2026 (previous the 16th, next the 18th). */
    static final String EOD = request("accountingdate=\"2026-12-17\" subsystem=\"04\" transaction=\"9001\" version=\"01\"", "");

    /**
     * Savings accounts of company 2: 0401 of product 01 (interest paying), 0402 of the programmed
     * savings product 02, 0403 of product 01 cancelled, 0404 of product 01 inactive; their process
     * dates fall on the 17th but 0404's, on the 18th.
     */
    static final String SEED = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
            + " CESTATUSCUENTA, CPERSONA_CLIENTE, CCONDICIONOPERATIVA, FTOPECONDICIONOPERATIVA) SELECT C, " + NOW + ", 2, '04', '01', P, 'USD', S, K,"
            + " O, F FROM (VALUES ('0401', '01', '002', 10, 'PER', DATE '2026-12-17'), ('0402', '02', '002', 11, 'NOR', null),"
            + " ('0403', '01', '004', 12, 'PER', DATE '2026-12-17'), ('0404', '01', '006', 13, 'NOR', null)) T(C, P, S, K, O, F);"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, PAGAINTERES,"
            + " CFRECUENCIA_AHORRO, PERIODOSAHORRO, CFRECUENCIA_CAPITALIZACION) VALUES (2, '04', '01', '01', " + NOW + ", '1', null, null, 30),"
            + " (2, '04', '01', '02', " + NOW + ", '1', 30, 12, 0);"
            + "INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA, FCAPITALIZACION, FCAPITALIZAPROGRAMADO, FINMOVILIZACION) SELECT C, 2, D, D, D"
            + " FROM (VALUES ('0401', DATE '2026-12-17'), ('0402', DATE '2026-12-17'), ('0403', DATE '2026-12-17'), ('0404', DATE '2026-12-18')) T(C, D);";

    /** The accounts a job queued for a process in a queue table, as "account process". */
    static String queued(String pTable) {
        // Filtering on the 17th and transaction 9001 limits the result to rows the job under test
        // wrote. RTRIM strips trailing blanks from the account, and ORDER BY 1 sorts on the joined
        // text, so a result reads like "[0401 CAPITALIZE, 0404 CAPITALIZE]".
        return rows("SELECT RTRIM(CCUENTA) || ' ' || CCODIGOPROCESAR FROM " + pTable + " WHERE FPROCESO = DATE '2026-12-17' AND CTRANSACCION = '9001'"
                + " ORDER BY 1").toString();
    }

    /** Current balances of rows (account, category, balance group, balance, accounting date to). */
    static String balances(String pRows) {
        // Builds an INSERT seed, not a query. Each tuple supplies the five varying columns, and
        // every row gets company 2, subaccount 0, branch and office 1, USD and the current FHASTA,
        // e.g. ('0401', 'AUTSOC', '64', 0, DATE '2026-12-17'); the related-persons test passes
        // null accounting dates.
        return "INSERT INTO TSALDOS (CCUENTA, CATEGORIA, CGRUPOBALANCE, SALDOMONEDACUENTA, FCONTABLEHASTA, CPERSONA_COMPANIA, SUBCUENTA, SBALANCE,"
                + " CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA) SELECT C, K, G, V, D, 2, 0, 0, 1, 1, 'USD', " + NOW + " FROM (VALUES " + pRows
                + ") T(C, K, G, V, D);";
    }

    /**
     * Applies the seeds in order, runs the job on the end-of-day request and returns the reply's
     * PROCESO value. The two jobs here that queue into TCUENTASBATCHPROCESAR and check it leave it
     * null.
     */
    static String process(Class<?> pJob, String... pSeeds) throws Exception {
        return (String) run(pJob, EOD, pSeeds).findFieldByName("PROCESO").getValue();
    }

    @Test
    void cancellationQueuesTheActiveProgrammedSavingsWithoutCapitalization() throws Exception {
        // Only 0402 is queued: it is the one account on programmed savings product 02 and it is
        // active, while every product 01 account is left out.
        assertEquals("PENALTY_SAVING", process(CancellationProgrammedSaving.class, SEED));
        assertEquals("[0402 PENALTY_SAVING]", queued("TCUENTASBATCHPROCESO"));
    }

    @Test
    void capitalizationOfAccumulationQueuesTheAccountsProgrammedToCapitalizeToday() throws Exception {
        // Rows go to TCUENTASBATCHPROCESAR, not the process table. 0403 is left out although its
        // capitalization date is the 17th, and so is 0404, whose date is the 18th.
        assertEquals(null, process(CapitalizeAcumulacionCommand.class, SEED));
        assertEquals("[0401 CAPITALIZE_ACUMULACION, 0402 CAPITALIZE_ACUMULACION]", queued("TCUENTASBATCHPROCESAR"));
    }

    @Test
    void capitalizationQueuesTheInterestPayingAccountsOrOnlyThoseToReprocess() throws Exception {
        // Without reprocess rows, the product 01 accounts 0401 and 0404 are taken, 0404 despite
        // its date on the 18th, but not the cancelled 0403. Product 02 also has PAGAINTERES '1',
        // yet 0402 is not queued.
        assertEquals("CAPITALIZE", process(CapitalizeCommand.class, SEED));
        assertEquals("[0401 CAPITALIZE, 0404 CAPITALIZE]", queued("TCUENTASBATCHPROCESO"));
        // A TREPROCESOBATCH row for 0402 on the 17th, transaction 04-9001-01, narrows the queue to
        // that one account, even though the normal run does not choose it.
        assertEquals("CAPITALIZE", process(CapitalizeCommand.class, SEED, "INSERT INTO TREPROCESOBATCH VALUES ('0402', 2, DATE '2026-12-17', '04', '9001', '01');"));
        assertEquals("[0402 CAPITALIZE]", queued("TCUENTASBATCHPROCESO"));
    }

    @Test
    void immobilizationQueuesTheActiveAccountsWhoseImmobilizationDateIsToday() throws Exception {
        // 0401 and 0402 have FINMOVILIZACION on the 17th and are queued. The cancelled 0403 has
        // the same date and is not, and 0404's date is the 18th.
        assertEquals("IMMOBILIZE", process(ImmobilizeComand.class, SEED));
        assertEquals("[0401 IMMOBILIZE, 0402 IMMOBILIZE]", queued("TCUENTASBATCHPROCESO"));
    }

    @Test
    void accumulatedCreditsQueueTheSavingsPlansCapitalizingToday() throws Exception {
        // Only 0402, the plan of product 02 with a saving frequency of 30, goes to
        // TCUENTASBATCHPROCESAR, and the reply carries no PROCESO.
        assertEquals(null, process(VerifyAccumulatedCredits.class, SEED));
        assertEquals("[0402 ACCUMULATED_CREDITS]", queued("TCUENTASBATCHPROCESAR"));
    }

    @Test
    void awardQueuesTheSavingsPlansWhoseContractMaturesToday() throws Exception {
        // Two transfer orders mature on the 17th, crediting 0402 and 0401. Only 0402, the
        // programmed savings account, is queued, so a maturing order alone does not select an
        // account.
        assertEquals("AWARD", process(PlannedSavingsRewardCommand.class, SEED, "INSERT INTO TGIROSTRANSFERENCIAS (SGIROTRANSFERENCIA, FHASTA,"
                + " CCUENTA_CREDITO, FVENCIMIENTO) VALUES (1, " + NOW + ", '0402', DATE '2026-12-17'), (2, " + NOW + ", '0401', DATE '2026-12-17');"));
        assertEquals("[0402 AWARD]", queued("TCUENTASBATCHPROCESO"));
    }

    /** Checks whose status ends by the 18th: 0401 ONP the 17th, 0402 PAB, 0403 (cancelled) ONP, 0404 returned. */
    static final String CHECKS = SEED + "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, CESTATUSCHEQUE, FTOPEESTATUS,"
            + " FDEVOLUCIONESTATUS) VALUES ('0401', 1, " + NOW + ", 2, 'ONP', DATE '2026-12-17', null), ('0402', 2, " + NOW + ", 2, 'PAB',"
            + " DATE '2026-12-18', null), ('0403', 3, " + NOW + ", 2, 'ONP', DATE '2026-12-17', null), ('0404', 4, " + NOW + ", 2, 'ONP',"
            + " DATE '2026-12-17', DATE '2026-12-17');";

    @Test
    void noPaymentOrdersDueAreRaisedOnTheAccountsNotCancelled() throws Exception {
        // Only 0401 is raised: 0403's account is cancelled, 0404's ONP check carries a return
        // date, and 0402's check is PAB.
        process(RaiseOnpCheckCommand.class, CHECKS);
        assertEquals("[0401 RAISE_ONP_CHECKS]", queued("TCUENTASBATCHPROCESO"));
    }

    @Test
    void checkStatusesDueAreRaisedOnEveryAccount() throws Exception {
        // Here the cancelled account's check counts, and 0402's PAB check ending on the 18th is
        // raised too; only 0404's returned check is skipped.
        process(RaiseOrnCheckCommand.class, CHECKS);
        assertEquals("[0401 RAISE_ORN_CHECKS, 0402 RAISE_ORN_CHECKS, 0403 RAISE_ORN_CHECKS]", queued("TCUENTASBATCHPROCESO"));
    }

    @Test
    void paymentAuthorizationRequestsDueAreRaised() throws Exception {
        // 0402 alone holds a PAB check, ending on the 18th, so only it is queued.
        process(RaisePabSolicitudeCheckCommand.class, CHECKS);
        assertEquals("[0402 RAISE_PAB_CHECKS]", queued("TCUENTASBATCHPROCESO"));
    }

    @Test
    void noPaymentOrdersEndingTodayAreRemoved() throws Exception {
        // The job queues under RAISE_ONP_CHECKS rather than a code of its own. Both ONP checks
        // ending on the 17th are taken, including the cancelled 0403's, while the returned 0404 is
        // not.
        process(RemoveAutomaticVoid.class, CHECKS);
        assertEquals("[0401 RAISE_ONP_CHECKS, 0403 RAISE_ONP_CHECKS]", queued("TCUENTASBATCHPROCESO"));
    }

    @Test
    void receivablesPendingAreQueuedForRecovery() throws Exception {
        // 0401 owes 5 and is queued; 0402's receivable has 0 pending and is skipped.
        process(RecoveryReceiveAccountCommand.class, SEED, "INSERT INTO TCUENTASPORCOBRAR (CCUENTA, FHASTA, CPERSONA_COMPANIA, FCREACION, FPARTICION,"
                + " MONTOPENDIENTE) VALUES ('0401', " + NOW + ", 2, TIMESTAMP '2026-12-01 10:00:00', '299912', 5),"
                + " ('0402', " + NOW + ", 2, TIMESTAMP '2026-12-01 10:00:00', '299912', 0);");
        assertEquals("[0401 RECOVERY_RECEIVE_ACCOUNT]", queued("TCUENTASBATCHPROCESO"));
    }

    @Test
    void viewCreditsWithAPaymentDueAreQueuedForRecovery() throws Exception {
        // 0401's next payment falls on the 18th, the next day, and is queued; 0402's falls on the
        // 21st and is not.
        process(RecoveryViewCreditCommand.class, SEED, "INSERT INTO TSALDOSCREDITOVISTA (CCUENTA, FCONTABLEHASTA, PARTICION, CATEGORIA,"
                + " CGRUPOBALANCE, SUBCUENTA, CPERSONA_COMPANIA, FPROXIMOPAGO, VALORPROXIMOPAGO) VALUES ('0401', DATE '2999-12-31', '299912', 'SOBCON',"
                + " '1', 0, 2, DATE '2026-12-18', 10), ('0402', DATE '2999-12-31', '299912', 'SOBCON', '1', 0, 2, DATE '2026-12-21', 10);");
        assertEquals("[0401 RECOVERY_VIEW_CREDIT]", queued("TCUENTASBATCHPROCESO"));
    }

    @Test
    void operativeConditionsEndingTodayAreRevoked() throws Exception {
        // 0401 and 0403 have condition PER ending on the 17th and are both queued, whatever their
        // status; 0402 and 0404 have NOR with no end date.
        process(RevokeOperativConditionCommand.class, SEED);
        assertEquals("[0401 REVOKE_OPERATIVE_CONDITION, 0403 REVOKE_OPERATIVE_CONDITION]", queued("TCUENTASBATCHPROCESO"));
    }

    @Test
    void overdraftsOnACreditLineAreRaised() throws Exception {
        // Line L1 covers 0401 and L2 covers 0402. AUTSOC balances run to the 17th for 0401 and
        // 0403 and only to the 18th for 0402. 0401, with both a line and a balance to the 17th, is
        // the only one queued.
        process(RaiseOverdrawWithCreditLine.class, SEED, "INSERT INTO TLINEASCREDITOOPERACIONES (CCUENTA, CCUENTA_OPERACION, CPERSONA_COMPANIA, FHASTA)"
                + " VALUES ('L1', '0401', 2, " + NOW + "), ('L2', '0402', 2, " + NOW + ");" + balances("('0401', 'AUTSOC', '64', 0, DATE '2026-12-17'),"
                + " ('0403', 'AUTSOC', '64', 0, DATE '2026-12-17'), ('0402', 'AUTSOC', '64', 0, DATE '2026-12-18')"));
        assertEquals("[0401 CREDIT_LINE_OVERDRAW]", queued("TCUENTASBATCHPROCESO"));
    }

    @Test
    void accountsWithBalanceOfLegallyRelatedClientsAreQueued() throws Exception {
        // Clients 10 to 12, owning 0401 to 0403, are legally related. 0401 holds 100 and is
        // queued. 0402 with 30 DEPVEF and 30 OPPAEV is not, nor is the cancelled 0403 with 100,
        // nor 0404, whose client 13 has no row.
        assertEquals("RELATED_PERSONS", process(RelatedPersonsComand.class, SEED, "INSERT INTO TPERSONAVINCULACIONESLEGALES VALUES (10, " + NOW
                + "), (11, " + NOW + "), (12, " + NOW + ");" + balances("('0401', 'DEPVEF', '1', 100, null), ('0402', 'DEPVEF', '1', 30, null),"
                + " ('0402', 'OPPAEV', '74', 30, null), ('0403', 'DEPVEF', '1', 100, null)")));
        assertEquals("[0401 RELATED_PERSONS]", queued("TCUENTASBATCHPROCESO"));
    }

    @Test
    void interestIsRecalculatedOnTheAccountsOfProductsWithNewRates() throws Exception {
        // Product 01's rate starts at 09:00 on the 17th and product 02's on the 1st. The product
        // 01 accounts 0401 and 0404 go to TCUENTASBATCHPROCESAR; the cancelled 0403 does not.
        process(RecalcultateProvision.class, SEED, "INSERT INTO TPRODUCTOTASAS (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
                + " CATEGORIA, CGRUPOBALANCE, FHASTA, FDESDE) VALUES (2, '04', '01', '01', 'USD', 'IDEPV', '1', " + NOW + ", TIMESTAMP '2026-12-17 09:00:00'),"
                + " (2, '04', '01', '02', 'USD', 'IDEPV', '1', " + NOW + ", TIMESTAMP '2026-12-01 09:00:00');");
        assertEquals("[0401 RECALCULATE_INTEREST, 0404 RECALCULATE_INTEREST]", queued("TCUENTASBATCHPROCESAR"));
    }

    @Test
    void accountsWithNothingToProcessAreMarkedClosed() throws Exception {
        // 0402 is already queued. Only 0401 gets a TCUENTAFECHACONTABLE row, closed on the 17th
        // with result 0 and transaction 9001; 0403 and 0404 get none.
        process(MarkAccountsWithOutProcessComand.class, SEED, "INSERT INTO TCUENTASBATCHPROCESAR (CCUENTA, CPERSONA_COMPANIA, FPROCESO,"
                + " CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION) VALUES ('0402', 2, DATE '2026-12-17', '04', '9001', '01');");
        assertEquals("[0401 2026-12-17 00:00:00 0 9001]", rows("SELECT CCUENTA || ' ' || FULTIMOCIERRE || ' ' || CRESULTADO || ' ' || CTRANSACCION"
                + " FROM TCUENTAFECHACONTABLE").toString());
    }

    /** Lot 7 of the 17th points to data lot 8 of the 16th, whose lines name accounts 0401 and 0402 and the company's account 0404. */
    static final String LOTS = SEED + "INSERT INTO TLOTEMENSAJESDETALLE (FECHALOTE, NUMEROLOTE, SECUENCIA, MENSAJEORIGINAL) VALUES (DATE '2026-12-17', 7, 1, '"
            + " ".repeat(52) + "2026-12-1600000000000008'), (DATE '2026-12-16', 8, 1, '" + line("0401") + "'), (DATE '2026-12-16', 8, 2, '"
            + line("0402") + "'), (DATE '2026-12-16', 8, 3, '*" + line("0404").substring(1) + "');";

    /**
     * Lays out a data line of lot 8: 61 blanks, the account left-justified in 12 characters, then
     * " 000150". LOTS swaps the first blank of 0404's line for '*', keeping the length.
     */
    static String line(String pAccount) {
        return " ".repeat(61) + String.format("%-12s", pAccount) + " 000150";
    }

    /**
     * Adds a PARAMETRO field whose text is 7&2026-12-17, with the ampersand escaped as &amp; for
     * XML, naming lot 7 of the 17th. The replace takes effect only if the request has a closing
     * DETAIL tag.
     */
    static final String LOT_EOD = EOD.replace("</DETAIL>", "<FIELD name=\"PARAMETRO\">7&amp;2026-12-17</FIELD></DETAIL>");

    /** The lot's end of day for company 3. */
    static final String LOT_EOD_3 = LOT_EOD.replace("company=\"2\"", "company=\"3\"");

    @Test
    void massivePaymentQueuesTheAccountsOfTheLotsDataLines() throws Exception {
        // The query here drops queued()'s filters and adds the company. Rows carry company 3 from
        // the request, though the accounts were seeded for company 2, and 0404, whose line starts
        // with '*', is left out.
        run(PayAccountCommand.class, LOT_EOD_3, LOTS);
        assertEquals("[0401 MASSIVE_PAYMENT 3, 0402 MASSIVE_PAYMENT 3]", rows("SELECT RTRIM(CCUENTA) || ' ' || CCODIGOPROCESAR || ' ' || CPERSONA_COMPANIA"
                + " FROM TCUENTASBATCHPROCESO ORDER BY 1").toString());
    }

    @Test
    void unblockingQueuesTheCompanyAccountOfTheLotsHeaderAndClearsTheDayCloseOfThoseQueued() throws Exception {
        // Seeds 0401 already waiting in TCUENTASBATCHPROCESAR for unblocking, plus day-close rows
        // for 0401 and 0402, all under company 3.
        run(UnblockingPrincipalAccountCommand.class, LOT_EOD_3, LOTS + "INSERT INTO TCUENTASBATCHPROCESAR (CCUENTA, CPERSONA_COMPANIA, FPROCESO, CSUBSISTEMA,"
                + " CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, CCODIGOPROCESAR) VALUES ('0401', 3, DATE '2026-12-17', '04', '04', '9001', '01',"
                + " 'UNBLOCKING_ACCOUNT');INSERT INTO TCUENTAFECHACONTABLE (CCUENTA, CPERSONA_COMPANIA, CSUBSISTEMA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
                + " VERSIONTRANSACCION) VALUES ('0401', 3, '04', '04', '9001', '01'), ('0402', 3, '04', '04', '9001', '01');");
        // Only 0404, named on the '*' line of lot 8, is queued for unblocking.
        assertEquals("[0404 UNBLOCKING_ACCOUNT 3]", rows("SELECT RTRIM(CCUENTA) || ' ' || CCODIGOPROCESAR || ' ' || CPERSONA_COMPANIA FROM TCUENTASBATCHPROCESO").toString());
        // 0401's day-close row is removed because it was waiting in the queue, and 0402's remains.
        assertEquals("[0402]", rows("SELECT CCUENTA FROM TCUENTAFECHACONTABLE").toString());
    }

    @Test
    void overdraftsFallingDueAreQueuedForTransfer() throws Exception {
        // The SOBCON balances are of classification SOB: 0401 active and due on the 18th, 0402
        // active and due on the 21st, 0403 cancelled and due on the 17th. Only 0401, falling due
        // the next day, is queued.
        process(TransferOverdrawCommand.class, SEED, "INSERT INTO TCLASIFICACIONCONTABLEID (CSUBSISTEMA, CCLASIFICACIONCONTABLE) VALUES ('04', 'SOB');INSERT INTO TSALDOS (CCUENTA, CATEGORIA,"
                + " CGRUPOBALANCE, SALDOMONEDACUENTA, CPERSONA_COMPANIA, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA, PARTICION,"
                + " CTIPOSALDOCATEGORIA, CESTATUSCUENTA, CSUBSISTEMA, CCLASIFICACIONCONTABLE, FVENCIMIENTO) SELECT C, 'SOBCON', '1', 40, 2, 0, 0, 1, 1, 'USD', "
                + NOW + ", '299912', 'SAL', S, '04', 'SOB', D FROM (VALUES ('0401', 'VIG', DATE '2026-12-18'), ('0402', 'VIG', DATE '2026-12-21'),"
                + " ('0403', 'CAN', DATE '2026-12-17')) T(C, S, D);");
        assertEquals("[0401 TRANSFER_OVERDRAW]", queued("TCUENTASBATCHPROCESO"));
    }

    /** Overdrafts of classification SOB due the 10th (0401, term 001 of 0 to 5 days), the 16th (0402) and the 17th (0403, term 002 of 6 to 30). */
    static final String OVERDRAFTS = "INSERT INTO TCLASIFICACIONRANGOS VALUES ('04', 'SOB', 'VIG', 'NOR', '001', 0, 5), ('04', 'SOB', 'VIG', 'NOR', '002', 6, 30);"
            + "INSERT INTO TSALDOS (CCUENTA, CATEGORIA, CGRUPOBALANCE, SALDOMONEDACUENTA, CPERSONA_COMPANIA, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
            + " CMONEDA_CUENTA, FHASTA, PARTICION, CTIPOSALDOCATEGORIA, CESTATUSCUENTA, CSUBSISTEMA, CCLASIFICACIONCONTABLE, FVENCIMIENTO, CODIGOPLAZO)"
            + " SELECT C, 'SOBCON', '1', 40, 2, 0, 0, 1, 1, 'USD', " + NOW + ", '299912', 'SAL', 'VIG', '04', 'SOB', D, P FROM (VALUES"
            + " ('0401', DATE '2026-12-10', '001'), ('0402', DATE '2026-12-16', '001'), ('0403', DATE '2026-12-10', '002')) T(C, D, P);";

    @Test
    void overdraftsPastTheirTermAreQueuedForMaturation() throws Exception {
        // Counting days overdue on the 17th: 0401 is 7 past the 10th, beyond term 001's range of 0
        // to 5, and is queued. 0402 is 1 past the 16th, within 0 to 5, and 0403 is 7 past, within
        // term 002's 6 to 30.
        process(MaturationOverdrawCommand.class, SEED, OVERDRAFTS);
        assertEquals("[0401 MATURATION_OVERDRAW]", queued("TCUENTASBATCHPROCESO"));
    }
}
