/*
 * Exercises query jobs over an account's checks, checkbooks, check accounts, remitted checks, lot
 * checks and outgoing local checks, each time against SQL insert rows written for that case. Every
 * case builds a request from a header of attributes and an XML body of FIELD, TABLE and CRITERION
 * elements. It hands that request, the job class and the seed script to Jobs.run, then reads the
 * returned Detail through findFieldByName, findTableByName or Jobs.value. The CHECKS script is
 * shared by the first three tests. Each helper keeps one seed per job, so a test only varies the
 * criteria, header or extra rows and checks which seeded rows come back.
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

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The checks, checkbooks and check accounts of an account. */
class AccountCheckQueriesTest {

    /**
     * Subsystem 04 matches the CSUBSISTEMA values of the seeded rows and criteria. The protested
     * and remitted check expectations are consistent with the accounting date 2026-12-17: a
     * release on 2026-12-16 counts as past, one on 2026-12-20 does not, and only protests dated in
     * 2026 count as this year's.
     */
    private static final String HEADER = "subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-12-17\"";

    /** Books 1-50 delivered, 51-100 requested; check 7 paid; statuses in ES. */
    private static final String CHECKS = "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, PRIMERCHEQUE,"
            + " ULTIMOCHEQUE, CESTATUSCHEQUERA, FENTREGACLIENTE) VALUES ('0401', " + NOW + ", 2, 1, 1, 50, 'ENT', DATE '2026-05-10'),"
            + " ('0401', " + NOW + ", 2, 2, 51, 100, 'SOL', NULL), ('0401', " + NOW + ", 2, 3, 101, 150, 'IMP', NULL),"
            + " ('0401', " + NOW + ", 2, 4, 151, 200, 'ANU', NULL), ('0402', " + NOW + ", 2, 7, 1, 50, 'SOL', NULL);"
            + "INSERT INTO TCUENTACHEQUES (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMEROCHEQUE, SCHEQUERA, CESTATUSCHEQUE, FPRIMERESTATUS)"
            + " VALUES ('0401', " + NOW + ", 2, 7, 1, 'PAG', DATE '2026-03-01'), ('0401', " + NOW + ", 2, 8, 1, 'PRO', DATE '2025-11-01'),"
            + " ('0401', " + NOW + ", 2, 9, 1, 'PRO', DATE '2026-02-01'), ('0402', " + NOW + ", 2, 1, 7, 'PRO', DATE '2026-03-01');"
            + "INSERT INTO TESTATUSCHEQUE (CESTATUSCHEQUE, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('PAG', 'ES', " + NOW + ", 'PAGADO');";

    /**
     * Asks for check pNumber of account 0401, supplying the account currency as MONEDACTA and
     * leaving ESTADO_CHEQUE, FECHA_ENTREGA and MONEDA empty; the test reads those three fields
     * back filled in.
     */
    private static Detail checkInformation(int pNumber) throws Exception {
        return run(ObtainCheckInformation.class, request(HEADER, "<FIELD name=\"_CUENTA\">0401</FIELD><FIELD name=\"NUMERO_CHEQUE\">"
                + pNumber + "</FIELD><FIELD name=\"MONEDACTA\">USD</FIELD><FIELD name=\"ESTADO_CHEQUE\"/><FIELD name=\"FECHA_ENTREGA\"/>"
                + "<FIELD name=\"MONEDA\"/>"), CHECKS);
    }

    @Test
    void checkStateComesFromTheCheckOrElseFromItsCheckbook() throws Exception {
        // Check 7 has its own PAG row, whose description PAGADO comes from TESTATUSCHEQUE. Its
        // delivery date 2026-05-10 is that of checkbook 1 (checks 1 to 50), the book it sits in,
        // and MONEDA repeats the USD given as MONEDACTA.
        Detail paid = checkInformation(7);
        assertEquals("PAGADO", paid.findFieldByName("ESTADO_CHEQUE").getValue());
        assertEquals(java.sql.Date.valueOf("2026-05-10"), paid.findFieldByName("FECHA_ENTREGA").getValue());
        assertEquals("USD", paid.findFieldByName("MONEDA").getValue());
        // Check 20 has no row of its own and falls in checkbook 1, marked ENT, giving ACTIVO;
        // check 60 falls in checkbook 2 (51 to 100), marked SOL, giving INACTIVO.
        assertEquals("ACTIVO", checkInformation(20).findFieldByName("ESTADO_CHEQUE").getValue());
        assertEquals("INACTIVO", checkInformation(60).findFieldByName("ESTADO_CHEQUE").getValue());
        // No checkbook of 0401 reaches 300 (the highest, book 4, ends at 200), so the job fails
        // with code DVI279 instead of returning a Detail.
        assertEquals("DVI279", assertThrows(TorravioException.class, () -> checkInformation(300)).getCode());
    }

    @Test
    void protestedChecksAreCountedThisYearAndInAll() throws Exception {
        // The TABLE carries both a CCUENTA criterion and a record for account 0401; the counts
        // come back as Long values on record 0.
        Detail detail = run(ObtainProtestedCheckNumber.class, request(HEADER, "<TABLE name=\"TCHEQUECUENTADETALLE\" alias=\"T\">"
                + "<CRITERION name=\"CCUENTA\">0401</CRITERION><RECORD><FIELD name=\"CCUENTA\">0401</FIELD></RECORD></TABLE>"), CHECKS);
        // Account 0401 has two PRO checks, 8 of 2025-11-01 and 9 of 2026-02-01, so one falls in
        // 2026 and two in all; the PRO check of account 0402 and the paid check 7 count in
        // neither.
        assertEquals(1L, value(detail, "TCHEQUECUENTADETALLE", 0, "NUM_PROTESTOS_CURR"));
        assertEquals(2L, value(detail, "TCHEQUECUENTADETALLE", 0, "NUM_PROTESTOS_SUM"));
    }

    @Test
    void lastCheckbookToDeleteIsTheHighestRequestedPrintedOrReceived() throws Exception {
        // The job reads the account from a plain CCUENTA field and writes its answer as a string
        // into PARAMETRO17 of record 0 of this empty table.
        String body = "<TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"T\"/>";
        Detail detail = run(ObtainNumberCheckBookDelete.class, request(HEADER, "<FIELD name=\"CCUENTA\">0401</FIELD>" + body), CHECKS);
        // Of the books of 0401, book 2 is SOL and book 3 is IMP, while book 4, the highest, is ANU
        // and is skipped, so the answer is 3; 0409 has no checkbook rows at all and gets 0.
        assertEquals("3", value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO17"));
        detail = run(ObtainNumberCheckBookDelete.class, request(HEADER, "<FIELD name=\"CCUENTA\">0409</FIELD>" + body), CHECKS);
        assertEquals("0", value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO17"));
    }

    private static List<Object> checkAccounts(String pCriteria) throws Exception {
        // Accounts 0401 to 0403 are in subsystem 04 and 0601 is in 06, so 0601 is there to be
        // filtered out by the CSUBSISTEMA criterion even though it has a local check.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, NOMBRECUENTA) VALUES ('0401', " + NOW
                + ", 2, '04', 'ANA'), ('0402', " + NOW + ", 2, '04', 'LUIS'), ('0403', " + NOW + ", 2, '04', 'EVA'), ('0601', " + NOW
                + ", 2, '06', 'ANA PLAZO');";
        // One column list serves both the local and the remitted check tables, whose seeded rows
        // fill the same columns.
        String columns = " (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA) VALUES ";
        // 0401 has two local checks and 0402 one remitted check, while 0403 has none; the expected
        // lists rely on 0401 coming back once despite its two checks.
        seed += "INSERT INTO TCUENTACHEQUESLOCALES" + columns + "('01', 'X', 1, '1', " + NOW + ", '0401'), ('01', 'X', 2, '1', " + NOW
                + ", '0401'), ('01', 'X', 3, '1', " + NOW + ", '0601');"
                + "INSERT INTO TCUENTACHEQUESREMESAS" + columns + "('01', 'X', 1, '1', " + NOW + ", '0402');";
        Detail detail = run(ObtainCheckAccount.class, request(HEADER, "<TABLE name=\"VCUENTASPERSONAPRINCIPAL\" alias=\"V\">"
                + "<CRITERION name=\"CSUBSISTEMA\">04</CRITERION>" + pCriteria + "</TABLE>"), seed);
        List<Object> accounts = new ArrayList<>();
        // Collects CCUENTA from every returned record in order, so the tests compare both the set
        // and the order of accounts.
        for (int i = 0; i < detail.findTableByName("VCUENTASPERSONAPRINCIPAL").getRecords().size(); i++) {
            accounts.add(value(detail, "VCUENTASPERSONAPRINCIPAL", i, "CCUENTA"));
        }
        return accounts;
    }

    @Test
    void checkAccountsAreThoseWithLocalOrRemittedChecksOfTheSubsystem() throws Exception {
        String retention = "<CRITERION name=\"TZONASRUTATRANSITO+CTIPORETENCION\">";
        // With no extra criterion both check tables count; the retention criterion LOC keeps only
        // accounts with local checks, REM only those with remitted ones, and the name pattern L%
        // keeps LUIS, the holder of 0402.
        assertEquals(List.of("0401", "0402"), checkAccounts(""));
        assertEquals(List.of("0401"), checkAccounts(retention + "LOC</CRITERION>"));
        assertEquals(List.of("0402"), checkAccounts(retention + "REM</CRITERION>"));
        assertEquals(List.of("0402"), checkAccounts("<CRITERION name=\"NOMBRECUENTA\">L%</CRITERION>"));
    }

    private static List<Object> remittedChecks(String pLetter) throws Exception {
        // The four remitted checks of 0401 cover each case: 1 is unconfirmed with letter C7, 2 is
        // confirmed but released on 2026-12-16, 3 is confirmed and released on 2026-12-20, and 4
        // is already returned (DEVUELTO '1').
        String columns = "(RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE, DEVUELTO, CONFIRMADO, FALIBERAR,"
                + " CPERSONA_COMPANIA, CSUCURSAL, COFICINA, FCARGA, NUMEROCARTAREMESA) VALUES ";
        // Each remitted row has a matching VCUENTACHEQUESREMESAS row with the same drawn account,
        // number, route, load date, branch, office and release date, plus an institution code and
        // name.
        String seed = "INSERT INTO TCUENTACHEQUESREMESAS " + columns + "('0010', 'X1', 1, '1', " + NOW + ", '0401', 10.00, '0', '0', DATE '2026-12-20', 2, 1, 1, DATE '2026-12-15', 'C7'),"
                + " ('0010', 'X1', 2, '1', " + NOW + ", '0401', 20.00, '0', '1', DATE '2026-12-16', 2, 1, 1, DATE '2026-12-10', NULL),"
                + " ('0010', 'X1', 3, '1', " + NOW + ", '0401', 30.00, '0', '1', DATE '2026-12-20', 2, 1, 1, DATE '2026-12-15', NULL),"
                + " ('0020', 'X2', 4, '1', " + NOW + ", '0401', 40.00, '1', '0', DATE '2026-12-20', 2, 1, 1, DATE '2026-12-15', NULL);"
                + "INSERT INTO VCUENTACHEQUESREMESAS (CUENTAGIRADA, NUMEROCHEQUE, RUTATRANSITO, FCARGA, CSUCURSAL, COFICINA, CCUENTA, FALIBERAR,"
                + " CODIGOINSTITUCION, NOMBRELEGALINSTITUCION) VALUES ('X1', 1, '0010', DATE '2026-12-15', 1, 1, '0401', DATE '2026-12-20', '10', 'BANCO UNO'),"
                + " ('X1', 2, '0010', DATE '2026-12-10', 1, 1, '0401', DATE '2026-12-16', '10', 'BANCO UNO'),"
                + " ('X1', 3, '0010', DATE '2026-12-15', 1, 1, '0401', DATE '2026-12-20', '10', 'BANCO UNO'),"
                + " ('X2', 4, '0020', DATE '2026-12-15', 1, 1, '0401', DATE '2026-12-20', '20', 'BANCO DOS');";
        StringBuilder criteria = new StringBuilder("<CRITERION name=\"CCUENTA\">0401</CRITERION>");
        // A null pLetter sends the letter criterion with null set, otherwise the value as a
        // pattern; check 1 carries letter C7 and still comes back in the null case, so a null
        // criterion does not narrow the rows.
        criteria.append(pLetter == null ? "<CRITERION name=\"NUMEROCARTAREMESA\" null=\"true\"/>"
                : "<CRITERION name=\"NUMEROCARTAREMESA\">" + pLetter + "</CRITERION>");
        // Each column named here also gets a null criterion; none of them narrows the rows, since
        // checks with values in these columns still come back.
        for (String name : new String[] {"CODIGOINSTITUCION", "RUTATRANSITO", "CUENTAGIRADA", "NUMEROCHEQUE", "CSUCURSAL", "COFICINA",
            "VALORCHEQUE", "FCONTABLEDEPOSITO", "FCARGA", "FALIBERAR"}) {
            criteria.append("<CRITERION name=\"").append(name).append("\" null=\"true\"/>");
        }
        Detail detail = run(ObtainReturnedRemitCheckAccount.class, request(HEADER, "<TABLE name=\"TCUENTACHEQUESREMESAS\" alias=\"R\">"
                + criteria + "</TABLE>"), seed);
        List<Object> checks = new ArrayList<>();
        for (int i = 0; i < detail.findTableByName("TCUENTACHEQUESREMESAS").getRecords().size(); i++) {
            // Goes through Number so the results compare equal to the Integer lists whatever
            // numeric type the column value comes back as.
            checks.add(((Number) value(detail, "TCUENTACHEQUESREMESAS", i, "NUMEROCHEQUE")).intValue());
        }
        return checks;
    }

    @Test
    void remittedChecksToReturnAreTheUnconfirmedOrReleasedOnesNotYetReturned() throws Exception {
        // Check 3 is left out as confirmed with a release date after 2026-12-17, and check 4 as
        // returned; with the pattern C% only check 1, whose letter is C7, remains.
        assertEquals(List.of(1, 2), remittedChecks(null));
        assertEquals(List.of(1), remittedChecks("C%"));
    }

    @Test
    void accountsOfAHolderWithoutSpecialCheckbooksAreListedByStatusAndGroup() throws Exception {
        // Holder 7 has a normal checkbook account 0401, a special one 0402, 0403 with no checkbook
        // type and 0404 in status 003, while 0405 belongs to holder 8.
        String seed = "INSERT INTO VCUENTASVISTATITULAR (CPERSONA, NOMBRECUENTA, CCUENTA, CTIPOCHEQUERA, CESTATUSCUENTA, CGRUPOPRODUCTO,"
                + " CPERSONA_COMPANIA, CSUBSISTEMA) VALUES (7, 'ANA', '0401', 'NOR', '002', '01', 2, '04'), (7, 'ANA', '0402', 'ESP', '002', '01', 2, '04'),"
                + " (7, 'ANA', '0403', NULL, '002', '01', 2, '04'), (7, 'ANA', '0404', 'NOR', '003', '01', 2, '04'),"
                + " (8, 'LUIS', '0405', 'NOR', '002', '01', 2, '04');";
        Detail detail = run(ObtainNotSpecialChecks.class, request(HEADER, "<TABLE name=\"VCUENTASVISTATITULAR\" alias=\"V\">"
                + "<CRITERION name=\"CPERSONA\">7</CRITERION><CRITERION name=\"CESTATUSCUENTA\">002</CRITERION>"
                + "<CRITERION name=\"CGRUPOPRODUCTO\">01</CRITERION></TABLE>"), seed);
        // Status 002 and group 01 leave 0401 and 0403: 0402 is dropped as ESP, 0404 by status and
        // 0405 by holder, while the null checkbook type of 0403 does not exclude it.
        assertEquals(2, detail.findTableByName("VCUENTASVISTATITULAR").getRecords().size());
        assertEquals("0401", value(detail, "VCUENTASVISTATITULAR", 0, "CCUENTA"));
        assertEquals("0403", value(detail, "VCUENTASVISTATITULAR", 1, "CCUENTA"));
        // The subsystem is read under its qualified column name rather than plain CSUBSISTEMA.
        assertEquals("04", value(detail, "VCUENTASVISTATITULAR", 1, "VCUENTASVISTATITULAR.CSUBSISTEMA"));
        detail = run(ObtainNotSpecialChecks.class, request(HEADER, "<TABLE name=\"VCUENTASVISTATITULAR\" alias=\"V\">"
                + "<CRITERION name=\"CPERSONA\">7</CRITERION><CRITERION name=\"CESTATUSCUENTA\" null=\"true\"/>"
                + "<CRITERION name=\"CGRUPOPRODUCTO\">01</CRITERION></TABLE>"), seed);
        // With a null status criterion 0404 joins 0401 and 0403, so that criterion no longer
        // filters; the ESP account 0402 stays out.
        assertEquals(3, detail.findTableByName("VCUENTASVISTATITULAR").getRecords().size());
    }

    private static Detail lotChecks(String pCriteria) throws Exception {
        // 0401 belongs to officer OF1 and 0402 to OF2. Of the lot rows, check 8 is dated
        // 2026-12-15, check 7 is of account 0402, and check 9 is pending (PEN) with no
        // TCUENTACHEQUES row.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CUSUARIO_OFICIALCUENTA) VALUES ('0401', " + NOW + ", 2, 'OF1'),"
                + " ('0402', " + NOW + ", 2, 'OF2');"
                + "INSERT INTO TESTATUSCHEQUE (CESTATUSCHEQUE, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('PAG', 'ES', " + NOW + ", 'PAGADO'),"
                + " ('PRO', 'ES', " + NOW + ", 'PROTESTADO');"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMEROCHEQUE, CESTATUSCHEQUE) VALUES ('0401', " + NOW + ", 2, 5, 'PAG'),"
                + " ('0401', " + NOW + ", 2, 6, 'PRO'), ('0402', " + NOW + ", 2, 7, 'PAG');"
                + "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, CCUENTA, NUMEROCHEQUE, FHASTA, CESTATUSCHEQUE, VALORCHEQUE, ESTADOPROCESO)"
                + " VALUES (DATE '2026-12-16', 1, '01', 'X', '0401', 5, " + NOW + ", 'PAG', 100.00, 'PRO'), (DATE '2026-12-16', 1, '01', 'X', '0401', 6, " + NOW
                + ", 'PRO', 60.00, 'PRO'), (DATE '2026-12-15', 1, '01', 'X', '0401', 8, " + NOW + ", 'PAG', 9.00, 'PRO'),"
                + " (DATE '2026-12-16', 1, '01', 'X', '0402', 7, " + NOW + ", 'PAG', 70.00, 'PRO'),"
                + " (DATE '2026-12-16', 1, '01', 'X', '0401', 9, " + NOW + ", 'PRO', 20.00, 'PEN');";
        // The request table is TCUENTACHEQUES, but its criteria include the lot date and the
        // account officer, which the seed holds in TLOTECHEQUESRECIBIDOS and TCUENTA; pCriteria
        // appends further criteria.
        return run(ObtainCheckListForLoteDate.class, request(HEADER, "<TABLE name=\"TCUENTACHEQUES\" alias=\"C\">"
                + "<CRITERION name=\"FECHALOTE\">2026-12-16</CRITERION><CRITERION name=\"CUSUARIO_OFICIALCUENTA\">OF1</CRITERION>"
                + pCriteria + "</TABLE>"), seed);
    }

    @Test
    void checksOfALotAreThoseOfTheOfficersAccountsWithTheirStatus() throws Exception {
        Detail detail = lotChecks("");
        // The pending check 9 of the lot comes once, with its own status.
        assertEquals(3, detail.findTableByName("TCUENTACHEQUES").getRecords().size());
        // Rows come back as checks 5, 6 and 9. Check 9 can only take PROTESTADO from its lot
        // status, check 5 is PAGADO, and check 6 shows the lot amount 60.00, since its check row
        // has no amount.
        assertEquals("PROTESTADO", value(detail, "TCUENTACHEQUES", 2, "DESCRIPCION"));
        assertEquals("PAGADO", value(detail, "TCUENTACHEQUES", 0, "DESCRIPCION"));
        assertEquals(new java.math.BigDecimal("60.00"), value(detail, "TCUENTACHEQUES", 1, "VALORCHEQUE"));
        // Filtering on PRO keeps checks 6 and 9; the expected 6 and 9 are boxed to Integer, so
        // these assertions pass only if NUMEROCHEQUE comes back as an Integer.
        detail = lotChecks("<CRITERION name=\"CESTATUSCHEQUE\">PRO</CRITERION>");
        assertEquals(2, detail.findTableByName("TCUENTACHEQUES").getRecords().size());
        assertEquals(6, value(detail, "TCUENTACHEQUES", 0, "NUMEROCHEQUE"));
        assertEquals(9, value(detail, "TCUENTACHEQUES", 1, "NUMEROCHEQUE"));
    }

    private static Detail checksBetween(String pStatus, String pHeader) throws Exception {
        // Account 0401 has a paid check 5 and a returned check 6 with reason 1 in December 2026,
        // and a paid check 7 of 2026-11-20, outside FD to FH; check 1 belongs to 0402, not the
        // CUENTA asked for.
        String seed = "INSERT INTO TESTATUSCHEQUE (CESTATUSCHEQUE, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('PAG', 'ES', " + NOW + ", 'PAGADO'),"
                + " ('DEV', 'ES', " + NOW + ", 'DEVUELTO');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONES (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CIDIOMA, FHASTA, DESCRIPCION) VALUES"
                + " ('04', '2010', '01', 'ES', " + NOW + ", 'PAGO CHEQUE');"
                + "INSERT INTO TMOTIVOSESTATUSCHEQUE (CESTATUSCHEQUE, CMOTIVOESTATUSCHEQUE, FHASTA, DESCRIPCION) VALUES ('DEV', 1, " + NOW
                + ", 'FONDOS INSUFICIENTES');"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMEROCHEQUE, CESTATUSCHEQUE, CMOTIVOESTATUSCHEQUE, CSUBSISTEMA,"
                + " CTRANSACCION, FTRANSACCION, CUSUARIO, VALORCHEQUE) VALUES"
                + " ('0401', " + NOW + ", 2, 5, 'PAG', NULL, '04', '2010', TIMESTAMP '2026-12-05 10:00:00', 'CAJ1', 100.00),"
                + " ('0401', " + NOW + ", 2, 6, 'DEV', 1, '04', '2010', TIMESTAMP '2026-12-08 10:00:00', 'CAJ2', 60.00),"
                + " ('0401', " + NOW + ", 2, 7, 'PAG', NULL, '04', '2010', TIMESTAMP '2026-11-20 10:00:00', 'CAJ1', 9.00),"
                + " ('0402', " + NOW + ", 2, 1, 'PAG', NULL, '04', '2010', TIMESTAMP '2026-12-05 10:00:00', 'CAJ1', 70.00);";
        // A null pStatus sends the status criterion with null set; the other five columns always
        // get null criteria.
        StringBuilder criteria = new StringBuilder(pStatus == null ? "<CRITERION name=\"CESTATUSCHEQUE\" null=\"true\"/>"
                : "<CRITERION name=\"CESTATUSCHEQUE\">" + pStatus + "</CRITERION>");
        for (String name : new String[] {"CUSUARIO", "NUMEROCHEQUE", "CSUCURSAL", "COFICINA", "VALORCHEQUE"}) {
            criteria.append("<CRITERION name=\"").append(name).append("\" null=\"true\"/>");
        }
        // pHeader lets a caller add header attributes such as processtype; the alias
        // tcuentacheques1 comes with the TCUENTACHEQUES table that the last assertion of the test
        // shows is mandatory.
        return run(ObtainChecksBetweenDates.class, request(pHeader, "<FIELD name=\"FD\">2026-12-01</FIELD><FIELD name=\"FH\">2026-12-31</FIELD>"
                + "<FIELD name=\"CUENTA\">0401</FIELD><TABLE name=\"TCUENTACHEQUES\" alias=\"tcuentacheques1\">" + criteria + "</TABLE>"), seed);
    }

    @Test
    void checksBetweenDatesComeWithTheirStatusTransactionAndReason() throws Exception {
        // Without a status, checks 5 and 6 come back; row 0 gets the status description of check 5
        // and row 1 the transaction description seeded for subsystem 04, transaction 2010.
        Detail detail = checksBetween(null, HEADER);
        assertEquals(2, detail.findTableByName("TCUENTACHEQUES").getRecords().size());
        assertEquals("PAGADO", value(detail, "TCUENTACHEQUES", 0, "TESTATUSCHEQUE+DESCRIPCION"));
        assertEquals("PAGO CHEQUE", value(detail, "TCUENTACHEQUES", 1, "TSUBSISTEMATRANSACCIONES+DESCRIPCION"));
        // With status DEV and processtype Join, only check 6 remains, carrying the reason
        // description FONDOS INSUFICIENTES as DESCRIPCIONMOT.
        detail = checksBetween("DEV", HEADER + " processtype=\"Join\"");
        assertEquals(1, detail.findTableByName("TCUENTACHEQUES").getRecords().size());
        assertEquals("FONDOS INSUFICIENTES", value(detail, "TCUENTACHEQUES", 0, "DESCRIPCIONMOT"));
        // A request without the TCUENTACHEQUES table fails with this text, and an empty seed is
        // enough to reach that failure.
        assertEquals("TABLA TCUENTACHEQUES ES NULL", assertThrows(TorravioException.class, () -> run(ObtainChecksBetweenDates.class, request(HEADER,
                "<FIELD name=\"FD\">2026-12-01</FIELD><FIELD name=\"FH\">2026-12-31</FIELD>"), "")).getText());
    }

    private static Detail outgoingChecks(Class<?> pJob, String pBank, String pAccountingDate, String... pMore) throws Exception {
        // Route 010-1 belongs to institution person 50, whose code is 010, while route 020-1 has
        // no institution. Checks 1 (100.00, PEN) and 4 (30.00, RCH, route 020-1) are dated
        // 2026-12-17, and checks 2 (40.00, POS) and 3 (7.00, PRC) 2026-12-15.
        String seed = "INSERT INTO TSUCURSALES (CSUCURSAL, CPERSONA_COMPANIA, FHASTA, NOMBRE) VALUES (1, 2, " + NOW + ", 'MATRIZ');"
                + "INSERT INTO TOFICINAS (COFICINA, CPERSONA_COMPANIA, FHASTA, NOMBRE) VALUES (1, 2, " + NOW + ", 'CENTRO');"
                + "INSERT INTO TMONEDASID (CMONEDA, CODIGONUMERICO) VALUES ('USD', '840');"
                + "INSERT INTO TMONEDAS (CMONEDA, DESCRIPCION, FHASTA) VALUES ('USD', 'DOLAR', " + NOW + ");"
                + "INSERT INTO TTIPOSIDENTIFICACION (CTIPOIDENTIFICACION, FHASTA, DESCRIPCION) VALUES ('CED', " + NOW + ", 'CEDULA');"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, CTIPOIDENTIFICACION, IDENTIFICACION) VALUES (7, " + NOW + ", 'ANA', 'CED', '0102'),"
                + " (50, " + NOW + ", 'BANCO UNO', 'CED', '9999');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CPERSONA_CLIENTE) VALUES ('0401', " + NOW + ", 2, 'USD', 7);"
                + "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO, CPERSONA_INSTITUCION) VALUES ('010-1', " + NOW + ", 'Z1', 50),"
                + " ('020-1', " + NOW + ", 'Z1', NULL);"
                + "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE, CSUCURSAL,"
                + " COFICINA, FCONTABLEDEPOSITO, ESTADOPROCESO, TIPODOCUMENTO) VALUES"
                + " ('010-1', 'X1', 1, '1', " + NOW + ", '0401', 100.00, 1, 1, DATE '2026-12-17', 'PEN', 'CHQ'),"
                + " ('010-1', 'X1', 2, '1', " + NOW + ", '0401', 40.00, 1, 1, DATE '2026-12-15', 'POS', 'CHQ'),"
                + " ('010-1', 'X1', 3, '1', " + NOW + ", '0401', 7.00, 1, 1, DATE '2026-12-15', 'PRC', 'CHQ'),"
                + " ('020-1', 'X2', 4, '1', " + NOW + ", '0401', 30.00, 1, 1, DATE '2026-12-17', 'RCH', 'CHQ');"
                + "INSERT INTO TTIPOSINSTITUCION (CTIPOINSTITUCION, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('BAN', 'ES', " + NOW + ", 'BANCO');"
                + "INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, CTIPOINSTITUCION, CODIGOINSTITUCION) VALUES (50, " + NOW + ", 'BAN', '010');";
        // FECHA is always 2026-12-17 and currency, branch and office are null; pBank is either
        // null or a bank code pattern.
        String fields = "<FIELD name=\"FECHA\">2026-12-17</FIELD><FIELD name=\"CODMONEDA\" null=\"true\"/><FIELD name=\"SUCURSAL\" null=\"true\"/>"
                + "<FIELD name=\"OFICINA\" null=\"true\"/>" + (pBank == null ? "<FIELD name=\"BANCO\" null=\"true\"/>"
                : "<FIELD name=\"BANCO\">" + pBank + "</FIELD>");
        // The header is built here rather than taken from HEADER, so each call can set its own
        // accounting date; pMore rows are appended after the base seed.
        return run(pJob, request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\""
                + pAccountingDate + "\"", fields + "<TABLE name=\"TCUENTACHEQUESLOCALES\" alias=\"L\"/>"), seed + String.join("", pMore));
    }

    @Test
    void outgoingLocalChecksOfADayIncludePostponedOnesWithTheirTotal() throws Exception {
        // For 2026-12-17, checks 1, 2 and 4 are listed and summed, 100.00 + 40.00 + 30.00 =
        // 170.00, while check 3 in state PRC is left out; postponed check 2 is included although
        // it is dated 2026-12-15.
        Detail detail = outgoingChecks(ObtainDetalleCSalidaAus.class, null, "2026-12-17");
        assertEquals(3, detail.findTableByName("TCUENTACHEQUESLOCALES").getRecords().size());
        // The column named CODIGOINSTITUCION carries the institution's legal name, and the state
        // code PEN comes back spelled out.
        assertEquals("BANCO UNO", value(detail, "TCUENTACHEQUESLOCALES", 0, "VPERSONASINSTITUCIONFINANCIERA+CODIGOINSTITUCION"));
        assertEquals("PENDIENTE", value(detail, "TCUENTACHEQUESLOCALES", 0, "ESTADOPROCESO"));
        assertEquals(new java.math.BigDecimal("170.00"), detail.findFieldByName("SUMAIMP").getValue());
        // FIGUAL is 1 here, where FECHA and the accounting date are both 2026-12-17.
        assertEquals("1", detail.findFieldByName("FIGUAL").getValue());
        // A check of a client of an identification type not listed is neither a row nor in the total.
        detail = outgoingChecks(ObtainDetalleCSalidaAus.class, null, "2026-12-17", "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, CTIPOIDENTIFICACION)"
                + " VALUES (8, " + NOW + ", 'LUIS', 'PAS'); INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CPERSONA_CLIENTE) VALUES ('0402', "
                + NOW + ", 2, 'USD', 8); INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE,"
                + " CSUCURSAL, COFICINA, FCONTABLEDEPOSITO, ESTADOPROCESO, TIPODOCUMENTO) VALUES ('010-1', 'X3', 5, '1', " + NOW + ", '0402', 60.00, 1, 1,"
                + " DATE '2026-12-17', 'PEN', 'CHQ');");
        // Client 8's type PAS has no row in TTIPOSIDENTIFICACION, which is what keeps the added
        // 60.00 check of 0402 out of both counts.
        assertEquals(3, detail.findTableByName("TCUENTACHEQUESLOCALES").getRecords().size());
        assertEquals(new java.math.BigDecimal("170.00"), detail.findFieldByName("SUMAIMP").getValue());
        // With bank pattern 010% and accounting date 2026-12-18, check 4 on route 020-1 drops out,
        // leaving 100.00 + 40.00 = 140.00, and FMENOR marks FECHA as earlier than the accounting
        // date.
        detail = outgoingChecks(ObtainDetalleCSalidaAus.class, "010%", "2026-12-18");
        assertEquals(2, detail.findTableByName("TCUENTACHEQUESLOCALES").getRecords().size());
        assertEquals(new java.math.BigDecimal("140.00"), detail.findFieldByName("SUMAIMP").getValue());
        assertEquals("1", detail.findFieldByName("FMENOR").getValue());
    }

    @Test
    void outgoingLocalChecksByBankCodeAreThoseOfRoutesOfAFinancialInstitution() throws Exception {
        // Even without a bank, this job lists only checks 1 and 2, because route 020-1 of check 4
        // has no institution; the total is 140.00 and row 1 carries BANCO UNO.
        Detail detail = outgoingChecks(ObtainDetalleCSalida.class, null, "2026-12-17");
        assertEquals(2, detail.findTableByName("TCUENTACHEQUESLOCALES").getRecords().size());
        assertEquals("BANCO UNO", value(detail, "TCUENTACHEQUESLOCALES", 1, "VPERSONASINSTITUCIONFINANCIERA+CODIGOINSTITUCION"));
        assertEquals(new java.math.BigDecimal("140.00"), detail.findFieldByName("SUMAIMP").getValue());
        // Only institution code 010 is seeded, so bank 020 matches no route and yields no rows.
        assertEquals(0, outgoingChecks(ObtainDetalleCSalida.class, "020", "2026-12-17").findTableByName("TCUENTACHEQUESLOCALES")
                .getRecords().size());
    }
}
