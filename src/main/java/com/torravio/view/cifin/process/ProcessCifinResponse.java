package com.torravio.view.cifin.process;

/**
 * Procesa los archivos que Cifin entrega como respuesta: Inconsistencias, No me encontraron, Exenciones
 */

public class ProcessCifinResponse
{

	/**
	 * The files run in a fixed order: inconsistencies, not found, exemptions. An exception in one
	 * file stops the later files from being processed.
	 */
	public void procesar(String compania, String usuario, String oficina, String sucursal, String fcontable) throws Exception
	{
		ProcessFile objProcesaArchivo= null;
		ProcessData objProcesaRegistros= null;

		//ABRIR ARCHIVO Y PROCESAR ARCHIVO INC INCONSISTENCIAS
		objProcesaArchivo= new ProcessFileInc();
		objProcesaRegistros= new ProcessDataInc(compania, usuario, oficina, sucursal, fcontable);
		procesar(objProcesaArchivo, objProcesaRegistros);

		//ABRIR ARCHIVO Y PROCESAR ARCHIVO NMC NO ME ENCONTRARON
		objProcesaArchivo= new ProcessFileNmc();
		objProcesaRegistros= new ProcessDataNmc(compania, usuario, oficina, sucursal, fcontable);
		procesar(objProcesaArchivo, objProcesaRegistros);

		//ABRIR ARCHIVO Y PROCESAR ARCHIVO EXN EXENCIONES
		objProcesaArchivo= new ProcessFileExn();
		objProcesaRegistros= new ProcessDataExn(compania, usuario, oficina, sucursal, fcontable);
		procesar(objProcesaArchivo, objProcesaRegistros);
	}

	/**
	 * The whole record list is obtained from the file before the first record is applied.
	 */
	private void procesar(ProcessFile objProcesaArchivo, ProcessData objProcesaRegistros) throws Exception
	{
		objProcesaRegistros.procesarArchivo(objProcesaArchivo.obtenerRegistros());
	}

}
