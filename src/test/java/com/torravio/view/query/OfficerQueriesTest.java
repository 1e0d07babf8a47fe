/*
 * Runs two officer queries against one seeded company of four officers and checks which officers
 * come back. ObtainOfficial lists the officers who hold products of a group, narrowed by product
 * and alias criteria. QueryProductOfficers, reached through replacement, looks for an officer who
 * can take over another officer's products. Every run is given the OFFICERS seed, so the product
 * sets and security levels noted on it decide each expected count.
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

/** The account officers of products. */
class OfficerQueriesTest {

    /**
     * The same subsystem, transaction and version attributes go into every request built in this
     * class.
     */
    private static final String HEADER = "subsystem=\"04\" transaction=\"2001\" version=\"01\"";

    /** OF1, OF2 and OF4 have products 0001 and 0002 of group 01, OF3 only 0001; OF4 has the lowest security level. */
    private static final String OFFICERS = "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, ALIAS, CPERSONA) VALUES ('OF1', " + NOW + ", 'ANA OFICIAL', 101),"
            + " ('OF2', " + NOW + ", 'LUIS OFICIAL', 102), ('OF3', " + NOW + ", 'EVA OFICIAL', 103), ('OF4', " + NOW + ", 'JUAN OFICIAL', 104);"
            + "INSERT INTO TOFICIALESCUENTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, CUSUARIO, FHASTA) VALUES"
            + " (2, '04', '01', '0001', '1', 'OF1', " + NOW + "), (2, '04', '01', '0002', '1', 'OF1', " + NOW + "),"
            + " (2, '04', '01', '0001', '1', 'OF2', " + NOW + "), (2, '04', '01', '0002', '1', 'OF2', " + NOW + "),"
            + " (2, '04', '01', '0001', '1', 'OF3', " + NOW + "), (2, '04', '02', '0005', '1', 'OF4', " + NOW + "),"
            + " (2, '04', '01', '0001', '1', 'OF4', " + NOW + "), (2, '04', '01', '0002', '1', 'OF4', " + NOW + ");"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (101, " + NOW + ", 'ANA'), (102, " + NOW + ", 'LUIS'),"
            + " (103, " + NOW + ", 'EVA'), (104, " + NOW + ", 'JUAN');"
            + "INSERT INTO TSUCURSALES (CSUCURSAL, CPERSONA_COMPANIA, FHASTA, NOMBRE) VALUES (1, 2, " + NOW + ", 'MATRIZ');"
            + "INSERT INTO TCOMPANIAUSUARIOS (CUSUARIO, CPERSONA_COMPANIA, FHASTA, NIVELSEGURIDAD, CSUCURSAL, COFICINA) VALUES"
            + " ('OF1', 2, " + NOW + ", 5, 1, 1), ('OF2', 2, " + NOW + ", 5, 1, 1), ('OF3', 2, " + NOW + ", 9, 1, 1), ('OF4', 2, " + NOW + ", 3, 1, 1);";

    @Test
    void officersOfAGroupAreFilteredByProductAndAlias() throws Exception {
        // Shared opening of the table element: each run appends its own product criteria and the
        // closing tag, and the third run rewrites the group criterion in it.
        String table = "<TABLE name=\"TOFICIALESCUENTA\" alias=\"O\"><CRITERION name=\"CSUBSISTEMA\">04</CRITERION>"
                + "<CRITERION name=\"CGRUPOPRODUCTO\">= '01'</CRITERION>";
        Detail detail = run(ObtainOfficial.class, request(HEADER, table + "<CRITERION name=\"CPRODUCTO\" null=\"true\"/></TABLE>"), OFFICERS);
        // Group 01 holds seven officer rows (two each for OF1, OF2 and OF4, one for OF3), yet four
        // records are expected, one per officer; index 2 being EVA OFICIAL fits the order OF1 to
        // OF4.
        assertEquals(4, detail.findTableByName("TOFICIALESCUENTA").getRecords().size());
        assertEquals("EVA OFICIAL", value(detail, "TOFICIALESCUENTA", 2, "TUSUARIOS+ALIAS"));
        detail = run(ObtainOfficial.class, request(HEADER, table + "<CRITERION name=\"CPRODUCTO\">= '0002'</CRITERION>"
                + "<CRITERION name=\"TUSUARIOS+ALIAS\">LUIS</CRITERION></TABLE>"), OFFICERS);
        // Only OF1, OF2 and OF4 hold product 0002, and of them only OF2's alias contains LUIS.
        assertEquals(1, detail.findTableByName("TOFICIALESCUENTA").getRecords().size());
        assertEquals("OF2", value(detail, "TOFICIALESCUENTA", 0, "CUSUARIO"));
        // A group code alone is compared as equal.
        detail = run(ObtainOfficial.class, request(HEADER, table.replace("= '01'", "02") + "<CRITERION name=\"CPRODUCTO\" null=\"true\"/></TABLE>"), OFFICERS);
        // Group 02 has a single row, OF4's product 0005.
        assertEquals(1, detail.findTableByName("TOFICIALESCUENTA").getRecords().size());
        assertEquals("OF4", value(detail, "TOFICIALESCUENTA", 0, "CUSUARIO"));
    }

    /**
     * Asks for replacements of pOfficer within branch 1 and office 1, which every officer is given
     * in TCOMPANIAUSUARIOS; CUSUARIO and NOMBRELEGAL are sent as null, and the test later reads
     * NOMBRELEGAL from the answer.
     */
    private static Detail replacement(String pOfficer) throws Exception {
        return run(QueryProductOfficers.class, request(HEADER, "<TABLE name=\"TOFICIALESCUENTA\" alias=\"O\">"
                + "<CRITERION name=\"CSUCURSAL\">1</CRITERION><CRITERION name=\"COFICINA\">1</CRITERION><CRITERION name=\"COFICIALORIGEN\">"
                + pOfficer + "</CRITERION><CRITERION name=\"CUSUARIO\" null=\"true\"/><CRITERION name=\"NOMBRELEGAL\" null=\"true\"/></TABLE>"), OFFICERS);
    }

    @Test
    void replacementOfficerHasAllTheProductsAndNoLowerSecurityLevel() throws Exception {
        Detail detail = replacement("OF1");
        // OF1 holds 0001 and 0002 at level 5. OF3 lacks 0002 and OF4 sits at level 3, which leaves
        // OF2, whose person 102 is LUIS.
        assertEquals(1, detail.findTableByName("TOFICIALESCUENTA").getRecords().size());
        assertEquals("LUIS", value(detail, "TOFICIALESCUENTA", 0, "NOMBRELEGAL"));
        // OF3 holds only 0001 but at level 9, and every other holder of 0001 is at level 5 or 3,
        // so no candidate remains and the query is expected to raise this code.
        assertEquals("PER076", assertThrows(TorravioException.class, () -> replacement("OF3")).getCode());
    }
}
