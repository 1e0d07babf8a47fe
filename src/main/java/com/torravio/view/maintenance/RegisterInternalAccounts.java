/*
 * Registers transfer-draft rows from the TCUENTASGIROSTRANSFERENCIAS table of the request, saving
 * one Taccounttransferdraft per record with the current default expiry timestamp as part of its
 * key. A single record is handled by process alone. With several records, process saves the first
 * record and a loop then saves one draft for each later record. Those later drafts reuse the first
 * record's credit account, amount, dates and user, and take only the debit account and company
 * from their own record. Each draft's sequence number is read from the record's
 * SCUENTAGIROTRANSFERENCIA field after DraftTransferSequence has run on the detail.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Taccounttransferdraft;
import com.torravio.hb.persistence.acco.view.TaccounttransferdraftKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.query.DraftTransferSequence;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Iterator;

public class RegisterInternalAccounts extends MaintenanceCommand {
   
    public Detail executeNormal(Detail pDetail) throws Exception {

        Table tbldata = pDetail.findTableByName("TCUENTASGIROSTRANSFERENCIAS");
        int numrecords = tbldata.getRecordCount();

        // The same expiry timestamp goes to process and into every key built below, so all drafts
        // of one request share it.
        Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();

        // With zero records neither branch runs and the detail is returned unchanged.
        if (numrecords==1){
            process(pDetail,fhasta);
        }

        if (numrecords>1) {

        // The loop starts at record number 1 and never looks up number 0; each record it visits
        // gets an empty String field SCUENTAGIROTRANSFERENCIA and is added to the table again.
        for (int i=1;i<numrecords;i++){        	
            Record rec = tbldata.findRecordByNumber(i);
            Field f1 = new Field("SCUENTAGIROTRANSFERENCIA", "");
            f1.setDatatype("java.lang.String");
            rec.addField(f1); 
            tbldata.addRecord(rec);
        }

        Iterator<Record> iterator = tbldata.getRecords().iterator();
        Record rec=null;
        if (iterator.hasNext()) {
           rec = iterator.next();
        }

        // The credit account, amount and dates of the first record apply to every other record
        String ccuentacredito = (String)rec.findFieldByName("CCUENTA_CREDITO").getValue();
        // The value is turned into text before parsing, so any numeric type is accepted, while a
        // null value becomes "null" and throws NumberFormatException.
        BigDecimal montomaximo = new BigDecimal (""+rec.findFieldByName("MONTOMAXIMO").getValue());
        Date fingreso = (Date)BeanManager.convertObject(rec.findFieldByName("FINGRESO").getValue(), Date.class);
        Timestamp fdesde = (Timestamp)BeanManager.convertObject(rec.findFieldByName("FDESDE").getValue(), Timestamp.class);
        String cusuario = (String)rec.findFieldByName("CUSUARIO").getValue();

        // Example: with three records, process saves one draft for the first record read by the
        // iterator and the loop below saves two more, all three with the first record's credit
        // account and maximum amount.
        process(pDetail,fhasta);

        for (int i=1; i<numrecords;i++){
            Record r =  tbldata.findRecordByNumber(i);
            String cuentadebito = (String)r.findFieldByName("CCUENTA_DEBITO").getValue();
            Integer cpersona_compania = (Integer)BeanManager.convertObject(r.findFieldByName("CPERSONA_COMPANIA").getValue(), Integer.class);

            DraftTransferSequence secuencia = new DraftTransferSequence();
            // The returned detail replaces pDetail, and the sequence is read from record r only
            // after this call.
            pDetail = secuencia.executeNormal(pDetail);
            Integer numsec = (Integer)BeanManager.convertObject(r.findFieldByName("SCUENTAGIROTRANSFERENCIA").getValue(), Integer.class);

            // Two records with the same debit account, company and sequence produce the same key.
            TaccounttransferdraftKey tcuentasmatkey = new TaccounttransferdraftKey(cuentadebito,fhasta,cpersona_compania,numsec);
            Taccounttransferdraft tcuentamat = new Taccounttransferdraft(tcuentasmatkey,fdesde,fingreso,montomaximo);

            tcuentamat.setCcuenta_credito(ccuentacredito);
            tcuentamat.setCusuario(cusuario);
            Helper.saveOrUpdate(tcuentamat);
            }
        }

        return pDetail;
    }

    /**
     * Saves one draft built only from the first record of the table; callers run it only when the
     * table has at least one record, since r stays null otherwise.
     */
    private void process(Detail pDetail, Timestamp fhasta)
     throws Exception{

        Table tbldata = pDetail.findTableByName("TCUENTASGIROSTRANSFERENCIAS");

        Iterator<Record> iterator = tbldata.getRecords().iterator();
        Record r=null;
        if (iterator.hasNext()) {
            r = iterator.next();
        }

        String cuentadebito = (String)r.findFieldByName("CCUENTA_DEBITO").getValue();
        Integer cpersona_compania = (Integer)BeanManager.convertObject(r.findFieldByName("CPERSONA_COMPANIA").getValue(), Integer.class);
        String ccuentacredito = (String)r.findFieldByName("CCUENTA_CREDITO").getValue();
        BigDecimal montomaximo = new BigDecimal (""+r.findFieldByName("MONTOMAXIMO").getValue());
        Date fingreso = (Date)BeanManager.convertObject(r.findFieldByName("FINGRESO").getValue(), Date.class);
        Timestamp fdesde = (Timestamp)BeanManager.convertObject(r.findFieldByName("FDESDE").getValue(), Timestamp.class);
        String cusuario = (String)r.findFieldByName("CUSUARIO").getValue();

        DraftTransferSequence secuencia = new DraftTransferSequence();
        pDetail = secuencia.executeNormal(pDetail);
        Integer numsec = (Integer)BeanManager.convertObject(r.findFieldByName("SCUENTAGIROTRANSFERENCIA").getValue(), Integer.class);

        TaccounttransferdraftKey tcuentasmatkey = new TaccounttransferdraftKey(cuentadebito,fhasta,cpersona_compania,numsec);

        Taccounttransferdraft tcuentamat = new Taccounttransferdraft(tcuentasmatkey,fdesde,fingreso,montomaximo);

        tcuentamat.setCcuenta_credito(ccuentacredito);
        tcuentamat.setCusuario(cusuario);

        Helper.saveOrUpdate(tcuentamat);
    }

    /**
     * Nothing is undone on reverse; the detail comes back unchanged.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
