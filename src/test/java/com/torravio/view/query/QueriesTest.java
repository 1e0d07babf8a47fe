/*
 * Runs each query job in the package through the shared `run` launcher against seed SQL, then
 * checks the returned `Detail` (its fields, table records and criteria) or, for a refusal, the
 * error code the job throws. Small helpers build the request markup: `query`, `products`,
 * `deposits`, `laundering` and `statement` wrap bodies made by `table`, `criterion`, `field`,
 * `record` and `nulls`. Shared seed constants are passed by each test to every run that needs
 * them. A few tests also read tables back with `rows` to check what a job wrote. Amounts are
 * compared through `decimal` or `compareTo`, so a difference in scale does not fail a check.
 */
package com.torravio.view.query;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The jobs of the package query, each run through the launcher. */
class QueriesTest {

    /**
     * Every request built here carries subsystem 04, transaction 2001 and version 01 but no
     * accounting date; tests whose jobs depend on the accounting date build their header
     * themselves and call `request` directly.
     */
    private static String query(String pBody) {
        // The body is passed through unchanged, so it may mix fields and tables in any order the
        // test needs.
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\"", pBody);
    }

    /**
     * The alias is always set to the table name; tests that need a different alias, such as
     * E-SALDOS or tcuentaspersona2, write the TABLE tag by hand.
     */
    private static String table(String pName, String pBody) {
        // Name and body are concatenated without escaping, so the body must already be valid
        // markup; operators such as <> therefore appear as &lt;&gt; in the hand-written tags.
        return "<TABLE name=\"" + pName + "\" alias=\"" + pName + "\">" + pBody + "</TABLE>";
    }

    /**
     * The helper sets no condition attribute, so a value such as "%" or "C%" is passed as plain
     * text and acts as a pattern in the list jobs; criteria with a condition or a null flag are
     * written by hand.
     */
    private static String criterion(String pName, String pValue) {
        return "<CRITERION name=\"" + pName + "\">" + pValue + "</CRITERION>";
    }

    /**
     * The field carries no type attribute, so its value arrives as text; `statement` writes its
     * own BigDecimal-typed fields for that reason.
     */
    private static String field(String pName, String pValue) {
        return "<FIELD name=\"" + pName + "\">" + pValue + "</FIELD>";
    }

    /**
     * Fields are joined in the given order with no separator; with no arguments the result is an
     * empty RECORD, which some jobs take as a row to fill.
     */
    private static String record(String... pFields) {
        return "<RECORD>" + String.join("", pFields) + "</RECORD>";
    }

    /**
     * Fails the test unless the run throws TorravioException, then returns that exception's code
     * so the caller can compare it with the expected refusal code, such as DVI281; a run that
     * succeeds or throws another type fails inside assertThrows.
     */
    private static String refusal(Class<?> pJob, String pRequest, String... pSeeds) {
        return assertThrows(TorravioException.class, () -> run(pJob, pRequest, pSeeds)).getCode();
    }

    /**
     * The table lookup is dereferenced directly, so a missing table ends the test with an
     * exception rather than counting zero.
     */
    private static int count(Detail pDetail, String pTable) {
        return pDetail.findTableByName(pTable).getRecords().size();
    }

    /**
     * Covers two copy jobs on the same document table: one overwrites every record's number, the
     * other reads the image of the last record.
     */
    @Test
    void documentCopiesWriteTheNewNumberIntoEveryDocumentAndTakeTheLastImage() throws Exception {
        // The two records differ in both number and image, so each assertion can tell which record
        // a value came from.
        String documents = table("TPERSONADOCUMENTOS", record(field("NUMERODOCUMENTO", "1"), field("CIMAGEN", "7"))
                + record(field("NUMERODOCUMENTO", "2"), field("CIMAGEN", "9")));
        Detail detail = run(CopyDraftSequence.class, query(field("NUEVONUMERO", "D-55") + documents));
        // Record 1 started with number "2", so finding "D-55" there shows the new number reaches
        // records past the first.
        assertEquals("D-55", value(detail, "TPERSONADOCUMENTOS", 1, "NUMERODOCUMENTO"));
        // The last record's image, 9, is expected rather than the first's 7, and as an Integer,
        // since assertEquals compares 9 boxed with the field's value.
        assertEquals(9, run(CopyCimagenScan.class, query(field("NUM", "") + documents)).findFieldByName("NUM").getValue());
        // With an empty document table NUM is still set, to 0, rather than being left empty or
        // null.
        assertEquals(0, run(CopyCimagenScan.class, query(field("NUM", "") + table("TPERSONADOCUMENTOS", ""))).findFieldByName("NUM").getValue());
    }

    /**
     * The seed holds a current entry for one identification and an entry expired in 2020 for the
     * other, so only the current one can trigger a refusal.
     */
    @Test
    void negativeBaseRefusesAnApplicantWithACurrentEntry() throws Exception {
        // NOW marks rows as current; the 2020 timestamp marks the entry as no longer in force.
        String seed = "INSERT INTO TBASENEGATIVAPERSONAS VALUES ('0912345678', " + NOW + ", 'DEUDOR'),"
                + " ('0100000001', TIMESTAMP '2020-01-01 00:00:00', 'ANTIGUO');";
        String ok = table("TSOLICITUDPERSONAS", record(field("TPERSONA+IDENTIFICACION", "0100000001")));
        // The applicant whose only entry is expired passes: the run completes and the answer has
        // no field named X.
        assertNull(run(ObtainBaseNegativeCliente.class, query(ok), seed).findFieldByName("X"));
        // The request lists the expired-entry applicant first and the current-entry one second, so
        // the refusal shows every applicant record is checked, not only the first.
        String bad = table("TSOLICITUDPERSONAS", record(field("TPERSONA+IDENTIFICACION", "0100000001"))
                + record(field("TPERSONA+IDENTIFICACION", "0912345678")));
        // DVI281 is the refusal code expected when any applicant has a current entry.
        assertEquals("DVI281", refusal(ObtainBaseNegativeCliente.class, query(bad), seed));
    }

    /**
     * One account that pays for another and one that receives disbursements for another are
     * refused; an account named only in an expired disbursement row is accepted.
     */
    @Test
    void accountForCancelRefusesAnAccountThatPaysOrReceivesForAnother() throws Exception {
        // 0401 is the debit account of a current payment row and 0402 of a current disbursement
        // row, while 0403 appears only in a disbursement row that ended in 2020.
        String seed = "INSERT INTO TCUENTAPARAPAGOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTAPAGO, CCUENTA_DEBITO) VALUES ('0601', " + NOW + ", 2, 1, '0401');"
                + "INSERT INTO TCUENTAPARADESEMBOLSO VALUES ('0602', " + NOW + ", 2, 1, '0402'), ('0603', TIMESTAMP '2020-01-01 00:00:00', 2, 1, '0403');";
        // No assertion follows: finishing without an exception is the check that an expired link
        // does not block cancellation.
        run(ObtainAccountForCancel.class, query(field("CUENTA", "0403")), seed);
        // 0401 is refused through the payment table.
        assertEquals("DVI340", refusal(ObtainAccountForCancel.class, query(field("CUENTA", "0401")), seed));
        // 0402 is refused through the disbursement table with the same DVI340 code.
        assertEquals("DVI340", refusal(ObtainAccountForCancel.class, query(field("CUENTA", "0402")), seed));
    }

    /**
     * Seeds seven monthly averages and expects the six months before the accounting month, newest
     * first.
     */
    @Test
    void lastSixMonthsAverageListsTheMonthsBeforeTheAccountingDate() throws Exception {
        // The seed is built in a StringBuilder because the value rows come from the loop below;
        // the closing semicolon is added when the seed is passed.
        StringBuilder seed = new StringBuilder("INSERT INTO TCUENTASALDOSPROMEDIO (CCUENTA, FPROMEDIO, CPERSONA_COMPANIA, PROMEDIOMENSUAL) VALUES");
        // Months run from the accounting month back seven entries, so the oldest, 202509, is the
        // sixth month before March.
        String[] months = {"202603", "202602", "202601", "202512", "202511", "202510", "202509"};
        for (int i = 0; i < months.length; i++) {
            // Row i gets average 100 * i, so 202603 has 0, 202602 has 100 and 202509 has 600; the
            // separator is a space for the first row and a comma after it.
            seed.append(i == 0 ? " " : ", ").append("('0401', '").append(months[i]).append("', 2, ").append(100 * i).append(")");
        }
        // The accounting date 2026-03-15 decides which months are listed; the later run swaps in
        // the 15th of May.
        String header = "subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-03-15\"";
        // The request's table holds one placeholder record with MES 0, and the answer is expected
        // to replace it with the six listed months.
        Detail detail = run(ObtainAccountLastSixMonthAverage.class, request(header, field("CCUENTA", "0401")
                + table("TSALDOPROMEDIO", record(field("MES", "0")))), seed + ";");
        // Six records: February, January, December, November, October and September; March itself
        // is left out.
        assertEquals(6, count(detail, "TSALDOPROMEDIO"));
        // MES is an Integer month number, so February comes back as 2.
        assertEquals(2, value(detail, "TSALDOPROMEDIO", 0, "MES"));
        // Index 2 holds 12, showing the list crosses back into the previous year.
        assertEquals(12, value(detail, "TSALDOPROMEDIO", 2, "MES"));
        // Index 5 is September, seeded at i = 6, so its average is 100 * 6 = 600; compareTo
        // ignores any difference in scale.
        assertEquals(0, new java.math.BigDecimal("600").compareTo((java.math.BigDecimal) value(detail, "TSALDOPROMEDIO", 5, "SALDO")));
        // April has no average yet: its month comes without a balance.
        detail = run(ObtainAccountLastSixMonthAverage.class, request(header.replace("03-15", "05-15"), field("CCUENTA", "0401")
                + table("TSALDOPROMEDIO", "")), seed + ";");
        // With the accounting date in May, the first month listed is April, 4.
        assertEquals(4, value(detail, "TSALDOPROMEDIO", 0, "MES"));
        // April has no seeded average, so its SALDO is null rather than zero.
        assertNull(value(detail, "TSALDOPROMEDIO", 0, "SALDO"));
    }

    /**
     * Routes are found through their zone: the criteria select zone L1 of subsystem 04, and the
     * answer joins each of that zone's routes.
     */
    @Test
    void locationCheckJoinsTheRoutesOfAZoneOfTheSubsystem() throws Exception {
        // Routes 01-10 and 03-30 belong to zone L1 and 02-20 to R1; L1 holds checks 2 days with
        // type LOC and R1 5 days with type REM.
        String seed = "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO, NOMBRE) VALUES ('01-10', " + NOW + ", 'L1', 'PICHINCHA'), ('02-20', " + NOW + ", 'R1', 'AUSTRO'),"
                + " ('03-30', " + NOW + ", 'L1', 'GUAYAQUIL');"
                + "INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, FHASTA, DIASRETENCION, CTIPORETENCION, CSUBSISTEMA) VALUES ('L1', " + NOW + ", 2, 'LOC', '04'), ('R1', " + NOW + ", 5, 'REM', '04');";
        // The two criteria name the subsystem and the zone directly on the zone table.
        Detail detail = run(LocationCheck.class, query(table("TZONASRUTATRANSITO", criterion("CSUBSISTEMA", "04") + criterion("ZONARUTATRANSITO", "L1"))), seed);
        // Two records, one for each L1 route; the R1 route is left out.
        assertEquals(2, count(detail, "TZONASRUTATRANSITO"));
        // Index 0 carries the joined name of route 01-10.
        assertEquals("PICHINCHA", value(detail, "TZONASRUTATRANSITO", 0, "TRUTATRANSITO+NOMBRE"));
        // Index 1 carries the zone's retention type LOC, the same for every route in the zone.
        assertEquals("LOC", value(detail, "TZONASRUTATRANSITO", 1, "CTIPORETENCION"));
    }

    /**
     * Both accounts have an authorized overdraft row starting 2026-02-01; only 0401 has a balance,
     * 50, while 0402's is 0.
     */
    @Test
    void authorizedOverdraftBeginDateNarrowsTheMovementsToTheOverdraftsStart() throws Exception {
        // The SOBAUT category rows carry FINICIO, the date the job uses as the start of the
        // movement range.
        String seed = "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
                + " CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA, FINICIO, PRINCIPAL) VALUES ('0401', 2, 'SOBAUT', 'DEU', 0, 0, 1, 1, 'USD', " + NOW
                + ", 50, DATE '2026-02-01', '0'), ('0402', 2, 'SOBAUT', 'DEU', 0, 0, 1, 1, 'USD', " + NOW + ", 0, DATE '2026-02-01', '0');";
        // FCONTABLE starts as the placeholder X, so the assertions can tell whether the job
        // rewrote it.
        String movements = table("TMOVIMIENTOS", criterion("CCUENTA", "0401") + criterion("CATEGORIA", "SOBAUT") + criterion("FCONTABLE", "X"));
        Detail detail = run(ObtainAuthorizedOverdraftBeginDate.class, query(movements), seed);
        // For 0401 the criterion becomes a range from FINICIO up to the fixed end date 2999-12-31.
        assertEquals("between date(2026-02-01) and date(2999-12-31)", detail.findTableByName("TMOVIMIENTOS").findCriterionByName("FCONTABLE").getValue());
        // The same request with 0402 substituted, whose overdraft balance is 0.
        detail = run(ObtainAuthorizedOverdraftBeginDate.class, query(movements.replace("0401", "0402")), seed);
        // With a zero overdraft balance the criterion keeps the value it was sent.
        assertEquals("X", detail.findTableByName("TMOVIMIENTOS").findCriterionByName("FCONTABLE").getValue());
    }

    /** Person 100 is natural, 200 legal, both of banking PE; the sales platform offers 0001 and 0003 to natural persons, 0002 to legal ones. */
    private static final String PRODUCTS = "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOPERSONA, CTIPOBANCA) VALUES (100, " + NOW + ", 'NAT', 'PE'), (200, " + NOW + ", 'JUR', 'PE');"
            + "INSERT INTO TPRODUCTOMONEDA (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CTIPOBANCA) VALUES ('04', '01', '0001', 'USD', 'PE'),"
            + " ('04', '01', '0001', 'EUR', 'PE'), ('04', '01', '0002', 'USD', 'PE'), ('04', '02', '0003', 'USD', 'PE'), ('04', '01', '0004', 'USD', 'EM');"
            + "INSERT INTO TREQUERIDOPRODUCTOS (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, PERSONANATURAL, PERSONAJURIDICA, PLATAFORMAVENTAS) VALUES"
            + " ('04', '01', '0001', " + NOW + ", '1', '0', 1), ('04', '01', '0002', " + NOW + ", '0', '1', 1), ('04', '02', '0003', " + NOW + ", '1', '0', 1),"
            + " ('04', '01', '0004', " + NOW + ", '1', '1', 1);"
            + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, DESCRIPCION) VALUES ('04', '01', '0001', " + NOW + ", 'CORRIENTE'),"
            + " ('04', '01', '0002', " + NOW + ", 'EMPRESA'), ('04', '02', '0003', " + NOW + ", 'AHORRO'), ('04', '01', '0004', " + NOW + ", 'OTRA');"
            + "INSERT INTO TMONEDAS (CMONEDA, DESCRIPCION, FHASTA) VALUES ('USD', 'DOLAR', " + NOW + "), ('EUR', 'EURO', " + NOW + ");"
            + "INSERT INTO TGRUPOSPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA, DESCRIPCION) VALUES ('04', '01', " + NOW + ", 'CORRIENTES'), ('04', '02', " + NOW + ", 'AHORROS');"
            + "INSERT INTO TREQUERIDONATURALES (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, NIVELSEGURIDAD) VALUES (2, '04', '01', '0001', " + NOW + ", 3);"
            + "INSERT INTO TREQUERIDOJURIDICOS (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, NIVELSEGURIDAD) VALUES (2, '04', '01', '0001', " + NOW + ", 5);"
            + "INSERT INTO TPRODUCTOPROMOCION VALUES ('04', '01', '0001', 'P1', " + NOW + ", DATE '2026-03-15', 'TASA 5'),"
            + " ('04', '01', '0001', 'P0', " + NOW + ", DATE '2026-03-14', 'VENCIDA'), ('04', '01', '0001', 'P2', " + NOW + ", DATE '2026-12-31', 'TASA 6');";

    /**
     * Product list requests need the accounting date, so they carry their own header and put the
     * criteria on VPRODUCTOMONEDA.
     */
    private static String products(String pCriteria) {
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-03-15\"", table("VPRODUCTOMONEDA", pCriteria));
    }

    private static String person(String pPerson, String pProduct) {
        // Fixes subsystem 04 and group 01, leaving the person and a product code or pattern to the
        // caller.
        return criterion("CPERSONA", pPerson) + criterion("CSUBSISTEMA", "04") + criterion("CGRUPOPRODUCTO", "01") + criterion("CPRODUCTO", pProduct);
    }

    /**
     * Covers the product, currency and group lists of the sales platform for natural and legal
     * persons.
     */
    @Test
    void salesPlatformListsOfferTheGroupsProductsAndCurrenciesOfThePersonsType() throws Exception {
        // 0002 is not offered to natural persons, 0004 is of another banking.
        Detail detail = run(LovProductsAccount.class, products(person("100", "%")), PRODUCTS);
        // Natural person 100 sees only 0001; it has USD and EUR rows yet is listed once.
        assertEquals(1, count(detail, "VPRODUCTOMONEDA"));
        // The description comes from TPRODUCTO, not from the product-currency row.
        assertEquals("CORRIENTE", value(detail, "VPRODUCTOMONEDA", 0, "DESCRIPCIONPRODUCTO"));
        // Legal person 200 gets 0002, the product flagged for legal persons only.
        assertEquals("EMPRESA", value(run(LovProductsAccount.class, products(person("200", "%")), PRODUCTS), "VPRODUCTOMONEDA", 0, "DESCRIPCIONPRODUCTO"));
        // The currency list for 0001 has both its currencies.
        detail = run(LovCurrencyAccount.class, products(person("100", "0001") + criterion("CMONEDA", "%")), PRODUCTS);
        assertEquals(2, count(detail, "VPRODUCTOMONEDA"));
        // The first record carries the euro's description from TMONEDAS.
        assertEquals("EURO", value(detail, "VPRODUCTOMONEDA", 0, "DESCRIPCIONMONEDA"));
        // Without a group criterion, both groups offering natural-person products are listed.
        detail = run(LovGroupsAccount.class, products(criterion("CPERSONA", "100") + criterion("CSUBSISTEMA", "04") + criterion("DESCRIPCIONGRUPO", "%")), PRODUCTS);
        // Index 1 is group 02, whose only product 0003 is flagged for natural persons.
        assertEquals("AHORROS", value(detail, "VPRODUCTOMONEDA", 1, "DESCRIPCIONGRUPO"));
        // The hand-written criterion has an empty value and its whole test in the condition
        // attribute, NOT IN ('01').
        detail = run(LovGroupsAccount.class, products(criterion("CPERSONA", "100") + criterion("CSUBSISTEMA", "04") + criterion("DESCRIPCIONGRUPO", "%")
                + "<CRITERION name=\"CGRUPOPRODUCTO\" condition=\"NOT IN ('01')\"></CRITERION>"), PRODUCTS);
        // Excluding group 01 leaves only 02.
        assertEquals(1, count(detail, "VPRODUCTOMONEDA"));
        // CGRUPOPRODUCTO is returned as the code "02", not the description.
        assertEquals("02", value(detail, "VPRODUCTOMONEDA", 0, "CGRUPOPRODUCTO"));
        // An operator alone takes the criterion's value; a request without the description criterion keeps the others.
        detail = run(LovGroupsAccount.class, products(criterion("CPERSONA", "100") + criterion("CSUBSISTEMA", "04")
                + "<CRITERION name=\"CGRUPOPRODUCTO\" condition=\"&lt;&gt;\">01</CRITERION>"), PRODUCTS);
        // The operator <> with value 01 excludes group 01 in the same way as NOT IN.
        assertEquals(1, count(detail, "VPRODUCTOMONEDA"));
        // Group 02 remains, as it did with NOT IN.
        assertEquals("02", value(detail, "VPRODUCTOMONEDA", 0, "CGRUPOPRODUCTO"));
    }

    /**
     * The level is read from the natural or legal requirement table depending on the person's
     * type.
     */
    @Test
    void securityLevelAndPromotionsComeFromTheProductsRequirements() throws Exception {
        // Person 100 is natural, so the level comes from TREQUERIDONATURALES, 3; the cast to
        // Number accepts whatever numeric type the job returns.
        assertEquals(3, ((Number) value(run(LovSecurityLevelAccount.class, products(person("100", "0001")), PRODUCTS), "VPRODUCTOMONEDA", 0, "NIVELSEGURIDAD")).intValue());
        // Person 200 is legal, so the level comes from TREQUERIDOJURIDICOS, 5.
        assertEquals(5, ((Number) value(run(LovSecurityLevelAccount.class, products(person("200", "0001")), PRODUCTS), "VPRODUCTOMONEDA", 0, "NIVELSEGURIDAD")).intValue());
        // Promotions are queried by product alone; the person is not needed.
        String promotions = criterion("CSUBSISTEMA", "04") + criterion("CGRUPOPRODUCTO", "01") + criterion("CPRODUCTO", "0001");
        // The accounting date decides which promotions are still offered.
        Detail detail = run(LovPromotionRate.class, request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-03-15\"",
                table("VPRODUCTOPROMOCION", promotions)), PRODUCTS);
        // Of P0, P1 and P2 only the two whose date is on or after the accounting date remain: P1,
        // dated the same day, and P2; P0, a day earlier, is dropped.
        assertEquals(2, count(detail, "VPRODUCTOPROMOCION"));
        // The first record is P1's.
        assertEquals("TASA 5", value(detail, "VPRODUCTOPROMOCION", 0, "CONDICIONES"));
        // Two patterns are added: codes starting with P, and conditions ending in 6.
        detail = run(LovPromotionRate.class, request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-03-15\"",
                table("VPRODUCTOPROMOCION", promotions + criterion("CPRODUCTOPROMOCION", "P%") + criterion("CONDICIONES", "%6"))), PRODUCTS);
        // Only P2 matches both patterns.
        assertEquals(1, count(detail, "VPRODUCTOPROMOCION"));
        // The code matched is P2, whose conditions end in 6.
        assertEquals("P2", value(detail, "VPRODUCTOPROMOCION", 0, "CPRODUCTOPROMOCION"));
    }

    /** On March 15 CAJ1 took at branch 1 office 1 a local check for 0401 (message M1), CAJ2 a remitted one for 0402 (M2). */
    private static final String DEPOSITS = "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA,"
            + " CPERSONA_COMPANIA, CSUCURSAL, COFICINA, NUMEROMENSAJE, FCONTABLEDEPOSITO) VALUES ('01-10', 'X1', 1, '202603', CURRENT_TIMESTAMP, '0401', 2, 1, 1, 'M1', DATE '2026-03-15');"
            + "INSERT INTO TCUENTACHEQUESREMESAS (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA,"
            + " CPERSONA_COMPANIA, CSUCURSAL, COFICINA, NUMEROMENSAJE, FCONTABLEDEPOSITO) VALUES ('02-20', 'X2', 2, '202603', CURRENT_TIMESTAMP, '0402', 2, 1, 1, 'M2', DATE '2026-03-15');"
            + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CPERSONA_COMPANIA, CUSUARIO, CSUCURSAL_ORIGEN, COFICINA_ORIGEN) VALUES"
            + " ('M1', 1, '202603', '0401', 2, 'CAJ1', 1, 1), ('M2', 1, '202603', '0402', 2, 'CAJ2', 1, 1);"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, NOMBRECUENTA) VALUES ('0401', " + NOW + ", 2, 'ANA'), ('0402', " + NOW + ", 2, 'LUIS');"
            + "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO, NOMBRE) VALUES ('01-10', " + NOW + ", 'L1', 'PICHINCHA'), ('02-20', " + NOW + ", 'R1', 'AUSTRO');"
            + "INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, FHASTA, DIASRETENCION, CTIPORETENCION, NOMBRE) VALUES ('L1', " + NOW + ", 2, 'LOC', 'LOCAL'),"
            + " ('R1', " + NOW + ", 5, 'REM', 'REMESA');"
            + "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, ALIAS, CIDIOMA, CTIPOUSUARIO) VALUES ('CAJ1', " + NOW + ", 'CAJERO UNO', 'ES', 'INT'),"
            + " ('CAJ2', " + NOW + ", 'CAJERO DOS', 'ES', 'INT'), ('CAJ3', " + NOW + ", 'CAJERO TRES', 'ES', 'INT');";

    /**
     * Every deposit list is limited to branch 1 office 1, and these two criteria are appended
     * after the caller's.
     */
    private static String deposits(String pTable, String pCriteria) {
        // The accounting date 2026-03-15 matches the deposit date of both seeded checks.
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-03-15\"", table(pTable, pCriteria
                + criterion("CSUCURSAL", "1") + criterion("COFICINA", "1")));
    }

    /**
     * The three lists follow a user's deposits of the day; a user without any is refused with the
     * code of each list.
     */
    @Test
    void depositListsFindTheAccountsRoutesAndUsersOfTheDaysCheckDepositsAtAnOffice() throws Exception {
        // The user filter CAJ2 leads through message M2 in TMOVIMIENTOS to the remitted check on
        // 0402.
        Detail detail = run(LovAccount.class, deposits("VCUENTASPERSONAPRINCIPAL", criterion("CCUENTA", "%") + criterion("NOMBRECUENTA", "%")
                + criterion("CUSUARIO", "CAJ2")), DEPOSITS);
        // One account, since CAJ2 made one deposit.
        assertEquals(1, count(detail, "VCUENTASPERSONAPRINCIPAL"));
        // The account's name comes from TCUENTA.
        assertEquals("LUIS", value(detail, "VCUENTASPERSONAPRINCIPAL", 0, "NOMBRECUENTA"));
        // CAJ3 exists but made no deposit that day, so the account list refuses with DVI352.
        assertEquals("DVI352", refusal(LovAccount.class, deposits("VCUENTASPERSONAPRINCIPAL", criterion("CCUENTA", "%") + criterion("NOMBRECUENTA", "%")
                + criterion("CUSUARIO", "CAJ3")), DEPOSITS));
        // Every column criterion is the pattern %, so only the user filter narrows the routes.
        String route = criterion("RUTATRANSITO", "%") + criterion("ZONARUTATRANSITO", "%") + criterion("NOMBRE", "%") + criterion("CTIPORETENCION", "%")
                + criterion("DIASRETENCION", "%");
        // CAJ1's deposit was the local check on route 01-10.
        detail = run(LovLocation.class, deposits("TRUTATRANSITO", route + criterion("CUSUARIO", "CAJ1")), DEPOSITS);
        assertEquals(1, count(detail, "TRUTATRANSITO"));
        // NOMBRE carries the zone's name LOCAL, not the route's own name.
        assertEquals("LOCAL", value(detail, "TRUTATRANSITO", 0, "NOMBRE"));
        // No deposit by CAJ3, so the route list refuses with DVI350.
        assertEquals("DVI350", refusal(LovLocation.class, deposits("TRUTATRANSITO", route + criterion("CUSUARIO", "CAJ3")), DEPOSITS));
        // CIDIOMA ES matches all three seeded users.
        String users = criterion("CUSUARIO", "%") + criterion("ALIAS", "%") + criterion("CIDIOMA", "ES");
        detail = run(LovUsers.class, deposits("TCOMPANIAUSUARIOS", users + criterion("CTIPOUSUARIO", "INT")), DEPOSITS);
        // CAJ1 and CAJ2 deposited that day; CAJ3, though internal, did not, so two users are
        // listed.
        assertEquals(2, count(detail, "TCOMPANIAUSUARIOS"));
        // The alias comes from TUSUARIOS.
        assertEquals("CAJERO UNO", value(detail, "TCOMPANIAUSUARIOS", 0, "ALIAS"));
        assertEquals("CAJ1", value(detail, "TCOMPANIAUSUARIOS", 0, "CUSUARIO"));
        // No external users exist, so the user list refuses with DVI351.
        assertEquals("DVI351", refusal(LovUsers.class, deposits("TCOMPANIAUSUARIOS", users + criterion("CTIPOUSUARIO", "EXT")), DEPOSITS));
    }

    /** 0401 of person 100 holds local checks: M1 pending today, M2 posted yesterday, M3 posted today; the log has a reply today and a manual message yesterday. */
    private static final String CLEARING = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CPERSONA_CLIENTE) VALUES ('0401', " + NOW + ", 2, 'USD', 100);"
            + "INSERT INTO TMONEDASID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA) VALUES (100, " + NOW + ");"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA) VALUES (2, 'CODBANCOCOMPENS', " + NOW + "), (2, 'CODDESTCCE', " + NOW + ");"
            + "INSERT INTO TUCITRANSACCIONESDIA (NUMEROMENSAJE, CSUBSISTEMA, CTRANSACCION) VALUES ('M1', '04', '2020'), ('M2', '04', '2020'), ('M3', '04', '2020');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONES VALUES ('04', '2020', '01', 'ES', " + NOW + ", 'DEPOSITO');"
            + "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, NUMEROMENSAJE, FCONTABLEDEPOSITO, ESTADOPROCESO) VALUES"
            + " ('01-10', 'X1', 1, '202603', CURRENT_TIMESTAMP, '0401', 'M1', DATE '2026-03-15', 'PEN'), ('01-10', 'X1', 2, '202603', CURRENT_TIMESTAMP, '0401', 'M2', DATE '2026-03-14', 'POS'),"
            + " ('01-10', 'X1', 3, '202603', CURRENT_TIMESTAMP, '0401', 'M3', DATE '2026-03-15', 'POS');"
            + "INSERT INTO TLOGMENSAJES VALUES ('L1', '04', '5009', 'REP', DATE '2026-03-15', TIMESTAMP '2026-03-15 10:00:00'),"
            + " ('L2', '04', '5009', 'MAN', DATE '2026-03-14', TIMESTAMP '2026-03-14 18:30:00');";

    /**
     * The clearing jobs give a count of checks and the time of the last message sent to the
     * clearing house.
     */
    @Test
    void clearingCountsTheChecksToSendAndTheLastMessageTime() throws Exception {
        // Transaction 5009 matches the seeded log rows, which are also for 5009.
        String header = "subsystem=\"04\" transaction=\"5009\" version=\"01\" accountingdate=\"2026-03-15\"";
        // The body is empty; the job reads everything from the seed and the header.
        Detail detail = run(NumRegistrosCCE.class, request(header, ""), CLEARING);
        // The count is expected as BigDecimal 2 of the three seeded checks; compareTo makes the
        // scale irrelevant.
        assertEquals(0, new java.math.BigDecimal(2).compareTo((java.math.BigDecimal) detail.findFieldByName("IMPRESION").getValue()));
        // FECHAREAL is the timestamp of the reply logged at 10:00 on the accounting date.
        assertEquals(java.sql.Timestamp.valueOf("2026-03-15 10:00:00"), detail.findFieldByName("FECHAREAL").getValue());
        // No manual message today: the last one of any day.
        detail = run(NumRegistrosCCEAustro.class, request(header, ""), CLEARING);
        // The manual message logged at 18:30 the day before is the latest one, since none was
        // logged on the accounting date.
        assertEquals(java.sql.Timestamp.valueOf("2026-03-14 18:30:00"), detail.findFieldByName("FECHAREAL").getValue());
        // With no seed data the job still answers a fixed timestamp, which this assertion pins.
        assertEquals(java.sql.Timestamp.valueOf("2000-01-21 11:30:36"), run(NumRegistrosCCEAustro.class, request(header, "")).findFieldByName("FECHAREAL").getValue());
    }

    /** Person 100 owns 0401 (cash 70, local checks 30) and 0402 (cash 5); 0403 is closed. */
    private static final String BALANCES = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CESTATUSCUENTA,"
            + " CPERSONA_CLIENTE, CSUCURSAL, COFICINA) VALUES ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', '002', 100, 1, 1),"
            + " ('0402', " + NOW + ", 2, '04', '02', '0003', 'USD', '002', 100, 1, 1), ('0403', " + NOW + ", 2, '04', '01', '0001', 'USD', '003', 100, 1, 1);"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO, TITULARIDAD) VALUES (100, '0401', " + NOW + ", 2, 'PRI', 'T'), (100, '0402', " + NOW + ", 2, 'PRI', 'T');"
            + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, DESCRIPCION) VALUES ('04', '01', '0001', " + NOW + ", 'CORRIENTE'),"
            + " ('04', '02', '0003', " + NOW + ", 'AHORRO');"
            + "INSERT INTO TGRUPOSPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA, DESCRIPCION) VALUES ('04', '01', " + NOW + ", 'CORRIENTES'), ('04', '02', " + NOW + ", 'AHORROS');"
            + "INSERT INTO TMONEDAS (CMONEDA, DESCRIPCION, FHASTA) VALUES ('USD', 'DOLAR', " + NOW + ");"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA, SALDOPLANILLA) VALUES ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 70, 12), ('0401', 2, 'DEPVCL', 'PAS', 0, 0,"
            + " 1, 1, 'USD', " + NOW + ", 30, NULL), ('0402', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 5, NULL);"
            + "INSERT INTO TESTATUSCUENTA VALUES ('04', '002', " + NOW + ", 'ACTIVA');"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, IDENTIFICACION) VALUES (100, " + NOW + ", 'ANA PAZ', '0912');";

    /**
     * Normalizes amounts of any type for BigDecimal.equals, which, unlike compareTo, also compares
     * scale: "100", 100.00 and Integer 100 all become 1E+2. A null value throws
     * NullPointerException.
     */
    private static java.math.BigDecimal decimal(Object pValue) {
        return new java.math.BigDecimal(pValue.toString()).stripTrailingZeros();
    }

    /**
     * Several jobs read balances from the same seed of two current accounts and one closed
     * account.
     */
    @Test
    void balanceQueriesAnswerTheBalancesOfTheAccountsOfARequest() throws Exception {
        // The request names two accounts and has a SALDOS table, aliased E-SALDOS, with one empty
        // record to fill.
        Detail detail = run(ObtainAccountBalancesMothers.class, query(table("TCUENTASVISTA", record(field("CCUENTA", "0401")) + record(field("CCUENTA", "0402")))
                + "<TABLE name=\"SALDOS\" alias=\"E-SALDOS\"><RECORD/></TABLE>"), BALANCES);
        // One balance record per account requested.
        assertEquals(2, count(detail, "SALDOS"));
        // 0401's book balance adds its cash 70 and its local checks 30 to give 100.
        assertEquals(decimal("100"), decimal(value(detail, "SALDOS", 0, "SCONTABLE")));
        // 0402 has only cash 5, so its available balance is 5.
        assertEquals(decimal("5"), decimal(value(detail, "SALDOS", 1, "SDISPONIBLE")));
        // The first draft record names credit account 0402; the second carries only an amount.
        detail = run(ObtainAccountBalancesProgrammedSavings.class, query(table("TGIROSTRANSFERENCIAS", record(field("CCUENTA_CREDITO", "0402"))
                + record(field("MONTO", "1")))), BALANCES);
        // The answer table is looked up by the name E-SALDOS_AH.
        assertEquals(1, count(detail, "E-SALDOS_AH"));
        // The book balance of 0402 is 5.
        assertEquals(decimal("5"), decimal(value(detail, "E-SALDOS_AH", 0, "SCONTABLE")));
        // Balances by person: the report parameters table starts empty and is filled with one
        // record per account.
        detail = run(ObtainAccountCashBalance.class, query(field("CPERSONA", "100") + table("TCONSULTAREPORTEPARAMETROS", "")
                + "<TABLE name=\"SALDOS\" alias=\"E-SALDOS\"/>"), BALANCES);
        // Record 1 names 0402's product, AHORRO.
        assertEquals("AHORRO", value(detail, "TCONSULTAREPORTEPARAMETROS", 1, "PARAMETRO2"));
        // Cash of 0401 is 70 only; its 30 in local checks is left out.
        assertEquals(decimal("70"), decimal(value(detail, "SALDOS", 0, "SEFECTIVO")));
        // 0402's cash is 5; the closed 0403 is not among person 100's accounts.
        assertEquals(decimal("5"), decimal(value(detail, "SALDOS", 1, "SEFECTIVO")));
        // Table T, aliased VISTA, receives one row per product group.
        detail = run(ConsolidationGroupProduct.class, query(field("CPERSONA", "100") + "<TABLE name=\"T\" alias=\"VISTA\"/>"), BALANCES);
        // Groups 01 and 02, one for each open account.
        assertEquals(2, count(detail, "T"));
        // PARAMETRO1 holds the group description AHORROS for group 02.
        assertEquals("AHORROS", value(detail, "T", 1, "PARAMETRO1"));
        // PARAMETRO2 holds the currency description and PARAMETRO3 the currency code.
        assertEquals("DOLAR", value(detail, "T", 1, "PARAMETRO2"));
        assertEquals("USD", value(detail, "T", 1, "PARAMETRO3"));
        // Group 01's total is 0401's 70 cash plus 30 in checks, 100.
        assertEquals(decimal("100"), decimal(value(detail, "T", 0, "PARAMETRO4")));
    }

    /**
     * Uses of the casual overdraft are counted for one account over the three months before the
     * branch's accounting date.
     */
    @Test
    void casualOverdraftCountsTheUnreversedUsesOfTheLastThreeMonths() throws Exception {
        // The accounting date 2026-03-15 comes from TSUCURSALFECHACONTABLE, not from the request
        // header. Besides A1 and A2, the seed has rows that differ in one respect each: A4 dated
        // before the window, A5 with transaction 2001, A6 on 0402, and A3 reversed by R3. A1 has
        // two rows under one message.
        String seed = "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 0, " + NOW + ", DATE '2026-03-15');"
                + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CATEGORIA, CTRANSACCION, FCONTABLE, NUMEROMENSAJE_REVERSO) VALUES"
                + " ('A1', 1, '202603', '0401', 'AUTSOO', '2014', DATE '2026-03-01', NULL), ('A1', 2, '202603', '0401', 'AUTSOO', '2014', DATE '2026-03-01', NULL),"
                + " ('A2', 1, '202602', '0401', 'AUTSOO', '2045', DATE '2026-02-01', NULL), ('A3', 1, '202602', '0401', 'AUTSOO', '2016', DATE '2026-02-10', NULL),"
                + " ('R3', 1, '202602', '0401', 'AUTSOO', '2016', DATE '2026-02-11', 'A3'), ('A4', 1, '202511', '0401', 'AUTSOO', '2014', DATE '2025-11-30', NULL),"
                + " ('A5', 1, '202603', '0401', 'AUTSOO', '2001', DATE '2026-03-02', NULL), ('A6', 1, '202603', '0402', 'AUTSOO', '2014', DATE '2026-03-02', NULL);";
        // The movement criterion names the account; the report parameters table starts empty and
        // receives the count.
        Detail detail = run(CountCasualOverdraft.class, query(table("TMOVIMIENTOS", criterion("CCUENTA", "0401")) + table("TCONSULTAREPORTEPARAMETROS", "")), seed);
        // The count is returned as the string "2" in PARAMETRO17.
        assertEquals("2", value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO17"));
    }

    /**
     * March 15: M1 of 12000 for client 0912 (person 100, officer OF1), approved by compliance; M3 of 500 for the same
     * client, not yet reviewed. M2 of 15000 on the 14th at branch 2 for client 0913 (person 200, officer OF2), found
     * unusual by the officer. OF1 stands in for OF2.
     */
    private static final String LAUNDERING = "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, CUSUARIO_OFICIALPERSONA) VALUES (100, " + NOW
            + ", '0912', 'OF1'), (200, " + NOW + ", '0913', 'OF2');"
            + "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CPERSONA) VALUES ('OF1', " + NOW + ", 10), ('OF2', " + NOW + ", 20);"
            + "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, PRIMERNOMBRE, APELLIDOPATERNO, APELLIDOMATERNO) VALUES (10, " + NOW
            + ", 'ANA', 'PAZ', 'RUIZ'), (20, " + NOW + ", 'LUIS', 'MORA', 'VEGA');"
            + "INSERT INTO TMOVIMIENTOORIGEN VALUES ('M1', TIMESTAMP '2026-03-15 09:00:00', 1, '0401', 'USD', 12000, 'CLIENTE UNO', 'CED', '0912', 'CLIENTE UNO'),"
            + " ('M2', TIMESTAMP '2026-03-14 10:00:00', 2, '0401', 'USD', 15000, 'CLIENTE DOS', 'CED', '0913', 'CLIENTE DOS'),"
            + " ('M3', TIMESTAMP '2026-03-15 11:00:00', 1, '0401', 'USD', 500, 'CLIENTE UNO', 'CED', '0912', 'CLIENTE UNO');"
            + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CSUBSISTEMA_ORIGEN, CTRANSACCION_ORIGEN) VALUES"
            + " ('M1', 1, '202603', '0401', '04', '2020'), ('M2', 1, '202603', '0401', '04', '2021'), ('M3', 1, '202603', '0401', '04', '2020');"
            + "INSERT INTO TMOVIMIENTOORIGENCONTROL (NUMEROMENSAJE, CCALIFICACIONMOVIMIENTO, FHASTA, OPERACIONINUSUAL) VALUES ('M1', '1', " + NOW + ", '1'),"
            + " ('M1', '2', " + NOW + ", '1'), ('M2', '1', " + NOW + ", '0');"
            + "INSERT INTO TCOMPANIAUSUARIOSSUBROGADOS VALUES (2, 'OF2', 'OF1', 'USD', 'T', " + NOW + ", 0);"
            + "INSERT INTO TSUCURSALES VALUES (1, 2, " + NOW + ", 'MATRIZ'), (2, 2, " + NOW + ", 'NORTE');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONES VALUES ('04', '2020', '01', 'ES', " + NOW + ", 'DEPOSITO'), ('04', '2021', '01', 'ES', " + NOW + ", 'RETIRO');"
            + "INSERT INTO TTIPOSIDENTIFICACION VALUES ('CED', " + NOW + ", 'CEDULA');"
            + "INSERT INTO TMONEDAS (CMONEDA, DESCRIPCION, FHASTA) VALUES ('USD', 'DOLAR', " + NOW + ");"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO) VALUES ('0401', " + NOW + ", 2, '04', '01', '0001');"
            + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, DESCRIPCION) VALUES ('04', '01', '0001', " + NOW + ", 'CORRIENTE');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONESID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CGRUPOTRANSACCION, CONTROLAEFECTIVO) VALUES"
            + " ('04', '2020', '01', 'DEP', '1'), ('04', '2021', '01', 'RET', '0');"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA) VALUES ('04', '2020', '01', 1, 'CAJA');"
            + "INSERT INTO TGRUPOSTRANSACCION VALUES ('DEP', " + NOW + ", 'DEPOSITOS'), ('RET', " + NOW + ", 'RETIROS');";

    /** Fields of a request with no value. */
    private static String nulls(String... pNames) {
        // Used where a job reads a field that must be present in the request but carries no value.
        StringBuilder fields = new StringBuilder();
        for (String name : pNames) {
            // Each name becomes a self-closing FIELD with null="true"; with no names the result is
            // an empty string.
            fields.append("<FIELD name=\"").append(name).append("\" null=\"true\"/>");
        }
        return fields.toString();
    }

    /**
     * The transaction code chooses the review stage listed; 4061, 4063 and 4064 are used below.
     */
    private static String laundering(String pTransaction, String pFields) {
        // The empty TMOVIMIENTOORIGEN table is where the job puts the listed movements.
        return request("subsystem=\"04\" transaction=\"" + pTransaction + "\" version=\"01\"", pFields + table("TMOVIMIENTOORIGEN", ""));
    }

    /**
     * The movement lists for each stage of the money-laundering review draw on the same seed.
     */
    @Test
    void launderingControlListsTheMovementsOfEachStageOfTheReview() throws Exception {
        // All filters are null except the branch, 1, and F3Monto, 1, added at the call.
        String activa = nulls("F2Dia", "F2Mes", "F2Year", "F2subsistema", "F2Transaccion", "F2Cliente", "F2Monto", "F2Moneda", "F2Funcionario",
                "F2CalOfi", "F3Funcionario", "F3Agencia", "F3Cliente");
        // Stage 4064 lists the movements with a completed review.
        Detail detail = run(GetLaunderingControlActiva.class, laundering("4064", activa + field("F2Agencia", "1") + field("F3Monto", "1")), LAUNDERING);
        // Only M1 comes back: M2 is at branch 2 and M3 has no control rows.
        assertEquals(1, count(detail, "TMOVIMIENTOORIGEN"));
        // The control's FDESDE is expected as the integer 15, not as a date.
        assertEquals(15, value(detail, "TMOVIMIENTOORIGEN", 0, "TMOVIMIENTOORIGENCONTROL+FDESDE"));
        // MONTO is a Double, 12000.0.
        assertEquals(12000.0, value(detail, "TMOVIMIENTOORIGEN", 0, "MONTO"));
        // The name is built from officer OF1's first name and paternal surname in
        // TNATURALINFORMACIONBASICA; client person 100 has no legal name in the seed.
        assertEquals("ANA PAZ", value(detail, "TMOVIMIENTOORIGEN", 0, "TPERSONA+NOMBRELEGAL"));
        // M1's control rows for qualifications 1 and 2 both hold '1', which the answer shows as
        // the text APROBADO.
        assertEquals("APROBADO", value(detail, "TMOVIMIENTOORIGEN", 0, "TMOVIMIENTOORIGENCONTROL+OBSERVACIONES"));
        // The officer lists filter by officer and branch; the amount filter is sent as 0.
        String sectorista = nulls("F2Fecha", "F2subsistema", "F2Transaccion", "F2Cliente", "F2Monto", "F2Funcionario", "F2CalFun", "F2CalOfi",
                "F3Fecha", "F3Agencia", "F3Cliente") + field("F3Monto", "0");
        // Not yet reviewed (4061): M3 of OF1's client; reviewed and approved (4063): M1; OF2 sees none of OF1's clients.
        detail = run(GetLaunderingControlSectorista.class, laundering("4061", sectorista + field("F2usuarios", "OF1") + nulls("F2Agencia")), LAUNDERING);
        // At stage 4061 only M3, which has no control rows, is listed for OF1.
        assertEquals(1, count(detail, "TMOVIMIENTOORIGEN"));
        // M3 is OF1's client's movement still waiting for review.
        assertEquals("M3", value(detail, "TMOVIMIENTOORIGEN", 0, "NUMEROMENSAJE"));
        // Stage 4063 with branch 1 lists reviewed movements.
        detail = run(GetLaunderingControlSectorista.class, laundering("4063", sectorista + field("F2usuarios", "OF1") + field("F2Agencia", "1")), LAUNDERING);
        // M1 is the one reviewed and approved.
        assertEquals("M1", value(detail, "TMOVIMIENTOORIGEN", 0, "NUMEROMENSAJE"));
        // The stored flag '1' comes back as the label NORMAL.
        assertEquals("NORMAL", value(detail, "TMOVIMIENTOORIGEN", 0, "TMOVIMIENTOORIGENCONTROL+OPERACIONINUSUAL"));
        // OF2's client has only M2, whose single control row holds '0', so nothing is listed,
        // although OF1 is OF2's substitute.
        assertEquals(0, count(run(GetLaunderingControlSectorista.class, laundering("4063", sectorista + field("F2usuarios", "OF2") + nulls("F2Agencia")),
                LAUNDERING), "TMOVIMIENTOORIGEN"));
        // The newer list reads the officer's current review, as the older one does.
        detail = run(GetLaunderingControlSectoristanew.class, laundering("4063", sectorista + field("F2usuarios", "OF1") + field("F2Agencia", "1")), LAUNDERING);
        // The newer job gives the same stage 4063 result as the older one.
        assertEquals("M1", value(detail, "TMOVIMIENTOORIGEN", 0, "NUMEROMENSAJE"));
        // It also labels the flag NORMAL.
        assertEquals("NORMAL", value(detail, "TMOVIMIENTOORIGEN", 0, "TMOVIMIENTOORIGENCONTROL+OPERACIONINUSUAL"));
        detail = run(GetLaunderingControlSectoristanew.class, laundering("4061", sectorista + field("F2usuarios", "OF1") + nulls("F2Agencia")), LAUNDERING);
        // At stage 4061 the newer job also lists just M3.
        assertEquals(1, count(detail, "TMOVIMIENTOORIGEN"));
        assertEquals("M3", value(detail, "TMOVIMIENTOORIGEN", 0, "NUMEROMENSAJE"));
    }

    /**
     * The amount filter F2Monto narrows the active list.
     */
    @Test
    void launderingActivityFiltersByTheAmount() throws Exception {
        // F3Monto joins the null fields here, so the amount alone comes from F2Monto.
        String activa = nulls("F2Dia", "F2Mes", "F2Year", "F2subsistema", "F2Transaccion", "F2Cliente", "F2Moneda", "F2Funcionario",
                "F2CalOfi", "F3Funcionario", "F3Agencia", "F3Cliente", "F3Monto");
        // An amount of 12000 equals M1's amount.
        Detail detail = run(GetLaunderingControlActiva.class, laundering("4064", activa + field("F2Agencia", "1") + field("F2Monto", "12000")), LAUNDERING);
        // Only M1 at branch 1 matches.
        assertEquals(1, count(detail, "TMOVIMIENTOORIGEN"));
        // Its amount is 12000.0.
        assertEquals(12000.0, value(detail, "TMOVIMIENTOORIGEN", 0, "MONTO"));
    }

    /**
     * The detail job describes one movement; the manager job lists the controlled transactions of
     * a subsystem.
     */
    @Test
    void launderingDetailAndTransactionsDescribeAMovementAndTheControlledTransactions() throws Exception {
        // The field name mensage is spelled as the job reads it; M2 is the movement at branch 2.
        Detail detail = run(GetLControlSectoristadet.class, laundering("4064", field("mensage", "M2") + table("TMOVIMIENTOS", "")
                + table("TMOVIMIENTOORIGENCONTROL", "")), LAUNDERING);
        // Branch 2's name comes from TSUCURSALES.
        assertEquals("NORTE", value(detail, "TMOVIMIENTOS", 0, "TSUCURSALES+NOMBRE"));
        // The first-name field carries OF2's full name, first name followed by both surnames.
        assertEquals("LUIS MORA VEGA", value(detail, "TMOVIMIENTOS", 0, "TNATURALINFORMACIONBASICA+PRIMERNOMBRE"));
        // The identification type description comes from TTIPOSIDENTIFICACION.
        assertEquals("CEDULA", value(detail, "TMOVIMIENTOS", 0, "TTIPOSIDENTIFICACION+DESCRIPCION"));
        // The seed has no TGRUPOSPRODUCTO rows, so this group field holds the product description
        // from TPRODUCTO.
        assertEquals("CORRIENTE", value(detail, "TMOVIMIENTOS", 0, "TGRUPOSPRODUCTO+DESCRIPCION"));
        // M2's amount is 15000.0.
        assertEquals(15000.0, value(detail, "TMOVIMIENTOORIGEN", 0, "MONTO"));
        // The control table gets M2's control row.
        assertEquals("M2", value(detail, "TMOVIMIENTOORIGENCONTROL", 0, "NUMEROMENSAJE"));
        // F2subsist names the subsystem; the other filters are null.
        String fields = field("F2subsist", "04") + nulls("F2trans", "F2Transaccion", "F2TipoOperaion", "F2Estado") + field("F3Cliente", "1");
        // With F2TipoFondo null, both transactions of subsystem 04, 2020 and 2021, are listed.
        detail = run(MamagerLaunderingControl.class, query(fields + nulls("F2TipoFondo") + table("TSUBSISTEMATRANSACCIONESID", "")), LAUNDERING);
        // One record per transaction definition in TSUBSISTEMATRANSACCIONESID.
        assertEquals(2, count(detail, "TSUBSISTEMATRANSACCIONESID"));
        // Index 0 is 2021, described as RETIRO.
        assertEquals("RETIRO", value(detail, "TSUBSISTEMATRANSACCIONESID", 0, "TSUBSISTEMATRANSACCIONES+DESCRIPCION"));
        // 2020 has CONTROLAEFECTIVO '1', which comes back as EFECTIVO in the SIGLAS field.
        assertEquals("EFECTIVO", value(detail, "TSUBSISTEMATRANSACCIONESID", 1, "TSUBSISTEMATRANSACCIONES+SIGLAS"));
        // The group description comes from TGRUPOSTRANSACCION for group DEP.
        assertEquals("DEPOSITOS", value(detail, "TSUBSISTEMATRANSACCIONESID", 1, "TGRUPOSTRANSACCION+DESCRIPCION"));
        // F2TipoFondo NO keeps only transactions that do not control cash.
        detail = run(MamagerLaunderingControl.class, query(fields + field("F2TipoFondo", "NO") + table("TSUBSISTEMATRANSACCIONESID", "")), LAUNDERING);
        // Only 2021 has CONTROLAEFECTIVO '0'.
        assertEquals(1, count(detail, "TSUBSISTEMATRANSACCIONESID"));
        assertEquals("2021", value(detail, "TSUBSISTEMATRANSACCIONESID", 0, "CTRANSACCION"));
    }

    /** Person 100 (0912) owns 0401 (savings, with a passbook), 0402 (insurance group SG) and 0403 (closed); 0901 is the payable of 0401's group 91. */
    private static final String CLIENT = "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (100, " + NOW + ", '0912');"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, NOMBRECUENTA, CESTATUSCUENTA,"
            + " CSUCURSAL, CSUCURSAL_APERTURA) VALUES ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', 'ANA', '002', 1, 1),"
            + " ('0402', " + NOW + ", 2, '04', 'SG', '0009', 'USD', 'ANA', '002', 1, 1), ('0403', " + NOW + ", 2, '04', '01', '0001', 'USD', 'ANA', '003', 1, 1),"
            + " ('0901', " + NOW + ", 2, '04', '91', '0091', 'USD', 'POR PAGAR', '002', 3, 3), ('0902', " + NOW + ", 2, '04', '91', '0091', 'EUR', 'CERRADA', '004', 3, 3);"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO, TITULARIDAD) VALUES (100, '0401', " + NOW + ", 2, 'PRI', 'T'), (100, '0402', " + NOW + ", 2, 'PRI', 'T'),"
            + " (100, '0403', " + NOW + ", 2, 'PRI', 'T'), (100, '0901', " + NOW + ", 2, 'PRI', 'T'), (100, '0902', " + NOW + ", 2, 'PRI', 'T');"
            + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2), ('0402', " + NOW + ", 2), ('0403', " + NOW + ", 2);"
            + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, DESCRIPCION) VALUES ('04', '01', '0001', " + NOW + ", 'AHORRO'),"
            + " ('04', 'SG', '0009', " + NOW + ", 'SEGURO'), ('04', '91', '0091', " + NOW + ", 'CUENTA POR PAGAR');"
            + "INSERT INTO TGIROSTRANSFERENCIAS (SGIROTRANSFERENCIA, FHASTA, CCUENTA_CREDITO, CPERSONA_COMPANIA) VALUES (1, " + NOW + ", '0401', 2),"
            + " (2, " + NOW + ", '0402', 2), (3, " + NOW + ", '0403', 2);"
            + "INSERT INTO TCUENTALIBRETAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, CESTATUSLIBRETA) VALUES ('0401', " + NOW + ", 2, 'ACT');"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'GRUPOCUENTAPORPAGAR', " + NOW + ", '91');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA) VALUES ('0901', 2, 'DEPVEF', 'PAS', 0, 0, 3, 3, 'USD', " + NOW + ", 250), ('0902', 2, 'DEPVEF', 'PAS', 0, 0, 3, 3, 'EUR', " + NOW + ", 9);";

    /**
     * Of person 100's five accounts, the transfer list is expected to keep only the open savings
     * account, and the payable list only the open payable.
     */
    @Test
    void accountListsOfAClientLeaveOutOtherGroupsAndClosedAccounts() throws Exception {
        // The criteria exclude account 0000, accept any description, require relation PRI, person
        // 100 with identification 0912 and status 002, and send CESTATUSCUENTA1 empty.
        String criteria = "<CRITERION name=\"CCUENTA\" condition=\"NOT IN\">0000</CRITERION>" + criterion("DESCRIPCION", "%")
                + criterion("CRELACIONPRODUCTO", "PRI") + criterion("CPERSONA", "100") + criterion("IDENTIFICACION", "0912")
                + criterion("CESTATUSCUENTA", "002") + criterion("CESTATUSCUENTA1", "");
        // The table alias tcuentaspersona2 is written by hand because `table` sets the alias to
        // the name.
        Detail detail = run(ClientAccountTransfersLovJEP.class, query("<TABLE name=\"TCUENTASPERSONA\" alias=\"tcuentaspersona2\">" + criteria + "</TABLE>"), CLIENT);
        // Only 0401 remains: 0402 is group SG, 0403 has status 003, and 0901 and 0902 are group
        // 91, the payable group named in the company parameter.
        assertEquals(1, count(detail, "TCUENTASPERSONA"));
        // The description comes from TPRODUCTO.
        assertEquals("AHORRO", value(detail, "TCUENTASPERSONA", 0, "DESCRIPCION"));
        // Without CESTATUSCUENTA, CESTATUSCUENTA1's condition takes its value: other than the closed 003.
        detail = run(ClientAccountTransfersLovJEP.class, query("<TABLE name=\"TCUENTASPERSONA\" alias=\"tcuentaspersona2\">" + criteria.replace(criterion("CESTATUSCUENTA", "002")
                + criterion("CESTATUSCUENTA1", ""), "<CRITERION name=\"CESTATUSCUENTA\" null=\"true\"/><CRITERION name=\"CESTATUSCUENTA1\" condition=\"&lt;&gt;\">003</CRITERION>")
                + "</TABLE>"), CLIENT);
        // With a null status and the condition <> 003, 0401 is still the only account left.
        assertEquals(1, count(detail, "TCUENTASPERSONA"));
        // The answer is 0401 itself.
        assertEquals("0401", value(detail, "TCUENTASPERSONA", 0, "CCUENTA"));
        // CESTATUSLIBRETA ACT adds a passbook condition.
        detail = run(ClientAccountTransfersLovJEP.class, query("<TABLE name=\"TCUENTASPERSONA\" alias=\"tcuentaspersona2\">" + criteria
                + criterion("CESTATUSLIBRETA", "ACT") + "</TABLE>"), CLIENT);
        // 0401 has the active passbook.
        assertEquals("0401", value(detail, "TCUENTASPERSONA", 0, "CCUENTA"));
        // Payables are looked up by person and balance category DEPVEF.
        String payables = criterion("CPERSONA", "100") + criterion("CATEGORIASALDO", "DEPVEF");
        // The alias CUENTASPORPAGAR is written by hand; the account criterion is sent as null.
        detail = run(AccountsPayableLov.class, query("<TABLE name=\"TCUENTA\" alias=\"CUENTASPORPAGAR\">" + payables
                + "<CRITERION name=\"CCUENTA\" null=\"true\"/></TABLE>"), CLIENT);
        // Only 0901: the other group-91 account, 0902, has status 004.
        assertEquals(1, count(detail, "TCUENTA"));
        // SUCURSAL is the string "3", 0901's branch.
        assertEquals("3", value(detail, "TCUENTA", 0, "SUCURSAL"));
        // The available balance is 0901's DEPVEF balance of 250.
        assertEquals(decimal("250"), decimal(value(detail, "TCUENTA", 0, "SALDODISPONIBLE")));
        // Adding the pattern 09% and currency EUR targets 0902, the EUR account.
        detail = run(AccountsPayableLov.class, query("<TABLE name=\"TCUENTA\" alias=\"CUENTASPORPAGAR\">" + payables + criterion("CCUENTA", "09%")
                + criterion("CMONEDA", "EUR") + "</TABLE>"), CLIENT);
        // Nothing matches, since 0902 is the status-004 account.
        assertEquals(0, count(detail, "TCUENTA"));
    }

    /**
     * Concepts are found through the paired debit and credit items of transaction 6041, matched
     * against the requested product.
     */
    @Test
    void conceptItemsListTheConceptsOfTheNotesCreditedToTheProductsCategory() throws Exception {
        // C01 pairs debit item 1 (CAJA) with credit item 2 (CAVI); C02 pairs debit item 3 (CAJA)
        // with credit item 4 (DEPVEF).
        String seed = "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, CATEGORIA, CCONCEPTO,"
                + " DEBITOCREDITO) VALUES ('04', '6041', '01', 1, 2, 'CAJA', 'C01', 'D'), ('04', '6041', '01', 2, 1, 'CAVI', 'C01', 'C'),"
                + " ('04', '6041', '01', 3, 4, 'CAJA', 'C02', 'D'), ('04', '6041', '01', 4, 3, 'DEPVEF', 'C02', 'C');"
                + "INSERT INTO TCONCEPTOS VALUES ('ES', 'C01', " + NOW + ", 'COMISION'), ('ES', 'C02', " + NOW + ", 'OTRO');";
        // CCONCEPTO C% would match both concepts; the product decides which one is kept.
        String criteria = criterion("CSUBSISTEMA", "04") + criterion("CTRANSACCION", "6041") + criterion("VERSIONTRANSACCION", "01")
                + criterion("CGRUPOPRODUCTO", "04") + criterion("CCONCEPTO", "C%");
        // Product 406 is sent with group 04.
        Detail detail = run(ConceptItemsLov.class, query("<TABLE name=\"TCONCEPTOS\" alias=\"tconceptosRubros\">" + criteria
                + criterion("CPRODUCTO", "406") + "</TABLE>"), seed);
        // One concept for 406.
        assertEquals(1, count(detail, "TCONCEPTOS"));
        // The description comes from TCONCEPTOS in language ES.
        assertEquals("COMISION", value(detail, "TCONCEPTOS", 0, "DESCRIPCION"));
        // RUBRO comes back as "1", the debit half of the C01 pair.
        assertEquals("1", value(detail, "TCONCEPTOS", 0, "RUBRO"));
        // Product 408 finds no concept.
        assertEquals(0, count(run(ConceptItemsLov.class, query("<TABLE name=\"TCONCEPTOS\" alias=\"tconceptosRubros\">" + criteria
                + criterion("CPRODUCTO", "408") + "</TABLE>"), seed), "TCONCEPTOS"));
        // A product without a category finds no notes.
        assertEquals(0, count(run(ConceptItemsLov.class, query("<TABLE name=\"TCONCEPTOS\" alias=\"tconceptosRubros\">" + criteria
                + criterion("CPRODUCTO", "401") + "</TABLE>"), seed), "TCONCEPTOS"));
    }

    /**
     * Transaction 6040 with the same pair data answers like 6041.
     */
    @Test
    void conceptItemsOfAnotherTransactionUseTheBaseStatement() throws Exception {
        // Only the C01 pair is seeded, so a single concept is possible.
        String seed = "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, CATEGORIA, CCONCEPTO,"
                + " DEBITOCREDITO) VALUES ('04', '6040', '01', 1, 2, 'CAJA', 'C01', 'D'), ('04', '6040', '01', 2, 1, 'CAVI', 'C01', 'C');"
                + "INSERT INTO TCONCEPTOS VALUES ('ES', 'C01', " + NOW + ", 'COMISION');";
        // The criteria match the 6041 test apart from the transaction code.
        Detail detail = run(ConceptItemsLov.class, query("<TABLE name=\"TCONCEPTOS\" alias=\"tconceptosRubros\">" + criterion("CSUBSISTEMA", "04")
                + criterion("CTRANSACCION", "6040") + criterion("VERSIONTRANSACCION", "01") + criterion("CGRUPOPRODUCTO", "04")
                + criterion("CPRODUCTO", "406") + criterion("CCONCEPTO", "C%") + "</TABLE>"), seed);
        // One concept, as for 6041.
        assertEquals(1, count(detail, "TCONCEPTOS"));
        // Its description is COMISION.
        assertEquals("COMISION", value(detail, "TCONCEPTOS", 0, "DESCRIPCION"));
    }

    /**
     * A checking account is averaged from its cuts and a savings account from its monthly
     * averages.
     */
    @Test
    void accountAveragesTakeTheCutsOfACheckingAccountAndTheMonthsOfASavingsAccount() throws Exception {
        // 0401's product has checks ('1'), so it reads TCUENTASALDOSPROMEDIOCORTE; 0402's has none
        // ('0'), so it reads TCUENTASALDOSPROMEDIO. The August cut and the 202507 month lie
        // outside any window, so neither average uses them.
        String seed = "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 0, " + NOW + ", DATE '2026-03-15');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO) VALUES ('0401', " + NOW
                + ", 2, '04', '01', '0001'), ('0402', " + NOW + ", 2, '04', '02', '0002');"
                + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES) VALUES"
                + " (2, '04', '01', '0001', " + NOW + ", '1'), (2, '04', '02', '0002', " + NOW + ", '0');"
                + "INSERT INTO TCUENTASALDOSPROMEDIOCORTE (CCUENTA, FCALCULOHASTA, CPERSONA_COMPANIA, FCALCULODESDE, PROMEDIOEFECTIVO) VALUES"
                + " ('0401', DATE '2026-03-31', 2, DATE '2026-03-01', 30), ('0401', DATE '2026-02-28', 2, DATE '2026-02-01', 20),"
                + " ('0401', DATE '2026-01-31', 2, DATE '2026-01-01', 10), ('0401', DATE '2025-12-31', 2, DATE '2025-12-01', 40), ('0401', DATE '2025-08-31', 2, DATE '2025-08-01', 99);"
                + "INSERT INTO TCUENTASALDOSPROMEDIO (CCUENTA, FPROMEDIO, CPERSONA_COMPANIA, PROMEDIOMENSUAL) VALUES ('0402', '202603', 2, 300),"
                + " ('0402', '202602', 2, 200), ('0402', '202601', 2, 100), ('0402', '202507', 2, 999);";
        // 0402 has two months before the current one, too few for a quarter.
        for (String[] account : new String[][] {{"0401", "30", "20", "23.33"}, {"0402", "300", "200", "0"}}) {
            // Each run asks for one account and fills a single empty SALDOS record.
            Detail detail = run(ObtainAccountAverages.class, request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-03-15\"",
                    table("TCUENTA", criterion("CCUENTA", account[0])) + "<TABLE name=\"SALDOS\" alias=\"E-SALDOS\"><RECORD/></TABLE>"), seed);
            // PACTUAL is the current month's average: 30 for 0401 and 300 for 0402.
            assertEquals(account[1], decimal(value(detail, "SALDOS", 0, "PACTUAL")).toPlainString());
            // PMENSUAL is the previous month: 20 and 200.
            assertEquals(account[2], decimal(value(detail, "SALDOS", 0, "PMENSUAL")).toPlainString());
            // For 0401 the quarter averages February, January and December: (20 + 10 + 40) / 3 =
            // 23.33, as a string with two decimals; 0402 gets "0".
            assertEquals(account[3], value(detail, "SALDOS", 0, "PTRIMESTRAL"));
            // Neither account has six months before the current one, so the half-year average is
            // "0" for both.
            assertEquals("0", value(detail, "SALDOS", 0, "PSEMESTRAL"));
        }
    }

    /**
     * Covers single-account, maintenance, multi-account and consolidated-client balance jobs on
     * the BALANCES seed.
     */
    @Test
    void accountBalanceQueriesAnswerEachBalanceOfTheAccount() throws Exception {
        // The SALDOS table is empty and self-closing; the job adds the balance record.
        Detail detail = run(ObtainAccountBalances.class, query(table("TCUENTA", criterion("CCUENTA", "0401"))
                + "<TABLE name=\"SALDOS\" alias=\"E-SALDOS\"/>"), BALANCES);
        // The book balance is 70 cash plus 30 local checks, 100.
        assertEquals(decimal("100"), decimal(value(detail, "SALDOS", 0, "SCONTABLE")));
        // Only the 70 cash is available.
        assertEquals(decimal("70"), decimal(value(detail, "SALDOS", 0, "SDISPONIBLE")));
        // The 30 in local checks counts as retained.
        assertEquals(decimal("30"), decimal(value(detail, "SALDOS", 0, "SRETENCIONES")));
        // SPLANILLA is 12, the only non-null SALDOPLANILLA.
        assertEquals(decimal("12"), decimal(value(detail, "SALDOS", 0, "SPLANILLA")));
        // SCANCELLED is the string "0".
        assertEquals("0", value(detail, "SALDOS", 0, "SCANCELLED"));
        // The maintenance takes the account of the first financial item.
        detail = run(ObtainAccountBalancesMaintenance.class, query(table("FINANCIERO", record(field("CUENTA", "0402")))
                + table("TCUENTA", criterion("CCUENTA", "") + record(field("CCUENTA", ""))) + "<TABLE name=\"SALDOS\" alias=\"E-SALDOS\"/>"), BALANCES);
        // The account comes from the FINANCIERO record, 0402, since TCUENTA's criterion and record
        // are blank, so its cash, 5, is returned.
        assertEquals(decimal("5"), decimal(value(detail, "SALDOS", 0, "SEFECTIVO")));
        // An unknown account (0499) gets no balances.
        detail = run(ObtainAccountsBalances.class, query(table("TCUENTA", record(field("CCUENTA", "0401"), field("CPERSONA_COMPANIA", "2"))
                + record(field("CCUENTA", "0499"), field("CPERSONA_COMPANIA", "2"))
                + record(field("CCUENTA", "0402"), field("CPERSONA_COMPANIA", "2"))) + "<TABLE name=\"SALDOS\" alias=\"E-SALDOS\"/>"), BALANCES);
        // 0499 has no rows, so only two balance records come back.
        assertEquals(2, count(detail, "SALDOS"));
        // Index 1 is 0402: the unknown account is skipped and the order of the known ones is kept.
        assertEquals(decimal("5"), decimal(value(detail, "SALDOS", 1, "SCONTABLE")));
        // The consolidated view of person 100 goes into table V, aliased E-VISTA.
        detail = run(ConsolidatedInformationClient.class, query(field("CPERSONA", "100") + "<TABLE name=\"V\" alias=\"E-VISTA\"/>"), BALANCES);
        // The two accounts linked in TCUENTASPERSONA; the closed 0403 has no link.
        assertEquals(2, count(detail, "V"));
        // CPRODUCTO holds the product description, not its code.
        assertEquals("CORRIENTE", value(detail, "V", 0, "CPRODUCTO"));
        assertEquals("PRI", value(detail, "V", 0, "CRELACION"));
        // CSALDOEFECTIVIZAR is 0401's 30 in local checks.
        assertEquals(decimal("30"), decimal(value(detail, "V", 0, "CSALDOEFECTIVIZAR")));
        // The status description comes from TESTATUSCUENTA for code 002.
        assertEquals("ACTIVA", value(detail, "V", 1, "CESTATUSCUENTA"));
        // The person's identification is copied into each record.
        assertEquals("0912", value(detail, "V", 1, "CIDENTIFICACION"));
        // Without CPERSONA the job refuses with HB006.
        assertEquals("HB006", refusal(ConsolidatedInformationClient.class, query("<TABLE name=\"V\" alias=\"E-VISTA\"/>"), BALANCES));
    }

    /**
     * Lists the information levels the product requires and each level's latest review, then fills
     * a missing conformity.
     */
    @Test
    void personVerificationListsTheProductsInformationLevelsAndTheirLastReview() throws Exception {
        // Product 0001 requires levels N1 and N2 for natural persons; N1 has a review from March
        // marked '1' and an older one from January marked '0', and N2 has none.
        String seed = "INSERT INTO TREQUERIDONIVELINFORMACION VALUES ('04', '01', '0001', 'NAT', 'N1', " + NOW + "), ('04', '01', '0001', 'NAT', 'N2', " + NOW + ");"
                + "INSERT INTO TNIVELESINFORMACION VALUES ('N1', 'NAT', " + NOW + ", 'DOMICILIO'), ('N2', 'NAT', " + NOW + ", 'INGRESOS');"
                + "INSERT INTO TNIVELESINFORMACIONTRANSACCION VALUES ('N1', 'NAT', '04', '1001', '01'), ('N2', 'NAT', '04', '1002', '01');"
                + "INSERT INTO TPERSONAVERIFICACIONDATOS VALUES (100, '0401', 'NAT', 'N1', 'VISITADO', '1', TIMESTAMP '2026-03-01 10:00:00', 'OF1', 1),"
                + " (100, '0401', 'NAT', 'N1', 'ANTES', '0', TIMESTAMP '2026-01-01 10:00:00', 'OF1', 0);";
        // Product and person criteria are on separate tables of one request.
        String request = query(table("TCUENTA", criterion("CSUBSISTEMA", "04") + criterion("CGRUPOPRODUCTO", "01") + criterion("CPRODUCTO", "0001"))
                + table("TPERSONAVERIFICACIONDATOS", criterion("CPERSONA", "100") + criterion("CCUENTA", "0401") + criterion("CTIPOPERSONA", "NAT")));
        Detail detail = run(AccountPersonVerify.class, request, seed);
        // One record per required level.
        assertEquals(2, count(detail, "TPERSONAVERIFICACIONDATOS"));
        // N1 shows the March review, not the January one.
        assertEquals("VISITADO", value(detail, "TPERSONAVERIFICACIONDATOS", 0, "OBSERVACIONES"));
        // N2 carries its transaction 1002 from TNIVELESINFORMACIONTRANSACCION.
        assertEquals("1002", value(detail, "TPERSONAVERIFICACIONDATOS", 1, "CTRANSACCION"));
        // N2 was never reviewed, so CONFORME is null.
        assertNull(value(detail, "TPERSONAVERIFICACIONDATOS", 1, "CONFORME"));
        // No seed: the job works on the request's two records alone.
        detail = run(CompletePersonDataVerification.class, query(table("TPERSONAVERIFICACIONDATOS", criterion("CPERSONA", "100")
                + criterion("CCUENTA", "0401") + criterion("CTIPOPERSONA", "NAT") + record(field("CONFORME", "1"))
                + record("<FIELD name=\"CONFORME\" null=\"true\"/>"))));
        // A conformity already set stays "1".
        assertEquals("1", value(detail, "TPERSONAVERIFICACIONDATOS", 0, "CONFORME"));
        // A null conformity becomes "0".
        assertEquals("0", value(detail, "TPERSONAVERIFICACIONDATOS", 1, "CONFORME"));
    }

    /** 0401 held 40 from February 1 to March 5 and holds 70 since March 6. */
    private static final String HISTORY = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2);"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA, FDESDE, FCONTABLEDESDE, FCONTABLEHASTA, PRINCIPAL) VALUES ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD',"
            + " TIMESTAMP '2026-03-05 23:59:59', 40, TIMESTAMP '2026-02-01 00:00:00', DATE '2026-02-01', DATE '2026-03-06', '1'),"
            + " ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 70, TIMESTAMP '2026-03-06 00:00:00', DATE '2026-03-06', NULL, '1');";

    /**
     * The account balance is read from the day before FECHADESDE; a debit of 10 followed by a
     * credit of 25 lets each job's running total be traced.
     */
    private static String statement(String pProcessType) {
        // A format for BigDecimal-typed fields, so the amounts arrive as numbers and not text.
        String amount = "<FIELD name=\"%s\" type=\"java.math.BigDecimal\">%s</FIELD>";
        // A null process type leaves the attribute out; "Join" asks the jobs to answer in the
        // account's record.
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\"" + (pProcessType == null ? "" : " processtype=\"" + pProcessType + "\""),
                field("FECHADESDE", "2026-03-01") + table("VTRANSACCIONESVISTAFECHA", record(String.format(amount, "VALORDEBITOCUENTA", "10"),
                String.format(amount, "VALORCREDITOCUENTA", "0")) + record(String.format(amount, "VALORCREDITOCUENTA", "25")))
                + table("TCUENTA", criterion("CCUENTA", "0401") + record(field("TCONSULTAREPORTEPARAMETROS+PARAMETRO1", "")))
                + table("TCONSULTAREPORTEPARAMETROS", criterion("PARAMETRO1", "") + criterion("PARAMETRO2", "") + criterion("PARAMETRO3", "")));
    }

    /**
     * Reads a criterion value of the report parameters table, where some jobs put their answer
     * instead of in a record.
     */
    private static Object parameter(Detail pDetail, String pName) {
        return pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS").findCriterionByName(pName).getValue();
    }

    /**
     * The opening balance is the one valid on the day before the statement start, and each row's
     * total builds on the one before.
     */
    @Test
    void balanceToDateStartsTheStatementAtTheBalanceOfTheDayBeforeAndRunsItsTotal() throws Exception {
        // No process type is given, so the default answer placement is used.
        Detail detail = run(ObtainBalanceToDate.class, statement(null), HISTORY);
        // On the day before March 1 the February version, 40, was valid; it goes into the account
        // record.
        assertEquals(decimal("40"), decimal(value(detail, "TCUENTA", 0, "TCONSULTAREPORTEPARAMETROS+PARAMETRO1")));
        // 40 minus the debit of 10 plus the credit of 0 gives 30.
        assertEquals(decimal("30"), decimal(value(detail, "VTRANSACCIONESVISTAFECHA", 0, "SUMACOMPONENTES")));
        // 30 plus the credit of 25 gives 55.
        assertEquals(decimal("55"), decimal(value(detail, "VTRANSACCIONESVISTAFECHA", 1, "SUMACOMPONENTES")));
        // The others answer in the criteria of the report's parameters.
        detail = run(ObtainBalanceToDatefit3.class, statement(null), HISTORY);
        // The opening balance of 40 is placed in the PARAMETRO2 criterion.
        assertEquals(decimal("40"), decimal(parameter(detail, "PARAMETRO2")));
        // PARAMETRO3 is expected as the integer 1.
        assertEquals(1, parameter(detail, "PARAMETRO3"));
        // The running total matches the first job's: 55.
        assertEquals(decimal("55"), decimal(value(detail, "VTRANSACCIONESVISTAFECHA", 1, "SUMACOMPONENTES")));
        // A joined report takes them in the account's record.
        detail = run(ObtainBalanceToDatefit3.class, statement("Join"), HISTORY);
        // With Join, PARAMETRO2 moves into the account's record.
        assertEquals(decimal("40"), decimal(value(detail, "TCUENTA", 0, "TCONSULTAREPORTEPARAMETROS+PARAMETRO2")));
        detail = run(ObtainBalanceToDatefit3NoBranch.class, statement(null), HISTORY);
        // This job puts the opening balance in PARAMETRO1 instead.
        assertEquals(decimal("40"), decimal(parameter(detail, "PARAMETRO1")));
        // Its first running total is also 30.
        assertEquals(decimal("30"), decimal(value(detail, "VTRANSACCIONESVISTAFECHA", 0, "SUMACOMPONENTES")));
        detail = run(ObtainBalanceToDatefit3NoBranch.class, statement("Join"), HISTORY);
        // With Join, it fills both PARAMETRO1 and PARAMETRO2 with 40.
        assertEquals(decimal("40"), decimal(value(detail, "TCUENTA", 0, "TCONSULTAREPORTEPARAMETROS+PARAMETRO1")));
        assertEquals(decimal("40"), decimal(value(detail, "TCUENTA", 0, "TCONSULTAREPORTEPARAMETROS+PARAMETRO2")));
        // A nostro account runs the other way: debits add.
        detail = run(ObtainBalanceToDateNostro.class, statement(null), HISTORY);
        // The opening balance is the same 40.
        assertEquals(decimal("40"), decimal(parameter(detail, "PARAMETRO1")));
        // Debits add and credits subtract: 40 + 10 = 50, then 50 - 25 = 25.
        assertEquals(decimal("25"), decimal(value(detail, "VTRANSACCIONESVISTAFECHA", 1, "SUMACOMPONENTES")));
    }

    /**
     * Clearing batch 7 of March 15 holds checks 11 (100, processed, observed) and 12 (50, pending, authorized today) of
     * bank 01 for 0401; batch 8 a rejected receipt 13 (30) of bank 02, with its posting's error.
     */
    private static final String BATCHES = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CMONEDA, CSUCURSAL, COFICINA,"
            + " CUSUARIO_OFICIALCUENTA) VALUES ('0401', " + NOW + ", 2, '04', '01', 'USD', 1, 1, 'OF1');"
            + "INSERT INTO TGRUPOSPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA, SIGLAS) VALUES ('04', '01', " + NOW + ", 'CTE');"
            + "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, CTIPOCHEQUERA, PRIMERCHEQUE, ULTIMOCHEQUE, CESTATUSCHEQUERA)"
            + " VALUES ('0401', " + NOW + ", 2, 1, 'DIF', 10, 11, 'ENT');"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (500, " + NOW + ", 'BANCO UNO');"
            + "INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, CTIPOINSTITUCION, CODIGOINSTITUCION) VALUES (500, " + NOW + ", 'BAN', '01');"
            + "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA, NUMEROCHEQUE, FDESDE, CCUENTA,"
            + " VALORCHEQUE, TIPODOCUMENTO, ESTADOPROCESO, CESTATUSCHEQUE, CMOTIVOESTATUSCHEQUE, CTIPOCUENTACAMARA, FECHALOTE_CAMARA, NUMEROLOTE_CAMARA,"
            + " INDICADORDEPOSITO, CSUCURSAL, COFICINA, NUMEROMENSAJE, CODIGOINSTITUCION) VALUES"
            + " (DATE '2026-03-15', 7, '01-123', 'G1', " + NOW + ", 11, TIMESTAMP '2026-03-15 09:00:00', '0401', 100, 'C', 'PRO', 'OBS', NULL, 90,"
            + " DATE '2026-03-15', 1, '1', 1, 1, 'M1', '1'),"
            + " (DATE '2026-03-15', 7, '01-124', 'G2', " + NOW + ", 12, CURRENT_TIMESTAMP, '0401', 50, 'C', 'PEN', 'AUT', NULL, 90,"
            + " DATE '2026-03-15', 1, '0', 1, 1, 'M2', '1'),"
            + " (DATE '2026-03-15', 8, '02-200', 'G3', " + NOW + ", 13, TIMESTAMP '2026-03-15 10:00:00', '0401', 30, 'B', 'REC', 'REC', NULL, 90,"
            + " DATE '2026-03-15', 2, '0', 1, 1, 'M3', '3');"
            + "INSERT INTO TLOTETRANSACCIONENCABEZADOS (FECHALOTE, NUMEROLOTE, STRANSACCION, NUMERODOCUMENTO, CRESULTADOREVERSO, DESCRIPCIONADICIONAL,"
            + " CESTATUSCHEQUE, CMOTIVOESTATUSCHEQUE, TEXTOERROR) VALUES (DATE '2026-03-15', 8, 1, 13, 'G3', '02-200', 'REC', 9, '*>FIRMA*');"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'NOMBRELOTEINNFA', " + NOW
            + ", 'INNFA'), (2, 'NOMBRELOTEJBG', " + NOW + ", 'JBG'), (2, 'NOMBRELOTESOLCA', " + NOW + ", 'SOLCA'), (2, 'NOMBRELOTEPROTESTO', " + NOW + ", 'PROT');"
            + "INSERT INTO TLOTETRANSACCIONPROCESOS (NUMEROLOTE, CTIPOLOTE, FPROCESO) VALUES (1, 'INNFA', NULL), (2, 'INNFA', NULL), (3, 'JBG', NULL), (4, 'PROT', NULL);"
            + "INSERT INTO TLOTETRANSACCIONRUBROS (FECHALOTE, NUMEROLOTE, STRANSACCION, SECUENCIALOTE, VALOR) VALUES (DATE '2026-03-15', 2, 1, 1, 10),"
            + " (DATE '2026-03-15', 2, 1, 2, 15), (DATE '2026-03-15', 1, 1, 1, 99), (DATE '2026-03-15', 3, 1, 1, 7), (DATE '2026-03-15', 4, 1, 1, 3);";

    /**
     * Finds the first record whose pField equals pValue, then checks each name and expected-string
     * pair against it, returning the detail so calls can chain.
     */
    private static Detail findRecord(Detail pDetail, String pTable, String pField, Object pValue, String... pExpected) {
        for (com.torravio.dto.management.Record record : pDetail.findTableByName(pTable).getRecords()) {
            // equals is type-sensitive, so callers pass 11 as an Integer or 5 as a BigDecimal to
            // match the job's type; records without the field are skipped.
            if (record.findFieldByName(pField) != null && pValue.equals(record.findFieldByName(pField).getValue())) {
                // Pairs are read two at a time, so an odd count ends with an index error.
                for (int i = 0; i < pExpected.length; i += 2) {
                    // String.valueOf lets numeric fields be compared as text, as in "1" or "123".
                    assertEquals(pExpected[i + 1], String.valueOf(record.findFieldByName(pExpected[i]).getValue()));
                }
                return pDetail;
            }
        }
        // No matching record fails the test with the table, field and value in the message.
        throw new AssertionError("no record of " + pTable + " with " + pField + " " + pValue);
    }

    /**
     * Three batch jobs read the same received checks: a qualification query, a maintenance load
     * and a clearing-house batch.
     */
    @Test
    void clearingBatchQueriesListTheChecksOfTheBatchAndTheirResult() throws Exception {
        // Currency, bank, check number and both flags are sent as null fields.
        String fields = field("FECHA", "2026-03-15") + nulls("CMONEDA", "CBANCO", "NUMCHEQUE", "Flag", "FlagEnvioArchivo");
        // The qualification query lists the batch checks of the day.
        Detail detail = run(CheckQualificationQueryBatch.class, query(fields + table("TLOTECHEQUESRECIBIDOS", "")), BATCHES);
        // Checks 11 (G1) and 13 (G3) are listed; check 12 (G2), still pending, is not.
        assertEquals(2, count(detail, "TLOTECHEQUESRECIBIDOS"));
        // State PRO comes back as PROCESADO; FECHALOTE_CAMARA carries the group's acronym CTE;
        // CSUCURSAL the part of route 01-123 after the dash; DIFERIDO "1", since check 11 falls
        // within the checkbook range 10-11 of type DIF.
        findRecord(detail, "TLOTECHEQUESRECIBIDOS", "CUENTAGIRADA", "G1", "ESTADOPROCESO", "PROCESADO", "FECHALOTE_CAMARA", "CTE", "CSUCURSAL", "123", "DIFERIDO", "1");
        // G3 is RECHAZADO; NUMEROMENSAJE carries batch 8's error text without its marks, and
        // CODIGOINSTITUCION the header's reason code 9.
        findRecord(detail, "TLOTECHEQUESRECIBIDOS", "CUENTAGIRADA", "G3", "ESTADOPROCESO", "RECHAZADO", "NUMEROMENSAJE", "FIRMA", "CODIGOINSTITUCION", "9");
        // Flag is expected as Integer 1.
        assertEquals(1, detail.findFieldByName("Flag").getValue());
        assertEquals(1, detail.findFieldByName("FlagEnvioArchivo").getValue());
        // FLAGMODIFICAR 1 loads batch 7 of the 15th for USD with the bank left blank.
        String maintenance = field("FLAGMODIFICAR", "1") + field("FECHA", "2026-03-15") + field("CMONEDA", "USD") + field("CBANCO", "") + field("LOTE", "7");
        detail = run(LoadMaintenanceCCEE.class, query(maintenance + table("TLOTECHEQUESRECIBIDOS", "")), BATCHES);
        // Both checks of batch 7.
        assertEquals(2, count(detail, "TLOTECHEQUESRECIBIDOS"));
        // Check 11 is found by its Integer number; here its state stays the raw code PRO.
        findRecord(detail, "TLOTECHEQUESRECIBIDOS", "NUMEROCHEQUE", 11, "DIFERIDO", "1", "SUJETOAENCAJE", "0", "ESTADOPROCESO", "PRO");
        // VERSIONCONTROL is Integer 1.
        assertEquals(1, detail.findFieldByName("VERSIONCONTROL").getValue());
        // The clearing-house batch for branch 1 groups the USD checks of the day.
        detail = run(LoteCEEEObtainer.class, query(table("TSUCURSALES", criterion("CSUCURSAL", "1")) + field("FECHA", "2026-03-15") + field("MONEDA", "USD")
                + table("TCUENTACHEQUESLOCALES", "")), BATCHES);
        // One grouped record.
        assertEquals(1, count(detail, "TCUENTACHEQUESLOCALES"));
        // Bank 01 is matched to its legal name through the institution code in
        // TJURIDICOINFORMACIONBASICA; SECUENCIALOTE_CAMARA is expected as "2" and
        // CODIGOINSTITUCION as "0".
        findRecord(detail, "TCUENTACHEQUESLOCALES", "RUTATRANSITO", "01", "CONFIRMADO", "BANCO UNO", "SECUENCIALOTE_CAMARA", "2", "CODIGOINSTITUCION", "0");
        // Checks 11 and 12 of bank 01 add up to 100 + 50 = 150.
        assertEquals(decimal("150"), decimal(value(detail, "TCUENTACHEQUESLOCALES", 0, "VALORCHEQUE")));
    }

    @Test
    void pendingAuthorizationsCountEachOfficersChecksToAuthorize() throws Exception {
        // Pending authorizations are grouped per account officer.
        Detail detail = run(GetCheckPendingAuthorizationDetail.class, query(table("TLOTECHEQUERECIBIDOS", "")), BATCHES);
        // Only OF1 has a pending check.
        assertEquals(1, count(detail, "TLOTECHEQUERECIBIDOS"));
        assertEquals("OF1", value(detail, "TLOTECHEQUERECIBIDOS", 0, "CUSUARIO_OFICIALCUENTA"));
        // Check 12 is the single one to authorize.
        assertEquals("1", value(detail, "TLOTECHEQUERECIBIDOS", 0, "NO_AUTORIZADOS"));
        // With one check, the first and last authorization times are equal.
        assertEquals(value(detail, "TLOTECHEQUERECIBIDOS", 0, "HORA_ULTIMOAUT"), value(detail, "TLOTECHEQUERECIBIDOS", 0, "HORA_PRIMERAUT"));
    }

    @Test
    void batchAmountsAddTheItemsOfTheLastBatchOfEachKind() throws Exception {
        // AUX 1 selects the amounts; the parameters table starts empty.
        String body = field("AUX", "1") + table("TCONSULTAREPORTEPARAMETROS", "");
        // INNFA has batches 1 and 2; the last, 2, adds 10 + 15 = 25, leaving batch 1's 99 out.
        assertEquals("25", value(run(ObtainAmountLoteInnfa.class, query(body), BATCHES), "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO18"));
        // JBG's only batch, 3, has 7.
        assertEquals("7", value(run(ObtainAmountLoteJBG.class, query(body), BATCHES), "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO18"));
        // No SOLCA batch exists, so the amount is "0".
        assertEquals("0", value(run(ObtainAmountLoteSolca.class, query(body), BATCHES), "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO18"));
        // Batch 4 of type PROT has 3.
        assertEquals("3", value(run(ObtainAmountProcessLote.class, query(body), BATCHES), "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO18"));
        // The replace changes only AUX's value, since ">1<" occurs nowhere else in the body, and
        // with AUX 0 the amount is "0".
        assertEquals("0", value(run(ObtainAmountProcessLote.class, query(body.replace(">1<", ">0<")), BATCHES), "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO18"));
    }

    @Test
    void cashiersAreTheUsersOfTheOfficeInSessionWithTheRoleOfTheCommand() throws Exception {
        // CAJ1, CAJ2 and JEFE are at branch 1 office 1 and CAJ3 at office 2; CAJ2 has role 6, the
        // others role 5; JEFE has no session; the command row gives role '5' for this job's class.
        String seed = "INSERT INTO TCOMPANIAUSUARIOS (CUSUARIO, CPERSONA_COMPANIA, FHASTA, CSUCURSAL, COFICINA) VALUES ('CAJ1', 2, " + NOW + ", 1, 1),"
                + " ('CAJ2', 2, " + NOW + ", 1, 1), ('CAJ3', 2, " + NOW + ", 1, 2), ('JEFE', 2, " + NOW + ", 1, 1);"
                + "INSERT INTO TUSUARIOSESIONES VALUES ('CAJ1', 'T1', " + NOW + "), ('CAJ2', 'T2', " + NOW + "), ('CAJ3', 'T3', " + NOW + ");"
                + "INSERT INTO TCOMPANIAUSUARIOSROLES VALUES (2, 'CAJ1', " + NOW + ", 5), (2, 'CAJ2', " + NOW + ", 6), (2, 'CAJ3', " + NOW + ", 5),"
                + " (2, 'JEFE', " + NOW + ", 5);"
                + "INSERT INTO STANDIN_COMMANDS VALUES ('04', '2001', '01', 1, '" + LovCashiers.class.getName() + "', '5');";
        // C% already excludes JEFE by name, so the session condition is not what leaves it out
        // here.
        Detail detail = run(LovCashiers.class, query(table("VCAJEROSDISPONIBLES", criterion("CUSUARIO", "C%"))), seed);
        // CAJ2 has the wrong role and CAJ3 the wrong office, leaving one cashier.
        assertEquals(1, count(detail, "VCAJEROSDISPONIBLES"));
        assertEquals("CAJ1", value(detail, "VCAJEROSDISPONIBLES", 0, "CUSUARIO"));
    }

    @Test
    void returnedChecksListTheDaysLocalChecksReturnedByEachBankAndTheirTotal() throws Exception {
        // Checks 5 (80) and 6 (20) are marked returned; check 7 (99) is not. All three are dated
        // by the batch date of the 15th.
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (500, " + NOW + ", 'BANCO UNO'), (100, " + NOW + ", 'ANA');"
                + "INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, CTIPOINSTITUCION, CODIGOINSTITUCION) VALUES (500, " + NOW + ", 'BAN', '01');"
                + "INSERT INTO TTIPOSINSTITUCION VALUES ('BAN', " + NOW + ", 'ES', 'BANCO');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONES VALUES ('04', '2020', '01', 'ES', " + NOW + ", 'DEPOSITO');"
                + "INSERT INTO TUCITRANSACCIONESDIA (NUMEROMENSAJE, CSUBSISTEMA, CTRANSACCION) VALUES ('M1', '04', '2020'), ('M2', '04', '2020'), ('M3', '04', '2020');"
                + "INSERT INTO TMOTIVOSESTATUSCHEQUE (CESTATUSCHEQUE, CMOTIVOESTATUSCHEQUE, FHASTA, DESCRIPCION) VALUES ('DEV', 'F01', " + NOW + ", 'FONDOS INSUFICIENTES');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CPERSONA_CLIENTE) VALUES ('0401', " + NOW + ", 2, 'USD', 100);"
                + "INSERT INTO TMONEDASID (CMONEDA, NUMERODECIMALES, CODIGONUMERICO) VALUES ('USD', 2, '840');"
                + "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO, NOMBRE) VALUES ('01-10', " + NOW + ", 'L1', 'QUITO'), ('01-20', " + NOW + ", 'L1', 'CUENCA');"
                + "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE, DEVUELTO, CSUCURSAL,"
                + " COFICINA, NUMEROMENSAJE, CESTATUSCHEQUE, TIPODOCUMENTO, CMOTIVOESTATUSCHEQUE, FECHALOTE_CAMARA) VALUES"
                + " ('01-10', 'X1', 5, '202603', CURRENT_TIMESTAMP, '0401', 80, '1', 1, 1, 'M1', 'DEV', 'C', 'F01', DATE '2026-03-15'),"
                + " ('01-20', 'X2', 6, '202603', CURRENT_TIMESTAMP, '0401', 20, '1', 1, 1, 'M2', 'DEV', 'C', 'F01', DATE '2026-03-15'),"
                + " ('01-20', 'X3', 7, '202603', CURRENT_TIMESTAMP, '0401', 99, '0', 1, 1, 'M3', 'DEV', 'C', 'F01', DATE '2026-03-15');";
        // Currency, branch and office are sent null; BANCO is added per run.
        String fields = field("FECHA", "2026-03-15") + nulls("CODMONEDA", "SUCURSAL", "OFICINA") + table("TCUENTACHEQUESLOCALES", "");
        // Both job classes get the same checks and must give the same answers.
        for (Class<?> job : new Class<?>[] {ListRechaOB.class, ListRechaOBAustro.class}) {
            Detail detail = run(job, query(fields + nulls("BANCO")), seed);
            // The two returned checks; check 7 is left out.
            assertEquals(2, count(detail, "TCUENTACHEQUESLOCALES"));
            // Check 5's NUMEROCHEQUE is a BigDecimal, so the lookup value is one too; the
            // institution field carries the bank's legal name, with the transaction description
            // and return reason joined in.
            findRecord(detail, "TCUENTACHEQUESLOCALES", "NUMEROCHEQUE", new java.math.BigDecimal(5), "VPERSONASINSTITUCIONFINANCIERA+CODIGOINSTITUCION", "BANCO UNO",
                    "TSUBSISTEMATRANSACCIONES+DESCRIPCION", "DEPOSITO", "TMOTIVOSESTATUSCHEQUE+DESCRIPCION", "FONDOS INSUFICIENTES");
            // SUMAIMP is 80 + 20 = 100.
            assertEquals(decimal("100"), decimal(detail.findFieldByName("SUMAIMP").getValue()));
            detail = run(job, query(fields + field("BANCO", "02")), seed);
            // Bank 02 has no checks.
            assertEquals(0, count(detail, "TCUENTACHEQUESLOCALES"));
            // The empty total is exactly BigDecimal.ZERO, scale included.
            assertEquals(java.math.BigDecimal.ZERO, detail.findFieldByName("SUMAIMP").getValue());
        }
    }

    @Test
    void checkInformationCountsTheLastYearsProtestsRevocationsAndReturns() throws Exception {
        // Status dates are relative to CURRENT_DATE so the counts do not depend on the day the
        // test runs: one protest 10 days ago, another 400 days ago, one revocation, two returns on
        // 0401 and one on 0402.
        String seed = "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, CESTATUSCHEQUE, FPRIMERESTATUS) VALUES"
                + " ('0401', 1, " + NOW + ", 2, 'PRO', DATEADD('DAY', -10, CURRENT_DATE)), ('0401', 2, " + NOW + ", 2, 'PRO', DATEADD('DAY', -400, CURRENT_DATE)),"
                + " ('0401', 3, " + NOW + ", 2, 'REV', DATEADD('DAY', -5, CURRENT_DATE)), ('0401', 4, " + NOW + ", 2, 'DEV', DATEADD('DAY', -1, CURRENT_DATE)),"
                + " ('0401', 5, " + NOW + ", 2, 'DEV', CURRENT_DATE), ('0402', 6, " + NOW + ", 2, 'DEV', CURRENT_DATE);"
                + "INSERT INTO TCUENTASPORCOBRAR (CCUENTA, FHASTA, CPERSONA_COMPANIA, FCREACION, FPARTICION, MONTOPENDIENTE) VALUES"
                + " ('0401', " + NOW + ", 2, TIMESTAMP '2026-03-01 10:00:00', '202603', 12.5), ('0401', " + NOW + ", 2, TIMESTAMP '2026-03-02 10:00:00', '202603', 7.5);"
                + "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, DEVUELTO) VALUES"
                + " ('01-10', 'X1', 1, '202603', CURRENT_TIMESTAMP, '0401', '1'), ('01-10', 'X1', 2, '202603', CURRENT_TIMESTAMP, '0401', '0');"
                + "INSERT INTO TCUENTACHEQUESREMESAS (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, DEVUELTO) VALUES"
                + " ('02-20', 'X2', 1, '202603', CURRENT_TIMESTAMP, '0401', '1'), ('02-20', 'X2', 2, '202603', CURRENT_TIMESTAMP, '0401', '1');";
        // The request fills one SALDOS record for 0401.
        Detail detail = run(GetCheckInformation.class, query(table("TCUENTA", criterion("CCUENTA", "0401"))
                + "<TABLE name=\"SALDOS\" alias=\"E-SALDOS\"><RECORD/></TABLE>"), seed);
        // The 400-day protest falls outside the year, leaving one.
        assertEquals("1", value(detail, "SALDOS", 0, "PROTESTOS"));
        assertEquals("1", value(detail, "SALDOS", 0, "REVOCADOS"));
        // The two 0401 returns count; 0402's does not.
        assertEquals("2", value(detail, "SALDOS", 0, "DEVUELTOS"));
        // Receivables add 12.5 + 7.5 = 20.
        assertEquals(decimal("20"), decimal(value(detail, "SALDOS", 0, "CTASCOBRAR")));
        // One returned local check plus two returned remitted checks give 3.
        assertEquals("3", value(detail, "SALDOS", 0, "DEPDEVUELTOS"));
    }

    @Test
    void retentionByPersonAnswersTheAmountsOfACurrentFundsRetention() throws Exception {
        // OF-9 is current, with original 500, pending 200 and retained 300; OF-8 ended in 2026-01.
        String seed = "INSERT INTO TPERSONARETENCIONFONDOS (CPERSONA, NUMERODOCUMENTO, NUMEROPROVIDENCIA, NUMEROOFICIO, FHASTA, MONTOORIGINAL,"
                + " MONTOPENDIENTE, MONTORETENIDO) VALUES (100, 'D1', 'PROV-1', 'OF-9', " + NOW + ", 500, 200, 300),"
                + " (100, 'D1', 'PROV-1', 'OF-8', TIMESTAMP '2026-01-01 00:00:00', 900, 0, 900);";
        // The court order number and person select the retention.
        String fields = field("DOCUMENTO", "PROV-1") + field("CODIGOPERSONA", "100");
        // Action RTF with OF-9 answers the three amounts.
        Detail detail = run(ObtainAmountRetentionByPerson.class, query(field("ACCION", "RTF") + fields + field("NUMOFICIO", "OF-9")), seed);
        // The original amount comes back in MONTOINTERVENIR.
        assertEquals(decimal("500"), decimal(detail.findFieldByName("MONTOINTERVENIR").getValue()));
        assertEquals(decimal("200"), decimal(detail.findFieldByName("MONTOPENDIENTEAUX").getValue()));
        assertEquals(decimal("300"), decimal(detail.findFieldByName("MONTORETENIDO").getValue()));
        // The expired OF-8 gives no amounts.
        assertNull(run(ObtainAmountRetentionByPerson.class, query(field("ACCION", "RTF") + fields + field("NUMOFICIO", "OF-8")), seed)
                .findFieldByName("MONTOINTERVENIR"));
        // Action BLQ gives no amounts even for the current retention.
        assertNull(run(ObtainAmountRetentionByPerson.class, query(field("ACCION", "BLQ") + fields + field("NUMOFICIO", "OF-9")), seed)
                .findFieldByName("MONTOINTERVENIR"));
    }

    @Test
    void cashierSummaryGroupsTheDaysCashMovementsOfTheOfficeAndAddsItsChecks() throws Exception {
        // The column list is shared by all movements below.
        String columns = "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CATEGORIA, DEBITOCREDITO, VALORMONEDACUENTA, FCONTABLE,"
                + " CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, CUSUARIO, REVERSO, CTIPOSALDOCATEGORIA, CSUBSISTEMA, CSUCURSAL_ORIGEN,"
                + " COFICINA_ORIGEN, CMONEDA_CUENTA) VALUES ";
        // Each movement is on the accounting date in subsystem 04; the transaction code follows
        // this fragment.
        String day = ", DATE '2026-03-15', '04', ";
        // The common tail: version 01, user CAJ1, not reversed, origin branch 1 office 1, USD.
        String rest = ", '01', 'CAJ1', '0', 'SAL', '04', 1, 1, 'USD')";
        // M1 and M2 are cash deposits of 100 and 50, M3 a cash withdrawal of 30, M4 a local check
        // of 70 under CKLCLS, and M5 a cash movement of 999 under internal transaction 9999.
        String seed = "INSERT INTO TOFICINAS VALUES (1, 2, " + NOW + ", 'MATRIZ CENTRO');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONESID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, PRESENTARENREVERSO, INTERNA) VALUES"
                + " ('04', '2020', '01', '1', '0'), ('04', '2030', '01', '1', '0'), ('04', '9999', '01', '1', '1');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONES VALUES ('04', '2020', '01', 'ES', " + NOW + ", 'DEPOSITO'), ('04', '2030', '01', 'ES', " + NOW + ", 'RETIRO');"
                + columns + "('M1', 1, '202603', '0401', 'CAJA', 'D', 100" + day + "'2020'" + rest + ", ('M2', 1, '202603', '0401', 'CAJA', 'D', 50" + day
                + "'2020'" + rest + ", ('M3', 1, '202603', '0402', 'CAJA', 'C', 30" + day + "'2030'" + rest + ", ('M4', 1, '202603', '0401', 'CKLCLS', 'D', 70"
                + day + "'2020'" + rest + ", ('M5', 1, '202603', '0401', 'CAJA', 'D', 999" + day + "'9999'" + rest + ";";
        // The user is null; REVERSO 0 and USD are the filters; the table is aliased TMOVI.
        Detail detail = run(GetCashierSummary.class, request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-03-15\"",
                nulls("USUARIO") + field("REVERSO", "0") + field("MONEDA", "USD") + "<TABLE name=\"TMOVIMIENTOS\" alias=\"TMOVI\"/>"), seed);
        // The office name comes from TOFICINAS.
        assertEquals("MATRIZ CENTRO", detail.findFieldByName("OFICINANOMBRE").getValue());
        // One record per transaction: deposits and withdrawals.
        assertEquals(2, count(detail, "TMOVIMIENTOS"));
        // Deposits count two cash movements totaling 150.
        findRecord(detail, "TMOVIMIENTOS", "CCUENTA", "0401", "NOMBRE", "DEPOSITO", "NUM", "2", "TOTAL", "150");
        // Cash in is 150; M5's 999 is not included.
        assertEquals(decimal("150"), decimal(detail.findFieldByName("EFECTIVO_INGRESO").getValue()));
        // Cash out is M3's 30.
        assertEquals(decimal("30"), decimal(detail.findFieldByName("EFECTIVO_EGRESO").getValue()));
        // The local check M4 is reported apart from cash: 70.
        assertEquals(decimal("70"), decimal(detail.findFieldByName("VAL_CHEQLOCALES").getValue()));
        // Its count is Integer 1.
        assertEquals(1, detail.findFieldByName("NUM_CHEQLOCALES").getValue());
    }

    @Test
    void associatedCreditLineTellsWhetherThePersonsLineIsDrawnOn() throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA) VALUES ('0701', " + NOW + ", 2, '07'), ('0702', " + NOW
                + ", 2, '07'), ('0401', " + NOW + ", 2, '04');"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO, TITULARIDAD) VALUES (100, '0701', " + NOW + ", 2, 'PRI', 'T'), (200, '0702', " + NOW + ", 2, 'PRI', 'T');"
                + "INSERT INTO TLINEASCREDITOLIMITES VALUES ('0701', " + NOW + ", 2, '04', 1000), ('0702', " + NOW + ", 2, '04', 500);"
                + "INSERT INTO TLINEASCREDITOOPERACIONES VALUES ('0701', '0401', 2, " + NOW + ", 250), ('0702', '0401', 2, " + NOW + ", 0);";
        // The three answer fields start null.
        String fields = nulls("ASIGNADO", "CUENTA_LINEA", "MONTO_LINEA");
        Detail detail = run(ObtainAssociatedCreditLineBalance.class, query(field("CPERSONA", "100") + fields), seed);
        // Person 100's line has 250 drawn, so ASIGNADO is "1".
        assertEquals("1", detail.findFieldByName("ASIGNADO").getValue());
        assertEquals("0701", detail.findFieldByName("CUENTA_LINEA").getValue());
        // MONTO_LINEA is the line's limit, 1000, not the drawn 250.
        assertEquals(decimal("1000"), decimal(detail.findFieldByName("MONTO_LINEA").getValue()));
        // Person 200's line has 0 drawn, so ASIGNADO is "0".
        assertEquals("0", run(ObtainAssociatedCreditLineBalance.class, query(field("CPERSONA", "200") + fields), seed).findFieldByName("ASIGNADO").getValue());
        // Person 300 has no line and is refused with DVI346.
        assertEquals("DVI346", refusal(ObtainAssociatedCreditLineBalance.class, query(field("CPERSONA", "300") + fields), seed));
    }

    @Test
    void accountBlockedListsTheEnteredRetentionsOfTheAccountWithTheirConcept() throws Exception {
        // 0401 has an entered retention of 150 and a released one; 0402 has another entered
        // retention. The concept has ES and EN descriptions.
        String seed = "INSERT INTO TCUENTARETENCIONFONDOS (CCUENTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, NUMEROOFICIO, FHASTA, ESTATUSRETENCION,"
                + " FDESDE, MONTOPENDIENTE, CCONCEPTO) VALUES ('0401', 2, 'PROV-1', 'OF-1', " + NOW + ", 'ING', TIMESTAMP '2026-03-10 09:00:00', 150, 'RJ1'),"
                + " ('0401', 2, 'PROV-2', 'OF-2', " + NOW + ", 'LIB', TIMESTAMP '2026-03-11 09:00:00', 0, 'RJ1'),"
                + " ('0402', 2, 'PROV-3', 'OF-3', " + NOW + ", 'ING', TIMESTAMP '2026-03-12 09:00:00', 80, 'RJ1');"
                + "INSERT INTO TCONCEPTOS VALUES ('ES', 'RJ1', " + NOW + ", 'RETENCION JUDICIAL'), ('EN', 'RJ1', " + NOW + ", 'GARNISHMENT');";
        // The definition table of the request is used only as the container for the answer.
        Detail detail = run(ObtainAccountBlocked.class, query(field("VCUENTA", "0401") + table("TTRANSACCIONRUBROSDEFINICION", "")), seed);
        // Only 0401's entered retention.
        assertEquals(1, count(detail, "TTRANSACCIONRUBROSDEFINICION"));
        assertEquals("ING", value(detail, "TTRANSACCIONRUBROSDEFINICION", 0, "ESTATUSBLOQUEO"));
        assertEquals(decimal("150"), decimal(value(detail, "TTRANSACCIONRUBROSDEFINICION", 0, "MONTOPENDIENTE")));
        // The ES description is used.
        assertEquals("RETENCION JUDICIAL", value(detail, "TTRANSACCIONRUBROSDEFINICION", 0, "DESCRIPCION"));
        // The FCONTABLE field carries the alias tcuentabloqueofondos1.
        assertEquals("tcuentabloqueofondos1", detail.findTableByName("TTRANSACCIONRUBROSDEFINICION").getRecords().get(0).findFieldByName("FCONTABLE").getAlias());
    }

    @Test
    void netQueryFillsTheRequestedTableWithAClientsDataAndAccounts() throws Exception {
        // Person 100 has two TEL phones and one CEL phone, a main home address and a secondary
        // one, and account 0201.
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION, NOMBRELEGAL) VALUES (100, " + NOW + ", '0912', 'ANA PAZ');"
                + "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, CTIPOTELEFONO, NUMEROTELEFONO) VALUES (100, 1, " + NOW + ", 'TEL', '2222'),"
                + " (100, 2, " + NOW + ", 'TEL', '3333'), (100, 3, " + NOW + ", 'CEL', '0999');"
                + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCIONPRINCIPAL, DIRECCION) VALUES"
                + " (100, 1, " + NOW + ", 'HA', '1', 'AV. UNO'), (100, 2, " + NOW + ", 'TR', '0', 'CALLE DOS');"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO, TITULARIDAD) VALUES (100, '0201', " + NOW + ", 2, 'PRI', 'T');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CESTATUSCUENTA) VALUES"
                + " ('0201', " + NOW + ", 2, '04', '02', '201', '002');";
        // The template record number 0 lists the columns to fill.
        String template = "<RECORD number=\"0\">" + field("NOMBRE", "") + field("TELEFONO", "") + field("DIR1", "") + field("DIR2", "")
                + field("PREFIJO", "") + field("CUENTA", "") + "</RECORD>";
        // TYPEPROCESS ctaxcliente answers the client's data and accounts.
        Detail detail = run(InputNetQuery.class, query(field("TABLENAME", "CLIENTE") + field("TYPEPROCESS", "ctaxcliente") + field("DOCUME", "0912")
                + table("CLIENTE", template)), seed);
        // The template stays at index 0 and the data is in index 1.
        assertEquals(2, count(detail, "CLIENTE"));
        assertEquals("ANA PAZ", value(detail, "CLIENTE", 1, "NOMBRE"));
        // TELEFONO is the second TEL number; the CEL number is not used.
        assertEquals("3333", value(detail, "CLIENTE", 1, "TELEFONO"));
        // DIR2 is the address not marked as main.
        assertEquals("CALLE DOS", value(detail, "CLIENTE", 1, "DIR2"));
        assertEquals("0201", value(detail, "CLIENTE", 1, "CUENTA"));
        detail = run(InputNetQuery.class, query(field("TABLENAME", "CUENTAS") + field("TYPEPROCESS", "TRAERCUENTAS") + field("DOCUME", "0912")
                + table("CUENTAS", "<RECORD number=\"0\">" + field("PREFIJO", "") + field("CUENTA", "") + "</RECORD>")), seed);
        // TRAERCUENTAS puts the account in record 1 of CUENTAS.
        assertEquals("0201", value(detail, "CUENTAS", 1, "CUENTA"));
        detail = run(InputNetQuery.class, query(field("TABLENAME", "CLIENTE") + field("TYPEPROCESS", "CONSCLIENTE") + field("DOCUME", "0000")
                + table("CLIENTE", template)), seed);
        // An unknown document leaves only the template.
        assertEquals(1, count(detail, "CLIENTE"));
    }

    /** Authorized draft 7 credits 0401 of ANA; drafts 8 (entered) and 9 (authorized) have no credit account and pay out of 0402 and 0403. */
    private static final String DRAFTS = "INSERT INTO TGIROSTRANSFERENCIAS (SGIROTRANSFERENCIA, FHASTA, CPERSONA_COMPANIA, CCUENTA_DEBITO, CCUENTA_CREDITO, CMONEDA,"
            + " MONTO, NOMBREBENEFICIARIO, ESTATUSGIRO, CCODIGOBCRESERVA, VERSIONCONTROL) VALUES (7, " + NOW + ", 2, '0402', '0401', 'USD', 1234.5, 'ANA',"
            + " 'AUT', 'B01', 3), (8, " + NOW + ", 2, '0402', NULL, 'USD', 20, 'LUIS', 'ING', NULL, 0), (9, " + NOW + ", 2, '0403', NULL, 'USD', 35, 'JUAN',"
            + " 'AUT', NULL, 0), (10, TIMESTAMP '2026-01-01 00:00:00', 2, '0402', NULL, 'USD', 5, 'ANTES', 'AUT', NULL, 0);"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, NOMBRECUENTA, CPERSONA_CLIENTE) VALUES ('0401', " + NOW + ", 2, 'ANA PAZ', 100),"
            + " ('0402', " + NOW + ", 2, 'EMPRESA SA', 200), ('0403', " + NOW + ", 2, 'SIN DUENO', 999);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (100, " + NOW + ", '0912'), (200, " + NOW + ", '1790');"
            + "INSERT INTO TCODIGOSBCRESERVA VALUES ('ES', 'B01', " + NOW + ", 'PAGO A PROVEEDORES');";

    @Test
    void draftQueriesDescribeAnAuthorizedDraftAndListThoseWithoutCreditAccount() throws Exception {
        // The template record asks for the draft number and currency.
        String record = record(field("SGIROTRANSFERENCIA", ""), field("CMONEDA", ""));
        // TIPO_GIRO 7 asks for the authorized draft that credits an account.
        Detail detail = run(ConsultInformationOverGiroTransfer.class, query(field("TIPO_GIRO", "7") + table("TGIROSTRANSFERENCIAS", record)), DRAFTS);
        assertEquals(2, count(detail, "TGIROSTRANSFERENCIAS"));
        // The amount is formatted with two decimals; the account name comes from TCUENTA, the
        // concept from TCODIGOSBCRESERVA, and the version under the field name
        // TGIROSTRANSFERENCIAS.VERSIONCONTROL.
        findRecord(detail, "TGIROSTRANSFERENCIAS", "CCUENTA_CREDITO", "0401", "MONTO", "1234.50", "NOMBRE_CCUENTA", "ANA PAZ",
                "NOMBRE_CONCEPTO", "PAGO A PROVEEDORES", "TGIROSTRANSFERENCIAS.VERSIONCONTROL", "3");
        // Draft 8 is entered, not authorized, and gives one record.
        assertEquals(1, count(run(ConsultInformationOverGiroTransfer.class, query(field("TIPO_GIRO", "8") + table("TGIROSTRANSFERENCIAS", record)), DRAFTS),
                "TGIROSTRANSFERENCIAS"));
        // These columns are the ones the pay list fills.
        String columns = record(field("CCUENTA_DEBITO", ""), field("NOMBREBENEFICIARIO", ""), field("ESTATUSGIRO", ""), field("CMONEDA", ""), field("MONTO", ""),
                field("SGIROTRANSFERENCIA", ""), field("CEDULA", ""));
        // Drafts 7, 8 and 10 debit 0402; 7 has a credit account and 10 ended in 2026-01.
        detail = run(AutomaticPayProcessList.class, query(table("TGIROSTRANSFERENCIAS", criterion("CCUENTA_DEBITO", "0402") + columns)), DRAFTS);
        assertEquals(1, count(detail, "TGIROSTRANSFERENCIAS"));
        assertEquals("LUIS", value(detail, "TGIROSTRANSFERENCIAS", 0, "NOMBREBENEFICIARIO"));
        // CEDULA is the identification of 0402's client, person 200.
        assertEquals("1790", value(detail, "TGIROSTRANSFERENCIAS", 0, "CEDULA"));
        // Listing by status AUT is refused with CAJ022.
        assertEquals("CAJ022", refusal(AutomaticPayProcessList.class, query(table("TGIROSTRANSFERENCIAS", criterion("ESTATUSGIRO", "AUT") + columns)), DRAFTS));
        // No EUR drafts exist, so HB004.
        assertEquals("HB004", refusal(AutomaticPayProcessList.class, query(table("TGIROSTRANSFERENCIAS", criterion("CMONEDA", "EUR") + columns)), DRAFTS));
    }

    @Test
    void rejectionOutsideReturnsAReceivedCheckAndChargesItsDrawer() throws Exception {
        // Check 11 drawn on 0401 through route 01-10 for 60 was received into batch 7 for 0499; it
        // is paid in TCUENTACHEQUES; zone L1 holds 2 days; event OUTREJECTION gives transaction
        // 04/2090/01 with a DEPVEF debit.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CSUCURSAL, COFICINA)"
                + " VALUES ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', 1, 1);"
                + "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA, NUMEROCHEQUE, CCUENTA, VALORCHEQUE,"
                + " TIPODOCUMENTO, ESTADOPROCESO) VALUES (DATE '2026-03-15', 7, '01-10', '0401', " + NOW + ", 11, '0499', 60, 'C', 'PRO');"
                + "INSERT INTO TLOTETRANSACCIONENCABEZADOS (FECHALOTE, NUMEROLOTE, STRANSACCION, NUMERODOCUMENTO, CRESULTADOREVERSO, DESCRIPCIONADICIONAL,"
                + " CRESULTADO) VALUES (DATE '2026-03-15', 7, 1, '11', '0401', '01-10', 'OK');"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, CESTATUSCHEQUE) VALUES ('0401', 11, " + NOW + ", 2, 'PAG');"
                + "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO, NOMBRE) VALUES ('01-10', " + NOW + ", 'L1', 'QUITO');"
                + "INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, FHASTA, DIASRETENCION) VALUES ('L1', " + NOW + ", 2);"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('OUTREJECTION', '05', 2, " + NOW + ", '04', '2090', '01', 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2090', '01', 1, 'DEPVEF', 'PAS', 'D');";
        // Bank 01 and city 10 together give route 01-10.
        String fields = field("NAME", "rechazoporfuera") + field("cLov_BANCO", "01") + field("cLov_PLAZA", "10") + field("cLov_CUENTAGIRADA", "0401")
                + field("cLov_NUMEROCHEQUE", "11") + field("cLov_FECHALOTE", "2026-03-15");
        // The accounting date is the 16th; transaction 2091 is the request's own.
        run(InputBatchRejection.class, request("subsystem=\"04\" transaction=\"2091\" version=\"01\" accountingdate=\"2026-03-16\"", fields), seed);
        // The check comes back as a pending local check of the drawer's account, held to its zone's release date.
        Object[] local = (Object[]) rows("SELECT CCUENTA, VALORCHEQUE, ESTADOPROCESO, TIPODOCUMENTO, FALIBERAR FROM TCUENTACHEQUESLOCALES").get(0);
        // The returned check is filed against the drawer's account, 0401.
        assertEquals("0401", local[0]);
        // Its value is the check's 60.
        assertEquals(decimal("60"), decimal(local[1]));
        assertEquals("PEN", local[2]);
        // The document type is B, while the received check was C.
        assertEquals("B", local[3]);
        // The release date is the 16th plus zone L1's 2 days: the 18th.
        assertEquals("2026-03-18", local[4].toString().substring(0, 10));
        // The charge is posted on the drawer's account, the receipt is rejected and its former version kept.
        assertEquals(decimal("60"), decimal(rows("SELECT VALORMONEDACUENTA FROM TMOVIMIENTOS WHERE CCUENTA = '0401'").get(0)));
        // The current received-check row is now REC.
        assertEquals(List.of("REC"), rows("SELECT ESTADOPROCESO FROM TLOTECHEQUESRECIBIDOS WHERE FHASTA = " + NOW));
        // Its former version, with an earlier FHASTA, keeps PRO.
        assertEquals(List.of("PRO"), rows("SELECT ESTADOPROCESO FROM TLOTECHEQUESRECIBIDOS WHERE FHASTA < " + NOW));
        // A header row with a null result carries the rejection text.
        assertEquals(List.of("RECHAZADO POR FUERA"), rows("SELECT TEXTOERROR FROM TLOTETRANSACCIONENCABEZADOS WHERE CRESULTADO IS NULL"));
        // The paid check is no longer current.
        assertEquals(List.of(), rows("SELECT CESTATUSCHEQUE FROM TCUENTACHEQUES WHERE FHASTA = " + NOW));
        // The check's only row left is the paid version, which is no longer current.
        assertEquals(List.of("PAG"), rows("SELECT CESTATUSCHEQUE FROM TCUENTACHEQUES"));
    }

    @Test
    void closeValuesQuoteTheCashItemsOfAClosingWithoutPostingThem() throws Exception {
        // 0401 has 70 in DEPVEF; transaction 2001 has item 1 for cash without a tariff and item 2
        // for DEPVEF with a tariff, whose minimum charge is 5.00.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CSUCURSAL, COFICINA)"
                + " VALUES ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', 1, 1);"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
                + " SALDOMONEDACUENTA) VALUES ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 70);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO,"
                + " TIENETARIFARIO) VALUES ('04', '2001', '01', 1, 'EFECTI', 'ACT', 'C', '0'), ('04', '2001', '01', 2, 'DEPVEF', 'PAS', 'D', '1');"
                + "INSERT INTO TTARIFARIOGENERAL (CSUBSISTEMA, CTRANSACCION, RUBRO, FHASTA, COBROMINIMO) VALUES ('04', '2001', 2, " + NOW + ", 5.00);";
        // The header carries transaction 2001, matching the items seeded.
        String header = "subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-03-15\"";
        // Account and company come as fields; the parameters table receives the answer.
        Detail detail = run(GetCloseValues.class, request(header, field("CUENTA", "0401") + field("COMPANIA", "2") + table("TCONSULTAREPORTEPARAMETROS", "")), seed);
        // PARAMETRO1 is the balance of 70.
        assertEquals(decimal("70"), decimal(value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO1")));
        // The cash item of the closing is quoted at its tariff.
        assertEquals(decimal("5"), decimal(value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO2")));
        // No third parameter is set.
        assertNull(detail.findTableByName("TCONSULTAREPORTEPARAMETROS").getRecords().get(0).findFieldByName("PARAMETRO3"));
        // Quoting posts no movements.
        assertEquals(List.of(), rows("SELECT NUMEROMENSAJE FROM TMOVIMIENTOS"));
        // 0409 has no account row and is refused with GEN001.
        assertEquals("GEN001", refusal(GetCloseValues.class, request(header, field("CUENTA", "0409") + field("COMPANIA", "2")
                + table("TCONSULTAREPORTEPARAMETROS", "")), seed));
    }
}
