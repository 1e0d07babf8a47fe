/*
 * Runs check and catalog query jobs against seeded tables and checks the tables, criteria, fields
 * or rows they produce. The table, criterion and query helpers build the XML request, and query
 * always uses the same header. The cases are current catalog rows, product lists and IN lists of
 * product codes, the next free cheque across books, cashier-cheque accounts, retention days per
 * route, cheque totals and counts, accounts to close for protests, and creating a person from flat
 * numbered parameters. Every test seeds its own data, so no order between tests is needed.
 */
package com.torravio.view.query.check;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import org.junit.jupiter.api.Test;

class CheckQueriesTest {

    /**
     * Uses the name as the alias too, so lookups by table name or by alias both match.
     */
    private static String table(String pName, String pCriteria) {
        return "<TABLE name=\"" + pName + "\" alias=\"" + pName + "\">" + pCriteria + "</TABLE>";
    }

    private static String criterion(String pName, String pValue) {
        return "<CRITERION name=\"" + pName + "\">" + pValue + "</CRITERION>";
    }

    private static String query(String pBody) {
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\"", pBody);
    }

    @Test
    void catalogQueriesListTheCurrentRows() throws Exception {
        // The CO country row has an old FHASTA and must not be listed, leaving two current
        // countries.
        String seed = "INSERT INTO TPAISES VALUES ('PE', " + NOW + ", 'PERU', 'PERUANA'), ('EC', " + NOW + ", 'ECUADOR', 'ECUATORIANA'),"
                + " ('CO', TIMESTAMP '2020-01-01 00:00:00', 'COLOMBIA', 'COLOMBIANA');"
                + "INSERT INTO TPROFESIONES VALUES (1, " + NOW + ", 'INGENIERO'), (2, " + NOW + ", 'MEDICO');"
                + "INSERT INTO TPROVINCIAS VALUES ('PE', '15', 'ES', 'LIMA'), ('PE', '04', 'ES', 'AREQUIPA'), ('EC', '01', 'ES', 'AZUAY');"
                + "INSERT INTO TCIUDADES (CPAIS, CPROVINCIA, CCIUDAD, CIDIOMA, NOMBRE) VALUES ('PE', '15', '01', 'ES', 'LIMA'), ('PE', '15', '02', 'ES', 'BARRANCA'), ('PE', '04', '01', 'ES', 'AREQUIPA');"
                + "INSERT INTO TBARRIOS VALUES ('PE', '15', '01', '01', 'ES', 'LIMA'), ('PE', '15', '01', '02', 'ES', 'ANCON'), ('PE', '15', '02', '01', 'ES', 'PARAMONGA');";
        Detail paises = run(ObtainPais.class, query(table("TPAISES", "")), seed);
        assertEquals(2, paises.findTableByName("TPAISES").getRecords().size());
        assertEquals("ECUADOR", value(paises, "TPAISES", 1, "DESCRIPCION"));
        assertEquals("ECUATORIANA", value(run(ObtainNacionalidad.class, query(table("TPAISES", "")), seed), "TPAISES", 1, "NACIONALIDAD"));
        assertEquals("MEDICO", value(run(ObtainProfesion.class, query(table("TPROFESIONES", "")), seed), "TPROFESIONES", 1, "DESCRIPCION"));
        // Only two of the three seeded provinces are expected back.
        assertEquals(2, run(ObtainDep.class, query(table("TPROVINCIAS", "")), seed).findTableByName("TPROVINCIAS").getRecords().size());
        // Province 15 has cities 01 and 02, and record 1 is city 02.
        Detail ciudades = run(ObtainProv.class, query(table("TCIUDADES", criterion("CPROVINCIA", "15"))), seed);
        assertEquals("BARRANCA", value(ciudades, "TCIUDADES", 1, "NOMBRE"));
        // Province 15, city 01 has two neighbourhoods; the one in city 02 is left out.
        Detail barrios = run(ObtainDist.class, query(table("TBARRIOS", criterion("CPROVINCIA", "15") + criterion("CCIUDAD", "01"))), seed);
        assertEquals(2, barrios.findTableByName("TBARRIOS").getRecords().size());
    }

    @Test
    void productListJoinsGroupsProductsAndCurrenciesOfTheSubsystem() throws Exception {
        String seed = "INSERT INTO TGRUPOSPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA, DESCRIPCION) VALUES ('04', '01', " + NOW + ", 'CORRIENTES'), ('06', '02', " + NOW + ", 'PLAZO');"
                + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CIDIOMA, DESCRIPCION) VALUES ('04', '01', '0001', " + NOW + ", 'ES', 'CUENTA CORRIENTE'),"
                + " ('06', '02', '0009', " + NOW + ", 'ES', 'PLAZO FIJO');"
                + "INSERT INTO TMONEDAS (CMONEDA, DESCRIPCION) VALUES ('USD', 'DOLAR');"
                + "INSERT INTO TPRODUCTOMONEDA (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA) VALUES ('04', '01', '0001', 'USD'), ('06', '02', '0009', 'USD');";
        // Joined description columns come back as fields named table+column, one per product and
        // currency row of subsystem 04.
        Detail detail = run(ObtainProductlist.class, query(table("TPRODUCTOMONEDA", criterion("CSUBSISTEMA", "04"))), seed);
        assertEquals(1, detail.findTableByName("TPRODUCTOMONEDA").getRecords().size());
        assertEquals("CUENTA CORRIENTE", value(detail, "TPRODUCTOMONEDA", 0, "TPRODUCTO+DESCRIPCION"));
        assertEquals("DOLAR", value(detail, "TPRODUCTOMONEDA", 0, "TMONEDAS+DESCRIPCION"));
        // No subsystem: the products of every subsystem.
        detail = run(ObtainProductlist.class, query(table("TPRODUCTOMONEDA", criterion("CSUBSISTEMA", ""))), seed);
        assertEquals(2, detail.findTableByName("TPRODUCTOMONEDA").getRecords().size());
        // No product table: the request comes back as it came.
        assertEquals(null, run(ObtainProductlist.class, query(""), seed).findTableByName("TPRODUCTOMONEDA"));
    }

    @Test
    void groupViewProductsWriteTheProductsThatAllowOrRefuseCreditAsAnInList() throws Exception {
        // Groups 01, 02 and 90 refuse view credit ('0') and group 03 allows it ('1').
        String seed = "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, PERMITECREDITOVISTA)"
                + " VALUES (2, '04', '01', '0001', " + NOW + ", '0'), (2, '04', '02', '0002', " + NOW + ", '0'),"
                + " (2, '04', '90', '0090', " + NOW + ", '0'), (2, '04', '03', '0003', " + NOW + ", '1');";
        // The job replaces the empty CPRODUCTO criterion with an IN list. Product 0090 is not in
        // it although its flag is '0', so group 90 is left out.
        Detail detail = run(ObtainGroupViewProducts.class, query(table("VCUENTASPERSONAPRINCIPAL", criterion("CPRODUCTO", ""))), seed);
        assertEquals("IN('0001','0002')", detail.findTableByName("VCUENTASPERSONAPRINCIPAL").findCriterionByName("CPRODUCTO").getValue());
        detail = run(ObtainGroupViewProductsNoPermit.class, query(table("TCUENTA", criterion("CPRODUCTO", ""))), seed);
        assertEquals("IN('0003')", detail.findTableByName("TCUENTA").findCriterionByName("CPRODUCTO").getValue());
        // With no products seeded the job throws HB004 instead of writing an empty list.
        assertEquals("HB004", assertThrows(TorravioException.class,
                () -> run(ObtainGroupViewProductsNoPermit.class, query(table("TCUENTA", criterion("CPRODUCTO", ""))), "")).getCode());
    }

    private static final String BOOKS = "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, CSUCURSAL, COFICINA,"
            + " PRIMERCHEQUE, ULTIMOCHEQUE, CESTATUSCHEQUERA) VALUES ";

    /** Books 1-50 and 51-100 delivered at branch 1 office 1; pUsed is the highest cheque used. */
    private static String checkbooks(int pUsed) {
        // Cheque 10 is always used in book 1; pUsed goes to book 2 when above 50, so the highest
        // used cheque sits in the book that holds it.
        return BOOKS + "('0401', " + NOW + ", 2, 1, 1, 1, 1, 50, 'ENT'), ('0401', " + NOW + ", 2, 2, 1, 1, 51, 100, 'ENT');"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMEROCHEQUE, SCHEQUERA, CSUCURSAL, COFICINA) VALUES"
                + " ('0401', " + NOW + ", 2, 10, 1, 1, 1), ('0401', " + NOW + ", 2, " + pUsed + ", " + (pUsed > 50 ? 2 : 1) + ", 1, 1);";
    }

    /**
     * PARAMETRO10 is the account, PARAMETRO5 the subsystem and PARAMETRO8 the currency; the next
     * cheque comes back as PARAMETRO1.
     */
    private static Object nextCheck(Class<?> pJob, String pSeed) throws Exception {
        Detail detail = run(pJob, query(table("TCONSULTAREPORTEPARAMETROS", criterion("PARAMETRO10", "0401")
                + criterion("PARAMETRO5", "04") + criterion("PARAMETRO8", "USD"))), pSeed);
        return value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO1");
    }

    @Test
    void nextAvailableCheckFollowsTheLastUsedOneAndMovesToTheNextBook() throws Exception {
        // Last used 20 gives 21. Last used 50 ends book 1 and moves to 51, the first of book 2.
        // Last used 100 ends both books and gives 0. With no cheque used, the only book's first
        // cheque, 1, comes next.
        assertEquals(21, nextCheck(ObtainCheckManagementAvailable.class, checkbooks(20)));
        assertEquals(51, nextCheck(ObtainCheckManagementAvailable.class, checkbooks(50)));
        assertEquals(0, nextCheck(ObtainCheckManagementAvailable.class, checkbooks(100)));
        assertEquals(1, nextCheck(ObtainCheckManagementAvailable.class,
                BOOKS + "('0401', " + NOW + ", 2, 1, 1, 1, 1, 50, 'ENT');"));
    }

    @Test
    void cashierCheckGivesTheNextCheckAndTheOfficeAccountOfGroup90() throws Exception {
        // Two group 90 accounts at the same branch and office; only 0490 matches the requested
        // USD.
        String seed = checkbooks(20) + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CMONEDA, CSUCURSAL, COFICINA)"
                + " VALUES ('0490', " + NOW + ", 2, '04', '90', 'USD', 1, 1), ('0491', " + NOW + ", 2, '04', '90', 'EUR', 1, 1);";
        Detail detail = run(ValidateCashierCheck.class, query(table("TCONSULTAREPORTEPARAMETROS", criterion("PARAMETRO10", "0401")
                + criterion("PARAMETRO5", "04") + criterion("PARAMETRO8", "USD"))), seed);
        assertEquals(21, value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO1"));
        // PARAMETRO17 carries the group 90 office account in the currency asked.
        assertEquals("0490", value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO17"));
        assertEquals(51, nextCheck(ValidateCashierCheck.class, checkbooks(50)));
    }

    @Test
    void retentionDaysComeFromTheZoneOfEachCheckRoute() throws Exception {
        String seed = "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO) VALUES ('01-10', " + NOW + ", 'Z1'), ('02-20', " + NOW + ", 'Z2');"
                + "INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, FHASTA, DIASRETENCION) VALUES ('Z1', " + NOW + ", 1), ('Z2', " + NOW + ", 3);";
        String checks = "<RECORD><FIELD name=\"RUTATRANSITO\">01-10</FIELD><FIELD name=\"TCONSULTAREPORTEPARAMETROS+PARAMETRO1\"/></RECORD>"
                + "<RECORD><FIELD name=\"RUTATRANSITO\">02-20</FIELD><FIELD name=\"TCONSULTAREPORTEPARAMETROS+PARAMETRO1\"/></RECORD>";
        // Each record's route maps to a zone and the zone to its days: 01-10 is Z1 with 1 day and
        // 02-20 is Z2 with 3. The result is written into that record's own field. Transaction 2026
        // reads the local-check table.
        Detail detail = run(ObtainCheckRetentionDays.class, request("subsystem=\"04\" transaction=\"2026\" version=\"01\"",
                table("TCUENTACHEQUESLOCALES", checks)), seed);
        assertEquals(1, value(detail, "TCUENTACHEQUESLOCALES", 0, "TCONSULTAREPORTEPARAMETROS+PARAMETRO1"));
        assertEquals(3, value(detail, "TCUENTACHEQUESLOCALES", 1, "TCONSULTAREPORTEPARAMETROS+PARAMETRO1"));
        // Transaction 2027 reads the same records from the remittance table.
        detail = run(ObtainCheckRetentionDays.class, request("subsystem=\"04\" transaction=\"2027\" version=\"01\"",
                table("TCUENTACHEQUESREMESAS", checks)), seed);
        assertEquals(3, value(detail, "TCUENTACHEQUESREMESAS", 1, "TCONSULTAREPORTEPARAMETROS+PARAMETRO1"));
    }

    @Test
    void checkTotalsAddTheValuesOfTheAccountByState() throws Exception {
        StringBuilder seed = new StringBuilder();
        for (String table : new String[] {"TCUENTACHEQUESLOCALES", "TCUENTACHEQUESREMESAS"}) {
            // Per table, account 0401 has 10.00 and 5.50 with DEVUELTO '1' and 7.25 with DEVUELTO
            // '0'; 0402's 100.00 must never be counted.
            seed.append("INSERT INTO ").append(table).append(" (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE, DEVUELTO, CONFIRMADO, FALIBERAR)"
                    + " VALUES ('01', 'X', 1, '1', " + NOW + ", '0401', 10.00, '1', '0', DATE '2026-12-18'),"
                    + " ('01', 'X', 2, '1', " + NOW + ", '0401', 5.50, '1', '1', DATE '2026-12-18'),"
                    + " ('01', 'X', 3, '1', " + NOW + ", '0401', 7.25, '0', '0', DATE '2026-12-18'),"
                    + " ('01', 'X', 4, '1', " + NOW + ", '0402', 100.00, '0', '0', DATE '2026-12-18');");
        }
        Class<?>[] jobs = {ObtainTotalLocalCheckAccount.class, ObtainTotaReturnedlLocalCheckAccount.class,
            ObtainTotalRemitCheckAccount.class, ObtainTotalReturnedRemitCheckAccount.class};
        // Expected totals as strings: 10.00 + 5.50 = 15.50 from the DEVUELTO '1' rows, and 7.25
        // for the returned-total jobs, whatever CONFIRMADO holds.
        String[] totals = {"15.50", "7.25", "15.50", "7.25"};
        for (int i = 0; i < jobs.length; i++) {
            Detail detail = run(jobs[i], query("<FIELD name=\"CCUENTA\">0401</FIELD>" + table("TCONSULTAREPORTEPARAMETROS", "")), seed.toString());
            assertEquals(totals[i], value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO17"), jobs[i].getSimpleName());
        }
        // An account without cheques gives the string "0", not an empty field.
        Detail none = run(ObtainTotalLocalCheckAccount.class, query("<FIELD name=\"CCUENTA\">0409</FIELD>" + table("TCONSULTAREPORTEPARAMETROS", "")), seed.toString());
        assertEquals("0", value(none, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO17"));
        // Of the four remittance rows due December 18, two are counted. An unknown cheque type
        // counts none.
        Detail count = run(ObtainNumChecksByDate.class, query("<FIELD name=\"TIPO_CHEQUES\">REMITCHECK</FIELD>"
                + "<FIELD name=\"FechaActual\">2026-12-18</FIELD>"), seed.toString());
        assertEquals(2, count.findFieldByName("NumeroCheques").getValue());
        count = run(ObtainNumChecksByDate.class, query("<FIELD name=\"TIPO_CHEQUES\">OTHER</FIELD>"
                + "<FIELD name=\"FechaActual\">2026-12-18</FIELD>"), seed.toString());
        assertEquals(0, count.findFieldByName("NumeroCheques").getValue());
    }

    @Test
    void protestedForCloseListsActiveAccountsWithTwoProtestsInSixMonths() throws Exception {
        // Accounting date December 17. 0401 is active with protests on November 1 and December 1.
        // 0402's second protest of January 1 falls outside six months. 0403 has two protests but
        // status '003'.
        String seed = "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 0, " + NOW + ", DATE '2026-12-17');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, NOMBRECUENTA, CESTATUSCUENTA) VALUES ('0401', " + NOW + ", 2, 'ANA', '002'),"
                + " ('0402', " + NOW + ", 2, 'LUIS', '002'), ('0403', " + NOW + ", 2, 'EVA', '003');"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMEROCHEQUE, CESTATUSCHEQUE, FCONTABLE, FPRIMERESTATUS) VALUES"
                + " ('0401', " + NOW + ", 2, 1, 'PRO', DATE '2026-11-01', DATE '2026-11-01'), ('0401', " + NOW + ", 2, 2, 'PRO', DATE '2026-12-01', DATE '2026-12-01'),"
                + " ('0402', " + NOW + ", 2, 1, 'PRO', DATE '2026-11-01', DATE '2026-11-01'), ('0402', " + NOW + ", 2, 2, 'PRO', DATE '2026-01-01', DATE '2026-01-01'),"
                + " ('0403', " + NOW + ", 2, 1, 'PRO', DATE '2026-11-01', DATE '2026-11-01'), ('0403', " + NOW + ", 2, 2, 'PRO', DATE '2026-12-01', DATE '2026-12-01');";
        // The alias E-PROTESTOS names the result table, which is expected to hold only 0401 and
        // report no more pages.
        Detail detail = run(ProtestedForClose.class, query("<TABLE name=\"TCUENTA\" alias=\"E-PROTESTOS\"/>"), seed);
        assertEquals(1, detail.findTableByAlias("E-PROTESTOS").getRecords().size());
        assertEquals("ANA", value(detail, "TCUENTA", 0, "NOMBRETITULAR"));
        assertEquals("0", detail.findTableByAlias("E-PROTESTOS").getHasMorePages());
    }

    @Test
    void createPersonAddressWritesThePersonWithItsPhoneAddressAndDetails() throws Exception {
        String seed = "INSERT INTO VOFICIALESCUENTA VALUES ('9', 1, 1, 'OFICIAL1');"
                + "INSERT INTO TMAPEOUSUARIOS (CUSUARIO, CTIPOBANCA, FHASTA) VALUES ('OFICIAL1', '9', " + NOW + ");";
        // Values for the numbered parameters: slot 0 is never sent, because the loop below gives
        // PARAMETROi the value values[i - 1]. For example, PARAMETRO3 gets "CED" and PARAMETRO15
        // gets the day-month-year birth date.
        String[] values = {"", "", "CED", "0102030405", "N", "1", "F", "PEREZ", "", "ANA", "", "", "1", "999888",
            "15-03-1990", "15", "01", "02", "URB", "LOS OLIVOS", "AV", "LARCO", "NUM", "123", "1", "PISO 2", "0", "",
            "CERCA", "PE"};
        StringBuilder criteria = new StringBuilder();
        for (int i = 2; i <= 30; i++) {
            criteria.append(criterion("PARAMETRO" + i, values[i - 1]));
        }
        // PARAMETROFECHA1 becomes the profession (7) and PARAMETROFECHA2 the birth country (EC),
        // as the last query below checks.
        criteria.append(criterion("PARAMETROFECHA1", "7")).append(criterion("PARAMETROFECHA2", "EC"));
        Detail detail = run(ObtainCreatePersonAdrress.class, query(table("TCONSULTAREPORTEPARAMETROS", criteria.toString())), seed);
        // PARAMETRO1 returns the new person's number, 1.
        assertEquals("1", value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO1"));
        // The legal name joins PARAMETRO8 to PARAMETRO11 with single spaces and keeps empty parts:
        // "PEREZ" + " " + "" + " " + "ANA" + " " + "" gives the double inner space and trailing
        // space. The officer user comes from the seeded mapping.
        assertArrayEquals(new Object[] {1, "PEREZ  ANA ", "OFICIAL1", "PE"},
                (Object[]) rows("SELECT CPERSONA, NOMBRELEGAL, CUSUARIO_OFICIALPERSONA, CPAIS FROM TPERSONA").get(0));
        assertEquals("999888", rows("SELECT NUMEROTELEFONO FROM TPERSONATELEFONOS WHERE CPERSONA = 1").get(0));
        // PARAMETRO16 to PARAMETRO18 become province, city and neighbourhood.
        assertArrayEquals(new Object[] {"15", "01", "02"}, (Object[]) rows("SELECT CPROVINCIA, CCIUDAD, CBARRIO FROM TPERSONADIRECCIONES").get(0));
        assertEquals(1, rows("SELECT SDETALLE FROM TPERSONADIRECCIONESDETALLE").size());
        assertEquals(7, rows("SELECT CPROFESION FROM TNATURALINFORMACIONADICIONAL WHERE CPAIS_NACIMIENTO = 'EC'").get(0));
        assertEquals(java.sql.Timestamp.valueOf("1990-03-15 00:00:00"), rows("SELECT FNACIMIENTO FROM TNATURALINFORMACIONBASICA").get(0));
        // An impossible birth date is refused, not rolled over to another day.
        String impossible = query(table("TCONSULTAREPORTEPARAMETROS", criteria.toString().replace("15-03-1990", "31-02-1990")));
        // Only the birth date changes, so every other parameter is still valid and the
        // ParseException can only come from the date.
        assertThrows(java.text.ParseException.class, () -> run(ObtainCreatePersonAdrress.class, impossible, seed));
    }
}
