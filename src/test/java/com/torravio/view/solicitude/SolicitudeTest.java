/*
 * Checks the solicitude jobs of transaction 2000 and the view approval job of 2001. Each test
 * seeds rows from an SQL constant, builds a request whose single TSOLICITUD record and extra
 * tables come from the helpers, runs one job and checks the returned Detail, the rows written, or
 * the code or text of the TorravioException raised. A run with no assertion around it passes
 * simply by not throwing, while assertError demands one exact error code.
 */
package com.torravio.view.solicitude;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class SolicitudeTest {

    /** A request of transaction 2000 with one record of TSOLICITUD and the given other tables. */
    private static String solicitude(String pFields, String pTables) {
        // The TSOLICITUD table always holds exactly one record, so a job reading its record 0 sees
        // pFields; pTables is appended as is, and an empty string adds no tables.
        return request("subsystem=\"04\" transaction=\"2000\" version=\"01\"", "<TABLE name=\"TSOLICITUD\" alias=\"TSOLICITUD\"><RECORD>"
                + pFields + "</RECORD></TABLE>" + pTables);
    }

    private static String field(String pName, String pValue) {
        return "<FIELD name=\"" + pName + "\">" + pValue + "</FIELD>";
    }

    /**
     * Passes only when the job throws a TorravioException with exactly that code; any other
     * exception, or none, fails the test.
     */
    private static void assertError(String pCode, Class<?> pJob, String pRequest, String pSeed) {
        assertEquals(pCode, assertThrows(TorravioException.class, () -> run(pJob, pRequest, pSeed)).getCode());
    }

    @Test
    void anAccountTakesOneCurrentSolicitude() throws Exception {
        // Request 1 on account 0401 is current (FHASTA NOW) while request 2 on 0402 is dated
        // 2026-01-01, so only 0401 counts as taken.
        String seed = "INSERT INTO TSOLICITUD (CSOLICITUD, FHASTA, CSUBSISTEMA, CCUENTA) VALUES (1, " + NOW + ", '04', '0401'),"
                + " (2, TIMESTAMP '2026-01-01 00:00:00', '04', '0402');";
        assertEquals("NO SE PUEDE CREAR DOS SOLICITUDES CON LA MISMA CUENTA: 0401", assertThrows(TorravioException.class,
                () -> run(UniqueSolicitudeControl.class, solicitude(field("CCUENTA", "0401"), ""), seed)).getText());
        // Account 0402 passes because its stored request is not current.
        run(UniqueSolicitudeControl.class, solicitude(field("CCUENTA", "0402"), ""), seed);
    }

    /** CTS product 0020, plain product 0002; employer 200 holds accounts 0401 (USD) and 0402 (PEN); 100 is on 0401, 101 on both. */
    private static final String CTS = "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, COMPENSACIONSERVICIO)"
            + " VALUES (2, '04', '02', '0020', " + NOW + ", '1'), (2, '04', '02', '0002', " + NOW + ", NULL);"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA) VALUES ('0401', " + NOW + ", 2, 'USD'), ('0402', " + NOW + ", 2, 'PEN');"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (200, '0401', " + NOW + ", 2, 'EMP'),"
            + " (200, '0402', " + NOW + ", 2, 'EMP'), (100, '0401', " + NOW + ", 2, 'TIT'), (101, '0401', " + NOW + ", 2, 'TIT'), (101, '0402', " + NOW + ", 2, 'TIT');";

    /**
     * Builds a request on product pProduct in pCurrency for client pClient, with employer 200 as
     * the sole person in TSOLICITUDPERSONAS.
     */
    private static String cts(String pProduct, String pCurrency, String pClient) {
        return solicitude(field("CSUBSISTEMA", "04") + field("CGRUPOPRODUCTO", "02") + field("CPRODUCTO", pProduct) + field("CMONEDA", pCurrency)
                + field("CPERSONA_CLIENTE", pClient), "<TABLE name=\"TSOLICITUDPERSONAS\" alias=\"TSOLICITUDPERSONAS\"><RECORD number=\"1\">"
                + field("CPERSONA", "200") + "</RECORD></TABLE>");
    }

    @Test
    void aCtsAccountIsOnePerEmployerAndCurrency() throws Exception {
        // Client 100 already holds USD account 0401 with employer 200, so another CTS in USD fails
        // with DPL091.
        assertError("DPL091", ValidateSolicitudeCTS.class, cts("0020", "USD", "100"), CTS);
        // Client 101 holds PEN account 0402 with the same employer, so PEN fails too.
        assertError("DPL091", ValidateSolicitudeCTS.class, cts("0020", "PEN", "101"), CTS);
        // Client 100 has no PEN account with employer 200, so this passes.
        run(ValidateSolicitudeCTS.class, cts("0020", "PEN", "100"), CTS);
        // Product 0002 has no COMPENSACIONSERVICIO flag and passes where 0020 would fail.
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

    /**
     * One natural (NAT) person record with the given relation; the person type travels in the
     * field named TPERSONA+CTIPOPERSONA.
     */
    private static String person(String pPerson, String pRelation) {
        return "<RECORD>" + field("CPERSONA", pPerson) + field("CRELACIONPRODUCTO", pRelation) + field("TPERSONA+CTIPOPERSONA", "NAT") + "</RECORD>";
    }

    /** Person 100 as PRI and person 101 in the given relation, on the given product. */
    private static String docs(String pProduct, String pRelation) {
        // CCONDICIONOPERATIVA is sent as a null field so a test can see whether the job fills it.
        return solicitude(field("CSUBSISTEMA", "04") + field("CGRUPOPRODUCTO", "02") + field("CPRODUCTO", pProduct) + "<FIELD name=\"CCONDICIONOPERATIVA\" null=\"true\"/>",
                "<TABLE name=\"TSOLICITUDPERSONAS\" alias=\"TSOLICITUDPERSONAS\">" + person("100", "PRI") + person("101", pRelation) + "</TABLE>");
    }

    @Test
    void principalPersonsHaveTheProductsDocumentsOrTheRequestAnOperatingCondition() throws Exception {
        // Principal 100 has both documents and 101 as APD is not principal, so nothing is missing
        // and the condition stays null.
        assertEquals(null, value(run(ValidatePersonDocuments.class, docs("0002", "APD"), DOCS), "TSOLICITUD", 0, "CCONDICIONOPERATIVA"));
        // As PRI, 101 is checked too; its document 2 is not current, so the missing type is named
        // by its description RUC.
        assertEquals("EL TITULAR PRINCIPAL NO TIENE DOCUMENTOS REQUERIDOS PARA EL PRODUCTO: RUC",
                assertThrows(TorravioException.class, () -> run(ValidatePersonDocuments.class, docs("0002", "PRI"), DOCS)).getText());
        // Product 0003 needs no authorization, so 101's missing document only sets the operative
        // condition to INC, the value of CONDOPINFINCOMPLETA.
        assertEquals("INC", value(run(ValidatePersonDocuments.class, docs("0003", "PRI"), DOCS), "TSOLICITUD", 0, "CCONDICIONOPERATIVA"));
        // 102 lacks document 1, which has no description: the type is named by its code.
        assertEquals("EL TITULAR PRINCIPAL NO TIENE DOCUMENTOS REQUERIDOS PARA EL PRODUCTO: 1",
                assertThrows(TorravioException.class, () -> run(ValidatePersonDocuments.class, docs("0002", "APD").replace(">100<", ">102<"), DOCS)).getText());
    }

    /** Accounting date 2026-12-17; VALIDATE_AGENT on; products 0002 (ages 18 to 70) and 0004 (the same, minors allowed); born: 100 in 1990, 102 in 2010, 103 in 1950; 104 juridical; 105 without a birth date. */
    private static final String AGES = "INSERT INTO TRELACIONPRODUCTOSID (CRELACIONPRODUCTO, ESPRINCIPAL) VALUES ('PRI', '1'), ('APD', '0');"
            + "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (2, 0, " + NOW + ", DATE '2026-12-17');"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'VALIDATE_AGENT', " + NOW + ", '1');"
            + "INSERT INTO TREQUERIDONATURALES (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, EDADMINIMA, EDADMAXIMA, PERMITEMENOREDAD)"
            + " VALUES (2, '04', '02', '0002', " + NOW + ", 18, 70, NULL), (2, '04', '02', '0004', " + NOW + ", 18, 70, '1');"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOPERSONA) VALUES (100, " + NOW + ", 'NAT'), (102, " + NOW + ", 'NAT'), (103, " + NOW + ", 'NAT'),"
            + " (104, " + NOW + ", 'JUR'), (105, " + NOW + ", 'NAT');"
            + "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, FNACIMIENTO) VALUES (100, " + NOW + ", DATE '1990-01-01'),"
            + " (102, " + NOW + ", DATE '2010-06-01'), (103, " + NOW + ", DATE '1950-01-01'), (105, " + NOW + ", NULL);";

    /** A request on product pProduct of persons given as person:relation:type. */
    private static String ages(String pProduct, String... pPersons) {
        // Each entry is split on colons into person id, relation and type; the id is sent typed as
        // java.lang.Integer, the other two as plain fields. An entry with fewer than three parts
        // throws ArrayIndexOutOfBoundsException.
        StringBuilder persons = new StringBuilder("<TABLE name=\"TSOLICITUDPERSONAS\" alias=\"TSOLICITUDPERSONAS\">");
        for (String p : pPersons) {
            String[] v = p.split(":");
            persons.append("<RECORD><FIELD name=\"CPERSONA\" type=\"java.lang.Integer\">").append(v[0]).append("</FIELD>")
                    .append(field("CRELACIONPRODUCTO", v[1])).append(field("TPERSONA+CTIPOPERSONA", v[2])).append("</RECORD>");
        }
        return solicitude(field("CSUBSISTEMA", "04") + field("CGRUPOPRODUCTO", "02") + field("CPRODUCTO", pProduct), persons + "</TABLE>");
    }

    @Test
    void personsOfAgeOrAnAgentOfAgeOnTheAccountingDate() throws Exception {
        // 100, born 1990-01-01, is 36 on 2026-12-17, within 18 to 70.
        run(ValidatePersonsAge.class, ages("0002", "100:PRI:NAT"), AGES);
        // A juridical person has no birth date checked.
        run(ValidatePersonsAge.class, ages("0002", "104:PRI:JUR"), AGES);
        // 102, born 2010-06-01, is 16 and under age, but adult agent 100 as APD lets the request
        // through.
        run(ValidatePersonsAge.class, ages("0002", "102:PRI:NAT", "100:APD:NAT"), AGES);
        // Without an agent the minor fails with DVI259.
        assertError("DVI259", ValidatePersonsAge.class, ages("0002", "102:PRI:NAT"), AGES);
        // 103, born 1950-01-01, is 76, above the maximum of 70.
        assertError("DVI258", ValidatePersonsAge.class, ages("0002", "103:PRI:NAT"), AGES);
        assertError("DVI258", ValidatePersonsAge.class, ages("0004", "100:PRI:NAT"), AGES);
        // The agent 103 is over 70, which yields DVI111.
        assertError("DVI111", ValidatePersonsAge.class, ages("0002", "102:PRI:NAT", "103:APD:NAT"), AGES);
        // 105 has a null birth date.
        assertError("DVI280", ValidatePersonsAge.class, ages("0002", "105:PRI:NAT"), AGES);
        // Product 0003 has no TREQUERIDONATURALES row.
        assertError("DVI277", ValidatePersonsAge.class, ages("0003", "100:PRI:NAT"), AGES);
        // The agent listed before the principal, a juridical agent, and a juridical co-holder who is no agent.
        run(ValidatePersonsAge.class, ages("0002", "100:APD:NAT", "102:PRI:NAT"), AGES);
        run(ValidatePersonsAge.class, ages("0002", "102:PRI:NAT", "104:APD:JUR"), AGES);
        // COT is not principal but is no agent either, so it does not cover the minor.
        assertError("DVI259", ValidatePersonsAge.class, ages("0002", "102:PRI:NAT", "104:COT:JUR"),
                AGES + "INSERT INTO TRELACIONPRODUCTOSID (CRELACIONPRODUCTO, ESPRINCIPAL) VALUES ('COT', '0');");
    }

    @Test
    void aPrincipalOfAgeOrAnAgentOfAgeToday() throws Exception {
        // This job is measured against the current date, as the CURRENT_DATE seeds below show.
        run(ValidatePersonAge.class, ages("0002", "100:PRI:NAT"), AGES);
        run(ValidatePersonAge.class, ages("0002", "102:PRI:NAT", "100:APD:NAT"), AGES);
        // Here the over-age principal 103 gets DVI259, the code the other job uses for a minor.
        assertError("DVI259", ValidatePersonAge.class, ages("0002", "103:PRI:NAT"), AGES);
        // 106 turns 71 in three days: still 70, within the maximum.
        run(ValidatePersonAge.class, ages("0002", "106:PRI:NAT"), AGES + "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, FNACIMIENTO)"
                + " VALUES (106, " + NOW + ", DATEADD('DAY', 3, DATEADD('YEAR', -71, CURRENT_DATE)));");
        // 107 turns 18 today: of the minimum age.
        run(ValidatePersonAge.class, ages("0002", "107:PRI:NAT"), AGES + "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, FNACIMIENTO)"
                + " VALUES (107, " + NOW + ", DATEADD('YEAR', -18, CURRENT_DATE));");
        // An over-age agent is reported by this message text.
        assertEquals("EL APODERADO NO CUMPLE CON LA EDAD MAXIMA REQUERIDA PARA EL PRODUCTO", assertThrows(TorravioException.class,
                () -> run(ValidatePersonAge.class, ages("0002", "102:PRI:NAT", "103:APD:NAT"), AGES)).getText());
        // Product 0003 has no requirements row, so DVI277.
        assertError("DVI277", ValidatePersonAge.class, ages("0003", "100:PRI:NAT"), AGES);
        // Company 3 defines no requirements of product 0002.
        assertError("DVI277", ValidatePersonAge.class, ages("0002", "100:PRI:NAT").replace("company=\"2\"", "company=\"3\""), AGES);
    }

    /** Product 0002 requires of natural persons phones, addresses and loans, of juridical ones providers and financial statements; 100 has all, 101 a phone, 102 an expired loan, 104 providers. */
    private static final String NEEDED = "INSERT INTO TRELACIONPRODUCTOSID (CRELACIONPRODUCTO, ESPRINCIPAL) VALUES ('PRI', '1'), ('APD', '0');"
            + "INSERT INTO TREQUERIDONATURALES (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, TELEFONOS, DIRECCIONES, PRESTAMOS, VEHICULOS)"
            + " VALUES (2, '04', '02', '0002', " + NOW + ", '1', '1', '1', '0');"
            + "INSERT INTO TREQUERIDOJURIDICOS (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CLIENTEPROVEEDOR, ESTADOFINANCIERO)"
            + " VALUES (2, '04', '02', '0002', " + NOW + ", '1', '1');"
            + "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA) VALUES (100, 1, " + NOW + "), (101, 1, " + NOW + "), (102, 1, " + NOW + ");"
            + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA) VALUES (100, 1, " + NOW + "), (102, 1, " + NOW + ");"
            + "INSERT INTO TNATURALPRESTAMOS (CPERSONA, FHASTA) VALUES (100, " + NOW + "), (102, TIMESTAMP '2026-01-01 00:00:00');"
            + "INSERT INTO TJURIDICOCLIENTESPROVEEDORES (CPERSONA, FHASTA) VALUES (104, " + NOW + ");";

    /**
     * Runs the job on product 0002 with the given persons and returns the text of the exception it
     * must throw.
     */
    private static String neededMissing(String... pPersons) {
        return assertThrows(TorravioException.class, () -> run(ValidateNeededInformation.class, ages("0002", pPersons), NEEDED)).getText();
    }

    @Test
    void principalPersonsHaveTheInformationTheProductRequires() throws Exception {
        // 101 lacks addresses and loans, but as APD is not checked.
        run(ValidateNeededInformation.class, ages("0002", "100:PRI:NAT", "101:APD:NAT"), NEEDED);
        // Product 0003 has no requirement rows, so 101 passes even as principal.
        run(ValidateNeededInformation.class, ages("0003", "101:PRI:NAT"), NEEDED);
        // Company 3 requires nothing of product 0002.
        run(ValidateNeededInformation.class, ages("0002", "101:PRI:NAT", "104:PRI:JUR").replace("company=\"2\"", "company=\"3\""), NEEDED);
        // 101, a second principal, has a phone but neither address nor loan, and the message names
        // only DIRECCIONES, so addresses are reported ahead of loans.
        assertEquals("EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: DIRECCIONES", neededMissing("100:PRI:NAT", "101:PRI:NAT"));
        // 102's only loan is not current, so PRESTAMOS is missing.
        assertEquals("EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: PRESTAMOS", neededMissing("102:PRI:NAT"));
        // 104 has providers but no financial statement.
        assertEquals("EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: ESTADO FINANCIERO", neededMissing("104:PRI:JUR"));
    }

    /** Requests 7 and 8 on product 0002 (base 365/365) in USD; INTPAS is of type IP; request 8 has a stored view (sequence 1, a saving) and rates of sequences 1 and 2. */
    private static final String VIEW = "INSERT INTO TSOLICITUD (CSOLICITUD, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA) VALUES (7, " + NOW + ", '04', '02', '0002', 'USD'),"
            + " (8, " + NOW + ", '04', '02', '0002', 'USD');"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CBASECALCULO_ACTIVA, ESTADOCUENTA)"
            + " VALUES (2, '04', '02', '0002', " + NOW + ", '365/365', '1');"
            + "INSERT INTO TSUBSISTEMACATEGORIAGRUPO (CATEGORIA, CGRUPOBALANCE, CSUBSISTEMA, CPERSONA_COMPANIA, TIPOCATEGORIA) VALUES ('INTPAS', 'INT', '04', 2, 'IP'), ('CAPVIS', 'CAP', '04', 2, 'CA');"
            + "INSERT INTO TMONEDASID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2);"
            + "INSERT INTO TSOLICITUDVISTA (CSOLICITUD, SECUENCIA, CPERSONA_COMPANIA, FHASTA, PLAZO, ESAHORRO) VALUES (8, 1, 2, " + NOW + ", 90, 1);"
            + "INSERT INTO TSOLICITUDCATEGORIASTASAS (CSOLICITUD, SECUENCIA, CATEGORIA_CAPITAL, CGRUPOBALANCE_CAPITAL, CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA, FHASTA, TASA)"
            + " VALUES (8, 1, 'CAPVIS', 'CAP', 'INTPAS', 'INT', 2, " + NOW + ", 6), (8, 2, 'CAPVIS', 'CAP', 'INTPAS', 'INT', 2, " + NOW + ", 9);";

    /**
     * Builds a named table with one RECORD per argument; each argument is the joined FIELD markup
     * of a record.
     */
    private static String table(String pName, String... pRecords) {
        return "<TABLE name=\"" + pName + "\" alias=\"" + pName + "\"><RECORD>" + String.join("</RECORD><RECORD>", pRecords) + "</RECORD></TABLE>";
    }

    @Test
    void aViewRequestTakesItsProductsDataAndTheEffectiveRateOfItsInterestCategory() throws Exception {
        // seq1 marks the sequence-1 record in several of the tables below.
        String seq1 = field("SECUENCIA", "1");
        // Request 7 has no stored view, so all comes from the request: view records of sequences 1
        // (term 30) and 2, rates INTPAS 12 with an empty SECUENCIA and CAPVIS 0, and two records
        // each of draw conditions and insurance.
        Detail answer = run(SolicitudeViewNormal.class, request("subsystem=\"04\" transaction=\"2000\" version=\"01\"", field("CSOLICITUD", "7")
                + table("TSOLICITUDVISTA", seq1 + field("PLAZO", "30") + field("ESAHORRO", "1") + field("ESTADOCUENTA", "0"), field("SECUENCIA", "2"))
                + table("TSOLICITUDCATEGORIASTASAS", field("SECUENCIA", "") + field("CATEGORIA", "INTPAS") + field("CGRUPOBALANCE", "INT") + field("TASA", "12"),
                        seq1 + field("CATEGORIA", "CAPVIS") + field("CGRUPOBALANCE", "CAP") + field("TASA", "0"))
                + table("TSOLICITUDCONDICIONESGIRO", seq1, field("SECUENCIA", "2")) + table("TSOLICITUDSEGUROS", field("SECUENCIA", ""), field("SECUENCIA", "2"))), VIEW);
        // ESTADOCUENTA 0 from the request is replaced by the product's 1, and CBASECALCULO is
        // filled from its active base 365/365.
        assertEquals("1", value(answer, "TSOLICITUDVISTA", 0, "ESTADOCUENTA"));
        assertEquals("365/365", value(answer, "TSOLICITUDVISTA", 0, "CBASECALCULO"));
        // 12% paid every 30 days over a year of 365.
        assertEquals(new BigDecimal("12.68"), value(answer, "TSOLICITUDVISTA", 0, "TSOLICITUDCATEGORIASTASAS.TASAEFECTIVA"));
        // Only sequence 1's record gets the product data; sequence 2's has no CBASECALCULO.
        assertEquals(null, answer.findTableByName("TSOLICITUDVISTA").getRecords().get(1).findFieldByName("CBASECALCULO"));
        for (String name : new String[] {"TSOLICITUDCONDICIONESGIRO", "TSOLICITUDSEGUROS"}) {
            // Record 0 of each table receives CSOLICITUD 7 as a Long, even in TSOLICITUDSEGUROS
            // where its SECUENCIA is empty, and record 1 receives none.
            assertEquals(7L, value(answer, name, 0, name + ".CSOLICITUD"));
            assertEquals(null, answer.findTableByName(name).getRecords().get(1).findFieldByName(name + ".CSOLICITUD"));
        }
        // CATEGORIASTASAS returns both rate records of the request.
        assertEquals(2, answer.findTableByName("CATEGORIASTASAS").getRecords().size());
        // Without the view in the request, the stored one and its sequence's rates.
        answer = run(SolicitudeViewNormal.class, request("subsystem=\"04\" transaction=\"2000\" version=\"01\"", field("CSOLICITUD", "8") + field("SECUENCIA", "1")), VIEW);
        // For request 8, sequence 1, only the stored rate 6 of that sequence comes back, not 9 of
        // sequence 2; compareTo ignores the scale.
        assertEquals(0, new BigDecimal("6").compareTo((BigDecimal) value(answer, "CATEGORIASTASAS", 0, "TASA")));
        assertEquals(1, answer.findTableByName("CATEGORIASTASAS").getRecords().size());
        // With no view in the request and none stored for request 7, the job fails with SOL012.
        assertError("SOL012", SolicitudeViewNormal.class, request("subsystem=\"04\" transaction=\"2000\" version=\"01\"", field("CSOLICITUD", "7")), VIEW);
    }

    /** Request 7 of sequences 1 and 2 opens account 0401 on product 0002 (a saving product, a term of 360). */
    private static final String APPROVAL = "INSERT INTO TSOLICITUD (CSOLICITUD, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CCUENTA) VALUES (7, " + NOW + ", '04', '02', '0002', 'USD', '0401');"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA) VALUES ('0401', " + NOW + ", 2, '04', '02', '0002', 'USD');"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CBASECALCULO_ACTIVA, CFRECUENCIA_AHORRO, DIASPARACAPITALIZACION)"
            + " VALUES (2, '04', '02', '0002', " + NOW + ", '365/365', 4, 30);"
            + "INSERT INTO TPRODUCTODEFINICIONPLAZOS (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, SPLAZO, FHASTA, PLAZO) VALUES (2, '04', '02', '0002', 1, " + NOW + ", 360);"
            + "INSERT INTO TSOLICITUDVISTA (CSOLICITUD, SECUENCIA, CPERSONA_COMPANIA, FHASTA, CUSUARIO_INGRESO, DEPOSITOINICIAL) VALUES (7, 1, 2, " + NOW + ", 'ANA', 100), (7, 2, 2, " + NOW + ", 'LUIS', 200);"
            + "INSERT INTO TSOLICITUDCONDICIONESGIRO (CSOLICITUD, SECUENCIA, CCONDICIONGIRO, CPERSONA_COMPANIA, FHASTA, CONDICIONESPECIAL) VALUES (7, 1, 2, 2, " + NOW + ", '1'), (7, 2, 4, 2, " + NOW + ", '0');"
            + "INSERT INTO TSOLICITUDSEGUROS (CSOLICITUD, SECUENCIA, VERSIONPARAMETROS, COPCIONSEGURO, CTIPOSEGURO, CPERSONA_COMPANIA, FHASTA) VALUES (7, 1, 1, 1, 'VID', 2, " + NOW + "), (7, 2, 1, 1, 'DES', 2, " + NOW + ");"
            + "INSERT INTO TSOLICITUDCUENTASOLIDARIA (CSOLICITUD, SECUENCIA, CPERSONA_COMPANIA, FHASTA, CCUENTA_SOLIDARIA) VALUES (7, 1, 2, " + NOW + ", '0301'), (7, 1, 2, " + NOW + ", '0302'), (7, 2, 2, " + NOW + ", '0303');"
            + "INSERT INTO TSOLICITUDCREDITOVISTA (CSOLICITUD, SECUENCIA, CPERSONA_COMPANIA, FHASTA, CGRUPOPRODUCTO, CPRODUCTO, CUPO) VALUES (7, 1, 2, " + NOW + ", '05', '0001', 500);"
            + "INSERT INTO TSOLICITUDCATEGORIASTASAS (CSOLICITUD, SECUENCIA, CATEGORIA_CAPITAL, CGRUPOBALANCE_CAPITAL, CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA, FHASTA, TASA, CMONEDA)"
            + " VALUES (7, 1, 'CAPVIS', 'CAP', 'INTPAS', 'INT', 2, " + NOW + ", 6, 'USD');";

    @Test
    void anApprovedViewRequestOpensItsAccountWithItsSequencesData() throws Exception {
        // Approving sequence 1 copies only that sequence's rows onto account 0401, leaving out
        // 'LUIS', deposit 200, insurance DES and solidary account 0303 of sequence 2.
        run(ViewApproval.class, request("subsystem=\"04\" transaction=\"2001\" version=\"01\"", field("CSOLICITUD", "7") + field("SECUENCIA", "1")
                + "<TABLE name=\"TSOLICITUD\" alias=\"TSOLICITUD\"><RECORD>" + field("ESAHORRO", "1") + "</RECORD></TABLE>"), APPROVAL);
        // ANA and deposit 100 come from view sequence 1, term 360, 30 capitalization days and base
        // 365/365 from the product, and the transfer deposit is 0 while the view has none.
        assertEquals("ANA 100 360 30 365/365 0", rows("SELECT CUSUARIO_INGRESO || ' ' || DEPOSITOINICIAL || ' ' || PLAZO || ' ' || DIASPARACAPITALIZACION"
                + " || ' ' || CBASECALCULOACTIVA || ' ' || DEPOSITOINICIALTRANSFERENCIAS FROM TCUENTASVISTA WHERE CCUENTA = '0401'").toString().replaceAll("[\\[\\]]", ""));
        assertEquals("[2 1]", rows("SELECT CCONDICIONGIRO || ' ' || CONDICIONESPECIAL FROM TCUENTACONDICIONESGIRO WHERE CCUENTA = '0401'").toString());
        // The insurance carries currency USD.
        assertEquals("[VID USD]", rows("SELECT CTIPOSEGURO || ' ' || CMONEDA FROM TCUENTASEGUROS WHERE CCUENTA = '0401'").toString());
        assertEquals("[0301, 0302]", rows("SELECT CCUENTA_SOLIDARIA FROM TCUENTASSOLIDARIAS WHERE CCUENTA = '0401' ORDER BY 1").toString());
        assertEquals("[05 0001 500]", rows("SELECT CGRUPOPRODUCTO || ' ' || CPRODUCTO || ' ' || CUPO FROM TCUENTACREDITOVISTA WHERE CCUENTA = '0401'").toString());
        assertEquals("[CAPVIS INTPAS 6]", rows("SELECT CATEGORIA_CAPITAL || ' ' || CATEGORIA || ' ' || TASA FROM TCUENTATASASCATEGORIAS WHERE CCUENTA = '0401'").toString());
        // A solicitude with an initial transfer deposit passes it on to the account.
        run(ViewApproval.class, request("subsystem=\"04\" transaction=\"2001\" version=\"01\"", field("CSOLICITUD", "7") + field("SECUENCIA", "1")
                + "<TABLE name=\"TSOLICITUD\" alias=\"TSOLICITUD\"/>"), APPROVAL + "UPDATE TSOLICITUDVISTA SET DEPOSITOINICIALTRANSFERENCIAS = 40 WHERE SECUENCIA = 1;");
        // The 40 set on sequence 1 reaches the account.
        assertEquals("[40]", rows("SELECT DEPOSITOINICIALTRANSFERENCIAS FROM TCUENTASVISTA WHERE CCUENTA = '0401'").toString());
    }
}
