/*
 * Runs the validation jobs of com.torravio.view.validate one at a time through Jobs.run. Jobs.run
 * takes a job class, an XML request built by Jobs.request from header attributes and a detail
 * body, and SQL seed statements that fill the tables the job reads. Each test then checks fields
 * of the returned Detail, rows read back with Jobs.rows, or the code of the TorravioException the
 * job throws. Most private helpers build the request body for one job, and the string constants
 * hold seeds that several tests share. The zero movement count after the second term-account run
 * shows that a run does not see rows written by an earlier run, so each scenario brings all its
 * rows in its own seeds.
 */
package com.torravio.view.validate;

import static com.torravio.view.Jobs.ACCOUNT_SEED;
import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.newAccounts;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * Seeds mark current rows with FHASTA set to Jobs.NOW and older rows with an earlier timestamp,
 * and the jobs are expected to skip the older ones. Requests carry company="2" unless a test
 * rewrites that attribute, which is why rows of company 3 act as rows of another company.
 */
class ValidateTest {

    /**
     * Subsystem 04, transaction 2011 and version 01 are also the key of the STANDIN_COMMANDS rows
     * some tests seed, so a command row written with these values matches requests built on this
     * header.
     */
    private static final String HEADER = "subsystem=\"04\" transaction=\"2011\" version=\"01\"";

    /**
     * Asserts that the run fails with a TorravioException and returns only its code, so callers
     * compare codes without depending on the message text.
     */
    private static String refusal(Class<?> pJob, String pRequest, String... pSeeds) {
        return assertThrows(TorravioException.class, () -> run(pJob, pRequest, pSeeds)).getCode();
    }

    /** The code and message of the job's refusal, as the launcher prints them. */
    private static String error(Class<?> pJob, String pRequest, String... pSeeds) {
        // A run that returns normally, or throws a type other than TorravioException, fails the
        // test here instead of yielding a string.
        TorravioException e = assertThrows(TorravioException.class, () -> run(pJob, pRequest, pSeeds));
        return e.getCode() + ": " + e.getText();
    }

    /**
     * Company 2's threshold is 10000 and company 3's is 5. Requests run under company 2, so
     * 9999.99 stays unmarked even though it is far above company 3's threshold.
     */
    private static final String LAUNDERING = "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO)"
            + " VALUES (2, 'LAUNDERINGCONTROLVAL', " + NOW + ", 10000), (3, 'LAUNDERINGCONTROLVAL', " + NOW + ", 5);";

    /**
     * Sends the delivered value as a BigDecimal field next to an empty DOE field and returns what
     * the job wrote into DOE.
     */
    private static Object doe(String pValue) throws Exception {
        return run(ValidateLaunderingControlValue.class, request(HEADER, "<FIELD name=\"VALORENTREGADO\" type=\"java.math.BigDecimal\">"
                + pValue + "</FIELD><FIELD name=\"DOE\"/>"), LAUNDERING).findFieldByName("DOE").getValue();
    }

    @Test
    void launderingControlMarksAValueFromTheCompanysThresholdUp() throws Exception {
        // The threshold itself counts: 10000 is not below 10000, so it is marked "1", while
        // 9999.99 is marked "0".
        assertEquals("1", doe("10000"));
        assertEquals("0", doe("9999.99"));
    }

    /** Notebook L-77 current on 0401; L-12 its former one; L-13 of another company. */
    private static final String NOTEBOOKS = "INSERT INTO TCUENTALIBRETAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMEROLIBRETA) VALUES ('0401', " + NOW
            + ", 2, 'L-77'), ('0401', TIMESTAMP '2026-01-01 00:00:00', 2, 'L-12'), ('0501', " + NOW + ", 3, 'L-13');";

    @Test
    void uniqueNotebookRefusesANumberAnyCurrentAccountOfTheCompanyHolds() throws Exception {
        // L-12 passes because its row for 0401 is expired, and L-13 passes on the next line
        // because it belongs to company 3.
        run(ValidateUniqueNoteBookForAccount.class, request(HEADER, "<FIELD name=\"NUMEROLIBRETANUEVA\">L-12</FIELD>"), NOTEBOOKS);
        run(ValidateUniqueNoteBookForAccount.class, request(HEADER, "<FIELD name=\"NUMEROLIBRETANUEVA\">L-13</FIELD>"), NOTEBOOKS);
        // L-77 is current on an account of company 2, so the same number is refused.
        assertEquals("DVI387", refusal(ValidateUniqueNoteBookForAccount.class, request(HEADER, "<FIELD name=\"NUMEROLIBRETANUEVA\">L-77</FIELD>"), NOTEBOOKS));
        // An empty body carries no NUMEROLIBRETANUEVA field, and the job refuses it with another
        // code instead of treating the number as free.
        assertEquals("DVI099", refusal(ValidateUniqueNoteBookForAccount.class, request(HEADER, ""), NOTEBOOKS));
    }

    @Test
    void workDayMovesADueDatePastTheCurrentHolidaysThatFollowIt() throws Exception {
        // Three consecutive holidays are current. The fourth row has an earlier FHASTA and must
        // not count as a holiday.
        String holidays = "INSERT INTO TFECHASNOLABORABLES VALUES (DATE '2026-12-25', " + NOW + "), (DATE '2026-12-26', " + NOW + "),"
                + " (DATE '2026-12-27', " + NOW + "), (DATE '2026-12-31', TIMESTAMP '2026-01-01 00:00:00');";
        // Each pair is a requested due date and the date expected back. The first of the three
        // consecutive holidays moves to the day after the last of them, and the date whose holiday
        // row is expired comes back unchanged.
        for (String[] due : new String[][] {{"2026-12-25", "2026-12-28"}, {"2026-12-31", "2026-12-31"}}) {
            // The date travels as a criterion of an aliased TFECHASNOLABORABLES table, whose
            // single record holds empty FNOLABORABLE and ID fields for the job to fill.
            Detail detail = run(VerifyWorkDay.class, request(HEADER, "<TABLE name=\"TFECHASNOLABORABLES\" alias=\"lov\"><CRITERION name=\"FNOLABORABLE\">"
                    + due[0] + "</CRITERION><RECORD><FIELD name=\"FNOLABORABLE\"/><FIELD name=\"ID\"/></RECORD></TABLE>"), holidays);
            assertEquals(due[1], value(detail, "TFECHASNOLABORABLES", 0, "FNOLABORABLE"));
            // ID is "1" in both cases, including the one where the date did not move.
            assertEquals("1", value(detail, "TFECHASNOLABORABLES", 0, "ID"));
        }
    }

    /** Persons 100 and 200 own 0401, 200 owns 0402, 300 owns 0405; 0403 has only a signer; 0404 a former owner. */
    private static final String OWNERS = "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO, TITULARIDAD) VALUES (100, '0401', " + NOW + ", 2, 'PRI', 'T'), (200, '0401', " + NOW
            + ", 2, 'PRI', 'T'), (200, '0402', " + NOW + ", 2, 'PRI', 'T'), (100, '0403', " + NOW + ", 2, 'FIR', 'T'), (300, '0405', " + NOW
            + ", 2, 'PRI', 'T'), (100, '0404', TIMESTAMP '2026-01-01 00:00:00', 2, 'PRI', 'T');";

    /**
     * The relation PRI goes in PARAMETRO10 and the two accounts in PARAMETRO11 and PARAMETRO12;
     * the job answers with a boolean in PARAMETRO1 of the first record.
     */
    private static String owners(String pA, String pB) {
        return request(HEADER, "<TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"T\"><CRITERION name=\"PARAMETRO10\">PRI</CRITERION>"
                + "<CRITERION name=\"PARAMETRO11\">" + pA + "</CRITERION><CRITERION name=\"PARAMETRO12\">" + pB + "</CRITERION></TABLE>");
    }

    @Test
    void ownerAccountsAnswersWhetherTwoAccountsShareAnOwner() throws Exception {
        // 0401 and 0402 share person 200 as a PRI owner, so the answer is true.
        assertEquals(true, value(run(ValidateOwnerAccounts.class, owners("0401", "0402"), OWNERS), "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO1"));
        // 0401 is owned by 100 and 200 and 0405 by 300, with no one in common.
        assertEquals(false, value(run(ValidateOwnerAccounts.class, owners("0401", "0405"), OWNERS), "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO1"));
        // An account without a current owner of the relation shares none.
        assertEquals(false, value(run(ValidateOwnerAccounts.class, owners("0401", "0404"), OWNERS), "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO1"));
    }

    /**
     * Two items, numbered 1 and 2, each naming the account of one side of the transfer.
     */
    private static String transfer(String pA, String pB) {
        return request(HEADER, "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD><FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"CUENTA\">" + pA
                + "</FIELD></RECORD><RECORD><FIELD name=\"CODIGO\">2</FIELD><FIELD name=\"CUENTA\">" + pB + "</FIELD></RECORD></TABLE>");
    }

    @Test
    void sameClientMarksTheRequestAndBothItemsByTheRelationOfItsParameter() throws Exception {
        // The command row carries PRI as its parameter, and the job reads the ownership relation
        // from that row rather than from the request.
        String command = "INSERT INTO STANDIN_COMMANDS VALUES ('04', '2011', '01', 1, '" + ValidateSameClient.class.getName() + "', 'PRI');";
        // Both seed strings are passed, so the ownership rows and the command row are present in
        // the same run.
        Detail detail = run(ValidateSameClient.class, transfer("0401", "0402"), OWNERS, command);
        assertEquals(true, detail.findFieldByName("SAMECLIENT").getValue());
        // The flag is set on the request's SAMECLIENT field and also on the second item, at index
        // 1.
        assertEquals(true, value(detail, "FINANCIERO", 1, "SAMECLIENT"));
        assertEquals(false, run(ValidateSameClient.class, transfer("0402", "0405"), OWNERS, command).findFieldByName("SAMECLIENT").getValue());
        // 0403 does have person 100 of 0401, but only with relation FIR, so under the PRI
        // parameter the two accounts share no client.
        assertEquals(false, run(ValidateSameClient.class, transfer("0401", "0403"), OWNERS, command).findFieldByName("SAMECLIENT").getValue());
    }

    /** ADMIN may authorize 500 USD a day; today it authorized 300 (OTRO 100), and 50 yesterday; 70 of it are only entered. */
    private static final String QUOTA = "INSERT INTO TCOMPANIAUSUARIOSSUBROGADOS VALUES (2, 'ADMIN', 'ADMIN', 'USD', 'T', " + NOW + ", 500);"
            + "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, CUSUARIO, ESTATUSGIROTRANSFERENCIA, MONTO, FDESDE) VALUES"
            + " (1, " + NOW + ", 'ADMIN', 'AUT', 300, CURRENT_TIMESTAMP), (2, " + NOW + ", 'OTRO', 'AUT', 100, CURRENT_TIMESTAMP),"
            + " (3, " + NOW + ", 'ADMIN', 'AUT', 50, DATEADD('DAY', -1, CURRENT_TIMESTAMP)), (4, " + NOW + ", 'ADMIN', 'ING', 70, CURRENT_TIMESTAMP);";

    /**
     * One draft record holding an amount and a currency.
     */
    private static String draft(String pAmount, String pCurrency) {
        return request(HEADER, "<TABLE name=\"TGIROSTRANSFERENCIASAUTORIZADO\" alias=\"T\"><RECORD><FIELD name=\"MONTO\">" + pAmount
                + "</FIELD><FIELD name=\"CMONEDA\">" + pCurrency + "</FIELD></RECORD></TABLE>");
    }

    @Test
    void accountingMaxDraftKeepsTheUsersAuthorizationsOfTheDayWithinItsQuota() throws Exception {
        // ADMIN's authorized total for today counts only the 300. The OTRO row belongs to another
        // user, the 50 is from yesterday and the 70 is only entered. So 300 plus 200 reaches the
        // quota of 500 exactly, and the draft passes.
        run(VerifyAccountingMaxDraft.class, draft("200", "USD"), QUOTA);
        TorravioException over = assertThrows(TorravioException.class, () -> run(VerifyAccountingMaxDraft.class, draft("200.01", "USD"), QUOTA));
        // 200.01 takes the total to 500.01, one cent over the quota.
        assertEquals("DVI133", over.getCode());
        // No quota row exists in EUR, which yields its own code rather than the over-quota one.
        assertEquals("DVI134", refusal(VerifyAccountingMaxDraft.class, draft("1", "EUR"), QUOTA));
        // A second record of 100 next to a draft of 150 shows that the records are summed: 300
        // plus 250 is 550, above 500, although each record alone would fit.
        assertEquals("DVI133", refusal(VerifyAccountingMaxDraft.class, draft("150", "USD").replace("</TABLE>",
                "<RECORD><FIELD name=\"MONTO\">100</FIELD><FIELD name=\"CMONEDA\">USD</FIELD></RECORD></TABLE>"), QUOTA));
    }

    /** Account 0401 (AH01, USD) and 0402 (AP01, scheduled savings, initial deposit 300) have no movements, 0403 has one; 0404 is in EUR. */
    private static final String OPENING = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CTIPOBANCA) VALUES"
            + " ('0401', " + NOW + ", 2, '04', '01', 'AH01', 'USD', 'PE'), ('0402', " + NOW + ", 2, '04', '01', 'AP01', 'USD', 'PE'),"
            + " ('0403', " + NOW + ", 2, '04', '01', 'AH01', 'USD', 'PE'), ('0404', " + NOW + ", 2, '04', '01', 'AH01', 'EUR', 'PE');"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CFRECUENCIA_AHORRO, PERIODOSAHORRO)"
            + " VALUES (2, '04', '01', 'AH01', " + NOW + ", NULL, NULL), (2, '04', '01', 'AP01', " + NOW + ", 1, 12);"
            + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, DEPOSITOINICIAL) VALUES ('0402', " + NOW + ", 2, 300);"
            + "INSERT INTO TMONEDACAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, CMONEDA, FHASTA, MINIMOAPERTURA)"
            + " VALUES (2, '04', '01', 'AH01', 'PE', 'USD', " + NOW + ", 100);"
            + "INSERT INTO TMONEDACAPTACIONESVISTAOFICINA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, CSUCURSAL, COFICINA, FHASTA,"
            + " MINIMOAPERTURA) VALUES (2, '04', '01', 'AH01', 'PE', 1, 1, " + NOW + ", 150);"
            + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, VALORMONEDACUENTA) VALUES ('M0', 1, '202601', '0403', 10);";

    /** A deposit of the value and of 5 more into the account, at office 1 or 2, with an ITF field when one is given. */
    private static String opening(String pAccount, String pValue, String pItf, int pOffice) {
        // Opening part of one item. It is used twice, once with the tested value and once with 5.
        String item = "<RECORD><FIELD name=\"CUENTA\">" + pAccount + "</FIELD><FIELD name=\"VALOR\" type=\"java.math.BigDecimal\">";
        // Jobs.request writes originoffice="1", and the replace swaps in the requested office.
        // When pItf is null, the ITF field is left out entirely.
        return request(HEADER, (pItf == null ? "" : "<FIELD name=\"ITF\" type=\"java.math.BigDecimal\">"
                + pItf + "</FIELD>") + "<TABLE name=\"FINANCIERO\" alias=\"F\">" + item + pValue + "</FIELD></RECORD>" + item + "5</FIELD></RECORD></TABLE>").replace("originoffice=\"1\"", "originoffice=\"" + pOffice + "\"");
    }

    /**
     * Reduces the failure to its code plus the numbers in its message. Each run of non-digits
     * becomes one space and the ends are trimmed, so a message quoting 100 gives "DVI260 100" and
     * a message with no digits gives the bare code.
     */
    private static String failure(Class<?> pJob, String pRequest) {
        TorravioException error = assertThrows(TorravioException.class, () -> run(pJob, pRequest, OPENING));
        return (error.getCode() + error.getText().replaceAll("\\D+", " ")).trim();
    }

    @Test
    void openingDepositValueAsksTheCurrencyMinimumOrTheScheduledDepositOfAnAccountWithoutMovements() throws Exception {
        Class<?> job = ValidateOpeningDepositValue.class;
        // 95 plus the extra item of 5 gives 100, the USD minimum of AH01, so the items are added
        // together before the comparison.
        run(job, opening("0401", "95", null, 1), OPENING);
        // 0403 already has a movement, so no opening minimum applies and a deposit of 1 passes.
        run(job, opening("0403", "1", null, 1), OPENING);
        // 94.99 plus 5 is 99.99, under 100, and the refusal quotes the minimum of 100.
        assertEquals("DVI260 100", failure(job, opening("0401", "94.99", null, 1)));
        // With an ITF of 5 the required amount becomes 105, so 99.99 plus 5, or 104.99, falls
        // short by a cent.
        assertEquals("DVI260 105", failure(job, opening("0401", "99.99", "5", 1)));
        // 0402's product AP01 is scheduled savings, so the required amount is the initial deposit
        // of 300 from TCUENTASVISTA, and 200 plus 5 falls short.
        assertEquals("DVI260 300", failure(job, opening("0402", "200", null, 1)));
        // 0404 is in EUR, which has no minimum row, giving another code with no number in its
        // message.
        assertEquals("DVI280", failure(job, opening("0404", "1", null, 1)));
    }

    @Test
    void openingDepositByOfficeAsksTheMinimumOfTheOriginOffice() throws Exception {
        // This job reads MINIMOAPERTURA from the office table, 150 for office 1, instead of the
        // currency table's 100.
        Class<?> job = ValidateOpeningDepositByOffis.class;
        // 145 plus 5 is exactly 150, with an ITF of 0, so the deposit passes.
        run(job, opening("0401", "145", "0", 1), OPENING);
        // 0402 still needs its scheduled deposit of 300, which 295 plus 5 meets.
        run(job, opening("0402", "295", "0", 1), OPENING);
        // An ITF of 5 raises 150 to 155, and 149.99 plus 5 is only 154.99.
        assertEquals("DVI260 155", failure(job, opening("0401", "149.99", "5", 1)));
        // Office 2 has no minimum row, so even 500 is refused.
        assertEquals("DVI280", failure(job, opening("0401", "500", "0", 2)));
    }

    /** 0501 is of the CTS product CT01 and has employer 700, client of 0601 (0602 is of 800); 0502's product is outside CTS. */
    private static final String CTS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CPERSONA_CLIENTE) VALUES"
            + " ('0501', " + NOW + ", 2, '04', '01', 'CT01', 500), ('0502', " + NOW + ", 2, '04', '01', 'AH01', 500),"
            + " ('0601', " + NOW + ", 2, '04', '01', 'AH01', 700), ('0602', " + NOW + ", 2, '04', '01', 'AH01', 800);"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, COMPENSACIONSERVICIO)"
            + " VALUES (2, '04', '01', 'CT01', " + NOW + ", '1'), (2, '04', '01', 'AH01', " + NOW + ", '0');"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (500, '0501', " + NOW + ", 2, 'PRI'),"
            + " (700, '0501', " + NOW + ", 2, 'EMP');";

    /**
     * The form's employer account goes in CUENTAEMPLEADOR, and the account being checked goes in
     * the single TCUENTA record.
     */
    private static String cts(String pAccount, String pEmployer) {
        return request(HEADER, "<FIELD name=\"CUENTAEMPLEADOR\">" + pEmployer + "</FIELD><TABLE name=\"TCUENTA\" alias=\"T\"><RECORD><FIELD name=\"CCUENTA\">"
                + pAccount + "</FIELD></RECORD></TABLE>");
    }

    @Test
    void accountsCtsAsksACtsProductAndTheEmployerOfTheForm() throws Exception {
        // 0501's product CT01 has COMPENSACIONSERVICIO '1', its EMP person is 700, and 0601's
        // client is 700, so the two agree.
        run(ValidateAccountsCTS.class, cts("0501", "0601"), CTS);
        // 0602's client is 800, not 0501's employer 700, and the message names the account.
        assertEquals("DPL093: NO SE PUEDE REALIZAR EL ABONO. LA CUENTA 0501 TIENE EMPLEADOR DISTINTO AL FORMULARIO.",
                error(ValidateAccountsCTS.class, cts("0501", "0602"), CTS));
        // 0502 exists, but its product AH01 has COMPENSACIONSERVICIO '0'.
        assertEquals("GEN058", refusal(ValidateAccountsCTS.class, cts("0502", "0601"), CTS));
        // An unknown account and, on the next line, an unknown employer account give the same
        // code.
        assertEquals("GEN001", refusal(ValidateAccountsCTS.class, cts("0599", "0601"), CTS));
        assertEquals("GEN001", refusal(ValidateAccountsCTS.class, cts("0501", "0699"), CTS));
        // 0503 is a CT01 account with no EMP relation at all. It is refused with the same code as
        // a mismatched employer.
        assertEquals("DPL093", refusal(ValidateAccountsCTS.class, cts("0503", "0601"), CTS + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA,"
                + " CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO) VALUES ('0503', " + NOW + ", 2, '04', '01', 'CT01');"));
    }

    @Test
    void recordsProcessedComparesTheBatchsMessagesOfTheDayWithTheCountDeclared() throws Exception {
        // Only A and B are messages of batch 7 on the accounting date; C is from the day before
        // and D belongs to batch 8.
        String messages = "INSERT INTO TLOTEMENSAJESDETALLE (FECHALOTE, NUMEROLOTE, MENSAJEORIGINAL) VALUES (DATE '2026-12-17', 7, 'A'),"
                + " (DATE '2026-12-17', 7, 'B'), (DATE '2026-12-16', 7, 'C'), (DATE '2026-12-17', 8, 'D');";
        // The accounting date is given in the header, not in the body.
        String header = HEADER + " accountingdate=\"2026-12-17\"";
        String batch = "<FIELD name=\"NUMEROLOTE\" type=\"java.lang.Integer\">7</FIELD><FIELD name=\"NUMEROREGISTROSAPROCESAR\" type=\"java.lang.Long\">";
        // The declared count of 2 matches the two messages.
        run(ValidateRecordsProcessed.class, request(header, batch + "2</FIELD>"), messages);
        // A declared count of 3 is accepted when a CAMPOVALIDADOR field is present, even though it
        // does not match.
        run(ValidateRecordsProcessed.class, request(header, batch + "3</FIELD><FIELD name=\"CAMPOVALIDADOR\">X</FIELD>"), messages);
        // Without that field, the declared 3 against the actual 2 is refused.
        assertEquals("PER0099", refusal(ValidateRecordsProcessed.class, request(header, batch + "3</FIELD>"), messages));
    }

    /** Company 2 keeps 800 of an account free of attachment; 0401 has 1000 effective and 500 blocked, 0402 no balances. */
    private static final String DISTRESS = "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO)"
            + " VALUES (2, 'SALDONOEMBARGABLE', " + NOW + ", 800);"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA) VALUES ('0401', " + NOW + ", 2, 'USD'), ('0402', " + NOW + ", 2, 'USD'),"
            + " ('0401', " + NOW + ", 3, 'USD');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 1000,"
            + " DATE '2026-11-01', DATE '2999-12-31'), ('0401', 2, 'DEPVBL', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 500, DATE '2026-11-01', DATE '2999-12-31');";

    /**
     * The header's accounting date lies within the seeded balances' validity range. VALOR is
     * omitted when pValue is null.
     */
    private static String attachment(String pAccount, String pValue) {
        return request(HEADER + " accountingdate=\"2026-12-17\"", "<TABLE name=\"FINANCIERO\" alias=\"F\"><RECORD><FIELD name=\"CUENTA\">" + pAccount
                + "</FIELD>" + (pValue == null ? "" : "<FIELD name=\"VALOR\" type=\"java.math.BigDecimal\">" + pValue + "</FIELD>") + "</RECORD></TABLE>");
    }

    @Test
    void balanceNotDistressKeepsTheCompanysFreeBalanceOutOfAnAttachment() throws Exception {
        Class<?> job = ValidateBalanceNotDistress.class;
        // The 1000 effective balance less the 800 the company keeps free leaves 200 that may be
        // attached, and 200 passes; the 500 blocked balance does not add to it.
        run(job, attachment("0401", "200"), DISTRESS);
        // 200.01 exceeds that 200 by one cent.
        assertEquals("DVI332", refusal(job, attachment("0401", "200.01"), DISTRESS));
        // 0402 exists but has no balance rows.
        assertEquals("DVI319", refusal(job, attachment("0402", "1"), DISTRESS));
        // 0499 is in no seed as an account.
        assertEquals("SOL017", refusal(job, attachment("0499", "1"), DISTRESS));
        // An item without VALOR is refused with its own code.
        assertEquals("DVI171", refusal(job, attachment("0401", null), DISTRESS));
        // Under company 3 the account 0401 exists, but no SALDONOEMBARGABLE parameter does.
        assertEquals("DVI331", refusal(job, attachment("0401", "1").replace("company=\"2\"", "company=\"3\""), DISTRESS));
    }

    /**
     * Builds a detail of plain fields from alternating names and values. An odd count throws
     * ArrayIndexOutOfBoundsException when it reads the value of the last name.
     */
    private static String fields(String... pNamesAndValues) {
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < pNamesAndValues.length; i += 2) {
            fields.append("<FIELD name=\"").append(pNamesAndValues[i]).append("\">").append(pNamesAndValues[i + 1]).append("</FIELD>");
        }
        return request(HEADER, fields.toString());
    }

    @Test
    void depositForeignChecksRefusesChecksOfForeignBranchesIntoProductGroupTwo() throws Exception {
        // 0401 is in product group 2 and 0402 in group 1.
        String accounts = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CGRUPOPRODUCTO) VALUES ('0401', " + NOW + ", 2, '2'), ('0402', " + NOW + ", 2, '1');";
        // Each row holds the account, the branch of the second check and the expected code; null
        // means the deposit passes.
        for (String[] deposit : new String[][] {{"0401", "996", null}, {"0402", "998", null}, {"0401", "997", "DVI333"}, {"0401", "998", "DVI333"}}) {
            // The checks table is placed inside the detail by replacing its closing tag. In every
            // case the first check comes from branch 5.
            String checks = fields("_CUENTA", deposit[0], "CONC", "100").replace("</DETAIL>", "<TABLE name=\"T\" alias=\"CHEQUES\"><RECORD><FIELD name=\"CSUCURSAL\">5"
                    + "</FIELD></RECORD><RECORD><FIELD name=\"CSUCURSAL\">" + deposit[1] + "</FIELD></RECORD></TABLE></DETAIL>");
            if (deposit[2] == null) {
                // A deposit that passes leaves CONC as it was sent.
                assertEquals("100", run(ValidateDepositForeignChecks.class, checks, accounts).findFieldByName("CONC").getValue());
            } else {
                // Branches 997 and 998 are refused into group 2, while 996 into group 2 and 998
                // into group 1 pass.
                assertEquals(deposit[2], refusal(ValidateDepositForeignChecks.class, checks, accounts));
            }
        }
    }

    @Test
    void initialDepositKeepsTheFirstDepositThatReachesTheCurrencyMinimum() throws Exception {
        // 0401 gets a TCUENTASVISTA row with no initial deposit, while 0402 keeps the 300 from
        // OPENING.
        String seed = OPENING + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2);";
        // 99.99 is under 0401's USD minimum of 100.
        assertEquals("DVI233", refusal(ValidateInitialDeposit.class, fields("CUENTALIBRETA", "0401", "_TOTALDEPOSITO", "99.99"), seed));
        run(ValidateInitialDeposit.class, fields("CUENTALIBRETA", "0401", "_TOTALDEPOSITO", "100"), seed);
        // compareTo is used because BigDecimal.equals also compares scale, so a stored value of
        // 100 with decimals would not equal 100.
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) rows("SELECT DEPOSITOINICIAL FROM TCUENTASVISTA WHERE CCUENTA = '0401'").get(0)));
        run(ValidateInitialDeposit.class, fields("CUENTALIBRETA", "0402", "_TOTALDEPOSITO", "1"), seed);
        // 0402 already had 300 recorded, so a later deposit of 1 leaves it at 300.
        assertEquals(0, new BigDecimal("300").compareTo((BigDecimal) rows("SELECT DEPOSITOINICIAL FROM TCUENTASVISTA WHERE CCUENTA = '0402'").get(0)));
    }

    @Test
    void maximumBalanceCapsTheAvailableBalanceByTheCurrencyMaximum() throws Exception {
        // The currency maximum is 1000 for AH01 in USD and NULL for AH02. The derived balance rows
        // give each account one effective balance.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CTIPOBANCA) VALUES ('0401', "
                + NOW + ", 2, '04', '01', 'AH01', 'USD', 'PE'), ('0402', " + NOW + ", 2, '04', '01', 'AH01', 'USD', 'PE'), ('0403', " + NOW
                + ", 2, '04', '01', 'AH02', 'USD', 'PE'), ('0404', " + NOW + ", 2, '04', '01', 'AH01', 'EUR', 'PE');"
                + "INSERT INTO TMONEDACAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, CMONEDA, FHASTA, SALDOMAXIMO) VALUES"
                + " (2, '04', '01', 'AH01', 'PE', 'USD', " + NOW + ", 1000), (2, '04', '01', 'AH02', 'PE', 'USD', " + NOW + ", NULL);"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
                + " SALDOMONEDACUENTA, FCONTABLEDESDE, FCONTABLEHASTA) SELECT CCUENTA, 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", V,"
                + " DATE '2026-01-01', DATE '2999-12-31' FROM (VALUES ('0401', 1000), ('0402', 1000.01), ('0403', 5000000), ('0404', 0.01)) AS B(CCUENTA, V);";
        // A balance of 1000 equals the maximum and passes.
        run(ValidateMaximumBalance.class, fields("CCUENTA", "0401"), seed);
        // 0403's product has a NULL maximum, so even five million passes.
        run(ValidateMaximumBalance.class, fields("CCUENTA", "0403"), seed);
        // 1000.01 is one cent over the maximum.
        assertEquals("DVI128", refusal(ValidateMaximumBalance.class, fields("CCUENTA", "0402"), seed));
        // 0404 is in EUR, which has no maximum row, so even 0.01 is refused.
        assertEquals("DVI128", refusal(ValidateMaximumBalance.class, fields("CCUENTA", "0404"), seed));
    }

    @Test
    void signatureClientAsksOneCurrentSignatureForConditionOneAndTwoForTheOthers() throws Exception {
        // Person 300's signature type is H, while 100 and 200 have F. 0403 also lists 200 as a
        // signer, but that row is expired.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2), ('0402', " + NOW + ", 2), ('0403', " + NOW
                + ", 2), ('0404', " + NOW + ", 2);"
                + "INSERT INTO TCUENTACONDICIONESGIRO (CCUENTA, CCONDICIONGIRO, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', 1, " + NOW + ", 2), ('0402', 2, " + NOW
                + ", 2), ('0403', 2, " + NOW + ", 2), ('0404', 1, " + NOW + ", 2);"
                + "INSERT INTO TCUENTAFIRMANTES (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPERSONA) VALUES ('0401', " + NOW + ", 2, 100), ('0402', " + NOW
                + ", 2, 100), ('0402', " + NOW + ", 2, 200), ('0403', " + NOW + ", 2, 100), ('0403', " + NOW + ", 2, 300),"
                + " ('0403', TIMESTAMP '2026-01-01 00:00:00', 2, 200), ('0404', " + NOW + ", 2, 300);"
                + "INSERT INTO TPERSONAFIRMAS (CPERSONA, FHASTA, CTIPOFIRMA) VALUES (100, " + NOW + ", 'F'), (200, " + NOW + ", 'F'), (300, " + NOW + ", 'H');";
        // 0401 has condition 1 and one signer of type F.
        run(ValidateSignatureClient.class, fields("CUENTADEBITO", "0401"), seed);
        // 0402 has condition 2 and two signers of type F.
        run(ValidateSignatureClient.class, fields("CUENTADEBITO", "0402"), seed);
        // 0403 has condition 2, but its current signers are 100 with F and 300 with H. With 200's
        // row expired, it lacks a second F signature.
        assertEquals("DVI386", refusal(ValidateSignatureClient.class, fields("CUENTADEBITO", "0403"), seed));
        // 0404 has condition 1, but its only signer is of type H.
        assertEquals("DVI386", refusal(ValidateSignatureClient.class, fields("CUENTADEBITO", "0404"), seed));
        // 0405 has a signer of type F but no drawing-condition row.
        assertEquals("DVI386", refusal(ValidateSignatureClient.class, fields("CUENTADEBITO", "0405"), seed + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA)"
                + " VALUES ('0405', " + NOW + ", 2);INSERT INTO TCUENTAFIRMANTES (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPERSONA) VALUES ('0405', " + NOW + ", 2, 100);"));
    }

    /**
     * 0401 may send 500 a day to 0402 (beneficiary 0401) and 1000 to 0403; today 300 went to 0402 (70 more only entered, 50 yesterday)
     * and 900 to 0403 under another beneficiary.
     */
    private static final String DRAFTS = "INSERT INTO TCUENTASGIROSTRANSFERENCIAS (CCUENTA_DEBITO, FHASTA, CPERSONA_COMPANIA, SCUENTAGIROTRANSFERENCIA, MONTOMAXIMO,"
            + " CCUENTA_CREDITO, CUENTABANCOBENEFICIARIO) VALUES ('0401', " + NOW + ", 2, 1, 500, '0402', '0401'), ('0401', " + NOW + ", 2, 2, 1000, '0403', 'X');"
            + "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, CCUENTA_DEBITO, CCUENTA_CREDITO, CUENTABANCONEBEFICIARIO,"
            + " ESTATUSGIROTRANSFERENCIA, MONTO, FDESDE) VALUES (1, " + NOW + ", '0401', '0402', '0401', 'AUT', 300, CURRENT_TIMESTAMP),"
            + " (2, " + NOW + ", '0401', '0402', '0401', 'ING', 70, CURRENT_TIMESTAMP), (3, " + NOW + ", '0401', '0402', '0401', 'AUT', 50,"
            + " DATEADD('DAY', -1, CURRENT_TIMESTAMP)), (4, " + NOW + ", '0401', '0403', 'X', 'AUT', 900, CURRENT_TIMESTAMP);";

    /**
     * A draft with an amount and debit and credit accounts. The other-bank test renames the credit
     * field.
     */
    private static String transferDraft(String pAmount, String pDebit, String pCredit) {
        return request(HEADER, "<TABLE name=\"TGIROSTRANSFERENCIASAUTORIZADO\" alias=\"T\"><RECORD><FIELD name=\"MONTO\">" + pAmount
                + "</FIELD><FIELD name=\"CCUENTA_DEBITO\">" + pDebit + "</FIELD><FIELD name=\"CCUENTA_CREDITO\">" + pCredit + "</FIELD></RECORD></TABLE>");
    }

    @Test
    void internalDraftKeepsTheDaysAuthorizationsToARegisteredAccountWithinItsMaximum() throws Exception {
        Class<?> job = VerifyAccounMaxTtransferInternalDraft.class;
        // For 0401 to 0402, the 300 authorized today plus 200 reaches the 500 maximum; the entered
        // 70 and yesterday's 50 are left out.
        run(job, transferDraft("200", "0401", "0402"), DRAFTS);
        // For 0401 to 0403, 900 plus 100 reaches 1000.
        run(job, transferDraft("100", "0401", "0403"), DRAFTS);
        assertEquals("DVI136", refusal(job, transferDraft("200.01", "0401", "0402"), DRAFTS));
        // 0404 is not registered as a destination of 0401.
        assertEquals("DVI137", refusal(job, transferDraft("1", "0401", "0404"), DRAFTS));
    }

    @Test
    void draftToAnotherBankKeepsTheDaysAuthorizationsToTheBeneficiaryWithinItsMaximum() throws Exception {
        Class<?> job = VerifyAccounMaxTtransferDraft.class;
        // Renames the credit account field to the beneficiary field, so the account passed is
        // matched against the registrations' beneficiary account.
        java.util.function.BinaryOperator<String> draft = (amount, beneficiary) -> transferDraft(amount, "0401", beneficiary)
                .replace("CCUENTA_CREDITO", "CUENTABANCONEBEFICIARIO");
        // For beneficiary X, the 900 authorized today plus 100 reaches its 1000 maximum.
        run(job, draft.apply("100", "X"), DRAFTS);
        assertEquals("DVI136", refusal(job, draft.apply("100.01", "X"), DRAFTS));
        // For beneficiary 0401, 300 plus 200 reaches its 500 maximum, although 0401 is also the
        // debit account.
        run(job, draft.apply("200", "0401"), DRAFTS);
        // No registration names 0402 as beneficiary, although 0402 is the credit account of the
        // first registration.
        assertEquals("DVI137", refusal(job, draft.apply("1", "0402"), DRAFTS));
    }

    @Test
    void compraVentaKeepsADaysExchangesOfAPersonWithoutAccountsWithinTheCompanysLimit() throws Exception {
        // Person 100 holds an account; 300 held one, and exchanged 700 USD today (250 in soles, 500 yesterday, 90 in another transaction).
        String seed = "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (2, 'COMPRAVENTACONTROL', "
                + NOW + ", 1000);INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (100, '0401', " + NOW
                + ", 2, 'PRI'), (300, '0403', TIMESTAMP '2026-01-01 00:00:00', 2, 'PRI');"
                + "INSERT INTO TPERSONAACUMULADOMOVIMIENTOS (CPERSONA, FCALCULODESDE, CSUBSISTEMA_TRANSACCION, CTRANSACCION, CMONEDA, MONTOMOVIMIENTOS) VALUES"
                + " (300, CURRENT_DATE, '03', '6025', 'USD', 700), (300, CURRENT_DATE, '03', '6025', 'S/.', 250), (300, CURRENT_DATE - 1, '03', '6025', 'USD', 500),"
                + " (300, CURRENT_DATE, '03', '6026', 'USD', 90);";
        // Opening part of the exchange item; each case appends its value and the closing tags.
        String exchange = "<TABLE name=\"FINANCIERO\" alias=\"F\"><RECORD><FIELD name=\"VALOR\">";
        // Person 300's only account row is expired, so the limit applies. The 700 exchanged in USD
        // today under 03-6025, plus 300, reaches the 1000 limit; the soles amount, yesterday's 500
        // and the 90 under 6026 are not counted.
        run(ValidateCompraVenta.class, fields("CPERSONA", "300").replace("</DETAIL>", exchange + "300</FIELD></RECORD></TABLE></DETAIL>"), seed);
        // Person 100 holds a current account, so 5000 passes with no limit.
        run(ValidateCompraVenta.class, fields("CPERSONA", "100").replace("</DETAIL>", exchange + "5000</FIELD></RECORD></TABLE></DETAIL>"), seed);
        TorravioException over = assertThrows(TorravioException.class, () -> run(ValidateCompraVenta.class, fields("CPERSONA", "300")
                .replace("</DETAIL>", exchange + "300.01</FIELD></RECORD></TABLE></DETAIL>"), seed));
        // The code is "<*>", and the digits of the message join to 300, which equals the 1000
        // limit less the 700 already counted.
        assertEquals("<*>300", over.getCode() + over.getText().replaceAll("\\D+", ""));
        // Company 3 has no COMPRAVENTACONTROL row, and the full message names the missing
        // parameter.
        assertEquals("666999: PARAMETRO OBLIGATORIO NO DEFINIDO: COMPRAVENTACONTROL", error(ValidateCompraVenta.class, fields("CPERSONA", "400").replace("company=\"2\"", "company=\"3\"")
                .replace("</DETAIL>", exchange + "1</FIELD></RECORD></TABLE></DETAIL>"), seed));
    }

    /** Persons 41 (PEREZ LOPEZ) and 42 (DIAZ RUIZ) by their identification; terminal T1 at 10.0.0.7. */
    private static final String PERSONS = "INSERT INTO TTERMINALES (CTERMINAL, FHASTA, IPADDRESS) VALUES ('T1', " + NOW + ", '10.0.0.7');"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOIDENTIFICACION, IDENTIFICACION) VALUES (41, " + NOW + ", 'CED', '0912345678'),"
            + " (42, " + NOW + ", 'CED', '0999999999');INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, APELLIDOPATERNO, APELLIDOMATERNO)"
            + " VALUES (41, " + NOW + ", 'PEREZ', 'LOPEZ'), (42, " + NOW + ", 'DIAZ', 'RUIZ');ALTER SEQUENCE SPERSONAID RESTART WITH 500;";

    /**
     * Each CPERSONA the job should fill starts as a null field in four records. The request's
     * paternal surname carries a trailing space.
     */
    private static String holder(String pIdentification) {
        String person = "<FIELD name=\"CPERSONA\" null=\"true\"/>";
        // Transaction 7106 replaces the shared header, and the terminal attribute lets the job
        // find the seeded terminal row.
        return request("subsystem=\"04\" transaction=\"7106\" version=\"01\" terminal=\"T1\"", "<FIELD name=\"CTIPOIDENTIFICACION\">CED</FIELD>"
                + "<FIELD name=\"IDENTIFICACION\">" + pIdentification + "</FIELD><TABLE name=\"TCUENTA\" alias=\"TCUENTA\"><RECORD>" + person
                + "</RECORD></TABLE><TABLE name=\"TPERSONA\" alias=\"TPERSONA\"><RECORD><FIELD name=\"IDENTIFICACION\">" + pIdentification
                + "</FIELD><FIELD name=\"CTIPOIDENTIFICACION\">CED</FIELD><FIELD name=\"NOMBRELEGAL\">PEREZ JUAN</FIELD>" + person
                + "</RECORD></TABLE><TABLE name=\"TNATURALINFORMACIONBASICA\" alias=\"B\"><RECORD><FIELD name=\"APELLIDOPATERNO\">PEREZ </FIELD>"
                + "<FIELD name=\"APELLIDOMATERNO\">LOPEZ</FIELD></RECORD></TABLE><TABLE name=\"TCUENTAFIRMANTES\" alias=\"F\"><RECORD>" + person
                + "</RECORD></TABLE><TABLE name=\"TCUENTASPERSONA\" alias=\"P\"><RECORD>" + person + "</RECORD></TABLE>");
    }

    @Test
    void personOfAnIdentificationIsTakenWhenTheSurnamesMatchAndCreatedWhenNew() throws Exception {
        // The identification matches person 41, and the surnames agree even though the request's
        // paternal surname has a trailing space.
        Detail known = run(ValidateCpersona.class, holder("0912345678"), PERSONS);
        // The terminal row's address is copied onto the returned detail.
        assertEquals("10.0.0.7", known.getIpaddress());
        // The person number that was found fills the client of TCUENTA and the person fields of
        // the signer and ownership records.
        assertEquals("41 41 41", value(known, "TCUENTA", 0, "CPERSONA_CLIENTE") + " " + value(known, "TCUENTAFIRMANTES", 0, "CPERSONA")
                + " " + value(known, "TCUENTASPERSONA", 0, "CPERSONA"));
        // An unknown identification under transaction 7106 creates a person.
        Detail created = run(ValidateCpersona.class, holder("0111111111"), PERSONS);
        // The seeds restart SPERSONAID at 500, so the new person gets 500.
        assertEquals("500", value(created, "TCUENTA", 0, "CPERSONA_CLIENTE"));
        // Two seeded persons plus the new one make 3.
        assertEquals("3", rows("SELECT COUNT(*) FROM TPERSONA").get(0).toString());
        // Person 42 matches the identification, but the stored surnames differ from the request's,
        // so the request is refused.
        assertEquals("GEN059", refusal(ValidateCpersona.class, holder("0999999999"), PERSONS));
        // An identification not yet registered, under a transaction that creates no person.
        assertEquals("HB006", refusal(ValidateCpersona.class, holder("0111111111").replace("7106", "7150"), PERSONS));
    }

    /**
     * The employer field of the account-opening request the account tests use. The
     * temporary-account test swaps it for a currency and the two items.
     */
    private static final String EMPLOYER = "<FIELD name=\"EMPLEADOR\">90</FIELD>";

    @Test
    void serviceCompensationAccountIsOpenedUnlessTheClientHasOneWithTheEmployer() throws Exception {
        // Opens a service compensation account for client 10 and returns it in CCUENTA. After the
        // run, TCUENTA holds two accounts, the returned one among them.
        Detail detail = run(Validatecuenta.class, newAccounts("01", "10"), ACCOUNT_SEED);
        assertEquals("0010400000021", detail.findFieldByName("CCUENTA").getValue());
        assertEquals("[0010400000013, 0010400000021]", rows("SELECT CCUENTA FROM TCUENTA ORDER BY 1").toString());
        // Client 10 already holds 0401 as TIT, and person 90, the request's employer, is EMP on
        // that same account.
        String employed = ACCOUNT_SEED + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES"
                + " (10, '0401', " + NOW + ", 2, 'TIT'), (90, '0401', " + NOW + ", 2, 'EMP');";
        // That existing account with the same employer causes the opening to be refused.
        assertEquals("DPL091", refusal(Validatecuenta.class, newAccounts("01", "10"), employed));
        // Giving CCUENTA a value instead of leaving it null makes the job check that account
        // rather than open one.
        String known = newAccounts("01", "10").replaceFirst("<FIELD name=\"CCUENTA\" null=\"true\"/>", "<FIELD name=\"CCUENTA\">0401</FIELD>");
        // The account number given is not in TCUENTA.
        assertEquals("GEN001", refusal(Validatecuenta.class, known, ACCOUNT_SEED));
        // When the account does exist, a different code results.
        assertEquals("GEN061", refusal(Validatecuenta.class, known, ACCOUNT_SEED + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2);"));
        // Changing the first argument of newAccounts from 01 to 03 is refused.
        assertEquals("DVI274", refusal(Validatecuenta.class, newAccounts("03", "10"), ACCOUNT_SEED));
    }

    /** The internal product 04-91-991 and client 11's internal account 0911 in dollars. */
    private static final String INTERNAL = ACCOUNT_SEED + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA,"
            + " GENERAAUTOMATICO) VALUES (2, '04', '91', '991', " + NOW + ", '1');INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CGRUPOPRODUCTO,"
            + " CPERSONA_CLIENTE, CMONEDA) VALUES ('0911', " + NOW + ", 2, '91', 11, 'USD'), ('0912', " + NOW + ", 2, '91', 10, 'EUR');";

    private static String internal(String pClient) {
        // Asks for a USD internal account of one client; the header's accounting date is included.
        return request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"CMONEDA\">USD</FIELD><TABLE name=\"TCUENTA\" alias=\"TCUENTA\"><RECORD>"
                + "<FIELD name=\"CPERSONA_CLIENTE\">" + pClient + "</FIELD></RECORD></TABLE>");
    }

    @Test
    void internalAccountOfTheClientInTheCurrencyIsFoundOrOpened() throws Exception {
        // Client 10's only internal account, 0912, is in EUR, so a USD one is opened.
        Detail detail = run(ValidateCuentaInterna.class, internal("10"), INTERNAL);
        assertEquals("0010400000013", detail.findFieldByName("_CUENTA").getValue());
        // The new account is recorded with type CIN, client 10, group 91, USD and a PRI ownership
        // row.
        assertEquals("[[0010400000013, CIN, 10, 91, USD, PRI]]", text(rows("SELECT I.CCUENTA, CTIPOCUENTA, CPERSONA_CLIENTE, CGRUPOPRODUCTO, CMONEDA,"
                + " CRELACIONPRODUCTO FROM TCUENTASID I, TCUENTA C, TCUENTASPERSONA P WHERE C.CCUENTA = I.CCUENTA AND P.CCUENTA = I.CCUENTA")));
        // The request's TCUENTA table is removed from the returned detail.
        assertEquals(null, detail.findTableByName("TCUENTA"));
        // Client 11 already has 0911 in USD, and that account is returned.
        assertEquals("0911", run(ValidateCuentaInterna.class, internal("11"), INTERNAL).findFieldByName("_CUENTA").getValue());
        // Client 12 has no internal account and is refused rather than getting one opened.
        assertEquals("DVI202", refusal(ValidateCuentaInterna.class, internal("12"), INTERNAL));
    }

    /**
     * Formats multi-column rows, each read back as an Object array, as nested lists. Single-column
     * queries come back as plain values, whose toString is used directly elsewhere.
     */
    private static String text(java.util.List<Object> pRows) {
        return pRows.stream().map(r -> java.util.Arrays.toString((Object[]) r)).toList().toString();
    }

    /**
     * Two items of 5 and 7; the jobs below write the account into one of them.
     */
    private static final String ITEMS = "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD><FIELD name=\"VALOR\">5</FIELD></RECORD>"
            + "<RECORD><FIELD name=\"VALOR\">7</FIELD></RECORD></TABLE>";

    @Test
    void temporaryAccountOfTheClientGoesIntoTheFirstItem() throws Exception {
        // Swaps the employer field of the account-opening request for a USD currency field and the
        // two items.
        String opening = newAccounts("01", "10").replace(EMPLOYER, "<FIELD name=\"CMONEDA\">USD</FIELD>" + ITEMS);
        // Client 10 in USD gets the newly opened account, written to _CUENTA and into the first
        // item together with its currency.
        Detail detail = run(ValidateCuentaTemp.class, opening, INTERNAL);
        assertEquals("0010400000013 0010400000013 USD", detail.findFieldByName("_CUENTA").getValue() + " " + value(detail, "FINANCIERO", 0, "CUENTA")
                + " " + value(detail, "FINANCIERO", 0, "MONEDACUENTA"));
        // For client 11, its USD account 0911 is used, and the first item also gets subaccount 0.
        detail = run(ValidateCuentaTemp.class, opening.replace("<FIELD name=\"CPERSONA_CLIENTE\">10", "<FIELD name=\"CPERSONA_CLIENTE\">11"), INTERNAL);
        assertEquals("0911 0911 0", detail.findFieldByName("_CUENTA").getValue() + " " + value(detail, "FINANCIERO", 0, "CUENTA")
                + " " + value(detail, "FINANCIERO", 0, "SUBCUENTA"));
        // The last run only reused 0911, so TCUENTA holds no new account.
        assertEquals("[0911, 0912]", rows("SELECT CCUENTA FROM TCUENTA ORDER BY 1").toString());
    }

    @Test
    void cardHoldersAccountGoesIntoTheItemOfTheParameter() throws Exception {
        // The command parameter 1 selects which item receives the account.
        String seed = INTERNAL + "INSERT INTO STANDIN_COMMANDS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO, PARAMETRO) VALUES ('04', '2011', '01', 1, '"
                + ValidateCuentaTempPayCreditCard.class.getName() + "', '1');";
        String card = HEADER + " accountingdate=\"2026-12-17\"";
        String holder = "<FIELD name=\"COD_MONEDA\">USD</FIELD><FIELD name=\"CPERSONA_TARJETA\">";
        Detail detail = run(ValidateCuentaTempPayCreditCard.class, request(card, holder + "10</FIELD>" + ITEMS), seed);
        // The second item, index 1, gets the account. The first item has no CUENTA field at all,
        // which prints as null.
        assertEquals("0010400000013 0010400000013 null", detail.findFieldByName("_CUENTA").getValue() + " " + value(detail, "FINANCIERO", 1, "CUENTA")
                + " " + detail.findTableByName("FINANCIERO").getRecords().get(0).findFieldByName("CUENTA"));
        // Client 11's existing account 0911 goes into the same item.
        assertEquals("0911", value(run(ValidateCuentaTempPayCreditCard.class, request(card, holder + "11</FIELD>" + ITEMS), seed), "FINANCIERO", 1, "CUENTA"));
    }

    @Test
    void termAccountsChecksOfOthersAreCreditedToTheHoldersInternalAccount() throws Exception {
        // Four payment rows on 0601: a check with no debit account, a check from 0701 held by
        // holder 10, a check from 0702 held by client 11, and cash. Rubro 3 is defined as a
        // credit, and the command parameter is 3.
        String seed = INTERNAL + "INSERT INTO STANDIN_COMMANDS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO, PARAMETRO) VALUES ('04', '2011', '01', 1, '"
                + ValidateAccountTerm.class.getName() + "', '3');INSERT INTO TCUENTAPARAPAGOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTAPAGO, CCUENTA_DEBITO,"
                + " CFORMAPAGO, MONTO) VALUES ('0601', " + NOW + ", 2, 1, null, 'CHE', 100), ('0601', " + NOW + ", 2, 2, '0701', 'CHE', 50), ('0601', " + NOW
                + ", 2, 3, '0702', 'CHE', 30), ('0601', " + NOW + ", 2, 4, null, 'EFE', 9);INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA,"
                + " CRELACIONPRODUCTO) VALUES (10, '0601', " + NOW + ", 2, 'TIT'), (10, '0701', " + NOW + ", 2, 'PRI'), (11, '0702', " + NOW + ", 2, 'PRI');"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO) VALUES ('04', '2011', '01', 3, 'EFEC', '1', 'C');";
        String term = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"CCUENTA\">0601</FIELD><FIELD name=\"CPERSONA\">10</FIELD>"
                + "<FIELD name=\"MONEDA\">USD</FIELD><FIELD name=\"TIPO\">LOCAL</FIELD>");
        run(ValidateAccountTerm.class, term, seed);
        // One movement of 130 lands on the holder's new internal account under rubro 3, made of
        // the 100 and 30 checks. The check drawn on the holder's own 0701 and the cash payment are
        // left out.
        assertEquals("[[0010400000013, 3, 130]]", text(rows("SELECT CCUENTA, RUBRO, VALORMONEDACUENTA FROM TMOVIMIENTOS")));
        run(ValidateAccountTerm.class, term.replace("0601", "0602"), seed);
        // 0602 has no payment rows, so no movement is written, and the count also shows that the
        // first run's movement is gone.
        assertEquals("[0]", rows("SELECT COUNT(*) FROM TMOVIMIENTOS").toString());
        run(ValidateAccountTerm.class, term.replace("<FIELD name=\"TIPO\">LOCAL</FIELD>", ""), seed);
        // Without the TIPO field, the same movement is written.
        assertEquals("[[0010400000013, 3, 130]]", text(rows("SELECT CCUENTA, RUBRO, VALORMONEDACUENTA FROM TMOVIMIENTOS")));
    }

    @Test
    void serviceContractOfTheClientMustBeActiveOnTheAccountOrItsFormerNumber() throws Exception {
        // For 401 the client code is stored with a trailing space. 402 is inactive in SSEVF01 but
        // active in SSEVF05, and 0403's former number ends in the digits of contract account
        // 123456.
        String seed = "INSERT INTO SIAF.SSEVF01 (CODCLI, CUENTA, ESTADO) VALUES ('C1 ', 401, '1'), ('C1', 402, '0'), ('C1', 123456, '1');"
                + "INSERT INTO SIAF.SSEVF05 (CODCLI, CUENTA, ESTADO) VALUES ('C1', 402, '1');INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CUENTAANTERIOR)"
                + " VALUES ('0403', " + NOW + ", 2, '999123456');";
        // The client code arrives padded with spaces, and the batch type fills the second
        // placeholder.
        String contract = "<FIELD name=\"CUENTADEBITO\">%s</FIELD><FIELD name=\"CODIGOCLIENTE\"> C1 </FIELD><FIELD name=\"$TIPOLOTE\">%s</FIELD>";
        // 0401 matches contract 401 for C1 despite the spaces around both codes.
        run(ValidateServiceContract.class, request(HEADER, contract.formatted("0401", "EE")), seed);
        // Batch type ETPA looks up SSEVF05, where 402 is active.
        run(ValidateServiceContract.class, request(HEADER, contract.formatted("0402", "ETPA")), seed);
        // 0403 has no contract under its own number but is accepted through its former number.
        run(ValidateServiceContract.class, request(HEADER, contract.formatted("0403", "EE")), seed);
        // Under batch type EE, 402's SSEVF01 contract is inactive.
        assertEquals("PRBSER", refusal(ValidateServiceContract.class, request(HEADER, contract.formatted("0402", "EE")), seed));
        // 0404 has neither a contract nor a former number.
        assertEquals("PRBSER", refusal(ValidateServiceContract.class, request(HEADER, contract.formatted("0404", "EE")), seed
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0404', " + NOW + ", 2);"));
    }

    @Test
    void controlOfAMessageIsReplacedAndTheFormerKeptAsHistory() throws Exception {
        // M7 and M8 each start with one current control row.
        String seed = "INSERT INTO TMOVIMIENTOORIGENCONTROL (NUMEROMENSAJE, FHASTA, CUSUARIO, OBSERVACIONES, CCALIFICACIONMOVIMIENTO) VALUES"
                + " ('M7', " + NOW + ", 'U1', 'PRIMERA', 1), ('M8', " + NOW + ", 'U1', 'OTRA', 1);";
        String control = "<TABLE name=\"TMOVIMIENTOORIGENCONTROL\" alias=\"T\"><RECORD><FIELD name=\"NUMEROMENSAJE\">%s</FIELD><FIELD name=\"OPERACIONINUSUAL\">N</FIELD>"
                + "<FIELD name=\"CCALIFICACIONMOVIMIENTO\">2</FIELD><FIELD name=\"CUSUARIO\">U2</FIELD><FIELD name=\"FREVISION\">2026-12-17</FIELD>"
                + "<FIELD name=\"OBSERVACIONES\">REVISADA</FIELD></RECORD></TABLE>";
        // U2's review of M7 replaces its control.
        run(ValidateCaducacion.class, request(HEADER, control.formatted("M7")), seed);
        // The last column tells whether FHASTA is still NOW. M7's first row is now closed, its new
        // row carries the review, and M8 is untouched.
        assertEquals("[[M7, U1, PRIMERA, 1, false], [M7, U2, REVISADA, 2, true], [M8, U1, OTRA, 1, true]]", text(rows("SELECT NUMEROMENSAJE, CUSUARIO, OBSERVACIONES,"
                + " CCALIFICACIONMOVIMIENTO, FHASTA = " + NOW + " FROM TMOVIMIENTOORIGENCONTROL ORDER BY 1, 2")));
        // M9 has no control row, and the count stays at the two seeded rows, so nothing is written
        // for it.
        run(ValidateCaducacion.class, request(HEADER, control.formatted("M9")), seed);
        assertEquals("[2]", rows("SELECT COUNT(*) FROM TMOVIMIENTOORIGENCONTROL").toString());
    }
}
