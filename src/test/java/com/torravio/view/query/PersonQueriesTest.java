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

    private static String solicitude(String pGroup) {
        return request(HEADER, "<TABLE name=\"TSOLICITUD\" alias=\"S\"><RECORD><FIELD name=\"CGRUPOPRODUCTO\">" + pGroup + "</FIELD></RECORD>"
                + "</TABLE><TABLE name=\"TSOLICITUDPERSONAS\" alias=\"P\"><RECORD><FIELD name=\"TPERSONA+IDENTIFICACION\">0909</FIELD></RECORD>"
                + "<RECORD><FIELD name=\"TPERSONA+IDENTIFICACION\">0102</FIELD></RECORD></TABLE>");
    }

    @Test
    void accountOfGroup1IsRefusedToAPersonOnTheBulletin() throws Exception {
        String seed = "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FHASTA, FPROCESO) VALUES ('0102', 'INHBLT', " + NOW
                + ", DATE '2026-01-01'), ('0909', 'INHBLT', TIMESTAMP '2026-02-01 00:00:00', DATE '2025-01-01');";
        TorravioException error = assertThrows(TorravioException.class, () -> run(ObtainBoletinadosCliente.class, solicitude("1"), seed));
        assertEquals("DVI282", error.getCode());
        run(ObtainBoletinadosCliente.class, solicitude("2"), seed);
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
        assertEquals(2, detail.findTableByAlias("E-CUENPERDIRECCION").getRecords().size());
        assertEquals("DOMICILIO", value(detail, "TCUENTASPERSONADIRECCIONES", 0, "DESCRIPDIREC"));
        assertEquals("AV ARAMBURU", value(detail, "TCUENTASPERSONADIRECCIONES", 1, "CALLEPRINCIPAL"));
        assertEquals(2, value(detail, "TCUENTASPERSONADIRECCIONES", 1, "NUMDIRECCION"));
    }
}
