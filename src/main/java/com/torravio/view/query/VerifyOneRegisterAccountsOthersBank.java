/*
 * Validates the debit and beneficiary-bank account pairs in table TCUENTASGIROSTRANSFERENCIAS.
 * executeNormal passes the first record to process. For tables with more records it walks the rest
 * with the same iterator, so each record after the first gets the same checks. Each check uses
 * getVerifyOneRegisterAccount to look up Taccounttransferdraft rows by beneficiary account, debit
 * account and the default expiry timestamp. It throws DVI135 for more than one match and DVI172
 * when the beneficiary account equals the debit account. When every check passes, the Detail is
 * returned unchanged.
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

public class VerifyOneRegisterAccountsOthersBank extends MaintenanceCommand {
    /**
     * Filters on the beneficiary field, the key field ccuenta_debito and the key field fhasta. All
     * three are named parameters bound in getVerifyOneRegisterAccount.
     */
    private final static String HQL_CUENTAS_MATRICULADAS = "FROM com.torravio.hb.persistence.acco.view.Taccounttransferdraft o "
            + "WHERE o.cuentabancobeneficiario=:cuentabancobeneficiario AND o.pk.ccuenta_debito= :cuentadebito "
            + "AND o.pk.fhasta = :v_timestamp ";

    /**
     * Returns the Detail it received; a failed check surfaces only as a TorravioException.
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // The table must be present, because it is used without a null check.
        Table tbldata = pDetail
                .findTableByName("TCUENTASGIROSTRANSFERENCIAS");
        // The count is the table's record count. With 1 record only that record is checked. With
        // several records every record is checked. With 0 records nothing is checked.
        int numrecords = tbldata.getRecordCount();
        if (numrecords == 1) {
            process(pDetail);
        }
        if (numrecords > 1) {

            // The loop below reuses this iterator. Since the first record was already taken from
            // it, the loop starts at the second record.
            Iterator iterator = tbldata.getRecords().iterator();
            Record rec = null;
            if (iterator.hasNext())
                rec = (Record) iterator.next();
            // The first record is checked by process; each following record's beneficiary account
            // is paired with that same record's debit account.
            String cuentabeneficiario = (String) rec
                    .findFieldByName("CUENTABANCOBENEFICIARIO").getValue();
            // process reads the first record again from the table and checks it before any later
            // record.
            process(pDetail);
            // With 3 records, process checks record 1 and this loop checks records 2 and 3, in
            // order.
            while (iterator.hasNext()) {
                Record r = (Record) iterator.next();
                cuentabeneficiario = (String) r
                        .findFieldByName("CUENTABANCOBENEFICIARIO").getValue();
                String cuentadebito = (String) r.findFieldByName(
                        "CCUENTA_DEBITO").getValue();
                // Arguments go debit first, then beneficiary, matching the helper's parameter
                // order.
                List<Taccounttransferdraft> cuentadeb = getVerifyOneRegisterAccount(
                        cuentadebito, cuentabeneficiario);

                // One matching row passes; two or more raise DVI135, and a null list skips the
                // check.
                if (cuentadeb != null && cuentadeb.size() > 1) {
                    throw new TorravioException(
                            "DVI135",
                            "CUENTAS YA MATRICULADAS,FAVOR ELIMINE MATRICULACION E INGRESE UNA NUEVA.",
                            new Object[] { });
                }
                // Equal strings, as reported by compareTo returning 0, mean the beneficiary
                // account is the debit account itself.
                if (cuentabeneficiario.compareTo(cuentadebito) == 0) {
                    throw new TorravioException("DVI172",
                            "NUMERO CUENTA BANCO BENEFICIARIO DEBE SER DIFERENTE A LA DE DEBITO.",
                            new Object[] { });
                }
            }
        }
        return pDetail;
    }

    /**
     * Checks the first record only. It is called only when the table has at least one record, so r
     * is not null here.
     */
    private void process(Detail pDetail) throws Exception {
        Table tbldata = pDetail
                .findTableByName("TCUENTASGIROSTRANSFERENCIAS");

        Iterator iterator = tbldata.getRecords().iterator();

        Record r = null;
        if (iterator.hasNext())
            r = (Record) iterator.next();

        String cuentadebito = (String) r.findFieldByName("CCUENTA_DEBITO")
                .getValue();
        String cuentabeneficiario = (String) r.findFieldByName(
                "CUENTABANCOBENEFICIARIO").getValue();
        List<Taccounttransferdraft> cuentadeb = getVerifyOneRegisterAccount(
                cuentadebito, cuentabeneficiario);

        // The duplicate check runs first, so a record failing both checks reports DVI135 rather
        // than DVI172.
        if (cuentadeb != null && cuentadeb.size() > 1) {
            throw new TorravioException(
                    "DVI135",
                    "CUENTAS YA MATRICULADAS,FAVOR ELIMINE MATRICULACION E INGRESE UNA NUEVA.",
                    new Object[] { });
        }
        if (cuentabeneficiario.compareTo(cuentadebito) == 0) {
            throw new TorravioException("DVI172",
                    "NUMERO CUENTA BANCO BENEFICIARIO DEBE SER DIFERENTE A LA DE DEBITO.",
                    new Object[] { });
        }
    }

    /**
     * Validation has no effect to reverse, so the Detail passes through.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * A failed query passes its exception on to the caller; no rows give an empty list.
     */
    public List<Taccounttransferdraft> getVerifyOneRegisterAccount(
            String cuentadebito, String cuentabeneficiario) throws Exception {

        // Each call gets its own UtilHB holding this query's sentence and parameters, set to
        // read-only.
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CUENTAS_MATRICULADAS);
        utilHB.setString("cuentadebito", cuentadebito);
        utilHB.setString("cuentabancobeneficiario", cuentabeneficiario);
        utilHB.setTimestamp("v_timestamp",
                ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        List<Taccounttransferdraft> lista = null;
        try {
            lista = utilHB.getList(false);
        } catch (Exception ex) {
            // The exception is rethrown as is, so query failures reach executeNormal and its
            // caller.
            throw ex;
        }
        return lista;
    }

}
