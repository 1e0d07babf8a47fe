/*
 * Processes one record of a clearinghouse check lot for transaction 7112 of subsystem 04 under
 * session LOTE-UCI, choosing a handler from the record's sequence, type and code. A sequence of 1
 * confirms every local check of the latest lot date. Type 6 with code 2600 rejects a check and
 * posts the rejection for its value. Type 6 with code 2604 posts a commission and a matching
 * exchange-account debit, writes a lot row and confirms the check, while type 7 stores a rejection
 * motive. The handlers pass route, drawn account, check number, amounts, account and currency
 * through instance fields, so each step reads what the one before it wrote, and these values carry
 * over between records handled by the same instance.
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
 * Código de la transaccion "7112"
 * for LOTE UCI
 */
public class LoadCRechOB extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Returns the latest clearinghouse lot date over all local check rows; confirmChecks confirms
	 * only the rows of that date.
	 */
	public static final String SELECT_MAX_FECHA = "SELECT  MAX(FECHALOTE_CAMARA)  FROM TCUENTACHEQUESLOCALES";
	public static final String SELECT_CUENTACANJE = " SELECT CCUENTA ,CMONEDA FROM TCUENTA WHERE NOMBRECUENTA   LIKE 'CANJE%' AND CMONEDA= :codmon";
	/**
	 * Loads every local check row whose clearinghouse lot date equals :fechamax, which
	 * confirmChecks binds to fechamaxima.
	 */
	public static final String SELECT_UPDATEFECHA = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o  where o.fechalote_camara =:fechamax ";
	/**
	 * Set by confirmChecks from SELECT_MAX_FECHA before SELECT_UPDATEFECHA runs, so it holds the
	 * latest lot date this instance has read.
	 */
	public Date fechamaxima; //parametro para el select Update Confirmar Cheque  
	/**
	 * Finds a check by LIKE patterns on the drawn account and on the check number read as text,
	 * plus an exact route; updateReject and enterCommissionsOB build these patterns the same way
	 * from CCUENTA and NUMEROCHEQUE.
	 */
	public static final String SELECT_UPDATE 
	= " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o "
	+ " where o.pk.cuentagirada like :cuentagirada and "
	+ "   varchar(o.pk.numerocheque) like :numerocheque "
	+ "and  o.pk.rutatransito=:rutatransito  ";
	/**
	 * Binding :v_timestamp to the default expiry timestamp selects the current version of the
	 * account, whose currency updateReject posts in.
	 */
	private static final String HQLMONEDACUENTA = " select o"
            + " from com.torravio.hb.persistence.acco.Taccount o " +
              " where o.pk.ccuenta = :CUENTA " +
              "and o.pk.fhasta = :v_timestamp ";
			
    /**
     * Matches only the terminal row with the open-ended fhasta, so the IP address comes from the
     * terminal's current version.
     */
    private static final String HQL_IPADDRESS = "from com.torravio.hb.persistence.gene.Terminal  o" +
            " where o.pk.cterminal =:terminal and o.pk.fhasta = '2999-12-31 00:00:00'";
    private static final String TIMESTAMP = "v_timestamp";
    /**
     * Locates a lot's check row by lot date and lot sequence, both derived in enterMotivoRech.
     */
    public static final String SELECT_MOT = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount   where fechalote_camara=:fecha_lote and   secuencialote_camara=:secuencia ";
	/**
	 * Joins each local check to its current account version to return the account and its
	 * currency, using the same patterns as SELECT_UPDATE.
	 */
	private static final String SELECT_CUENTA = "SELECT A.CCUENTA, B.CMONEDA from "
	+ "FIT.TCUENTACHEQUESLOCALES A, FIT.TCUENTA B "
    + " WHERE A.CCUENTA = B.CCUENTA "
	+ " AND A.CUENTAGIRADA like :cuentagirada "
	+ "  AND  varchar(A.NUMEROCHEQUE) like :numerocheque"
	+ " AND B.FHASTA = '2999-12-31 00:00:00'"
	+ " AND \tA.RUTATRANSITO=:rutatransito ";		
	public static final String SELECT_TMOVIMIENTOS 
	= " from com.torravio.hb.persistence.fin.Tmovement o "
	+ " where o.pk.numeromensaje=:nummen  "
	+ "and o.pk.stransaccion =1  ";
	public static String sqlRutaTransito 
	= " SELECT VARCHAR(TZONA.DIASRETENCION) FROM "
	+ " TZONASRUTATRANSITO TZONA , "
	+ " TRUTATRANSITO  TRUT "
	+ "  WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO  "
	+ " AND TZONA.FHASTA=TRUT.FHASTA "
	+ " AND TRUT.FHASTA = '2999-12-31 00:00:00.00' "
	+ " AND TRUT.RUTATRANSITO = :rutatransito ";
	public static String sqlRutaTransito2 
	= " SELECT VARCHAR(TZONA.DIASRETENCION) FROM "
	+ " TZONASRUTATRANSITO TZONA "
	+ "  WHERE  TZONA.FHASTA = '2999-12-31 00:00:00.00' "
	+ " AND TZONA.ZONARUTATRANSITO = :zona ";
	public static String sqlRutaTransito3 
	= " SELECT VARCHAR(TZONA.ZONARUTATRANSITO) FROM "
	+ " TZONASRUTATRANSITO TZONA "
	+ "  WHERE  TZONA.FHASTA = '2999-12-31 00:00:00.00' "
	+ " AND TZONA.ZONARUTATRANSITO = :rutatransito ";
	/**
	 * Gives the branch code of a route as text; getSucursal runs it for the check's route and for
	 * the bank's own '023-' route.
	 */
	public static String sqlSucursal 
	= " SELECT VARCHAR(TRUT.CCODIGOPLAZA) FROM "
	+ " FIT.TRUTATRANSITO  TRUT "
	+ "  WHERE  TRUT.FHASTA = '2999-12-31 00:00:00.0' "
	+ " AND TRUT.RUTATRANSITO =:rutatransito ";
	/**
	 * Gives the retention type of the route's zone; the value REM makes getTipo classify the check
	 * as EXTERIOR.
	 */
	public static String sqlZonaRuta 
	= " SELECT TZONA.CTIPORETENCION FROM  "
	+ " TZONASRUTATRANSITO TZONA ,  "
	+ " TRUTATRANSITO  TRUT  "
	+ "  WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO   "
	+ "  AND TZONA.FHASTA=TRUT.FHASTA  "
	+ " AND TRUT.FHASTA = '2999-12-31 00:00:00.00'  "
	+ " AND TRUT.RUTATRANSITO =:rutatransito  ";
	/**
	 * Scratch text for amount parsing in enterCommissionsOB; it ends up holding the decimal form
	 * of the second amount.
	 */
	public String valorCheque = null; //parametro
	public BigDecimal importeCheque = BigDecimal.ZERO; //parametro
	/**
	 * Commission parsed from VALORCHEQUE; it is the amount of both postings and of the lot row
	 * written in enterCommissionsOB.
	 */
	private BigDecimal comisiones = BigDecimal.ZERO; //parametro
	private String ipaddress = null;
	private String cuentagirada = null;
	/**
	 * Lot sequence taken from the first seven characters of CCUENTA in enterMotivoRech.
	 */
	public Long secNroLote = null;
	private String auxrutaTransito=null;
	private String rutaTransito=null;
	private String cuentaCanje=null;
	private Integer nroCheque=null;	
	public static final String CCUENTA="CCUENTA";
	public static final String RUTA_TRANSITO="rutatransito";
	public String tiporegistro=null;
	private String codtransaccion=null;
	public String tiporetencion=null;
	/**
	 * Returned by getTipo for a route in another city, and compared with that result in
	 * updateReject to choose retention type 1.
	 */
	private String otrasplaza="OTRAS PLAZAS";
	/**
	 * 1 for OTRAS PLAZAS, 2 for LOCAL, null for EXTERIOR; only 2 selects the RECHAZO_OBCANJE
	 * event.
	 */
	private Integer ctiporetencion;
	/**
	 * Filled by chooseCuenta; if no row matches, it keeps its earlier value, which is an empty
	 * string on a new instance.
	 */
	private String cuentaAsoc="";
	private String moneda="";
	public List<Tlocalcheckaccount> tllist; //parametro
	
	
	/**
	 * A detail outside session LOTE-UCI, subsystem 04 and transaction 7112 is returned unchanged
	 * with no work done.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		if(pDetail.getSessionid().compareTo("LOTE-UCI")==0){	
			if(pDetail.getSubsystem().compareTo("04")==0){
				if (pDetail.getTransaction().compareTo("7112") == 0) {
				 pDetail =	evaluateOption(pDetail);			
			}
			}
		
		}
		return pDetail;
	}
	
	private Detail evaluateOption(Detail pDetail) throws Exception{
		try{
		// Sequence 1 is the confirmation run; it returns before the record type and code are read.
		if(pDetail.findFieldByName("$SECUENCIA").getValue().toString().compareTo("1")==0) {
			pDetail = confirmChecks(pDetail);			
			return pDetail;
		}
		tiporegistro=pDetail.findFieldByName("TIPOREGISTRO").getValue().toString();
		codtransaccion=pDetail.findFieldByName("CODTRANSACCION").getValue().toString();	
	// CONTADORREGISTRO is kept only until a handler overwrites auxrutaTransito with CCUENTA.
	auxrutaTransito=	pDetail.findFieldByName("CONTADORREGISTRO").getValue().toString();
		// codtransaccion must be set before these tests because enterMotivoRech derives the motive
		// from it. The conditions exclude each other, so at most one handler runs per record.
		if(tiporegistro.compareTo("6")==0&& codtransaccion.compareTo("2600")==0) {
			
			pDetail= updateReject(pDetail); 
		}
		if(tiporegistro.compareTo("6")==0 && codtransaccion.compareTo("2604")==0) {
		   enterCommissionsOB(pDetail);
		}
		if(tiporegistro.compareTo("7")==0){
			enterMotivoRech(pDetail);
		}
	
	
	
	}catch(Exception e){
			throw e;
		}
return pDetail;
	}// evaluteoption
	
    /**
     * Installs fresh, empty transaction and balance data in the static holders of
     * TransactionHelper and TransactionBalance.
     */
    private void fillThreadLocal() throws Exception {
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();

        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
    }
	
	/**
	 * Finds the check row, classifies its route against the bank's branch, posts the rejection
	 * event for the check value, and marks the row rejected and unconfirmed.
	 */
	public Detail updateReject(Detail pDetail) throws Exception{
	UtilHB utilHB = new UtilHB();
	utilHB.setSentence(SELECT_UPDATE);
	cuentagirada=pDetail.findFieldByName(CCUENTA).getValue().toString();
	// Characters 6 to 15 of CCUENTA are the drawn account, wrapped in % for LIKE; for example,
	// CCUENTA '1234560012345678' gives route '123-456' and pattern '%0012345678%'. A value shorter
	// than 16 characters throws StringIndexOutOfBoundsException.
	cuentagirada=cuentagirada.substring(6,16);
	cuentagirada="%"+cuentagirada+"%";
	auxrutaTransito=pDetail.findFieldByName(CCUENTA).getValue().toString();//concatenar rutatransito
	rutaTransito=auxrutaTransito.substring(0,3)+"-"+auxrutaTransito.substring(3,6);	
	nroCheque=Integer.parseInt((pDetail.findFieldByName("NUMEROCHEQUE").getValue().toString()));
	String aux=nroCheque.toString();
	// Parsing drops leading zeros, then the last digit is cut and % appended so that any final
	// digit matches: '000012345' becomes 12345 and then '1234%'. A one-digit number leaves just
	// '%'.
	aux=aux.substring(0,aux.length()-1);
	aux=aux+'%';	
	String aux1=pDetail.getOriginBranch().toString();
	// The bank's own branch comes from route '023-' plus the origin branch, and getTipo compares
	// it with the branch of the check's route.
	String SucursalBanco=getSucursal("023"+"-"+aux1);
	String sucursal=getSucursal(rutaTransito);
	tiporetencion=getTipoRetencion(rutaTransito);
	// The route must have a branch row: otherwise getSucursal returns null and the compareTo
	// inside getTipo throws NullPointerException.
	String tipo=getTipo(sucursal,SucursalBanco,tiporetencion);
	// Reset because the field still holds the previous record's value; EXTERIOR leaves it null.
	this.ctiporetencion=null;
		if(tipo.compareTo(this.otrasplaza)==0)
				this.ctiporetencion=1;
		else if(tipo.compareTo("LOCAL")==0)
			this.ctiporetencion=2;
	utilHB.setString("cuentagirada", cuentagirada);
	utilHB.setString("rutatransito",rutaTransito);
	utilHB.setString("numerocheque",aux);
	// The check row must exist, since its account and value drive the posting below.
	Tlocalcheckaccount tl = (Tlocalcheckaccount)utilHB.getObject();
	UtilHB util = new UtilHB();
	util.setSentence(HQLMONEDACUENTA);
	util.setString("CUENTA", tl.getCcuenta());
	util.setTimestamp(TIMESTAMP, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    this.ipaddress = getIpaddress(pDetail);
    Taccount taccount = (Taccount) util.getObject();
    String nameevent;
    // Only LOCAL routes (2) use RECHAZO_OBCANJE; OTRAS PLAZAS and EXTERIOR both use
    // RECHAZO_OBCANJE_OP.
    if(ctiporetencion!=null && ctiporetencion==2)
    	nameevent="RECHAZO_OBCANJE";
    else
    	nameevent="RECHAZO_OBCANJE_OP";
    // Fresh data objects are installed before the request is built, and these same objects go to
    // FinancialTransaction below.
    TransactionData transactionData = new TransactionData();
    BalanceData balanceData = new BalanceData();
    TransactionHelper.setTransactionData(transactionData);
	TransactionBalance.setBalanceData(balanceData);
	FinancialRequest financialRequest = pDetail.toFinancialRequest();
    // fillThreadLocal runs only if the holder still reports null after the set above.
    if (TransactionHelper.getTransactionData() == null) {
        fillThreadLocal();
        }
	
	// Items carried over from the detail are cleared so that the request posts only the single
	// check item.
	financialRequest.cleanItems();
    Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent("04",nameevent, pDetail.getCompany());						
    financialRequest.setSubsystem(event.getCsubsistema_transaccion());
    financialRequest.setTransaction(event.getCtransaccion());
    financialRequest.setIpaddress(this.ipaddress);
    financialRequest.setVersion(event.getVersiontransaccion());
    // One item on the check's account in the account's currency, with the check value as its
    // amount.
    ItemRequest item = new ItemRequest(new Integer(1), pDetail.getCompany(), tl.getCcuenta(),//numercuenta
                Constant.BD_SUBACCOUNT, Constant.BD_ZERO, taccount.getCmoneda());
	financialRequest.setMode("I");
	item.setAmount(tl.getValorcheque());//valor cheque monto
	financialRequest.addItem(item);
	FinancialTransaction ft = new FinancialTransaction(financialRequest, transactionData, balanceData);
    // The response is only logged, and its outcome does not change the row update that follows.
    FinancialResponse fr = ft.getFinancialResponse();

    TorravioLogger.getLogger().debug("Respuesta del proceso financiero: " + fr.getUserMessage());
    
	// Marks the row rejected (RCH) and returned on the accounting date, and clears the
	// confirmation date and flag.
	tl.setEstadoproceso("RCH");
    tl.setDevuelto("1");
    tl.setFdevolucion(pDetail.getAccountingDate());
    tl.setFconfirmacion(null);
    tl.setConfirmado("0");
    saveTlocalcheque(tl,1);
	return pDetail;
	}//updaterech
	
/**
 * Looks up the current version of the detail's terminal; both posting flows stamp their requests
 * with its IP address. A missing terminal row or address throws NullPointerException.
 */
public String getIpaddress(Detail pDetail) throws Exception {
        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQL_IPADDRESS);
        utilHB.setString("terminal", pDetail.getTerminal());

        Terminal trm = (Terminal)utilHB.getObject();

        return trm.getIpaddress().toString();
    }//getipaddres

	/**
	 * Reads codtransaccion, so evaluateOption must set it before this method runs.
	 */
	public Detail enterMotivoRech(Detail pDetail) throws Exception{
	rutaTransito=pDetail.findFieldByName("RUTATRANSITO").getValue().toString();
	// The motive is the fourth character of CODTRANSACCION followed by the first of RUTATRANSITO;
	// for example, '0013' and '5...' give '35', which is stored as the integer 35.
	String motivrech=codtransaccion.substring(3,4)+rutaTransito.substring(0,1);
	cuentagirada=pDetail.findFieldByName(CCUENTA).getValue().toString();
	// The first seven characters of CCUENTA are the lot sequence; for example, '0000042...' gives
	// 42.
	String secuencia=cuentagirada.substring(0,7) ;
	secNroLote = (Long) BeanManager.convertObject(secuencia,Long.class);
	Dates openingdate = new Dates((Date) BeanManager.convertObject(pDetail.getAccountingDate(), Date.class));
	// The lot is looked up on the accounting date moved back one day with addDaysBased(-1, null).
	openingdate.addDaysBased(-1, null);
	UtilHB utilHB = new UtilHB();
	utilHB.setSentence(SELECT_MOT);
	utilHB.setLong("secuencia",(Long)BeanManager.convertObject(secNroLote,Long.class));
	utilHB.setDate("fecha_lote", openingdate.getDate());
	Tlocalcheckaccount tl = (Tlocalcheckaccount)utilHB.getObject();
	// Only a row that is found gets the motive; if none is found, the record aborts with
	// TorravioException.
	if(tl!=null){
		tl.setCmotivoestatuscheque((Integer)BeanManager.convertObject(motivrech,Integer.class));
		saveTlocalcheque(tl,1);
	}else
		throw new TorravioException("", "NO HAY REGISTROS PARA CONSULTA",new Object[0]);
	return pDetail;
	}//MOTIVORECH
	
	/**
	 * Parses the amounts, finds the check's account and currency, posts COMISSION_OB on that
	 * account and CHARGE_NOSTRO on the exchange account for the same commission, writes the lot
	 * row, and confirms the check with the second message id.
	 */
	public Detail enterCommissionsOB(Detail pDetail) throws Exception 
	{
	try{	
		cuentagirada=pDetail.findFieldByName(CCUENTA).getValue().toString();
		cuentagirada=cuentagirada.substring(6,16);
		cuentagirada="%"+cuentagirada+"%";
		auxrutaTransito=pDetail.findFieldByName(CCUENTA).getValue().toString();//concatenar rutatransito
		rutaTransito=auxrutaTransito.substring(0,3)+"-"+auxrutaTransito.substring(3,6);	
		nroCheque=Integer.parseInt((pDetail.findFieldByName("NUMEROCHEQUE").getValue().toString()));
		nroCheque=Integer.parseInt((pDetail.findFieldByName("NUMEROCHEQUE").getValue().toString()));
		// The pattern drops the last digit as in updateReject, while nroCheque keeps all its
		// digits and becomes part of the lot key.
		String auxnrochque=nroCheque.toString();
		auxnrochque=auxnrochque.substring(0,auxnrochque.length()-1);
		auxnrochque=auxnrochque+'%';
        valorCheque=pDetail.findFieldByName("VALORCHEQUE").getValue().toString();//parte real.entera
		// Skips the first character, takes 12 integer digits and the rest as decimals:
		// '000000000150025' becomes '000000000150.25', that is 150.25.
		valorCheque=valorCheque.substring(1,13)+"."+valorCheque.substring(13);
		comisiones=(BigDecimal)BeanManager.convertObject(valorCheque,BigDecimal.class);//fmt valor cheque a big decimal
		valorCheque=pDetail.findFieldByName("LIBRE").getValue().toString()+pDetail.findFieldByName("INDICEDEPOSITO").getValue().toString()
		+pDetail.findFieldByName("TIPODOCUMENTO").getValue().toString()+pDetail.findFieldByName("IDENTIFICACION").getValue().toString();
		// The four concatenated fields form a second amount: the first character is skipped, 13
		// digits are the integer part and the rest are decimals.
		valorCheque=valorCheque.substring(1,14)+"."+valorCheque.substring(14);
		importeCheque=(BigDecimal)BeanManager.convertObject(valorCheque,BigDecimal.class);
	
		// Sets cuentaAsoc and moneda, which both the commission item and the exchange debit need.
		chooseCuenta(auxnrochque);
		this.ipaddress=getIpaddress(pDetail);
		TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
        FinancialRequest financialRequest = pDetail.toFinancialRequest();
        // The second request is built from the detail now, before the first posting, and
        // debitCNostroCanje fills it later.
        FinancialRequest financialRequest2 = pDetail.toFinancialRequest();
        if (TransactionHelper.getTransactionData() == null) 
             fillThreadLocal();
        financialRequest.cleanItems();
        // The commission event belongs to subsystem 15, unlike the other events here.
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent("15", "COMISSION_OB", pDetail.getCompany());
        financialRequest.setIpaddress(this.ipaddress);
        financialRequest.setSubsystem(event.getCsubsistema_transaccion());
        financialRequest.setTransaction(event.getCtransaccion());
        financialRequest.setVersion(event.getVersiontransaccion());
        ItemRequest item = new ItemRequest(new Integer(1), pDetail.getCompany(), cuentaAsoc,
                Constant.BD_SUBACCOUNT, Constant.BD_ZERO, moneda);
        item.setAmount(comisiones);
        financialRequest.addItem(item);
        // Unlike updateReject, the data are read back through the holder getters, so any
        // replacement made by fillThreadLocal is the one used.
        FinancialTransaction ft = new FinancialTransaction(financialRequest, 
        										TransactionHelper.getTransactionData(), 
        										TransactionBalance.getBalanceData());
        FinancialResponse fr = ft.getFinancialResponse();
        TorravioLogger.getLogger().debug("Respuesta del proceso financiero: " + fr.getUserMessage());
        //---------------------
        Integer secuencia = financialRequest.getSequencemovement();
		financialRequest2=debitCNostroCanje(pDetail,financialRequest2,moneda);
		// The exchange debit takes the movement sequence right after the commission's, so the two
		// movements are numbered in order.
		financialRequest2.setSequencemovement(secuencia+1);// fin comisiones
        // The second posting gets new data objects, which are not installed in the holders.
        transactionData = new TransactionData();
        balanceData = new BalanceData();
        ft = new FinancialTransaction(financialRequest2, transactionData, balanceData);
        fr = ft.getFinancialResponse();
        TorravioLogger.getLogger().debug("Respuesta del proceso financiero: " + fr.getUserMessage());
        // Flushing writes the session's pending changes before the lot row is inserted and the
        // check row is read again.
        Helper.getSession().flush();
        pDetail = enterregComissions(cuentaAsoc,pDetail);
        UtilHB utilHB = new UtilHB();
    	utilHB.setSentence(SELECT_UPDATE);
    	utilHB.setString("cuentagirada",cuentagirada);
    	utilHB.setString("rutatransito",rutaTransito);
    	utilHB.setString("numerocheque",auxnrochque);
    	Tlocalcheckaccount tl = (Tlocalcheckaccount)utilHB.getObject();
    	// The check row records the message id of the exchange debit and is marked confirmed.
    	tl.setNumeromensaje(financialRequest2.getMessageId());
    	tl.setConfirmado("1");
    	saveTlocalcheque(tl,1);
	}catch(Exception e){
		throw e;
		
	}
return pDetail;
	}
/**
 * Regitra una comision en la tabla tlotechecks
 * @param pDetail
 */
	public Detail enterregComissions(String CuentaAsoc,Detail pDetail) throws Exception {
		// Uses rutaTransito, nroCheque and comisiones left by enterCommissionsOB, so it must run
		// after that method's parsing.
		String numlote=pDetail.findFieldByName("NUMEROLOTE").getValue().toString();
		TlotechecksreceivedKey loteKey = new TlotechecksreceivedKey(ApplicationDates.getDBDate(), (Integer)BeanManager.convertObject(numlote,Integer.class), 
				rutaTransito ,CuentaAsoc,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,nroCheque);
		
		Tlotechecksreceived lote = new Tlotechecksreceived(loteKey, ApplicationDates.getDBTimestamp(),pDetail.getAccountingDate(), pDetail.getCompany(),
				CuentaAsoc, 
				pDetail.getOriginOffice(), pDetail.getOriginBranch(),comisiones);
		// Fixed values set the row to processed (PRO), document type B, and diferido,
		// sujetoaencaje and indicadordeposito to '0'; type 2604 matches the code that routed the
		// record here.
		lote.setVersioncontrol(0);
		lote.setFdesde(ApplicationDates.getDBTimestamp());
		lote.setEstadoproceso("PRO");
		lote.setTipodocumento("B");
		lote.setDiferido("0");
		lote.setSujetoaencaje("0");
		lote.setIndicadordeposito("0");
		lote.setFechalote_camara(pDetail.getAccountingDate());
		lote.setCtipocuentacamara(2604);
		lote.setNumeromensaje(pDetail.getMessageId());
		// save inserts a new row, unlike the saveOrUpdate used for check rows.
		Helper.save(lote);
		return pDetail;
	}//fin enter

	/**
	 * Fills the given request with one CHARGE_NOSTRO item for the commission on the CANJE-named
	 * account of the given currency.
	 */
	private FinancialRequest debitCNostroCanje(Detail pDetail, FinancialRequest financialRequest,String Moneda) throws Exception {
		try{		
		SQLQuery sql = Helper.createSQLQuery(SELECT_CUENTACANJE);
		sql.setString("codmon",Moneda);
		ScrollableResults sr = sql.scroll();
		// Only the first matching account is used; with none, cuentaCanje keeps its earlier value
		// (null on a new instance) and the currency stays as passed in.
		if(sr.next()){
		this.cuentaCanje=  (String)BeanManager.convertObject(sr.get(0),String.class);
		Moneda=(String)BeanManager.convertObject(sr.get(1),String.class);
		}	
		sr.close();
		Tsubsystemtransactionevent event2 = FinancialHelper.getInstance().getTsubsystemtransactionevent("04","CHARGE_NOSTRO", pDetail.getCompany());		
		financialRequest.setSubsystem(event2.getCsubsistema_transaccion());
		financialRequest.setTransaction(event2.getCtransaccion());
		financialRequest.setVersion(event2.getVersiontransaccion());		
		financialRequest.setIpaddress(this.ipaddress);
	    financialRequest.setMode("I");
	    ItemRequest item2 = new ItemRequest(new Integer(1), pDetail.getCompany(),cuentaCanje ,
                Constant.BD_SUBACCOUNT,

                Constant.BD_ZERO, Moneda);

				// Concept 281 is set on this item only.
				item2.setConcept("281");
				item2.setAmount(comisiones);
				financialRequest.addItem(item2);
		}catch(Exception e){
			throw e;
			
		}
		return financialRequest;
	}//debitCNostroCanje	
	
	 /**
	  * Confirms every check row of the latest clearinghouse lot date and then flushes; none of the
	  * record's fields are read.
	  */
	 public Detail confirmChecks(Detail pDetail) throws Exception {  // select del mayor MAX(fechalote_camara) 
	 SQLQuery sql = Helper.createSQLQuery(SELECT_MAX_FECHA);
	 ScrollableResults sr = sql.scroll();
	 if(sr.next()){
	  this.fechamaxima= (Date)BeanManager.convertObject(sr.get(0),Date.class);
	 }
	 sr.close();
	 UtilHB utilHB = new UtilHB();
		utilHB.setSentence(SELECT_UPDATEFECHA);
		utilHB.setDate("fechamax",this.fechamaxima);
		this.tllist = utilHB.getResults();
		// A null result aborts, while an empty list confirms nothing but still flushes.
		if (this.tllist == null) {
			throw new TorravioException("", "NO HAY REGISTROS PARA CONSULTA",new Object[0]);
		}
		for (int i = 0; i < this.tllist.size(); i++){
			Tlocalcheckaccount tl = tllist.get(i);
			tl.setConfirmado("1");
			saveTlocalcheque(tl,1);
		}
		Helper.flushTransaction();
		return pDetail;
	 }//confirmChecks
	 
	 /**
	  * Returns the value from the last row read, or null when there are no rows; a NULL column
	  * becomes the text "null" through String.valueOf.
	  */
	 private String getTipoRetencion(String rutatransito) throws HibernateException, Exception {
		    SQLQuery sql=null;
		    sql= Helper.createSQLQuery(sqlZonaRuta);
	        String zonaruta=null;
	    			 sql.setString("rutatransito", rutatransito);
	    			    ScrollableResults sr = sql.scroll();  
	    				    while(sr.next())
	    			    {
	    				    	zonaruta = String.valueOf(sr.get(0));  

	    			    }//while
	    				    sr.close();
	 return zonaruta;   
	 }//getretencion
	 
	 /**
	  * Returns the branch code from the last row read, or null when the route has no current row.
	  */
	 private String getSucursal(String rutatransito) throws HibernateException, Exception {
		    SQLQuery sql = Helper.createSQLQuery(sqlSucursal);
		    String sucursal=null;
	    			 sql.setString("rutatransito", rutatransito);
	    			    ScrollableResults sr = sql.scroll();  
	    				    while(sr.next())
	    			    {
	    				    	sucursal = String.valueOf(sr.get(0));  

	    			    }//while
	    				    sr.close();
	 return sucursal;   
	 }//getSucursal
	 
	 
	 
	 
	 /**
	  * REM retention gives EXTERIOR whatever the branches are; otherwise equal branches give LOCAL
	  * and different ones give OTRAS PLAZAS.
	  */
	 public String getTipo(String sucursal, String SucursalBanco,String tiporetencion) throws Exception {
			String tipo;
			if ("REM".equals(tiporetencion)) {
				tipo="EXTERIOR";
			}else{
			if (sucursal.compareTo(SucursalBanco)==0) { 
			 tipo = "LOCAL";
			} else {
				tipo =otrasplaza;
			}
			}
			return tipo;
		}//gettipo
	 /**
	  * Option 1 updates or inserts, 2 only inserts, and any other value writes nothing; option is
	  * unboxed, so null throws.
	  */
	 public void saveTlocalcheque(Tlocalcheckaccount tl,Integer option) throws Exception{

		 if(option==1)
		 Helper.saveOrUpdate(tl);
		 if(option==2)
		 Helper.save(tl);
	 }//_save
	 /**
	  * Matches with the same patterns as SELECT_UPDATE; when several rows match, the last one read
	  * sets the account and currency.
	  */
	 public void chooseCuenta(String  auxnrochque) throws Exception {
			
			SQLQuery sql = Helper.getSession().createSQLQuery(SELECT_CUENTA);
			sql.setString("cuentagirada", cuentagirada);
			sql.setString(RUTA_TRANSITO, rutaTransito);
			sql.setString("numerocheque", auxnrochque);
			ScrollableResults sr = sql.scroll();  
				    while(sr.next())
			    {
				    	cuentaAsoc = sr.get(0).toString();
				    	moneda = sr.get(1).toString();
			    }//while
				    sr.close();
	 	}//chooseCuenta

	/**
	 * Does no reversal work and returns the detail as given.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}//fin our code
