/*
 * Runs transfer query and verification jobs through the shared Jobs helpers and checks the fields,
 * tables or error codes they return. Each test seeds tables with SQL inserts, builds an XML
 * request under the same header and runs one job class against that seed. The cases are charge
 * lookup by transaction code, the next draft number, the bank's own group 90 accounts by currency,
 * and the refusal of repeated, self-directed or unregistered beneficiaries. The registration tests
 * share the REGISTERED seed, and the registration, refusal and internalRefusal helpers build their
 * requests around it.
 */
package com.torravio.view.query;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/** The charges of a transfer, the next draft number and the bank's own accounts. */
class TransferQueriesTest {

    /**
     * Header of every request here; its subsystem "04" is also the CSUBSISTEMA of the accounts
     * seeded in the bank-account test.
     */
    private static final String HEADER = "subsystem=\"04\" transaction=\"2001\" version=\"01\"";

    @Test
    void transferChargesAreTheMovementsOfTheirCategoriesByCashOrAccount() throws Exception {
        // Two messages with three movements each: M10 carries COTRPE, ITFEFE and EFECTI, and M11
        // carries COMTRF, TETEX and COTRPE, so each message has one category that the expected
        // result leaves out.
        String seed = "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CATEGORIA, VALORMONEDAMOVIMIENTO) VALUES"
                + " ('M10', 1, '202612', 'COTRPE', 5.00), ('M10', 2, '202612', 'ITFEFE', 0.25), ('M10', 3, '202612', 'EFECTI', 500.00),"
                + " ('M11', 1, '202612', 'COMTRF', 3.00), ('M11', 2, '202612', 'TETEX', 12.00), ('M11', 3, '202612', 'COTRPE', 9.00);";
        // Under transaction 6009, COTRPE 5.00 becomes COM_TRAN and ITFEFE 0.25 becomes ITF. The
        // 500.00 EFECTI movement is not a charge, and TELEX is zero because M10 has no TETEX row.
        Detail cash = run(ObtainLastMovementTransfer.class, request(HEADER, "<FIELD name=\"NUMEROMENSAJE\">M10</FIELD>"
                + "<FIELD name=\"CTRANSACCION\">6009</FIELD>"), seed);
        assertEquals(new BigDecimal("5.00"), cash.findFieldByName("COM_TRAN").getValue());
        assertEquals(new BigDecimal("0.25"), cash.findFieldByName("ITF").getValue());
        assertEquals(BigDecimal.ZERO, cash.findFieldByName("TELEX").getValue());
        // Under 6052, COMTRF 3.00 becomes COM_TRAS_FONDOS and TETEX 12.00 becomes TELEX. M11's
        // COTRPE 9.00 is not read as COM_TRAN, which stays zero.
        Detail account = run(ObtainLastMovementTransfer.class, request(HEADER, "<FIELD name=\"NUMEROMENSAJE\">M11</FIELD>"
                + "<FIELD name=\"CTRANSACCION\">6052</FIELD>"), seed);
        assertEquals(new BigDecimal("3.00"), account.findFieldByName("COM_TRAS_FONDOS").getValue());
        assertEquals(new BigDecimal("12.00"), account.findFieldByName("TELEX").getValue());
        assertEquals(BigDecimal.ZERO, account.findFieldByName("COM_TRAN").getValue());
        // Asking for M10 under 6052 is expected to return no COM_TRAN field at all, while M11
        // under 6052 gets it as zero.
        assertNull(run(ObtainLastMovementTransfer.class, request(HEADER, "<FIELD name=\"NUMEROMENSAJE\">M10</FIELD>"
                + "<FIELD name=\"CTRANSACCION\">6052</FIELD>"), seed).findFieldByName("COM_TRAN"));
    }

    @Test
    void nextDraftNumberFollowsTheHighestDraftOfAnyVersion() throws Exception {
        // Draft 50 has an expired FHASTA and is still the highest, so the expected number is 50 +
        // 1 = 51; versions are not filtered. The random number only has to be eight digits.
        Detail detail = run(ObtainRandomNumber.class, request(HEADER, ""), "INSERT INTO TGIROSTRANSFERENCIAS (SGIROTRANSFERENCIA, FHASTA)"
                + " VALUES (41, " + NOW + "), (50, TIMESTAMP '2026-01-01 00:00:00'), (7, " + NOW + ");");
        assertEquals("51", detail.findFieldByName("NUEVONUMERO").getValue());
        assertTrue(((String) detail.findFieldByName("RANDOMNUMBER").getValue()).matches("[0-9]{8}"));
        // With no drafts seeded, numbering starts at 1.
        assertEquals("1", run(ObtainRandomNumber.class, request(HEADER, ""), "").findFieldByName("NUEVONUMERO").getValue());
    }

    @Test
    void bankAccountsAreTheActiveGroup90AccountsInTheCurrencyAsked() throws Exception {
        // Five accounts of one person. Only 9001 (USD) and 9002 (EUR) are expected back: 9003 has
        // status '003', 9004 has view state '0', and 0401 is in group '01'. Condition 'DEP' on
        // 9002 does not exclude it.
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (1, " + NOW + ", 'BANCO');"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES (1, '9001', " + NOW + ", 2),"
                + " (1, '9002', " + NOW + ", 2), (1, '9003', " + NOW + ", 2), (1, '9004', " + NOW + ", 2), (1, '0401', " + NOW + ", 2);"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CESTATUSCUENTA, CCONDICIONOPERATIVA,"
                + " NOMBRECUENTA, CMONEDA) VALUES ('9001', " + NOW + ", 2, '04', '90', '002', 'NOR', 'BANCO USD', 'USD'),"
                + " ('9002', " + NOW + ", 2, '04', '90', '002', 'DEP', 'BANCO EUR', 'EUR'), ('9003', " + NOW + ", 2, '04', '90', '003', 'NOR', 'CERRADA', 'USD'),"
                + " ('9004', " + NOW + ", 2, '04', '90', '002', 'NOR', 'INACTIVA', 'USD'), ('0401', " + NOW + ", 2, '04', '01', '002', 'NOR', 'ANA', 'USD');"
                + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, ESTADOCUENTA) VALUES ('9001', " + NOW + ", 2, '1'),"
                + " ('9002', " + NOW + ", 2, '1'), ('9003', " + NOW + ", 2, '1'), ('9004', " + NOW + ", 2, '0'), ('0401', " + NOW + ", 2, '1');";
        // Request prefix: the caller appends the currency criterion value and closes the table.
        String table = "<TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"T\"><CRITERION name=\"PARAMETRO6\">3018</CRITERION>"
                + "<CRITERION name=\"PARAMETRO4\">";
        // A currency of NaN returns both currencies, so it acts as no currency filter. Record 1 is
        // the EUR account, which leaves 9001 as record 0.
        Detail all = run(QueryBankAccountByConcept.class, request(HEADER, table + "NaN</CRITERION></TABLE>"), seed);
        assertEquals(2, all.findTableByName("TCONSULTAREPORTEPARAMETROS").getRecords().size());
        assertEquals("BANCO EUR", value(all, "TCONSULTAREPORTEPARAMETROS", 1, "PARAMETRO2"));
        // With USD only 9001 remains, and PARAMETRO1 carries the account number.
        Detail usd = run(QueryBankAccountByConcept.class, request(HEADER, table + "USD</CRITERION></TABLE>"), seed);
        assertEquals(1, usd.findTableByName("TCONSULTAREPORTEPARAMETROS").getRecords().size());
        assertEquals("9001", value(usd, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO1"));
    }

    /** Account 0401 registered twice to 0402, once to 0403, twice to bank account 7777 and once to 8888. */
    private static final String REGISTERED = "INSERT INTO TCUENTASGIROSTRANSFERENCIAS (CCUENTA_DEBITO, FHASTA, CPERSONA_COMPANIA,"
            + " SCUENTAGIROTRANSFERENCIA, CCUENTA_CREDITO, CUENTABANCOBENEFICIARIO) VALUES ('0401', " + NOW + ", 2, 1, '0402', NULL),"
            + " ('0401', " + NOW + ", 2, 2, '0402', NULL), ('0401', " + NOW + ", 2, 3, '0403', NULL), ('0401', " + NOW + ", 2, 4, NULL, '7777'),"
            + " ('0401', " + NOW + ", 2, 5, NULL, '7777'), ('0401', " + NOW + ", 2, 6, NULL, '8888');";

    /**
     * Puts pCredit in both CCUENTA_CREDITO and CUENTABANCOBENEFICIARIO and sends the record twice,
     * so the same request serves both the internal and the other-bank verifier.
     */
    private static String registration(String pCredit) {
        String record = "<RECORD><FIELD name=\"CCUENTA_DEBITO\">0401</FIELD><FIELD name=\"CCUENTA_CREDITO\">" + pCredit + "</FIELD>"
                + "<FIELD name=\"CUENTABANCOBENEFICIARIO\">" + pCredit + "</FIELD></RECORD>";
        return request(HEADER, "<TABLE name=\"TCUENTASGIROSTRANSFERENCIAS\" alias=\"G\">" + record + record + "</TABLE>");
    }

    /**
     * Returns the code of the TorravioException the job must throw; the test fails if nothing is
     * thrown.
     */
    private static String refusal(Class<?> pJob, String pCredit) {
        return assertThrows(TorravioException.class, () -> run(pJob, registration(pCredit), REGISTERED)).getCode();
    }

    @Test
    void aRegistrationIsRefusedWhenRepeatedOrToTheDebitAccountItself() throws Exception {
        // 0402 is already registered twice and gives DVI135, and the debit account itself gives
        // DVI173. 0403, registered once, passes without an exception.
        assertEquals("DVI135", refusal(VerifyOneRegisterAccounts.class, "0402"));
        assertEquals("DVI173", refusal(VerifyOneRegisterAccounts.class, "0401"));
        run(VerifyOneRegisterAccounts.class, registration("0403"), REGISTERED);
        // A single record for 0402 is still refused with DVI135, so the refusal comes from the
        // stored rows and not from the repeated record in the request.
        assertEquals("DVI135", assertThrows(TorravioException.class, () -> run(VerifyOneRegisterAccounts.class, request(HEADER,
                "<TABLE name=\"TCUENTASGIROSTRANSFERENCIAS\" alias=\"G\"><RECORD><FIELD name=\"CCUENTA_DEBITO\">0401</FIELD>"
                + "<FIELD name=\"CCUENTA_CREDITO\">0402</FIELD></RECORD></TABLE>"), REGISTERED)).getCode());
        // For other banks, 7777 (stored twice) gives DVI135 and the debit account itself gives
        // DVI172. 8888, stored once, passes.
        assertEquals("DVI135", refusal(VerifyOneRegisterAccountsOthersBank.class, "7777"));
        assertEquals("DVI172", refusal(VerifyOneRegisterAccountsOthersBank.class, "0401"));
        run(VerifyOneRegisterAccountsOthersBank.class, registration("8888"), REGISTERED);
        assertEquals("DVI135", assertThrows(TorravioException.class, () -> run(VerifyOneRegisterAccountsOthersBank.class, request(HEADER,
                "<TABLE name=\"TCUENTASGIROSTRANSFERENCIAS\" alias=\"G\"><RECORD><FIELD name=\"CCUENTA_DEBITO\">0401</FIELD>"
                + "<FIELD name=\"CUENTABANCOBENEFICIARIO\">7777</FIELD></RECORD></TABLE>"), REGISTERED)).getCode());
    }

    @Test
    void aDraftToAnotherBankNeedsTheBeneficiaryAccountRegistered() throws Exception {
        // Beneficiary field named CUENTABANCONEBEFICIARIO; 8888 is registered from 0401 and
        // passes, while 9999 is not and gets DVI131.
        String draft = "<TABLE name=\"TGIROSTRANSFERENCIASAUTORIZADO\" alias=\"A\"><RECORD><FIELD name=\"CCUENTA_DEBITO\">0401</FIELD>"
                + "<FIELD name=\"CUENTABANCONEBEFICIARIO\">";
        run(VerifyRegisterAccountOthersBank.class, request(HEADER, draft + "8888</FIELD></RECORD></TABLE>"), REGISTERED);
        assertEquals("DVI131", assertThrows(TorravioException.class, () -> run(VerifyRegisterAccountOthersBank.class,
                request(HEADER, draft + "9999</FIELD></RECORD></TABLE>"), REGISTERED)).getCode());
    }

    private static String internalRefusal(Class<?> pJob, String pCredit) {
        // VerifyRegisterAccount reads debit and credit from one authorised-draft record. The other
        // job reads a FINANCIERO table whose first CUENTA record is the debit account and whose
        // second is the credit account.
        String body = pJob == VerifyRegisterAccount.class
                ? "<TABLE name=\"TGIROSTRANSFERENCIASAUTORIZADO\" alias=\"A\"><RECORD><FIELD name=\"CCUENTA_DEBITO\">0401</FIELD>"
                        + "<FIELD name=\"CCUENTA_CREDITO\">" + pCredit + "</FIELD></RECORD></TABLE>"
                : "<TABLE name=\"FINANCIERO\" alias=\"F\"><RECORD><FIELD name=\"CUENTA\">0401</FIELD></RECORD>"
                        + "<RECORD><FIELD name=\"CUENTA\">" + pCredit + "</FIELD></RECORD></TABLE>";
        // TCUENTASVISTAID lists 0402 to 0404 as accounts of the bank; 0999 is deliberately absent.
        String seed = REGISTERED + "INSERT INTO TCUENTASVISTAID (CCUENTA, CPERSONA_COMPANIA) VALUES ('0402', 2), ('0403', 2), ('0404', 2);";
        try {
            run(pJob, request(HEADER, body), seed);
            return null;
        } catch (TorravioException e) {
            return e.getCode();
        } catch (Exception e) {
            // Other exceptions become an AssertionError, so the helper returns null only when the
            // job finishes without any exception.
            throw new AssertionError(e);
        }
    }

    @Test
    void aTransferToAnAccountOfTheBankNeedsItRegisteredFromTheDebitAccount() throws Exception {
        // 0402 is registered and known and passes; 0404 is known but unregistered and gives
        // DVI131. For 0999, unknown to the bank, this job's code is expected to be DIV132.
        assertNull(internalRefusal(VerifyRegisterAccount.class, "0402"));
        assertEquals("DVI131", internalRefusal(VerifyRegisterAccount.class, "0404"));
        assertEquals("DIV132", internalRefusal(VerifyRegisterAccount.class, "0999"));
        // The FINANCIERO path mirrors the internal one: 0403 passes, 0404 gives DVI131 and 0999
        // gives DVI132.
        assertNull(internalRefusal(VerifyRegisterInternalAccounts.class, "0403"));
        assertEquals("DVI131", internalRefusal(VerifyRegisterInternalAccounts.class, "0404"));
        assertEquals("DVI132", internalRefusal(VerifyRegisterInternalAccounts.class, "0999"));
    }
}
