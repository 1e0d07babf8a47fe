/*
 * Serves one page of a value list of funds blocks on accounts in status 'ING' for a given branch
 * and office. The rows can be narrowed by prefix filters on account, currency, name, product group
 * and product. execute runs only when the TCUENTABLOQUEOFONDOS table is present. getStructureField
 * reads the criteria with defaults, and getScrollableResults builds the paged native query. The
 * scrolled rows are then handed to ScrollToPage along with a column map that follows the SELECT
 * order.
 */
package com.torravio.view.query.teller;

import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class LovDataAccountBlock extends QueryCommand{

	 /**
	  * The literal FHASTA keeps only current rows on both tables. COALESCE turns a null concept
	  * into an empty string. Branch and office are matched with equality, and every other filter
	  * with LIKE.
	  */
	 public String   sqltcuentabloqueo = 	" SELECT TCB.CCUENTA," +
		   									"TC.CMONEDA, " +
		   									" TCB.VALORBLOQUEO," +
		   									"TC.NOMBRECUENTA ," +
		   									"TCB.SBLOQUEOFONDOS ," +
		   									" COALESCE( TCB.CCONCEPTO,'') AS CCONCEPTO" +
				   							" FROM  " +
				   							" TCUENTABLOQUEOFONDOS TCB, "+
				   							" TCUENTA TC " +
				   							" WHERE TCB.FHASTA = '2999-12-31 00:00:00'" +
				   							" AND TC.FHASTA = TCB.FHASTA" +
				   							" AND TCB.CCUENTA = TC.CCUENTA" +
				   							" AND TC.CGRUPOPRODUCTO LIKE :grupo" +
				   							" AND TC.CPRODUCTO LIKE :producto" +
				   							" AND TCB.ESTATUSBLOQUEO = 'ING'" +
				 				   			" AND TCB.CSUCURSAL = :csucursal"+
				 				   			" AND TCB.COFICINA  = :coficina" +
				 				   			" AND TCB.CCUENTA LIKE :ccuenta" +
				 				   			" AND TC.CMONEDA LIKE :cmoneda" +
				 				   			" AND TC.NOMBRECUENTA LIKE :nombre";	 				   			
		

@Override
public Detail execute(Detail pDetail) throws Exception {
    // If the table is absent, no query runs and the Detail is returned unchanged.
    Table structurefield=pDetail.findTableByName("TCUENTABLOQUEOFONDOS");
    ScrollableResults rsdatos =null;
    if(structurefield!=null){
        rsdatos=this.getStructureField(structurefield);
        // The entries follow the SELECT order. The two columns taken from TCUENTA carry the
        // "TCUENTA+" prefix.
        String[] pColumns={"CCUENTA","TCUENTA+CMONEDA","VALORBLOQUEO","TCUENTA+NOMBRECUENTA","SBLOQUEOFONDOS","CCONCEPTO"};
        new ScrollToPage(rsdatos, structurefield, pColumns);
    }
    return pDetail;
}

/**
 * Each criterion is read in its own try, so any failure, such as a missing criterion or a null
 * value, falls back to a default. Branch and office get "0", and the other filters get "".
 */
private ScrollableResults getStructureField(Table structurefield) throws Exception{
	String csucursal = null;
	String coficina  = null;
	String ccuenta   = null;
	String cmoneda   = null;
	String nombre    = null;
	String grupo     = null;
	String producto  = null;
	ScrollableResults rsdatos =null;
  
    try{
    	csucursal = structurefield.findCriterionByName("CSUCURSAL").getValue().toString();
    }catch (Exception e) {
   	     csucursal = "0";
	}
    
    try{
    	coficina = structurefield.findCriterionByName("COFICINA").getValue().toString();
    }catch (Exception e) {
   	     coficina = "0";
	}
    
    try{
    	ccuenta = structurefield.findCriterionByName("CCUENTA").getValue().toString();
    }catch (Exception e) {
   	     ccuenta = "";
	}
    
    try{
    	cmoneda = structurefield.findCriterionByName("CMONEDA").getValue().toString();
    }catch (Exception e) {
   	     cmoneda = "";
	}
    try{
    	nombre = structurefield.findCriterionByName("NOMBRECUENTA").getValue().toString();
    }catch (Exception e) {
    	 nombre = "";
	}
    
    // product group and product arrive in the CCUENTA_ORIGEN and CUSUARIO criteria
    try{
    	grupo = structurefield.findCriterionByName("CCUENTA_ORIGEN").getValue().toString();
    }catch (Exception e) {
    	  grupo = "";
	}
    
    try{
    	producto = structurefield.findCriterionByName("CUSUARIO").getValue().toString();
    }catch (Exception e) {
    	producto = "";
	}
    
   // Product group and product are passed in the grupo and producto positions, not as account and
   // user.
   rsdatos = getScrollableResults(structurefield, csucursal, coficina, ccuenta, cmoneda, nombre, grupo, producto);
  return rsdatos;
}

/**
 * Paging works like this. Page 1 starts at the first row, and page n above 1 skips (n-1) times the
 * requested count. For example, page 3 with 20 requested skips 40 rows. At most requested+1 rows
 * are fetched, so 21 in that example.
 */
private ScrollableResults getScrollableResults(Table structurefield,String csucursal,String coficina, String ccuenta, String cmoneda, String nombre, String grupo, String producto) {
    ScrollableResults rsdatos=null;
    SQLQuery sql=Helper.getSession().createSQLQuery(sqltcuentabloqueo);
              sql.setString("csucursal", csucursal);
              sql.setString("coficina", coficina);
              // Appending "%" turns each value into a prefix match. "12" matches every account
              // starting with 12, and an empty default matches any non-null value.
              sql.setString("ccuenta", ccuenta+"%");
              sql.setString("cmoneda", cmoneda+"%");
              sql.setString("nombre", nombre+"%");
              sql.setString("grupo", grupo+"%");
              sql.setString("producto", producto+"%");
              sql.setReadOnly(true);
    if (structurefield.getPageNumber().intValue()>1)
         sql.setFirstResult((structurefield.getPageNumber().intValue()-1)*structurefield.getRequestedRecords().intValue());
    sql.setMaxResults(structurefield.getRequestedRecords().intValue()+1);
    rsdatos=sql.scroll();
    return rsdatos;
    
}
}
