// Stand-in for the platform's exchange of a value between two currencies (quotes: STANDIN_EXCHANGE_RATES).
package com.torravio.fin.helper;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ExchangeRates {

    private final BigDecimal exchangeValue;

    /**
     * Exchanges pValue of pFromCurrency into pToCurrency on the quotes of pExchangeType for the
     * company, each currency quoted in the local currency of the books (which is 1). On origin
     * "O" the bank buys the currency it receives and sells the one it gives: value * buying quote
     * of the first / selling quote of the second; on any other the other way round. Rounded to 2
     * decimals. A currency without quotes is the error FIN040.
     */
    public ExchangeRates(BigDecimal pValue, String pFromCurrency, String pToCurrency, String pOriginDestiny,
            String pExchangeType, Integer pCompany) throws Exception {
        boolean origin = "O".equals(pOriginDestiny);
        if (pFromCurrency.equals(pToCurrency)) {
            this.exchangeValue = pValue;
        } else {
            BigDecimal from = quote(pCompany, pFromCurrency, pExchangeType, origin);
            BigDecimal to = quote(pCompany, pToCurrency, pExchangeType, !origin);
            this.exchangeValue = pValue.multiply(from).divide(to, 2, RoundingMode.HALF_UP);
        }
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    private static BigDecimal quote(Integer pCompany, String pCurrency, String pExchangeType, boolean pBuying)
            throws Exception {
        if (pCurrency.equals(FinancialParameters.getInstance().getStringValue("localCurrency"))) {
            return BigDecimal.ONE;
        }
        List<Object> quotes = Helper.createSQLQuery("SELECT " + (pBuying ? "COMPRA" : "VENTA")
                + " FROM STANDIN_EXCHANGE_RATES WHERE CPERSONA_COMPANIA = :company AND CMONEDA = :currency"
                + " AND CTIPOCAMBIO = :type")
                .setParameter("company", pCompany).setParameter("currency", pCurrency)
                .setParameter("type", pExchangeType).list();
        if (quotes.isEmpty()) {
            throw new TorravioException("FIN040", "NO EXISTE COTIZACION DE LA MONEDA {0} TIPO DE CAMBIO {1}",
                    pCurrency, pExchangeType);
        }
        return (BigDecimal) quotes.get(0);
    }

    public BigDecimal getExchangeValue() {
        return exchangeValue;
    }
}
