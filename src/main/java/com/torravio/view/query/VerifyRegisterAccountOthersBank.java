/*
 * Checks that the first record of table TGIROSTRANSFERENCIASAUTORIZADO has a Taccounttransferdraft
 * row for its debit and beneficiary-bank accounts at the default expiry timestamp. It throws
 * DVI131 when the lookup yields null and otherwise returns the Detail unchanged.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Taccounttransferdraft;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;
import java.util.List;

/**
 * Validar si las cuentas de giros por transferencia estan matriculadas
 * 
 */
public class VerifyRegisterAccountOthersBank extends MaintenanceCommand {

    /**
     * Binds three named parameters: the debit account, the beneficiary account and the expiry
     * timestamp compared with the key field fhasta.
     */
    private final static String HQL_CUENTAS = "FROM com.torravio.hb.persistence.acco.view.Taccounttransferdraft o WHERE o.pk.ccuenta_debito= :cuentadebito "
            + "AND o.cuentabancobeneficiario=:cuentabancobeneficiario AND o.pk.fhasta = :v_timestamp  ";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tbldata = pDetail
                .findTableByName("TGIROSTRANSFERENCIASAUTORIZADO");
        // The table must exist and hold at least one record; only its first record is read.
        Iterator iterator = tbldata.getRecords().iterator();

        Record r = null;
        if (iterator.hasNext())
            r = (Record) iterator.next();

        String cuentadebito = (String) r.findFieldByName("CCUENTA_DEBITO")
                .getValue();
        String cuentabeneficiario = (String) r.findFieldByName(
                "CUENTABANCONEBEFICIARIO").getValue();
        // The beneficiary goes first, matching this helper's parameter order. Parameters are bound
        // by name, so their order in the query text does not matter.
        List<Taccounttransferdraft> cuentas = getVerifyRegisterAccounts(
                cuentabeneficiario, cuentadebito);
        // Only null fails; an empty list is accepted.
        if (cuentas == null) {
            throw new TorravioException("DVI131", "CUENTAS NO MATRICULADAS",
                    new Object[] { });
        }
        return pDetail;
    }

    /**
     * There is nothing to undo for a validation, so the Detail is returned unchanged.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Any query exception is dropped and null is returned, which executeNormal reports as DVI131.
     */
    public List<Taccounttransferdraft> getVerifyRegisterAccounts(
            String cuentabeneficiario, String cuentadebito) throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CUENTAS);
        utilHB.setString("cuentabancobeneficiario", cuentabeneficiario);
        utilHB.setString("cuentadebito", cuentadebito);
        utilHB.setTimestamp("v_timestamp",
                ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        List<Taccounttransferdraft> lista = null;
        try {
            lista = utilHB.getList();
        } catch (Exception ex) {
        }
        return lista;
    }
}
