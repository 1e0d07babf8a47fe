/*
 * Lists the accounts linked to one person, joined with product data and passbook rows, into the
 * VCUENTASVISTATEMP table one page at a time. execute first copies the optional controls
 * RELACION_PRODUCTO, CPRODUCTO and ADDPRODUCTO from the Detail's fields into instance fields.
 * executeQuery then reads the table's criteria, appends one where-clause fragment per filter that
 * is present, and binds the matching named parameters. Each addCondition method and its
 * setParameter counterpart test the same field state, so they must change together or a named
 * parameter ends up unbound or set without appearing in the SQL. ScrollToPage copies the scrolled
 * rows into the table using the column names listed in execute.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Holds per-call filter state in instance fields, so one instance serves one request at a time.
 */
public class LOVCuentasVistaJep extends QueryCommand {

   private static final long serialVersionUID = 1L;

   /**
    * Base query: only subsystem '04' accounts whose group code compares below '90' as text, for
    * the person bound to :cpersona. Every table is limited to its current row through :fhasta, and
    * the left joins keep accounts that have no parameter or passbook row.
    */
   private String sqlCuentasVista = "select a.ccuenta,  a.crelacionproducto,  b.nombrecuenta,  b.cproducto,  b.cgrupoproducto, "
         + " e.libreta,  b.csubsistema,  p.descripcion,  b.cmoneda,   b.csucursal_apertura, "
         + " tl.numerolibreta,  tl.cestatuslibreta, tl.numerodocumento"
         + " from tcuentaspersona a  left outer join tcompaniaparametrosSistema d  on a.cpersona_compania = d.cpersona_compania "
         + " and d.cparametrosistema = 'DIASCUENTANUEVA'  and d.fHasta =:fhasta, "
         + " tcuenta b  left join tcuentalibretas tl  on b.ccuenta = tl.ccuenta "
         + " and b.cpersona_compania = tl.cpersona_compania  and  tl.fhasta = :fhasta, "
         + " tproductocaptacionesvista e,  tproducto p  where b.csubsistema = '04' "
         + " and b.cgrupoproducto < '90'  and a.cpersona_compania = b.cpersona_compania  and a.ccuenta = b.ccuenta "
         + " and b.cpersona_compania = e.cpersona_compania  and b.cgrupoproducto = e.cgrupoproducto "
         + " and b.cproducto = e.cproducto  and b.cproducto = p.cproducto  and b.cgrupoproducto = p.cgrupoproducto "
         + " and a.fHasta = :fhasta  and b.fhasta = :fhasta  and e.fHasta = :fhasta  and p.fhasta = :fhasta "
         + " and a.cpersona = :cpersona ";

   /**
    * Non-blank RELACION_PRODUCTO value; when set it forces an exact match on crelacionproducto and
    * takes precedence over the CRELACIONPRODUCTO criterion.
    */
   private String crelacionProdControl = null;

   /**
    * CRELACIONPRODUCTO criterion, used as an upper-cased LIKE pattern only when no control value
    * is set.
    */
   private String crelacionProd = null;

   /**
    * Non-blank CPRODUCTO value; that product code is excluded from the result.
    */
   private String cproductoControl = null;

   /**
    * CPRODUCTOCUENTA1 criterion; an exact product filter unless it is blank or "%".
    */
   private String cproductoCuenta = null;

   /**
    * Group codes excluded through the not-in clause; addConditionGProd rebuilds the list on each
    * query.
    */
   private List<String> gruposProducto = null;

   /**
    * When non-null, the CGRUPOPRODUCTO criterion is read as a comma-separated list instead of a
    * single code plus "05".
    */
   protected String addProducto = null;

   private String cestatus = null;

   private String ccuenta;

   private String product;

   /**
    * One-based page number; the row offset is (npg - 1) times the requested record count.
    */
   private Integer npg = 1;

   public LOVCuentasVistaJep() {
      super();
   }

   /**
    * {@inheritDoc}
    */
   
   @Override
   public Detail execute(Detail pDetail) throws Exception {
      Table temp = pDetail.findTableByName("VCUENTASVISTATEMP");
      //Se obtiene el campo de relacion Producto que esta viniendo
      obtainProductRelationShip(pDetail);
      //Se obtiene el campo de Producto que esta viniendo
      obtainCproduct(pDetail);
      //Se obtiene la variable que muestra todas las relaciones producto posibles
      obtainAddProduct(pDetail);
      //Pagina en donde se encuentra actualmente
      this.npg = temp.getPageNumber();
      // The obtain calls above must run first, because the addCondition and setParameter methods
      // read the fields they set.
      ScrollableResults rs = executeQuery(temp);
      // Names are matched to the select list by position, so this order must follow the thirteen
      // selected columns.
      String[] pColumns = { "CCUENTA", "CRELACIONPRODUCTO", "NOMBRECUENTA", "CPRODUCTO", "CGRUPOPRODUCTO", "LIBRETA", "CSUBSISTEMA",
            "DESCRIPCIONPRODUCTO", "CMONEDA", "CSUCURSALAPERTURA", "NUMEROLIBRETA", "ESTATUSLIBRETA", "NUMERODOCUMENTO" };
      new ScrollToPage(rs, temp, pColumns);
      temp.clearEmptyRecords();
      return pDetail;
   }

   private ScrollableResults executeQuery(Table temp) throws Exception {

      // The CPERSONA and CGRUPOPRODUCTO criteria must exist and hold values; a non-numeric
      // CPERSONA makes Integer.valueOf throw.
      Integer cpersona = Integer.valueOf(temp.findCriterionByName("CPERSONA").getValue().toString());
      String cgrupoProducto = temp.findCriterionByName("CGRUPOPRODUCTO").getValue().toString();
      obtainCproductCuenta(temp);
      crelacionProd = (String) temp.findCriterionByName("CRELACIONPRODUCTO").getValue();
      cestatus = (String) temp.findCriterionByName("CESTATUSCUENTA").getValue();
      ccuenta = (String) temp.findCriterionByName("CCUENTA").getValue();
      product = (String) temp.findCriterionByName("DESCRIPCIONPRODUCTO").getValue();

      gruposProducto = null;
      // Each fragment starts with " and ", so any order of appends still yields a valid where
      // clause.
      sqlCuentasVista = addConditionGProd(this.sqlCuentasVista, cgrupoProducto);
      sqlCuentasVista = addConditionProdRel(sqlCuentasVista);
      sqlCuentasVista = addConditionCproducto(sqlCuentasVista);
      sqlCuentasVista = addConditionStatus(sqlCuentasVista);
      sqlCuentasVista = addConditionCccuenta(sqlCuentasVista);
      sqlCuentasVista = addConditionProduct(sqlCuentasVista);
      sqlCuentasVista = addConditionCproductoCuenta(sqlCuentasVista);

      SQLQuery query = Helper.createSQLQuery(sqlCuentasVista);
      // Both parameters appear in the base SQL, so they are always bound.
      query.setInteger("cpersona", cpersona);
      query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
      if (gruposProducto != null && !gruposProducto.isEmpty()) {
         query.setParameterList("gruposProducto", gruposProducto);
      }
      if (cproductoControl != null && !cproductoControl.trim().isEmpty()) {
         query.setString("cproductoControl", cproductoControl);
      }
      setParameterRelProd(query);
      setParameterCcuenta(query);
      setParameterProduct(query);
      setParameterCestatus(query);
      setParameterCProduct(query);
      // Paging example: page 3 with 10 requested records sets first result 20 and returns at most
      // 10 rows.
      query.setMaxResults(temp.getRequestedRecords());
      query.setFirstResult((this.npg - 1) * temp.getRequestedRecords());
      return query.scroll();
   }

   /**
    * Null, empty or whitespace-only values all become null, so only a non-blank value turns on the
    * exact relation match.
    */
   public void obtainProductRelationShip(Detail detail) {
      Field relacion = detail.findFieldByName("RELACION_PRODUCTO");
      if (relacion != null && relacion.getValue() != null) {
         if (relacion.getValue().equals("") || !(relacion.getStringValue().trim().length() > 0)) { 
            crelacionProdControl = null;
         } else {
            crelacionProdControl = relacion.getStringValue();
         }
      } else {
         crelacionProdControl = null;
      }

   }

   /**
    * Same blank-to-null rule as the relation field; a non-blank code enables the product
    * exclusion.
    */
   public void obtainCproduct(Detail detail) {
      Field cproducto = detail.findFieldByName("CPRODUCTO");
      if (cproducto != null && cproducto.getValue() != null) {
         if (cproducto.getValue().equals("") || !(cproducto.getStringValue().trim().length() > 0)) {
            cproductoControl = null;
         } else {
            cproductoControl = cproducto.getStringValue();
         }
      } else {
         cproductoControl = null;
      }
   }
   
   /**
    * Read from the table's criteria, not from a Detail field; an empty string becomes null, while
    * whitespace-only values are filtered later by trim.
    */
   public void obtainCproductCuenta(Table temp) {
      
      if ((temp.findCriterionByName("CPRODUCTOCUENTA1") != null && 
            temp.findCriterionByName("CPRODUCTOCUENTA1").getValue() !=null)) { 
         String cproducto =(String) temp.findCriterionByName("CPRODUCTOCUENTA1").getValue();
         if (cproducto != null) {
            if (StringUtils.isNotEmpty(cproducto)) {
               cproductoCuenta = cproducto;
            } else {
               cproductoCuenta = null;
            }
         } else {
            cproductoCuenta = null;
         }
   }else {
      cproductoCuenta = null;
   }


}

   /**
    * Only whether the value is null matters here; its text is never used.
    */
   public void obtainAddProduct(Detail detail) {
      Field addproducto = detail.findFieldByName("ADDPRODUCTO");
      if (addproducto != null && addproducto.getValue() != null) {
         if (addproducto.getValue().equals("") || !(addproducto.getStringValue().trim().length() > 0)) {
            addProducto = null;
         } else {
            addProducto = addproducto.getStringValue();
         }
      } else {
         addProducto = null;
      }
   }

   /**
    * Example: with addProducto null and param "10" the list is ["10", "05"]; with addProducto set
    * and param "'10', '20'" each piece is trimmed and stripped of single quotes, giving ["10",
    * "20"]. The not-in clause is always appended.
    */
   protected String addConditionGProd(String sql_final, String param) throws Exception {
      gruposProducto = new ArrayList<String>();
      if (addProducto == null) {
         gruposProducto.add(param);
         gruposProducto.add("05");
      } else {
         for (String valor : param.split(",")) {
            gruposProducto.add(StringUtils.strip(valor.trim(), "'"));
         }
      }
      String condicion = " and b.cgrupoproducto not in (:gruposProducto) ";
      sql_final += condicion;
      return sql_final;
   }

   /**
    * Exact match on the control value wins; otherwise a LIKE on the criterion. setParameterRelProd
    * repeats these tests to bind :crelacionProd.
    */
   private String addConditionProdRel(String sql_final) {
      String condicion1 = " and a.crelacionproducto like :crelacionProd ";
      String condicion2 = " and a.crelacionproducto =:crelacionProd ";
      if (crelacionProdControl != null && !crelacionProdControl.trim().isEmpty()) {
         sql_final += condicion2;
      } else if (crelacionProd != null) {
         sql_final += condicion1;
      }
      return sql_final;
   }

   private String addConditionCproducto(String sql_final) {
      // A single code is bound to the not-in list.
      String condicion1 = " and p.cproducto not in (:cproductoControl) ";
      if (cproductoControl != null && !cproductoControl.trim().isEmpty()) {
         sql_final += condicion1;
      }
      return sql_final;
   }
   
   private String addConditionCproductoCuenta(String sql_final) {
      String condicion1 = " and b.cproducto = :cproductoCuenta ";
      // "%" is treated as any product, so no condition is added; a value such as "X1" becomes
      // b.cproducto = 'X1' after upper-casing at bind time.
      if (cproductoCuenta != null && !cproductoCuenta.trim().isEmpty() && !cproductoCuenta.equals("%")) {
         sql_final += condicion1;
      }
      return sql_final;
   }
   

   
   /**
    * Binds the exact control value unchanged, or the LIKE pattern upper-cased.
    */
   private void setParameterRelProd(SQLQuery query) {
      if (crelacionProdControl != null && !crelacionProdControl.trim().isEmpty()) {
         query.setString("crelacionProd", crelacionProdControl);
      } else if (crelacionProd != null) {
         query.setString("crelacionProd", crelacionProd.toUpperCase());
      }
   }

   private String addConditionStatus(String sql_final) {
      String condicion = " and b.cestatuscuenta = :cestatus ";
      // Only null skips the filter; an empty string still adds an equality test against an empty
      // status.
      if (cestatus != null) {
         sql_final += condicion;
      }
      return sql_final;
   }

   private String addConditionCccuenta(String sql_final) {
      String condicion1 = " and a.ccuenta = :ccuenta ";
      String condicion2 = " and a.ccuenta like :ccuenta ";
      if (ccuenta != null) {
         String condicion = ccuenta.indexOf('%') + "";
         if (!"".equals(condicion)) {
            sql_final += condicion2;
         } else {
            sql_final += condicion1;
         }
      }
      return sql_final;
   }

   private String addConditionProduct(String sql_final) {
      String condicion2 = " and p.descripcion like :product ";
      if (product != null) {
         String condicion = product.indexOf('%') + "";
         if (!"".equals(condicion)) {
            sql_final += condicion2;
         }
      }
      return sql_final;
   }

   private void setParameterCestatus(SQLQuery query) {
      if (cestatus != null) {
         query.setString("cestatus", cestatus);
      }
   }

   private void setParameterCcuenta(SQLQuery query) {
      // Bound as given, without upper-casing, unlike the relation and description patterns.
      if (ccuenta != null) {
         query.setString("ccuenta", ccuenta);
      }
   }

   private void setParameterProduct(SQLQuery query) {
      if (product != null) {
         // Upper-cased before binding; any '%' the caller put in the pattern is kept.
         query.setString("product", product.toUpperCase());
      }
   }
   
   private void setParameterCProduct(SQLQuery query) {
      if (cproductoCuenta != null && !cproductoCuenta.trim().isEmpty()) {
         // Mirrors the "%" exclusion in addConditionCproductoCuenta so the parameter is bound only
         // when the clause exists.
         if (!cproductoCuenta.equals("%")) {
            query.setString("cproductoCuenta", cproductoCuenta.toUpperCase());
         }
      }
   }
   
}
