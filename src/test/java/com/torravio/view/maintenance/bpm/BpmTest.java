/*
 * Tests the BPM maintenance jobs that fill workflow fields from requests and seeded data. These
 * jobs look up account officers and clients, name document tables, record document verification
 * and authorization, list a holder's accounts, detect employee holders or signatories, decide
 * whether a product needs authorization and cancel transfer drafts. Small helpers build the XML
 * tables and records for the requests. The field and fields helpers read results, turning a
 * missing field into null. Every run uses the shared header H and its own seed, and the assertions
 * read returned fields or query the tables.
 */
package com.torravio.view.maintenance.bpm;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.dto.management.Detail;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BpmTest {

    /**
     * The accounting date 2026-12-17 in this header is the verification date that the document
     * test later finds in TIMAGENESVERIFICACION.
     */
    private static final String H = "subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-12-17\"";

    /** Persons 100 (ANA, employee R131), 101 (LUIS) and 102 (a company); accounts 0401/0402 held by 100, 0403 co-held. */
    private static final String PERSONS = "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOPERSONA, CTIPOIDENTIFICACION, IDENTIFICACION, NOMBRELEGAL) VALUES"
            + " (100, " + NOW + ", 'NAT', 'CED', '0102', 'ANA'), (101, " + NOW + ", 'NAT', 'CED', '0103', 'LUIS'), (102, " + NOW + ", 'JUR', 'RUC', '0999', 'SOL');"
            + "INSERT INTO TRELACIONPRODUCTOS (CIDIOMA, CRELACIONPRODUCTO, FHASTA, DESCRIPCION) VALUES ('ES', 'PRI', " + NOW + ", 'TITULAR'),"
            + " ('ES', 'COT', " + NOW + ", 'COTITULAR'), ('ES', 'FIR', " + NOW + ", 'FIRMANTE');"
            + "INSERT INTO TPERSONAVINCULACIONLEGAL (CPERSONA, CPERSONA_COMPANIA, FHASTA, CTIPOVINCULACIONLEGAL) VALUES (100, 2, " + NOW + ", 'R131'), (101, 2, " + NOW + ", 'R100');"
            + "INSERT INTO TPRODUCTO (CIDIOMA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, DESCRIPCION, DESCRIPCIONPVENTA) VALUES"
            + " ('ES', 2, '04', '01', '0001', " + NOW + ", 'CORRIENTE', 'CTA CORRIENTE'), ('ES', 2, '04', '02', '0002', " + NOW + ", 'AHORROS', 'CTA AHORROS');"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, NOMBRECUENTA, CPERSONA_CLIENTE, CUSUARIO_OFICIALCUENTA) VALUES"
            + " ('0401', " + NOW + ", 2, '04', '01', '0001', 'ANA', 100, 'OFI1'), ('0402', " + NOW + ", 2, '04', '02', '0002', 'ANA', 100, 'OFI1'),"
            + " ('0403', " + NOW + ", 2, '04', '02', '0002', 'ANA Y LUIS', 101, 'OFI2');"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES"
            + " (100, '0401', " + NOW + ", 2, 'PRI'), (100, '0402', " + NOW + ", 2, 'PRI'), (100, '0403', " + NOW + ", 2, 'COT');"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES) VALUES"
            + " (2, '04', '01', '0001', " + NOW + ", '1'), (2, '04', '02', '0002', " + NOW + ", '0');"
            + "INSERT INTO TGRUPOSPRODUCTO (CIDIOMA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA, DESCRIPCION) VALUES ('ES', 2, '04', '01', " + NOW + ", 'CORRIENTES');"
            + "INSERT INTO TREQUERIDONATURALES (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, REQUIEREAUTORIZACION) VALUES"
            + " (2, '04', '01', '0001', " + NOW + ", '1'), (2, '04', '02', '0002', " + NOW + ", '0');"
            + "INSERT INTO TREQUERIDOJURIDICOS (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, REQUIEREAUTORIZACION) VALUES (2, '04', '01', '0001', " + NOW + ", '0');";

    /**
     * The alias is the same as the name, so jobs can find the table either way.
     */
    private static String table(String pName, String... pRecords) {
        return "<TABLE name=\"" + pName + "\" alias=\"" + pName + "\">" + String.join("", pRecords) + "</TABLE>";
    }

    /**
     * Each person record carries the natural person type NAT, whatever the seeded person type is.
     */
    private static String person(int pPerson, String pRelation) {
        return "<RECORD><FIELD name=\"CPERSONA\" type=\"java.lang.Integer\">" + pPerson + "</FIELD><FIELD name=\"CRELACIONPRODUCTO\">" + pRelation
                + "</FIELD><FIELD name=\"TPERSONA+CTIPOPERSONA\">NAT</FIELD></RECORD>";
    }

    private static String signatory(int pPerson) {
        return "<RECORD><FIELD name=\"CPERSONA\" type=\"java.lang.Integer\">" + pPerson + "</FIELD></RECORD>";
    }

    /**
     * A single TSOLICITUD record in subsystem 04; the group, product and client decide which
     * seeded requirement and cheque flags apply.
     */
    private static String solicitude(String pGroup, String pProduct, int pClient) {
        return table("TSOLICITUD", "<RECORD><FIELD name=\"CSUBSISTEMA\">04</FIELD><FIELD name=\"CGRUPOPRODUCTO\">" + pGroup + "</FIELD><FIELD name=\"CPRODUCTO\">"
                + pProduct + "</FIELD><FIELD name=\"CPERSONA_CLIENTE\" type=\"java.lang.Integer\">" + pClient + "</FIELD></RECORD>");
    }

    private static Object field(Detail pDetail, String pName) {
        // Returning null for a missing field lets assertArrayEquals treat an absent field and a
        // null value alike.
        return pDetail.findFieldByName(pName) == null ? null : pDetail.findFieldByName(pName).getValue();
    }

    private static Object[] fields(Detail pDetail, String... pNames) {
        return Arrays.stream(pNames).map(name -> field(pDetail, name)).toArray();
    }

    @Test
    void getAccountOfficialCopiesTheOfficerAndClientOfTheFirstItemsAccount() throws Exception {
        // The first record's account is filled in by the caller. The second record is always 0403
        // with value 3, and it must not affect the result.
        String items = "<RECORD><FIELD name=\"CUENTA\">%s</FIELD><FIELD name=\"COMPANIA\" type=\"java.lang.Integer\">2</FIELD><FIELD name=\"VALOR\">12.5</FIELD></RECORD>"
                + "<RECORD><FIELD name=\"CUENTA\">0403</FIELD><FIELD name=\"COMPANIA\" type=\"java.lang.Integer\">2</FIELD><FIELD name=\"VALOR\">3</FIELD></RECORD>";
        Detail detail = run(GetAccountOfficial.class, request(H, "<FIELD name=\"DOCUMENTO\">77</FIELD>" + table("FINANCIERO", String.format(items, "0401"))), PERSONS);
        // Account 0401 yields officer OFI1 and client 100 with that person's identification and
        // name. DOCUMENTO 77 comes back as _NUMEROCHEQUE, and the first record's 12.5 comes back
        // as _VALOR.
        assertArrayEquals(new Object[] {"OFI1", 100, "CED", "0102", "ANA", "0401", "77", new BigDecimal("12.5")}, fields(detail, "_OFICIAL_CUENTA",
                "_CPERSONA_CLIENTE", "_TIPOIDENTIFICACION", "_IDENTIFICACION", "_NOMBRELEGAL", "_CUENTA", "_NUMEROCHEQUE", "_VALOR"));
        detail = run(GetAccountOfficial.class, request(H, "<FIELD name=\"DOCUMENTO\">77</FIELD>" + table("FINANCIERO", String.format(items, "0499"))), PERSONS);
        // For an unknown account the officer is null, but _CUENTA still echoes 0499.
        assertArrayEquals(new Object[] {null, "0499"}, fields(detail, "_OFICIAL_CUENTA", "_CUENTA"));
    }

    /**
     * Account 0401 is named ANA and has documents D1 (type CED, image 501) and D2 (type PLA, image
     * 502), each image with one verification row at sequence 1.
     */
    private static final String DOCUMENTS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, NOMBRECUENTA) VALUES ('0401', " + NOW + ", 2, 'ANA');"
            + "INSERT INTO TCUENTADOCUMENTOS (CPERSONA_COMPANIA, CCUENTA, NUMERODOCUMENTO, CTIPODOCUMENTOPRODUCTO, FHASTA, CIMAGEN) VALUES"
            + " (2, '0401', 'D1', 'CED', " + NOW + ", 501), (2, '0401', 'D2', 'PLA', " + NOW + ", 502);"
            + "INSERT INTO TIMAGENESVERIFICACION (CIMAGEN, SECUENCIA, FHASTA) VALUES (501, 1, " + NOW + "), (502, 1, " + NOW + ");";

    @Test
    void prepareDocumentsAccountNamesTheTableAndTheAccount() throws Exception {
        Detail detail = run(PrepareDocumentsAccount.class, request(H, "<FIELD name=\"_CUENTA\">0401</FIELD><TABLE name=\"TCUENTADOCUMENTOS\" alias=\"DOCS\"/>"), DOCUMENTS);
        // _TABLE receives the alias DOCS of the TCUENTADOCUMENTOS table, not its name. An unknown
        // account still yields the alias, with a null account name.
        assertArrayEquals(new Object[] {"DOCS", "ANA"}, fields(detail, "_TABLE", "_NOMBRE_CUENTA"));
        detail = run(PrepareDocumentsAccount.class, request(H, "<FIELD name=\"_CUENTA\">0499</FIELD><TABLE name=\"TCUENTADOCUMENTOS\" alias=\"DOCS\"/>"), DOCUMENTS);
        assertArrayEquals(new Object[] {"DOCS", null}, fields(detail, "_TABLE", "_NOMBRE_CUENTA"));
    }

    /**
     * Record number 0 is D1 and record 1 is D2, so _WEBRECORD picks which document's image is
     * updated. Replacing ADMIN with JUAN in the request sets the user that the job records.
     */
    private static Detail saveDocument(String pStatus, int pRecord) throws Exception {
        String doc = "<RECORD number=\"%d\"><FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"NUMERODOCUMENTO\">%s</FIELD>"
                + "<FIELD name=\"CTIPODOCUMENTOPRODUCTO\">%s</FIELD></RECORD>";
        return run(SaveVerifiedOrAuthorizedDocumentsAccount.class, request(H, "<FIELD name=\"_WEBRECORD\" type=\"java.lang.Integer\">" + pRecord
                + "</FIELD><FIELD name=\"_ESTATUS\">" + pStatus + "</FIELD>" + table("TCUENTADOCUMENTOS", String.format(doc, 0, "D1", "CED"),
                String.format(doc, 1, "D2", "PLA"))).replace("ADMIN", "JUAN"), DOCUMENTS);
    }

    @Test
    void saveVerifiedOrAuthorizedDocumentsRecordsTheUserOfTheStepAndMovesOn() throws Exception {
        // Verifying record 1 moves the status on to AUTORIZAR. It writes JUAN as verifier of image
        // 502, stamped with the accounting date, and leaves the authorizer empty.
        assertEquals("AUTORIZAR", field(saveDocument("VERIFICAR", 1), "_ESTATUS"));
        assertArrayEquals(new Object[] {"JUAN", null}, (Object[]) rows("SELECT CUSUARIO_VERIFICA, CUSUARIO_AUTORIZA FROM TIMAGENESVERIFICACION"
                + " WHERE CIMAGEN = 502 AND FVERIFICACION = TIMESTAMP '2026-12-17 00:00:00'").get(0));
        assertEquals("FINALIZADO", field(saveDocument("AUTORIZAR", 0), "_ESTATUS"));
        assertEquals("JUAN", rows("SELECT CUSUARIO_AUTORIZA FROM TIMAGENESVERIFICACION WHERE CIMAGEN = 501").get(0));
        // _WEBRECORD 5 matches no record, so the status is unchanged and no authorizer is written.
        // Because the count is zero after the earlier run had authorized image 501, each run
        // starts from its seed alone.
        assertEquals("AUTORIZAR", field(saveDocument("AUTORIZAR", 5), "_ESTATUS"));
        assertEquals(0, rows("SELECT * FROM TIMAGENESVERIFICACION WHERE CUSUARIO_AUTORIZA IS NOT NULL").size());
    }

    @Test
    void secondAccountVerificationListsTheHoldersAccountsOfTheSameRelationship() throws Exception {
        // Holder 100 comes in as PRI, so only 100's PRI accounts 0401 and 0402 are listed, each
        // with its product sale description in an HTML table. 0403, held as COT, is left out.
        // Person 101 is ignored here because it has no account rows.
        Detail detail = run(SecondAccountVerification.class, request(H, table("TSOLICITUDPERSONAS", person(101, "FIR"), person(100, "PRI"))), PERSONS);
        assertEquals("SI", field(detail, "_CTA_EXISTS"));
        String products = (String) field(detail, "_PRODUCTO");
        assertTrue(products.contains(">0401</TD><TD class=\"border\">CTA CORRIENTE<") && products.contains(">0402<")
                && !products.contains("0403") && products.endsWith("</TABLE>"), products);
        detail = run(SecondAccountVerification.class, request(H, table("TSOLICITUDPERSONAS", person(101, "PRI"))), PERSONS);
        assertArrayEquals(new Object[] {"NO", null}, fields(detail, "_CTA_EXISTS", "_PRODUCTO"));
    }

    /**
     * Output fields that VerifyEmployeeAccount and its Austro variant fill when an employee is
     * found.
     */
    private static final String[] EMPLOYEE = {"_EMPLEADO", "_TIPO_IDENTIFICACION", "_IDENTIFICACION", "_NOMBRES", "_RELACION"};

    @Test
    void verifyEmployeeAccountFindsAnEmployeeHolderOrSignatory() throws Exception {
        String persons = table("TSOLICITUDPERSONAS", person(101, "PRI"), person(100, "COT"));
        // Person 100 (linked as R131) appears both as COT holder and as signatory, so the relation
        // joins both descriptions with y. Person 102 and holder 101 do not match.
        Detail detail = run(VerifyEmployeeAccount.class, request(H, persons + table("TSOLICITUDFIRMANTES", signatory(102), signatory(100))), PERSONS);
        assertArrayEquals(new Object[] {"SI", "CED", "0102", "ANA", "COTITULAR y FIRMANTE"}, fields(detail, EMPLOYEE));
        // With no TSOLICITUDPERSONAS table the signatory alone is found, and the relation is just
        // FIRMANTE.
        detail = run(VerifyEmployeeAccount.class, request(H, table("TSOLICITUDFIRMANTES", signatory(100))), PERSONS);
        assertArrayEquals(new Object[] {"SI", "ANA", "FIRMANTE"}, fields(detail, "_EMPLEADO", "_NOMBRES", "_RELACION"));
        // Person 101, linked as R100, is not reported, whether as holder or as signatory.
        detail = run(VerifyEmployeeAccount.class, request(H, table("TSOLICITUDPERSONAS", person(101, "PRI")) + table("TSOLICITUDFIRMANTES", signatory(101))), PERSONS);
        assertArrayEquals(new Object[] {"NO", null}, fields(detail, "_EMPLEADO", "_NOMBRES"));
    }

    @Test
    void verifyEmployeeAccountAustroLooksOnlyAtProductsWithChecks() throws Exception {
        String persons = table("TSOLICITUDPERSONAS", person(101, "PRI"), person(100, "COT")) + table("TSOLICITUDFIRMANTES", signatory(100));
        // The same persons are accepted for product 0001, whose CHEQUES flag is 1, and rejected
        // for 0002, whose flag is 0.
        Detail detail = run(VerifyEmployeeAccountAustro.class, request(H, persons + solicitude("01", "0001", 100)), PERSONS);
        assertArrayEquals(new Object[] {"SI", "CED", "0102", "ANA", "COTITULAR y FIRMANTE"}, fields(detail, EMPLOYEE));
        detail = run(VerifyEmployeeAccountAustro.class, request(H, persons + solicitude("02", "0002", 100)), PERSONS);
        assertArrayEquals(new Object[] {"NO", null}, fields(detail, "_EMPLEADO", "_NOMBRES"));
    }

    @Test
    void verifyProductAuthorizationFollowsTheRequirementOfTheClientsPersonType() throws Exception {
        // Client 100 is natural and product 0001 requires authorization for natural persons. So
        // the answer is SI, and the client data and the group and product descriptions are filled.
        Detail detail = run(VerifyProductAuthorization.class, request(H, solicitude("01", "0001", 100)), PERSONS);
        assertArrayEquals(new Object[] {"SI", "CED", "0102", "ANA", "CORRIENTES", "CORRIENTE"}, fields(detail, "_REQUIERE_AUTORIZACION",
                "_TIPO_IDENTIFICACION", "_IDENTIFICACION", "_NOMBRES", "_GRUPOPRODUCTO", "_PRODUCTO"));
        // Product 0002 requires no authorization, so the answer is NO and no client data is
        // filled.
        assertArrayEquals(new Object[] {"NO", null}, fields(run(VerifyProductAuthorization.class, request(H, solicitude("02", "0002", 100)), PERSONS),
                "_REQUIERE_AUTORIZACION", "_NOMBRES"));
        // Client 102 is juridical and the juridical requirement for 0001 is 0, so the natural
        // requirement is not used.
        assertEquals("NO", field(run(VerifyProductAuthorization.class, request(H, solicitude("01", "0001", 102)), PERSONS), "_REQUIERE_AUTORIZACION"));
        // Without a TSOLICITUD table the job sets no answer at all.
        assertNull(field(run(VerifyProductAuthorization.class, request(H, ""), PERSONS), "_REQUIERE_AUTORIZACION"));
    }

    /**
     * Drafts 1 and 2 belong to MSG1. Drafts 3 and 4 belong to MSG2, but draft 4 has a different
     * FHASTA than the current one. Flow instance MSG2 is named FLUJO-7.
     */
    private static final String DRAFTS = "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, ESTATUSGIROTRANSFERENCIA, NUMEROMENSAJE) VALUES"
            + " (1, " + NOW + ", 'ING', 'MSG1'), (2, " + NOW + ", 'ING', 'MSG1'), (3, " + NOW + ", 'ING', 'MSG2'), (4, TIMESTAMP '2026-01-01 00:00:00', 'ING', 'MSG2');"
            + "INSERT INTO TFLUJOINSTANCIAS (CINSTANCIA, NOMBREINSTANCIA) VALUES ('MSG2', 'FLUJO-7');";

    private static Object cancelled(String pBody) throws Exception {
        run(UpdateTransferDraft.class, request(H, pBody), DRAFTS);
        // LISTAGG joins the cancelled (ANU) draft ids in ascending order, for example 1,2. It
        // yields null when no draft was cancelled.
        return rows("SELECT LISTAGG(SGIROTRANSFERENCIAAUTORIZADO, ',') WITHIN GROUP (ORDER BY SGIROTRANSFERENCIAAUTORIZADO)"
                + " FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE ESTATUSGIROTRANSFERENCIA = 'ANU'").get(0);
    }

    @Test
    void updateTransferDraftCancelsTheCurrentDraftsOfADeniedOrFailedFlow() throws Exception {
        String status = "<RECORD><FIELD name=\"ESTATUS\">%s</FIELD></RECORD>";
        String denied = table("TAUTORIZACIONFLUJO", String.format(status, "N"), String.format(status, "N"));
        // Every authorization record of MSG1 is N, so both MSG1 drafts are cancelled.
        assertEquals("1,2", cancelled("<FIELD name=\"NUMMSJ\">MSG1</FIELD>" + denied));
        // The instance name FLUJO-7 leads to MSG2 through TFLUJOINSTANCIAS, and the error flag
        // cancels only draft 3; draft 4's different FHASTA keeps it out.
        assertEquals("3", cancelled("<FIELD name=\"BPMInstanceName\">FLUJO-7</FIELD><FIELD name=\"_PROCESS_WITH_ERRORS\">1</FIELD>"));
        // One approving S among the records means the flow was not denied, so nothing is
        // cancelled.
        assertNull(cancelled("<FIELD name=\"NUMMSJ\">MSG1</FIELD>" + table("TAUTORIZACIONFLUJO", String.format(status, "N"), String.format(status, "S"))));
    }
}
