/*
 * Places an automatic block on a company account for a mass-payment batch. editaDetail chains
 * lookups over message lot detail rows. From the batch number and load date it reads the linked
 * data batch number and date. It then reads that batch's header message (the one starting with
 * '*') and cuts the company account and item code out of it into CUENTAEMPRESA, RUBRO and
 * FLGEVENTO. bloqueoCuentaEmpresa loads the account into the taccount field, and process posts the
 * MONTOTOTAL amount as a single item, so taccount must be loaded before process runs.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class GenerateMassivePaymentBlocking extends MaintenanceCommand {

	
	private static final long serialVersionUID = 1L;
	protected Detail request;
	protected Detail requestAux;
	protected Table tableAccount;
	private Taccount taccount;
	private static final String PARAM_FECHA = "Pfecha";
	private static final String PARAM_LOTE = "Plote";
	private static final String SQLMAXRECEIVED = " SELECT COALESCE(MAX(STRANSACCION),0)  "
		    + "FROM TMOVIMIENTOS "
		    + "WHERE FCONTABLE = :FECHA AND NUMEROMENSAJE = :MENSAJE ";
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		editaDetail(pDetail);
		bloqueoCuentaEmpresa(pDetail);
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	private void editaDetail(Detail pDetail) throws NumberFormatException, Exception{
		String numLoteOriginal=pDetail.findFieldByName("NUMEROLOTE").getValue().toString();
		String fecha= pDetail.findFieldByName("FECHACARGA").getValue().toString();
		Date dLote=(Date)BeanManager.convertObject(fecha, Date.class);
		String descDetail="BloqueoPagoMasivo";
		Field campoDetail = new Field("DESCRIPCIONDET", descDetail);
		pDetail.addField(campoDetail);
		// Both lookups are keyed by the original batch's date and number. HQL substr counts from
		// 1, so they return message characters 63 to 76 (batch number) and 53 to 62 (batch date).
		// The number must parse as an integer and the date must convert, or the lines below throw.
		String numLoteDatos= getNumeroLoteDatos(dLote,Integer.valueOf(numLoteOriginal));
		String SFechaDatos= getFechaLoteDatos(dLote,Integer.valueOf(numLoteOriginal));
		Date FLoteDatos= (Date)BeanManager.convertObject(SFechaDatos, Date.class);
		String mensaje=getMensaje(FLoteDatos,Integer.valueOf(numLoteDatos));	
		String cuentaEmpresa= cuenta(mensaje);
		Integer rubro = rubro(mensaje);
		Field pField = new Field("CUENTAEMPRESA", cuentaEmpresa);
	    pDetail.addField(pField);
	    pField = new Field("RUBRO", rubro);
	    pDetail.addField(pField);
	    pField = new Field("FLGEVENTO", rubro);
	    pDetail.addField(pField);
	}
	
	private void bloqueoCuentaEmpresa(Detail pDetail) throws Exception{
		String montoBloqueo=pDetail.findFieldByName("MONTOTOTAL").getValue().toString();
		String cuentaEmpresa=pDetail.findFieldByName("CUENTAEMPRESA").getValue().toString();
		String rubro=pDetail.findFieldByName("RUBRO").getValue().toString();
		Object concepto=null;
		// MONTOTOTAL must convert to BigDecimal. The account key uses the default expiry timestamp
		// and the detail's company, so only the current account row is matched.
		BigDecimal amount = (BigDecimal) BeanManager.convertObject(montoBloqueo, BigDecimal.class);
		TaccountKey aKey = new TaccountKey(cuentaEmpresa, ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
        this.taccount =(Taccount) Helper.getSession().get(Taccount.class, aKey);
		// The request handed to process starts with no items and no area; process then adds
		// exactly one blocking item.
		FinancialRequest financialRequest = pDetail.toFinancialRequest().cloneMe();
        financialRequest.cleanItems();
        financialRequest.setArea(null);
		process(amount,
                ProcessTypes.AUTOMATIC_BLOCKING.getProcess(),
                concepto, financialRequest, rubro);		
	}
	

	private void process(BigDecimal pAmount, String pEvent, Object concepto, FinancialRequest financialRequest, String pRubro) throws Exception {
        
		// The event is chosen by the account's subsystem, the AUTOMATIC_BLOCKING process code and
		// the account's company. Its subsystem, transaction and version fill the request header.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), pEvent, taccount.getPk().getCpersona_compania());        
        financialRequest.setSubsystem(event.getCsubsistema_transaccion());        
        financialRequest.setTransaction(event.getCtransaccion());        
        financialRequest.setVersion(event.getVersiontransaccion());
        financialRequest.setIpaddress(getIP(financialRequest));
     
        // pRubro is the RUBRO value from editaDetail and must parse as an integer. The item is on
        // the account's BD_SUBACCOUNT in the account's currency. The only caller passes a null
        // concepto, so no concept is set from there.
        Integer rubro=Integer.valueOf(pRubro);
        ItemRequest item = new ItemRequest(rubro,taccount.getPk().getCpersona_compania(),taccount.getPk().getCcuenta(),Constant.BD_SUBACCOUNT,pAmount,taccount.getCmoneda());
        
        if (concepto!=null) {
        	item.setConcept(concepto.toString());
        }
        // The sequence is read before the item is added and before the transaction is built. It is
        // one past the highest sequence already recorded for this message and accounting date.
        financialRequest.setSequencemovement(getSequence(financialRequest));       
        financialRequest.addItem(item);
        // The FinancialTransaction object is not kept, so building it is the step that acts on the
        // request.
        new FinancialTransaction (financialRequest);
        // Flushes here; the block is committed or rolled back with the rest of the transaction.
        Helper.getSession().flush();
    }
	
	 /**
	  * Reads MAX(STRANSACCION) from TMOVIMIENTOS for the request's message id and accounting date,
	  * and COALESCE turns an empty set into 0. Example: with no movements yet, 0 + 1 = 1; with a
	  * highest sequence of 5, it returns 6. The scroll is closed in finally even if the conversion
	  * fails.
	  */
	 private Integer getSequence(FinancialRequest request) throws Exception {
		    Integer sequence = 0;
		    ScrollableResults rs = null;
		    SQLQuery sql = Helper.getSession().createSQLQuery(SQLMAXRECEIVED);
		    
		    sql.setString("MENSAJE", request.getMessageId());
		    sql.setDate("FECHA", request.getAccountingDate());
		    rs = sql.scroll(ScrollMode.FORWARD_ONLY);
		    try {
		    if (rs.next()) {
		      Object[] obj = rs.get();
		      sequence = (Integer) BeanManager.convertObject(obj[0], Integer.class);
		    }
		    } finally {
		      rs.close();
		    }
		    return sequence + 1;
		  }
	
	private String getIP(FinancialRequest financialRequest) throws Exception {
	
		// Returns the IP address from the terminal's current row, where fhasta equals the default
		// expiry date. The cast takes the single value that getObject returns.
		UtilHB util = new UtilHB("select  o.ipaddress from com.torravio.hb.persistence.gene.Terminal o where o.pk.cterminal=:pTerminal and o.pk.fhasta=:pFechafin ");
		String terminal=financialRequest.getTerminal();
		util.setDate("pFechafin", ApplicationDates.getDefaultExpiryDate());
		util.setString("pTerminal", terminal);
		return (String) util.getObject();	
	}
	
	// The item code is the tail of the fixed-width message, from position 94
	private Integer  rubro(String  mensaje){
		// A null message gives 0. A message shorter than 94 characters makes substring throw, and
		// a tail that is not a number makes Integer.valueOf throw.
		String resp="0";
		if (mensaje!=null) {
		resp= mensaje.substring(94, mensaje.length());
		}
		return Integer.valueOf(resp);
	}	  
	
	// The company account sits at positions 61-73 of the fixed-width message
	private String  cuenta(String  mensaje){
		// A null message yields an empty string, which then becomes the CUENTAEMPRESA value used
		// as the account key.
		String resp="";
		if (mensaje!=null) {
		resp= mensaje.substring(61, 73);
		}
		return resp;
	}	
	
	/**
	 * Picks the linked batch's header line, the message whose first character is '*', and reads it
	 * as one value with getObject.
	 */
	private String getMensaje(Date pDLoteDatos, Integer pLoteNumberDatos)
			throws Exception {
		UtilHB util = new UtilHB("select t.mensajeoriginal  "
		+ "from com.torravio.hb.persistence.lote.Tmessagelotedetail t where t.pk.fechalote=:Pfecha "
		+ "and t.pk.numerolote=:Plote and substr(t.mensajeoriginal, 1,1)=\'*\' ");
		util.setDate(PARAM_FECHA, pDLoteDatos);
		util.setInteger(PARAM_LOTE, pLoteNumberDatos);
		return (String)util.getObject();		
	}	
	
	private String getNumeroLoteDatos(Date pDLote, Integer pLoteNumber)
			throws Exception {
		UtilHB util = new UtilHB(
				"select substr(t.mensajeoriginal, 63,14) "
						+ "from com.torravio.hb.persistence.lote.Tmessagelotedetail t where t.pk.fechalote=:Pfecha "
						+ "and t.pk.numerolote=:Plote ");
		util.setDate(PARAM_FECHA, pDLote);
		util.setInteger(PARAM_LOTE, pLoteNumber);
		return (String) util.getObject();

	}
	
	private String getFechaLoteDatos(Date pDLote, Integer pLoteNumber)
			throws Exception {
		UtilHB util = new UtilHB(
				"select substr(t.mensajeoriginal, 53,10) "
						+ "from com.torravio.hb.persistence.lote.Tmessagelotedetail t where t.pk.fechalote=:Pfecha "
						+ "and t.pk.numerolote=:Plote ");
		util.setDate(PARAM_FECHA, pDLote);
		util.setInteger(PARAM_LOTE, pLoteNumber);
		return (String) util.getObject();

	}
	
	
}
