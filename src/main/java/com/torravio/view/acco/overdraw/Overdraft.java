package com.torravio.view.acco.overdraw;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * Clase con operaciones para crear transacciones sobregiradas.
 *
 */
public class Overdraft {
	
	/**
	 * Cuenta a la que se va a hacer el débito del valor sobregirado.
	 */
    protected Taccount taccount;
    /**
     * Datos de la transacción en curso.
     */
    protected TransactionData transactionData; 
    /**
     * Variable utilizada en mantenimiento para mantener el monto pendiente. 
     */
    protected BigDecimal pendingammount;
    protected BigDecimal debittotal;      
    protected BigDecimal overdraftamount;
    /**
     * Saldos de la cuenta.
     */
    protected AccountBalances accountBalances;
   
    /**
     * Indica si generateAutomatictransaction asigna la fecha contable como fecha de inicio del débito.
     */
    protected boolean updateBeginingDate=false;  
    /**
     * Debits and credits the same account, and takes the company from that account.
     */
    protected void generateAutomatictransaction(String pSubsystem, String pTransaction, String pVersion,
                                                BigDecimal pAmount,Date pExpirationDate,String pInitialStatus,String pCreditStatus) throws Exception {
        
        this.generateAutomatictransaction(this.taccount.getPk().getCpersona_compania(),this.taccount,this.taccount,
                                          pSubsystem,pTransaction,pVersion,pAmount,pExpirationDate,pInitialStatus,pCreditStatus);
    }

  /**
   * Procesa una transacción de débito y crédito a partir de la transacción actual.
   * @param pCompany  Codigo de la compañía
   * @param pTdebitaccount  Cuenta que va a ser debitada.
   * @param pTcreditaccount Cuenta que va a ser acreditada.
   * @param pSubsystem      Subsistema contra el que se procesará.
   * @param pTransaction    Transacción contra la que se procesará.
   * @param pVersion        Versión de la transacción contra la que se ejecutará.
   * @param pAmount   Valor a debitar.
   * @param pExpirationDate Fecha de vencimiento.
   * @param pDebitStatus Estado en el cual va a quedar la cuenta que es debitada (desbloqueada,detenida,autorizada,negada)
   * @param pCreditStatus  Estado en el cual va a quedar la cuenta a la que se le acredita.
   * @throws Exception
   */
    public void generateAutomatictransaction(Integer pCompany,
                                              Taccount pTdebitaccount,
                                              Taccount pTcreditaccount,
                                              String pSubsystem,
                                              String pTransaction,
                                              String pVersion,
                                              BigDecimal pAmount,
                                              Date pExpirationDate,
                                              String pDebitStatus,
                                              String pCreditStatus) throws Exception {
        // The transaction data is kept in the field as well as being used here.
        this.transactionData=TransactionHelper.getTransactionData();
        FinancialTransaction ft=this.transactionData.getFinancialTransaction();
        // Subsystem, transaction, version and items are set on the cloneMe result, not on the
        // request taken from the current transaction.
        FinancialRequest freq = (FinancialRequest)ft.getFinancialRequest().cloneMe();
        freq.setSubsystem(pSubsystem);
        freq.setTransaction(pTransaction);
        freq.setVersion(pVersion);
        // The debit is item 1 and the credit is item 2. Both carry the same amount, each in its
        // own account's currency.
        ItemRequest ireqD = new ItemRequest(new Integer(1), pCompany, pTdebitaccount.getPk().getCcuenta(), new Integer(0),
                                            pAmount,pTdebitaccount.getCmoneda());
        ireqD.setExpirationdate(pExpirationDate);
        // The beginning date is set only when updateBeginingDate is true, and then it is the
        // request's accounting date.
        if (this.updateBeginingDate) {
            ireqD.setBeginningdate(freq.getAccountingdate());
        }
        ireqD.setAccountstatus(pDebitStatus);
        freq.addItem(ireqD);
        ItemRequest ireqC = new ItemRequest(new Integer(2), pCompany, pTcreditaccount.getPk().getCcuenta(), new Integer(0),
                                            pAmount,pTcreditaccount.getCmoneda());
        ireqC.setAccountstatus(pCreditStatus);
        freq.addItem(ireqC);        
        // The request is processed inside the current financial transaction, with an empty
        // argument array.
        ft.processTransaction(freq,new Object[]{});
    }
}
