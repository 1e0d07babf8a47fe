/*
 * Lists the current rows of tgirostransferencias ordered by one person into the
 * TGIROSTRANSFERENCIAS table. execute sets up the thread-local state around the work and reads
 * CPERSONA; processSQL runs the query, and process maps each row to a Record with a combined
 * Spanish/English transaction description, readable status text and a formatted start timestamp.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Lista las transferencias y pagos en progreso ordenados por una persona.
 */

public class PaymentsInProgress extends QueryCommand {
    
    /**
     * Two correlated subqueries fetch the 'ES' and 'EN' descriptions of each row's transaction;
     * each yields null when no current description exists. Rows come back ordered by
     * sgirotransferencia.
     */
    public static final String SQL_TRANS =
        "select (select t.descripcion\n" + "    from tsubsistematransacciones t\n" +
        "     where t.cidioma = 'ES' and m.csubsistema = t.csubsistema\n" +
        "     and m.ctransaccion = t.ctransaccion and m.versiontransaccion = t.versiontransaccion\n" +
        "     and t.fhasta =:expDate) es,(select t.descripcion\n" + "     from tsubsistematransacciones t\n" +
        "     where t.cidioma = 'EN' and m.csubsistema = t.csubsistema\n" +
        "     and m.ctransaccion = t.ctransaccion and m.versiontransaccion = t.versiontransaccion and t.fhasta=:expDate \n" +
        "     ) en,m.csubsistema,m.ctransaccion,m.sgirotransferencia,m.monto,\n" +
        "     m.fdesde,m.nombrebeneficiario,m.estatusgiro,m.ccuenta_debito from tgirostransferencias m\n" +
        "   where m.cpersona_ordenante=:cperson and m.fhasta=:expDate order by m.sgirotransferencia";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        // Creo el ThreadLocal para obtener la sesion
        new ThreadLocalManager();
        try {
            // Must run before any query is built; the finally block clears the thread-local state
            // even when the query or conversion fails.
            ThreadLocalManager.fillThreadLocal();
            // CPERSONA must be present as a field; its value is converted to Integer for the
            // :cperson bind.
            Integer cPerson =
                (Integer) BeanManager.convertObject(pDetail.findFieldByName("CPERSONA").getValue(), Integer.class);
            this.processSQL(pDetail, cPerson);
        } finally {
            //Limpio las variables Locales
            ThreadLocalManager.cleanThreadLocal();
        }
        return pDetail;
    }

    private void processSQL(Detail pDetail, Integer cPerson) throws Exception {
        SQLQuery sql = Helper.createSQLQuery(SQL_TRANS);
        sql.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
        sql.setInteger("cperson", cPerson);
        // The whole result is loaded at once; there is no paging.
        List<Object[]> list = sql.list();
        for (Object[] objects : list) {
            this.process(pDetail, objects);
        }
    }

    private void process(Detail pDetail, Object[] pObjects) throws Exception {
        // The target table is looked up for each row and must exist in the Detail.
        Table table = pDetail.findTableByName("TGIROSTRANSFERENCIAS");
        Record record = new Record();

        String es = (String) BeanManager.convertObject(pObjects[0], String.class);
        String en = (String) BeanManager.convertObject(pObjects[1], String.class);

        // Nulls become a space so the label keeps its shape: es null and en "X" give "  / X".
        if (es == null)
            es = " ";
        if (en == null)
            en = " ";

        Field fdescription = new Field("DESCRIPCION", es + " / " + en);
        record.addField(fdescription);

        Field fsubsystem = new Field("CSUBSISTEMA", (String) BeanManager.convertObject(pObjects[2], String.class));
        record.addField(fsubsystem);

        Field ftransaction =
            new Field("CTRANSACCION", (String) BeanManager.convertObject(pObjects[3], String.class));
        record.addField(ftransaction);

        // The row's sequence number is stored under the SGIROTRANSFERENCIAAUTORIZADO field name.
        Field fsec =
            new Field("SGIROTRANSFERENCIAAUTORIZADO", (Integer) BeanManager.convertObject(pObjects[4], Integer.class));
        record.addField(fsec);

        Field famount = new Field("MONTO", (BigDecimal) BeanManager.convertObject(pObjects[5], BigDecimal.class));
        record.addField(famount);

        Timestamp ts = (Timestamp) BeanManager.convertObject(pObjects[6], Timestamp.class);
        // Two-digit day, month and year followed by 24-hour time; a null timestamp becomes an
        // empty string.
        SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        Field fdesde = null;
        if (ts != null) {
            fdesde = new Field("FDESDE", sd.format(ts));
        } else {
            fdesde = new Field("FDESDE", "");
        }

        Field f1 = new Field("NOMBREBENEFICIARIO", (String) BeanManager.convertObject(pObjects[7], String.class));
        record.addField(f1);
        
        String status=(String) BeanManager.convertObject(pObjects[8], String.class);
        // Known three-letter codes become full words; any other code passes through unchanged. No
        // mapped word equals a later code, so at most one branch applies.
        if (status != null) {
            
            if(status.compareTo("ING")==0){
                status="INGRESADO";
            }
            if(status.compareTo("AUT")==0){
                status="AUTORIZADO";
            }
            if(status.compareTo("ANU")==0){
                status="ANULADO";
            }          
            if(status.compareTo("NEG")==0){
                status="NEGADO";
            }
            if(status.compareTo("PRO")==0){
                status="PROCESADO";
            }
            if(status.compareTo("EMI")==0){
                status="EMITIDO";
            }
        }else {
            status="";
        }
        
        Field fest = new Field("ESTATUSGIROTRANSFERENCIA",status);
        
        
        record.addField(fest);
        Field f2 =
            new Field("CCUENTA_DEBITO", (String) BeanManager.convertObject(pObjects[9], String.class));
        record.addField(f2);
        
        
        
        
        // FDESDE is added last, after CCUENTA_DEBITO, so it ends up as the final field of the
        // record.
        record.addField(fdesde);
        table.addRecord(record);
    }

}
