package com.torravio.view.acco.provision;

import com.torravio.hb.persistence.acco.Taccount;

import java.math.BigDecimal;

/**
 * Comando de calculo de la tasa de provision de una categoria, nombrado en el detalle de la
 * categoria (comando_calculo).
 */
public interface ProvisionRate {

    BigDecimal getRateToApply(Taccount pTaccount, BigDecimal pAmount, String pCategory, String pBalanceGroup)
            throws Exception;

}
