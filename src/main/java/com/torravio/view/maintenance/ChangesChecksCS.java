/*
 * Records, edits, rejects and recovers exchange checks held in Tlocalcheckaccount rows, posting
 * the matching financial movements for each change. executeNormal first classifies the check's
 * transit route against the bank's own branch as EXTERIOR, LOCAL or OTRAS PLAZAS, storing the
 * retention item code and retention type in instance fields, then evaluateOption sends
 * TIPOOPERACION "0", "1"/"10", "3" or "4" to updateCheck, addCheck, rechazarCheckOB or getCheckOB.
 * Those methods share state through fields: numeromensaje must be loaded before getSqlNumMensaje
 * or getSqlNumMensajeRev read the original movement, and fgrecupero switches addCheck between
 * posting and save-only. Financial postings are made by building a FinancialRequest from a
 * subsystem event and one ItemRequest, then constructing FinancialTransaction with transaction and
 * balance data holders.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.common.DetailSenderFinantial;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.hb.persistence.acco.view.TlocalcheckaccountKey;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.gene.Ttrafficroute;
import com.torravio.hb.persistence.gene.Ttrafficroutezone;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Instances carry per-request state in fields, so executeNormal must run before evaluateOption; a
 * fresh instance used without it leaves rubroretencion at 0 and ctiporetencion null.
 */
public class ChangesChecksCS extends MaintenanceCommand
{

	public static final String PTLOCALCHECKACC=" from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o ";
	public static final String PKNUMCHEQ =" o.pk.numerocheque=:numerocheque and  ";
    /**
     * Retention days, cast to VARCHAR, for the zone joined to a transit route, matching rows by
     * expiry date on both tables.
     */
    public static String sqlRutaTransito =
        " SELECT VARCHAR(TZONA.DIASRETENCION) "+
        "FROM  TZONASRUTATRANSITO TZONA , "+
        " TRUTATRANSITO  TRUT  "+
        " WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO "+
        "  AND TZONA.FHASTA=TRUT.FHASTA  AND TRUT.FHASTA =:expireDate "+
        " AND TRUT.RUTATRANSITO = :rutatransito ";
    
    /**
     * Retention days for a zone given directly by code, at the given expiry date.
     */
    public static String sqlRutaTransito2 =
    	        " SELECT VARCHAR(TZONA.DIASRETENCION) "+
    	        "FROM  TZONASRUTATRANSITO TZONA  "+
    	        " WHERE  TZONA.FHASTA =:expireDate "+
    	        " AND TZONA.ZONARUTATRANSITO = :zona ";   
    
    /**
     * Returns the zone code itself when a zone with code :rutatransito exists at the expiry date.
     */
    public static String sqlRutaTransito3 =
	        " SELECT VARCHAR(TZONA.ZONARUTATRANSITO) "+
	        "FROM  TZONASRUTATRANSITO TZONA  "+
	        " WHERE  TZONA.FHASTA =:expireDate "+
	        " AND TZONA.ZONARUTATRANSITO = :rutatransito ";

    
    /**
     * Branch code (CCODIGOPLAZA as text) of a transit route at the expiry date; getSucursal uses
     * it both for the check's route and for the bank's own branch.
     */
    public static String sqlSucursal =
        " SELECT to_char(TRUT.CCODIGOPLAZA) FROM  TRUTATRANSITO  TRUT "+
        "  WHERE  TRUT.FHASTA =:expireDate  AND TRUT.RUTATRANSITO =:rutatransito ";
    
    /**
     * Retention type CTIPORETENCION of the zone joined to the route; getTipo compares this value
     * against "REM".
     */
    public static String sqlZonaRuta =
        " SELECT TZONA.CTIPORETENCION "+
        "FROM   TZONASRUTATRANSITO TZONA , "+
        "  TRUTATRANSITO  TRUT  "+
        "  WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO "+    
        "    AND TZONA.FHASTA=TRUT.FHASTA  "+
        " AND TRUT.FHASTA =:expireDate  "+
        " AND TRUT.RUTATRANSITO =:rutatransito  ";

    /**
     * Loads the check row that updateCheck and getCheckOB edit: same drawn account, check number,
     * route, real date and partition, in state PEN, RCH or POS.
     */
    public static final String SELECT_UPDATE = PTLOCALCHECKACC+
        " where o.pk.cuentagirada=:cuentagirada and "+
        "  o.pk.numerocheque=:numerocheque and "+
        "  o.pk.rutatransito=:rutatransito and "+
        " (o.estadoproceso ='PEN' "+
        " or o.estadoproceso ='RCH' "+
        "or  o.estadoproceso ='POS' ) "+
        " and o.pk.freal =:fechareal and  o.pk.particion =:particion ";
        
    
    /**
     * Row that rechazarCheckOB rejects: state PRC and no partition filter, so it relies on the
     * other key fields identifying one row.
     */
    public static final String SELECT_RECHAZARXFUERA = PTLOCALCHECKACC +
        " where o.pk.cuentagirada=:cuentagirada and "+
        "  o.pk.numerocheque=:numerocheque and "+
        "  o.pk.rutatransito=:rutatransito and "+
        " o.estadoproceso ='PRC'  " +
        " and o.pk.freal =:fechareal ";
   

    /**
     * Row that getCheckOB marks as REC after the reversal; only RCH rows match.
     */
    public static final String SELECT_RECUPERADOXFUERA = PTLOCALCHECKACC +
        " where o.pk.cuentagirada=:cuentagirada and "+
        "  o.pk.numerocheque=:numerocheque and "+
        "  o.pk.rutatransito=:rutatransito and "+
        " o.estadoproceso ='RCH'  " +
        " and o.pk.freal =:fechareal ";
    
    /**
     * Movement of the stored message number with stransaccion 1; getSqlNumMensaje and
     * getSqlNumMensajeRev read its category and amount.
     */
    public  static final String SELECT_TMOVIMIENTOS= " from com.torravio.hb.persistence.fin.Tmovement"+
        " o  where o.pk.numeromensaje=:nummen  and o.pk.stransaccion =1  ";

    /**
     * Matches check rows in PEN or DEV state for a given partition and load date fcarga.
     */
    public  static final String SELECT_RETENER= " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o"+
        " where o.pk.cuentagirada=:cuentagirada and "+
        "  o.pk.numerocheque=:numerocheque and "+ 
        " o.pk.rutatransito=:rutatransito and "+
        " o.pk.particion=:particion and "+
        " o.fcarga=:fcarga and "+
        " o.pk.freal =:freal " +
        " and (o.estadoproceso ='PEN' or o.estadoproceso ='DEV')";
    
    /**
     * Current account version, taken at the default expiry timestamp; searchCuenta uses it for the
     * account's currency.
     */
    private static final String HQLMONEDACUENTA = " select o from com.torravio.hb.persistence.acco.Taccount o " +
    		" where o.pk.ccuenta = :CUENTA and o.pk.fhasta = :v_timestamp ";

    public static final String NUMCHEQ = "NUMCHEQ";
    public static final String IMPORTE = "IMPORTE";
    public static final String CUENTA = "CUENTA";
    public static final String SIMBMON = "SIMBMON";
    public static final String AGENCIAOB1 = "AGENCIAOB1";
    public static final String FINANCIERO = "FINANCIERO";
    public static final String CUENTAGIRORIG = "CUENTAGIRORIG";
    /**
     * Named query parameters, spelled as they appear in the HQL and SQL strings above.
     */
    public static final String RUTATRANSITOGB = "rutatransito";
    public static final String CUENTAGIRADAGB = "cuentagirada";
    public static final String NUMEROCHEQUEGB = "numerocheque";
    public static final String FECHAREALGB = "fechareal";
    public static final String TIPODOC = "TIPODOC";
    
    public static final String expireDate = "expireDate";
    /**
     * Set to ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP on every executeNormal call.
     */
    public Timestamp fFORMFREAL = null; 
    /**
     * Message number of the row loaded by updateCheck or getCheckOB; also the lookup key for
     * getSqlNumMensaje and getSqlNumMensajeRev, so it must be set before either runs.
     */
    private String numeromensaje = "";
    private BigDecimal importe;
    private BigDecimal importeajus;
    /**
     * Original movement loaded by getSqlNumMensaje or getSqlNumMensajeRev; modifyAccount takes its
     * amount from getValormonedacuenta.
     */
    private Tmovement tm;
    /**
     * Item codes for the two adjustment postings in modifyImport; set from the movement category,
     * otherwise they keep their earlier values, starting at 0.
     */
    private Integer rubrosajuste = 0;
    private Integer rubrosadd = 0;
    /**
     * Item code for the addCheck and modifyAccount postings: 5 for OTRAS PLAZAS, 1 for LOCAL, and
     * unchanged (initially 0) for EXTERIOR.
     */
    private Integer rubroretencion = 0;
    private String otrasplaza="OTRAS PLAZAS";
    /**
     * 0 makes addCheck post and save; getCheckOB sets 1 so addCheck only saves.
     */
    private Integer fgrecupero = 0;
    /**
     * 1 for OTRAS PLAZAS, 2 for LOCAL, null until classified; rechazarCheckOB picks its event from
     * it.
     */
    private Integer ctiporetencion;
    /**
     * Derives the bank's branch from the origin branch and the check's branch from AGENCIAOB1,
     * classifies the pair with getTipo, sets the retention fields, then dispatches on
     * TIPOOPERACION.
     */
    public Detail executeNormal(Detail pDetail) throws Exception
    {
       
        String option = pDetail.findFieldByName("TIPOOPERACION").getValue().toString();
       
        
        String aux = pDetail.getOriginBranch().toString();
        
        // Two-digit origin branches are zero-padded to three, e.g. "45" becomes "045", so the
        // lookup key is "023-045"; other lengths pass through unchanged.
        if (aux.length()==2)
        	aux = "0" + aux;
        
        
        String SucursalBanco = getSucursal("023-"+aux);
        
        String tiporetencion = null;
        
        String rutatransito =
        	String.valueOf(pDetail.findFieldByName("AGENCIAOB1").getValue());
       
        
        String sucursal = getSucursal(rutatransito);
       
        tiporetencion = getTipoRetencion(rutatransito);
        
        // Example: tiporetencion "X", check branch "10", bank branch "10" gives LOCAL, so
        // ctiporetencion 2 and rubroretencion 1; any type "REM" gives EXTERIOR and leaves both
        // fields as they were.
        String tipo = getTipo(sucursal, SucursalBanco,tiporetencion);
        if (tipo.compareTo(otrasplaza)==0){
           ctiporetencion = 1;
        	rubroretencion = 5;
        } 
        else
        	if(tipo.compareTo("LOCAL")==0) {
        		ctiporetencion =2;
        		rubroretencion = 1;
        	
        	}

        fFORMFREAL = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
        pDetail = evaluateOption(pDetail, option);

        return pDetail;
    }

    /**
     * The option tests are separate ifs, but the values are distinct, so at most one branch runs;
     * an unknown option returns the detail unchanged.
     */
    public Detail evaluateOption(Detail pDetail,String option) throws Exception {
   
    	
    	if (option.compareTo("0")==0){
    	pDetail.removeTable(FINANCIERO);
    	pDetail = updateCheck(pDetail);
    	}
    	
    	if (option.compareTo("1")==0||(option.compareTo("10")==0)){
    	pDetail.removeTable(FINANCIERO);
    	pDetail = addCheck(pDetail);
    	}

    	// Unlike the other options, rejection keeps the FINANCIERO table on the detail, which then
    	// goes to DetailSenderFinantial.
    	if (option.compareTo("3")==0)
    	pDetail = rechazarCheckOB(pDetail);
    	
    	if (option.compareTo("4")==0) {
    	pDetail.removeTable(FINANCIERO);
    	pDetail = getCheckOB(pDetail);
    	}
    	
    	return pDetail;
    }

    /**
     * Builds a new check row from the detail, computes its release date, and either posts an
     * AJUST_DEBIT_CHECK movement for IMPORTE and then saves, or only saves when fgrecupero is 1.
     */
    public Detail addCheck(Detail pDetail) throws Exception {

    	boolean flag = false;
    	Exception e = null;
    	
    	TlocalcheckaccountKey key = new TlocalcheckaccountKey();
        Tlocalcheckaccount tl = new Tlocalcheckaccount();
        tl.setPk(key);
        
        String ruttransito =pDetail.findFieldByName(AGENCIAOB1).getValue().toString();
         ruttransito = ruttransito.trim();
        tl.getPk().setRutatransito(ruttransito);
 
        String cgirad =pDetail.findFieldByName("CUENTAGIRADORA").getValue().toString();
        tl.getPk().setCuentagirada(cgirad);
        // New rows start in partition "1"; updateCheck moves edited rows to partition "0".
        tl.getPk().setParticion("1");
    	tl.getPk().setFreal(ApplicationDates.getDBTimestamp());
    	tl.setFcarga(pDetail.getAccountingDate());
   
    	tl.setFcontabledeposito(pDetail.getAccountingDate());
    	
        String tipodoc =pDetail.findFieldByName(TIPODOC).getValue().toString();
        
        if (tipodoc.compareTo("B")==0)
        {
        	// A slip ("B") gets its number from the SBOLETASCANJE sequence, or 1 when the sequence
        	// returns null, and the number is written back to NUMCHEQ.
        	Integer secuencia = Helper.nextValue("SBOLETASCANJE");
        	Integer numero = 1;
        	if (secuencia!=null)
        		numero=secuencia;
        	tl.getPk().setNumerocheque(numero.longValue());
        	pDetail.findFieldByNameCreate(NUMCHEQ).setValue(numero.toString());
        	pDetail.findFieldByNameCreate(TIPODOC).setValue("B");
        }
      
        
        // A check ("C") keeps the number typed in NUMCHEQ; any other TIPODOC leaves the key's
        // check number unset.
        if (tipodoc.compareTo("C")==0)
        {
            String numCheq = pDetail.findFieldByName(NUMCHEQ).getValue().toString();

            tl.getPk().setNumerocheque((Long) BeanManager.convertObject(numCheq,
                    Long.class));
        }
        
        tl.setTipodocumento(tipodoc);

        String sucursal =pDetail.findFieldByName("CODSUC").getValue().toString();
        
        String oficina =pDetail.findFieldByName("OFICINA").getValue().toString();

        String strValorCheque =
        	pDetail.findFieldByName(IMPORTE).getValue().toString();
        tl.setValorcheque((BigDecimal) BeanManager.convertObject(strValorCheque,
        	    BigDecimal.class));
        tl.setCsucursal(Integer.parseInt(sucursal));
        tl.setCoficina(Integer.parseInt(oficina));
        tl.setCcuenta(pDetail.findFieldByName(CUENTA).getValue().toString());
        tl.setIndicadordeposito("0");
        tl.setConfirmado("0");
        tl.setDevuelto("0");
        // Every new row starts as PEN with deposit, confirmation and return flags at "0".
        tl.setEstadoproceso("PEN");
    
        tl.setNumeromensaje(pDetail.getMessageId());
        tl.setCpersona_compania(pDetail.getCompany());
          
        // Release date depends on the route's zone retention days; it throws before any posting if
        // the days are missing.
        Date d = calculateFliberar(pDetail, ruttransito, sucursal);
        tl.setFaliberar(d);
        
/** INICIO EJECUCION FINANCIERO **/
        
        if (fgrecupero==0){
     
        // Reached only when fgrecupero is 0; during getCheckOB it is 1, and the record built above
        // is saved without posting.
        try {
        importe = (BigDecimal) BeanManager.convertObject(
        		  		pDetail.findFieldByName(IMPORTE).getValue(),
        	            BigDecimal.class);
 
        FinancialRequest financialRequest = pDetail.toFinancialRequest();
        
        // Data holders are only installed when none exist, so an earlier posting's holders are
        // reused.
        if (TransactionHelper.getTransactionData() == null) {
            fillThreadLocal();
        }

        financialRequest.cleanItems();
        Tsubsystemtransactionevent event = FinancialHelper.getInstance()
                .getTsubsystemtransactionevent("04",
                			"AJUST_DEBIT_CHECK", pDetail.getCompany());

        financialRequest.setSubsystem(event.getCsubsistema_transaccion());
        financialRequest.setTransaction(event.getCtransaccion());
        financialRequest.setVersion(event.getVersiontransaccion());
        financialRequest.setMode("I");

        // One item on the account in CUENTA, coded rubroretencion, with the full check amount.
        ItemRequest item = new ItemRequest(rubroretencion,
                pDetail.getCompany(),
                pDetail.findFieldByName(CUENTA).getValue().toString(),
                Constant.BD_SUBACCOUNT, Constant.BD_ZERO, pDetail.findFieldByName(SIMBMON).getValue().toString());

        item.setAmount(importe);
        financialRequest.addItem(item);

        new FinancialTransaction(financialRequest,
                TransactionHelper.getTransactionData(),
                TransactionBalance.getBalanceData());

        // Flushes the posting's pending changes before the row is saved.
        Helper.getSession().flush();
        

        Helper.save(tl);
   
        } catch (Exception e1)
        {
            flag=true;
            e=e1;
            
        } finally {
        	// Any failure in the posting or the save surfaces as this TorravioException carrying
        	// the cause's message; tl is not saved after a failed posting.
        	if (flag) throw new TorravioException("IMPOSIBLE GUARDAR REGISTRO",e.getMessage(),new Object[0]);
        }
        
/** FIN EJECUCION FINANCIERO **/

        } else {
            Helper.save(tl);
        }
        return pDetail;
    }

    /**
     * Resolves route to zone, requires the zone's retention days, and asks FinancialHelper for the
     * hold date from the branch, company, accounting date and those days.
     */
    public Date calculateFliberar(Detail pDetail, String ruttransito,
			String sucursal) throws Exception {
		Ttrafficroute ttrafficroute = ViewHelper.getInstance().getTtrafficroute(ruttransito);
		
		Ttrafficroutezone ttrafficroutezone =  ViewHelper
													.getInstance()
													.getTtrafficroutezone(
																ttrafficroute
																	.getZonarutatransito());

		if (ttrafficroutezone.getDiasretencion() == null)
		throw new TorravioException("DVI207",
      "DIAS DE RETENCION NO DEFINIDOS PARA LA ZONA {0} EN TZONASRUTATRANSITO",
      new Object[]{ttrafficroutezone.getPk().getZonarutatransito()});

		

		// Integer.parseInt requires sucursal to be numeric; a non-numeric CODSUC throws
		// NumberFormatException.
		Date d =   FinancialHelper.getInstance()
	                    .getHoldCheckDate(Integer.parseInt(sucursal),
	                    				pDetail.getCompany(), pDetail.getAccountingDate(),ttrafficroutezone.getDiasretencion());
		return d;
	}

	/**
	 * Loads the existing row by the original drawn account, applies an amount adjustment and an
	 * account change when requested, rewrites key and descriptive fields from the detail, and
	 * persists.
	 */
	public Detail updateCheck(Detail pDetail) throws Exception {
        
    	
    	
    	UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SELECT_UPDATE);
        
        
        String cgirad = pDetail.findFieldByName(CUENTAGIRORIG).getValue().toString();
        utilHB.setString(CUENTAGIRADAGB, cgirad);
       
       String numCheq = pDetail.findFieldByName(NUMCHEQ).getValue().toString();
         utilHB.setInteger(NUMEROCHEQUEGB,Integer.parseInt(numCheq));
        
         String ruttransito =
        	 pDetail.findFieldByName(AGENCIAOB1).getValue().toString();
          utilHB.setString(RUTATRANSITOGB, ruttransito);
         utilHB.setString("particion",pDetail.findFieldByName("PARTICION").getValue().toString());
         String realDate =pDetail.findFieldByName("FECHAREAL").getStringValue();
         utilHB.setTimestamp(FECHAREALGB,Timestamp.valueOf(realDate));
         // tlaux is a clone taken before any change, so updatePersistence can remove the row under
         // its old key.
         Tlocalcheckaccount tl = (Tlocalcheckaccount) utilHB.getObject();
         Tlocalcheckaccount tlaux = (Tlocalcheckaccount) tl.cloneMe();
        
         // Stored before modifyImport or modifyAccount, whose getSqlNumMensaje call looks up the
         // original movement by this number; it is also exposed as MENSAJEREVERSO.
         numeromensaje = tl.getNumeromensaje();
         
         pDetail.findFieldByNameCreate("MENSAJEREVERSO").setValue(numeromensaje);
               
         BigDecimal ajus = (BigDecimal) BeanManager
				.convertObject(pDetail.findFieldByName("AJUSTEIMP")
						.getValue(), BigDecimal.class);
         // AJUSTEIMP only decides whether an adjustment runs; the posted amounts come from IMPORTE
         // and IMPORTEAJUST.
         if (ajus!=null)
         {
        pDetail = modifyImport(pDetail);
        tl.setNumeromensaje(pDetail.getMessageid());
        tl.setValorcheque(importeajus);
         }
        
        // An account change is detected by comparing CUENTAORIGEN with CUENTA as strings.
        if (pDetail.findFieldByName("CUENTAORIGEN").getValue().toString().compareTo(pDetail.findFieldByName(CUENTA).getValue().toString())!=0)
        {
        	pDetail = modifyAccount(pDetail);
        	tl.setCcuenta(pDetail.findFieldByName(CUENTA).getValue().toString());
        	tl.setNumeromensaje(pDetail.getMessageid());
        }
        // Edited rows always land in partition "0", so a row loaded from partition "1" gets a new
        // key.
        tl.getPk().setParticion("0");
        tl.setTipodocumento(pDetail.findFieldByName(TIPODOC).getValue().toString());
        String cgiradupd =pDetail.findFieldByName("CUENTAGIRADORA").getValue().toString();
        tl.getPk().setCuentagirada(cgiradupd);
        String sucursal =pDetail.findFieldByName("CODSUC").getValue().toString();
        String oficina =pDetail.findFieldByName("OFICINA").getValue().toString();
        tl.setCsucursal(Integer.parseInt(sucursal));
        tl.setCoficina(Integer.parseInt(oficina));
         ruttransito =pDetail.findFieldByName(AGENCIAOB1).getValue().toString();
        tl.getPk().setRutatransito(ruttransito);
        tl.setIndicadordeposito(pDetail.findFieldByName("INDICADORDEPOSITO").getValue().toString());
        String post = pDetail.findFieldByName("ELIMINCHEQ").getValue().toString();
        String elim = pDetail.findFieldByName("RETCHEQ").getValue().toString();
        
        
        // All four fields must match: ELIMINCHEQ "1", RETCHEQ "0", ESTADOCH "POSTERGADO" and
        // FLGRETCHEG "0"; then the release date becomes the return date and the row goes back to
        // PEN.
        if (post.compareTo("1")==0&&
            elim.compareTo("0")==0&&
            pDetail.findFieldByName("ESTADOCH").getValue().toString().compareTo("POSTERGADO")==0&&
            pDetail.findFieldByName("FLGRETCHEG").getValue().toString().compareTo("0")==0){
        	
        	tl.setFaliberar((Date)BeanManager.convertObject(tl.getFdevolucion(),Date.class));
            tl.setEstadoproceso("PEN");
                
        }
        
       
        
        if (tl.getEstadoproceso().compareTo("DEV")==0)
        tl.setEstadoproceso("PEN");
        
        // tl is saved first and tlaux, taken from tl before its partition, drawn account and route
        // were changed, is then deleted when its key differs.
        updatePersistence(tl,tlaux);
        return pDetail;
    }

    /**
     * Example: a row loaded with partition "1" is saved as partition "0", the keys differ, and the
     * old row is deleted; if partition, account and route are unchanged the keys match and nothing
     * is deleted.
     */
    private void updatePersistence(Tlocalcheckaccount tl,Tlocalcheckaccount tlaux)throws Exception {
        
        Helper.saveOrUpdate(tl);
        if (!tlaux.getPk().equals(tl.getPk()))
        Helper.delete(tlaux);
        
    }
    

    /**
     * Reverses the original deposit, then reposts under MAINTENANCE_CANJE to the new account in
     * CUENTA.
     */
    private Detail modifyAccount(Detail pDetail) throws Exception {
		
        TransactionData transactionData;
        BalanceData     balanceData;
        	
    	// Loads tm from numeromensaje before the reversal so its amount is available for the new
    	// posting.
    	getSqlNumMensaje();

        /**
         * Ejecucion del reverso
         */
        
        ReverseRecCs crechazo = new ReverseRecCs();

        // The reversal may return a different Detail, and the rest of the method uses that
        // returned object.
        pDetail = crechazo.executeNormal(pDetail);
                
        // The new account's currency comes from its current record, not from SIMBMON.
        Taccount taccount = searchCuenta(pDetail.findFieldByName(CUENTA).getValue().toString());
        FinancialRequest financialRequest_dep = pDetail.toFinancialRequest();
        
        if (TransactionHelper.getTransactionData() == null) {
            fillThreadLocal();
        }

        financialRequest_dep.cleanItems();
        Tsubsystemtransactionevent event2 = FinancialHelper.getInstance()
                .getTsubsystemtransactionevent("15",	"MAINTENANCE_CANJE", pDetail.getCompany());

        financialRequest_dep.setSubsystem(event2.getCsubsistema_transaccion());
        financialRequest_dep.setTransaction(event2.getCtransaccion());
        financialRequest_dep.setVersion(event2.getVersiontransaccion());

        // The amount the reversal took off, on the new account, in the currency of its current record.
        ItemRequest item2 = new ItemRequest(rubroretencion,
                pDetail.getCompany(),
                pDetail.findFieldByName(CUENTA).getValue().toString(),
                Constant.BD_SUBACCOUNT, tm.getValormonedacuenta(), taccount.getCmoneda());
  

        financialRequest_dep.addItem(item2);

         // This posting gets its own fresh data holders rather than the ones installed by
         // fillThreadLocal.
         transactionData = new TransactionData();
         balanceData = new BalanceData();

        new FinancialTransaction(financialRequest_dep, transactionData, balanceData);

        return pDetail;
   	}
    
    
    /**
     * Posts two linked adjustments: AJUST_DEBIT_CHECK for the original IMPORTE, then
     * AJUST_CHARGE_CHECK for IMPORTEAJUST, and leaves importeajus for updateCheck to store as the
     * new check value.
     */
    private Detail modifyImport(Detail pDetail) throws Exception
    {

        try {
        TransactionData transactionData;
        BalanceData     balanceData;
        
        importe = (BigDecimal) BeanManager
        						.convertObject(pDetail.findFieldByName(IMPORTE)
        										.getValue(), BigDecimal.class);
        importeajus = (BigDecimal) BeanManager
        						  .convertObject(pDetail.findFieldByName("IMPORTEAJUST")
        										.getValue(), BigDecimal.class);
        	
        	getSqlNumMensaje();
            /**
             * Financiero adhoc
             */

             transactionData = new TransactionData();
             balanceData = new BalanceData();
            
             // Fresh holders are installed first, so the null check below never finds them
             // missing.
             TransactionHelper.setTransactionData(transactionData);
             TransactionBalance.setBalanceData(balanceData);
            FinancialRequest financialRequest = pDetail.toFinancialRequest();
            if (TransactionHelper.getTransactionData() == null) {
                fillThreadLocal();
            }

            financialRequest.cleanItems();
            Tsubsystemtransactionevent event = FinancialHelper.getInstance()
                    .getTsubsystemtransactionevent("04",
                				"AJUST_DEBIT_CHECK", pDetail.getCompany());

            financialRequest.setSubsystem(event.getCsubsistema_transaccion());
            financialRequest.setTransaction(event.getCtransaccion());
            financialRequest.setVersion(event.getVersiontransaccion());

            // Item codes come from getSqlNumMensaje: 1 for an ECOBI movement, 5 for REMOTP.
            ItemRequest item = new ItemRequest(rubrosajuste,
                    pDetail.getCompany(),
                   pDetail.findFieldByName(CUENTA).getValue().toString(),
                    Constant.BD_SUBACCOUNT, Constant.BD_ZERO, pDetail.findFieldByName(SIMBMON).getValue().toString());

            item.setAmount(importe);
            financialRequest.addItem(item);

            new FinancialTransaction(financialRequest,
                    TransactionHelper.getTransactionData(),
                    TransactionBalance.getBalanceData());

            // Sequence the first posting used; the second posting is numbered right after it.
            Integer sequence = financialRequest.getSequencemovement();

            Helper.flushTransaction();
            
             transactionData = new TransactionData();
             balanceData = new BalanceData();
             FinancialRequest financialRequest2 = pDetail.toFinancialRequest();
            if (TransactionHelper.getTransactionData() == null) {
                fillThreadLocal();
            }

            financialRequest2.cleanItems();
            Tsubsystemtransactionevent event2 = FinancialHelper.getInstance()
                    .getTsubsystemtransactionevent("04",
                				"AJUST_CHARGE_CHECK", pDetail.getCompany());

            financialRequest2.setSubsystem(event2.getCsubsistema_transaccion());
            financialRequest2.setTransaction(event2.getCtransaccion());
            financialRequest2.setVersion(event2.getVersiontransaccion());
            // Example: if the debit used sequence 3, the charge is posted with sequence 4.
            financialRequest2.setSequencemovement(sequence.intValue() + 1);
            
            ItemRequest items = new ItemRequest(rubrosadd,
                    pDetail.getCompany(),
                    pDetail.findFieldByName(CUENTA).getValue().toString(),
                    Constant.BD_SUBACCOUNT, Constant.BD_ZERO, pDetail.findFieldByName(SIMBMON).getValue().toString());

            items.setAmount(importeajus);
            financialRequest2.addItem(items);

            // The charge posting uses the new local holders, not those installed for the debit.
            new FinancialTransaction(financialRequest2, transactionData, balanceData);
            Helper.flushTransaction();

        } catch (Exception e)
        {
            // Exceptions pass through unchanged, unlike addCheck, which wraps them.
            throw e;
        }
        
        return pDetail;
    }
    
    /**
     * Installs fresh TransactionData and BalanceData where TransactionHelper.getTransactionData
     * and TransactionBalance.getBalanceData read them.
     */
    private void fillThreadLocal() throws Exception
    {
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
    }


    /**
     * Posts the rejection movement for IMPORTE first, then marks the processed (PRC) row as
     * returned and sends the detail on as operation "7".
     */
    public Detail rechazarCheckOB(Detail pDetail) throws Exception
    {
    	String nameevent= "";
    	// Retention type 2 (LOCAL) uses RECHAZO_OBCANJE; every other value, including 1 for OTRAS
    	// PLAZAS, uses RECHAZO_OBCANJE_OP, as does an unset ctiporetencion.
    	if (ctiporetencion != null && ctiporetencion.intValue()==2)
    		nameevent = "RECHAZO_OBCANJE";
    	else
    		nameevent = "RECHAZO_OBCANJE_OP";
    		
        /**
         * Financiero
         */

         TransactionData transactionData = new TransactionData();
         BalanceData balanceData = new BalanceData();
         
             // Fresh holders replace any left by an earlier posting in this call chain.
             TransactionHelper.setTransactionData(transactionData);
             TransactionBalance.setBalanceData(balanceData);
         FinancialRequest financialRequest = pDetail.toFinancialRequest();
         if (TransactionHelper.getTransactionData() == null) {
             fillThreadLocal();
         }
     
         financialRequest.cleanItems();
         Tsubsystemtransactionevent event = FinancialHelper.getInstance()
                 .getTsubsystemtransactionevent("04",
                			nameevent, pDetail.getCompany());
     
         financialRequest.setSubsystem(event.getCsubsistema_transaccion());
         financialRequest.setTransaction(event.getCtransaccion());
         financialRequest.setVersion(event.getVersiontransaccion());
         financialRequest.setMode("I");
     
         // Item code is always 1 here, whatever rubroretencion holds.
         ItemRequest item = new ItemRequest(1,
                 pDetail.getCompany(),
                 pDetail.findFieldByName(CUENTA).getValue().toString(),
                 Constant.BD_SUBACCOUNT, Constant.BD_ZERO, pDetail.findFieldByName(SIMBMON).getValue().toString());
     
         String strValorCheque =  pDetail.findFieldByName(IMPORTE).getValue().toString();
         item.setAmount((BigDecimal) BeanManager.convertObject(strValorCheque,BigDecimal.class));
         financialRequest.addItem(item);
     
         new FinancialTransaction(financialRequest, transactionData, balanceData);
         Helper.flushTransaction();
         
    	
    	
    	// The row is looked up only after the posting has been flushed.
    	UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SELECT_RECHAZARXFUERA);
        
        
        String cgirad = pDetail.findFieldByName(CUENTAGIRORIG).getValue().toString();
        utilHB.setString(CUENTAGIRADAGB, cgirad);
       
       String numCheq = pDetail.findFieldByName(NUMCHEQ).getValue().toString();
         utilHB.setInteger(NUMEROCHEQUEGB,Integer.parseInt(numCheq));
        
         String ruttransito =
        	 pDetail.findFieldByName(AGENCIAOB1).getValue().toString();
          utilHB.setString(RUTATRANSITOGB, ruttransito);

         String realDate =pDetail.findFieldByName("FECHAREAL").getStringValue();
         utilHB.setTimestamp(FECHAREALGB,Timestamp.valueOf(realDate));
         
         Tlocalcheckaccount tl = (Tlocalcheckaccount) utilHB.getObject();
         // Rejection sets state RCH, returned flag "1", return date to the accounting date, and
         // clears confirmation.
         tl.setEstadoproceso("RCH");
         tl.setDevuelto("1");
         tl.setFdevolucion(pDetail.getAccountingDate());
         tl.setFconfirmacion(null);
         tl.setConfirmado("0");
         tl.setNumeromensaje(pDetail.getMessageId());
         Helper.saveOrUpdate(tl);
         
         // TIPOOPERACION is changed to "7" before the detail and request are passed to
         // DetailSenderFinantial.
         pDetail.findFieldByNameCreate("TIPOOPERACION").setValue("7");
        
         DetailSenderFinantial detailSenderFinantial = new DetailSenderFinantial();
         detailSenderFinantial.process(pDetail, financialRequest,"");
            
        return pDetail;
    }

    /**
     * Recovers a rejected check: reverses the original movement, marks the RCH row as REC under a
     * new message number, debits the nostro account through DebitCNostroCS, and records a new slip
     * on the exchange account.
     */
    public Detail getCheckOB(Detail pDetail) throws Exception
    {
      
    	// Makes the nested addCheck save its record without posting it. It is set back to 0 only on normal
    	// return, so an exception leaves it at 1 on this instance.
    	fgrecupero = 1;
    	
    	
    	UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SELECT_UPDATE);
        
        String cgirad = pDetail.findFieldByName(CUENTAGIRORIG).getValue().toString();
        utilHB.setString(CUENTAGIRADAGB, cgirad);
       
       String numCheq = pDetail.findFieldByName(NUMCHEQ).getValue().toString();
         utilHB.setInteger(NUMEROCHEQUEGB,Integer.parseInt(numCheq));
        
         String ruttransito =
        	 pDetail.findFieldByName(AGENCIAOB1).getValue().toString();
          utilHB.setString(RUTATRANSITOGB, ruttransito);

         String realDate =pDetail.findFieldByName("FECHAREAL").getStringValue();
         utilHB.setTimestamp(FECHAREALGB,Timestamp.valueOf(realDate));

         utilHB.setString("particion",pDetail.findFieldByName("PARTICION").getValue().toString());
         // This row is read only for its message number; the row updated later is the one matched
         // by SELECT_RECUPERADOXFUERA.
         Tlocalcheckaccount tl = (Tlocalcheckaccount) utilHB.getObject();

         numeromensaje = tl.getNumeromensaje();
         
         pDetail.findFieldByNameCreate("MENSAJEREVERSO").setValue(numeromensaje);
       
         Detail pDetailaux = pDetail;
         

         // Sets the adjustment item codes from the original movement's category (DEPVCL or DEPVCO)
         // before the reversal.
         getSqlNumMensajeRev();

         ReverseRecCs crechazo = new ReverseRecCs();

         pDetail = crechazo.executeNormal(pDetail);
         // Only the Detail object returned by the reversal is discarded; changes it made to the
         // original object stay.
         pDetail = pDetailaux;
        
         // One new message id serves the REC row, the detail and the nostro and slip steps that
         // follow.
         String messagenumber = MessageIdGenerator.getInstance().generateId(pDetail.getChannel());

        UtilHB utilHB1 = new UtilHB();
         utilHB1.setSentence(SELECT_RECUPERADOXFUERA);
         
         
         cgirad = pDetail.findFieldByName(CUENTAGIRORIG).getValue().toString();
         utilHB1.setString(CUENTAGIRADAGB, cgirad);
        
         numCheq = pDetail.findFieldByName(NUMCHEQ).getValue().toString();
          utilHB1.setInteger(NUMEROCHEQUEGB,Integer.parseInt(numCheq));
         
          ruttransito =
         	 pDetail.findFieldByName(AGENCIAOB1).getValue().toString();
           utilHB1.setString(RUTATRANSITOGB, ruttransito);

          realDate =pDetail.findFieldByName("FECHAREAL").getStringValue();
          utilHB1.setTimestamp(FECHAREALGB,Timestamp.valueOf(realDate));
          
          Tlocalcheckaccount tl1 = (Tlocalcheckaccount) utilHB1.getObject();
          tl1.setEstadoproceso("REC");
          tl1.setConfirmado("1");
          tl1.setDevuelto("0");
          tl1.setFdevolucion(null);
          
          tl1.setNumeromensaje(messagenumber);
          Helper.saveOrUpdate(tl1);

         // The detail is turned into a slip with an empty number so addCheck draws a fresh one,
         // and AGENCIAOB receives the route.
         pDetail.findFieldByName(TIPODOC).setValue("B");
         pDetail.findFieldByName(NUMCHEQ).setValue("");
         
         ruttransito =
         pDetail.findFieldByName(AGENCIAOB1).getValue().toString();
         pDetail.findFieldByName("AGENCIAOB").setValue(ruttransito);
         
        
         pDetail.setMessageId(messagenumber);
         String mon = pDetail.findFieldByName(SIMBMON).getValue().toString();
         // Thousands separators are stripped before conversion, e.g. "1,250.00" becomes 1250.00.
         importe = (BigDecimal) BeanManager.convertObject(pDetail.findFieldByName(IMPORTE).getStringValue().replaceAll(",",""),BigDecimal.class);
       		
         DebitCNostroCS nostro = new DebitCNostroCS(mon,importe);
         nostro.fgoption = 1;
         nostro.initializedfinantial(pDetail);
         pDetail = nostro.executeNormal(pDetail);
        
         // The slip is recorded on the exchange account chosen by the nostro step.
         pDetail.findFieldByNameCreate(CUENTA).setValue(nostro.cuentaCanje);
        
         // TIPODOC was set to "B" above, so addCheck draws a new number from SBOLETASCANJE;
         // fgrecupero is still 1, so addCheck saves the record it builds without posting it.
         pDetail = addCheck(pDetail);
         
          // Restores posting mode for later addCheck calls on this instance.
          fgrecupero = 0;
          return pDetail;
        
    }

    
   
    /**
     * Returns the retention type from the last row scrolled, or null when the route has no zone at
     * the default expiry date.
     */
    private  String getTipoRetencion(String rutatransito)
	throws HibernateException, Exception
		
{
		SQLQuery sql = Helper.createSQLQuery(sqlZonaRuta);
		sql.setTimestamp(expireDate, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setString(RUTATRANSITOGB, rutatransito);
		
		
		ScrollableResults sr = sql.scroll(ScrollMode.FORWARD_ONLY);
		String zonaruta = null;
		
		
		
		try {
		// Each row overwrites the previous value, so with several rows only the last is kept.
		while (sr.next()){
			zonaruta = String.valueOf(sr.get(0));
			
		}
		
		} finally {
			sr.close();
		}
		return zonaruta;
}

    /**
     * Same last-row rule as getTipoRetencion; null when the route has no current record.
     */
    private  String getSucursal(String rutatransito)
	throws HibernateException, Exception
		
{
		
		SQLQuery sql = Helper.getSession().createSQLQuery(sqlSucursal);
		sql.setTimestamp(expireDate, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setString(RUTATRANSITOGB, rutatransito);
		
		
		ScrollableResults sr = sql.scroll(ScrollMode.FORWARD_ONLY);
		String sucursal = null;
		
		try {
		while (sr.next()){
			sucursal = String.valueOf(sr.get(0));
			
		}
		
		} finally {
			sr.close();
		}
		return sucursal;
}

  /**
   * Classification order: REM retention always means EXTERIOR, otherwise equal branch codes mean
   * LOCAL, anything else OTRAS PLAZAS; tiporetencion and sucursal must be non-null because
   * compareTo is called on them.
   */
  public String getTipo(String sucursal,
			String SucursalBanco, String tiporetencion) throws Exception {
	  String tipo ="";
	 
	  if (tiporetencion.compareTo("REM")==0) 
		      tipo = "EXTERIOR";
	    else
	if (sucursal.compareTo(SucursalBanco)==0)     
    tipo = "LOCAL";
	else 
    tipo = otrasplaza;
	  
      return tipo;
     }

/**
 * Loads the original movement for numeromensaje and sets both adjustment item codes: 1 for ECOBI,
 * 5 for REMOTP; other categories leave the codes unchanged.
 */
public void getSqlNumMensaje() throws Exception {
	
     UtilHB utilHB = new UtilHB();
     utilHB.setSentence(SELECT_TMOVIMIENTOS);
     utilHB.setString("nummen", numeromensaje);
  	 tm = (Tmovement) utilHB.getObject();
      
      if(tm.getCategoria().compareTo("ECOBI")==0){       
        rubrosajuste = 1;
        rubrosadd = 1;
        } else
        if(tm.getCategoria().compareTo("REMOTP")==0)
        {    
        rubrosajuste = 5;
        rubrosadd = 5;
        }
    }

/**
 * Same lookup as getSqlNumMensaje, but keyed on the deposit categories: DEPVCL gives 1 and DEPVCO
 * gives 5.
 */
public void getSqlNumMensajeRev() throws Exception {
	
    UtilHB utilHB = new UtilHB();
    utilHB.setSentence(SELECT_TMOVIMIENTOS);
    utilHB.setString("nummen", numeromensaje);
 	tm = (Tmovement) utilHB.getObject();
     
     if(tm.getCategoria().compareTo("DEPVCL")==0){       
       rubrosajuste = 1;
       rubrosadd = 1;
       } else
       if(tm.getCategoria().compareTo("DEPVCO")==0)
       {    
       rubrosajuste = 5;
       rubrosadd = 5;
       }
   }

/**
 * SECCION DE METODOS UTILITARIOS
 *
 */
    public Taccount searchCuenta(String ccuenta) throws Exception {  	
    	
        // Reads the account version valid at the default expiry timestamp.
        UtilHB util = new UtilHB();
        util.setSentence(HQLMONEDACUENTA);
        util.setString(CUENTA, ccuenta);
        util.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Taccount) util.getObject();
       	
    }

/**
 * Reversal is a no-op here: the detail is returned as received.
 */
@Override
public Detail executeReverse(Detail detail) throws Exception {
	return detail;
}    
    
}
