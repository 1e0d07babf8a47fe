/*
 * Tests the card-to-account lookups, the partial reversal and the purchase validation, each run
 * through Jobs.run with a seed. CARD ties PAN 4000 to a checking account 0401 and a savings
 * account 0402. cardRequest builds a transaction 3001 request carrying the PAN, account type, a
 * document and an empty FINANCIERO record. The error tests check the code of the TorravioException
 * that is thrown.
 */
package com.torravio.view.query.Baninter;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.view.Jobs;

import org.junit.jupiter.api.Test;

class BanInterTest {

    /** A card tied to a checking account (product with checks) and a savings account (with passbook). */
    private static final String CARD = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO)"
            + " VALUES ('0401', " + NOW + ", 2, '04', '01', '0001'), ('0402', " + NOW + ", 2, '04', '02', '0002');"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES, LIBRETA)"
            + " VALUES (2, '04', '01', '0001', " + NOW + ", '1', '0'), (2, '04', '02', '0002', " + NOW + ", '0', '1');"
            + "INSERT INTO TTARJETACUENTASVISTA (CPERSONA_COMPANIA, CCUENTA, NUMEROTARJETA, FHASTA) VALUES (2, '0401', '4000', " + NOW + "), (2, '0402', '4000', " + NOW + ");";

    /**
     * String.replace changes the channel only if the text from request contains channel="OFI";
     * otherwise the request keeps the channel it was built with.
     */
    private static String cardRequest(String pChannel, String pPan, String pType) {
        return request("subsystem=\"04\" transaction=\"3001\" version=\"01\"", "<FIELD name=\"PAN\">" + pPan
                + "</FIELD><FIELD name=\"TIPOCUENTA\">" + pType + "</FIELD><FIELD name=\"DOCUMENTO\">123</FIELD>"
                + "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD><FIELD name=\"CUENTA\"/></RECORD></TABLE>")
                .replace("channel=\"OFI\"", "channel=\"" + pChannel + "\"");
    }

    @Test
    void getNumberCardFindsTheAccountOfTheCardByType() throws Exception {
        // Type "AHO" on channel ATM is expected to resolve to 0402, the account whose product has
        // LIBRETA '1'.
        Detail detail = run(GetNumberCard.class, cardRequest("ATM", "4000", "AHO"), CARD);
        assertEquals("0402", detail.findFieldByName("CUENTA").getValue());
        assertEquals("0402", Jobs.value(detail, "FINANCIERO", 0, "CUENTA"));
        // Compared with an int, so the value is expected to be an Integer 1.
        assertEquals(1, detail.findFieldByName("NUMAUTORIZACION").getValue());
        // On ATM the document comes back as "123-1", while the MDN test below keeps it as "123".
        assertEquals("123-1", detail.findFieldByName("DOCUMENTO").getValue());
    }

    @Test
    void readNumberCardTakesTheCheckingAccountAndKeepsTheDocumentOnChannelMdn() throws Exception {
        // Type "04" is expected to resolve to 0401, the account whose product has CHEQUES '1'.
        Detail detail = run(ReadNumberCard.class, cardRequest("MDN", "4000", "04"), CARD);
        assertEquals("0401", detail.findFieldByName("CUENTA").getValue());
        assertEquals("123", detail.findFieldByName("DOCUMENTO").getValue());
    }

    @Test
    void aCardWithoutAccountIsRefused() {
        // PAN 9999 has no TTARJETACUENTASVISTA row, so no account is found.
        TorravioException e = assertThrows(TorravioException.class,
                () -> run(GetNumberCard.class, cardRequest("ATM", "9999", "CTE"), CARD));
        assertEquals("DVI118", e.getCode());
    }

    @Test
    void partialReversalRunsTheOriginalTransactionReversedAndReportsItsAmount() throws Exception {
        // The TUCITRANSACCIONESDIA insert has no column list, so its values must follow the
        // table's column order. STANDIN_COMMANDS registers PurchaseValidation as command 1 of
        // transaction 04/3001/01, which is the transaction recorded for ORIG1.
        String seed = "INSERT INTO TUCITRANSACCIONESDIA VALUES ('ORIG1', '04', '3001', '01', 1, 1, 25.50);"
                + "INSERT INTO STANDIN_COMMANDS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO) VALUES ('04', '3001', '01', 1, '" + PurchaseValidation.class.getName() + "');";
        Detail detail = run(PartialReversedBanInter.class, request("subsystem=\"04\" transaction=\"3005\" version=\"01\"",
                "<FIELD name=\"IDTRANSACCIONORIGINAL\">ORIG1</FIELD>"), seed);
        // The 25.50 recorded for ORIG1 comes back as text.
        assertEquals("25.50", detail.findFieldByName("MONTO").getValue());
        // An id with no TUCITRANSACCIONESDIA row leaves no MONTO field, so findFieldByName returns
        // null.
        Detail untouched = run(PartialReversedBanInter.class, request("", "<FIELD name=\"IDTRANSACCIONORIGINAL\">NONE</FIELD>"), seed);
        assertEquals(null, untouched.findFieldByName("MONTO"));
    }

    @Test
    void purchaseValidationNeedsAnOriginalWithMovementsToReverse() throws Exception {
        // One movement exists for message ORIG1.
        String seed = "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, VALORMONEDACUENTA) VALUES ('ORIG1', 1, '202612', '0401', 10);";
        // No assertion is made; the test passes as long as no exception is thrown for an id with
        // movements.
        run(PurchaseValidation.class, request("", "<FIELD name=\"IDTRANSACCIONORIGINAL\">ORIG1</FIELD>"), seed);
        // An id with no movements fails with FIN001.
        assertEquals("FIN001", assertThrows(TorravioException.class, () -> run(PurchaseValidation.class,
                request("", "<FIELD name=\"IDTRANSACCIONORIGINAL\">OTHER</FIELD>"), seed)).getCode());
        // A request with no IDTRANSACCIONORIGINAL field fails with a different code, DVI120.
        assertEquals("DVI120", assertThrows(TorravioException.class, () -> run(PurchaseValidation.class,
                request("", ""), seed)).getCode());
    }
}
