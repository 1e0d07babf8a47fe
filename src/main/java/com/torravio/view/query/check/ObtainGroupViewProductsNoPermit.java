/*
 * Builds an SQL IN-list of product codes and stores it as the value of the CPRODUCTO criterion on
 * the TCUENTA table. getCadena queries the product view through UtilHB. It keeps rows at the
 * default expiry timestamp with credit-view flag "1", subsystem "04" and a product group other
 * than "90". The rows are grouped so each code appears once.
 */
package com.torravio.view.query.check;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

public class ObtainGroupViewProductsNoPermit extends QueryCommand {

	public static String HQL_Group = "select t.pk.cproducto from com.torravio.hb.persistence.prod.view.Tviewproduct t where t.permitecreditovista= :vPermiteCredito AND t.pk.fhasta = :v_timestamp AND t.pk.cgrupoproducto <> :vGrupoNoMostar AND t.pk.csubsistema=:vSubsistema Group by t.pk.cproducto";

	public Detail execute(Detail pDetail) throws Exception {
		Table vTabla = pDetail.findTableByName("TCUENTA");
		Criterion vCriterio = vTabla.findCriterionByName("CPRODUCTO");
		// If TCUENTA has no CPRODUCTO criterion, no query runs and the detail comes back as it
		// was.
		if (vCriterio != null) {
			vCriterio.setValue(getCadena());
		}
		return pDetail;
	}

	public String getCadena() throws Exception {
		String cadena = "";

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_Group);
		utilHB.setString("vPermiteCredito", "1");
		utilHB.setString("vGrupoNoMostar", "90");// usar constantes
		utilHB.setString("vSubsistema", "04");// usar constantes
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		List<Object> listaObjects = (ArrayList<Object>) utilHB.getList();
		for (Object vProductos : listaObjects) {
			// Codes X and Y accumulate as 'X','Y', and the final comma is trimmed below.
			cadena += "'" + (String) vProductos + "',";

		}
		// An empty result leaves cadena empty, so substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		cadena = cadena.substring(0, cadena.length() - 1);
		return "IN(" + cadena + ")";

	}

}
