package com.torravio.view.solicitude;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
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

    /** PRI is principal, APD not; product 0002 needs authorization and documents 1 and 2 of NAT, 0003 neither; 100 has both documents, 101 only a current 1. */
    private static final String DOCS = "INSERT INTO TRELACIONPRODUCTOSID (CRELACIONPRODUCTO, ESPRINCIPAL) VALUES ('PRI', '1'), ('APD', '0');"
            + "INSERT INTO TREQUERIDONATURALES (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, REQUIEREAUTORIZACION)"
            + " VALUES (2, '04', '02', '0002', " + NOW + ", '1'), (2, '04', '02', '0003', " + NOW + ", NULL);"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'CONDOPINFINCOMPLETA', " + NOW + ", 'INC');"
            + "INSERT INTO TDOCUMENTOSREQUERIDOS (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, FHASTA)"
            + " VALUES (2, '04', '02', '0002', 'NAT', 1, " + NOW + "), (2, '04', '02', '0002', 'NAT', 2, " + NOW + "), (2, '04', '02', '0003', 'NAT', 2, " + NOW + ");"
            + "INSERT INTO TPERSONADOCUMENTOS (CPERSONA, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, FHASTA) VALUES (100, 'NAT', 1, " + NOW + "),"
            + " (100, 'NAT', 2, " + NOW + "), (101, 'NAT', 1, " + NOW + "), (101, 'NAT', 2, TIMESTAMP '2026-01-01 00:00:00');"
            + "INSERT INTO TTIPOSDOCUMENTOPERSONA (CIDIOMA, CTIPOPERSONA, CTIPODOCUMENTOPERSONA, FHASTA, DESCRIPCION) VALUES ('ES', 'NAT', 2, " + NOW + ", 'RUC');";

    private static String person(String pPerson, String pRelation) {
        return "<RECORD>" + field("CPERSONA", pPerson) + field("CRELACIONPRODUCTO", pRelation) + field("TPERSONA+CTIPOPERSONA", "NAT") + "</RECORD>";
    }

    /** Person 100 as PRI and person 101 in the given relation, on the given product. */
    private static String docs(String pProduct, String pRelation) {
        return solicitude(field("CSUBSISTEMA", "04") + field("CGRUPOPRODUCTO", "02") + field("CPRODUCTO", pProduct) + "<FIELD name=\"CCONDICIONOPERATIVA\" null=\"true\"/>",
                "<TABLE name=\"TSOLICITUDPERSONAS\" alias=\"TSOLICITUDPERSONAS\">" + person("100", "PRI") + person("101", pRelation) + "</TABLE>");
    }

    @Test
    void principalPersonsHaveTheProductsDocumentsOrTheRequestAnOperatingCondition() throws Exception {
        assertEquals(null, value(run(ValidatePersonDocuments.class, docs("0002", "APD"), DOCS), "TSOLICITUD", 0, "CCONDICIONOPERATIVA"));
        assertEquals("EL TITULAR PRINCIPAL NO TIENE DOCUMENTOS REQUERIDOS PARA EL PRODUCTO: RUC",
                assertThrows(TorravioException.class, () -> run(ValidatePersonDocuments.class, docs("0002", "PRI"), DOCS)).getMessage());
        assertEquals("INC", value(run(ValidatePersonDocuments.class, docs("0003", "PRI"), DOCS), "TSOLICITUD", 0, "CCONDICIONOPERATIVA"));
    }
}
