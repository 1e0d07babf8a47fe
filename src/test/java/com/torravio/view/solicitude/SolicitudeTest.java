package com.torravio.view.solicitude;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;

import org.junit.jupiter.api.Test;

class SolicitudeTest {

    /** A request of transaction 2000 with one record of TSOLICITUD and the given other tables. */
    private static String solicitude(String pFields, String pTables) {
        return request("subsystem=\"04\" transaction=\"2000\" version=\"01\"", "<TABLE name=\"TSOLICITUD\" alias=\"TSOLICITUD\"><RECORD>"
                + pFields + "</RECORD></TABLE>" + pTables);
    }

    private static String field(String pName, String pValue) {
        return "<FIELD name=\"" + pName + "\">" + pValue + "</FIELD>";
    }

    private static void assertError(String pCode, Class<?> pJob, String pRequest, String pSeed) {
        assertEquals(pCode, assertThrows(TorravioException.class, () -> run(pJob, pRequest, pSeed)).getCode());
    }

    @Test
    void anAccountTakesOneCurrentSolicitude() throws Exception {
        String seed = "INSERT INTO TSOLICITUD (CSOLICITUD, FHASTA, CSUBSISTEMA, CCUENTA) VALUES (1, " + NOW + ", '04', '0401'),"
                + " (2, TIMESTAMP '2026-01-01 00:00:00', '04', '0402');";
        assertError("DVI256", UniqueSolicitudeControl.class, solicitude(field("CCUENTA", "0401"), ""), seed);
        run(UniqueSolicitudeControl.class, solicitude(field("CCUENTA", "0402"), ""), seed);
    }

    /** CTS product 0020, plain product 0002; employer 200 holds accounts 0401 (USD) and 0402 (PEN); 100 is on 0401, 101 on both. */
    private static final String CTS = "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, COMPENSACIONSERVICIO)"
            + " VALUES (2, '04', '02', '0020', " + NOW + ", '1'), (2, '04', '02', '0002', " + NOW + ", NULL);"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA) VALUES ('0401', " + NOW + ", 2, 'USD'), ('0402', " + NOW + ", 2, 'PEN');"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (200, '0401', " + NOW + ", 2, 'EMP'),"
            + " (200, '0402', " + NOW + ", 2, 'EMP'), (100, '0401', " + NOW + ", 2, 'TIT'), (101, '0401', " + NOW + ", 2, 'TIT'), (101, '0402', " + NOW + ", 2, 'TIT');";

    private static String cts(String pProduct, String pCurrency, String pClient) {
        return solicitude(field("CSUBSISTEMA", "04") + field("CGRUPOPRODUCTO", "02") + field("CPRODUCTO", pProduct) + field("CMONEDA", pCurrency)
                + field("CPERSONA_CLIENTE", pClient), "<TABLE name=\"TSOLICITUDPERSONAS\" alias=\"TSOLICITUDPERSONAS\"><RECORD number=\"1\">"
                + field("CPERSONA", "200") + "</RECORD></TABLE>");
    }

    @Test
    void aCtsAccountIsOnePerEmployerAndCurrency() throws Exception {
        assertError("DPL091", ValidateSolicitudeCTS.class, cts("0020", "USD", "100"), CTS);
        assertError("DPL091", ValidateSolicitudeCTS.class, cts("0020", "PEN", "101"), CTS);
        run(ValidateSolicitudeCTS.class, cts("0020", "PEN", "100"), CTS);
        run(ValidateSolicitudeCTS.class, cts("0002", "USD", "100"), CTS);
    }
}
