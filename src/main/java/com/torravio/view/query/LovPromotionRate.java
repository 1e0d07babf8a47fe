/*
 * Lists the promotions of one product, identified by subsystem, product group and product code,
 * whose maturity date is on or after the accounting date. execute stores the accounting date in
 * the fcontable field before getStructureField reads it. getStructureField builds the SQL through
 * armarSentencia, binds the values and runs a paged scroll. ScrollToPage then writes
 * CPRODUCTOPROMOCION and CONDICIONES into the VPRODUCTOPROMOCION table. The promotion code and
 * conditions are optional LIKE filters.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class LovPromotionRate extends QueryCommand{

    /**
     * fvencimiento is compared with >=, so a promotion maturing on the accounting date itself is
     * still listed.
     */
    private static final String SQL_PROMOCIONES="select a.cproductopromocion, a.condiciones from tproductopromocion a" +
    " where a.csubsistema=:csubsistema  and a.cgrupoproducto=:cgrupoproducto and a.cproducto=:cproducto and a.fvencimiento>=:fvencimiento and a.fhasta=:fhasta";
    
    /**
     * Set at the start of each execute call and read by getStructureField for :fvencimiento.
     */
    public Date  fcontable;
    
    public Detail execute(Detail pDetail) throws Exception {
            // Converted before the table lookup, so this runs even when VPRODUCTOPROMOCION is
            // absent.
            fcontable = (Date)BeanManager.convertObject(pDetail.getAccountingDate(), Date.class);

            Table structurefield = pDetail.findTableByName("VPRODUCTOPROMOCION");
            if (structurefield != null) {
                ScrollableResults rs = getStructureField(structurefield);
                String[] pColumns = {"CPRODUCTOPROMOCION", "CONDICIONES"};
                new ScrollToPage(rs, structurefield, pColumns);
            }
            return pDetail;

    }

    private ScrollableResults getStructureField(Table structurefield) throws Exception {
            String csubsistema = null;
            String cgrupoproducto = null;
            String cproducto = null;
            String cproductopromocion = null;
            String condiciones = null;
            
            // An absent optional criterion stays null and its filter is skipped. Any other failed
            // criterion lookup is passed on to the caller.
            csubsistema = (String)BeanManager.convertObject(structurefield.findCriterionByName("CSUBSISTEMA").getValue(), String.class);
            cgrupoproducto = (String)BeanManager.convertObject(structurefield.findCriterionByName("CGRUPOPRODUCTO").getValue(), String.class);
            cproducto = (String)BeanManager.convertObject(structurefield.findCriterionByName("CPRODUCTO").getValue(), String.class);
            cproductopromocion = criterionValue(structurefield, "CPRODUCTOPROMOCION");
            condiciones = criterionValue(structurefield, "CONDICIONES");
            ScrollableResults rs = null;
            // Only the promotion code and conditions change the SQL text; the three product keys
            // fill placeholders of the base query.
            SQLQuery util = Helper.createSQLQuery(armarSentencia(cproductopromocion, condiciones));
            setParameter(util, "csubsistema", csubsistema);
            setParameter(util, "cgrupoproducto", cgrupoproducto);
            setParameter(util, "cproducto", cproducto);
            // Bound on every call, unlike the string values, which setParameter skips when null.
            util.setDate("fvencimiento", fcontable);
            setParameter(util, "cproductopromocion", cproductopromocion);
            setParameter(util, "condiciones", condiciones);
            util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());            
            util.setReadOnly(true);
            // Page 4 with 25 requested records starts at row 75 and asks for 26 rows.
            if (structurefield.getPageNumber() > 1)
	      	util.setFirstResult((structurefield.getPageNumber() - 1) * structurefield.getRequestedRecords());
            util.setMaxResults(structurefield.getRequestedRecords() + 1);
            rs = util.scroll();
            return rs;
    }

    /**
     * With only condiciones set, the text ends in " and a.condiciones like :condiciones  order by
     * a.cproductopromocion".
     */
    private String armarSentencia(String cproductopromocion, String condiciones) {
            String ordenmoneda = " order by a.cproductopromocion";
            String condicion = " and a.cproductopromocion like :cproductopromocion ";
            String condicion2 = " and a.condiciones like :condiciones ";
                    
            String sql_final = SQL_PROMOCIONES;
            sql_final = addCondition(sql_final, condicion, cproductopromocion);
            sql_final = addCondition(sql_final, condicion2, condiciones); 
            return sql_final + ordenmoneda;
    }

    /**
     * Only null skips the clause; an empty string still appends it.
     */
    private String addCondition(String sql, String condicion, String param) {
            if (param != null) {
                    sql = sql + condicion;
            }
            return sql;
    }

    /**
     * Returns null only for an absent criterion; a conversion failure is thrown.
     */
    private String criterionValue(Table structurefield, String pName) throws Exception {
            if (structurefield.findCriterionByName(pName) == null) {
                    return null;
            }
            return (String)BeanManager.convertObject(structurefield.findCriterionByName(pName).getValue(), String.class);
    }

    private void setParameter(SQLQuery util, String pName, String pValue) throws Exception {
            if (pValue != null) {
                    util.setString(pName, pValue);
            }
    }

}
