package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Query designed to obtain all information about the work address of a certain person
 */

public class ObtainWorkPerson extends QueryCommand {

private static final long serialVersionUID = 1L;

private Table table;

/**
 * Address and phone belong to the employer (b.cpersona_empleadora), not to the person queried.
 * Every joined table must be on its current row, with fhasta equal to the default expiry date. The
 * single :fhasta parameter binds all four occurrences.
 */
private static final String SQL_OBTAIN_ADDRESS = "select a.cpersona , d.numerodireccion,d.direccion,d.urbanizacion,t.numerotelefono "
    + "from tpersona a , tnaturaltrabajo b,  tpersonadirecciones d, tpersonatelefonos t where a.cpersona = b.cpersona and  "
    + "b.cpersona_empleadora = d.cpersona and  b.cpersona_empleadora = t.cpersona and a.cpersona=:cpersona " +
        "and  t.stelefono=:stelefono and d.ctipodireccion=:ctipodireccion and a.fhasta=:fhasta  and b.fhasta=:fhasta  and d.fhasta=:fhasta " +
        " and t.fhasta=:fhasta ";



/**
 * Main method that initiates the query
 * @param detail Detail object with the request to the query
 * @return Detail object with the result of the query
  */

public Detail execute(Detail detail) throws Exception {
    
    // The table is looked up by name and emptied before the query, so rows from an earlier request
    // never remain in the response.
    this.table=detail.findTableByName("TPERSONA");
    this.table.clearRecords();
    consultaInf(detail);
    return detail;
    
}

/**
 * Method used to obtain the data from the database that will be used in the response of the query
 * @param pDetail Detail object with the request to the query
  */

private void consultaInf(Detail pDetail) throws Exception {
        
        // Only addresses of type "DO" and phones whose stelefono is "1" are returned.
        String ctipodireccion="DO";
    String stelefono = "1";
        Integer cpersona =(Integer) BeanManager.convertObject(pDetail.findFieldByName("cLov_CPERSONA").getValue(),Integer.class);
        SQLQuery sql;       
        sql=Helper.createSQLQuery(SQL_OBTAIN_ADDRESS);
        sql.setInteger("cpersona",cpersona);
        sql.setString("stelefono",stelefono);
        sql.setString("ctipodireccion",ctipodireccion);
        sql.setDate("fhasta",ApplicationDates.getDefaultExpiryDate());
        ScrollableResults  rs=null;
        rs = sql.scroll();
        if (this.table!=null){
            this.table.clearRecords();
            // The order must match the select list: column i of each row fills field campos[i].
            String [] campos={"CPERSONA","NUMERODIRECCION","DIRECCION","URBANIZACION","NUMEROTELEFONO"};
            new ScrollToPage(rs,this.table,campos);         
        }

    }
}
