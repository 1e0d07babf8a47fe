/*
 * Lists the current authorized draft and transfer rows whose ordering person is the CPERSONA of
 * the request, oldest fdesde first. Each row is added to the TGIROSTRANSFERENCIASAUTORIZADO table.
 * execute converts the person id and wraps the work in thread-local setup and cleanup. processSQL
 * binds the query and passes each row to process. process builds one record with a combined
 * English/Spanish description, a formatted start timestamp and a bilingual status label.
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

public class TransfersInProgress extends QueryCommand   {

    /**
     * Two correlated subqueries fetch the transaction description in 'ES' and in 'EN', and each is
     * null when no matching row exists. The main table and both subqueries are filtered by the
     * same expDate. process reads the eleven columns by position, so their order must not change.
     */
    public static final String SQL_TRANS =
    		"select (select t.descripcion\n" +
    		"    from tsubsistematransacciones t\n" +
    		"    where t.cidioma = 'ES' and m.csubsistema = t.csubsistema\n" +
    		"    and m.ctransaccion = t.ctransaccion and m.versiontransaccion = t.versiontransaccion\n" +
    		"    and t.fhasta=:expDate) es,(select t.descripcion\n" +
    		"    from tsubsistematransacciones t\n" +
    		"    where t.cidioma = 'EN' and m.csubsistema = t.csubsistema\n" +
    		"    and m.ctransaccion = t.ctransaccion and m.versiontransaccion = t.versiontransaccion and t.fhasta=:expDate\n" +
    		"    ) en,m.csubsistema,m.ctransaccion,m.sgirotransferenciaautorizado,m.monto,\n" +
    		"    m.fdesde,m.cusuario,m.estatusgirotransferencia,m.nombrebeneficiario,m.ccuenta_debito from tgirostransferenciasautorizado m\n" +
    		"   where m.cpersona_ordenante=:cperson and m.fhasta=:expDate order by m.fdesde";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        // CPERSONA is converted to Integer before the query runs. The thread-local is cleared in
        // finally even if the query throws.
        new ThreadLocalManager();
        try{
          ThreadLocalManager.fillThreadLocal();
          processSQL(pDetail, (Integer)BeanManager.convertObject(pDetail.findFieldByName("CPERSONA").getValue(),Integer.class));
        }finally{
          ThreadLocalManager.cleanThreadLocal();
        }
        return pDetail;
    }
    private void processSQL(Detail pDetail,Integer cPerson) throws Exception{
        SQLQuery sql=Helper.createSQLQuery(SQL_TRANS);
        // expDate is one parameter, so the main table and both description lookups use the same
        // default expiry timestamp.
        sql.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
        sql.setInteger("cperson", cPerson);
        List<Object[]> list=sql.list();
        for(Object[] objects:list){
            process(pDetail, objects);
        }
    }
    private void process(Detail pDetail,Object[] pObjects) throws Exception{
        // The target table is looked up once per row, by name rather than alias.
        Table table=pDetail.findTableByName("TGIROSTRANSFERENCIASAUTORIZADO");
        Record record=new Record();
        // Values are read by position in the SELECT list: 0 es, 1 en, 2 subsystem, 3 transaction,
        // 4 sequence, 5 amount, 6 fdesde, 7 user, 8 status, 9 beneficiary, 10 debit account.
        String es=(String)BeanManager.convertObject(pObjects[0],String.class);
        String en=(String)BeanManager.convertObject(pObjects[1],String.class);
        // A missing description becomes a single space, so the combined text keeps the "en / es"
        // shape. For example, EN "Transfer" with no ES row gives "Transfer /  ".
        if(es==null)es=" ";
        if(en==null)en=" ";
        Field fdescription=new Field("DESCRIPCION",en+" / "+es);
        record.addField(fdescription);
        Field fsubsystem=new Field("CSUBSISTEMA",(String)BeanManager.convertObject(pObjects[2],String.class));
        record.addField(fsubsystem);
        Field ftransaction=new Field("CTRANSACCION",(String)BeanManager.convertObject(pObjects[3],String.class));
        record.addField(ftransaction);
        // The sequence column is converted to String even though it is a key number.
        Field fsec=new Field("SGIROTRANSFERENCIAAUTORIZADO",(String)BeanManager.convertObject(pObjects[4],String.class));
        record.addField(fsec);
        Field famount=new Field("MONTO",(BigDecimal)BeanManager.convertObject(pObjects[5],BigDecimal.class));
        record.addField(famount);
        Timestamp ts=(Timestamp)BeanManager.convertObject(pObjects[6],Timestamp.class);
        
        // A new formatter is built for every row. It gives a two-digit year and a 24-hour clock.
        SimpleDateFormat sd=new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        Field fdesde=new Field("FDESDE", sd.format(ts));
        record.addField(fdesde);
        Field fuser=new Field("CUSUARIO",(String)BeanManager.convertObject(pObjects[7],String.class));
        record.addField(fuser);
        // Only the codes SOL, AUT and ANU are translated. Any other code passes through unchanged,
        // and a null status becomes an empty string.
        String status=(String)BeanManager.convertObject(pObjects[8],String.class);
        if(status!=null){
        if(status.compareTo("SOL")==0)status="REQUESTED/SOLICITADO";
        if(status.compareTo("AUT")==0)status="AUTHORIZED/AUTORIZADO";
        if(status.compareTo("ANU")==0)status="NULLED/ANULADO";
        }else
            status="";
        Field fest= new Field("ESTATUSGIROTRANSFERENCIA", status);
        record.addField(fest);
        // Beneficiary name and debit account are copied as strings at indexes 9 and 10.
        Field f1=new Field("NOMBREBENEFICIARIO",(String)BeanManager.convertObject(pObjects[9],String.class));
        record.addField(f1);
        Field f2=new Field("CCUENTA_DEBITO",(String)BeanManager.convertObject(pObjects[10],String.class));
        record.addField(f2);
        table.addRecord(record);
    }
}
