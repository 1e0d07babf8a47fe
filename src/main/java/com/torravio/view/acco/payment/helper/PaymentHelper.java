package com.torravio.view.acco.payment.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.acco.Taccountforpayment;

import java.util.List;

/**
 * The accounts an account is paid from (TCUENTAPARAPAGOS), current, in their order of payment.
 */
public class PaymentHelper {

    private static final String HQL_ACCOUNTFORPAYMENT = "from com.torravio.hb.persistence.acco.Taccountforpayment t"
            + " where t.pk.cpersona_compania = :company and t.pk.ccuenta = :account and t.pk.fhasta = :v_timestamp";

    private static final String HQL_ORDER = " order by t.pk.scuentapago";

    /** Every payment account of the account. */
    public List<Taccountforpayment> getTaccountforpayment(Integer pCompany, String pAccount) throws Exception {
        return getTaccountforpayment(pCompany, pAccount, null);
    }

    /** The payment accounts of the account on the renewal event given (all without one). */
    @SuppressWarnings("unchecked")
    public List<Taccountforpayment> getTaccountforpayment(Integer pCompany, String pAccount, String pRenewalEvent) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ACCOUNTFORPAYMENT + (pRenewalEvent == null ? "" : " and t.eventorenovacion = :event") + HQL_ORDER);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("account", pAccount);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        if (pRenewalEvent != null) {
            utilHB.setString("event", pRenewalEvent);
        }
        return utilHB.getList(false);
    }
}
