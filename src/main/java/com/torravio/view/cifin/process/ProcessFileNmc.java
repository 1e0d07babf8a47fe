/*
 * Builds a file processor for the "nmc" file type by passing the ProcessFile base class four
 * values read from the cifin properties, and returns the base class records without change.
 */
package com.torravio.view.cifin.process;

import com.torravio.common.exception.TorravioException;

import java.util.List;

public class ProcessFileNmc extends ProcessFile {
	
	public ProcessFileNmc() throws Exception{
		// The keys differ from the sibling subclasses only in their "nmc" suffix.
		super(CifinProperties.getInstance().getValue("cifin.ruta.archivo.nmc"),
			  CifinProperties.getInstance().getValue("cifin.nombre.archivo.nmc"),
			  CifinProperties.getInstance().getValue("cifin.extension.archivo.nmc"),
			  CifinProperties.getInstance().getValue("cifin.patron.archivo.nmc"));
	
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> obtenerRegistros() throws TorravioException {
		// Calls the inherited logic with no added behaviour.
		return super.obtenerRegistros();
	}

}
