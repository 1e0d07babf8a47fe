/*
 * Validates a mother/child pairing of solidary accounts and then updates the account's view
 * record. executeNormal takes CCUENTA and CCUENTA_SOLIDARIA from the first TCUENTASSOLIDARIAS
 * record and SALDOMINIMO from the top-level fields. It then runs two read-only queries over
 * solidary relations whose fhasta is the default expiry date. Only when both checks pass is the
 * view account for CCUENTA marked transactional "1" with the new minimum balance and saved;
 * otherwise PER0099 is thrown. executeReverse is not supported.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Tsolidaryaccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class UpdateAccounts extends MaintenanceCommand {
    public Detail executeNormal(Detail pDetail) throws Exception {
        String ccuenta = null;
        String ccuenta_solidaria = null;
        Boolean solidaria = false;
        Boolean madre = false;
        // Stays zero only when the table is missing or empty; otherwise it takes the top-level
        // SALDOMINIMO, not a value from the record.
        BigDecimal saldominimo = BigDecimal.ZERO;

        Table tbl = pDetail.findTableByName("TCUENTASSOLIDARIAS");
        // Obtener valores
        if (tbl != null) {
            Iterator iterator = tbl.getRecords().iterator();
            if (iterator.hasNext()) {
                Record rec = (Record) iterator.next();
                ccuenta = (String) BeanManager.convertObject(rec.findFieldByNameCreate("CCUENTA").getValue(),
                        String.class);
                ccuenta_solidaria = (String) BeanManager.convertObject(rec.findFieldByNameCreate("CCUENTA_SOLIDARIA")
                        .getValue(), String.class);
                saldominimo = (BigDecimal) BeanManager.convertObject(pDetail.findFieldByNameCreate("SALDOMINIMO")
                        .getValue(), BigDecimal.class);
            }
        }
        // Both checks run even when the table was absent, in which case the queries are bound with
        // null account codes.
        solidaria = verificarhija(ccuenta);
        madre = verificarmadre(ccuenta_solidaria);
        // If verificarhija is false, the "HIJA NO PUEDE SER CUENTA MADRE" error is thrown. If
        // verificarhija is true but verificarmadre is false, the "MADRE NO PUEDE SER CUENTA HIJA"
        // error is thrown. Only when both are true is the account updated. Both errors share code
        // PER0099.
        if (solidaria) {
            // cuenta madre no puede ser hija
            if (madre) {
                // Actualizar cuenta madre y asignar el nuevo saldo minimo
                TviewaccountKey tcuentavistak = new TviewaccountKey(ccuenta,
                        ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
                // The record updated is the one for CCUENTA, keyed with the default expiry
                // timestamp and the request's company.
                Tviewaccount tcuentavista = (Tviewaccount) Helper.getBean(Tviewaccount.class, tcuentavistak);
                tcuentavista.setTransaccional("1");
                tcuentavista.setSaldominimo(saldominimo);
                Helper.saveOrUpdate(tcuentavista);

                return pDetail;
            }
            throw new TorravioException("PER0099", "UNA CUENTA MADRE NO PUEDE SER CUENTA HIJA", new Object[0]);
        }
        throw new TorravioException("PER0099", "UNA CUENTA HIJA NO PUEDE SER CUENTA MADRE", new Object[0]);
    }

    /**
     * Returns true when no current solidary relation lists the given code as its
     * ccuenta_solidaria, and false when at least one does.
     */
    public Boolean verificarhija(String ccuenta) throws Exception {
        String hqlvalor = "SELECT e FROM com.torravio.hb.persistence.acco.view.Tsolidaryaccount e "
                + "WHERE e.pk.ccuenta_solidaria =:ccuenta and e.pk.fhasta =:fhasta";
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlvalor);
        utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setReadonly(true);
        List<Tsolidaryaccount> listReceived = utilHB.getResults();
        if(listReceived.isEmpty()){
            return true;
        }
            return false;
    }

    /**
     * Returns true when no current solidary relation lists the given code as its ccuenta, and
     * false when at least one does.
     */
    public Boolean verificarmadre(String ccuenta) throws Exception {
        String hqlvalormadre = "SELECT e FROM com.torravio.hb.persistence.acco.view.Tsolidaryaccount e "
                + "WHERE e.pk.ccuenta =:ccuenta and e.pk.fhasta =:fhasta";
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlvalormadre);
        utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setReadonly(true);
        List<Tsolidaryaccount> listReceivedM = utilHB.getResults();
        if(listReceivedM.isEmpty()){
            return true;
        }
        return false; 
    }

    /**
     * Always throws, so this maintenance has no reversal.
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
       
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
