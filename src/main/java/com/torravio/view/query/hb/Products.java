/*
 * Lists the products of one subsystem, in two product-group patterns, that the requesting person's
 * type may request, and appends each one as a record to the PRODUCTS table of the incoming Detail.
 * execute wraps the work in thread-local setup and cleanup. prepareData loads the person and reads
 * the criteria into instance fields. processSQL binds those fields into a native query and copies
 * each row. prepareData must run first, because processSQL reads only the fields it fills.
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
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class Products extends QueryCommand {
	
	 /**
	  * Request state written by prepareData and read by processSQL. subsystem is matched with
	  * equality, and the other four are LIKE patterns where "%" matches any value.
	  */
	 private String subsystem;
	  private String productGroup1;
	  private String productGroup2;
	  private String naturalPerson;
	  private String juridicPerson;
	  
	  /**
	   * The join to tRequeridoProductos on company, subsystem, group, product and expiry date
	   * keeps only products that have a requirement row flagged for the person type. Group '00' is
	   * excluded. The description comes from a correlated scalar subquery, so it is null when no
	   * tproducto row matches. processSQL reads the four columns by position 0 to 3.
	   */
	  public static final String SQL_PRODUCTS  =
			  "select  distinct\n"+
              "     (select d.descripcion from tproducto d where\n" +
              "       a.cPersona_Compania = d.cPersona_Compania\n" +
              "  and a.cSubsistema       = d.cSubsistema\n" +
              "  and a.cGrupoProducto    = d.cGrupoProducto\n" +
              "  and a.cProducto         = d.cProducto\n" +
              "  and d.fHasta            = :expDate\n" +
              "  )descripcion_Producto,a.cGrupoProducto,a.cproducto, a.cSubsistema\n" +
              "from  tRequeridoProductos g,tProductoMoneda a\n" +
              "where\n" +
              "a.csubsistema = :sub\n" +
              "and (a.cgrupoProducto like :pro1 or a.cgrupoProducto like :pro2)\n" +
              "and a.cgrupoProducto not like '00'\n"+
              "and g.cPersona_Compania = a.cPersona_Compania\n" +
              "  and g.cSubsistema       = a.cSubsistema\n" +
              "  and g.cGrupoProducto    = a.cGrupoProducto\n" +
              "  and g.cProducto         = a.cProducto\n" +
              "  and g.fHasta            = :expDate\n" +
              "  and  g.personanatural like :nat and g.personajuridica like :jur\n" +
              "order by descripcion_Producto";
			  
	  
	/**
	 * The thread-local is cleaned in finally, so it is cleared even when the lookup or query
	 * throws. The same Detail is returned, with its PRODUCTS table filled.
	 */
	public Detail execute(Detail pDetail) throws Exception {
	    new ThreadLocalManager();
	    try{
	      ThreadLocalManager.fillThreadLocal();	      
	      prepareData(pDetail);
	      processSQL(pDetail);
	    }finally {
	      ThreadLocalManager.cleanThreadLocal();
	    }
	    return pDetail;
	}
	
	/**
	 * Person lookup uses CPERSONA converted to Integer plus the default expiry timestamp. If no
	 * row exists, Session.get returns null and reading the person type then throws.
	 */
	private void prepareData(Detail pDetail) throws Exception{
	    TpersonKey tKey=new TpersonKey((Integer)BeanManager.convertObject(pDetail.findFieldByName("CPERSONA").getValue(), Integer.class),
	                                   ApplicationDates.getDefaultExpiryTimestamp());
	    Tperson person=(Tperson)Helper.getSession().get(Tperson.class,tKey);
	    // natural persons require the product to be flagged for them, juridic persons likewise
	    if(person.getCtipopersona().compareTo("NAT")==0){
	        juridicPerson="%";
	        naturalPerson="1";
	    }else{
	        juridicPerson="1";
	        naturalPerson="%";
	    }
	    // The criteria are cast to String and bound unchanged, so wildcards must come from the
	    // caller. For example, "0%" matches every group starting with 0, while "01" matches only
	    // "01".
	    subsystem=(String)pDetail.findFieldByName("CSUBSISTEMA").getValue();
	    productGroup1=(String)pDetail.findFieldByName("CGRUPOPRODUCTO1").getValue();
	    productGroup2=(String)pDetail.findFieldByName("CGRUPOPRODUCTO2").getValue();
	  }
	  private void processSQL(Detail pDetail) throws Exception{
	      SQLQuery sql=Helper.getSession().createSQLQuery(SQL_PRODUCTS);
	      sql.setString("sub", subsystem);
	      sql.setString("pro1", productGroup1);
	      sql.setString("pro2", productGroup2);
	      sql.setString("nat", naturalPerson);
	      sql.setString("jur", juridicPerson);
	      // One expiry timestamp serves both the tproducto subquery and the tRequeridoProductos
	      // filter.
	      sql.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
	      List<Object[]> list=sql.list();
	      for(Object[] objects:list){
	          // The table is looked up inside the loop, so an empty result leaves the Detail
	          // untouched.
	          Table table=pDetail.findTableByAlias("PRODUCTS");
	          Record record=new Record();
	          // Indexes follow the SELECT list: 0 description, 1 group, 2 product, 3 subsystem.
	          // Each value is converted to String.
	          Field fdescription=new Field("DESCRIPCION",(String)BeanManager.convertObject(objects[0],String.class));
	          record.addField(fdescription);
	          Field fgroupProduct=new Field("CGRUPOPRODUCTO", (String)BeanManager.convertObject(objects[1], String.class));
	          record.addField(fgroupProduct);
	          Field fProduct=new Field("CPRODUCTO",(String)BeanManager.convertObject(objects[2], String.class));
	          record.addField(fProduct);
	          Field fSubsystem=new Field("CSUBSISTEMA",(String)BeanManager.convertObject(objects[3], String.class));
	          record.addField(fSubsystem);
	          table.addRecord(record);
	      }
	  }
	}
