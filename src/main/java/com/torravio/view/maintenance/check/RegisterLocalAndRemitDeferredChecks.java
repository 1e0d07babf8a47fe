/*
 * Registers each CHEQUES record of the detail as a deferred held check. It saves the check to the
 * remittance table when its transit-route zone has retention type REM and to the local-checks
 * table otherwise. executeNormal stores the accounting date and message id, then saveHoldCheqs
 * passes every record to saveLocalChecks. saveLocalChecks maps the record, computes a release date
 * one day later than the zone's retention days allow and saves the row. executeReverse deletes the
 * rows in both tables that are tagged with the reversed message id.
 */
package com.torravio.view.maintenance.check;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.hb.persistence.acco.view.Tremitcheckaccount;
import com.torravio.hb.persistence.acco.view.TremitcheckaccountKey;
import com.torravio.hb.persistence.gene.Ttrafficroute;
import com.torravio.hb.persistence.gene.Ttrafficroutezone;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ViewHelper;

import java.sql.Date;
import java.util.Iterator;

import org.hibernate.SQLQuery;

/**
 * Registro de los cheques locales y de remesa diferidos de la tabla CHEQUES
 */
public class RegisterLocalAndRemitDeferredChecks extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Set by executeNormal before any record is processed, so all checks in one request share
     * these values.
     */
    private Date accountingDate;
    private String messageNumber;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Taccountingdatebranch tfechaContable = FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(), 0);
        accountingDate = tfechaContable.getFcontable();
        messageNumber = pDetail.getMessageid();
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
     * Registra el cheque como local o como remesa segun el tipo de retencion de la zona de su ruta de transito,
     * con un dia de retencion adicional
     * 
     * @param pRecord
     * @throws Exception
     */
    private void saveLocalChecks(Record pRecord) throws Exception {
        RecordUtil recordUtil = new RecordUtil(pRecord, "TCUENTACHEQUESLOCALES");
        Tlocalcheckaccount tlocalcheckaccount = (Tlocalcheckaccount) recordUtil.getBean();
        // Partition 1 and the database timestamp complete the key mapped from the record;
        // confirmado and devuelto start at 0.
        tlocalcheckaccount.getPk().setParticion("1");
        tlocalcheckaccount.getPk().setFreal(ApplicationDates.getInstance().getDataBaseTimestamp());
        tlocalcheckaccount.setFcarga(accountingDate);
        tlocalcheckaccount.setFcontabledeposito(accountingDate);
        tlocalcheckaccount.setConfirmado("0");
        tlocalcheckaccount.setDevuelto("0");

        Detail detail = RequestData.getDetail();
        // para todos los cheques locales como remesas, setear como SUCURSAL y como OFICINA DE ORIGEN
        tlocalcheckaccount.setCsucursal(detail.getOriginbranch());
        tlocalcheckaccount.setCoficina(detail.getOriginoffice());
        tlocalcheckaccount.setCpersona_compania(detail.getCompany());

        // recuperar zona de la ruta de transito
        Ttrafficroute ttrafficroute = ViewHelper.getInstance().getTtrafficroute(tlocalcheckaccount.getPk().getRutatransito());
        // Resolves the route to its zone; a zone without retention days aborts the command with
        // DVI207.
        Ttrafficroutezone ttrafficroutezone = ViewHelper.getInstance().getTtrafficroutezone(ttrafficroute.getZonarutatransito());
        if (ttrafficroutezone.getDiasretencion() == null) {
            throw new TorravioException("DVI207", "DIAS DE RETENCION NO DEFINIDOS PARA LA ZONA {0} EN TZONASRUTATRANSITO", new Object[] { ttrafficroutezone.getPk().getZonarutatransito() });
        }

        // recuperar fecha de liberacion
        Integer daysdeferred = ttrafficroutezone.getDiasretencion().intValue() + 1;
        Date d = FinancialHelper.getInstance().getHoldCheckDate(tlocalcheckaccount.getCsucursal(), tlocalcheckaccount.getCpersona_compania(), tlocalcheckaccount.getFcarga(), daysdeferred);
        tlocalcheckaccount.setFaliberar(d);
        tlocalcheckaccount.setNumeromensaje(messageNumber);
        // The retention type is checked after the release date is set but before any save, so a
        // missing type aborts with DVI208 and nothing is stored for this record.
        if (ttrafficroutezone.getCtiporetencion() == null) {
            throw new TorravioException("DVI208", "TIPO DE RETENCION NO DEFINIDA PARA LA ZONA {0} EN TZONASRUTATRANSITO", new Object[] { ttrafficroutezone.getPk().getZonarutatransito() });
        }

        // Only REM goes to the remittance table; any other type, including OPL, is stored as a
        // local check.
        if (ttrafficroutezone.getCtiporetencion().compareTo("REM") == 0) {
            saveRemitChecks(tlocalcheckaccount);
        } else {
            Helper.save(tlocalcheckaccount);
        }
    }

    /**
     * Builds a remittance row from the mapped local check, copying its key, dates, owner, account,
     * office, branch, amount, release date and message id, with a fresh database timestamp and
     * confirmado and devuelto set to 0.
     */
    private void saveRemitChecks(Tlocalcheckaccount pTlocalcheckaccount) throws Exception {
        TremitcheckaccountKey key = new TremitcheckaccountKey();
        Tremitcheckaccount tremitcheckaccount = new Tremitcheckaccount();
        tremitcheckaccount.setPk(key);

        tremitcheckaccount.getPk().setRutatransito(pTlocalcheckaccount.getPk().getRutatransito());
        tremitcheckaccount.getPk().setCuentagirada(pTlocalcheckaccount.getPk().getCuentagirada());
        tremitcheckaccount.getPk().setParticion(pTlocalcheckaccount.getPk().getParticion());
        tremitcheckaccount.getPk().setNumerocheque(pTlocalcheckaccount.getPk().getNumerocheque());
        tremitcheckaccount.getPk().setFreal(ApplicationDates.getInstance().getDataBaseTimestamp());
        tremitcheckaccount.setFcarga(pTlocalcheckaccount.getFcarga());
        tremitcheckaccount.setFcontabledeposito(pTlocalcheckaccount.getFcontabledeposito());
        tremitcheckaccount.setCpersona_compania(pTlocalcheckaccount.getCpersona_compania());
        tremitcheckaccount.setCcuenta(pTlocalcheckaccount.getCcuenta());
        tremitcheckaccount.setCoficina(pTlocalcheckaccount.getCoficina());
        tremitcheckaccount.setCsucursal(pTlocalcheckaccount.getCsucursal());

        tremitcheckaccount.setValorcheque(pTlocalcheckaccount.getValorcheque());
        tremitcheckaccount.setFaliberar(pTlocalcheckaccount.getFaliberar());
        tremitcheckaccount.setNumeromensaje(pTlocalcheckaccount.getNumeromensaje());
        tremitcheckaccount.setConfirmado("0");
        tremitcheckaccount.setDevuelto("0");

        Helper.save(tremitcheckaccount);
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Reverses by deleting, from both tables, the rows whose numeromensaje equals the reversed
        // message id.
        deleteChecksByMessage(pDetail.getMessageidreverse());
        return pDetail;

    }

    /**
     * Deletes by message id alone, so every check the reversed message registered in either table
     * is removed.
     */
    private static final String SQL_LOCAL = "delete from tcuentachequeslocales where numeromensaje = :message";
    private static final String SQL_REMIT = "delete from tcuentachequesremesas where numeromensaje = :message";

    private void deleteChecksByMessage(String pMessageReverse) throws Exception {
        // eliminar checks locales

        SQLQuery sqllocal = Helper.getSession().createSQLQuery(SQL_LOCAL);
        sqllocal.setString("message", pMessageReverse);
        sqllocal.executeUpdate();

        // eliminar checker remesa

        SQLQuery sqlremit = Helper.getSession().createSQLQuery(SQL_REMIT);
        sqlremit.setString("message", pMessageReverse);
        sqlremit.executeUpdate();
    }

}
