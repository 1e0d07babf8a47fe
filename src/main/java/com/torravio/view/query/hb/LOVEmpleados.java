/*
 * Fills the TEMP table with one page of persons whose identification and legal name match LIKE
 * patterns and who have a current tPersonaVinculaciones row of type '003' linking them to person
 * 2. execute calls setFilters, which reads the two criteria and the page number, then executeQuery
 * runs the native query and fillDetail turns each row into a Record with CPERSONA, IDENTIFICACION
 * and NOMBRELEGAL.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class LOVEmpleados extends QueryCommand {

   private Integer npg = 1;

   /**
    * Both filters use LIKE, so the "%%" defaults match any non-null value.
    */
   public String sQL = " select a.cPersona, Identificacion, NombreLegal  " +
                       "from   tPersona a  " +
                       "where  a.Identificacion like :identificacion  " +
                       "and  a.NOMBRELEGAL  LIKE :nombrelegal "+
                       "AND  a.fHasta = :fhasta   " +
                       "and  a.cPersona in (select cPersona from tPersonaVinculaciones  " +
                       "                      where  cPersona_Vinculada = 2  " +
                       "                        and  cTipoVinculacion = '003'  " +
                       "                        and  fHasta = :fhasta) ";
   
   private String nombrelegal="%%";

   private String identificacion="%%";
   
   public Detail execute(Detail detail) throws Exception{
      setFilters(detail);
      return detail;
   }

   private void setFilters(Detail detail) throws Exception {
      Table table = detail.findTableByAlias("TEMP");
      // Both criteria must exist in the table; null values fall back to the match-all pattern.
      nombrelegal = (String) table.findCriterionByName("NOMBRELEGAL").getValue();
      identificacion = (String) table.findCriterionByName("IDENTIFICACION").getValue();
      if (nombrelegal == null){
         nombrelegal = "%%";
      }
      if (identificacion == null){
         identificacion = "%%";
      } 
      this.npg = table.getPageNumber();
      executeQuery(table);
   }

   private void executeQuery(Table temp) throws Exception {
      SQLQuery query = Helper.createSQLQuery(sQL);
      // Page size is fixed at 10 whatever the table requests; page 2 returns rows 10 to 19.
      query.setMaxResults(10);
      query.setFirstResult((this.npg - 1) * 10);
      query.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
      query.setString("identificacion", identificacion);
      // Only the name pattern is upper-cased; identification is matched as given.
      query.setString("nombrelegal", nombrelegal.toUpperCase());
      List<Object[]> list = query.list();
      if(list.size()>1){
         for (Object[] objects : list) {
            fillDetail(objects,temp);
         }
      }else if(list.size()== 1){
         Object[] objects = list.get(0);
         fillDetail(objects,temp);
      }
   }

   private void fillDetail(Object[] objects,Table temp) throws Exception {
      // Columns are read by position: person code, identification, legal name, each converted to
      // String.
      String cpersona = (String) BeanManager.convertObject(objects[0], String.class);
      String cidentificacion = (String) BeanManager.convertObject(objects[1], String.class);
      String cnombreLegal = (String) BeanManager.convertObject(objects[2], String.class);
      Record record = new Record();
      Field f1 = new Field("CPERSONA",cpersona);
      record.addField(f1);
      Field f2 = new Field("IDENTIFICACION",cidentificacion);
      record.addField(f2);
      Field f3 = new Field("NOMBRELEGAL",cnombreLegal);
      record.addField(f3);
      temp.addRecord(record);
   }

   
}
