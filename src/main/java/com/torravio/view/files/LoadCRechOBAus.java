/*
 * Handles the rejection of returned checks from a clearing batch and keeps the local check records
 * up to date. executeNormal filters requests by session, subsystem and transaction. evaluateOption
 * then checks the return reason against active 'DEV' reasons, and updateReject finds the local
 * check, posts a one-item financial transaction and marks the check rejected. Branch and retention
 * lookups on the routing number decide which of two rejection events is posted. Other public
 * methods set reason codes, record received-check batch rows and confirm the latest clearing
 * batch, and several of them rely on instance fields filled by earlier calls.
 */
package com.torravio.view.files;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.FinancialResponse;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.lote.TlotechecksreceivedKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Instance fields carry values from one method to the next: codtransaccion, set in evaluateOption,
 * is read by enterMotivoRech, and rutaTransito and nroCheque, set in updateReject, are read by
 * enterregComissions.
 */
public class LoadCRechOBAus extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	
		/**
		 * Native SQL that returns the latest clearing batch date, used by confirmChecks to pick
		 * which checks to confirm.
		 */
		public static final String SELECT_MAX_FECHA = "SELECT  MAX(FECHALOTE_CAMARA)  "
			+ "FROM TCUENTACHEQUESLOCALES";
		public static final String SELECT_CUENTACANJE = " SELECT CCUENTA ,CMONEDA "
			+ "FROM TCUENTA "
			+ "WHERE NOMBRECUENTA   LIKE 'CANJE%' AND CMONEDA= :codmon";
		/**
		 * HQL that selects every local check whose clearing batch date equals the bound fechamax.
		 */
		public static final	String SELECT_UPDATEFECHA = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o "
			+ " where o.fechalote_camara =:fechamax ";

		/**
		 * Holds the last date found by confirmChecks and is kept between calls, so if the max
		 * query returns no row the previous value (or null) is bound.
		 */
		public Date fechamaxima;
		/**
		 * cuentagirada is matched with LIKE, so updateReject wraps the drawn account in '%' to
		 * match it anywhere in the stored value.
		 */
		public static final String SELECT_UPDATE = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o "
			+ " where o.pk.cuentagirada like :cuentagirada and  " +
			  " o.pk.numerocheque =:numerocheque and " +
			  " o.pk.rutatransito=:rutatransito  ";

		/**
		 * Selects the account row that is currently in force, identified by the default expiry
		 * timestamp, so that the currency can be read from it.
		 */
		private static final String HQLMONEDACUENTA = " select o from com.torravio.hb.persistence.acco.Taccount o "
			+ " where o.pk.ccuenta = :CUENTA and o.pk.fhasta = :v_timestamp ";
		private static final String HQL_IPADDRESS = "from com.torravio.hb.persistence.gene.Terminal  o "
			+ "where o.pk.cterminal =:terminal and o.pk.fhasta =:v_timestamp ";
		private static final String TIMESTAMP = "v_timestamp";
		/**
		 * Finds one local check by clearing batch date and batch sequence, used by
		 * enterMotivoRech.
		 */
		public static final String SELECT_MOT = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount   "
			+ "where fechalote_camara=:fecha_lote and   secuencialote_camara=:secuencia ";
		private static final String SELECT_CUENTA = "SELECT A.CCUENTA, B.CMONEDA from TCUENTACHEQUESLOCALES A, TCUENTA B  "
			+ "WHERE A.CCUENTA = B.CCUENTA  AND A.CUENTAGIRADA like :cuentagirada   "
			+ "AND  TO_CHAR(A.NUMEROCHEQUE) like :numerocheque AND B.FHASTA = '2999-12-31 00:00:00' AND \tA.RUTATRANSITO=:rutatransito ";

		public String valorCheque = null; 
		public BigDecimal importeCheque = BigDecimal.ZERO; 
		/**
		 * Starts at zero and is written into the batch record built by enterregComissions.
		 */
		private BigDecimal comisiones = BigDecimal.ZERO;
		private String ipaddress = null;
		private String cuentagirada = null; 
		public Long secNroLote = null; 
		private String rutaTransito = null; 
		private Integer nroCheque = null;
		
		public static final String CTA_DEBITAR = "CTA_DEBITAR";
		public static final String BCO_CODIGO = "BCO_CODIGO";
		public static final String RUTA_TRANSITO = "rutatransito";

		public String tiporegistro = null;
		private String codtransaccion = null;
		public String tiporetencion = null;
		private String otrasplaza="OTRAS PLAZAS";
		/**
		 * 1 for OTRAS PLAZAS, 2 for LOCAL and null otherwise (for example EXTERIOR); updateReject
		 * uses it to choose the event name.
		 */
		private Integer ctiporetencion;
		public List<Tlocalcheckaccount> tllist;
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		// Every other combination of session, subsystem and transaction passes through and returns
		// the detail unchanged.
		if (pDetail.getSessionid().compareTo("LOTE-UCI") == 0 
				&& pDetail.getSubsystem().compareTo("04") == 0 
				&& pDetail.getTransaction().compareTo("7112") == 0) {
			pDetail = evaluateOption(pDetail);
		} 
		return pDetail;
	}

	
	private Detail evaluateOption(Detail pDetail) throws Exception {
		try {
			// Both fields must be present in the detail, or findFieldByName(...).getValue() fails
			// before any lookup.
			tiporegistro = pDetail.findFieldByName("COD_DEVOLUCION").getValue().toString();
			codtransaccion = pDetail.findFieldByName("CODTRANSACCION").getValue().toString();
			Boolean coddevolucion= validacodigo(tiporegistro);
			// Only reason codes that exist as active 'DEV' reasons, sent with transaction code
			// 0770, trigger the rejection. Anything else returns the detail untouched.
			if(coddevolucion && codtransaccion.compareTo("0770")==0 ){
				pDetail = updateReject(pDetail);
			}

		} catch (Exception e) {
			throw e;
		}
		return pDetail;
	}
	
	/**
	 * Returns true when at least one active row exists in TMOTIVOSESTATUSCHEQUE with status 'DEV'
	 * for the given reason. uniqueResult throws if more than one row matches.
	 */
	private Boolean validacodigo(String motivo) throws Exception{
		
		
		final String HQL_MOTIVO = "SELECT * "
				+ "FROM TMOTIVOSESTATUSCHEQUE o "
				+ " where o.cestatuscheque='DEV'  and o.cmotivoestatuscheque =:motivo and o.fhasta =:fhasta";
		SQLQuery sql = Helper.createSQLQuery(HQL_MOTIVO);
		sql.setString("motivo", motivo);
		sql.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		Object cp = sql.uniqueResult();
		Boolean bandera;
		if (cp == null){
			bandera = false;
		}else
		{
			bandera = true;
		}
		return bandera;
	}
	
	/**
	 * Installs fresh TransactionData and BalanceData in the thread-local holders that the
	 * financial posting reads.
	 */
	private void fillThreadLocal() throws Exception {
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
	}


	/**
	 * Works in this order: reads the check keys from the detail, classifies the route, loads the
	 * local check and its account, posts the financial transaction, then marks the check rejected.
	 * Any failed lookup stops the process before anything is posted.
	 */
	public Detail updateReject(Detail pDetail) throws Exception {
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(SELECT_UPDATE);
		
		cuentagirada = pDetail.findFieldByName(CTA_DEBITAR).getValue().toString();
		cuentagirada = "%"+cuentagirada+"%";
		rutaTransito = pDetail.findFieldByName(BCO_CODIGO).getValue().toString();
		// NROCHEQUE must parse as an int, otherwise NumberFormatException is raised before any
		// query runs.
		nroCheque = Integer.parseInt(pDetail.findFieldByName("NROCHEQUE").getValue().toString());
		// Builds the bank's own routing key from the origin branch, e.g. branch 5 becomes
		// "023-005", so it can be compared with the branch of the check's routing number.
		String SucursalBanco = getSucursal(String.format("023-%03d", pDetail.getOriginBranch()));
		String sucursal = this.getSucursal(rutaTransito);
		tiporetencion = this.getTipoRetencion(rutaTransito);
		String tipo = this.getTipo(sucursal,SucursalBanco,tiporetencion);
		this.ctiporetencion = null;
		if(tipo.compareTo(otrasplaza)==0){
			this.ctiporetencion  =1;
		} else if (tipo.compareTo("LOCAL")==0){
			this.ctiporetencion  =2;
		}
		utilHB.setString("cuentagirada", cuentagirada);
		utilHB.setString("rutatransito", rutaTransito);
		utilHB.setInteger("numerocheque", nroCheque);
		Tlocalcheckaccount tl =  null;
		try {
			// If the query itself throws, the error is rethrown as LOT014 with the cause attached.
			// The check after the try covers the case where no row is returned.
			tl  = (Tlocalcheckaccount)utilHB.getObject();
			
		} catch (Exception e) {
			if (tl==null) {
				throw new TorravioException("LOT014","NO SE ENCONTRÓ CUENTA {0},"
						+" CHEQUE {1}, RUTATRANSITO {2} SOBRE CHEQUES LOCALES", e, cuentagirada, nroCheque, rutaTransito);
			}
		}
		if (tl == null) {
			throw new TorravioException("LOT014","NO SE ENCONTRÓ CUENTA {0},"
					+" CHEQUE {1}, RUTATRANSITO {2} SOBRE CHEQUES LOCALES", new Object[]{cuentagirada, nroCheque, rutaTransito});
		}
		UtilHB util = new UtilHB();
		util.setSentence(HQLMONEDACUENTA);
		util.setString("CUENTA", tl.getCcuenta()); 
		// Binding the default expiry timestamp selects the account version that is currently in
		// force.
		util.setTimestamp(TIMESTAMP, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		ipaddress =  this.getIpaddress(pDetail);
		Taccount taccount = (Taccount)util.getObject();
		FinancialRequest financialRequest = null;
		String nameevent;
		
		// Only checks classified LOCAL post RECHAZO_OBCANJE. OTRAS PLAZAS and EXTERIOR both fall
		// through to RECHAZO_OBCANJE_OP.
		if(this.ctiporetencion!=null && this.ctiporetencion==2){
			nameevent = "RECHAZO_OBCANJE";
		}else{
			nameevent = "RECHAZO_OBCANJE_OP";
		}
		
		/*
		 * Crea la transacción financiera y genera el asiento
		 */
		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		// The same transactionData and balanceData objects are passed to FinancialTransaction
		// below, so the thread-local holders and the posting share state.
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		financialRequest = pDetail.toFinancialRequest();
		if (TransactionHelper.getTransactionData() == null) {
			fillThreadLocal();
		}
		// Clears the items copied from the detail so that only the single rejection item built
		// below is posted.
		financialRequest.cleanItems();
		
		
		// The event maps the chosen event name to the subsystem, transaction code and version that
		// the posting runs under.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				"04", nameevent, pDetail.getCompany());
		
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());

		
		financialRequest.setIpaddress(ipaddress);
		financialRequest.setVersion(event.getVersiontransaccion());
		
		// The item posts on the check's own account, in the currency of the active account row,
		// for the full check value.
		ItemRequest item = new ItemRequest(1, pDetail.getCompany(), 
				tl.getCcuenta(), Constant.BD_SUBACCOUNT, Constant.BD_ZERO, taccount.getCmoneda());

		financialRequest.setMode("I");
		
		item.setAmount(tl.getValorcheque());
		financialRequest.addItem(item);
		
		FinancialTransaction ft = new FinancialTransaction(financialRequest,transactionData,balanceData);
		FinancialResponse fr = ft.getFinancialResponse();
		
		TorravioLogger.getLogger().debug("Respuesta del proceso financiero: " + fr.getUserMessage());

		// The check is marked rejected and returned as of the accounting date, and any earlier
		// confirmation is cleared.
		tl.setEstadoproceso("RCH");
		tl.setDevuelto("1");
		tl.setFdevolucion(pDetail.getAccountingDate());
		tl.setFconfirmacion(null);
		tl.setConfirmado("0");
		this.saveTlocalcheque(tl,1);

		return pDetail;
	}

	
	
	/**
	 * Returns the IP address of the request's terminal, taken from its active row. getObject must
	 * find a row for the call to succeed.
	 */
	public String getIpaddress(Detail pDetail) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_IPADDRESS);
		utilHB.setString("terminal", pDetail.getTerminal());
		utilHB.setTimestamp(TIMESTAMP, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Terminal trm  = (Terminal)utilHB.getObject();
		return trm.getIpaddress().toString();
	}


	
	/**
	 * Builds the status reason from the fourth character of codtransaccion and the first character
	 * of the routing number, e.g. "0770" with route "1..." gives "01", stored as 1. codtransaccion
	 * must already be set by evaluateOption.
	 */
	public Detail enterMotivoRech(Detail pDetail) throws Exception {
		rutaTransito = pDetail.findFieldByName("RUTATRANSITO").getValue().toString();
		String motivrech = codtransaccion.substring(3, 4) + rutaTransito.substring(0, 1);
		cuentagirada = pDetail.findFieldByName(CTA_DEBITAR).getValue().toString();
		// The first seven characters of CTA_DEBITAR are read as the batch sequence number, so the
		// field must be at least seven characters and numeric.
		String secuencia = cuentagirada.substring(0, 7);
		secNroLote = (Long) BeanManager.convertObject(secuencia, Long.class);
		Dates openingdate = new Dates(
				(java.sql.Date) BeanManager.convertObject(pDetail.getAccountingDate(), Date.class));
		// The batch is looked up on the day before the accounting date, moved by
		// Dates.addDaysBased.
		openingdate.addDaysBased(-1, null);
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(SELECT_MOT);
		utilHB.setLong("secuencia", (Long) BeanManager.convertObject(secNroLote, Long.class));
		utilHB.setDate("fecha_lote", openingdate.getDate());
		Tlocalcheckaccount tl = (Tlocalcheckaccount) utilHB.getObject();
		if (tl == null) {
			throw new TorravioException("", "NO HAY REGISTROS PARA CONSULTA", new Object[0]);
		} else {
			
			tl.setCmotivoestatuscheque((Integer) BeanManager.convertObject(motivrech, Integer.class));
			this.saveTlocalcheque(tl, 1);
		}
		return pDetail;
	}
	
	/**
	 * Saves one received-check batch row keyed by today's DB date, the NUMEROLOTE field, the given
	 * associated account, and the rutaTransito and nroCheque fields left by updateReject.
	 */
	public Detail enterregComissions(String CuentaAsoc, Detail pDetail) throws Exception {
		String numlote = pDetail.findFieldByName("NUMEROLOTE").getValue().toString();
		TlotechecksreceivedKey loteKey = new TlotechecksreceivedKey(ApplicationDates.getDBDate(),
				(Integer) BeanManager.convertObject(numlote, Integer.class),
				rutaTransito,
				CuentaAsoc,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				nroCheque);
		Tlotechecksreceived lote = new Tlotechecksreceived(loteKey, ApplicationDates.getDBTimestamp(),
				pDetail.getAccountingDate(), pDetail.getCompany(), CuentaAsoc, pDetail.getOriginOffice(),
				pDetail.getOriginBranch(), comisiones);
		lote.setVersioncontrol(0);
		lote.setFdesde(ApplicationDates.getDBTimestamp());
		// New rows start in process state PRO, with the non-deferred and no-reserve flags set to
		// "0".
		lote.setEstadoproceso("PRO");
		lote.setTipodocumento("B");
		lote.setDiferido("0");
		lote.setSujetoaencaje("0");
		lote.setIndicadordeposito("0");
		lote.setFechalote_camara(pDetail.getAccountingDate());
		lote.setCtipocuentacamara(2604);
		lote.setNumeromensaje(pDetail.getMessageId());
		Helper.save(lote);
		return pDetail;
	}

	
	
	/**
	 * Confirms every local check in the latest clearing batch, then flushes so the updates reach
	 * the database within the current transaction.
	 */
	public Detail confirmChecks(Detail pDetail) throws  Exception{
		
		SQLQuery sql = Helper.createSQLQuery(SELECT_MAX_FECHA);
		ScrollableResults sr = sql.scroll();
		if (sr.next()) {
			fechamaxima =  (Date) BeanManager.convertObject(sr.get(0), Date.class);

		}
		
		sr.close();
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(LoadCRechOBAus.SELECT_UPDATEFECHA);
		utilHB.setDate("fechamax", fechamaxima);
		tllist = utilHB.getResults();
		if (tllist == null) {
			throw new TorravioException("", "NO HAY REGISTROS PARA CONSULTA", new Object[0]);
		}  else {
			for (int i = 0; i < tllist.size(); i++) {
				Tlocalcheckaccount tl = (Tlocalcheckaccount) tllist.get(i);
				tl.setConfirmado("1");
				this.saveTlocalcheque(tl, 1);
			}
		}

		Helper.flushTransaction();
		return pDetail;		
	}
	
	
	/*
	 * Obtiene la retención de acuerdo a la zona de la ruta de tránsito
	 */
	private String getTipoRetencion(String rutatransito)
			throws HibernateException, Exception {
		SQLQuery sql = Helper.createSQLQuery(this.sqlZonaRuta);
		sql.setString("rutatransito", rutatransito);
		sql.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		ScrollableResults sr = sql.scroll();
		String zonaruta = null;
		while (sr.next()) {
			zonaruta = String.valueOf(sr.get(0));
		}
		sr.close();
		return zonaruta;
	}
	
	/*
	 * Obtiene la sucursal asociada a una ruta de tránsito
	 */
	private String getSucursal(String rutatransito)
			throws HibernateException, Exception {
		SQLQuery sql = Helper.createSQLQuery(this.sqlSucursal);
		sql.setString("rutatransito", rutatransito);
		sql.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		ScrollableResults sr = sql.scroll();
		String sucursal = null;
		while (sr.next()) {
			sucursal = String.valueOf(sr.get(0));
		}
		sr.close();
		return sucursal;
	}
	
	/*
	 * Obtiene el tipo de retención OTRAS PLAZAS-LOCALES o EXTERIOR
	 */
	public String getTipo(String sucursal, String SucursalBanco,
			String tiporetencion) throws Exception {
		String tipo;
		if ("REM".equals(tiporetencion)) {
			tipo = "EXTERIOR";
		}
		else if (sucursal.compareTo(SucursalBanco) == 0) {
			tipo = "LOCAL";
		} else {
			tipo = otrasplaza;
		}
		return tipo;
	}
	
	/**
	 * Option 1 inserts or updates and option 2 only inserts. Any other value does nothing.
	 */
	public void saveTlocalcheque(Tlocalcheckaccount tl, Integer option) throws Exception {
		if (option.intValue() == 1) {
			Helper.saveOrUpdate(tl);
		}
		if (option.intValue() == 2) {
			Helper.save(tl);
		}
	}
	
	/**
	 * Returns the retention days of the zone linked to the given routing number, limited to rows
	 * that are currently in force.
	 */
	public static String sqlRutaTransito = " SELECT TO_CHAR(TZONA.DIASRETENCION) "
			+ "FROM  "
			+ "TZONASRUTATRANSITO "
			+ "TZONA ,  "
			+ "TRUTATRANSITO  TRUT "
			+ "  WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO "
			+ "  AND TZONA.FHASTA=TRUT.FHASTA  "
			+ "AND TRUT.FHASTA = '2999-12-31 00:00:00.00'  "
			+ "AND TRUT.RUTATRANSITO = :rutatransito ";
	
	
	
	public static String sqlRutaTransito2 = " SELECT TO_CHAR(TZONA.DIASRETENCION) "
		+ "FROM  "
		+ "TZONASRUTATRANSITO TZONA  "
		+ " WHERE  TZONA.FHASTA = '2999-12-31 00:00:00.00'  "
		+ "AND TZONA.ZONARUTATRANSITO = :zona ";

	public static String sqlRutaTransito3 = " SELECT TO_CHAR(TZONA.ZONARUTATRANSITO) "
		+ "FROM  "
		+ "TZONASRUTATRANSITO TZONA  "
		+ " WHERE  TZONA.FHASTA = '2999-12-31 00:00:00.00'  "
		+ "AND TZONA.ZONARUTATRANSITO = :rutatransito ";
	
	
	/**
	 * Used by getSucursal, binding both the expiry date and the routing number.
	 */
	public static String sqlSucursal = " SELECT TO_CHAR(TRUT.CCODIGOPLAZA) "
		+ "FROM  "
		+ "TRUTATRANSITO  TRUT "
		+ "  WHERE  TRUT.FHASTA =:fhasta "
		+ " AND TRUT.RUTATRANSITO =:rutatransito ";
	
	
	/**
	 * Used by getTipoRetencion, joining routes to zones on the zone code and the expiry date.
	 */
	public static String sqlZonaRuta = " SELECT TZONA.CTIPORETENCION "
		+ "FROM   "
		+ "TZONASRUTATRANSITO TZONA ,   "
		+ "TRUTATRANSITO  TRUT   "
		+ " WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO  "
		+ "   AND TZONA.FHASTA=TRUT.FHASTA  "
		+ " AND TRUT.FHASTA =:fhasta  "
		+ " AND TRUT.RUTATRANSITO =:rutatransito  ";

	
	public static final String SELECT_TMOVIMIENTOS = " from com.torravio.hb.persistence.fin.Tmovement o "
		+ " where o.pk.numeromensaje=:nummen  and o.pk.stransaccion =1  ";

	public static final String SELECT_TMOTIVOS = "SELECT * "
		+ "FROM TMOTIVOSESTATUSCHEQUE o "
		+ " where o.cestatuscheque='DEV'  and o.cmotivoestatuscheque =:motivo and o.fhasta =:fhasta";
	

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}


}
