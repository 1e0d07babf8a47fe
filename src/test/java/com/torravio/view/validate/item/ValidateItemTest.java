/*
 * Tests three item validation jobs by running each against a payment or draft request built here,
 * over database rows seeded from SQL string constants. The helpers build each request, and
 * `refusal` turns an expected rejection into its error code. Each test first runs an accepted
 * case, then asserts the code for each refused case. The seeds use `NOW` for current rows and an
 * earlier `FHASTA` for rows that are no longer current.
 */
package com.torravio.view.validate.item;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import org.junit.jupiter.api.Test;

class ValidateItemTest {

    /** A payment of 10 from account pAccount with the document and the field given. */
    private static String payment(String pAccount, String pFields) {
        // Builds a transaction 2011 request whose extra fields come before a single-record
        // `FINANCIERO` table of value 10. That puts the document, PIN or notebook fields at the
        // request level, beside the account they refer to.
        return request("subsystem=\"04\" transaction=\"2011\" version=\"01\" accountingdate=\"2026-12-17\"", pFields
                + "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD><FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"CUENTA\">"
                + pAccount + "</FIELD><FIELD name=\"VALOR\">10</FIELD></RECORD></TABLE>");
    }

    /**
     * The check number goes into `DOCUMENTO`, so the job must find the checkbook whose
     * first-to-last range holds it.
     */
    private static String check(String pAccount, int pCheck, String pPin) {
        return payment(pAccount, "<FIELD name=\"DOCUMENTO\">" + pCheck + "</FIELD><FIELD name=\"PIN\">" + pPin + "</FIELD>");
    }

    /**
     * Account 0401 with a delivered checkbook of checks 1 to 50 sent to print, another of 51 to 100
     * only solicited; 0402 with one never sent to print. Master key 0123456789ABCDEF enciphers
     * 0000000401000007 (account and check 7) into 8047...; decimalized by 9876543210543210 its
     * digits 8, 0, 4, 7 give the PIN 1952.
     */
    private static final String CHECKBOOKS = "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, PRIMERCHEQUE,"
            + " ULTIMOCHEQUE, CESTATUSCHEQUERA, FENVIOIMPRESION) VALUES ('0401', " + NOW + ", 2, 1, 1, 50, 'ENT', DATE '2026-12-01'),"
            + " ('0401', " + NOW + ", 2, 2, 51, 100, 'SOL', DATE '2026-12-01'), ('0402', " + NOW + ", 2, 1, 1, 50, 'ENT', NULL);"
            + "INSERT INTO TPARAMETROSSISTEMAID VALUES ('MASTERKEY', 'T'), ('DECIMALKEY', 'T');"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, FDESDE, VALORTEXTO) VALUES"
            + " (2, 'MASTERKEY', " + NOW + ", TIMESTAMP '2026-01-01 00:00:00', '0123456789ABCDEF'),"
            + " (2, 'DECIMALKEY', " + NOW + ", TIMESTAMP '2026-01-01 00:00:00', '9876543210543210');";

    /**
     * Fails the test unless running the job throws a `TorravioException`, and returns that
     * exception's code for comparison.
     */
    private static String refusal(Class<?> pJob, String pRequest, String pSeed) {
        return assertThrows(TorravioException.class, () -> run(pJob, pRequest, pSeed)).getCode();
    }

    @Test
    void verifyCheckPinAcceptsThePinOfTheCheckFromTheKeysOfItsPrintDate() throws Exception {
        run(VerifyCheckPin.class, check("0401", 7, "1952"), CHECKBOOKS);
        // Same account, check and keys as the accepted run, so only the PIN differs.
        assertEquals("DVI067", refusal(VerifyCheckPin.class, check("0401", 7, "1953"), CHECKBOOKS));
        // Check 60 falls in the 51 to 100 checkbook, which is only solicited, not delivered.
        assertEquals("DVI191", refusal(VerifyCheckPin.class, check("0401", 60, "1952"), CHECKBOOKS));
        // Account 0402's checkbook has a null print date, so no key date can be taken from it.
        assertEquals("DVI066", refusal(VerifyCheckPin.class, check("0402", 7, "1952"), CHECKBOOKS));
    }

    /** The current notebooks of 0401 and 0402; 0401 had L-12 before. */
    private static final String NOTEBOOKS = "INSERT INTO TCUENTALIBRETAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMEROLIBRETA) VALUES"
            + " ('0401', " + NOW + ", 2, 'L-77'), ('0402', " + NOW + ", 2, 'L-12'), ('0401', TIMESTAMP '2026-01-01 00:00:00', 2, 'L-12');";

    private static String notebook(String pAccount, String pNumber) {
        return payment(pAccount, "<FIELD name=\"NUMEROLIBRETA\">" + pNumber + "</FIELD>");
    }

    @Test
    void verifyNotebookNumberAcceptsOnlyTheCurrentNotebookOfTheAccount() throws Exception {
        run(VerifyNotebookNumber.class, notebook("0401", "L-77"), NOTEBOOKS);
        // L-12 is current for 0402 and only former for 0401, so a match must be both current and
        // of this account.
        assertEquals("DVI069", refusal(VerifyNotebookNumber.class, notebook("0401", "L-12"), NOTEBOOKS));
        // Account 0403 has no notebook row at all, which gives a different code than a wrong
        // number.
        assertEquals("DVI101", refusal(VerifyNotebookNumber.class, notebook("0403", "L-12"), NOTEBOOKS));
    }

    /** Draft 11 entered, 12 authorized, 13 only a former version. */
    private static final String DRAFTS = "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, ESTATUSGIROTRANSFERENCIA)"
            + " VALUES (11, " + NOW + ", 'ING'), (12, " + NOW + ", 'AUT'), (13, TIMESTAMP '2026-01-01 00:00:00', 'ING');";

    /**
     * Appends one record per argument in the given order, keeping duplicates. Unlike `payment`,
     * the header carries no accounting date.
     */
    private static String drafts(int... pDrafts) {
        StringBuilder records = new StringBuilder();
        for (int draft : pDrafts) {
            records.append("<RECORD><FIELD name=\"SGIROTRANSFERENCIAAUTORIZADO\">").append(draft).append("</FIELD></RECORD>");
        }
        return request("subsystem=\"04\" transaction=\"2011\" version=\"01\"",
                "<TABLE name=\"TGIROSTRANSFERENCIASAUTORIZADO\" alias=\"T\">" + records + "</TABLE>");
    }

    @Test
    void verifyStatusDraftMarksEachDraftNotYetAuthorizedWithTheMessage() throws Exception {
        // Draft 11 is listed twice, so a repeated entered draft is still accepted.
        Detail detail = run(VerifyStatusDraft.class, drafts(11, 11), DRAFTS);
        assertEquals("M1", value(detail, "TGIROSTRANSFERENCIASAUTORIZADO", 1, "NUMEROMENSAJE"));
        // One authorized draft among entered ones makes the whole request fail.
        assertEquals("DVI126", refusal(VerifyStatusDraft.class, drafts(11, 12), DRAFTS));
        // Draft 13 has only a former row, so no current status is found for it.
        assertEquals("DVI127", refusal(VerifyStatusDraft.class, drafts(13), DRAFTS));
    }
}
