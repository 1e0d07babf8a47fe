/*
 * Sets a reason code on check rows matched by check number, account and the default expiry date.
 * executeNormal reads CODMOTIVO, NUMCHEQUE and CCUENTA from the detail and runs the query through
 * UtilHB. It then writes the code into each returned Tcheck and saves it, returning the detail
 * unchanged.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Tcheck;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 * Recibir numero de cheque y colocar en status el motivo enviado en el campo CODMOTIVO
 */
public class ChangeCheckReason extends MaintenanceCommand
{
    /**
     * fhasta is bound to ApplicationDates.getDefaultExpiryDate(), so only rows whose fhasta equals
     * that date can match.
     */
    private static final String QRYMODIFICARESTATUS = "from com.torravio.hb.persistence.acco.view.Tcheck tcheck where tcheck.pk.numerocheque=:numchequeinicial and tcheck.pk.ccuenta=:ccuenta and tcheck.pk.fhasta= :fhasta ";

    public Detail executeNormal(Detail pDetail) throws Exception
    {
        Integer cmotivostatuscheque= pDetail.findFieldByName("CODMOTIVO").getIntegerValue();
        Integer numchequeinicial = pDetail.findFieldByName("NUMCHEQUE").getIntegerValue();
        String ccuenta = pDetail.findFieldByName("CCUENTA").getStringValue();

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(QRYMODIFICARESTATUS);
        utilHB.setInteger("numchequeinicial", numchequeinicial);
    	utilHB.setString("ccuenta", ccuenta);
        utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        utilHB.setReadonly(true);

        // Every match is updated; an empty result changes nothing and raises no error.
        List<Tcheck> listacuentas = utilHB.getList(false);
        for (Tcheck Tc : listacuentas)
        {
        	Tc.setCmotivoestatuscheque(cmotivostatuscheque);
            Helper.saveOrUpdate(Tc);
        }

        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception
    {
        // Reversal throws UnsupportedOperationException, so this command cannot be undone through
        // the reverse path.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
