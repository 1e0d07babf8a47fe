/*
 * Credits an amount listed in a loaded payment batch to one account and records the outcome on
 * that batch line. execute runs only when a MASSIVE_PAYMENT action is present and calls
 * abonoCuentaEmpleado, which reads the batch number and load date from the request, finds the
 * referenced data batch number and date inside the loaded batch's lines, then finds the line for
 * the account in that data batch. The amount is cut from fixed positions of that line, the client
 * is resolved, and process builds and posts the transaction through the subsystem event, the
 * terminal's IP address and the next movement sequence. Every path past the line lookup writes a
 * result code and text to the batch line and flushes the session.
 */
package com.torravio.view.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.lote.Tmessagelotedetail;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.acco.EventTypes;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class PayAccountCommand implements ProcessorAccountBatchCommand {

    /**
     * Set in abonoCuentaEmpleado and read by process, so process depends on that order.
     */
    private Taccount taccount;

    /**
     * These hold the HQL parameter names used by the three batch queries and must match the
     * :Pfecha, :Plote and :Pcuenta placeholders.
     */
    private String nombreParamFecha = "Pfecha";

    private String nombreParamLote = "Plote";

    private String numeroCuenta = "Pcuenta";

    /**
     * COALESCE makes the query return 0 when no movement exists yet for that date and message.
     */
    private static final String SQLMAXRECEIVED = " SELECT COALESCE(MAX(STRANSACCION),0)  FROM TMOVIMIENTOS "
            + "WHERE FCONTABLE = :FECHA AND NUMEROMENSAJE = :MENSAJE ";

    

    /**
     * Returns the data batch line for the account, skipping lines whose text starts with an
     * asterisk and comparing the account against a fixed 12-character slice of the line.
     */
    private Tmessagelotedetail getMensaje(Date pDLoteDatos, Integer pLoteNumberDatos, String pNumeroCuenta) throws Exception {
    	UtilHB util = new UtilHB("select t " +
      			" from com.torravio.hb.persistence.lote.Tmessagelotedetail t where" +
      			" t.pk.fechalote=:Pfecha and t.pk.numerolote=:Plote and substr(t.mensajeoriginal, 1,1)!='*' " +
      			" and varchar(substr(t.mensajeoriginal,62,12))=:Pcuenta  ");
      	util.setDate(this.nombreParamFecha, pDLoteDatos);
      	util.setInteger(this.nombreParamLote, pLoteNumberDatos);
      	util.setString(this.numeroCuenta, pNumeroCuenta);
      	Tmessagelotedetail oMensaje =(Tmessagelotedetail)util.getObject();        
        return oMensaje;
    }
    
    /**
     * Reads a fixed slice of a line of the loaded batch as the data batch number; getObject is
     * expected to give a single value.
     */
    private String getNumeroLoteDatos(Date pDLote, Integer pLoteNumber) throws Exception {
    	UtilHB util = new UtilHB("select substr(t.mensajeoriginal, 63,14)" +
      			" from com.torravio.hb.persistence.lote.Tmessagelotedetail t where" +
      			" t.pk.fechalote=:Pfecha and t.pk.numerolote=:Plote ");
      	util.setDate(this.nombreParamFecha, pDLote);
      	util.setInteger(this.nombreParamLote, pLoteNumber);      	
      	String sNumero = (String)util.getObject();
           
        return sNumero;
    }
    
    /**
     * Same lookup as getNumeroLoteDatos, but reads the slice holding the data batch date.
     */
    private String getFechaLoteDatos(Date pDLote, Integer pLoteNumber) throws Exception {
    	UtilHB util = new UtilHB("select substr(t.mensajeoriginal, 53,10)" +
      			" from com.torravio.hb.persistence.lote.Tmessagelotedetail t where" +
      			" t.pk.fechalote=:Pfecha and t.pk.numerolote=:Plote ");
      	util.setDate(this.nombreParamFecha, pDLote);
      	util.setInteger(this.nombreParamLote, pLoteNumber);
      	
      	String sNumero = (String)util.getObject();
           
        return sNumero;
    }

    @Override
    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {
        BatchActionBean action = mProcess.get(ProcessTypes.MASSIVE_PAYMENT.getProcess());
        if (action == null) {
            return;
        }
        abonoCuentaEmpleado(pGeneralRequest);
    }
    
    
    
    private void abonoCuentaEmpleado(GeneralRequest pGeneralRequest) throws Exception {
    	Detail request =  (Detail)pGeneralRequest;
    	// Both fields must be present on the request; NUMEROLOTE must parse as an integer.
    	String numLoteOriginal  = request.findFieldByName("NUMEROLOTE").getValue().toString();
    	String fecha =  request.findFieldByName("FECHACARGA").getValue().toString();
    	Date dLote = (Date)BeanManager.convertObject(fecha, Date.class);
   	 	String numLoteDatos = getNumeroLoteDatos(dLote,Integer.valueOf(numLoteOriginal));
   	 	String SFechaDatos = getFechaLoteDatos(dLote,Integer.valueOf(numLoteOriginal));

   	 	
   	 Date FLoteDatos = (Date)BeanManager.convertObject(SFechaDatos, Date.class);
   	Integer numLote =Integer.valueOf(numLoteDatos);
        BatchRequest batchrequest = ((Detail)pGeneralRequest).getBatchrequest();
        taccount = TransactionHelper.getTransactionData().getAccount(batchrequest.getCompany(), batchrequest.getAccount());
    	Tmessagelotedetail oMensaje = getMensaje(FLoteDatos,numLote,batchrequest.getAccount());  	
    	// An account with no line in the data batch has nothing to be paid from it.
    	if (oMensaje == null) {
    		return;
    	}
    	// Java substring is zero-based, so this takes the six characters at indexes 74 to 79,
    	// while the HQL substr calls above count from 1.
    	String monto  = oMensaje.getMensajeoriginal().substring(74, 80);
    	
    	// Success code and text are set first; the branches below overwrite them with code 1 on
    	// failure.
    	oMensaje.setTextoerror("Se realizo el abono a la cuenta:" + batchrequest.getAccount());
    	oMensaje.setCodigoresultado("0");
        if (taccount != null) {
            Integer codigo = taccount.getCpersona_cliente();
            // Without a client code on the account, the client falls back to the account's current
            // holder (TIT) relation.
            if (codigo == null) {
	            Tpersonaccount personaCuenta = getPersona(taccount);
	            if (personaCuenta != null) {
	                codigo = personaCuenta.getPk().getCpersona();
	            }
            }

        if (codigo != null){

        // Always null here, so process never sets a concept on the item.
        Object concepto =  null;
        BigDecimal amount = (BigDecimal) BeanManager.convertObject(monto, BigDecimal.class);
    	
        String rubro=	((Detail) pGeneralRequest).findFieldByName("RUBRO").getValue().toString();
        FinancialRequest financialRequest = ((Detail)pGeneralRequest).toFinancialRequest().cloneMe();        
        // Items copied from the incoming request are dropped so the posting holds only the credit
        // item built in process.
        financialRequest.cleanItems();
        financialRequest.setArea(null);
   	 process(amount, EventTypes.TRANS_ABONO_PLANI.getEvent(), concepto,financialRequest,rubro);
   	}else{
   		 oMensaje.setTextoerror("No se encontro cliente asociado a la cuenta:" + batchrequest.getAccount());
 	    	oMensaje.setCodigoresultado("1");
   	}
        
        } else {
        	oMensaje.setTextoerror("No es valido el numero de cuenta:" + batchrequest.getAccount());
 	    	oMensaje.setCodigoresultado("1");
        }
        
    	// Reached on every path after the line lookup, so the result is saved whether or not the
    	// credit was posted.
    	Helper.update( oMensaje);
    	Helper.getSession().flush();
      
    }

    
    /**
     * Next movement sequence for the request's message and accounting date: a highest existing
     * value of 4 gives 5, and none gives 1.
     */
    private Integer getSequence(FinancialRequest request) throws Exception {
        Integer sequence = 0;
        ScrollableResults rs = null;
        SQLQuery sql = null;
        sql = Helper.getSession().createSQLQuery(SQLMAXRECEIVED);
        sql.setString("MENSAJE", request.getMessageId());
        sql.setDate("FECHA", request.getAccountingDate());
        rs = sql.scroll(ScrollMode.FORWARD_ONLY);
        try {
            if (rs.next()) {
                Object[] obj = rs.get();
                sequence = (Integer) BeanManager.convertObject(obj[0], Integer.class);
            }
        } finally {
            // Closed in finally so the cursor is released even if the conversion fails.
            rs.close();
        }
        return (sequence + 1);
    }

    /**
     * Looks up the IP of the request's terminal in its record valid up to the default expiry date.
     */
    private String getIP(FinancialRequest financialRequest) throws Exception {
        UtilHB util = new UtilHB("select  o.ipaddress"
                + " from com.torravio.hb.persistence.gene.Terminal o"
                + " where o.pk.cterminal=:pTerminal and o.pk.fhasta=:pFechafin ");
        String terminal = financialRequest.getTerminal();
        util.setDate("pFechafin", ApplicationDates.getDefaultExpiryDate());
        util.setString("pTerminal", terminal);
        return (String) util.getObject();
    }

    /**
     * Finds the account's holder relation in its open-ended record.
     */
    private Tpersonaccount getPersona(Taccount cuenta) throws Exception {
        UtilHB util = new UtilHB(" select p from com.torravio.hb.persistence.acco.person.Tpersonaccount p "
                + "where p.pk.ccuenta=:pCuenta and crelacionproducto='TIT' and p.pk.fhasta='2999-12-31 00:00:00' ");
        util.setString("pCuenta", cuenta.getPk().getCcuenta());
        return (Tpersonaccount) util.getObject();
    }

    /**
     * The event ties the account's subsystem and company to the transaction to run; the item is
     * posted to the given accounting code, which must parse as an integer.
     */
    private void process(BigDecimal pAmount, String pEvent, Object concepto, FinancialRequest financialRequest,String pRubro)
            throws Exception {
        Tsubsystemtransactionevent event =
                FinancialHelper.getInstance().getTsubsystemtransactionevent(this.taccount.getCsubsistema(), pEvent,
                this.taccount.getPk().getCpersona_compania());
        financialRequest.setSubsystem(event.getCsubsistema_transaccion());
        financialRequest.setTransaction(event.getCtransaccion());
        financialRequest.setVersion(event.getVersiontransaccion());
        financialRequest.setIpaddress(this.getIP(financialRequest));
        Integer rubro =  Integer.valueOf(pRubro);
        ItemRequest item =
                new ItemRequest(rubro, this.taccount.getPk().getCpersona_compania(),
                this.taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT,
                pAmount, this.taccount.getCmoneda());
        if (concepto != null) {
            item.setConcept(concepto.toString());
        }

        // Sequence is read just before posting so it follows the movements already stored.
        financialRequest.setSequencemovement(this.getSequence(financialRequest));
        financialRequest.addItem(item);
        new FinancialTransaction(financialRequest);
        Helper.getSession().flush();

    }
	/**
	 * This overload does nothing for this command.
	 */
	@Override
	public void execute(GeneralRequest pGeneralRequest, String account)
			throws Exception {
		
	}


}
