/*
 * Resolves the account named by the first request item that carries one and loads its current
 * Taccount row. The operation is then rejected when that account is currently referenced as the
 * credit account of a disbursement registration or the debit account of a payment registration.
 * The disbursement count runs first, so an account found in both tables reports DVI231. An unknown
 * account fails with DVI192 before either count runs.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 * Forbid the expire of a product relation on an account, if this account was registered on a
 * disbursement account table (Taccountfordisbursement) or payment account table (Taccountforpayment).
 */
public class VerifyAccountProductRelation extends MaintenanceCommand {

    /**
     * Counts the company's current disbursement registrations whose ccuenta_credito is the
     * account. The account is matched on that column, not on pk.ccuenta.
     */
    private static final String HQL_FORDISBURSEMENT = "select count(pk.ccuenta) "
            + " from com.torravio.hb.persistence.acco.Taccountfordisbursement "
            + " where  pk.fhasta = :todate and pk.cpersona_compania = :company and ccuenta_credito = :account";

    /**
     * Same count for payment registrations, except that the account is matched on ccuenta_debito.
     */
    private static final String HQL_FORPAYMENT = "select count(pk.ccuenta) "
            + " from com.torravio.hb.persistence.acco.Taccountforpayment "
            + " where  pk.fhasta = :todate and pk.cpersona_compania = :company and ccuenta_debito = :account";

    public Detail executeNormal(Detail pDetail) throws Exception {
        Taccount taccount = getAccount(pDetail);
        if (getForDisbursement(taccount)) {
            throw new TorravioException("DVI231", "CUENTA ESTA REGISTRADA PARA DESEMBOLSOS", new Object[0]);
        }
        if (getForPayment(taccount)) {
            throw new TorravioException("DVI232", "CUENTA ESTA REGISTRADA PARA PAGOS", new Object[0]);
        }
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * function to obtain the account to expire 
     * 
     * @param pDetail
     * @return
     * @throws Exception
     */
    private Taccount getAccount(Detail pDetail) throws Exception {

        List<ItemRequest> items = pDetail.toFinancialRequest().getItems();
        String account = null;
        Integer company = null;
        // Only the first item with a non-null account is used, and the company comes from that
        // same item; later items are ignored.
        for (ItemRequest item : items) {
            if (item.getAccount() != null) {
                account = item.getAccount();
                company = item.getAccountcompany();
                break;
            }
        }

        // The key uses the default expiry timestamp, so only the current version of the account
        // can be found.
        TaccountKey taccountKey = new TaccountKey(account, ApplicationDates.getDefaultExpiryTimestamp(), company);
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
        if (taccount == null) {
            // The {0} placeholder is filled with the account number, which is null when no item
            // carried one.
            throw new TorravioException("DVI192", "EL CUENTA  {0} NO EXISTE", new Object[] { account });
        }
        return taccount;
    }

    /**
     * function to determine if an account is registered for disbursement
     * 
     * @param pAccount
     * @return
     * @throws Exception
     */
    private Boolean getForDisbursement(Taccount pAccount) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_FORDISBURSEMENT);

        utilHB.setDate("todate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("company", pAccount.getPk().getCpersona_compania());
        utilHB.setString("account", pAccount.getPk().getCcuenta());
        utilHB.setReadonly(true);

        Long result = (Long) utilHB.getObject();

        // The null check covers a query that yields no value; a count of one or more means the
        // account is registered.
        if (result != null && result > 0) {
            return true;
        }
        return false;
    }

    /**
     * function to determine if an account is registered for payment
     * 
     * @param pAccount
     * @return
     * @throws Exception
     */
    private Boolean getForPayment(Taccount pAccount) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_FORPAYMENT);

        utilHB.setDate("todate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("company", pAccount.getPk().getCpersona_compania());
        utilHB.setString("account", pAccount.getPk().getCcuenta());
        utilHB.setReadonly(true);

        Long result = (Long) utilHB.getObject();

        if (result != null && result > 0) {
            return true;
        }
        return false;
    }

}
