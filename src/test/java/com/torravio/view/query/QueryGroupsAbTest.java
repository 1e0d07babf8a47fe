package com.torravio.view.query;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import org.junit.jupiter.api.Test;

/** The jobs of the package query of groups QA and QB, each run through the launcher. */
class QueryGroupsAbTest {

    private static String query(String pBody) {
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\"", pBody);
    }

    private static String table(String pName, String pBody) {
        return "<TABLE name=\"" + pName + "\" alias=\"" + pName + "\">" + pBody + "</TABLE>";
    }

    private static String criterion(String pName, String pValue) {
        return "<CRITERION name=\"" + pName + "\">" + pValue + "</CRITERION>";
    }

    private static String field(String pName, String pValue) {
        return "<FIELD name=\"" + pName + "\">" + pValue + "</FIELD>";
    }

    private static String record(String... pFields) {
        return "<RECORD>" + String.join("", pFields) + "</RECORD>";
    }

    private static String refusal(Class<?> pJob, String pRequest, String... pSeeds) {
        return assertThrows(TorravioException.class, () -> run(pJob, pRequest, pSeeds)).getCode();
    }

    private static int count(Detail pDetail, String pTable) {
        return pDetail.findTableByName(pTable).getRecords().size();
    }

    @Test
    void documentCopiesWriteTheNewNumberIntoEveryDocumentAndTakeTheLastImage() throws Exception {
        String documents = table("TPERSONADOCUMENTOS", record(field("NUMERODOCUMENTO", "1"), field("CIMAGEN", "7"))
                + record(field("NUMERODOCUMENTO", "2"), field("CIMAGEN", "9")));
        Detail detail = run(CopyDraftSequence.class, query(field("NUEVONUMERO", "D-55") + documents));
        assertEquals("D-55", value(detail, "TPERSONADOCUMENTOS", 1, "NUMERODOCUMENTO"));
        assertEquals(9, run(CopyCimagenScan.class, query(field("NUM", "") + documents)).findFieldByName("NUM").getValue());
        assertEquals(0, run(CopyCimagenScan.class, query(field("NUM", "") + table("TPERSONADOCUMENTOS", ""))).findFieldByName("NUM").getValue());
    }

    @Test
    void negativeBaseRefusesAnApplicantWithACurrentEntry() throws Exception {
        String seed = "INSERT INTO TBASENEGATIVAPERSONAS VALUES ('0912345678', " + NOW + ", 'DEUDOR'),"
                + " ('0100000001', TIMESTAMP '2020-01-01 00:00:00', 'ANTIGUO');";
        String ok = table("TSOLICITUDPERSONAS", record(field("TPERSONA+IDENTIFICACION", "0100000001")));
        assertNull(run(ObtainBaseNegativeCliente.class, query(ok), seed).findFieldByName("X"));
        String bad = table("TSOLICITUDPERSONAS", record(field("TPERSONA+IDENTIFICACION", "0100000001"))
                + record(field("TPERSONA+IDENTIFICACION", "0912345678")));
        assertEquals("DVI281", refusal(ObtainBaseNegativeCliente.class, query(bad), seed));
    }

    @Test
    void accountForCancelRefusesAnAccountThatPaysOrReceivesForAnother() throws Exception {
        String seed = "INSERT INTO TCUENTAPARAPAGOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTAPAGO, CCUENTA_DEBITO) VALUES ('0601', " + NOW + ", 2, 1, '0401');"
                + "INSERT INTO TCUENTAPARADESEMBOLSO VALUES ('0602', " + NOW + ", 2, 1, '0402'), ('0603', TIMESTAMP '2020-01-01 00:00:00', 2, 1, '0403');";
        run(ObtainAccountForCancel.class, query(field("CUENTA", "0403")), seed);
        assertEquals("DVI340", refusal(ObtainAccountForCancel.class, query(field("CUENTA", "0401")), seed));
        assertEquals("DVI340", refusal(ObtainAccountForCancel.class, query(field("CUENTA", "0402")), seed));
    }

    @Test
    void lastSixMonthsAverageListsTheMonthsBeforeTheAccountingDate() throws Exception {
        StringBuilder seed = new StringBuilder("INSERT INTO TCUENTASALDOSPROMEDIO (CCUENTA, FPROMEDIO, CPERSONA_COMPANIA, PROMEDIOMENSUAL) VALUES");
        String[] months = {"202603", "202602", "202601", "202512", "202511", "202510", "202509"};
        for (int i = 0; i < months.length; i++) {
            seed.append(i == 0 ? " " : ", ").append("('0401', '").append(months[i]).append("', 2, ").append(100 * i).append(")");
        }
        String header = "subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-03-15\"";
        Detail detail = run(ObtainAccountLastSixMonthAverage.class, request(header, field("CCUENTA", "0401")
                + table("TSALDOPROMEDIO", record(field("MES", "0")))), seed + ";");
        assertEquals(6, count(detail, "TSALDOPROMEDIO"));
        assertEquals(2, value(detail, "TSALDOPROMEDIO", 0, "MES"));
        assertEquals(12, value(detail, "TSALDOPROMEDIO", 2, "MES"));
        assertEquals(0, new java.math.BigDecimal("600").compareTo((java.math.BigDecimal) value(detail, "TSALDOPROMEDIO", 5, "SALDO")));
    }

    @Test
    void locationCheckJoinsTheRoutesOfAZoneOfTheSubsystem() throws Exception {
        String seed = "INSERT INTO TRUTATRANSITO VALUES ('01-10', " + NOW + ", 'L1', 'PICHINCHA'), ('02-20', " + NOW + ", 'R1', 'AUSTRO'),"
                + " ('03-30', " + NOW + ", 'L1', 'GUAYAQUIL');"
                + "INSERT INTO TZONASRUTATRANSITO VALUES ('L1', " + NOW + ", 2, 'LOC', '04'), ('R1', " + NOW + ", 5, 'REM', '04');";
        Detail detail = run(LocationCheck.class, query(table("TZONASRUTATRANSITO", criterion("CSUBSISTEMA", "04") + criterion("ZONARUTATRANSITO", "L1"))), seed);
        assertEquals(2, count(detail, "TZONASRUTATRANSITO"));
        assertEquals("PICHINCHA", value(detail, "TZONASRUTATRANSITO", 0, "TRUTATRANSITO+NOMBRE"));
        assertEquals("LOC", value(detail, "TZONASRUTATRANSITO", 1, "CTIPORETENCION"));
    }

    @Test
    void authorizedOverdraftBeginDateNarrowsTheMovementsToTheOverdraftsStart() throws Exception {
        String seed = "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
                + " CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA, FINICIO, PRINCIPAL) VALUES ('0401', 2, 'SOBAUT', 'DEU', 0, 0, 1, 1, 'USD', " + NOW
                + ", 50, DATE '2026-02-01', '0'), ('0402', 2, 'SOBAUT', 'DEU', 0, 0, 1, 1, 'USD', " + NOW + ", 0, DATE '2026-02-01', '0');";
        String movements = table("TMOVIMIENTOS", criterion("CCUENTA", "0401") + criterion("CATEGORIA", "SOBAUT") + criterion("FCONTABLE", "X"));
        Detail detail = run(ObtainAuthorizedOverdraftBeginDate.class, query(movements), seed);
        assertEquals("between date(2026-02-01) and date(2999-12-31)", detail.findTableByName("TMOVIMIENTOS").findCriterionByName("FCONTABLE").getValue());
        detail = run(ObtainAuthorizedOverdraftBeginDate.class, query(movements.replace("0401", "0402")), seed);
        assertEquals("X", detail.findTableByName("TMOVIMIENTOS").findCriterionByName("FCONTABLE").getValue());
    }
}
