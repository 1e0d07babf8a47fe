// Stand-in for the platform's exchange of a value between two currencies (quotes: STANDIN_EXCHANGE_RATES).
package com.torravio.fin.helper;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ExchangeRates {

    private BigDecimal exchangeValue;
    private BigDecimal buyQuote;
    private BigDecimal sellQuote;
    private BigDecimal value;
    private String originDestiny;

    /**
     * Exchanges pValue on the buying and selling quotes given, each in units of the local currency
     * per unit of the foreign one: on origin "O" the bank receives the foreign currency and buys
     * it, pValue * buying quote; on any other it gives the foreign currency and sells it, pValue /
     * selling quote. Rounded to 2 decimals.
     */
    public ExchangeRates(BigDecimal pBuyQuote, BigDecimal pSellQuote, BigDecimal pValue, String pOriginDestiny) {
        this.value = pValue;
        this.originDestiny = pOriginDestiny;
        recalculate(pBuyQuote, pSellQuote);
    }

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
        this.value = pValue;
        this.originDestiny = pOriginDestiny;
        if (pFromCurrency.equals(pToCurrency)) {
            this.exchangeValue = pValue;
            this.buyQuote = BigDecimal.ONE;
            this.sellQuote = BigDecimal.ONE;
        } else {
            String foreign = pFromCurrency.equals(FinancialParameters.getInstance().getStringValue("localCurrency"))
                    ? pToCurrency : pFromCurrency;
            this.buyQuote = quote(pCompany, foreign, pExchangeType, true);
            this.sellQuote = quote(pCompany, foreign, pExchangeType, false);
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

    /**
     * The buying quote of the exchange: of the foreign currency of the pair (of the first when
     * neither is the local currency), 1 for one currency.
     */
    public BigDecimal getBuyQuote() {
        return buyQuote;
    }

    /** The selling quote of the exchange, as getBuyQuote. */
    public BigDecimal getSellQuote() {
        return sellQuote;
    }

    /** Exchanges the value again on the quotes given, as the constructor of quotes does. */
    public void recalculate(BigDecimal pBuyQuote, BigDecimal pSellQuote) {
        this.buyQuote = pBuyQuote;
        this.sellQuote = pSellQuote;
        this.exchangeValue = "O".equals(originDestiny) ? value.multiply(pBuyQuote).setScale(2, RoundingMode.HALF_UP)
                : value.divide(pSellQuote, 2, RoundingMode.HALF_UP);
    }
}
