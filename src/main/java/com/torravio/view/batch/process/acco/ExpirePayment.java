/*
 * Runs as an account batch step that, when the AUTOMATIC_PAY action is in the process map, adds up
 * the pending amounts of the receivables the view subsystem data returns for the account and
 * compares the sum with the company's MONTOCADUCAR parameter. When the sum reaches the parameter,
 * it loads the account's matching transfer records through an HQL query and expires each one,
 * flushing after every expiry. getTransferList fills the transferlist field and execute reads it
 * right after, so the query must run before the loop. The single-account execute overload does
 * nothing.
 */
package com.torravio.view.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.service.Ttransfergiro;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewData;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class ExpirePayment implements ProcessorAccountBatchCommand 
{
	

	/**
	 * Replaced, not appended to, by each getTransferList call, and read only by the loop in
	 * execute that follows it.
	 */
	private List<Ttransfergiro> transferlist;

	/**
	 * Matches current transfers (key end date equal to the default expiry date) that debit the
	 * batch account of the company. It also requires no credit account, pending attempts unset or
	 * above zero, due on or after the accounting date, last paid strictly between the previous and
	 * next accounting dates, a positive amount and status ING or PRO.
	 */
	private static final String  HQL_PAYMENT_LIST = " from Ttransfergiro " +
	        						" where pk.fhasta = :expiredate " +
	        						" and cpersona_companiadebito = :company " +
	        						" and ccuenta_debito = :account " +
	        						" and ccuenta_credito is null " +
	        						" and (intentospendientes is null or intentospendientes > 0) " +
	        						" and fvencimiento >= :accountingdate " +
	        						" and fultimopago > :previousaccountingdate " +
	        						" and fultimopago < :nextaccountingdate " +
	        						" and monto > 0 " +
	        						" and estatusgiro in ('ING','PRO') " +
	        						" and (fultimopago is null or fultimopago < fproximopago)";

	@Override
	public void execute(GeneralRequest pGeneralRequest,
			Map<String, BatchActionBean> mProcess) throws Exception 
	{
		// A missing action means this step is not scheduled for the account, so it returns before
		// any lookup or parameter read.
		BatchActionBean action=mProcess.get(ProcessTypes.AUTOMATIC_PAY.getProcess());
		BigDecimal totalDeuda=BigDecimal.ZERO;
		if(action==null)
		{
			return;
		}
		
		((Detail)pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.AUTOMATIC_PAY.getProcess());
		// The batch request supplies the company, account and accounting dates used both for the
		// account lookup and for the query binds.
		BatchRequest br = ((Detail)pGeneralRequest).getBatchrequest();
		Taccount taccount =
                TransactionHelper.getTransactionData().getAccount(br.getCompany(), br.getAccount());
		ViewData viewData = (ViewData)TransactionHelper.getTransactionData().getSubsytemData(SubsystemTypes.VIEW);
		List<Treceiveaccount> lReceives=viewData.getTreceiveaccounts(taccount);
		// A null list ends the step with nothing expired. An empty list goes on with a total of
		// zero, which passes the check only when the parameter is zero or below.
		if(lReceives==null)
			return;
		for(Treceiveaccount treceiveaccount:lReceives)
		{
			// Example: two receivables pending 40 and 70 give a total of 110.
			totalDeuda=totalDeuda.add(treceiveaccount.getMontopendiente());
		}
		
		// The key is the request's company, the parameter name and the default expiry timestamp,
		// so only the current row of the parameter is read.
		TsystemparametercompanyKey paramKey=new TsystemparametercompanyKey(pGeneralRequest.getCompany(),"MONTOCADUCAR",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany parameter=(Tsystemparametercompany)Helper.getBean(Tsystemparametercompany.class,paramKey);
		// A row without a numeric value raises FIT071 naming the parameter, instead of going on to
		// compare against null.
		if (parameter.getValornumerico() == null) 
		{
               throw new TorravioException("FIT071","NO SE ENCUENTRA PARAMETRIZADO {0} EN LA BASE DE DATOS",new Object[] { "MONTOCADUCAR" });
        }
		// Payments are expired only when the pending debt reaches the configured amount
		if(totalDeuda.compareTo(parameter.getValornumerico())>=0)
		{
			// Example: with the parameter at 100, a total of 110 gives compareTo 1 and a total of
			// exactly 100 gives 0, so both load and expire transfers, while 99 skips the step.
			getTransferList(br);
			for(Ttransfergiro transferobj:transferlist)
			{
				Helper.expire(transferobj);			
				// Flushing inside the loop writes each expiry to the database before the next
				// transfer is expired.
				Helper.flushTransaction();
			}
		}
		
	}

	@Override
	public void execute(GeneralRequest pGeneralRequest, String account)
			throws Exception {
	}
	
	/**
	 * Binds every named parameter of HQL_PAYMENT_LIST from the batch request and the default
	 * expiry date. It stores the read-only result in the field instead of returning it.
	 */
	private void getTransferList(BatchRequest pBatchRequest) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_PAYMENT_LIST);
        utilHB.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
        utilHB.setString("account", pBatchRequest.getAccount());
        utilHB.setInteger("company", pBatchRequest.getCompany());
        utilHB.setDate("accountingdate", pBatchRequest.getAccountingdate());
        utilHB.setDate("nextaccountingdate", pBatchRequest.getNextaccountingdate());
        utilHB.setDate("previousaccountingdate", pBatchRequest.getPreviousaccountingdate());
        utilHB.setReadonly(true);
        transferlist = utilHB.getList(false);
    }

}
