/*
 * Checks the first record of table TGIROSTRANSFERENCIASAUTORIZADO. Its credit account must be
 * found in Tviewaccountid, and a Taccounttransferdraft row must link its debit and credit accounts
 * at the default expiry timestamp. Both lookups run before either result is examined. A null
 * credit-account list raises DIV132 with the account as the message argument; after that, a null
 * pair list raises DVI131. Both query helpers discard exceptions and return null, so a failed
 * query leads to one of these errors.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Taccounttransferdraft;
import com.torravio.hb.persistence.acco.view.Tviewaccountid;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;
import java.util.List;

/**
 * Validar si las cuentas de giros por transferencia estan matriculadas
 * 
 */
public class VerifyRegisterAccount extends MaintenanceCommand {

    private final static String HQL_CUENTA_CREDITO_DEBITO = "FROM com.torravio.hb.persistence.acco.view.Taccounttransferdraft o "
            + "WHERE o.pk.ccuenta_debito= :cuentadebito AND o.ccuenta_credito= :cuentacredito AND o.pk.fhasta = :v_timestamp ";

    /**
     * Looks up the account by the key field ccuenta alone, with no timestamp filter.
     */
    private final static String HQL_CUENTA_CREDITO = "FROM com.torravio.hb.persistence.acco.view.Tviewaccountid o "
            + "WHERE o.pk.ccuenta= :cuentacredito ";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tbldata = pDetail
                .findTableByName("TGIROSTRANSFERENCIASAUTORIZADO");

        // When the Detail has no such table, nothing is validated and the Detail is returned as
        // is.
        if (tbldata == null) {
            return pDetail;
        }

        Iterator iterator = tbldata.getRecords().iterator();

        Record r = null;
        // Only the first record is read, so the table needs at least one record.
        if (iterator.hasNext())
            r = (Record) iterator.next();

        String cuentacredito = (String) r.findFieldByName("CCUENTA_CREDITO")
                .getValue();
        String cuentadebito = (String) r.findFieldByName("CCUENTA_DEBITO")
                .getValue();
        List<Taccounttransferdraft> cuentadeb = getVerifyRegisterDebitCreditAccount(
                cuentadebito, cuentacredito);
        List<Tviewaccountid> cuentacred1 = getVerifyRegisterCreditAccount(cuentacredito);
        // Only null raises here; an empty list passes this check.
        if (cuentacred1 == null) {
            throw new TorravioException(
                    "DIV132", "CUENTA {0} NO PERTENECE AL BANCO ",
                    new Object[] { cuentacredito });
        }

        // Checked after the credit account, so when both lookups yield null the caller sees
        // DIV132.
        if (cuentadeb == null) {
            throw new TorravioException("DVI131", "CUENTAS NO MATRICULADAS",
                    new Object[] { });
        }
        return pDetail;

    }

    /**
     * Validation leaves nothing to reverse, so the Detail passes through.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Returns null when getList throws, because the empty catch drops the exception and lista
     * keeps its initial value.
     */
    public List<Taccounttransferdraft> getVerifyRegisterDebitCreditAccount(
            String cuentadebito, String cuentacredito) throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CUENTA_CREDITO_DEBITO);
        utilHB.setString("cuentadebito", cuentadebito);
        utilHB.setString("cuentacredito", cuentacredito);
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

    /**
     * A failed query yields null here too, which executeNormal reports as DIV132.
     */
    public List<Tviewaccountid> getVerifyRegisterCreditAccount(
            String cuentacredito) throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CUENTA_CREDITO);
        utilHB.setString("cuentacredito", cuentacredito);
        utilHB.setReadonly(true);
        List<Tviewaccountid> lista = null;
        try {
            lista = utilHB.getList();
        } catch (Exception ex) {
        }
        return lista;
    }
}
