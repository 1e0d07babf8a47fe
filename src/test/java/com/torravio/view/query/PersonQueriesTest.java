/*
 * Runs person-related queries, each against its own seed, and checks their results. They cover
 * bulletin checks on the persons of an account request, the correspondence addresses of an
 * account, whether an account is held jointly, the items a person is charged for, and a filtered
 * list of clients. Helpers build each request and seed and return the Detail or one field of it,
 * so each test only varies the inputs that decide its case.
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

/** Checks on the persons of a request for an account. */
class PersonQueriesTest {

    private static final String HEADER = "subsystem=\"04\" transaction=\"2001\" version=\"01\"";

    /**
     * Builds a request with one TSOLICITUD record carrying pGroup as product group and two persons
     * identified as 0909 and 0102, the identifications the bulletin seed lists.
     */
    private static String solicitude(String pGroup) {
        return request(HEADER, "<TABLE name=\"TSOLICITUD\" alias=\"S\"><RECORD><FIELD name=\"CGRUPOPRODUCTO\">" + pGroup + "</FIELD></RECORD>"
                + "</TABLE><TABLE name=\"TSOLICITUDPERSONAS\" alias=\"P\"><RECORD><FIELD name=\"TPERSONA+IDENTIFICACION\">0909</FIELD></RECORD>"
                + "<RECORD><FIELD name=\"TPERSONA+IDENTIFICACION\">0102</FIELD></RECORD></TABLE>");
    }

    @Test
    void accountOfGroup1IsRefusedToAPersonOnTheBulletin() throws Exception {
        String seed = "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FHASTA, FPROCESO) VALUES ('0102', 'INHBLT', " + NOW
                + ", DATE '2026-01-01'), ('0909', 'INHBLT', TIMESTAMP '2026-02-01 00:00:00', DATE '2025-01-01');";
        // Person 0102 is on the INHBLT list with FHASTA NOW, and with group 1 that refuses the
        // request with this code.
        TorravioException error = assertThrows(TorravioException.class, () -> run(ObtainBoletinadosCliente.class, solicitude("1"), seed));
        assertEquals("DVI282", error.getCode());
        // The same persons pass for group 2.
        run(ObtainBoletinadosCliente.class, solicitude("2"), seed);
        // With 0102 off the list only 0909 remains, whose row has an FHASTA other than NOW, and no
        // error is expected.
        run(ObtainBoletinadosCliente.class, solicitude("1"), seed.replace("'0102'", "'0103'"));
    }

    @Test
    void correspondenceAddressesOfAnAccountComeWithTheirTypes() throws Exception {
        String seed = "INSERT INTO TTIPOSCORRESPONDENCIA (CTIPOCORRESPONDENCIA, DESCRIPCION) VALUES ('EST', 'ESTADO DE CUENTA'), ('AVI', 'AVISOS');"
                + "INSERT INTO TTIPOSDIRECCION (CTIPODIRECCION, DESCRIPCION) VALUES ('DO', 'DOMICILIO'), ('TR', 'TRABAJO');"
                + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION, INMUEBLE, NUMERO) VALUES"
                + " (7, 1, " + NOW + ", 'DO', 'AV LARCO', 'JR UNO', '123'), (7, 2, " + NOW + ", 'TR', 'AV ARAMBURU', NULL, '45'),"
                + " (7, 2, TIMESTAMP '2026-01-01 00:00:00', 'TR', 'AV VIEJA', NULL, '1');"
                + "INSERT INTO TCUENTASPERSONADIRECCIONES (CCUENTA, CPERSONA, NUMERODIRECCION, CTIPOCORRESPONDENCIA, FHASTA) VALUES"
                + " ('0401', 7, 1, 'EST', " + NOW + "), ('0401', 7, 2, 'AVI', " + NOW + "), ('0402', 7, 1, 'EST', " + NOW + ");";
        Detail detail = run(QueryAddressPersonAccount.class, request(HEADER, "<FIELD name=\"CCUENTA\">0401</FIELD>"
                + "<TABLE name=\"TCUENTASPERSONADIRECCIONES\" alias=\"E-CUENPERDIRECCION\"/>"), seed);
        // Account 0401 has two links, to addresses 1 and 2 of person 7; the link of 0402 and the
        // second, older version of address 2 add no record.
        assertEquals(2, detail.findTableByAlias("E-CUENPERDIRECCION").getRecords().size());
        assertEquals("DOMICILIO", value(detail, "TCUENTASPERSONADIRECCIONES", 0, "DESCRIPDIREC"));
        // The street comes from the NOW version of address 2, not from AV VIEJA, and NUMDIRECCION
        // is compared with the int 2 boxed as an Integer.
        assertEquals("AV ARAMBURU", value(detail, "TCUENTASPERSONADIRECCIONES", 1, "CALLEPRINCIPAL"));
        assertEquals(2, value(detail, "TCUENTASPERSONADIRECCIONES", 1, "NUMDIRECCION"));
    }

    private static Object ownership(String pAccount) throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CSOLICITUD) VALUES ('0401', " + NOW + ", 2, '04', 10),"
                + " ('0402', " + NOW + ", 2, '04', 11);"
                + "INSERT INTO TSOLICITUD (CSOLICITUD, FHASTA, CSUBSISTEMA) VALUES (10, " + NOW + ", '04'), (11, " + NOW + ", '04');"
                + "INSERT INTO TSOLICITUDPERSONAS (CSOLICITUD, CPERSONA, FHASTA, TITULARIDAD) VALUES (10, 1, " + NOW + ", 'I'), (10, 2, " + NOW
                + ", 'Y'), (11, 3, " + NOW + ", 'I');";
        Detail detail = run(ObtainOwnership.class, request(HEADER, "<FIELD name=\"NROCUENTA\">" + pAccount + "</FIELD>"
                + "<FIELD name=\"F2Titularidad\"/><TABLE name=\"TCUENTACONDICIONESGIRO\" alias=\"G\">"
                + "<CRITERION name=\"CCUENTA\">" + pAccount + "</CRITERION></TABLE>"), seed);
        return detail.findFieldByName("F2Titularidad").getValue();
    }

    @Test
    void jointOwnershipIsMarkedWhenAPersonOfTheAccountsRequestHoldsItJointly() throws Exception {
        // Only request 10 has a Y holder, so 0401 gives 1 and 0402 gives 0.
        assertEquals(1, ownership("0401"));
        assertEquals(0, ownership("0402"));
    }

    /**
     * Seeds items 1 and 2 of transaction 6039 for person 7 and item 1 for person 8, mapped to
     * concepts ND1 COMISION and ND2 PORTES; pCriteria is appended after the CPERSONA_COMPANIA
     * criterion of 7.
     */
    private static Detail clientItems(String pCriteria) throws Exception {
        String seed = "INSERT INTO TRUBROSTRANSACCIONPERSONA (CPERSONA, CSUBSISTEMA, CTRANSACCION, RUBRO, FHASTA) VALUES (7, '04', '6039', 1, " + NOW
                + "), (7, '04', '6039', 2, " + NOW + "), (8, '04', '6039', 1, " + NOW + ");"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CCONCEPTO) VALUES"
                + " ('04', '6039', '01', 1, 'ND1'), ('04', '6039', '01', 2, 'ND2');"
                + "INSERT INTO TCONCEPTOS (CCONCEPTO, CIDIOMA, FHASTA, DESCRIPCION) VALUES ('ND1', 'ES', " + NOW + ", 'COMISION'),"
                + " ('ND2', 'ES', " + NOW + ", 'PORTES');";
        return run(ObtainClientItem.class, request(HEADER, "<TABLE name=\"TTRANSACCIONRUBROSDEFINICION\" alias=\"T\">"
                + "<CRITERION name=\"CPERSONA_COMPANIA\">7</CRITERION>" + pCriteria + "</TABLE>"), seed);
    }

    @Test
    void clientItemsAreTheConceptsOfTheItemsAPersonIsChargedFor() throws Exception {
        Detail detail = clientItems("");
        // Two records fit person 7's two items; person 8 has only item 1.
        assertEquals(2, detail.findTableByName("TTRANSACCIONRUBROSDEFINICION").getRecords().size());
        assertEquals("COMISION", value(detail, "TTRANSACCIONRUBROSDEFINICION", 0, "TCONCEPTOS+DESCRIPCION"));
        // POR% keeps only the description PORTES, which belongs to ND2.
        detail = clientItems("<CRITERION name=\"DESCRIPCION\">POR%</CRITERION>");
        assertEquals(1, detail.findTableByName("TTRANSACCIONRUBROSDEFINICION").getRecords().size());
        assertEquals("ND2", value(detail, "TTRANSACCIONRUBROSDEFINICION", 0, "CCONCEPTO"));
    }

    /**
     * Seeds persons 7 and 9 under officer OF1 and person 8 under OF2; 7 has two
     * accumulated-movement rows, 8 has one and 9 has none.
     */
    private static Detail clients(String pOfficer, String pOrder) throws Exception {
        String seed = "INSERT INTO TTIPOSIDENTIFICACION (CTIPOIDENTIFICACION, FHASTA, DESCRIPCION) VALUES ('CED', " + NOW + ", 'CEDULA'), ('RUC', " + NOW + ", 'RUC');"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, CTIPOIDENTIFICACION, IDENTIFICACION, CUSUARIO_OFICIALPERSONA) VALUES"
                + " (7, " + NOW + ", 'TORRES ANA', 'CED', '0102', 'OF1'), (8, " + NOW + ", 'DIAZ LUIS', 'RUC', '0203001', 'OF2'),"
                + " (9, " + NOW + ", 'PAZ EVA', 'CED', '0304', 'OF1');"
                + "INSERT INTO TPERSONAACUMULADOMOVIMIENTOS (CPERSONA, FCALCULODESDE, CSUBSISTEMA_TRANSACCION, CTRANSACCION, CMONEDA, MONTOMOVIMIENTOS)"
                + " VALUES (7, DATE '2026-12-01', '04', '6039', 'USD', 100.00), (7, DATE '2026-11-01', '04', '6039', 'USD', 50.00),"
                + " (8, DATE '2026-12-01', '04', '6039', 'USD', 10.00);";
        StringBuilder fields = new StringBuilder();
        for (String name : new String[] {"F2Tuc", "F2tipoDocumento", "F2NumeroDocumento", "F2Cliente", "F1AhnoDesde", "F1AhnoHasta",
            "F1MesDesde", "F1MesHasta"}) {
            // Eight filter fields are sent null; the officer field is null too when pOfficer is
            // null, and ordenCliente takes pOrder.
            fields.append("<FIELD name=\"").append(name).append("\" null=\"true\"/>");
        }
        fields.append("<FIELD name=\"F2Funcionario\"").append(pOfficer == null ? " null=\"true\"/>" : ">" + pOfficer + "</FIELD>");
        fields.append("<FIELD name=\"ordenCliente\">").append(pOrder).append("</FIELD>");
        return run(ObtainClientList.class, request(HEADER, fields + "<TABLE name=\"TPERSONA\" alias=\"P\"/>"), seed);
    }

    @Test
    void clientListHasThePersonsWithAccumulatedMovementsByNameOrOfficer() throws Exception {
        Detail detail = clients(null, "1");
        // Persons 7 and 8 come back once each, even though 7 has two movement rows; 9, which has
        // none, is left out.
        assertEquals(2, detail.findTableByName("TPERSONA").getRecords().size());
        // DIAZ LUIS ahead of TORRES ANA fits an order by name for ordenCliente 1, and the
        // identification type CED comes back as its description CEDULA.
        assertEquals("DIAZ LUIS", value(detail, "TPERSONA", 0, "NOMBRELEGAL"));
        assertEquals("CEDULA", value(detail, "TPERSONA", 1, "CTIPOIDENTIFICACION"));
        detail = clients("of1", "0");
        // Lower-case of1 still selects OF1's persons 7 and 9, and 9 drops out because it has no
        // movements.
        assertEquals(1, detail.findTableByName("TPERSONA").getRecords().size());
        assertEquals(7, value(detail, "TPERSONA", 0, "CPERSONA"));
    }
}
