package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.processor.bijection.In;
import com.torravio.processor.maintenance.MaintenanceCommandNG;
import com.torravio.view.acco.TransfersTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reconciles transfers with the clearing result code stored on a batch header and sets each
 * transfer's payment order status.
 */
public class MarkStatusSpiSci extends MaintenanceCommandNG 
{   
    private static final Logger log = LoggerFactory.getLogger(MarkStatusSpiSci.class);

	private static final long serialVersionUID = 1L;
	
	@In
	private Detail pDetail;
	
	private static final String HQL_TRANSFER = " from com.torravio.hb.persistence.service.Tautorizertransferdraft o " +
											   " where o.numerounicoorden= :numerodocumento " +
											   " and o.pk.fhasta= :v_timestamp and" +
											   " o.fcompensacion=:fconfirmar";
	
	private static final String HQL_TRANSFERSPI = " from com.torravio.hb.persistence.service.Tautorizertransferdraft o " +
			   " where o.pk.sgirotransferenciaautorizado = :sgirotransferenciaautorizado " +
			   " and o.pk.fhasta= :v_timestamp";
	
	private static final String HQL_CONSULTA_TLOTETRANENCABEZADOS = "from com.torravio.hb.persistence.lote.Theadlinetransactionlote o " +
			   "where o.pk.numerolote=:numerolote and o.pk.fechalote=:fdesde and o.pk.stransaccion=:stransaccion ";

	/**
	 * Shared by the check methods. Once one check sets it, the later guarded checks leave the
	 * status alone. process resets it for each transfer.
	 */
	private boolean verified=false;

	
	@Override
	public void executeNormal() throws Exception 
	{
	  
		Integer numerolote=(Integer)BeanManager.convertObject(pDetail.findFieldByName("NUMEROLOTE").getValue(),Integer.class);
		Integer sectransaccion=(Integer)BeanManager.convertObject(pDetail.findFieldByName("$SECUENCIA").getValue(),Integer.class);
		Date fechalote=(Date)BeanManager.convertObject(pDetail.findFieldByName("FECHALOTE").getValue(),Date.class);
		String tipolote=(String)pDetail.findFieldByName("$TIPOLOTE").getValue();
		Date fcompensacion = null;
		// SPI2 and OPE2 take the date from FCOMPENSACIONOPI, and every other type from
		// FCOMPENSACIONOCI. getDate returns null when the field value is null.
		if (tipolote.compareTo("SPI2") == 0 || tipolote.compareTo("OPE2") == 0) {
			fcompensacion= getDate(pDetail,"FCOMPENSACIONOPI") ;
		}else {
			fcompensacion= getDate(pDetail,"FCOMPENSACIONOCI") ;
		}
		
		//checkeando dependiendo del tipo de transaccion
		
		process(numerolote,fechalote,sectransaccion,fcompensacion,tipolote);
		
		// The response is cleared on both the injected detail and the request detail.
		pDetail.setResponse(null);
		RequestData.getDetail().setResponse(null);
	}
	/**
	 * este proceso es para conciliar con el resultado de la camara de compensacion.
	 */
	public void process(Integer numlote,Date fcontable,Integer sectransaccion,Date fcompensacion,String tipolote) throws Exception
	{
		// Exceptions from getLoteEncabezado propagate to the caller.
		Theadlinetransactionlote thead= getLoteEncabezado(numlote,fcontable,sectransaccion);
		String numdocumento=thead.getNumerodocumento();
		String cresult=thead.getCresultado();
        List<Tautorizertransferdraft> ttransfer=null;//LISTA DE TRANSFERENCIAS QUE COINCIDEN CON LA TABLA DE CAMARA EN EL NRO DE REMITO Y LA FECHA
		
		// Only SPI2 looks transfers up by SGIROTRANSFERENCIAAUTORIZADO. OPE2 and all other types
		// use the header's document number and the compensation date.
		if (tipolote.compareTo("SPI2") == 0) {
			//SPI
			Long sgirotransferenciaautorizado = pDetail.findFieldByName("SGIROTRANSFERENCIAAUTORIZADO").getLongValue();
			log.debug("==========================================> llega a actualizar estados NUMEROMENSAJE:"+pDetail.getMessageId()+"SGIROTRANSFERENCIAAUTORIZADO:"+sgirotransferenciaautorizado);
			ttransfer = getTransferSPI(sgirotransferenciaautorizado);
		}else {
			//OCI
			ttransfer=getTransfer(numdocumento,fcompensacion);
		}
		
		for (Tautorizertransferdraft tautorizacion:ttransfer)
		{
			// cada transferencia se evalua desde cero
			verified=false;
			
			// Order matters here. Success is checked first, and checkSinEstado must stay last so
			// that it only applies when no earlier check matched.
			checkCuentaAcreditadaDebitada(cresult,tautorizacion,tipolote);
			checkCuentaCerrada(cresult,tautorizacion);
			checkCuentaCancelada(cresult,tautorizacion);
			checkCuentaNoExiste(cresult,tautorizacion);
			checkCuentaBloqueada(cresult,tautorizacion);
			checkCuentaBloqueadaCredito(cresult,tautorizacion);
			checkCuentaInmovilizadaCredito(cresult,tautorizacion);
			checkSinFondos(cresult,tautorizacion);
			checkIdNoExiste(cresult,tautorizacion);
			checkBeneficiarioNoCorresponde(cresult,tautorizacion);
			checkSinEstado(tautorizacion);
			
			// Only a "0" result copies VALOR_TOTAL_BLOQUEO into impuestos.
			if (cresult.compareTo("0")==0){
				BigDecimal valueBlock = pDetail.findFieldByName("VALOR_TOTAL_BLOQUEO").getBigDecimalValue();
				tautorizacion.setImpuestos(valueBlock);

			}
				
			// Saved even when no code matched, because checkSinEstado always assigns a status.
			Helper.saveOrUpdate(tautorizacion);
		}
		
	}
	
	/**
	 * Metodo para verificar la id del beneficiario
	 * @param cresult
	 * @param tautorizacion
	 * @throws Exception
	 */
	public void checkIdNoExiste(String cresult,Tautorizertransferdraft tautorizacion) throws Exception
	{
		if (!verified && cresult.compareTo("DVI391")==0)  {
			tautorizacion.setCestatusordenpago(TransfersTypes.ID_NO_EXSISTE.getStatus());
			verified=true;
		}
	}
	
	/**
	 * Metodo para verificar el beneficiario realmente corresponda
	 * @param cresult
	 * @param tautorizacion
	 * @throws Exception
	 */
	public void checkBeneficiarioNoCorresponde(String cresult,Tautorizertransferdraft tautorizacion) throws Exception
	{
		if (!verified && cresult.compareTo("DVI275")==0)  {
			tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_BENEFICIARIO_NO_CORRESPONDE.getStatus());
			verified=true;
		}
	}
	
	
		
	private List<Tautorizertransferdraft> getTransfer(String numerodocumento, Date fconfirmar) throws Exception{
	    UtilHB utilHB = new UtilHB();
		List<Tautorizertransferdraft> ttransfer =null;	
		utilHB.setSentence(HQL_TRANSFER);
		utilHB.setString("numerodocumento", numerodocumento);
		utilHB.setDate("fconfirmar", fconfirmar);
		// Restricts the result to the version whose fhasta is the default expiry timestamp.
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);
		ttransfer = utilHB.getList(false);
		return ttransfer;
	}
	/**
	 * Metodo para obtener la lista de transferencias
	 * @param sgirotransferenciaautorizado
	 * @return
	 * @throws Exception
	 */

	private List<Tautorizertransferdraft> getTransferSPI(Long sgirotransferenciaautorizado) throws Exception{
	    UtilHB utilHB = new UtilHB();
		List<Tautorizertransferdraft> ttransfer =null;	
		utilHB.setSentence(HQL_TRANSFERSPI);
		utilHB.setLong("sgirotransferenciaautorizado", sgirotransferenciaautorizado);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);
		ttransfer = utilHB.getList(false);
		return ttransfer;
	}

	
	/**
	 * Metodo para obtener información de lotetransencabezados de acuerdo a los parametros descritos
	 * @param numerolote
	 * @param fcontable
	 * @param sectransaccion
	 * @return
	 * @throws Exception
	 */
	public Theadlinetransactionlote getLoteEncabezado(Integer numerolote, Date fcontable, Integer sectransaccion) throws Exception
	{
	    // Any exception from the query is logged and propagated to the caller.
	    try{
		    UtilHB utilHB = new UtilHB();
		    Theadlinetransactionlote tloteencabezados=null;
		    utilHB.setSentence(HQL_CONSULTA_TLOTETRANENCABEZADOS);
		    utilHB.setInteger("numerolote",numerolote);
		    utilHB.setDate("fdesde",fcontable);
		    utilHB.setInteger("stransaccion",sectransaccion);
		    utilHB.setReadonly(true);
			tloteencabezados = (Theadlinetransactionlote) utilHB.getObject();
			return tloteencabezados;
	    }catch(Exception e)
	    {
	    	log.error("Error consultando lote encabezado", e);
	    	throw e;
	    }
	}
	
	/**
	 * Metodo para obtener la fecha contenida en el campo indicado del detail
	 * @param pDetail
	 * @param parameter
	 * @return
	 */
	public Date getDate(Detail pDetail,String parameter)
	{
		String  fcorteconfirma=(String)pDetail.findFieldByName(parameter).getValue();
		Date date=null;
		if (fcorteconfirma!=null)
		{
			// getFdesde reads fixed positions: day 0-2, month 3-5, year 6-10, hour 11-13, minute
			// 14-16, second 17-19. The output has the form yyyy-MM-dd HH:mm:ss. Input shorter than
			// 19 characters throws StringIndexOutOfBoundsException.
			String fdesdeConfirmacion=getFdesde(fcorteconfirma);//es necesario el formato yyyy-mm-dd
			date=(Date)BeanManager.convertObject(fdesdeConfirmacion,Date.class);
		}
		return date;	
	}
	
	/**
	 * Metodo para tratar la fecha del formato desde la camara al formato que se ocupa en torravio
	 * @param fdesdeinicial
	 * @return
	 */
	private String getFdesde(String fdesdeinicial)
	{
		String anio=fdesdeinicial.substring(6, 10);
		String mes=fdesdeinicial.substring(3, 5);
		String dia=fdesdeinicial.substring(0, 2);
		String hora=fdesdeinicial.substring(11, 13);
		String min=fdesdeinicial.substring(14, 16);
		String seg=fdesdeinicial.substring(17, 19);
		return anio+"-"+mes+"-"+dia+" "+hora+":"+min+":"+seg;	
	}
	
	/**
	 * Metodo para verificar si la cuenta esta acreditada o debitada
	 * @param cresult
	 * @param tautorizacion
	 * @throws Exception
	 */
	public void checkCuentaAcreditadaDebitada(String cresult, Tautorizertransferdraft tautorizacion, String tipolote) throws Exception
	{
		// This check does not test verified and is always called first. It is the only check that
		// sets estatusgirotransferencia to AUT. SPI2 and OPE2 become ACREDITADA, and every other
		// type becomes DEBITADA.
		if (cresult.compareTo("0") == 0 )  {
			if (tipolote.compareTo("SPI2") == 0|| tipolote.compareTo("OPE2") == 0) {
				tautorizacion.setCestatusordenpago(TransfersTypes.ACREDITADA.getStatus());
			} else {
				tautorizacion.setCestatusordenpago(TransfersTypes.DEBITADA.getStatus());
			}
			
			tautorizacion.setEstatusgirotransferencia("AUT");
			verified=true;
		}
	}
	
	/**
	 * Metodo para verificar si la cuenta esta cerrada
	 * @param cresult
	 * @param tautorizacion
	 * @throws Exception
	 */
	private void checkCuentaCerrada(String cresult,Tautorizertransferdraft tautorizacion) throws Exception
	{
		if (!verified&&cresult.compareTo("DVI125")==0||cresult.compareTo("DVI124")==0||cresult.compareTo("DVI002")==0)  {
			tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_CERRADA.getStatus());
			verified=true;
		}
	}
	/**
	 * Metodo para verificar si la cuenta esta cancelada
	 * @param cresult
	 * @param tautorizacion
	 * @throws Exception
	 */
	private void checkCuentaCancelada(String cresult,Tautorizertransferdraft tautorizacion) throws Exception
	{
		// Codes DVI122 and DVI123 get the same closed-account status as checkCuentaCerrada.
		if (!verified&&cresult.compareTo("DVI122")==0||cresult.compareTo("DVI123")==0)  {
			tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_CERRADA.getStatus());
			verified=true;
		}
	}
	/**
	 * Metodo para verificar si la cuenta existe
	 * @param cresult
	 * @param tautorizacion
	 * @throws Exception
	 */
	private void checkCuentaNoExiste(String cresult,Tautorizertransferdraft tautorizacion) throws Exception
	{
		if (!verified&&cresult.compareTo("GEN001")==0 )  {
			tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_NO_EXISTE.getStatus());
			verified=true;
		}
	}
	/**
	 * Metodo para verificar si la cuenta esta bloqueada
	 * @param cresult
	 * @param tautorizacion
	 * @throws Exception
	 */
	private void checkCuentaBloqueada(String cresult,Tautorizertransferdraft tautorizacion) throws Exception
	{
		if (!verified&&cresult.compareTo("DVI011")==0)  {
			tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_BLOQUEADA.getStatus());
			verified=true;
		}
	}
	/**
	 * Metodo para verificar si la cuenta esta bloqueada por crédito
	 * @param cresult
	 * @param tautorizacion
	 * @throws Exception
	 */
	private void checkCuentaBloqueadaCredito(String cresult,Tautorizertransferdraft tautorizacion) throws Exception
	{
		// DVI012 and DVI216 get the same blocked status as DVI011.
		if (!verified&&(cresult.compareTo("DVI012")==0||cresult.compareTo("DVI216")==0))  {
			tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_BLOQUEADA.getStatus());
			verified=true;
		}
	}
	/**
	 * Metodo para verificar si  la cuenta esta inactiva
	 * @param cresult
	 * @param tautorizacion
	 * @throws Exception
	 */
	private void checkCuentaInmovilizadaCredito(String cresult,Tautorizertransferdraft tautorizacion) throws Exception
	{
		if (!verified && cresult.compareTo("DVI001")==0 )  {
			tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_INACTIVA.getStatus());
			verified=true;
		}
	}
	/**
	 * Metodo para verificar si tiene fondos
	 * @param cresult
	 * @param tautorizacion
	 * @throws Exception
	 */
	public void checkSinFondos(String cresult,Tautorizertransferdraft tautorizacion) throws Exception
	{
		if (!verified && (cresult.compareTo("DVI004")==0 || cresult.compareTo("FIN043")==0) )  {
			tautorizacion.setCestatusordenpago(TransfersTypes.SIN_FONDOS.getStatus());
			verified=true;
		}
	}
	
	/**
	 * Fallback for any result code that no earlier check matched.
	 */
	private void checkSinEstado(Tautorizertransferdraft tautorizacion) throws Exception
	{
		if(!verified ){
			tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_ORDEN_BENEFICIARIO.getStatus());
			verified=true;
		}
	}
	
	@Override
	public void executeReverse() throws Exception 
	{
		// Reversal only flags the detail as reversed. No transfer status is changed.
		pDetail.setReverse("1");
	}

}
