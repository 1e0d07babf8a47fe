/*
 * Moves a blocked amount from an existing account into a newly created, totally blocked account
 * under a new product group and product. executeNormal reads the request fields from pDetail,
 * checks the source account with verifyExistAccount, builds the new account's rows with
 * verifyNewAccount, and then posts a two-item financial transaction with executeFinancial. The new
 * account number travels between these steps through the CUENTANUEVA field of pDetail.
 * generateAccount writes that field only when automatic generation is requested; otherwise every
 * later step reads whatever value the request already holds. Most new rows are copies of the
 * source account's current rows, keyed by the new account number and DEFAULT_EXPIRY_TIMESTAMP.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.financial.acco.NumberCheck;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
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
import com.torravio.hb.persistence.acco.view.Tsolidaryaccount;
import com.torravio.hb.persistence.acco.view.TsolidaryaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountid;
import com.torravio.hb.persistence.acco.view.TviewaccountidKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.bijection.In;
import com.torravio.processor.maintenance.MaintenanceCommandNG;
import com.torravio.view.acco.OperativeConditionsTypes;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.LockOptions;

public class CreateNewAccountProduct extends MaintenanceCommandNG {

    private static final long serialVersionUID = 1L;

    /**
     * Injected request detail that supplies every input field and carries the new account number
     * from generateAccount to the later steps.
     */
    @In
    private Detail pDetail;

    private static final String TIPOCUENTA = "CPR";
    private static final String WARRANTY = "WARRANTY";
    private static final String CUENTANUEVA = "CUENTANUEVA";
    /**
     * Finds solidary links that name the given account and whose linked current account row was
     * opened on a given date; previousAccount uses it with today's database date.
     */
    private static final String SQL_PREVIOUS_ACCOUNTS = "from  com.torravio.hb.persistence.acco.view.Tsolidaryaccount t, com.torravio.hb.persistence.acco.Taccount tc " +
            "where  tc.pk.ccuenta = t.pk.ccuenta and tc.pk.cpersona_compania = t.pk.cpersona_compania and tc.pk.fhasta =:v_timestamp and " +
            "t.pk.cpersona_compania = :cia and t.pk.ccuenta_solidaria = :account and t.pk.fhasta = :v_timestamp  and tc.fapertura =:fapertura";

    @Override
    public void executeNormal() throws Exception {
        String cuentaactual = (String) this.pDetail.findFieldByNameCreate("CUENTAACTUAL").getValue();
        String generaCuenta = (String) this.pDetail.findFieldByNameCreate("CUENTAAUTOMATICA").getValue();
        String productonuevo = (String) this.pDetail.findFieldByNameCreate("PRODUCTONUEVO").getValue();
        String gruponuevo = (String) this.pDetail.findFieldByNameCreate("GRUPOPRODUCTONUEVO").getValue();
        String subsistema = this.pDetail.getSubsystem();
        // CPERSONA may arrive as another type, so it is converted to Integer before it is used in
        // the person-account keys.
        Integer cpersona = (Integer) BeanManager.convertObject(this.pDetail.findFieldByNameCreate("CPERSONA").getValue(),
                Integer.class);
        Integer sucursal = this.pDetail.getOriginBranch();
        Integer compania = this.pDetail.getCompany();
        BigDecimal valorbloqueo = this.pDetail.findFieldByName("VALOR_BLOQUEO").getBigDecimalValue();
        String usuarioingreso = this.pDetail.getUser();

        // Both checks run before any row is written, so a missing source account or a block
        // already opened today aborts the command with nothing saved.
        verifyExistAccount(cuentaactual, compania);

        verifyNewAccount(generaCuenta, cuentaactual, compania, productonuevo, gruponuevo, sucursal,
                cpersona, usuarioingreso);

        // Read again here because generateAccount may have filled this field during
        // verifyNewAccount.
        String newaccount = (String) this.pDetail.findFieldByNameCreate(CUENTANUEVA).getValue();
        FinancialRequest financiero = this.pDetail.toFinancialRequest();
        this.executeFinancial(financiero, WARRANTY, compania, subsistema, cuentaactual, newaccount, valorbloqueo);
    }

    public void verifyNewAccount(String generaCuenta, String cuentaactual, Integer compania, String productonuevo,
            String gruponuevo, Integer sucursal, Integer cpersona, String usuarioingreso) throws Exception {

        // generateAccount must run first, since saveNewAccount and every later step read the new
        // number from CUENTANUEVA.
        this.generateAccount(generaCuenta, cuentaactual, compania, gruponuevo, productonuevo, sucursal);
        this.saveNewAccount(compania, cuentaactual, gruponuevo, productonuevo, usuarioingreso);

        String newaccount = (String) pDetail.findFieldByNameCreate(CUENTANUEVA).getValue();

        // Each id row is saved before the matching detail row for the new account.
        this.generateViewAcountId(newaccount, compania);
        this.geterateViewAccount(cuentaactual, newaccount, compania);
        this.generateTaccountPersonId(cpersona, newaccount, compania);
        this.generatePersonsAccount(cpersona, cuentaactual, newaccount, compania);
        this.generateSubAccountId(newaccount, compania);
        this.generateSolidaryAccount(newaccount, cuentaactual, compania);
    }

    public void generateSolidaryAccount(String cuentanueva, String cuentaanterior, Integer compania) throws Exception {
        // Links the new account to the source account in the current version, marked by
        // DEFAULT_EXPIRY_TIMESTAMP.
        TsolidaryaccountKey tsolidaryKey = new TsolidaryaccountKey(cuentanueva, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                compania, cuentaanterior);
        Tsolidaryaccount tsolidary = new Tsolidaryaccount(tsolidaryKey, ApplicationDates.getDBTimestamp(), 1);
        Helper.save(tsolidary);
    }

    public void generateSubAccountId(String cuentanueva, Integer compania) throws Exception {
        // The new account gets a single sub-account id row, with sub-account 0.
        TsubaccountidKey tsubaccountkey = new TsubaccountidKey(cuentanueva, compania, 0);
        Tsubaccountid tsubaccount = new Tsubaccountid(tsubaccountkey);
        Helper.save(tsubaccount);
    }

    /**
     * Returns true when at least one matching row exists, which verifyExistAccount treats as a
     * block already opened today.
     */
    public boolean previousAccount(Integer pCompany, String pAccount) throws Exception {
        UtilHB utilhb = new UtilHB(SQL_PREVIOUS_ACCOUNTS, LockOptions.READ, "t");
        utilhb.setInteger("cia", pCompany);
        utilhb.setString("account", pAccount);
        utilhb.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilhb.setDate("fapertura", ApplicationDates.getDBDate());
        List<Object[]> lista = utilhb.getList(false);
        return !lista.isEmpty();
    }

    public void executeFinancial(FinancialRequest financiero, String evento, Integer compania, String subsistema,
            String cuentaanterior, String cuentanueva, BigDecimal valorbloqueo) throws Exception {

        // This reads the source account only for its currency; verifyExistAccount has already
        // proved that the row exists.
        TaccountKey taccountKey = new TaccountKey(cuentaanterior, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, compania);
        Taccount taccountAux = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);

        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(subsistema, evento,
                compania);

        // The channel-based message id and the origin fields are set before the subsystem,
        // transaction and version are replaced by the event's values. Reordering these lines would
        // copy the event values into the origin fields.
        financiero.setMessageId(MessageIdGenerator.getInstance().generateId(this.pDetail.getChannel()));
        financiero.setOrigintransactionsubsystem(financiero.getSubsystem());
        financiero.setOrigintransactioncode(financiero.getTransaction());
        financiero.setOrigintransactionversion(financiero.getVersion());
        financiero.setSubsystem(event.getCsubsistema_transaccion());
        financiero.setTransaction(event.getCtransaccion());
        financiero.setVersion(event.getVersiontransaccion());
        financiero.setCalculateprovision(true);

        // Items 1 and 2 receive the same amount and currency, so the request always holds one item
        // on each account.
        this.addItems(financiero, 1, 2, compania, cuentaanterior, valorbloqueo, taccountAux.getCmoneda(), cuentanueva);

        // The instance is not kept; the populated request is simply handed to its constructor.
        new FinancialTransaction(financiero);
    }

    public void addItems(FinancialRequest pFinancialRequest, Integer rubrodebito, Integer rubrocredito, Integer compania,
            String cuentaanterior, BigDecimal monto, String moneda, String cuentanueva) throws Exception {

        // With a VALOR_BLOQUEO of 250.00, this yields a 250.00 item on the old account under item
        // 1 and a 250.00 item on the new account under item 2.
        ItemRequest item = new ItemRequest(rubrodebito, compania, cuentaanterior, 0, monto, moneda);

        pFinancialRequest.addItem(item);

        ItemRequest itemdeb = new ItemRequest(rubrocredito, compania, cuentanueva, 0, monto, moneda);

        pFinancialRequest.addItem(itemdeb);

    }

    @Override
    public void executeReverse() throws Exception {
        // Reversal only marks the detail as reversed; it deletes no row created by executeNormal.
        this.pDetail.setReverse("1");
    }

    public void saveNewAccount(Integer compania, String cuentaanterior, String nuevogrupo, String nuevoproducto,
            String usuarioingreso) throws Exception {

        TaccountKey taccountKey = new TaccountKey(cuentaanterior, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, compania);
        Taccount taccountAux = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
        String accountnumber = (String) pDetail.findFieldByNameCreate(CUENTANUEVA).getValue();
        TaccountidKey taccountidkey = new TaccountidKey(accountnumber, compania);
        // The id row is tagged with the account type TIPOCUENTA.
        Taccountid taccountid = new Taccountid(taccountidkey, TIPOCUENTA);
        Helper.save(taccountid);
        TaccountKey tcuntk = new TaccountKey(accountnumber, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, compania);
        Taccount tacc = new Taccount(tcuntk, ApplicationDates.getDBTimestamp(), accountnumber, accountnumber);
        // The new account starts totally blocked, and its opening date is today's database date,
        // which is the value previousAccount matches on later.
        tacc.setCcondicionoperativa(OperativeConditionsTypes.TOTALBLOCKED.getStatus());
        tacc.setFapertura(ApplicationDates.getDBDate());
        tacc.setCsucursal_apertura(taccountAux.getCsucursal_apertura());
        tacc.setCoficina_apertura(taccountAux.getCoficina_apertura());
        tacc.setCpersona_cliente(taccountAux.getCpersona_cliente());
        tacc.setCgrupobalance(taccountAux.getCgrupobalance());
        tacc.setCsubsistema(taccountAux.getCsubsistema());
        tacc.setCsucursal(taccountAux.getCsucursal());
        tacc.setCoficina(taccountAux.getCoficina());
        tacc.setCestatuscuenta(taccountAux.getCestatuscuenta());
        tacc.setNivelseguridad(taccountAux.getNivelseguridad());
        // Only the product group, the product and the audit users differ from the source account;
        // the other copied attributes come from taccountAux.
        tacc.setCgrupoproducto(nuevogrupo);
        tacc.setCproducto(nuevoproducto);
        tacc.setCclasificacioncontable(taccountAux.getCclasificacioncontable());
        tacc.setCmoneda(taccountAux.getCmoneda());
        tacc.setCtipobanca(taccountAux.getCtipobanca());
        tacc.setCusuario_oficialcuenta(taccountAux.getCusuario_oficialcuenta());
        tacc.setNombrecuenta(taccountAux.getNombrecuenta());
        tacc.setExoneradoimpuesto(taccountAux.getExoneradoimpuesto());
        tacc.setCagrupacioncontable(taccountAux.getCagrupacioncontable());
        tacc.setCtiposegmento(taccountAux.getCtiposegmento());
        tacc.setCusuario_oficialcuenta(taccountAux.getCusuario_oficialcuenta());
        tacc.setCusuario_ingreso(usuarioingreso);
        tacc.setCusuario_modificacion(usuarioingreso);
        Helper.save(tacc);
        // Flushing here writes the new account rows to the database before the view, person and
        // solidary rows are built in the same session.
        Helper.getSession().flush();
    }

    public void generateAccount(String generaCuenta, String cuenta, Integer compania, String grupo,
            String producto, Integer sucursal) throws Exception {
        TaccountKey taccountKey = new TaccountKey(cuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, compania);
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
        String accountnumber = null;
        // A number is generated only when CUENTAAUTOMATICA equals "1"; any other value or null
        // leaves CUENTANUEVA untouched.
        if (generaCuenta != null && generaCuenta.compareTo("1") == 0) {
            AccountCode accountCode = new AccountCode(compania, taccount.getCsubsistema(), grupo, producto, taccount.getCtipobanca(),
                    taccount.getCtiposegmento(), sucursal);
            int check = 0;
            // Regenerate until the verifier digit fits in a single digit
            do {
                // The source account's currency is set on every attempt, and each attempt produces
                // a fresh code from AccountCode.
                accountCode.setMoneda(taccount.getCmoneda());
                accountnumber = accountCode.generateAccountCode();
                NumberCheck nCh = new NumberCheck(accountnumber);
                check = nCh.getVerifierDigit();
            } while (check > 9);
            // The single verifier digit is appended to the code, so a code "12345" with check 7
            // becomes "123457".
            accountnumber = accountnumber + "" + check;
            pDetail.findFieldByNameCreate(CUENTANUEVA).setValue(accountnumber);
        }
    }

    private void generateViewAcountId(String cuentanueva, Integer compania) throws Exception {
        TviewaccountidKey tviewaccountidKey = new TviewaccountidKey(cuentanueva, compania);
        Tviewaccountid tviewaccountid = (Tviewaccountid) Helper.getSession().get(Tviewaccountid.class,
                tviewaccountidKey);

        // The id row is saved only when it is absent, so a number that already has one does not
        // get a second.
        if (tviewaccountid == null) {
            TviewaccountidKey tviewIdKey = new TviewaccountidKey(cuentanueva, compania);
            Tviewaccountid tviewid = new Tviewaccountid(tviewIdKey);
            Helper.save(tviewid);
        }
    }

    private void geterateViewAccount(String cuentaanterior, String nuevacuenta, Integer compania) throws Exception {

        TviewaccountKey tcuentavistakey = new TviewaccountKey(cuentaanterior, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                compania);

        Tviewaccount tcuentavista = (Tviewaccount) Helper.getBean(Tviewaccount.class, tcuentavistakey);
        TviewaccountKey tcuentavistakeynueva = new TviewaccountKey(nuevacuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                compania);

        Tviewaccount tcuentavistanueva = new Tviewaccount(tcuentavistakeynueva, ApplicationDates.getDBTimestamp());
        // The clone of the source view row replaces the freshly built object, and then receives
        // the new key. All non-key values are therefore copied from the source account.
        tcuentavistanueva = (Tviewaccount) tcuentavista.cloneMe();
        tcuentavistanueva.setPk(tcuentavistakeynueva);
        Helper.save(tcuentavistanueva);
    }

    private void generateTaccountPersonId(Integer cpersona, String cuentanueva, Integer compania) throws Exception {
        TpersonaccountidKey tpersonaccountidKey = new TpersonaccountidKey(cpersona, cuentanueva, compania);
        Tpersonaccountid tpersonaccountid = new Tpersonaccountid(tpersonaccountidKey);
        Helper.save(tpersonaccountid);
    }

    protected void generatePersonsAccount(Integer cpersona, String cuentaanterior, String cuentanueva, Integer compania)
            throws Exception {
        TpersonaccountKey personaAnteriorKey = new TpersonaccountKey(cpersona, cuentaanterior,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, compania);
        Tpersonaccount personaAnterior = (Tpersonaccount) Helper.getBean(Tpersonaccount.class, personaAnteriorKey);
        TpersonaccountKey personaNuevaKey = new TpersonaccountKey(cpersona, cuentanueva,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, compania);
        Tpersonaccount personaNueva = new Tpersonaccount(personaNuevaKey, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // The cloned person row keeps the person and expiry from the source row; only the account
        // in its key changes to the new number.
        personaNueva = (Tpersonaccount) personaAnterior.cloneMe();
        personaNueva.getPk().setCcuenta(cuentanueva);
        Helper.save(personaNueva);
    }

    public void verifyExistAccount(String cuenta, Integer companyofcontract) throws Exception {
        TaccountKey taccountKey = new TaccountKey(cuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                companyofcontract);
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);

        if (taccount == null) {
            // Raised with code DVI192 and the account number when no current row exists for it.
            throw new TorravioException("DVI192", "CUENTA {0} NO EXISTENTE.", new Object[] { cuenta });
        }

        boolean existsLocked = previousAccount(companyofcontract, cuenta);
        if (existsLocked) {
            throw new Exception("YA EXISTE UN BLOQUEO REGISTRADO EN LA MISMA FECHA...");
        }
    }
}
