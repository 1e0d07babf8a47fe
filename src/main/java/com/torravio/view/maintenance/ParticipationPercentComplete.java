package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.person.TpersonaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Splits participation evenly among the current holders of CCUENTA, as whole percentages that
 * always add up to 100.
 */
public class ParticipationPercentComplete extends MaintenanceCommand {

	public static final String SQLPORCENTAJE = "select tcp.CPERSONA from tcuentaspersona tcp where tcp.CCUENTA=:ccuenta and tcp.fhasta=:fhasta and tcp.cpersona_compania=:cia";

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		// Pending session changes are flushed first so the native SQL sees holders added earlier
		// in this request.
		Helper.flushTransaction();
		dividirPorcentaje(detail);
		return detail;
	}

	/**
	 * En este metodo se obtiene el listado del porcentaje de participacion arrojado 
	 * de la base de datos para en consecuencia dar el monto complemento
	 * @param detail informacion adicional
	 * @throws Exception
	 */
	public void dividirPorcentaje(Detail detail) throws Exception {
		Integer cpersona = null;
		String ccuenta = detail.findFieldByNameCreate("CCUENTA")
				.getStringValue();
		SQLQuery sqlPorcetaje = Helper.getSession().createSQLQuery(
				SQLPORCENTAJE);
		sqlPorcetaje.setInteger("cia", detail.getCompany());
		sqlPorcetaje.setString("ccuenta", ccuenta);
		sqlPorcetaje.setTimestamp("fhasta", ApplicationDates
				.getDefaultExpiryTimestamp());
		List<Object> porcentaje = sqlPorcetaje.list();

		// An account with no holders is left unchanged.
		if (porcentaje.isEmpty())
			return;

		Integer noRegistros = porcentaje.size();
		// Integer division: 3 holders give 33 each.
		Integer valorAcreditar = Double.valueOf(
				100 / noRegistros.intValue()).intValue();
		Integer valorRestanteA = 0;

		if (!porcentaje.isEmpty())
			for (int i = 0; i < porcentaje.size(); i++) {
				cpersona = (Integer) BeanManager.convertObject(porcentaje
						.get(i), Integer.class);
				// True only on the first pass, because noRegistros drops on every iteration. With
				// 3 holders, 100 - 99 = 1, so the first gets 34 and the rest 33; with 7 holders,
				// the first gets 16 and the rest 14.
				if (noRegistros.compareTo(porcentaje.size()) == 0) {
					// La primera persona recibe el residuo de la division
					Integer v = 100
							- (int) (valorAcreditar * noRegistros);

					valorRestanteA = v.compareTo(0) == 0 ? valorAcreditar
							: valorAcreditar + v.intValue();
					noRegistros--;
					acreditarPorcentaje(cpersona, valorRestanteA, detail
							.getCompany(), ccuenta);
				} else {
					noRegistros--;
					acreditarPorcentaje(cpersona, valorAcreditar, detail
							.getCompany(), ccuenta);
				}
			}
	}

	
	/**
	 * Este metodo recibe la informacion del porcentaje por persona calculado en el trnscurso
	 * a fin de agregar en su respectivo registro el valor
	 * @param cpersona
	 * @param valorAcreditar
	 * @param cia
	 * @param ccuenta
	 * @throws Exception
	 */
	public void acreditarPorcentaje(Integer cpersona,
			Integer valorAcreditar, Integer cia, String ccuenta)
			throws Exception {
		// Overwrites the holder's participation with a whole-number percentage on the current
		// person-account row.
		TpersonaccountKey tcuentaspersonaPK = new TpersonaccountKey(
				cpersona, ccuenta, ApplicationDates
						.getDefaultExpiryTimestamp(), cia);
		Tpersonaccount tcuentaspersona = (Tpersonaccount) Helper
				.getBean(Tpersonaccount.class,
						tcuentaspersonaPK);
		tcuentaspersona.setParticipacion((BigDecimal) BeanManager
				.convertObject(valorAcreditar, BigDecimal.class));
		Helper.saveOrUpdate(tcuentaspersona);
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		// This command has no reverse; calling it always fails.
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
