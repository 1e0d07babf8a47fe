/*
 * Runs the maintenance jobs one at a time. Most tests seed rows through SQL strings and build an
 * XML request whose header gives subsystem, transaction and version. They then run the job through
 * the shared run helper and check the returned Detail or the rows the job left behind. The static
 * builders and seed constants are concatenated by many tests, and ClearingBatchTest uses some of
 * them too, so changing one literal shifts the expectations of every test that uses it. The
 * refusal helper turns an expected TorravioException into its code. text renders multi-column
 * query rows as nested lists, so each expectation reads as one string.
 */
package com.torravio.view.maintenance;

import static com.torravio.view.Jobs.ACCOUNT_SEED;
import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.newAccounts;
import static com.torravio.view.Jobs.posted;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MaintenanceTest {

    /**
     * Restarting the person sequence at 500 is why the person tests expect 500 as the new code in
     * the returned Detail and in the TPERSONA and TPERSONAID rows.
     */
    static final String SEQUENCE = "ALTER SEQUENCE SPERSONAID RESTART WITH 500;";

    /**
     * Builds a TABLE element whose name and alias are both pName and wraps each string in its own
     * RECORD, in argument order. With no records it yields an empty table, which several tests
     * send to provoke a refusal.
     */
    static String table(String pName, String... pRecords) {
        StringBuilder text = new StringBuilder("<TABLE name=\"" + pName + "\" alias=\"" + pName + "\">");
        for (String record : pRecords) {
            text.append("<RECORD>").append(record).append("</RECORD>");
        }
        return text.append("</TABLE>").toString();
    }

    /**
     * Request body for a new person: one TCUENTA record and one TPERSONA record with a null
     * CPERSONA for the job to fill. A space follows the identification, so the stored value
     * asserted without it shows the space is trimmed.
     */
    static String person(String pIdentification) {
        return table("TCUENTA", "<FIELD name=\"CCUENTA\">0100001</FIELD>")
                + table("TPERSONA", "<FIELD name=\"IDENTIFICACION\">" + pIdentification + " </FIELD><FIELD name=\"CIDIOMA\">ES</FIELD>"
                        + "<FIELD name=\"CTIPOIDENTIFICACION\">CED</FIELD><FIELD name=\"NOMBRELEGAL\">PEREZ JUAN</FIELD>"
                        + "<FIELD name=\"CTIPOBANCA\">9</FIELD><FIELD name=\"CUSUARIO_OFICIALPERSONA\">OF1</FIELD><FIELD name=\"CTIPOPERSONA\">NAT</FIELD><FIELD name=\"CACTIVIDAD\">A01</FIELD>"
                        + "<FIELD name=\"CCATEGORIATRATO\">VIP</FIELD><FIELD name=\"CPERSONA\" null=\"true\"/>");
    }

    /**
     * CreatenewPerson puts the new code in three places with different types. The account's client
     * comes back as the string 500 and the person's code as the integer 500. The TCUENTASPERSONA
     * record sent with 77 keeps 77. The stored treatment category is NOR although the request sent
     * VIP.
     */
    @Test
    void newPersonTakesTheNextCodeAndBecomesTheAccountsClient() throws Exception {
        Detail detail = run(CreatenewPerson.class, request("subsystem=\"04\" transaction=\"7106\" version=\"01\"", person("0912345678")
                + table("TCUENTASPERSONA", "<FIELD name=\"CPERSONA\">77</FIELD>")), SEQUENCE);
        assertEquals("500", value(detail, "TCUENTA", 0, "CPERSONA_CLIENTE"));
        assertEquals(500, value(detail, "TPERSONA", 0, "CPERSONA"));
        assertEquals("77", value(detail, "TCUENTASPERSONA", 0, "CPERSONA"));
        assertArrayEquals(new Object[] {500, "NAT", "0912345678", "NOR"},
                (Object[]) rows("SELECT P.CPERSONA, CTIPOPERSONA, IDENTIFICACION, CCATEGORIATRATO FROM TPERSONA P JOIN TPERSONAID I ON I.CPERSONA = P.CPERSONA").get(0));
    }

    /**
     * Extra fields for a savings person. UBIGEO and UBIGEOPOSTAL are six digits that the next test
     * expects split in pairs into province, city and neighbourhood: 150104 gives 15, 01, 04 on the
     * first address and 170203 gives 17, 02, 03 on the second. The year and month carry stray
     * spaces that must not break the birth date.
     */
    static final String SAVINGS_PERSON = "<FIELD name=\"UBIGEO\">150104</FIELD><FIELD name=\"UBIGEOPOSTAL\">170203</FIELD>"
            + "<FIELD name=\"ANIO_NAC\"> 1985</FIELD><FIELD name=\"MES_NAC\">07 </FIELD><FIELD name=\"DIA_NAC\">03</FIELD>"
            + table("TPERSONADIRECCIONES", "<FIELD name=\"CTIPODIRECCION\">DO</FIELD><FIELD name=\"DIRECCION\">AV 1</FIELD><FIELD name=\"NUMERODIRECCION\">1</FIELD>"
                    + "<FIELD name=\"CPAIS\">EC</FIELD><FIELD name=\"DIRECCIONPRINCIPAL\">1</FIELD>",
                    "<FIELD name=\"CTIPODIRECCION\">ML</FIELD><FIELD name=\"DIRECCION\">CASILLA 9</FIELD><FIELD name=\"NUMERODIRECCION\">2</FIELD>"
                    + "<FIELD name=\"CPAIS\">EC</FIELD><FIELD name=\"DIRECCIONPRINCIPAL\">0</FIELD>")
            + table("TNATURALINFORMACIONADICIONAL", "<FIELD name=\"CPAIS_NACIMIENTO\">EC</FIELD><FIELD name=\"CNIVELEDUCACION\">3</FIELD>")
            + table("TNATURALINFORMACIONBASICA", "<FIELD name=\"APELLIDOPATERNO\">PEREZ</FIELD><FIELD name=\"APELLIDOMATERNO\">LOPEZ</FIELD>"
                    + "<FIELD name=\"PRIMERNOMBRE\">JUAN</FIELD><FIELD name=\"SEGUNDONOMBRE\" null=\"true\"/><FIELD name=\"APELLIDOCASADA\" null=\"true\"/><FIELD name=\"GENERO\">M</FIELD><FIELD name=\"CESTADOCIVIL\">1</FIELD>")
            + table("TPERSONATELEFONOS", "<FIELD name=\"STELEFONO\">1</FIELD><FIELD name=\"NUMEROTELEFONO\">2345678</FIELD>"
                    + "<FIELD name=\"CTIPOTELEFONO\">CEL</FIELD><FIELD name=\"CODIGOAREA\">4</FIELD>");

    /**
     * Unlike the plain person job, this one keeps the VIP category from the request. It also
     * writes the natural data, both addresses and the telephone under person 500.
     */
    @Test
    void savingsPersonSavesItsNaturalDataAddressesAndTelephone() throws Exception {
        Detail detail = run(CreatenewPersonAhorros.class, request("subsystem=\"04\" transaction=\"7151\" version=\"01\"",
                person("0912345678") + SAVINGS_PERSON), SEQUENCE);
        assertEquals("500", value(detail, "TCUENTA", 0, "CPERSONA_CLIENTE"));
        // Both addresses, the principal one and the other, are expected with today's entry date.
        // The query checks this by comparing the cast FINGRESO with CURRENT_DATE, so it does not
        // depend on the request's accounting date.
        assertEquals("[[1, DO, 15, 01, 04, AV 1, true], [2, ML, 17, 02, 03, CASILLA 9, true]]", text(rows("SELECT NUMERODIRECCION, CTIPODIRECCION, CPROVINCIA,"
                + " CCIUDAD, CBARRIO, DIRECCION, CAST(FINGRESO AS DATE) = CURRENT_DATE FROM TPERSONADIRECCIONES WHERE CPERSONA = 500 ORDER BY 1")));
        // One concatenated string checks four tables at once: the birth date built from the padded
        // year, month and day fields, the category, the education level, and the telephone with
        // its area code.
        assertEquals("1985-07-03 00:00:00 VIP 3 4 2345678", rows("SELECT B.FNACIMIENTO || ' ' || P.CCATEGORIATRATO || ' ' || A.CNIVELEDUCACION || ' ' || T.CODIGOAREA || ' '"
                + " || T.NUMEROTELEFONO FROM TPERSONA P, TNATURALINFORMACIONBASICA B, TNATURALINFORMACIONADICIONAL A, TPERSONATELEFONOS T"
                + " WHERE B.CPERSONA = P.CPERSONA AND A.CPERSONA = P.CPERSONA AND T.CPERSONA = P.CPERSONA").get(0));
    }

    /**
     * Header shared by most requests. The STANDIN_COMMANDS seeds below register their command
     * parameters under the same subsystem 04, transaction 2011 and version 01, so changing this
     * header unlinks those parameters.
     */
    static final String HEADER = "subsystem=\"04\" transaction=\"2011\" version=\"01\"";

    /**
     * Runs the job, expects a TorravioException and returns that exception's code. The calling
     * test fails if the job ends normally or throws any other type.
     */
    static String refusal(Class<?> pJob, String pRequest, String... pSeeds) {
        return assertThrows(TorravioException.class, () -> run(pJob, pRequest, pSeeds)).getCode();
    }

    /**
     * Thirteen characters pass; dropping the last digit to leave twelve is refused with PER0099.
     */
    @Test
    void depositorCodeMustHaveThirteenCharacters() throws Exception {
        run(ValidateCodAccount.class, request(HEADER, "<FIELD name=\"CODIGODEPOSITO\">1790012345001</FIELD>"));
        assertEquals("PER0099", refusal(ValidateCodAccount.class, request(HEADER, "<FIELD name=\"CODIGODEPOSITO\">179001234500</FIELD>")));
    }

    /**
     * Both checkbook records take the requesting user, asserted as ADMIN, whether they held
     * another user or a null one. A record with no CUSUARIO field at all is refused with DVI171.
     */
    @Test
    void checkbooksTakeTheRequestingUser() throws Exception {
        Detail detail = run(ChaqueUserCheckbook.class, request(HEADER, table("TCUENTACHEQUERAS", "<FIELD name=\"CUSUARIO\">OTRO</FIELD>",
                "<FIELD name=\"CUSUARIO\" null=\"true\"/>")));
        assertEquals("ADMIN ADMIN", value(detail, "TCUENTACHEQUERAS", 0, "CUSUARIO") + " " + value(detail, "TCUENTACHEQUERAS", 1, "CUSUARIO"));
        assertEquals("DVI171", refusal(ChaqueUserCheckbook.class, request(HEADER, table("TCUENTACHEQUERAS", "<FIELD name=\"CCUENTA\">1</FIELD>"))));
    }

    /**
     * The seeded command row names this class by its class name and carries BLQ as its parameter.
     * Only the account named in CUENTADEBITO takes that condition, and 0401 keeps NOR.
     */
    @Test
    void operativeConditionOfTheAccountBecomesTheCommandsParameter() throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CCONDICIONOPERATIVA) VALUES ('0401', " + NOW + ", 2, 'NOR'),"
                + " ('0402', " + NOW + ", 2, 'NOR');INSERT INTO STANDIN_COMMANDS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO, PARAMETRO)"
                + " VALUES ('04', '2011', '01', 1, '" + ChangeOpertiveConditionParameter.class.getName() + "', 'BLQ');";
        run(ChangeOpertiveConditionParameter.class, request(HEADER, "<FIELD name=\"CUENTADEBITO\">0402</FIELD>"), seed);
        assertEquals("[[0401, NOR], [0402, BLQ]]", text(rows("SELECT CCUENTA, CCONDICIONOPERATIVA FROM TCUENTA ORDER BY 1")));
    }

    /**
     * Renders each row with Arrays.toString and the whole list with List.toString, giving strings
     * like [[a, b], [c, d]]. Each row must be an Object[]. Single-column queries are compared with
     * rows(...).toString() instead, because their elements are not arrays and the cast would
     * throw.
     */
    static String text(List<Object> pRows) {
        return pRows.stream().map(r -> Arrays.toString((Object[]) r)).toList().toString();
    }

    /**
     * Four drafts: 1 and 2 are current in PRO at 10:00 and 12:00, 3 matches 1 but has a past
     * FHASTA, and 4 is current in ING at 10:00. NUMERODOCUMENTO holds the time, which the cut test
     * compares with HORA.
     */
    static final String DRAFTS = "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, ESTATUSGIROTRANSFERENCIA,"
            + " NUMERODOCUMENTO) VALUES (1, " + NOW + ", 'PRO', '2026-12-17 10:00'), (2, " + NOW + ", 'PRO', '2026-12-17 12:00'),"
            + " (3, TIMESTAMP '2026-12-01 00:00:00', 'PRO', '2026-12-17 10:00'), (4, " + NOW + ", 'ING', '2026-12-17 10:00');";

    /**
     * Only the drafts named in the request, 1 and 4, take the request's message id M1. Draft 4 is
     * stamped although it is in ING, and the unnamed 2 and 3 keep null.
     */
    @Test
    void authorizedDraftsTakeTheMessageId() throws Exception {
        run(AddMessageNumber.class, request(HEADER, table("TGIROSTRANSFERENCIASAUTORIZADO",
                "<FIELD name=\"SGIROTRANSFERENCIAAUTORIZADO\">1</FIELD>", "<FIELD name=\"SGIROTRANSFERENCIAAUTORIZADO\">4</FIELD>")), DRAFTS);
        assertEquals("[[1, M1], [2, null], [3, null], [4, M1]]", text(rows("SELECT SGIROTRANSFERENCIAAUTORIZADO, NUMEROMENSAJE"
                + " FROM TGIROSTRANSFERENCIASAUTORIZADO ORDER BY 1")));
    }

    /**
     * With HORA 10:00 only draft 1 turns AUT: draft 2's time is 12:00, draft 3 is historical and
     * draft 4 is in ING. A null HORA is refused with DVI171.
     */
    @Test
    void draftsInProcessOfTheCutAreAuthorized() throws Exception {
        String header = HEADER + " accountingdate=\"2026-12-17\"";
        run(ChangeStatusSPI.class, request(header, "<FIELD name=\"HORA\">10:00</FIELD>"), DRAFTS);
        assertEquals("[[1, AUT], [2, PRO], [3, PRO], [4, ING]]", text(rows("SELECT SGIROTRANSFERENCIAAUTORIZADO, ESTATUSGIROTRANSFERENCIA"
                + " FROM TGIROSTRANSFERENCIASAUTORIZADO ORDER BY 1")));
        assertEquals("DVI171", refusal(ChangeStatusSPI.class, request(header, "<FIELD name=\"HORA\" null=\"true\"/>"), DRAFTS));
    }

    /**
     * Two empty records both take message id M1 and are numbered 1 and 2 in record order.
     */
    @Test
    void monetarySpeciesAreNumberedUnderTheMessageId() throws Exception {
        String species = "<FIELD name=\"NUMEROMENSAJE\"/><FIELD name=\"SDETALLEESPECIEMONETARIA\"/>";
        Detail detail = run(CompleteMonetarySpecies.class, request(HEADER, table("TCAJADETALLEESPECIESMONETARIAS", species, species)));
        assertEquals("M1 1 M1 2", value(detail, "TCAJADETALLEESPECIESMONETARIAS", 0, "NUMEROMENSAJE") + " "
                + value(detail, "TCAJADETALLEESPECIESMONETARIAS", 0, "SDETALLEESPECIEMONETARIA") + " "
                + value(detail, "TCAJADETALLEESPECIESMONETARIAS", 1, "NUMEROMENSAJE") + " "
                + value(detail, "TCAJADETALLEESPECIESMONETARIAS", 1, "SDETALLEESPECIEMONETARIA"));
    }

    /**
     * The account comes from the CRITERION on TCUENTASPERSONA. 0401 opened on branch 0's
     * accounting date and passes. 0402 opened the day before and is refused with DVI228. 0403 has
     * no row and is refused with DVI192.
     */
    @Test
    void holdersChangeOnlyOnTheOpeningDay() throws Exception {
        String seed = "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (2, 0, " + NOW + ", DATE '2026-12-17');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, FAPERTURA) VALUES ('0401', " + NOW + ", 2, DATE '2026-12-17'),"
                + " ('0402', " + NOW + ", 2, DATE '2026-12-16');";
        String persons = "<TABLE name=\"TCUENTASPERSONA\" alias=\"TCUENTASPERSONA\"><CRITERION name=\"CCUENTA\">";
        run(VerifyOpeningDateToChanges.class, request(HEADER, persons + "0401</CRITERION></TABLE>"), seed);
        assertEquals("DVI228", refusal(VerifyOpeningDateToChanges.class, request(HEADER, persons + "0402</CRITERION></TABLE>"), seed));
        assertEquals("DVI192", refusal(VerifyOpeningDateToChanges.class, request(HEADER, persons + "0403</CRITERION></TABLE>"), seed));
    }

    /**
     * Draft 4, in ING, takes check 887 as its document and moves to PRO, while draft 1 keeps its
     * stored time. A null check number is refused with DVI115.
     */
    @Test
    void draftAuthorizationTakesTheCheckNumberAndGoesInProcess() throws Exception {
        run(ChangeManagementStatusCheck.class, request(HEADER, "<FIELD name=\"SECUENCIA\">4</FIELD><FIELD name=\"NUMCHEQUE\">887</FIELD>"), DRAFTS);
        assertEquals("[[1, PRO, 2026-12-17 10:00], [4, PRO, 887]]", text(rows("SELECT SGIROTRANSFERENCIAAUTORIZADO, ESTATUSGIROTRANSFERENCIA,"
                + " NUMERODOCUMENTO FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE SGIROTRANSFERENCIAAUTORIZADO IN (1, 4) ORDER BY 1")));
        assertEquals("DVI115", refusal(ChangeManagementStatusCheck.class, request(HEADER, "<FIELD name=\"SECUENCIA\">4</FIELD>"
                + "<FIELD name=\"NUMCHEQUE\" null=\"true\"/>"), DRAFTS));
    }

    /**
     * Only the current row for account 0401, check 15, takes reason 7. Its historical copy, check
     * 16 of the same account and check 15 of 0402 keep 1. Ordering by FHASTA DESC lists the
     * current row first within each check.
     */
    @Test
    void currentCheckTakesTheReason() throws Exception {
        String seed = "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, CMOTIVOESTATUSCHEQUE) VALUES ('0401', 15, " + NOW
                + ", 2, 1), ('0401', 15, TIMESTAMP '2026-12-01 00:00:00', 2, 1), ('0401', 16, " + NOW + ", 2, 1), ('0402', 15, " + NOW + ", 2, 1);";
        run(ChangeCheckReason.class, request(HEADER, "<FIELD name=\"CODMOTIVO\">7</FIELD><FIELD name=\"NUMCHEQUE\">15</FIELD>"
                + "<FIELD name=\"CCUENTA\">0401</FIELD>"), seed);
        assertEquals("[[0401, 15, 7], [0401, 15, 1], [0401, 16, 1], [0402, 15, 1]]", text(rows("SELECT CCUENTA, NUMEROCHEQUE, CMOTIVOESTATUSCHEQUE"
                + " FROM TCUENTACHEQUES ORDER BY CCUENTA, NUMEROCHEQUE, FHASTA DESC")));
    }

    /**
     * The request helper puts company 2 in the header, so the replace moves this request to
     * company 3. Of the three blocks, only the one of company 3 with sequence 3 takes 0401 as its
     * origin account.
     */
    @Test
    void blockOfTheCompanyTakesItsAccountAsOrigin() throws Exception {
        String seed = "INSERT INTO TCUENTABLOQUEOFONDOS (CCUENTA, CPERSONA_COMPANIA, SBLOQUEOFONDOS, FHASTA) VALUES ('0401', 2, 3, " + NOW + "),"
                + " ('0401', 2, 4, " + NOW + "), ('0401', 3, 3, " + NOW + ");";
        run(NoRetentionAccountCTS.class, request(HEADER, "<FIELD name=\"CUENTA\">0401</FIELD><FIELD name=\"SECUENCIA\">3</FIELD>")
                .replace("company=\"2\"", "company=\"3\""), seed);
        assertEquals("[[2, 3, null], [2, 4, null], [3, 3, 0401]]", text(rows("SELECT CPERSONA_COMPANIA, SBLOQUEOFONDOS, CCUENTA_ORIGEN"
                + " FROM TCUENTABLOQUEOFONDOS ORDER BY 1, 2")));
    }

    /**
     * Product 20 saves with frequency 4 and product 21 with 0. The item of 0401, on product 20,
     * takes the command parameter 9 as its code; the item of 0402 keeps 1. The item prefix ends in
     * 040, so appending 1 or 2 forms the account number.
     */
    @Test
    void itemsOfPlanProductAccountsTakeTheCommandsCode() throws Exception {
        String seed = "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CFRECUENCIA_AHORRO,"
                + " PERIODOSAHORRO) VALUES (2, '04', '02', '20', " + NOW + ", 4, 12), (2, '04', '02', '21', " + NOW + ", 0, 12);"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO) VALUES ('0401', " + NOW
                + ", 2, '04', '02', '20'), ('0402', " + NOW + ", 2, '04', '02', '21');INSERT INTO STANDIN_COMMANDS (CSUBSISTEMA, CTRANSACCION,"
                + " VERSIONTRANSACCION, ORDEN, COMANDO, PARAMETRO) VALUES ('04', '2011', '01', 1, '" + ChangeFinancialCodeProgrammedSavings.class.getName() + "', '9');";
        String item = "<FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"CUENTA\">040";
        Detail detail = run(ChangeFinancialCodeProgrammedSavings.class, request(HEADER, table("FINANCIERO", item + "1</FIELD>", item + "2</FIELD>")), seed);
        assertEquals("9 1", value(detail, "FINANCIERO", 0, "CODIGO") + " " + value(detail, "FINANCIERO", 1, "CODIGO"));
    }

    /**
     * Only the row for person 41, level 1 and account 0401 drops ULTIMAVERIFICACION to 0. The same
     * person at level 2 or on 0402, and person 42, keep 1. The second record has a null CPERSONA
     * and is skipped without a refusal.
     */
    @Test
    void verificationsOfThePersonLevelAndAccountAreNoLongerTheLast() throws Exception {
        String seed = "INSERT INTO TPERSONAVERIFICACIONDATOS (CPERSONA, CCUENTA, CNIVELINFORMACION, ULTIMAVERIFICACION) VALUES (41, '0401', '1', 1),"
                + " (41, '0401', '2', 1), (41, '0402', '1', 1), (42, '0401', '1', 1);";
        run(ValidateLastVerification.class, request(HEADER, table("TPERSONAVERIFICACIONDATOS", "<FIELD name=\"CPERSONA\">41</FIELD>"
                + "<FIELD name=\"CNIVELINFORMACION\">1</FIELD><FIELD name=\"CCUENTA\">0401</FIELD>", "<FIELD name=\"CPERSONA\" null=\"true\"/>")), seed);
        assertEquals("[0, 1, 1, 1]", rows("SELECT ULTIMAVERIFICACION FROM TPERSONAVERIFICACIONDATOS ORDER BY CPERSONA, CCUENTA, CNIVELINFORMACION").toString());
    }

    /**
     * Account 0401 is on product 09 in NOR and 0402 on product 10 in BLQ; both are in subsystem
     * 04, group 2.
     */
    static final String PRODUCTS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CCONDICIONOPERATIVA)"
            + " VALUES ('0401', " + NOW + ", 2, '04', '2', '09', 'NOR'), ('0402', " + NOW + ", 2, '04', '2', '10', 'BLQ');";

    /**
     * An item on 0401, product 09, names report R_03640002 in the _REPORT_ field. On 0402, product
     * 10, the field is absent, so findFieldByName returns null.
     */
    @Test
    void receiptOfTheSpecialProductNamesItsReport() throws Exception {
        assertEquals("R_03640002", run(ReceiptPAJ.class, request(HEADER, table("FINANCIERO", "<FIELD name=\"CUENTA\">0401</FIELD>")), PRODUCTS)
                .findFieldByName("_REPORT_").getValue());
        assertEquals(null, run(ReceiptPAJ.class, request(HEADER, table("FINANCIERO", "<FIELD name=\"CUENTA\">0402</FIELD>")), PRODUCTS)
                .findFieldByName("_REPORT_"));
    }

    /**
     * With the parameter NOR,BLQ, an authorization swaps the two conditions. 0401 goes from NOR to
     * BLQ, and on the next freshly seeded run 0402 goes from BLQ to NOR; the other account shows
     * its seeded condition each time. Without the command row the job refuses with CON010.
     */
    @Test
    void authorizationTogglesTheOperativeCondition() throws Exception {
        String seed = PRODUCTS + "INSERT INTO STANDIN_COMMANDS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO, PARAMETRO)"
                + " VALUES ('04', '2011', '01', 1, '" + ChangeOperativeCondition.class.getName() + "', 'NOR,BLQ');";
        String fields = "<FIELD name=\"_AUT_ESTADO\">AUTORIZACION</FIELD><FIELD name=\"CUENTA\">040";
        run(ChangeOperativeCondition.class, request(HEADER, fields + "1</FIELD>"), seed);
        assertEquals("[[0401, BLQ], [0402, BLQ]]", text(rows("SELECT CCUENTA, CCONDICIONOPERATIVA FROM TCUENTA ORDER BY 1")));
        run(ChangeOperativeCondition.class, request(HEADER, fields + "2</FIELD>"), seed);
        assertEquals("[[0401, NOR], [0402, NOR]]", text(rows("SELECT CCUENTA, CCONDICIONOPERATIVA FROM TCUENTA ORDER BY 1")));
        assertEquals("CON010", refusal(ChangeOperativeCondition.class, request(HEADER, fields + "1</FIELD>"), PRODUCTS));
    }

    /**
     * Each DEBITAR record with an account posts a debit of its IMPORTE on item 1: 12.5 on 0401 and
     * 3 on 0402. The record with a null account and 9 posts nothing.
     */
    @Test
    void eachAccountToDebitPostsItsAmount() throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('0401', " + NOW + ", 2, 'USD', 1, 1),"
                + " ('0402', " + NOW + ", 2, 'USD', 1, 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2011', '01', 1, 'DEPVEF', '1', 'D');";
        run(DebitCommand.class, request(HEADER + " accountingdate=\"2026-12-17\"", table("DEBITAR", "<FIELD name=\"CUENTA\">0401</FIELD>"
                + "<FIELD name=\"IMPORTE\">12.5</FIELD>", "<FIELD name=\"CUENTA\" null=\"true\"/><FIELD name=\"IMPORTE\">9</FIELD>",
                "<FIELD name=\"CUENTA\">0402</FIELD><FIELD name=\"IMPORTE\">3</FIELD>")), seed);
        assertEquals("[[0401, 12.5, D], [0402, 3, D]]", text(rows("SELECT CCUENTA, VALORMONEDACUENTA, DEBITOCREDITO FROM TMOVIMIENTOS ORDER BY 1")));
    }

    @Test
    void pendingChecksOfTheKindAreReleasedOnTheNewDate() throws Exception {
        // The same three checks go into both the local and the remittance tables. Check 1 is
        // pending release on the day sent as FechaActual; check 2 is due that day too but is
        // returned; check 3 is due on another day.
        String columns = " (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, DEVUELTO, CONFIRMADO, FALIBERAR, FDEVOLUCION) VALUES"
                + " ('R', 'G', 1, '1', TIMESTAMP '2026-12-16 10:00:00', '0', '0', DATE '2026-12-18', NULL),"
                + " ('R', 'G', 2, '1', TIMESTAMP '2026-12-16 10:00:00', '1', '0', DATE '2026-12-18', DATE '2026-12-17'),"
                + " ('R', 'G', 3, '1', TIMESTAMP '2026-12-16 10:00:00', '0', '0', DATE '2026-12-19', NULL);";
        String seed = "INSERT INTO TCUENTACHEQUESLOCALES" + columns + "INSERT INTO TCUENTACHEQUESREMESAS" + columns;
        // With LOCALCHECK only the local check 1 moves to fechaNueva. Checks 2 and 3, and the
        // remittance copy of check 1, keep their dates. The assertion joins the local list and the
        // remittance value into one string by replacing the closing bracket.
        run(ChangeHoldCheckDate.class, request(HEADER, "<FIELD name=\"TIPO_CHEQUES\">LOCALCHECK</FIELD><FIELD name=\"FechaActual\">2026-12-18</FIELD>"
                + "<FIELD name=\"fechaNueva\">2026-12-21</FIELD>"), seed);
        assertEquals("[2026-12-21 00:00:00.0, 2026-12-18 00:00:00.0, 2026-12-19 00:00:00.0, 2026-12-18 00:00:00.0]",
                rows("SELECT FALIBERAR FROM TCUENTACHEQUESLOCALES ORDER BY NUMEROCHEQUE").toString().replace("]", ", ")
                + rows("SELECT FALIBERAR FROM TCUENTACHEQUESREMESAS WHERE NUMEROCHEQUE = 1").get(0) + "]");
    }

    /**
     * Block 3 of 0401 is ING under message B7 and block 4 is LIB under B8. Asking for B7 returns
     * sequence 3. B8 and a null account are both refused with the code <*>.
     */
    @Test
    void blockOfTheMessageGivesItsSequence() throws Exception {
        String seed = "INSERT INTO TCUENTABLOQUEOFONDOS (CCUENTA, CPERSONA_COMPANIA, SBLOQUEOFONDOS, FHASTA, NUMEROMENSAJE, ESTATUSBLOQUEO) VALUES"
                + " ('0401', 2, 3, " + NOW + ", 'B7', 'ING'), ('0401', 2, 4, " + NOW + ", 'B8', 'LIB');";
        String account = "<FIELD name=\"CUENTA\">0401</FIELD><FIELD name=\"BLOQUEO\">1</FIELD><FIELD name=\"MENSAJEBLOQUEO\">";
        assertEquals(3, run(ObtainNumberBlockSequence.class, request(HEADER, account + "B7</FIELD>"), seed).findFieldByName("SECUENCIA").getValue());
        assertEquals("<*>", refusal(ObtainNumberBlockSequence.class, request(HEADER, account + "B8</FIELD>"), seed));
        assertEquals("<*>", refusal(ObtainNumberBlockSequence.class, request(HEADER, "<FIELD name=\"CUENTA\" null=\"true\"/>"), seed));
    }

    /**
     * Batch 5 holds checks 30 and 20 in OBS with PEN, check 10 in OBS with PAG and check 11 in ACE
     * with PEN. The answer is 20, the lowest check in both OBS and PEN. Batch 6 has no checks, so
     * CHEQUE_NUMBER is set to an empty string. The date criterion is written day-month-year.
     */
    @Test
    void nextCheckOfTheLotIsTheLowestObservedPending() throws Exception {
        String seed = "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA, NUMEROCHEQUE, ESTADOPROCESO,"
                + " CESTATUSCHEQUE) VALUES (DATE '2026-12-17', 5, 'R', 'G', " + NOW + ", 30, 'OBS', 'PEN'), (DATE '2026-12-17', 5, 'R', 'G', " + NOW
                + ", 20, 'OBS', 'PEN'), (DATE '2026-12-17', 5, 'R', 'G', " + NOW + ", 10, 'OBS', 'PAG'), (DATE '2026-12-17', 5, 'R', 'G', " + NOW + ", 11, 'ACE', 'PEN');";
        String lot = "<FIELD name=\"CHEQUE_NUMBER\"/><TABLE name=\"TLOTECHEQUESRECIBIDOS\" alias=\"L\"><CRITERION name=\"CCUENTA\">G</CRITERION>"
                + "<CRITERION name=\"FECHALOTE\">17-12-2026</CRITERION><CRITERION name=\"RUTATRANSITO\">R</CRITERION><CRITERION name=\"NUMEROLOTE\">";
        assertEquals(20, run(FindNextCheckForAutorizate.class, request(HEADER, lot + "5</CRITERION></TABLE>"), seed).findFieldByName("CHEQUE_NUMBER").getValue());
        assertEquals("", run(FindNextCheckForAutorizate.class, request(HEADER, lot + "6</CRITERION></TABLE>"), seed).findFieldByName("CHEQUE_NUMBER").getValue());
    }

    /**
     * Model 01, type PER, has three tariff items: 2 USD, 3 USD and 5 EUR. With four checkbooks the
     * USD items post 2 × 4 = 8 and 3 × 4 = 12. The EUR item 3 posts nothing on the USD account; it
     * also has no item definition in the seed.
     */
    @Test
    void checkbookTariffChargesEachItemItsValueTimesTheCheckbooks() throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('0401', " + NOW + ", 2, 'USD', 1, 1);"
                + "INSERT INTO TTARIFARIOCHEQUERAS (CMODELOCHEQUERA, CTIPOCHEQUERA, CPERSONA_COMPANIA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
                + " VERSIONTRANSACCION, RUBRO, FHASTA, CMONEDA, VALOR) VALUES ('01', 'PER', 2, '04', '2011', '01', 1, " + NOW + ", 'USD', 2),"
                + " ('01', 'PER', 2, '04', '2011', '01', 2, " + NOW + ", 'USD', 3), ('01', 'PER', 2, '04', '2011', '01', 3, " + NOW + ", 'EUR', 5);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2011', '01', 1, 'DEPVEF', '1', 'D'), ('04', '2011', '01', 2, 'DEPVEF', '1', 'D');";
        String fields = "<FIELD name=\"NROCUENTA\">0401</FIELD><FIELD name=\"CTIPO\">PER</FIELD><FIELD name=\"MONEDACTA\">USD</FIELD>"
                + "<FIELD name=\"CANTIDAD_CHEQUERAS\">4</FIELD><FIELD name=\"CMODELO\">";
        run(GenerateCheckbookTariff.class, request(HEADER + " accountingdate=\"2026-12-17\"", fields + "01</FIELD>"), seed);
        assertEquals("[[1, 8], [2, 12]]", text(rows("SELECT RUBRO, VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1")));
        // Model 02 has no tariff, so the run posts nothing and does not refuse.
        run(GenerateCheckbookTariff.class, request(HEADER + " accountingdate=\"2026-12-17\"", fields + "02</FIELD>"), seed);
        assertEquals("[]", rows("SELECT RUBRO FROM TMOVIMIENTOS").toString());
    }

    /**
     * The first record keeps ENT as both old and new status and gets no CPERSONA_ENTREGA field.
     * The second moves from IMP to ENT and takes person 41, found by its identification.
     */
    @Test
    void checkbookChangingStatusIsDeliveredToThePersonOfTheIdentification() throws Exception {
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (41, " + NOW + ", '0912345678');";
        String checkbook = "<FIELD name=\"IDENTIFICACION\">%s</FIELD><FIELD name=\"CESTATUSCHEQUERA\" old=\"%s\">ENT</FIELD>";
        Detail detail = run(DeliveryCheckbook.class, request(HEADER, table("TCUENTACHEQUERAS", String.format(checkbook, "0999", "ENT"),
                String.format(checkbook, "0912345678", "IMP"))), seed);
        assertEquals(null, detail.findTableByName("TCUENTACHEQUERAS").getRecords().get(0).findFieldByName("CPERSONA_ENTREGA"));
        assertEquals(41, value(detail, "TCUENTACHEQUERAS", 1, "CPERSONA_ENTREGA"));
        // A changed record with an unknown identification is refused with <*>. So is a table whose
        // only record keeps its status, although the same unchanged record passed above next to a
        // changed one.
        assertEquals("<*>", refusal(DeliveryCheckbook.class, request(HEADER, table("TCUENTACHEQUERAS", String.format(checkbook, "0999", "IMP"))), seed));
        assertEquals("<*>", refusal(DeliveryCheckbook.class, request(HEADER, table("TCUENTACHEQUERAS", String.format(checkbook, "0999", "ENT"))), seed));
    }

    @Test
    void accountRegisteredForDisbursementsOrPaymentsKeepsItsProductRelation() throws Exception {
        // 0401 is the credit account of a current disbursement registration and 0402 the debit
        // account of a current payment registration. 0403 appears only in a payment registration
        // with a past FHASTA. The item template forms 040 followed by the digit.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2), ('0402', " + NOW + ", 2), ('0403', " + NOW + ", 2);"
                + "INSERT INTO TCUENTAPARADESEMBOLSO (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTADESEMBOLSO, CCUENTA_CREDITO) VALUES ('0901', " + NOW + ", 2, 1, '0401');"
                + "INSERT INTO TCUENTAPARAPAGOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTAPAGO, CCUENTA_DEBITO) VALUES ('0901', " + NOW + ", 2, 1, '0402'),"
                + " ('0902', TIMESTAMP '2026-01-01 00:00:00', 2, 1, '0403');";
        String item = "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD><FIELD name=\"CODIGO\" type=\"java.lang.Integer\">1</FIELD>"
                + "<FIELD name=\"CUENTA\">040%s</FIELD><FIELD name=\"VALOR\" type=\"java.math.BigDecimal\">1</FIELD></RECORD></TABLE>";
        // 0403 passes because its registration is historical. 0401 is refused with DVI231 and 0402
        // with DVI232. 0404, absent from TCUENTA, is refused with DVI192.
        run(VerifyAccountProductRelation.class, request(HEADER, String.format(item, 3)), seed);
        assertEquals("DVI231", refusal(VerifyAccountProductRelation.class, request(HEADER, String.format(item, 1)), seed));
        assertEquals("DVI232", refusal(VerifyAccountProductRelation.class, request(HEADER, String.format(item, 2)), seed));
        assertEquals("DVI192", refusal(VerifyAccountProductRelation.class, request(HEADER, String.format(item, 4)), seed));
    }

    @Test
    void holdersSharesMustStillSumAHundredAndTheHolderStays() throws Exception {
        // The current holders are 41 as PRI with 60 and 42 as COT with 40; 43's row with 50 is
        // historical.
        String seed = "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO, PARTICIPACION) VALUES"
                + " (41, '0401', " + NOW + ", 2, 'PRI', 60), (42, '0401', " + NOW + ", 2, 'COT', 40), (43, '0401', TIMESTAMP '2026-01-01 00:00:00', 2, 'COT', 50);";
        String holder = "<FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"CPERSONA\">%s</FIELD><FIELD name=\"VERSIONCONTROL\">%s</FIELD>"
                + "<FIELD name=\"CRELACIONPRODUCTO\">%s</FIELD><FIELD name=\"PARTICIPACION\">%s</FIELD>";
        String persons = "<FIELD name=\"CCUENTA\">0401</FIELD><TABLE name=\"TCUENTASPERSONA\" alias=\"tcuentaspersona0\"><RECORD>";
        // Expiring 42 with VERSIONCONTROL -1 and adding 44 with version 0 and 40 keeps the current
        // shares at 60 + 40 = 100, so the run passes.
        run(ValidateExpiredRecordTCP.class, request(HEADER, persons + String.format(holder, 42, "-1", "COT", 40) + "</RECORD><RECORD>"
                + String.format(holder, 44, "0", "COT", 40) + "</RECORD></TABLE>"), seed);
        // Lowering 42 to 30 leaves 60 + 30 = 90 and is refused with PER0099. Expiring the PRI
        // holder 41 is refused with the same code.
        assertEquals("PER0099", refusal(ValidateExpiredRecordTCP.class, request(HEADER, persons + String.format(holder, 42, "1", "COT", 30)
                + "</RECORD></TABLE>"), seed));
        assertEquals("PER0099", refusal(ValidateExpiredRecordTCP.class, request(HEADER, persons + String.format(holder, 41, "-1", "PRI", 60)
                + "</RECORD></TABLE>"), seed));
    }

    @Test
    void expiringSignatoriesMustLeaveAnActiveOne() throws Exception {
        // On 0401, signatories 41 and 42 are active and 43 is inactive; on 0402 only 41 is active.
        String seed = "INSERT INTO TCUENTAFIRMANTES (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPERSONA, ESTATUSFIRMA) VALUES ('0401', " + NOW + ", 2, 41, 'A'),"
                + " ('0401', " + NOW + ", 2, 42, 'A'), ('0401', " + NOW + ", 2, 43, 'I'), ('0402', " + NOW + ", 2, 41, 'A');";
        String signatory = "<RECORD><FIELD name=\"CCUENTA\">040%s</FIELD><FIELD name=\"CPERSONA\">%s</FIELD><FIELD name=\"VERSIONCONTROL\">%s</FIELD></RECORD>";
        String signatories = "<TABLE name=\"TCUENTAFIRMANTES\" alias=\"tcuentafirmantes0\">";
        // Expiring 41 on 0401 leaves 42 active, whether or not 42 is sent again at version 0, so
        // both runs pass.
        run(ValidateExpiredRecord.class, request(HEADER, signatories + String.format(signatory, 1, 41, "-1") + "</TABLE>"), seed);
        run(ValidateExpiredRecord.class, request(HEADER, signatories + String.format(signatory, 1, 41, "-1") + String.format(signatory, 1, 42, "0") + "</TABLE>"), seed);
        assertEquals("PER0099", refusal(ValidateExpiredRecord.class, request(HEADER, signatories + String.format(signatory, 1, 41, "-1")
                + String.format(signatory, 1, 42, "0").replace("</RECORD>", "<FIELD name=\"ESTATUSFIRMA\">I</FIELD></RECORD>") + "</TABLE>"), seed));
        assertEquals("PER0099", refusal(ValidateExpiredRecord.class, request(HEADER, signatories + String.format(signatory, 2, 41, "-1") + "</TABLE>"), seed));
    }

    @Test
    void endOfDayProcessRunsOnceADayPerTransaction() throws Exception {
        // The seeded control rows are for company 2 on transaction 2011 the day before, for
        // transaction 2012 today, and for company 3 today. None of them blocks company 2 running
        // 2011 today.
        String seed = "INSERT INTO TCONTROLPROCESOBATCH (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, FCONTABLE) VALUES (2, '04', '2011', CURRENT_DATE - 1),"
                + " (2, '04', '2012', CURRENT_DATE), (3, '04', '2011', CURRENT_DATE);";
        run(ControlBatch.class, request(HEADER, ""), seed);
        // Adding today's row for company 2 and 2011 makes the job fail. The assertion reads the
        // exception's text rather than its code; the text names the transaction as subsystem and
        // transaction joined, 042011.
        assertEquals("PROCESO DE FIN DE DIA YA EJECUTADA PARA LA TRANSACCION 042011", assertThrows(TorravioException.class, () -> run(ControlBatch.class,
                request(HEADER, ""), seed + "INSERT INTO TCONTROLPROCESOBATCH (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, FCONTABLE)"
                + " VALUES (2, '04', '2011', CURRENT_DATE);")).getText());
    }

    @Test
    void foreignDraftsOfTheMonthFromTheLaunderingLimitUpNotifyTheOfficer() throws Exception {
        // The seed rewrites DRAFTS. Drafts at 10:00 (1, 3 and 4) credit 0401 with 600 and start
        // within the accounting month. Draft 2 credits 300 and starts in the month before. PRO
        // drafts become AUT, so draft 4 stays ING and draft 3 stays historical. The limit
        // parameter is 1000, and the officer of 0401 has a CE address.
        String seed = DRAFTS.replace("NUMERODOCUMENTO) VALUES", "NUMERODOCUMENTO, CCUENTA_CREDITO, MONTO, FDESDE) VALUES").replace("10:00')", "10:00', '0401', 600,"
                + " TIMESTAMP '2026-12-02 09:00:00')").replace("12:00')", "12:00', '0401', 300, TIMESTAMP '2026-11-30 09:00:00')").replace("'PRO'", "'AUT'")
                + "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (2, 0, " + NOW + ", DATE '2026-12-17');"
                + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (2, 'LAUNDERINGCONTROLVAL', " + NOW + ", 1000);"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CUSUARIO_OFICIALCUENTA) VALUES ('0401', " + NOW + ", 2, 'OFI1');"
                + "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('OFI1', " + NOW + ", 41);"
                + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) VALUES (41, 1, " + NOW + ", 'CE', 'of@bank.ec');";
        String items = "<FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"COMPANIA\">2</FIELD><FIELD name=\"CUENTA\">0401</FIELD><FIELD name=\"VALOR\">";
        // With two items of 400 the codes become 6 and 5 and the officer's mail is set in
        // MAIL_USER_NOTIFYOFI1; 600 plus 400 is exactly the 1000 limit.
        Detail detail = run(VerifyMaxExternalDraftAmountByFrequence.class, request(HEADER, table("FINANCIERO", items + "400</FIELD>", items + "400</FIELD>")), seed);
        assertEquals("6 5 of@bank.ec", value(detail, "FINANCIERO", 0, "CODIGO") + " " + value(detail, "FINANCIERO", 1, "CODIGO") + " "
                + detail.findFieldByName("MAIL_USER_NOTIFYOFI1").getValue());
        // With 399 the first item keeps code 1 and no mail field is added; 600 plus 399 is one
        // short of the limit.
        detail = run(VerifyMaxExternalDraftAmountByFrequence.class, request(HEADER, table("FINANCIERO", items + "399</FIELD>", items + "399</FIELD>")), seed);
        assertEquals("1 null", value(detail, "FINANCIERO", 0, "CODIGO") + " " + detail.findFieldByName("MAIL_USER_NOTIFYOFI1"));
    }

    @Test
    void authorizedTransferNotifiesTheOfficerOfTheCreditAccount() throws Exception {
        // The account belongs to company 3, and its officer OFI1 has both a CE and a DO address.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CUSUARIO_OFICIALCUENTA) VALUES ('0401', " + NOW + ", 3, 'OFI1');"
                + "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('OFI1', " + NOW + ", 41);"
                + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) VALUES (41, 1, " + NOW + ", 'CE', 'of@bank.ec'),"
                + " (41, 2, " + NOW + ", 'DO', 'AV 1');";
        String draft = "<FIELD name=\"CCUENTA_CREDITO\">0401</FIELD><FIELD name=\"ESTATUSGIROTRANSFERENCIA\">";
        // Under company 3, an AUT draft credited to 0401 names OFI1 and its CE address, not the DO
        // one.
        Detail detail = run(TransaccionNotificacion.class, request(HEADER, table("TGIROSTRANSFERENCIASAUTORIZADO", draft + "AUT</FIELD>"))
                .replace("company=\"2\"", "company=\"3\""), seed);
        assertEquals("OFI1 of@bank.ec", detail.findFieldByName("_USER_NOTIFYOFI1").getValue() + " " + detail.findFieldByName("MAIL_USER_NOTIFYOFI1").getValue());
        // Left at company 2 and with a PRO draft next to the AUT one, the run adds no notification
        // field.
        detail = run(TransaccionNotificacion.class, request(HEADER, table("TGIROSTRANSFERENCIASAUTORIZADO", draft + "AUT</FIELD>", draft + "PRO</FIELD>")), seed);
        assertEquals(null, detail.findFieldByName("_USER_NOTIFYOFI1"));
    }

    /**
     * Seeds the parameters and accounts for the contribution certificate. pMinimum becomes the
     * minimum balance. The lists 06,60,002 and 01,10 and the subsystem 04 line up with the group,
     * product and status of the accounts the test passes in pAccounts, a VALUES list without its
     * trailing semicolon.
     */
    static String contributionSeed(int pMinimum, String pAccounts) {
        return "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO, VALORTEXTO) VALUES"
                + " (2, '06_SALDOMINCERTAPOR', " + NOW + ", " + pMinimum + ", NULL), (2, '06_GPRPRESTCERTAPOR', " + NOW + ", NULL, '06,60,002'),"
                + " (2, '06_GPRPRCERTAPOR', " + NOW + ", NULL, '01,10'), (2, '06_SUBSISCERTAPOR', " + NOW + ", NULL, '04');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPERSONA_CLIENTE, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CESTATUSCUENTA,"
                + " CMONEDA, CSUCURSAL, COFICINA) VALUES " + pAccounts + ";";
    }

    @Test
    void contributionCertificateNeedsTheContributionAccountsMinimumAndAnActiveAccount() throws Exception {
        // No balance is seeded, so a minimum of 0 is met and a minimum of 5 is not.
        String contribution = "('0601', " + NOW + ", 2, 41, '04', '06', '60', '002', 'USD', 1, 1)";
        String active = ", ('0101', " + NOW + ", 2, 41, '04', '01', '10', '002', 'USD', 1, 1)";
        String client = "<FIELD name=\"CPERSONA_CLIENTE\">41</FIELD>";
        // Both accounts with minimum 0 pass. The contribution account alone is refused with
        // COL094; both accounts with minimum 5 with COL095; the active account alone with COL096.
        // substring(2) strips the leading comma and space from active.
        run(VerifyInformationAccountView.class, request(HEADER, client), contributionSeed(0, contribution + active));
        assertEquals("COL094", refusal(VerifyInformationAccountView.class, request(HEADER, client), contributionSeed(0, contribution)));
        assertEquals("COL095", refusal(VerifyInformationAccountView.class, request(HEADER, client), contributionSeed(5, contribution + active)));
        assertEquals("COL096", refusal(VerifyInformationAccountView.class, request(HEADER, client), contributionSeed(0, active.substring(2))));
    }

    @Test
    void payrollCreditGoesToTheNewAccountOnTheEventsTransaction() throws Exception {
        // The TRANS_ABONO_PLANI event points to transaction 2040 version 02, whose item 1 credits.
        // Terminal T1 named in the header is seeded with its IP address.
        String seed = "INSERT INTO TTERMINALES (CTERMINAL, FHASTA, IPADDRESS) VALUES ('T1', " + NOW + ", '10.0.0.7');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
                + " VERSIONTRANSACCION) VALUES ('TRANS_ABONO_PLANI', '04', 2, " + NOW + ", '04', '2040', '02');"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2040', '02', 1, 'DEPVEF', '1', 'C');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('0401', " + NOW + ", 2, 'USD', 1, 1);";
        // The VALOR sent with spaces is posted as 250.40 to the TCUENTA record's account, under
        // 2040 and 02 rather than the header's 2011.
        run(FinantialImplementCuenta.class, request(HEADER + " terminal=\"T1\" accountingdate=\"2026-12-17\"", "<FIELD name=\"VALOR\"> 250.40 </FIELD>"
                + "<FIELD name=\"MONEDA\">USD</FIELD>" + table("TCUENTA", "<FIELD name=\"CCUENTA\">0401</FIELD>")), seed);
        assertEquals("[[0401, 2040, 02, 250.40, C]]", text(rows("SELECT CCUENTA, CTRANSACCION, VERSIONTRANSACCION, VALORMONEDACUENTA, DEBITOCREDITO"
                + " FROM TMOVIMIENTOS")));
    }

    @Test
    void paidCheckRecoversTheWholePendingReceivableAndEndsIt() throws Exception {
        // Receivables CH5 for 80 and CH6 for 30 are pending on 0401, due on item 3 of transaction
        // 2050.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('0401', " + NOW + ", 2, 'USD', 1, 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2050', '01', 3, 'DEPVEF', '1', 'D');INSERT INTO TCUENTASPORCOBRAR (CCUENTA, FHASTA, CPERSONA_COMPANIA, FCREACION,"
                + " FPARTICION, NUMERODOCUMENTO, MONTOPENDIENTE, CMONEDA, CSUBSISTEMA_VENCIMIENTO, CTRANSACCION_VENCIMIENTO, VERSIONTRANSACCION_VENCIMIENTO,"
                + " RUBRO_VENCIMIENTO) VALUES ('0401', " + NOW + ", 2, TIMESTAMP '2026-12-01 08:00:00', '202612', 'CH5', 80, 'USD', '04', '2050', '01', 3),"
                + " ('0401', " + NOW + ", 2, TIMESTAMP '2026-12-02 08:00:00', '202612', 'CH6', 30, 'USD', '04', '2050', '01', 3);";
        String check = "<FIELD name=\"CUENTA\">0401</FIELD><FIELD name=\"CHEQUE\">CH5</FIELD><FIELD name=\"PAGO\">";
        // A payment of 50 on CH5 still debits the whole 80 pending and ends CH5, leaving CH6 as
        // the only current receivable.
        run(RecoverReceivableAccountFromSP.class, request(HEADER + " accountingdate=\"2026-12-17\"", check + "50</FIELD>"), seed);
        assertEquals("[[0401, 80, D]]", text(rows("SELECT CCUENTA, VALORMONEDACUENTA, DEBITOCREDITO FROM TMOVIMIENTOS")));
        assertEquals("[CH6]", rows("SELECT NUMERODOCUMENTO FROM TCUENTASPORCOBRAR WHERE FHASTA = " + NOW).toString());
        // A payment of 0 posts nothing.
        run(RecoverReceivableAccountFromSP.class, request(HEADER + " accountingdate=\"2026-12-17\"", check + "0</FIELD>"), seed);
        assertEquals("[]", rows("SELECT CCUENTA FROM TMOVIMIENTOS").toString());
    }

    @Test
    void currentHoldersShareAHundredInWholePercentages() throws Exception {
        // 0401's current holders are 41 with 100 and 42 and 43 with 0. 44's 50 is historical and
        // 45's 7 belongs to 0402.
        String seed = "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, PARTICIPACION) VALUES (41, '0401', " + NOW + ", 2, 100),"
                + " (42, '0401', " + NOW + ", 2, 0), (43, '0401', " + NOW + ", 2, 0), (44, '0401', TIMESTAMP '2026-01-01 00:00:00', 2, 50), (45, '0402', " + NOW + ", 2, 7);";
        run(ParticipationPercentComplete.class, request(HEADER, "<FIELD name=\"CCUENTA\">0401</FIELD>"), seed);
        // The 100 is split in whole numbers over the three current holders as 33, 33 and 34;
        // ordering by value hides which holder takes the extra unit. The untouched 50 and 7
        // follow, joined into the same string.
        assertEquals("[33, 33, 34, 50, 7]", rows("SELECT PARTICIPACION FROM TCUENTASPERSONA WHERE CPERSONA < 44 ORDER BY 1").toString().replace("]", ", ")
                + rows("SELECT PARTICIPACION FROM TCUENTASPERSONA WHERE CPERSONA > 43 ORDER BY CPERSONA").toString().substring(1));
    }

    /**
     * Cards in REC and SUC each post 1 under their card number on subsystem 16, transaction 7000,
     * with no account. The ANU card and the card with no status post nothing. An empty table is
     * refused with DVI181.
     */
    @Test
    void receivedCardsPostOneUnderTheirNumbers() throws Exception {
        String seed = "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('16', '7000', '01', 1, 'DEPVEF', '1', 'C');";
        String card = "<FIELD name=\"CESTATUSPLASTICO\">%s</FIELD><FIELD name=\"NUMEROTARJETA\">%s</FIELD>";
        run(FinantialReceivePlasticCard.class, request(HEADER + " accountingdate=\"2026-12-17\"", table("TTARJETAPLASTICOS", card.formatted("REC", "4001"),
                card.formatted("ANU", "4002"), card.formatted("SUC", "4003"), "<FIELD name=\"NUMEROTARJETA\">4004</FIELD>")), seed);
        assertEquals("[[4001, 16, 7000, 1, null], [4003, 16, 7000, 1, null]]", text(rows("SELECT NUMERODOCUMENTO, CSUBSISTEMA, CTRANSACCION,"
                + " VALORMONEDACUENTA, CCUENTA FROM TMOVIMIENTOS ORDER BY 1")));
        assertEquals("DVI181", refusal(FinantialReceivePlasticCard.class, request(HEADER, table("TTARJETAPLASTICOS"))));
    }

    /**
     * 0401 is in group 04 and 0400 in group 01, and 0400's solidary account is 0401. The
     * TRANSFERENCE event points to transaction 2020, whose item 1 debits and item 2 credits; item
     * 1 of 2011 credits.
     */
    static final String SOLIDARY = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA, CSUBSISTEMA, CGRUPOPRODUCTO)"
            + " VALUES ('0401', " + NOW + ", 2, 'USD', 1, 1, '04', '04'), ('0400', " + NOW + ", 2, 'USD', 1, 1, '04', '01');"
            + "INSERT INTO TCUENTASSOLIDARIAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, CCUENTA_SOLIDARIA) VALUES ('0400', " + NOW + ", 2, '0401');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
            + " VERSIONTRANSACCION) VALUES ('TRANSFERENCE', '04', 2, " + NOW + ", '04', '2020', '01');"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
            + " VALUES ('04', '2011', '01', 1, 'DEPVEF', '1', 'C'), ('04', '2020', '01', 1, 'DEPVEF', '1', 'D'), ('04', '2020', '01', 2, 'DEPVEF', '1', 'C');";

    /**
     * Request crediting 100 to pAccount through one FINANCIERO item with code 1, under document
     * D77.
     */
    static String credit(String pAccount) {
        return request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"DOCUMENTO\">D77</FIELD>" + table("FINANCIERO",
                "<FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"CUENTA\">" + pAccount + "</FIELD><FIELD name=\"VALOR\">100</FIELD>"));
    }

    @Test
    void creditToAViewAccountIsTransferredAgainOnTheTransferEvent() throws Exception {
        // Crediting 0401 posts the 2011 credit and then moves the amount on 2020: a debit on 0401
        // and a credit on 0400. Both carry the detail 0401/D77/04-2020/, built from account,
        // document and subsystem-transaction. The balances end at 100 for 0400 and 0 for 0401.
        run(TransferAccountBalance.class, credit("0401"), SOLIDARY);
        assertEquals("[[1, 0401, 2011, 1, C, null], [2, 0401, 2020, 1, D, 0401/D77/04-2020/ ], [3, 0400, 2020, 2, C, 0401/D77/04-2020/ ]]",
                text(rows("SELECT STRANSACCION, CCUENTA, CTRANSACCION, RUBRO, DEBITOCREDITO, DETALLE FROM TMOVIMIENTOS ORDER BY 1")));
        assertEquals("[[0400, 100], [0401, 0]]", text(rows("SELECT CCUENTA, SALDOMONEDACUENTA FROM TSALDOS ORDER BY 1")));
        // Crediting 0400, which no account lists as its solidary account, posts only the 2011
        // credit.
        run(TransferAccountBalance.class, credit("0400"), SOLIDARY);
        assertEquals("[[0400, 2011]]", text(rows("SELECT CCUENTA, CTRANSACCION FROM TMOVIMIENTOS")));
    }

    @Test
    void receivedAmountMovesFromTheAccountWhoseSolidaryAccountItIs() throws Exception {
        // TransferAccountBalanceC posts only the 2020 pair, numbered 90 and 91: a debit of 100 on
        // 0400, whose solidary account is 0401, and a credit of 100 on 0401.
        run(TransferAccountBalanceC.class, credit("0401"), SOLIDARY);
        assertEquals("[[90, 0400, 2020, 100, D], [91, 0401, 2020, 100, C]]", text(rows("SELECT STRANSACCION, CCUENTA, CTRANSACCION,"
                + " VALORMONEDACUENTA, DEBITOCREDITO FROM TMOVIMIENTOS ORDER BY 1")));
        // Without FINANCIERO the request's own fields name the account and the amount.
        run(TransferAccountBalanceC.class, request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"CUENTA\">0401</FIELD>"
                + "<FIELD name=\"VALOR\">60</FIELD>"), SOLIDARY);
        assertEquals("[60, 60]", rows("SELECT VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1").toString());
        // The assertion after these two runs checks only the empty request. The run naming 0400,
        // which no account lists as solidary, only has to finish without error.
        run(TransferAccountBalanceC.class, request(HEADER, "<FIELD name=\"CUENTA\">0400</FIELD>"), SOLIDARY);
        run(TransferAccountBalanceC.class, request(HEADER, ""), SOLIDARY);
        assertEquals("[]", rows("SELECT CCUENTA FROM TMOVIMIENTOS").toString());
    }

    /**
     * Nostro checkbook request for 0401 with model 01, type NOS, branch 3, office 4 and 50 checks.
     * pRange can add PRIMERCHEQUE and ULTIMOCHEQUE.
     */
    static String nostroCheckbook(String pRange) {
        return request(HEADER, "<FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"CMODELO\">01</FIELD><FIELD name=\"CTIPO\">NOS</FIELD>"
                + "<FIELD name=\"NUEVASUCURSAL\">3</FIELD><FIELD name=\"NUEVAOFICINA\">4</FIELD><FIELD name=\"CCANTIDAD\">50</FIELD><FIELD name=\"TALONARIO\">1</FIELD>" + pRange);
    }

    @Test
    void nostroCheckbookContinuesAfterTheLastLiveCheck() throws Exception {
        // 0401 has checkbook 1 with checks 101 to 150 delivered under M7, checkbook 2 with 151 to
        // 300 annulled under M8, and checkbook 3 with 1 to 10 in SOL under M6.
        String seed = "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, PRIMERCHEQUE, ULTIMOCHEQUE, CESTATUSCHEQUERA, NUMEROMENSAJE)"
                + " VALUES ('0401', " + NOW + ", 2, 1, 101, 150, 'ENT', 'M7'), ('0401', " + NOW + ", 2, 2, 151, 300, 'ANU', 'M8'), ('0401', " + NOW + ", 2, 3, 1, 10, 'SOL', 'M6');";
        // The new checkbook is number 4 and starts after 150, the last check of a checkbook that
        // is not annulled: 151 to 151 + 50 − 1 = 200. It is delivered at branch 3, office 4 under
        // M1, and DOCUMENTO returns 4.
        Detail detail = run(DeliveryNostroCheckBook.class, nostroCheckbook(""), seed);
        assertEquals(4, detail.findFieldByName("DOCUMENTO").getValue());
        assertEquals("[[4, 151, 200, ENT, 3, 4, M1]]", text(rows("SELECT SCHEQUERA, PRIMERCHEQUE, ULTIMOCHEQUE, CESTATUSCHEQUERA, CSUCURSAL_RETIRO,"
                + " COFICINA_RETIRO, NUMEROMENSAJE FROM TCUENTACHEQUERAS WHERE SCHEQUERA = 4")));
        // A range of 140 to 160 overlaps the live 101 to 150 and is refused with DVI388.
        assertEquals("DVI388", refusal(DeliveryNostroCheckBook.class, nostroCheckbook("<FIELD name=\"PRIMERCHEQUE\">140</FIELD>"
                + "<FIELD name=\"ULTIMOCHEQUE\">160</FIELD>"), seed));
        // Reversing M6 annuls checkbook 3, which was still in SOL.
        run(DeliveryNostroCheckBook.class, request(HEADER + " reverse=\"1\" messageidreverse=\"M6\"", ""), seed);
        assertEquals("ANU", rows("SELECT CESTATUSCHEQUERA FROM TCUENTACHEQUERAS WHERE SCHEQUERA = 3").get(0));
        // Reversing the message that delivered a checkbook annuls it.
        run(DeliveryNostroCheckBook.class, request(HEADER + " reverse=\"1\" messageidreverse=\"M7\"", ""), seed);
        assertEquals("ANU", rows("SELECT CESTATUSCHEQUERA FROM TCUENTACHEQUERAS WHERE SCHEQUERA = 1").get(0));
    }

    @Test
    void clearingBatchListsItsChecksAndFlagsThePendingOnes() throws Exception {
        // 0401 is in group 01 with acronym CTE and has a DIF checkbook covering checks 10 and 11.
        // The batch holds check 11 in PRO on route 01-123, check 12 in PEN, and check 13 in REC of
        // type B on route 02-200.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CMONEDA) VALUES ('0401', " + NOW + ", 2, '04', '01', 'USD');"
                + "INSERT INTO TGRUPOSPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA, SIGLAS) VALUES ('04', '01', " + NOW + ", 'CTE');"
                + "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, CTIPOCHEQUERA, PRIMERCHEQUE, ULTIMOCHEQUE, CESTATUSCHEQUERA)"
                + " VALUES ('0401', " + NOW + ", 2, 1, 'DIF', 10, 11, 'ENT');INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA,"
                + " FHASTA, NUMEROCHEQUE, CCUENTA, VALORCHEQUE, TIPODOCUMENTO, ESTADOPROCESO, CTIPOCUENTACAMARA, CODIGOINSTITUCION) VALUES"
                + " (DATE '2026-03-15', 7, '01-123', 'G1', " + NOW + ", 11, '0401', 100, 'C', 'PRO', 90, '1'),"
                + " (DATE '2026-03-15', 7, '01-124', 'G2', " + NOW + ", 12, '0401', 50, 'C', 'PEN', 90, '1'),"
                + " (DATE '2026-03-15', 8, '02-200', 'G3', " + NOW + ", 13, '0401', 30, 'B', 'REC', 90, '1');";
        String flags = "<FIELD name=\"Flag\" null=\"true\"/><FIELD name=\"FlagEnvioArchivo\" null=\"true\"/><FIELD name=\"CMONEDA\" null=\"true\"/>"
                + "<FIELD name=\"CBANCO\" null=\"true\"/><FIELD name=\"NUMCHEQUE\" null=\"true\"/>";
        // The returned table holds checks 11 and 13 but not the PEN check 12. Routes are split at
        // the dash: 01-123 gives branch 123 and route 01. The group acronym goes into
        // FECHALOTE_CAMARA, DIFERIDO is 1 for check 11 inside the DIF checkbook, and the status
        // codes become the words asserted.
        Detail detail = run(CheckQualificationQueryBatch.class, request(HEADER, "<FIELD name=\"FECHA\">2026-03-15</FIELD>" + flags + table("TLOTECHEQUESRECIBIDOS")), seed);
        List<String> checks = detail.findTableByName("TLOTECHEQUESRECIBIDOS").getRecords().stream().map(r -> Arrays.asList("CUENTAGIRADA", "CSUCURSAL",
                "FECHALOTE_CAMARA", "DIFERIDO", "ESTADOPROCESO", "RUTATRANSITO").stream().map(f -> String.valueOf(r.findFieldByName(f).getValue())).toList().toString()).sorted().toList();
        assertEquals("[[G1, 123, CTE, 1, PROCESADO, 01], [G3, 200, CTE, 0, RECHAZADO, 02]]", checks.toString());
        // Flag turns 1 and FlagEnvioArchivo 0, and VERSIONCONTROL and SECUENCIALOTE_CAMARA are
        // added to the detail with 1.
        assertEquals("1 0 1 1", detail.findFieldByName("Flag").getValue() + " " + detail.findFieldByName("FlagEnvioArchivo").getValue() + " "
                + detail.findFieldByName("VERSIONCONTROL").getValue() + " " + detail.findFieldByName("SECUENCIALOTE_CAMARA").getValue());
    }

    @Test
    void ctsDepositRecordsTheEmploymentAndHoldsTheAmountOnceTheCheckIsReleased() throws Exception {
        // Person 41 is PRI on 0401 and already has work record 2; company 90 is the EMP on 0401.
        // CTS account 0491 of client 41 is in group 91 and USD, with block 1 of 300 in ING under
        // concept 01. 0401 has its own block 1 under concept 700.
        String seed = "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (41, '0401', " + NOW + ", 2, 'PRI'),"
                + " (90, '0401', " + NOW + ", 2, 'EMP');INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (90, " + NOW + ", 'EMPRESA SA');"
                + "INSERT INTO TNATURALTRABAJO (CPERSONA, STRABAJO, FHASTA) VALUES (41, 2, " + NOW + ");"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CMONEDA, CPERSONA_CLIENTE) VALUES ('0491', " + NOW + ", 2, '04', '91', 'USD', 41);"
                + "INSERT INTO TCUENTABLOQUEOFONDOS (CCUENTA, CPERSONA_COMPANIA, SBLOQUEOFONDOS, FHASTA, VALORBLOQUEO, ESTATUSBLOQUEO, CCONCEPTO) VALUES"
                + " ('0401', 2, 1, " + NOW + ", 10, 'ING', '700'), ('0491', 2, 1, " + NOW + ", 300, 'ING', '01');";
        // The FINANCIERO records split the data: the first carries the account and currency, the
        // second the value 300.
        String deposit = request(HEADER, "<FIELD name=\"SUELDOBRUTO\">2500</FIELD>" + table("FINANCIERO", "<FIELD name=\"CUENTA\">0401</FIELD>"
                + "<FIELD name=\"MONEDAORIGINAL\">USD</FIELD>", "<FIELD name=\"VALOR\">300</FIELD>"));
        run(ReceiveAccountCTS.class, deposit, seed);
        // A new work record 3 names employer 90 with its legal name, the gross salary 2500 and
        // contract FIJ.
        assertEquals("[[3, 90, EMPRESA SA, 2500, FIJ]]", text(rows("SELECT STRABAJO, CPERSONA_EMPLEADORA, NOMBREEMPLEADOR, SUELDO, TIPOCONTRATO"
                + " FROM TNATURALTRABAJO WHERE STRABAJO > 2")));
        // 0401 gets block 2 for 300, all of it pending and none released, in ING with concept 700
        // and message M1.
        assertEquals("[[2, 300, 300, 0, ING, 700, M1]]", text(rows("SELECT SBLOQUEOFONDOS, VALORBLOQUEO, MONTOPENDIENTE, MONTOLIBERADO, ESTATUSBLOQUEO,"
                + " CCONCEPTO, NUMEROMENSAJE FROM TCUENTABLOQUEOFONDOS WHERE SBLOQUEOFONDOS = 2")));
        // A released CTS block is refused with DVI291, and a CTS account in EUR with DVI290.
        assertEquals("DVI291", refusal(ReceiveAccountCTS.class, deposit, seed.replace("'ING', '01'", "'LIB', '01'")));
        assertEquals("DVI290", refusal(ReceiveAccountCTS.class, deposit, seed.replace("'91', 'USD'", "'91', 'EUR'")));
    }

    @Test
    void newCheckingAccountsTakeGeneratedNumbersAndTheClientsDefaults() throws Exception {
        // Two accounts are opened from the shared account request, and the detail returns the
        // second number. Each takes branch 1 and its own name, banking type, officer and client,
        // plus a TCUENTASVISTA row with SOBREGIROCONTRATADO 1, DEPOSITOINICIALTRANSFERENCIAS 50
        // and ADMIN as entry user.
        Detail detail = run(CreateNewAccount_Check.class, newAccounts("01", "10"), ACCOUNT_SEED);
        assertEquals("0010400000021", detail.findFieldByName("CCUENTA").getValue());
        assertEquals("[[0010400000013, 1, PEREZ JUAN, 01, OF1, 10], [0010400000021, 1, CUENTA ANA, 02, OF2, 11]]", text(rows("SELECT CCUENTA,"
                + " CSUCURSAL, NOMBRECUENTA, CTIPOBANCA, CUSUARIO_OFICIALCUENTA, CPERSONA_CLIENTE FROM TCUENTA ORDER BY 1")));
        assertEquals("[[0010400000013, null, 1, 50, ADMIN], [0010400000021, null, 1, 50, ADMIN]]", text(rows("SELECT CCUENTA, CAPITALIZAENCORTE, SOBREGIROCONTRATADO,"
                + " DEPOSITOINICIALTRANSFERENCIAS, CUSUARIO_INGRESO FROM TCUENTASVISTA ORDER BY 1")));
        // Each client is TIT in TCUENTASPERSONA and is also a signatory; the UNION lists both
        // kinds, with F marking the signatory rows. Only the first account's client also appears
        // in TCUENTASPERSONAID with it, and likewise for the second.
        assertEquals("[10-0010400000013-TIT, 10-0010400000021-TIT, 11-0010400000013-F, 11-0010400000021-F]", rows("SELECT CPERSONA || '-' || CCUENTA || '-' || CRELACIONPRODUCTO"
                + " FROM TCUENTASPERSONA UNION SELECT CPERSONA || '-' || CCUENTA || '-F' FROM TCUENTAFIRMANTES ORDER BY 1").toString());
        assertEquals("[10-0010400000013, 11-0010400000021]", rows("SELECT CPERSONA || '-' || CCUENTA FROM TCUENTASPERSONAID ORDER BY 1").toString());
        // newAccounts with 12 in place of 10 is refused with DVI202, and with 02 in place of 01
        // with DVI274.
        assertEquals("DVI202", refusal(CreateNewAccount_Check.class, newAccounts("01", "12"), ACCOUNT_SEED));
        assertEquals("DVI274", refusal(CreateNewAccount_Check.class, newAccounts("02", "10"), ACCOUNT_SEED));
    }

    @Test
    void newAccountsOfAServiceCompensationProductLinkTheEmployerFromToday() throws Exception {
        // CreateNewAccount opens the same two accounts with opening office 1 and cut day 30.
        run(CreateNewAccount.class, newAccounts("01", "10"), ACCOUNT_SEED);
        assertEquals("[[0010400000013, 1, 30], [0010400000021, 1, 30]]", text(rows("SELECT C.CCUENTA, COFICINA_APERTURA, DIACORTE FROM TCUENTA C, TCUENTASVISTA V"
                + " WHERE V.CCUENTA = C.CCUENTA ORDER BY 1")));
        // Each account has its client as TIT and person 90 as EMP, and no holder row starts after
        // the current time. The 12 variant is refused with DVI202, as for checking accounts.
        assertEquals("[10-TIT, 10-TIT, 90-EMP, 90-EMP]", rows("SELECT CPERSONA || '-' || CRELACIONPRODUCTO FROM TCUENTASPERSONA ORDER BY 1").toString());
        assertEquals("[0]", rows("SELECT COUNT(*) FROM TCUENTASPERSONA WHERE FDESDE > CURRENT_TIMESTAMP").toString());
        assertEquals("DVI202", refusal(CreateNewAccount.class, newAccounts("01", "12"), ACCOUNT_SEED));
    }

    /**
     * Local checks 11 and 12 of G1 on route 01 for 0401, and check 11 of G2 on route 02 for 0402.
     */
    static final String REJECTED_CHECKS = "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA)"
            + " VALUES ('01', 'G1', 11, '202612', " + NOW + ", '0401'), ('01', 'G1', 12, '202612', " + NOW + ", '0401'), ('02', 'G2', 11, '202612', " + NOW + ", '0402');";

    @Test
    void rejectionReasonGoesOnTheCheckOrOnEachListedCheck() throws Exception {
        // Fields suffixed with 1 name a single check: route 01, G1, check 12 takes reason 5 and
        // the other two keep null.
        run(ChangeMotRech.class, request(HEADER, "<FIELD name=\"NUMEROCHEQUE1\">12</FIELD><FIELD name=\"CUENTAGIRADA1\">G1</FIELD>"
                + "<FIELD name=\"RUTATRANSITO1\">01</FIELD><FIELD name=\"F7CodMotivo\">5</FIELD>"), REJECTED_CHECKS);
        assertEquals("[null, 5, null]", rows("SELECT CMOTIVOESTATUSCHEQUE FROM TCUENTACHEQUESLOCALES ORDER BY CUENTAGIRADA, NUMEROCHEQUE").toString());
        String check = "<FIELD name=\"RUTATRANSITO\">0%s</FIELD><FIELD name=\"CUENTAGIRADA\">G%s</FIELD><FIELD name=\"NUMEROCHEQUE\">1%s</FIELD>";
        // The table names G1 check 11, G2 check 11 and G2 check 19, which does not exist. The two
        // existing checks take reason 7, the missing one is skipped, and G1 check 12 keeps null.
        run(ChangeMotRechAus.class, request(HEADER, "<FIELD name=\"MOTIVO\">7</FIELD>" + table("TCUENTACHEQUESLOCALES", check.formatted(1, 1, 1),
                check.formatted(2, 2, 1), check.formatted(2, 2, 9))), REJECTED_CHECKS);
        assertEquals("[7, null, 7]", rows("SELECT CMOTIVOESTATUSCHEQUE FROM TCUENTACHEQUESLOCALES ORDER BY CUENTAGIRADA, NUMEROCHEQUE").toString());
    }

    @Test
    void accountTablesArePutInTheirOrderAndTheOthersDropped() throws Exception {
        String body = "<TABLE name=\"TCUENTASPERSONA\" alias=\"tcuentaspersona1\"/><TABLE name=\"TOTRA\" alias=\"totra1\"/>"
                + "<TABLE name=\"TCUENTA\" alias=\"tcuenta1\"/><TABLE name=\"TCUENTASVISTA\" alias=\"tcuentasvista1\"/>";
        // The three account tables come back in the order TCUENTA, TCUENTASVISTA, TCUENTASPERSONA,
        // whatever order they arrived in, and TOTRA is dropped.
        Detail detail = run(ChangeOrderTableAccount.class, request(HEADER, body));
        assertEquals("[tcuenta1, tcuentasvista1, tcuentaspersona1]", detail.getTables().stream().map(t -> t.getAlias()).toList().toString());
    }

    @Test
    void authorizedDraftsTakeTheOrderingBankOfTheCompany() throws Exception {
        // Company 2's current code is 0017. Its older row says 0001, and company 3's row says
        // 0099.
        String seed = "INSERT INTO TJURIDICOCANALESTRANSFERENCIA (CPERSONA, FHASTA, CODIGOBANCO) VALUES (2, " + NOW + ", '0017'),"
                + " (3, " + NOW + ", '0099'), (2, TIMESTAMP '2026-01-01 00:00:00', '0001');";
        String drafts = table("TGIROSTRANSFERENCIASAUTORIZADO", "<FIELD name=\"CODIGOBANCOORDENANTE\"/>", "<FIELD name=\"CODIGOBANCOORDENANTE\">X</FIELD>");
        // Both records take 0017: the empty one and the one that held X.
        Detail detail = run(CompleteTransference.class, request(HEADER, drafts), seed);
        assertEquals("0017 0017", value(detail, "TGIROSTRANSFERENCIASAUTORIZADO", 0, "CODIGOBANCOORDENANTE") + " "
                + value(detail, "TGIROSTRANSFERENCIASAUTORIZADO", 1, "CODIGOBANCOORDENANTE"));
        // Moving the current row to company 4 leaves company 2 with only its historical row, and
        // the job refuses with DVI225. The TIMESTAMP row is not touched by the replace, because it
        // does not contain the NOW text after the company.
        assertEquals("DVI225", refusal(CompleteTransference.class, request(HEADER, drafts), seed.replace("(2, " + NOW, "(4, " + NOW)));
    }

    @Test
    void registeredExchangeDealInProcessIsAuthorizedOnceForItsDirection() throws Exception {
        // Deal 1 is C in PRO, deal 2 is V in PRO, and deal 3 is C and already AUT.
        String seed = "INSERT INTO TCAMBIODIVISAS (SCAMBIODIVISA, ORIGENDESTINO, ESTATUS) VALUES (1, 'C', 'PRO'), (2, 'V', 'PRO'), (3, 'C', 'AUT');";
        String deal = "<FIELD name=\"NUMERO\">%s</FIELD><FIELD name=\"TIPOCAMBIO\">%s</FIELD>";
        // Deal 1 with direction C becomes AUT and the others are untouched. Deal 2 requested as C
        // is refused with DVI139, the authorized deal 3 with DVI140, and the missing deal 9 with
        // DVI138.
        run(ExpireForeignexChange.class, request(HEADER, deal.formatted(1, "C")), seed);
        assertEquals("[AUT, PRO, AUT]", rows("SELECT ESTATUS FROM TCAMBIODIVISAS ORDER BY SCAMBIODIVISA").toString());
        assertEquals("DVI139", refusal(ExpireForeignexChange.class, request(HEADER, deal.formatted(2, "C")), seed));
        assertEquals("DVI140", refusal(ExpireForeignexChange.class, request(HEADER, deal.formatted(3, "C")), seed));
        assertEquals("DVI138", refusal(ExpireForeignexChange.class, request(HEADER, deal.formatted(9, "C")), seed));
    }

    @Test
    void conciliationMovementsWhoseMessageChangedLoseIt() throws Exception {
        String seed = "INSERT INTO TMOVIMIENTOSCONCILIACION (CCUENTA, CPERSONA_COMPANIA, FCORTE, NUMEROCOMPROBANTE, SECUENCIA, FHASTA, NUMEROMENSAJE)"
                + " VALUES ('0401', 2, DATE '2026-11-30', 'C1', 1, " + NOW + ", 'M7'), ('0401', 2, DATE '2026-11-30', 'C1', 2, " + NOW + ", 'M8');";
        String movement = "<FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"FCORTE\">2026-11-30</FIELD><FIELD name=\"NUMEROCOMPROBANTE\">C1</FIELD>"
                + "<FIELD name=\"SECUENCIA\">%s</FIELD><FIELD name=\"NUMEROMENSAJE\" old=\"%s\">%s</FIELD>";
        // The first movement's message changed from M7 to M9, so its stored message is cleared.
        // The second movement's old and new values are both M8, and it keeps M8.
        run(ClearDocumentNumber.class, request(HEADER, table("TMOVIMIENTOSCONCILIACION", movement.formatted(1, "M7", "M9"), movement.formatted(2, "M8", "M8"))), seed);
        assertEquals("[null, M8]", rows("SELECT NUMEROMENSAJE FROM TMOVIMIENTOSCONCILIACION ORDER BY SECUENCIA").toString());
    }

    @Test
    void signersOfAnAmountRemovedFromTheDrawConditionsExpire() throws Exception {
        String seed = "INSERT INTO TCUENTACONDICIONESGIROFIRMANTES (CCUENTA, CPERSONA_COMPANIA, CCONDICIONGIRO, SCONDICIONGIROMONTO, CPERSONA, FHASTA)"
                + " VALUES ('0401', 2, 1, 1, 10, " + NOW + "), ('0401', 2, 1, 1, 11, " + NOW + "), ('0401', 2, 1, 2, 12, " + NOW + ");";
        String amount = "<FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"CCONDICIONGIRO\">1</FIELD><FIELD name=\"SCONDICIONGIROMONTO\">%s</FIELD>"
                + "<FIELD name=\"VERSIONCONTROL\">%s</FIELD>";
        // Amount 1 has signatories 10 and 11, and amount 2 has 12. Amount 1 arrives with
        // VERSIONCONTROL -1, and its signatories are expired with FHASTA before NOW. Amount 2, at
        // version 3, keeps 12 current.
        run(ExpireAccountConditionsWireSigner.class, request(HEADER, table("TCUENTACONDICIONESGIROMONTOS", amount.formatted(1, "-1"), amount.formatted(2, "3"))), seed);
        assertEquals("[12]", rows("SELECT CPERSONA FROM TCUENTACONDICIONESGIROFIRMANTES WHERE FHASTA = " + NOW).toString());
        assertEquals("[10, 11]", rows("SELECT CPERSONA FROM TCUENTACONDICIONESGIROFIRMANTES WHERE FHASTA < " + NOW + " ORDER BY 1").toString());
    }

    @Test
    void checkbooksAreEnrolledAsSpecialAndTheEnrolmentUndone() throws Exception {
        String seed = "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CTIPOCHEQUERA) VALUES ('0401', " + NOW + ", 2, 'NOR'),"
                + " ('0402', " + NOW + ", 2, 'NOR'), ('0403', " + NOW + ", 2, 'NOR');";
        String holder = "<FIELD name=\"CCUENTA\">040%s</FIELD><FIELD name=\"CPERSONA_COMPANIA\">2</FIELD><FIELD name=\"CTIPOCHEQUERA\">NOR</FIELD>";
        // 0401 and 0402 become ESP with an enrolment date; 0403 is not listed and stays NOR with
        // none.
        run(CheckbookEnrol.class, request(HEADER, table("VCUENTASVISTATITULAR", holder.formatted(1), holder.formatted(2))), seed);
        assertEquals("[[0401, ESP, true], [0402, ESP, true], [0403, NOR, false]]", text(rows("SELECT CCUENTA, CTIPOCHEQUERA, FMATRICULACION IS NOT NULL"
                + " FROM TCUENTASVISTA ORDER BY 1")));
        // From a seed where every account is ESP, undoing the enrolment of 0401 returns it to NOR
        // while 0402 stays ESP. A record without CPERSONA_COMPANIA and CTIPOCHEQUERA is refused
        // with DVI171.
        run(CheckbookNotEnrol.class, request(HEADER, table("VCUENTASVISTATITULAR", holder.formatted(1))), seed.replace("'NOR'", "'ESP'"));
        assertEquals("[[0401, NOR], [0402, ESP]]", text(rows("SELECT CCUENTA, CTIPOCHEQUERA FROM TCUENTASVISTA WHERE CCUENTA < '0403' ORDER BY 1")));
        assertEquals("DVI171", refusal(CheckbookEnrol.class, request(HEADER, table("VCUENTASVISTATITULAR", "<FIELD name=\"CCUENTA\">0401</FIELD>")), seed));
    }

    @Test
    void programmedSavingsReopenOnTheOpeningDateWithTheirCouponAndCapitalizationDate() throws Exception {
        // 0401 opened at the start of the month and is in BLQ; its cut date is the last day of the
        // month.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, FAPERTURA, CCONDICIONOPERATIVA) VALUES ('0401', " + NOW + ", 2, DATE '2026-12-01', 'BLQ');"
                + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2);"
                + "INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA, FCORTE) VALUES ('0401', 2, DATE '2026-12-31');";
        String savings = "<FIELD name=\"ESAHORRO\">%s</FIELD><FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"MONTOCUPON\">25.50</FIELD>"
                + "<FIELD name=\"PLAZO\">12</FIELD><FIELD name=\"ASIGNACIONES\">2</FIELD><FIELD name=\"FVENCIMIENTO\">2027-12-01</FIELD>";
        // With ESAHORRO 1, the reopening date becomes the opening date, the condition becomes NOR,
        // and the coupon, term and assignments are copied. The programmed capitalization date
        // takes FVENCIMIENTO and the cut date is kept.
        run(FieldsProgrammedSavings.class, request(HEADER, savings.formatted("1")), seed);
        assertEquals("[[2026-12-01 00:00:00.0, NOR, 25.50, 12, 2, 2027-12-01 00:00:00.0, 2026-12-31 00:00:00.0]]", text(rows("SELECT FREAPERTURA, CCONDICIONOPERATIVA, MONTOCUPON, PLAZO,"
                + " ASIGNACIONES, FCAPITALIZAPROGRAMADO, FCORTE FROM TCUENTA C, TCUENTASVISTA V, TCUENTAFECHASPROCESO P WHERE V.CCUENTA = C.CCUENTA AND P.CCUENTA = C.CCUENTA")));
        // With ESAHORRO 0 nothing changes: no reopening date is set and the condition stays BLQ.
        run(FieldsProgrammedSavings.class, request(HEADER, savings.formatted("0")), seed);
        assertEquals("[[null, BLQ]]", text(rows("SELECT FREAPERTURA, CCONDICIONOPERATIVA FROM TCUENTA")));
    }

    @Test
    void reportCopiedToTheClearingFolderLosesFormFeedsAndItsEmptyLines() throws Exception {
        // The input report is written under an absolute folder at the file-system root and the
        // output is read from another, so the process needs write access there. The job is built
        // with the input and output names and run with a null detail.
        java.nio.file.Path in = java.nio.file.Files.createDirectories(java.nio.file.Path.of("/TorraVio/reportes/otros")).resolve("R1.txt");
        java.nio.file.Files.createDirectories(java.nio.file.Path.of("/TorraVio/uci"));
        java.nio.file.Files.writeString(in, "\f1A\n\n2B\n");
        new ChangeReportPlace("R1", "R1OUT").executeNormal(null);
        // The form feed and the empty line are removed. The first line comes out padded with 62
        // spaces to 64 characters, while the second line, 2B, is not padded.
        assertEquals("1A" + " ".repeat(62) + "\n2B\n", java.nio.file.Files.readString(java.nio.file.Path.of("/TorraVio/uci/R1OUT")));
    }

    /**
     * Column list for item definitions; tests append their own VALUES tuples and closing
     * semicolon.
     */
    static final String ITEMS = "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO) VALUES ";

    /**
     * Two USD accounts of product 04/01/10: 0401 at branch 1, office 1 with officer OF1, and 0402
     * at branch 5, office 6 with officer OF2. Several tests rely on these branches, offices and
     * officers.
     */
    static final String TWO_ACCOUNTS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO,"
            + " CUSUARIO_OFICIALCUENTA) VALUES ('0401', " + NOW + ", 2, 'USD', 1, 1, '04', '01', '10', 'OF1'), ('0402', " + NOW + ", 2, 'USD', 5, 6, '04', '01', '10', 'OF2');";

    /**
     * Movement columns ordered by transaction sequence, shared by the posting tests.
     */
    static final String MOVEMENTS = "SELECT STRANSACCION, CCUENTA, CTRANSACCION, RUBRO, DEBITOCREDITO, VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1";

    @Test
    void checkbookPostingsPostTheNumberOfCheckbooksOnTheirTransaction() throws Exception {
        // Items of transaction 7074, which credits, and 7073, which debits, both in category
        // CHEQRA.
        String seed = ITEMS + "('04', '7074', '01', 1, 'CHEQRA', '1', 'C'), ('04', '7073', '01', 1, 'CHEQRA', '1', 'D');";
        String checkbook = "<FIELD name=\"CESTATUSCHEQUERA\">SOL</FIELD>";
        // Each of the five jobs posts the three checkbooks as a value of 3 with no account: the
        // receiving job on 7073, the other four on 7074. Only the sending job moves the records to
        // IMP, checked on the third record. Each job refuses an empty table with DVI178.
        for (Class<?> job : List.of(FinantialAnulatedCheckBook.class, FinantialFiredCheckBook.class, FinantialGiveCheckBook.class,
                FinantialReceiveCheckBook.class, FinantialSendCheckBook.class)) {
            Detail detail = run(job, request(HEADER + " accountingdate=\"2026-12-17\"", table("TCUENTACHEQUERAS", checkbook, checkbook, checkbook)), seed);
            assertEquals(job == FinantialReceiveCheckBook.class ? "[[null, 7073, 3]]" : "[[null, 7074, 3]]",
                    text(rows("SELECT CCUENTA, CTRANSACCION, VALORMONEDACUENTA FROM TMOVIMIENTOS")), job.getSimpleName());
            assertEquals(job == FinantialSendCheckBook.class ? "IMP" : "SOL", value(detail, "TCUENTACHEQUERAS", 2, "CESTATUSCHEQUERA"));
            assertEquals("DVI178", refusal(job, request(HEADER, table("TCUENTACHEQUERAS"))));
        }
    }

    @Test
    void givenCardsPostOneUnderTheNumbersOfThoseSentOrDelivered() throws Exception {
        String card = "<FIELD name=\"CESTATUSPLASTICO\">%s</FIELD><FIELD name=\"NUMEROTARJETA\">%s</FIELD>";
        // Cards in ENV and ENT post 1 each under their numbers on transaction 7002. The ANU card
        // posts nothing, and an empty table is refused with DVI181.
        run(FinantialGivePlasticCard.class, request(HEADER + " accountingdate=\"2026-12-17\"", table("TTARJETAPLASTICOS", card.formatted("ENV", "4001"),
                card.formatted("ANU", "4002"), card.formatted("ENT", "4003"))), ITEMS + "('16', '7002', '01', 1, 'TARJET', '1', 'C');");
        assertEquals("[[4001, 7002, 1], [4003, 7002, 1]]", text(rows("SELECT NUMERODOCUMENTO, CTRANSACCION, VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1")));
        assertEquals("DVI181", refusal(FinantialGivePlasticCard.class, request(HEADER, table("TTARJETAPLASTICOS"))));
    }

    @Test
    void checkRegisterPostsTheTotalOnTheLowestItemOfTheConcept() throws Exception {
        // The CHECK_REGISTER event of subsystem 03 points to transaction 7117, whose items 3 and 4
        // have concept C45 and item 5 has C46.
        String seed = TWO_ACCOUNTS + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
                + " VERSIONTRANSACCION) VALUES ('CHECK_REGISTER', '03', 2, " + NOW + ", '04', '7117', '01');"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO, CCONCEPTO)"
                + " VALUES ('04', '7117', '01', 3, 'DEPVEF', '1', 'D', 'C45'), ('04', '7117', '01', 4, 'DEPVEF', '1', 'D', 'C45'), ('04', '7117', '01', 5, 'DEPVEF', '1', 'D', 'C46');";
        // The total of 12.50 for C45 is posted once, as a debit on 0402 under item 3, the lower of
        // C45's two items.
        run(FinantialCheckRegister.class, request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"CONC\">C45</FIELD><FIELD name=\"TOTAL\">12.50</FIELD>"
                + "<FIELD name=\"_CUENTA\">0402</FIELD><FIELD name=\"CMONEDA\">USD</FIELD>"), seed);
        assertEquals("[[1, 0402, 7117, 3, D, 12.50]]", text(rows(MOVEMENTS)));
    }

    @Test
    void protestFinesOfTheBranchesToTransferMoveToTheNostroAccount() throws Exception {
        // Current MULPRO balances are 30 for 0401 at branch 1 and 20 for 0402 at branch 5; 0401's
        // row of 99 is historical.
        String balance = "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
                + " SALDOMONEDACUENTA) VALUES ('0401', 2, 'MULPRO', '2', 0, 0, 1, 1, 'USD', " + NOW + ", 30), ('0402', 2, 'MULPRO', '2', 0, 0, 5, 6, 'USD', " + NOW + ", 20),"
                + " ('0401', 2, 'MULPRO', '2', 0, 0, 1, 1, 'USD', TIMESTAMP '2026-01-01 00:00:00', 99);";
        String seed = TWO_ACCOUNTS + balance + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('9900', " + NOW + ", 2, 'USD', 1, 1);" + ITEMS
                + "('04', '2011', '01', 1, 'MULPRO', '2', 'C'), ('04', '2011', '01', 2, 'DEPVEF', '1', 'D');";
        String branch = "<FIELD name=\"CSUCURSAL\">%s</FIELD><FIELD name=\"TRANSFERIR\">%s</FIELD>";
        // Only branch 1 is marked to transfer. 0401's 30 goes out on item 1 and comes in to nostro
        // 9900 on item 2, leaving 0401 at 0, 0402 at 20 and 9900 at 30.
        run(FinancialTransferFinesProtestDNRS.class, request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"CUENTA_NOSTRO\">9900</FIELD>"
                + "<FIELD name=\"NOMBRE_NOSTRO\">NOSTRO</FIELD>" + table("SALDOSMULTAS", branch.formatted(1, 1), branch.formatted(5, 0))), seed);
        assertEquals("[[1, 0401, 2011, 1, D, 30], [2, 9900, 2011, 2, C, 30]]", text(rows(MOVEMENTS)));
        assertEquals("[[0401, 0], [0402, 20], [9900, 30]]", text(rows("SELECT CCUENTA, SALDOMONEDACUENTA FROM TSALDOS WHERE FHASTA = " + NOW + " ORDER BY 1")));
    }

    @Test
    void automaticBlockingAndUnblockingPostTheFirstAmountOnTheirEvents() throws Exception {
        // The blocking and unblocking events point to 6040 and 6044, each with one DEPVBL item.
        String seed = TWO_ACCOUNTS + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
                + " VERSIONTRANSACCION) VALUES ('AUTOMATIC_BLOCKING', '04', 2, " + NOW + ", '04', '6040', '01'), ('AUTOMATIC_UNBLOCKING', '04', 2, " + NOW + ", '04', '6044', '01');"
                + ITEMS + "('04', '6040', '01', 1, 'DEPVBL', '1', 'C'), ('04', '6044', '01', 1, 'DEPVBL', '1', 'D');";
        // Two amounts, 40 with concept JUD and 7 with X; the assertions expect only the first to
        // be posted.
        String amounts = table("FINANCIERO", "<FIELD name=\"VALOR\">40</FIELD><FIELD name=\"CONCEPTO\">JUD</FIELD>", "<FIELD name=\"VALOR\">7</FIELD><FIELD name=\"CONCEPTO\">X</FIELD>");
        String block = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"CUENTA\" null=\"true\"/><FIELD name=\"_CUENTA\">0402</FIELD>"
                + "<FIELD name=\"BLOQUEO\">1</FIELD>" + amounts);
        // CUENTA is null, so the account comes from _CUENTA: blocking credits 40 to 0402 on 6040.
        run(GenerateBlockingFunds.class, block, seed);
        assertEquals("[[1, 0402, 6040, 1, C, 40]]", text(rows(MOVEMENTS)));
        // Unblocking with _CUENTA 0401 debits 40 on 6044. BLOQUEO 0 posts nothing. Unblocking with
        // a null _CUENTA is refused with GEN003.
        run(GenerateNoBlockingFunds.class, block.replace("_CUENTA\">0402", "_CUENTA\">0401"), seed);
        assertEquals("[[1, 0401, 6044, 1, D, 40]]", text(rows(MOVEMENTS)));
        run(GenerateBlockingFunds.class, block.replace("BLOQUEO\">1", "BLOQUEO\">0"), seed);
        assertEquals("[]", text(rows(MOVEMENTS)));
        assertEquals("GEN003", refusal(GenerateNoBlockingFunds.class, block.replace("\">0402</FIELD>", "\" null=\"true\"/>"), seed));
    }

    @Test
    void lockedBalanceOfABankProductIsReleasedToItsLastCashSubaccount() throws Exception {
        // 0411 is on product 10, which has a TPRODUCTOCAPTACIONESVISTA row, and 0412 on product
        // 20, which has none. Each has a locked DEPVBL balance of 75 on subaccount 0 and a DEPVEF
        // balance of 5, on subaccount 3 for 0411 and 0 for 0412. Item 2 of 6044 credits DEPVEF and
        // is paired with item 1.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO)"
                + " VALUES ('0411', " + NOW + ", 2, 'USD', 1, 1, '04', '1', '10'), ('0412', " + NOW + ", 2, 'USD', 1, 1, '04', '1', '20');"
                + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0411', " + NOW + ", 2), ('0412', " + NOW + ", 2);"
                + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA) VALUES (2, '04', '1', '10', " + NOW + ");"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA)"
                + " VALUES ('0411', 2, 'DEPVBL', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 75), ('0411', 2, 'DEPVEF', '1', 3, 0, 1, 1, 'USD', " + NOW + ", 5),"
                + " ('0412', 2, 'DEPVBL', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 75), ('0412', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 5);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CPERSONA_COMPANIA, RUBRO_PAR, CATEGORIA, CGRUPOBALANCE,"
                + " DEBITOCREDITO) VALUES ('04', '6044', '01', 1, 2, NULL, 'DEPVBL', '1', 'D'), ('04', '6044', '01', 2, 2, 1, 'DEPVEF', '1', 'C');";
        // The item asks for 1 on subaccount 9, but the assertion below expects the whole 75 to be
        // released.
        String release = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"CUENTA\">0411</FIELD><FIELD name=\"SECUENCIA\"/>" + table("FINANCIERO",
                "<FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"CUENTA\">0411</FIELD><FIELD name=\"VALOR\">1</FIELD><FIELD name=\"SUBCUENTA\">9</FIELD><FIELD name=\"FECHAVENCIMIENTO\"/>"));
        // The release debits DEPVBL 75 on subaccount 0 and credits it on subaccount 3, 0411's
        // DEPVEF subaccount, rather than the 9 sent. The detail switches to transaction 6088 and
        // SECUENCIA gets 3.
        Detail detail = run(NoBlockAmount.class, release, seed);
        assertEquals("[[0411, 1, D, 0, 75], [0411, 2, C, 3, 75]]", text(rows("SELECT CCUENTA, RUBRO, DEBITOCREDITO, SUBCUENTA, VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 2")));
        assertEquals("6088 3", detail.getTransaction() + " " + detail.findFieldByName("SECUENCIA").getValue());
        // 0412 posts nothing. The unknown 0499 is refused with DPL025. A product marked
        // COMPENSACIONSERVICIO with an RTCNES balance of 0.50 is refused with DPL090.
        run(NoBlockAmount.class, release.replace("0411", "0412"), seed);
        assertEquals("[]", text(rows(MOVEMENTS)));
        assertEquals("DPL025", refusal(NoBlockAmount.class, release.replace("0411", "0499"), seed));
        String compensated = seed.replace("CPRODUCTO, FHASTA) VALUES (2, '04', '1', '10', " + NOW + ");", "CPRODUCTO, FHASTA, COMPENSACIONSERVICIO) VALUES (2, '04', '1', '10', " + NOW + ", '1');");
        assertEquals("DPL090", refusal(NoBlockAmount.class, release, compensated + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE,"
                + " CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA) VALUES ('0411', 2, 'RTCNES', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 0.50);"));
    }

    /**
     * Five local checks on route 10-1. Check 1 (0401, 100) and check 5 (0402, 30) are PRC with the
     * batch date on the accounting date, and check 5 has no deposit date. Check 2 (0402, 50) is
     * batched the next day. Check 3 (0401, 7) is PRO and was deposited the day before. Check 4
     * (0402, 9) has no batch date.
     */
    static final String CLEARING_CHECKS = "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE,"
            + " FECHALOTE_CAMARA, FCONTABLEDEPOSITO, ESTADOPROCESO) VALUES ('10-1', 'G1', 1, '202612', " + NOW + ", '0401', 100, DATE '2026-12-17', DATE '2026-12-17', 'PRC'),"
            + " ('10-1', 'G1', 2, '202612', " + NOW + ", '0402', 50, DATE '2026-12-18', DATE '2026-12-17', 'PRC'),"
            + " ('10-1', 'G1', 3, '202612', " + NOW + ", '0401', 7, DATE '2026-12-17', DATE '2026-12-16', 'PRO'),"
            + " ('10-1', 'G1', 4, '202612', " + NOW + ", '0402', 9, NULL, DATE '2026-12-17', 'PRC'), ('10-1', 'G1', 5, '202612', " + NOW + ", '0402', 30, DATE '2026-12-17', NULL, 'PRC');";

    @Test
    void processedChecksOfTheClearingDateAreEachCreditedToTheExchangeAccount() throws Exception {
        // The ABONO_NOSTRO event points to 7120, which credits. 9901 is the exchange account.
        String seed = TWO_ACCOUNTS + CLEARING_CHECKS + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA, NOMBRECUENTA) VALUES ('9901', " + NOW + ", 2, 'USD', 1, 1, 'CANJE USD');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION)"
                + " VALUES ('ABONO_NOSTRO', '04', 2, " + NOW + ", '04', '7120', '01');" + ITEMS + "('04', '7120', '01', 1, 'DEPVEF', '1', 'C');";
        // Checks 1 and 5, the PRC checks batched on the accounting date, are credited one by one
        // to 9901 for 100 and 30; check 5 counts even without a deposit date. Two days later no
        // check matches, and the job refuses with FI003.
        run(UpdateCNostroCS.class, request(HEADER + " accountingdate=\"2026-12-17\"", ""), seed);
        assertEquals("[[9901, C, 100], [9901, C, 30]]", text(rows("SELECT CCUENTA, DEBITOCREDITO, VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY STRANSACCION")));
        assertEquals("FI003", refusal(UpdateCNostroCS.class, request(HEADER + " accountingdate=\"2026-12-19\"", ""), seed));
    }

    @Test
    void checksDepositedOnTheDayTakeTheClearingTypeOfTheirBatchDate() throws Exception {
        // Check 1, deposited and batched on the accounting date, takes 2700. Check 2, deposited
        // that day but batched the next, takes 2600. Check 3 was deposited the day before, check 4
        // has no batch date and check 5 no deposit date, so all three keep null.
        run(UpdateLocalCheck.class, request(HEADER + " accountingdate=\"2026-12-17\"", ""), CLEARING_CHECKS);
        assertEquals("[[1, 2700], [2, 2600], [3, null], [4, null], [5, null]]", text(rows("SELECT NUMEROCHEQUE, CTIPOCUENTACAMARA FROM TCUENTACHEQUESLOCALES ORDER BY 1")));
    }

    @Test
    void aMotherAccountBecomesTransactionalWithItsMinimumUnlessEitherSideHoldsTheOtherRole() throws Exception {
        // 0403 is already the mother of solidary account 0404. The link request carries a minimum
        // of 250, 0403 as CCUENTA, and a TCUENTASSOLIDARIAS record pairing 0401 with 0402.
        String seed = "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2), ('0403', " + NOW + ", 2);"
                + "INSERT INTO TCUENTASSOLIDARIAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, CCUENTA_SOLIDARIA) VALUES ('0403', " + NOW + ", 2, '0404');";
        String link = request(HEADER, "<FIELD name=\"SALDOMINIMO\">250</FIELD><FIELD name=\"CCUENTA\">0403</FIELD>"
                + table("TCUENTASSOLIDARIAS", "<FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"CCUENTA_SOLIDARIA\">0402</FIELD>"));
        String accounts = "SELECT CCUENTA, TRANSACCIONAL, SALDOMINIMO FROM TCUENTASVISTA ORDER BY 1";
        // UpdateAccounts makes 0401, the record's account, transactional with minimum 250.
        // UpdateAccountsA does the same for 0403, taken from the request field instead.
        run(UpdateAccounts.class, link, seed);
        assertEquals("[[0401, 1, 250], [0403, null, null]]", text(rows(accounts)));
        run(UpdateAccountsA.class, link, seed);
        assertEquals("[[0401, null, null], [0403, 1, 250]]", text(rows(accounts)));
        // A solidary account 0403 that is itself a mother, and a mother 0404 that is already
        // someone's solidary account, are both refused with PER0099.
        assertEquals("PER0099", refusal(UpdateAccounts.class, link.replace("0402", "0403"), seed));
        assertEquals("PER0099", refusal(UpdateAccounts.class, link.replace("\"CCUENTA\">0401", "\"CCUENTA\">0404"), seed));
    }

    @Test
    void notebookAccountIsLimitedForTheConditionsWorkingDays() throws Exception {
        // Condition PER of subsystem 04 allows 3 days, and branch 1's accounting date is a
        // Thursday.
        String seed = "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (2, 1, " + NOW + ", DATE '2026-12-17');"
                + "INSERT INTO TCONDICIONOPERATIVAID (CCONDICIONOPERATIVA, CSUBSISTEMA, DIASTOPE) VALUES ('PER', '04', 3), ('BLQ', '05', 9);"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CCONDICIONOPERATIVA) VALUES ('0401', " + NOW + ", 2, 'NOR'), ('0402', " + NOW + ", 2, 'NOR');";
        // 0402 takes PER with a limit three working days later: Friday, Monday and Tuesday, five
        // calendar days after the accounting date. 0401 is untouched. The unknown 0403 is refused
        // with DVI141.
        run(ChangeStatusAccount.class, request(HEADER, "<FIELD name=\"CUENTALIBRETA\">0402</FIELD>"), seed);
        assertEquals("[[0401, NOR, null], [0402, PER, 2026-12-22 00:00:00.0]]", text(rows("SELECT CCUENTA, CCONDICIONOPERATIVA, FTOPECONDICIONOPERATIVA FROM TCUENTA ORDER BY 1")));
        assertEquals("DVI141", refusal(ChangeStatusAccount.class, request(HEADER, "<FIELD name=\"CUENTALIBRETA\">0403</FIELD>"), seed));
    }

    @Test
    void correspondenceAddressesOfAnAccountAreSavedOrExpired() throws Exception {
        String seed = "INSERT INTO TCUENTASPERSONADIRECCION (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CTIPOCORRESPONDENCIA, NUMERODIRECCION) VALUES"
                + " (10, '0401', " + NOW + ", 2, 'EST', 1);";
        String address = "<FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"CPERSONACOMPANIA\">2</FIELD><FIELD name=\"CODTIPCORRESP\">%s</FIELD>"
                + "<FIELD name=\"DESCRIPCORRESP\"/><FIELD name=\"CODTIPDIREC\">DO</FIELD><FIELD name=\"DESCRIPDIREC\"/><FIELD name=\"CALLEPRINCIPAL\">AV 1</FIELD>"
                + "<FIELD name=\"CALLESECUNDARIA\"/><FIELD name=\"CALLENUMERO\">1</FIELD><FIELD name=\"NUMDIRECCION\">%s</FIELD><FIELD name=\"VERCONTROL\">%s</FIELD>";
        // The EST address, sent with VERCONTROL -1, is expired. The CHQ address, sent with version
        // 0, is saved as current for person 10 on 0401.
        run(AddressPersonAccount.class, request(HEADER, "<FIELD name=\"CPERSONA\">10</FIELD><TABLE name=\"TCUENTASPERSONADIRECCION\" alias=\"E-CUENPERDIRECCION\"><RECORD>"
                + address.formatted("EST", 1, -1) + "</RECORD><RECORD>" + address.formatted("CHQ", 2, 0) + "</RECORD></TABLE>"), seed);
        assertEquals("[[CHQ, 2, true], [EST, 1, false]]", text(rows("SELECT CTIPOCORRESPONDENCIA, NUMERODIRECCION, FHASTA = " + NOW
                + " FROM TCUENTASPERSONADIRECCION ORDER BY 1")));
    }

    @Test
    void withdrawalOfAnEnrolledAccountIsCountedInThePeriodOfItsCut() throws Exception {
        // 0401 is enrolled and 0402 is not; both have the same cut date.
        String seed = "INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA, FCORTE) VALUES ('0401', 2, DATE '2026-12-31'), ('0402', 2, DATE '2026-12-31');"
                + "INSERT INTO TCUENTAMATRICULACION (CCUENTA, CPERSONA_COMPANIA, FHASTA, MATRICULADO) VALUES ('0401', 2, " + NOW + ", '1'), ('0402', 2, " + NOW + ", '0');";
        String withdrawal = request(HEADER, table("FINANCIERO", "<FIELD name=\"CUENTA\">%s</FIELD><FIELD name=\"VALOR\">40</FIELD>"));
        // With a period row of 2 withdrawals and 150 accumulated, a withdrawal of 40 gives 3
        // withdrawals, 150 + 40 = 190, and a minimum payment of 40.
        run(CompleteAccumulatedWithdrawalBalance.class, withdrawal.formatted("0401"), seed
                + "INSERT INTO TCUENTASVISTACONTROLPERIODO (CCUENTA, CPERSONA_COMPANIA, FCORTE, NUMERORETIROS, ACUMULADODIVIDENDO) VALUES ('0401', 2, DATE '2026-12-31', 2, 150);");
        assertEquals("[[0401, 3, 190, 40]]", text(rows("SELECT CCUENTA, NUMERORETIROS, ACUMULADODIVIDENDO, PAGOMINIMO FROM TCUENTASVISTACONTROLPERIODO")));
        // Without a period row, one is created with 1 withdrawal and 40. For the unenrolled 0402,
        // no row is created.
        run(CompleteAccumulatedWithdrawalBalance.class, withdrawal.formatted("0401"), seed);
        assertEquals("[[0401, 1, 40]]", text(rows("SELECT CCUENTA, NUMERORETIROS, ACUMULADODIVIDENDO FROM TCUENTASVISTACONTROLPERIODO")));
        run(CompleteAccumulatedWithdrawalBalance.class, withdrawal.formatted("0402"), seed);
        assertEquals("[0]", rows("SELECT COUNT(*) FROM TCUENTASVISTACONTROLPERIODO").toString());
    }

    @Test
    void remittanceLetterTakesTheNextNumberAndStampsItsChecks() throws Exception {
        // The remittance sequence restarts at 42, and remittance checks 5 and 6 are seeded.
        String seed = "ALTER SEQUENCE SNUMEROREMESA RESTART WITH 42;INSERT INTO TCUENTACHEQUESREMESAS (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL)"
                + " VALUES ('01-9', 'G1', 5, '202612', TIMESTAMP '2026-12-17 10:00:00'), ('01-9', 'G1', 6, '202612', TIMESTAMP '2026-12-17 10:00:00');";
        String check = "<FIELD name=\"RUTATRANSITO\">01-9</FIELD><FIELD name=\"CUENTAGIRADA\">G1</FIELD><FIELD name=\"NUMEROCHEQUE\">%s</FIELD>"
                + "<FIELD name=\"FREAL\">2026-12-17 10:00:00</FIELD><FIELD name=\"PARTICION\">202612</FIELD>";
        // The letter number is the sequence value padded to six digits, 000042. The correspondent
        // number is stored upper-cased and the send date is the accounting date. Check 5 is
        // stamped. Check 8 is not seeded and is skipped, and seeded check 6, not sent, keeps null.
        Detail detail = run(CreateRemesa.class, request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"chkConvenio\">1</FIELD><FIELD name=\"NUMCORRESPONSAL\">c-7</FIELD>"
                + table("TCARTASREMESASID", "<FIELD name=\"NUMEROCARTAREMESA\"/>") + table("TCUENTACHEQUESREMESAS", check.formatted(5), check.formatted(8))), seed);
        assertEquals("000042", value(detail, "TCARTASREMESASID", 0, "NUMEROCARTAREMESA"));
        assertEquals("[[000042, C-7, 2026-12-17 00:00:00.0]]", text(rows("SELECT L.NUMEROCARTAREMESA, NUMEROCARTACORRESPONSAL, FENVIO FROM TCARTASREMESAS L, TCARTASREMESASID I"
                + " WHERE I.NUMEROCARTAREMESA = L.NUMEROCARTAREMESA")));
        assertEquals("[000042, null]", rows("SELECT NUMEROCARTAREMESA FROM TCUENTACHEQUESREMESAS ORDER BY NUMEROCHEQUE").toString());
    }

    @Test
    void aRemittanceLetterOfSeveralRecordsStampsEachAndIsSavedOnce() throws Exception {
        // Both records take the same number, 000042, and only one letter row is written.
        Detail detail = run(CreateRemesa.class, request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"chkConvenio\">1</FIELD><FIELD name=\"NUMCORRESPONSAL\">c-7</FIELD>"
                + table("TCARTASREMESASID", "<FIELD name=\"NUMEROCARTAREMESA\"/>", "<FIELD name=\"NUMEROCARTAREMESA\"/>")), "ALTER SEQUENCE SNUMEROREMESA RESTART WITH 42;");
        assertEquals("000042 000042", value(detail, "TCARTASREMESASID", 0, "NUMEROCARTAREMESA") + " " + value(detail, "TCARTASREMESASID", 1, "NUMEROCARTAREMESA"));
        assertEquals("[1]", rows("SELECT COUNT(*) FROM TCARTASREMESAS").toString());
    }

    @Test
    void newViewAccountsTakeTheirNumbersAndDefaultsInTheRequest() throws Exception {
        String form = "<FIELD name=\"CDESTINOFONDOS\">AHO</FIELD><FIELD name=\"CTIPOBANCA\" null=\"true\"/><FIELD name=\"CTIPOSEGMENTO\" null=\"true\"/><FIELD name=\"CUSUARIO_OFICIALCUENTA\" null=\"true\"/>"
                + "<FIELD name=\"CSUCURSAL_APERTURA\" null=\"true\"/><FIELD name=\"COFICINA_APERTURA\" null=\"true\"/><FIELD name=\"CUSUARIO_INGRESO\" null=\"true\"/><FIELD name=\"VERSIONCONTROL\" null=\"true\"/>";
        // Reshapes the shared account request. The employer field becomes a null CCUENTA. The
        // funds destination gains null defaults for banking type, segment, officer, opening branch
        // and office, entry user and version. Each record gains a null NOMBRECUENTA.
        String opening = newAccounts("01", "10").replace("<FIELD name=\"EMPLEADOR\">90</FIELD>", "<FIELD name=\"CCUENTA\" null=\"true\"/>")
                .replace("<FIELD name=\"CDESTINOFONDOS\">AHO</FIELD>", form).replace(">10</FIELD></RECORD>", ">10</FIELD><FIELD name=\"NOMBRECUENTA\" null=\"true\"/></RECORD>");
        // The defaults are filled into the request itself. The first TCUENTA record gets
        // 0010400000018, its name and branch 1, and the detail returns 0010400000025. Both numbers
        // are in TCUENTASID with type CPR, and the detail gains one TCUENTASPERSONAID table per
        // client.
        Detail detail = run(CreateViewAccount.class, opening, ACCOUNT_SEED);
        assertEquals("0010400000025 0010400000018 PEREZ JUAN 1", detail.findFieldByName("CCUENTA").getValue() + " " + value(detail, "TCUENTA", 0, "CCUENTA")
                + " " + value(detail, "TCUENTA", 0, "NOMBRECUENTA") + " " + value(detail, "TCUENTA", 0, "CSUCURSAL"));
        assertEquals("[[0010400000018, CPR], [0010400000025, CPR]]", text(rows("SELECT CCUENTA, CTIPOCUENTA FROM TCUENTASID ORDER BY 1")));
        assertEquals("[10-0010400000018, 11-0010400000025]", detail.getTables().stream().filter(t -> "TCUENTASPERSONAID".equals(t.getName()))
                .map(t -> t.getRecords().get(0).findFieldByName("CPERSONA").getValue() + "-" + t.getRecords().get(0).findFieldByName("CCUENTA").getValue()).sorted().toList().toString());
        // Sending CCUENTA 0401 for an account that already exists is refused with DVI203.
        String existing = opening.replaceFirst("<FIELD name=\"CCUENTA\" null=\"true\"/>", "<FIELD name=\"CCUENTA\">0401</FIELD>");
        assertEquals("DVI203", refusal(CreateViewAccount.class, existing, ACCOUNT_SEED + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2);"));
    }

    /** Account 0401 retaining 80 of category pCategory, its checks 1 (50) and 2 (30) pending in pTable; item 1 releases, its pair 2 credits the cash. */
    static String advance(String pCategory, String pTable) {
        // Check 3, for 99, is sent alone in the refused cases. Route 02-20 belongs to zone R1,
        // whose retention type is REM.
        return "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('0401', " + NOW + ", 2, '04', 'USD', 1, 1);"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
                + " SALDOMONEDACUENTA, CTIPOSALDOCATEGORIA) VALUES ('0401', 2, '" + pCategory + "', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 80, 'SAL');"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2011', '01', 1, 2, '" + pCategory + "', '1', 'D'), ('04', '2011', '01', 2, null, 'DEPVEF', '1', 'C');"
                + "INSERT INTO " + pTable + " (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE, CONFIRMADO, CPERSONA_COMPANIA)"
                + " VALUES ('02-20', '9001', 1, '1', TIMESTAMP '2026-12-15 10:00:00', '0401', 50, '0', 2), ('02-20', '9001', 2, '1', TIMESTAMP '2026-12-15 10:00:00', '0401', 30, '0', 2),"
                + " ('02-20', '9001', 3, '1', TIMESTAMP '2026-12-15 10:00:00', '0401', 99, '0', 2);"
                + "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO) VALUES ('02-20', " + NOW + ", 'R1');"
                + "INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, FHASTA, CTIPORETENCION) VALUES ('R1', " + NOW + ", 'REM');";
    }

    /**
     * Request listing the checks in pChecks under account 0401 and company 2. Check 2 carries 30,
     * check 3 carries 99 and any other number 50, each with message M0, partition 1 and clearing
     * type 20. The header is HEADER plus the accounting date, so tests for other transactions
     * replace 2011 in it.
     */
    static String advanceChecks(String pTable, int... pChecks) {
        StringBuilder text = new StringBuilder("<TABLE name=\"" + pTable + "\" alias=\"" + pTable + "\"><CRITERION name=\"CCUENTA\">0401</CRITERION>"
                + "<CRITERION name=\"CPERSONA_COMPANIA\">2</CRITERION>");
        for (int check : pChecks) {
            text.append("<RECORD><FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"NUMEROMENSAJE\">M0</FIELD><FIELD name=\"CUENTAGIRADA\">9001</FIELD><FIELD name=\"VALORCHEQUE\">")
                    .append(check == 2 ? 30 : check == 3 ? 99 : 50)
                    .append("</FIELD><FIELD name=\"RUTATRANSITO\">02-20</FIELD><FIELD name=\"NUMEROCHEQUE\">").append(check)
                    .append("</FIELD><FIELD name=\"PARTICION\">1</FIELD><FIELD name=\"CTIPOCUENTACAMARA\">20</FIELD><FIELD name=\"FREAL\">2026-12-15 10:00:00</FIELD></RECORD>");
        }
        return request(HEADER + " accountingdate=\"2026-12-17\"", text.append("</TABLE>").toString());
    }

    /**
     * Expects checks 1 and 2 each to debit the retention category and credit DEPVEF for their
     * value, 50 then 30, and to move to partition 0, confirmed, with a confirmation date. Check 3
     * stays in partition 1, unconfirmed.
     */
    static void assertAdvanced(String pCategory, String pTable) {
        assertEquals("[0401 " + pCategory + " D 50, 0401 DEPVEF C 50, 0401 " + pCategory + " D 30, 0401 DEPVEF C 30]", rows("SELECT CCUENTA || ' ' || CATEGORIA"
                + " || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY STRANSACCION").toString());
        assertEquals("[1 0 1 TRUE, 2 0 1 TRUE, 3 1 0 FALSE]", rows("SELECT NUMEROCHEQUE || ' ' || PARTICION || ' ' || CONFIRMADO || ' ' || (FCONFIRMACION IS NOT NULL)"
                + " FROM " + pTable + " ORDER BY 1").toString());
    }

    @Test
    void localChecksConfirmedInAdvanceMoveTheirRetentionToTheCash() throws Exception {
        // Checks 1 and 2 together, 50 + 30 = 80, equal the seeded retention. Check 3 alone is 99,
        // and the local job refuses it with DVI081.
        run(AdvanceConfirmLocalCheck.class, advanceChecks("TCUENTACHEQUESLOCALES", 1, 2), advance("DEPVCL", "TCUENTACHEQUESLOCALES"));
        assertAdvanced("DEPVCL", "TCUENTACHEQUESLOCALES");
        assertEquals("DVI081", refusal(AdvanceConfirmLocalCheck.class, advanceChecks("TCUENTACHEQUESLOCALES", 3), advance("DEPVCL", "TCUENTACHEQUESLOCALES")));
    }

    @Test
    void remittedChecksConfirmedInAdvanceMoveTheirRetentionOfTheRouteToTheCash() throws Exception {
        // The remittance job behaves the same on its own table and category, and refuses check 3
        // with DVI082.
        run(AdvanceConfirmRemitCheck.class, advanceChecks("TCUENTACHEQUESREMESAS", 1, 2), advance("DEPVCR", "TCUENTACHEQUESREMESAS"));
        assertAdvanced("DEPVCR", "TCUENTACHEQUESREMESAS");
        assertEquals("DVI082", refusal(AdvanceConfirmRemitCheck.class, advanceChecks("TCUENTACHEQUESREMESAS", 3), advance("DEPVCR", "TCUENTACHEQUESREMESAS")));
    }

    @Test
    void automaticQualificationAnswersThatItRunsAndQualifiesTheObservedDebits() throws Exception {
        // The debit of 0401 belongs to client 7, whose identification has rows in the MMJA tables;
        // 0409 has no account. The inserts into the MMJA tables list no columns, so they depend on
        // those tables' column order.
        String seed = "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (2, 0, " + NOW + ", DATE '2026-12-16');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPERSONA_CLIENTE) VALUES ('0401', " + NOW + ", 2, 7);"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (7, " + NOW + ", '0101');"
                + "INSERT INTO MMJA_FINMST VALUES ('0101', 1000, 'A', 'N'); INSERT INTO MMJA_GARMST VALUES ('0101', 50, 'N');"
                + "INSERT INTO TCUENTASVISTAOBSERVADOS (FCONTABLE, CCUENTA_DEBITO, CPERSONA_COMPANIA, FHASTA, VALOR, ESTATUSOBSERVACION) VALUES"
                + " (DATE '2026-12-16', '0401', 2, " + NOW + ", 500, 'ING'), (DATE '2026-12-16', '0409', 2, " + NOW + ", 100, 'ING');";
        // The response XML carries code DVI180. Both observed debits of the accounting date are
        // marked automatic: 0401 as APR and 0409 as NEG.
        Detail detail = run(ExecuteAutomaticConsultantProcess.class, request("subsystem=\"04\" transaction=\"3050\" version=\"01\"", ""), seed);
        assertEquals(true, detail.toXml().contains("code=\"DVI180\""));
        assertEquals("[0401 APR 1, 0409 NEG 1]", rows("SELECT CCUENTA_DEBITO || ' ' || ESTATUSOBSERVACION || ' ' || AUTOMATICO FROM TCUENTASVISTAOBSERVADOS ORDER BY 1").toString());
    }

    @Test
    void accountOfANewProductCopiesTheCurrentOneAndTakesItsBlockedAmount() throws Exception {
        // 0401 is on product 01/01 with cut day 30 and client 10 as PRI. The WARRANTY event,
        // inserted without a column list, points to 2060, whose item 1 debits and item 2 credits.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CSUCURSAL, COFICINA, CPERSONA_CLIENTE,"
                + " NOMBRECUENTA, CESTATUSCUENTA) VALUES ('0401', " + NOW + ", 2, '04', '01', '01', 'USD', 1, 1, 10, 'PEREZ JUAN', '002');"
                + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, DIACORTE) VALUES ('0401', " + NOW + ", 2, 30);"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (10, '0401', " + NOW + ", 2, 'PRI');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('WARRANTY', '04', 2, " + NOW + ", '04', '2060', '01', 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2060', '01', 1, 'DEPVEF', '1', 'D'), ('04', '2060', '01', 2, 'DEPVEF', '1', 'C');";
        String product = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"CUENTAACTUAL\">0401</FIELD><FIELD name=\"CUENTAAUTOMATICA\">1</FIELD>"
                + "<FIELD name=\"PRODUCTONUEVO\">05</FIELD><FIELD name=\"GRUPOPRODUCTONUEVO\">02</FIELD><FIELD name=\"CPERSONA\">10</FIELD><FIELD name=\"VALOR_BLOQUEO\">25</FIELD>");
        // The new account 0010400000013 is on group 02, product 05, with condition TOT. It has
        // 0401 as its solidary account and copies the cut day 30 and the PRI holder. 0401's
        // condition is null in the seed and is expected null.
        Detail detail = run(CreateNewAccountProduct.class, product, seed);
        assertEquals("0010400000013", detail.findFieldByName("CUENTANUEVA").getValue());
        assertEquals("[[0401, 01, 01, null], [0010400000013, 02, 05, TOT]]", text(rows("SELECT CCUENTA, CGRUPOPRODUCTO, CPRODUCTO, CCONDICIONOPERATIVA FROM TCUENTA ORDER BY FAPERTURA NULLS FIRST")));
        assertEquals("[0010400000013-0401-30-PRI]", rows("SELECT S.CCUENTA || '-' || CCUENTA_SOLIDARIA || '-' || DIACORTE || '-' || CRELACIONPRODUCTO FROM TCUENTASSOLIDARIAS S,"
                + " TCUENTASVISTA V, TCUENTASPERSONA P WHERE V.CCUENTA = S.CCUENTA AND P.CCUENTA = S.CCUENTA").toString());
        // The blocked amount of 25 moves from 0401 to the new account. An unknown current account
        // 0402 is refused with DVI192.
        assertEquals("[0401 D 25, 0010400000013 C 25]", rows("SELECT CCUENTA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY STRANSACCION").toString());
        assertEquals("DVI192", refusal(CreateNewAccountProduct.class, product.replace(">0401<", ">0402<"), seed));
    }

    /**
     * Persons 10 and 11 are NAT in status 011. 0401 (group 01) has 10 as TIT. 0402 (group 02) has
     * 11 as TIT and 10 as COT, and both sign on 0402.
     */
    static final String BULLETIN = "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CTIPOPERSONA, CESTATUSPERSONA) VALUES (10, " + NOW + ", '0101', 'NAT', '011'),"
            + " (11, " + NOW + ", '0102', 'NAT', '011');INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO) VALUES"
            + " ('0401', " + NOW + ", 2, '04', '01'), ('0402', " + NOW + ", 2, '04', '02');INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA,"
            + " CRELACIONPRODUCTO) VALUES (10, '0401', " + NOW + ", 2, 'TIT'), (10, '0402', " + NOW + ", 2, 'COT'), (11, '0402', " + NOW + ", 2, 'TIT');"
            + "INSERT INTO TCUENTAFIRMANTES (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPERSONA) VALUES ('0402', " + NOW + ", 2, 10), ('0402', " + NOW + ", 2, 11);";

    @Test
    void disabledPersonIsBulletinedItsFormerEntryAndSignaturesExpired() throws Exception {
        // Identification 0101 already has a bulletin row processed earlier. The cancel command is
        // registered for transaction 2042, with the CANCELACCOUNT and CLOSEACCOUNT events, and the
        // unilateral cancel reason is 7.
        String seed = BULLETIN + "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FHASTA, FPROCESO, NOMBRE) VALUES ('0101', 'INHBLT', " + NOW
                + ", DATE '2026-01-05', 'PEREZ');INSERT INTO STANDIN_COMMANDS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO) VALUES ('04', '2042', '01', 1, '"
                + CancelAccount.class.getName() + "');INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('CANCELACCOUNT', '04', 2, " + NOW + ", '04', '9006', '01', 1),"
                + " ('CLOSEACCOUNT', '04', 2, " + NOW + ", '04', '9005', '01', 1);INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA,"
                + " VALORNUMERICO) VALUES (2, 'MOTIVOCANCELUNI', " + NOW + ", 7);";
        // The identification and name are padded with spaces, and the returned NOMBRE shows them
        // trimmed.
        String disable = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"IDENTIFICACION\">%s </FIELD><FIELD name=\"TIPO_IDENTIFICACION\">CED</FIELD>"
                + "<FIELD name=\"FECHA_CUMPLIMIENTO\">2027-06-30</FIELD><FIELD name=\"FECHA_INHAB\">2026-12-15</FIELD><FIELD name=\"NOMBRE\"> PEREZ JUAN </FIELD>"
                + "<FIELD name=\"PAIS_ORIGEN\">EC</FIELD><FIELD name=\"TIEMPO_INHAB\">6</FIELD><FIELD name=\"ACCION_TOMAR\">CERRAR</FIELD><FIELD name=\"MOTIVO\">104</FIELD>");
        // The detail returns 0402 as CUENTA. The old bulletin row is expired, and a new current
        // one for person 10 is processed on the accounting date with type NAT, reason 104 and
        // action CERRAR, while the person keeps status 011.
        Detail detail = run(DisablePerson.class, disable.formatted("0101"), seed);
        assertEquals("0402 PEREZ JUAN", detail.findFieldByName("CUENTA").getValue() + " " + detail.findFieldByName("NOMBRE").getValue());
        assertEquals("[[2026-01-05 00:00:00.0, null, false], [2026-12-17 00:00:00.0, 10, true]]", text(rows("SELECT FPROCESO, CPERSONA, FHASTA = " + NOW
                + " FROM TPERSONASBOLETINADAS ORDER BY 1")));
        assertEquals("[[NAT, 104, CERRAR, 011]]", text(rows("SELECT B.CTIPOPERSONA, CMOTIVOBOLETINADO, ACCIONATOMAR, CESTATUSPERSONA FROM TPERSONASBOLETINADAS B, TPERSONA P"
                + " WHERE P.CPERSONA = B.CPERSONA")));
        // Person 10's signature on 0402 is expired and 11's stays. 0401 moves to status 004 and
        // 0402 to 005, both with reason 3.
        assertEquals("[[10, false], [11, true]]", text(rows("SELECT CPERSONA, FHASTA = " + NOW + " FROM TCUENTAFIRMANTES ORDER BY 1")));
        assertEquals("[[0401, 004, 3], [0402, 005, 3]]", text(rows("SELECT CCUENTA, CESTATUSCUENTA, CMOTIVOESTATUSCUENTA FROM TCUENTA ORDER BY 1")));
        // An identification with no person is still bulletined, with a null CPERSONA.
        run(DisablePerson.class, disable.formatted("0999"), seed);
        assertEquals("[[0999, null]]", text(rows("SELECT IDENTIFICACION, CPERSONA FROM TPERSONASBOLETINADAS WHERE FPROCESO = DATE '2026-12-17'")));
    }

    @Test
    void personsOfTheDisablingMotivesNotInTheLotAreEnabledAgain() throws Exception {
        // Person 10 is bulletined with reason 104 and 11 with 105. Message lot 53 of the day
        // before mentions identification 0101, and the lot of the accounting date mentions 0102.
        // Every account is BLQ, and the command for transaction 2012 carries BLQ,NOR.
        String seed = BULLETIN + "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FHASTA, FPROCESO, CPERSONA, CMOTIVOBOLETINADO) VALUES"
                + " ('0101', 'INHBLT', " + NOW + ", DATE '2026-01-05', 10, 104), ('0102', 'INHBLT', " + NOW + ", DATE '2026-01-05', 11, 105);"
                + "INSERT INTO TLOTEMENSAJES (FECHALOTE, NUMEROLOTE) VALUES (DATE '2026-12-16', 53), (DATE '2026-12-17', 53);INSERT INTO TLOTEMENSAJESDETALLE"
                + " (FECHALOTE, NUMEROLOTE, MENSAJEORIGINAL) VALUES (DATE '2026-12-16', 53, 'X0101                X'), (DATE '2026-12-17', 53, 'X0102                X');"
                + "UPDATE TCUENTA SET CCONDICIONOPERATIVA = 'BLQ';INSERT INTO STANDIN_COMMANDS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO, PARAMETRO)"
                + " VALUES ('04', '2012', '01', 1, '" + ChangeOperativeCondition.class.getName() + "', 'BLQ,NOR');";
        String enable = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"EST\">DESHABILITARSIB</FIELD><FIELD name=\"SUB\">04</FIELD><FIELD name=\"TRAN\">%s</FIELD>"
                + "<FIELD name=\"_AUT_ESTADO\">AUTORIZACION</FIELD>");
        // With TRAN 7120, person 10, missing from the accounting date's lot, returns to 001 and
        // its bulletin is expired; 11 stays 011 and current. CUENTA returns 0402, and both
        // accounts become NOR.
        Detail detail = run(EnableAccounts.class, enable.formatted("7120"), seed);
        assertEquals("[[10, 001], [11, 011]]", text(rows("SELECT CPERSONA, CESTATUSPERSONA FROM TPERSONA ORDER BY 1")));
        assertEquals("[[0101, false], [0102, true]]", text(rows("SELECT IDENTIFICACION, FHASTA = " + NOW + " FROM TPERSONASBOLETINADAS ORDER BY 1")));
        assertEquals("0402", detail.findFieldByName("CUENTA").getValue());
        assertEquals("[[0401, NOR], [0402, NOR]]", text(rows("SELECT CCUENTA, CCONDICIONOPERATIVA FROM TCUENTA ORDER BY 1")));
        // With TRAN 7121, neither person is enabled.
        run(EnableAccounts.class, enable.formatted("7121"), seed);
        assertEquals("[[10, 011], [11, 011]]", text(rows("SELECT CPERSONA, CESTATUSPERSONA FROM TPERSONA ORDER BY 1")));
    }

    @Test
    void enabledPersonTakesBackItsStatusAndSignaturesAndItsBlockedAccountsAreReleased() throws Exception {
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CTIPOIDENTIFICACION, CTIPOPERSONA, CESTATUSPERSONA) VALUES (10, " + NOW
                + ", '0101', 'CED', 'NAT', '011'), (11, " + NOW + ", '0102', 'CED', 'NAT', '011');"
                + "INSERT INTO TPERSONASBOLETINADAS (IDENTIFICACION, CLISTACONTROL, FHASTA, FPROCESO, CMOTIVOBOLETINADO, CTIPOIDENTIFICACION, FACTUALIZACION) VALUES"
                + " ('0101', 'INHBLT', " + NOW + ", DATE '2026-01-05', 104, 'CED', DATE '2026-01-05'), ('0102', 'INHBLT', " + NOW + ", DATE '2026-01-05', 107, 'CED', DATE '2026-01-05');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CESTATUSCUENTA) VALUES ('0401', " + NOW + ", 2, '004'), ('0402', " + NOW + ", 2, '002');"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (10, '0401', " + NOW + ", 2, 'PRI'),"
                + " (10, '0402', " + NOW + ", 2, 'COT');INSERT INTO TCUENTAFIRMANTES (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPERSONA, CATEGORIAFIRMA, ESTATUSFIRMA)"
                + " VALUES ('0401', " + NOW + ", 2, 10, 'I', 'I'), ('0402', " + NOW + ", 2, 10, 'B', 'I');"
                + "INSERT INTO STANDIN_COMMANDS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO, PARAMETRO) VALUES ('04', '7318', '01', 1, '"
                + ChangeOpertiveConditionParameter.class.getName() + "', 'NOR');";
        run(EnablePersonAustro.class, request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"CUENTADEBITO\">0401</FIELD>"), seed);
        assertEquals("[[10, 001], [11, 011]]", text(rows("SELECT CPERSONA, CESTATUSPERSONA FROM TPERSONA ORDER BY 1")));
        assertEquals("[[0101, false], [0102, true]]", text(rows("SELECT IDENTIFICACION, FHASTA = " + NOW + " FROM TPERSONASBOLETINADAS ORDER BY 1")));
        assertEquals("[[0401, A, A], [0402, B, A]]", text(rows("SELECT CCUENTA, CATEGORIAFIRMA, ESTATUSFIRMA FROM TCUENTAFIRMANTES ORDER BY 1")));
        assertEquals("[[0401, NOR], [0402, null]]", text(rows("SELECT CCUENTA, CCONDICIONOPERATIVA FROM TCUENTA ORDER BY 1")));
    }

    @Test
    void disabledPersonsActiveAccountsAreClosedThroughTheirTransactionAndItsSignaturesDisabled() throws Exception {
        String commands = "INSERT INTO STANDIN_COMMANDS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO, PARAMETRO) VALUES ('04', '2042', '01', 1, '"
                + ChangeOpertiveConditionParameter.class.getName() + "', 'BLQ')";
        // Person 10 is PRI on 0401 (status 002) and COT on 0402 (status 004), and is an active
        // signatory on both. Transaction 2042 carries the BLQ command, and 2011 registers
        // DisablePersonAustro itself with N1,N2.
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CTIPOPERSONA, CESTATUSPERSONA) VALUES (10, " + NOW + ", '0101', 'NAT', '001');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CESTATUSCUENTA) VALUES ('0401', " + NOW + ", 2, '04', '01', '002'),"
                + " ('0402', " + NOW + ", 2, '04', '02', '004');INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES"
                + " (10, '0401', " + NOW + ", 2, 'PRI'), (10, '0402', " + NOW + ", 2, 'COT');INSERT INTO TCUENTAFIRMANTES (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPERSONA,"
                + " CATEGORIAFIRMA, ESTATUSFIRMA) VALUES ('0401', " + NOW + ", 2, 10, 'A', 'A'), ('0402', " + NOW + ", 2, 10, 'A', 'A');" + commands + ", ('04', '2011', '01', 1, '"
                + DisablePersonAustro.class.getName() + "', 'N1,N2');";
        String disable = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"CUENTADEBITO\">0401</FIELD><FIELD name=\"IDENTIFICACION\">0101</FIELD>"
                + "<FIELD name=\"TIPO_IDENTIFICACION\">CED</FIELD><FIELD name=\"FECHA_INHAB\">2026-12-15</FIELD><FIELD name=\"NOMBRE\">PEREZ JUAN</FIELD>"
                + "<FIELD name=\"TIEMPO_INHAB\">3</FIELD><FIELD name=\"MOTIVO\">104</FIELD>");
        // Both signatures become I, but only 0401 becomes BLQ. The bulletin stores TIEMPO_INHAB 3
        // as 3 × 360 = 1080, with type NAT and the accounting date as update date, and the person
        // turns 011.
        run(DisablePersonAustro.class, disable, seed);
        assertEquals("[[0401, BLQ, I], [0402, null, I]]", text(rows("SELECT C.CCUENTA, CCONDICIONOPERATIVA, ESTATUSFIRMA FROM TCUENTA C, TCUENTAFIRMANTES F"
                + " WHERE F.CCUENTA = C.CCUENTA ORDER BY 1")));
        assertEquals("[[1080, 10, NAT, 2026-12-17 00:00:00.0, 011]]", text(rows("SELECT TIEMPOINHABILITACION, B.CPERSONA, B.CTIPOPERSONA, FACTUALIZACION, CESTATUSPERSONA"
                + " FROM TPERSONASBOLETINADAS B, TPERSONA P WHERE P.CPERSONA = B.CPERSONA")));
        // Without the N1,N2 parameter the job refuses with DVI345.
        assertEquals("DVI345", refusal(DisablePersonAustro.class, disable, seed.replace("'N1,N2'", "null")));
    }

    @Test
    void paymentMethodsAreNumberedAfterTheStoredOnesAndTheirChecksGoToTheExchange() throws Exception {
        // 0401's current payment sequence is 4; 9 belongs to a historical row.
        String seed = "INSERT INTO TCUENTAPARAPAGOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTAPAGO) VALUES ('0401', " + NOW + ", 2, 4), ('0401', TIMESTAMP '2026-01-01 00:00:00', 2, 9);";
        String payment = "<FIELD name=\"CODIGO\">%s</FIELD><FIELD name=\"VALOR\">%s</FIELD><FIELD name=\"MONEDAORIGINAL\">USD</FIELD><FIELD name=\"CUENTA\">0401</FIELD>"
                + "<FIELD name=\"COMPANIA\">2</FIELD>";
        String exchange = "<FIELD name=\"FORMAPAGO\">%s</FIELD><FIELD name=\"RUBROORIGEN\">%s</FIELD><FIELD name=\"VALORORIGEN\"/><FIELD name=\"VALORDESTINO\"/>";
        // The two new payments are numbered 5 and 6, after the current 4, ignoring the historical
        // 9. They take their forms EFE and CHE from the EXCHANGE records in order, along with
        // their values, currency and account.
        Detail detail = run(AddMethodOfPayment.class, request(HEADER, "<FIELD name=\"CCUENTA\">0401</FIELD>" + table("TCUENTAPARAPAGOS", payment.formatted(1, 10),
                payment.formatted(2, 30)) + table("EXCHANGE", exchange.formatted("EFE", 1), exchange.formatted("CHE", 2))), seed);
        assertEquals("[5 EFE 10 USD 0401, 6 CHE 30 USD 0401]", detail.findTableByName("TCUENTAPARAPAGOS").getRecords().stream().map(r -> r.getValue("SCUENTAPAGO") + " "
                + r.getValue("CFORMAPAGO") + " " + r.getValue("MONTO") + " " + r.getValue("CMONEDA") + " " + r.getValue("CCUENTA")).toList().toString());
        // The EFE exchange record keeps an empty destination value. The CHE record gets 30, and a
        // second CHE record for item 3 with 30 is added.
        assertEquals("[EFE 1 , CHE 2 30, CHE 3 30]", detail.findTableByName("EXCHANGE").getRecords().stream().map(r -> r.getValue("FORMAPAGO") + " "
                + r.getValue("RUBROORIGEN") + " " + r.getValue("VALORDESTINO")).toList().toString());
    }

    @Test
    void checkbookTariffChargesTheUnitValueOfItsModelByCheckAndItsReversalCreditsItBack() throws Exception {
        // Model 01 costs 0.50 and model 02 0.75 per check, on item 2 of transaction 7030, which
        // debits.
        String seed = TWO_ACCOUNTS + "INSERT INTO TTARIFARIOCHEQUERAS (CMODELOCHEQUERA, CTIPOCHEQUERA, CPERSONA_COMPANIA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION,"
                + " RUBRO, FHASTA, VALOR) VALUES ('01', 'NOR', 2, '04', '7030', '01', 2, " + NOW + ", 0.50), ('02', 'NOR', 2, '04', '7030', '01', 2, " + NOW + ", 0.75);"
                + ITEMS + "('04', '7030', '01', 2, 'DEPVEF', '1', 'D');";
        String tariff = request("subsystem=\"04\" transaction=\"7030\" version=\"01\" accountingdate=\"2026-12-17\"", "<FIELD name=\"NROCUENTA\">0402</FIELD>"
                + "<FIELD name=\"CMODELO\">02</FIELD><FIELD name=\"CTIPO\">NOR</FIELD><FIELD name=\"NUMCHEQUES\">20</FIELD>");
        // 20 checks of model 02 on 0402 post 20 × 0.75 = 15.00.
        run(GenerateCheckbookTariffByCheck.class, tariff, seed);
        assertEquals("[[1, 0402, 7030, 2, D, 15.00]]", text(rows(MOVEMENTS)));
        // The request helper's header carries messageid M1, and replacing it turns the request
        // into message M2 reversing M0. The seeded M0 debit of 10 on 0401 is answered by a credit
        // of 10 under M2, and the single balance row holds 10.
        run(GenerateCheckbookTariffByCheck.class, tariff.replace("messageid=\"M1\"", "messageid=\"M2\" reverse=\"1\" messageidreverse=\"M0\""), seed
                + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CPERSONA_COMPANIA, RUBRO, DEBITOCREDITO, VALORMONEDACUENTA, CATEGORIA,"
                + " CGRUPOBALANCE, SUBCUENTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION) VALUES ('M0', 1, '202612', '0401', 2, 2, 'D', 10, 'DEPVEF', '1', 0, '04', '7030', '01');");
        assertEquals("[[M2, 0401, C, 10]]", text(rows("SELECT NUMEROMENSAJE, CCUENTA, DEBITOCREDITO, (SELECT SALDOMONEDACUENTA FROM TSALDOS) FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = 'M2'")));
    }

    @Test
    void rejectedChecksOfTheBatchDateAreMarkedOnceNoneIsPending() throws Exception {
        // On the first batch date: G1 REC current, G2 PRO, and G3 REC historical. On the next day:
        // G4 REC and G5 PEN.
        String seed = "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA, NUMEROCHEQUE, ESTADOPROCESO, CODIGOINSTITUCION) VALUES"
                + " (DATE '2026-12-17', 1, '10-1', 'G1', " + NOW + ", 11, 'REC', '1'), (DATE '2026-12-17', 1, '10-1', 'G2', " + NOW + ", 12, 'PRO', '1'),"
                + " (DATE '2026-12-17', 1, '10-1', 'G3', TIMESTAMP '2026-12-01 00:00:00', 13, 'REC', '1'), (DATE '2026-12-18', 1, '10-1', 'G4', " + NOW + ", 14, 'REC', '1'),"
                + " (DATE '2026-12-18', 1, '10-1', 'G5', " + NOW + ", 15, 'PEN', '1');";
        // Both jobs raise the current rejected G1 to institution code 2 and set Flag to 1, leaving
        // the historical G3 and the next day's checks alone. On the next day, with G5 pending,
        // both refuse with LOTE003.
        for (Class<?> job : List.of(GenerateExchangeRejection.class, GenerateRejectionReportForCamara.class)) {
            Detail detail = run(job, request(HEADER, "<FIELD name=\"FECHACONT\">2026-12-17</FIELD><FIELD name=\"Flag\">0</FIELD>"), seed);
            assertEquals("[[G1, 2], [G2, 1], [G3, 1], [G4, 1], [G5, 1]]", text(rows("SELECT CUENTAGIRADA, CODIGOINSTITUCION FROM TLOTECHEQUESRECIBIDOS ORDER BY 1")));
            assertEquals("1", detail.findFieldByName("Flag").getValue());
            assertEquals("LOTE003", refusal(job, request(HEADER, "<FIELD name=\"FECHACONT\">2026-12-18</FIELD><FIELD name=\"Flag\">0</FIELD>"), seed));
        }
        // With Flag 2 the exchange job copies the rejection report to the clearing folder as
        // ECCRECE, even on the day with a pending check.
        java.nio.file.Files.writeString(java.nio.file.Files.createDirectories(java.nio.file.Path.of("/TorraVio/reportes/otros")).resolve("R_RECHAZO_ENT.txt"), "R1 11\n");
        java.nio.file.Files.createDirectories(java.nio.file.Path.of("/TorraVio/uci"));
        run(GenerateExchangeRejection.class, request(HEADER, "<FIELD name=\"FECHACONT\">2026-12-18</FIELD><FIELD name=\"Flag\">2</FIELD>"), seed);
        assertEquals("R1 11", java.nio.file.Files.readString(java.nio.file.Path.of("/TorraVio/uci/ECCRECE")).trim());
    }

    @Test
    void postingTakesTheBranchAndOfficeOfTheDebitedAccountUnlessGivenAndDropsTheItems() throws Exception {
        // Item 1 of transaction 2020 debits and item 2 credits. The items send code 2 with 0401
        // and code 1 with 0402.
        String seed = TWO_ACCOUNTS + ITEMS + "('04', '2020', '01', 1, 'DEPVEF', '1', 'D'), ('04', '2020', '01', 2, 'DEPVEF', '1', 'C');";
        String items = table("FINANCIERO", "<FIELD name=\"CODIGO\">2</FIELD><FIELD name=\"CUENTA\">0401</FIELD><FIELD name=\"VALOR\">60</FIELD>",
                "<FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"CUENTA\">0402</FIELD><FIELD name=\"VALOR\">60</FIELD>");
        String header = "subsystem=\"04\" transaction=\"2020\" version=\"01\" accountingdate=\"2026-12-17\"";
        String origin = "SELECT CCUENTA, DEBITOCREDITO, CSUCURSAL_ORIGEN, COFICINA_ORIGEN FROM TMOVIMIENTOS ORDER BY STRANSACCION";
        // Both movements take branch 5 and office 6 of 0402, the debited account, and the
        // FINANCIERO table is removed from the detail.
        Detail detail = run(OriginAccountFinancial.class, request(header, items), seed);
        assertEquals("[[0401, C, 5, 6], [0402, D, 5, 6]]", text(rows(origin)));
        assertEquals(null, detail.findTableByName("FINANCIERO"));
        // An explicit CSUCURSAL_DEBITO of 8 and COFICINA_DEBITO of 9 override the account's
        // values. A request with no items is refused with DVI144.
        run(OriginAccountFinancial.class, request(header, "<FIELD name=\"CSUCURSAL_DEBITO\">8</FIELD><FIELD name=\"COFICINA_DEBITO\">9</FIELD>" + items), seed);
        assertEquals("[[0401, C, 8, 9], [0402, D, 8, 9]]", text(rows(origin)));
        assertEquals("DVI144", refusal(OriginAccountFinancial.class, request(header, ""), seed));
    }

    @Test
    void transferAccountsAreNumberedAfterTheDebitAccountsLastAndTakeTheFirstRecordsTerms() throws Exception {
        // 0401 already has transfer account 4. The three records debit 0401, 0402 and 0401, each
        // with its own credit account, maximum and beneficiary account.
        String seed = "INSERT INTO TCUENTASGIROSTRANSFERENCIAS (CCUENTA_DEBITO, FHASTA, CPERSONA_COMPANIA, SCUENTAGIROTRANSFERENCIA) VALUES ('0401', " + NOW + ", 2, 4);";
        String account = "<FIELD name=\"CCUENTA_DEBITO\">%s</FIELD><FIELD name=\"CPERSONA_COMPANIA\">2</FIELD><FIELD name=\"CCUENTA_CREDITO\">%s</FIELD>"
                + "<FIELD name=\"MONTOMAXIMO\">%s</FIELD><FIELD name=\"FINGRESO\">2026-12-17</FIELD><FIELD name=\"FDESDE\">2026-12-17 09:00:00</FIELD>"
                + "<FIELD name=\"CUSUARIO\">U1</FIELD><FIELD name=\"CUENTABANCOBENEFICIARIO\">%s</FIELD><FIELD name=\"CPERSONA_BANCOBENEFICIARIO\">77</FIELD>"
                + "<FIELD name=\"IDENTIFICACIONBENEFICIARIO\">0911</FIELD><FIELD name=\"NOMBREBENEFICIARIO\">ANA</FIELD><FIELD name=\"CTIPOCUENTAORDENPAGO\">AHO</FIELD>";
        String accounts = request(HEADER, table("TCUENTASGIROSTRANSFERENCIAS", account.formatted("0401", "0402", 500, "B-11"),
                account.formatted("0402", "0403", 900, "B-12"), account.formatted("0401", "0405", 700, "B-13")));
        String saved = "SELECT CCUENTA_DEBITO, SCUENTAGIROTRANSFERENCIA, CCUENTA_CREDITO, MONTOMAXIMO, CUENTABANCOBENEFICIARIO FROM TCUENTASGIROSTRANSFERENCIAS"
                + " WHERE CUSUARIO = 'U1' ORDER BY 1, 2";
        // Numbers continue from each debit account's last: 0401 gets 5 and 6, 0402 gets 1. All
        // three take the first record's credit account 0402 and maximum 500. The CUSUARIO filter
        // hides the seeded row.
        run(RegisterInternalAccounts.class, accounts, seed);
        assertEquals("[[0401, 5, 0402, 500, null], [0401, 6, 0402, 500, null], [0402, 1, 0402, 500, null]]", text(rows(saved)));
        // The other-bank job leaves the credit account null and gives all three the first record's
        // beneficiary account B-11 and maximum 500.
        run(RegisterAccountsOtherBank.class, accounts, seed);
        assertEquals("[[0401, 5, null, 500, B-11], [0401, 6, null, 500, B-11], [0402, 1, null, 500, B-11]]", text(rows(saved)));
    }

    @Test
    void reopeningRepostsTheStatusBalancesUnderActiveOrElseActivatesTheAccountItself() throws Exception {
        String balance = "('0401', 2, '%s', '%s', 0, 0, 1, 1, 'USD', " + NOW + ", %s, '003', DATE '2026-11-01', DATE '2999-12-31')";
        // Both accounts are in status 003 with reason 4. 0401 has balances in that status: DEPVEF
        // 80 in group 1, which sums as C, and SOBOCA 15 in group 2, which sums as D.
        String seed = TWO_ACCOUNTS + "UPDATE TCUENTA SET CESTATUSCUENTA = '003', CMOTIVOESTATUSCUENTA = 4;"
                + "INSERT INTO TGRUPOBALANCEID (CGRUPOBALANCE, SUMA) VALUES ('1', 'C'), ('2', 'D');"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
                + " SALDOMONEDACUENTA, CESTATUSCUENTA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES " + balance.formatted("DEPVEF", "1", 80) + ", "
                + balance.formatted("SOBOCA", "2", 15) + ";" + ITEMS + "('04', '2011', '01', 1, 'DEPVEF', '1', 'D'), ('04', '2011', '01', 2, 'DEPVEF', '1', 'C');";
        String reopen = request(HEADER + " accountingdate=\"2026-12-17\"", table("TCUENTA", "<FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"CPERSONA_COMPANIA\">2</FIELD>"
                + "<FIELD name=\"CMOTIVOESTATUSCUENTA\">7</FIELD><FIELD name=\"CESTATUSCUENTA\" old=\"003\">002</FIELD>"));
        // Reopening 0401 reposts its DEPVEF 80 under the new status, as a debit and a credit on
        // 2011, and leaves SOBOCA 15 under 003.
        run(ReopenAccount.class, reopen, seed);
        assertEquals("[[1, 0401, 2011, 1, D, 80], [2, 0401, 2011, 2, C, 80]]", text(rows(MOVEMENTS)));
        assertEquals("[[DEPVEF, 80, 002], [SOBOCA, 15, 003]]", text(rows("SELECT CATEGORIA, SALDOMONEDACUENTA, CESTATUSCUENTA FROM TSALDOS WHERE FHASTA = " + NOW + " ORDER BY 1")));
        // 0402 has no balances, so its own row takes status 002 and reason 7. The unknown 0499 is
        // refused with DVI141.
        run(ReopenAccount.class, reopen.replace("0401", "0402"), seed);
        assertEquals("[[0401, 003, 4], [0402, 002, 7]]", text(rows("SELECT CCUENTA, CESTATUSCUENTA, CMOTIVOESTATUSCUENTA FROM TCUENTA ORDER BY 1")));
        assertEquals("DVI141", refusal(ReopenAccount.class, reopen.replace("0401", "0499"), seed));
    }

    @Test
    void theOfficerOfATransactionalAccountAtOrBelowTheMinimumIsNotified() throws Exception {
        // 0401 is transactional with balance 100; 0402 is not and holds 10. The minimum parameter
        // is 100, and only OF1's person has a CE address.
        String seed = TWO_ACCOUNTS + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, TRANSACCIONAL) VALUES ('0401', " + NOW + ", 2, '1'), ('0402', " + NOW + ", 2, '0');"
                + "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('OF1', " + NOW + ", 61), ('OF2', " + NOW + ", 62);"
                + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION) VALUES (61, 1, " + NOW + ", 'CE', 'of1@banco.ec');"
                + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (2, 'SALDOMINCTAMADRE', " + NOW + ", 100);"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA,"
                + " FCONTABLEDESDE, FCONTABLEHASTA) VALUES ('0401', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 100, DATE '2026-11-01', DATE '2999-12-31'),"
                + " ('0402', 2, 'DEPVEF', '1', 0, 0, 5, 6, 'USD', " + NOW + ", 10, DATE '2026-11-01', DATE '2999-12-31');";
        String payment = request(HEADER + " accountingdate=\"2026-12-17\"", table("FINANCIERO", "<FIELD name=\"CUENTA\">0402</FIELD>", "<FIELD name=\"CUENTA\">0401</FIELD>"));
        // 0401's balance equals the minimum, so OF1 is sent the mail and a message built from the
        // account, its missing name shown as null, and both amounts in USD.
        Detail detail = run(VerifyMinimunWage.class, payment, seed);
        assertEquals("of1@banco.ec", detail.findFieldByName("MAIL_USER_NOTIFYOF1").getValue());
        assertEquals("La cuenta 0401 con nombre null se encuentra con su saldo actual menor al saldo minimo saldo actual (100 USD ) saldo minimo (100 USD)",
                detail.findFieldByName("MESSAGE_USER_NOTIFYOF1").getValue());
        // The three replaces swap 0401 and 0402 through 0403, reversing the item order. OF2,
        // officer of the non-transactional 0402, still gets no notification.
        assertEquals(null, run(VerifyMinimunWage.class, payment.replace("0401", "0403").replace("0402", "0401").replace("0403", "0402"), seed)
                .findFieldByName("_USER_NOTIFYOF2"));
    }

    /**
     * Person 41, in status 001, holds 0401; person 43, in status 011, holds both 0401 and 0402.
     */
    static final String HOLDERS = "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES (41, '0401', " + NOW + ", 2), (43, '0401', " + NOW + ", 2),"
            + " (43, '0402', " + NOW + ", 2);INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, CESTATUSPERSONA) VALUES (41, " + NOW + ", 'ANA', '001'), (43, " + NOW + ", 'LUIS', '011');";

    @Test
    void aDisabledHolderStopsOnlyAnAccountWhoseProductHandlesChecks() throws Exception {
        // 0402 moves to product 20, marked as not handling checks, while product 10 handles them.
        String seed = TWO_ACCOUNTS + HOLDERS + "UPDATE TCUENTA SET CPRODUCTO = '20' WHERE CCUENTA = '0402';INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA,"
                + " CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES) VALUES (2, '04', '01', '10', " + NOW + ", '1'), (2, '04', '01', '20', " + NOW + ", '0');";
        // 0402 passes despite disabled holder 43. 0401 is refused with GEN024 whether it arrives
        // as a record or as a criterion.
        run(VerifyPersonProduct.class, request(HEADER, table("TCUENTA", "<FIELD name=\"CCUENTA\">0402</FIELD>")), seed);
        assertEquals("GEN024", refusal(VerifyPersonProduct.class, request(HEADER, table("TCUENTA", "<FIELD name=\"CCUENTA\">0401</FIELD>")), seed));
        assertEquals("GEN024", refusal(VerifyPersonProduct.class, request(HEADER, "<TABLE name=\"TCUENTA\" alias=\"TCUENTA\"><CRITERION name=\"CCUENTA\""
                + " condition=\"=\">0401</CRITERION></TABLE>"), seed));
    }

    @Test
    void aNaturalPersonNeedsBothPublicOfficeDeclarations() throws Exception {
        // Person 41 answered both declarations, 43 answered only one, and 44 has no row.
        String seed = "INSERT INTO TNATURALINFORMACIONADICIONAL (CPERSONA, FHASTA, OCUPACARGOPUBLICO, RELACIONSECTORPUBLICO) VALUES (41, " + NOW + ", '0', '1'),"
                + " (43, " + NOW + ", '1', NULL);";
        String person = "<FIELD name=\"CPERSONA\">%s</FIELD><FIELD name=\"TPERSONA+CTIPOPERSONA\">%s</FIELD>";
        // 41 as NAT and 43 as JUR pass; 43 and 44 as NAT are refused with MISSING.
        run(VerifyPEPSInfo.class, request(HEADER, table("TSOLICITUDPERSONAS", person.formatted(41, "NAT"))), seed);
        run(VerifyPEPSInfo.class, request(HEADER, table("TSOLICITUDPERSONAS", person.formatted(43, "JUR"))), seed);
        assertEquals("MISSING", refusal(VerifyPEPSInfo.class, request(HEADER, table("TSOLICITUDPERSONAS", person.formatted(43, "NAT"))), seed));
        assertEquals("MISSING", refusal(VerifyPEPSInfo.class, request(HEADER, table("TSOLICITUDPERSONAS", person.formatted(44, "NAT"))), seed));
    }

    @Test
    void activationNamesTheOfficerAndTheAverageOfTheParameterPeriod() throws Exception {
        // The command names the class by string, with parameter periodoSaldos, and the company
        // parameter PERIODOSALDOS is MENSUAL. 0402's product does not handle checks. Its averages
        // are 300 for the accounting month and 200 for the month before. The branch date insert
        // lists no columns.
        String seed = TWO_ACCOUNTS + "INSERT INTO STANDIN_COMMANDS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORDEN, COMANDO, PARAMETRO) VALUES ('04', '2011', '01', 1,"
                + " 'com.torravio.view.maintenance.ValidateAccountActivate', 'periodoSaldos');INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA,"
                + " FHASTA, VALORTEXTO) VALUES (2, 'PERIODOSALDOS', " + NOW + ", 'MENSUAL');INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 0, " + NOW + ", DATE '2026-03-15');"
                + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES) VALUES (2, '04', '01', '10', " + NOW + ", '0');"
                + "INSERT INTO TCUENTASALDOSPROMEDIO (CCUENTA, FPROMEDIO, CPERSONA_COMPANIA, PROMEDIOMENSUAL) VALUES ('0402', '202603', 2, 300), ('0402', '202602', 2, 200);";
        String activate = request(HEADER + " accountingdate=\"2026-03-15\"", "<FIELD name=\"CUENTA\">0402</FIELD><TABLE name=\"TCUENTA\" alias=\"TCUENTA\">"
                + "<CRITERION name=\"CCUENTA\" condition=\"=\">0402</CRITERION></TABLE>");
        // The officer of 0402, the period and 200, the previous month's average, are returned.
        // Transaction 2012 has no command and is refused with CON010.
        Detail detail = run(ValidateAccountActivate.class, activate, seed);
        assertEquals("OF2 MENSUAL 200", detail.findFieldByName("_USER_NOTIFY").getValue() + " " + detail.findFieldByName("_PERIODO").getValue() + " "
                + detail.findFieldByName("_MONTO").getValue());
        assertEquals("CON010", refusal(ValidateAccountActivate.class, activate.replace("2011", "2012"), seed));
    }

    /**
     * 0401 has checkbook 1 (checks 1 to 50) delivered under M9 and checkbook 2 (51 to 75) annulled
     * under M8. 0402 has checkbook 1 (1 to 60) in SOL under M0.
     */
    static final String CHECKBOOKS = "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2), ('0402', " + NOW + ", 2);"
            + "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, PRIMERCHEQUE, ULTIMOCHEQUE, CESTATUSCHEQUERA, NUMEROMENSAJE) VALUES"
            + " ('0401', " + NOW + ", 2, 1, 1, 50, 'ENT', 'M9'), ('0401', " + NOW + ", 2, 2, 51, 75, 'ANU', 'M8'), ('0402', " + NOW + ", 2, 1, 1, 60, 'SOL', 'M0');";

    /**
     * Request for two checkbooks of 25 checks for 0401 of type pType, with the printed names in
     * lower case. pHeader is appended to HEADER so tests can add reversal attributes.
     */
    static String checkbooks(String pType, String pHeader) {
        return request(HEADER + pHeader, "<FIELD name=\"NROCUENTA\">0401</FIELD><FIELD name=\"CMODELO\">01</FIELD><FIELD name=\"CTIPO\">" + pType + "</FIELD>"
                + "<FIELD name=\"NUEVASUCURSAL\">7</FIELD><FIELD name=\"NUEVAOFICINA\">8</FIELD><FIELD name=\"CCANTIDAD\">25</FIELD><FIELD name=\"TALONARIO\">T</FIELD>"
                + "<FIELD name=\"CANTIDAD_CHEQUERAS\">2</FIELD><FIELD name=\"TIPOIDENTIFICACION\">CED</FIELD><FIELD name=\"IDENTIFICACION\">0911</FIELD>"
                + "<FIELD name=\"DEPOSITANTE\">ANA</FIELD><FIELD name=\"NOMBRECHEQUERA\">ana perez</FIELD><FIELD name=\"SEGUNDONOMBRECHEQUERA\">luis</FIELD>"
                + "<FIELD name=\"IMPRENTA\">90</FIELD><FIELD name=\"FSOLICITUD\">2026-12-17 10:30:00</FIELD>");
    }

    @Test
    void requestedCheckbooksFollowTheLastLiveCheckAndTheirReversalAnnulsThoseOfTheMessage() throws Exception {
        String books = "SELECT CCUENTA, SCHEQUERA, PRIMERCHEQUE, ULTIMOCHEQUE, CESTATUSCHEQUERA FROM TCUENTACHEQUERAS WHERE NUMEROMENSAJE = 'M1' ORDER BY 1, 2";
        String names = "SELECT PRIMERNOMBREENCHEQUERA, SEGUNDONOMBREENCHEQUERA FROM TCUENTASVISTA WHERE CCUENTA = '0401'";
        // Each job gets its own fresh run. All four number the new checkbooks 3 and 4 under M1 in
        // SOL and report DOCUMENTO 4.
        for (Class<?> job : List.of(SolicitCheckbook.class, SolicitSpecialCheckbook.class, SolicitSpecialCheckbookAustro.class, SolicitCoupon.class)) {
            Detail detail = run(job, checkbooks("NOR", ""), TWO_ACCOUNTS + CHECKBOOKS);
            // Three of the jobs start after 50, the last check of a live checkbook, so the
            // annulled 51 to 75 is issued again: 51–75 and 76–100. The coupon job starts at 61:
            // 61–85 and 86–110.
            assertEquals(job == SolicitCoupon.class ? "[[0401, 3, 61, 85, SOL], [0401, 4, 86, 110, SOL]]" : "[[0401, 3, 51, 75, SOL], [0401, 4, 76, 100, SOL]]",
                    text(rows(books)), job.getSimpleName());
            // The special job stores no names, the Austro job keeps them as typed, and the other
            // two upper-case the first name and drop the second.
            assertEquals(job == SolicitSpecialCheckbook.class ? "[[null, null]]" : job == SolicitSpecialCheckbookAustro.class ? "[[ana perez, luis]]" : "[[ANA PEREZ, null]]",
                    text(rows(names)), job.getSimpleName());
            assertEquals(4, detail.findFieldByName("DOCUMENTO").getValue());
            // Reversing M0 annuls 0402's checkbook. Reversing M9, whose checkbook is ENT, is
            // refused with DVI091.
            run(job, checkbooks("NOR", " reverse=\"1\" messageidreverse=\"M0\""), TWO_ACCOUNTS + CHECKBOOKS);
            assertEquals("[ANU]", rows("SELECT CESTATUSCHEQUERA FROM TCUENTACHEQUERAS WHERE NUMEROMENSAJE = 'M0'").toString());
            assertEquals("DVI091", refusal(job, checkbooks("NOR", " reverse=\"1\" messageidreverse=\"M9\""), TWO_ACCOUNTS + CHECKBOOKS));
        }
        // For type NOS both new checkbooks are IMP, and the Austro special job returns
        // NUMERODOCUMENTO 2.
        run(SolicitCheckbook.class, checkbooks("NOS", ""), TWO_ACCOUNTS + CHECKBOOKS);
        assertEquals("[IMP, IMP]", rows("SELECT CESTATUSCHEQUERA FROM TCUENTACHEQUERAS WHERE NUMEROMENSAJE = 'M1'").toString());
        assertEquals(2, run(SolicitSpecialCheckbookAustro.class, checkbooks("NOS", ""), TWO_ACCOUNTS + CHECKBOOKS).findFieldByName("NUMERODOCUMENTO").getValue());
    }

    @Test
    void anAccountRequestNamesItsPersonsAndKeepsAnAddressOnlyForAStatementSentByMail() throws Exception {
        // Product 01/10 keeps a passbook and 02/20 does not. Person 41 is NAT and 42 is JUR.
        String seed = "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, LIBRETA) VALUES (2, '04', '01', '10', " + NOW
                + ", '1'), (2, '04', '02', '20', " + NOW + ", '0');INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, CTIPOPERSONA) VALUES (41, " + NOW + ", 'ANA', 'NAT'),"
                + " (42, " + NOW + ", 'LUIS', 'JUR');";
        String person = "<FIELD name=\"CPERSONA\">%s</FIELD><FIELD name=\"TPERSONA+NOMBRELEGAL\"/><FIELD name=\"TPERSONA+CTIPOPERSONA\"/><FIELD name=\"TPERSONA+IDENTIFICACION\"/>";
        // The tables arrive as addresses, view, persons, solicitude. The statement is sent and not
        // retained, with retention branch 3.
        String solicitude = request(HEADER, "<FIELD name=\"FAPERTURA\">2026-12-17</FIELD>" + table("TSOLICITUDPERSONADIRECCIONES", "<FIELD name=\"NUMERODIRECCION\">1</FIELD>")
                + table("TSOLICITUDVISTA", "<FIELD name=\"ESTADOCUENTA\">1</FIELD><FIELD name=\"RETENERESTADOCUENTA\">0</FIELD><FIELD name=\"CSUCURSAL_RETENCION\">3</FIELD>")
                + table("TSOLICITUDPERSONAS", person.formatted(41), person.formatted(42)) + table("TSOLICITUD", "<FIELD name=\"CSUBSISTEMA\">04</FIELD>"
                + "<FIELD name=\"CGRUPOPRODUCTO\">02</FIELD><FIELD name=\"CPRODUCTO\">20</FIELD>"));
        // The tables come back as TSOLICITUD, persons, view, addresses. Person 42's name and type
        // are filled, the opening date moves into TSOLICITUD, and the retention branch is cleared.
        Detail detail = run(SolicitudeAccountOrderTables.class, solicitude, seed);
        assertEquals("[TSOLICITUD, TSOLICITUDPERSONAS, TSOLICITUDVISTA, TSOLICITUDPERSONADIRECCIONES]", detail.getTables().stream().map(t -> t.getName()).toList().toString());
        assertEquals("LUIS JUR 2026-12-17 null", value(detail, "TSOLICITUDPERSONAS", 1, "TPERSONA+NOMBRELEGAL") + " " + value(detail, "TSOLICITUDPERSONAS", 1,
                "TPERSONA+CTIPOPERSONA") + " " + value(detail, "TSOLICITUD", 0, "FAPERTURA") + " " + value(detail, "TSOLICITUDVISTA", 0, "CSUCURSAL_RETENCION"));
        // A null address number is refused with MIG004, and the passbook product 01/10 with
        // MIG002.
        assertEquals("MIG004", refusal(SolicitudeAccountOrderTables.class, solicitude.replace("\">1</FIELD></RECORD></TABLE>", "\" null=\"true\"/></RECORD></TABLE>"), seed));
        assertEquals("MIG002", refusal(SolicitudeAccountOrderTables.class, solicitude.replace(">02<", ">01<").replace(">20<", ">10<"), seed));
    }

    @Test
    void massivePaymentBlocksItsTotalOnTheCompanyAccountOfItsDataBatch() throws Exception {
        String original = "O".repeat(52) + "2026-12-16" + "00000000000007";
        // Load batch 3 carries a message text. Data batch 7 of the day before holds two lines, and
        // the company account expected is 040112345678, the one in the line that starts with an
        // asterisk.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA, CSUBSISTEMA) VALUES ('040112345678', " + NOW + ", 2, 'USD', 1, 1, '04');"
                + "INSERT INTO TLOTEMENSAJESDETALLE (FECHALOTE, NUMEROLOTE, MENSAJEORIGINAL) VALUES (DATE '2026-12-17', 3, '" + original + "'),"
                + " (DATE '2026-12-16', 7, 'D" + "X".repeat(60) + "040199999999" + "Y".repeat(21) + "2'), (DATE '2026-12-16', 7, '*" + "X".repeat(60) + "040112345678" + "Y".repeat(21) + "1');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION)"
                + " VALUES ('AUTOMATIC_BLOCKING', '04', 2, " + NOW + ", '04', '6040', '01');" + ITEMS + "('04', '6040', '01', 1, 'DEPVBL', '1', 'C');";
        String block = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"NUMEROLOTE\">3</FIELD>"
                + "<FIELD name=\"FECHACARGA\">2026-12-17</FIELD><FIELD name=\"MONTOTOTAL\">1250.40</FIELD>");
        // The MONTOTOTAL of 1250.40 is credited to the company account on 6040 under the
        // AUTOMATIC_BLOCKING event, and CUENTAEMPRESA and FLGEVENTO 1 are returned.
        Detail detail = run(GenerateMassivePaymentBlocking.class, block, seed);
        assertEquals("[[1, 040112345678, 6040, 1, C, 1250.40]]", text(rows(MOVEMENTS)));
        assertEquals("040112345678 1", detail.findFieldByName("CUENTAEMPRESA").getValue() + " " + detail.findFieldByName("FLGEVENTO").getValue());
        // A later step of the transaction that fails takes the block back with it.
        assertThrows(TorravioException.class, () -> posted(block, () -> {
            new GenerateMassivePaymentBlocking().executeNormal(RequestData.getDetail());
            throw new TorravioException("DVI001", "LATER STEP", new Object[] {});
        }, seed));
        assertEquals("[]", text(rows(MOVEMENTS)));
    }

    @Test
    void closingTheIncomingClearingReturnsTheRejectedChecksOfTheBranchOnceNoneIsPending() throws Exception {
        // Checks G1 (0401, 100, REC) and G2 (0402, 50, OBS) are on branch 1, and G4 (0401, 9, REC)
        // is on branch 5. G2's header has result R01. The DEVCHECKS1 event points to item 3 of
        // 6090.
        String check = "(DATE '2026-12-17', 1, '10-1', '%s', " + NOW + ", %s, '%s', %s, '%s', %s, 90, '2')";
        String seed = TWO_ACCOUNTS + "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA, NUMEROCHEQUE, CCUENTA, VALORCHEQUE,"
                + " ESTADOPROCESO, CSUCURSAL, CTIPOCUENTACAMARA, CODIGOINSTITUCION) VALUES " + check.formatted("G1", 11, "0401", 100, "REC", 1) + ", "
                + check.formatted("G2", 12, "0402", 50, "OBS", 1) + ", " + check.formatted("G4", 14, "0401", 9, "REC", 5) + ";"
                + "INSERT INTO TLOTETRANSACCIONENCABEZADOS (FECHALOTE, NUMEROLOTE, STRANSACCION, NUMERODOCUMENTO, CRESULTADOREVERSO, DESCRIPCIONADICIONAL, CRESULTADO)"
                + " VALUES (DATE '2026-12-17', 1, 1, '12', 'G2', '10-1', 'R01');INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA,"
                + " CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES ('DEVCHECKS1', '04', 2, " + NOW + ", '04', '6090', '01', 3);"
                + ITEMS + "('04', '6090', '01', 3, 'DEPVEF', '1', 'D');";
        String close = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"FECHACONT\">2026-12-17</FIELD>");
        // G1 and G2 are debited their values under their check numbers. Both get new current rows
        // in REC with institution 1, and their former OBS and REC rows are kept as history. G4, on
        // branch 5, keeps code 2.
        run(RejectionProcess.class, close, seed);
        assertEquals("[[0401, D, 100, 11], [0402, D, 50, 12]]", text(rows("SELECT CCUENTA, DEBITOCREDITO, VALORMONEDACUENTA, NUMERODOCUMENTO FROM TMOVIMIENTOS ORDER BY 4")));
        assertEquals("[[G1, REC, 1], [G2, REC, 1], [G4, REC, 2]]", text(rows("SELECT CUENTAGIRADA, ESTADOPROCESO, CODIGOINSTITUCION FROM TLOTECHEQUESRECIBIDOS WHERE FHASTA = "
                + NOW + " ORDER BY 1")));
        assertEquals("[OBS, REC]", rows("SELECT ESTADOPROCESO FROM TLOTECHEQUESRECIBIDOS WHERE FHASTA < " + NOW + " ORDER BY 1").toString());
        // A PEN check is refused with LOTE001. With G2's result set to 0, only G1 is debited.
        assertEquals("LOTE001", refusal(RejectionProcess.class, close, seed.replace("'OBS'", "'PEN'")));
        run(RejectionProcess.class, close, seed.replace("'R01'", "'0'"));
        assertEquals("[[0401, D, 100, 11]]", text(rows("SELECT CCUENTA, DEBITOCREDITO, VALORMONEDACUENTA, NUMERODOCUMENTO FROM TMOVIMIENTOS ORDER BY 4")));
    }

    @Test
    void ratingACheckRejectedChargesItsValueAndRemovingTheRatingReversesTheChargeOfARatedOne() throws Exception {
        // Check 11 (0401, 100, type C) is PRO with header result 0. Check 12 (0402, 60, type B) is
        // PEN. Check 13 (0402, 30, type C) is REC with header R07. Items 1 and 9 of 6095 debit and
        // item 5 credits. Check 13 is registered in TCUENTACHEQUES.
        String seed = TWO_ACCOUNTS + "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA, NUMEROCHEQUE, VALORCHEQUE, ESTADOPROCESO,"
                + " TIPODOCUMENTO) VALUES (DATE '2026-12-17', 1, '10-2', '0401', " + NOW + ", 11, 100, 'PRO', 'C'), (DATE '2026-12-17', 1, '10-2', '0402', " + NOW
                + ", 12, 60, 'PEN', 'B'), (DATE '2026-12-17', 1, '10-2', '0402', " + NOW + ", 13, 30, 'REC', 'C');INSERT INTO TLOTETRANSACCIONENCABEZADOS (FECHALOTE, NUMEROLOTE,"
                + " STRANSACCION, NUMERODOCUMENTO, CRESULTADOREVERSO, DESCRIPCIONADICIONAL, CRESULTADO, TEXTOERROR, MODOTRANSACCION) VALUES (DATE '2026-12-17', 1, 1, '11', '0401', '10-2',"
                + " '0', NULL, NULL), (DATE '2026-12-17', 1, 2, '13', '0402', '10-2', 'R07', '0', '1');INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA,"
                + " FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION) VALUES ('OUTREJECTION', '05', 2, " + NOW + ", '04', '6095', '01');"
                + ITEMS + "('04', '6095', '01', 1, 'DEPVEF', '1', 'D'), ('04', '6095', '01', 9, 'DEPVEF', '1', 'D'), ('04', '6095', '01', 5, 'DEPVEF', '1', 'C');"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, SCHEQUERA) VALUES ('0402', 13, " + NOW + ", 2, 1);";
        String rating = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"F7chkRech\">%s</FIELD><FIELD name=\"F4Fecha\">2026-12-17</FIELD>"
                + "<FIELD name=\"F8Cuenta\">%s</FIELD><FIELD name=\"F8CBanco\">10</FIELD><FIELD name=\"F8PlzPresent\">2</FIELD><FIELD name=\"F8NumDoc\">%s</FIELD>"
                + "<FIELD name=\"F7Observaciones\">FIRMA</FIELD><FIELD name=\"F7CodMotivo\">%s</FIELD><FIELD name=\"F7Criterio\">DEV</FIELD>");
        String charges = "SELECT CCUENTA, RUBRO, DEBITOCREDITO, VALORMONEDACUENTA, CCONCEPTO, (SELECT ESTADOPROCESO FROM TLOTECHEQUESRECIBIDOS WHERE NUMEROCHEQUE ="
                + " NUMERODOCUMENTO) FROM TMOVIMIENTOS";
        // Rating check 11 with reason 7 debits 100 on item 1 with concept 45 and marks the check
        // REC. Its header takes R07, mode 1, DEV, reason 7 and the observation.
        run(RatingsInputExchange.class, rating.formatted(0, "0401", 11, 7), seed);
        assertEquals("[[0401, 1, D, 100, 45, REC]]", text(rows(charges)));
        assertEquals("[[R07, 0, 1, DEV, 7, FIRMA]]", text(rows("SELECT CRESULTADO, TEXTOERROR, MODOTRANSACCION, CESTATUSCHEQUE, CMOTIVOESTATUSCHEQUE, TEXTOERRORREVERSO"
                + " FROM TLOTETRANSACCIONENCABEZADOS WHERE NUMERODOCUMENTO = '11'")));
        // Check 12, of type B, is debited on item 9 instead.
        run(RatingsInputExchange.class, rating.formatted(0, "0402", 12, 12), seed);
        assertEquals("[[0402, 9, D, 60, 45, REC]]", text(rows(charges)));
        // Removing the rating of check 13 credits 30 on item 5 with concept 183 and returns the
        // check to PRO. Its header is reset to result 0 and mode 0, and no TCUENTACHEQUES row
        // stays current.
        run(RatingsInputExchange.class, rating.formatted(1, "0402", 13, 7), seed);
        assertEquals("[[0402, 5, C, 30, 183, PRO]]", text(rows(charges)));
        assertEquals("[[0, 0, 0]]", text(rows("SELECT CRESULTADO, MODOTRANSACCION, (SELECT COUNT(*) FROM TCUENTACHEQUES WHERE FHASTA = " + NOW + ") FROM TLOTETRANSACCIONENCABEZADOS"
                + " WHERE NUMERODOCUMENTO = '13'")));
        // Reason 1 is refused with an empty code.
        assertEquals("", refusal(RatingsInputExchange.class, rating.formatted(0, "0401", 11, 1), seed));
    }

    /** A USD account 0401 and a EUR account 0403 of person 8, each with checks 101 to 300 delivered: a clearing batch's drawee accounts. */
    static final String CLEARING_ACCOUNTS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CESTATUSCUENTA, CCONDICIONOPERATIVA) VALUES ('0401', " + NOW
            + ", 2, 'USD', '002', 'NOR'), ('0403', " + NOW + ", 2, 'EUR', '002', 'NOR');INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, PRIMERCHEQUE,"
            + " ULTIMOCHEQUE, CESTATUSCHEQUERA) VALUES ('0401', " + NOW + ", 2, 1, 101, 300, 'ENT'), ('0403', " + NOW + ", 2, 1, 101, 300, 'ENT');"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES (8, '0401', " + NOW + ", 2), (8, '0403', " + NOW + ", 2);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, CESTATUSPERSONA) VALUES (8, " + NOW + ", 'LUIS PAZ', '001');";

    @Test
    void aBanksClearingChecksAreRegisteredWithTheirHeadersOnceTheyPassTheAccountChecks() throws Exception {
        // The seeded check uses route 2001, which is what bank 20 and branch 01 form; the item row
        // uses route 30.
        String seed = CLEARING_ACCOUNTS + "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA, NUMEROCHEQUE, CTIPOCUENTACAMARA) VALUES"
                + " (DATE '2026-12-17', 5, '2001', '0402', " + NOW + ", 150, 90);INSERT INTO TLOTETRANSACCIONRUBROS (FECHALOTE, NUMEROLOTE, STRANSACCION, SECUENCIALOTE,"
                + " RUTATRANSITO, DESCRIPCION) VALUES (DATE '2026-12-17', 5, 1, 1, '30', '2999-12-31 00:00:00.0');";
        // Records carry their own VERSIONCONTROL. The third record, at version 2, is not stored as
        // a new check.
        String check = "<RECORD number=\"%s\"><FIELD name=\"VERSIONCONTROL\">%s</FIELD><FIELD name=\"CCUENTA\">%s</FIELD><FIELD name=\"CSUCURSAL\">0%s</FIELD>"
                + "<FIELD name=\"ESTADOPROCESO\">PEN</FIELD><FIELD name=\"NUMEROCHEQUE\">12%s</FIELD><FIELD name=\"DIFERIDO\">0</FIELD><FIELD name=\"SUJETOAENCAJE\">0</FIELD>"
                + "<FIELD name=\"VALORCHEQUE\">%s</FIELD><FIELD name=\"NUMEROLOTE_CAMARA\"/></RECORD>";
        String batch = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"FECHA\">2026-12-17</FIELD><FIELD name=\"LOTE\">5</FIELD><FIELD name=\"CMONEDA\">USD</FIELD>"
                + "<FIELD name=\"CBANCO\">30</FIELD><FIELD name=\"FLAGREGISTRO\">1</FIELD><FIELD name=\"FLAGMODIFICAR\">0</FIELD><TABLE name=\"TLOTECHEQUESRECIBIDOS\""
                + " alias=\"TLOTECHEQUESRECIBIDOS\">" + check.formatted(0, 0, "0401", 1, 0, "75.50") + check.formatted(1, 0, "0401", 2, 1, 20) + check.formatted(2, 2, "0401", 1, 2, 9)
                + "</TABLE>");
        // LoteCCEEModifier joins bank and branch without a dash: 30 and 01 give 3001, unlike
        // AddLoteCCEE's dashed route.
        run(LoteCCEEModifier.class, batch, seed);
        assertEquals("[[3001, 120, 75.50, 0, 1, 5], [3002, 121, 20, 0, 2, 5]]", text(rows("SELECT RUTATRANSITO, NUMEROCHEQUE, VALORCHEQUE, VERSIONCONTROL,"
                + " SECUENCIALOTE_CAMARA, NUMEROLOTE_CAMARA FROM TLOTECHEQUESRECIBIDOS WHERE CCUENTA = '0401' ORDER BY 2")));
        assertEquals("[[1, 120, 0401, 75.50, 3001], [2, 121, 0401, 20, 3002]]", text(rows("SELECT STRANSACCION, NUMERODOCUMENTO, CRESULTADOREVERSO, NUMEROMENSAJEREVERSO,"
                + " DESCRIPCIONADICIONAL FROM TLOTETRANSACCIONENCABEZADOS ORDER BY 1")));
        assertEquals("[1]", rows("SELECT CUENTAGIRADA FROM TLOTETRANSACCIONRUBROS").toString());
        // Bank 20, whose route 2001 already exists, and bank 40 in modify mode are both refused
        // with MAN. The EUR account is refused with an empty code.
        assertEquals("MAN", refusal(LoteCCEEModifier.class, batch.replace("CBANCO\">30", "CBANCO\">20"), seed));
        assertEquals("MAN", refusal(LoteCCEEModifier.class, batch.replace("FLAGREGISTRO\">1", "FLAGREGISTRO\">0").replace("FLAGMODIFICAR\">0", "FLAGMODIFICAR\">1")
                .replace("CBANCO\">30", "CBANCO\">40"), seed));
        assertEquals("", refusal(LoteCCEEModifier.class, batch.replace(">0401<", ">0403<"), seed));
        // With SUJETOAENCAJE 1 and an account of group 90, product 990 present, the refusal text
        // begins with the asserted phrase naming 0401.
        String managers = seed + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CGRUPOPRODUCTO, CPRODUCTO) VALUES ('0490', " + NOW + ", 2, 'USD', '90', '990');";
        assertTrue(assertThrows(TorravioException.class, () -> run(LoteCCEEModifier.class, batch.replace("AENCAJE\">0", "AENCAJE\">1"), managers))
                .getText().startsWith("CUENTA 0401 ESTA SUJETA A ENCAJE"));
    }

    @Test
    void releasingAPlannedSavingsAccountLiftsItsSavingsBlocksImmobilizesItAndEndsItsContract() throws Exception {
        String balance = "('0420', 2, '%s', '1', %s, 0, 1, 1, 'USD', " + NOW + ", %s, '002', DATE '2026-11-01', DATE '2999-12-31')";
        // 0420 is on product 20, which has immobilization status 005; 0421 is on product 10, which
        // has no product row. 0420 holds DEPVEF 40 on subaccount 0, and DEPVEF 5 and DEPVBL 100 on
        // subaccount 2. Its blocks are 30 and 70 under AHOPRO and 15 under JUD.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CESTATUSCUENTA) VALUES"
                + " ('0420', " + NOW + ", 2, 'USD', 1, 1, '04', '04', '20', '002'), ('0421', " + NOW + ", 2, 'USD', 1, 1, '04', '04', '10', '002');"
                + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0420', " + NOW + ", 2), ('0421', " + NOW + ", 2);"
                + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CESTATUSCUENTA_INMOVILIZACION) VALUES"
                + " (2, '04', '04', '20', " + NOW + ", '005');INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
                + " CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA, CESTATUSCUENTA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES " + balance.formatted("DEPVEF", 0, 40) + ", "
                + balance.formatted("DEPVEF", 2, 5) + ", " + balance.formatted("DEPVBL", 2, 100) + ";INSERT INTO TCUENTABLOQUEOFONDOS (CCUENTA, CPERSONA_COMPANIA,"
                + " SBLOQUEOFONDOS, FHASTA, MONTOPENDIENTE, ESTATUSBLOQUEO, CCONCEPTO) VALUES ('0420', 2, 1, " + NOW + ", 30, 'ING', 'AHOPRO'), ('0420', 2, 2, " + NOW
                + ", 70, 'ING', 'AHOPRO'), ('0420', 2, 3, " + NOW + ", 15, 'ING', 'JUD');INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA,"
                + " FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES ('AUTOMATIC_UNBLOCKING_RELEASE', '04', 2, " + NOW + ", '04', '6050', '01', 1),"
                + " ('CAPITALIZE', '04', 2, " + NOW + ", '04', '6060', '01', 1), ('REVERSE_AWARD_PROVISION', '04', 2, " + NOW + ", '04', '6061', '01', 1),"
                + " ('IMMOBILIZE', '04', 2, " + NOW + ", '04', '6070', '01', 1);INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION,"
                + " RUBRO, RUBRO_PAR, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO, CCONCEPTO, CESTATUSCUENTA) VALUES ('04', '6050', '01', 1, NULL, 'DEPVBL', '1', 'D', 'AHOPRO', NULL),"
                + " ('04', '6070', '01', 1, 2, 'DEPVEF', '1', 'D', NULL, '002'), ('04', '6070', '01', 2, NULL, 'DEPVEF', '1', 'C', NULL, '005');"
                + "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 0, " + NOW + ", DATE '2026-12-17');INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA) VALUES ('0420', 2);"
                + "INSERT INTO TGIROSTRANSFERENCIAS (SGIROTRANSFERENCIA, FHASTA, CCUENTA_CREDITO, CCUENTA_DEBITO) VALUES (9, " + NOW + ", '0420', '0401');";
        String release = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"REVERSO\">0</FIELD>" + table("TCUENTASVISTA",
                "<FIELD name=\"CCUENTA\">0420</FIELD><FIELD name=\"LIBERAVENCIMIENTO\">1</FIELD>"));
        // The AHOPRO blocks, 30 + 70 = 100, are released as one DEPVBL debit of 100 on 6050, and
        // the 40 on subaccount 0 is moved on 6070; the 5 on subaccount 2 is not. Both AHOPRO
        // blocks end as LEV at 0, and the JUD block stays ING.
        run(ReleaseAccounts.class, release, seed);
        assertEquals("[[1, 0420, 6050, 1, D, 100], [2, 0420, 6070, 1, D, 40], [3, 0420, 6070, 2, C, 40]]", text(rows(MOVEMENTS)));
        assertEquals("[[1, 0, LEV], [2, 0, LEV], [3, 15, ING]]", text(rows("SELECT SBLOQUEOFONDOS, MONTOPENDIENTE, ESTATUSBLOQUEO FROM TCUENTABLOQUEOFONDOS ORDER BY 1")));
        // 0420 takes status 005, tariff FONDOJEP and LIBERAVENCIMIENTO 1, and its transfer 9 is no
        // longer current.
        assertEquals("[[005, FONDOJEP, 1, 0]]", text(rows("SELECT CESTATUSCUENTA, CTARIFARIOTASA, LIBERAVENCIMIENTO, (SELECT COUNT(*) FROM TGIROSTRANSFERENCIAS WHERE FHASTA = "
                + NOW + ") FROM TCUENTA C, TCUENTASVISTA V WHERE V.CCUENTA = C.CCUENTA AND C.CCUENTA = '0420'")));
        // 0421 is only marked LIBERAVENCIMIENTO 1 and posts nothing. A 6050 item under another
        // concept is refused with DPL064.
        run(ReleaseAccounts.class, release.replace("0420", "0421"), seed);
        assertEquals("[[1, 0]]", text(rows("SELECT LIBERAVENCIMIENTO, (SELECT COUNT(*) FROM TMOVIMIENTOS) FROM TCUENTASVISTA WHERE CCUENTA = '0421'")));
        assertEquals("DPL064", refusal(ReleaseAccounts.class, release, seed.replace("'DEPVBL', '1', 'D', 'AHOPRO'", "'DEPVBL', '1', 'D', 'OTRO'")));
        // An unblock posting that fails (here on a blocked balance without an amount) fails the release.
        assertThrows(Exception.class, () -> run(ReleaseAccounts.class, release, seed.replace(balance.formatted("DEPVBL", 2, 100), balance.formatted("DEPVBL", 2, "NULL"))));
    }

    @Test
    void checksReturnedInAdvanceLeaveTheRetentionAndAreMarkedReturned() throws Exception {
        for (String[] kind : new String[][] {{"TCUENTACHEQUESLOCALES", "DEPVCL"}, {"TCUENTACHEQUESREMESAS", "DEPVCR"}}) {
            // The seed reuses advance with item 1 moved to transaction 2012 and no pair, and gives
            // each check DEVUELTO 0, a release date and message M0.
            String seed = advance(kind[1], kind[0]).replace("('04', '2011', '01', 1, 2,", "('04', '2012', '01', 1, null,").replace("'0', 2)", "'0', 2, '0', DATE '2026-12-18', 'M0')")
                    .replace("VALORCHEQUE, CONFIRMADO, CPERSONA_COMPANIA)", "VALORCHEQUE, CONFIRMADO, CPERSONA_COMPANIA, DEVUELTO, FALIBERAR, NUMEROMENSAJE)");
            Class<?> job = kind[0].equals("TCUENTACHEQUESLOCALES") ? AdvanceReturnLocalCheck.class : AdvanceReturnRemitCheck.class;
            // Returning checks 1 and 2 debits only the retention category, 50 and 30, with no
            // DEPVEF credit. Both go to partition 0, marked returned under M1, and check 3 keeps
            // M0.
            run(job, advanceChecks(kind[0], 1, 2).replace("transaction=\"2011\"", "transaction=\"2012\""), seed);
            assertEquals("[0401 " + kind[1] + " D 50, 0401 " + kind[1] + " D 30]", rows("SELECT CCUENTA || ' ' || CATEGORIA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA"
                    + " FROM TMOVIMIENTOS ORDER BY STRANSACCION").toString());
            assertEquals("[1 0 1 M1, 2 0 1 M1, 3 1 0 M0]", rows("SELECT NUMEROCHEQUE || ' ' || PARTICION || ' ' || DEVUELTO || ' ' || NVL(NUMEROMENSAJE, 'null') FROM " + kind[0]
                    + " ORDER BY 1").toString());
        }
        // Check 7 is not seeded and is refused with DVI177.
        assertEquals("DVI177", refusal(AdvanceReturnLocalCheck.class, advanceChecks("TCUENTACHEQUESLOCALES", 7).replace("transaction=\"2011\"", "transaction=\"2012\""),
                advance("DEPVCL", "TCUENTACHEQUESLOCALES").replace("('04', '2011', '01', 1, 2,", "('04', '2012', '01', 1, null,")));
    }

    @Test
    void anExchangeAdjustmentKeepsTheBanksCurrentItemAsHistoryAndWritesTheNewOnesOnlyWhenItBalances() throws Exception {
        // Item 3 of batch 5 on route 030 is current with value 100.
        String seed = "INSERT INTO TLOTETRANSACCIONRUBROS (FECHALOTE, NUMEROLOTE, STRANSACCION, SECUENCIALOTE, RUTATRANSITO, CUENTAGIRADA, CHEQUEGIRADO, VALOR,"
                + " DESCRIPCION) VALUES (DATE '2026-12-17', 5, 3, 7, '030', '0', '100', 100, '2999-12-31 00:00:00.0');";
        String item = "<FIELD name=\"NUMEROLOTE_CAMARA\">5</FIELD><FIELD name=\"RUTATRANSITO\">%s</FIELD><FIELD name=\"SECUENCIALOTE_CAMARA\">%s</FIELD>"
                + "<FIELD name=\"VALORCHEQUE\">%s</FIELD><FIELD name=\"COFICINA\">%s</FIELD><FIELD name=\"CODIGOINSTITUCION\">%s</FIELD>";
        // Two items: route 030 at sequence 7 and route 040 at sequence 9.
        String adjustment = request(HEADER, "<FIELD name=\"FlagCuadrar\">1</FIELD><FIELD name=\"FECHA\">2026-12-17</FIELD><FIELD name=\"MONEDA\">USD</FIELD>"
                + table("TCUENTACHEQUESLOCALES", item.formatted("030", 7, 120, "115.50", 1), item.formatted("040", 9, 80, 80, 0)));
        String items = "SELECT RUTATRANSITO, STRANSACCION, SECUENCIALOTE, CHEQUEGIRADO, VALOR, CUENTAGIRADA, CMONEDA, DESCRIPCION = '2999-12-31 00:00:00.0'"
                + " FROM TLOTETRANSACCIONRUBROS ORDER BY 1, 2";
        // With FlagCuadrar 1 the old item becomes history, and transaction 4 is written for both
        // routes in USD. CHEQUEGIRADO takes VALORCHEQUE, VALOR takes COFICINA and CUENTAGIRADA
        // takes CODIGOINSTITUCION, giving 120, 115.50, 1 and 80, 80, 0.
        run(ExchangeAdjustmentInput.class, adjustment, seed);
        assertEquals("[[030, 3, 7, 100, 100, 0, USD, false], [030, 4, 7, 120, 115.50, 1, USD, true], [040, 4, 9, 80, 80, 0, USD, true]]", text(rows(items)));
        // With FlagCuadrar 0 nothing is written and the old item stays current.
        run(ExchangeAdjustmentInput.class, adjustment.replace("FlagCuadrar\">1", "FlagCuadrar\">0"), seed);
        assertEquals("[[030, 3, 7, 100, 100, 0, null, true]]", text(rows(items)));
    }

    /**
     * Template with two placeholders: the event name for transaction 3011 and the status of check
     * 13. Checks 11 (0401, 40, PEN, AUT) and 13 (0402, 10, PEN) have headers 1 and 2; check 14 is
     * already PRO.
     */
    static final String CLEARING = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUBSISTEMA, CSUCURSAL, COFICINA) VALUES ('0401', " + NOW
            + ", 2, 'USD', '04', 1, 1), ('0402', " + NOW + ", 2, 'USD', '04', 1, 1);INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA,"
            + " FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, RUBRO) VALUES ('CLEARING_EXECUTE', '04', 2, " + NOW + ", '04', '3010', '01', 1),"
            + " ('%s', '04', 2, " + NOW + ", '04', '3011', '01', 1);" + ITEMS + "('04', '3010', '01', 1, 'DEPVEF', '1', 'D'), ('04', '3011', '01', 1, 'DEPVEF', '1', 'D'),"
            + " ('04', '3011', '01', 5, 'DEPVEF', '1', 'D');INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA, NUMEROCHEQUE,"
            + " CCUENTA, VALORCHEQUE, ESTADOPROCESO, CESTATUSCHEQUE, CPERSONA_COMPANIA) VALUES (DATE '2026-12-17', 5, '030', '0401', " + NOW + ", 11, '0401', 40, 'PEN',"
            + " 'AUT', 2), (DATE '2026-12-17', 5, '040', '0402', " + NOW + ", 13, '0402', 10, 'PEN', '%s', 2), (DATE '2026-12-17', 5, '030', '0402', " + NOW
            + ", 14, '0402', 99, 'PRO', 'AUT', 2);INSERT INTO TLOTETRANSACCIONENCABEZADOS (FECHALOTE, NUMEROLOTE, STRANSACCION, CRESULTADOREVERSO, DESCRIPCIONADICIONAL,"
            + " NUMERODOCUMENTO) VALUES (DATE '2026-12-17', 5, 1, '0401', '030', '11'), (DATE '2026-12-17', 5, 2, '0402', '040', '13');";

    /**
     * Built once when the class loads, with the accounting date in the header and the same day in
     * FECHACONT.
     */
    static final String CLEARING_DAY = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"FECHACONT\">2026-12-17</FIELD>");

    @Test
    void aClearingBatchDebitsItsPendingChecksChargingTheAuthorizedOnesUpToTheParameter() throws Exception {
        // Check 13 is NEG and 3011 is the no-charge event. Checks 11 and 12 of 0401 are registered
        // in TCUENTACHEQUES. A check 12 of 0401 for 25 is added, and check 15 draws on 0409, which
        // has no account. CHECKSWITHCHARGE is 1.
        String seed = CLEARING.formatted("CLEARING_EXECUTE_NO_CHARGE", "NEG") + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA,"
                + " VALORNUMERICO) VALUES (2, 'CHECKSWITHCHARGE', " + NOW + ", 1);INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA) VALUES"
                + " ('0401', 11, " + NOW + ", 2), ('0401', 12, " + NOW + ", 2);INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA,"
                + " FHASTA, NUMEROCHEQUE, CCUENTA, VALORCHEQUE, ESTADOPROCESO, CESTATUSCHEQUE) VALUES (DATE '2026-12-17', 5, '030', '0401', " + NOW + ", 12, '0401', 25,"
                + " 'PEN', 'AUT'), (DATE '2026-12-17', 5, '030', '0409', " + NOW + ", 15, '0409', 7, 'PEN', 'AUT');";
        // Checks 11 to 14 end PRO and check 15 ends REC. Check 11 is debited on 3010 and checks 12
        // and 13 on 3011, and both headers report result 0 with the asserted text.
        run(DebitGeneralLote.class, CLEARING_DAY, seed);
        assertEquals("[[11, PRO], [12, PRO], [13, PRO], [14, PRO], [15, REC]]", text(rows("SELECT NUMEROCHEQUE, ESTADOPROCESO FROM TLOTECHEQUESRECIBIDOS ORDER BY 1")));
        assertEquals("[[11, 0401, 3010, D, 40], [12, 0401, 3011, D, 25], [13, 0402, 3011, D, 10]]", text(rows("SELECT NUMERODOCUMENTO, CCUENTA, CTRANSACCION,"
                + " DEBITOCREDITO, VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1")));
        assertEquals("[[0,  TRANSACCION REALIZADA CORRECTAMENTE * ], [0,  TRANSACCION REALIZADA CORRECTAMENTE * ]]", text(rows("SELECT CRESULTADO, TEXTOERROR"
                + " FROM TLOTETRANSACCIONENCABEZADOS ORDER BY STRANSACCION")));
    }

    @Test
    void aCardBatchDebitsItsChecksAndChargesTheCommissionOfTheirRoutesZone() throws Exception {
        // Routes 030, 040 and 050 are in zones with retention LOC, OPL and PRO. Tariff 15/3005 has
        // item 6 at 0.5 percent with minimum 3, and item 2 with minimum 1.25. Check 16 on route
        // 050 is added.
        String seed = CLEARING.formatted("CHARGE_COMISIONES", "AUT") + "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO) VALUES ('030', " + NOW
                + ", 'Z1'), ('040', " + NOW + ", 'Z2'), ('050', " + NOW + ", 'Z3');INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, FHASTA, CTIPORETENCION) VALUES"
                + " ('Z1', " + NOW + ", 'LOC'), ('Z2', " + NOW + ", 'OPL'), ('Z3', " + NOW + ", 'PRO');INSERT INTO TTARIFARIOGENERAL (CSUBSISTEMA, CTRANSACCION, RUBRO,"
                + " FHASTA, PORCENTAJE, COBROMINIMO) VALUES ('15', '3005', 6, " + NOW + ", 0.5, 3), ('15', '3005', 2, " + NOW + ", null, 1.25);"
                + "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA, NUMEROCHEQUE, CCUENTA, VALORCHEQUE, ESTADOPROCESO,"
                + " CESTATUSCHEQUE) VALUES (DATE '2026-12-17', 5, '050', '0402', " + NOW + ", 16, '0402', 8, 'PEN', 'AUT');";
        // Every pending check ends PRO and is debited its value on 3010. Check 16 gets no
        // commission, and the headers carry the commissions as text.
        run(DebitCardLote.class, CLEARING_DAY, seed);
        assertEquals("[[11, PRO], [13, PRO], [14, PRO], [16, PRO]]", text(rows("SELECT NUMEROCHEQUE, ESTADOPROCESO FROM TLOTECHEQUESRECIBIDOS ORDER BY 1")));
        // The commission, not the check's amount again, is charged: 0.5% of 40 on the local zone, the minimum 1.25 on the other; none without a tariff.
        assertEquals("[[11, 0401, 3010, 1, 40], [11, 0401, 3011, 5, 0.2], [13, 0402, 3010, 1, 10], [13, 0402, 3011, 1, 1.25], [16, 0402, 3010, 1, 8]]",
                text(rows("SELECT NUMERODOCUMENTO, CCUENTA, CTRANSACCION, RUBRO, VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1, 3")));
        assertEquals("[[0, 0.2], [0, 1.25]]", text(rows("SELECT CRESULTADO, TEXTOERRORREVERSO FROM TLOTETRANSACCIONENCABEZADOS ORDER BY STRANSACCION")));
    }

    @Test
    void aCardBatchRejectsACheckItCannotPostAndGoesOnWithTheOthers() throws Exception {
        // Check 17 on route 060 draws on 0409, which has no account. It ends REC while checks 11
        // and 13 are still debited on 3010, and no commission is posted because no tariff is
        // seeded.
        String seed = CLEARING.formatted("CHARGE_COMISIONES", "AUT") + "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA,"
                + " NUMEROCHEQUE, CCUENTA, VALORCHEQUE, ESTADOPROCESO, CESTATUSCHEQUE) VALUES (DATE '2026-12-17', 5, '060', '0409', " + NOW + ", 17, '0409', 8, 'PEN', 'AUT');";
        run(DebitCardLote.class, CLEARING_DAY, seed);
        assertEquals("[[11, PRO], [13, PRO], [14, PRO], [17, REC]]", text(rows("SELECT NUMEROCHEQUE, ESTADOPROCESO FROM TLOTECHEQUESRECIBIDOS ORDER BY 1")));
        assertEquals("[[11, 0401, 3010, 40], [13, 0402, 3010, 10]]", text(rows("SELECT NUMERODOCUMENTO, CCUENTA, CTRANSACCION, VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1, 3")));
    }

    @Test
    void aLoanChargeReleasesTheLoansBlocksAndChargesNoMoreThanTheAvailableBalance() throws Exception {
        // 0401 has 70 in DEPVBL and 30 in DEPVEF. Loan P77 holds blocks 1 (40) and 2 (20); block 3
        // (10) belongs to P88.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA, CSUBSISTEMA) VALUES ('0401', " + NOW + ", 2, 'USD', 1, 1, '04');"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA,"
                + " FCONTABLEDESDE, FCONTABLEHASTA) VALUES ('0401', 2, 'DEPVBL', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 70, DATE '2026-12-01', DATE '2999-12-31'),"
                + " ('0401', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 30, DATE '2026-12-01', DATE '2999-12-31');INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO,"
                + " CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION) VALUES ('AUTOMATIC_UNBLOCKING', '04', 2, " + NOW
                + ", '04', '6044', '01');" + ITEMS + "('04', '6044', '01', 1, 'DEPVBL', '1', 'D'), ('04', '6050', '01', 3, 'DEPVEF', '1', 'D');INSERT INTO TCUENTABLOQUEOFONDOS"
                + " (CCUENTA, CPERSONA_COMPANIA, SBLOQUEOFONDOS, FHASTA, MONTOPENDIENTE, ESTATUSBLOQUEO, REFERENCIA) VALUES ('0401', 2, 1, " + NOW + ", 40, 'ING', 'P77'),"
                + " ('0401', 2, 2, " + NOW + ", 20, 'ING', 'P77'), ('0401', 2, 3, " + NOW + ", 10, 'ING', 'P88');";
        String charge = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"IS_S29\">1</FIELD><FIELD name=\"PRESTAMO\">P77</FIELD><FIELD name=\"CUENTADEBITO\">0401"
                + "</FIELD><FIELD name=\"MONTO\">50</FIELD><FIELD name=\"LCSUBSISTEMA\">04</FIELD><FIELD name=\"LCTRANSACCION\">6050</FIELD><FIELD name=\"LVERSION\">01</FIELD>"
                + "<FIELD name=\"LRUBRO\" type=\"java.lang.Integer\">3</FIELD>");
        String blocks = "SELECT SBLOQUEOFONDOS, ESTATUSBLOQUEO FROM TCUENTABLOQUEOFONDOS ORDER BY 1";
        // Charging 50 on P77 releases both of its blocks, 40 and 20, on 6044, and charges 30, the
        // available balance, on item 3 of 6050. LMONTOCOBRADO returns 30, and block 3 stays ING.
        assertEquals("30", run(DebitCreditCharging.class, charge, seed).findFieldByName("LMONTOCOBRADO").getValue().toString());
        assertEquals("[[1, 6044, 1, 40], [2, 6044, 1, 20], [3, 6050, 3, 30]]", text(rows("SELECT STRANSACCION, CTRANSACCION, RUBRO, VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1")));
        assertEquals("[[1, LEV], [2, LEV], [3, ING]]", text(rows(blocks)));
        // An overdrawn account has nothing available: the whole amount is charged, as on an account with none.
        assertEquals("50", run(DebitCreditCharging.class, charge, seed.replace(", 30, DATE", ", -20, DATE")).findFieldByName("LMONTOCOBRADO").getValue().toString());
        // A partial release of one block releases the amount asked, which the available balance covers.
        run(DebitCreditCharging.class, charge.replace("MONTO\">50", "MONTO\">15").replace("</DETAIL>", "<FIELD name=\"LSBLOQUEOFONDOS\" type=\"java.lang.Integer\">2"
                + "</FIELD><FIELD name=\"LDESBLOQUEOPARCIAL\">1</FIELD></DETAIL>"), seed);
        assertEquals("[[1, 6044, 1, 15], [2, 6050, 3, 15]]", text(rows("SELECT STRANSACCION, CTRANSACCION, RUBRO, VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1")));
        assertEquals("[[1, ING], [2, ING], [3, ING]]", text(rows(blocks)));
        // A partial release over all the loan's blocks releases the amount asked once, each block up to what it holds.
        run(DebitCreditCharging.class, charge.replace("</DETAIL>", "<FIELD name=\"LDESBLOQUEOPARCIAL\">1</FIELD></DETAIL>"), seed);
        assertEquals("[[1, 6044, 1, 40], [2, 6044, 1, 10]]", text(rows("SELECT STRANSACCION, CTRANSACCION, RUBRO, VALORMONEDACUENTA FROM TMOVIMIENTOS WHERE CTRANSACCION = '6044' ORDER BY 1")));
        assertEquals("[[1, 0, LEV], [2, 10, ING], [3, 10, ING]]", text(rows("SELECT SBLOQUEOFONDOS, MONTOPENDIENTE, ESTATUSBLOQUEO FROM TCUENTABLOQUEOFONDOS ORDER BY 1")));
        // An unknown debit account is refused with GEN001.
        assertEquals("GEN001", refusal(DebitCreditCharging.class, charge.replace("0401</FIELD>", "0499</FIELD>"), seed));
    }

    @Test
    void accountCanceledUnilaterallyMovesItsBalancesToTheNewStatusAndTakesItsCondition() throws Exception {
        // 0401 holds 100 in DEPVEF under status 002. The CANCELACCOUNT event points to 9006, whose
        // item 1 debits under 002, paired with item 2 crediting under 004. The unilateral reason
        // is 7 and its condition is CUN.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA, CESTATUSCUENTA, CCONDICIONOPERATIVA)"
                + " VALUES ('0401', " + NOW + ", 2, '04', 'USD', 1, 1, '002', 'NOR');INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE,"
                + " SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA, CTIPOSALDOCATEGORIA, CESTATUSCUENTA) VALUES"
                + " ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 100, 'SAL', '002');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('CANCELACCOUNT', '04', 2, " + NOW + ", '04', '9006', '01', 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO,"
                + " CESTATUSCUENTA, RUBRO_PAR) VALUES ('04', '9006', '01', 1, 'DEPVEF', 'PAS', 'D', '002', 2), ('04', '9006', '01', 2, 'DEPVEF', 'PAS', 'C', '004', NULL);"
                + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO, VALORTEXTO) VALUES"
                + " (2, 'MOTIVOCANCELUNI', " + NOW + ", 7, null), (2, 'CANCELUNILATERAL', " + NOW + ", null, 'CUN');";
        String close = request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"COMPANIA\">2</FIELD><FIELD name=\"CUENTA\">%s</FIELD>"
                + "<FIELD name=\"MOTIVOCUENTA\">7</FIELD><FIELD name=\"CESTATUSCUENTA\">004</FIELD>");
        // Closing with reason 7 sets status 004, reason 7, condition CUN and message M1. The 100
        // is then the only non-zero current balance, under 004. The unknown 0409 is refused with
        // DVI192.
        run(CloseAccount.class, close.formatted("0401"), seed);
        assertEquals("[[004, 7, CUN, M1]]", text(rows("SELECT CESTATUSCUENTA, CMOTIVOESTATUSCUENTA, CCONDICIONOPERATIVA, NUMEROMENSAJE FROM TCUENTA")));
        assertEquals("[[004, 100]]", text(rows("SELECT CESTATUSCUENTA, SALDOMONEDACUENTA FROM TSALDOS WHERE FHASTA = " + NOW + " AND SALDOMONEDACUENTA <> 0")));
        assertEquals("DVI192", refusal(CloseAccount.class, close.formatted("0409"), seed));
    }

    @Test
    void anAccountClosedForTheUnilateralReasonMovesItsBalancesOnTheClosingEventAndKeepsItsCondition() throws Exception {
        // Same account and balance; the CLOSEACCOUNT event points to 9005, whose items move the
        // balance from 002 to 005. ITEMS.replace adds the status and pair columns to the shared
        // column list, which has only one closing parenthesis.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA, CESTATUSCUENTA, CCONDICIONOPERATIVA)"
                + " VALUES ('0401', " + NOW + ", 2, '04', 'USD', 1, 1, '002', 'NOR');INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE,"
                + " SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA, CTIPOSALDOCATEGORIA, CESTATUSCUENTA) VALUES"
                + " ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 100, 'SAL', '002');INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES"
                + " ('CANCELACCOUNT', '04', 2, " + NOW + ", '04', '9006', '01', 1), ('CLOSEACCOUNT', '04', 2, " + NOW + ", '04', '9005', '01', 1);" + ITEMS.replace(")", ","
                + " CESTATUSCUENTA, RUBRO_PAR)") + "('04', '9005', '01', 1, 'DEPVEF', 'PAS', 'D', '002', 2), ('04', '9005', '01', 2, 'DEPVEF', 'PAS', 'C', '005', NULL);"
                + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO, VALORTEXTO) VALUES"
                + " (2, 'MOTIVOCANCELUNI', " + NOW + ", 7, null), (2, 'CANCELUNILATERAL', " + NOW + ", null, 'CUN');";
        // The account takes status 005 and reason 7 but keeps NOR. The 100 is debited and credited
        // on 9005 and remains the only non-zero balance, under 005.
        run(CancelAccount.class, request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"COMPANIA\">2</FIELD><FIELD name=\"CUENTA\">0401</FIELD>"
                + "<FIELD name=\"MOTIVOCUENTA\">7</FIELD><FIELD name=\"CESTATUSCUENTA\">005</FIELD>"), seed);
        assertEquals("[[005, 7, NOR, M1]]", text(rows("SELECT CESTATUSCUENTA, CMOTIVOESTATUSCUENTA, CCONDICIONOPERATIVA, NUMEROMENSAJE FROM TCUENTA")));
        assertEquals("[[9005, 1, D, 100], [9005, 2, C, 100]]", text(rows("SELECT CTRANSACCION, RUBRO, DEBITOCREDITO, VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 2")));
        assertEquals("[[005, 100]]", text(rows("SELECT CESTATUSCUENTA, SALDOMONEDACUENTA FROM TSALDOS WHERE FHASTA = " + NOW + " AND SALDOMONEDACUENTA <> 0")));
    }
}
