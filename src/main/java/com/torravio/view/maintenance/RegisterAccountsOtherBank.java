/*
 * Registers transfer-draft accounts for other-bank beneficiaries from the rows of
 * TCUENTASGIROSTRANSFERENCIAS. With one row, process saves a single draft from it. With several,
 * the first row is saved the same way, and each later row becomes its own draft, keyed by that
 * row's debit account and company. Those later drafts carry the first row's beneficiary, limit,
 * dates, account type and user. Every draft's validity end is the default expiry timestamp, and an
 * empty table writes nothing.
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

public class RegisterAccountsOtherBank extends MaintenanceCommand {

    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tbldata = pDetail.findTableByName("TCUENTASGIROSTRANSFERENCIAS");
        // Zero rows match neither branch, so the detail is returned unchanged.
        final int numrecords = tbldata.getRecordCount();
        Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
        if (numrecords == 1) {
            process(pDetail, fhasta);
        }
        if (numrecords > 1) {
            // Records are numbered from 0, so this gives every row after the first an empty string
            // SCUENTAGIROTRANSFERENCIA field before the sequence step runs.
            for (int i = 1; i < numrecords; i++) {
                final Record rec = tbldata.findRecordByNumber(i);
                final Field f1= new Field("SCUENTAGIROTRANSFERENCIA","");
                f1.setDatatype("java.lang.String");
                rec.addField(f1);
                tbldata.addRecord(rec);
            }
            // The first row from the table's iterator supplies the beneficiary data shared by all
            // later drafts.
            Iterator<Record> iterator = tbldata.getRecords().iterator();
            Record rec=null;
            if (iterator.hasNext()) {
                rec = iterator.next();
            }
            // Los datos del beneficiario se toman del primer registro
            final String cbancobeneficiario = (String) rec.findFieldByName("CUENTABANCOBENEFICIARIO").getValue();
            // The value is concatenated to text before parsing, so a null MONTOMAXIMO becomes the
            // text "null" and the constructor throws NumberFormatException.
            final BigDecimal montomaximo =  new BigDecimal(""+rec.findFieldByName("MONTOMAXIMO").getValue());
            final Integer cpersonabancobenef = (Integer) BeanManager.convertObject(rec.findFieldByName("CPERSONA_BANCOBENEFICIARIO").getValue(), Integer.class);
            final String identbeneficiario = (String) rec.findFieldByName("IDENTIFICACIONBENEFICIARIO").getValue();
            final String nombrebeneficiario = (String) rec.findFieldByName("NOMBREBENEFICIARIO").getValue();
            final Date fingreso = (Date) BeanManager.convertObject(rec.findFieldByName("FINGRESO").getValue(), Date.class);
            final Timestamp fdesde = (Timestamp) BeanManager.convertObject(rec.findFieldByName("FDESDE").getValue(), Timestamp.class);
            final String ctipocuenta = (String) rec.findFieldByName("CTIPOCUENTAORDENPAGO").getValue();
            final String cusuario = (String) rec.findFieldByName("CUSUARIO").getValue();
            // The first row is stored by process before any later row.
            process(pDetail, fhasta);
            // With three rows, process stores row 0 and this loop stores rows 1 and 2, each under
            // its own debit account and company but with row 0's beneficiary and limit.
            for (int i = 1; i < numrecords; i++) {
                Record r = tbldata.findRecordByNumber(i);
                final String cuentadebito = (String) r.findFieldByName("CCUENTA_DEBITO").getValue();
                final Integer cpersona_compania = (Integer) BeanManager.convertObject(r.findFieldByName("CPERSONA_COMPANIA").getValue(), Integer.class);
                DraftTransferSequence secuencia = new DraftTransferSequence();
                // DraftTransferSequence runs before the sequence is read, so each key uses the
                // SCUENTAGIROTRANSFERENCIA value the record holds after that call.
                pDetail=secuencia.executeNormal(pDetail);
                final Integer numsec = (Integer) BeanManager.convertObject(r.findFieldByName("SCUENTAGIROTRANSFERENCIA").getValue(), Integer.class);
                final TaccounttransferdraftKey tcuentasmatkey = new TaccounttransferdraftKey(cuentadebito, fhasta, cpersona_compania, numsec);
                final Taccounttransferdraft tcuentamat = new Taccounttransferdraft(tcuentasmatkey, fdesde, fingreso,montomaximo);
                tcuentamat.setCuentabancobeneficiario(cbancobeneficiario);
                tcuentamat.setCpersona_bancobeneficiario(cpersonabancobenef);
                tcuentamat.setIdentificacionbeneficiario(identbeneficiario);
                tcuentamat.setNombrebeneficiario(nombrebeneficiario);
                tcuentamat.setCtipocuentaordenpago(ctipocuenta);
                tcuentamat.setCusuario(cusuario);
                Helper.saveOrUpdate(tcuentamat);

            }

        }
        return pDetail;
    }

    /**
     * Saves one draft account from the table's first row, using the validity end passed in. It
     * needs at least one row, which both call sites ensure.
     */
    private void process(Detail pDetail, Timestamp fhasta) throws Exception {
        Table tbldata = pDetail.findTableByName("TCUENTASGIROSTRANSFERENCIAS");
        Iterator<Record> iterator = tbldata.getRecords().iterator();
        Record r=null;
        if (iterator.hasNext()) {
            r = iterator.next();
        }
        final String cuentadebito = (String) r.findFieldByName("CCUENTA_DEBITO").getValue();
        final Integer cpersona_compania = (Integer) BeanManager.convertObject(r.findFieldByName("CPERSONA_COMPANIA").getValue(), Integer.class);
        final String cbancobeneficiario = (String) r.findFieldByName("CUENTABANCOBENEFICIARIO").getValue();
        final BigDecimal montomaximo =  new BigDecimal(""+r.findFieldByName("MONTOMAXIMO").getValue());
        final Integer cpersonabancobenef = (Integer) BeanManager.convertObject(r.findFieldByName("CPERSONA_BANCOBENEFICIARIO").getValue(), Integer.class);
        final String identbeneficiario = (String) r.findFieldByName("IDENTIFICACIONBENEFICIARIO").getValue();
        final String nombrebeneficiario = (String) r.findFieldByName("NOMBREBENEFICIARIO").getValue();
        final Date fingreso = (Date) BeanManager.convertObject(r.findFieldByName("FINGRESO").getValue(), Date.class);
        final Timestamp fdesde = (Timestamp) BeanManager.convertObject(r.findFieldByName("FDESDE").getValue(), Timestamp.class);
        final String ctipocuenta = (String) r.findFieldByName("CTIPOCUENTAORDENPAGO").getValue();
        final String cusuario = (String) r.findFieldByName("CUSUARIO").getValue();
        DraftTransferSequence secuencia = new DraftTransferSequence();
        // The detail returned by the sequence step replaces the local reference, but values are
        // still read from row r, taken before the call.
        pDetail=secuencia.executeNormal(pDetail);
        final Integer numsec = (Integer) BeanManager.convertObject(r.findFieldByName("SCUENTAGIROTRANSFERENCIA").getValue(), Integer.class);
        final TaccounttransferdraftKey tcuentasmatkey = new TaccounttransferdraftKey(cuentadebito, fhasta, cpersona_compania, numsec);
        final Taccounttransferdraft tcuentamat = new Taccounttransferdraft(tcuentasmatkey, fdesde, fingreso,montomaximo);
        tcuentamat.setCuentabancobeneficiario(cbancobeneficiario);
        tcuentamat.setCpersona_bancobeneficiario(cpersonabancobenef);
        tcuentamat.setIdentificacionbeneficiario(identbeneficiario);
        tcuentamat.setNombrebeneficiario(nombrebeneficiario);
        tcuentamat.setCtipocuentaordenpago(ctipocuenta);
        tcuentamat.setCusuario(cusuario);
        Helper.saveOrUpdate(tcuentamat);

    }

    /**
     * Reversal returns the detail without touching stored drafts.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
