/*
 * Tests three teller queries by running each job on a request built from header attributes and an
 * XML body, against database rows inserted as a seed string. The tests check the fields and tables
 * of the returned Detail, or the error code thrown. One test covers paged lists of fund blocks,
 * one covers person information with account comments and available balance, and one covers the
 * same-client mark driven by a control field.
 */
package com.torravio.view.query.teller;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TellerQueriesTest {

    /**
     * Fixes the header to subsystem 04, transaction 2001, version 01. pHeader adds further
     * attributes such as accountingdate, or is empty.
     */
    private static String query(String pHeader, String pBody) {
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\" " + pHeader, pBody);
    }

    private static String crit(String pName, String pValue) {
        return "<CRITERION name=\"" + pName + "\">" + pValue + "</CRITERION>";
    }

    /**
     * Lists the values of one field over every record of the table, in record order, so the tests
     * can compare whole columns.
     */
    private static List<Object> column(Detail pDetail, String pTable, String pField) {
        return pDetail.findTableByName(pTable).getRecords().stream().map(r -> r.findFieldByName(pField).getValue()).collect(Collectors.toList());
    }

    @Test
    void accountBlocksListTheEnteredBlocksOfTheBranchAndOfficeByPage() throws Exception {
        // Only the ING blocks of 0401 (1 and 2) and 0402 (1) are in branch 1, office 1 and belong
        // to an account named ANA PEREZ. Block 0401/3 is LEV and block 0401/4 is in office 2.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, NOMBRECUENTA) VALUES"
                + " ('0401', " + NOW + ", 2, '01', '0001', 'USD', 'ANA PEREZ'), ('0402', " + NOW + ", 2, '02', '0002', 'PEN', 'ANA PEREZ'),"
                + " ('0405', " + NOW + ", 2, '01', '0001', 'USD', 'LUIS SA');"
                + "INSERT INTO TCUENTABLOQUEOFONDOS (CCUENTA, SBLOQUEOFONDOS, FHASTA, VALORBLOQUEO, CCONCEPTO, ESTATUSBLOQUEO, CSUCURSAL, COFICINA, CPERSONA_COMPANIA) VALUES ('0401', 1, " + NOW + ", 100.00, 'EMB', 'ING', 1, 1, 2), ('0401', 2, " + NOW + ", 20.00, NULL, 'ING', 1, 1, 2),"
                + " ('0402', 1, " + NOW + ", 30.00, 'JUD', 'ING', 1, 1, 2), ('0405', 1, " + NOW + ", 40.00, 'EMB', 'ING', 1, 1, 2),"
                + " ('0401', 3, " + NOW + ", 50.00, 'EMB', 'LEV', 1, 1, 2), ('0401', 4, " + NOW + ", 60.00, 'EMB', 'ING', 1, 2, 2);";
        String branch = crit("CSUCURSAL", "1") + crit("COFICINA", "1");
        Detail detail = run(LovDataAccountBlock.class, query("", "<TABLE name=\"TCUENTABLOQUEOFONDOS\" alias=\"B\" records=\"2\">"
                + branch + crit("NOMBRECUENTA", "ANA") + "</TABLE>"), seed);
        // Three blocks match, so records="2" returns the first page, 100.00 and 20.00. The 20.00
        // block has a NULL concept and is still listed.
        assertEquals(List.of(new BigDecimal("100.00"), new BigDecimal("20.00")), column(detail, "TCUENTABLOQUEOFONDOS", "VALORBLOQUEO"));
        // A third matching block is left over, so the table reports more pages.
        assertEquals("1", detail.findTableByName("TCUENTABLOQUEOFONDOS").getHasMorePages());
        // The currency comes from the joined TCUENTA row, not from the block.
        assertEquals("USD", value(detail, "TCUENTABLOQUEOFONDOS", 0, "TCUENTA+CMONEDA"));
        detail = run(LovDataAccountBlock.class, query("", "<TABLE name=\"TCUENTABLOQUEOFONDOS\" alias=\"B\">"
                + branch + crit("CMONEDA", "USD") + crit("CCUENTA_ORIGEN", "01") + "</TABLE>"), seed);
        // The PEN account 0402 drops out, which leaves both entered blocks of 0401 and the one of
        // 0405.
        assertEquals(List.of("0401", "0401", "0405"), column(detail, "TCUENTABLOQUEOFONDOS", "CCUENTA"));
        detail = run(LovDataAccountBlock.class, query("", "<TABLE name=\"TCUENTABLOQUEOFONDOS\" alias=\"B\"/>"), seed);
        // A request with no criteria returns no rows, not every block.
        assertEquals(0, detail.findTableByName("TCUENTABLOQUEOFONDOS").getRecords().size());
    }

    @Test
    void personInformationAddsTheCurrentCommentsAndTheAvailableBalanceExceptForStaff() throws Exception {
        // The available balance is DEPVEF 500.00 minus SOBCON 20.00, which gives 480.00. Person
        // 300 works for company 2, and person 100 works for person 9.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA) VALUES ('0401', " + NOW + ", 2, 'USD');"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
                + " SALDOMONEDACUENTA) VALUES ('0401', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 500.00), ('0401', 2, 'SOBCON', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 20.00);"
                + "INSERT INTO TCUENTACOMENTARIOS VALUES ('0401', 1, " + NOW + ", 2, 'I', DATE '2026-12-31', 'FIRMA CONJUNTA'),"
                + " ('0401', 2, " + NOW + ", 2, 'I', DATE '2026-12-15', 'LLAMAR'), ('0401', 3, " + NOW + ", 2, 'I', DATE '2026-12-14', 'VENCIDO'),"
                + " ('0401', 4, " + NOW + ", 2, 'R', DATE '2026-12-31', 'RESTRICTIVO');"
                + "INSERT INTO TNATURALTRABAJO (CPERSONA, STRABAJO, FHASTA, CPERSONA_EMPLEADORA) VALUES (300, 1, " + NOW + ", 2), (100, 1, " + NOW + ", 9);";
        String table = "<TABLE name=\"VPERSONASINFORMACIONGENERAL\" alias=\"P\">" + crit("CCUENTA", "0401") + crit("CPERSONA", "100")
                + "<RECORD><FIELD name=\"NOMBRE\">ANA</FIELD></RECORD></TABLE>";
        Detail detail = run(PersonInformationAccount.class, query("accountingdate=\"2026-12-15\"", table), seed);
        assertEquals("FIRMA CONJUNTA<BR>LLAMAR<BR>", value(detail, "VPERSONASINFORMACIONGENERAL", 0, "COMENTARIOS_CUENTA"));
        assertEquals(new BigDecimal("480.00"), value(detail, "VPERSONASINFORMACIONGENERAL", 0, "SALDO_DISPONIBLE"));
        detail = run(PersonInformationAccount.class, query("accountingdate=\"2026-12-15\"", table.replace(">100<", ">300<")), seed);
        // Person 300 works for the company itself, so no available balance is set.
        assertNull(value(detail, "VPERSONASINFORMACIONGENERAL", 0, "SALDO_DISPONIBLE"));
        // Account 0409 has no TCUENTA row, so the job fails with DVI192.
        assertEquals("DVI192", assertThrows(TorravioException.class, () -> run(PersonInformationAccount.class,
                query("accountingdate=\"2026-12-15\"", table.replace("0401", "0409")), seed)).getCode());
        // A person with no general information row: nothing to add to.
        detail = run(PersonInformationAccount.class, query("accountingdate=\"2026-12-15\"", table.replaceAll("<RECORD>.*</RECORD>", "")), seed);
        assertEquals(0, detail.findTableByName("VPERSONASINFORMACIONGENERAL").getRecords().size());
    }

    @Test
    void sameClientMarksTheRowOfTheParameterWhenTheControlFieldSaysS() throws Exception {
        // Registers SetValueSameClient for subsystem 04, transaction 2001, version 01 with the
        // parameter value 'CONTROL-1'.
        String seed = "INSERT INTO STANDIN_COMMANDS VALUES ('04', '2001', '01', 1, '" + SetValueSameClient.class.getName() + "', 'CONTROL-1');";
        String table = "<TABLE name=\"FINANCIERO\" alias=\"F\"><RECORD><FIELD name=\"CUENTA\">0401</FIELD></RECORD>"
                + "<RECORD><FIELD name=\"CUENTA\">0402</FIELD></RECORD></TABLE>";
        Detail detail = run(SetValueSameClient.class, query("", "<FIELD name=\"CONTROL\">S</FIELD>" + table), seed);
        // When CONTROL is S, the second FINANCIERO row is marked 1.
        assertEquals("1", value(detail, "FINANCIERO", 1, "SAMECLIENT"));
        detail = run(SetValueSameClient.class, query("", "<FIELD name=\"CONTROL\">N</FIELD>" + table), seed);
        // When CONTROL is N, the same row stays 0.
        assertEquals("0", value(detail, "FINANCIERO", 1, "SAMECLIENT"));
        // A null CONTROL is treated like N.
        detail = run(SetValueSameClient.class, query("", "<FIELD name=\"CONTROL\" null=\"true\"/>" + table), seed);
        assertEquals("0", value(detail, "FINANCIERO", 0, "SAMECLIENT"));
    }
}
