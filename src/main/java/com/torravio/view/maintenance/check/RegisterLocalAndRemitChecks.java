/*
 * Registers each row of the detail's CHEQUES table as a held deposit check, in the local-checks
 * table or the remittance-checks table depending on the retention type of its transit-route zone,
 * and deletes both kinds on reversal. executeNormal stores the accounting date and message id in
 * fields, then saveHoldCheqs passes every record to saveLocalChecks. saveLocalChecks maps the
 * record to a Tlocalcheckaccount, computes its release date, rejects an unreturned duplicate and
 * saves the row. Each saved row carries the message id, which executeReverse later uses to delete
 * the rows with native SQL.
 */
package com.torravio.view.maintenance.check;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.hb.persistence.acco.view.Tremitcheckaccount;
import com.torravio.hb.persistence.acco.view.TremitcheckaccountKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.gene.Ttrafficroute;
import com.torravio.hb.persistence.gene.Ttrafficroutezone;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;

import org.hibernate.SQLQuery;

/**
 * Registro de los cheques locales y de remesa de la tabla CHEQUES
 */
public class RegisterLocalAndRemitChecks extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Accounting date of branch 0 for the company, set by executeNormal and used as both the load
     * date and the deposit accounting date of every check in the request.
     */
    private Date accountingDate;

    /**
     * Message id of the normal request, stamped on each saved row so that a reversal can find it.
     */
    private String messageNumber;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Taccountingdatebranch tfechaContable = FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(), 0);
        accountingDate = tfechaContable.getFcontable();

        messageNumber = pDetail.getMessageId();
        Table table = pDetail.findTableByAlias("CHEQUES");
        if (table != null) {
            saveHoldCheqs(table);
            // Once every record has been registered, the table is marked read only.
            pDetail.findTableByAlias("CHEQUES").setReadonly(true);
        }
        return pDetail;
    }

    private void saveHoldCheqs(Table pTable) throws Exception {
        for (Iterator<Record> itr = pTable.getRecords().iterator(); itr.hasNext();) {
            Record record = itr.next();
            saveLocalChecks(record);
        }
    }

    /**
     * Registra el cheque como local o como remesa segun el tipo de retencion de la zona de su ruta de transito
     * 
     * @param pRecord
     * @throws Exception
     */
    private void saveLocalChecks(Record pRecord) throws Exception {
        RecordUtil recordUtil = new RecordUtil(pRecord, "TCUENTACHEQUESLOCALES");
        Tlocalcheckaccount tlocalcheckaccount = (Tlocalcheckaccount) recordUtil.getBean();
        // Partition is fixed to 1 and freal comes from the database clock; the other key fields
        // come from the record mapping.
        tlocalcheckaccount.getPk().setParticion("1");
        tlocalcheckaccount.getPk().setFreal(ApplicationDates.getDBTimestamp());
        tlocalcheckaccount.setFcarga(accountingDate);
        tlocalcheckaccount.setFcontabledeposito(accountingDate);
        tlocalcheckaccount.setConfirmado("0");
        tlocalcheckaccount.setDevuelto("0");

        Detail detail = RequestData.getDetail();

        // para todos los cheques locales como remesas, setear como SUCURSAL y como OFICINA DE ORIGEN
        tlocalcheckaccount.setCsucursal(detail.getOriginBranch());
        tlocalcheckaccount.setCoficina(detail.getOriginOffice());
        tlocalcheckaccount.setCpersona_compania(detail.getCompany());
        
        // An ESTADO_CHEQUE value of 1 for the company marks new checks as PEN; with no parameter
        // row the flag is zero and the mapped status is kept.
        BigDecimal banderaEstado = obtenerParametro(detail);

		if (banderaEstado.compareTo(BigDecimal.ONE) == 0)
			tlocalcheckaccount.setCestatuscheque("PEN");
        
        // A record without a transit route is mapped but never saved and gets no FALIBERAR field.
        if (tlocalcheckaccount.getPk().getRutatransito() != null) {
            // recuperar zona de la ruta de transito
            Ttrafficroutezone ttrafficroutezone = getTtrafficroute(tlocalcheckaccount);

            // SUBCALCULOCHKS is created on the detail if absent, and a null value becomes an empty
            // string.
            String subCalculoChk=detail.findFieldByNameCreate("SUBCALCULOCHKS").getValue() != null?detail.findFieldByNameCreate("SUBCALCULOCHKS").getStringValue():"";
            
            // recuperar fecha de liberacion
            Date d = getFechaLiberacion(tlocalcheckaccount,ttrafficroutezone,subCalculoChk);
            
            tlocalcheckaccount.setFaliberar(d);
            Field field = new Field("FALIBERAR", d);
            // The computed release date is also added to the incoming record as FALIBERAR.
            pRecord.addField(field);
            tlocalcheckaccount.setNumeromensaje(messageNumber);
            
            // A zone without a retention type aborts the command with DVI208 before anything is
            // saved for this record.
            if (ttrafficroutezone.getCtiporetencion() == null) {
                throw new TorravioException("DVI208", "TIPO DE RETENCION NO DEFINIDA PARA LA ZONA {0} EN TZONASRUTATRANSITO", new Object[] { ttrafficroutezone.getPk().getZonarutatransito() });
            }

            // REM and OPL zones go to the remittance table and every other retention type goes to
            // the local table; each branch checks for duplicates only in its own target table.
            if (ttrafficroutezone.getCtiporetencion().compareTo("REM") == 0 || ttrafficroutezone.getCtiporetencion().compareTo("OPL") == 0) {
                validateUniqueRemitCheck(tlocalcheckaccount);
                saveRemitChecks(tlocalcheckaccount); 
            } else {
                validateUniqueLocalCheck(tlocalcheckaccount);
                Helper.save(tlocalcheckaccount);
            }
        }
    }

    /**
     * Se encarga de validar los cheques locales para evitar registros duplicados
     */
    private String HQL_LOCAL_CHECK = "select count(*) from Tlocalcheckaccount l where l.pk.cuentagirada = :account and l.pk.numerocheque = :check  and l.pk.rutatransito = :route and l.devuelto = '0'";

    /**
     * Counts local checks with the same drawn account, check number and transit route whose
     * devuelto is '0'; any match throws DVI390, so a check marked as returned can be registered
     * again.
     */
    private void validateUniqueLocalCheck(Tlocalcheckaccount tlocalcheckaccount) {
        UtilHB utilHB = new UtilHB(HQL_LOCAL_CHECK);
        utilHB.setString("account", tlocalcheckaccount.getPk().getCuentagirada());
        utilHB.setLong("check", tlocalcheckaccount.getPk().getNumerocheque());
        utilHB.setString("route", tlocalcheckaccount.getPk().getRutatransito());
        Long count = (Long) utilHB.getObject();
        if (count.intValue() > 0) {
            throw new TorravioException("DVI390", "EL CHEQUE {0} DE LA CUENTA {1} YA SE ENCUENTRA REGISTRADO", new Object[] { tlocalcheckaccount.getPk().getNumerocheque(), tlocalcheckaccount.getPk().getCuentagirada() });
        }

    }
    
    private String HQL_REMIT_CHECK = "select count(*) from Tremitcheckaccount r where r.pk.cuentagirada = :account and r.pk.numerocheque = :check  and r.pk.rutatransito = :route and r.devuelto = '0'";

    /**
     * Applies the same duplicate rule as validateUniqueLocalCheck to the remittance table.
     */
    private void validateUniqueRemitCheck(Tlocalcheckaccount tlocalcheckaccount) {
        UtilHB utilHB = new UtilHB(HQL_REMIT_CHECK);
        utilHB.setString("account", tlocalcheckaccount.getPk().getCuentagirada());
        utilHB.setLong("check", tlocalcheckaccount.getPk().getNumerocheque());
        utilHB.setString("route", tlocalcheckaccount.getPk().getRutatransito());
        Long count = (Long) utilHB.getObject();
        if (count.intValue() > 0) {
            throw new TorravioException("DVI390", "EL CHEQUE {0} DE LA CUENTA {1} YA SE ENCUENTRA REGISTRADO", new Object[] { tlocalcheckaccount.getPk().getNumerocheque(), tlocalcheckaccount.getPk().getCuentagirada() });
        }

    }

    /**
     * Reversal deletes by message id alone, so it removes every check that message registered in
     * either table.
     */
    private static final String SQL_LOCAL = "delete from tcuentachequeslocales where numeromensaje = :message";
    private static final String SQL_REMIT = "delete from tcuentachequesremesas where numeromensaje = :message";

    private Date getFechaLiberacion(Tlocalcheckaccount tlocalcheckaccount,Ttrafficroutezone ttrafficroutezone,String subCalculoChk) throws Exception {
        // Hold days are the zone's diasretencion, or 0 when SUBCALCULOCHKS is 05; FinancialHelper
        // derives the date from the branch, the company and the load date.
        Date d = FinancialHelper.getInstance().getHoldCheckDate(tlocalcheckaccount.getCsucursal(), tlocalcheckaccount.getCpersona_compania(), tlocalcheckaccount.getFcarga(),"05".equals(subCalculoChk)?Integer.valueOf(0):ttrafficroutezone.getDiasretencion());
        return d;
    }

    private Ttrafficroutezone getTtrafficroute(Tlocalcheckaccount tlocalcheckaccount) throws Exception {
        // Resolves the route to its zone; a zone without retention days aborts with DVI207, so
        // getFechaLiberacion never receives a null day count.
        Ttrafficroute ttrafficroute = ViewHelper.getInstance().getTtrafficroute(tlocalcheckaccount.getPk().getRutatransito());
        Ttrafficroutezone ttrafficroutezone = ViewHelper.getInstance().getTtrafficroutezone(ttrafficroute.getZonarutatransito());
        if (ttrafficroutezone.getDiasretencion() == null) {
            throw new TorravioException("DVI207", "DIAS DE RETENCION NO DEFINIDOS PARA LA ZONA {0} EN TZONASRUTATRANSITO", new Object[] { ttrafficroutezone.getPk().getZonarutatransito() });
        }
        return ttrafficroutezone;
    }

    /**
     * Copies the key, dates, owner, account, office, branch, amount, release date, message id and
     * check date from the mapped local check into a new remittance row. freal is read again from
     * the database clock, and confirmado and devuelto start at 0.
     */
    private void saveRemitChecks(Tlocalcheckaccount pTlocalcheckaccount) throws Exception {
        TremitcheckaccountKey key = new TremitcheckaccountKey();
        Tremitcheckaccount tremitcheckaccount = new Tremitcheckaccount();
        tremitcheckaccount.setPk(key);

        tremitcheckaccount.getPk().setRutatransito(pTlocalcheckaccount.getPk().getRutatransito());
        tremitcheckaccount.getPk().setCuentagirada(pTlocalcheckaccount.getPk().getCuentagirada());
        tremitcheckaccount.getPk().setParticion(pTlocalcheckaccount.getPk().getParticion());
        tremitcheckaccount.getPk().setNumerocheque(pTlocalcheckaccount.getPk().getNumerocheque());
        tremitcheckaccount.getPk().setFreal(ApplicationDates.getDBTimestamp());
        tremitcheckaccount.setFcarga(pTlocalcheckaccount.getFcarga());
        tremitcheckaccount.setFcontabledeposito(pTlocalcheckaccount.getFcontabledeposito());
        tremitcheckaccount.setCpersona_compania(pTlocalcheckaccount.getCpersona_compania());
        tremitcheckaccount.setCcuenta(pTlocalcheckaccount.getCcuenta());
        tremitcheckaccount.setCoficina(pTlocalcheckaccount.getCoficina());
        tremitcheckaccount.setCsucursal(pTlocalcheckaccount.getCsucursal());

        tremitcheckaccount.setValorcheque(pTlocalcheckaccount.getValorcheque());
        tremitcheckaccount.setFaliberar(pTlocalcheckaccount.getFaliberar());
        tremitcheckaccount.setNumeromensaje(pTlocalcheckaccount.getNumeromensaje());
        tremitcheckaccount.setFcheque(pTlocalcheckaccount.getFcheque());
        tremitcheckaccount.setConfirmado("0");
        tremitcheckaccount.setDevuelto("0");

        Helper.save(tremitcheckaccount);
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Uses the id of the message being reversed, which matches the numeromensaje saved during
        // the normal run.
        deleteChecksByMessage(pDetail.getMessageidreverse());
       return pDetail;

    }

    private void deleteChecksByMessage(String pMessageReverse) throws Exception {
         //eliminar checks locales

        SQLQuery sqllocal = Helper.getSession().createSQLQuery(SQL_LOCAL);
         sqllocal.setString("message", pMessageReverse);
         sqllocal.executeUpdate();

         //eliminar checker remesa

        SQLQuery sqlremit = Helper.getSession().createSQLQuery(SQL_REMIT);
         sqlremit.setString("message", pMessageReverse);
         sqlremit.executeUpdate();
    }

    private BigDecimal obtenerParametro(Detail detail)throws Exception {
        // Looks up ESTADO_CHEQUE for the company, with the default expiry timestamp as part of the
        // key.
        TsystemparametercompanyKey tspck = new TsystemparametercompanyKey(detail.getCompany(), "ESTADO_CHEQUE", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany tspc = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, tspck);
        BigDecimal parametro = BigDecimal.ZERO;
        if (tspc!=null){
        	 parametro=tspc.getValornumerico();
        }
        return parametro;
	}
}
