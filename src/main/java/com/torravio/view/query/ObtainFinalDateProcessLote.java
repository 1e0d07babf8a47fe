/*
 * Resolves the batch type stored under company parameter NOMBRELOTEPROTESTO, fetches the latest
 * date of batches of that type with status E, and adds it as text to PARAMETRO17 of
 * TCONSULTAREPORTEPARAMETROS. execute needs getNombreLoteProtesto to run before
 * getFinalDateProcessLote, because the parameter value is the type the query filters on. The
 * parameter row is read through the Hibernate session, and the date through UtilHB.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.Iterator;

@SuppressWarnings("serial")
public class ObtainFinalDateProcessLote extends QueryCommand {

    /**
     * Aggregates max(fechalote) over Tprocesstransactionlote for a batch type and status, which
     * gives one value, or null when no row matches.
     */
    private static final String HQL_FINAL_FECHA = "SELECT max(o.pk.fechalote) "
            + "FROM com.torravio.hb.persistence.lote.Tprocesstransactionlote o "
            + "WHERE o.ctipolote= :ctipolote" + " AND o.estatus= :estatus ";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        Integer ccompania = pDetail.getCompany();
        String nombrelote = getNombreLoteProtesto(ccompania);
        Date fecha = getFinalDateProcessLote(nombrelote);
        Table tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        Iterator<Record> iterator = tbldata.getRecords().iterator();
        Record r = new Record();
        // Fields go onto the table's first record if one exists; an empty table gets them on a
        // newly created Record.
        if (iterator.hasNext()) {
            r = iterator.next();
        }
        // The date is always present, given the fallback below, and becomes a yyyy-mm-dd string.
        Field f1 = new Field("PARAMETRO17", fecha.toString());
        f1.setDatatype(String.class.getName());
        r.addField(f1);
        tbldata.addRecord(r);
        return pDetail;
    }

    /**
     * The caller supplies the batch type; status E is bound here, and the query is read-only.
     */
    public Date getFinalDateProcessLote(String ctipolote) throws Exception {

        UtilHB utilHB = new UtilHB();
        java.sql.Date date = null;
        utilHB.setSentence(HQL_FINAL_FECHA);
        utilHB.setString("ctipolote", ctipolote);
        utilHB.setString("estatus", "E");
        utilHB.setReadonly(true);

        Object datefinal = utilHB.getObject();

        // A null result means no batches with status E exist for the type, so the default expiry
        // date is returned.
        if (datefinal != null)
            date = (java.sql.Date) datefinal;
        else
            date = ApplicationDates.getDefaultExpiryDate();

        return date;
    }

    /**
     * The key is company, the name NOMBRELOTEPROTESTO and the default expiry timestamp; the row's
     * text value names the batch type.
     */
    private String getNombreLoteProtesto(Integer company) throws Exception {

        TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(
                company, "NOMBRELOTEPROTESTO", ApplicationDates.getDefaultExpiryTimestamp());

        Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper.getSession().get(
                Tsystemparametercompany.class, tsystemparametercompanyKey);
        String cuenta = tsystemparametercompany.getValortexto();
        return cuenta.toString();
    }

}
