package com.torravio.view.cifin.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.view.cifin.CifinField;
import com.torravio.view.cifin.CifinRegister.Estructura;

import org.apache.commons.lang.StringUtils;

/**
 * Valida un campo del archivo CIFIN contra la estructura de su registro y lo deja con el ancho
 * fijo de su posicion.
 */
public class ValidateField
{
	private CifinField campo;

	public ValidateField(CifinField campo)
	{
		this.campo = campo;
	}

	/**
	 * A field with no value (null, blank or the text "null" of a SQL NULL) is refused when its
	 * place is mandatory, else filled. A numeric value loses a fraction of zeros ("1.000000" is
	 * "1"). The value is cut to the place's width, or filled with zeros or spaces on the left when
	 * it aligns right, on the right otherwise.
	 */
	public void ejecutar() throws Exception
	{
		Estructura estructura = Estructura.valueOf(campo.getNombre());
		String valor = campo.getValor() == null || "null".equals(campo.getValor()) ? "" : campo.getValor().trim();
		if (valor.length() == 0 && estructura.isEsObligatorio())
			throw new TorravioException("DVI099", "DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}", campo.getNombre());
		if (estructura.isEsNumerico() && valor.matches("-?\\d+\\.0*"))
			valor = valor.substring(0, valor.indexOf('.'));
		String relleno = estructura.isRellenaCeros() ? "0" : " ";
		if (valor.length() > estructura.getLongitud())
			valor = valor.substring(0, estructura.getLongitud());
		else if (estructura.isAlineaDer())
			valor = StringUtils.leftPad(valor, estructura.getLongitud(), relleno);
		else
			valor = StringUtils.rightPad(valor, estructura.getLongitud(), relleno);
		campo.setValor(valor);
	}
}
