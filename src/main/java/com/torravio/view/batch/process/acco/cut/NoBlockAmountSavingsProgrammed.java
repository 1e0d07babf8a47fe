/*
 * Releases pending fund blocks on programmed-saving view accounts during batch runs, posting one
 * financial transaction per block. The account-level execute skips canceled or closed accounts and
 * calls process, which runs executeTransaction and then clears the minimum-balance flag on the
 * account's process-date record. executeTransaction loads the cash balance and view account,
 * checks that the product defines a saving frequency, reads the concept parameter and the capital
 * subaccount, and lists the entered blocks for that concept. For each block, processTransaction
 * fills the request from the automatic-unblocking event, adds debit and credit items for the
 * block's pending amount, and hands it to the financial engine. The instance fields carry state
 * between these steps, so they must be set in that order.
 */
package com.torravio.view.batch.process.acco.cut;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.SubprocessAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Holds per-account state in fields, so an instance handles one account at a time through execute.
 */
public class NoBlockAmountSavingsProgrammed implements SubprocessAccountBatchCommand
{
  /**
   * Account being processed, set by execute and read by every later step.
   */
  private Taccount taccount;
  /**
   * View of the same account, loaded in executeTransaction and needed by addItem for its key and
   * term.
   */
  private Tviewaccount tviewaccount;
  /**
   * Highest cash subaccount found by getCapitalQuota; debit items post against it.
   */
  private Integer vSubAccount;
  /**
   * Concept text read from parameter CONCEPTO_AP; it filters both the blocks and the item
   * definitions.
   */
  private String concepto;

  /**
   * Highest cash subaccount for an account at the default expiry date, limited to partitions at or
   * above the bound passed in.
   */
  private static final String HQL_BALANCE = " select max(pk.subcuenta) " +
                                           "  from  com.torravio.hb.persistence.fin.Tbalance t " +
                                           "  where  t.pk.ccuenta = :account " +
                                           "  and t.pk.fhasta = :expiredate" +
                                           " and  t.pk.cpersona_compania = :company " +
                                           "  and  t.pk.particion >= :partition " +
                                           "  and t.pk.categoria = :category";
  /**
   * Sequence number of an entered block at the default expiry timestamp.
   */
  private static final String HQL_SACCOUNTBLOCK = " select t.pk.sbloqueofondos  " +
                                                  " FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t " +
                                                  " WHERE t.pk.ccuenta=:vCuenta " +
                                                  " AND t.pk.cpersona_compania=:vCompania " +
                                                  " AND t.pk.fhasta = :v_timestamp " +
                                                  " AND t.estatusbloqueo =:vStatus";
  /**
   * Entered blocks for one account, company and concept that are still current at the default
   * expiry timestamp.
   */
  private static final String HQL_BLOCKS = "from com.torravio.hb.persistence.acco.Taccountblokingfunds block " +
          " where block.pk.ccuenta = :v_cuenta " +
          " and block.pk.cpersona_compania = :v_compania " +
          " and block.estatusbloqueo = :v_estatus " +
          " and block.cconcepto =:vConcepto " +
          " and block.pk.fhasta =:expiredate";
  /**
   * Item definitions of a transaction version for one concept and accounting item.
   */
  private static final String HQL_ITEM = "from com.torravio.hb.persistence.trans.Titemdefinition item " +
                                         " where item.pk.csubsistema = :subsystem " +
                                         " and item.pk.ctransaccion = :transaction " +
                                         " and item.pk.versiontransaccion = :version " +
                                         " and item.cconcepto=:vConcepto " +
                                         " and item.pk.rubro = :rubro ";

  public NoBlockAmountSavingsProgrammed()
  {
  }
	
  public void execute(Taccount account,FinancialRequest financialRequest,boolean cumple) throws Exception 
  { 
	  taccount = account;

	    // compareTo equal to zero means the status matches, so canceled or closed accounts return
	    // here without posting or touching the process-date record.
	    if ( taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CANCELED.getStatus())==0 ||
	    	  taccount.getCestatuscuenta().compareTo(AccountStatusTypes.CLOSED.getStatus())==0 ) {

	    	return;
	    }
	    	    
	    this.process(financialRequest, account,cumple);
	    
	    return;
  }
  
  public void process(FinancialRequest pFinancialRequest, Taccount account,boolean cumple) throws Exception
  { 
    // Read before the transaction runs so the flag can be cleared afterwards.
    Tprocessdateaccount tprocessdateaccount =FinancialHelper.getInstance().getTprocessdateaccount(this.taccount.getPk().getCcuenta(), this.taccount.getPk().getCpersona_compania());

    this.executeTransaction(pFinancialRequest,cumple);
    
    // The flag is reset after every run that reaches this point, even when no block was released,
    // but only if the record exists.
    if (tprocessdateaccount!=null) {
      tprocessdateaccount.setRegistrasaldominimo("0");
      
      Helper.saveOrUpdate(tprocessdateaccount);
    }
    
    return;
  }
  
  // A product counts as programmed saving when it defines a saving frequency
  public Boolean esAhorro(String subsystem, String gProd, String product,Integer cia)
  {
      Boolean ahorro = false;
     
      // Uses the default expiry timestamp to select the current product record; if no product is
      // found the result stays false.
      TviewproductKey viewProductKey = new TviewproductKey(cia, subsystem, gProd, product, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        
      Tviewproduct viewProduct = (Tviewproduct) Helper.getBean(Tviewproduct.class, viewProductKey);
      
		if (viewProduct != null) {
			Object frecAh = viewProduct.getCfrecuencia_ahorro();		
			if (frecAh != null) {
				ahorro = true;
			}
		}
      
      return ahorro;
  }


  
  private void executeTransaction(FinancialRequest pFinancialRequest,boolean cumple) throws Exception
  {
    List<Taccountblokingfunds> listAccountBlq = null;
    FinancialRequest fRequest = null;
    Integer sequencemovement = 0;

    // Balances at the default expiry date; an account without balances has nothing to release.
    AccountBalances accobal = new AccountBalances(this.taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
    if ( accobal.getTbalances() == null || accobal.getTbalances().size() == 0){

    	return;
    }

    this.tviewaccount =  ViewHelper.getInstance().getTviewAccount(this.taccount.getPk().getCpersona_compania(),this.taccount.getPk().getCcuenta());

    // Only the cash balance with both subaccount indexes 0 on the account's branch, office and
    // currency counts; if it is missing, no block is processed.
    Tbalance tbalance=(Tbalance)accobal.getTbalances().getBalanceByCategory(BalanceTypes.CASH.getCategory(), Integer.valueOf(0), Integer.valueOf(0), this.taccount.getCsucursal(), this.taccount.getCoficina(), this.taccount.getCmoneda());
    
    if (tbalance==null) {

      return;
    }

    boolean isSaving = false;
    
    // Releases happen only in batch mode and only for accounts of the view subsystem.
    if (pFinancialRequest.isBatch() && this.taccount.getCsubsistema().compareTo(SubsystemTypes.VIEW.getCode()) == 0 ) {
      isSaving = esAhorro(this.taccount.getCsubsistema(), this.taccount.getCgrupoproducto(), this.taccount.getCproducto(),this.taccount.getPk().getCpersona_compania());
    
      if (isSaving){
    	  
        // The concept must be set before getBlockAmounts and the item lookup, because both bind it
        // as a query parameter.
        this.concepto = ParameterHelper.getInstance().obtainParameterText("CONCEPTO_AP", this.taccount.getPk().getCpersona_compania());

        // Throws DPL080 when the account has no cash subaccount, which stops processing for this
        // account before any block is touched.
        this.vSubAccount=this.getCapitalQuota(this.tviewaccount.getPk().getCcuenta(), this.tviewaccount.getPk().getCpersona_compania());
        
        listAccountBlq = this.getBlockAmounts();
        
        // Each block gets its own transaction; the request object is reused and its items are
        // cleared per block.
        for (Taccountblokingfunds taccountblokingfunds : listAccountBlq) { 
          fRequest = pFinancialRequest;
          
          // fRequest and pFinancialRequest are the same object, so the sequence grows per block,
          // e.g. 5 becomes 6 for the first block and 7 for the second; a null sequence stays null.
          if (fRequest.getSequencemovement() != null) {
            sequencemovement = fRequest.getSequencemovement().intValue() + 1;
            pFinancialRequest.setSequencemovement(sequencemovement);
          }
          
          // The balance passed in is looked up again inside, so it only serves as the starting
          // value.
          this.processTransaction(pFinancialRequest, accobal, tbalance, taccountblokingfunds,cumple);
        }
      }
    }   
  }

  private void processTransaction(FinancialRequest pFinancialRequest, AccountBalances accobal, Tbalance tbalance, Taccountblokingfunds taccountblokingfunds,boolean cumple) throws Exception
  { 
    // Removes items left by the previous block so they are not posted twice.
    pFinancialRequest.cleanItems();

    if (esAhorro(this.taccount.getCsubsistema(), this.taccount.getCgrupoproducto(), this.taccount.getCproducto(),this.taccount.getPk().getCpersona_compania())) {

		// Re-reads the cash balance; if it has gone missing, this block is skipped without an
		// error.
		tbalance = (Tbalance) accobal.getTbalances()
				.getBalanceByCategory(BalanceTypes.CASH.getCategory(), Integer.valueOf(0), Integer.valueOf(0),
						this.taccount.getCsucursal(), this.taccount.getCoficina(), this.taccount.getCmoneda());

		if (tbalance == null) {
			return;
		}
    
      // The event supplies the transaction, version and accounting item used for the unblocking
      // posting.
      Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
          this.taccount.getCsubsistema(), ProcessTypes.AUTOMATIC_UNBLOCKING.getProcess(),this.taccount.getPk().getCpersona_compania()); 
      
      FinancialRequest financialRequest = pFinancialRequest  ;
      
      // In batch mode this clears the request's items before new ones are added.
      this.verifyIsBatch(financialRequest, pFinancialRequest);
        
      financialRequest.setSubsystem(event.getCsubsistema_transaccion());
      
      financialRequest.setTransaction(event.getCtransaccion());
      
      financialRequest.setVersion(event.getVersiontransaccion());
      
      // Process and value dates both take the accounting date, so the posting is dated on the
      // batch's accounting day.
      financialRequest.setProcessdate(financialRequest.getAccountingDate());
      financialRequest.setValuedate(financialRequest.getProcessdate());
      
      // Item definition errors thrown here propagate and stop the remaining blocks, unlike posting
      // errors in the next call.
      this.addItem(financialRequest, taccountblokingfunds, event.getRubro(),cumple);
      
      this.processTransaction(financialRequest,pFinancialRequest);
    }
    
    return;
  }

  /**
   * Sends the filled request to the financial engine and logs any failure instead of throwing it.
   */
  private void processTransaction(FinancialRequest financialRequest , FinancialRequest pFinancialRequest)
  {
    try {
    	// A batch request with items starts a new financial transaction; otherwise the thread's
    	// current transaction is reused when one exists.
    	if (financialRequest.isBatch() && !(pFinancialRequest.getItems().isEmpty())) {
    		new FinancialTransaction(financialRequest,TransactionHelper.getTransactionData(),TransactionBalance.getBalanceData()); 
    	} else {
    		if (TransactionHelper.getTransactionData().getFinancialTransaction() == null){
    			new FinancialTransaction(financialRequest,TransactionHelper.getTransactionData(),TransactionBalance.getBalanceData());
    		}else{
    			TransactionHelper.getTransactionData().getFinancialTransaction().processTransaction(financialRequest);
    		}
      }
    } catch(Exception ex) {
    	// Posting errors are swallowed here, so the loop goes on with the next block and process
    	// still clears the flag.
    	TorravioLogger.getLogger().error("NO SE COMPLETO EL REGISTRO DEL DESBLOQUEO DE FONDOS",ex);
    } 
	    
    return;
  }

  /**
   * Prepares the request for a new posting according to its batch mode.
   */
  private void verifyIsBatch(FinancialRequest financialRequest, FinancialRequest pFinancialRequest) throws CloneNotSupportedException
  {
    if (financialRequest.isBatch()) {
      financialRequest.cleanItems();
    } else {
      
      financialRequest = pFinancialRequest.cloneMe();
    }    
    
    return;
  }
  
  private void addItem(FinancialRequest pFinancialRequest, Taccountblokingfunds taccountblokingfunds, Integer rubro,boolean cumple) throws Exception
  { 
    String vCuenta = this.tviewaccount.getPk().getCcuenta();
    Integer vCompany = this.tviewaccount.getPk().getCpersona_compania();
    String vMoneda = this.taccount.getCmoneda();
    Integer vSubCuenta = this.vSubAccount;
    // The whole pending amount of the block is released in one posting.
    BigDecimal vMonto = taccountblokingfunds.getMontopendiente();

    List<Titemdefinition> listTitemdefinition = this.obteinTitemdefinition(pFinancialRequest,rubro);

    // Stores the block's sequence number in the request detail field SECUENCIA, so the posting can
    // be tied to that block.
    RequestData.getDetail().findFieldByNameCreate("SECUENCIA").setValue(String.valueOf(taccountblokingfunds.getPk().getSbloqueofondos()));

    for (Titemdefinition titemdefinition : listTitemdefinition) {
      // Definitions marked "D" debit the capital subaccount; every other definition credits
      // Constant.BD_SUBACCOUNT with the same amount, keeping the entry balanced.
      if (titemdefinition.getDebitocredito().compareTo("D") == 0) {
        ItemRequest itemdeb = new ItemRequest(titemdefinition.getPk().getRubro(), vCompany, vCuenta, vSubCuenta, vMonto, vMoneda);
        itemdeb.setDebitcredit(titemdefinition.getDebitocredito());

        itemdeb.setConcept(this.concepto);
                       
        // Example: accounting date 31 January with a term of 1 gives 28 or 29 February, because
        // GregorianCalendar clamps the day to the month's end.
        if(cumple) {
        	// expires the account term (in months) after the accounting date
        	Calendar cal = new GregorianCalendar();
        	cal.setTimeInMillis(pFinancialRequest.getAccountingDate().getTime());
        		cal.add(Calendar.MONTH,this.tviewaccount.getPlazo());
        	itemdeb.setExpirationdate(new java.sql.Date(cal.getTimeInMillis()));	
        }else {
        	itemdeb.setExpirationdate(null);
        }
       
        pFinancialRequest.addItem(itemdeb);
      } else {
        // The credit side uses the fixed subaccount constant rather than the capital quota.
        ItemRequest itemcre = new ItemRequest(titemdefinition.getPk().getRubro(), vCompany, vCuenta, Constant.BD_SUBACCOUNT, vMonto, vMoneda);
        itemcre.setDebitcredit(titemdefinition.getDebitocredito());

        itemcre.setConcept(this.concepto);
        // Uses the same expiration rule as the debit side, so both items of a pair share one date.
        if(cumple) {
        	Calendar cal = new GregorianCalendar();
        	cal.setTimeInMillis(pFinancialRequest.getAccountingDate().getTime());
        		cal.add(Calendar.MONTH,this.tviewaccount.getPlazo());
        	itemcre.setExpirationdate(new java.sql.Date(cal.getTimeInMillis()));
        }else {
        	itemcre.setExpirationdate(null);
        }
        pFinancialRequest.addItem(itemcre);        
      }
    }
    
    return;
  }


  
 
  /**
   * Loads the definitions that decide how many items are built and which side each one takes.
   */
  private List<Titemdefinition> obteinTitemdefinition(FinancialRequest pFinancialRequest, Integer rubro) throws Exception
  {
    UtilHB utilHB = new UtilHB();
    utilHB.setSentence(HQL_ITEM);
    utilHB.setString("subsystem", pFinancialRequest.getSubsystem());
    utilHB.setString("transaction", pFinancialRequest.getTransaction());
    utilHB.setString("version", pFinancialRequest.getVersion());
    utilHB.setString("vConcepto", this.concepto);
    utilHB.setInteger("rubro", rubro);
    
    List<Titemdefinition> listTitemdefinition = utilHB.getList(false);

    // An empty result means the event's accounting item has no definition for the concept, and
    // DPL064 reports subsystem, transaction, version and concept.
    if (listTitemdefinition == null || listTitemdefinition.isEmpty()) {
      throw new TorravioException("DPL064","RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CONCEPTO {3}", new Object[]{ pFinancialRequest.getSubsystem(),pFinancialRequest.getTransaction(),pFinancialRequest.getVersion(),this.concepto }); 
      }
    
    return listTitemdefinition;
  }

  
  /**
   * Returns the maximum cash subaccount, which becomes the debit subaccount for every block of the
   * account.
   */
  private Integer getCapitalQuota(String pAccount,Integer pCompany) throws Exception
  {
    UtilHB utilHB = new UtilHB(HQL_BALANCE);
    utilHB.setString("account", pAccount);
    utilHB.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
    utilHB.setInteger("company", pCompany);
    // The partition bound is passed as a string and compared with greater-or-equal.
    utilHB.setString("partition", "299912");
    utilHB.setString("category", BalanceTypes.CASH.getCategory());
    utilHB.setReadonly(true);
     

    Object obj = utilHB.getObject();
    // A max over no rows yields null, which is reported as DPL080.
    if (obj != null) {
      return (Integer)obj;
    } else {
      
      throw new TorravioException("DPL080", "DEPOSITO NO TIENE CUOTA PARA LEVANTAMIENTO DE BLOQUEO",new Object[] {});
    } 
  }
  
  /**
   * Returns the sequence of the account's entered block at the default expiry timestamp, or 0 when
   * none is found.
   */
  public int findSequenceofBlockRecord(String account,int company) throws Exception{
  	
	  int secuence = 0;
  	  UtilHB utilHB = new UtilHB();
      utilHB.setSentence(HQL_SACCOUNTBLOCK);
      utilHB.setString("vCuenta", account);
      utilHB.setInteger("vCompania", company);
      utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
      utilHB.setString("vStatus", BlockedStatusTypes.INGRESADA.getType());
      
      Object obj = utilHB.getObject();
      if (obj != null) {
        secuence = (Integer) obj;
      }

      return secuence;
   }

  /**
   * Reads the concept field, so executeTransaction sets it before calling this.
   */
  private List<Taccountblokingfunds> getBlockAmounts() throws Exception 
  {
    List<Taccountblokingfunds> arr = null;
    
    UtilHB utilHB = new UtilHB();
    utilHB.setSentence(HQL_BLOCKS);
    utilHB.setString("v_cuenta", this.taccount.getPk().getCcuenta());
    utilHB.setInteger("v_compania", this.taccount.getPk().getCpersona_compania());
    utilHB.setString("v_estatus", BlockedStatusTypes.INGRESADA.getType());
    utilHB.setString("vConcepto", this.concepto);
    utilHB.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    arr = utilHB.getList(false);

    return arr;
  }


/**
 * Empty body: the batch-level entry posts nothing, and releases run only through the account-level
 * execute.
 */
@Override
public void execute(BatchRequest pBatchRequest, FinancialRequest pFinancialRequest) throws Exception {
}

}
