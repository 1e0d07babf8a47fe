/*
 * Builds a file processor for the "inc" file type by passing the ProcessFile base class four
 * values read from the cifin properties, and returns the base class records without change.
 */
package com.torravio.view.cifin.process;

import com.torravio.common.exception.TorravioException;

import java.util.List;

public class ProcessFileInc extends ProcessFile {
	
	public ProcessFileInc() throws Exception{
		// The keys differ from the sibling subclasses only in their "inc" suffix.
		super(CifinProperties.getInstance().getValue("cifin.ruta.archivo.inc"),
			  CifinProperties.getInstance().getValue("cifin.nombre.archivo.inc"),
			  CifinProperties.getInstance().getValue("cifin.extension.archivo.inc"),
			  CifinProperties.getInstance().getValue("cifin.patron.archivo.inc"));
	
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> obtenerRegistros() throws TorravioException {
		// Calls the inherited logic with no added behaviour.
		return super.obtenerRegistros();
	}

}
