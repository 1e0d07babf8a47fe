/*
 * Adds the passbook balance of the account in CUENTA as SALDO-LIBRETA. The Tnotebookaccount row is
 * loaded through the session by a primary key built from the account, the default expiry timestamp
 * and the company. Normal and reverse run identical steps, so a change to one must be copied to
 * the other.
 */
package com.torravio.view.query.Servipagos;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.view.Tnotebookaccount;
import com.torravio.hb.persistence.acco.view.TnotebookaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class NotebookQuerySP extends MaintenanceCommand{
    
    public NotebookQuerySP(){
        
    }

    public Detail executeNormal(Detail pDetail) throws Exception {
        Integer cia = pDetail.getCompany();
        String cuenta = (String) pDetail.findFieldByName("CUENTA").getValue();
        TnotebookaccountKey notekey = new TnotebookaccountKey(cuenta, ApplicationDates.getDefaultExpiryTimestamp(), cia);
        // The row must exist, because its balance is read with no null check and an unknown
        // account raises NullPointerException.
        Tnotebookaccount notebook = (Tnotebookaccount) Helper.getSession().get(Tnotebookaccount.class,notekey);
        Field saldolibreta = new Field("SALDO-LIBRETA",notebook.getSaldolibreta());
        pDetail.addField(saldolibreta);
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        Integer cia = pDetail.getCompany();
        String cuenta = (String) pDetail.findFieldByName("CUENTA").getValue();
        TnotebookaccountKey notekey = new TnotebookaccountKey(cuenta, ApplicationDates.getDefaultExpiryTimestamp(), cia);
        Tnotebookaccount notebook = (Tnotebookaccount) Helper.getSession().get(Tnotebookaccount.class,notekey);
        Field saldolibreta = new Field("SALDO-LIBRETA",notebook.getSaldolibreta());
        pDetail.addField(saldolibreta);
        return pDetail;
    }

}
