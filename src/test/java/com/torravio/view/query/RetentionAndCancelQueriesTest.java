/*
 * Checks two providence queries of subsystem 04. Each test hands a query class, a request built
 * here and a seed of SQL inserts to run, then reads the TPROVIDENCIASPRODUCTO table of the
 * returned Detail. The seeds nest: RULINGS extends RETENTIONS, which extends ACCOUNTS, so every
 * run starts from the same accounts, products and concepts. Each request fixes CODIGOPERSONA at
 * 100 and narrows the table through criteria, either leaving the account open with a null CCUENTA
 * or naming one.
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

import org.junit.jupiter.api.Test;

/** The queries of a person's retentions under providences and of the value of cancelling an account, run through the launcher. */
class RetentionAndCancelQueriesTest {

    /** Accounts 0401 (product 04-01-01) and 0402 (04-01-02), their products and the concepts RET and BLO. */
    private static final String ACCOUNTS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO) VALUES"
            + " ('0401', " + NOW + ", 2, '04', '01', '01'), ('0402', " + NOW + ", 2, '04', '01', '02');"
            + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CIDIOMA, DESCRIPCION, CPERSONA_COMPANIA) VALUES"
            + " ('04', '01', '01', " + NOW + ", 'ES', 'AHORROS', 2), ('04', '01', '02', " + NOW + ", 'ES', 'CORRIENTE', 2);"
            + "INSERT INTO TCONCEPTOS (CIDIOMA, CCONCEPTO, FHASTA, DESCRIPCION) VALUES ('ES', 'RET', " + NOW + ", 'RETENCION'), ('ES', 'BLO', " + NOW + ", 'BLOQUEO');";

    /** Retentions of person 100 under PROV-1 (entered on 0401, a block of funds on 0402) and PROV-2 (lifted), and of person 101 under PROV-3. */
    private static final String RETENTIONS = ACCOUNTS
            + "INSERT INTO TPERSONARETENCIONFONDOS (CPERSONA, NUMERODOCUMENTO, NUMEROPROVIDENCIA, NUMEROOFICIO, FHASTA, FCONTABLE) VALUES"
            + " (100, 'D1', 'PROV-1', 'OF-1', " + NOW + ", DATE '2026-12-01'), (100, 'D2', 'PROV-2', 'OF-2', " + NOW + ", DATE '2026-12-05'),"
            + " (101, 'D3', 'PROV-3', 'OF-3', " + NOW + ", DATE '2026-12-06');"
            + "INSERT INTO TCUENTARETENCIONFONDOS (CCUENTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, NUMEROOFICIO, FHASTA, FDESDE, ESTATUSRETENCION, CCONCEPTO,"
            + " MONTOPENDIENTE) VALUES ('0401', 2, 'PROV-1', 'OF-1', " + NOW + ", CURRENT_TIMESTAMP, 'ING', 'RET', 100),"
            + " ('0402', 2, 'PROV-1', 'OF-1', " + NOW + ", CURRENT_TIMESTAMP, 'BLQ', 'BLO', 50), ('0402', 2, 'PROV-2', 'OF-2', " + NOW + ", CURRENT_TIMESTAMP, 'LEV', 'RET', 0),"
            + " ('0401', 2, 'PROV-3', 'OF-3', " + NOW + ", CURRENT_TIMESTAMP, 'ING', 'RET', 70);";

    /** The rulings of the providences and their official letters, a second letter OF-4 of PROV-1 retaining on 0402, and 0401 a term account. */
    private static final String RULINGS = RETENTIONS
            + "INSERT INTO TPERSONARETENCIONFONDOS (CPERSONA, NUMERODOCUMENTO, NUMEROPROVIDENCIA, NUMEROOFICIO, FHASTA) VALUES (100, 'D1', 'PROV-1', 'OF-4', " + NOW + ");"
            + "INSERT INTO TCUENTARETENCIONFONDOS (CCUENTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, NUMEROOFICIO, FHASTA, ESTATUSRETENCION, CCONCEPTO, MONTOPENDIENTE)"
            + " VALUES ('0402', 2, 'PROV-1', 'OF-4', " + NOW + ", 'ING', 'RET', 30);"
            + "INSERT INTO TPROVIDENCIASJUDICIALES (NUMEROPROVIDENCIA, FHASTA, FPROVIDENCIA) VALUES ('PROV-1', " + NOW + ", DATE '2026-11-30'),"
            + " ('PROV-2', " + NOW + ", DATE '2026-12-04'), ('PROV-3', " + NOW + ", DATE '2026-12-05');"
            + "INSERT INTO TPROVIDENCIASOFICIOS (NUMEROPROVIDENCIA, NUMEROOFICIO, FHASTA, FOFICIO) VALUES ('PROV-1', 'OF-1', " + NOW + ", DATE '2026-12-01'),"
            + " ('PROV-1', 'OF-4', " + NOW + ", DATE '2026-12-07'), ('PROV-2', 'OF-2', " + NOW + ", DATE '2026-12-05'), ('PROV-3', 'OF-3', " + NOW + ", DATE '2026-12-06');"
            + "INSERT INTO TCUENTAPLAZO (CCUENTA, FHASTA, FVENCIMIENTO) VALUES ('0401', " + NOW + ", DATE '2027-06-30');";

    /**
     * Wraps the criteria in a TPROVIDENCIASPRODUCTO table beside the person field, so the person
     * is always 100 and only the transaction code and criteria vary between calls.
     */
    private static String providences(String pTransaction, String pCriteria) {
        return request("subsystem=\"04\" transaction=\"" + pTransaction + "\" version=\"01\"", "<FIELD name=\"CODIGOPERSONA\">100</FIELD>"
                + "<TABLE name=\"TPROVIDENCIASPRODUCTO\" alias=\"TPROVIDENCIASPRODUCTO\">" + pCriteria + "</TABLE>");
    }

    /**
     * Always emits the CCUENTA criterion first, as a null marker when pAccount is null, then one
     * null criterion per extra name; for example criteria("0401", "FDESDE") gives a CCUENTA
     * criterion holding 0401 followed by FDESDE with null="true".
     */
    private static String criteria(String pAccount, String... pNames) {
        StringBuilder text = new StringBuilder("<CRITERION name=\"CCUENTA\"" + (pAccount == null ? " null=\"true\"/>" : ">" + pAccount + "</CRITERION>"));
        for (String name : pNames) {
            text.append("<CRITERION name=\"").append(name).append("\" null=\"true\"/>");
        }
        return text.toString();
    }

    @Test
    void productsBlockedListThePersonsRetentionsNotLiftedAndShowABlockOfFundsAsSuch() throws Exception {
        // Of the four account retention rows, only two belong to person 100 and are not lifted:
        // PROV-1 entered on 0401 and PROV-1 blocked on 0402; PROV-2's LEV row and PROV-3 of person
        // 101 are expected to drop out.
        Detail detail = run(ObtainViewProductBlocked.class, providences("2001", criteria(null, "FDESDE", "NUMEROPROVIDENCIA")), RETENTIONS);
        assertEquals(2, detail.findTableByName("TPROVIDENCIASPRODUCTO").getRecords().size());
        assertEquals("ING", value(detail, "TPROVIDENCIASPRODUCTO", 0, "ACTIONTYPE"));
        // The 0402 row is stored with status BLQ and concept BLO, yet it is expected back with
        // action type BLF and the description of product 04-01-02.
        assertEquals("BLF", value(detail, "TPROVIDENCIASPRODUCTO", 1, "ACTIONTYPE"));
        assertEquals("CORRIENTE", value(detail, "TPROVIDENCIASPRODUCTO", 1, "DPRODUCTO"));
        // The expected FDESDE matches the FCONTABLE of the person row for PROV-1, not the
        // CURRENT_TIMESTAMP stored as FDESDE on the account row.
        assertEquals("2026-12-01", String.valueOf(value(detail, "TPROVIDENCIASPRODUCTO", 1, "FDESDE")));
        // Naming 0401 keeps PROV-3 out even though it also sits on 0401, because that retention
        // belongs to person 101.
        detail = run(ObtainViewProductBlocked.class, providences("2001", criteria("0401", "FDESDE", "NUMEROPROVIDENCIA")), RETENTIONS);
        assertEquals("PROV-1", value(detail, "TPROVIDENCIASPRODUCTO", 0, "NUMEROPROVIDENCIA"));
        assertEquals(1, detail.findTableByName("TPROVIDENCIASPRODUCTO").getRecords().size());
    }

    @Test
    void allProductRetentionListTheEnteredRetentionsOfEachOfficialLetterWithTheirRulingAndMaturity() throws Exception {
        // Only entered rows of person 100 count here: OF-1 on 0401 with 100 pending and OF-4 on
        // 0402 with 30, while the BLQ and LEV rows are left out.
        Detail detail = run(ObtainAllProductRetention.class, providences("2001", criteria(null, "FPROVIDENCIA", "NUMEROPROVIDENCIA", "FOFICIO", "NUMEROOFICIO")), RULINGS);
        assertEquals(2, detail.findTableByName("TPROVIDENCIASPRODUCTO").getRecords().size());
        assertEquals("RTF", value(detail, "TPROVIDENCIASPRODUCTO", 0, "ACTIONTYPE"));
        // FPROVIDENCIA comes from the ruling of PROV-1, and FVENCIMIENTO comes from the term
        // account row of 0401, the account of the first record.
        assertEquals("2026-11-30", String.valueOf(value(detail, "TPROVIDENCIASPRODUCTO", 0, "FPROVIDENCIA")));
        assertEquals("2027-06-30", String.valueOf(value(detail, "TPROVIDENCIASPRODUCTO", 0, "FVENCIMIENTO")));
        assertEquals("OF-4", value(detail, "TPROVIDENCIASPRODUCTO", 1, "NUMEROOFICIO"));
        // Fixing FOFICIO at 2026-12-07 matches only the date of letter OF-4, so one record on 0402
        // remains; this run also uses transaction 6001 instead of 2001.
        String byLetterDate = criteria(null, "FPROVIDENCIA", "NUMEROPROVIDENCIA", "NUMEROOFICIO") + "<CRITERION name=\"FOFICIO\">2026-12-07</CRITERION>";
        detail = run(ObtainAllProductRetention.class, providences("6001", byLetterDate), RULINGS);
        assertEquals(1, detail.findTableByName("TPROVIDENCIASPRODUCTO").getRecords().size());
        assertEquals("0402", value(detail, "TPROVIDENCIASPRODUCTO", 0, "CCUENTA"));
    }
}
