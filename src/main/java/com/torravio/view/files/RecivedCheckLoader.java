/*
 * Stores one received check from a batch message as a row in the received-checks lot table, then
 * writes a lot header row that records the outcome. executeNormal does this only for session
 * LOTE-UCI, subsystem 04 and transaction 7105. execute copies the detail's values into instance
 * fields that the query helpers read, then builds and saves the check row. Its finally block
 * always calls grabarLoteEncabezado, so a header is written even when the check save fails, and
 * the error field carries any failure text into that header. The header's sequence comes from
 * nextSequence, and the header is saved in its own transaction inside a block synchronized on the
 * class.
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

public class RecivedCheckLoader extends MaintenanceCommand {

		private static final Logger LOG = TorravioLogger.getLogger();

		/**
		 * Checkbook status that SQLDIF requires.
		 */
		private static final String ESTATUSCHEQUERA="ENT";

		/**
		 * Static and mutable; written into ctipocuentacamara of every check row.
		 */
		private static int cTipoCamaraLote=90;
				
		private static final String ESTADOPROCESO = "PEN";
		private static final String ESTATUSCHEQUE = "PEN";

		/**
		 * Highest lot number for a lot type and date. COALESCE makes it 0 when no lot exists, so
		 * the query always returns one row.
		 */
		private static final String SQL_NUMERO_LOTE =" SELECT COALESCE(MAX(NUMEROLOTE),0)  FROM TLOTEMENSAJES"+
												" WHERE CTIPOLOTE = :TIPOLOTE AND FECHALOTE = :FECHA ";
		
		
		/**
		 * Yields 1 when the check number lies in the range of a 'DIF' checkbook of the account
		 * with the given status, and 0 for any other checkbook. When no checkbook matches, no row
		 * comes back and getDiferido keeps its default.
		 */
		private static final String SQLDIF =" SELECT CASE CTIPOCHEQUERA WHEN 'DIF' THEN 1 ELSE 0 END AS DIFER "+
											" FROM TCUENTACHEQUERAS"+
											" WHERE CCUENTA = :CUENTA  "+
											" AND :CHEQUE BETWEEN PRIMERCHEQUE AND ULTIMOCHEQUE "+ 
											" AND FHASTA = :v_timestamp AND CESTATUSCHEQUERA = :ESTATUS ";
		
		/**
		 * Yields 1 only for product group '90' together with product '990'; every other
		 * combination yields 0.
		 */
		private static final String SQLSE =" SELECT CASE CGRUPOPRODUCTO WHEN '90' THEN "+ 
											" CASE WHEN CPRODUCTO = '990' THEN 1 ELSE 0 END "+ 
											"  ELSE 0 END AS SE "+
											" FROM TCUENTA"+
											" WHERE CCUENTA = :CUENTA "+ 
											" AND FHASTA = :v_timestamp ";
		
		
		/**
		 * Yields 1 for product group '90'. Otherwise it yields 2 when the check's status is 'CER',
		 * and 3 in every other case, including when no check row exists, because a null subquery
		 * result falls through to ELSE.
		 */
		private static final String SQLTIPOCHEQUE=" SELECT CASE CGRUPOPRODUCTO WHEN '90' THEN 1 ELSE "+
											"\tCASE (SELECT CESTATUSCHEQUE FROM TCUENTACHEQUES WHERE CCUENTA = :CUENTA "+ 
											" AND FHASTA = C.FHASTA AND NUMEROCHEQUE = :CHEQUE) WHEN 'CER' THEN 2 "+ 
											" ELSE 3 END END AS TIPO_CHEQUE "+
											" FROM TCUENTA C "+ 
											" WHERE C.FHASTA = :v_timestamp  AND C.CCUENTA = :CUENTA ";
		
		/**
		 * Next transaction sequence within a lot: the current maximum plus one, or 1 for a lot
		 * with no headers.
		 */
		private static final String SQLTRANSACTION=" SELECT COALESCE(MAX(STRANSACCION),0) + 1 FROM TLOTETRANSACCIONENCABEZADOS " +
									  			   "  WHERE FECHALOTE = :FECHA AND NUMEROLOTE = :LOTE ";
											
		
		
		/**
		 * These fields carry the current detail's values between execute, the query helpers and
		 * grabarLoteEncabezado. Nothing resets them between calls, so if a call fails before
		 * assigning a field, the header is written with the value left over from an earlier call.
		 */
		private String tipoLote = null, cuenta = null, rutaTransito = null, valorCheque = null, error = null;
		private Long secNroLote=null;  // Variables para grabar cabecera
		private Integer nroCheque = null, oficina = null, sucursal = null;
		private Date fechaLote = null;
		
		@Override
		public Detail executeNormal(Detail detail) throws Exception {
			
			LOG.warn("loading check data to TLOTECHEQUESRECIBIDOS started");
			LOG.warn(detail.toXml());
			
			String sessionId = detail.getSessionid();
			String subsystem = detail.getSubsystem();
			String transaction = detail.getTransaction();
			
			// Any other session, subsystem or transaction leaves the detail untouched and writes
			// nothing.
			if(sessionId.compareTo("LOTE-UCI") == 0)
				if(subsystem.compareTo("04") == 0)
					if(transaction.compareTo("7105") == 0){
						execute(detail);
					}
			
			return detail;
		}
		
		private void execute(Detail detail) throws Exception {
			try {
						fechaLote = detail.getAccountingDate();
			
						tipoLote = detail.findFieldByName("$TIPOLOTE").getValue().toString();
						detail.findFieldByName("PIN").getValue().toString().trim();
						cuenta = (detail.findFieldByName("CCUENTA").getValue().toString()).trim();
						
						oficina = detail.getOriginOffice();
						sucursal = detail.getOriginBranch();
						
						// The sequence is converted from its text form to Long.
						secNroLote = (Long) BeanManager.convertObject(detail.findFieldByName("$SECUENCIA").getValue().toString(),Long.class);
						
						rutaTransito = detail.findFieldByName("RUTATRANSITO").getValue().toString();
						nroCheque = Integer.parseInt(detail.findFieldByName("NUMEROCHEQUE").getValue().toString().trim());
						
						valorCheque = detail.findFieldByName("VALORCHEQUE").getValue().toString();
						// VALORCHEQUE carries two implied decimals after the tenth character. For
						// example, "000001234550" becomes "0000012345.50", which parses to
						// 12345.50; a value shorter than 10 characters throws here.
						valorCheque = valorCheque.substring(0, 10) + "." + valorCheque.substring(10); // pega punto decimal con un offset de 10.
						
						BigDecimal importeCheque=(BigDecimal) BeanManager.convertObject(valorCheque,BigDecimal.class);
						
						// The lot number is the current maximum for the type and date, which is 0
						// when none exists.
						TlotechecksreceivedKey loteKey = new TlotechecksreceivedKey(fechaLote,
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
												   oficina,
												   sucursal,
												   importeCheque);
						
						lote.setVersioncontrol(0);
						lote.setFdesde(ApplicationDates.getDBTimestamp());
						lote.setEstadoproceso(ESTADOPROCESO);
						lote.setCestatuscheque(ESTATUSCHEQUE);
						// getDiferido and getSE read the cuenta and nroCheque fields, so they must
						// run after those fields are assigned above.
						lote.setDiferido(getDiferido());
						lote.setSujetoaencaje(getSE());
						
						lote.setFechalote_camara(fechaLote);
						// numerolote_camara receives the check type (1, 2 or 3) from
						// getTipoCheque, not a lot number.
						lote.setNumerolote_camara(getTipoCheque(cuenta, nroCheque));
						lote.setSecuencialote_camara(secNroLote);
						
						lote.setCtipocuentacamara(cTipoCamaraLote);
						lote.setNumeromensaje(detail.getMessageId());
							
						Helper.save(lote);
						
			} catch (Exception e) {
					// The exception is not rethrown. Its message goes into error for the header,
					// and control continues to finally.
					LOG.error("Load lote file to TLOTECHEQUESRECIBIDOS failed", e);
					error = e.getMessage() != null ? e.getMessage() : e.toString();
			} finally {
					grabarLoteEncabezado(detail); // Guardar encabezado
			}
		}
		
		/* Tipo de cheque:
		* 1 RELATIVO
		* 2 CERTIFICADO
		* 3 NO RELATIVO
		* */
		private Long getTipoCheque(String cuenta,Integer numCheque) throws Exception {
						// Returns null when the account has no row at the default expiry
						// timestamp.
						SQLQuery sql = Helper.getSession()
						   					.createSQLQuery(SQLTIPOCHEQUE);
					    sql.setString("CUENTA", cuenta);
					    sql.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					    sql.setInteger("CHEQUE", numCheque);
					    ScrollableResults rs = sql.scroll(ScrollMode.FORWARD_ONLY);
					    
					    Long tipo=null;
					    if(rs.next()){
					    		Object[] obj = rs.get(); 
					    		// The first column is converted through its string form, so any
					    		// numeric type the driver returns is accepted.
					    		tipo =(Long) BeanManager.convertObject(obj[0].toString(),Long.class);
					    }
					    rs.close();
					    return tipo;
		}
		
		/* Obtiene el numero de lote */
		private Long getNroLote(String tipoLote, Date fechaLote) throws Exception {
				// Returns null only if the query returns no row; the COALESCE aggregate otherwise
				// yields 0 or the lot number.
				SQLQuery sql = Helper.getSession()
									.createSQLQuery(SQL_NUMERO_LOTE);
				sql.setString("TIPOLOTE", tipoLote);
				sql.setDate("FECHA", fechaLote);
			
				ScrollableResults rs = sql.scroll(ScrollMode.FORWARD_ONLY);
			
				// The finally block closes the cursor even when parsing the value throws.
				try {
				if(rs.next()){
					Object[] obj = rs.get(); 
					String lote = obj[0].toString();
					return  Long.parseLong(lote);
				}else{
					return null;
				}
				} finally {
					rs.close();
				}
		}
		
		/* Revisa si el cheque es diferido:
		 * 1 DIFERIDO
		 * 0 NO DIFERIDO
		 * */
		private String getDiferido() throws Exception {
			    SQLQuery util = Helper.getSession().createSQLQuery(SQLDIF);
			    util.setString("CUENTA", cuenta);
			    util.setInteger("CHEQUE", nroCheque);
			    util.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			    util.setString("ESTATUS", ESTATUSCHEQUERA);
			    
			    ScrollableResults rs1 = util.scroll(ScrollMode.FORWARD_ONLY);
			    // Stays "0" when no checkbook row matches the account, check number and status.
			    String dif = "0";
			    if(rs1.next()){
			    	dif = rs1.get(0).toString();
			    }
			    rs1.close();
				return dif;
		}
		
		/**
		 * Revisa si la cuenta es sujeta a encaje.
		 * @return "1" si es sujeta a encaje, "0" en otro caso
		 * @throws Exception
		 */
		private String getSE() throws Exception {
			    SQLQuery util = Helper.getSession()
			    					  .createSQLQuery(SQLSE);
			    util.setString("CUENTA", cuenta);
			    util.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			    ScrollableResults rs1 = util.scroll(ScrollMode.FORWARD_ONLY);
			    // Stays "0" when the account has no row at the expiry timestamp.
			    String se = "0";
			    if(rs1.next()){
			    	se = rs1.get(0).toString();
			    }
			    rs1.close();
				return se;
		}

		/**
		 * No reversal is done.
		 */
		public Detail executeReverse(Detail detail) throws Exception {
								/*NO SE USA*/
			return detail;
		}

		/* Valida la cuenta y graba la cabecera del lote */
		private void grabarLoteEncabezado(Detail detail) throws NumberFormatException, Exception {
						// Validation runs after the check save attempt. Its failure overwrites
						// error, so the header shows the validation message rather than an earlier
						// save error.
						try {
							     ValidateAccount validate = new ValidateAccount(nroCheque,detail);
							     validate.validarCuenta(cuenta);
						} catch (Exception e) {
			             
							LOG.error("Account validation Failed", e);
							error = e.getMessage() != null ? e.getMessage() : e.toString();
							// Strips every '<' from the message before it is split into code and
							// text.
							error= error.replace("<", "");
						}
					
						String codigo = "";
						String textoError = "";
						
						// With no recorded failure, the success text "0: ..." splits into code
						// "0".
						if(error == null) {
							error = "0: TRANSACCION REALIZADA CORRECTAMENTE";
						}
				
						if(error != null && error.compareTo("") != 0){
							// Without ':', the code stays empty and the whole message becomes
							// the error text.
							codigo = error.substring(0, Math.max(error.indexOf(':'), 0));						// Codigo de error antes de ':'
							// Example: "0: TRANSACCION REALIZADA CORRECTAMENTE" gives codigo "0"
							// and textoError " TRANSACCION REALIZADA CORRECTAMENTE", with the
							// leading space kept.
							textoError = error.substring(error.indexOf(':') + 1, error.length());	// Texto de error despues de ':'
						}
								/*Crear Cabecera*/
						Theadlinetransactionlote loteEncabezado = new Theadlinetransactionlote(null,
																   detail.getSubsystem(),
																   detail.getTransaction(),
																   "01",
																   ApplicationDates.getDBDate(),
																   detail.getCompany(),
																   sucursal,
																   oficina);
			
						/*Set los valores en la entidad*/
						loteEncabezado.setNumerodocumento((String) BeanManager.convertObject(nroCheque,String.class));
						// The account number is stored in the reverse-result column of the header.
						loteEncabezado.setCresultadoreverso(cuenta);
						loteEncabezado.setCresultado(codigo);
						loteEncabezado.setTextoerror(textoError);
									
						loteEncabezado.setFechalote_camara(fechaLote);
						// The lot number is read again from the database rather than reused from
						// execute.
						loteEncabezado.setNumerolote_camara(getNroLote(tipoLote, fechaLote));
						loteEncabezado.setSecuencialote_camara(secNroLote);
						loteEncabezado.setDescripcionadicional(rutaTransito);
											
						// Holds the amount text after the decimal point is inserted, or the raw
						// text if execute failed before that step.
						loteEncabezado.setNumeromensajereverso(String.valueOf(valorCheque));
			
				/*Pk*/
			
				synchronized (this.getClass()) {
								// The class lock serializes sequence reading and the header save
								// within one JVM, so two instances here cannot take the same MAX+1
								// before either commits.
								Helper.beginTransaction();
								LOG.warn("encab1 start tran");
								TheadlinetransactionloteKey loteEncabezadoKey =
															new TheadlinetransactionloteKey(detail.getAccountingDate(),
																							Integer.parseInt(String.valueOf(getNroLote(tipoLote, fechaLote))),
																							nextSequence(String.valueOf(detail.getAccountingDate()),
																							getNroLote(tipoLote, fechaLote)));
				
								loteEncabezado.setPk(loteEncabezadoKey);
								try {
									Helper.saveOrUpdate(loteEncabezado);
									LOG.warn("encab4 saved enc");
									Helper.commitTransaction();
									// A new transaction is opened right after the commit, leaving
									// one open for the work that follows.
									Helper.beginTransaction();
									LOG.warn("encab5 commited");
								} catch (Exception e) {
									// Rolls back and rethrows, so executeNormal fails after the
									// check row has already been saved.
									Helper.rollbackTransaction();
									throw e;
								}
				}
		}

		/* Genera la siguiente secuencia de transaccion del lote */
		private Integer nextSequence(String fechaLote, Long nroLote) throws Exception {
							LOG.warn("encab2 start generate seq");
							SQLQuery sql = Helper.createSQLQuery(SQLTRANSACTION);	
							// The date arrives as text from String.valueOf in yyyy-mm-dd form and
							// is converted back to java.sql.Date for binding.
							sql.setDate("FECHA", (Date) BeanManager.convertObject(fechaLote,Date.class));
							sql.setInteger("LOTE", Integer.parseInt(String.valueOf(nroLote)));
							ScrollableResults rs = sql.scroll(ScrollMode.FORWARD_ONLY);
				
								try {
								if(rs.next()){
									Object[] obj = rs.get(); 
									LOG.warn("encab3  generated seq: " + obj[0]);
									// The aggregate must come back as BigDecimal; any other
									// numeric type would throw ClassCastException here.
									return ((BigDecimal) obj[0]).intValue();
								}else{
									// Reached only if the aggregate returns no row.
									return 0;
								}
								} finally {
									rs.close();
								}
		}

	}
