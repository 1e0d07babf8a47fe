/*
 * Tests two person maintenance jobs. One changes the operating condition of a person's principal
 * accounts when the person's status moves into or out of 3. The other resets a home banking user:
 * it closes the user's rows, marks the mapping and answers with a result code. The tests seed
 * account or user rows, run the job with a person or user request, then read current rows back.
 */
package com.torravio.view.maintenance.person;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.dto.management.Detail;

import java.util.List;

import org.junit.jupiter.api.Test;

class PersonMaintenanceTest {

    /** Person 100 holds 0401 (earlier blocked for deposits, DEP) and 0402 as principal; 0403 only as signer. */
    private static final String ACCOUNTS = "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES"
            + " (100, '0401', " + NOW + ", 2, 'PRI'), (100, '0402', " + NOW + ", 2, 'PRI'), (100, '0403', " + NOW + ", 2, 'FIR');"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CCONDICIONOPERATIVA) VALUES ('0401', " + NOW + ", 2, 'TOT'),"
            + " ('0401', TIMESTAMP '2026-11-01 00:00:00', 2, 'DEP'), ('0402', " + NOW + ", 2, 'TOT'), ('0403', " + NOW + ", 2, 'NOR');";

    /**
     * The old attribute carries the previous status, so the job can tell a move from 3 to 1 from a
     * move from 1 to 3.
     */
    private static String status(String pNew, String pOld) {
        return request("", "<TABLE name=\"TPERSONA\" alias=\"TPERSONA\"><CRITERION name=\"CPERSONA\">100</CRITERION><RECORD>"
                + "<FIELD name=\"CESTATUSPERSONA\" old=\"" + pOld + "\">" + pNew + "</FIELD></RECORD></TABLE>");
    }

    private static List<Object> conditions() {
        // Only current rows (FHASTA = NOW) are read, in account order 0401, 0402, 0403.
        return rows("SELECT CCONDICIONOPERATIVA FROM TCUENTA WHERE FHASTA = " + NOW + " ORDER BY CCUENTA");
    }

    @Test
    void aPersonLeavingStatusThreeGetsBackTheEarlierConditionOfEachPrincipalAccount() throws Exception {
        // Leaving status 3 restores 0401 to DEP from its earlier row. 0402 has no earlier row and
        // becomes NOR. 0403 is held only as FIR and keeps NOR.
        run(BlockAccountWhenPersonStatusChange.class, status("1", "3"), ACCOUNTS);
        assertEquals(List.of("DEP", "NOR", "NOR"), conditions());
        // Every TOT in the seed becomes NOR here. Entering status 3 sets both principal accounts
        // to TOT, and the signer account 0403 stays NOR.
        run(BlockAccountWhenPersonStatusChange.class, status("3", "1"), ACCOUNTS.replace("'TOT'", "'NOR'"));
        assertEquals(List.of("TOT", "TOT", "NOR"), conditions());
    }

    @Test
    void resettingAHomeBankingUserClosesItsRowsAndAnswersTheOutcome() throws Exception {
        // User HB1 has rows in all four tables; HB2 has only a user row, and it must survive the
        // reset.
        String seed = "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA) VALUES ('HB1', " + NOW + "), ('HB2', " + NOW + ");"
                + "INSERT INTO TMAPEOUSUARIOS (CUSUARIO, FHASTA) VALUES ('HB1', " + NOW + ");"
                + "INSERT INTO TUSUARIOPASSWORD VALUES ('HB1', " + NOW + ", " + NOW + ");"
                + "INSERT INTO TREGISTROUSUARIOSHOMEBANKING VALUES ('0102', " + NOW + ", 'HB1');";
        Detail detail = run(ResetUserHomeBanking.class, request("", "<FIELD name=\"CUSUARIO_HBA\">HB1</FIELD>"
                + "<FIELD name=\"IDENTIFICACION\">0102</FIELD><FIELD name=\"MANTENER\">OLVIDO</FIELD>"), seed);
        // Code 0 in the answer XML marks success. Only HB1's current user row is closed, and the
        // mapping EMAIL becomes the MANTENER text followed by -ADMIN.
        assertTrue(detail.toXml().contains("code=\"0\""));
        assertEquals(List.of("HB2"), rows("SELECT CUSUARIO FROM TUSUARIOS WHERE FHASTA = " + NOW));
        assertEquals("OLVIDO-ADMIN", rows("SELECT EMAIL FROM TMAPEOUSUARIOS").get(0));
        // An empty text is NULL in Oracle.
        assertNull(rows("SELECT CUSUARIO_IBANKING FROM TREGISTROUSUARIOSHOMEBANKING").get(0));
    }
}
