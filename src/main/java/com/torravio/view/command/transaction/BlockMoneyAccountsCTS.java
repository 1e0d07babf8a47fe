/*
 * Blocks part of an account's funds: the account, concept and amount come from the request detail,
 * a financial request with one item for that amount is posted under the company's
 * automatic-blocking CTS event, and a funds-block record is then saved under the account's next
 * block sequence. The amount is the request's VALOR scaled by its PORCENTAJE field. Instance
 * fields carry state between the steps, so request must be set and filldata must run before any
 * amount is computed, posted or saved. Reversal returns the detail unchanged.
 */
package com.torravio.view.command.transaction;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.acco.TaccountblokingfundsKey;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.gene.TerminalKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.EventTypes;

import java.math.BigDecimal;
import java.sql.Date;

public class BlockMoneyAccountsCTS extends MaintenanceCommand {
    
    /**
     * Account resolved by filldata from the TCUENTA table; it supplies the posting item's account,
     * company and currency and the key of the block record.
     */
    private Taccount taccount;

    /**
     * Concept code read from CCONCEPTO, written to both the posted item and the block record.
     */
    private String concepto;


    /***
     * Request 
     */
    protected Detail request;

    
    /***
     * Tabla de Account
     */
    protected Table tableAccount;

    /***
     * Table Movimientos
     */
    protected Table tablemovimient;

    /***
     * Monto
     */
    protected BigDecimal pAmount;

    /***
     * Monto pendiente inicial
     */
    protected BigDecimal montpend;

    /***
     * Monto pendiente final
     */
    protected BigDecimal montpendfin;

    /***
     * Fecha de nacimiento
     */
    public Date fecnac;

    private static final long serialVersionUID = 1L;

    public Detail executeNormal(Detail pDetail) throws Exception {
        // Kept because obtainAmount reads PORCENTAJE from this field rather than from its
        // argument, so it must be set before any amount is computed.
        this.request = pDetail;
        
        // The following steps work on a copy, so the terminal address and other edits stay off the
        // detail that is returned.
        Detail det = (Detail) pDetail.clone();
        // Fails with DPL025 before anything is posted when the account cannot be found.
        this.filldata(det); 
        
      
        
        // The terminal is read with the default expiry timestamp as part of its key, and its IP
        // address is set on the copy.
        TerminalKey terk =
                new TerminalKey(det.getTerminal(), ApplicationDates.getDefaultExpiryTimestamp());
            Terminal terminal = (Terminal) Helper.getSession().get(Terminal.class, terk);
            det.setIpaddress(terminal.getIpaddress());

            // Saved so the original message id can be written back once the posting has run.
            String msg = pDetail.getMessageid();

            Tsubsystemtransactionevent event =
                FinancialHelper.getInstance().getTsubsystemtransactionevent(
                    det.getSubsystem(), EventTypes.AUTOMATIC_BLOCKING_CTS.getEvent(), 
                    det.getCompany());

            TransactionData transactionData = new TransactionData();
            BalanceData balanceData = new BalanceData();

            // New per-thread holders for this posting; the same instances are handed to
            // FinancialTransaction below.
            TransactionHelper.setTransactionData(transactionData);
            TransactionBalance.setBalanceData(balanceData);

            FinancialRequest financialRequest = det.toFinancialRequest();
            if (TransactionHelper.getTransactionData() == null)
                this.fillThreadLocal();

            // The movement sequence comes from the original request's SECUENCIA field, whose value
            // must be an Integer.
            Integer cond_opera = (Integer) pDetail.findFieldByNameCreate("SECUENCIA").getValue();

            financialRequest.setSequencemovement(cond_opera);
            financialRequest.setSubsystem(event.getCsubsistema_transaccion());
            financialRequest.setTransaction(event.getCtransaccion());

            Integer vRubro = Constant.BD_ONE_INTEGER;
            String vCuenta = taccount.getPk().getCcuenta();
            Integer vCompany = taccount.getPk().getCpersona_compania();
            String vMoneda = taccount.getCmoneda();
            Integer vSubCuenta = Constant.BD_ZERO_INTEGER;

            // Example: VALOR "333.33" with PORCENTAJE 15 gives 49.9995, rounded up to 50.00.
            pAmount = this.obtainAmount2(pDetail, pAmount);

            ItemRequest itemdeb =
                new ItemRequest(vRubro, vCompany, vCuenta, vSubCuenta, pAmount, vMoneda);
            itemdeb.setConcept(this.concepto);
            financialRequest.addItem(itemdeb);

            // Only the constructor is called; the instance is not kept.
            new FinancialTransaction(financialRequest, transactionData, balanceData);

            // Sets pDetail's message id back to the value read before posting.
            pDetail.setMessageid(msg);
            
            // Runs after the posting and uses the copy, so the record takes the copy's message id,
            // office, branch and user.
            this.saveTaccountblokingfunds(det);
        return pDetail;
        
        }

    /**
     * COALESCE turns an account with no blocks into 0, so its first block gets sequence 1.
     */
    private String sHQL =
             "select  COALESCE(max(pk.sbloqueofondos), 0) FROM com.torravio.hb.persistence.acco.Taccountblokingfunds T "
             + "where T.pk.ccuenta=:vCuenta and T.pk.cpersona_compania=:vCompania ";
    

    /***
     * Guarda el bloqueo de fondos con la siguiente secuencia de la cuenta
     * @param pDetail
     */
    private void saveTaccountblokingfunds(Detail pDetail) throws Exception {
        Integer vSecuence;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(sHQL);
        utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
        utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());
        vSecuence = (Integer) utilHB.getObject();
        // VALOR is read again as the raw requested amount, before any percentage is applied.
        String amount = (String) pDetail.findFieldByName("VALOR").getValue();
        amount = amount.trim();
        this.montpend = (BigDecimal) BeanManager.convertObject(amount, BigDecimal.class);
        // Next free sequence for this account and company, e.g. max 4 gives 5.
        vSecuence++;
        // Recomputed from VALOR and PORCENTAJE, giving the same amount that was posted.
        this.pAmount = this.obtainAmount2(pDetail, pAmount);
        // Accounting date for the company of the thread's current request, with 0 passed as the
        // second argument.
        Taccountingdatebranch vFecha = FinancialHelper.getInstance().getAccountingdate(RequestData.getDetail().getCompany(), 0);
        TaccountblokingfundsKey taccountblokingfundsKey=new TaccountblokingfundsKey(taccount.getPk().getCcuenta(), taccount.getPk().getCpersona_compania(), vSecuence, ApplicationDates.getDefaultExpiryTimestamp());
        Taccountblokingfunds taccountblokingfunds=new Taccountblokingfunds(taccountblokingfundsKey, ApplicationDates.getInstance().getDataBaseTimestamp());
        taccountblokingfunds.setCconcepto(this.concepto);
        taccountblokingfunds.setCoficina(pDetail.getOriginoffice());
        taccountblokingfunds.setCsucursal(pDetail.getOriginbranch());
        taccountblokingfunds.setCusuario(pDetail.getUser());
        // New blocks start in status ING with nothing released and the whole amount pending.
        taccountblokingfunds.setEstatusbloqueo("ING");
        taccountblokingfunds.setFcontable(vFecha.getFcontable());
        taccountblokingfunds.setMontoliberado(Constant.BD_ZERO);
        taccountblokingfunds.setMontopendiente(this.pAmount);
        taccountblokingfunds.setNumeromensaje(pDetail.getMessageid());
        // The block value is set only for a positive amount; with no PORCENTAJE the amount is 0
        // and it stays unset.
        if(pAmount.compareTo(Constant.BD_ZERO)>0)
            taccountblokingfunds.setValorbloqueo(pAmount);
        Helper.save(taccountblokingfunds);
    }

    /***
     * Objetos necesarios para proccesar la transaccion
     * @throws Exception
     */
    private void fillThreadLocal() throws Exception {
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
    }

    /***
     * Actualiza los datos para proccesar la transaccion
     * @param pDetail
     * @return
     * @throws Exception
     */
    private BigDecimal obtainAmount2( Detail pDetail,
                BigDecimal pAmount) throws Exception {
        // The incoming pAmount is ignored; the result depends only on VALOR and PORCENTAJE.
        String amount = (String) pDetail.findFieldByName("VALOR").getValue();
        amount = amount.trim();
        pAmount = (BigDecimal) BeanManager.convertObject(amount, BigDecimal.class);
        pAmount = obtainAmount(pAmount);
        return pAmount;
    }

    /***
     * Calcula el monto a ser descontado
     * @param pAmount
     * @return
     * @throws Exception
     */
    private BigDecimal obtainAmount(BigDecimal pAmount) throws Exception {
       
        // Reads PORCENTAJE from the stored request, not from the detail passed to obtainAmount2.
        String porcent = this.getConceptPorcent(this.request);
        BigDecimal cporcent =
            (BigDecimal) BeanManager.convertObject(porcent, BigDecimal.class);
        if (porcent != null) {
            // Amount times percentage over 100, rounded away from zero to two decimals: 1000 at 30
            // gives 300.00.
            pAmount = pAmount.multiply(cporcent).divide(Constant.BD_ONE_HUNDRED, 2,
                        BigDecimal.ROUND_UP);
            
            return pAmount;
        } else {
            // Without a percentage nothing is blocked.
            return Constant.BD_ZERO;
        }

    }
    
    /**
     * HQL for the highest lot number of a given lot type on a given date.
     */
    private static String maxLoteExecutedHQL =
        " select max (pk.numerolote) from com.torravio.hb.persistence.lote.Tmessagelote  where ctipolote=:tipolote " +
        " and pk.fechalote=:serverDate";


    /**** Obtenemos el porcentaje que se le aplicara al concepto CTS
     * @param pDetail
     * @return el porcentaje
     * @throws Exception
     */
    private String getConceptPorcent(Detail pDetail) throws Exception {
        // Returns the percentage as text, or null when the field holds no value.
        Object value = pDetail.findFieldByName("PORCENTAJE").getValue();
        return value == null ? null : value.toString();
    }
    @SuppressWarnings("unchecked")
    public Integer obtainLoteExecuted(Detail pDetail) throws Exception {
        // Highest lot of the $TIPOLOTE type run on the database date; HQL max gives null when
        // there are none.
        Date ServerDate = ApplicationDates.getInstance().getDataBaseDate();
        String tipoLote =
            pDetail.findFieldByName("$TIPOLOTE").getValue().toString();
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(maxLoteExecutedHQL);
        utilHB.setString("tipolote", tipoLote);
        utilHB.setDate("serverDate", ServerDate);
        return (Integer) utilHB.getObject();
    }
    
    private void filldata(Detail pDetail) throws Exception {
        Table tacount = pDetail.findTableByName("TCUENTA");
        String amount = (String) pDetail.findFieldByName("VALOR").getValue();
        amount = amount.trim();
        this.montpend = (BigDecimal) BeanManager.convertObject(amount, BigDecimal.class);

        // Each record overwrites taccount, so with several records the last one's account is kept.
        for (Record recordpersona : tacount.getRecords()) 
        {
            String vCuenta =
                (String) recordpersona.findFieldByNameCreate("CCUENTA").getValue();
            TaccountKey taccountKey = new TaccountKey(vCuenta, ApplicationDates.getDefaultExpiryTimestamp(),pDetail.getCompany());
            this.taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
            }
        // CCONCEPTO is converted to String whatever type it was sent as.
        this.concepto=(String) BeanManager.convertObject(pDetail.findFieldByName("CCONCEPTO").getValue(),
                                                 String.class);
        // Checked after the loop, so it also covers an empty TCUENTA table.
        if (taccount == null)
            throw new TorravioException("DPL025",
                "CUENTA NO LOCALIZADA", new Object[] {});
    }
    
    
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
