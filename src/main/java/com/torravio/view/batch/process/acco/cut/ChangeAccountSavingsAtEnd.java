/*
 * Handles the end of a planned savings term: decides whether the account pays out or goes through
 * castigoTasa, then whether its contract is renewed or expired. verifySavings compares the
 * available balance with the minimum committed amount, then compares the scheduled capitalization
 * date with the current contract's maturity. It then either registers and posts a new contract or
 * transfers balances and expires the current one. taccount, tviewaccount, fRequest, batchRequest
 * and maxIncumplimientos come from ChangeAccountSavingsProgrammed.
 */
package com.torravio.view.batch.process.acco.cut;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.TprocessdateaccountKey;
import com.torravio.hb.persistence.service.Ttransfergiro;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.AccountStatusTypes;

import java.math.BigDecimal;

public class ChangeAccountSavingsAtEnd extends ChangeAccountSavingsProgrammed{

	protected void verifySavings(BigDecimal numCuotasPag, BigDecimal totalCuotas,FinancialRequest pFinancialRequest) throws Exception{
		boolean castigotasa=false;
		
		TprocessdateaccountKey tprocessdateaccountKey = new TprocessdateaccountKey(taccount.getPk().getCcuenta(), batchRequest.getCompany());
		Tprocessdateaccount tprocessdateaccount= (Tprocessdateaccount) Helper.getBean(Tprocessdateaccount.class, tprocessdateaccountKey);
		
		
		AccountBalances ab=new AccountBalances(taccount,ApplicationDates.getDBDate());
		PlannedSavingsContract plannedSavingsContract= new PlannedSavingsContract(taccount.getPk().getCcuenta());
	
		// Minimum committed is coupon × (total installments − allowed misses); for example, a
		// coupon of 50 with 12 installments and 2 allowed misses gives 500.
		BigDecimal totalminimocomprometido= this.tviewaccount.getMontocupon().multiply(totalCuotas).subtract(this.tviewaccount.getMontocupon().multiply(new BigDecimal(this.maxIncumplimientos.intValue())));
		
		
		// When the balance available at the database date covers it and the account is not
		// canceled, finishTerm runs, and actualizarCuenta also runs when renovacionAutomatica is
		// true for the company.
		if ( ab.getAvailable().compareTo(totalminimocomprometido) >=0 && (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CANCELED.getStatus()) != 0)){
			///PAGA
			
			finishTerm(pFinancialRequest);
			
			if(this.renovacionAutomatica(this.taccount.getPk().getCpersona_compania()) ){
				actualizarCuenta(this.taccount,this.tviewaccount, pFinancialRequest.getAccountingDate());
				 castigotasa=false;
				
			}
			
		}else if((totalCuotas.subtract(numCuotasPag)).compareTo(new BigDecimal(this.maxIncumplimientos.intValue()))>=0){
			//castigo tasa
		
			castigoTasa(pFinancialRequest,taccount);
			 castigotasa=true;
		}
		
		
		

		Ttransfergiro ttransfergiro= plannedSavingsContract.obtenerContratoVigente();
		
		// Renews when scheduled capitalization falls after the current contract's maturity and
		// castigoTasa did not run; otherwise balances are transferred unless castigoTasa ran, and
		// the current contract is expired.
		if(tprocessdateaccount.getFcapitalizaprogramado().compareTo(ttransfergiro.getFvencimiento())>0 && (!castigotasa))
		{
			///RENOVAR
				
			plannedSavingsContract.registrarNuevoContrato(pFinancialRequest, tprocessdateaccount);
			// fRequest is emptied and dated to the next accounting date with provisioning on
			// before the new contract is posted.
			fRequest.cleanItems();
			fRequest.setAccountingDate(batchRequest.getNextaccountingdate());
			fRequest.setCalculateprovision(true);
			new FinancialTransaction(fRequest);
			
		}
		else
		{
			if(!castigotasa)
			{
				transferirSaldos(pFinancialRequest);	
				
			}	
			plannedSavingsContract.expirarContratoVigente();		
		}
		
	
	}
	
	
}
