/*
 * Looks up the security level required for one person on one product. The query reads the person's
 * type from tpersona and takes nivelseguridad from either the natural-person or the legal-person
 * requirement table. execute finds the VPRODUCTOMONEDA table, getStructureField reads four
 * criteria and runs the query only when all four are present, and ScrollToPage writes the single
 * value as NIVELSEGURIDAD. When the query runs but the table ends with no records counted, the
 * records it still holds get NIVELSEGURIDAD 0.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class LovSecurityLevelAccount extends QueryCommand{
	private static final long serialVersionUID = 1L;

	/**
	 * Each CASE branch is a scalar subquery, so it yields nivelseguridad when one requirement row
	 * matches and null when none does. The outer query gives one row per tpersona row with the
	 * matching fhasta.
	 */
	private static final String  SQL_NIVELSEGURIDAD="select case when a.ctipopersona = 'NAT' then( select p.nivelseguridad nivelseguridad " +
	"from trequeridonaturales  p where p.csubsistema=:csubsistema and cgrupoproducto=:grupo and cproducto=:producto " +
	"and fhasta=:fhasta) else(select p.nivelseguridad nivelseguridad from trequeridojuridicos p where " +
	"p.csubsistema=:csubsistema and cgrupoproducto=:grupo and cproducto=:producto and fhasta=:fhasta) end from tpersona a " +
	"where a.cpersona=:cpersona and a.fhasta=:fhasta";


    public Detail execute(Detail pDetail) throws Exception {
            Table structurefield = pDetail.findTableByName("VPRODUCTOMONEDA");
            if (structurefield != null) {
                ScrollableResults rs = getStructureField(structurefield);
                // A null scroll means a criterion was missing, and the table is left as it was.
                if (rs !=null){
                    String[] pColumns = {"NIVELSEGURIDAD" };
                    new ScrollToPage(rs, structurefield, pColumns);

                    // Only reached when the query ran; each record returned by getRecords gets
                    // NIVELSEGURIDAD 0, and the field is created where absent.
                    if(structurefield.getRecordCount()<1){
                        for (Record rec : structurefield.getRecords()){
                            rec.findFieldByNameCreate("NIVELSEGURIDAD").setValue(0);
                        }
                    }
                }
            }
            return pDetail;

    }

    private ScrollableResults getStructureField(Table structurefield) throws Exception {
            String cpersona = null;
            String csubsistema = null;
            String cgrupoproducto = null;
            String cproducto = null;
                        
            // A failure here is discarded and the remaining values stay null. For example, a
            // missing CPERSONA criterion leaves all four null and skips the query.
            try {
                    cpersona = (String)BeanManager.convertObject(structurefield.findCriterionByName("CPERSONA").getValue(), String.class);
                    csubsistema = (String)BeanManager.convertObject(structurefield.findCriterionByName("CSUBSISTEMA").getValue(), String.class);
                    cgrupoproducto = (String)BeanManager.convertObject(structurefield.findCriterionByName("CGRUPOPRODUCTO").getValue(), String.class);
                    cproducto = (String)BeanManager.convertObject(structurefield.findCriterionByName("CPRODUCTO").getValue(), String.class);

                } catch (Exception e) {}
            
            ScrollableResults rs = null;
            if(cpersona!=null && csubsistema!=null && cgrupoproducto!=null && cproducto!=null){
                // The query itself chooses trequeridonaturales or trequeridojuridicos by person type
                SQLQuery util = Helper.createSQLQuery( SQL_NIVELSEGURIDAD);
                setParameter(util, "cpersona", cpersona);
                setParameter(util, "csubsistema", csubsistema);
                setParameter(util, "grupo", cgrupoproducto);
                setParameter(util, "producto",cproducto);
                // One date serves all three :fhasta placeholders.
                util.setDate("fhasta",ApplicationDates.getDefaultExpiryDate());
                util.setReadOnly(true);
                // Page 2 with 5 requested records starts at row 5 and asks for 6 rows.
                if (structurefield.getPageNumber() > 1)
	            util.setFirstResult((structurefield.getPageNumber() - 1) * structurefield.getRequestedRecords());
                util.setMaxResults(structurefield.getRequestedRecords() + 1);
                rs = util.scroll();
            }
            
            return rs;
    }
    
    

    /**
     * Binds pValue as a string only when it is non-null.
     */
    private void setParameter(SQLQuery util, String pName, String pValue) throws Exception {
            if (pValue != null) {
                    util.setString(pName, pValue);
            }
    }

}
