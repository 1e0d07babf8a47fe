/*
 * Tests two checkbook jobs against seeded company parameters and books. One job measures how much
 * of each delivered book has been used and refuses a new request while another is pending; the
 * other stores a PIN in a company parameter. Each test hands a job class, a request and seed SQL
 * to Jobs.run, then reads the returned Detail or queries the tables.
 */
package com.torravio.view.maintenance.austro.checkbook;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class CheckbookAustroTest {

    /**
     * Seeds company 2 with the parameter PORCENTAJE_CHEQUERA at 80 and MASTERKEY holding the text
     * OLD. Account 0401 gets two books, each in status ENT: book 1 covers cheques 1 to 50 and book
     * 2 covers 51 to 100. Cheque 1 of book 1 is already recorded.
     */
    private static final String BOOKS = "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO, VALORTEXTO)"
            + " VALUES (2, 'PORCENTAJE_CHEQUERA', " + NOW + ", 80, NULL), (2, 'MASTERKEY', " + NOW + ", NULL, 'OLD');"
            + "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, PRIMERCHEQUE, ULTIMOCHEQUE, CESTATUSCHEQUERA)"
            + " VALUES ('0401', " + NOW + ", 2, 1, 1, 50, 'ENT'), ('0401', " + NOW + ", 2, 2, 51, 100, 'ENT');"
            + "INSERT INTO TCUENTACHEQUES (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMEROCHEQUE, SCHEQUERA) VALUES ('0401', " + NOW + ", 2, 1, 1);";

    @Test
    void aCheckbookRequestIsRefusedWhileOneIsPendingAndGivesTheLeastUseOfTheDeliveredOnes() throws Exception {
        // The added cheques 51 and 52 give book 2 two recorded cheques against the single one in
        // book 1.
        Detail detail = run(RestrictionSolicitCheckbook.class, request("", "<FIELD name=\"NROCUENTA\">0401</FIELD>"), BOOKS
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMEROCHEQUE, SCHEQUERA) VALUES ('0401', " + NOW + ", 2, 51, 2), ('0401', " + NOW + ", 2, 52, 2);");
        // Book 1 has 1 of its 50 cheques paid (2 %), book 2 has 2 (4 %): the least used is 2 %.
        assertEquals(new BigDecimal("2.00"), detail.findFieldByName("_MINIMOPORCENTAJEUSADO_").getValue());
        // The expected sequence is 2, which is book 2, not the least used book 1.
        assertEquals(2, detail.findFieldByName("_SECUENCIACHEQUERA_").getValue());
        // The replace only matches the row that ends at cheque 100, so book 2 moves from ENT to
        // SOL and the request must fail with DVI999.
        assertEquals("DVI999", assertThrows(TorravioException.class, () -> run(RestrictionSolicitCheckbook.class,
                request("", "<FIELD name=\"NROCUENTA\">0401</FIELD>"), BOOKS.replace("100, 'ENT')", "100, 'SOL')"))).getCode());
    }

    @Test
    void savingAPinKeepsItProtectedInTheCompanyParameter() throws Exception {
        run(SavePinCheckbook.class, request("", "<FIELD name=\"PARAMETRO\">MASTERKEY</FIELD><FIELD name=\"CADENA\">1234</FIELD>"), BOOKS);
        // The test never decodes the stored MASTERKEY text; it checks only that the text is not
        // the plain PIN and that it has a fixed length of 12.
        String kept = (String) rows("SELECT VALORTEXTO FROM TCOMPANIAPARAMETROSSISTEMA WHERE CPARAMETROSISTEMA = 'MASTERKEY'").get(0);
        assertNotEquals("1234", kept);
        assertEquals(12, kept.length());
    }
}
