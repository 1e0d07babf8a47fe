/*
 * Lists, ten at a time, the accounts a person holds through a principal product relation, with
 * each code in the row paired with its description from the matching catalog table. execute
 * switches the session optimizer to first-rows mode and then calls setFilters. setFilters reads
 * the CPERSONA criterion and page number into the cpersona and npg fields. executeQuery then runs
 * the paged SQL and hands each result row to fillDetail, which turns it into a Record on the TEMP
 * table. The optimizer is put back to all-rows mode in a finally block, so the switch lasts only
 * for this lookup.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class LOVCuentasPersonaPrincipal extends QueryCommand {

	/**
	 * One-based page to fetch. setFilters overwrites it from the table before each query, and
	 * executeQuery uses it to compute the row offset.
	 */
	private Integer npg=1;
	/**
	 * Statement run after the lookup to restore the session's all-rows optimizer goal.
	 */
	public static final String MODEALL="ALTER SESSION SET optimizer_mode = ALL_ROWS ";
	/**
	 * Statement run before the lookup so the database favours returning the first rows quickly,
	 * which suits a ten-row page.
	 */
	public static final String MODE="ALTER SESSION SET optimizer_mode = FIRST_ROWS ";
	
	
	/**
	 * Each description column comes from a scalar subquery, so a code with no matching catalog row
	 * yields a null description instead of dropping the account. Every table, the subqueries
	 * included, is filtered on the single :fhasta value. The select order fixes the indexes 0 to
	 * 19 that fillDetail reads.
	 */
	public static final String SQL=" SELECT A.CCUENTA,A.CRELACIONPRODUCTO, C.CSUBSISTEMA, C.CGRUPOPRODUCTO, ( SELECT G.DESCRIPCION " 
		+" FROM  TGRUPOSPRODUCTO G "
		+"        WHERE   C.CGRUPOPRODUCTO = G.CGRUPOPRODUCTO "
		+"        AND G.FHASTA = :fhasta "
	+"   ) DESCRIPCIONGRUPOPRODUCTO, "
	+"   C.CPRODUCTO, "
	+"   ( SELECT P.DESCRIPCION FROM   TPRODUCTO P "
	+"         WHERE c.CPERSONA_COMPANIA = P.CPERSONA_COMPANIA and c.CSUBSISTEMA = P.CSUBSISTEMA "
	+"        and c.CGRUPOPRODUCTO = P.CGRUPOPRODUCTO and c.CPRODUCTO = P.CPRODUCTO and P.FHASTA = :fhasta "
	+"   )DESCRIPCIONPRODUCTO, "
	+"   C.CESTATUSCUENTA, "
	+"   ( SELECT S.DESCRIPCION FROM  TESTATUSCUENTA  S "
	+"         WHERE C.CESTATUSCUENTA = S.CESTATUSCUENTA "
	+"         AND C.CSUBSISTEMA = S.CSUBSISTEMA "
	+"   AND S.FHASTA = :fhasta "
	+"   ) DESCRIPCIONESTATUS, "
	+"  "
	+"  C.NOMBRECUENTA,C.FAPERTURA,C.FREAPERTURA, C.CCONDICIONOPERATIVA, "
	+"   ( SELECT  O.DESCRIPCION FROM    TCONDICIONESOPERATIVAS O "
	+"         WHERE    C.CCONDICIONOPERATIVA = O.CCONDICIONOPERATIVA "
	+"   AND O.FHASTA = :fhasta "
	+"  )DESCRIPCIONCONDICION, "
	+"   C.CSUCURSAL, "
	+"  ( "
	+"    SELECT SUC.NOMBRE FROM  TSUCURSALES SUC "
	+"        WHERE     SUC.CSUCURSAL=C.CSUCURSAL "
	+"  AND SUC.FHASTA = :fhasta "
	+"  ) DESCRIPCIONSUCURSAL, "
	+"          "
	+"  C.COFICINA, "
	+"   ( SELECT OFI.NOMBRE FROM TSUCURSALOFICINAS OFI "
	+"         WHERE  OFI.CSUCURSAL=C.CSUCURSAL "
	+"         AND OFI.COFICINA=C.COFICINA "
	+"   AND OFI.FHASTA=:fhasta "
	+" )DESCRIPCIONOFICINA, "
	+"  C.CUSUARIO_OFICIALCUENTA, "
	+"  ( SELECT USU.ALIAS FROM TUSUARIOS USU "
	+"         WHERE  USU.CUSUARIO=C.CUSUARIO_OFICIALCUENTA "
	+"   AND USU.FHASTA=:fhasta "
	+"  ) NOMBREOFICIAL "
	+" FROM TCUENTASPERSONA A,TCUENTA C,TRELACIONPRODUCTOID   F "
	+" WHERE A.CPERSONA = :cpersona "
	+" AND A.CPERSONA_COMPANIA = C.CPERSONA_COMPANIA "
	+" AND A.CCUENTA = C.CCUENTA "
	
	+" AND A.CRELACIONPRODUCTO = F.CRELACIONPRODUCTO "
    +" AND ESPRINCIPAL = '1' "
	+" AND A.FHASTA = :fhasta "
	+" AND C.FHASTA = :fhasta"; 
	/**
	 * Person code parsed from the CPERSONA criterion by setFilters and bound as :cpersona.
	 */
	private Integer cpersona;
	
	public Detail execute(Detail detail) throws Exception {
		// Without a TEMP table there is nothing to fill, so detail is returned unchanged and the
		// optimizer mode is never touched.
		Table table = detail.findTableByAlias("TEMP");
		
		if(table!=null){
        
			// Runs before the try, so the finally block only restores a mode that was actually
			// changed.
			SQLQuery query = Helper.createSQLQuery(MODE);
			query.executeUpdate();
			try {
				table.clearRecords();
				setFilters(table);
				table.clearEmptyRecords();
			} finally {
				SQLQuery queryAll = Helper.createSQLQuery(MODEALL);
				queryAll.executeUpdate();
			}
		}
		return detail;
	}
	
	private void setFilters(Table table) throws Exception {
		String str;
       
		// parseInt throws NumberFormatException when the criterion value is not a whole number.
		str = table.findCriterionByName("CPERSONA").getValue().toString();
		cpersona = Integer.parseInt(str);
		
		
		if (cpersona != null	 ) {
			// Reads the requested page before querying, since executeQuery computes its offset
			// from npg.
			npg = table.getPageNumber();			
			table.clearRecords();
			executeQuery(table);
			return;
		}

		throw new TorravioException("GEN029", "VALOR CPERSONA INVALIDO.", new Object[] {});

	}
	
	private void executeQuery(Table temp) throws Exception {
		SQLQuery query = Helper.createSQLQuery(SQL);
		
		// Ten rows per page: page 3 gives an offset of (3-1)*10 = 20, so rows 21 to 30 are
		// returned.
		query.setMaxResults(10);
		query.setFirstResult((npg -1)*10);
		 
		// One binding serves every :fhasta in the SQL, both in the main tables and in all the
		// subqueries.
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
      
		query.setInteger("cpersona", cpersona);
		
		
		List<Object[]> list = query.list();

		temp.clearRecords();
		int x=0;
		for (Object[] object : list) {
			fillDetail(object, temp);
			x=x+1;
		}	
		// Counts the rows returned. A full page of ten sets the flag to "1", and anything shorter,
		// including an empty result, sets "0". A last page that holds exactly ten rows still
		// reports "1".
		if(x>=10){
		temp.setHasMorePages("1");
		}else{
			temp.setHasMorePages("0");
		} 
	}

	private void fillDetail(Object[] objects, Table temp) throws Exception {
				
		// Indexes follow the select list of SQL, so adding or reordering a column there means
		// shifting these positions. Every value, dates and numeric codes included, goes through
		// convertObject to String.
		String cCuenta = (String) BeanManager.convertObject(objects[0], String.class);
		String cRelacionProducto = (String) BeanManager.convertObject(objects[1], String.class);
		String cSubsistema = (String) BeanManager.convertObject(objects[2], String.class);
		String cGrupoProducto = (String) BeanManager.convertObject(objects[3], String.class);
		String descripcionGrupoProducto = (String) BeanManager.convertObject(objects[4], String.class);			
		String cProducto = (String) BeanManager.convertObject(objects[5], String.class);
		String descripcionProducto = (String) BeanManager.convertObject(objects[6], String.class);
		String cEstatusCuenta = (String) BeanManager.convertObject(objects[7], String.class);
		String descripcionEstatus = (String) BeanManager.convertObject(objects[8], String.class);
		String nombreCuenta = (String) BeanManager.convertObject(objects[9], String.class);
		String fApertura = (String) BeanManager.convertObject(objects[10], String.class);
		String fReapertura = (String) BeanManager.convertObject(objects[11], String.class);
		String cCondicionOperativa = (String) BeanManager.convertObject(objects[12], String.class);
		String descripcionCondicion = (String) BeanManager.convertObject(objects[13], String.class);
		String cSucursal = (String) BeanManager.convertObject(objects[14], String.class);
		String descripcionSucursal = (String) BeanManager.convertObject(objects[15], String.class);
		String cOficina = (String) BeanManager.convertObject(objects[16], String.class);
		String descripcionOficina = (String) BeanManager.convertObject(objects[17], String.class);
		String cOficial = (String) BeanManager.convertObject(objects[18], String.class);
		String nombreOficial = (String) BeanManager.convertObject(objects[19], String.class);
		
		// Field names match the SQL column aliases, with one field per column in select order.
		Record record = new Record();

		Field f1 = new Field("CCUENTA", cCuenta);
		record.addField(f1);
		Field f2 = new Field("CRELACIONPRODUCTO", cRelacionProducto);
		record.addField(f2);		
		Field f4 = new Field("CSUBSISTEMA", cSubsistema);
		record.addField(f4);
		Field f5 = new Field("CGRUPOPRODUCTO", cGrupoProducto);
		record.addField(f5);
		Field f51 = new Field("DESCRIPCIONGRUPOPRODUCTO", descripcionGrupoProducto);
		record.addField(f51);

		Field f6 = new Field("CPRODUCTO", cProducto);
		record.addField(f6);
		Field f7 = new Field("DESCRIPCIONPRODUCTO", descripcionProducto);
		record.addField(f7);

		Field f8 = new Field("CESTATUSCUENTA", cEstatusCuenta);
		record.addField(f8);
		Field f81 = new Field("DESCRIPCIONESTATUS", descripcionEstatus);
		record.addField(f81);

		Field f9 = new Field("NOMBRECUENTA", nombreCuenta);
		record.addField(f9);

		Field f10 = new Field("FAPERTURA", fApertura);
		record.addField(f10);

		Field f11 = new Field("FREAPERTURA", fReapertura);
		record.addField(f11);

		Field f12 = new Field("CCONDICIONOPERATIVA", cCondicionOperativa);
		record.addField(f12);
		Field f121 = new Field("DESCRIPCIONCONDICION", descripcionCondicion);
		record.addField(f121);

		Field f13 = new Field("CSUCURSAL", cSucursal);
		record.addField(f13);
		Field f131 = new Field("DESCRIPCIONSUCURSAL", descripcionSucursal);
		record.addField(f131);

		Field f14 = new Field("COFICINA", cOficina);
		record.addField(f14);
		Field f141 = new Field("DESCRIPCIONOFICINA", descripcionOficina);
		record.addField(f141);

		Field f15 = new Field("CUSUARIO_OFICIALCUENTA", cOficial);
		record.addField(f15);
		Field f151 = new Field("NOMBREOFICIAL", nombreOficial);
		record.addField(f151);
		
		temp.addRecord(record);	
	}

}
