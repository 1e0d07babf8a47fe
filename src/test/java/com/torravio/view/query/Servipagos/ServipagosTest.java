/*
 * Checks four Servipagos account queries by running each query class against the SEED inserts,
 * then reading single fields of the returned Detail. Every request is for transaction 2001 of
 * subsystem 04 and differs only in its channel and in the fields placed in it by request and
 * account.
 */
package com.torravio.view.query.Servipagos;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class ServipagosTest {

    /** Account 0401 of Ana (600 accounting: 500 cash, 100 local checks) with passbook L-77; 0402 has no holder. */
    private static final String SEED = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA) VALUES ('0401', " + NOW + ", 2, 'USD'),"
            + " ('0402', " + NOW + ", 2, 'USD');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA) VALUES ('0401', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 500.00), ('0401', 2, 'DEPVCL', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 100.00);"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES (100, '0401', " + NOW + ", 2);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, CTIPOIDENTIFICACION, IDENTIFICACION) VALUES (100, " + NOW + ", 'ANA PEREZ', 'CED', '0102030405');"
            + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, DIRECCION) VALUES (100, 1, " + NOW + ", 'AV SOL 12'), (100, 2, " + NOW + ", 'OTRA');"
            + "INSERT INTO TCUENTALIBRETAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMEROLIBRETA, NUMEROLINEA, SALDOLIBRETA) VALUES ('0401', " + NOW + ", 2, 'L-77', 12, 345.60);";

    /**
     * Replaces the channel="OFI" text of the shared builder's output with pChannel, so a call with
     * "OFI" leaves the request unchanged; if that text is absent, the channel stays as built.
     */
    private static String request(String pChannel, String pFields) {
        return com.torravio.view.Jobs.request("subsystem=\"04\" transaction=\"2001\" version=\"01\"", pFields)
                .replace("channel=\"OFI\"", "channel=\"" + pChannel + "\"");
    }

    private static String account(String pAccount) {
        return "<FIELD name=\"CUENTA\">" + pAccount + "</FIELD>";
    }

    @Test
    void documentGivesTheHolderToServipagosChannelsAndTheAccountingBalanceToAll() throws Exception {
        // SALDO-CUENTA sums the two seeded balances of 0401, 500.00 under DEPVEF and 100.00 under
        // DEPVCL, into 600.00, and the seeded identification type CED is expected back as type C.
        Detail detail = run(GetDocumentSP.class, request("SPG", account("0401")), SEED);
        assertEquals("ANA PEREZ", detail.findFieldByName("NOMBRECLIENTE").getValue());
        assertEquals("C", detail.findFieldByName("TIPO-DOC").getValue());
        assertEquals("0102030405", detail.findFieldByName("DOC-CLIENTE").getValue());
        assertEquals("600.00", detail.findFieldByName("SALDO-CUENTA").getValue());
        // On the OFI channel the holder fields are expected to be absent, while the balance is
        // still given.
        detail = run(GetDocumentSP.class, request("OFI", account("0401")), SEED);
        assertNull(detail.findFieldByName("NOMBRECLIENTE"));
        assertEquals("600.00", detail.findFieldByName("SALDO-CUENTA").getValue());
        // 0402 exists but has no balance rows, so its balance reads 0, whereas the unseeded 0409
        // yields no SALDO-CUENTA field at all.
        assertEquals("0", run(GetDocumentSP.class, request("SPG", account("0402")), SEED).findFieldByName("SALDO-CUENTA").getValue());
        assertNull(run(GetDocumentSP.class, request("SPG", account("0409")), SEED).findFieldByName("SALDO-CUENTA"));
    }

    @Test
    void nameAndAddressAreTheHoldersAndItsFirstAddress() throws Exception {
        // The NOMBRECLIENTE of X sent in the request is expected to be replaced by the holder's
        // name, and of addresses 1 and 2 only address 1 is returned.
        Detail detail = run(GetNameAddressSP.class, request("SPG", account("0401") + "<FIELD name=\"NOMBRECLIENTE\">X</FIELD>"), SEED);
        assertEquals("ANA PEREZ", detail.findFieldByName("NOMBRECLIENTE").getValue());
        assertEquals("AV SOL 12", detail.findFieldByName("DIRECCIONCLIENTE").getValue());
        // 0402 has no holder in TCUENTASPERSONA, which gives an empty name and an address field
        // whose value is null.
        detail = run(GetNameAddressSP.class, request("SPG", account("0402")), SEED);
        assertEquals("", detail.findFieldByName("NOMBRECLIENTE").getValue());
        assertNull(detail.findFieldByName("DIRECCIONCLIENTE").getValue());
        // A request without the CUENTA field fails with code DVI099.
        assertEquals("DVI099", assertThrows(TorravioException.class, () -> run(GetNameAddressSP.class, request("SPG", ""), SEED)).getCode());
    }

    @Test
    void lineIsTheLineOfTheAccountsPassbookOfThatNumber() throws Exception {
        Detail detail = run(LineQuerySP.class, request("SPG", account("0401") + "<FIELD name=\"NUMEROLIBRETA\">L-77</FIELD>"), SEED);
        // The expected value is boxed to Integer, so the query has to return an Integer 12 rather
        // than a Long or a decimal.
        assertEquals(12, detail.findFieldByName("NUMEROLINEA").getValue());
        detail = run(LineQuerySP.class, request("SPG", account("0401") + "<FIELD name=\"NUMEROLIBRETA\">L-99</FIELD>"), SEED);
        // An unknown passbook number still yields the NUMEROLINEA field, only with a null value.
        assertNull(detail.findFieldByName("NUMEROLINEA").getValue());
    }

    @Test
    void notebookGivesThePassbookBalance() throws Exception {
        // BigDecimal equality also compares scale, so the passbook balance must come back as
        // 345.60 with two decimals, not 345.6.
        assertEquals(new BigDecimal("345.60"), run(NotebookQuerySP.class, request("SPG", account("0401")), SEED).findFieldByName("SALDO-LIBRETA").getValue());
    }
}
