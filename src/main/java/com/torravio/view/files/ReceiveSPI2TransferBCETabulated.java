package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.TaccountfordisbursementKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.hb.persistence.service.TautorizertransferdraftKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.acco.TransfersTypes;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manejar Recepcion Por Archivo Banco Central Tabular
 * 
 */
public class ReceiveSPI2TransferBCETabulated extends MaintenanceCommand {

	private static final Logger log = LoggerFactory
			.getLogger(ReceiveSPI2TransferBCETabulated.class);

	/** Serial */
	private static final long serialVersionUID = 1L;
	/**
	 * These fields live on the command instance and keep their values between calls.
	 */
	Long sgirotransferenciaautorizado = null;
	Integer tries = 1;
	boolean errorInsert = true;
	public static final String HQL_SGIROS = "select max(pk.sgirotransferenciaautorizado) from com.torravio.hb.persistence.service.Tautorizertransferdraft ";
	public static final String HQL_CONSULTA_EXISTE_CUENTA = "from com.torravio.hb.persistence.acco.Taccount o where o.pk.ccuenta=:ccuenta and o.pk.fhasta=:v_timestamp ";
	private static final String HQL_CONSULTA_CUENTA_ANTERIOR = "from com.torravio.hb.persistence.acco.Taccount o where o.cuentaanterior=:cuentaanterior and o.pk.fhasta=:v_timestamp ";
	private static final String HQL_CONSULTA_CUENTA_ACTIVA = "from Taccount o  where o.pk.fhasta=:fhasta  and o.cpersona_cliente = (select p.pk.cpersona from Tperson p "
			+ "                     where p.identificacion =:identificacion and p.pk.fhasta=:fhasta) "
			+ "and o.cgrupoproducto =:cgrupoproducto and o.cproducto =:cproducto and cestatuscuenta = :cestatuscuenta";
	private static final String HQL_PARAM = "FROM com.torravio.hb.persistence.gene.Tsystemparametercompany t "
			+ "WHERE t.pk.fhasta = :fhasta "
			+ "AND t.pk.cparametrosistema = :param " + "AND t.pk.cpersona_compania = :company";

	/**
	 * Este metodo graba las transferencias recibidas por archivos provenientes
	 * de una carga masiva en GIROSTRANSFERENCIASAUTORIZADOS
	 * 
	 * @param pDetail
	 *            El detalle
	 * @return El mismo detalle
	 * @throws Exception
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		/* ********************************
		 * Begin Local Vars
		 * **********************************
		 */
		Integer ccompania = pDetail.getCompany();
		String cuentabancobeficiario = null;
		String nombrebeneficiario = null;
		String identificacionbeneficiario = null;
		Long seclote = 0L;
		Integer numerolote = 0;
		
		
		String tipolote = (String) pDetail.findFieldByName("$TIPOLOTE").getValue();
			
		
		identificacionbeneficiario = (String)pDetail.findFieldByName("CEDULA").getValue();
		nombrebeneficiario = (String)pDetail.findFieldByName("NOMBRES").getValue();
		
		// Only the batch types SPIT, SPIC and SPIP resolve a credit account; any other type saves
		// the draft with a null beneficiary account.
		if ( tipolote.compareTo("SPIT") == 0 ) {
			cuentabancobeficiario = (String)pDetail.findFieldByName("CUENTA").getValue();
		    cuentabancobeficiario = this.verifyAccount(cuentabancobeficiario, pDetail.getCompany());
               pDetail.findFieldByName("CUENTA").setValue(cuentabancobeficiario);
			
		}
		
		if ( tipolote.compareTo("SPIC") == 0 ) {
			String data = this.getData(ccompania, "CUENTA_VISTA_SPI");
			// CUENTA_VISTA_SPI holds comma-separated group-product pairs such as "01-10,01-20"; an
			// entry without a dash makes the index 1 access throw.
			String[] product = data.split(",");
			
			String cgrupoproducto="";
			String cproducto="";
			for (int i = 0; i < product.length; i++) {
				cgrupoproducto = product[i].split("-")[0];
				cproducto = product[i].split("-")[1];		
				UtilHB utilHB = new UtilHB( HQL_CONSULTA_CUENTA_ACTIVA );
				utilHB.setString("identificacion", identificacionbeneficiario);
				utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				utilHB.setString("cgrupoproducto", cgrupoproducto);
				utilHB.setString("cproducto", cproducto);
				utilHB.setString("cestatuscuenta", AccountStatusTypes.ACTIVE.getStatus());
		
				List<Taccount> list = utilHB.getList(false);
				// The first pair with an active account for this identification wins, and the
				// first row of that query is taken.
				if (!list.isEmpty()) {
					cuentabancobeficiario = list.get(0).getPk().getCcuenta();
					break;
				}
			}
			
			// If no pair matched, CUENTA is set to null.
			pDetail.findFieldByNameCreate("CUENTA").setValue(cuentabancobeficiario);
			
		}

		if ( tipolote.compareTo("SPIP") == 0 ) {
			String ccuenta = (String) pDetail.findFieldByName("CREDITO").getValue();
			TaccountfordisbursementKey taccountfordisbursementKey = new TaccountfordisbursementKey(ccuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,ccompania,1);
			Taccountfordisbursement taccountfordisbursement = (Taccountfordisbursement) Helper.getBean(Taccountfordisbursement.class,taccountfordisbursementKey);
			 
			// A disbursement account registered for the credit takes precedence over the stored
			// procedure lookup.
			if (taccountfordisbursement != null){
				cuentabancobeficiario = taccountfordisbursement.getCcuenta_credito();
			}else {
				String nombreProcedimiento = "SIFCO_OWNER.PKG_DEUDA_SIFCO_SOCIO.CONSULTA_SOCIO@SIFCO_CON_SOCIO";
				cuentabancobeficiario = obtainAccountSifco(identificacionbeneficiario,nombreProcedimiento,ccuenta);
			}
			// The active account search runs only when the earlier lookups produced an empty
			// string.
			if(cuentabancobeficiario.isEmpty() ){ 
				String data = this.getData(ccompania, "CUENTA_VISTA_SPI");
				String[] product = data.split(",");

				String cgrupoproducto="";
				String cproducto="";
				for (int i = 0; i < product.length; i++) {
					cgrupoproducto = product[i].split("-")[0];
					cproducto = product[i].split("-")[1];
					UtilHB utilHB = new UtilHB( HQL_CONSULTA_CUENTA_ACTIVA );
					utilHB.setString("identificacion", identificacionbeneficiario);
					utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					utilHB.setString("cgrupoproducto", cgrupoproducto);
					utilHB.setString("cproducto", cproducto);
					utilHB.setString("cestatuscuenta", AccountStatusTypes.ACTIVE.getStatus());
					List<Taccount> list = utilHB.getList(false);
					if (!list.isEmpty()) {
						cuentabancobeficiario = list.get(0).getPk().getCcuenta();
						break; 
					} 
				}
			}
			pDetail.findFieldByNameCreate("CUENTA").setValue(cuentabancobeficiario);
		}
		

		// VALOR must be a plain decimal string, otherwise the BigDecimal constructor throws
		// NumberFormatException.
		BigDecimal monto = new BigDecimal((String)pDetail.findFieldByName("VALOR").getValue());
		String cdebito = this.getCuentaBCETranfer(ccompania);
		
		Timestamp fhasta = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
		String cusuario = pDetail.getUser();
		seclote=(Long)BeanManager.convertObject(pDetail.findFieldByName("$SECUENCIA").getValue(), Long.class);
		numerolote=(Integer)BeanManager.convertObject(pDetail.findFieldByName("NUMEROLOTE").getValue(), Integer.class);
		
		
		TsystemparametercompanyKey tsystemparametercompanyKey=new TsystemparametercompanyKey(pDetail.getCompany(),
									"DES_TRANSACCION",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany tsystemparametercompany=(Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class,
																									tsystemparametercompanyKey);
		// A missing DES_TRANSACCION parameter makes this line throw NullPointerException.
		String descripcionTransaccion=tsystemparametercompany.getValortexto();
		
		
		pDetail.findFieldByNameCreate("DESCRIPCION_TRANSFERENCIA").setValue(descripcionTransaccion);			
		pDetail.findFieldByNameCreate("VALOR_TOTAL_BLOQUEO").setValue(BigDecimal.ZERO);	
		errorInsert = true;
		saveAutorizerTransferDraft(seclote, pDetail, fhasta, monto,nombrebeneficiario, 
				identificacionbeneficiario, cdebito, cuentabancobeficiario, cusuario, tipolote, 
				numerolote, descripcionTransaccion,tries);

		/* ********************************
		 * Begin Return Result
		 * **********************************
		 */
		return pDetail;
	}

	/**
	 * Graba la transferencia y confirma la transaccion; si falla, reintenta
	 * recursivamente hasta 10 veces con una pausa de un segundo.
	 */
	private void saveAutorizerTransferDraft(Long seclote, Detail pDetail, Timestamp fhasta, BigDecimal monto,
			String nombrebeneficiario, String identificacionbeneficiario, String cdebito,
			String cuentabancobeficiario, String cusuario, String tipolote, Integer numerolote,
			String descripcionTransaccion, Integer tries) throws InterruptedException, Exception {
		// The number is read again on every attempt, so a retry after a failed insert works with a
		// freshly computed key.
		Long sgirot = secuencia();
		// The draft key is the batch sequence plus the next free number; with $SECUENCIA 5000 and
		// a current maximum of 41, secuencia() returns 42 and the key is 5042.
		sgirotransferenciaautorizado = seclote + sgirot;
		Field f1 = new Field("SGIROTRANSFERENCIAAUTORIZADO", sgirotransferenciaautorizado.toString());
		f1.setDatatype("java.lang.String");
		// Every attempt adds its own SGIROTRANSFERENCIAAUTORIZADO field carrying that attempt's
		// number.
		pDetail.addField(f1);
		Tautorizertransferdraft ttransfer = setTransfer(sgirotransferenciaautorizado, fhasta, monto,
				nombrebeneficiario, identificacionbeneficiario, cdebito, cuentabancobeficiario, cusuario,
				pDetail.getMessageId(), pDetail.getCompany(), pDetail.getAccountingDate(), tipolote, seclote,
				numerolote, descripcionTransaccion);
		try {
			Helper.save(ttransfer);
			Helper.commitTransaction();
			errorInsert = false;
		} catch (Exception e) {
			Helper.rollbackTransaction();
			// tries starts at 1 and a failing call recurses while tries is at most 10, so a draft
			// gets at most eleven attempts before the error is raised.
			if (tries.intValue() <= 10) {
				// The rollback ends the transaction, so a new one is opened before the retried
				// save.
				Helper.beginTransaction();
				tries = tries.intValue() + 1;
				log.error("Problemas al guardar bean de TGIROSTRANSFERENCIASAUTORIZADO, reintentando recursivamente #"
						+ tries + "... ", e);
				Thread.sleep(1000L);
				saveAutorizerTransferDraft(seclote, pDetail, fhasta, monto, nombrebeneficiario,
						identificacionbeneficiario, cdebito, cuentabancobeficiario, cusuario, tipolote,
						numerolote, descripcionTransaccion, tries);
			}
			// errorInsert is an instance field that starts true and is set false only by a
			// successful save, so once any nested attempt succeeds the outer frames do not throw.
			if (errorInsert) {
				String causa = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
				throw new TorravioException("SPI2-001", "NO SE PUDO INSERTAR REGISTRO " + causa,
						new Object[0]);
			}
		}
		// This runs in every frame that returns normally, including outer frames after a nested
		// retry succeeded.
		Helper.beginTransaction();
		// NUMSECBCE carries the same number that was used as the draft key.
		pDetail.addField(new Field("NUMSECBCE", String.valueOf(sgirotransferenciaautorizado)));
	}
	
	/**
	 * Metodo para obtener el valor de un campo que viene tipo string setearlo a un tipo date
	 * @param pDetail
	 * @param parameter
	 * @return
	 */
	
	public Date getDate(Detail pDetail, String parameter) {
		String fcorteconfirma = (String) pDetail.findFieldByName(parameter).getValue();
		Date fconfirmacion = null;
		// A null field value yields a null date instead of an exception.
		if(fcorteconfirma != null) {
			String fdesdeConfirmacion = getFdesde(fcorteconfirma);
			fconfirmacion = (Date) BeanManager.convertObject(fdesdeConfirmacion, Date.class);
		}
		return fconfirmacion;
	}
	
	/**
	 * Metodo para obtener el valor de un campo que viene tipo string y setearlo a un tipo Timestamp
	 * @param pDetail
	 * @param parameter
	 * @return
	 */
	
	public Timestamp getTimeStamp(Detail pDetail, String parameter) {
		String fdesdeinicial = (String) pDetail.findFieldByName(parameter).getValue();
		Timestamp fdesdefinal = null;
		if(fdesdeinicial != null) {
			String fdesde = getFdesde(fdesdeinicial);
			fdesdefinal = (Timestamp) BeanManager.convertObject(fdesde, Timestamp.class);
		}
		return fdesdefinal;
	}
	
	/**
	 * Metodo para confirmar si existe la cuenta y si no existe buscar la cuenta anterior
	 * @param cuentabancobeficiario
	 * @param compania
	 * @return
	 * @throws Exception
	 */
	
	private String verifyAccount(String cuentabancobeficiario, Integer compania) throws Exception {
		// An account that exists in this company is returned unchanged; otherwise it is looked up
		// as a former account number.
		if (!this.accountExists(cuentabancobeficiario,compania)) {
			return getPreviousAccount(cuentabancobeficiario);
		}

		// Retorno cuenta beneficiario
		return cuentabancobeficiario;
	}
	
	/**
	 * Metodo para validar cuentas anteriores en caso que la cuenta beneficiaria sea una cuenta vieja
	 * @param cuentaanterior
	 * @return
	 */
	private String getPreviousAccount(String cuentaanterior) {
		UtilHB utilHB = new UtilHB();
		Taccount tcuenta = null;
		String cuentabancoordenante = null;

		// The number is left-padded with zeros to 10 digits, so "12345" becomes "0000012345"; a
		// longer value stays as it is because a negative repeat count gives an empty string.
		cuentaanterior = StringUtils.repeat("0", 10 - cuentaanterior.length()) + cuentaanterior;

		utilHB.setSentence(HQL_CONSULTA_CUENTA_ANTERIOR);
		utilHB.setString("cuentaanterior", cuentaanterior);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setReadonly(true);
		try {
			tcuenta = (Taccount) utilHB.getObject();
		} catch (Exception e) {
			tcuenta = null;
		}
		// When no account matches or the query fails, the padded number is returned, not the
		// original input.
		cuentabancoordenante = tcuenta == null ? cuentaanterior : tcuenta.getPk().getCcuenta();
		return cuentabancoordenante;
	}
	
	/**
	 * Method for get CuentaBCDTranfer to transactional support
	 * @param company
	 * @return
	 * @throws Exception
	 */
	
	private String getCuentaBCETranfer(Integer company) throws Exception {

		TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(company,
				"CUENTABCETRANSFER", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper.getSession()
				.get(Tsystemparametercompany.class, tsystemparametercompanyKey);

		return tsystemparametercompany.getValortexto();

	}
	/**
	 * Method for get secuence
	 * @return
	 * @throws Exception
	 */
	public Long secuencia() throws Exception {
		return secuencia(0);
	}
	
	
	/**
	 * Method for get secuence
	 * @param contar
	 * @return
	 * @throws Exception
	 */
	public Long secuencia(int contar) throws Exception {
		 // Pending inserts of this session are flushed first so that the maximum includes them.
		 Helper.flushTransaction();
		 // Only rows with fhasta later than the database clock count toward the maximum, and an
		 // empty table yields 1 because of the coalesce.
		 SQLQuery query= Helper.createSQLQuery("select coalesce(max(sgirotransferenciaautorizado),0)+1 from tgirostransferenciasautorizado where fhasta>sysdate");
		 Long secuencia = ((BigDecimal) query.uniqueResult()).longValue();
		// A positive contar adds contar plus 100, so contar 2 adds 102; secuencia() passes 0 and
		// gets no offset.
		return secuencia + (contar>0?contar+100:0);
	}
	
	/**
	 * Method to check that the account exists
	 * @param ccuenta
	 * @param compania
	 * @return
	 */
	private boolean accountExists(String ccuenta, Integer compania) {
		return getAccount(ccuenta, compania) != null;
	}
	

	/**
	 * Method for get account
	 * @param ccuenta
	 * @param compania
	 * @return
	 */
	private Taccount getAccount(String ccuenta, Integer compania) {
		TaccountKey taKey = 
			new TaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, compania);
		return (Taccount) Helper.getBean(Taccount.class, taKey);
	}
	/**
	 * Este metodo no necesita hacer nada
	 * 
	 * @param pDetail
	 *            El detalle
	 * @return El mismo detalle
	 * @throws Exception
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	
	
	/**
	 * En base a la informacion de la persona y de la cuenta entrega el estado
	 * 
	 * @param personId
	 *            El id de la persona
	 * @param account
	 *            El id de la cuenta
	 * @return El estatusso de la validacion de id-cuenta
	 */
	private String getValidationStatus(String personId, String account,
			Integer company) {
		UtilHB util = new UtilHB(
				"from Tperson o where o.identificacion=:personId "
						+ "and o.pk.fhasta=:fhasta");
		util.setString("personId", personId);
		util.setTimestamp("fhasta",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		List<Tperson> lTp = util.getList(false);
		// The first person found with this identification is the one compared with the account
		// owner.
		if (lTp.isEmpty()) {
			return TransfersTypes.ID_NO_EXSISTE.getStatus();
		} else {
			// La identificacion existe por lo que mejor debo conocer a la
			// persona
			Tperson tp = lTp.get(0);
			// Veamos a que cuenta se piensa transferir. Si la cuenta
			// no existe entonces lo marco como TransfersTypes.RECHAZADA_CUENTA_NO_EXISTE
			Taccount ta = getAccount(account, company);

			if (ta == null) {
				return TransfersTypes.RECHAZADA_CUENTA_NO_EXISTE.getStatus();
			} else {
				// La cuenta existe, pero la duda es ésta:
				// El beneficiario (el propietario de la cuenta) es el
				// mismo que ha sido consignado en el ID?
				if (!ta.getCpersona_cliente().equals(tp.getPk().getCpersona())) {
					return TransfersTypes.RECHAZADA_BENEFICIARIO_NO_CORRESPONDE
							.getStatus();
				} else {
					// Todo bien... por lo que no se hace nada.
					return "";
				}
			}
		}
	}

	
	/**
	 * Rellenar Entidad Bancaria
	 * 
	 * @param sgirotransferenciaautorizado
	 *            La secuencia de la transferencia.
	 * @param fhasta
	 *            La fecha hasta.
	 * @param monto
	 *            El monto
	 * @param nombrebeneficiario
	 *            El nombre del beneficiario
	 * @param identificacionbeneficiario
	 *            La identificación del beneficiario
	 * @param cdebito
	 *            La cuenta débito
	 * @param cuentabancobeficiario
	 *            La cuenta del banco a donde se debe transferir
	 * @param cusuario
	 *            El usuario
	 * @param numeroMensaje
	 *            El id del mensaje
	 * @param compania
	 *            La compañía
	 * @param fechaContable
	 *            La fecha contable
	 * @param tipolote 
	 * @param seclote 
	 * @param numerolote 
	 * @param descripcionTransaccion
	 * @return La entidad rellena
	 * @throws Exception
	 */
	private Tautorizertransferdraft setTransfer(Long sgirotransferenciaautorizado,
			Timestamp fhasta, BigDecimal monto,
			String nombrebeneficiario, String identificacionbeneficiario,
			String cdebito, String cuentabancobeficiario, String cusuario,
			String numeroMensaje, Integer compania, Date fechaContable, String tipolote, 
			Long seclote, Integer numerolote, String descripcionTransaccion )
			throws Exception {
		
		
		TautorizertransferdraftKey ttransferkey = new TautorizertransferdraftKey(
				sgirotransferenciaautorizado, fhasta);
		Tautorizertransferdraft ttransfer = new Tautorizertransferdraft(ttransferkey,ApplicationDates.getDBTimestamp());
		
		ttransfer.setFcompensacion(fechaContable);
		ttransfer.setMonto(monto);
		ttransfer.setNombrebeneficiario(nombrebeneficiario);
		ttransfer.setIdentificacionbeneficiario(identificacionbeneficiario);
		ttransfer.setCpersona_companiadebito(compania);
		ttransfer.setCcuenta_debito(cdebito);
		ttransfer.setFingreso(fechaContable);
		ttransfer.setNumerounicoorden(String.valueOf(sgirotransferenciaautorizado));
		ttransfer.setDireccion(descripcionTransaccion);
		ttransfer.setImpuestos(BigDecimal.ZERO);
	
		// Pruebo si hay la cuenta en el banco del cual se quiere transferir los
		// fondos
		if (this.accountExists(cuentabancobeficiario,compania)) {
			ttransfer.setCcuenta_credito(cuentabancobeficiario);
		}

		ttransfer.setEstatusgirotransferencia("SOL");

		String nextStatus = getValidationStatus(identificacionbeneficiario,
				cuentabancobeficiario, compania);

		ttransfer.setCestatusordenpago(nextStatus);
		ttransfer.setTipotransferencia(tipolote);
		// numerolote must not be null here.
		ttransfer.setNumeroformulario(numerolote.toString());
		// The batch sequence is kept in the commissions field of the draft.
		ttransfer.setComisiones(BigDecimal.valueOf(seclote));
		ttransfer.setCusuario(cusuario);
		ttransfer.setNumeromensaje(numeroMensaje);

		return ttransfer;
	}	

	/**
	 * Method for search date in the Detail with a format
	 * @param fdesdeinicial
	 * @return String with the string with the searched especific format to save as Date
	 */
	
	private String getFdesde(String fdesdeinicial) {
		
		// The input must have the layout dd/MM/yyyy HH:mm:ss with separators at fixed positions;
		// they are not checked, and a shorter string throws StringIndexOutOfBoundsException.
		String anio = fdesdeinicial.substring(6, 10);
		String mes = fdesdeinicial.substring(3, 5);
		String dia = fdesdeinicial.substring(0, 2);
		
		String hora = fdesdeinicial.substring(11, 13);
		String min = fdesdeinicial.substring(14, 16);
		String seg = fdesdeinicial.substring(17, 19);
		
		// The result is rearranged to yyyy-MM-dd HH:mm:ss for conversion to Date or Timestamp.
		return anio + "-" + mes + "-" + dia + " " + hora + ":" + min + ":" + seg;
	}

	/**
	 * Method that reads the text value of a company system parameter
	 * @param company
	 * @param parametro
	 * @return String with the value of the parameter
	 */
	
	public String getData(Integer company, String parametro) {
		
		UtilHB util = new UtilHB(HQL_PARAM);
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		util.setString("param", parametro);
		util.setInteger("company", company);
		
		Tsystemparametercompany products = (Tsystemparametercompany) util.getObject();

		
		return products.getValortexto();
	}


	private String obtainAccountSifco(String identificacion, String nombreProcedimiento, String credito) throws SQLException, Exception {
		
		String cuenta = "";
		// The procedure takes the identification as input and fills five outputs, of which only 3
		// and 6 are read.
		CallableStatement cs  = Helper.getConnection().prepareCall( "{call " + nombreProcedimiento + "(?,?,?,?,?,?)}");
		String vcreditos = null;
		String vcuentas = null;
		try {
		cs.setString( 1, identificacion );
		cs.registerOutParameter( 2, java.sql.Types.INTEGER );
	    cs.registerOutParameter( 3, java.sql.Types.VARCHAR );
	    cs.registerOutParameter( 4, java.sql.Types.VARCHAR );
	    cs.registerOutParameter( 5, java.sql.Types.VARCHAR );
	    cs.registerOutParameter( 6, java.sql.Types.VARCHAR );
	    
		cs.execute();
		// Output 6 is read only when output 3 is present.
		if(cs.getString(3) != null){
			vcreditos = cs.getString(3);
		    vcuentas = cs.getString(6);	
		}
		  	   
		  	    
		// The statement is closed before parsing because the outputs have already been copied into
		// locals.
		} finally {
			cs.close();
		}

		if (vcreditos != null) {
			// Outputs 3 and 6 are parallel pipe-separated lists; with "C1|C2" and "A1|A2", credit
			// C2 maps to account A2.
			String[] accounts = vcreditos.split("\\|");
			String[] accountsSifco = vcuentas.split("\\|");

			for (int i = 0; i < accounts.length; i++) {
				if (accounts[i].equals(credito)) {
					cuenta= accountsSifco[i];
					return cuenta;
				}
			}
		}
		// An empty string, never null, signals that no account was found, which the caller checks
		// with isEmpty.
		return cuenta;
	}

}
