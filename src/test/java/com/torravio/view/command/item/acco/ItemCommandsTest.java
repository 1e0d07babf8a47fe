/*
 * Runs each account-item command against a small seeded database and checks the rows it leaves
 * behind. Each test builds a one-item request on account 0401 with item(), passes it with a seed
 * SQL string to Jobs.run, then reads tables back through rows(). Every other seed here is ACCOUNT
 * plus extra block, retention or check rows, added by concatenation or string replacement. Editing
 * ACCOUNT's literal text can therefore quietly stop the replace() calls that target it from
 * matching. Failures are checked by the code of the TorravioException the command raises.
 */
package com.torravio.view.command.item.acco;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class ItemCommandsTest {

    /** Account 0401, active, of a product without service compensation; item 1 of 3001 credits DEPVBL, of 3002 debits DEPVEF. */
    private static final String ACCOUNT = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
            + " CSUCURSAL, COFICINA, CESTATUSCUENTA, FAPERTURA) VALUES ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', 1, 1, '002', DATE '2026-12-01');"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, COMPENSACIONSERVICIO)"
            + " VALUES (2, '04', '01', '0001', " + NOW + ", '0');"
            + "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 0, " + NOW + ", DATE '2026-12-17');"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
            + " VALUES ('04', '3001', '01', 1, 'DEPVBL', 'PAS', 'C'), ('04', '3002', '01', 1, 'DEPVEF', 'PAS', 'D');";

    /** Block 1 of 0401 for 30, by message B1. */
    private static final String BLOCK = ACCOUNT + "INSERT INTO TCUENTABLOQUEOFONDOS (CCUENTA, CPERSONA_COMPANIA, SBLOQUEOFONDOS, FHASTA, VALORBLOQUEO,"
            + " MONTOPENDIENTE, MONTOLIBERADO, ESTATUSBLOQUEO, NUMEROMENSAJE) VALUES ('0401', 2, 1, " + NOW + ", 30, 30, 0, 'ING', 'B1');";

    /**
     * Builds a request in subsystem 04, version 01, accounting date 2026-12-17, for the given
     * transaction. pHeader appends header attributes such as reverse and messageidreverse. pFields
     * goes ahead of the single FINANCIERO record, which is always item code 1 on account 0401,
     * subaccount 1, for pValue.
     */
    private static String item(String pTransaction, String pHeader, String pValue, String pFields) {
        return request("subsystem=\"04\" transaction=\"" + pTransaction + "\" version=\"01\" accountingdate=\"2026-12-17\" " + pHeader,
                pFields + "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD><FIELD name=\"CODIGO\">1</FIELD>"
                + "<FIELD name=\"CUENTA\">0401</FIELD><FIELD name=\"SUBCUENTA\">1</FIELD><FIELD name=\"VALOR\">" + pValue + "</FIELD></RECORD></TABLE>");
    }

    /**
     * Takes the first block row with no ordering, which is well defined only because each seed
     * used with it leaves exactly one row in TCUENTABLOQUEOFONDOS. Multi-column rows come back
     * from rows() as Object[], hence the cast, while single-column queries give the bare value.
     */
    private static Object[] block() {
        return (Object[]) rows("SELECT SBLOQUEOFONDOS, VALORBLOQUEO, MONTOPENDIENTE, ESTATUSBLOQUEO FROM TCUENTABLOQUEOFONDOS").get(0);
    }

    @Test
    void blockingFundsRecordsTheBlockOfTheMovementAndItsReversalMarksItReversed() throws Exception {
        // A fresh block on the credit of 30 is numbered 1, with its whole value pending and status
        // ING.
        run(BlokingFunds.class, item("3001", "", "30", ""), ACCOUNT);
        assertArrayEquals(new Object[] {1, new BigDecimal("30"), new BigDecimal("30"), "ING"}, block());
        // The reversal finds the block through the message B1 that the BLOCK seed stored in
        // NUMEROMENSAJE.
        run(BlokingFunds.class, item("3001", "reverse=\"1\" messageidreverse=\"B1\"", "30", ""), BLOCK);
        assertEquals("REV", block()[3]);
        // A messageidreverse that matches no block, B9 here, makes the reversal fail with DVI105.
        assertEquals("DVI105", assertThrows(TorravioException.class,
                () -> run(BlokingFunds.class, item("3001", "reverse=\"1\" messageidreverse=\"B9\"", "30", ""), BLOCK)).getCode());
    }

    @Test
    void releasingFundsLowersThePendingAmountOfTheBlockUntilItIsLifted() throws Exception {
        // SECUENCIA 1 names block 1; releasing 10 lowers its pending 30 to 20 and leaves the value
        // 30 and the status ING unchanged.
        run(NoBlokingFunds.class, item("3002", "", "10", "<FIELD name=\"SECUENCIA\">1</FIELD>"), BLOCK);
        assertArrayEquals(new Object[] {1, new BigDecimal("30"), new BigDecimal("20"), "ING"}, block());
        // Releasing the full 30 pending lifts the block, so its status becomes LEV.
        run(NoBlokingFunds.class, item("3002", "", "30", ""), BLOCK);
        assertEquals("LEV", block()[3]);
        // Asking to release 31 when only 30 is pending fails with DVI147.
        assertEquals("DVI147", assertThrows(TorravioException.class,
                () -> run(NoBlokingFunds.class, item("3002", "", "31", ""), BLOCK)).getCode());
    }

    @Test
    void activeAccountRefusesAMovementOfAnAccountNotActive() throws Exception {
        // Status '002' in the ACCOUNT seed passes without error.
        run(ActiveAccount.class, item("3001", "", "5", ""), ACCOUNT);
        // Only the status literal changes between runs: '003' fails with DVI001 and '004' with
        // DVI002. The replace hits just CESTATUSCUENTA, since '002' appears once in ACCOUNT.
        assertEquals("DVI001", assertThrows(TorravioException.class,
                () -> run(ActiveAccount.class, item("3001", "", "5", ""), ACCOUNT.replace("'002'", "'003'"))).getCode());
        assertEquals("DVI002", assertThrows(TorravioException.class,
                () -> run(ActiveAccount.class, item("3001", "", "5", ""), ACCOUNT.replace("'002'", "'004'"))).getCode());
    }

    @Test
    void closingAndCancellingChangeTheStatusOfTheDebitedAccountAndTheirReversalsRestoreIt() throws Exception {
        // Adds a second TCUENTA row for 0401, dated 2026-11-01 and carrying status reason 7, next
        // to the current NOW row. It is the only source of the reason 7 that the reversal below
        // brings back.
        String earlier = ACCOUNT + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMOTIVOESTATUSCUENTA)"
                + " VALUES ('0401', TIMESTAMP '2026-11-01 00:00:00', 2, 7);";
        // Closing on a debit sets the current row to '005' and stamps FCANCELACION with the
        // accounting date 2026-12-17.
        run(CloseAccount.class, item("3002", "", "5", ""), earlier);
        assertArrayEquals(new Object[] {"005", "2026-12-17"}, (Object[]) rows("SELECT CESTATUSCUENTA, TO_CHAR(FCANCELACION, 'YYYY-MM-DD')"
                + " FROM TCUENTA WHERE FHASTA = " + NOW).get(0));
        // Cancelling the same account instead leaves it in status '004'.
        run(CancelAccount.class, item("3002", "", "5", ""), earlier);
        assertEquals("004", rows("SELECT CESTATUSCUENTA FROM TCUENTA WHERE FHASTA = " + NOW).get(0));
        // This seed starts the account at '005', the status a close leaves. Reversing the close
        // returns it to '002' with the earlier row's reason 7.
        run(CloseAccount.class, item("3002", "reverse=\"1\"", "5", ""), earlier.replace("'002', DATE", "'005', DATE"));
        assertArrayEquals(new Object[] {"002", 7}, (Object[]) rows("SELECT CESTATUSCUENTA, CMOTIVOESTATUSCUENTA FROM TCUENTA WHERE FHASTA = " + NOW).get(0));
    }

    @Test
    void statementCoversFromTheDayAfterTheLastOneToTheAccountingDate() throws Exception {
        // With no earlier statement the period runs from the FAPERTURA date 2026-12-01 to the
        // accounting date 2026-12-17, and SALDO reads 5, the item's value.
        run(GenerateStatementAccount.class, item("3001", "", "5", ""), ACCOUNT);
        assertEquals("2026-12-01 2026-12-17 5", rows("SELECT TO_CHAR(FEMISIONDESDE, 'YYYY-MM-DD') || ' ' || TO_CHAR(FEMISIONHASTA, 'YYYY-MM-DD')"
                + " || ' ' || SALDO FROM TCUENTAESTADOSCUENTA").get(0));
        // A statement already issued up to 2026-12-10 moves the start to the next day, 2026-12-11.
        // The new row is picked out by its end date because two rows now exist.
        run(GenerateStatementAccount.class, item("3001", "", "5", ""), ACCOUNT
                + "INSERT INTO TCUENTAESTADOSCUENTA (CCUENTA, CPERSONA_COMPANIA, FEMISIONHASTA) VALUES ('0401', 2, DATE '2026-12-10');");
        assertEquals("2026-12-11", rows("SELECT TO_CHAR(FEMISIONDESDE, 'YYYY-MM-DD') FROM TCUENTAESTADOSCUENTA WHERE FEMISIONHASTA = DATE '2026-12-17'").get(0));
    }

    /** Retention of document D1 on 0401 for 50 (20 released), and of its holder 100 for 50. */
    private static final String RETENTION = ACCOUNT.replace("'002', DATE", "'002', DATE").replace("CESTATUSCUENTA, FAPERTURA) VALUES ('0401', " + NOW
            + ", 2, '04', '01', '0001', 'USD', 1, 1, '002',", "CESTATUSCUENTA, FAPERTURA, CPERSONA_CLIENTE) VALUES ('0401', " + NOW
            + ", 2, '04', '01', '0001', 'USD', 1, 1, '002',").replace("DATE '2026-12-01');", "DATE '2026-12-01', 100);")
            + "INSERT INTO TCUENTARETENCIONFONDOS (CCUENTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, NUMEROOFICIO, FHASTA, ESTATUSRETENCION,"
            + " VALORRETENCION, MONTOPENDIENTE, MONTOLIBERADO) VALUES ('0401', 2, 'D1', 'OF1', " + NOW + ", 'ING', 50, 30, 20);"
            + "INSERT INTO TPERSONARETENCIONFONDOS (CPERSONA, NUMERODOCUMENTO, NUMEROPROVIDENCIA, NUMEROOFICIO, FHASTA, MONTORETENIDO)"
            + " VALUES (100, 'D1', 'P1', 'OF1', " + NOW + ", 50);";

    @Test
    void releasingARetentionLowersWhatTheAccountAndItsHolderKeepRetained() throws Exception {
        // The DOCUMENTO field selects retention D1 in both the account table and the holder table.
        String document = "<FIELD name=\"DOCUMENTO\">D1</FIELD>";
        // Releasing 30 against 30 pending: pending becomes 0, released 20+30=50, and the status is
        // LEV. The holder's retained 50 drops to 50-30=20.
        run(AccountWithholdRelease.class, item("3002", "", "30", document), RETENTION);
        assertArrayEquals(new Object[] {new BigDecimal("0"), new BigDecimal("50"), "LEV"}, (Object[]) rows(
                "SELECT MONTOPENDIENTE, MONTOLIBERADO, ESTATUSRETENCION FROM TCUENTARETENCIONFONDOS").get(0));
        assertEquals(new BigDecimal("20"), rows("SELECT MONTORETENIDO FROM TPERSONARETENCIONFONDOS").get(0));
        // A document with no retention, D9, fails with DVI148.
        assertEquals("DVI148", assertThrows(TorravioException.class,
                () -> run(AccountWithholdRelease.class, item("3002", "", "30", "<FIELD name=\"DOCUMENTO\">D9</FIELD>"), RETENTION)).getCode());
        // Reversing the release R1 that lifted it whole gives the 50 back as pending, the retention entered again.
        run(AccountWithholdRelease.class, item("3002", "reverse=\"1\" messageidreverse=\"R1\"", "50", document), RETENTION
                .replace("'ING', 50, 30, 20)", "'LEV', 50, 0, 50)") + "UPDATE TCUENTARETENCIONFONDOS SET NUMEROMENSAJE = 'R1';");
        // The seed is switched to the lifted state, and the UPDATE tags it with message R1 so the
        // reversal has a release to match.
        assertArrayEquals(new Object[] {new BigDecimal("50"), "ING"}, (Object[]) rows(
                "SELECT MONTOPENDIENTE, ESTATUSRETENCION FROM TCUENTARETENCIONFONDOS").get(0));
    }

    @Test
    void reversingTheLaterOfTwoPartialReleasesGivesBackOnlyItsAmount() throws Exception {
        // 20 released in two releases of 10; reversing the later one R2 gives back its 10 alone, to the account and to its holder.
        run(AccountWithholdRelease.class, item("3002", "reverse=\"1\" messageidreverse=\"R2\"", "10", "<FIELD name=\"DOCUMENTO\">D1</FIELD>"),
                RETENTION + "UPDATE TCUENTARETENCIONFONDOS SET NUMEROMENSAJE = 'R2';");
        // Pending 30+10=40 and released 20-10=10, with the status still ING. The holder's retained
        // 50 grows to 50+10=60.
        assertArrayEquals(new Object[] {new BigDecimal("40"), new BigDecimal("10"), "ING"}, (Object[]) rows(
                "SELECT MONTOPENDIENTE, MONTOLIBERADO, ESTATUSRETENCION FROM TCUENTARETENCIONFONDOS").get(0));
        assertEquals(new BigDecimal("60"), rows("SELECT MONTORETENIDO FROM TPERSONARETENCIONFONDOS").get(0));
    }

    @Test
    void providenceBlockRecordsTheRetentionOfTheDocumentAndOfficialLetter() throws Exception {
        // The DOCUMENTO and NUMOFICIO fields become the retention's document and letter numbers,
        // and the whole 40 is pending.
        run(BlokingProvidenceFunds.class, item("3001", "", "40", "<FIELD name=\"DOCUMENTO\">D2</FIELD><FIELD name=\"NUMOFICIO\">OF2</FIELD>"), ACCOUNT);
        assertArrayEquals(new Object[] {"D2", "OF2", new BigDecimal("40"), new BigDecimal("40"), "ING"}, (Object[]) rows(
                "SELECT NUMERODOCUMENTO, NUMEROOFICIO, VALORRETENCION, MONTOPENDIENTE, ESTATUSRETENCION FROM TCUENTARETENCIONFONDOS").get(0));
        // Its reversal marks the retention of message P1 reversed, once nothing of it is released.
        String retention = ACCOUNT + "INSERT INTO TCUENTARETENCIONFONDOS (CCUENTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, NUMEROOFICIO, FHASTA,"
                + " ESTATUSRETENCION, VALORRETENCION, MONTOPENDIENTE, NUMEROMENSAJE) VALUES ('0401', 2, 'D2', 'OF2', " + NOW + ", 'ING', 40, 40, 'P1');";
        String reverse = item("3001", "reverse=\"1\" messageidreverse=\"P1\"", "40", "<FIELD name=\"DOCUMENTO\">D2</FIELD>");
        // Pending equals the value 40, so nothing has been released and reversing P1 succeeds.
        run(BlokingProvidenceFunds.class, reverse, retention);
        assertEquals("REV", rows("SELECT ESTATUSRETENCION FROM TCUENTARETENCIONFONDOS").get(0));
        // With 10 of 40 pending, so 30 already released, the reversal fails with DVI150.
        assertEquals("DVI150", assertThrows(TorravioException.class,
                () -> run(BlokingProvidenceFunds.class, reverse, retention.replace("40, 40, 'P1'", "40, 10, 'P1'"))).getCode());
    }

    @Test
    void payingTheFineOfAProtestedCheckClearsWhatIsPendingOfIt() throws Exception {
        // Two checks, 7 and 8, each with a pending fine of 15.
        String checks = ACCOUNT + "INSERT INTO TCUENTACHEQUES (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMEROCHEQUE, MULTAPENDIENTEENTREGA)"
                + " VALUES ('0401', " + NOW + ", 2, 7, 15), ('0401', " + NOW + ", 2, 8, 15);";
        // DOCUMENTO names check 7, so only its pending fine falls to 0. Check 8 keeps its 15, as
        // read in check-number order.
        run(DiscountFinesProtestCheck.class, item("3002", "", "15", "<FIELD name=\"DOCUMENTO\">7</FIELD>"), checks);
        assertEquals(java.util.List.of(new BigDecimal("0"), new BigDecimal("15")),
                rows("SELECT MULTAPENDIENTEENTREGA FROM TCUENTACHEQUES ORDER BY NUMEROCHEQUE"));
    }

    @Test
    void anAuthorizedOverdraftBeginsOnTheProcessDateOfTheMovement() throws Exception {
        // The request's accountingdate and the seeded branch accounting date are both 2026-12-17,
        // the date expected on the movement.
        run(BeginDateAuthoriedOverdraw.class, item("3002", "", "5", ""), ACCOUNT);
        assertEquals("2026-12-17", rows("SELECT TO_CHAR(BEGINAUTHORIZEDOVERDRAWDATE, 'YYYY-MM-DD') FROM TMOVIMIENTOS").get(0));
    }
}
