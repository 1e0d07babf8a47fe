/*
 * Records one received cheque of a lot and then writes that lot's transaction header with the
 * outcome. executeNormal checks the session, subsystem and transaction codes and passes control to
 * execute. execute reads the cheque values from the Detail into instance fields, looks up the lot
 * number and several account flags with native SQL, and saves a Tlotechecksreceived row. Whether
 * that save succeeds or throws, its finally block calls grabarLoteEncabezado. That method reuses
 * the same fields and the shared error text to save a Theadlinetransactionlote carrying a result
 * code and message.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.TheadlinetransactionloteKey;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.lote.TlotechecksreceivedKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.query.ValidateAccount;

import java.math.BigDecimal;
import java.sql.Date;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class LoadPayment extends MaintenanceCommand {
		
	private static final Logger LOG = TorravioLogger.getLogger();
	
	/**
	 * Status a checkbook row must have for getDiferido to match it.
	 */
	private static final String ESTATUSCHEQUERA = "ENT" ;
	
	/**
	 * Stored as the clearing account type on every cheque row saved by execute.
	 */
	private static int cTipoCamaraLote = 90 ;
	
	/**
	 * Process state given to each new cheque row.
	 */
	private static final String ESTADOPROCESO = "PEN" ; 
	
	  //Sql para el número del lote
	  private static final String SQL_NUMERO_LOTE = " SELECT COALESCE(MAX(NUMEROLOTE),0)  "+
											"FROM TLOTEMENSAJES "+
								     		 "WHERE CTIPOLOTE = :TIPOLOTE "+
								     		 "AND FECHALOTE = :FECHA ";
	  
	    //Sql para determinar si la cuenta es diferida
	  private static final String SQLDIF = " SELECT CASE CTIPOCHEQUERA WHEN 'DIF' THEN 1 ELSE 0 END AS DIFER "+
	  						  " FROM TCUENTACHEQUERAS WHERE CCUENTA = :CUENTA  "+
	  						  " AND :CHEQUE BETWEEN PRIMERCHEQUE AND ULTIMOCHEQUE "+
	  						  " AND FHASTA = :v_timestamp AND CESTATUSCHEQUERA = :ESTATUS " ;
	  //  SQL PArasaber si esta sujeta a encaje
	  private static final String SQLSE = " SELECT CASE CGRUPOPRODUCTO WHEN '90' THEN "+
	  							  " CASE WHEN CPRODUCTO = '990' THEN 1 ELSE 0 END  " +
	  							  " ELSE 0 END AS SE " +
	  							  " FROM TCUENTA WHERE CCUENTA = :CUENTA "+
	  							  " AND FHASTA = :v_timestamp ";
	  
	  // SQL para establecer el tipo de cheque segun el rubro
	  private static final  String SQLTIPOCHEQUE = " SELECT CASE CGRUPOPRODUCTO WHEN '90' THEN 1 ELSE " +
	  							"\tCASE (SELECT CESTATUSCHEQUE FROM TCUENTACHEQUES WHERE CCUENTA = :CUENTA " +
	  							" AND FHASTA = C.FHASTA AND NUMEROCHEQUE = :CHEQUE) WHEN 'CER' THEN 2 " +
	  							" ELSE 3 END END AS TIPO_CHEQUE " +
	  							" FROM TCUENTA C " +
							    " WHERE C.FHASTA = :v_timestamp " + 
							    " AND C.CCUENTA = :CUENTA ";
	  
	    //Sql para el máximo número de transacciones por lote
	  private static final String SQLTRANSACTION = " SELECT COALESCE(MAX(STRANSACCION),0) + 1 FROM TLOTETRANSACCIONENCABEZADOS " +
	  						   "  WHERE FECHALOTE = :FECHA AND NUMEROLOTE = :LOTE ";
							   
							   
	/**
	 * Instance fields carry one request's values from execute to grabarLoteEncabezado, so both
	 * must run on the same instance and in that order.
	 */
	private String tipoLote	 = null;
	private String cuenta	 = null;
	private Long   secNroLote = null;
	private String rutaTransito = null;
	private Integer nroCheque = null;
	private String valorCheque = null;
	/**
	 * Holds the failure text from execute or from account validation; grabarLoteEncabezado reads
	 * null as success.
	 */
	private String error = null;
	private String tipoRegistro = null;
	private Integer oficina = null;
	private Integer sucursal = null;
	private Date	 fechaLote = null;

	public LoadPayment() {
	}
	
	public Detail executeNormal(Detail detail) throws Exception {
		LOG.warn("LoadPayment execution started");
		LOG.warn(detail.toXml());
		// Only a Detail whose session id, subsystem and transaction equal these exact strings is
		// processed; any other Detail is returned untouched.
		if ( detail.getSessionid().compareTo("LOTE-UCI")==0 
		 && detail.getSubsystem().compareTo("04")==0 
		 && detail.getTransaction().compareTo("7105")==0 ) {
		    // A missing TIPOREGISTRO value gives null instead of failing; execute only logs it.
		    tipoRegistro = detail.findFieldByName("TIPOREGISTRO").getValue() == null ?
		    null: detail.findFieldByName("TIPOREGISTRO").getValue().toString();
			execute(tipoRegistro, detail);
		}
		return detail;
	}
	
	/**
	 * Metodo de implementacion de la transacción 7105
	 * @param tipoRegistro
	 * @param detail
	 * @throws Exception
	 */
	private void execute(String tipoRegistro, Detail detail) throws Exception {
			LOG.warn("tiporegistro "+tipoRegistro);
		try {
			tipoLote = detail.findFieldByName("$TIPOLOTE").getValue().toString();
			cuenta = detail.findFieldByName("CCUENTA").getValue().toString().trim();
 			oficina = detail.getOriginOffice();
 			sucursal = detail.getOriginBranch();
 			// $SECUENCIA is converted from its text form to a Long and becomes the clearing
 			// sequence on both the cheque row and the header row.
 			secNroLote = (Long)BeanManager.convertObject(detail.findFieldByName("$SECUENCIA").getValue().toString(),Long.class);
			rutaTransito = detail.findFieldByName("CONTADORREGISTRO").getValue().toString();
			String tipoDoc = detail.findFieldByName("TIPODOCUMENTO").getValue() == null ?
			"C": detail.findFieldByName("TIPODOCUMENTO").getValue().toString();
 			// NUMEROCHEQUE must be numeric text, otherwise parseInt throws and control jumps to
 			// the catch block.
 			nroCheque = Integer.parseInt(detail.findFieldByName("NUMEROCHEQUE").getValue().toString());
 			valorCheque = detail.findFieldByName("VALORCHEQUE").getValue().toString();
 			// The last digits after position 13 become decimals, e.g. "000000001234550" becomes
 			// "0000000012345.50" and then BigDecimal 12345.50; the text must have at least 13
 			// characters.
 			valorCheque = valorCheque.substring(0,13)+"."+valorCheque.substring(13);
 			BigDecimal importeCheque = (BigDecimal)
								BeanManager.convertObject(valorCheque,
														BigDecimal.class);
 			// INDICEDEPOSITO equal to "O" maps to "0"; every other value maps to "1".
 			String indDeposito = detail.findFieldByName("INDICEDEPOSITO").getValue().
 			toString().compareTo("O")==0?"0":"1";
 			
 			//obteniendo fecha del lote
 			fechaLote = detail.getAccountingDate();			
			
 			
 			// The key uses the current maximum lot number for this lot type and accounting date,
 			// which is 0 when none exists, and the default expiry timestamp as the end of
 			// validity.
 			TlotechecksreceivedKey loteKey = new TlotechecksreceivedKey
													(fechaLote,
													Integer.parseInt(String.valueOf(getNroLote(tipoLote, fechaLote))),
													rutaTransito,
													cuenta,
													ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
													nroCheque);
			
			Tlotechecksreceived lote = new Tlotechecksreceived(loteKey,
																ApplicationDates.getDBTimestamp(),
																detail.getAccountingDate(),
																detail.getCompany(),
																cuenta,
															  	oficina,sucursal,
															  	importeCheque);
			
			// The optimistic version starts at 0, and validity starts at the database time.
			lote.setVersioncontrol(0);
			lote.setFdesde(ApplicationDates.getDBTimestamp());
			lote.setEstadoproceso(ESTADOPROCESO);
			lote.setTipodocumento(tipoDoc);
			// getDiferido and getSE read the cuenta and nroCheque fields assigned above, so they
			// must run after those assignments.
			lote.setDiferido(getDiferido());
			lote.setSujetoaencaje(getSE());
			lote.setIndicadordeposito(indDeposito);
			lote.setFechalote_camara(fechaLote);
			// The clearing lot number is filled with the cheque type from getTipoCheque, not with
			// the lot number from getNroLote.
			lote.setNumerolote_camara(getTipoCheque(cuenta,nroCheque));
			lote.setSecuencialote_camara(secNroLote);
			lote.setCtipocuentacamara(cTipoCamaraLote);
			
			lote.setNumeromensaje(detail.getMessageId());
			Helper.save(lote);
			
		  } catch (Exception e) {
				// The error is logged and kept in the field, and the return ends the method, but
				// the finally block still writes the header with this error text.
				error = e.getMessage() != null ? e.getMessage() : e.toString();
				TorravioLogger.getLogger().error( error ,e);
			   return;
		  } finally {
			  grabarLoteEncabezado(detail);
		  }

	}
	
	/*
	 * Tipo de cheque: 1 si la cuenta es del grupo 90, 2 si el cheque es certificado, 3 en otro caso
	 */
	private  Long getTipoCheque(String cuenta, Integer numCheque) throws Exception{
		// Returns null when the account has no row valid at the default expiry timestamp;
		// otherwise the first column is converted through its text form to a Long.
		SQLQuery sql = Helper.getSession().createSQLQuery(SQLTIPOCHEQUE);
		sql.setString("CUENTA",cuenta);
		sql.setTimestamp("v_timestamp",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setInteger("CHEQUE",numCheque);
		
		ScrollableResults rs =  sql.scroll(ScrollMode.FORWARD_ONLY);
		Long tipo = null;	
		try {
			if(rs.next()) {
				Object[] obj = rs.get();
				tipo = (Long)BeanManager.convertObject(obj[0].toString(), Long.class);
			}
		} finally {
			// Closing in finally releases the cursor even when the conversion throws.
			rs.close();
		}
		return tipo;
	}
	
	/*
	 * Id congruente al tipo de lote ,fecha
	 */
	private Long getNroLote(String tipoLote,Date fechaLote) throws Exception{
    	// COALESCE makes the query yield 0 rather than null when no lot exists for the type and
    	// date, so the null return below happens only if no row comes back at all.
    	SQLQuery sql = Helper.getSession().createSQLQuery(SQL_NUMERO_LOTE);
    	sql.setString("TIPOLOTE",tipoLote);
    	sql.setDate("FECHA",fechaLote);
    	ScrollableResults rs =  sql.scroll(ScrollMode.FORWARD_ONLY);
    	
    	try {
    		if(rs.next()) {
    			Object[] obj = rs.get();
    			String lote = obj[0].toString();
    			return Long.parseLong(lote);
    		}
    	} finally {
    		rs.close();
    	}
    	return null;
    }
	/*
	 * Indica si la chequera es diferida ("1") o no ("0")
	 */
    private String getDiferido() throws Exception {
    	// A row matches only for this account, a cheque number inside the checkbook range, the
    	// default expiry timestamp and the ESTATUSCHEQUERA status; when nothing matches, the
    	// default "0" is returned.
    	SQLQuery util = Helper.getSession().createSQLQuery(SQLDIF);
		util.setString("CUENTA",cuenta);
		util.setInteger("CHEQUE",nroCheque);
		util.setTimestamp("v_timestamp",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		util.setString("ESTATUS",ESTATUSCHEQUERA);
		ScrollableResults rs1 = util.scroll(ScrollMode.FORWARD_ONLY);
		String dif="0";
		try {
			if(rs1.next())
				dif = rs1.get(0).toString();
		} finally {
			rs1.close();
		}
    	return  dif;
    }
    
    /*
     * Indica si la cuenta esta sujeta a encaje ("1") o no ("0")
     */
    private String getSE() throws Exception{
    	// The query gives 1 only when the account's product group is '90' and its product is
    	// '990'; a missing account row keeps the default "0".
    	SQLQuery util = Helper.getSession().createSQLQuery(SQLSE);
    	util.setString("CUENTA",cuenta);
    	util.setTimestamp("v_timestamp",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    	ScrollableResults rs1 = util.scroll(ScrollMode.FORWARD_ONLY);
    	String se="0";
    	try {
    		if(rs1.next())
    			se = rs1.get(0).toString();
    	} finally {
    		rs1.close();
    	}
    	return se;
    }
    
    
	public Detail executeReverse(Detail detail) throws Exception {
		// Reversal writes nothing and returns the Detail as given.
		return detail;
	}
	
	/**
	 * Metodo que me permite grabar el encabezado del lote
	 * 
	 * @param detail
	 * @throws Exception
	 */
	private void grabarLoteEncabezado(Detail detail) throws NumberFormatException, Exception {
		try{
			// Account validation runs after the cheque save; its exception text replaces any
			// earlier error and has every '<' removed.
			ValidateAccount validate = new ValidateAccount(nroCheque,detail);
			validate.validarCuenta(cuenta);
		} catch (Exception e) {
			error = e.getMessage() != null ? e.getMessage() : e.toString();
			error = error.replace("<","");
		}
		//Se obtiene el código y texto de error si los hay
		//trae el error completo, ejemplo: 9999: ESTA CUENTA DEBE SER ACREDITADA EN OTRO BANCO
		String codigo = "";
		String textoError =  "";
		// A null error means neither the save nor the validation failed, so a fixed success
		// message with code 0 is used.
		if(error == null)
			//si no hay error quiere decir que la transacción en general fue realizada correctamente
			error = "0: TRANSACCION REALIZADA CORRECTAMENTE";
		
		if(error != null && error.compareTo("") != 0){
			// The code is the text before the first colon, e.g. "9999: ESTA CUENTA..." gives
			// codigo "9999" and textoError " ESTA CUENTA..." with a leading space; without a colon
			// sep is -1, codigo is empty and textoError is the whole message.
			int sep = error.indexOf(':');
			codigo = sep < 0 ? "" : error.substring(0,sep);
			textoError = error.substring(sep+1,error.length());
		}
		
		// The key combines the accounting date, the lot number and the next transaction number in
		// that lot; getNroLote is queried again here rather than reused from execute.
		TheadlinetransactionloteKey loteEncabezadoKey = new TheadlinetransactionloteKey
																(detail.getAccountingDate(),
																Integer.parseInt(String.valueOf(getNroLote(tipoLote,
																fechaLote))),
																nextSequence(String.valueOf(detail.getAccountingDate())
																,getNroLote(tipoLote,fechaLote)));
		
		Theadlinetransactionlote loteEncabezado = new Theadlinetransactionlote(loteEncabezadoKey,
																	detail.getSubsystem(),
																	detail.getTransaction(),
																	"01",
																	ApplicationDates.getDBDate(),
																	detail.getCompany(),
																	sucursal,
																	oficina);
		// Free-form columns hold the cheque number as the document number, the account as the
		// reverse result, the transit route as the additional description, and the amount text as
		// the reverse message number.
		loteEncabezado.setNumerodocumento((String)BeanManager.convertObject(nroCheque,String.class));
		loteEncabezado.setCresultadoreverso(cuenta);
		loteEncabezado.setCresultado(codigo);
		loteEncabezado.setTextoerror(textoError);
		loteEncabezado.setFechalote_camara(fechaLote);
		loteEncabezado.setNumerolote_camara(getNroLote(tipoLote,fechaLote));
		loteEncabezado.setSecuencialote_camara(secNroLote);
		
		loteEncabezado.setDescripcionadicional(rutaTransito);
		loteEncabezado.setNumeromensajereverso(String.valueOf(valorCheque));

		// saveOrUpdate is used here, while the cheque row in execute uses save.
		Helper.saveOrUpdate(loteEncabezado);
		
	}
	/**
	 * Metodo que obtiene la siguiente secuencia
	 * @param fechaLote
	 * @param nroLote
	 * @return
	 */
	private Integer nextSequence(String fechaLote,Long nroLote) throws Exception{
		
		// The query returns MAX(STRANSACCION)+1 for the date and lot, e.g. 5 when the highest is 4
		// and 1 when the lot has none.
		SQLQuery sql = Helper.getSession().createSQLQuery(SQLTRANSACTION);
		
		// The date arrives as the String form of the accounting date and is converted back to a
		// Date for binding.
		sql.setDate("FECHA",(Date)BeanManager.convertObject(fechaLote,Date.class));
		sql.setInteger("LOTE",Integer.parseInt(String.valueOf(nroLote)));
		ScrollableResults rs =  sql.scroll(ScrollMode.FORWARD_ONLY);
		
		try {
			if(rs.next()) {
				Object[] obj = rs.get();
				// The cast assumes the driver returns the computed value as a BigDecimal.
				return ((BigDecimal)obj[0]).intValue();
			}
		} finally {
			rs.close();
		}
		return 0;
	}
}
