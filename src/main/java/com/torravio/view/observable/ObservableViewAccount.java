/*
 * Approves or rejects pending observations on debit accounts, driven by the rows of
 * VCUENTASVISTAOBSERVADOS, or of TCUENTASVISTAOBSERVADOS when the first table is absent. For each
 * row with an operation code, executeNormal gathers account, accounting date, reason, branch,
 * office and document and calls obsAccountViewProcess. That method checks that the account exists,
 * computes the client's risk and requires the user's role to have an authorization limit at least
 * that high for the branch and office. excecuteObservableAccount then loads the matching
 * observations, sets their status, updates the related lote check and headline records, posts a
 * financial movement through executeFinantialTransaction and saves the observation. The event
 * field carries the chosen transaction event from the status step to the posting step.
 */
package com.torravio.view.observable;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.security.User;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.EventTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;

public class ObservableViewAccount extends MaintenanceCommand  {

	private static final long serialVersionUID = 1L;

	/**
	 * Set for each row in excecuteObservableAccount and read in executeFinantialTransaction.
	 */
	private Tsubsystemtransactionevent event=null;
 
        
	/**
	 * Pending means the current version (fhasta at the default expiry), not yet processed
	 * (fproceso null) and not already APR. getObservableviewaccount may append a document filter
	 * starting with AND, so this string must end in a complete condition.
	 */
	private static final String HQL_OBSERVABLEVIEWACCOUNT="FROM com.torravio.hb.persistence.acco.view.Tobservableviewaccount t "+
		                                                   " WHERE t.pk.ccuenta_debito = :account "+
		                                                   " AND t.pk.cpersona_compania = :cia "+
		                                                   " AND t.pk.fhasta=:v_timestamp "+
		                                                   " AND t.pk.fcontable = :fcontable "+
		                                                   " AND t.estatusobservacion <> 'APR' AND t.fproceso is null ";

	/**
	 * Matches only the current version of a lote check record that is still in OBS state, by lote
	 * date, lote number, check number and drawn account.
	 */
	private static final String HQL_LOTECHECKSRECEIVED=" FROM com.torravio.hb.persistence.lote.Tlotechecksreceived t "+
                                                       " WHERE t.pk.fechalote = :FECHA "+
                                                       " AND t.pk.numerolote = :NUMLOTE "+
                                                       " AND t.pk.numerocheque = :NUMCHEQUE "+
                                                       " AND t.pk.cuentagirada = :CUENTA "+
                                                       " AND t.pk.fhasta = :v_timestamp "+
                                                       " AND t.estadoproceso = 'OBS' " ;
	
	/**
	 * The account is compared with cresultadoreverso, and no validity timestamp is applied to this
	 * entity.
	 */
	private static final String HQLTHEADLINETRANSACTION=" FROM com.torravio.hb.persistence.lote.Theadlinetransactionlote t "+
                                                       " WHERE t.pk.fechalote = :FECHA "+
                                                       " AND t.pk.numerolote = :NUMLOTE "+
                                                       " AND t.numerodocumento = :NUMCHEQUE "+
                                                       " AND t.cresultadoreverso = :CUENTA ";
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
	
        Table vistaobservados=pDetail.findTableByName("VCUENTASVISTAOBSERVADOS");
        
        if (vistaobservados==null)
        	vistaobservados=pDetail.findTableByName("TCUENTASVISTAOBSERVADOS");
        
     
        String acc=null;
        Iterable<Record> recordlist=vistaobservados.getRecords();
        Iterator it=recordlist.iterator();
        String ope=null,motivo=null;
        Record rec=null;
        String usu=null;
        Integer suc=null,ofi=null;
        Field document=null;
        
        Date fec=null;
        while (it.hasNext()){
        	rec=(Record)it.next();
        	document=rec.findFieldByName("NUMEROCHEQUES");
        	// The operation code comes from NUMEROCHEQUES when the row has that field, and from
        	// ESTATUSOBSERVACION otherwise. Rows where it resolves to null are skipped.
        	ope=document==null? (String)rec.findFieldByName("ESTATUSOBSERVACION").getValue():(String)document.getValue();
        	usu=pDetail.getUser();      	
    		if (ope!=null){
    			fec=(Date)BeanManager.convertObject(rec.findFieldByName("FCONTABLE").getValue(),Date.class);
    			acc=rec.findFieldByName("CCUENTA_DEBITO").getStringValue();
    			motivo=rec.findFieldByName("MOTIVOESTATUSOBSERVACION").getStringValue();
    			suc=rec.findFieldByName("CSUCURSAL").getIntegerValue();
    			ofi=rec.findFieldByName("COFICINA").getIntegerValue();  
    			// A null or empty document number makes getObservableviewaccount match every
    			// pending observation of the account for that date.
    			String check= rec.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
    			// A missing reason is stored on each processed observation as an empty string
    			// instead of null.
    			if (motivo == null) motivo="";
    			// An exception from any row ends the loop, so later rows are not processed in this
    			// call.
    			obsAccountViewProcess(pDetail,acc,fec,ope,usu,motivo,suc,ofi,check);
    		}	        
        }
		
		return pDetail;
	}
	
	private void obsAccountViewProcess(Detail pDetail, String 
			account, Date idate, String ope, String usu, String pMotivo,
			Integer pSuc, Integer pOfi,String check) throws Exception {
		
		Integer cia = pDetail.getCompany();		
		//Obtener fecha contable
		Date fechaconsulta = FinancialHelper.getInstance().getAccountingdate(cia, 0).getFcontable();		
			
		// Account and person are read by primary key with the default expiry timestamp, which
		// selects the current version of each.
		TaccountKey aKey= new TaccountKey(account,ApplicationDates.getDefaultExpiryTimestamp(),cia);
		Taccount taccount=(Taccount)Helper.getSession().get(Taccount.class,aKey);  
		
//		verificar si la cuenta es valida
		if (taccount == null)
			throw new TorravioException("GEN001", "CUENTA {0} NO EXISTE",
					new Object[] { account }); 
		// Risk stays zero when the client has no current person record, so the check then needs a
		// route-role limit of at least zero.
		BigDecimal riesgoCliente = Constant.BD_ZERO;
		
//		obtener la persona cliente de la cuenta
		TpersonKey pKey= new TpersonKey(taccount.getCpersona_cliente(), ApplicationDates.getDefaultExpiryTimestamp());
		Tperson tpersona=(Tperson)Helper.getSession().get(Tperson.class,pKey);
		
		if( tpersona != null){
			ClientRisk cr = new ClientRisk(tpersona.getPk().getCpersona(),fechaconsulta);
			riesgoCliente = cr.getRiskValue();
		}
		
		User usuario = new User(usu);
		// Authorization uses the role of the requesting user for this company, at the branch and
		// office given by the row.
		Boolean aut = verifyAutor(cia, pSuc, pOfi, riesgoCliente, usuario.getRol(cia));
		
		if(aut == false){
			throw new TorravioException("DVI189",
					"ROL DEL USUARIO ES INSUFICIENTE O NO TIENE ASIGNADO UN CUPO.",
					new Object[] {});
		}else		
			//Procesa la cuenta una vez encontrada para aprobar/rechazar
		excecuteObservableAccount(pDetail,account,idate,ope,usu,pMotivo,check);			
		
	}

	private void excecuteObservableAccount(Detail pDetail,String account, Date idate, String ope, 
			String usu, String pMotivo,String check) throws Exception {

		  Detail revDetail=new Detail();
		  pDetail.copy(revDetail);
		 
		  // The check argument narrows the result to one document when it is not empty.
		  List<Tobservableviewaccount> lobservableviewaccount=this.getObservableviewaccount(pDetail.getCompany(),account, idate,check);
		  
		  // When no observation is pending for this account and date, processing ends without
		  // error.
		  if (lobservableviewaccount.isEmpty()){
			  return;
		  }
		//Registros que existen en la cuenta de observaciones.
		    
		  for (Tobservableviewaccount tobservableviewaccount:lobservableviewaccount){
			  // A or APR approves: status APR, the clearing execute event, lote check state PRO
			  // and an approval text on the headline. R or NEG rejects with NEG, the clearing
			  // negate event, REC and a rejection text. Any other code leaves the observation
			  // untouched.
			  if ((ope.compareTo("A")==0)|| (ope.compareTo("APR")==0)){
				  tobservableviewaccount.setEstatusobservacion("APR");		
				  event=FinancialHelper.getInstance().getTsubsystemtransactionevent(pDetail.getSubsystem(),EventTypes.CLEARING_EXECUTE.getEvent(),pDetail.getCompany());
				  updateStatusChecksReceived(tobservableviewaccount, "PRO"); 
				  updateStatusLineTransaction(tobservableviewaccount, "APROBADO POR AUTORIZACIONES DE SOBREGIRO");
			  }
			  else if ((ope.compareTo("R")==0) || (ope.compareTo("NEG")==0)){
				  tobservableviewaccount.setEstatusobservacion("NEG");
				  event=FinancialHelper.getInstance().getTsubsystemtransactionevent(pDetail.getSubsystem(),EventTypes.CLEARING_NEGATE.getEvent(),pDetail.getCompany());
				  updateStatusChecksReceived(tobservableviewaccount, "REC");
				  updateStatusLineTransaction(tobservableviewaccount, "RECHAZADO POR AUTORIZACIONES DE SOBREGIRO");
			  }
			  else {
				  continue;
			  }
			  // Setting fproceso removes the observation from later runs of the pending query.
			  tobservableviewaccount.setFproceso(ApplicationDates.getInstance().getDataBaseTimestamp());
			  tobservableviewaccount.setMotivoestatusobservacion(pMotivo);
			  tobservableviewaccount.setCusuario_oficialobservo(usu);	
			  tobservableviewaccount.setAutomatico("0");
			  // Posting runs before saveOrUpdate is called, so an exception from the posting
			  // leaves this observation unsaved.
			  executeFinantialTransaction(pDetail, tobservableviewaccount);
			  //Actualiza en la cuenta de observaciones.
			  Helper.getSession().evict(tobservableviewaccount);							
			  // The observation was loaded read-only, so it is evicted from the session first and
			  // then handed to saveOrUpdate to persist the changes.
			  Helper.saveOrUpdate(tobservableviewaccount);	

		  }		
		}

	/**
	 * Applies a versioned update to the lote check record, only for observations with a lote date
	 * and a matching OBS record. A clone with fhasta set to the database timestamp closes the old
	 * version. The loaded record, with the new state and versioncontrol plus one, is saved as the
	 * new current version.
	 */
	private void updateStatusChecksReceived(Tobservableviewaccount tobservableviewaccount, String estado) throws Exception {
		
		if(tobservableviewaccount.getFechalote() != null){
		
		UtilHB util=new UtilHB();
	    util.setSentence(HQL_LOTECHECKSRECEIVED);
	    util.setDate("FECHA",tobservableviewaccount.getFechalote());
		util.setInteger("NUMLOTE",tobservableviewaccount.getNumerolote());
		// The observation holds the document number as text, but this query binds it as an
		// Integer, so it is converted first.
		util.setInteger("NUMCHEQUE",(Integer)BeanManager.convertObject(tobservableviewaccount.getNumerodocumento(),Integer.class));
		util.setString("CUENTA", tobservableviewaccount.getPk().getCcuenta_debito());
		util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());                                                    
		Tlotechecksreceived received=(Tlotechecksreceived)util.getObject();
		
		if (received != null){	
			Tlotechecksreceived aux=(Tlotechecksreceived) received.cloneMe();
			aux.getPk().setFhasta(ApplicationDates.getInstance().getDataBaseTimestamp());			
			
			received.setEstadoproceso(estado);
			received.setVersioncontrol(aux.getVersioncontrol()+1);
					
			//Terminar registro anterior
			Helper.saveOrUpdate(aux);
			//Crear nuevo registro de	recibo de cheques
			Helper.save(received);
			
		}
	  }
		
	}
	
	/**
	 * Writes the approval or rejection text into textoerror of the lote headline, only when the
	 * observation has a lote date and a headline matches. Unlike the check record, the headline is
	 * updated in place with no new version.
	 */
	private void updateStatusLineTransaction(Tobservableviewaccount tobservableviewaccount, String estado) throws Exception {		
		
		if(tobservableviewaccount.getFechalote() != null){
			
			UtilHB util=new UtilHB();
		    util.setSentence(HQLTHEADLINETRANSACTION);
		    util.setDate("FECHA",tobservableviewaccount.getFechalote());
			util.setInteger("NUMLOTE",tobservableviewaccount.getNumerolote());
			// Here the document number is bound as text, because this query compares it with
			// numerodocumento.
			util.setString("NUMCHEQUE",tobservableviewaccount.getNumerodocumento());
			util.setString("CUENTA", tobservableviewaccount.getPk().getCcuenta_debito());
			Theadlinetransactionlote encabezado=(Theadlinetransactionlote)util.getObject();
			
			if (encabezado != null){			
				encabezado.setTextoerror(estado);	
				Helper.saveOrUpdate(encabezado);		
			}
		  }


	}
	
	/**
	 * Obtain the account in the observable view
	 * 
	 * @param pCompany
	 *            Company
	 * @param pAccount
	 *            Account
	 * @return Observable View Account
	 * @throws Exception
	 */
	public List<Tobservableviewaccount> getObservableviewaccount(
			Integer pCompany, String pAccount, Date pDate, String check)
			throws Exception {
		
		UtilHB utilHB = new UtilHB();
		// A null or empty check leaves out the document filter, so all pending observations of the
		// account, company and accounting date are returned.
		if ((check != null)&&(check.compareTo("") != 0)){
			utilHB.setSentence(HQL_OBSERVABLEVIEWACCOUNT+" AND t.numerodocumento = :check");
			utilHB.setString("check", check);
		}else		
			utilHB.setSentence(HQL_OBSERVABLEVIEWACCOUNT);
		utilHB.setInteger("cia", pCompany);
		utilHB.setString("account", pAccount);
		utilHB.setDate("fcontable", pDate);
		utilHB.setTimestamp("v_timestamp", ApplicationDates
				.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		List<Tobservableviewaccount> lobservableviewaccount = utilHB.getList();
		return lobservableviewaccount;
	}
	
	/**
	 * Passes only when a current route-role row for the company, branch, office and role has a
	 * cupoautorizacion at least equal to the risk value. For example, a risk of 5000 fails against
	 * a limit of 4000 and passes against a limit of 6000.
	 */
	private Boolean verifyAutor(Integer cia, Integer sucursal, Integer oficina, BigDecimal valor,Integer pRol) throws Exception{
		String HQL_ROUTE_ROLES="from com.torravio.hb.persistence.safe.Trouterole p where p.pk.cpersona_compania=:cia and p.pk.csucursal=:sucursal and p.pk.coficina=:oficina " +
				"and p.cupoautorizacion>=:cupoautorizacion and p.pk.crol=:qrole and p.pk.fhasta=:v_timestamp";

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ROUTE_ROLES);
		utilHB.setInteger("cia", cia);
		utilHB.setInteger("sucursal", sucursal);
		utilHB.setInteger("oficina", oficina);
		utilHB.setBigDecimal("cupoautorizacion", valor);
		utilHB.setInteger("qrole", pRol);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		Object rol=utilHB.getObject();
		if( rol == null){
			return false;}
		else
			return true;
		
	}
	
	
	/**
	 * Builds one financial request from a clone of the detail and installs fresh transaction and
	 * balance holders in the thread-local helpers. A FinancialTransaction is then created with the
	 * request and those same holders.
	 */
	private void executeFinantialTransaction(Detail pDetail, Tobservableviewaccount tobservableviewaccount) throws Exception {
		 
		Detail det=(Detail)pDetail.clone();
		TransactionData transactionData=new TransactionData();
		BalanceData balanceData=new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		FinancialRequest freq=det.toFinancialRequest();
		if (TransactionHelper.getTransactionData()==null)
			this.fillThreadLocal();
		
		freq.setMessageId(MessageIdGenerator.getInstance().generateId(pDetail.getChannel()));
		freq.setSequencemovement(this.returSecuenceMovement());
		// Items carried over from the detail are cleared, so the request holds only the single
		// item built below.
		freq.cleanItems();
		freq.setMode("I");
		TorravioLogger.getLogger().info("EVENTO="+event.getPk().getCevento()+EventTypes.CLEARING_NEGATE.getEvent());
		if (event.getPk().getCevento().compareTo(EventTypes.CLEARING_NEGATE.getEvent()) == 0)
		{
			freq.setMode("N");
		}
		// Subsystem and transaction come from the event that excecuteObservableAccount chose, so
		// event must be set for the current observation before this method runs.
		freq.setSubsystem(event.getCsubsistema_transaccion());
		freq.setTransaction(event.getCtransaccion());
		freq.setDocument(tobservableviewaccount.getNumerodocumento());
		// The item takes the observation's rubro, amount and currency and its debit account, the
		// company, and zero as the fourth argument.
		ItemRequest item = new ItemRequest(tobservableviewaccount.getRubro(),det.getCompany(),
				                           tobservableviewaccount.getPk().getCcuenta_debito(),Constant.BD_ZERO_INTEGER,
				                           tobservableviewaccount.getValor(),tobservableviewaccount.getCmoneda());
		freq.addItem(item);
	
		new FinancialTransaction(freq,transactionData,balanceData);
		
	}

	/**
	 * Returns the sequence movement from the financial transaction already held in the thread's
	 * transaction data, or 0 when that data holds none.
	 */
	private Integer returSecuenceMovement() throws Exception
	{
		Integer sequenceMovement = 0;
		if (TransactionHelper.getTransactionData().getFinancialTransaction() == null)
		{
			sequenceMovement = 0;
		}
		else
			sequenceMovement=TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialResponse().getSequencemovement();
		return sequenceMovement;
		
	}
	
	/**
	 * Installs new transaction and balance holders in the thread-local helpers, the same setup
	 * executeFinantialTransaction performs at its start.
	 */
	private void fillThreadLocal() throws Exception
	{	
		TransactionData transactionData=new TransactionData();
		BalanceData balanceData=new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
	}
	
	
	/**
	 * Reversal does nothing and returns the detail unchanged.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		
		return pDetail;
	}
	
}
