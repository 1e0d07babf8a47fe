package com.torravio.view.query.hb;

import com.torravio.common.RequestData;
import com.torravio.general.ParameterHelper;

/**
 * Lista los certificados inclusive las aportaciones
 */
public class LOVAportacionCertificates extends LOVCuentasVistaJep {

	@Override
	protected String addConditionGProd(String sql_final, String param)
			throws Exception {
		if (addProducto == null) { // sin producto se excluyen los grupos del parametro NOCERTIFICATES
			param = ParameterHelper.getInstance().obtainParameterText(
					"NOCERTIFICATES", RequestData.getDetail().getCompany());
		}

		String condicion = " and b.cgrupoproducto not in (" + param + ") ";
		sql_final += condicion;
		return sql_final;
	}
}
