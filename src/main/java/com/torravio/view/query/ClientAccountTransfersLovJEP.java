/*
 * Builds and runs a paged native SQL lookup of a client's vista accounts for the table aliased
 * tcuentaspersona2, always excluding the configured product group and groups 91 and 90. execute
 * first reads the product group and relationship overrides from detail fields, then switches the
 * Oracle session to FIRST_ROWS. setFilters copies the table's criteria into instance fields,
 * addConditionJEP assembles the SQL from those fields, and executeQuery binds the matching
 * parameters. The resulting rows are scrolled into the table page through ScrollToPage. The
 * methods share the criteria through instance fields, so the criteria must be read before the SQL
 * is built and bound.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

 /**
 * Consulta solo para la lista de cuentas del cliente.
 * 
 */

public class ClientAccountTransfersLovJEP extends QueryCommand {
	
	private static final long serialVersionUID = -4873253548956793599L;
	/**
	 * Page number taken from the table, starting at 1; executeQuery turns it into a row offset.
	 */
	private Integer npg = 1; 
	/**
	 * Restores the session optimizer mode after the lookup; execute runs it in a finally block.
	 */
	private  static final String MODEALL ="ALTER SESSION SET optimizer_mode = ALL_ROWS ";
	/**
	 * Set before the lookup so Oracle favours returning the first rows of a page quickly.
	 */
	private  static final String MODE ="ALTER SESSION SET optimizer_mode = FIRST_ROWS ";
	
	/**
	 * Base query used when a CESTATUSLIBRETA criterion is present; it adds the tcuentalibretas
	 * join (alias tcl) that the libreta status condition refers to. Every :fhasta is bound to the
	 * same default expiry timestamp, so only current rows match.
	 */
	private static final String SQL_CLIENT_WITH_LIBRETA_JEP = "select b.ccuenta, p.descripcion, b.nombrecuenta, b.cmoneda, p.cproducto, p.cgrupoproducto,  b.csucursal_apertura, c.crelacionproducto " 
    + " from tpersona a,  tcuenta b,  tcuentaspersona c,  tcuentasvista v,  tproducto p,  tcuentalibretas tcl " 
    + " where c.ccuenta=b.ccuenta "
    + " and tcl.ccuenta=b.ccuenta "
    + " and tcl.fhasta=:fhasta "
    + " and b.ccuenta = v.ccuenta "
    + " and c.ccuenta = v.ccuenta "
    + " and c.cpersona=a.cpersona "
    + " and c.fhasta=:fhasta "
    + " and a.fhasta=:fhasta "
    + " and b.fhasta=:fhasta "
    + " and v.fhasta = :fhasta "
    + " and b.cgrupoproducto NOT IN (:grupoProducto, :grupoCuentasPorPagar, :grupoBancos) and b.cgrupoproducto = p.cgrupoproducto and b.cproducto = p.cproducto "
    + " and p.fhasta =:fhasta" ;
  
  /**
   * Base query used otherwise; its join to tgirostransferencias on credit account and company
   * limits the list to accounts that appear there as credit account.
   */
  private static final String SQL_CLIENT_ACCOUNT_JEP = "select b.ccuenta, p.descripcion, b.nombrecuenta, b.cmoneda, p.cproducto, p.cgrupoproducto,  b.csucursal_apertura, c.crelacionproducto " 
        + " from tpersona a,  tcuenta b,  tcuentaspersona c,  tcuentasvista v,  tproducto p,  tgirostransferencias tg " 
        + " where c.ccuenta=b.ccuenta "
        + " and b.ccuenta = v.ccuenta "
        + " and c.ccuenta = v.ccuenta "
        + " and c.cpersona=a.cpersona "
        + " and tg.ccuenta_credito = b.ccuenta "
        + " and tg.cpersona_compania = b.cpersona_compania "
        + " and tg.fhasta=:fhasta "
        + " and c.fhasta=:fhasta "
        + " and a.fhasta=:fhasta "
        + " and b.fhasta=:fhasta "
        + " and v.fhasta = :fhasta "
        + " and b.cgrupoproducto NOT IN (:grupoProducto, :grupoCuentasPorPagar, :grupoBancos) and b.cgrupoproducto = p.cgrupoproducto and b.cproducto = p.cproducto "
        + " and p.fhasta =:fhasta" ;
    
    /**
     * Excluded product group bound to :grupoProducto; obtainProducGroup can replace this default
     * from the VGRUPOPRODUCTO field.
     */
    private String vgrupoProducto = "SG";
    /**
     * Relationship read from the RELACION_PRODUCTO field; when non-blank it takes precedence over
     * the CRELACIONPRODUCTO criterion, both in the SQL and in binding.
     */
    private String crelacionProdControl = null;
    private static final String NOT_IN_CONDITION = "NOT IN";
    private static final String CAMPO_CUENTA = "CCUENTA";

    /**
     * SQL text built by addConditionJEP and run by executeQuery.
     */
    private String queryEjecutar = "";
    //Parametros de condicion
    private String ccuenta = null;
    private String descripcion = null;
    private String crelacionProd = null;
    private Integer cpersona = null;
    private String identificacion = null;
    private String condition = null;
    private String cestatuscuenta = null;
    /**
     * Condition text and value of the CESTATUSCUENTA1 criterion, used only when CESTATUSCUENTA has
     * no value.
     */
    private String cestatuscuenta1 = null;
    private Object vcestatuscuenta1 = null;
    private String noproducto = null;
    private String cestatuslibreta=null;
    /**
     * Implementación del q-method
     */
    public Detail execute(Detail pDetail) throws Exception {
    	// Both overrides are read before setFilters so that addConditionJEP and setParametersJEP
    	// already see them.
    	Table table = pDetail.findTableByAlias("tcuentaspersona2");
        obtainProducGroup(pDetail);
        obtainProductRelationShip(pDetail);
        npg = table.getPageNumber();
        SQLQuery q = Helper.createSQLQuery(MODE);
  		q.executeUpdate();
        // The finally block restores ALL_ROWS even when building or running the query throws.
        try {
            setFilters(table, pDetail);
        } finally {
            SQLQuery qALL = Helper.createSQLQuery(MODEALL);
            qALL.executeUpdate();
        }
        
        return pDetail;
    }
    /**
     * Completar el detail con datos que deberían de entregarse filtrados de la query
     */
    private void setFilters(Table table, Detail pDetail) throws Exception {
        // Criteria are copied into instance fields; if any lookup throws, the error is only logged
        // and the query is still built from whatever the fields hold.
        try {
            ccuenta = (String) table.findCriterionByName(CAMPO_CUENTA).getValue();
            condition = table.findCriterionByName(CAMPO_CUENTA).getCondition();
            descripcion = (String) table.findCriterionByName("DESCRIPCION").getValue();
            crelacionProd = (String) table.findCriterionByName("CRELACIONPRODUCTO").getValue();
            Criterion cper = table.findCriterionByName("CPERSONA");

            cpersona = (Integer) BeanManager.convertObject(cper.getValue(), Integer.class);
            identificacion = (String) table.findCriterionByName("IDENTIFICACION").getValue();
            cestatuscuenta = (String) table.findCriterionByName("CESTATUSCUENTA").getValue();
            cestatuscuenta1 = table.findCriterionByName("CESTATUSCUENTA1").getCondition();
            vcestatuscuenta1 = table.findCriterionByName("CESTATUSCUENTA1").getValue();
            // CESTATUSLIBRETA is optional; a failure to read it is ignored so the other criteria
            // still apply.
            try{
                cestatuslibreta = (String) table.findCriterionByName("CESTATUSLIBRETA").getValue();		
            }catch(Exception e){}
            
        } catch (Exception e) {
            TorravioLogger.getLogger().debug("CRITERIOS NECESARIOS NO ENCONTRADOS");
        }
        queryEjecutar = addConditionJEP(pDetail);
        ScrollableResults rs = executeQuery(table);
        // Column names in the same order as the SELECT list of both base queries.
        String[] pColumns = {"CCUENTA", "DESCRIPCION", "NOMBRECUENTA", "CMONEDA", "CPRODUCTO", "CGRUPOPRODUCTO",
                             "CSUCURSAL_APERTURA", "CRELACIONPRODUCTO"};
        new ScrollToPage(rs, table, pColumns);
        table.clearEmptyRecords();
    }

    private ScrollableResults executeQuery(Table temp) throws Exception {
        SQLQuery query = Helper.createSQLQuery(queryEjecutar);
        setParametersJEP(query);
        query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        query.setString("grupoProducto", vgrupoProducto);
        // Accounts-payable group 91 and bank group 90 are always excluded alongside
        // vgrupoProducto.
        query.setString("grupoCuentasPorPagar", "91");
        query.setString("grupoBancos", "90");
        // Paging example: with page 3 and 10 requested records, the first result is (3-1)*10 = 20
        // and at most 10 rows are fetched.
        query.setMaxResults(temp.getRequestedRecords());
        query.setFirstResult((npg-1) * temp.getRequestedRecords());
        return query.scroll();
    }
    
    /**
     * Binds exactly the parameters whose conditions addConditionJEP appended, using the same null
     * checks and the same precedence, so the two methods must change together.
     */
    private void setParametersJEP(SQLQuery query) {
        if (ccuenta != null) {
            query.setString("ccuenta", ccuenta);    
        }
        if (descripcion != null) {
            query.setString("producto", descripcion.toUpperCase());
        }
        if (crelacionProdControl != null && !crelacionProdControl.trim().isEmpty()) {
           query.setString("crelacionProd", crelacionProdControl.toUpperCase());
        } else if (crelacionProd != null) {
            query.setString("crelacionProd", crelacionProd.toUpperCase());
        } 
        if (identificacion != null) {
            query.setString("identificacion", identificacion);
        } 
        if (cpersona != null) {
            query.setInteger("cpersona", cpersona.intValue());
        } 
        if (cestatuscuenta != null) {
            query.setString("cestatuscuenta", cestatuscuenta);  
            
        }else if(cestatuscuenta1!=null ){
            // Binds the list produced by ConditionText.values to the operator that condicion8
            // appended.
            query.setParameterList("cestatuscuenta1", ConditionText.values(cestatuscuenta1, vcestatuscuenta1));
        } 
        if (cestatuslibreta != null) {
            query.setString("cestatuslibreta", cestatuslibreta);  
        } 
    }

    private String addConditionJEP(Detail pDetail) {
        String condicion1 = " and c.ccuenta = :ccuenta ";
        String condicion2 = " and upper(p.descripcion) LIKE upper(:producto) ";
        String condicion4 = " and a.identificacion = :identificacion ";
        String condicion5 = " and a.cpersona = :cpersona ";
        String condicion6 = " and b.cestatuscuenta IN (:cestatuscuenta) ";
        String condicion7 = " and tcl.cestatuslibreta = :cestatuslibreta ";
        String condicion8 = " and b.cestatuscuenta ";

        // With the NOT IN condition, the account criterion excludes the given account instead of
        // selecting it.
        if (NOT_IN_CONDITION.equals(condition)) {
            condicion1 = " and c.ccuenta NOT IN (:ccuenta) ";
        }

        String sql_final = null;
        // The libreta condition refers to tcl, which only the libreta query defines, so both the
        // base query and that condition depend on the same cestatuslibreta test.
        if (cestatuslibreta != null)          
            sql_final = SQL_CLIENT_WITH_LIBRETA_JEP;    
        else{
            sql_final = SQL_CLIENT_ACCOUNT_JEP; 
            
        }
        if (ccuenta != null) {
            sql_final += condicion1;
            }
        if (descripcion != null) {
            sql_final += condicion2;
            }
        sql_final = addConditionProdRel(sql_final);
        
        if (identificacion != null) {
            sql_final += condicion4;
        }
        if (cpersona != null) {
            sql_final += condicion5;
        }
        if (cestatuscuenta != null) {
            sql_final += condicion6;
        }else if(cestatuscuenta1!=null ){
        	// Produces " and b.cestatuscuenta ", then the operator from ConditionText.operator for
        	// the criterion's condition, then " (:cestatuscuenta1) ".
        	sql_final += condicion8 + ConditionText.operator(cestatuscuenta1) + " (:cestatuscuenta1) ";
        }
        if (cestatuslibreta != null) {
            sql_final += condicion7;
        }
        
        // Applied last, so the product exclusion follows every criterion condition.
        sql_final = validarProductosNoConsulta(pDetail, sql_final);//Reviso si llegan productos que deben ser excluidos

        return sql_final;
    }

    private String validarProductosNoConsulta(Detail pDetail, String sql_final) {
        Field vProducto = pDetail.findFieldByName("NOPRODUCTO");
        
        // Skipped when the NOPRODUCTO field is missing, null, empty or "0"; for "12" the SQL gains
        // and b.cproducto NOT IN ('12').
        if (vProducto != null && vProducto.getValue() != null && !vProducto.getValue().equals("") &&
            vProducto.getStringValue().compareTo("0") != 0) {
            
            noproducto = vProducto.getStringValue();
            // Se escapan las comillas simples para no romper el literal SQL
            String condicion7 =" and b.cproducto NOT IN ('"+ (noproducto.replace("'", "''") ) +"')" ;
            sql_final +=condicion7;
        }
        
        return sql_final;
    }
    
     private String addConditionProdRel (String sql_final) {
             String condicion3 = " and c.crelacionproducto = :crelacionProd ";
             String condicion7=" and c.crelacionproducto = :crelacionProd ";
            // Same precedence as setParametersJEP: a non-blank control relationship first, then
            // the criterion value.
            if (crelacionProdControl != null && !crelacionProdControl.trim().isEmpty()) {
                sql_final += condicion7;
            } else if (crelacionProd != null) {
                sql_final += condicion3;
            } 
     return sql_final;
    }

    
    public void obtainProducGroup(Detail pDetail) throws Exception {
        Field vGrupoProducto = pDetail.findFieldByName("VGRUPOPRODUCTO");     
        // Skipped when the field is missing, empty or "0", so vgrupoProducto keeps its current
        // value.
        if (vGrupoProducto != null && !vGrupoProducto.getValue().equals("") &&
            vGrupoProducto.getStringValue().compareTo("0") != 0) {
            vgrupoProducto = vGrupoProducto.getStringValue();
        }
    }
        public void obtainProductRelationShip(Detail detail) {
        Field relacion = detail.findFieldByName("RELACION_PRODUCTO");
        if (relacion != null && relacion.getValue() != null) {
            // Empty or blank values clear the control, letting the CRELACIONPRODUCTO criterion
            // apply instead.
            if (!relacion.getValue().equals("") && relacion.getStringValue().trim().length() > 0) {
                crelacionProdControl = relacion.getStringValue();
            } else {
                crelacionProdControl = null;
            }
        } else {
            crelacionProdControl = null;
        }
    }

    /**
     * Implementación del q-method
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        // No reverse action; the detail is returned unchanged.
        return pDetail;
    }
}
