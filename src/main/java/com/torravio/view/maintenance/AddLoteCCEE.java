/*
 * Records a batch of clearing-house cheques received from one bank for a given batch date and
 * number. The input is the Detail's TLOTECHEQUESRECIBIDOS table plus its header fields.
 * executeNormal first counts the rows already stored for that bank, date and batch, and uses the
 * register and modify flags to reject a new batch that already exists or a change to one that does
 * not. Each record is then handled as one of two kinds: an adjustment closes the stored cheque row
 * and saves a new version with the new value, while a new cheque is validated against the account
 * tables and saved with a headline row. Last, the batch's item row is updated; executeReverse does
 * nothing.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.TheadlinetransactionloteKey;
import com.torravio.hb.persistence.lote.Titemtransactionlote;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.lote.TlotechecksreceivedKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.query.ValidateAccount;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * 
 * Esta clase agrega registros a las tablas TLOTECHEQUESRECIBIDOS y THEADLINETRANSACTIONLOTE,
 * y actualiza TITEMTRANSACTIONLOTE
 * 
 * 
 */

public class AddLoteCCEE extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = TorravioLogger.getLogger();
    /**
     * Clearing account type written to each new cheque row and used to filter the existing-batch
     * count.
     */
    private static final Integer CTIPOCAMARA = 90;
    /**
     * Product code that, together with group CGERENCIA, validaChequeGerencia requires of the
     * account.
     */
    private static final Integer PRODUCTO = 990;

    private static final String CGERENCIA = "90";
    private static final String TABLE = "TLOTECHEQUESRECIBIDOS";
    private static final String FECHA = "FECHA";
    /**
     * Named parameter for the open-ended validity timestamp, shared by several queries.
     */
    private static final String TIMESTAMP = "v_timestamp";
    private static final String CCUENTA = "CCUENTA";
    /**
     * CH and C are joined on the account, so the count is nonzero only when the account has a
     * current C row in the group and product. It is zero otherwise.
     */
    private static final String SQL_VAL_CHEQ_GERENCIA = " SELECT COUNT(*)"
            + " FROM TCUENTA CH, TCUENTA C "
            + " WHERE CH.CCUENTA = :CUENTA "
            + " AND C.CCUENTA = CH.CCUENTA "
            + " AND C.FHASTA = :v_timestamp "
            + " AND C.CGRUPOPRODUCTO = :GRUPO "
            + " AND C.CPRODUCTO = :PRODUCTO";
    
    /**
     * Counts stored cheque rows for the clearing type, batch date and batch number. Routing values
     * are stored as bank, dash, branch, so only the first three characters of the routing are
     * compared with the bank code.
     */
    private static final String SQL_VALIDA_REGISTRO = " SELECT COUNT(*) FROM TLOTECHEQUESRECIBIDOS "
        +" WHERE CTIPOCUENTACAMARA = :CTIPOCAMARA "
        +" AND FECHALOTE = :FECHA "
        +" AND NUMEROLOTE = :NROLOTE "
        +" AND SUBSTR(RUTATRANSITO,0,3)= :BANCO ";

    /**
     * Finds the current version of one cheque, the one whose fhasta is the open-ended timestamp,
     * by date, drawn account, bank-branch routing and cheque number. Used by validaAjuste.
     */
    private static final String HQLVALIDAAJUSTE = "select o from com.torravio.hb.persistence.lote.Tlotechecksreceived o "
            + " where o.pk.fechalote = :FECHA and o.pk.cuentagirada = :cuenta "
            + " and o.pk.rutatransito = :rutatransito "
            + " and o.pk.numerocheque = :cheque "
            + " and o.pk.fhasta = :v_timestamp ";
    
    /**
     * Finds the batch item row for the date, batch number and bank routing. Its description is
     * compared with the expiry timestamp rendered as a string.
     */
    private static final String HQL_RUBROS = " select o from com.torravio.hb.persistence.lote.Titemtransactionlote o "
            + " where o.pk.fechalote = :FECHA and o.pk.numerolote = :NUMLOTE "
            + " and o.rutatransito = :rutatransito "
            + " and o.descripcion = :v_timestamp ";
    
    /**
     * Next headline sequence within a batch is the highest stored value plus one, or 1 when the
     * batch has no headline rows yet. For example, stored values 1 to 3 give 4.
     */
    private static final String HQL_SEQUENCE = " select coalesce(max(o.secuencialote_camara),0) + 1 from com.torravio.hb.persistence.lote.Theadlinetransactionlote o "
            + " where o.pk.fechalote = :FECHA "
            + " and o.pk.numerolote = :NUMLOTE ";

    
    @Override
    public Detail executeNormal(Detail detail) throws Exception {

        // Number of cheque records sent. When it is zero, only the flag checks below run and
        // nothing is written.
        int  size = detail.findTableByName("TLOTECHEQUESRECIBIDOS").getRecordCount();
        String fechaLote = detail.findFieldByName(FECHA).getValue().toString();
        String nroLote = detail.findFieldByName("LOTE").getValue().toString();
        String moneda = detail.findFieldByName("CMONEDA").getValue().toString();
        String banco = detail.findFieldByName("CBANCO").getValue().toString();
        String flagRegistro = detail.findFieldByName("FLAGREGISTRO").getValue().toString();
        String flagModificar = detail.findFieldByName("FLAGMODIFICAR").getValue().toString();
        
       ScrollableResults rs = null;
       SQLQuery sql = Helper.getSession().createSQLQuery(SQL_VALIDA_REGISTRO);
       sql.setInteger("CTIPOCAMARA", CTIPOCAMARA);
       sql.setDate(FECHA, (Date) BeanManager.convertObject(fechaLote, Date.class));
       sql.setInteger("NROLOTE", (Integer) BeanManager.convertObject(nroLote, Integer.class));
       sql.setString("BANCO", banco);
       rs = sql.scroll(ScrollMode.FORWARD_ONLY);
       int val_registro = 0;
       if(rs.next()){
           // The native count comes back as a BigDecimal and is narrowed to int.
           val_registro = ((BigDecimal) rs.get(0)).intValue();
       }
       rs.close();
       
       // Both checks run before any write, so a rejected request stores nothing. For example,
       // register flag 1 with 2 stored rows throws, and modify flag 1 with 0 stored rows throws.
       validaFlagRegistrar(flagRegistro,val_registro,detail);
       validaFlagModificar(flagModificar,val_registro,detail);
       if (size > 0){
            Iterator<Record> it = detail.findTableByName(TABLE).getRecords().iterator();
            while (it.hasNext()) {
                LOG.warn("size:" + size);
                Record record = it.next();
                LOG.warn("record" + record.toString());
                LOG.warn("record values" + record.entrySet());
                String flag = null;
                // VERSIONCONTROL may be empty. A null flag sends the record to
                // grabarChequesRecibidos, which then skips it.
                if(record.findFieldByName("VERSIONCONTROL").getValue()!=null){
                 flag = record.findFieldByName("VERSIONCONTROL").getValue().toString();
                }
                
                // Flag 1 marks an adjustment of a cheque that is already stored. Any other value
                // takes the new-cheque path, which saves only when the flag is 0.
                if (flag!=null && flag.compareTo("1")==0){
                   validaAjuste(detail, record.getNumber(),fechaLote,banco);
                }else{
                grabarChequesRecibidos(detail, record.getNumber(), fechaLote, nroLote, moneda,banco);
                }
               
            }
           // Set only when the request carried at least one cheque record.
           detail.findFieldByNameCreate("F4FlagF12").setValue(1);
           UtilHB util = new UtilHB();
           util.setSentence(HQL_RUBROS);
           util.setDate(FECHA, (Date) BeanManager.convertObject(fechaLote, Date.class));
           util.setString("rutatransito", banco);
           util.setString(TIMESTAMP, String.valueOf(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
           util.setInteger("NUMLOTE", (Integer) BeanManager.convertObject(nroLote, Integer.class));
           Titemtransactionlote itemLote = (Titemtransactionlote)util.getObject();
           // When no item row matches the date, batch and bank, no item update is made.
           if(itemLote!=null){
               itemLote.setCuentagirada("1");
               Helper.saveOrUpdate(itemLote);
           }
        }
        
        return detail;
    }

    
    /**
     * Reads one field of a cheque record by record number. It returns null rather than calling
     * toString on a null value, so callers can test whether the field is absent.
     */
    private String getField(Detail detail, int i, String field){
        return detail.findTableByName("TLOTECHEQUESRECIBIDOS")
             .findRecordByNumber(i).findFieldByName(field).getValue() ==null ? null :
                 detail.findTableByName("TLOTECHEQUESRECIBIDOS")
                 .findRecordByNumber(i).findFieldByName(field).getValue().toString();
    }
    
    /**
     * Acts only when NUMEROLOTE_CAMARA is filled on the record. The stored cheque is looked up
     * with the same bank-dash-branch routing that grabarChequesRecibidos writes into the key.
     */
    private void validaAjuste(Detail detail, int i, String fechalote, String banco) throws Exception{
        String ajuste = getField(detail, i, "NUMEROLOTE_CAMARA");
        String cuenta = getField(detail, i, CCUENTA);
        String plaza = getField(detail, i, "CSUCURSAL");
        String numCheque = getField(detail, i, "NUMEROCHEQUE");
        String valorCheque = getField(detail, i, "VALORCHEQUE");
        if(ajuste!=null){
        UtilHB util = new UtilHB();
        util.setSentence(HQLVALIDAAJUSTE);
        util.setDate(FECHA, (Date) BeanManager.convertObject(fechalote, Date.class));
        util.setString("cuenta", cuenta);
        util.setString("rutatransito", banco+"-"+plaza);
        util.setInteger("cheque", (Integer) BeanManager.convertObject(numCheque, Integer.class));
        util.setTimestamp(TIMESTAMP, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tlotechecksreceived loteReceived = (Tlotechecksreceived) util.getObject();
          // Caduca el registro vigente y crea una nueva versión con el valor ajustado
          Tlotechecksreceived aux = (Tlotechecksreceived)loteReceived.cloneMe();
          // The clone keeps the old value but gets a database-time fhasta, which closes it. The
          // original stays keyed with the expiry timestamp and receives the new value and a
          // version count one higher, for example 0 to 1.
          aux.getPk().setFhasta(ApplicationDates.getDBTimestamp());
          loteReceived.setValorcheque((BigDecimal) BeanManager.convertObject(valorCheque, BigDecimal.class));
          loteReceived.setVersioncontrol(loteReceived.getVersioncontrol() + 1);
          saveReceived(aux,loteReceived);
        } 
    }
    
    /**
     * The closed version is saved first, then the version that carries the open-ended key.
     */
    private void saveReceived(Tlotechecksreceived loteReceived, Tlotechecksreceived aux) throws Exception{
        Helper.saveOrUpdate(loteReceived); 
        Helper.saveOrUpdate(aux);
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        // No reversal is performed; the detail is returned unchanged.
        return detail;
    }
    
    /**
     * Rejects registering a batch for a bank that already has stored rows for this date and batch
     * number.
     */
    private void validaFlagRegistrar(String flagRegistro, int val_registro,Detail detail){
        if(flagRegistro.compareTo("1")==0 && val_registro>0){
            throw new TorravioException("MAN",
                    "OPERACI\ufffdN INV\ufffdLIDA. BANCO YA EXISTE, SOLO PUEDE MODIFICAR EL LOTE",
                     new Object[] { detail.getSubsystem(), detail.getTransaction(),
                         detail.getVersion() });
        }
    }
    
    /**
     * Rejects modifying a batch for which no row is stored yet.
     */
    private void validaFlagModificar(String flagModificar, int val_registro,Detail detail){
        if(flagModificar.compareTo("1")==0 && val_registro==0){
            throw new TorravioException("MAN",
                    "OPERACI\ufffdN INV\ufffdLIDA. BANCO NO EXISTE, PRIMERO REGISTRE EL LOTE DEL BANCO",
                     new Object[] { detail.getSubsystem(), detail.getTransaction(),
                         detail.getVersion() });
        }
    }
    
    /**
     * Runs HQL_SEQUENCE for the batch and returns the next headline sequence, starting at 1 for an
     * empty batch.
     */
    private Long nextSequence(Date fecha, Integer nroLote) throws Exception{
       UtilHB util = new UtilHB();
       util.setSentence(HQL_SEQUENCE);
       util.setDate(FECHA, fecha);
       util.setInteger("NUMLOTE", nroLote);
       return (Long) util.getObject();
    }

    /**
     * Saves a new cheque only when VERSIONCONTROL is 0 and CCUENTA is set; any other record passes
     * without effect. The remaining fields are read with toString, so each of them must be
     * non-null.
     */
    private void grabarChequesRecibidos(Detail detail, int i, String fechaLote, String nroLote, String moneda,
            String banco) throws Exception {
        Object flag = detail.findTableByName("TLOTECHEQUESRECIBIDOS").findRecordByNumber(i)
                .findFieldByName("VERSIONCONTROL").getValue();
        Object cuenta = detail.findTableByName("TLOTECHEQUESRECIBIDOS").findRecordByNumber(i)
                .findFieldByName(CCUENTA).getValue();
        if (flag != null && flag.toString().compareTo("0") == 0 && cuenta != null) {
            String strPlazaPresentadora = detail.findTableByName("TLOTECHEQUESRECIBIDOS").findRecordByNumber(i)
                    .findFieldByName("CSUCURSAL")
                    .getValue().toString();

            String strIndDeposito = detail.findTableByName("TLOTECHEQUESRECIBIDOS").findRecordByNumber(i)
                    .findFieldByName("INDICADORDEPOSITO").getValue()
                    .toString();
            String strCuenta = detail.findTableByName("TLOTECHEQUESRECIBIDOS").findRecordByNumber(i)
                    .findFieldByName(CCUENTA)
                    .getValue().toString();

            String strDoc = detail.findTableByName("TLOTECHEQUESRECIBIDOS").findRecordByNumber(i)
                    .findFieldByName("TIPODOCUMENTO")
                    .getValue().toString();

            String strEstado = detail.findTableByName("TLOTECHEQUESRECIBIDOS").findRecordByNumber(i)
                    .findFieldByName("ESTADOPROCESO")
                    .getValue().toString();

            String strNroCheque = detail.findTableByName("TLOTECHEQUESRECIBIDOS").findRecordByNumber(i)
                    .findFieldByName("NUMEROCHEQUE")
                    .getValue().toString();

            String strDiferido = detail.findTableByName("TLOTECHEQUESRECIBIDOS").findRecordByNumber(i)
                    .findFieldByName("DIFERIDO").getValue()
                    .toString();
            String strSE = detail.findTableByName("TLOTECHEQUESRECIBIDOS").findRecordByNumber(i)
                    .findFieldByName("SUJETOAENCAJE")
                    .getValue().toString();

            String strValorCheque = detail.findTableByName("TLOTECHEQUESRECIBIDOS").findRecordByNumber(i)
                    .findFieldByName("VALORCHEQUE")
                    .getValue().toString();

            // Document type C gets two extra checks: account validation, and a check that a cheque
            // marked subject to reserve comes from an account in the required group and product.
            if (strDoc.compareTo("C") == 0) {
                ValidateAccount validate = new ValidateAccount(detail, i);
                validate.validarCuenta(strCuenta);

                validaChequeGerencia(strCuenta, strSE);
            }

            // Runs for every document type: the account must exist as the current version for the
            // company, and its currency must equal the batch currency.
            validaciones(strCuenta, detail, moneda);
            // The key holds the bank-branch routing and uses the expiry timestamp as fhasta. This
            // makes the row the current version that validaAjuste later finds.
            TlotechecksreceivedKey loteKey = new TlotechecksreceivedKey(
                    (Date) BeanManager.convertObject(fechaLote, Date.class),
                    (Integer) BeanManager.convertObject(nroLote, Integer.class),
                    banco + "-" + strPlazaPresentadora, strCuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                    (Integer) BeanManager.convertObject(strNroCheque, Integer.class));
            Tlotechecksreceived lote = new Tlotechecksreceived(
                    loteKey,
                    ApplicationDates.getDBTimestamp(),
                    detail.getAccountingDate(),
                    detail.getCompany(),
                    strCuenta,
                    detail.getOriginOffice(),
                    detail.getOriginBranch(),
                    (BigDecimal) BeanManager.convertObject(strValorCheque, BigDecimal.class));

            lote.setCtipocuentacamara(CTIPOCAMARA);
            lote.setIndicadordeposito(strIndDeposito);
            lote.setFechalote_camara((Date) BeanManager.convertObject(fechaLote, Date.class));
            lote.setDiferido(strDiferido);
            lote.setSujetoaencaje(strSE);
            lote.setTipodocumento(strDoc);
            lote.setFdesde(ApplicationDates.getDBTimestamp());
            lote.setVersioncontrol(0);
            lote.setEstadoproceso(strEstado);
            // The sequence within the clearing batch is the record number plus one; for example,
            // record 4 gets 5.
            lote.setSecuencialote_camara(Long.parseLong(String.valueOf(i+1)));
            lote.setNumerolote_camara((Long) BeanManager.convertObject(nroLote, Long.class));
            lote.setNumeromensaje(detail.getMessageId());
            // Inserts the new row, then writes one headline row for it.
            Helper.save(lote);
            saveLoteEncabezado(lote, detail);
        }
    }

    private void saveLoteEncabezado(Tlotechecksreceived lote, Detail detail) throws Exception {
        // nextSequence is called here and again for the sequence field. Both calls run before the
        // header is saved, so they query the same stored rows.
        TheadlinetransactionloteKey loteEncabezadoKey = new TheadlinetransactionloteKey(
                lote.getPk().getFechalote(), lote.getPk().getNumerolote(),nextSequence(lote.getPk().getFechalote(), lote.getPk().getNumerolote()).intValue());
        Theadlinetransactionlote loteEncabezado = new Theadlinetransactionlote(loteEncabezadoKey,
                detail.getSubsystem(), detail.getTransaction(), "01",
                detail.getAccountingDate(), detail.getCompany(),detail.getOriginBranch(),detail.getOriginOffice());

        loteEncabezado.setNumerodocumento((String) BeanManager.convertObject(lote.getPk().getNumerocheque(), String.class));
        // Besides the cheque number, the header carries the cheque's account, its value as text,
        // and its routing.
        loteEncabezado.setCresultadoreverso(lote.getCcuenta());
        loteEncabezado.setTextoerror(null);
        loteEncabezado.setNumeromensajereverso(String.valueOf(lote.getValorcheque()));
        loteEncabezado.setFechalote_camara(lote.getFechalote_camara());
        loteEncabezado.setNumerolote_camara((long)lote.getPk().getNumerolote().intValue());
        loteEncabezado.setSecuencialote_camara(nextSequence(lote.getPk().getFechalote(), lote.getPk().getNumerolote()));
        loteEncabezado.setDescripcionadicional(lote.getPk().getRutatransito());
        Helper.saveOrUpdate(loteEncabezado);
    }

    /**
     * Returns 1 when the account currency equals the requested currency, otherwise 0.
     */
    private int validaMonedaCuenta(Taccount taccount, String moneda) {
        String cmoneda = taccount.getCmoneda();
        if (cmoneda.compareTo(moneda) == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns 0 for a missing account and 1 otherwise.
     */
    private int validarCuenta(Taccount taccount) {
        if (taccount == null) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Loads the account by number, expiry timestamp and company. A missing account throws GEN001,
     * and a currency mismatch throws an error naming the account.
     */
    private void validaciones(String cuenta, Detail detail, String moneda) {
        TaccountKey taccountKey = new TaccountKey(cuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, detail.getCompany());
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);

        if (validarCuenta(taccount) == 0) {
            throw new TorravioException("GEN001", "CUENTA NO EXISTE ", new Object[] { cuenta });
        } else if (validaMonedaCuenta(taccount, moneda) == 0) {
            throw new TorravioException("", "CUENTA{0} NO COINCIDE CON MONEDA SELECCIONADA ",
                    new Object[] { cuenta });
        }

    }

    /**
     * Throws only when strSE is 1 and the account has no current row in group CGERENCIA and
     * product PRODUCTO. A count of 0 with strSE 0 passes.
     */
    private void validaChequeGerencia(String cuenta, String strSE) throws HibernateException, Exception {
        
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_VAL_CHEQ_GERENCIA);
        ScrollableResults rs = null;
        sql.setTimestamp(TIMESTAMP, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        sql.setString("GRUPO", CGERENCIA);
        sql.setString("CUENTA", cuenta);
        sql.setInteger("PRODUCTO", PRODUCTO);
        rs = sql.scroll(ScrollMode.FORWARD_ONLY);
        Integer count = 0;
        if (rs.next()) {
            // The count is read through its string form, so any numeric type the driver returns
            // converts to Integer.
            count = (Integer) BeanManager.convertObject(rs.get(0).toString(), Integer.class);
        }
        rs.close();
        if (strSE.compareTo("1") == 0 && count == 0) {
            throw new TorravioException("", "CUENTA {0} ESTA SUJETA A ENCAJE. REVISE LA OPCI\ufffdN SE ",
                    new Object[] { cuenta });
        }
    }
}
