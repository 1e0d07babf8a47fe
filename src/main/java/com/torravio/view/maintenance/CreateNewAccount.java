/*
 * Creates bank accounts from a maintenance request Detail and writes their rows to the database
 * through Helper.save. For each record in the TCUENTA table, it loads the client person and
 * resolves the product codes, then sets the account number. The number is generated with a
 * verifier digit when the product asks for it; otherwise it is taken from the request. It then
 * saves the account and its id rows and, only for numbers not yet stored, the view-account rows,
 * followed by signatories, person links, draft conditions and the subaccount id. The steps share
 * state through instance fields (request, accountnumber, product codes, tperson, existAccount,
 * tableView), so they depend on the call order in executeNormal. The last account number is copied
 * back into the request's CCUENTA field.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.financial.acco.NumberCheck;
import com.torravio.common.hb.UtilHB;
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
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;

import java.sql.Date;
import java.util.Iterator;

/**
 * Maintenance command whose entry point is executeNormal. Its fields keep their values between
 * calls and across loop iterations; existAccount, for example, is never reset once set to true.
 */
public class CreateNewAccount extends MaintenanceCommand {

	/**
	 * Name of the account-number field, used on the request, on each TCUENTA record and on every
	 * child-table record that gets stamped with the final number.
	 */
	private String cuent = "CCUENTA";
	/**
	 * Name of the entry-user field, read from TCUENTA records and from view-account records.
	 */
	private String cusu = "CUSUARIO_INGRESO";

	/**
	 * Request being processed; fillData sets it, and getAccountGeneralData sets it again for each
	 * record. Company, branch, office, user, message id and child tables are all read from it.
	 */
	protected Detail request;
	/**
	 * Account records to create, one loop iteration each. When the request has no TCUENTA table,
	 * getVerifyExistAccount replaces this with a one-record table built from the stored account.
	 */
	protected Table tableAccount;

	/**
	 * True when a Taccount with the requested number already exists at the default expiry
	 * timestamp. It suppresses number generation, the Taccountid row and all view-account steps.
	 */
	protected Boolean existAccount = false;
	protected Integer company;
	protected Integer internalSequence;
	/**
	 * Client person loaded for the current record; it supplies default banking type, segment,
	 * account officer and legal name, and its id keys the Tpersonaccountid row.
	 */
	protected Tperson tperson;
	/**
	 * Product coordinates of the current record; subsystem, productGroup and product together with
	 * the company key every Tviewproduct lookup.
	 */
	protected String destinyFunds;
	protected String subsystem;
	protected String productGroup;
	protected String product;
	/**
	 * Raw EMPLEADOR value from the request; it is parsed with Integer.parseInt only when isCTS is
	 * true, so a non-numeric value then throws NumberFormatException.
	 */
	protected String empleador;
	protected String currency;
	/**
	 * Bean built by RecordUtil from the filled record in generateAccount and returned by
	 * getTaccount; it is a separate object from the Taccount that is saved.
	 */
	protected Taccount account;
	/**
	 * Current account number: first the request's CCUENTA value, then replaced for each record by
	 * getAccountNumber. It keys every row saved afterwards.
	 */
	protected String accountnumber;
	/**
	 * View-account records from TCUENTASVISTA; when absent, getViewAccount builds a one-record
	 * table from the stored Tviewaccount.
	 */
	protected Table tableView;
	/**
	 * Number generator, created only when getAccountNumber auto-generates a number.
	 */
	protected AccountCode accountCode;

	/**
	 * Key and entity of the stored view account, set only by getViewAccount when the request has
	 * no TCUENTASVISTA table.
	 */
	private TviewaccountKey tviewaccountKey = null;
	private Tviewaccount tviewaccount = null;

	/**
	 * Runs the account-creation steps in a fixed order. fillData and the existence check come
	 * first because they set tableAccount, tableView and existAccount. Within each record,
	 * getAccountGeneralData must precede getAccountNumber, which needs the product codes and
	 * tperson, and the number must exist before anything keyed by it is saved. The child tables
	 * are read from the request on every iteration, so with several TCUENTA records each signer,
	 * person link and draft condition is saved once per account number.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		fillData(pDetail);
		this.getVerifyExistAccount();
		for (Record recordFormulario : tableAccount.getRecords()) {
			this.getAccountGeneralData(recordFormulario, pDetail);
			this.getAccountNumber();
			this.generateAccount(recordFormulario);
			// View-account id and rows are created only for numbers not already stored.
			if (!existAccount) {
				this.generateViewAcountId();
				this.getViewAccount();
				this.generateViewAccount();
			}
			this.getSolicitudeSignersData();
			this.generateTaccountPersonId();
			this.generatePersonsAccount();
			this.getAccountDraftCondition();
			this.generateSubAccountId();
		}
		// With several TCUENTA records, only the last record's number ends up on the request.
		this.setNumeroCuenta(pDetail);
		return pDetail;
	}

	/**
	 * Returns the request unchanged; nothing saved by executeNormal is undone here.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * Stores the request and looks up both tables; either may be null and is then rebuilt later
	 * from stored data. EMPLEADOR is read as a String without conversion.
	 */
	private void fillData(Detail pDetail) {
		this.request = pDetail;
		this.tableAccount = request.findTableByName("TCUENTA");
		this.tableView = request.findTableByName("TCUENTASVISTA");
		this.empleador = (String) pDetail.findFieldByName("EMPLEADOR")
				.getValue();
	}

	/**
	 * Verifica si existe el numero de cuenta que fue creado por parametro en el
	 * formulario
	 * 
	 */
	private void getVerifyExistAccount() throws Exception {
		Taccount taccount = null;
		// Starting value of accountnumber, converted to String; getAccountNumber later replaces it
		// for each record.
		accountnumber = (String) BeanManager.convertObject(request.findFieldByNameCreate(cuent).getValue(), String.class);
		/** Verifica si ya existe una cuenta con ese numero */
		TaccountKey taccountKey = new TaccountKey(accountnumber,
				ApplicationDates.getDefaultExpiryTimestamp(),
				request.getCompany());
		// Lookup by number, default expiry timestamp and company; a hit sets existAccount for the
		// whole run.
		taccount = (Taccount) Helper.getSession().get(Taccount.class,
				taccountKey);
		if (taccount != null) {
			this.existAccount = true;
		}
		// Only without a TCUENTA table: the number is then required (DVI199) and must already
		// exist (DVI192). The table is built from the stored account, so the loop processes
		// exactly that account and existAccount is true.
		if (tableAccount == null) {
			if (accountnumber == null) {
				throw new TorravioException("DVI199",
						"ENVIE UN NUMERO DE CUENTA");
			}
			if (taccount == null) {
				throw new TorravioException("DVI192", "CUENTA {0} NO EXISTENTE.",
						new Object[] { accountnumber });
			} else {
				RecordUtil recordUtil = new RecordUtil(taccount);
				tableAccount = new Table("TCUENTA", "tcuenta1");
				this.tableAccount.addRecord(recordUtil.getRecord());
			}
		}

	}

	/**
	 * Obtiene los datos necesarios del formulario y la solictud para crear una
	 * cuenta
	 * */
	private void getAccountGeneralData(Record record, Detail pDetail)
			throws Exception {
		// Client id from CPERSONA_CLIENTE, converted to Integer; it selects the person through
		// SolicitudeHelper.
		Integer client = (Integer) BeanManager.convertObject(record
				.findFieldByName("CPERSONA_CLIENTE").getValue(), Integer.class);

		this.request = pDetail;
		if (existAccount) {
			Integer version = Constant.BD_ZERO_INTEGER;
			if (version == null) {
				throw new TorravioException("DVI203",
						"NUMERO DE CUENTA YA EXISTENTE.");
			}
		}
		String lbGrupoProducto = "CGRUPOPRODUCTO";
		String lbProducto = "CPRODUCTO";
		String lbMoneda = "CMONEDA";
		SolicitudeHelper solicitudeHelper = new SolicitudeHelper();
		this.tperson = solicitudeHelper.getPerson(client);
		// A client id that resolves to no person stops the run with DVI202 before any row of this
		// record is saved.
		if (tperson == null) {
			throw new TorravioException("DVI202", "CLIENTE NULO.");
		}
		// If any of group, product or currency is empty, all three are overwritten from fixed
		// positions in the lot-message comments. Example: "X.YZ.WWW" gives group "X", product
		// "YZ", currency "WWW"; the characters at indexes 1 and 4 are skipped. A text shorter than
		// 8 characters throws StringIndexOutOfBoundsException.
		if (record.findFieldByNameCreate(lbGrupoProducto).getValue() == null
				|| record.findFieldByNameCreate(lbProducto).getValue() == null
				|| record.findFieldByNameCreate(lbMoneda).getValue() == null) {
			String porcent = getConceptPorcent(request);
			record.findFieldByNameCreate(lbGrupoProducto).setValue(
					porcent.substring(0, 1));
			record.findFieldByNameCreate(lbProducto).setValue(
					porcent.substring(2, 4));
			record.findFieldByNameCreate(lbMoneda).setValue(
					porcent.substring(5, 8));
		}

		// These fields are read with findFieldByName, so the record must already carry them.
		this.subsystem = (String) record.findFieldByName("CSUBSISTEMA")
				.getValue();
		this.productGroup = (String) record.findFieldByName(lbGrupoProducto)
				.getValue();
		this.product = (String) record.findFieldByName(lbProducto).getValue();
		this.currency = (String) record.findFieldByName(lbMoneda).getValue();
		this.destinyFunds = (String) record.findFieldByName("CDESTINOFONDOS")
				.getValue();
	}

	/**
	 * Obtiene el numero de cuenta si esta marcado en el producto para ser
	 * autogenerado
	 * 
	 * */
	private void getAccountNumber() throws Exception {
		// Product definition for the current record's coordinates at the default expiry timestamp;
		// its automatic-generation flag decides where the number comes from.
		TviewproductKey viewproductKey = new TviewproductKey(
				request.getCompany(), this.subsystem, this.productGroup,
				this.product, ApplicationDates.getDefaultExpiryTimestamp());
		Tviewproduct viewproduct = (Tviewproduct) Helper.getSession().get(
				Tviewproduct.class, viewproductKey);
		String Generanumero = (viewproduct == null) ? null : viewproduct.getGeneraautomatico();
		// Both a missing product and a missing flag end in DVI274.
		if (Generanumero == null) {
			throw new TorravioException("DVI274",
					"FALTA PARAMETRO PARA GENERAR NUMERO AUTOMATICO DE CUENTA.");
		}
		// A new number is generated only when the flag is "1" and the number from the request is
		// not already stored; otherwise the request's CCUENTA value is kept and must be present
		// (DVI199).
		if (Generanumero.equalsIgnoreCase("1") && !existAccount)
		{
			// The generator takes company, product coordinates, the client's banking type and
			// segment, and the request's origin branch; currency is set inside the loop.
			accountCode = new AccountCode(request.getCompany(), this.subsystem,
					this.productGroup, this.product,
					this.tperson.getCtipobanca(),
					this.tperson.getCtiposegmento(),
					request.getOriginbranch());
			int check = 0;
			// Se genera otro numero hasta obtener un digito verificador de una cifra
			do {
				accountCode.setMoneda(this.currency);
				accountnumber = accountCode.generateAccountCode();
				NumberCheck nCh = new NumberCheck(accountnumber);
				check = nCh.getVerifierDigit();
			} while (check > 9);
			accountnumber = accountnumber + "" + check;
		} else {
			// Re-reads CCUENTA; for an existing account this is the number whose existence was
			// checked.
			accountnumber = (String) BeanManager.convertObject(request.findFieldByName(cuent).getValue(), String.class);
			if(accountnumber==null){
				throw new TorravioException("DVI199", "ENVIE UN NUMERO DE CUENTA.");
			}
		}

	}

	/**
	 * Obtiene las condicion de la cuenta si es que esta fue seleccionada Se
	 * almacenan en el registro <TGIROCONDICIONCUENTA> mediante un
	 * <Tgiroconditionaccount>
	 * */
	private void getAccountDraftCondition() throws Exception {

		// For every TCUENTACONDICIONESGIRO record, stamps the account number and saves a
		// Tgiroconditionaccount keyed by number, CCONDICIONGIRO (converted to Integer), default
		// expiry and company. Nothing happens when the table is absent.
		Integer con_giro;
		String draftCondition = "TCUENTACONDICIONESGIRO";
		Table tabletCuentaCondicionGiro = request.findTableByName(draftCondition);
		if (tabletCuentaCondicionGiro != null) {
			for (Record record : tabletCuentaCondicionGiro.getRecords()) {
				record.findFieldByName(cuent).setValue(this.accountnumber);
				con_giro = (Integer) BeanManager.convertObject(record.findFieldByNameCreate("CCONDICIONGIRO")
						.getValue(), Integer.class);
				TgiroconditionaccountKey tgk = new TgiroconditionaccountKey(
						accountnumber, con_giro,
						ApplicationDates.getDefaultExpiryTimestamp(),
						request.getCompany());
				Tgiroconditionaccount tg = new Tgiroconditionaccount(tgk,
						ApplicationDates.getInstance().getDataBaseTimestamp());
				Helper.save(tg);
			}
		}
	}

	/**
	 * Obtiene los firmantes de la cuenta enviados en <TCUENTAFIRMANTES> y los
	 * almacena mediante un <Tsignatoryaccount>
	 * */
	private void getSolicitudeSignersData() throws Exception {

		// For every TCUENTAFIRMANTES record, stamps the account number and saves one
		// Tsignatoryaccount per CPERSONA.
		Integer vCpersona;
		String draftCondition = "TCUENTAFIRMANTES";
		Table tabletCuentaFirmantes = request.findTableByName(draftCondition);
		vCpersona = 0;
		if (tabletCuentaFirmantes != null) {
			for (Record record : tabletCuentaFirmantes.getRecords()) {
				// The value goes through toString and Integer.parseInt, so a missing value throws
				// NullPointerException and a non-numeric one throws NumberFormatException.
				vCpersona = Integer.parseInt(record.findFieldByName("CPERSONA")
						.getValue().toString());
				if (vCpersona != null) {
					record.findFieldByName(cuent).setValue(this.accountnumber);

					// The key includes the person, so each signer gets its own row for the same
					// account.
					TsignatoryaccountKey tgk = new TsignatoryaccountKey(
							accountnumber,
							ApplicationDates.getDefaultExpiryTimestamp(),
							request.getCompany(), vCpersona);
					Tsignatoryaccount tg = new Tsignatoryaccount(tgk,
							ApplicationDates.getInstance().getDataBaseTimestamp());
					Helper.save(tg);
				}
			}
		}
	}

	/**
	 * Saves the Taccountid row (type "CPR") only for new numbers. It then fills defaults into the
	 * record, sets the number fields and saves a Taccount built from the record's values. The
	 * Taccount is saved even when existAccount is true.
	 */
	public void generateAccount(Record pRtaccount) throws Exception {
		if (!existAccount) {
			String accounttype = "CPR";
			TaccountidKey taccountidkey = new TaccountidKey(accountnumber,
					request.getCompany());
			Taccountid taccountid = new Taccountid(taccountidkey, accounttype);
			Helper.save(taccountid);

		}

		// Interbank number, CCUENTA and previous number all end up equal to accountnumber.
		pRtaccount.findFieldByNameCreate("TCUENTA.CUENTAINTERBANCARIA")
				.setValue(accountnumber);

		// The three parts write their defaults under "TCUENTA."-prefixed field names, while the
		// values copied into tacc below are read under the plain names.
		parteAGenerateAccount(pRtaccount);
		parteBGenerateAccount(pRtaccount);
		parteCGenerateAccount(pRtaccount);

		pRtaccount.findFieldByName(cuent).setValue(accountnumber);
		pRtaccount
				.findFieldByNameCreate("TCUENTA.CUENTAANTERIOR").setValue(
						accountnumber);
		// The bean made here becomes this.account; tacc, built separately below, is the object
		// that is saved.
		RecordUtil recordUtil = new RecordUtil(pRtaccount, "TCUENTA");
		String cond_opera = (String) pRtaccount.findFieldByNameCreate("CCONDICIONOPERATIVA").getValue();
		Integer cper_cliente = (Integer) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("CPERSONA_CLIENTE")
				.getValue(), Integer.class);
		String csubsistem = (String) pRtaccount.findFieldByNameCreate("CSUBSISTEMA").getValue();
		String cprodut = (String) pRtaccount.findFieldByNameCreate("CPRODUCTO").getValue();
		String cgrupro = (String) pRtaccount.findFieldByNameCreate("CGRUPOPRODUCTO").getValue();
		String cmoneda = (String) pRtaccount.findFieldByNameCreate("CMONEDA").getValue();
		Integer csucursal = (Integer) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("CSUCURSAL").getValue(),
				Integer.class);
		Integer coficina = (Integer) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("COFICINA").getValue(),
				Integer.class);
		String statucuenta = (String) pRtaccount.findFieldByNameCreate("CESTATUSCUENTA").getValue();
		Integer nivelseg = (Integer) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("NIVELSEGURIDAD")
				.getValue(), Integer.class);
		String cclasificcontabl = (String) pRtaccount.findFieldByNameCreate("CCLASIFICACIONCONTABLE").getValue();
		String ctipbanca = (String) pRtaccount.findFieldByNameCreate("CTIPOBANCA").getValue();
		String usu_ofi_cuenta = (String) pRtaccount.findFieldByNameCreate("CUSUARIO_OFICIALCUENTA").getValue();
		String nomb_cuenta = (String) pRtaccount.findFieldByNameCreate("NOMBRECUENTA").getValue();
		String cagrupcontabl = (String) pRtaccount.findFieldByNameCreate("CAGRUPACIONCONTABLE").getValue();
		Date fechaapertura = (Date) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("FAPERTURA").getValue(),
				Date.class);
		String segmento =  (String) pRtaccount.findFieldByNameCreate("CTIPOSEGMENTO").getValue();
		// Key of the saved account: number, default expiry timestamp and company, the same key
		// getVerifyExistAccount looks up.
		TaccountKey tcuntk = new TaccountKey(accountnumber,
				ApplicationDates.getDefaultExpiryTimestamp(),
				request.getCompany());
		Taccount tacc = new Taccount(tcuntk,
				ApplicationDates.getInstance().getDataBaseTimestamp(), accountnumber,
				accountnumber);
		tacc.setCcondicionoperativa(cond_opera);
		tacc.setCpersona_cliente(cper_cliente);
		tacc.setCsubsistema(csubsistem);
		tacc.setCsucursal(csucursal);
		tacc.setCoficina(coficina);
		tacc.setCestatuscuenta(statucuenta);
		tacc.setNivelseguridad(nivelseg);
		tacc.setCgrupoproducto(cgrupro);
		tacc.setCproducto(cprodut);
		tacc.setCclasificacioncontable(cclasificcontabl);
		tacc.setCmoneda(cmoneda);
		tacc.setCtipobanca(ctipbanca);
		tacc.setCusuario_oficialcuenta(usu_ofi_cuenta);
		tacc.setNombrecuenta(nomb_cuenta);
		tacc.setCagrupacioncontable(cagrupcontabl);
		tacc.setFapertura(fechaapertura);
		// Opening branch and office are copied from CSUCURSAL and COFICINA, not from the
		// CSUCURSAL_APERTURA and COFICINA_APERTURA fields filled by parteBGenerateAccount.
		tacc.setCsucursal_apertura(csucursal);
		tacc.setCoficina_apertura(coficina);
		tacc.setCtiposegmento(segmento);
		this.account = (Taccount) recordUtil.getBean();
		Helper.save(tacc);

	}

	/**
	 * Fills empty branch and office from the request's origin branch and office, and empty banking
	 * type and segment from the client person. A field that already has a value is left as is.
	 */
	public void parteAGenerateAccount(Record pRtaccount) throws Exception {
		// Sucursal
		Integer branch = (Integer) BeanManager.convertObject(pRtaccount
				.findFieldByNameCreate("CSUCURSAL").getValue(), Integer.class);
		if (branch == null) {
			pRtaccount.findFieldByNameCreate("TCUENTA.CSUCURSAL").setValue(
					request.getOriginbranch());
		}
		// Oficina
		Integer office = (Integer) BeanManager.convertObject(pRtaccount
				.findFieldByNameCreate("COFICINA").getValue(), Integer.class);
		if (office == null) {
			pRtaccount.findFieldByNameCreate("TCUENTA.COFICINA").setValue(
					request.getOriginoffice());
		}
		// Tipo De Banca
		String TipoBanca = (String) BeanManager.convertObject(pRtaccount.findFieldByNameCreate("CTIPOBANCA").getValue(),
				String.class);
		if (TipoBanca == null) {
			pRtaccount.findFieldByNameCreate("TCUENTA.CTIPOBANCA").setValue(
					tperson.getCtipobanca());
		}
		// Tipo de Segmento
		String TipoSegmento = (String) BeanManager.convertObject(
				pRtaccount.findFieldByNameCreate("CTIPOSEGMENTO").getValue(),
				String.class);
		if (TipoSegmento == null) {
			pRtaccount.findFieldByNameCreate("TCUENTA.CTIPOSEGMENTO")
					.setValue(tperson.getCtiposegmento());
		}

	}

	/**
	 * Fills empty account officer and account name from the client person (legal name via
	 * toString), and empty opening branch and office from the request's origin values.
	 */
	public void parteBGenerateAccount(Record pRtaccount) throws Exception {
		// Usuario Oficial cuenta
		String acountofficer = (String) BeanManager.convertObject(
				pRtaccount.findFieldByNameCreate("CUSUARIO_OFICIALCUENTA")
						.getValue(), String.class);
		if (acountofficer == null) {
			pRtaccount.findFieldByNameCreate("TCUENTA.CUSUARIO_OFICIALCUENTA")
					.setValue(tperson.getCusuario_oficialpersona());
		}

		// Nombre cuenta
		String accountName = (String) BeanManager.convertObject(pRtaccount
				.findFieldByNameCreate("NOMBRECUENTA").getValue(),
				String.class);
		if (accountName == null) {
			// Esta el nombre legal?
			pRtaccount.findFieldByNameCreate("TCUENTA.NOMBRECUENTA").setValue(
					tperson.getNombrelegal().toString());
		}

		// Sucursal de apertura
		Integer originBranch = (Integer) BeanManager.convertObject(pRtaccount
				.findFieldByNameCreate("CSUCURSAL_APERTURA").getValue(),
				Integer.class);
		if (originBranch == null) {
			pRtaccount.findFieldByNameCreate("TCUENTA.CSUCURSAL_APERTURA")
					.setValue(request.getOriginbranch());
		}

		// Oficina de apertura
		Integer originalOffice = (Integer) BeanManager.convertObject(pRtaccount
				.findFieldByNameCreate("COFICINA_APERTURA").getValue(),
				Integer.class);
		if (originalOffice == null) {
			pRtaccount.findFieldByNameCreate("TCUENTA.COFICINA_APERTURA")
					.setValue(request.getOriginoffice());
		}
	}

	/**
	 * Fills an empty entry user from the request user and an empty opening date from the
	 * accounting date. The message number is overwritten every time with the request's message id.
	 */
	public void parteCGenerateAccount(Record pRtaccount) throws Exception {
		// Usuario de ingreso
		String userIntro = (String) BeanManager.convertObject(
				pRtaccount.findFieldByNameCreate(cusu).getValue(),
				String.class);
		if (userIntro == null) {
			pRtaccount.findFieldByNameCreate("TCUENTA.CUSUARIO_INGRESO")
					.setValue(request.getUser());
		}
		// Numero de Mensaje
		pRtaccount.findFieldByNameCreate("TCUENTA.NUMEROMENSAJE").setValue(
				request.getMessageid().toString());
		// Fecha apertura
		Date openingDate = (Date) BeanManager.convertObject(pRtaccount
				.findFieldByNameCreate("FAPERTURA").getValue(), Date.class);
		if (openingDate == null) {
			pRtaccount.findFieldByNameCreate("TCUENTA.FAPERTURA").setValue(
					request.getAccountingdate());
		}
	}

	/**
	 * Returns the bean from the last generateAccount call; it is null before executeNormal has
	 * processed a record.
	 */
	public Taccount getTaccount() throws Exception {
		return this.account;
	}

	// Cuentas a la vista-----------------------------------------------------
	/**
	 * Si el formulario no trae la tabla de cuentas a la vista, la arma a partir
	 * de la cuenta a la vista existente y la vuelve a guardar
	 * 
	 * */
	private void getViewAccount() throws Exception {
		// Does anything only when the request carried no TCUENTASVISTA table; executeNormal calls
		// it only for new numbers. The number is required, and the stored Tviewaccount must exist
		// or DVI201 is raised.
		if (tableView == null) {
			if (accountnumber == null) {
				throw new TorravioException("DVI199",
						"ENVIE UN NUMERO DE CUENTA");
			}

			tviewaccountKey = new TviewaccountKey(accountnumber,
					ApplicationDates.getDefaultExpiryTimestamp(),
					request.getCompany());

			tviewaccount = (Tviewaccount) Helper.getSession().get(
					Tviewaccount.class, tviewaccountKey);
			if (tviewaccount == null) {
				throw new TorravioException("DVI201", "CUENTA {0} NO EXISTENTE.",
						new Object[] { accountnumber });
			} else {
				// The one-record table is built from the stored entity, so the three fields set
				// back below carry the values just read, and the save writes them unchanged.
				RecordUtil recordUtil = new RecordUtil(tviewaccount);
				tableView = new Table("TCUENTASVISTA", "tcuentasvista1");
				tableView.addRecord(recordUtil.getRecord());

				tviewaccount.setRetenerestadocuenta((String) tableView
						.findRecordByNumber(0)
						.findFieldByName("RETENERESTADOCUENTA").getValue());
				tviewaccount.setCtipoestadocuenta((String) tableView
						.findRecordByNumber(0)
						.findFieldByName("CTIPOESTADOCUENTA").getValue());
				tviewaccount.setCusuario_ingreso((String) tableView
						.findRecordByNumber(0).findFieldByName(cusu)
						.getValue());

				Helper.save(tviewaccount);
			}

		}

	}

	private void generateViewAccount() throws Exception {
		// Only the first view record is processed, because of the break at the end of the loop
		// body.
		for (Record record : tableView.getRecords()) {
			TviewproductKey viewproductkey = new TviewproductKey(
					request.getCompany(), this.subsystem, this.productGroup,
					this.product, ApplicationDates.getDefaultExpiryTimestamp());
			Tviewproduct viewproduct = (Tviewproduct) Helper.getSession().get(
					Tviewproduct.class, viewproductkey);
			// Both helpers walk every view record, overwriting present fields with product values
			// and setting the entry user to the request user.
			parteAProductCaptVista();
			parteBProductCaptVista();
			record.findFieldByName(cuent).setValue(accountnumber);
			record.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(
					request.getCompany());

			// Sobregiro ocasional
			Field overdrawocassional = record.findFieldByName("SOBREGIROOCASIONAL");
			// Only an existing SOBREGIROOCASIONAL field is updated; none is created.
			if (overdrawocassional != null) {
				record.findFieldByName("SOBREGIROOCASIONAL").setValue(
						viewproduct.getSobregiroocasional());
			}
			TviewaccountKey tviewaccountKeyloacal = new TviewaccountKey(
					accountnumber,
					ApplicationDates.getDefaultExpiryTimestamp(),
					request.getCompany());
			// New view-account entity keyed like the account: number, default expiry timestamp and
			// company.
			Tviewaccount tviewaccountlocal = new Tviewaccount(
					tviewaccountKeyloacal, ApplicationDates.getInstance()
							.getDataBaseTimestamp());

			// These three values come from record 0 after the helpers ran, so the saved entry user
			// is the request user whenever that field is present on the record.
			String reten_est_cuent = (String) tableView.findRecordByNumber(0)
					.findFieldByName("RETENERESTADOCUENTA").getValue();
			String ctipo_esta_cuenta = (String) tableView
					.findRecordByNumber(0).findFieldByName("CTIPOESTADOCUENTA")
					.getValue();
			String cusu_ingre = (String) tableView.findRecordByNumber(0)
					.findFieldByName(cusu).getValue();

			// The remaining settings are copied straight from the product, converted to the
			// entity's types, regardless of what the record holds.
			String capitaliza = (String) BeanManager.convertObject(viewproduct
					.getCapitalizaencorte(), String.class);
			Integer sec_corte = (Integer) BeanManager.convertObject(viewproduct
					.getCfrecuencia_corte(), Integer.class);
			Integer dia_corte = (Integer) BeanManager.convertObject(viewproduct
					.getDiacorte(), Integer.class);
			Integer cor_uti_fon = (Integer) BeanManager
					.convertObject(viewproduct.getCordenutilizacionfondos(),
							Integer.class);
			String est_cuent = (String) BeanManager.convertObject(viewproduct
					.getEstadocuenta(), String.class);
			String sob_cheq = (String) BeanManager.convertObject(viewproduct
					.getSobrecheques(), String.class);
			String sob_gir_contra = (String) BeanManager
					.convertObject(viewproduct.getSobregirocontratado(),
							String.class);
			String sob_gir_ocas = (String) BeanManager.convertObject(viewproduct
					.getSobregiroocasional(), String.class);

			tviewaccountlocal.setRetenerestadocuenta(reten_est_cuent);
			tviewaccountlocal.setCtipoestadocuenta(ctipo_esta_cuenta);
			tviewaccountlocal.setCusuario_ingreso(cusu_ingre);

			tviewaccountlocal.setCapitalizaencorte(capitaliza);
			tviewaccountlocal.setCfrecuencia_corte(sec_corte);
			tviewaccountlocal.setDiacorte(dia_corte);
			tviewaccountlocal.setCordenutilizacionfondos(cor_uti_fon);
			tviewaccountlocal.setEstadocuenta(est_cuent);
			tviewaccountlocal.setSobrecheques(sob_cheq);
			tviewaccountlocal.setSobregirocontratado(sob_gir_contra);
			tviewaccountlocal.setSobregiroocasional(sob_gir_ocas);
			Helper.save(tviewaccountlocal);
			// Only one view account is saved for the account number, on the first view record.
			break;
		}
	}

	/**
	 * For each view record, overwrites capitalization-at-cut, cut frequency, cut day and fund-use
	 * order with the product's values, but only for fields the record already has. The product is
	 * looked up again for every record.
	 */
	public void parteAProductCaptVista() throws Exception {

		for (Record record : tableView.getRecords()) {

			// CapitalizaEnCorte
			TviewproductKey viewproductkey = new TviewproductKey(
					request.getCompany(), this.subsystem, this.productGroup,
					this.product, ApplicationDates.getDefaultExpiryTimestamp());
			Tviewproduct viewproduct = (Tviewproduct) Helper.getSession().get(
					Tviewproduct.class, viewproductkey);
			Field capitalizecut = record.findFieldByName("CAPITALIZAENCORTE");
			if (capitalizecut != null) {
				record.findFieldByNameCreate("CAPITALIZAENCORTE").setValue(
						viewproduct.getCapitalizaencorte());
			}
			// Frecuencia Corte
			Field fcutfrequency = record.findFieldByName("CFRECUENCIA_CORTE");
			if (fcutfrequency != null) {
				record.findFieldByName("CFRECUENCIA_CORTE").setValue(
						viewproduct.getCfrecuencia_corte());
			}
			// Día del corte
			Field fcutday = record.findFieldByName("DIACORTE");
			if (fcutday != null) {
				record.findFieldByName("DIACORTE").setValue(
						viewproduct.getDiacorte());
			}
			// Orden de Utilizacion de fondos
			Field fcorder = record.findFieldByName("CORDENUTILIZACIONFONDOS");
			if (fcorder != null) {
				record.findFieldByName("CORDENUTILIZACIONFONDOS").setValue(
						viewproduct.getCordenutilizacionfondos());
			}
		}
	}

	/**
	 * For each view record, sets an existing entry-user field to the request user and overwrites
	 * the statement, overcheck and contracted-overdraft fields with the product's values when
	 * present.
	 */
	public void parteBProductCaptVista() throws Exception {
		for (Record record : tableView.getRecords()) {
			TviewproductKey viewproductkey = new TviewproductKey(
					request.getCompany(), this.subsystem, this.productGroup,
					this.product, ApplicationDates.getDefaultExpiryTimestamp());
			Tviewproduct viewproduct = (Tviewproduct) Helper.getSession().get(
					Tviewproduct.class, viewproductkey);
			// Usuario ingreso
			Field fuser = record.findFieldByName(cusu);
			if (fuser != null) {
				record.findFieldByName(cusu).setValue(request.getUser());
			}
			// Estado de cuenta
			Field accountstatement = record.findFieldByName("ESTADOCUENTA");
			if (accountstatement != null) {
				record.findFieldByName("ESTADOCUENTA").setValue(
						viewproduct.getEstadocuenta());
			}
			// Sobrecheques
			Field overchecks = record.findFieldByName("SOBRECHEQUES");
			if (overchecks != null) {
				record.findFieldByName("SOBRECHEQUES").setValue(
						viewproduct.getSobrecheques());
			}
			// Sobregiro contratado
			Field overdrawcontracted = record
					.findFieldByName("SOBREGIROCONTRATADO");
			if (overdrawcontracted != null) {
				record.findFieldByName("SOBREGIROCONTRATADO").setValue(
						viewproduct.getSobregirocontratado());
			}
		}
	}

	// Cuentas y relacion del producto----------------------------------------
	/**
	 * Crea en la tabla <TCUENTASPERSONA> relacionado solo con la cuenta por la
	 * accion de esta clase
	 * */
	protected void generatePersonsAccount() throws Exception {
		// For every TCUENTASPERSONA record, stamps the account number and saves a Tpersonaccount
		// for CPERSONA with that record's CRELACIONPRODUCTO. Without the table nothing is saved,
		// not even the employer row.
		Table table = request.findTableByName("TCUENTASPERSONA");
		String crel_pro;
		Integer vCpersona;
		if (table != null) {
			for (Record record : table.getRecords()) {

				record.findFieldByName(cuent).setValue(this.accountnumber);
				vCpersona = 0;
				// A missing CPERSONA value throws NullPointerException and a non-numeric one
				// throws NumberFormatException.
				vCpersona = Integer.parseInt(record.findFieldByName("CPERSONA")
						.getValue().toString());
				TpersonaccountKey tpersonaccountKey = new TpersonaccountKey(
						vCpersona, accountnumber,
						ApplicationDates.getDefaultExpiryTimestamp(),
						request.getCompany());
				Tpersonaccount tpersonaccount = new Tpersonaccount(
						tpersonaccountKey, ApplicationDates
								.getInstance().getDataBaseTimestamp());
				crel_pro = (String) record.findFieldByNameCreate(
						"CRELACIONPRODUCTO").getValue();
				tpersonaccount.setCrelacionproducto(crel_pro);
				Helper.save(tpersonaccount);
			}
			// For a compensation-of-service product, the employer from EMPLEADOR is also linked to
			// the account with relation "EMP", and the session is flushed.
			if (isCTS(tableAccount)) {
				TpersonaccountKey tpersonaccountKey2 = new TpersonaccountKey(
						Integer.parseInt(empleador), accountnumber,
						ApplicationDates.getDefaultExpiryTimestamp(),
						request.getCompany());
				Tpersonaccount tpersonaccount2 = new Tpersonaccount(
						tpersonaccountKey2, ApplicationDates
								.getInstance().getDataBaseTimestamp());
				tpersonaccount2.setCrelacionproducto("EMP");
				Helper.save(tpersonaccount2);
				Helper.getSession().flush();
			}
		}
	}

	/**
	 * Creates the view-account id row only if none exists for this number and company, so a
	 * repeated call for the same number saves nothing new.
	 */
	private void generateViewAcountId() throws Exception {

		// Validamos si existe la cuentaid
		TviewaccountidKey tviewaccountidKey = new TviewaccountidKey(
				this.accountnumber, this.request.getCompany());
		Tviewaccountid tviewaccountid = (Tviewaccountid) Helper.getSession()
				.get(Tviewaccountid.class, tviewaccountidKey);
		// Si no existe generamos el cuenta id
		if (tviewaccountid == null) {

			TviewaccountidKey tviewIdKey = new TviewaccountidKey(
					accountnumber, request.getCompany());
			Tviewaccountid tviewid = new Tviewaccountid(tviewIdKey);
			Helper.save(tviewid);
		}
	}

	private void generateSubAccountId() throws Exception {

		// Saved for every processed record, including accounts that already existed; unlike
		// generateViewAcountId, no lookup precedes the save.
		TsubaccountidKey tsubaccountidKey = new TsubaccountidKey(
				this.accountnumber, this.request.getCompany(),
				Constant.BD_SUBACCOUNT);
		Tsubaccountid tsubaccountid = new Tsubaccountid(tsubaccountidKey);
		Helper.save(tsubaccountid);
		if (tsubaccountid == null) {
			Table tablesubaccountid = new Table("TSUBCUENTASID",
					"tsubcuentaid1");
			Record r = new Record();
			r.findFieldByNameCreate(cuent).setValue(this.accountnumber);
			r.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(
					this.request.getCompany());
			r.findFieldByNameCreate("SUBCUENTA").setValue(
					Constant.BD_SUBACCOUNT);
			tablesubaccountid.addRecord(r);
			this.request.addTable(tablesubaccountid);
			Helper.save(tsubaccountid);
		}
	}

	/**
	 * Creates the CCUENTA field on the request if missing and puts the current account number in
	 * it.
	 */
	private void setNumeroCuenta(Detail pRequest) throws Exception {
		pRequest.findFieldByNameCreate(cuent).setValue(accountnumber);
	}

	/**
	 * HQL for the lot message with the given lot number dated on the database's current date.
	 */
	private static String hqlp = "from com.torravio.hb.persistence.lote.Tmessagelote "
			+ " where numerolote= :numlote and fechalote= current_date";

	/**
	 * Returns the comment text of today's lot message for the request's NUMEROLOTE, or null when
	 * none matches; getAccountGeneralData slices this text into product codes.
	 */
	private String getConceptPorcent(Detail pDetail) throws Exception {
		String numlote = (String) BeanManager.convertObject(pDetail
				.findFieldByName("NUMEROLOTE").getValue(), String.class);
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hqlp);
		utilHB.setString("numlote", numlote);
		Tmessagelote tlotemensaj = (Tmessagelote) utilHB.getObject();
		if (tlotemensaj != null) {
			return tlotemensaj.getComentarios();
		}
		return null;
	}

	private void generateTaccountPersonId() throws Exception {
		// Links the client person to the account number within the company; saved for existing
		// accounts as well.
		TpersonaccountidKey tpersonaccountidKey = new TpersonaccountidKey(
				this.tperson.getPk().getCpersona(), this.accountnumber,
				this.request.getCompany());
		Tpersonaccountid tpersonaccountid = new Tpersonaccountid(
				tpersonaccountidKey);
		Helper.save(tpersonaccountid);
		if (tpersonaccountid == null) {
			Table tableTpersonaccountid = new Table("TCUENTASPERSONAID",
					"tcuentapersonaid1");
			Record r = new Record();
			r.findFieldByNameCreate("CPERSONA").setValue(
					this.tperson.getPk().getCpersona());
			r.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(
					this.request.getCompany());
			r.findFieldByNameCreate(cuent).setValue(this.accountnumber);
			tableTpersonaccountid.addRecord(r);
			this.request.addTable(tableTpersonaccountid, 5);
			Helper.save(tpersonaccountid);
		}
		// For compensation-of-service products, the employer gets its own id row; empleador must
		// parse as an integer.
		if (isCTS(tableAccount)) {
			TpersonaccountidKey tpersonaccountidKey2 = new TpersonaccountidKey(
					Integer.parseInt(empleador), this.accountnumber,
					this.request.getCompany());
			Tpersonaccountid tpersonaccountid2 = new Tpersonaccountid(
					tpersonaccountidKey2);
			Helper.save(tpersonaccountid2);
		}
		// Flushes the session so the id rows reach the database before the later saves of this
		// iteration.
		Helper.getSession().flush();
	}

	/**
	 * Indica si el producto de la primera cuenta de la tabla esta marcado con
	 * compensacion de servicio
	 * */
	public boolean isCTS(Table tableAccount) {
		// The parameter shadows the field, and callers pass the field, so the product of the first
		// TCUENTA record decides this for every record in the loop.
		Iterator<Record> iteratorCuenta = tableAccount.getRecords().iterator();
		Record rec_cuenta = iteratorCuenta.next();
		// It reads only the first record of the table. An empty table makes next() throw
		// NoSuchElementException. The result is true only when Compensacionservicio is exactly
		// "1".
		TviewproductKey tvKey = new TviewproductKey(request.getCompany(), (String) rec_cuenta
				.findFieldByName("CSUBSISTEMA").getValue(),
				(String) rec_cuenta.findFieldByName("CGRUPOPRODUCTO")
						.getValue(), (String) rec_cuenta.findFieldByName(
						"CPRODUCTO").getValue(), ApplicationDates
						.getDefaultExpiryTimestamp());
		// Product looked up with the first record's subsystem, group and product at the default
		// expiry timestamp.
		Tviewproduct tviewproduct = (Tviewproduct) Helper.getSession().get(
				Tviewproduct.class, tvKey);
		if (tviewproduct.getCompensacionservicio() == null) {
			return false;
		}
		return tviewproduct.getCompensacionservicio().compareTo("1") == 0;
	}
}
