/*
 * Lists the product groups of a subsystem that the given person can take out, with their
 * descriptions, and pages them into the CGRUPOPRODUCTO and DESCRIPCIONGRUPO columns of the
 * VPRODUCTOMONEDA table. getExtraCriteria first turns the CGRUPOPRODUCTO criterion into either a
 * LIKE filter or an exclusion clause and stores the result in fields. armarSentencia and
 * getStructureField then read those fields to build and bind the native SQL. The fields are not
 * cleared between calls, so values from an earlier execute on the same instance carry over.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

@SuppressWarnings("unchecked")
/**
 * Lista los grupos de productos que dependiendo del tipo de persona puede
 * adquirir en las plataformas. 
 * 
 */
public class LovGroupsAccount extends QueryCommand {

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * The inner query w collects distinct groups whose products match the person's banking type
	 * and have a trequeridoproductos row with plataformaventas=1 for the person type. The outer
	 * query adds the group description from tgruposproducto for the same subsystem.
	 */
	private static final String SQL_GRUPOS = "select w.cgrupoproducto, x.descripcion  from tgruposproducto x "
		+ ",(select distinct b.cgrupoproducto from tpersona a,tproductomoneda b "
		+ "where a.cpersona=:cpersona and a.fhasta=:fhasta and a.ctipobanca=b.ctipobanca "
		+ "and exists (select 1 from trequeridoproductos c where (c.PERSONANATURAL = (case when a.ctipopersona= 'NAT' then 1 else 0 end) "
		+ "or c.PERSONAJURIDICA = (case when a.ctipopersona= 'JUR' then 1 else 0 end)) "
		+ "and c.csubsistema=b.csubsistema and c.cgrupoproducto=b.cgrupoproducto and c.fhasta=:fhasta and plataformaventas=1) "
		+ " and b.csubsistema=:csubsistema) w where x.fhasta=:fhasta and x.cgrupoproducto=w.cgrupoproducto and x.csubsistema=:csubsistema" ;
	
	/**
	 * Condicion especial que utilizamos para excluir grupos de productos de la lista   
	 */
	private String prodgroupExclusion;
	/**
	 * Bound to :gruposexcluidos and built by ConditionText.values from the criterion value; used
	 * only when prodgroupExclusion is set.
	 */
	private List<Object> prodgroupExcluded;
	/**
	 * Value of a CGRUPOPRODUCTO criterion whose condition is = or LIKE; in both cases
	 * armarSentencia applies it with LIKE.
	 */
	private String cproductgroup;
	
	public Detail execute(Detail pDetail) throws Exception {
		Table structurefield=null;

		structurefield = pDetail.findTableByName("VPRODUCTOMONEDA");

		if (structurefield != null) {
			ScrollableResults rs = getStructureField(structurefield);
			String[] pColumns={"CGRUPOPRODUCTO","DESCRIPCIONGRUPO"};
			new ScrollToPage(rs, structurefield, pColumns);
		}
		

		return pDetail;
	}

	private ScrollableResults getStructureField(Table structurefield) throws Exception {

		String cpersona = null;
		String csubsistema=null;
		String descripciongrupo= null;
		
		try {
			// Runs before the criterion reads so the group fields are set before armarSentencia
			// uses them; if it throws, cpersona, csubsistema and descripciongrupo all stay null.
			this.getExtraCriteria(structurefield);
			cpersona = (String) BeanManager.convertObject(structurefield.findCriterionByName("CPERSONA").getValue(),
					String.class);
			csubsistema = (String) BeanManager.convertObject(structurefield.findCriterionByName("CSUBSISTEMA").getValue(),
					String.class);
			descripciongrupo = (String) BeanManager.convertObject(
					structurefield.findCriterionByName("DESCRIPCIONGRUPO").getValue(), String.class);


		} catch (Exception ex) {/* Si falta un criterio, los valores restantes quedan en null */
		}
		
		SQLQuery util = Helper.createSQLQuery(armarSentencia(this.cproductgroup, descripciongrupo));

		setParameter(util, "cpersona", cpersona);
		setParameter(util, "csubsistema",csubsistema);
		setParameter(util, "cgrupoproducto", this.cproductgroup);
		setParameter(util, "descripciongrupo", descripciongrupo);
		// The list is bound under the same test that armarSentencia uses to append the clause
		// naming :gruposexcluidos.
		if (this.prodgroupExclusion != null) {
			util.setParameterList("gruposexcluidos", this.prodgroupExcluded);
		}
		util.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		ScrollableResults rs = null;

		util.setReadOnly(true);
		if (structurefield.getPageNumber().intValue() > 1) {
			util.setFirstResult((structurefield.getPageNumber().intValue()-1) * structurefield.getRequestedRecords().intValue());
		}
		util.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
		rs = util.scroll();
		return rs;
	}

	/**
	 * busca el criterio condicional para el grupo de productos
	 * @param structurefield tabla
	 * @throws Exception Excepcion
	 */
	private void getExtraCriteria(Table structurefield) throws Exception {
		// When several CGRUPOPRODUCTO criteria exist, the last one of each kind wins; criteria
		// with other names are ignored here.
		for(Criterion criterion:structurefield.getCriteria()) {
			if  (criterion.getName().equals("CGRUPOPRODUCTO") && 
				!criterion.getCondition().equals("=") && !criterion.getCondition().equals("LIKE")) {
				//con una condicion distinta de = o LIKE el grupo de productos se excluye de la consulta
				this.prodgroupExclusion = " and w.cgrupoproducto " + ConditionText.operator(criterion.getCondition()) + " (:gruposexcluidos) ";
				this.prodgroupExcluded = ConditionText.values(criterion.getCondition(), criterion.getValue());
			}
			else if  (criterion.getName().equals("CGRUPOPRODUCTO") && 
						(criterion.getCondition().equals("=")  || criterion.getCondition().equals("LIKE"))) {
				// A plain cast: the value must already be a String, or this throws
				// ClassCastException.
				this.cproductgroup= (String) criterion.getValue();
			}
			
		}
	}

	private String armarSentencia(String cgrupoproducto, String descripciongrupo) {

		String ordengrupo = " order by w.cgrupoproducto";
		String condicion = " and w.cgrupoproducto like :cgrupoproducto ";
        String condicion2 = " and x.descripcion like upper(:descripciongrupo) ";
		
		String sql_final = LovGroupsAccount.SQL_GRUPOS;


		sql_final = this.addCondition(sql_final, condicion, cgrupoproducto);
		// The exclusion text acts as its own null test: it is appended only once getExtraCriteria
		// has built it, after the group LIKE filter and before the description filter.
		sql_final = this.addCondition(sql_final, this.prodgroupExclusion, this.prodgroupExclusion);
		sql_final = this.addCondition(sql_final, condicion2, descripciongrupo);

		return sql_final + ordengrupo;

	}

	private String addCondition(String sql, String condicion, String param) {
		String sqlf = sql;

		if (param != null) {
			sqlf += condicion;

		}
		return sqlf;
	}

	private void setParameter(SQLQuery util, String pName, String pValue) throws Exception {
		if (pValue != null) {
			util.setString(pName, pValue);
		}
	}
}
