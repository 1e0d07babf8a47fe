/*
 * Tests of the account jobs. Each test starts a job through Jobs.run on a newly created database
 * seeded by the SQL strings here, then checks the returned Detail or queries the tables the job
 * wrote. Some tests change one value of a seed with String.replace to drive another branch, so the
 * text those replacements match must stay exactly as written.
 */
package com.torravio.view.acco;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class AccoTest {

    /** The nostro account 0499 of office 9, the events of the compensations and the definitions of their items. */
    private static final String CASH = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CSUCURSAL, COFICINA)"
            + " VALUES ('0499', " + NOW + ", 2, '04', '90', '0090', 'USD', 1, 9);"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO)"
            + " VALUES (2, 'OFICINANOSTRO', " + NOW + ", '9'), (2, 'CUENTANOSTRO', " + NOW + ", '0499');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('GET_CASH_COMPENSATION', '04', 2, " + NOW + ", '04', '9001', '01', 1),"
            + " ('SET_CASH_COMPENSATION', '04', 2, " + NOW + ", '04', '9002', '01', 1);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
            + " VALUES ('04', '2001', '01', 1, 'EFEC', 'ACT', 'C'), ('04', '2001', '01', 2, 'DEPVEF', 'PAS', 'C'),"
            + " ('04', '9001', '01', 1, 'DEPVEF', 'PAS', 'C'), ('04', '9002', '01', 1, 'DEPVEF', 'PAS', 'D');"
            + "INSERT INTO TCATEGORIASDETALLE (CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA, EFECTIVO) VALUES ('EFEC', 'ACT', 2, '1'), ('DEPVEF', 'PAS', 2, '0');";

    /** A cash purchase of 100 (item 1) with another item of 5, from office pOffice. */
    private static String cashRequest(int pOffice) {
        // Item 2 of 5 comes first and item 1 of 100 second; in CASH, transaction 2001 maps item 1
        // to EFEC, marked as cash, and item 2 to DEPVEF, not cash, and the compensations below
        // move 100, not 105. The origin office is swapped so a test can send from the nostro's
        // office 9.
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-12-17\"", "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\">"
                + "<RECORD><FIELD name=\"CODIGO\">2</FIELD><FIELD name=\"VALOR\">5</FIELD></RECORD>"
                + "<RECORD><FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"VALOR\">100</FIELD></RECORD></TABLE>")
                .replace("originoffice=\"1\"", "originoffice=\"" + pOffice + "\"");
    }

    /**
     * Each run rebuilds the database, so every balance read here starts from the seed alone.
     */
    @Test
    void cashCompensationsPostTheCashAmountOnTheNostroAccountOutsideItsOffice() throws Exception {
        // Office 1 is not the nostro office 9, so the compensation is posted.
        run(GetCashCompensation.class, cashRequest(1), CASH);
        // Posted on nostro 0499 under 9001, the transaction of the GET_CASH_COMPENSATION event.
        assertArrayEquals(new Object[] {"0499", "9001", new BigDecimal("100")},
                (Object[]) rows("SELECT CCUENTA, CTRANSACCION, VALORMONEDACUENTA FROM TMOVIMIENTOS").get(0));
        // Item 1 of 9001 credits DEPVEF, a PAS category, so the balance is +100.
        assertEquals(new BigDecimal("100"), rows("SELECT SALDOMONEDACUENTA FROM TSALDOS WHERE CATEGORIA = 'DEPVEF'").get(0));
        run(SetCashCompensation.class, cashRequest(1), CASH);
        // Set compensation goes through 9002, whose item 1 debits DEPVEF, leaving -100 on the
        // fresh database.
        assertEquals(new BigDecimal("-100"), rows("SELECT SALDOMONEDACUENTA FROM TSALDOS WHERE CATEGORIA = 'DEPVEF'").get(0));
        // Office 9 is the OFICINANOSTRO parameter, so a request from the nostro's own office posts
        // no movement.
        run(SetCashCompensation.class, cashRequest(9), CASH);
        assertTrue(rows("SELECT * FROM TMOVIMIENTOS").isEmpty());
    }

    /** Person 100 with a checking, a savings and a term account; balances of the first two at their periods. */
    private static final String PERSON_ACCOUNTS = "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (100, " + NOW + ", 'ANA');"
            + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CIDIOMA, DESCRIPCION) VALUES ('04', '01', '0001', "
            + NOW + ", 'ES', 'CORRIENTE'), ('04', '02', '0002', " + NOW + ", 'ES', 'AHORROS'), ('04', '03', '0003', " + NOW + ", 'ES', 'PLAZO');"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CPERSONA_CLIENTE) VALUES"
            + " ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', 100), ('0402', " + NOW + ", 2, '04', '02', '0002', 'USD', 100),"
            + " ('0403', " + NOW + ", 2, '04', '03', '0003', 'USD', 100);"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA,"
            + " FHASTA, SALDOMONEDACUENTA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES"
            + " ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 150, DATE '2026-12-01', DATE '2999-12-31'),"
            + " ('0401', 2, 'AUTCHE', 'CON', 0, 0, 1, 1, 'USD', " + NOW + ", 50, DATE '2026-12-01', DATE '2999-12-31'),"
            + " ('0401', 2, 'DEPVBL', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 20, DATE '2026-12-01', DATE '2999-12-31'),"
            + " ('0402', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 75.5, DATE '2026-12-20', DATE '2999-12-31'),"
            + " ('0402', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', TIMESTAMP '2026-12-20 10:00:00', 30, DATE '2026-11-01', DATE '2026-12-20');";

    /**
     * The criteria are CSUBSISTEMA sent as null, the product group written as the text
     * IN('01','02'), and the person.
     */
    private static Detail personAccounts(String pPerson) throws Exception {
        return run(PersonAccountsBalance.class, request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-12-17\"",
                "<TABLE name=\"VCUENTASPERSONAPRINCIPAL\" alias=\"VCUENTASPERSONAPRINCIPAL\"><CRITERION name=\"CSUBSISTEMA\" null=\"true\"/>"
                + "<CRITERION name=\"TGRUPOSPRODUCTO+CGRUPOPRODUCTO\">IN('01','02')</CRITERION><CRITERION name=\"CPERSONA\">" + pPerson
                + "</CRITERION></TABLE>"), PERSON_ACCOUNTS);
    }

    @Test
    void personAccountsBalanceGivesTheAvailableBalanceOfEachAccountOfTheGroupsAtTheAccountingDate() throws Exception {
        Detail detail = personAccounts("100");
        // Of person 100's three accounts, 0401 of group 01 and 0402 of group 02 pass the IN
        // condition; 0403 of group 03 does not.
        assertEquals(2, detail.findTableByName("VCUENTASPERSONAPRINCIPAL").getRecords().size());
        assertEquals("CORRIENTE", value(detail, "VCUENTASPERSONAPRINCIPAL", 0, "DESCRIPCIONPRODUCTO"));
        // The balance is compared as a Float held in the CMONEDA field; for 0401 it is 200, which
        // equals DEPVEF 150 plus AUTCHE 50 from its rows of 150, 50 and 20.
        assertEquals(200f, value(detail, "VCUENTASPERSONAPRINCIPAL", 0, "CMONEDA"));
        // 0402 has two DEPVEF rows: 75.5 is accounted from 20 December, after the accounting date
        // of 17 December, and 30 is valid from 1 November to 20 December; the 30 is the value
        // expected.
        assertEquals(30f, value(detail, "VCUENTASPERSONAPRINCIPAL", 1, "CMONEDA"));
        // Person 101 has no accounts, so the table comes back with no records and the job does not
        // fail.
        assertTrue(personAccounts("101").findTableByName("VCUENTASPERSONAPRINCIPAL").getRecords().isEmpty());
    }

    /** Account 0401 opened on 10 December, of a product cut and capitalized monthly on day 31, with 90 days of immobilization. */
    private static final String VIEW_ACCOUNT = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
            + " CSUCURSAL, COFICINA, CTIPOBANCA, FAPERTURA) VALUES ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', 1, 1, '01', DATE '2026-12-10');"
            + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CAPITALIZAENCORTE) VALUES ('0401', " + NOW + ", 2, '1');"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES, PAGAINTERES,"
            + " CFRECUENCIA_CAPITALIZACION, CFRECUENCIA_CORTE, DIACORTE, DIASINMOVILIZACION) VALUES (2, '04', '01', '0001', " + NOW + ", '0', '1', 4, 4, 31, 90);"
            + "INSERT INTO TSUBSISTEMATRANSACCIONESID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CGRUPOTRANSACCION, AFECTAINMOVILIZACION, ORIGENDESTINO) VALUES ('04', '2001', '01', 'DEP', '1', 'O');"
            + "INSERT INTO TPRODUCTOMAXIMOMOVIMIENTOS (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, CMONEDA, FHASTA,"
            + " NIVELCONTADOR, NUMEROMAXIMOCREDITOS) VALUES (2, '04', '01', '0001', '01', 'USD', " + NOW + ", 'P', 5);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
            + " VALUES ('04', '2001', '01', 2, 'DEPVEF', 'PAS', 'C');"
            + "INSERT INTO TMONEDASID (CMONEDA, NUMERODECIMALES) VALUES ('USD', 2);";

    private static final String DEPOSIT = request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-12-17\"",
            "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD><FIELD name=\"CODIGO\">2</FIELD><FIELD name=\"CUENTA\">0401</FIELD>"
            + "<FIELD name=\"VALOR\">100</FIELD></RECORD></TABLE>");

    @Test
    void saveViewDataKeepsTheProcessDatesCounterAndAverageOfEachAccountPosted() throws Exception {
        // The replacement empties CFRECUENCIA_CORTE, the second 4 in the product row, and the job
        // refuses it with DVI018.
        assertEquals("DVI018", assertThrows(TorravioException.class,
                () -> run(SaveViewData.class, DEPOSIT, VIEW_ACCOUNT.replace("4, 4, 31, 90", "4, null, 31, 90"))).getCode());
        // With the full seed the job succeeds and writes the process dates, the movement counter
        // and the monthly average of 0401.
        run(SaveViewData.class, DEPOSIT, VIEW_ACCOUNT);
        // Cut and capitalization fall on 31 December from DIACORTE 31; immobilization is the
        // accounting date plus DIASINMOVILIZACION 90: 17 December + 14 = 31 December, + 31 for
        // January + 28 for February = 73, + 17 = 17 March 2027. The last movement is the
        // accounting date.
        assertEquals("[2026-12-31, 2026-12-31, 2027-03-17, 2026-12-17, 0]", java.util.Arrays.toString((Object[]) rows("SELECT TO_CHAR(FCORTE, 'YYYY-MM-DD'),"
                + " TO_CHAR(FCAPITALIZACION, 'YYYY-MM-DD'), TO_CHAR(FINMOVILIZACION, 'YYYY-MM-DD'), TO_CHAR(FULTIMOMOVIMIENTO, 'YYYY-MM-DD'),"
                + " REGISTRASOBREGIRO FROM TCUENTAFECHASPROCESO").get(0)));
        // The deposit counts as one credit and no debit.
        assertArrayEquals(new Object[] {1, 0}, (Object[]) rows("SELECT NUMEROCREDITOS, NUMERODEBITOS FROM TCUENTACONTADORMOVIMIENTOS").get(0));
        // 100 held the 15 days to the month's end, over the 22 days since opening.
        assertArrayEquals(new Object[] {"202612", new BigDecimal("100"), new BigDecimal("68.18")},
                (Object[]) rows("SELECT FPROMEDIO, SALDOTOTAL, PROMEDIOMENSUAL FROM TCUENTASALDOSPROMEDIO").get(0));
        // On a passbook product each movement leaves a posting to print.
        run(SaveViewData.class, DEPOSIT, VIEW_ACCOUNT.replace("CHEQUES, PAGAINTERES", "LIBRETA, PAGAINTERES")
                .replace("'0', '1', 4", "'1', '1', 4"));
        // The two replacements rename the CHEQUES column to LIBRETA and set it to '1';
        // TCUENTATRANSACCIONESNOIMPRESAS then holds 0401.
        assertEquals(java.util.List.of("0401"), rows("SELECT CCUENTA FROM TCUENTATRANSACCIONESNOIMPRESAS"));
    }

    /**
     * Account 0401 holding 1000 since 10 December, capitalized on 1 December, whose interest item
     * IDEPV takes the general tariff GEN: reference rate 5 plus 1.
     */
    private static final String PROVISION = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
            + " CSUCURSAL, COFICINA, CTARIFARIOTASA) VALUES ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', 1, 1, 'GEN');"
            + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CBASECALCULOACTIVA, CBASECALCULOPASIVA)"
            + " VALUES ('0401', " + NOW + ", 2, '360/360', '365/365');"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, PAGAINTERES)"
            + " VALUES (2, '04', '01', '0001', " + NOW + ", '1');"
            + "INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA, FCORTE, FCAPITALIZACION) VALUES ('0401', 2, DATE '2026-12-31', DATE '2026-12-01');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA, CESTATUSCUENTA, FCONTABLEDESDE, FCONTABLEHASTA)"
            + " VALUES ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 1000, '002', DATE '2026-11-01', DATE '2999-12-31');"
            + "INSERT INTO TSALDOSFECHAVALOR (CCUENTA, FVALORHASTA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, CPERSONA_COMPANIA, FVALORDESDE, SALDOMONEDACUENTA)"
            + " VALUES ('0401', DATE '2999-12-31', 'DEPVEF', 'PAS', 0, 2, DATE '2026-12-10', 1000);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, CESTATUSCUENTA)"
            + " VALUES ('04', '7001', '01', 1, 'IDEPV', 'PAS', '002'), ('04', '7001', '01', 2, 'IDEPV', 'PAS', '004');"
            + "INSERT INTO TSUBSISTEMACATEGORIAGRUPO VALUES ('IDEPV', 'PAS', '04', 2, 'F', 'IN');"
            + "INSERT INTO TCATEGORIASDETALLE (CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA) VALUES ('IDEPV', 'PAS', 2);"
            + "INSERT INTO TTARIFARIOTASASGENERAL VALUES ('GEN', 2, 'IDEPV', 'PAS', 'USD', " + NOW + ", 'TBP', '+', 1);"
            + "INSERT INTO TTASASREFERENCIALES VALUES (2, 'TBP', 'USD', " + NOW + ", 5);";

    private static final String PROVISION_REQUEST = request("subsystem=\"04\" transaction=\"7001\" version=\"01\" accountingdate=\"2026-12-17\"",
            "<FIELD name=\"CCUENTA\">0401</FIELD><FIELD name=\"FECHAVALOR\">2026-12-10</FIELD>");

    @Test
    void provisionAccruesTheTariffRateOnTheBalanceFromTheValueDate() throws Exception {
        // The account's passive base is 365/365 and IDEPV is a PAS category; the rate 6 comes from
        // tariff GEN as TBP 5 '+' 1.
        Detail detail = run(Provision.class, PROVISION_REQUEST, PROVISION);
        // The seed defines two IDEPV items for 7001, one for status 002 and one for 004, and the
        // balance row of 0401 is in status 002; one PROVISION record is expected.
        assertEquals(1, detail.findTableByName("PROVISION").getRecords().size());
        // 1000 at 6 % over 365 days is 0.164384 a day; from 10 to 17 December counts 8 days.
        assertEquals(new BigDecimal("0.164384"), value(detail, "PROVISION", 0, "INTERES"));
        // AJUSTE is the 8 days at the daily interest: 8 × 0.164384 = 1.315072.
        assertEquals(new BigDecimal("1.315072"), value(detail, "PROVISION", 0, "AJUSTE"));
        // With the account's tariff changed to OTRO there is no TTARIFARIOTASASGENERAL row for it,
        // and the job fails with GEN009.
        assertEquals("GEN009", assertThrows(TorravioException.class,
                () -> run(Provision.class, PROVISION_REQUEST, PROVISION.replace("'GEN');", "'OTRO');"))).getCode());
    }

    @Test
    void provisionTemplateTakesTheCategoriesAndRateFromItsRules() throws Exception {
        // Rule 701 maps balance type DEPVEF and product 0001 to category IDEPV; rule 700 gives
        // IDEPV in USD the rate 3.65.
        String rules = "INSERT INTO STANDIN_RULES VALUES (701, 1, 'TIPO_SALDO=DEPVEF;PRODUCTO=0001', 'CATEGORIA_1=IDEPV'),"
                + " (700, 1, 'TIPO_INTERES=IDEPV;MONEDA=USD', 'TASA=3.65');";
        // Same account and request as the tariff test, with the category and rate now read from
        // the rules.
        Detail detail = run(ProvisionTemplate.class, PROVISION_REQUEST, PROVISION, rules);
        // 1000 × 3.65 % / 365 = 0.1 a day, shown at six decimals.
        assertEquals(new BigDecimal("0.100000"), value(detail, "PROVISION", 0, "INTERES"));
        // Over the same 8 days from 10 to 17 December: 8 × 0.1 = 0.8.
        assertEquals(new BigDecimal("0.800000"), value(detail, "PROVISION", 0, "AJUSTE"));
        // Setting the product's PAGAINTERES to '0' leaves no PROVISION records even though the
        // rules still match.
        Detail none = run(ProvisionTemplate.class, PROVISION_REQUEST, PROVISION.replace("'0001', " + NOW + ", '1');", "'0001', " + NOW + ", '0');"), rules);
        assertTrue(none.findTableByName("PROVISION").getRecords().isEmpty());
    }
}
