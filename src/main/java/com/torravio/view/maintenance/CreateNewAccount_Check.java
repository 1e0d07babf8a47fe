/*
 * Opens a checking account from a maintenance request, or completes one whose number already
 * exists, by writing the account row and its related rows through the shared Hibernate session.
 * executeNormal drives the flow: fillData and getVerifyExistAccount run once, then each TCUENTA
 * record is filled with defaults, given a number and saved along with its identifier, view
 * account, signers, persons, draft conditions and sub-account. Instance fields carry state between
 * these steps, so accountnumber, tperson and the product codes must be set by earlier calls before
 * later ones read them. At the end the session is flushed and the final number is written back
 * into the request.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.financial.acco.NumberCheck;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.secuence.AccountCode;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountid;
import com.torravio.hb.persistence.acco.TaccountidKey;
import com.torravio.hb.persistence.acco.Tsubaccountid;
import com.torravio.hb.persistence.acco.TsubaccountidKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.person.TpersonaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccountid;
import com.torravio.hb.persistence.acco.person.TpersonaccountidKey;
import com.torravio.hb.persistence.acco.view.Tgiroconditionaccount;
import com.torravio.hb.persistence.acco.view.TgiroconditionaccountKey;
import com.torravio.hb.persistence.acco.view.Tsignatoryaccount;
import com.torravio.hb.persistence.acco.view.TsignatoryaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountid;
import com.torravio.hb.persistence.acco.view.TviewaccountidKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * Creacion de una nueva cuenta tipo cheque.
 * 
 */
public class CreateNewAccount_Check  extends MaintenanceCommand
{
	/**
	 * Name of the account number field. It is used to read the number from the request and to
	 * stamp it into every related record.
	 */
	private String cuent = "CCUENTA";
	/**
	 * Name of the entry user field, read in both the account record and the view account records.
	 */
	private String cusu = "CUSUARIO_INGRESO";
	protected Detail request;
	protected Table tableAccount ;
	/**
	 * Set once by getVerifyExistAccount, before the record loop. When true, no identifier or view
	 * account rows are created and no new number is generated.
	 */
	protected Boolean existAccount = false;
	protected Integer company;
	protected Integer internalSequence;
	protected Tperson tperson;
	protected String destinyFunds;
    protected String subsystem;
    protected String productGroup;
    protected String product;
    protected String currency;
    /**
     * Bean built by RecordUtil from the filled TCUENTA record and returned by getTaccount. It is a
     * separate object from the Taccount that generateAccount saves.
     */
    protected Taccount account;
    /**
     * Starts as the number taken from the request and is replaced for each record by
     * getAccountNumber. After the loop it holds the last record's number.
     */
    protected String accountnumber;
    /**
     * View account records, either taken from the request or built by getViewAccount from the
     * stored row.
     */
    protected Table tableView;
    protected AccountCode accountCode;

    private TviewaccountKey tviewaccountKey = null;
    private Tviewaccount tviewaccount = null;
	/**
	 * Account type stored in the Taccountid row. It defaults to CPR and can be changed with
	 * setTipoCuenta before executeNormal runs.
	 */
	private String tipoCuenta="CPR";
	public Detail executeNormal(Detail pDetail) throws Exception {
	    fillData(pDetail);
	    // Must run before the loop. It fixes existAccount, and when no TCUENTA table came in it
	    // builds one from the stored account so the loop has a record to process.
	    getVerifyExistAccount();	
	    for(Record recordFormulario : tableAccount.getRecords()){
	    	 getAccountGeneralData(recordFormulario);
	    	 // The number is chosen before generateAccount because every later step keys its rows
	    	 // on accountnumber.
	    	 getAccountNumber();
	    	 generateAccount(recordFormulario); /** TCUENTA */
	    	 // Existing accounts keep their view account rows. Only a new account gets an
	    	 // identifier row and a view account, which is either loaded or built.
	    	 if(!existAccount){
	    		 generateViewAcountId();     /** TCUENTASVISTA-ID */
	    		 getViewAccount();         /** TCUENTASVISTA */
	    		 generateViewAccount();	
	    	 }
	    	 getSolicitudeSignersData();
	    	 generateTaccountPersonId();
	    	 generatePersonsAccount();	 /** TCUENTASPERSONA */
	    	 getAccountDraftCondition();
	    	 generateSubAccountId();
	     }
	    // Pushes all pending saves to the database before the number is handed back, so a failing
	    // insert surfaces inside this command.
	    Helper.getSession().flush();
	    setNumeroCuenta(pDetail);
	    return pDetail;
	 }
	//Inicializar las variables a utilizar durante la ejecución del proceso
	private void fillData(Detail pDetail)
	{
		request = pDetail;
		tableAccount = request.findTableByName("TCUENTA");
		// Takes the number from record 0 of TCUENTA when that table is present; otherwise it comes
		// from the request's top-level CCUENTA field, converted to String. Either source can yield
		// null here.
		accountnumber = (String) (tableAccount != null ? tableAccount.findRecordByNumber(0).findFieldByName(this.cuent).getValue() : BeanManager.convertObject(request.findFieldByNameCreate(this.cuent).getValue(), String.class)); 
		tableView = request.findTableByName("TCUENTASVISTA");
	}

	/**
	 * Metodo privado que verifica la existencia de la cuenta; si no se envio
	 * la tabla TCUENTA y la cuenta no existe, lanza excepción.
	 * @throws Exception
	 */
	private void getVerifyExistAccount() throws Exception {
		 // Looks up the row valid at the default expiry timestamp for this company. That timestamp
		 // appears in every key built in this class and marks the current version of a row.
		 TaccountKey taccountKey = new TaccountKey(accountnumber, ApplicationDates.getDefaultExpiryTimestamp(),request.getCompany());
		 Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class,taccountKey);
		 if (taccount != null){
		        this.existAccount = true;
		 }
		 
		 // Without a TCUENTA table the command can only act on an existing account. A missing
		 // number gives DVI199 and an unknown number gives DVI192.
		 if(tableAccount == null){
			 //Verificar si el Nro de cuenta es nulo.
			 if(accountnumber == null){
				 throw new TorravioException("DVI199", "ENVIE UN NUMERO DE CUENTA", new Object[]{});
			 }
			 if(taccount == null){
				 throw new TorravioException("DVI192", "CUENTA {0} NO EXISTENTE.", new Object[]{accountnumber});
			 }
		    	// The stored account is turned into a one-record TCUENTA table, so the loop in
		    	// executeNormal runs the same way as it does for a submitted form.
		    	RecordUtil recordUtil = new RecordUtil(taccount);
		    	tableAccount = new Table("TCUENTA", "tcuenta1");
		    	tableAccount.addRecord(recordUtil.getRecord());
		 }
	}
	/**
	 * Metodo privado que obtiene los datos generales
	 *  de la cuenta a partir de la tabla TCUENTA
	 * @param pRtaccount
	 */
	@SuppressWarnings("unused")
	private void getAccountGeneralData(Record pRtaccount) throws Exception {
	    // Client id from the record. getPerson must find that person or DVI202 is thrown. tperson
	    // then supplies the defaults for banking type, segment, officer and account name.
	    Integer cliente = (Integer)BeanManager.convertObject(pRtaccount.findFieldByName("CPERSONA_CLIENTE").getValue(), Integer.class);
	    if (this.existAccount){
	    	Integer version = Constant.BD_ZERO_INTEGER;
	    	if (version == null) {
			          throw new TorravioException("DVI203", "NUMERO DE CUENTA YA EXISTENTE.", new Object[]{});
			}
	    }

	    SolicitudeHelper solicitudeHelper = new SolicitudeHelper();
	    tperson = solicitudeHelper.getPerson(cliente);

	    if (tperson == null) {
		          throw new TorravioException("DVI202", "CLIENTE NULO.", new Object[]{});
	    }
	    // Product codes are kept in fields because getAccountNumber, generateViewAccount and the
	    // product helpers all use them to look up the product row.
	    subsystem = (String)BeanManager.convertObject(pRtaccount.findFieldByName("CSUBSISTEMA").getValue(), String.class);
	    productGroup = (String)BeanManager.convertObject(pRtaccount.findFieldByName("CGRUPOPRODUCTO").getValue(), String.class);
	    product = (String)BeanManager.convertObject(pRtaccount.findFieldByName("CPRODUCTO").getValue(), String.class);
	    currency = (String)BeanManager.convertObject(pRtaccount.findFieldByName("CMONEDA").getValue(), String.class);
	    destinyFunds = (String)BeanManager.convertObject(pRtaccount.findFieldByName("CDESTINOFONDOS").getValue(), String.class);
	}
	/**
	 * Metodo privado que obtiene el numero de cuenta, generandolo
	 * con la clase AccountCode y su digito verificador, o tomandolo de la peticion.
	 */
    private void getAccountNumber() throws Exception {
		// Product row for the company, subsystem, group and product. Its generation flag decides
		// whether the number is generated here or taken from the request.
		TviewproductKey viewproductKey = new TviewproductKey(request.getCompany(), subsystem, productGroup, product,ApplicationDates.getDefaultExpiryTimestamp());
		Tviewproduct viewproduct = (Tviewproduct) Helper.getSession().get(Tviewproduct.class, viewproductKey);
		String Generanumero =(viewproduct==null)?null:viewproduct.getGeneraautomatico();

		// A missing product row and a product without the flag both end in DVI274.
		if (Generanumero == null) {
			throw new TorravioException("DVI274", "FALTA PARAMETRO PARA GENERAR NUMERO AUTOMATICO DE CUENTA.", new Object[]{});
		}
		// A number is generated only when the flag equals 1 and the account is new. Otherwise the
		// request must carry the number.
		if (Generanumero.equalsIgnoreCase("1") && !this.existAccount) {
			// The code generator is seeded with the company, the product codes, the client's
			// banking type and segment, and the request's origin branch.
			this.accountCode = new AccountCode(request.getCompany(), subsystem, productGroup, product, tperson.getCtipobanca(), tperson.getCtiposegmento(), request.getOriginbranch());
			int check;
			check=0;
			// Each pass sets the currency, asks for a code and computes its verifier digit. A
			// digit above 9 makes the loop call generateAccountCode again. For example, code
			// 1234567 with digit 4 leaves the loop and becomes 12345674.
			do{
				this.accountCode.setMoneda(currency);
				this.accountnumber= this.accountCode.generateAccountCode();
				NumberCheck nCh = new NumberCheck(this.accountnumber);
				check=nCh.getVerifierDigit();
				
			}while (check > 9);
			
			this.accountnumber =this.accountnumber + "" + check;		
		}
		else{
			//si no se envia el numero de cuenta se lanza una excepción
				this.accountnumber =  (String) BeanManager.convertObject(request.findFieldByName(this.cuent).getValue(), String.class);
				if (this.accountnumber == null) {
					throw new TorravioException("DVI199", "ENVIE UN NUMERO DE CUENTA.", new Object[]{});
				}
		}
	}
	//SOLICITUD
	//METODO QUE  OBTIENE LAS CONDICIONES DE CUENTA DE GIROS DE LA SOLICITUD[si existen]
	//LLENA LA TABLA TGIROCONDICIONCUENTA
	
	private void getAccountDraftCondition() throws Exception {
		//Obtiene las condiciones de cuenta del formulario
		Table table = request.findTableByName( "TCUENTACONDICIONESGIRO");

        if (table != null) {
        	// Each draft condition record gets the account number written back into it. It is then
        	// saved as a condition keyed by account, CCONDICIONGIRO, expiry and company.
        	for ( Record record : table.getRecords()){
        		record.findFieldByName(cuent).setValue(accountnumber);
        		Integer con_giro =(Integer)BeanManager.convertObject(record.findFieldByNameCreate("CCONDICIONGIRO").getValue(), Integer.class);
        		TgiroconditionaccountKey  tgk =  new TgiroconditionaccountKey(accountnumber , con_giro ,ApplicationDates.getDefaultExpiryTimestamp(), request.getCompany());
        		Tgiroconditionaccount tg =new Tgiroconditionaccount( tgk ,ApplicationDates.getInstance().getDataBaseTimestamp());
        		Helper.save(tg);
        	}
        }
	}
	//SOLICITUD
	//METODO QUE OBTIENE LOS FIRMANTES DE LA CUENTA ASOCIADO A LAS SOLICITUDES DE APERTURA
	//DE CUENTAS.
	//LLENA LA TABLA TSIGNATORYACCOUNT

	private void getSolicitudeSignersData() throws Exception{
		//Obtiene los firmantes autorizados del formulario
		Table table= request.findTableByName("TCUENTAFIRMANTES");
		Integer vCpersona=0;
        if (table != null){
       	for(Record record : table.getRecords() ){
       		vCpersona = (Integer) BeanManager.convertObject(record.findFieldByName("CPERSONA").getValue(), Integer.class);
			// Signer records without CPERSONA are skipped. Each of the others gets the account
			// number and one signatory row.
			if ( vCpersona != null){
				record.findFieldByName(cuent).setValue(accountnumber);
       			TsignatoryaccountKey tgk = new TsignatoryaccountKey(accountnumber, ApplicationDates.getDefaultExpiryTimestamp(), request.getCompany(),vCpersona);
   				Tsignatoryaccount tg = new Tsignatoryaccount(tgk ,ApplicationDates.getInstance().getDataBaseTimestamp() );
   				Helper.save(tg);
       			}}}
	
	}
	//TCUENTA
	public void generateAccount(Record pRtaccount) throws Exception { 
		// The identifier row, typed with getTipoCuenta, is written only for a new account.
		if (!this.existAccount) {
		      String accounttype =getTipoCuenta();
		      TaccountidKey taccountidkey = new TaccountidKey(this.accountnumber, this.request.getCompany());
		      Taccountid taccountid = new Taccountid(taccountidkey, accounttype);
		      Helper.save(taccountid);
		}
	    // The interbank account is set to the account number. The value is read back further down
	    // and passed to setCuentainterbancaria.
	    pRtaccount.findFieldByNameCreate("TCUENTA.CUENTAINTERBANCARIA").setValue(accountnumber);
		// The three helpers fill in missing branch, office, banking type, segment, officer, name,
		// opening branch and office, entry user, message number and opening date. They read the
		// plain field names and write the TCUENTA-prefixed ones.
		parteAGenerateAccount(pRtaccount);
		parteBGenerateAccount(pRtaccount);
		parteCGenerateAccount(pRtaccount);
		pRtaccount.findFieldByName(this.cuent).setValue(this.accountnumber);
		//CUENTA ANTERIOR
		pRtaccount.findFieldByNameCreate("TCUENTA.CUENTAANTERIOR").setValue(accountnumber);
		// RecordUtil is built after all defaults are set, so the bean stored in account reflects
		// the completed record.
		RecordUtil recordUtil = new RecordUtil(pRtaccount, "TCUENTA");
		// These values are copied into the new Taccount. String fields are cast directly, while
		// numeric fields go through BeanManager.convertObject to Integer.
		String cond_opera = (String) pRtaccount.findFieldByNameCreate("CCONDICIONOPERATIVA").getValue();
		Integer cper_cliente = (Integer) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("CPERSONA_CLIENTE").getValue(), Integer.class);		
		String csubsistem = (String) pRtaccount.findFieldByNameCreate("CSUBSISTEMA" ).getValue();
		Integer csucursal = (Integer) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("CSUCURSAL" ).getValue(), Integer.class);
		Integer coficina = (Integer) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("COFICINA" ).getValue(), Integer.class);
		String statucuenta = (String) pRtaccount.findFieldByNameCreate("CESTATUSCUENTA").getValue();
		Integer nivelseg = (Integer) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("NIVELSEGURIDAD").getValue() , Integer.class);
		String cgrupproduc = (String) pRtaccount.findFieldByNameCreate("CGRUPOPRODUCTO" ).getValue();
		String cprod = (String) pRtaccount.findFieldByNameCreate("CPRODUCTO").getValue();
		String cclasificcontabl = (String) pRtaccount.findFieldByNameCreate("CCLASIFICACIONCONTABLE").getValue();
		String cmoneda = (String) pRtaccount.findFieldByNameCreate("CMONEDA").getValue();
		String ctipbanca = (String)pRtaccount.findFieldByNameCreate("CTIPOBANCA").getValue();
		String usu_ofi_cuenta = (String)pRtaccount.findFieldByNameCreate("CUSUARIO_OFICIALCUENTA").getValue();
		String nomb_cuenta = (String)pRtaccount.findFieldByNameCreate("NOMBRECUENTA").getValue();
		String cagrupcontabl = (String)pRtaccount.findFieldByNameCreate("CAGRUPACIONCONTABLE").getValue();
		String cuenta_inter_bank = (String) pRtaccount.findFieldByNameCreate("TCUENTA.CUENTAINTERBANCARIA").getValue();
		//GENERACION PARA INSERTAR
		TaccountKey tcuntk = new TaccountKey(accountnumber, ApplicationDates.getDefaultExpiryTimestamp(), request.getCompany());
		// The account number is used in the key and is also passed as both constructor arguments
		// that follow the database timestamp.
		Taccount tacc = new Taccount( tcuntk , ApplicationDates.getInstance().getDataBaseTimestamp(), accountnumber, accountnumber);
		tacc.setCcondicionoperativa(cond_opera);
		tacc.setCpersona_cliente(cper_cliente);
		tacc.setCsubsistema(csubsistem);
		tacc.setCsucursal(csucursal);
		tacc.setCoficina(coficina);
		tacc.setCestatuscuenta(statucuenta);
		// A missing security level defaults to 10.
		tacc.setNivelseguridad(nivelseg==null? 10:nivelseg.intValue());
		tacc.setCgrupoproducto(cgrupproduc);
		tacc.setCproducto(cprod);
		tacc.setCclasificacioncontable(cclasificcontabl);
		tacc.setCmoneda(cmoneda);
		tacc.setCtipobanca(ctipbanca);
		tacc.setCusuario_oficialcuenta(usu_ofi_cuenta);
		tacc.setNombrecuenta(nomb_cuenta);
		tacc.setCagrupacioncontable(cagrupcontabl);
		tacc.setCuentainterbancaria(cuenta_inter_bank);
		account = (Taccount) recordUtil.getBean();
		Helper.save(tacc);
	    // Flushed once per record, so the new account row reaches the database before the person,
	    // signer and sub-account rows that key on the same number.
	    Helper.getSession().flush();
	}
		


	//PARTE 2bb
	public void parteAGenerateAccount(Record pRtaccount) throws Exception{

		// Branch and office fall back to the request's origin branch and origin office.
		Integer branch = (Integer) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("CSUCURSAL").getValue(), Integer.class);
		if (branch == null) {
			pRtaccount.findFieldByNameCreate("TCUENTA.CSUCURSAL").setValue(request.getOriginbranch());
		}

		Integer office = (Integer) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("COFICINA").getValue(),Integer.class);
		if (office == null)  {
			pRtaccount.findFieldByNameCreate("TCUENTA.COFICINA").setValue(request.getOriginoffice());
		}
		// Banking type and segment fall back to the client's values in tperson, which
		// getAccountGeneralData loaded.
		String TipoBanca = (String) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("CTIPOBANCA").getValue(),String.class);
		if (TipoBanca == null ) {
			pRtaccount.findFieldByNameCreate("TCUENTA.CTIPOBANCA").setValue(tperson.getCtipobanca());

		}

		String TipoSegmento = (String) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("CTIPOSEGMENTO").getValue(),String.class);
		if (TipoSegmento == null) {
			pRtaccount.findFieldByNameCreate("TCUENTA.CTIPOSEGMENTO").setValue(tperson.getCtiposegmento());
		}
	}	

	public void parteBGenerateAccount(Record pRtaccount) throws Exception {

		// The officer defaults to the client's officer, and the account name defaults to the
		// client's legal name.
		String acountofficer = (String) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("CUSUARIO_OFICIALCUENTA" ).getValue(), String.class);
		if (acountofficer == null) {
				pRtaccount.findFieldByNameCreate("TCUENTA.CUSUARIO_OFICIALCUENTA" ).setValue(tperson.getCusuario_oficialpersona());
		}
		String accountName =  (String) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("NOMBRECUENTA" ).getValue(),  String.class);
		if (accountName == null) {
				pRtaccount.findFieldByNameCreate("TCUENTA.NOMBRECUENTA").setValue(tperson.getNombrelegal().toString());
		}

		// Opening branch and office default to the request origin, in the same way
		// parteAGenerateAccount fills the current branch and office.
		Integer originBranch = (Integer) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("CSUCURSAL_APERTURA").getValue(), Integer.class);
		if (originBranch == null) {
				pRtaccount.findFieldByNameCreate("TCUENTA.CSUCURSAL_APERTURA").setValue(request.getOriginbranch());
		}
		Integer originalOffice = (Integer) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("COFICINA_APERTURA").getValue(), Integer.class);
		if (originalOffice== null) {
				pRtaccount.findFieldByNameCreate("TCUENTA.COFICINA_APERTURA").setValue(request.getOriginoffice());
		}
		

	}

	public void parteCGenerateAccount(Record pRtaccount) throws Exception {

		// The entry user defaults to the request user.
		String userIntro = (String) BeanManager.convertObject(pRtaccount.findFieldByNameCreate(this.cusu).getValue(), String.class);
		if (userIntro == null) {
				pRtaccount.findFieldByNameCreate("TCUENTA.CUSUARIO_INGRESO").setValue(request.getUser());
		}
		// The message number is always overwritten with the request's message id, even if the
		// record already has one.
		pRtaccount.findFieldByNameCreate("TCUENTA.NUMEROMENSAJE").setValue(this.request.getMessageid().toString());

		// The opening date defaults to the request's accounting date.
		Date openingDate = (Date) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("FAPERTURA").getValue(), Date.class);
		if (openingDate == null) {
				pRtaccount.findFieldByNameCreate("TCUENTA.FAPERTURA").setValue(request.getAccountingdate());
		}

	}	

	/**
	 * Returns the bean built from the last processed TCUENTA record, or null if executeNormal has
	 * not run.
	 */
	public Taccount getTaccount() throws Exception {
		return this.account;
	}	
	/**
	 * Reverse returns the request unchanged and touches no rows.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	// CUENTA A LA VISTA ***********************************************************	
	private void getViewAccount() throws Exception {
		// Runs only when no TCUENTASVISTA table was sent. In that case the stored view account
		// must exist, or DVI201 is thrown. It is then turned into a one-record table that
		// generateViewAccount reads.
		if (this.tableView == null){	
		    if (this.accountnumber == null) {
		      throw new TorravioException("DVI199", "ENVIE UN NUMERO DE CUENTA", new Object[]{});
		    }
	     	this.tviewaccountKey = new TviewaccountKey(this.accountnumber, ApplicationDates.getDefaultExpiryTimestamp(), this.request.getCompany());
		    this.tviewaccount = (Tviewaccount) Helper.getSession().get(Tviewaccount.class, this.tviewaccountKey);
	    if(this.tviewaccount == null)
	    {
	          throw new TorravioException("DVI201", "CUENTA {0} NO EXISTENTE.", new Object[]{ this.accountnumber });
	    }
	    RecordUtil recordUtil = new RecordUtil(tviewaccount);
	    this.tableView = new Table("TCUENTASVISTA", "tcuentasvista1");
	    this.tableView.addRecord(recordUtil.getRecord());
     	// Three values are copied from the record built out of this same bean, and the bean is
     	// saved again.
     	this.tviewaccount.setRetenerestadocuenta((String) this.tableView.findRecordByNumber(0).findFieldByName("RETENERESTADOCUENTA").getValue());
		this.tviewaccount.setCtipoestadocuenta((String) this.tableView.findRecordByNumber(0).findFieldByName("CTIPOESTADOCUENTA").getValue());
		this.tviewaccount.setCusuario_ingreso((String)this.tableView.findRecordByNumber(0).findFieldByName(this.cusu).getValue());
		Helper.save(this.tviewaccount);
		}
    }	
	private void generateViewAccount() throws Exception
	{
		// Only one Tviewaccount is saved for the account, on the first record of TCUENTASVISTA.
		// Retention, statement type, initial deposit and entry user are read from record 0, and
		// the product values come from the product row.
		for (Record record : this.tableView.getRecords())
		{
			// This is the same product row that getAccountNumber required. It supplies the view
			// account's cut, capitalization, statement and overdraft settings.
			TviewproductKey viewproductkey = new TviewproductKey(request.getCompany(), this.subsystem, this.productGroup, this.product,
        ApplicationDates.getDefaultExpiryTimestamp());
		Tviewproduct viewproduct = (Tviewproduct) Helper.getSession().get(Tviewproduct.class, viewproductkey);
		// Both helpers copy product values into every view record field that is present, before
		// record 0 is read below.
		parteAProductCaptVista();
		parteBProductCaptVista();
        record.findFieldByName(this.cuent).setValue(this.accountnumber);
        record.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(this.request.getCompany());
        Field overdrawocassional =(Field) record.findFieldByName("SOBREGIROOCASIONAL");
        if(overdrawocassional!=null){
        record.findFieldByName("SOBREGIROOCASIONAL").setValue(viewproduct.getSobregiroocasional());
        }
       // New view account keyed by number, expiry and company, and stamped with the database
       // timestamp.
       TviewaccountKey tviewaccountKeyloacal = new TviewaccountKey(this.accountnumber, ApplicationDates.getDefaultExpiryTimestamp(), this.request.getCompany());
	   Tviewaccount tviewaccountlocal = new Tviewaccount(tviewaccountKeyloacal, ApplicationDates.getInstance().getDataBaseTimestamp());
       String reten_est_cuent = (String)this.tableView.findRecordByNumber(0).findFieldByName("RETENERESTADOCUENTA").getValue();
       String ctipo_esta_cuenta = (String)this.tableView.findRecordByNumber(0).findFieldByName("CTIPOESTADOCUENTA").getValue();
       
       BigDecimal dep_ini_transf = (BigDecimal) BeanManager.convertObject(this.tableView.findRecordByNumber(0).findFieldByName("DEPOSITOINICIALTRANSFERENCIAS").getValue(),  BigDecimal.class);
       
       String cusu_ingre = (String)this.tableView.findRecordByNumber(0).findFieldByName(this.cusu).getValue();
       // Product settings are converted to the view account's types and replace whatever the
       // record holds for those fields.
       String capitaliza = (String) BeanManager.convertObject(viewproduct.getCapitalizaencorte(), String.class);
       Integer sec_corte =  (Integer) BeanManager.convertObject(viewproduct.getCfrecuencia_corte(), Integer.class);
       Integer dia_corte =  (Integer) BeanManager.convertObject(viewproduct.getDiacorte(),  Integer.class);
       Integer cor_uti_fon = (Integer) BeanManager.convertObject(viewproduct.getCordenutilizacionfondos(), Integer.class);
       String est_cuent = (String) BeanManager.convertObject(viewproduct.getEstadocuenta(), String.class);
       String sob_cheq = (String) BeanManager.convertObject(viewproduct.getSobrecheques(), String.class);
       String sob_gir_contra = (String) BeanManager.convertObject(viewproduct.getSobregirocontratado(), String.class);
       String sob_gir_ocas = (String) BeanManager.convertObject(viewproduct.getSobregiroocasional(), String.class);
	   tviewaccountlocal.setRetenerestadocuenta(reten_est_cuent);
	   tviewaccountlocal.setCtipoestadocuenta(ctipo_esta_cuenta);
	   tviewaccountlocal.setCusuario_ingreso(cusu_ingre);
	   tviewaccountlocal.setDepositoinicialtransferencias(dep_ini_transf);
	   tviewaccountlocal.setCapitalizaencorte(capitaliza);
	   tviewaccountlocal.setCfrecuencia_corte(sec_corte);
	   tviewaccountlocal.setDiacorte(dia_corte);
	   tviewaccountlocal.setCordenutilizacionfondos(cor_uti_fon);
	   tviewaccountlocal.setEstadocuenta(est_cuent);
	   tviewaccountlocal.setSobrecheques(sob_cheq);
	   tviewaccountlocal.setSobregirocontratado(sob_gir_contra);
	   tviewaccountlocal.setSobregiroocasional(sob_gir_ocas);
	   Helper.save(tviewaccountlocal);
	   break;
		}
	
}
	//SOLICITUD PAR 1
	public void parteAProductCaptVista() throws Exception{

		// Overwrites cut capitalization, cut frequency, cut day and fund order only in records
		// that already carry those fields. Absent fields are not added.
		for (Record record : this.tableView.getRecords())
		{
               TviewproductKey viewproductkey = new TviewproductKey(request.getCompany(), this.subsystem, this.productGroup, this.product,
            		   ApplicationDates.getDefaultExpiryTimestamp());
               Tviewproduct viewproduct = (Tviewproduct) Helper.getSession().get(Tviewproduct.class, viewproductkey);
                // VALIDACION PARA OBTENER EL VALOR DEL PRODUCTO Y SETEARLO EN EL RECORD CUESTA*
                
               Field capitalizecut =(Field) record.findFieldByName("CAPITALIZAENCORTE");
               if(capitalizecut!=null){
               record.findFieldByNameCreate("CAPITALIZAENCORTE").setValue(viewproduct.getCapitalizaencorte());
               }
               
               Field fcutfrequency =(Field) record.findFieldByName("CFRECUENCIA_CORTE");
               if(fcutfrequency!=null){
                record.findFieldByName("CFRECUENCIA_CORTE").setValue(viewproduct.getCfrecuencia_corte());
                }
               
               Field fcutday =(Field) record.findFieldByName("DIACORTE");
               if(fcutday!=null){
                record.findFieldByName("DIACORTE").setValue(viewproduct.getDiacorte());
                }
               
               Field fcorder =(Field) record.findFieldByName("CORDENUTILIZACIONFONDOS");
               if(fcorder!=null){
                record.findFieldByName("CORDENUTILIZACIONFONDOS").setValue(viewproduct.getCordenutilizacionfondos());
                }
              

		}
	}
	//SOLICITUD PAR 2
	public void parteBProductCaptVista() throws Exception{
		   //SOLICITUD
        for (Record record : this.tableView.getRecords()){
               // Follows the same pattern: the entry user is set to the request user, and the
               // statement, cheque and contracted overdraft settings come from the product.
               TviewproductKey viewproductkey = new TviewproductKey(request.getCompany(), this.subsystem, this.productGroup, this.product,
            		   ApplicationDates.getDefaultExpiryTimestamp());
               Tviewproduct viewproduct = (Tviewproduct) Helper.getSession().get(Tviewproduct.class, viewproductkey);

               Field fuser = (Field)record.findFieldByName(this.cusu);
               if(fuser!=null){
               record.findFieldByName(this.cusu).setValue(request.getUser());
               }
               
               Field accountstatement =(Field) record.findFieldByName("ESTADOCUENTA");
               if(accountstatement!=null){
               record.findFieldByName("ESTADOCUENTA").setValue(viewproduct.getEstadocuenta());
               }
                  
               Field overchecks =(Field) record.findFieldByName("SOBRECHEQUES");
               if(overchecks!=null){
               record.findFieldByName("SOBRECHEQUES").setValue(viewproduct.getSobrecheques());
               }
               
               Field overdrawcontracted =(Field) record.findFieldByName("SOBREGIROCONTRATADO");
               if(overdrawcontracted!=null){
               record.findFieldByName("SOBREGIROCONTRATADO").setValue(viewproduct.getSobregirocontratado());
               }
               
        }
	}	
	//CONDICION OPERATIVA SOLICITUD PASO 3
	 protected void generatePersonsAccount() throws Exception {
			//personas relacionadas con la cuenta
		    Table table =request.findTableByName("TCUENTASPERSONA");
		    // Each related person record gets the account number and one person-account row
		    // carrying its CRELACIONPRODUCTO.
		    if(table != null){
		    for(Record r : table.getRecords()){
		    r.findFieldByName(cuent).setValue(accountnumber);
		    Integer vCpersona =0;
		    vCpersona = (Integer)BeanManager.convertObject(r.findFieldByName("CPERSONA").getValue(),Integer.class);
		    TpersonaccountKey tpersonaccountKey=new TpersonaccountKey(vCpersona,accountnumber, ApplicationDates.getDefaultExpiryTimestamp(), request.getCompany());
	        Tpersonaccount tpersonaccount = new Tpersonaccount( tpersonaccountKey,ApplicationDates.getInstance().getDataBaseTimestamp());
	        String crel_pro = (String)r.findFieldByNameCreate("CRELACIONPRODUCTO").getValue();
	        tpersonaccount.setCrelacionproducto(crel_pro);
	        Helper.save(tpersonaccount);
		    	}
		    }
	 }

	private void generateViewAcountId() throws Exception
	{
		  TviewaccountidKey tviewaccountidKey=new TviewaccountidKey(this.accountnumber,request.getCompany());
          Tviewaccountid tviewaccountid = (Tviewaccountid) Helper.getSession().get(Tviewaccountid.class, tviewaccountidKey);
          // The identifier row is created only if the session finds none under this number and
          // company, so it is never inserted twice.
          if (tviewaccountid == null) {
		      TviewaccountidKey tviewIdKey= new TviewaccountidKey(accountnumber,request.getCompany());
		      Tviewaccountid tviewid= new Tviewaccountid(tviewIdKey);
		      Helper.save(tviewid);
           }
	}    	   
	private void generateSubAccountId() throws Exception
	{
		// Sub-account row keyed by account, company and the constant sub-account value. It is
		// saved on every pass of the record loop.
		TsubaccountidKey tsubaccountidKey = new TsubaccountidKey(this.accountnumber, this.request.getCompany(),Constant.BD_SUBACCOUNT);
        Tsubaccountid tsubaccountid = new Tsubaccountid(tsubaccountidKey);
        Helper.save(tsubaccountid);
 		if (tsubaccountid == null) {
	        Table tablesubaccountid = new Table("TSUBCUENTASID","tsubcuentaid1");
	        Record r= new Record();
	        r.findFieldByNameCreate(this.cuent).setValue(this.accountnumber);
	        r.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(request.getCompany());
	        r.findFieldByNameCreate("SUBCUENTA").setValue(Constant.BD_SUBACCOUNT);
	        tablesubaccountid.addRecord(r);
	        request.addTable(tablesubaccountid);
	        Helper.save(tsubaccountid);
		    }
	}
	// NUMERO DE CUENTA
	// PASO FINAL
	private void setNumeroCuenta(Detail pRequest) throws Exception{
		// Gives the caller the final number. With several TCUENTA records this is the last
		// record's number.
		pRequest.findFieldByNameCreate(cuent).setValue(accountnumber);
	}  
	//CUENTAS PERSONA ID
	private void generateTaccountPersonId() throws Exception{

		// Links the client in tperson to the account. It also records the link as a
		// TCUENTASPERSONAID table, added to the request with 5 as the second argument.
		TpersonaccountidKey tpersonaccountidKey = new TpersonaccountidKey(this.tperson.getPk().getCpersona(), this.accountnumber, request.getCompany());
		Tpersonaccountid tpersonaccountid = new Tpersonaccountid(tpersonaccountidKey);
		Table tableTpersonaccountid= new Table("TCUENTASPERSONAID", "tcuentapersonaid1");
		Record r= new Record();
		r.findFieldByNameCreate("CPERSONA").setValue(this.tperson.getPk().getCpersona());
		r.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(request.getCompany());
		r.findFieldByNameCreate(cuent).setValue(this.accountnumber);
		tableTpersonaccountid.addRecord(r);
		request.addTable(tableTpersonaccountid, 5);
		Helper.save(tpersonaccountid);
	}  	
	/**
	 * Must be called before executeNormal to affect the type stored in the identifier row.
	 */
	public void setTipoCuenta(String tipoCuenta) {
		this.tipoCuenta = tipoCuenta;
	}
	public String getTipoCuenta() {
		return tipoCuenta;
	}

}
