/*
 * Lists a ten-row page of current accounts whose subsystem and product group equal the caller's
 * criteria, filtered by account code and name patterns, and adds them as records to the request
 * table aliased TEMP. execute copies the four criteria into instance fields and supplies defaults
 * for the code and the name. executeQuery then binds the fields into the native SQL, pages the
 * result and hands each row to fillDetail. executeQuery depends on execute having set those fields
 * first.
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

/**
 * LISTA DE CUENTAS POR PERSONA.
 */
public class LOVCuentasPersona extends QueryCommand {

	private String pccuenta;
	private String pnombrecuenta;
	private String pgrupo;
	private String psubsistema;

	/**
	 * The join to TPERSONA only requires the account's owner to have a current person row; no
	 * criterion limits which person. Subsystem and group are compared by equality, while the code
	 * and name use LIKE.
	 */
	public static final String SQL = "select a.CCUENTA, c.NOMBRECUENTA "
	                   		  	   +" from   TCUENTASPERSONA a, TPERSONA b, TCUENTA c, TPRODUCTO d "
                           		   +" where  a.CPERSONA = b.CPERSONA "
								   +" and  a.CPERSONA_COMPANIA = c.CPERSONA_COMPANIA "
								   +" and  a.CCUENTA = c.CCUENTA "
								   +" and  c.CPERSONA_COMPANIA = d.CPERSONA_COMPANIA "
								   +" and  c.CSUBSISTEMA = d.CSUBSISTEMA "
								   +" and  c.CGRUPOPRODUCTO = d.CGRUPOPRODUCTO "
								   +" and  c.CPRODUCTO = d.CPRODUCTO "
								   +" and  a.fHasta = :fhasta "
								   +" and  b.fHasta = :fhasta "
								   +" and  c.fHasta = :fhasta "
								   +" and  d.fHasta = :fhasta "
								   +" and a.ccuenta like :pccuenta "
								   +" and c.nombrecuenta like :pnombrecuenta "
								   +" and c.CSUBSISTEMA = :csubsistema "
								   +" and c.CGRUPOPRODUCTO = :cgrupoproducto ";

	@Override
	public Detail execute(Detail detail) throws Exception {
		Table tabla = detail.findTableByAlias("TEMP");
		this.pccuenta = (String) tabla.findCriterionByName("CCUENTA").getValue();
		this.pnombrecuenta = (String) tabla.findCriterionByName("NOMBRECUENTA").getValue();
		// Unlike the code and name, GRUPOPRODUCTO and SUBSISTEMA get no default, and they are
		// bound as given into equality comparisons.
		this.pgrupo = (String) tabla.findCriterionByName("GRUPOPRODUCTO").getValue();
		this.psubsistema = (String) tabla.findCriterionByName("SUBSISTEMA").getValue();
		// A null code becomes "%%" and a null name becomes "", which is wrapped into "%%". Either
		// default then matches any non-null value.
		if (this.pccuenta == null) {
			this.pccuenta = "%%";
		}
		if (this.pnombrecuenta == null) {
			this.pnombrecuenta = "";
		}
		executeQuery(detail, tabla);
		return detail;
	}
    /**
     * Execute the query
     * @param detail
     * @param temp
     * @throws Exception 
     */
    private void executeQuery(Detail detail, Table temp) throws Exception {
        SQLQuery query = Helper.createSQLQuery(LOVCuentasPersona.SQL);
        query.setString("pccuenta", this.pccuenta);
        // The name is uppercased and wrapped, so "cte" is matched as "%CTE%".
        query.setString("pnombrecuenta", "%" + this.pnombrecuenta.toUpperCase() + "%");
        query.setString("csubsistema", this.psubsistema);
        query.setString("cgrupoproducto", this.pgrupo);
        query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

        query.setMaxResults(10);
        // Offset and limit select one page: page 1 starts at row 0 and returns at most rows 1 to
        // 10.
        query.setFirstResult((temp.getPageNumber() - 1) * 10);
        List<Object[]> list = query.list();

        for (Object[] objects : list) {
            fillDetail(objects, temp);
        }
    }

    /**
     * Fill the detail
     * @param objects
     * @param temp
     * @throws Exception 
     */
    private void fillDetail(Object[] objects, Table temp) throws Exception {
        // Columns are read by their position in the SELECT: account code first, then name.
        String ccuenta = ((String) BeanManager.convertObject(objects[0], String.class)).toString();
        String nombrecuenta = ((String) BeanManager.convertObject(objects[1], String.class)).toString();
        Record record = new Record();
        Field f1 = new Field("CCUENTA", ccuenta);
        record.addField(f1);
        Field f2 = new Field("NOMBRECUENTA", nombrecuenta);
        record.addField(f2);
        temp.addRecord(record);

     }

}
