/*
 * Sets the main account of a voucher to status "004" with the request's reason, and on reversal
 * back to "002" with the reason taken from an earlier history row. Each execute method first calls
 * the voucher overload of fillAccount, which leaves the target account in the taccount field that
 * the following lines read.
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
* Cambia el estado de la cuenta a 004 al cancelarla y lo revierte a 002 en el reverso.
*/
public class CancelAccount implements EndTransactionCommand {
    
    /**
     * Among rows of the same account and company, selects the one with the greatest fhasta that
     * differs from the default expiry timestamp, or null when there is none.
     */
    private static String HQL_findAccountReverse="FROM com.torravio.hb.persistence.acco.Taccount t "
			+ "WHERE t.pk.ccuenta=:vCuenta AND t.pk.cpersona_compania=:vCompania AND "
			+ "t.pk.fhasta = ( SELECT MAX(t.pk.fhasta) FROM com.torravio.hb.persistence.acco.Taccount t "
			+ "WHERE t.pk.ccuenta=:vCuentaEquals AND t.pk.cpersona_compania=:vCompaniaEquals AND "
			+ "t.pk.fhasta != :v_timestamp )";
    
    private Taccount taccount;

    public void executeNormal(Voucher pVoucher) throws Exception {
        fillAccount(pVoucher);
        taccount.setCestatuscuenta("004");
        taccount.setCmotivoestatuscuenta(pVoucher.getFinancialRequest().getReasonaccount());
        Helper.saveOrUpdate(taccount);
        
    }

    public void executeReverse(Voucher pVoucher) throws Exception {
        fillAccount(pVoucher);
        taccount.setCestatuscuenta("002");
        // Looks up history by the key of the account just found; the reason is read straight off
        // the result, so the account needs an earlier history row.
        taccount.setCmotivoestatuscuenta(fillAccount(taccount).getCmotivoestatuscuenta());
        Helper.saveOrUpdate(taccount);
    }

	
	// Obtiene el registro historico anterior de la cuenta
	public Taccount fillAccount(Taccount taccount) throws Exception{
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_findAccountReverse);
			utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
			utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());	    
			utilHB.setString("vCuentaEquals", taccount.getPk().getCcuenta());
			utilHB.setInteger("vCompaniaEquals", taccount.getPk().getCpersona_compania());
			utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
			
			Taccount taccountBefore = (Taccount)utilHB.getObject();

			return taccountBefore;
		}
    
    /**
     * Obtiene la cuenta principal
     * @param pVoucher
     * @throws Exception
     */
    private void fillAccount(Voucher pVoucher) throws Exception {
        // Prefers the first debit ("D") movement whose account is in subsystem "04"; with none,
        // taccount ends as the last debit item's account, e.g. the second of two debits outside
        // "04".
        for (Item item : pVoucher.getItems()) {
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
