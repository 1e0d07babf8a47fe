/*
 * Registers, edits, rejects and recovers deposited checks stored as Tlocalcheckaccount rows, and
 * posts the matching financial movements. executeNormal classifies the check's transit route
 * against the origin branch using native SQL on TRUTATRANSITO and TZONASRUTATRANSITO, which sets
 * the retention type and category. It then parses FECHAREAL and lets evaluateOption dispatch on
 * TIPOOPERACION to updateCheck, addCheck, rechazarCheckOB or getCheckOB. The handlers share
 * instance fields: fFORMFREAL, rubroretencion, ctiporetencion, numeromensaje, tm, rubrosajuste,
 * rubrosadd and fgrecupero. For that reason executeNormal must run before the handlers, and
 * getSqlNumMensaje or getSqlNumMensajeRev must run before tm or the categories are read.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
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
 * This class handles the mainance of the checks.
 */
public class ChangeChecksCSAus extends MaintenanceCommand {
    /**
     * Finds a row in state 'PEN' with the same drawn account, check number, transit route and
     * deposit accounting date. validaAccountCheck rejects the new check when one exists, so rows
     * in other states or from other dates do not block a registration.
     */
    private static final String HQLVALIDALOCALCHECK = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o  "
        + "where o.pk.cuentagirada = :CUENTAGIRADA  and o.pk.numerocheque = :NUMEROCHEQUE  "
        + "and o.pk.rutatransito = :RUTATRANSITO  and o.fcontabledeposito = :FCONTABLEDEPOSITO  "
        + "and o.estadoproceso = 'PEN' ";

    public final static String PTLOCALCHECKACC = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o ";

    public final static String PKNUMCHEQ = " o.pk.numerocheque=:numerocheque and  ";

    /**
     * Native SQL that joins the zone to the route on zone code and FHASTA and returns the zone's
     * retention days as text. Only the route version whose FHASTA equals the bound :expireDate
     * matches.
     */
    public static String sqlRutaTransito = " SELECT VARCHAR(TZONA.DIASRETENCION)" + " FROM  TZONASRUTATRANSITO TZONA"
            + " ,  TRUTATRANSITO  TRUT " + "  WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO "
            + "  AND TZONA.FHASTA=TRUT.FHASTA " + " AND TRUT.FHASTA = :expireDate "
            + " AND TRUT.RUTATRANSITO = :rutatransito ";

    public static String sqlRutaTransito2 = " SELECT VARCHAR(TZONA.DIASRETENCION)" + " FROM  TZONASRUTATRANSITO TZONA "
            + "  WHERE  TZONA.FHASTA = :expireDate " + " AND TZONA.ZONARUTATRANSITO = :zona ";

    public static String sqlRutaTransito3 = " SELECT VARCHAR(TZONA.ZONARUTATRANSITO)" + " FROM  TZONASRUTATRANSITO TZONA "
            + "  WHERE  TZONA.FHASTA = :expireDate " + " AND TZONA.ZONARUTATRANSITO = :rutatransito ";

    /**
     * Returns CCODIGOPLAZA as text for the route version valid at :expireDate. getSucursal binds
     * DEFAULT_EXPIRY_TIMESTAMP here, so only the row carrying that expiry value is read.
     */
    public static String sqlSucursal = " SELECT to_char(TRUT.CCODIGOPLAZA)" + " FROM  TRUTATRANSITO  TRUT "
            + "  WHERE  TRUT.FHASTA =:expireDate " + " AND TRUT.RUTATRANSITO =:rutatransito ";

    /**
     * Returns CTIPORETENCION of the zone linked to the route. getTipoRetencion runs it, and
     * getTipo turns the value 'REM' into EXTERIOR.
     */
    public static String sqlZonaRuta = " SELECT TZONA.CTIPORETENCION" + " FROM   TZONASRUTATRANSITO TZONA"
            + " ,   TRUTATRANSITO  TRUT  " + "  WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO    "
            + " AND TZONA.FHASTA=TRUT.FHASTA  " + " AND TRUT.FHASTA = :expireDate  "
            + " AND TRUT.RUTATRANSITO =:rutatransito  ";

    /**
     * Matches the full key (drawn account, check number, route, real timestamp, partition) and
     * accepts state PEN, RCH or POS. updateCheck uses it to load the row being edited, and
     * getCheckOB uses it to read the stored message id.
     */
    public static final String SELECT_UPDATE = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o  "
            + "where o.pk.cuentagirada=:cuentagirada and   o.pk.numerocheque=:numerocheque and   "
            + "o.pk.rutatransito=:rutatransito " + "and  (o.estadoproceso ='PEN'  or o.estadoproceso ='RCH' or  "
            + "o.estadoproceso ='POS' )  and o.pk.freal =:fechareal and  o.pk.particion =:particion ";

    /**
     * Used by rechazarCheckOB. The row must be in state 'PRC', and partition is not part of the
     * match, so a row with any partition value can be found.
     */
    public static final String SELECT_RECHAZARXFUERA = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o  "
            + "where o.pk.cuentagirada=:cuentagirada and   o.pk.numerocheque=:numerocheque and   "
            + "o.pk.rutatransito=:rutatransito and  o.estadoproceso ='PRC'   and o.pk.freal =:fechareal ";

    /**
     * Used by getCheckOB to load the rejected row it marks as recovered. Only a row in state 'RCH'
     * with the given real timestamp matches.
     */
    public static final String SELECT_RECUPERADOXFUERA = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o  "
            + "where o.pk.cuentagirada=:cuentagirada and   o.pk.numerocheque=:numerocheque and   "
            + "o.pk.rutatransito=:rutatransito and  o.estadoproceso ='RCH'   and o.pk.freal =:fechareal ";

    /**
     * Loads the movement of a message with stransaccion 1. getSqlNumMensaje and
     * getSqlNumMensajeRev read its category, and modifyAccount reads its valormonedacuenta.
     */
    public static final String SELECT_TMOVIMIENTOS = " from com.torravio.hb.persistence.fin.Tmovement o  where o.pk.numeromensaje=:nummen  "
            + "and o.pk.stransaccion =1  ";

    /**
     * Matches on key fields plus fcarga and accepts state PEN or DEV.
     */
    public static final String SELECT_RETENER = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o where "
            + "o.pk.cuentagirada=:cuentagirada and   " + "o.pk.numerocheque=:numerocheque and  "
            + "o.pk.rutatransito=:rutatransito and  " + "o.pk.particion=:particion and  " + "o.fcarga=:fcarga and  "
            + "o.pk.freal =:freal  " + "and (o.estadoproceso ='PEN' or o.estadoproceso ='DEV')";

    /**
     * Loads the current version of an account, the one whose fhasta equals the default expiry
     * timestamp. searchCuenta returns it so that its cmoneda can serve as the currency of posting
     * items.
     */
    private static final String HQLMONEDACUENTA = " select o from com.torravio.hb.persistence.acco.Taccount o  where o.pk.ccuenta = :CUENTA "
            + "and o.pk.fhasta = :v_timestamp ";

    /**
     * The upper-case constants name fields of the request Detail that are read and written below.
     * They must match the field names the caller sends.
     */
    public static final String NUMCHEQ = "NUMCHEQ";

    public static final String IMPORTE = "IMPORTE";

    public static final String CUENTA = "CUENTA";

    public static final String BANCO = "BANCO";

    public static final String SIMBMON = "SIMBMON";

    public static final String AGENCIAOB1 = "AGENCIAOB1";

    public static final String AGENCIAOB2 = "AGENCIAOB2";

    private static final String CUENTAGIRADORA = "CUENTAGIRADORA";

    public static final String FINANCIERO = "FINANCIERO";

    /**
     * CUENTAGIRORIG carries the drawn account the stored row is keyed under, and CUENTAGIRADORA
     * carries the value to write. updateCheck searches with the first and rewrites the key from
     * the second.
     */
    public static final String CUENTAGIRORIG = "CUENTAGIRORIG";

    /**
     * The lower-case constants are parameter names and must match the :placeholders in the queries
     * above. expireDate binds :expireDate in the native SQL.
     */
    public static final String RUTATRANSITOGB = "rutatransito";

    public static final String expireDate = "expireDate";

    public static final String CUENTAGIRADAGB = "cuentagirada";

    public static final String NUMEROCHEQUEGB = "numerocheque";
    
    public static final String FECHAREALGB = "fechareal";

    public static final String TIPODOC = "TIPODOC";
    
    public static final String OFICINA = "OFICINA";
    
    public static final String CODSUC = "CODSUC";
    
    public static final String GRUPOPRODUCTO = "GRUPOPRODUCTO";
    
    public static final String PRODUCTO = "PRODUCTO";
    
    public static final String GRUPOBALANCE = "GRUPOBALANCE";

    /**
     * Copied by updateCheck from the stored row. getSqlNumMensaje reads it: with "1", the
     * categories for ECOBI and DEPVCL movements become 13 instead of 1.
     */
    public String indicadordeposito = "";

    /**
     * Saves the edited check and then deletes the copy taken before editing when its key changed.
     * updateCheck can change the partition, drawn account and transit route, which are all key
     * fields, so the copy still carries the key the row was read under.
     */
    private void updatePersistence(Tlocalcheckaccount tl, Tlocalcheckaccount tlaux) throws Exception {
        Helper.saveOrUpdate(tl);
        // Pk objects are compared with equals. When the key is unchanged, saveOrUpdate has already
        // written the same row, so the old copy is deleted only when a key field moved.
        if (!tlaux.getPk().equals(tl.getPk()))
        Helper.delete(tlaux);
    }

    /**
     * Copied by updateCheck from the request's INDICADORDEPOSITO field. getSqlNumMensaje reads it:
     * with "1", the categories for REMOTP and DEPVCO movements become 15 instead of 5.
     */
    public String indicadordepositodetail = "";

    /**
     * Parsed from FECHAREAL in executeNormal and bound as :fechareal in every check lookup. A
     * handler called without executeNormal binds whatever value is left here, null on a new
     * instance.
     */
    public Timestamp fFORMFREAL = null;

    /**
     * Message id of the movement first posted for the check, taken from the stored row. It must be
     * set before getSqlNumMensaje or getSqlNumMensajeRev runs, because both search movements by
     * it.
     */
    private String numeromensaje = "";

    /**
     * modifyImport sets this to the amount from IMPORTE, which is the amount debited in the
     * adjustment. addFinancialCheck and getCheckOB also set it from IMPORTE.
     */
    private BigDecimal importe;

    /**
     * Adjusted amount from IMPORTEAJUST. modifyImport charges it, and updateCheck then stores it
     * as the check value.
     */
    private BigDecimal importeajus;

    /**
     * Movement loaded by the last getSqlNumMensaje or getSqlNumMensajeRev call. modifyAccount
     * takes the amount for the new account's item from it.
     */
    private Tmovement tm;

    /**
     * Categories for the debit and charge items of modifyImport. When the movement category
     * matches none of the listed ones, they keep their earlier values, which are 0 on a new
     * instance.
     */
    private Integer rubrosajuste = 0;

    private Integer rubrosadd = 0;

    /**
     * Category used by modifyAccount for the new-account item. executeNormal sets it to 5 for
     * other plazas and 1 for local; for EXTERIOR it keeps its earlier value.
     */
    private Integer rubroretencion = 0;

    /**
     * Label that getTipo returns when the two plazas differ. executeNormal compares the result
     * against this same field.
     */
    private String otrasplaza = "OTRAS PLAZAS";

    /**
     * Held at 1 while getCheckOB runs, so the addCheck call inside it saves the row without
     * posting. Every other path sees 0.
     */
    private Integer fgrecupero = 0;

    /**
     * Set to 1 for other plazas and 2 for local. rechazarCheckOB chooses event RECHAZO_OBCANJE
     * only when it is 2; null or 1 selects RECHAZO_OBCANJE_OP.
     */
    private Integer ctiporetencion;
    
    /**
     * These request values are copied by getCheckOB and handed to the DebitCNostroCSAus
     * constructor.
     */
    private Integer oficina =0;
    
    private Integer sucursal =0;
    
    private String grupoproducto ="";
    
    private String producto ="";
    
    private String grupobalance ="";

    /**
     * This methos will be called as a normal maintenance. If you want to
     * override this method, take a look at the MaintenanceCommand class
     * documentation.
     * 
     * @param pDetail
     *            A {@link Detail} object that contains all the request
     *            information with the subsystem and transaction codes already
     *            defined.
     * @return A modified {@link Detail} object, with the results of the
     *         processing.
     * @throws Exception
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        // TIPOOPERACION: 0 actualiza, 1/10 ingresa, 3 rechaza, 4 recupera
        Object opcion = pDetail.findFieldByName("TIPOOPERACION").getValue();
        // A missing TIPOOPERACION value defaults to "1", so such a request registers a new check.
        String option;
        if (opcion == null) {
            option = "1";
        } else {
            option = opcion.toString();
        }
        // Pads the origin branch on the left with zeros to three digits, so branch 7 becomes
        // "007". The route key looked up is then "023-007".
        String aux = pDetail.getOriginBranch().toString();
        while (aux.length() < 3) {
            aux = "0" + aux;
        }
        String rutatransito = String.valueOf(pDetail.findFieldByName(AGENCIAOB1).getValue());
        // Plaza code of the route built from the origin branch. getTipo compares it with the plaza
        // of the check's own route.
        String SucursalBanco = getSucursal("023-" + aux);
        String tiporetencion = null;
        String sucursal = getSucursal(rutatransito);
        tiporetencion = getTipoRetencion(rutatransito);
        // For a 'REM' retention type getTipo returns EXTERIOR, which matches neither branch below.
        // ctiporetencion and rubroretencion then keep their earlier values.
        String tipo = getTipo(sucursal, SucursalBanco, tiporetencion);
        if (tipo.compareTo(otrasplaza) == 0) {
            ctiporetencion = 1;
            rubroretencion = 5;
        } else if (tipo.compareTo("LOCAL") == 0) {
            ctiporetencion = 2;
            rubroretencion = 1;
        }
        // Stored in a field because each later lookup binds it as the real timestamp of the row's
        // key.
        fFORMFREAL = (Timestamp) BeanManager
                .convertObject(pDetail.findFieldByName("FECHAREAL").getStringValue(),
                        Timestamp.class);
        pDetail = evaluateOption(pDetail, option);
        return pDetail;
    }

    /**
     * @param pDetail
     * @param option
     * @return
     * @throws Exception
     */
    public Detail evaluateOption(Detail pDetail, String option) throws Exception {
        // The options are tested one after another against distinct values, so at most one handler
        // runs. Any value other than 0, 1, 10, 3 or 4 returns the detail untouched. Each handler
        // first drops the FINANCIERO table from the request; for option 3 the drop only happens
        // when the table is found.
        if (option.compareTo("0") == 0) {
            pDetail.removeTable(FINANCIERO);
            pDetail = updateCheck(pDetail);
        }
        if (option.compareTo("1") == 0 || option.compareTo("10") == 0) {
            pDetail.removeTable(FINANCIERO);
            pDetail = addCheck(pDetail);
        }
        if (option.compareTo("3") == 0) {
            if (pDetail.findTableByName(FINANCIERO) != null) {
                pDetail.removeTable(FINANCIERO);
            }
            pDetail = rechazarCheckOB(pDetail);
        }
        if (option.compareTo("4") == 0) {
            pDetail.removeTable(FINANCIERO);
            pDetail = getCheckOB(pDetail);
        }
        return pDetail;
    }

    /**
     * Reads the route (trimmed), drawn account and check number from the request and checks them
     * against the current accounting date. If a PEN row already matches, it throws DVI218 naming
     * the check and account. The check number goes through BeanManager to Integer before binding.
     */
    private void validaAccountCheck(Detail pDetail) throws Exception {
        String ruttransito = pDetail.findFieldByName(AGENCIAOB1).getValue()
                .toString();
        ruttransito = ruttransito.trim();
        String cgirad = pDetail.findFieldByName(CUENTAGIRADORA).getValue()
                .toString();
        String numCheq = pDetail.findFieldByName(NUMCHEQ).getValue().toString();
        UtilHB util = new UtilHB();
        util.setSentence(HQLVALIDALOCALCHECK);
        util.setString("CUENTAGIRADA", cgirad);
        util.setInteger("NUMEROCHEQUE",
                (Integer) BeanManager.convertObject(numCheq, Integer.class));
        util.setString("RUTATRANSITO", ruttransito);
        util.setDate("FCONTABLEDEPOSITO", pDetail.getAccountingDate());
        Tlocalcheckaccount localCheck = (Tlocalcheckaccount) util.getObject();
        if (localCheck != null) {
            throw new TorravioException("DVI218",
                    "EL CHEQUE {0} YA FUE REGISTRADO PARA LA CUENTA {1} ",
                    new Object[] { numCheq, cgirad });
        }
    }

    /**
     * @param pDetail
     * @return
     * @throws Exception
     */
    public Detail addCheck(Detail pDetail) throws Exception {
        // The route is trimmed before it is used both for the release date and as a key field.
        String ruttransito = pDetail.findFieldByName(AGENCIAOB1).getValue()
                .toString();
        ruttransito = ruttransito.trim();
        String sucursal = pDetail.findFieldByName(CODSUC).getValue()
                .toString();
        // The release date is computed before anything is built or saved. A null result means the
        // branch has no accounting date set up, and FIN000 is raised.
        Date d = calculateFliberar(pDetail, ruttransito, sucursal);
        if (d == null) {
            throw new TorravioException("FIN000",
                    "FECHA CONTABLE NO DEFINIDA PARA LA SUCURSAL "
                            + sucursal
                            + ". "
                            + "POR FAVOR INGRESAR FECHAS CONTABLES EN TRANSACCI?N 00-0099 ",
                    new Object[] { sucursal });
        }
        // New key: partition "1", and the real timestamp taken from the database at insert time.
        // executeNormal's FECHAREAL is not used for new rows.
        TlocalcheckaccountKey key = new TlocalcheckaccountKey();
        Tlocalcheckaccount tl = new Tlocalcheckaccount();
        tl.setPk(key);
        tl.getPk().setRutatransito(ruttransito);
        tl.getPk().setParticion("1");
        tl.getPk().setFreal(ApplicationDates.getDBTimestamp());
        tl.setFcarga(pDetail.getAccountingDate());
        tl.setFcontabledeposito(pDetail.getAccountingDate());
        String tipodoc = pDetail.findFieldByName(TIPODOC).getValue()
                .toString();
        // Type "B" takes its number from sequence SBOLETASCANJE and falls back to 1 when the
        // conversion yields null. The number is written back to NUMCHEQ so the caller sees it.
        // Types other than "B" or "C" leave the drawn account and number unset on the key.
        if (tipodoc.compareTo("B") == 0) {
            Long secuencia = (Long) BeanManager.convertObject(Helper.nextValue("SBOLETASCANJE"),Long.class);
            Long numero = 1L;
            if (secuencia != null) {
                numero = secuencia;
            }
            tl.getPk().setNumerocheque(numero);
            pDetail.findFieldByNameCreate(NUMCHEQ).setValue(numero.toString());
            pDetail.findFieldByNameCreate(TIPODOC).setValue("B");
            String cgirad = pDetail.findFieldByName(CUENTAGIRADORA).getValue()
                    .toString();
            tl.getPk().setCuentagirada(cgirad);
        }
        // Type "C" first rejects a duplicate through validaAccountCheck, then keys the row by the
        // check number and drawn account the request supplies.
        if (tipodoc.compareTo("C") == 0) {
            validaAccountCheck(pDetail);
            String numCheq = pDetail.findFieldByName(NUMCHEQ).getValue()
                    .toString();
            String cgirad = pDetail.findFieldByName(CUENTAGIRADORA).getValue()
                    .toString();
            tl.getPk().setCuentagirada(cgirad);
            tl.getPk().setNumerocheque((Long)BeanManager.convertObject(numCheq, Long.class));
        }
        tl.setTipodocumento(tipodoc);
        String oficina = pDetail.findFieldByName(OFICINA).getValue()
                .toString();
        String strValorCheque = pDetail.findFieldByName(IMPORTE).getValue()
                .toString();
        tl.setValorcheque((BigDecimal) BeanManager.convertObject(
                strValorCheque, BigDecimal.class));
        tl.setCsucursal(Integer.parseInt(sucursal));
        tl.setCoficina(Integer.parseInt(oficina));
        tl.setCcuenta(pDetail.findFieldByName(CUENTA).getValue().toString());
        // New rows start with indicadordeposito, confirmado and devuelto all "0", state PEN, and
        // the current request's message id.
        tl.setIndicadordeposito("0");
        tl.setConfirmado("0");
        tl.setDevuelto("0");
        tl.setEstadoproceso("PEN");
        tl.setNumeromensaje(pDetail.getMessageId());
        tl.setCpersona_compania(pDetail.getCompany());
        tl.setFaliberar(d);

        // The check row is saved inside addFinancialCheck. While getCheckOB holds fgrecupero
        // at 1, this method saves the entry without posting it.
        if (fgrecupero == 0) {
            addFinancialCheck(pDetail, tl);
        } else {
            Helper.save(tl);
        }
        return pDetail;
    }

    /**
     * @param pDetail
     * @param tl
     * @throws Exception
     */
    private void addFinancialCheck(Detail pDetail, Tlocalcheckaccount tl)
            throws Exception {
        // Any exception in the try block sets flag and returns, and the finally block then
        // replaces it with DVI175 naming the account. The caller therefore sees only DVI175, never
        // the original error.
        boolean flag = false;
        String indicadorDeposito = pDetail.findFieldByName(
                "INDICADORDEPOSITO").getValue().toString();
        Integer rubro = null;
        // Category 1 is used when INDICADORDEPOSITO is "0", and 13 for any other value.
        if (indicadorDeposito.compareTo("0") == 0) {
            rubro = 1;
        } else {
            rubro = 13;
        }
        try {
            importe = (BigDecimal) BeanManager.convertObject(pDetail
                    .findFieldByName(IMPORTE).getValue(), BigDecimal.class);
            FinancialRequest financialRequest = pDetail.toFinancialRequest();
            // Thread-local transaction and balance data are created only when absent. Otherwise
            // the posting joins whatever data is already on the thread.
            if (TransactionHelper.getTransactionData() == null) {
                fillThreadLocal();
            }
            // The request is emptied so that the single item built below is the only one posted.
            financialRequest.cleanItems();
            Tsubsystemtransactionevent event = FinancialHelper
                    .getInstance().getTsubsystemtransactionevent("04",
                            "AJUST_CHARGE_CHECK", pDetail.getCompany());
            financialRequest
                    .setSubsystem(event.getCsubsistema_transaccion());
            financialRequest.setTransaction(event.getCtransaccion());
            financialRequest.setVersion(event.getVersiontransaccion());
            financialRequest.setMode("I");
            ItemRequest item = new ItemRequest(rubro, pDetail.getCompany(),
                    pDetail.findFieldByName(CUENTA).getValue().toString(),
                    Constant.BD_SUBACCOUNT, Constant.BD_ZERO, pDetail
                            .findFieldByName(SIMBMON).getValue()
                            .toString());
            item.setAmount(importe);
            financialRequest.addItem(item);
            new FinancialTransaction(
                    financialRequest, TransactionHelper.getTransactionData(),
                    TransactionBalance.getBalanceData());
            // The check row is saved only after the posting and the flush have succeeded, so a
            // failed posting leaves no new row from this call.
            Helper.flushTransaction();
            Helper.save(tl);
        } catch (Exception e1) {
            flag = true;
            return;
        } finally {
            if (flag) {
                throw new TorravioException(
                        "DVI175",
                        "ERROR EN EL PROCESAMIENTO ... POR FAVOR VERIFIQUE LOS DATOS DE LA CUENTA {0} Y LOS SALDOS POR FECHA VALOR ",
                        new Object[] {
                                pDetail.findFieldByName(CUENTA).getValue()
                                        .toString() });
            }
        }
    }

    /**
     * @param pDetail
     * @param ruttransito
     * @param sucursal
     * @return
     * @throws Exception
     */
    public Date calculateFliberar(Detail pDetail, String ruttransito,
            String sucursal) throws Exception {
        // Follows the route to its zone and takes the zone's retention days. Missing days raise
        // DVI207. getHoldCheckDate then derives the release date from branch, company, accounting
        // date and those days; addCheck treats a null result as a missing accounting date.
        Ttrafficroute ttrafficroute = ViewHelper.getInstance()
                .getTtrafficroute(ruttransito);
        Ttrafficroutezone ttrafficroutezone = ViewHelper.getInstance()
                .getTtrafficroutezone(ttrafficroute.getZonarutatransito());
        if (ttrafficroutezone.getDiasretencion() == null) {
            throw new TorravioException("DVI207",
                    "DIAS DE RETENCION NO DEFINIDOS PARA LA ZONA {0} EN TZONASRUTATRANSITO",
                    new Object[] { ttrafficroutezone.getPk()
                            .getZonarutatransito() });
        }
        Date d = FinancialHelper.getInstance().getHoldCheckDate(Integer.parseInt(sucursal),
                        pDetail.getCompany(), pDetail.getAccountingDate(),
                        ttrafficroutezone.getDiasretencion());
        return d;

    }

    /**
     * @param pDetail
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
	public Detail updateCheck(Detail pDetail) throws Exception {
        // The row is found by its stored keys: the original drawn account from CUENTAGIRORIG, the
        // original route from AGENCIAOB2, the check number, the partition and fFORMFREAL.
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SELECT_UPDATE);
        String cgirad = pDetail.findFieldByName(CUENTAGIRORIG).getValue()
                .toString();
        utilHB.setString(CUENTAGIRADAGB, cgirad);
        String numCheq = pDetail.findFieldByName(NUMCHEQ).getValue().toString();
        utilHB.setInteger(NUMEROCHEQUEGB, Integer.parseInt(numCheq));
        String ruttransito = pDetail.findFieldByName(AGENCIAOB2).getValue()
                .toString();
        utilHB.setString(RUTATRANSITOGB, ruttransito);
        utilHB.setString("particion", pDetail.findFieldByName("PARTICION")
                .getValue().toString());
        utilHB.setTimestamp(FECHAREALGB, fFORMFREAL);
        Tlocalcheckaccount tl = (Tlocalcheckaccount) utilHB.getObject();
        // solo se modifican los campos de la tabla "tlocalcheckaccount"
        Tlocalcheckaccount tlaux = (Tlocalcheckaccount) tl.cloneMe();
        // mensaje anterior del ingreso del cheque antes de ser reverseado
        numeromensaje = tl.getNumeromensaje();
        // guardando el numero de mensaje anterior al reverso
        pDetail.findFieldByNameCreate("MENSAJEREVERSO").setValue(
                numeromensaje);
        // The stored indicator and the request indicator are captured here, before modifyImport or
        // modifyAccount runs getSqlNumMensaje, because that method reads both.
        indicadordeposito = tl.getIndicadordeposito();
        indicadordepositodetail = pDetail.findFieldByName(
                "INDICADORDEPOSITO").getValue().toString();
        // Only whether AJUSTEIMP converts to a non-null value matters. The adjusted amount itself
        // comes from IMPORTEAJUST inside modifyImport.
        BigDecimal ajus = (BigDecimal) BeanManager.convertObject(
                (pDetail.findFieldByName("AJUSTEIMP").getValue()),
                BigDecimal.class);
        if (ajus != null) {
            pDetail = modifyImport(pDetail);
            tl.setNumeromensaje(pDetail.getMessageId());
            tl.setValorcheque(importeajus);
        }
        // When the account changes, modifyAccount returns a cloned detail that carries the new
        // message id. Every field read after this point comes from that clone.
        if (pDetail.findFieldByName("CUENTAORIGEN").getValue().toString()
                .compareTo(pDetail.findFieldByName(CUENTA).getValue().toString()) != 0) {
            pDetail = modifyAccount(pDetail);
            tl.setCcuenta(pDetail.findFieldByName(CUENTA).getValue()
                    .toString());
            tl.setNumeromensaje(pDetail.getMessageId());
        }
        // Key fields are rewritten here: partition is forced to "1", the drawn account comes from
        // CUENTAGIRADORA and the route from AGENCIAOB1. If any of them differs from tlaux,
        // updatePersistence removes the old row.
        tl.getPk().setParticion("1");
        tl.setTipodocumento(pDetail.findFieldByName(TIPODOC).getValue()
                .toString());
        String cgiradupd = pDetail.findFieldByName(CUENTAGIRADORA).getValue()
                .toString();
        tl.getPk().setCuentagirada(cgiradupd);
        String sucursal = pDetail.findFieldByName(CODSUC).getValue()
                .toString();
        String oficina = pDetail.findFieldByName(OFICINA).getValue()
                .toString();
        tl.setCsucursal(Integer.parseInt(sucursal));
        tl.setCoficina(Integer.parseInt(oficina));
        ruttransito = pDetail.findFieldByName(AGENCIAOB1).getValue()
                .toString();
        tl.getPk().setRutatransito(ruttransito);
        // Written back with the value read from the stored row, so the indicator the request sent
        // is never saved.
        tl.setIndicadordeposito(indicadordeposito);
        // The value of ELIMINCHEQ goes into post and the value of RETCHEQ into elim. The block
        // below needs ELIMINCHEQ "1", RETCHEQ "0", ESTADOCH "POSTERGADO" and FLGRETCHEG "0" all at
        // once. It then resets the release date to fdevolucion and returns the row to PEN.
        String post = pDetail.findFieldByName("ELIMINCHEQ").getValue()
                .toString();
        String elim = pDetail.findFieldByName("RETCHEQ").getValue()
                .toString();
        if ((post.compareTo("1") == 0)
                && (elim.compareTo("0") == 0)
                && (pDetail.findFieldByName("ESTADOCH").getValue()
                        .toString().compareTo("POSTERGADO") == 0)
                && (pDetail.findFieldByName("FLGRETCHEG").getValue()
                        .toString().compareTo("0") == 0)) {
            tl.setFaliberar((Date) BeanManager.convertObject(tl.getFdevolucion(),
                    Date.class));
            tl.setEstadoproceso("PEN");
            pDetail.findFieldByName("ESTADOCH").setValue("PENDIENTE");
        }
        // A row in state DEV always goes back to PEN on edit, whatever the request fields say.
        if (tl.getEstadoproceso().compareTo("DEV") == 0) {
            tl.setEstadoproceso("PEN");
        }
        updatePersistence(tl, tlaux);
        return pDetail;
    }

    /**
     * @param pDetail
     * @throws Exception
     */
    private Detail modifyAccount(Detail pDetail) throws Exception {
        // obteniendo el rubro a afectar de acuerdo al tipo de la transaccion
        getSqlNumMensaje();
        // clon del detail para generar el nuevo movimiento con la nueva cuenta
        Detail pDetail1 = pDetail.cloneMe();
        // reverso del cheque para volver a grabarlo con la nueva cuenta
        ReverseRecCsAus cRechazo = new ReverseRecCsAus();
        // The reversal runs on the original detail. Its resulting message id and
        // SECUENCIAMOVIMIENTO are carried into the new posting, so both belong to one message.
        pDetail = cRechazo.executeNormal(pDetail);
        Integer sequencemovement = (Integer) BeanManager.convertObject(pDetail
                .findFieldByName("SECUENCIAMOVIMIENTO").getValue(), Integer.class
                );
        String msgId = pDetail.getMessageId();
        pDetail1.setMessageId(msgId);
        //		RECUPERACION DE LA MONEDA DE LA NUEVA CUENTA
        Taccount taccount = searchCuenta(pDetail1.findFieldByName(CUENTA)
                .getValue().toString());
        System.out.println("nuevo" + pDetail1.toXml());

        /*SE REALIZA EL MOVIMIENTO POR EL EVENTO MAINTENANCE_CANJE
         */
        FinancialRequest financialRequest_dep = pDetail1.toFinancialRequest();
        if (TransactionHelper.getTransactionData() == null) {
            fillThreadLocal();
        }
        financialRequest_dep.cleanItems();
        // Event "15" / MAINTENANCE_CANJE of the company supplies subsystem, transaction and
        // version for the new-account posting.
        Tsubsystemtransactionevent event2 = FinancialHelper.getInstance()
                .getTsubsystemtransactionevent("15", "MAINTENANCE_CANJE", pDetail.getCompany());
        financialRequest_dep.setSubsystem(event2.getCsubsistema_transaccion());
        financialRequest_dep.setTransaction(event2.getCtransaccion());
        financialRequest_dep.setVersion(event2.getVersiontransaccion());
        // The new posting continues after the reversal's sequence: a reversal ending at 3 makes
        // this posting 4.
        financialRequest_dep.setSequencemovement(sequencemovement + 1);
        // The category comes from rubroretencion, which executeNormal set: 5 for other plazas, 1
        // for local. The amount is the one the reversal took off, in the currency of the new account.
        ItemRequest item2 = new ItemRequest(rubroretencion, pDetail1
                .getCompany(), pDetail1.findFieldByName(CUENTA).getValue().toString(),
                Constant.BD_SUBACCOUNT, tm.getValormonedacuenta(), taccount.getCmoneda());
        financialRequest_dep.addItem(item2);
        // Fresh transaction and balance data are passed straight to this posting instead of the
        // thread-local ones.
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        new FinancialTransaction(financialRequest_dep, transactionData, balanceData);
        return pDetail1;
    }

    /**
     * @param pDetail
     * @return
     * @throws Exception
     */
    private Detail modifyImport(Detail pDetail) throws Exception {
        try {
            // importe is the amount on record, which gets debited. importeajus is the new amount,
            // which gets charged. For a 100 check adjusted to 80, the first posting carries 100
            // and the second carries 80.
            importe = (BigDecimal) BeanManager.convertObject(pDetail
                    .findFieldByName(IMPORTE).getValue(), BigDecimal.class);
            importeajus = (BigDecimal) BeanManager.convertObject(pDetail
                    .findFieldByName("IMPORTEAJUST").getValue(), BigDecimal.class
                    );
            Taccount taccount = searchCuenta(pDetail.findFieldByName(CUENTA)
                    .getValue().toString());
            // obteniendo el rubro a afectar de acuerdo al tipo de la transaccion
            getSqlNumMensaje();
            // Fresh thread-local data is installed for each call, so the first posting never
            // reuses data left by an earlier posting.
            TransactionData transactionData = new TransactionData();
            BalanceData balanceData = new BalanceData();
            TransactionHelper.setTransactionData(transactionData);
            TransactionBalance.setBalanceData(balanceData);
            FinancialRequest financialRequest = pDetail.toFinancialRequest();
            if (TransactionHelper.getTransactionData() == null) {
                fillThreadLocal();
            }
            financialRequest.cleanItems();
            // The first posting uses event AJUST_DEBIT_CHECK with category rubrosajuste and the
            // account's currency from searchCuenta.
            Tsubsystemtransactionevent event = FinancialHelper
                    .getInstance().getTsubsystemtransactionevent("04",
                            "AJUST_DEBIT_CHECK", pDetail.getCompany());
            financialRequest
                    .setSubsystem(event.getCsubsistema_transaccion());
            financialRequest.setTransaction(event.getCtransaccion());
            financialRequest.setVersion(event.getVersiontransaccion());
            ItemRequest item = new ItemRequest(rubrosajuste, pDetail
                    .getCompany(), pDetail.findFieldByName(CUENTA)
                    .getValue().toString(), Constant.BD_SUBACCOUNT,
                    Constant.BD_ZERO, taccount.getCmoneda());
            item.setAmount(importe);
            financialRequest.addItem(item);
            new FinancialTransaction(
                    financialRequest, TransactionHelper.getTransactionData(),
                    TransactionBalance.getBalanceData());
            Integer sequence = financialRequest.getSequencemovement();
            // The session is flushed before DetailSenderFinantial.process receives the first
            // request and the detail.
            Helper.getSession().flush();
            DetailSenderFinantial detailSenderFinantial = new DetailSenderFinantial();
            detailSenderFinantial.process(pDetail, financialRequest, "");
            // The second posting uses its own data objects rather than the thread-local ones, and
            // its sequence follows the first: first 2, second 3.
            transactionData = new TransactionData();
            balanceData = new BalanceData();
            FinancialRequest financialRequest2 = pDetail
                    .toFinancialRequest();
            if (TransactionHelper.getTransactionData() == null) {
                fillThreadLocal();
            }
            financialRequest2.cleanItems();
            Tsubsystemtransactionevent event2 = FinancialHelper
                    .getInstance().getTsubsystemtransactionevent("04",
                            "AJUST_CHARGE_CHECK", pDetail.getCompany());
            financialRequest2.setSubsystem(event2
                    .getCsubsistema_transaccion());
            financialRequest2.setTransaction(event2.getCtransaccion());
            financialRequest2.setVersion(event2.getVersiontransaccion());
            financialRequest2.setSequencemovement(sequence + 1);
            ItemRequest items = new ItemRequest(rubrosadd, pDetail
                    .getCompany(), pDetail.findFieldByName(CUENTA)
                    .getValue().toString(), Constant.BD_SUBACCOUNT,
                    Constant.BD_ZERO, taccount.getCmoneda());
            items.setAmount(importeajus);
            financialRequest2.addItem(items);
            new FinancialTransaction(
                    financialRequest2, transactionData, balanceData);
            Helper.getSession().flush();
            return pDetail;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Method to set the threadlocal
     *
     * @throws Exception
     */
    private void fillThreadLocal() throws Exception {
        // Replaces the thread's transaction and balance data with new empty objects. Callers
        // invoke it only when getTransactionData returns null.
        TransactionData transactionData = null;
        BalanceData balanceData = null;
        transactionData = new TransactionData();
        balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
    }

    /**
     * @param pDetail
     * @return
     * @throws Exception
     */
    public Detail rechazarCheckOB(Detail pDetail) throws Exception {
        // ctiporetencion from executeNormal picks the event. Only the value 2 selects
        // RECHAZO_OBCANJE; anything else, including null, selects RECHAZO_OBCANJE_OP.
        String nameevent = "";
        if (ctiporetencion != null && ctiporetencion == 2) {
            nameevent = "RECHAZO_OBCANJE";
        } else {
            nameevent = "RECHAZO_OBCANJE_OP";
        }
        // New data objects are placed on the thread and also passed directly to the posting below.
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
        FinancialRequest financialRequest = pDetail.toFinancialRequest();
        if (TransactionHelper.getTransactionData() == null) {
            fillThreadLocal();
        }
        financialRequest.cleanItems();
        Tsubsystemtransactionevent event = FinancialHelper
                .getInstance().getTsubsystemtransactionevent("04", nameevent,
                        pDetail.getCompany());
        financialRequest.setSubsystem(event.getCsubsistema_transaccion());
        financialRequest.setTransaction(event.getCtransaccion());
        financialRequest.setVersion(event.getVersiontransaccion());
        financialRequest.setMode("I");
        // Posts one item, category 1, for the IMPORTE amount in the currency named by SIMBMON.
        ItemRequest item = new ItemRequest(1, pDetail.getCompany(),
                pDetail.findFieldByName(CUENTA).getValue().toString(),
                Constant.BD_SUBACCOUNT, Constant.BD_ZERO, pDetail
                        .findFieldByName(SIMBMON).getValue().toString());
        String strValorCheque = pDetail.findFieldByName(IMPORTE).getValue()
                .toString();
        item.setAmount((BigDecimal) BeanManager.convertObject(strValorCheque,
                        BigDecimal.class));
        financialRequest.addItem(item);
        new FinancialTransaction(
                financialRequest, transactionData, balanceData);
        // Flushed after the posting and before the row lookup, so any posting error stops the
        // method before the row changes.
        Helper.flushTransaction();
        // The rejected row must be in state PRC and is matched without partition. The route comes
        // from AGENCIAOB1, whereas updateCheck uses AGENCIAOB2.
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SELECT_RECHAZARXFUERA);
        String cgirad = pDetail.findFieldByName(CUENTAGIRORIG).getValue()
                .toString();
        utilHB.setString(CUENTAGIRADAGB, cgirad);
        String numCheq = pDetail.findFieldByName(NUMCHEQ).getValue().toString();
        utilHB.setInteger(NUMEROCHEQUEGB, Integer.parseInt(numCheq));
        String ruttransito = pDetail.findFieldByName(AGENCIAOB1).getValue()
                .toString();
        utilHB.setString(RUTATRANSITOGB, ruttransito);
        utilHB.setTimestamp(FECHAREALGB, fFORMFREAL);
        Tlocalcheckaccount tl = (Tlocalcheckaccount) utilHB.getObject();
        // The row becomes RCH, devuelto "1", with the accounting date as return date, the
        // confirmation cleared and the current message id.
        tl.setEstadoproceso("RCH");
        tl.setDevuelto("1");
        tl.setFdevolucion(pDetail.getAccountingDate());
        tl.setFconfirmacion(null);
        tl.setConfirmado("0");
        tl.setNumeromensaje(pDetail.getMessageId());
        Helper.saveOrUpdate(tl);
        // TIPOOPERACION is changed to "7" before the detail goes to DetailSenderFinantial together
        // with the posted request.
        pDetail.findFieldByNameCreate("TIPOOPERACION").setValue("7");
        DetailSenderFinantial detailSenderFinantial = new DetailSenderFinantial();
        detailSenderFinantial.process(pDetail, financialRequest, "");
        return pDetail;
    }

    /**
     * @param pDetail
     * @return
     * @throws Exception
     */
    public Detail getCheckOB(Detail pDetail) throws Exception {
        // Raised so that the addCheck call at the end saves without posting. It is reset only on
        // normal completion, so an exception leaves it at 1 on this instance.
        fgrecupero = 1;
        String cgirad = pDetail.findFieldByName(CUENTAGIRORIG).getValue()
                .toString();
        String numCheq = pDetail.findFieldByName(NUMCHEQ).getValue().toString();
        String ruttransito = pDetail.findFieldByName(AGENCIAOB1).getValue()
                .toString();
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SELECT_UPDATE);
        utilHB.setString(CUENTAGIRADAGB, cgirad);
        utilHB.setInteger(NUMEROCHEQUEGB, Integer.parseInt(numCheq));
        utilHB.setString(RUTATRANSITOGB, ruttransito);
        utilHB.setTimestamp(FECHAREALGB, fFORMFREAL);
        utilHB.setString("particion", pDetail.findFieldByName("PARTICION")
                .getValue().toString());
        // This row is read only for its message id, which drives the category choice and the
        // reversal.
        Tlocalcheckaccount tl = (Tlocalcheckaccount) utilHB.getObject();
        numeromensaje = tl.getNumeromensaje();
        pDetail.findFieldByNameCreate("MENSAJEREVERSO").setValue(numeromensaje);
        // pDetailaux keeps the original request. The reversal's result contributes nothing to it
        // except SECUENCIAMOVIMIENTO.
        Detail pDetailaux = pDetail;
        // Sets rubrosajuste and rubrosadd from the original movement: DEPVCL gives 1, DEPVCO gives
        // 5.
        getSqlNumMensajeRev();
        ReverseRecCsAus cRechazo = new ReverseRecCsAus();
        pDetail = cRechazo.executeNormal(pDetail);
        pDetailaux.addField(new Field("SECUENCIAMOVIMIENTO", pDetail.findFieldByName("SECUENCIAMOVIMIENTO").getValue().toString()));
        pDetail = pDetailaux;
        cgirad = pDetail.findFieldByName(CUENTAGIRORIG).getValue().toString();
        numCheq = pDetail.findFieldByName(NUMCHEQ).getValue().toString();
        ruttransito = pDetail.findFieldByName(AGENCIAOB1).getValue().toString();
        UtilHB utilHB1 = new UtilHB();
        // A second lookup loads the row in state RCH, which becomes REC: confirmed, not returned,
        // return date cleared, current message id.
        utilHB1.setSentence(SELECT_RECUPERADOXFUERA);
        utilHB1.setString(CUENTAGIRADAGB, cgirad);
        utilHB1.setInteger(NUMEROCHEQUEGB, Integer.parseInt(numCheq));
        utilHB1.setString(RUTATRANSITOGB, ruttransito);
        utilHB1.setTimestamp(FECHAREALGB, fFORMFREAL);
        Tlocalcheckaccount tl1 = (Tlocalcheckaccount) utilHB1.getObject();
        tl1.setEstadoproceso("REC");
        tl1.setConfirmado("1");
        tl1.setDevuelto("0");
        tl1.setFdevolucion(null);
        tl1.setNumeromensaje(pDetail.getMessageId());
        Helper.saveOrUpdate(tl1);
        // The request is rewritten as a type "B" entry with an empty NUMCHEQ, so addCheck draws a
        // new number from the sequence. AGENCIAOB receives the route from AGENCIAOB1.
        pDetail.findFieldByName(TIPODOC).setValue("B");
        pDetail.findFieldByName(NUMCHEQ).setValue("");
        ruttransito = pDetail.findFieldByName(AGENCIAOB1).getValue()
                .toString();
        pDetail.findFieldByName("AGENCIAOB").setValue(ruttransito);
        //obteniendo el simbolo de la moneda
        String mon = pDetail.findFieldByName(SIMBMON).getValue().toString();
        //Debito la cuenta nostro
        importe = (BigDecimal) BeanManager.convertObject(
                (pDetail.findFieldByName(IMPORTE).getStringValue())
                        .replaceAll(",", ""), BigDecimal.class);
        oficina = (Integer) BeanManager.convertObject(pDetail.findFieldByName(OFICINA).getValue(), Integer.class);
        sucursal = (Integer) BeanManager.convertObject(pDetail.findFieldByName(CODSUC).getValue(), Integer.class);
        grupoproducto = pDetail.findFieldByName(GRUPOPRODUCTO).getStringValue();
        producto = pDetail.findFieldByName(PRODUCTO).getStringValue();
        grupobalance = pDetail.findFieldByName(GRUPOBALANCE).getStringValue();
        // The values read just above go to the DebitCNostroCSAus constructor, with fgoption set to
        // 1 before initializedfinantial and executeNormal run. Its cuentaCanje then replaces
        // CUENTA, so the new entry is registered against that account.
        DebitCNostroCSAus nostro = new DebitCNostroCSAus(mon, importe,
                oficina,sucursal,grupoproducto,producto,grupobalance);
        nostro.fgoption = 1;
        nostro.initializedfinantial(pDetail);
        pDetail = nostro.executeNormal(pDetail);
        pDetail.findFieldByNameCreate(CUENTA).setValue(
                nostro.cuentaCanje);
        // Because fgrecupero is 1 here, addCheck only saves the new row and posts nothing.
        pDetail = addCheck(pDetail);
        fgrecupero = 0;
        return pDetail;
    }

    @SuppressWarnings("unchecked")
	private String getTipoRetencion(String rutatransito) throws HibernateException,
            Exception {
        // If several rows come back, the last one wins; if none do, the result is null.
        // String.valueOf turns a null column into the text "null".
        SQLQuery sql = Helper.createSQLQuery(sqlZonaRuta);
        sql.setTimestamp(expireDate, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        sql.setString(RUTATRANSITOGB, rutatransito);
        ScrollableResults sr = sql.scroll(ScrollMode.FORWARD_ONLY);
        String zonaruta = null;
        try {
            while (sr.next()) {
                zonaruta = String.valueOf(sr.get(0));
            }
        } finally {
            sr.close();
        }
        return zonaruta;
    }

    @SuppressWarnings("unchecked")
	private String getSucursal(String rutatransito) throws HibernateException,
            Exception {
        // Same scroll pattern as getTipoRetencion: the last row's plaza is returned, and null when
        // the route has no row valid at the default expiry date.
        SQLQuery sql = Helper.getSession().createSQLQuery(sqlSucursal);
        sql.setTimestamp(expireDate, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        sql.setString(RUTATRANSITOGB, rutatransito);
        ScrollableResults sr = sql.scroll(ScrollMode.FORWARD_ONLY);
        String sucursal = null;
        try {
            while (sr.next()) {
                sucursal = String.valueOf(sr.get(0));
            }
        } finally {
            sr.close();
        }
        return sucursal;
    }

    /**
     * @param sucursal
     * @param SucursalBanco
     * @return
     * @throws Exception
     */
    public String getTipo(String sucursal, String SucursalBanco,
            String tiporetencion) throws Exception {
        // 'REM' gives EXTERIOR whatever the plazas are. Otherwise, route plaza "12" against bank
        // plaza "12" gives LOCAL, and "12" against "15" gives OTRAS PLAZAS.
        String tipo = "";
        if (tiporetencion.compareTo("REM") == 0) {
            tipo = "EXTERIOR";
        } else {
            if (sucursal.compareTo(SucursalBanco) == 0) {
                tipo = "LOCAL";
            } else {
                tipo = otrasplaza;
            }
        }
        return tipo;
    }

    /**
     * @throws Exception
     */
    public void getSqlNumMensaje() throws Exception {
        // Loads the original movement into tm and maps its category to a pair of equal categories.
        // ECOBI or DEPVCL gives 1, or 13 when the stored indicator is "1". REMOTP or DEPVCO gives
        // 5, or 15 when the request indicator is "1". Any other category leaves both unchanged.
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SELECT_TMOVIMIENTOS);
        utilHB.setString("nummen", numeromensaje);
        tm = (Tmovement) utilHB.getObject();
        if (tm.getCategoria().compareTo("ECOBI") == 0
                || tm.getCategoria().compareTo("DEPVCL") == 0) {
            rubrosajuste = 1;
            rubrosadd = 1;
            if (indicadordeposito.compareTo("1") == 0) {
                rubrosajuste = 13;
                rubrosadd = 13;
            }
        } else if (tm.getCategoria().compareTo("REMOTP") == 0
                || tm.getCategoria().compareTo("DEPVCO") == 0) {
            rubrosajuste = 5;
            rubrosadd = 5;
            if (indicadordepositodetail.compareTo("1") == 0) {
                rubrosajuste = 15;
                rubrosadd = 15;
            }
        }
    }

    /**
     * @throws Exception
     */
    public void getSqlNumMensajeRev() throws Exception {
        // verificando la categoria del mensaje para seleccionar el rubro
        UtilHB utilHB = new UtilHB();
        // A narrower mapping that reads neither indicator. Only DEPVCL (1) and DEPVCO (5) change
        // the categories.
        utilHB.setSentence(SELECT_TMOVIMIENTOS);
        utilHB.setString("nummen", numeromensaje);
        tm = (Tmovement) utilHB.getObject();
        if (tm.getCategoria().compareTo("DEPVCL") == 0) {
            rubrosajuste = 1;
            rubrosadd = 1;
        } else if (tm.getCategoria().compareTo("DEPVCO") == 0) {
            rubrosajuste = 5;
            rubrosadd = 5;
        }
    }

    /**
     * @param ccuenta
     * @return
     * @throws Exception
     */
    public Taccount searchCuenta(String ccuenta) throws Exception {
        // Binds the default expiry timestamp, so only the account version still in force is
        // returned.
        UtilHB util = new UtilHB();
        util.setSentence(HQLMONEDACUENTA);
        util.setString("CUENTA", ccuenta);
        util.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Taccount) util.getObject();
    }

    /**
     * Returns the detail unchanged.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
