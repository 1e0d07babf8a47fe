/*
 * Tests two transfer commands by running each on a request XML and SQL seed text through the
 * shared Jobs helpers, then reading the returned Detail or the tables. CompleteTransferOrPayment
 * sets FPROXIMOPAGO on each TGIROSTRANSFERENCIAS record from its frequency, day or due date,
 * counted from the header's accounting date. TransferCurrencyNewAccountCTS debits 0401, credits
 * the destination at the selling quote and credits a PORCENTAJE share to DEPVBL. order and orders
 * build the records for the first command; transfer builds the request for the second.
 */
package com.torravio.view.maintenance.transfer;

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
import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransferTest {

    /**
     * Every date the first two tests expect is counted from 2026-12-17, and the second test swaps
     * it by string replacement, so the date text must stay exactly as written.
     */
    private static final String H = "subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-12-17\"";

    /**
     * pFrequency and pDay are typed Integer. An empty pDue leaves FVENCIMIENTO blank; only the
     * frequency-0 order here passes a timestamp.
     */
    private static String order(int pFrequency, int pDay, String pDue) {
        return "<RECORD><FIELD name=\"CFRECUENCIA\" type=\"java.lang.Integer\">" + pFrequency + "</FIELD><FIELD name=\"DIA\" type=\"java.lang.Integer\">"
                + pDay + "</FIELD><FIELD name=\"FVENCIMIENTO\">" + pDue + "</FIELD></RECORD>";
    }

    /**
     * Records keep argument order, so the record index read back later matches the argument's
     * position.
     */
    private static String orders(String... pRecords) {
        return "<TABLE name=\"TGIROSTRANSFERENCIAS\" alias=\"TGIROSTRANSFERENCIAS\">" + String.join("", pRecords) + "</TABLE>";
    }

    @Test
    void completeTransferOrPaymentSetsTheNextPaymentOfEachOrder() throws Exception {
        Detail detail = run(CompleteTransferOrPayment.class, request(H, orders(order(4, 20, ""), order(4, 10, ""), order(2, 5, ""),
                order(0, 0, "2027-03-01 00:00:00.0"))));
        // From 2026-12-17: frequency 4 with day 20 is still ahead, giving 2026-12-20; day 10 has
        // passed, giving 2027-01-10; frequency 2 with day 5 expects 2026-12-24, seven days on;
        // frequency 0 takes its due date 2027-03-01.
        String[] expected = {"2026-12-20", "2027-01-10", "2026-12-24", "2027-03-01"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(Date.valueOf(expected[i]), value(detail, "TGIROSTRANSFERENCIAS", i, "FPROXIMOPAGO"));
        }
    }

    @Test
    void aMonthlyOrderPastItsDayAtTheEndOfJanuaryIsNextPaidInFebruary() throws Exception {
        // Day 20 has passed on 2027-01-31, so the payment moves to the next month: 2027-02-20.
        Detail detail = run(CompleteTransferOrPayment.class, request(H.replace("2026-12-17", "2027-01-31"), orders(order(4, 20, ""))));
        assertEquals(Date.valueOf("2027-02-20"), value(detail, "TGIROSTRANSFERENCIAS", 0, "FPROXIMOPAGO"));
    }

    /** Accounts 0401 (USD) and 0402 (EUR) of employer 500, 0403 (EUR) of employer 501; the transfer's items and the blocking event (item 3). */
    private static final String CTS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CESTATUSCUENTA, CSUCURSAL, COFICINA) VALUES ('0401', " + NOW
            + ", 2, 'USD', '002', 1, 1), ('0402', " + NOW + ", 2, 'EUR', '002', 1, 1), ('0403', " + NOW + ", 2, 'EUR', '002', 1, 1);"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (500, '0401', " + NOW + ", 2, 'EMP'),"
            + " (500, '0402', " + NOW + ", 2, 'EMP'), (501, '0403', " + NOW + ", 2, 'EMP'), (100, '0401', " + NOW + ", 2, 'PRI');"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO) VALUES"
            + " ('04', '2001', '01', 1, 'DEPVEF', 'PAS', 'D'), ('04', '2001', '01', 2, 'DEPVEF', 'PAS', 'C'), ('04', '9003', '01', 3, 'DEPVBL', 'PAS', 'C');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION,"
            + " VERSIONTRANSACCION, RUBRO) VALUES ('AUTOMATIC_BLOCKING', '04', 2, " + NOW + ", '04', '9003', '01', 3);";

    /**
     * From 0401 in USD to pDestination in EUR: total 100, PORCENTAJE 25, quotes 1.10 to buy and
     * 1.25 to sell, seeded with CTS. FINANCIERO holds the same item twice.
     */
    private static Detail transfer(String pDestination) throws Exception {
        String item = "<RECORD><FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"CUENTA\">0401</FIELD><FIELD name=\"MONEDACUENTA\">USD</FIELD>"
                + "<FIELD name=\"MONEDAORIGINAL\">USD</FIELD><FIELD name=\"VALOR\">0</FIELD></RECORD>";
        return run(TransferCurrencyNewAccountCTS.class, request(H, "<FIELD name=\"CUENTAINICIAL\">0401</FIELD><FIELD name=\"CUENTADESTINO\">" + pDestination
                + "</FIELD><FIELD name=\"MONEDADESTINO\">EUR</FIELD><FIELD name=\"TOTALTRANSFER\" type=\"java.math.BigDecimal\">100</FIELD>"
                + "<FIELD name=\"TIPO_IMPORTE\">O</FIELD><FIELD name=\"PORCENTAJE\">25</FIELD><FIELD name=\"COTIZACIONCOMPRA\">1.10</FIELD>"
                + "<FIELD name=\"COTIZACIONVENTA\">1.25</FIELD><TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\">" + item + item + "</TABLE>"), CTS);
    }

    @Test
    void transferCurrencyNewAccountCtsMovesTheMoneyAtTheSellingQuoteCancelsTheAccountAndBlocksAQuarter() throws Exception {
        Detail detail = transfer("0402");
        // 100 / 1.25 gives 80. The buying quote would give about 90.91, so this fixes which quote
        // applies.
        assertEquals(0, new BigDecimal("80").compareTo((BigDecimal) value(detail, "EXCHANGE", 0, "VALORDESTINO")));
        List<Object> moves = rows("SELECT CCUENTA || ' ' || CTRANSACCION || ' ' || CATEGORIA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA"
                + " FROM TMOVIMIENTOS ORDER BY STRANSACCION");
        // Debit of 100 on 0401, credit of 80 on 0402, and 20, a quarter of 80, credited to DEPVBL
        // through 9003, the transaction CTS ties to AUTOMATIC_BLOCKING.
        assertEquals(List.of("0401 2001 DEPVEF D 100", "0402 2001 DEPVEF C 80.00", "0402 9003 DEPVBL C 20.00"), moves);
        assertArrayEquals(new Object[] {"004", "M1"}, (Object[]) rows("SELECT CESTATUSCUENTA, NUMEROMENSAJE FROM TCUENTA WHERE CCUENTA = '0401'").get(0));
        // 0403 belongs to employer 501, not 500 like 0401, and is refused with DPL092.
        TorravioException error = assertThrows(TorravioException.class, () -> transfer("0403"));
        assertEquals("DPL092", error.getCode());
        // After the refused run no movement is left at all, not even those of the first transfer.
        assertTrue(rows("SELECT * FROM TMOVIMIENTOS").isEmpty());
    }

    @Test
    void transferCurrencyNewAccountCtsToAnAccountOfTheSameCurrencyBlocksAQuarterOfTheTransfer() throws Exception {
        String item = "<RECORD><FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"CUENTA\">0401</FIELD><FIELD name=\"MONEDACUENTA\">USD</FIELD>"
                + "<FIELD name=\"MONEDAORIGINAL\">USD</FIELD><FIELD name=\"VALOR\">0</FIELD></RECORD>";
        run(TransferCurrencyNewAccountCTS.class, request(H, "<FIELD name=\"CUENTAINICIAL\">0401</FIELD><FIELD name=\"CUENTADESTINO\">0404</FIELD>"
                + "<FIELD name=\"MONEDADESTINO\">USD</FIELD><FIELD name=\"TOTALTRANSFER\" type=\"java.math.BigDecimal\">100</FIELD>"
                + "<FIELD name=\"TIPO_IMPORTE\">O</FIELD><FIELD name=\"PORCENTAJE\">25</FIELD><FIELD name=\"COTIZACIONCOMPRA\">1.10</FIELD>"
                + "<FIELD name=\"COTIZACIONVENTA\">1.25</FIELD><TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\">" + item + item + "</TABLE>"),
                CTS + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CESTATUSCUENTA, CSUCURSAL, COFICINA) VALUES ('0404', " + NOW + ", 2, 'USD', '002', 1, 1);"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (500, '0404', " + NOW + ", 2, 'EMP');");
        // Both accounts are in USD, so no quote applies: the credit is 100 and the DEPVBL credit
        // 25 is a quarter of 100.
        assertEquals(List.of("0401 2001 DEPVEF D 100", "0404 2001 DEPVEF C 100", "0404 9003 DEPVBL C 25"), rows("SELECT CCUENTA || ' ' || CTRANSACCION"
                + " || ' ' || CATEGORIA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY STRANSACCION"));
    }
}
