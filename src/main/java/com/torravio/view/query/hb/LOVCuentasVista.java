/*
 * Fills the VCUENTASVISTATEMP table with one page of a person's accounts from VCUENTASVISTA. The
 * view is joined to the product, product group and account tables for descriptions and the opening
 * branch. execute reads the person, company, language and excluded group code from the table's
 * criteria. It binds them together with the default expiry date and page bounds, then passes each
 * result row to fillDetail, which adds it as a Record.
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

public class LOVCuentasVista extends QueryCommand {

	/**
	 * ROWNUM caps the result at the last row of the requested page, and the offset set in execute
	 * skips the earlier pages. The two unaliased DESCRIPCION columns are read by position: product
	 * first, then group.
	 */
	private String sqlCuentasVista = 
			" SELECT vcv.CCUENTA, vcv.CRELACIONPRODUCTO, vcv.NOMBRECUENTA, vcv.CPRODUCTO, vcv.CGRUPOPRODUCTO, vcv.LIBRETA, vcv.CSUBSISTEMA, "
		+	" tp.DESCRIPCION, tg.DESCRIPCION, tc.CSUCURSAL_APERTURA "
		+	" FROM TPRODUCTO tp, VCUENTASVISTA vcv, TGRUPOSPRODUCTO tg, TCUENTA tc "
		+	" WHERE vcv.CPRODUCTO = tp.CPRODUCTO "
		+	" AND vcv.CGRUPOPRODUCTO = tp.CGRUPOPRODUCTO "
		+	" AND vcv.CSUBSISTEMA = tp.CSUBSISTEMA "
		+	" AND vcv.CGRUPOPRODUCTO = tg.CGRUPOPRODUCTO "
		+	" AND vcv.CSUBSISTEMA = tg.CSUBSISTEMA "
		+	" AND (vcv.CGRUPOPRODUCTO NOT IN (:cgrupoProducto)) " // tipos de cuentas que no se presentan
		+	" AND vcv.CPERSONA = :cpersona "
		+	" AND vcv.CPERSONA_COMPANIA = :cpersonaCompania "
		+	" AND tp.CIDIOMA = :cidioma "
		+	" AND tp.CPERSONA_COMPANIA = :cpersonaCompania "
		+	" AND tp.FHASTA = :fhasta "
		+	" AND tg.CIDIOMA = :cidioma "
		+	" AND tg.CPERSONA_COMPANIA = :cpersonaCompania "
		+	" AND tg.FHASTA = :fhasta "
		+	" AND tc.CCUENTA = vcv.ccuenta "
		+	" AND tc.FHASTA = :fhasta "
		+	" AND tc.CGRUPOPRODUCTO = tp.CGRUPOPRODUCTO "
		+ 	" AND tc.CPRODUCTO = tp.CPRODUCTO "
		+	" AND tc.CPERSONA_COMPANIA = :cpersonaCompania "
		+	" AND ROWNUM <= :maxResults"
		;

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table temp = pDetail.findTableByName("VCUENTASVISTATEMP");		
		// Each criterion is read and converted directly. Integer.valueOf throws
		// NumberFormatException for a non-numeric person or company code.
		Integer cpersona=Integer.valueOf(temp.findCriterionByName("CPERSONA").getValue().toString());
		String cgrupoProducto=temp.findCriterionByName("CGRUPOPRODUCTO").getValue().toString();	
		Integer cpersonaCompania=Integer.valueOf(temp.findCriterionByName("CPERSONACOMPANIA").getValue().toString());
		String cidioma=temp.findCriterionByName("CIDIOMA").getValue().toString();

		SQLQuery query=Helper.createSQLQuery(this.sqlCuentasVista);
		query.setInteger("cpersona", cpersona);
		// Binds one string, so the NOT IN compares against that single group code.
		query.setString("cgrupoProducto", cgrupoProducto);
		query.setInteger("cpersonaCompania", cpersonaCompania);
		query.setString("cidioma", cidioma);
		
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		// Page 2 gives maxResults 20 and a first result of 10, so the eleventh to twentieth
		// matching rows are returned.
		query.setInteger("maxResults", temp.getPageNumber()*10);
		query.setReadOnly(true);
		query.setFirstResult((temp.getPageNumber()-1)*10);
		
		// Records are cleared before the query runs, so if list() throws, the table is left empty.
		temp.clearRecords();
		List <Object[]> list=query.list();
		
		for (Object[] objects : list) {
			fillDetail(objects,temp);
		}
		return pDetail;
	}

	private void fillDetail(Object[] objects, Table temp) throws Exception{
		// Positions follow the select list: 0 to 6 come from the view, 7 and 8 are the product and
		// group descriptions, and 9 is the opening branch from TCUENTA.
		String ccuenta =((String) BeanManager.convertObject(objects[0], String.class)).toString();	
		String crelacionproducto = ((String) BeanManager.convertObject(objects[1], String.class)).toString();
		String nombreCuenta = ((String) BeanManager.convertObject(objects[2], String.class)).toString();
		String cproducto = ((String) BeanManager.convertObject(objects[3], String.class)).toString();
		String cgrupoProducto = ((String) BeanManager.convertObject(objects[4], String.class)).toString();
		String libreta = ((String) BeanManager.convertObject(objects[5], String.class)).toString();		
		String csubsistema = ((String) BeanManager.convertObject(objects[6], String.class)).toString();	
		String descripcionProducto = ((String) BeanManager.convertObject(objects[7], String.class)).toString();			
		String descripcionGrupoProducto = ((String) BeanManager.convertObject(objects[8], String.class)).toString();
		String csucursalapertura = ((String) BeanManager.convertObject(objects[9], String.class)).toString();
		
		Record record = new Record();

		record.addField(new Field("CCUENTA", ccuenta));
		record.addField(new Field("CRELACIONPRODUCTO", crelacionproducto));
		record.addField(new Field("NOMBRECUENTA", nombreCuenta));
		record.addField(new Field("CPRODUCTO", cproducto));
		record.addField(new Field("CGRUPOPRODUCTO", cgrupoProducto));
		record.addField(new Field("LIBRETA", libreta));
		record.addField(new Field("CSUBSISTEMA", csubsistema));
		record.addField(new Field("DESCRIPCIONPRODUCTO", descripcionProducto));
		record.addField(new Field("DESCRIPCIONGRUPOPRODUCTO", descripcionGrupoProducto));
		record.addField(new Field("CSUCURSALAPERTURA", csucursalapertura));
		
		
		temp.addRecord(record);	
	}

}
