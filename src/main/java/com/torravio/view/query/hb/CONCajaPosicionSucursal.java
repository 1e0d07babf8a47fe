/*
 * Reports the cash position of one branch and writes it into the TEMP table. For each company,
 * office, accounting date and currency it gives the summed CAJA and CABO balances in account and
 * official currency. execute calls setFilters, which reads CSUCURSAL and the optional COFICINA
 * into fields and runs executeQuery only when a branch is given. executeQuery binds those fields,
 * clears TEMP and fills it through fillDetail, or adds one placeholder row when no balances match.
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
 * Consulta de Posicion Por Sucursal del dinero de caja.
 * Requiere: el código de la sucursal; el código de oficina es opcional.
 */
public class CONCajaPosicionSucursal extends QueryCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Only SAL-type balance rows whose FCONTABLEDESDE to FCONTABLEHASTA range contains the
	 * branch's current accounting date are summed. to_char turns each sum into text with six
	 * decimals, left-padded with blanks, so 1234.5 becomes 1234.500000 after spaces, and a sum
	 * wider than 16 integer digits prints as # signs. This is why fillDetail reads every column as
	 * a String.
	 */
	public String sql = " select CPERSONA_COMPANIACUENTA," + " CSUCURSAL_ORIGEN," + " COFICINA_ORIGEN,"
			+ " FCONTABLE," + " CMONEDA_CUENTA, " + " SUMAMONEDACUENTA," + " SUMAMONEDAOFICIAL " + " from (" + "  select a.CPERSONA_COMPANIA CPERSONA_COMPANIACUENTA," + " a.CSUCURSAL CSUCURSAL_ORIGEN,"
			+ " a.COFICINA COFICINA_ORIGEN," + " b.FCONTABLE," + " a.CMONEDA_CUENTA, "
			+ " to_char(sum(SALDOMONEDACUENTA),'9999999999999999.999999') SUMAMONEDACUENTA, "
			+ " to_char(sum(SALDOMONEDAOFICIAL),'9999999999999999.999999') SUMAMONEDAOFICIAL " + " from TSALDOS a, TSUCURSALFECHACONTABLE b " + " where a.CSUCURSAL = b.CSUCURSAL " + " and a.CPERSONA_COMPANIA = b.CPERSONA_COMPANIA " + " and a.COFICINA LIKE :coficina "
			+ " and a.CSUCURSAL = :csucursal " + " and b.FCONTABLE between a.FCONTABLEDESDE and a.FCONTABLEHASTA " + " and a.CTIPOSALDOCATEGORIA = 'SAL' " + " and a.CATEGORIA in ('CAJA','CABO') " + " and b.FHASTA = :fhasta "
			+ " group by a.CPERSONA_COMPANIA, a.CSUCURSAL, a.COFICINA, b.FCONTABLE, a.CMONEDA_CUENTA " + " )";

	private Integer csucursal;

	private String coficina;

	@Override
	public Detail execute(Detail detail) throws Exception {
		setFilters(detail);
		return detail;
	}

	private void setFilters(Detail detail) throws Exception {
		Table table = detail.findTableByAlias("TEMP");
		this.csucursal = detail.findFieldByName("CSUCURSAL").getValue() != null ? detail.findFieldByName("CSUCURSAL").getIntegerValue() : null;
		this.coficina = detail.findFieldByNameCreate("COFICINA").getValue() != null ? detail.findFieldByName("COFICINA").getStringValue() : null;
		// With LIKE, "%%" matches every non-null office, so leaving out COFICINA returns all
		// offices of the branch.
		if (coficina == null) {
			coficina = "%%";
		}
		// Without a branch no query runs, and TEMP keeps whatever records it already had.
		if (this.csucursal != null)
			executeQuery(detail, table);
	}

	public void executeQuery(Detail detail, Table temp) throws Exception {
		SQLQuery query = Helper.createSQLQuery(sql);
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		query.setInteger("csucursal", this.csucursal.intValue());
		query.setString("coficina", this.coficina);

		@SuppressWarnings("unchecked")
		List<Object[]> list = query.list();

		temp.clearRecords();
		if (!list.isEmpty()) {
			for (Object[] objects : list) {
				fillDetail(objects, temp);
			}
		} else {
			// The placeholder keeps the requested branch, puts a fixed 2 in the company column and
			// 0 in every other column.
			Record record = new Record();
			Field f1 = new Field("CPERSONA_COMPANIACUENTA", 2);
			record.addField(f1);
			Field f2 = new Field("CSUCURSAL_ORIGEN", this.csucursal);
			record.addField(f2);
			Field f3 = new Field("COFICINA_ORIGEN", 0);
			record.addField(f3);
			Field f4 = new Field("FCONTABLE", 0);
			record.addField(f4);
			Field f5 = new Field("CMONEDA_CUENTA", 0);
			record.addField(f5);
			Field f6 = new Field("SUMAMONEDACUENTA", 0);
			record.addField(f6);
			Field f7 = new Field("SUMAMONEDAOFICIAL", 0);
			record.addField(f7);

			temp.addRecord(record);
		}
	}

	private void fillDetail(Object[] objects, Table temp) throws Exception {
		// The columns arrive in the outer select order, company first and the official-currency
		// sum last.
		String cpersonaf = (String) BeanManager.convertObject(objects[0], String.class);
		String csucursalf = (String) BeanManager.convertObject(objects[1], String.class);
		String coficinaf = (String) BeanManager.convertObject(objects[2], String.class);
		String fcontablef = (String) BeanManager.convertObject(objects[3], String.class);
		String cmonedaf = (String) BeanManager.convertObject(objects[4], String.class);
		String sumacuentaf = (String) BeanManager.convertObject(objects[5], String.class);
		String sumaoficialf = (String) BeanManager.convertObject(objects[6], String.class);

		Record record = new Record();
		Field f1 = new Field("CPERSONA_COMPANIACUENTA", cpersonaf);
		record.addField(f1);
		Field f2 = new Field("CSUCURSAL_ORIGEN", csucursalf);
		record.addField(f2);
		Field f3 = new Field("COFICINA_ORIGEN", coficinaf);
		record.addField(f3);
		Field f4 = new Field("FCONTABLE", fcontablef);
		record.addField(f4);
		Field f5 = new Field("CMONEDA_CUENTA", cmonedaf);
		record.addField(f5);
		Field f6 = new Field("SUMAMONEDACUENTA", sumacuentaf);
		record.addField(f6);
		Field f7 = new Field("SUMAMONEDAOFICIAL", sumaoficialf);
		record.addField(f7);

		temp.addRecord(record);
	}

}
