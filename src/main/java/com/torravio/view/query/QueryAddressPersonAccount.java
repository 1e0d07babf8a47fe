/*
 * Lists the addresses attached to one account into the table aliased E-CUENPERDIRECCION, each with
 * its correspondence type, its address type and their descriptions. execute clears that table and
 * stores the account from the CCUENTA field. process then runs the SQL for that account and hands
 * each row to completeDetail, which appends one record. ccuenta and tabla are instance state set
 * by execute, so process and completeDetail only work after it.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Query designated to bring the address from a specific personal account.
 */

public class QueryAddressPersonAccount extends QueryCommand {

    private static final long serialVersionUID = 1L;
    
    private String ccuenta;
    
    private Table tabla;
    
    /**
     * Only address links and addresses whose fhasta equals the default expiry timestamp are
     * returned; both uses of :fhasta receive the same value.
     */
    private static final String SQL_ADDRESS_PERSON_ACCOUNT = "select cpd.ctipocorrespondencia, tc.descripcion,pd.ctipodireccion,td.descripcion," + 
                                                             "pd.direccion, pd.inmueble, pd.numero,cpd.numerodireccion from tcuentaspersonadirecciones cpd, ttiposcorrespondencia  tc," + 
                                                             " ttiposdireccion td, tpersonadirecciones pd where cpd.ctipocorrespondencia=tc.ctipocorrespondencia and " +
                                                             "cpd.numerodireccion=pd.numerodireccion and pd.ctipodireccion=td.ctipodireccion and " +
                                                             "cpd.cpersona=pd.cpersona and pd.fhasta= :fhasta and cpd.fhasta= :fhasta and cpd.ccuenta= :ccuenta";

    public Detail execute (Detail pDetail) throws Exception {

        tabla =pDetail.findTableByAlias("E-CUENPERDIRECCION");
        tabla.clearRecords();
        
        // Read before process, which binds it as the :ccuenta parameter.
        ccuenta=pDetail.findFieldByName("CCUENTA").getStringValue();
        
        process();
        
        return pDetail;

    }

    private void process() throws Exception {
        
        SQLQuery sql=Helper.getSession().createSQLQuery(SQL_ADDRESS_PERSON_ACCOUNT);
        
        sql.setString("ccuenta", ccuenta);
        
        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        
        List<Object[]> list=sql.list();
        
        // With no matching rows, nothing is added and the table stays empty, since execute already
        // cleared it.
        if(!list.isEmpty()){
            
            for(Object[] objects:list){
                
                completeDetail(objects);
                
            }
            
        }
        
    }
    
    /**
     * Maps result columns by position to field names, so the order must match the select list.
     * Counting from zero, column 4 (pd.direccion) becomes CALLEPRINCIPAL, column 5 (pd.inmueble)
     * becomes CALLESECUNDARIA and column 6 (pd.numero) becomes CALLENUMERO.
     */
    private void completeDetail(Object[] pObject)throws Exception{
                
        Record record=new Record();
        
        Field ctipoCorrespondencia = new Field("CODTIPCORRESP",pObject[0]);
        
        record.addField(ctipoCorrespondencia);
        
        Field desripcionCorrespondencia = new Field("DESCRIPCORRESP",pObject[1]);
        
        record.addField(desripcionCorrespondencia);
        
        Field ctipoDireccion=new Field("CODTIPDIREC",pObject[2]);
        
        record.addField(ctipoDireccion);
        
        Field desripcionDireccion=new Field("DESCRIPDIREC",pObject[3]);
        
        record.addField(desripcionDireccion);
        
        Field direccion=new Field("CALLEPRINCIPAL",pObject[4]);
        
        record.addField(direccion);
        
        Field inmueble=new Field("CALLESECUNDARIA",pObject[5]);
        
        record.addField(inmueble);
        
        Field numero=new Field("CALLENUMERO",pObject[6]);
        
        record.addField(numero);
        
        Field numDireccion=new Field("NUMDIRECCION",pObject[7]);
        
        record.addField(numDireccion);
        
        tabla.addRecord(record);
        
    }
    
}
