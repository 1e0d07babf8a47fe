package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.acco.EventTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

/**
 * Generación de movimientos de debito o credito de acuerdo al 
 * bloqueo de fondos realizado y desbloqueo automatico
 * 
 */
public class DebitCreditCharging extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Only blocks still in force are selected: status ING, fhasta equal to the default expiry
     * timestamp, and reference equal to the loan account.
     */
    public static final String HQL_CONSULTA_BLOQUEO = " from com.torravio.hb.persistence.acco.Taccountblokingfunds T "
            + " where T.pk.ccuenta=:vCuenta "
            + " and T.pk.cpersona_compania=:vCompania "
            + " and T.referencia= :credito "
            + " AND T.pk.fhasta=:v_timestamp "
            + " AND T.estatusbloqueo=:vEstatus";

    /**
     * Appended with the literal block sequence only when LSBLOQUEOFONDOS is set and not zero,
     * which narrows the release to that single block.
     */
    public static final String AUX_HQL_CONSULTA_BLOQUEO = " and T.pk.sbloqueofondos=";

    private String descripcion = null;
    
    private String desbloqueParcial = null;
    
    /**
     * These fields are set on each call to process and read by the helper methods.
     */
    private Integer sbloqueo  = null;
    
    public Detail executeNormal(Detail pdetail) throws Exception {
        
        process(pdetail);
        return pdetail;
    }

    /**
     * Reverse runs the same forward processing as normal, so it also releases blocks and charges
     * the account rather than undoing an earlier charge.
     */
    public Detail executeReverse(Detail pdetail) throws Exception {

        process(pdetail);
        return pdetail;
    }
    
    private void process(Detail pdetail) throws Exception{
     
        // The whole command runs only when IS_S29 is "1"; for any other value, normal and reverse
        // both do nothing.
        String IS_S29 = (String)pdetail.findFieldByNameCreate("IS_S29").getValue();
        if(IS_S29 !=null && IS_S29!= "" && IS_S29.compareTo("1") ==0){
        
        String cuentacredito = (String)pdetail.findFieldByNameCreate("PRESTAMO").getValue();
        String cuentadebito = (String)pdetail.findFieldByNameCreate("CUENTADEBITO").getValue();
        descripcion =  pdetail.findFieldByNameCreate("LDESCRIPCION").getStringValue();
        desbloqueParcial =  pdetail.findFieldByNameCreate("LDESBLOQUEOPARCIAL").getStringValue();
        BigDecimal montoTag = (BigDecimal)BeanManager.convertObject(pdetail.findFieldByNameCreate("MONTO").getValue(), BigDecimal.class);
        sbloqueo = pdetail.findFieldByNameCreate("LSBLOQUEOFONDOS").getIntegerValue();
        // When CUENTADEBITO is null, no block is released and no charge is made.
        cuentadebito = (cuentadebito != null)? verifyAccount(cuentadebito, pdetail, cuentacredito, montoTag) : cuentadebito;
        }
    }
    
    
    /**
     * metodo que verifica que la cuenta debito o credito donde se hara el cobro exista
     * 
     * @param cuenta (cuenta debito o credito)
     * @param pdetail
     * @return cuenta Retorna la cuenta con la que se hizo el cobro
     * @throws Exception
     */
    private String verifyAccount(String cuenta, Detail pdetail, String cuentaCredito, BigDecimal montoTag) throws Exception {
    	
        // A null account ends the command with GEN001.
        Taccount taccount = new GeneralHelper().getTaccount(cuenta, pdetail.getCompany());
        BigDecimal montoDebito = BigDecimal.ZERO;
        if (taccount != null) { 
        	
        	/* Proceso que itera las cuentas bloqueadas y realiza el desbloqueo automatico y total del prestamo 
        	 * o parcial si esta activado el desbloqueo parcial*/
        	processUnLocked(pdetail.toFinancialRequest(),taccount, pdetail, cuentaCredito, montoTag);
        	
        	/* Metodo que obtiene el monto a cobrar */
        	montoDebito =processAccount(pdetail.getCompany(), taccount.getPk().getCcuenta(), pdetail.getAccountingDate(), montoTag);
        	// LMONTOCOBRADO holds the amount actually charged, which can be lower than MONTO.
        	pdetail.findFieldByNameCreate("LMONTOCOBRADO").setValue(montoDebito);
        	
        	/* Se hace el cobro al titular */
        	executeCharging(pdetail.toFinancialRequest(),taccount, montoDebito, pdetail);
                
                return cuenta;
            } else
                throw new TorravioException("GEN001", "CUENTA NO EXISTE", new Object[] {});
        
    }
    /**
     * Proceso que itera las cuentas bloqueadas y realiza el desbloqueo automatico total 
     * del prestamo o desbloqueo parcial si esta activado el desbloqueo parcial
     * @param pFinancialRequest
     * @param taccount
     * @param pdetail
     * @param cuentaCredito
     * @throws Exception
     */
    private void processUnLocked(FinancialRequest pFinancialRequest, Taccount taccount,
            Detail pdetail, String cuentaCredito, BigDecimal montoTag) throws Exception{

        BigDecimal amountPending = Constant.BD_ZERO;
        BigDecimal amountUnLocked = Constant.BD_ZERO;
        List<Taccountblokingfunds> listTaccountblokingfunds = obtainTaccountblokingfunds(taccount, cuentaCredito);
        for(Taccountblokingfunds taccountblokingfunds : listTaccountblokingfunds){

            amountPending = taccountblokingfunds.getMontopendiente();
            if(amountPending.compareTo(Constant.BD_ZERO) > 0){

                // SECUENCIA carries the sequence of the block being released in this iteration.
                pdetail.findFieldByNameCreate("SECUENCIA").setValue(taccountblokingfunds.getPk().getSbloqueofondos());
                // With partial unblocking set to "1", the blocks release what remains of MONTO, each
                // up to its pending amount. For example, pending 500 and MONTO 200 release 200.
                amountUnLocked = (desbloqueParcial != null
                        && desbloqueParcial.compareTo("1") == 0) ? montoTag.min(amountPending) : amountPending;
                if (amountUnLocked.compareTo(Constant.BD_ZERO) > 0) {
                        getBlockedBalances(pFinancialRequest, taccount,pdetail,amountUnLocked);      
                }
                if (desbloqueParcial != null && desbloqueParcial.compareTo("1") == 0) {
                    montoTag = montoTag.subtract(amountUnLocked);
                    taccountblokingfunds.setMontopendiente(amountPending.subtract(amountUnLocked));
                }
                amountPending = amountPending.subtract(amountUnLocked);
                }
                // Every selected block with nothing left pending is marked LEV, including blocks with
                // no pending amount and blocks for which no movement was posted.
                if (amountPending.compareTo(Constant.BD_ZERO) <= 0) {
                taccountblokingfunds.setEstatusbloqueo("LEV"); //Bloqueo levantado
                }
                Helper.saveOrUpdate(taccountblokingfunds);
            }
        }

    /**
     * Metodo para ejecutar las transacciones de debito y credito
     * @param pFinancialRequest
     * @param pTitemdefinition
     * @param pVAmount
     * @param pTbalance
     * @param taccount
     */    
    private void addItemRequest(FinancialRequest pFinancialRequest,
            Titemdefinition pTitemdefinition, BigDecimal pVAmount,
            Tbalance pTbalance, Taccount taccount ) throws Exception {

        // Items are cleared so that each posting carries only this block's item.
        pFinancialRequest.cleanItems();
        ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(),
                taccount.getPk().getCpersona_compania(), 
                taccount.getPk().getCcuenta(),
                pTbalance.getPk().getSubcuenta(),
                pVAmount,
                taccount.getCmoneda());

        itemdeb.setRepeating(true);
        pFinancialRequest.addItem(itemdeb);
        pFinancialRequest.setDescription(descripcion);

        if (!pFinancialRequest.getItems().isEmpty()) {
            
            // This posting uses the current transaction data and balance data. The charge in
            // executeCharging uses the request alone.
            new FinancialTransaction(pFinancialRequest,
                    TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
        }
    }
    
    /**
     * metodo que realiza el cobro de la cuentaDebito o CuentaCredito
     * @param pFinancialRequest
     * @param taccount
     * @param monto
     * @param pdetail
     * @throws Exception
     */
    private void executeCharging(FinancialRequest pFinancialRequest, Taccount taccount, BigDecimal monto, Detail pdetail) throws Exception {
        
        pFinancialRequest.cleanItems();
        pFinancialRequest.setSubsystem(pdetail.findFieldByNameCreate("LCSUBSISTEMA").getStringValue());
        pFinancialRequest.setTransaction(pdetail.findFieldByNameCreate("LCTRANSACCION").getStringValue());
        pFinancialRequest.setVersion(pdetail.findFieldByNameCreate("LVERSION").getStringValue());
        
        // The charge is posted with movement sequence 0 against subaccount 0.
        Integer sequencemovement = 0;
        ItemRequest item = new ItemRequest(pdetail.findFieldByNameCreate("LRUBRO").getIntegerValue(),
                taccount.getPk().getCpersona_compania(), 
                taccount.getPk().getCcuenta(),
                0,
                monto,
                taccount.getCmoneda());
        item.setOrigincurrency(taccount.getCmoneda());
        pFinancialRequest.addItem(item);
        pFinancialRequest.setSequencemovement(sequencemovement);
        pFinancialRequest.setDescription(descripcion); 
        new FinancialTransaction(pFinancialRequest);
    }
    
    /**
     * metodo que obtiene la cuenta bloqueada por la cuenta credito
     * @param taccount
     * @param credito
     * @return listTaccountblokingfunds Retorna las cuentas bloqueadas del credito
     * @throws Exception
     */
    @SuppressWarnings({ "unchecked"})
    private List<Taccountblokingfunds> obtainTaccountblokingfunds(Taccount taccount, String credito) throws Exception {
        List<Taccountblokingfunds> listTaccountblokingfunds = null;
        UtilHB utilHB = new UtilHB(HQL_CONSULTA_BLOQUEO
                        +(sbloqueo!=null&& sbloqueo != 0 ? AUX_HQL_CONSULTA_BLOQUEO+sbloqueo : ""));
        utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
        utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("vEstatus", "ING");
        utilHB.setString("credito", credito);
        listTaccountblokingfunds = utilHB.getList(false);
        return listTaccountblokingfunds;
    }
    
    public void getBlockedBalances(FinancialRequest pFinancialRequest, Taccount taccount,
            Detail pdetail,BigDecimal amountPending ) throws Exception{
       
        Tbalance tbalance;
        Titemdefinition titemdefinition;
        Transaction transaction;
        AccountBalances accountbalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
        // When the account has no balances, nothing is posted, but the caller still marks the
        // block LEV.
        if (accountbalances.getTbalances() == null) {
            return;
        }
        BigDecimal balanceLocked = accountbalances.getLocked();
        // The release posts only while some locked balance exists. The posted amount is the
        // requested one and is not limited by the locked balance.
        if (balanceLocked != null && balanceLocked.compareTo(Constant.BD_ZERO) > 0) {
            
            FinancialHelper fHelper = FinancialHelper.getInstance();
            // The posting transaction comes from the automatic-unblocking event configured for the
            // account's subsystem and company.
            Tsubsystemtransactionevent event = fHelper.getTsubsystemtransactionevent(taccount.getCsubsistema(), EventTypes.AUTOMATIC_UNBLOCKING.getEvent(), taccount.getPk().getCpersona_compania());
            transaction = new Transaction(event.getCsubsistema_transaccion(),
                    event.getCtransaccion(),
                    event.getVersiontransaccion());
            
            pFinancialRequest.cleanItems();  
            pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
            pFinancialRequest.setTransaction(event.getCtransaccion());
            pFinancialRequest.setVersion(event.getVersiontransaccion());
            // The locked balance is looked up at the default subaccount and at the account's
            // branch, office and currency.
            tbalance = (Tbalance) accountbalances.getTbalances().getBalanceByCategory(BalanceTypes.LOCKED.getCategory(),
                    Constant.BD_SUBACCOUNT, 0, taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda());
            
            // The item definition depends on the category, balance group and account status of
            // that locked balance.
            titemdefinition = transaction.getTitemdefinition(tbalance.getPk().getCategoria(),
                    tbalance.getPk().getCgrupobalance(), tbalance
                            .getCestatuscuenta());
            
            addItemRequest(pFinancialRequest, titemdefinition, amountPending, tbalance, taccount);
      }
        
    }
    
    
    
    /**
     * metodo que obtiene el monto a cobrar
     * @param cia compañia del titular
     * @param account cuenta credito o cuenta de debito
     * @param datefrom fecha de contabilizacion
     * @param pamount monto solicitado a cobrar
     * @return el disponible si no alcanza a cubrir el monto solicitado, caso contrario el monto solicitado
     */
    private BigDecimal processAccount(Integer cia,
            String account, Date datefrom, BigDecimal pamount) throws Exception {

        BigDecimal amount = Constant.BD_ZERO;
        TransactionBalance.setBalanceData(new BalanceData());
        AccountBalances balances = null;
        Taccount taccount = new GeneralHelper().getTaccount(account, cia);
        TransactionBalance.setBalanceData(new BalanceData());
        balances = new AccountBalances(taccount, datefrom);
        // If the available balance is above zero and does not exceed the request, the available
        // balance is charged. Otherwise the full request is charged. For example, available 80
        // with a request of 100 charges 80, available 150 charges 100, and available 0 or less
        // charges 100.
        if (balances != null && balances.getAvailable().compareTo(Constant.BD_ZERO) > 0
                && balances.getAvailable().subtract(pamount).doubleValue() <= 0)
        {
            amount = balances.getAvailable();
        } else {
            amount = pamount;
        }
        return amount;
        
    }
}
