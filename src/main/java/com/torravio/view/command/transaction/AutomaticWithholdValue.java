/*
 * Runs at the end of a transaction and, for each item of the financial request, withholds money
 * from the item's account toward a pending retention on the account's owner. For each account it
 * finds the owner (findAccountOwner) and the account's retention documents in status "ING"
 * (findProvidenceNumber). Among those documents it finds the one with the largest pending amount
 * for the owner (findPendingValue). withholdValue then posts the withholding on a clone of the
 * running request and moves the withheld amount on the account and person retention records. These
 * steps share state through the accountOwner, providenceNumber, pendingValue and docNumber fields,
 * so for each item they must run in that order.
 */
package com.torravio.view.command.transaction;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.EndTransactionCommand;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountfundsretention;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.person.Tpersonfundsretention;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AutomaticWithholdValue implements EndTransactionCommand
{
	private static final String FHASTA = "AND t.pk.fhasta = :v_timestamp ";
	/**
	 * Parameter name for the fhasta filter that every query in this class binds.
	 */
	private static final String FHASTA_VARIABLE = "v_timestamp";


	/**
	 * Reversal does nothing.
	 */
	public void executeReverse(Voucher pVoucher) throws Exception
	{
    }
			
	/**
	 * Pending amount of one person-level retention, selected by person and document number, for
	 * rows whose fhasta is the default expiry date.
	 */
	private final String HQL_PENDINGVALUE="SELECT t.montopendiente "+
			"FROM com.torravio.hb.persistence.person.Tpersonfundsretention t "+
			"WHERE t.pk.cpersona=:vCpersona AND t.pk.numerodocumento=:vDocumento "+
			"AND t.pk.fhasta = :v_timestamp ";
	
	/**
	 * Client person who owns the account.
	 */
	private final String HQL_ACCOUNTOWNER="SELECT t.cpersona_cliente "+
			"FROM com.torravio.hb.persistence.acco.Taccount t "+
			"WHERE t.pk.ccuenta=:vCcuenta AND t.pk.cpersona_compania=:vCompania "+
			"AND t.pk.fhasta=:v_timestamp ";
	
	/**
	 * Document numbers of the account's retentions in the given status.
	 */
	private final String HQL_PROVIDENCENUMBER="SELECT t.pk.numerodocumento "+
			"FROM com.torravio.hb.persistence.acco.Taccountfundsretention t "+ 
			"WHERE t.pk.ccuenta=:vCcuenta AND t.pk.cpersona_compania=:vCompania "+
			"AND t.pk.fhasta = :v_timestamp AND t.estatusretencion=:estatusret";
	
 	/**
 	 * Whole account retention row for one account, document and company.
 	 */
 	private static String hQLAccountWithhold=
 		"FROM com.torravio.hb.persistence.acco.Taccountfundsretention t "+
 		"WHERE t.pk.ccuenta=:vCuenta "+
		"AND t.pk.numerodocumento=:vDocumento " +
		"AND t.pk.cpersona_compania=:vCompania " +
		"AND t.pk.fhasta = :v_timestamp ";
 	
 	/**
 	 * Whole person retention row for one person and document.
 	 */
 	private static String hQLAccountWithhold2=
 		"FROM com.torravio.hb.persistence.person.Tpersonfundsretention t "+
 		"WHERE t.pk.cpersona=:vCpersona "+
		"AND t.pk.numerodocumento=:vDocumento " +
 		"AND t.pk.fhasta = :v_timestamp ";
 	
 	/**
 	 * pendingValue and docNumber hold the largest pending amount found so far for the item's
 	 * account and the document it belongs to.
 	 */
 	private BigDecimal pendingValue = new BigDecimal(0);
 	/**
 	 * Owner stored by findAccountOwner; findPendingValue and findBlockRecordPerson filter by it.
 	 * It is not cleared for each item, but an item only goes on after findAccountOwner has set it.
 	 */
 	private Integer accountOwner = null;
 	/**
 	 * Document numbers from findProvidenceNumber for the current item.
 	 */
 	private List providenceNumber = null;
 	private String docNumber = null;
 		
	@Override
	public void executeNormal(Voucher pVoucher) throws Exception {
		
		TaccountKey taKey = null;
		Taccount ta = null;
		// The try wraps the whole loop, so an exception on one item is logged and the remaining
		// items are not processed.
		try {
			for (ItemRequest item : pVoucher.getFinancialRequest().getItems()) {

				String ccuenta = item.getAccount();
				// Per-item state is cleared so the largest pending value of an earlier item cannot
				// carry over.
				this.pendingValue = BigDecimal.ZERO;
				this.docNumber = null;
				this.providenceNumber = null;
				Integer cia = pVoucher.getFinancialRequest().getCompany();
				BigDecimal value = item.getAmount();

				taKey = new TaccountKey(ccuenta,
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cia);

				// The account is read with the default expiry timestamp as fhasta; an item whose
				// account is missing is skipped.
				ta = (Taccount) Helper.getBean(Taccount.class, taKey);
				// The order matters: document numbers are looked up only after an owner is found,
				// and both must exist before any pending value is read.
				if(ta!=null && findAccountOwner(ta) && findProvidenceNumber(ta))
				{
					Iterator it = this.providenceNumber.iterator();
					while(it.hasNext())
					{
						   Object nDoc = it.next();
						   this.findPendingValue((String)nDoc);	
					}
					// Nothing is withheld unless some document has a positive pending amount.
					if(pendingValue.compareTo(BigDecimal.ZERO)==1)
					{
						// The smaller of pending value and item amount is withheld: pending 80
						// with amount 100 withholds 80, while pending 300 with amount 100
						// withholds 100.
						if(pendingValue.compareTo(value) <=0){
							withholdValue(		TransactionHelper.getTransactionData()
								   								 .getFinancialTransaction(),
									   			ta,
									   			pVoucher.getFinancialRequest().getAccountingDate(),
									   			this.pendingValue,
									   			this.docNumber); 
						}
						else{
							withholdValue(		TransactionHelper.getTransactionData()
							   								 .getFinancialTransaction(),
								   			ta,
								   			pVoucher.getFinancialRequest().getAccountingDate(),
								   			value,
								   			this.docNumber);
						}
					}
				}
			}
		} catch (Exception e) {
			TorravioLogger.getLogger().error("ERROR AL ANALIZAR LA CUENTA",e);
		}
	}
	
	/**
	 * Returns false when the query finds no owner; otherwise it stores the owner in accountOwner.
	 */
	public boolean findAccountOwner(Taccount account)
	{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(this.HQL_ACCOUNTOWNER);
		utilHB.setString("vCcuenta", account.getPk().getCcuenta());
		utilHB.setInteger("vCompania", account.getPk().getCpersona_compania());
		utilHB.setDate(FHASTA_VARIABLE, ApplicationDates.DEFAULT_EXPIRY_DATE);
		Object cperson=utilHB.getObject();
		if(cperson==null)
			return false;
		else{
			this.accountOwner = (Integer)cperson;
			return true;
		}
	}
	
	/**
	 * Stores the list only when it is non-empty; an account with no retentions in status "ING"
	 * makes executeNormal skip the item.
	 */
	public boolean findProvidenceNumber(Taccount account)
	{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(this.HQL_PROVIDENCENUMBER);
		utilHB.setString("vCcuenta", account.getPk().getCcuenta());
		utilHB.setInteger("vCompania", account.getPk().getCpersona_compania());
		utilHB.setDate(FHASTA_VARIABLE, ApplicationDates.DEFAULT_EXPIRY_DATE);
		utilHB.setString("estatusret", "ING");
		List providence=utilHB.getList(false);
		if(providence.isEmpty())
			return false;
		else{
			this.providenceNumber = providence;
			return true;
		}
		
	}
	
	/**
	 * Keeps the document with the strictly largest pending amount, so on equal amounts the first
	 * document read wins. Null results are ignored. It must run after findAccountOwner.
	 */
	public void findPendingValue(String providence)
	{
		UtilHB utilHB=new UtilHB();
		
		utilHB.setSentence(this.HQL_PENDINGVALUE);
		utilHB.setInteger("vCpersona", accountOwner);
		utilHB.setString("vDocumento", providence);
		utilHB.setDate(FHASTA_VARIABLE, ApplicationDates.DEFAULT_EXPIRY_DATE);
		Object value=utilHB.getObject();
		if(value!= null && this.pendingValue.compareTo((BigDecimal)value)==-1)
			{
				this.pendingValue = (BigDecimal)value;
				this.docNumber = providence;
			}
	}
	
	public void withholdValue(FinancialTransaction pFinancialTransaction, Taccount pTaccount, Date accountingDate, BigDecimal value, String providence) 
	{
		try {
			// Plan products use the accumulation event; every other account uses the plain
			// withhold event.
			String nombreEvento = null;
			if (ViewHelper.getInstance().isPlanProduct(pTaccount)) 
				nombreEvento = "ACCOUNT_WITHHOLD_ACUMULATION";
			else
				nombreEvento ="ACCOUNT_WITHHOLD";
				
			// The posting is built on cloneMe of the running transaction's request, which then
			// receives the event's subsystem, transaction and version.
			FinancialRequest pFinancialRequest = ((FinancialRequest) pFinancialTransaction
							.getFinancialRequest().cloneMe());
			
				Tsubsystemtransactionevent tsubsystemtransactionevent = 
					FinancialHelper.getInstance().getTsubsystemtransactionevent(
							pTaccount.getCsubsistema(), nombreEvento,
							pTaccount.getPk().getCpersona_compania()
							);

				Transaction transaction = new Transaction(
						tsubsystemtransactionevent.getCsubsistema_transaccion(),
						tsubsystemtransactionevent.getCtransaccion(),
						tsubsystemtransactionevent.getVersiontransaccion());

				pFinancialRequest.setSubsystem(tsubsystemtransactionevent
						.getCsubsistema_transaccion());
				pFinancialRequest.setTransaction(tsubsystemtransactionevent
						.getCtransaccion());
				pFinancialRequest.setVersion(tsubsystemtransactionevent
						.getVersiontransaccion());

				BigDecimal amount = value;
				
				Titemdefinition titemdef = transaction
						.getTitemdefinition(tsubsystemtransactionevent.getRubro());
				
						// Adds the item for the event's rubro and, when defined, its paired rubro,
						// both for the full amount.
						addItemRequest(pFinancialRequest,
								amount,
								tsubsystemtransactionevent.getRubro(),
								titemdef,
								pTaccount);
			
				Taccountfundsretention taccountfundsretention = findBlockRecordByDocument(pTaccount.getPk().getCcuenta(), pTaccount.getPk()
						.getCpersona_compania(), providence);
				Tpersonfundsretention tpersonfundsretention = findBlockRecordPerson(providence);
				if (taccountfundsretention == null || tpersonfundsretention == null) {
					TorravioLogger.getLogger().error("REGISTRO DE RETENCION NO ENCONTRADO " + providence);
					return;
				}
				
				// The retention records are read before the posting, which is skipped when either is
				// missing. Any exception after the posting is only logged.
				pFinancialTransaction.processTransaction(pFinancialRequest,
						new Object[] {});
				
				// Accounting date for the request's company; its fcontable is written to both
				// retention records.
				Taccountingdatebranch vFechaContable = FinancialHelper.getInstance()
						.getAccountingdate(pFinancialTransaction.getFinancialRequest()
										.getCompany(),0);
				
				// The account record grows by the withheld value in both montopendiente and
				// valorretencion and is set to INGRESADA; for example 50 pending plus 20 withheld
				// gives 70.
				taccountfundsretention.setMontopendiente(taccountfundsretention.getMontopendiente()
						.add(value));		
				taccountfundsretention.setValorretencion(taccountfundsretention.getValorretencion()
						.add(value));	
				taccountfundsretention
						.setEstatusretencion(BlockedStatusTypes.INGRESADA.getType());
				taccountfundsretention.setFcontable(vFechaContable.getFcontable());
				taccountfundsretention.setCsucursal(pFinancialTransaction.getFinancialRequest().getOriginBranch());
				taccountfundsretention.setCoficina(pFinancialTransaction.getFinancialRequest().getOriginOffice());
				taccountfundsretention.setNumeromensaje(pFinancialTransaction.getFinancialRequest().getMessageId());
				taccountfundsretention.setCusuario(pFinancialTransaction.getFinancialRequest().getUser());
				Helper.update(taccountfundsretention);

				// The person record moves the value from pending to retained: 300 pending, 0
				// retained and 100 withheld become 200 pending and 100 retained.
				tpersonfundsretention.setMontoretenido(tpersonfundsretention.getMontoretenido()
						.add(value));		
				tpersonfundsretention.setMontopendiente(tpersonfundsretention.getMontopendiente()
						.subtract(value));
				tpersonfundsretention.setFcontable(vFechaContable.getFcontable());
				tpersonfundsretention.setCsucursal(pFinancialTransaction.getFinancialRequest().getOriginBranch());
				tpersonfundsretention.setCoficina(pFinancialTransaction.getFinancialRequest().getOriginOffice());
				tpersonfundsretention.setCusuario(pFinancialTransaction.getFinancialRequest().getUser());
				Helper.update(tpersonfundsretention);			
			
		} catch (Exception ex) {
			TorravioLogger.getLogger().error(ex.getMessage(), ex);
		}
	}
	
	
	/**
	 * Both items use the same account, subaccount, amount and currency. titemdef is read directly,
	 * so callers must pass a non-null definition.
	 */
	private void addItemRequest(FinancialRequest fr,
    		BigDecimal amount,
    		Integer item,
    		Titemdefinition titemdef,
    		Taccount pTaccount
    		) throws Exception {
    	
    	ItemRequest itemdeb = new ItemRequest(item,
    			pTaccount.getPk().getCpersona_compania(),
    			pTaccount.getPk().getCcuenta(),
    			Constant.BD_SUBACCOUNT,
    			amount,
    			pTaccount.getCmoneda());
    	
    	fr.addItem(itemdeb);
    	
    	if (titemdef.getRubro_par() != null) {
    		// Agrega el rubro par
    		ItemRequest itemcre = new ItemRequest(
    				titemdef.getRubro_par(),
    				pTaccount.getPk().getCpersona_compania(),
    				pTaccount.getPk().getCcuenta(),
    				Constant.BD_SUBACCOUNT,
    				amount,
    				pTaccount.getCmoneda()); 
    		
    		fr.addItem(itemcre);
    	}
    }
	
	/**
	 * Throws DVI192 when the account has no row with the default expiry timestamp; otherwise
	 * returns the matching retention row, or null.
	 */
	public Taccountfundsretention findBlockRecordByDocument(String account, Integer company, String providence) throws Exception
	{
	    TaccountKey taccountKey = new TaccountKey(account,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,company);
	    Taccount acc=(Taccount)Helper.getSession().get(Taccount.class,taccountKey);
	    
	    if(acc==null){
		  throw new TorravioException("DVI192", "CUENTA NO ENCONTRADA");
	    }
	    
        UtilHB utilHB=new UtilHB();
        utilHB.setSentence(hQLAccountWithhold);
        utilHB.setString("vCuenta", acc.getPk().getCcuenta());
        utilHB.setString("vDocumento", providence);
        utilHB.setInteger("vCompania", company);
        utilHB.setTimestamp(FHASTA_VARIABLE, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Taccountfundsretention)utilHB.getObject();
	}
	
	/**
	 * Relies on accountOwner set by findAccountOwner; returns null when no row matches.
	 */
	public Tpersonfundsretention findBlockRecordPerson(String providence) throws Exception
	{
        UtilHB utilHB=new UtilHB();
        utilHB.setSentence(hQLAccountWithhold2);
        utilHB.setInteger("vCpersona", accountOwner);
        utilHB.setString("vDocumento", providence);
        utilHB.setTimestamp(FHASTA_VARIABLE, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Tpersonfundsretention)utilHB.getObject();
	}
}
