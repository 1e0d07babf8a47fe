/*
 * Marks the account named in the top-level CCUENTA field as transactional "1" and sets its minimum
 * balance to SALDOMINIMO. It makes the same update as UpdateAccounts, but without the
 * solidary-account checks or the TCUENTASSOLIDARIAS table. executeReverse always throws
 * UnsupportedOperationException.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

/**
 * Marca la cuenta como transaccional y le asigna el saldo mínimo recibido.
 *
 */
public class UpdateAccountsA extends MaintenanceCommand{
   
    
    public Detail executeNormal(Detail pDetail) throws Exception {
        String ccuenta = null;
 
        // The zero default never survives, since SALDOMINIMO is read unconditionally below.
        BigDecimal saldominimo = BigDecimal.ZERO;

        ccuenta = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("CCUENTA").getValue(), String.class);
        saldominimo = (BigDecimal) BeanManager.convertObject(pDetail.findFieldByNameCreate("SALDOMINIMO").getValue(), BigDecimal.class);
      
                // Actualizar la cuenta y asignar el nuevo saldo minimo
                TviewaccountKey tcuentavistak = new TviewaccountKey(ccuenta,
                    ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
                // The view record is keyed by account code, the default expiry timestamp and the
                // request's company; saveOrUpdate then persists the two changed columns.
                Tviewaccount tcuentavista = (Tviewaccount) Helper.getBean(Tviewaccount.class, tcuentavistak);
                tcuentavista.setTransaccional("1");
                tcuentavista.setSaldominimo(saldominimo);
                Helper.saveOrUpdate(tcuentavista);
            
                return pDetail;
        
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
