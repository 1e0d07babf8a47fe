/*
 * Builds the batch of checkbook print rows for one message by clearing the print table and then
 * writing one row per checkbook request in status SOL. The flow runs from preReport through
 * deleteRecords and insertRecords, which picks one of two schema paths by a company parameter.
 * Each path loads the account and its view record, looks up route and office name with native SQL,
 * formats a Tcheckbookprint row and marks the request IMP. Rows are keyed by the message id and a
 * sequence that starts at 0 per run and follows the query's ordering by account and checkbook.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.strutils.StrFormat;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Taccountcheckbook;
import com.torravio.hb.persistence.acco.view.Tcheckbookprint;
import com.torravio.hb.persistence.acco.view.TcheckbookprintKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.processor.report.ReportCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class CreateCheckbookPrintTable extends ReportCommand {

	/**
	 * LEFT and RIGHT are the side argument given to StrFill for each fixed-width field; the
	 * remaining constants are literal values written into every row.
	 */
	private static final String LEFT = "left";
	private static final String RIGHT = "right";
	private static final String RUTA1 = "0001";
	private static final String RUTA2 = "6108";
	private static final String OFICINA = "999";
	private static final String MODELO = "P";
	private static final String TIPOCHEQUERANOR = "NOR";
	private static final String TIPOCHEQUERADIF = "DIF";


	@Override
	public Detail preReport(Detail detail) throws Exception {
		String user = detail.getUser();
		Integer company = detail.getCompany();
		String messageid = detail.getMessageId();
		Date sendDate = ApplicationDates.getDBDate();
		Field field  = detail.findFieldByName("FECHAENVIO");
		if (field != null) {
			sendDate   = new Dates((String) field.getValue()).getDate();
		}
		boolean special = false;
		field   = detail.findFieldByName("ESPECIAL");
		if (field != null) {
			special = Boolean.valueOf( (String) field.getValue());
		}
		// Rows with SECUENCIA zero or above are removed before the new batch is written, so each
		// run starts from an empty table.
		this.deleteRecords();
		this.insertRecords(messageid, company, user, sendDate, special);
		return detail;
	}
	/**
	 * Native SQL delete bound to 0, so rows with a negative SECUENCIA are not matched and stay in
	 * the table.
	 */
	public void deleteRecords() throws Exception {
		String hqlDelCb = "DELETE "
				+ " FROM TCHEQUERASIMPRIMIR "
				+ "where SECUENCIA >= :secuencia "
				;
		SQLQuery qry = Helper.createSQLQuery(hqlDelCb);
		qry.setInteger("secuencia", 0);
		qry.executeUpdate();
	}
	/**
	 * Dispatches on the company parameter SCHEMA_BANCOCOMERCIO: a valortexto exactly equal to "1"
	 * selects validateSchemaBancoComercio, and any other text selects validateSchemaOtro.
	 */
	public void insertRecords(String numeromensaje, 
			Integer companys,
			String users, 
			Date sendDates, 
			boolean specials) throws Exception {

		Tsystemparametercompany tSysParamCia =  SolicitudeHelper.getInstance().getParam(companys, "SCHEMA_BANCOCOMERCIO");
		if (tSysParamCia.getValortexto().compareTo("1") == 0) {
			this.validateSchemaBancoComercio(
					numeromensaje, 
					companys,
					users, 
					sendDates, 
					specials);
		} else {
			this.validateSchemaOtro(
					numeromensaje, 
					companys, 
					users, 
					sendDates, 
					specials) ;
		}
	}
	
	/**
	 * Opens a new session and begins a transaction before reading requests, so all queries and
	 * saves in the loop run on that session.
	 */
	public void validateSchemaBancoComercio(
			String numeromensaje, 
			Integer companys,
			String users, 
			Date sendDates, 
			boolean specials) throws Exception {
		long sequence = 0L;

		Timestamp fhasta = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;

		Helper.setSession(HbSession.getInstance().openSession());
		Helper.beginTransaction();
		
		List<Taccountcheckbook> lSolCb = getSolicitedCheckBook(companys, specials);
		if (lSolCb != null) {
			for (Taccountcheckbook solicitedcheckbook : lSolCb) {
				TaccountKey  accountKey = new TaccountKey(solicitedcheckbook.getPk().getCcuenta(),fhasta,companys);
				Taccount  account = (Taccount) Helper.getSession().get(Taccount.class, accountKey);
				TviewaccountKey  viewaccountKey = new TviewaccountKey(solicitedcheckbook.getPk().getCcuenta(),fhasta,companys);
				Tviewaccount  viewaccount = (Tviewaccount) Helper.getSession().get(Tviewaccount.class, viewaccountKey);
				String rutatransito = this.getRutatransito(companys, account.getCoficina(), account.getCsucursal());  
				String nombreOficina =  this.getNombreOficina(account.getCoficina());
				// Post-increment gives the first request sequence 0, the next 1 and so on; the
				// counter advances even when the save below fails.
				Tcheckbookprint checkbookprint = generateTcbpComercio(
						numeromensaje, 
						sequence++,
						solicitedcheckbook,
						viewaccount,
						rutatransito,
						nombreOficina,
						account);
				// Each request is flushed on its own, so a failure affects only that request: it
				// is logged and the session is cleared so its pending entities are not flushed
				// again with the next one. With three requests and a failure on the second, the
				// table holds sequences 0 and 2.
				try {
					Helper.saveOrUpdate(checkbookprint);
					solicitedcheckbook.setCestatuschequera("IMP");
		            solicitedcheckbook.setFenvioimpresion(sendDates);
		            solicitedcheckbook.setCusuario(users);
		            Helper.saveOrUpdate(solicitedcheckbook);
					Helper.flushTransaction();
				} catch (Exception err) {
					TorravioLogger.getLogger().error(err);
					Helper.getSession().clear();
				}
			}
		}
		
	}
	/**
	 * Builds one print row for the BANCOCOMERCIO path; the checkbook model comes from the request
	 * and the talonario code from getTipoTalonario.
	 */
	private Tcheckbookprint generateTcbpComercio(
			String numeromensaje, 
			long sequence,
			Taccountcheckbook solicitedCb,
			Tviewaccount viewaccount,
			String rutatransito,
			String nombreOficina,
			Taccount account) {
		
		// The key pairs the message id with the run sequence, so rows of one run differ only by
		// sequence.
		TcheckbookprintKey  checkbookprintKey = new TcheckbookprintKey(numeromensaje,sequence);
		Tcheckbookprint checkbookprint = new Tcheckbookprint(checkbookprintKey);
		checkbookprint.setCmodelochequera(solicitedCb.getCmodelochequera());
		checkbookprint.setCcuenta(StrFormat.StrFill(solicitedCb.getPk().getCcuenta(),17,' ',RIGHT));

		// Name lines are set only when the view record was found; otherwise they are left as the
		// new entity has them.
		if (viewaccount != null) {
			checkbookprint.setPrimeralineapersonal(StrFormat.StrFill(viewaccount.getPrimernombreenchequera()    ,30,' ',RIGHT));
			checkbookprint.setSegundalineapersonal(StrFormat.StrFill(viewaccount.getSegundonombreenchequera()    ,30,' ',RIGHT));
		}
		if (rutatransito != null)
			checkbookprint.setRutatransito(StrFormat.StrFill(rutatransito                        ,8, ' ', RIGHT));
		checkbookprint.setRutatransito(RUTA1);
		if (nombreOficina != null)
			checkbookprint.setNombreoficina(StrFormat.StrFill(nombreOficina                      ,24, ' ', RIGHT));
		checkbookprint.setNumeroinicial(   StrFormat.StrFill(solicitedCb.getPrimercheque()      ,6, '0', LEFT));
		// Number of cheques counts both ends, e.g. first 101 and last 150 give 150 - 101 + 1 = 50,
		// then StrFill is given width 5, fill '0' and side LEFT.
		Integer cantidad = solicitedCb.getUltimocheque() - solicitedCb.getPrimercheque() + 1;
		checkbookprint.setCantidad(StrFormat.StrFill(cantidad       ,5, '0', LEFT));
		checkbookprint.setNumerofinal(     StrFormat.StrFill(solicitedCb.getUltimocheque()        ,5, '0', LEFT));
		checkbookprint.setCoficina(        StrFormat.StrFill(solicitedCb.getCoficina_retiro()     ,3, '0', LEFT));
		checkbookprint.setCoficina(OFICINA);
		checkbookprint.setCruzado(                     "0");
		checkbookprint.setCmodelochequera(solicitedCb.getCmodelochequera());
		checkbookprint.setTalonario(this.getTipoTalonario(solicitedCb.getCtipochequera()));
		checkbookprint.setCmoneda(account.getCmoneda());
		// The filled text contains only '0' fill and the digit 1, so Integer.valueOf always yields
		// 1.
		checkbookprint.setNumerochequeras(Integer.valueOf( StrFormat.StrFill(1    ,5, '0', LEFT)));
		checkbookprint.setRutatransitobanco(RUTA2);
		checkbookprint.setRutatransitoextendida("X0001" + RUTA2);
		// Extended account code is "X" followed by the account number passed to StrFill with width
		// 13, fill '0' and side LEFT.
		checkbookprint.setCodigocuentaextendida("X" + StrFormat.StrFill(solicitedCb.getPk().getCcuenta(),13,'0',LEFT));
		checkbookprint.setConstantefnalizacion("X");
		return checkbookprint;

	}
	/**
	 * Maps checkbook type NOR to "0" and DIF to "1"; any other type gives an empty string.
	 */
	private String getTipoTalonario(String tipoTalonario) {
		String tipo = "";
		if (tipoTalonario.compareTo(TIPOCHEQUERANOR) == 0)
			tipo = "0";
		else {
			if (tipoTalonario.compareTo(TIPOCHEQUERADIF) == 0)
				tipo = "1";
		}
		return tipo;
	}
	/**
	 * Unlike the other path this one opens no session and has no per-request catch, so it relies
	 * on Helper's current session and any exception stops the loop and propagates out of
	 * preReport.
	 */
	public void validateSchemaOtro(
			String numeromensaje, 
			Integer companys,
			String users, 
			Date sendDates, 
			boolean specials) throws Exception {
		long sequence = 0L;

		Timestamp fhasta = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;

		List<Taccountcheckbook> lSolCb = getSolicitedCheckBook(companys, specials);
		if (lSolCb != null) {
			for (Taccountcheckbook solicitedcheckbook : lSolCb) {
				TaccountKey  accountKey = new TaccountKey(solicitedcheckbook.getPk().getCcuenta(),fhasta,companys);
				Taccount  account = (Taccount) Helper.getSession().get(Taccount.class, accountKey);
				TviewaccountKey  viewaccountKey = new TviewaccountKey(solicitedcheckbook.getPk().getCcuenta(),fhasta,companys);
				Tviewaccount  viewaccount = (Tviewaccount) Helper.getSession().get(Tviewaccount.class, viewaccountKey);
				String rutatransito = this.getRutatransito(companys, account.getCoficina(), account.getCsucursal());  
				String nombreOficina =  this.getNombreOficina(account.getCoficina());
				Tcheckbookprint checkbookprint = generateTcbpOtro(
						numeromensaje, 
						sequence++,
						solicitedcheckbook,
						viewaccount,
						rutatransito,
						nombreOficina,
						account);
				Helper.saveOrUpdate(checkbookprint);
				solicitedcheckbook.setCestatuschequera("IMP");
				solicitedcheckbook.setFenvioimpresion(sendDates);
				solicitedcheckbook.setCusuario(users);
				Helper.saveOrUpdate(solicitedcheckbook);
				Helper.flushTransaction();
			}
		}

	}

    /**
     * Same layout as generateTcbpComercio except that the checkbook model is always MODELO and the
     * talonario is set from fixed text.
     */
    public Tcheckbookprint generateTcbpOtro(
    		String numeromensaje, 
    		long sequence,
    		Taccountcheckbook solicitedCb,
    		Tviewaccount viewaccount,
			String rutatransito,
			String nombreOficina,
			Taccount account) {
    	TcheckbookprintKey  checkbookprintKey = new TcheckbookprintKey(numeromensaje,sequence);
		Tcheckbookprint checkbookprint = new Tcheckbookprint(checkbookprintKey);
        checkbookprint.setCmodelochequera(solicitedCb.getCmodelochequera());
        checkbookprint.setCcuenta(StrFormat.StrFill(solicitedCb.getPk().getCcuenta(),17,' ',RIGHT));
        if (viewaccount != null) {
            checkbookprint.setPrimeralineapersonal(StrFormat.StrFill(viewaccount.getPrimernombreenchequera()    ,30,' ',RIGHT));
            checkbookprint.setSegundalineapersonal(StrFormat.StrFill(viewaccount.getSegundonombreenchequera()    ,30,' ',RIGHT));
        }
        if (rutatransito != null)
        	checkbookprint.setRutatransito(StrFormat.StrFill(rutatransito                     ,8  ,' ',RIGHT));
        checkbookprint.setRutatransito(RUTA1);
        if (nombreOficina != null)
        	checkbookprint.setNombreoficina(StrFormat.StrFill(nombreOficina                   ,24   ,' ',RIGHT));
        checkbookprint.setNumeroinicial(   StrFormat.StrFill(solicitedCb.getPrimercheque()      ,6  ,'0',LEFT));
        Integer cantidad = solicitedCb.getUltimocheque() - solicitedCb.getPrimercheque() + 1;
        checkbookprint.setCantidad(StrFormat.StrFill(cantidad      ,5  ,'0',LEFT));
        checkbookprint.setNumerofinal(     StrFormat.StrFill(solicitedCb.getUltimocheque()        ,5  ,'0',LEFT));
        checkbookprint.setCoficina(        StrFormat.StrFill(solicitedCb.getCoficina_retiro()     ,3  ,'0',LEFT));
        checkbookprint.setCoficina(OFICINA);
        checkbookprint.setCruzado(                     "0");
        checkbookprint.setCmodelochequera(MODELO);
        checkbookprint.setTalonario(solicitedCb.getTalon());
        checkbookprint.setTalonario("N");
        checkbookprint.setCmoneda(account.getCmoneda());
        checkbookprint.setNumerochequeras(Integer.valueOf( StrFormat.StrFill(1    ,5, '0', LEFT)));
        checkbookprint.setRutatransitobanco(RUTA2);
        checkbookprint.setRutatransitoextendida("X0001" + RUTA2);
        checkbookprint.setCodigocuentaextendida("X" + StrFormat.StrFill(solicitedCb.getPk().getCcuenta(),13,'0',LEFT));
        checkbookprint.setConstantefnalizacion("X");
        return checkbookprint;

    }
    /**
     * A special run selects only type DIF requests and a normal run every type except DIF; both
     * keep status SOL with the expiry fhasta, ordered by account then checkbook, which fixes the
     * sequence order.
     */
    public List<Taccountcheckbook> getSolicitedCheckBook(Integer cpersona_compania, boolean special) throws Exception {
		UtilHB utilHB = new UtilHB();
		if (special)
			utilHB.setSentence(HQL_SOLIC_CBS);
		else
			utilHB.setSentence(HQL_SOLIC_CB);
		utilHB.setInteger("cpersona_compania", cpersona_compania); 
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return utilHB.getList(false);
	}
	
	/**
	 * Native SQL returning the route column for one office, branch and company.
	 */
	public static String  sqlRutaTransito = " SELECT TZONA.RUTATRANSITO FROM  " +
											  "TOFICINASSUCURSAL TZONA   " + 
											  "WHERE  TZONA.COFICINA = :coficina " + 
											  "AND TZONA.CSUCURSAL = :csucursal " +
											  "AND TZONA.CPERSONA_COMPANIA = :cpersona_compania ";
	
	/**
	 * Native SQL returning an office name; the fhasta filter limits it to the record carrying the
	 * expiry date.
	 */
	public static String sqlNombreOficina = "SELECT NOMBRE FROM  TOFICINAS WHERE FHASTA= :fhasta AND COFICINA = :coficina ";
	
	private static final String HQL_SOLIC_CB = " FROM com.torravio.hb.persistence.acco.view.Taccountcheckbook t " + 
			"WHERE t.pk.cpersona_compania = :cpersona_compania " +
			"  AND t.cestatuschequera in('SOL') " + 
			"  AND t.pk.fhasta = :fhasta " + 
			"  AND t.ctipochequera <> 'DIF' " + 
			"ORDER by t.pk.ccuenta, t.pk.schequera "; 
	
	private static final String HQL_SOLIC_CBS = " FROM com.torravio.hb.persistence.acco.view.Taccountcheckbook t " + 
			"WHERE t.pk.cpersona_compania = :cpersona_compania " +
			"  AND t.cestatuschequera in('SOL') " + 
			"  AND t.pk.fhasta = :fhasta " + 
			"  AND t.ctipochequera = 'DIF' " + 
			"ORDER by t.pk.ccuenta, t.pk.schequera ";


	/**
	 * Reads every returned row and keeps the last one, so several matches give the final row's
	 * value and no match gives null, which the row builders check before using it.
	 */
	private String getRutatransito(Integer companys, Integer coficina, Integer csucursal)
			throws HibernateException,
			Exception {
		SQLQuery sql = Helper.createSQLQuery(sqlRutaTransito);
		sql.setInteger("cpersona_compania", companys);
		sql.setInteger("coficina",coficina );
		sql.setInteger("csucursal",csucursal );
		ScrollableResults scrRes = sql.scroll();
		String ruta = null;
		while (scrRes.next()) {
			// String.valueOf on a null column returns the text "null", not a null reference.
			ruta  = String.valueOf(scrRes.get(0));
		}
		scrRes.close();
		return ruta;
	}
	private String getNombreOficina(Integer coficina)
			throws HibernateException,
			Exception {
		SQLQuery sql = Helper.createSQLQuery(sqlNombreOficina);
		sql.setInteger("coficina", coficina);
		// The expiry date constant is bound through setTimestamp to match the fhasta column.
		sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE );
		ScrollableResults scrRes = sql.scroll();
		String oficina = null;
		while (scrRes.next()) {
			oficina  = String.valueOf(scrRes.get(0));
		}
		scrRes.close();
		return oficina;
	}
	@Override
	public Detail postReport(Detail detail) throws Exception {
		
		return detail;
	}

}
