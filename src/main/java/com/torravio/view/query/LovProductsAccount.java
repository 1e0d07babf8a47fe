/*
 * Lists the products, with descriptions, that a given person may take in one subsystem and product
 * group. A product must exist for the person's banking type and be flagged in trequeridoproductos
 * for the sales platform and for the person's kind. execute finds the VPRODUCTOMONEDA table, and
 * getStructureField reads the criteria, builds the SQL through armarSentencia and runs a paged
 * scroll. ScrollToPage then writes CPRODUCTO and DESCRIPCIONPRODUCTO back into the table. Product
 * code and description are optional LIKE filters.
 */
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

public class LovProductsAccount extends QueryCommand{
	private static final long serialVersionUID = 1L;

	/**
	 * The EXISTS test compares the flags with 1 or 0 derived from the person type. For 'NAT' it
	 * passes when PERSONANATURAL is 1 or PERSONAJURIDICA is 0; for 'JUR' it passes when
	 * PERSONANATURAL is 0 or PERSONAJURIDICA is 1. distinct folds repeats from several
	 * tproductomoneda rows of the same product.
	 */
	private static final String SQL_PRODUCTOS="select distinct b.cproducto,f.descripcion" +
	" from tpersona a,tproductomoneda b,tproducto f" +
	" where a.cpersona=:cpersona and a.fhasta=:fhasta and a.ctipobanca=b.ctipobanca" +
	" and exists" +
	" (select 1 from trequeridoproductos c where (c.PERSONANATURAL = (case when a.ctipopersona= 'NAT' then 1 else 0 end)" +
       	" or c.PERSONAJURIDICA = (case when a.ctipopersona= 'JUR' then 1 else 0 end)) and" +   
	" c.csubsistema=b.csubsistema and c.cgrupoproducto=b.cgrupoproducto and c.cproducto=b.cproducto and c.fhasta=:fhasta" +
	" and plataformaventas=1)" +
	" and b.cgrupoproducto=:grupo and b.csubsistema=:csubsistema and f.fhasta=:fhasta" +
        " and b.cproducto=f.cproducto and b.cgrupoproducto=f.cgrupoproducto and b.csubsistema=f.csubsistema" ;

    public Detail execute(Detail pDetail) throws Exception {
            Table structurefield = pDetail.findTableByName("VPRODUCTOMONEDA");
            if (structurefield != null) {
                ScrollableResults rs = getStructureField(structurefield);
                // DESCRIPCIONPRODUCTO receives f.descripcion, the second selected column.
                String[] pColumns = {"CPRODUCTO", "DESCRIPCIONPRODUCTO" };
                new ScrollToPage(rs, structurefield, pColumns);
            }
            return pDetail;

    }

    private ScrollableResults getStructureField(Table structurefield) throws Exception {
            String cpersona = null;
            String csubsistema = null;
            String cgrupoproducto = null;
            String cproducto = null;
            String descripcionproducto = null;
            
            // A criterion that is absent or fails to convert comes back null; for cpersona,
            // csubsistema and cgrupoproducto that leaves a placeholder of the base SQL unbound.
            cpersona = criterionValue(structurefield, "CPERSONA");
            csubsistema = criterionValue(structurefield, "CSUBSISTEMA");
            cgrupoproducto = criterionValue(structurefield, "CGRUPOPRODUCTO");
            cproducto = criterionValue(structurefield, "CPRODUCTO");
            descripcionproducto = criterionValue(structurefield, "DESCRIPCIONPRODUCTO");
            ScrollableResults rs = null;
            // Only cproducto and descripcionproducto change the SQL text; the other criteria fill
            // placeholders that the base query always has.
            SQLQuery util = Helper.createSQLQuery(armarSentencia(cproducto,descripcionproducto));
            setParameter(util, "cpersona", cpersona);
            setParameter(util, "csubsistema", csubsistema);
            setParameter(util, "grupo", cgrupoproducto);
            setParameter(util, "cproducto", cproducto);
            setParameter(util, "descripcionproducto", descripcionproducto);            
            // One date fills every :fhasta placeholder, on tpersona, trequeridoproductos and
            // tproducto.
            util.setDate("fhasta",ApplicationDates.getDefaultExpiryDate());
            util.setReadOnly(true);
            // Page 2 with 10 requested records starts at row 10 and asks for 11 rows.
            if (structurefield.getPageNumber() > 1)
	      	util.setFirstResult((structurefield.getPageNumber() - 1) * structurefield.getRequestedRecords());
            util.setMaxResults(structurefield.getRequestedRecords() + 1);
            rs = util.scroll();
            return rs;
    }

    private String armarSentencia(String cproducto,String descripcionproducto) {
            String ordenproducto =" order by b.cproducto";
            String condicion = " and b.cproducto  like :cproducto " ;
            // upper applies only to the bound pattern, so the stored description is matched as it
            // is stored.
            String condicion2 = " and f.descripcion  like upper(:descripcionproducto) ";

            String sql_final = SQL_PRODUCTOS;
            sql_final = addCondition(sql_final, condicion, cproducto);
            sql_final = addCondition(sql_final, condicion2, descripcionproducto);
            return sql_final + ordenproducto;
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
     * Returns null on any exception, including a missing criterion, so a failed conversion looks
     * the same as an absent filter.
     */
    private String criterionValue(Table structurefield, String pName) {
            try {
                    return (String)BeanManager.convertObject(structurefield.findCriterionByName(pName).getValue(), String.class);
            } catch (Exception e) {
                    return null;
            }
    }

    private void setParameter(SQLQuery util, String pName, String pValue) throws Exception {
            if (pValue != null) {
                    util.setString(pName, pValue);
            }
    }

}
