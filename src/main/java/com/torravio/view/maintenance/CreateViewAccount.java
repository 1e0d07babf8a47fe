/*
 * Handles a maintenance request that opens view accounts and fills every related table of the
 * request with the resulting account number. The instance fields carry state from step to step:
 * fillData reads the request, getVerifyExistAccount decides whether the account already exists,
 * and then each TCUENTA record goes through client lookup, number selection, account id and bean
 * creation, view account setup for new accounts, and stamping of related tables. The order matters
 * because later steps read values that earlier ones set: subsystem, product group, product,
 * tperson and accountnumber. At the end the last number chosen is written back into the request's
 * CCUENTA field.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.financial.acco.NumberCheck;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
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
import com.torravio.hb.persistence.acco.person.Tpersonaccountid;
import com.torravio.hb.persistence.acco.person.TpersonaccountidKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountid;
import com.torravio.hb.persistence.acco.view.TviewaccountidKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;

import java.sql.Date;

import org.apache.log4j.Logger;

/**
 *
 * 
 * Server para la creacion de las cuentas vista.
 * 
 * 
 */
public class CreateViewAccount extends MaintenanceCommand {

    protected Detail request;
    protected Table tableAccount;

    /**
     * Starts false and is only ever set to true, once per instance, by getVerifyExistAccount.
     * Every record in the loop then takes the existing-account path or the new-account path based
     * on this flag.
     */
    protected Boolean existAccount = false;
    protected Logger log = TorravioLogger.getLogger();

    protected Integer company;
    protected Integer internalSequence;
    protected Tperson tperson;
    protected String destinyFunds;
    protected String subsystem;
    protected String productGroup;
    protected String product;
    protected String currency;
    /**
     * Bean built from the last processed TCUENTA record by generateAccount and returned by
     * getTaccount.
     */
    protected Taccount account;
    /**
     * Starts as the request's CCUENTA value and is replaced for each record by getAccountNumber.
     * All later stamping steps use the current value.
     */
    protected String accountnumber;
    protected Table tableView;
    protected AccountCode accountCode;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // Must run first, because getVerifyExistAccount needs accountnumber and tableAccount.
        fillData(pDetail);
        getVerifyExistAccount();
        // Each record goes through getAccountGeneralData before getAccountNumber, because number
        // generation needs the product keys and the person it loads.
        for (Record recordFormulario : tableAccount.getRecords()) {
            getAccountGeneralData(recordFormulario);
            getAccountNumber(recordFormulario);
            generateAccount(recordFormulario);
            // Only a new account gets a view account id and view account values. An existing
            // account skips straight to the related tables.
            if (!existAccount) {
                generateViewAcountId();
                getViewAccount();
                generateViewAccount();

            }
            getSolicitudeSignersData();
            generateTaccountPersonId();
            generatePersonsAccount();
            getAccountDraftCondition();
            generateSubAccountId();
        }
        // If there are several records, the response carries only the number of the last one.
        setNumeroCuenta(pDetail);

        return pDetail;
    }

    private void fillData(Detail pDetail) {
        request = pDetail;
        tableAccount = request.findTableByName("TCUENTA");
        accountnumber = (String) request.findFieldByName("CCUENTA").getValue();
        tableView = request.findTableByName("TCUENTASVISTA");
    }

    private void getVerifyExistAccount() throws Exception {
        // Looks up the account that is valid at the default expiry timestamp for the request's
        // company. Finding one marks the whole request as working on an existing account.
        TaccountKey taccountKey = new TaccountKey(accountnumber, ApplicationDates.getDefaultExpiryTimestamp(), request.getCompany());
        Taccount taccount = (Taccount)Helper.getSession().get(Taccount.class, taccountKey);
        if (taccount != null) {
            existAccount = true;
        }
        // When the request has no TCUENTA table, one is built from the stored account. This needs
        // a number (error DVI199) and a stored account (error DVI192).
        if (tableAccount == null) {
            if (accountnumber == null) {
                throw new TorravioException("DVI199", "ENVIE UN NUMERO DE CUENTA", new Object[] {});
            } else {
                if (taccount == null)
                    throw new TorravioException("DVI192", "CUENTA {0} NO EXISTENTE.", new Object[] { accountnumber });
                else {
                    RecordUtil recordUtil = new RecordUtil(taccount);
                    // The synthetic table holds a single record copied from the persisted account,
                    // so the main loop runs once.
                    tableAccount = new Table("TCUENTA", "tcuenta1");
                    tableAccount.addRecord(recordUtil.getRecord());
                }
            }
        }
    }

    private void getAccountGeneralData(Record record) throws Exception {
        // The client code may arrive as any type and is converted to Integer before the person
        // lookup.
        Integer client = (Integer)BeanManager.convertObject(record.findFieldByName("CPERSONA_CLIENTE").getValue(), Integer.class);
        // For an existing account the record must carry VERSIONCONTROL. Without it the request is
        // rejected with DVI203 as a duplicate number.
        if (existAccount) {
            Integer version = (Integer)BeanManager.convertObject(record.findFieldByName("VERSIONCONTROL").getValue(), Integer.class);
            if (version == null) {
                throw new TorravioException("DVI203", "NUMERO DE CUENTA YA EXISTENTE.", new Object[] {});
            }
        }
        SolicitudeHelper solicitudeHelper = new SolicitudeHelper();
        tperson = solicitudeHelper.getPerson(client);
        // A client that does not resolve to a person stops processing with DVI202. Later steps
        // read tperson's banking type, segment, officer, legal name and key.
        if (tperson == null) {
            throw new TorravioException("DVI202", "CLIENTE NULO.", new Object[] {});
        }

        // These product keys are kept in fields because getAccountNumber and generateViewAccount
        // use them to look up the view product.
        subsystem = (String)record.findFieldByName("CSUBSISTEMA").getValue();
        productGroup = (String)record.findFieldByName("CGRUPOPRODUCTO").getValue();
        product = (String)record.findFieldByName("CPRODUCTO").getValue();
        currency = (String)record.findFieldByName("CMONEDA").getValue();
        destinyFunds = (String)record.findFieldByName("CDESTINOFONDOS").getValue();

    }

    private void getAccountNumber(Record recordFormulario) throws Exception {
        
        // The view product parameters for company, subsystem, group and product, valid at default
        // expiry, decide whether numbers are generated. A missing product or a missing generation
        // flag both raise DVI274.
        TviewproductKey viewproductKey=new TviewproductKey(request.getCompany(),subsystem,productGroup,product,ApplicationDates.getDefaultExpiryTimestamp());
        Tviewproduct viewproduct=(Tviewproduct)Helper.getSession().get(Tviewproduct.class, viewproductKey);
        String Generanumero=(viewproduct==null)?null:viewproduct.getGeneraautomatico();        
        if (Generanumero==null){
            throw new TorravioException("DVI274","FALTA PARAMETRO PARA GENERAR NUMERO AUTOMATICO DE CUENTA.",new Object[] {});
        }
        
        // The number is generated only when the flag is "1" and the account is new. In every other
        // case the number must come from the request's CCUENTA field.
        if ((Generanumero.equalsIgnoreCase("1"))&&(!existAccount)) {
            // The generator is keyed by company, product keys, the person's banking type and
            // segment, and the originating branch.
            accountCode = new AccountCode(request.getCompany(), subsystem, productGroup, product, tperson.getCtipobanca(), tperson
                .getCtiposegmento(), request.getOriginbranch());
            int check=0;
            // Se regenera el numero hasta obtener un digito verificador de una sola cifra
            do {
                accountnumber = accountCode.generateAccountCode();
                // The verifier is computed on the generated code with a trailing 0 appended. When
                // the result is above 9 a new code is drawn, so the appended check is always one
                // digit. Example: code 12345 with verifier 7 gives 123457.
                NumberCheck nCh = new NumberCheck(accountnumber+"0");
                check = nCh.getVerifierDigit();
            } while (check>9);
            accountnumber = accountnumber+""+check; 
            
        }else{
            // The request value is converted to String. A null value raises DVI199.
            accountnumber =(String)BeanManager.convertObject(request.findFieldByName("CCUENTA").getValue(),String.class);
            if (accountnumber==null){
                throw new TorravioException("DVI199","ENVIE UN NUMERO DE CUENTA.",new Object[] {});                
            }
        }
        log.info("Account number =====> "+accountnumber);
    }

    private void getAccountDraftCondition() throws Exception {
        // The draft condition table is optional. When it is present, every row gets the current
        // account number.
        Table table = request.findTableByName("TCUENTACONDICIONESGIRO");
        if (table != null) {
            for (Record record : table.getRecords())
                record.findFieldByName("CCUENTA").setValue(accountnumber);
        }
    }

    private void getSolicitudeSignersData() throws Exception {

        // The signers table is optional. Each row's CPERSONA is parsed as an int and the row
        // receives the current account number.
        Table table = request.findTableByName("TCUENTAFIRMANTES");
        Integer vCpersona = 0;

        if (table != null) {

            for (Record record : table.getRecords()) {
                vCpersona = Integer.parseInt(record.findFieldByName("CPERSONA").getValue().toString());
                if (vCpersona != null)
                    record.findFieldByName("CCUENTA").setValue(accountnumber);
            }

        }
    }

    protected void generateAccount(Record pRtaccount) throws Exception {

        // Only a new account gets its id row saved directly, with account type CPR, keyed by
        // number and company.
        if (!existAccount) {
            String accounttype = "CPR";

            TaccountidKey taccountidkey = new TaccountidKey(accountnumber, request.getCompany());
            Taccountid taccountid = new Taccountid(taccountidkey, accounttype);
            Helper.save(taccountid);
        }

        // Defaults are checked under the plain field name but written under the TCUENTA.-prefixed
        // name. Values already present in the record are kept. Fields without a value are filled
        // from the request or from the client person.
        pRtaccount.findFieldByNameCreate("TCUENTA.CUENTAINTERBANCARIA").setValue(accountnumber);
        Integer branch = (Integer)BeanManager.convertObject(pRtaccount.findFieldByNameCreate("CSUCURSAL").getValue(), Integer.class);
        if (branch == null)
            pRtaccount.findFieldByNameCreate("TCUENTA.CSUCURSAL").setValue(request.getOriginbranch());
        Integer office = (Integer)BeanManager.convertObject(pRtaccount.findFieldByNameCreate("COFICINA").getValue(), Integer.class);
        if (office == null)
            pRtaccount.findFieldByNameCreate("TCUENTA.COFICINA").setValue(request.getOriginoffice());
        // CCUENTA must already exist in the record, since findFieldByName is used here rather than
        // the create variant.
        pRtaccount.findFieldByName("CCUENTA").setValue(accountnumber);
        pRtaccount.findFieldByNameCreate("TCUENTA.CUENTAANTERIOR").setValue(accountnumber);
        String TipoBanca = (String)BeanManager.convertObject(pRtaccount.findFieldByName("CTIPOBANCA").getValue(), String.class);
        if (TipoBanca == null) {
            pRtaccount.findFieldByNameCreate("TCUENTA.CTIPOBANCA").setValue(tperson.getCtipobanca());
        }
        String TipoSegmento = (String)BeanManager.convertObject(pRtaccount.findFieldByName("CTIPOSEGMENTO").getValue(), String.class);
        if (TipoSegmento == null) {
            pRtaccount.findFieldByNameCreate("TCUENTA.CTIPOSEGMENTO").setValue(tperson.getCtiposegmento());
        }
        String acountofficer = (String)BeanManager.convertObject(pRtaccount.findFieldByName("CUSUARIO_OFICIALCUENTA").getValue(), String.class);
        if (acountofficer == null) {
            pRtaccount.findFieldByNameCreate("TCUENTA.CUSUARIO_OFICIALCUENTA").setValue(tperson.getCusuario_oficialpersona());
        }
        String accountName = (String)BeanManager.convertObject(pRtaccount.findFieldByName("NOMBRECUENTA").getValue(), String.class);
        if (accountName == null)
            pRtaccount.findFieldByNameCreate("TCUENTA.NOMBRECUENTA").setValue(tperson.getNombrelegal().toString());
        Integer originBranch = (Integer)BeanManager.convertObject(pRtaccount.findFieldByName("CSUCURSAL_APERTURA").getValue(), Integer.class);
        if (originBranch == null)
            pRtaccount.findFieldByNameCreate("TCUENTA.CSUCURSAL_APERTURA").setValue(request.getOriginbranch());
        Integer originalOffice = (Integer)BeanManager.convertObject(pRtaccount.findFieldByName("COFICINA_APERTURA").getValue(), Integer.class);
        if (originalOffice == null)
            pRtaccount.findFieldByNameCreate("TCUENTA.COFICINA_APERTURA").setValue(request.getOriginoffice());
        String userIntro = (String)BeanManager.convertObject(pRtaccount.findFieldByName("CUSUARIO_INGRESO").getValue(), String.class);
       
        if (userIntro == null)
            pRtaccount.findFieldByNameCreate("TCUENTA.CUSUARIO_INGRESO").setValue(request.getUser());
        // The message number is always overwritten with the request's message id, unlike the other
        // fields, which are only defaulted.
        pRtaccount.findFieldByNameCreate("TCUENTA.NUMEROMENSAJE").setValue(request.getMessageid().toString());
        Date openingDate = (Date)BeanManager.convertObject(pRtaccount.findFieldByNameCreate("FAPERTURA").getValue(), Date.class);
        // A missing opening date defaults to the request's accounting date.
        if (openingDate == null)
            pRtaccount.findFieldByNameCreate("TCUENTA.FAPERTURA").setValue(request.getAccountingdate());
        // The record, read under the TCUENTA prefix, is turned into a Taccount bean. The bean is
        // kept in account for getTaccount.
        RecordUtil recordUtil = new RecordUtil(pRtaccount, "TCUENTA");
        account = (Taccount)recordUtil.getBean();

    }

    /**
     * Returns the bean from the most recent generateAccount call, or null if none has run.
     */
    public Taccount getTaccount() throws Exception {
        return this.account;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {

        return pDetail;
    }

    private void getViewAccount() throws Exception {
        // Used only for new accounts. When the request has no view account table, one is built
        // from the stored view account for the current number, or DVI201 is raised.
        if (tableView == null) {
            if (accountnumber == null) {
               throw new TorravioException("DVI199", "ENVIE UN NUMERO DE CUENTA", new Object[] {});
            }
            TviewaccountKey tviewaccountKey = new TviewaccountKey(accountnumber, ApplicationDates.getDefaultExpiryTimestamp(), request.getCompany());
            Tviewaccount tviewaccount = (Tviewaccount)Helper.getSession().get(Tviewaccount.class, tviewaccountKey);
            if (tviewaccount == null) {
                throw new TorravioException("DVI201", "CUENTA {0} NO EXISTENTE.", new Object[] { accountnumber });
            } else {
                RecordUtil recordUtil = new RecordUtil(tviewaccount);
                tableView = new Table("TCUENTASVISTA", "tcuentasvista1");
                tableView.addRecord(recordUtil.getRecord());
            }
        }
    }

    private void generateViewAccount() throws Exception {
        // Each view record gets the account number and company. Product parameters overwrite only
        // the fields the record already has, and absent fields stay absent.
        for (Record record : tableView.getRecords()) {
            TviewproductKey viewproductkey = new TviewproductKey(request.getCompany(), subsystem, productGroup, product, ApplicationDates.getDefaultExpiryTimestamp());
            // This uses the same product key as getAccountNumber, so it is the product that
            // already passed the generation-flag check.
            Tviewproduct viewproduct =(Tviewproduct) Helper.getSession().get(Tviewproduct.class, viewproductkey);

            record.findFieldByName("CCUENTA").setValue(accountnumber);
            record.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(request.getCompany());
            Field capitalizecut = record.findFieldByName("CAPITALIZAENCORTE");
            if (capitalizecut != null)
                record.findFieldByNameCreate("CAPITALIZAENCORTE").setValue(viewproduct.getCapitalizaencorte());
            Field fcutfrequency = record.findFieldByName("CFRECUENCIA_CORTE");
            if (fcutfrequency != null)
                record.findFieldByName("CFRECUENCIA_CORTE").setValue(viewproduct.getCfrecuencia_corte());
            
            Field fcutday = record.findFieldByName("DIACORTE");
            if (fcutday != null)
                record.findFieldByName("DIACORTE").setValue(viewproduct.getDiacorte());
            
            Field fcorder = record.findFieldByName("CORDENUTILIZACIONFONDOS");
            if (fcorder != null)
                record.findFieldByName("CORDENUTILIZACIONFONDOS").setValue(viewproduct.getCordenutilizacionfondos());
            Field fuser = record.findFieldByName("CUSUARIO_INGRESO");
            if (fuser != null)
                record.findFieldByName("CUSUARIO_INGRESO").setValue(request.getUser());
            Field accountstatement = record.findFieldByName("ESTADOCUENTA");
            if (accountstatement != null)
                record.findFieldByName("ESTADOCUENTA").setValue(viewproduct.getEstadocuenta());
            Field overchecks = record.findFieldByName("SOBRECHEQUES");
            if (overchecks != null)
                record.findFieldByName("SOBRECHEQUES").setValue(viewproduct.getSobrecheques());
            Field overdrawcontracted = record.findFieldByName("SOBREGIROCONTRATADO");
            if (overdrawcontracted != null)
                record.findFieldByName("SOBREGIROCONTRATADO").setValue(viewproduct.getSobregirocontratado());
            Field overdrawocassional = record.findFieldByName("SOBREGIROOCASIONAL");
            if (overdrawocassional != null)
                record.findFieldByName("SOBREGIROOCASIONAL").setValue(viewproduct.getSobregiroocasional());

        }
        
    }
    
    protected void generatePersonsAccount() throws Exception {
        // The person-account table is optional. Every row receives the current account number.
        Table table = request.findTableByName("TCUENTASPERSONA");
        if (table != null) {
            
            for (Record record : table.getRecords()) {
                record.findFieldByName("CCUENTA").setValue(accountnumber);
            }
        }
    }
    
    
    private void generateViewAcountId() throws Exception {

        // The view account id row is saved only when none exists yet for this number and company.
        TviewaccountidKey tviewaccountidKey = new TviewaccountidKey(accountnumber, request.getCompany());
        Tviewaccountid tviewaccountid = (Tviewaccountid)Helper.getSession().get(Tviewaccountid.class, tviewaccountidKey);
        if (tviewaccountid == null) {
            TviewaccountidKey tviewIdKey = new TviewaccountidKey(accountnumber, request.getCompany());
            Tviewaccountid tviewid = new Tviewaccountid(tviewIdKey);
            Helper.save(tviewid);
        }
    }
    
    
    private void generateSubAccountId() throws Exception {
        // The subaccount id is checked for the number, company and Constant.BD_SUBACCOUNT. When it
        // is absent, a TSUBCUENTASID table with one record is added to the request rather than
        // saved here.
        TsubaccountidKey tsubaccountidKey = new TsubaccountidKey(accountnumber, request.getCompany(), Constant.BD_SUBACCOUNT);
        Tsubaccountid tsubaccountid = (Tsubaccountid)Helper.getSession().get(Tsubaccountid.class, tsubaccountidKey);
        if (tsubaccountid == null) {
            Table tablesubaccountid = new Table("TSUBCUENTASID", "tsubcuentaid1");
            Record r = new Record();
            r.findFieldByNameCreate("CCUENTA").setValue(accountnumber);
            r.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(request.getCompany());
            r.findFieldByNameCreate("SUBCUENTA").setValue(Constant.BD_SUBACCOUNT);
            tablesubaccountid.addRecord(r);
            request.addTable(tablesubaccountid);
        }
    }
    
    private void setNumeroCuenta(Detail pRequest) throws Exception{
    	// Runs after the loop, so accountnumber holds the value chosen for the last record.
    	log.info("Entra a setNumeroCuenta account number "+accountnumber);
    	pRequest.findFieldByName("CCUENTA").setValue(accountnumber);
    }
    
    private void generateTaccountPersonId() throws Exception { 
        // The link between the client person and the account is keyed by person code, account
        // number and company. When it is absent, a TCUENTASPERSONAID table is added through the
        // two-argument addTable instead of being saved directly.
        TpersonaccountidKey tpersonaccountidKey = new TpersonaccountidKey(tperson.getPk().getCpersona(), accountnumber, request.getCompany());
        Tpersonaccountid tpersonaccountid = (Tpersonaccountid)Helper.getSession().get(Tpersonaccountid.class, tpersonaccountidKey);
        if (tpersonaccountid == null) {
            Table tableTpersonaccountid = new Table("TCUENTASPERSONAID", "tcuentapersonaid1");
            Record r = new Record();
            r.findFieldByNameCreate("CPERSONA").setValue(tperson.getPk().getCpersona());
            r.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(request.getCompany());
            r.findFieldByNameCreate("CCUENTA").setValue(accountnumber);
            tableTpersonaccountid.addRecord(r);
            request.addTable(tableTpersonaccountid,5);
        }
    }
}
