/*
 * Finds a pending check number for a received-check batch and writes it into the detail's
 * CHEQUE_NUMBER field. The batch date, batch number, transit route and account are read from
 * criteria on the TLOTECHEQUESRECIBIDOS table into instance fields. The HQL query then binds those
 * fields, so getStructureField must run before the query is set up. Only checks with process state
 * OBS and check status PEN, at the default expiry timestamp, are considered.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class FindNextCheckForAutorizate extends MaintenanceCommand
{

	private static final long serialVersionUID = -2723135648064222584L;

	/**
	 * Results are ordered by check number ascending, and fhasta is bound to the default expiry
	 * timestamp, so only rows carrying that timestamp match.
	 */
	private static final String HQL_NEXTCHECK = "select c.pk.numerocheque from com.torravio.hb.persistence.lote.Tlotechecksreceived c "
	+ "where  c.pk.fechalote= :fechalote and c.pk.numerolote = :numerolote and c.pk.rutatransito = :rutatransito "
	+ "and c.pk.cuentagirada= :cuentagirada and c.pk.fhasta = :fhasta and c.estadoproceso = 'OBS' and c.cestatuscheque = 'PEN' order by (c.pk.numerocheque)";

	/**
	 * These fields are overwritten by getStructureField on each call and read right after by
	 * executeNormal.
	 */
	private Date fechaLote;
	private Integer numeroLote;
	private String rutaTransito;
	private String cuenta;

	public Detail executeNormal(Detail detail) throws Exception
	{
		Table structurefield = detail.findTableByName("TLOTECHEQUESRECIBIDOS");

		getStructureField(structurefield);

		UtilHB utilHB = new UtilHB();
		utilHB.setRecordperpage(1);
		utilHB.setPage(1);
		utilHB.setSentence(HQL_NEXTCHECK);
		utilHB.setDate("fechalote", fechaLote);
		utilHB.setInteger("numerolote", numeroLote);
		utilHB.setString("rutatransito", rutaTransito);
		utilHB.setString("cuentagirada", cuenta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		List<Integer> checks = utilHB.getList(false);
		// The last element of the returned list is written; when nothing matches, CHEQUE_NUMBER is
		// set to an empty string rather than left as it was.
		if (checks != null && checks.size() > 0) {
			detail.findFieldByName("CHEQUE_NUMBER").setValue(checks.get(checks.size() - 1));
		} else {
			detail.findFieldByName("CHEQUE_NUMBER").setValue("");
		}

		return detail;
	}

	public Detail executeReverse(Detail detail) throws Exception
	{
		return detail;
	}

	private void getStructureField(Table structurefield) throws ParseException
	{
		this.cuenta = (String) BeanManager.convertObject(structurefield.findCriterionByName("CCUENTA").getValue(), String.class);
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		// FECHALOTE must be text in dd-MM-yyyy form; any other form makes parse throw
		// ParseException, which propagates out of executeNormal. The parsed instant is wrapped as
		// a java.sql.Date for binding.
		this.fechaLote = new Date(df.parse(structurefield.findCriterionByName("FECHALOTE").getValue().toString()).getTime());
		this.numeroLote = (Integer) BeanManager.convertObject(structurefield.findCriterionByName("NUMEROLOTE").getValue(),Integer.class);
		this.rutaTransito = (String) BeanManager.convertObject(structurefield.findCriterionByName("RUTATRANSITO").getValue(),
				String.class);
	}

}
