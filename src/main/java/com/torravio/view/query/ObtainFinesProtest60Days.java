/*
 * Sums the original and pending amounts of Treceiveaccount rows for one account, taken from
 * criterion CCUENTA, and the request's company. Rows must have been created at least 60 days
 * before the accounting date, be due on or after it and still have a pending amount. The two sums
 * are written into fields MULTASORIGINAL and MULTASPENDIENTE of the first
 * TCONSULTAREPORTEPARAMETROS record.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.List;

/**
 * Obtiene los montos original y pendiente de las multas por protesto de cheques
 * creadas hace 60 dias o mas y aun no vencidas
 */

public class ObtainFinesProtest60Days extends QueryCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Because of coalesce, each sum is 0 when nothing matches, so the query returns one row every
     * time. The expression :fcontable-60 leaves the 60-day subtraction to the database on the
     * bound date.
     */
    private static final String HQL_FINES_PROTEST = "select " +
                                                        "coalesce(sum(a.montooriginal),0), " +
                                                        "coalesce(sum(a.montopendiente),0)  " +
                                                    "from com.torravio.hb.persistence.acco.receive.Treceiveaccount a " +
                                                    "where a.pk.ccuenta=:ccuenta and " +
                                                    "a.pk.cpersona_compania=:cpersona_compania and " +
                                                    "a.pk.fhasta=:fhasta and " +
                                                    "a.pk.fcreacion <= :fcontable-60 and " +
                                                    "a.fvencimiento >= :fcontable and " +
                                                    "a.montopendiente > 0 ";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        // The account number is read from the CCUENTA criterion and cast to String; a non-String
        // value fails here with a ClassCastException.
        String numCuenta = (String) pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS").findCriterionByName("CCUENTA").getValue();
        Integer cia = pDetail.getCompany();
        Date accountingDate = pDetail.getAccountingDate();
        
        UtilHB utilHB = new UtilHB(); 
        utilHB.setSentence(HQL_FINES_PROTEST);
        utilHB.setString("ccuenta", numCuenta);
        utilHB.setInteger("cpersona_compania", cia);
        // fhasta is bound as the default expiry date, and fcontable as the request's accounting
        // date.
        utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        utilHB.setDate("fcontable", accountingDate);
        utilHB.setReadonly(true);
        @SuppressWarnings("unchecked")
        List<Object> lista = (List<Object>) utilHB.getList(false);
        // The aggregate-only select yields a single row of two values; reg[0] holds the original
        // sum and reg[1] the pending sum.
        Object reg[] = (Object[]) lista.listIterator().next();
        
        // The first record must already carry MULTASORIGINAL and MULTASPENDIENTE fields; their
        // values are overwritten, and no fields are added.
        Record rec1 = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS").getRecords().iterator().next();
        rec1.findFieldByName("MULTASORIGINAL").setValue(reg[0]);
        rec1.findFieldByName("MULTASPENDIENTE").setValue(reg[1]);
        
        return pDetail;
    }

}
