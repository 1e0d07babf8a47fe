/*
 * Checks the VAT-percentage command that moves tax movements and balances from one accounting code
 * to another. The TAX seed puts message M1's two movements, M2's one movement and two balances
 * under code 25050504. Each run passes PORCENTAJE_IVA and reseeds from TAX, so runs do not affect
 * each other. codes() lists a table's codes sorted, so the assertions compare how many rows carry
 * each code, not which row moved.
 */
package com.torravio.view.command.tariff;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class TariffCommandTest {

    /** Message M1 moved the tax of account 0401 (category IVA) and its charge (category COM) under code 25050504. */
    private static final String TAX = "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CATEGORIA, CODIGOCONTABLE)"
            + " VALUES ('M1', 1, '202612', '0401', 'IVA', '25050504'), ('M1', 2, '202612', '0401', 'COM', '25050504'),"
            + " ('M2', 1, '202612', '0401', 'IVA', '25050504');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA,"
            + " FHASTA, SALDOMONEDACUENTA, CODIGOCONTABLE, FCONTABLEDESDE, FCONTABLEHASTA) VALUES"
            + " ('0401', 2, 'IVA', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 12, '25050504', DATE '2026-12-01', DATE '2999-12-31'),"
            + " ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 100, '25050504', DATE '2026-12-01', DATE '2999-12-31');";

    /**
     * Ordering by the single column keeps each list stable whatever order the rows were stored in.
     */
    private static List<Object> codes(String pTable) {
        return rows("SELECT CODIGOCONTABLE FROM " + pTable + " ORDER BY 1");
    }

    @Test
    void vatOfTwelveMovesTheMessagesMovementsAndTheirBalancesToTheNewCode() throws Exception {
        // A rate of 12 moves two of the three movements and one of the two balances to 25050503,
        // leaving one of each on 25050504.
        run(validatePercentageIva.class, request("accountingdate=\"2026-12-17\"", "<FIELD name=\"PORCENTAJE_IVA\">12</FIELD>"), TAX);
        assertEquals(List.of("25050503", "25050503", "25050504"), codes("TMOVIMIENTOS"));
        assertEquals(List.of("25050503", "25050504"), codes("TSALDOS"));
        // The text 12.0 does not trigger the move that 12 does: run again from the TAX seed, every
        // movement stays on 25050504.
        run(validatePercentageIva.class, request("accountingdate=\"2026-12-17\"", "<FIELD name=\"PORCENTAJE_IVA\">12.0</FIELD>"), TAX);
        assertEquals(List.of("25050504", "25050504", "25050504"), codes("TMOVIMIENTOS"));
    }
}
