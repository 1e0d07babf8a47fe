/*
 * Lists one user's non-reversed balance movements for a paged query screen. The filters come from
 * the criteria of the "TEMP" table in a Detail. execute stores those criteria in instance fields
 * and clears the table, and executeQuery then binds them to a native SQL statement. Each returned
 * row is turned by fillDetail into a Record added back to the same table. Each call loads one page
 * of ten rows and sets a flag that tells whether a further page exists.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;
import java.util.Locale;

import org.hibernate.SQLQuery;

public class vCajaTransaccionesDia extends QueryCommand {
	/**
	 * These fields pass the criteria from execute to executeQuery, so they are only valid after
	 * execute has filled them; pcusuario is matched exactly, the others through LIKE.
	 */
	private String pcusuario;
	private String psub;
	private String ptran;
	private String ptc;
	private String pcp;
	/**
	 * Bound to the :pdc parameter, not a parameter named after it.
	 */
	private String pcd;
	private String pcta;	

	/**
	 * The inner query groups raw saldo rows, summing VALORMONEDACUENTA and taking the earliest
	 * FREALDESDE per group. For CSUBSISTEMA '03' or '12' it shows NUMERODOCUMENTO in place of
	 * CCUENTA, with ' ' when null, and shows SUBCUENTA 0 as ' '. The CCUENTA LIKE filter tests the
	 * stored column, because select aliases are not visible in WHERE. The select order fixes the
	 * array indexes that fillDetail reads.
	 */
	public static final String SQL="select t.CUSUARIO, t.NUMEROMENSAJE, t.CSUBSISTEMA_TRANSACCION, t.CTRANSACCION, t.CTIPOCOMPONENTE, t.CCOMPONENTECODIGO, "+
" t.DEBITOCREDITO, t.CCUENTA, t.SUBCUENTA, "+
" t.FREALDESDE, VALORMONEDACUENTA, t.REVERSO, x.DESCRIPCION DESCRIPCIONX, "+
" y.DESCRIPCION DESCRIPCIONY "+
" from ( "+
" select a.CUSUARIO, NUMEROMENSAJE, a.CSUBSISTEMA_TRANSACCION, a.CTRANSACCION, a.VERSIONTRANSACCION, CTIPOCOMPONENTE, CCOMPONENTECODIGO, "+ 
" DEBITOCREDITO, "+
" nvl(DECODE(a.CSUBSISTEMA,'03',NUMERODOCUMENTO,'12',NUMERODOCUMENTO,CCUENTA),' ') CCUENTA, "+
" decode(SUBCUENTA,0,' ',SUBCUENTA) SUBCUENTA, "+
" min(FREALDESDE) FREALDESDE, sum(VALORMONEDACUENTA) VALORMONEDACUENTA, "+
" REVERSO "+
" from TTRANSACCIONSALDOS a, TSUCURSALFECHACONTABLE b, TSUBSISTEMATRANSACCIONESID c "+
" where a.CPERSONA_COMPANIACUENTA = b.CPERSONA_COMPANIA "+
" and CSUCURSAL_ORIGEN = b.CSUCURSAL "+
" and FCONTABLE = FCONTABLEDESDE "+
" and CTIPOSALDOCATEGORIA = 'SAL' "+
" and CTIPORETENCION is null "+
" and NUMEROMENSAJE_REVERSO is null "+
" and REVERSO = '0' "+
" and a.CSUBSISTEMA_TRANSACCION = c.CSUBSISTEMA "+
" and a.CTRANSACCION = c.CTRANSACCION "+
" and a.VERSIONTRANSACCION = c.VERSIONTRANSACCION "+
" and PRESENTARENREVERSO = '1' "+
" and a.CUSUARIO = :cusuario "+
" and b.FHASTA = :fhasta "+
" and a.CSUBSISTEMA_TRANSACCION LIKE :psub "+
" and a.CTRANSACCION LIKE :ptran "+
" and CTIPOCOMPONENTE LIKE :ptc "+
" and CCOMPONENTECODIGO LIKE :pcp "+
" and DEBITOCREDITO LIKE :pdc "+
" and CCUENTA LIKE :pcta "+
" group by "+ 
" NUMEROMENSAJE, FCONTABLEDESDE, a.CUSUARIO, a.CPERSONA_COMPANIACUENTA, CSUCURSAL_ORIGEN, COFICINA_ORIGEN, "+
" DEBITOCREDITO, a.CSUBSISTEMA, CCUENTA, SUBCUENTA, "+
" CMONEDA_CUENTA, CMONEDA_OFICIAL, "+
" NUMERODOCUMENTO, NUMEROPAPELETA, a.CSUBSISTEMA_TRANSACCION, a.CTRANSACCION, a.VERSIONTRANSACCION, a.SCOMPONENTE, "+
" CTIPOCOMPONENTE, CCOMPONENTECODIGO, REVERSO, MODOTRANSACCION, CGRUPOPRODUCTO, CPRODUCTO, "+
" CPERSONA, CGRUPOBALANCE, CSUBGRUPOBALANCE, CCATEGORIACONTABLE, "+
" CGRUPOCONTABLE, CSUBGRUPOCONTABLE, "+
" CSUBSISTEMA_ORIGEN, CTRANSACCION_ORIGEN, VERSIONTRANSACCION_ORIGEN "+	
" order by FREALDESDE) t join TSUBSISTEMATRANSACCIONES x on x.CTRANSACCION = t.CTRANSACCION "+ 
" and x.CSUBSISTEMA = t.CSUBSISTEMA_TRANSACCION and x.VERSIONTRANSACCION = t.VERSIONTRANSACCION "+
" join TCOMPONENTECODIGOS y on y.CCOMPONENTECODIGO = t.CCOMPONENTECODIGO "+
" order by t.FREALDESDE, t.NUMEROMENSAJE, t.CSUBSISTEMA_TRANSACCION, t.CTRANSACCION, t.VERSIONTRANSACCION, "+
" t.CTIPOCOMPONENTE, t.CCOMPONENTECODIGO, t.DEBITOCREDITO, t.CCUENTA, t.SUBCUENTA ";

	/**
	 * Returns the same Detail, with TEMP's records replaced by the requested page.
	 */
	public Detail execute(Detail detail) throws Exception {
		Table tabla = detail.findTableByAlias("TEMP");
		pcusuario = (String) tabla.findCriterionByName("CUSUARIO").getValue();
		psub = (String) tabla.findCriterionByName("CSUBSISTEMA_TRANSACCION").getValue();
		ptran = (String) tabla.findCriterionByName("CTRANSACCION").getValue();
		ptc = (String) tabla.findCriterionByName("CTIPOCOMPONENTE").getValue();
		pcp = (String) tabla.findCriterionByName("CCOMPONENTECODIGO").getValue();
		pcd = (String) tabla.findCriterionByName("DEBITOCREDITO").getValue();
		pcta = (String) tabla.findCriterionByName("CCUENTA").getValue();

		// A null criterion becomes "", which executeQuery wraps as "%%", so for the LIKE filters
		// it matches any non-null value.
		if (pcusuario == null) {
			pcusuario = "";
		}
		if (psub == null) {
			psub = "";
		}
		if (ptran == null) {
			ptran = "";
		}
		if (ptc == null) {
			ptc = "";
		}
		if (pcp == null) {
			pcp = "";
		}
		if (pcd == null) {
			pcd = "";
		}
		if (pcta == null) {
			pcta = "";
		}

	
		// Clears old rows first, so that only the rows of the page now being loaded remain in the
		// table.
		tabla.clearRecords();	
		this.executeQuery(detail,tabla);
		return detail;
	}
	
	private void executeQuery(Detail detail, Table temp) throws Exception  {
     	// Parameters are bound by name, so their order here does not matter.
     	SQLQuery query = Helper.createSQLQuery(SQL);
		query.setString("cusuario",pcusuario);
		// Restricts the join to branch accounting-date rows whose FHASTA equals the application's
		// default expiry timestamp.
		query.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		// Each filter becomes a contains-match; for example, psub "12" becomes "%12%" and also
		// matches "012".
		query.setString("psub","%"+psub+"%");
		query.setString("ptran","%"+ptran+"%");
		// Only the component type and debit/credit filters are upper-cased, with a fixed locale so
		// the result does not depend on the server's default locale.
		query.setString("ptc","%"+ptc.toUpperCase(Locale.ENGLISH)+"%");
		query.setString("pcp","%"+pcp+"%");
		query.setString("pdc","%"+pcd.toUpperCase(Locale.ENGLISH)+"%");
		query.setString("pcta","%"+pcta+"%");
		// Pages of 10 rows; one extra row tells whether another page exists
		query.setMaxResults(11);
		// Page numbers start at 1: page 1 skips 0 rows and page 3 skips 20 rows, reading rows 21
		// to 31.
		query.setFirstResult((temp.getPageNumber()-1)*10);
		List<Object[]> list=query.list();
		// At most ten rows become records; an eleventh row, if present, is never shown.
		for (int i=0;i<10 && i<list.size();i++){
			Object[] objects=list.get(i);
			this.fillDetail(objects,temp);
		}
		// The flag is the string "1" only when the eleventh row came back, and "0" otherwise.
		if(list.size()>10){
			temp.setHasMorePages("1");
		}
		else{
			temp.setHasMorePages("0");
		}
    }
	
	/**
	 * Converts each column, by its position in SQL's select list, to a String and adds one Record
	 * to temp. The fields use the same order and column names as the query, so a change to the
	 * select list must be mirrored here.
	 */
	private void fillDetail(Object[] objects, Table temp) throws Exception {
		String CUSUARIO = ((String)BeanManager.convertObject(objects[0], String.class)).toString();
		String NUMEROMENSAJE = ((String)BeanManager.convertObject(objects[1], String.class)).toString();
		String CSUBSISTEMA_TRANSACCION = ((String)BeanManager.convertObject(objects[2], String.class)).toString();
		String CTRANSACCION = ((String)BeanManager.convertObject(objects[3], String.class)).toString();		
		String CTIPOCOMPONENTE = ((String)BeanManager.convertObject(objects[4], String.class)).toString();
		String CCOMPONENTECODIGO = ((String)BeanManager.convertObject(objects[5], String.class)).toString();
		String DEBITOCREDITO = ((String)BeanManager.convertObject(objects[6], String.class)).toString();		
		String CCUENTA = ((String)BeanManager.convertObject(objects[7], String.class)).toString();
		String SUBCUENTA = ((String)BeanManager.convertObject(objects[8], String.class)).toString();		
		String FREALDESDE = ((String)BeanManager.convertObject(objects[9], String.class)).toString();		
		String VALORMONEDACUENTA = ((String)BeanManager.convertObject(objects[10], String.class)).toString();
		String REVERSO = ((String)BeanManager.convertObject(objects[11], String.class)).toString();		
		String DESCRIPCIONX = ((String)BeanManager.convertObject(objects[12], String.class)).toString();		
		String DESCRIPCIONY = ((String)BeanManager.convertObject(objects[13], String.class)).toString();		
		
		Record record = new Record();
		Field f1 = new Field("CUSUARIO", CUSUARIO);
		record.addField(f1);
		Field f2 = new Field("NUMEROMENSAJE", NUMEROMENSAJE);
		record.addField(f2);
		Field f3 = new Field("CSUBSISTEMA_TRANSACCION", CSUBSISTEMA_TRANSACCION);
		record.addField(f3);
		Field f4 = new Field("CTRANSACCION", CTRANSACCION);
		record.addField(f4);
		Field f5 = new Field("CTIPOCOMPONENTE", CTIPOCOMPONENTE);
		record.addField(f5);
		Field f6 = new Field("CCOMPONENTECODIGO", CCOMPONENTECODIGO);
		record.addField(f6);
		Field f7 = new Field("DEBITOCREDITO", DEBITOCREDITO);
		record.addField(f7);							
		Field f8 = new Field("CCUENTA", CCUENTA);
		record.addField(f8);
		Field f9 = new Field("SUBCUENTA", SUBCUENTA);
		record.addField(f9);
		Field f10 = new Field("FREALDESDE", FREALDESDE);
		record.addField(f10);
		Field f11 = new Field("VALORMONEDACUENTA", VALORMONEDACUENTA);
		record.addField(f11);						
		Field f12 = new Field("REVERSO", REVERSO);
		record.addField(f12);		
		Field f13 = new Field("DESCRIPCIONX", DESCRIPCIONX);
		record.addField(f13);	
		Field f14 = new Field("DESCRIPCIONY", DESCRIPCIONY);
		record.addField(f14);
		
		temp.addRecord(record);
	}		
}
