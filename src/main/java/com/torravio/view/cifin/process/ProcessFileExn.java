/*
 * Builds a file processor for the "exn" file type by passing the ProcessFile base class four
 * values read from the cifin properties, and returns the base class records without change.
 */
package com.torravio.view.cifin.process;

import com.torravio.common.exception.TorravioException;

import java.util.List;

public class ProcessFileExn extends ProcessFile {

	
	public ProcessFileExn() throws Exception{
		// The keys differ from the other ProcessFile subclasses only in their "exn" suffix.
		super(CifinProperties.getInstance().getValue("cifin.ruta.archivo.exn"),
			  CifinProperties.getInstance().getValue("cifin.nombre.archivo.exn"),
			  CifinProperties.getInstance().getValue("cifin.extension.archivo.exn"),
			  CifinProperties.getInstance().getValue("cifin.patron.archivo.exn"));
	
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> obtenerRegistros() throws TorravioException {
					
		// Calls the inherited logic with no added behaviour.
		return super.obtenerRegistros();		
	}

}
