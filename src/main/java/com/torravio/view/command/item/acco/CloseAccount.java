/*
 * Closes the main account of a voucher: status "005", the request's reason, and its accounting
 * date as the cancellation date. Reversal sets status "002" and copies the reason from the row
 * with the greatest fhasta other than the default expiry timestamp. Both execute methods need the
 * voucher overload of fillAccount to run first, because it sets the taccount field they use.
 */
package com.torravio.view.command.item.acco;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.fin.common.Item;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.EndTransactionCommand;
import com.torravio.hb.persistence.acco.Taccount;

/**
 * @descripcion Se encarga del cierre de la cuenta
 */
public class CloseAccount implements EndTransactionCommand
{

	/**
	 * Picks, for the same account and company, the row with the greatest fhasta other than the
	 * default expiry timestamp; the key values are bound twice because the subquery uses its own
	 * parameter names.
	 */
	private static final String HQL_FINDACCOUNTREVERSE="FROM com.torravio.hb.persistence.acco.Taccount t "
		+ "WHERE t.pk.ccuenta=:vCuenta AND t.pk.cpersona_compania=:vCompania AND "
		+ "t.pk.fhasta = ( SELECT MAX(t.pk.fhasta) FROM com.torravio.hb.persistence.acco.Taccount t "
		+ "WHERE t.pk.ccuenta=:vCuentaEquals AND t.pk.cpersona_compania=:vCompaniaEquals AND "
		+ "t.pk.fhasta != :v_timestamp )";

    private Taccount taccount;

    public void executeNormal(Voucher pVoucher) throws Exception
    {
        fillAccount(pVoucher);
        taccount.setCestatuscuenta("005");
        taccount.setCmotivoestatuscuenta(pVoucher.getFinancialRequest().getReasonaccount());
        taccount.setFcancelacion(pVoucher.getFinancialRequest().getAccountingdate());
        Helper.saveOrUpdate(taccount);
    }

    /**
     * Cambia el estado de la cuenta a 002, restaura el motivo anterior y borra la fecha de cancelacion
     * @param pVoucher
     * @throws Exception
     */
    public void executeReverse(Voucher pVoucher) throws Exception
    {
        fillAccount(pVoucher);
        taccount.setCestatuscuenta("002");
        // The restored reason is read directly from the history lookup, so a reversal needs at
        // least one earlier row for this account.
        taccount.setCmotivoestatuscuenta(fillAccount(taccount).getCmotivoestatuscuenta());
        taccount.setFcancelacion(null);
        Helper.saveOrUpdate(taccount);
    }
    
	// Obtiene el registro historico anterior de la cuenta
	public Taccount fillAccount(Taccount taccount) throws Exception{
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_FINDACCOUNTREVERSE);
			utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
			utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());	    
			utilHB.setString("vCuentaEquals", taccount.getPk().getCcuenta());
			utilHB.setInteger("vCompaniaEquals", taccount.getPk().getCpersona_compania());
			utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
			
			return (Taccount) utilHB.getObject();

		}
    
    /**
     * Obtiene la cuenta principal
     * @param pVoucher
     * @throws Exception
     */
    private void fillAccount(Voucher pVoucher) throws Exception
    {
        // Debit items are scanned in order. The loop stops at the first one whose account is in
        // subsystem "04"; otherwise taccount holds the last debit item's account, or keeps its
        // previous value when there are no debit items.
        for (Item item : pVoucher.getItems())
        {
            if (item.getMovement().getDebitocredito().compareTo("D") != 0)
                continue;
            this.taccount = item.getMovement().getTaccount();
            if (this.taccount != null
                    && this.taccount.getCsubsistema() != null
                    && this.taccount.getCsubsistema().compareTo("04") == 0)
                break;
        }
    }
}
