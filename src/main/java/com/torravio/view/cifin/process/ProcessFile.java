package com.torravio.view.cifin.process;

import com.torravio.common.exception.TorravioException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Abre un archivo de respuesta de Cifin (ruta, nombre y extension) y parte cada linea en sus
 * campos por el patron separador.
 */
public abstract class ProcessFile
{
	private String ruta;
	private String nombre;
	private String extension;
	private String patron;

	public ProcessFile(String ruta, String nombre, String extension, String patron)
	{
		this.ruta = ruta;
		this.nombre = nombre;
		this.extension = extension;
		this.patron = patron;
	}

	/**
	 * One record per line, in file order, each the line's fields split by the pattern (a regular
	 * expression), empty trailing fields kept; a blank line is one empty field.
	 */
	@SuppressWarnings("rawtypes")
	public List obtenerRegistros() throws TorravioException
	{
		File archivo = new File(ruta, nombre + "." + extension);
		List<Object[]> registros = new ArrayList<Object[]>();
		try
		{
			for (String linea : Files.readAllLines(archivo.toPath(), StandardCharsets.ISO_8859_1))
				registros.add(linea.split(patron, -1));
		} catch (IOException e)
		{
			throw new TorravioException("CIF001", "NO SE PUDO LEER EL ARCHIVO: {0}", e, archivo.getPath());
		}
		return registros;
	}
}
