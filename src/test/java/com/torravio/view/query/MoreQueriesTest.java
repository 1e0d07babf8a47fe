/*
 * Runs more query jobs of this package and checks the Detail each returns. Tests build SQL seeds,
 * some with the LOT, check and balance helpers, and request bodies with criterion and field.
 * Results are read by table, record index and field name, or by criterion and top-level field.
 * Numbers are compared either with equals on BigDecimal, where the scale must match, or with
 * compareTo, where it need not. The first test runs with no seed and checks only how the job
 * rewrites the request.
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

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/** More jobs of the package query, each run through the launcher. */
class MoreQueriesTest {

    /**
     * Header attributes for subsystem 04, transaction 2001, version 01; tests that need an
     * accounting date or another transaction extend or replace it.
     */
    private static final String HEADER = "subsystem=\"04\" transaction=\"2001\" version=\"01\"";

    /**
     * Builds a CRITERION element with the value inserted unescaped, so it must hold no markup
     * characters; an empty value gives an element with empty content.
     */
    private static String criterion(String pName, String pValue) {
        return "<CRITERION name=\"" + pName + "\">" + pValue + "</CRITERION>";
    }

    /**
     * Builds a FIELD element. A null value becomes a self-closing element with null=true, which
     * differs from an empty value. Any other value is inserted unescaped.
     */
    private static String field(String pName, String pValue) {
        return pValue == null ? "<FIELD name=\"" + pName + "\" null=\"true\"/>" : "<FIELD name=\"" + pName + "\">" + pValue + "</FIELD>";
    }

    /**
     * Runs PrepareCancelAmountDetail with no seed and checks how it rewrites the request. It
     * expects seven report criteria, a single record of nine fields and PARAMETRO1 cleared. The
     * account record must switch to condition CAN with old key value 0401, and the company
     * criterion must be set to 2.
     */
    @Test
    void cancelAmountDetailFillsReportParametersAndCancelsTheAccount() throws Exception {
        // %s is the slot for criteria already on the report table. The two RECORDs, one with
        // PARAMETRO1 and one empty, are expected back as one. The FINANCIERO value of 15.50 is
        // expected in PARAMETRO16, and the TCUENTA record is sent with null key fields.
        String body = field("_CUENTA", "0401")
                + "<TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"T\">%s<RECORD>" + field("PARAMETRO1", "X") + "</RECORD><RECORD/></TABLE>"
                + "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD>" + field("CUENTA", "0401") + field("CODIGO", "CAN01")
                + field("VALOR", "15.50") + "</RECORD></TABLE>"
                + "<TABLE name=\"TCUENTA\" alias=\"TCUENTA\">" + criterion("CCUENTA", "") + criterion("CPERSONA_COMPANIA", "") + "<RECORD>"
                + field("CCUENTA", null) + field("CPERSONA_COMPANIA", null) + field("FHASTA", null) + field("CCONDICIONOPERATIVA", "NOR")
                + "</RECORD></TABLE>";
        // Version 02 of transaction 3010; the test expects 3010 in PARAMETRO11 and 02 in
        // PARAMETRO12.
        String header = "subsystem=\"04\" transaction=\"3010\" version=\"02\"";
        Detail detail = run(PrepareCancelAmountDetail.class, request(header, String.format(body, "")));
        var parameters = detail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        assertEquals(7, parameters.getCriteria().size());
        assertEquals("3010", parameters.findCriterionByName("PARAMETRO11").getValue());
        assertEquals("like", parameters.findCriterionByName("PARAMETRO15").getCondition());
        assertEquals("15.50", parameters.findCriterionByName("PARAMETRO16").getValue());
        assertEquals(1, parameters.getRecords().size());
        assertEquals(9, parameters.getRecords().get(0).getFields().size());
        assertEquals("", value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO1"));
        assertEquals("CAN", value(detail, "TCUENTA", 0, "CCONDICIONOPERATIVA"));
        assertEquals("2", detail.findTableByName("TCUENTA").findCriterionByName("CPERSONA_COMPANIA").getValue());
        // The old value of CCUENTA is 0401, the same as the _CUENTA field, although the field
        // itself was sent as null.
        assertEquals("0401", detail.findTableByName("TCUENTA").getRecords().get(0).findFieldByName("CCUENTA").getOldValue());
        // For the second run, seven criteria, PARAMETRO10 to PARAMETRO16, each holding OLD, go
        // into the slot.
        StringBuilder criteria = new StringBuilder();
        for (int i = 10; i <= 16; i++) {
            criteria.append(criterion("PARAMETRO" + i, "OLD"));
        }
        detail = run(PrepareCancelAmountDetail.class, request(header, String.format(body, criteria)));
        // PARAMETRO12 must then read 02 with condition =, not OLD, so criteria already present are
        // overwritten rather than kept.
        assertEquals("02", detail.findTableByName("TCONSULTAREPORTEPARAMETROS").findCriterionByName("PARAMETRO12").getValue());
        assertEquals("=", detail.findTableByName("TCONSULTAREPORTEPARAMETROS").findCriterionByName("PARAMETRO12").getCondition());
    }

    /**
     * Start of an insert into the received-checks lot table, with a leading space so it can follow
     * another statement. Each check call produces one row of 16 values matching these 16 columns.
     */
    private static final String LOT = " INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA,"
            + " NUMEROCHEQUE, VALORCHEQUE, CESTATUSCHEQUE, CSUCURSAL, COFICINA, TIPODOCUMENTO, DIFERIDO, SUJETOAENCAJE, ESTADOPROCESO,"
            + " CODIGOINSTITUCION, NUMEROLOTE_CAMARA) VALUES ";

    /**
     * Every row is in lot 5 of one fixed lot date, with CESTATUSCHEQUE fixed at PAG, branch 1,
     * document type C and chamber lot 3. pStatus fills ESTADOPROCESO, not the check status. pValue
     * and pOffice go in unquoted, so they must be numeric literals.
     */
    private static String check(String pRoute, String pAccount, int pNumber, String pValue, String pOffice, String pStatus) {
        return "(DATE '2026-12-16', 5, '" + pRoute + "', '" + pAccount + "', " + NOW + ", " + pNumber + ", " + pValue + ", 'PAG', 1, "
                + pOffice + ", 'C', '0', '1', '" + pStatus + "', '1', 3)";
    }

    /**
     * One TSALDOS row of account 0401, company 2, branch 3, office 1, in USD, valid from pFrom at
     * ten in the morning. Its accounting range is wide enough to cover any test date. The row
     * matches only a column list with FDESDE before SALDOMONEDACUENTA, as in the test that uses
     * it.
     */
    private static String balance(String pCategory, String pAmount, String pFrom) {
        return "('0401', 2, '" + pCategory + "', 'PAS', 0, 0, 3, 1, 'USD', " + NOW + ", TIMESTAMP '" + pFrom + " 10:00:00', " + pAmount
                + ", DATE '2026-01-01', DATE '2999-12-31')";
    }

    /**
     * Gathers one lot check with its account: holder, legal representative, phone, balances,
     * fines, average balances and days counted from the SOBCON and SOBOCA balances.
     */
    @Test
    void checkAccountDetailGathersLotAccountHoldersBalancesAndAverages() throws Exception {
        // Monthly averages for months 6 to 12. Month 12 gets 9000 and any other month (12 − month)
        // × 100, so month 6 gives 600 down to month 11 giving 100. Months below 10 get a leading
        // zero to keep FPROMEDIO at six digits, and every row but the first is preceded by a
        // comma.
        StringBuilder averages = new StringBuilder("INSERT INTO TCUENTASALDOSPROMEDIO (CCUENTA, FPROMEDIO, CPERSONA_COMPANIA, PROMEDIOMENSUAL) VALUES ");
        for (int month = 6; month <= 12; month++) {
            averages.append(month > 6 ? ", " : "").append("('0401', '2026").append(month < 10 ? "0" : "").append(month).append("', 2, ")
                    .append(month == 12 ? 9000 : (12 - month) * 100).append(")");
        }
        // Person 10 is the PRI holder and 11 the FIR one. Person 20 is linked to 10 with
        // REPRESENTANTELEGAL 1, and person 11 with 0. Lot checks 77 and 78 both belong to 0401.
        // Balances are DEPVEF 500, DEPVBL 50, MULPRO 7.50, AUTSOC 1000, and SOBCON 200, whose
        // FDESDE is ten days before the header's accounting date.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUCURSAL, FAPERTURA) VALUES ('0401', " + NOW + ", 2, 3, DATE '2020-05-04');"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (10, '0401', " + NOW + ", 2, 'PRI'),"
                + " (11, '0401', " + NOW + ", 2, 'FIR');"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (10, " + NOW + ", 'ANDES SA'), (11, " + NOW + ", 'JUAN PEREZ'), (20, " + NOW + ", 'LUIS ROJAS');"
                + "INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA, REPRESENTANTELEGAL) VALUES"
                + " (10, 20, 'REP', " + NOW + ", '1'), (10, 11, 'EMP', " + NOW + ", '0');"
                + "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, NUMEROTELEFONO) VALUES (10, 1, " + NOW + ", '2223344');"
                + LOT + check("001002", "0401", 77, "120.00", "1", "REC") + ", " + check("001002", "0401", 78, "9.00", "1", "REC") + ";"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA,"
                + " FHASTA, FDESDE, SALDOMONEDACUENTA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES " + balance("DEPVEF", "500", "2026-01-01") + ", "
                + balance("DEPVBL", "50", "2026-01-01") + ", " + balance("MULPRO", "7.50", "2026-01-01") + ", " + balance("AUTSOC", "1000", "2026-01-01")
                + ", " + balance("SOBCON", "200", "2026-12-07") + ";" + averages;
        // FECHALOTE is a %s slot filled with day-month-year text; the other criteria pick check 77
        // of lot 5 on route 001002.
        String body = "<TABLE name=\"TCHEQUECUENTADETALLE\" alias=\"T\">" + criterion("CCUENTA", "0401") + criterion("FECHALOTE", "%s")
                + criterion("NUMEROLOTE", "5") + criterion("RUTATRANSITO", "001002") + criterion("NUMEROCHEQUE", "77") + "</TABLE>";
        String header = HEADER + " accountingdate=\"2026-12-17\"";
        Detail detail = run(ObtainCheckCuentaDetail.class, request(header, String.format(body, "16-12-2026")), seed);
        String t = "TCHEQUECUENTADETALLE";
        // equals on BigDecimal also checks scale, so the check value must come back as 120.00, not
        // 120.
        assertEquals(new BigDecimal("120.00"), value(detail, t, 0, "VALORCHEQUE"));
        assertEquals("ANDES SA", value(detail, t, 0, "NOMBRELEGAL"));
        // The representative expected is the linked person marked REPRESENTANTELEGAL 1, not the
        // other linked person, 11.
        assertEquals("LUIS ROJAS", value(detail, t, 0, "REPRESENTANTE_LEGAL"));
        assertEquals("2223344", value(detail, t, 0, "TELEFONO"));
        // Accounting balance: DEPVEF 500 plus DEPVBL 50; compareTo ignores the scale.
        assertEquals(0, new BigDecimal("550").compareTo((BigDecimal) value(detail, t, 0, "SALDO_CONTABLE")));
        // Available: cash 500 and the authorized 1000, less the 200 overdrawn.
        assertEquals(0, new BigDecimal("1300").compareTo((BigDecimal) value(detail, t, 0, "SALDO_DISPONIBLE")));
        // The fines match the MULPRO balance of 7.50.
        assertEquals(0, new BigDecimal("7.50").compareTo((BigDecimal) value(detail, t, 0, "VALOR_MULTAS")));
        // Months 11, 10, 9: 100, 200, 300; months 8 to 6: 400, 500, 600; December is not read.
        assertEquals(new BigDecimal("200.00"), value(detail, t, 0, "SALDO_TRIMESTRAL"));
        // Six months: (100 + 200 + 300 + 400 + 500 + 600) / 6 = 350.00.
        assertEquals(new BigDecimal("350.00"), value(detail, t, 0, "SALDO_SEMESTR"));
        // Ten days run from the FDESDE of the SOBCON balance to the accounting date. assertEquals
        // with an int literal and an Object boxes 10 to Integer, so the value must be an Integer,
        // not a Long.
        assertEquals(10, value(detail, t, 0, "DIAS_SOBCON"));
        // No SOBOCA balance is seeded, so zero days are expected.
        assertEquals(0, value(detail, t, 0, "DIAS_SOBOCA"));
        // On November 17 the months read are October back to May, which has no average: it counts as nothing.
        detail = run(ObtainCheckCuentaDetail.class, request(HEADER + " accountingdate=\"2026-11-17\"", String.format(body, "16-12-2026")), seed);
        // (200 + 300 + 400 + 500 + 600 + 0) / 6 = 2000 / 6, rounded to 333.33.
        assertEquals(new BigDecimal("333.33"), value(detail, t, 0, "SALDO_SEMESTR"));
    }

    /**
     * Lists the rejected checks of a lot date. Of the four lot rows, two are not expected: check
     * 89, drawn on EUR account 0402 against a USD request, and check 78, with ESTADOPROCESO PRO.
     * That leaves checks 88 and 77.
     */
    @Test
    void rejectionListsTheRejectedChecksOfTheDateByBank() throws Exception {
        // 0490 is in product group 90 and 0401 in group 01, and check 77 of 0401 has status CER in
        // TCUENTACHEQUES. Banks 50 and 51 carry institution codes 001 and 002. Each lot header row
        // ties a document number and account either to a status with a motive or to an error text.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CGRUPOPRODUCTO) VALUES ('0401', " + NOW + ", 2, 'USD', '01'),"
                + " ('0490', " + NOW + ", 2, 'USD', '90'), ('0402', " + NOW + ", 2, 'EUR', '01');"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, CESTATUSCHEQUE) VALUES ('0401', 77, " + NOW + ", 2, 'CER');"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (50, " + NOW + ", 'BANCO UNO'), (51, " + NOW + ", 'BANCO DOS');"
                + "INSERT INTO TJURIDICOINFORMACIONBASICA (CPERSONA, FHASTA, CODIGOINSTITUCION) VALUES (50, " + NOW + ", '001'), (51, " + NOW + ", '002');"
                + "INSERT INTO TMOTIVOSESTATUSCHEQUE (CESTATUSCHEQUE, CMOTIVOESTATUSCHEQUE, FHASTA, DESCRIPCION) VALUES ('DEV', '01', " + NOW + ", 'SIN FONDOS');"
                + LOT + check("002017", "0401", 77, "120.00", "1", "REC") + ", " + check("001009", "0490", 88, "40.00", "2", "REC") + ", "
                + check("001009", "0402", 89, "10.00", "1", "REC") + ", " + check("001009", "0401", 78, "15.00", "1", "PRO") + ";"
                + "INSERT INTO TLOTETRANSACCIONENCABEZADOS (FECHALOTE, NUMEROLOTE, STRANSACCION, NUMERODOCUMENTO, CRESULTADOREVERSO, CESTATUSCHEQUE,"
                + " CMOTIVOESTATUSCHEQUE, TEXTOERROR) VALUES (DATE '2026-12-16', 5, 1, '77', '0401', 'DEV', '01', NULL),"
                + " (DATE '2026-12-16', 5, 2, '88', '0490', NULL, NULL, 'CUENTA CERRADA'), (DATE '2026-12-16', 5, 3, '89', '0402', NULL, NULL, 'OTRA'),"
                + " (DATE '2026-12-16', 5, 4, '78', '0401', NULL, NULL, 'NO')";
        // %s takes the FECHA field. OFICINA, TIPOCHEQUE and CHEQUE are sent null, with AGENCIA 1
        // and currency USD.
        String body = "%s" + field("AGENCIA", "1") + field("OFICINA", null) + field("TIPOCHEQUE", null) + field("CHEQUE", null) + field("CMONEDA", "USD")
                + "<TABLE name=\"TLOTECHEQUESRECIBIDOS\" alias=\"T\"/>";
        Detail detail = run(ObtainRejection.class, request(HEADER, String.format(body, field("FECHA", "2026-12-16"))), seed);
        String t = "TLOTECHEQUESRECIBIDOS";
        assertEquals(2, detail.findTableByName(t).getRecords().size());
        // Record 0 is check 88: RUTATRANSITO comes back as a bank's legal name and NUMEROMENSAJE
        // as the header's error text.
        assertEquals("BANCO UNO", value(detail, t, 0, "RUTATRANSITO"));
        assertEquals("GERENCIA", value(detail, t, 0, "CTIPOCUENTACAMARA"));
        assertEquals("CUENTA CERRADA", value(detail, t, 0, "NUMEROMENSAJE"));
        // Record 1 is check 77, with check status CER and header motive DEV 01. They are expected
        // as CERTIFICADO and as the motive description, and CODIGOINSTITUCION is expected as 017
        // rather than the seeded 1.
        assertEquals("CERTIFICADO", value(detail, t, 1, "CTIPOCUENTACAMARA"));
        assertEquals("SIN FONDOS", value(detail, t, 1, "NUMEROMENSAJE"));
        assertEquals("017", value(detail, t, 1, "CODIGOINSTITUCION"));
        // A date with no lot rows is expected to fail with LOTE002.
        TorravioException e = assertThrows(TorravioException.class,
                () -> run(ObtainRejection.class, request(HEADER, String.format(body, field("FECHA", "2026-12-15"))), seed));
        assertEquals("LOTE002", e.getCode());
    }

    /**
     * Four accounts, A1 to A4, are all tied to the solidary account S1. Only A3 has status 001, A4
     * has a balance of 0, and A2 was opened before A1. Under transaction 4003 the test expects the
     * request's sums raised; under 2001 it expects a paged list.
     */
    @Test
    void lockedAccountsOfASolidaryAccountAreSummedOrListed() throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPRODUCTO, CGRUPOPRODUCTO, CESTATUSCUENTA, FAPERTURA, CUSUARIO_INGRESO) VALUES"
                + " ('A1', " + NOW + ", 2, '203', '02', '002', DATE '2026-01-05', 'ANA'), ('A2', " + NOW + ", 2, '203', '02', '002', DATE '2025-06-01', 'LUIS'),"
                + " ('A3', " + NOW + ", 2, '203', '02', '001', DATE '2025-06-02', 'LUIS'), ('A4', " + NOW + ", 2, '203', '02', '002', DATE '2025-06-03', 'LUIS');"
                + "INSERT INTO TCUENTASSOLIDARIAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, CCUENTA_SOLIDARIA) VALUES ('A1', " + NOW + ", 2, 'S1'),"
                + " ('A2', " + NOW + ", 2, 'S1'), ('A3', " + NOW + ", 2, 'S1'), ('A4', " + NOW + ", 2, 'S1');"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
                + " SALDOMONEDACUENTA) VALUES ('A1', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 80), ('A2', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW
                + ", 20), ('A3', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 30), ('A4', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 0);"
                + "INSERT INTO TCONCEPTOS (CIDIOMA, CCONCEPTO, FHASTA, DESCRIPCION) VALUES ('ES', '1049', " + NOW + ", 'BLOQUEO POR GARANTIA')";
        // The sums start at SBLOQUEADO 10 and SCONTABLE 100.50 for S1.
        String sums = field("VCUENTA", "S1") + "<TABLE name=\"SALDOS\" alias=\"SALDOS\"><RECORD>" + field("SBLOQUEADO", "10")
                + field("SCONTABLE", "100.50") + "</RECORD></TABLE>";
        Detail detail = run(ObtainLockedAccounts.class, request("subsystem=\"04\" transaction=\"4003\" version=\"01\"", sums), seed);
        // 10 + 80 from A1 + 20 from A2 = 110. The 30 of A3 is not added, and A4 adds nothing.
        assertEquals(new BigDecimal("110"), value(detail, "SALDOS", 0, "SBLOQUEADO"));
        // 100.50 + 100 = 200.50, compared with equals, so the scale of 2 must hold.
        assertEquals(new BigDecimal("200.50"), value(detail, "SALDOS", 0, "SCONTABLE"));
        // %s takes the RECORDs sent in the list table, which asks for pages of up to 10 records.
        String list = "<TABLE name=\"TCUENTA\" alias=\"TCUENTA\"><RECORD>" + field("CCUENTA", "S1") + "</RECORD></TABLE>"
                + "<TABLE name=\"TBLOQUEOGARANTIA\" alias=\"T\" records=\"10\">%s</TABLE>";
        detail = run(ObtainLockedAccounts.class, request(HEADER, String.format(list, "<RECORD>" + field("CCUENTA", null) + "</RECORD>")), seed);
        assertEquals(2, detail.findTableByName("TBLOQUEOGARANTIA").getRecords().size());
        // A2 comes first, then A1 with the description of concept 1049 and its balance of 80 as
        // MONTOPENDIENTE.
        assertEquals("A2", value(detail, "TBLOQUEOGARANTIA", 0, "CCUENTA"));
        assertEquals("BLOQUEO POR GARANTIA", value(detail, "TBLOQUEOGARANTIA", 1, "DESCRIPCION"));
        assertEquals(new BigDecimal("80"), value(detail, "TBLOQUEOGARANTIA", 1, "MONTOPENDIENTE"));
        // With two rows and room for 10, the more-pages flag is 0.
        assertEquals("0", detail.findTableByName("TBLOQUEOGARANTIA").getHasMorePages());
        // The same list with a page size of 2 still gives two rows, but the flag is now 1.
        detail = run(ObtainLockedAccounts.class, request(HEADER, String.format(list, "<RECORD>" + field("CCUENTA", null) + "</RECORD>")
                .replace("records=\"10\"", "records=\"2\"")), seed);
        assertEquals(2, detail.findTableByName("TBLOQUEOGARANTIA").getRecords().size());
        assertEquals("1", detail.findTableByName("TBLOQUEOGARANTIA").getHasMorePages());
    }

    /**
     * Totals the pending and released amounts of an account's blocks (BLQ) or pledges (PIG) and
     * lists those with a lifting movement.
     */
    @Test
    void liftingMovementsTotalThePendingAndListTheReleasedBlocksOrPledges() throws Exception {
        // Rubro 1 of 04/6043 is a debit with concept 1049, and rubro 3 a credit with 9999. Blocks
        // 1 and 2 are ING with concept 1049, block 3 is LEV and block 4 has concept 9999. Only
        // blocks 1 and 3 and the current pledge have messages with movements, and the second
        // pledge row is not current.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CCONCEPTO, DEBITOCREDITO) VALUES"
                + " ('04', '6043', '01', 1, '1049', 'D'), ('04', '6043', '01', 3, '9999', 'C');"
                + "INSERT INTO TCUENTABLOQUEOFONDOS (CCUENTA, CPERSONA_COMPANIA, SBLOQUEOFONDOS, FHASTA, MONTOPENDIENTE, MONTOLIBERADO, CCONCEPTO,"
                + " ESTATUSBLOQUEO, NUMEROMENSAJE, CUSUARIO, CSUCURSAL, COFICINA, REFERENCIA) VALUES"
                + " ('0401', 2, 1, " + NOW + ", 60, 40, '1049', 'ING', 'M10', 'ANA', 1, 2, 'OFICIO 1'),"
                + " ('0401', 2, 2, " + NOW + ", 25, 0, '1049', 'ING', 'M13', 'ANA', 1, 2, 'OFICIO 2'),"
                + " ('0401', 2, 3, " + NOW + ", 0, 30, '1049', 'LEV', 'M11', 'LUIS', 1, 3, 'OFICIO 3'),"
                + " ('0401', 2, 4, " + NOW + ", 500, 5, '9999', 'ING', 'M14', 'LUIS', 1, 3, 'OTRO');"
                + "INSERT INTO TCUENTAPIGNORACIONFONDOS (CCUENTA, CPERSONA_COMPANIA, FHASTA, MONTOPENDIENTE, MONTOLIBERADO, ESTATUSPIGNORACION,"
                + " NUMEROMENSAJE, CUSUARIO, CSUCURSAL, COFICINA) VALUES ('0401', 2, " + NOW + ", 70, 30, 'ING', 'M12', 'ANA', 1, 1),"
                + " ('0401', 2, TIMESTAMP '2026-11-01 00:00:00', 100, 0, 'ING', 'M09', 'ANA', 1, 1);"
                + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CPERSONA_COMPANIA, FCONTABLE, DETALLE, VALORMONEDACUENTA,"
                + " NUMERODOCUMENTO) VALUES ('M10', 1, '202612', '0401', 2, DATE '2026-12-01', 'LEVANTA PARTE', 40, 'D1'),"
                + " ('M11', 1, '202612', '0401', 2, DATE '2026-12-05', 'LEVANTA TODO', 30, 'D2'),"
                + " ('M12', 1, '202612', '0401', 2, DATE '2026-12-06', 'LIBERA', 30, 'DOC9'), ('M12', 2, '202612', '0401', 2, DATE '2026-12-06', 'COMISION', 1.50, 'DOC9')";
        // %s takes the TOTAL and TIPO_CONSULTA fields. SUB_CONCEPTO and TRN_CONCEPTO name the
        // transaction whose rubro definitions carry the concepts.
        String body = field("VCUENTA", "0401") + "%s" + field("SUB_CONCEPTO", "04") + field("TRN_CONCEPTO", "6043")
                + "<TABLE name=\"TCUENTABLOQUEOFONDOS\" alias=\"E-LEVANTAMIENTOS\"/>";
        String blocks = String.format(body, field("TOTAL", null) + field("TIPO_CONSULTA", "BLQ"));
        Detail detail = run(ObtainLiftingMovements.class, request(HEADER, blocks), seed);
        // Pending of the current blocks in ING of a debit concept of 04/6043: 60 + 25; released of all blocks: 40 + 30 + 5.
        assertEquals(0, new BigDecimal("85").compareTo(new BigDecimal((String) detail.findFieldByName("TOTAL").getValue())));
        // Both totals come back as text and are parsed to BigDecimal before compareTo, which
        // ignores scale.
        assertEquals(0, new BigDecimal("75").compareTo(new BigDecimal((String) detail.findFieldByName("TOTALL").getValue())));
        // Two records: block 1 with the DETALLE of its movement M10, then block 3 with its
        // REFERENCIA. Blocks 2 and 4 have messages with no movement rows.
        assertEquals(2, detail.findTableByName("TCUENTABLOQUEOFONDOS").getRecords().size());
        assertEquals("OFICIO 3", value(detail, "TCUENTABLOQUEOFONDOS", 1, "REFERENCIA"));
        assertEquals("LEVANTA PARTE", value(detail, "TCUENTABLOQUEOFONDOS", 0, "DETALLE"));
        detail = run(ObtainLiftingMovements.class, request(HEADER, String.format(body, field("TOTAL", null) + field("TIPO_CONSULTA", "PIG"))), seed);
        // For pledges only the current row counts, giving 70 pending and 30 released; the older
        // row's 100 is not added.
        assertEquals(0, new BigDecimal("70").compareTo(new BigDecimal((String) detail.findFieldByName("TOTAL").getValue())));
        assertEquals(0, new BigDecimal("30").compareTo(new BigDecimal((String) detail.findFieldByName("TOTALL").getValue())));
        assertEquals(1, detail.findTableByName("TCUENTABLOQUEOFONDOS").getRecords().size());
        // The single pledge record takes REFERENCIA from the NUMERODOCUMENTO of movement M12,
        // whose two items still give one record.
        assertEquals("DOC9", value(detail, "TCUENTABLOQUEOFONDOS", 0, "REFERENCIA"));
        // Without a TOTAL field the job is expected to fail with DVI171.
        TorravioException e = assertThrows(TorravioException.class,
                () -> run(ObtainLiftingMovements.class, request(HEADER, String.format(body, field("TIPO_CONSULTA", "BLQ"))), seed));
        assertEquals("DVI171", e.getCode());
        // The replace changes only VCUENTA, the one place 0401 appears in the body. Account 0999
        // has no TCUENTA row and is expected to fail with GEN001.
        assertEquals("GEN001", assertThrows(TorravioException.class, () -> run(ObtainLiftingMovements.class,
                request(HEADER, String.format(body, field("TOTAL", null) + field("TIPO_CONSULTA", "BLQ")).replace("0401", "0999")), seed)).getCode());
    }

    /**
     * Lists approved applications whose account has neither a document of the requested type nor a
     * checkbook. The account of application 2 has a CON document and that of 3 a checkbook. The
     * account of 4 has only an FIR document and that of 1 has nothing, while 5 is ING. So 4 and 1
     * are expected, in that order.
     */
    @Test
    void approvedApplicationsListThoseWhoseAccountHasNeitherTheDocumentNorACheckbook() throws Exception {
        // Person 10 is NAT and 11 is JUR; the status, group and product tables supply the
        // descriptions expected in the results.
        String seed = "INSERT INTO TGRUPOSPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA, DESCRIPCION) VALUES ('04', '01', " + NOW + ", 'CORRIENTES');"
                + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, DESCRIPCION) VALUES ('04', '01', '0001', " + NOW + ", 'CUENTA CORRIENTE');"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, CTIPOPERSONA) VALUES (10, " + NOW + ", 'ANA PEREZ', 'NAT'), (11, " + NOW + ", 'ANDES SA', 'JUR');"
                + "INSERT INTO TESTATUSSOLICITUD (CSUBSISTEMA, CESTATUSSOLICITUD, FHASTA, DESCRIPCION) VALUES ('04', 'APR', " + NOW + ", 'APROBADA'),"
                + " ('04', 'ING', " + NOW + ", 'INGRESADA');"
                + "INSERT INTO TSOLICITUD (CSOLICITUD, FHASTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CESTATUSSOLICITUD, FSOLICITUD, CCUENTA, CPERSONA_CLIENTE,"
                + " CUSUARIO_INGRESO, FDESDE) VALUES (1, " + NOW + ", '04', '01', '0001', 'APR', DATE '2026-12-01', '0401', 10, 'ANA', TIMESTAMP '2026-12-01 09:00:00'),"
                + " (2, " + NOW + ", '04', '01', '0001', 'APR', DATE '2026-12-02', '0402', 10, 'ANA', TIMESTAMP '2026-12-02 09:00:00'),"
                + " (3, " + NOW + ", '04', '01', '0001', 'APR', DATE '2026-12-03', '0403', 11, 'LUIS', TIMESTAMP '2026-12-03 09:00:00'),"
                + " (4, " + NOW + ", '04', '01', '0001', 'APR', DATE '2026-12-05', '0404', 11, 'LUIS', TIMESTAMP '2026-12-05 09:00:00'),"
                + " (5, " + NOW + ", '04', '01', '0001', 'ING', DATE '2026-12-06', '0405', 11, 'LUIS', TIMESTAMP '2026-12-06 09:00:00');"
                + "INSERT INTO TCUENTADOCUMENTOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, CTIPODOCUMENTOPRODUCTO) VALUES"
                + " ('0402', " + NOW + ", 2, 'C1', 'CON'), ('0404', " + NOW + ", 2, 'F1', 'FIR');"
                + "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA) VALUES ('0403', " + NOW + ", 2, 1)";
        // Two %s slots: the document type criterion and the CSOLICITUD criterion. FSOLICITUD and
        // CCUENTA are sent null.
        String body = "<TABLE name=\"TSOLICITUD\" alias=\"TSOLICITUD\">" + criterion("CSUBSISTEMA", "04") + criterion("CESTATUSSOLICITUD", "APR")
                + "%s<CRITERION name=\"FSOLICITUD\" null=\"true\"/>%s<CRITERION name=\"CCUENTA\" null=\"true\"/></TABLE>";
        String document = criterion("CTIPODOCUMENTOPRODUCTO", "CON");
        // A null CSOLICITUD criterion leaves every application open to selection; the second run
        // passes 1 instead.
        String noKey = "<CRITERION name=\"CSOLICITUD\" null=\"true\"/>";
        Detail detail = run(SolicitudesApproved.class, request(HEADER, String.format(body, document, noKey)), seed);
        assertEquals(2, detail.findTableByName("TSOLICITUD").getRecords().size());
        // CSOLICITUD is compared with the Integer 4, so it must come back as an Integer.
        assertEquals(4, value(detail, "TSOLICITUD", 0, "CSOLICITUD"));
        assertEquals("ANDES SA", value(detail, "TSOLICITUD", 0, "NOMBRELEGAL"));
        assertEquals("APROBADA", value(detail, "TSOLICITUD", 1, "DESCRIPCION_ESTATUSSOLICITUD"));
        assertEquals("0401", value(detail, "TSOLICITUD", 1, "CCUENTA"));
        assertEquals("0", detail.findTableByName("TSOLICITUD").getHasMorePages());
        // Keyed on application 1, a single row is expected, carrying the product description of
        // 04/01/0001.
        detail = run(SolicitudesApproved.class, request(HEADER, String.format(body, document, criterion("CSOLICITUD", "1"))), seed);
        assertEquals(1, detail.findTableByName("TSOLICITUD").getRecords().size());
        assertEquals("CUENTA CORRIENTE", value(detail, "TSOLICITUD", 0, "DESCRIPCION_PRODUCTO"));
    }
}
