/*
 * Debits an account when remit checks it holds come back returned, using the transit route of the
 * check to choose which retention balance must cover the debit. process reads the route from the
 * TCUENTACHEQUESREMESAS table of the incoming detail and finds its zone and the zone's retention
 * type. It then validates the balance, builds and posts a financial request, and returns its
 * accounting date. markReturn and executeReverse move a check row between the held and returned
 * states. markReturn reads the message id from the detail saved by process, so process must run
 * first on the same instance.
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
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tremitcheckaccount;
import com.torravio.hb.persistence.gene.Ttrafficroute;
import com.torravio.hb.persistence.gene.TtrafficrouteKey;
import com.torravio.hb.persistence.gene.Ttrafficroutezone;
import com.torravio.hb.persistence.gene.TtrafficroutezoneKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;

/**
* Metodo que realiza los debitos o transferencias en caso en que el cliente
* haya emitido cheques remesas y estos hayan retornado ocasionando el respectivo debito.
 */
public class ReturnRemitChecks{ 
	/**
	 * Saved by process and read by markReturn; it stays null until process has run.
	 */
	Detail pDetail;
    public Date process(GeneralRequest pGeneralRequest,
                        Taccount pTaccount,
                        BigDecimal pAmount) throws Exception
    {

        AccountBalances accountbalances = new AccountBalances(pTaccount,
                                                              ApplicationDates.DEFAULT_EXPIRY_DATE);
        String ctipoRetencion = null;
        pDetail = ((Detail) pGeneralRequest);
        String rutaTransito = null;
        // When the table has several records, only the last record's route is used, since each
        // pass overwrites rutaTransito.
        Table tbl = pDetail.findTableByName("TCUENTACHEQUESREMESAS");
        if (tbl != null) {
            for (Record rec : tbl.getRecords()) {
        	rutaTransito = rec.findFieldByName("RUTATRANSITO").getStringValue();
            }
            // Route and zone are each read by their key with the default expiry timestamp. The
            // zone supplies the retention type that validate checks, such as "OPL" or "REM".
            TtrafficrouteKey llaverRuta = new TtrafficrouteKey(rutaTransito, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Ttrafficroute ruta = (Ttrafficroute) Helper.getBean(Ttrafficroute.class, llaverRuta);
            TtrafficroutezoneKey llaveZona = new TtrafficroutezoneKey(ruta.getZonarutatransito(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Ttrafficroutezone zonaTransito = (Ttrafficroutezone) Helper.getBean(Ttrafficroutezone.class, llaveZona);
            ctipoRetencion = zonaTransito.getCtiporetencion();
            
        }
        // Without the remit table the retention type stays null, and validate then always rejects
        // the request.
        this.validate(ctipoRetencion, accountbalances, pAmount);
        FinancialRequest financialRequest = pDetail.toFinancialRequest();
        Integer sequencemovement=0;
  	    // When a financial transaction already ran in this transaction data, its response's
  	    // movement sequence is carried into the new request. Otherwise the sequence is 0.
  	    if (TransactionHelper.getTransactionData().getFinancialTransaction()!=null)
  	       sequencemovement=TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialResponse().getSequencemovement();
  	    
  	  financialRequest.setSequencemovement(sequencemovement); 
  	    
  	    // For batch requests the subsystem, transaction and version come from the event configured
  	    // for the account's subsystem, the return-remit process and the account's company.
  	    if (financialRequest.isBatch()) {
  	    	Tsubsystemtransactionevent event=FinancialHelper.getInstance().getTsubsystemtransactionevent(pTaccount.getCsubsistema(), ProcessTypes.RETURN_REMIT.getProcess(), pTaccount.getPk().getCpersona_compania());
  	    	financialRequest.setSubsystem(event.getCsubsistema_transaccion());
  	    	financialRequest.setTransaction(event.getCtransaccion());
  	    	financialRequest.setVersion(event.getVersiontransaccion());
  	    }
  	    
  	    // Only a request that arrives with no items gets the debit of the full amount on the
  	    // account.
  	    if (financialRequest.getItems().isEmpty()){
  	    	addItemRequest(financialRequest, pTaccount, pAmount);
  	    	}
  	    
  	  new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(),
  	                                  TransactionBalance.getBalanceData());
  	  return financialRequest.getAccountingDate();
  	          
    }
   

    /**
     * Metodo encargado de agregar el item de debito a la cuenta cuando la solicitud no trae items.
     * @param pFinancialRequest
     * @param pTaccount
     * @param pAmount
     * @throws Exception
     */
    private void addItemRequest(FinancialRequest pFinancialRequest,
                                Taccount pTaccount,
                                BigDecimal pAmount) throws Exception
    {
        // Uses item code 1 and the account currency for both the item and its origin currency.
        ItemRequest itemdeb = new ItemRequest(1, pTaccount.getPk().getCpersona_compania(),
                                              pTaccount.getPk().getCcuenta(), 0, pAmount,
                                              pTaccount.getCmoneda());
        itemdeb.setOrigincurrency((pTaccount.getCmoneda()));
        pFinancialRequest.addItem(itemdeb);
    }


    /**
     * Metodo para el etiquetado de los cheques a devolver.
     *
     * @param pTremitcheckaccount
     * @param pAccountingdate
     */
    public void markReturn(Tremitcheckaccount pTremitcheckaccount,
                           Date pAccountingdate) throws Exception
    {
        // The held row is deleted while the entity still carries its old message id, which the
        // delete matches on. Only afterwards is the id replaced by the one from the saved detail
        // and the row saved as returned under partition '0'.
        this.deleteReturnChecks(pTremitcheckaccount);
        pTremitcheckaccount.setDevuelto("1");
        pTremitcheckaccount.getPk().setParticion("0");
        pTremitcheckaccount.setFdevolucion(pAccountingdate);
        pTremitcheckaccount.setNumeromensaje(pDetail.getMessageId());
        Helper.saveOrUpdate(pTremitcheckaccount);
    }


    /**
     *
     * Metodo que elimina cheques remesas debitados (SQL).
     *
     * @param pTremitcheckaccount
     * @throws Exception
     */
    private void deleteReturnChecks(Tremitcheckaccount pTremitcheckaccount)
                             throws Exception
    {
        // Unlike the local check delete, this also requires the row's message id to match.
        final String sql = "delete from tcuentachequesremesas " +
                     " where ccuenta = :account " +
                     " and cpersona_compania = :cia " +
                     " and faliberar = :freedate " +        
                     " and numerocheque = :numcheq " +
                     " and numeromensaje= :mensaje " +
                     " and particion = '1' " +
                     " and devuelto = '0' "; 

        SQLQuery qry = Helper.getSession().createSQLQuery(sql);
        
        qry.setString("account",pTremitcheckaccount.getCcuenta());
        qry.setInteger("cia",pTremitcheckaccount.getCpersona_compania());
        qry.setDate("freedate", pTremitcheckaccount.getFaliberar());
        qry.setLong("numcheq", pTremitcheckaccount.getPk().getNumerocheque());
        qry.setString("mensaje", pTremitcheckaccount.getNumeromensaje());
        qry.executeUpdate(); 
    }

    /**
     * Metodo que realiza la reversa de un cheque devuelto.
     *
     * @param pTremitcheckaccount
     */
    public void executeReverse(Tremitcheckaccount pTremitcheckaccount)
                        throws Exception
    {
        // Puts the check back on hold: not returned, partition '1', no return date. The message id
        // set by markReturn is kept. The returned row under partition '0' is deleted first.
        SQLQuery qry = Helper.getSession().createSQLQuery("delete from tcuentachequesremesas " +
                     " where ccuenta = :account " +
                     " and cpersona_compania = :cia " +
                     " and faliberar = :freedate " +
                     " and numerocheque = :numcheq " +
                     " and particion = '0' " +
                     " and devuelto = '1' ");
        qry.setString("account", pTremitcheckaccount.getCcuenta());
        qry.setInteger("cia", pTremitcheckaccount.getCpersona_compania());
        qry.setDate("freedate", pTremitcheckaccount.getFaliberar());
        qry.setLong("numcheq", pTremitcheckaccount.getPk().getNumerocheque());
        qry.executeUpdate();
        pTremitcheckaccount.setDevuelto("0");
        pTremitcheckaccount.getPk().setParticion("1");
        pTremitcheckaccount.setFdevolucion(null);
        Helper.saveOrUpdate(pTremitcheckaccount);
    }

    /**
     * Chooses the balance by retention type. "OPL" needs other-places retentions of at least the
     * amount, "REM" needs remit retentions of at least the amount, and any other non-null type
     * passes without a balance check. Example: type "REM", remit retentions 80 and amount 100
     * raise DVI082.
     */
    private void validate(String ctipoRetencion, AccountBalances accountbalances, BigDecimal pAmount) throws Exception
    {
	if (ctipoRetencion != null && ctipoRetencion.equals("OPL")) {
		if (accountbalances.getOtherplacesretentions() == null || accountbalances.getOtherplacesretentions().compareTo(pAmount) < 0) {
		    throw new TorravioException("DVI082", "SALDO EN RETENCIONES INSUFICIENTES PARA PROCESAR LA TRANSACCION", new Object[] {});
		}
	} else {
		// Sin tipo de retencion siempre se rechaza; con REM se valida el saldo de remesas
		if (ctipoRetencion == null || ctipoRetencion.equals("REM") && (accountbalances.getRemitretentions() == null || accountbalances.getRemitretentions().compareTo(pAmount) < 0)) {
		    throw new TorravioException("DVI082", "SALDO EN RETENCIONES INSUFICIENTES PARA PROCESAR LA TRANSACCION", new Object[] {});
		} 
	}	
    }

    
}
