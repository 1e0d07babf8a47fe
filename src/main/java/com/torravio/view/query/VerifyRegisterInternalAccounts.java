/*
 * Validates two accounts from table FINANCIERO: the first record's CUENTA field is taken as the
 * debit account and the second record's as the credit account. The credit account is looked up in
 * Tviewaccountid, and the pair is looked up in Taccounttransferdraft at the default expiry
 * timestamp. A null credit result raises DVI132; after that, a null pair result raises DVI131.
 * Both helpers discard query exceptions and return null.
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
 * Validar si las cuentas de debito y credito del financiero estan matriculadas
 * 
 */
public class VerifyRegisterInternalAccounts extends MaintenanceCommand {

    private final static String HQL_CUENTA_DEBITO = "FROM com.torravio.hb.persistence.acco.view.Taccounttransferdraft o WHERE o.pk.ccuenta_debito= :cuentadebito "
            + "AND o.ccuenta_credito= :cuentacredito AND o.pk.fhasta = :v_timestamp  ";

    private final static String HQL_CUENTA_CREDITO = "FROM com.torravio.hb.persistence.acco.view.Tviewaccountid o "
            + "WHERE o.pk.ccuenta= :cuentacredito ";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // The table must exist and hold at least one record, because r is used without a null
        // check.
        Table tbldata = pDetail.findTableByName("FINANCIERO");

        Iterator iterator = tbldata.getRecords().iterator();

        Record r = null;
        if (iterator.hasNext()) {
            r = (Record) iterator.next();
        }

        String cuentadebito = (String) r.findFieldByName("CUENTA").getValue();

        // With a single record r is not advanced, so the credit account equals the debit account.
        // For example, records [A] give debit A and credit A, while [A, B] give debit A and credit
        // B. Records after the second are ignored.
        if (iterator.hasNext()) {
            r = (Record) iterator.next();
        }

        String cuentacredito = (String) r.findFieldByName("CUENTA").getValue();
        List<Taccounttransferdraft> cuentadeb = getVerifyRegisterDebitAccount(
                cuentadebito, cuentacredito);
        // Both queries run before either result is checked, so a DVI132 error still costs the pair
        // lookup.
        List<Tviewaccountid> cuentacred1 = getVerifyRegisterCreditAccount(cuentacredito);
        if (cuentacred1 == null) {
            throw new TorravioException("DVI132", "CUENTA {0} NO PERTENECE AL BANCO ", new Object[] { cuentacredito });
        }

        if (cuentadeb == null) {
            throw new TorravioException("DVI131", "CUENTAS NO MATRICULADAS", new Object[] { });
        }
        return pDetail;

    }

    /**
     * Pure validation leaves nothing to reverse, so the Detail passes through.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Matches on debit account, credit account and the default expiry timestamp. A thrown query
     * exception is dropped and null is returned.
     */
    public List<Taccounttransferdraft> getVerifyRegisterDebitAccount(String cuentadebito, String cuentacredito) throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CUENTA_DEBITO);
        utilHB.setString("cuentadebito", cuentadebito);
        utilHB.setString("cuentacredito", cuentacredito);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        List<Taccounttransferdraft> lista = null;
        try {
            lista = utilHB.getList();
        } catch (Exception ex) {
        }
        return lista;
    }

    /**
     * Looks up the account by the key field ccuenta only. A failed query returns null, which
     * executeNormal turns into DVI132.
     */
    public List<Tviewaccountid> getVerifyRegisterCreditAccount(String cuentacredito) throws Exception {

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
