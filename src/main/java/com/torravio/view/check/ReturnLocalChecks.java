/*
 * Debits an account when local checks it holds come back returned, and keeps the check rows in
 * step. process checks that local retentions cover the amount, builds a financial request from the
 * incoming detail, posts it and returns the accounting date. markReturned then rewrites a check
 * row as returned, and executeReverse undoes that. markReturned reads the message id from the
 * detail saved by process, so process must run first on the same instance.
 */
package com.torravio.view.check;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Ttransactionclearingaccountype;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;

/**
* Metodo que realiza los debitos o transferencias en caso en que el cliente
* haya emitido cheques locales y estos hayan retornado ocasionando el respectivo debito.
*/
public class ReturnLocalChecks
{
    /**
     * Set by process and read by markReturned for the message id; it stays null until process has
     * run.
     */
    Detail detailp ;
   
    public Date process(GeneralRequest pGeneralRequest,
						Taccount pTaccount,
						BigDecimal pAmount,
						Integer pTypeAccount) throws Exception
	{
		AccountBalances accountbalances = new AccountBalances(pTaccount,
				ApplicationDates.DEFAULT_EXPIRY_DATE);
		// The request goes ahead only when local retentions exist and are at least the amount. A
		// null balance or a smaller one raises DVI081.
		if (accountbalances.getLocalretentions() != null
				&& accountbalances.getLocalretentions().compareTo(pAmount) >= 0)
		{
			detailp=(Detail) pGeneralRequest;
			FinancialRequest financialRequest = detailp.toFinancialRequest();
			Boolean agregaItem=true;
			// Items without a code get code 1. Any item at all turns off agregaItem, so the
			// account debit is added only when the request arrives with no items.
			for (ItemRequest item : financialRequest.getItems())
			{
				if (item.getCode()==null)
					item.setCode(1);
				agregaItem=false;
			}
			Integer itemcode = 1;
			// For batch requests the subsystem, transaction, version and item code come from the
			// clearing configuration of the account type under "L". Otherwise item code 1 is used.
			if (financialRequest.isBatch()) {
				Ttransactionclearingaccountype tran = ViewHelper.getInstance().getTtransactionclearingaccountype(pTypeAccount,"L");
				financialRequest.setSubsystem(tran.getCsubsistema());
	    		financialRequest.setTransaction(tran.getCtransaccion());
	    		financialRequest.setVersion(tran.getVersiontransaccion());
				itemcode = tran.getRubro();
			}
			if (agregaItem)
				addItemRequest(financialRequest, pTaccount, pAmount,itemcode);
			
			// The transaction is constructed and no reference to it is kept. The accounting date
			// returned next is read from the same request object.
			new FinancialTransaction(
					financialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
			
			return financialRequest.getAccountingDate();

		} else
			throw new TorravioException("DVI081","VALOR NO DISPONIBLE EN RETENCIONES LOCALES PARA REALIZAR ESTA TRANSACCION.",new Object[]{});

	}
private void addItemRequest(FinancialRequest pFinancialRequest,
		Taccount pTaccount, BigDecimal pAmount,Integer pItemcode) throws Exception
{
	    // Builds one debit item on the account for the full amount in the account currency, with
	    // the origin currency set to that same currency.
	    ItemRequest itemdeb = new ItemRequest(pItemcode,pTaccount.getPk().getCpersona_compania(),
								pTaccount.getPk().getCcuenta(), 0,pAmount,pTaccount.getCmoneda());

	    itemdeb.setOrigincurrency((pTaccount.getCmoneda()));
	    pFinancialRequest.addItem(itemdeb);
}

/**
 * 
 * Metodo para el etiquetado de los cheques a devolver.
 * 
 * @param pTlocalcheckaccount
 * @param pAccountingdate
 * 
 */

public void markReturned(Tlocalcheckaccount pTlocalcheckaccount,
			Date pAccountingdate) 
             throws Exception
{
     // The held row under partition '1' is deleted before the entity is saved as a returned row
     // under partition '0', so the check does not stay both held and returned.
     deleteReturnedChecks(pTlocalcheckaccount);
     pTlocalcheckaccount.setDevuelto("1");
     pTlocalcheckaccount.getPk().setParticion("0");
     pTlocalcheckaccount.setFdevolucion(pAccountingdate);
     pTlocalcheckaccount.setNumeromensaje(detailp.getMessageId());
     Helper.saveOrUpdate(pTlocalcheckaccount);
}

/**
 * 
 * Metodo que elimina cheques locales debitados (SQL).
 * 
 * @param pTlocalcheckaccount
 */

private void deleteReturnedChecks(Tlocalcheckaccount pTlocalcheckaccount)
             throws Exception
{
     // Matches the held, unreturned copy of the check by account, company, release date and check
     // number.
     String sql = "delete from tcuentachequeslocales " +
                    " where ccuenta = :account " +
                    " and cpersona_compania = :cia " +
                    " and faliberar = :freedate " +        
                    " and numerocheque = :numcheq " +
                    " and particion = '1' " +
                    " and devuelto = '0' "; 

     SQLQuery qry = Helper.getSession().createSQLQuery(sql);
     
     qry.setString("account",pTlocalcheckaccount.getCcuenta());
     qry.setInteger("cia",pTlocalcheckaccount.getCpersona_compania());
     qry.setDate("freedate", pTlocalcheckaccount.getFaliberar());
     qry.setLong("numcheq", pTlocalcheckaccount.getPk().getNumerocheque());
     qry.executeUpdate(); 
    

}


/**
 * Metodo que realiza la reversa de un cheque devuelto.
 * 
 * @param pTlocalcheckaccount
 */
public void executeReverse(Tlocalcheckaccount pTlocalcheckaccount) 
                       throws Exception
{
     // Puts the check back on hold: not returned, partition '1', no return date. The message id
     // set by markReturned is kept. The returned copy (partition '0') is deleted first.
     SQLQuery qry = Helper.getSession().createSQLQuery("delete from tcuentachequeslocales " +
                    " where ccuenta = :account and cpersona_compania = :cia and faliberar = :freedate " +
                    " and numerocheque = :numcheq and particion = '0' and devuelto = '1' ");
     qry.setString("account",pTlocalcheckaccount.getCcuenta());
     qry.setInteger("cia",pTlocalcheckaccount.getCpersona_compania());
     qry.setDate("freedate", pTlocalcheckaccount.getFaliberar());
     qry.setLong("numcheq", pTlocalcheckaccount.getPk().getNumerocheque());
     qry.executeUpdate();
     pTlocalcheckaccount.setDevuelto("0");
     pTlocalcheckaccount.getPk().setParticion("1");
     pTlocalcheckaccount.setFdevolucion(null);
     Helper.saveOrUpdate(pTlocalcheckaccount);
   
}

}
