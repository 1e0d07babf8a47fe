/*
 * Builds one text file from several reports: the database timestamp, the trimmed SUBSPI3_1 and
 * SUBSPI3_2 parts each followed by a comma, the SUBSPI1_3 part in full, then the REPORTESPI3
 * detail, written to REPORTESPI3.txt in the folder given by rutaReportes and carpetaOtros. Each
 * part comes from running ReportProcessor with a new NAME and reading the file it names in
 * REPORTE. The detail's type is REP during the reports and MAN on return.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.report.ReportProcessor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Timestamp;

/**
 * Permite concatenación de reportes para SPI3
 */
public class JoinReportsTransfersSPI3 extends MaintenanceCommand
{

	public Detail executeNormal(Detail pDetail) throws Exception
	{
		pDetail.setType("REP");
		ReportProcessor reportp = new ReportProcessor();
		GenerateFile generateFile = new GenerateFile();
		String total = "";
		ApplicationDates dates = ApplicationDates.getInstance();
		Timestamp fechaContable = dates.getDataBaseTimestamp();
		String fcontable = fechaContable.toString();
		PropertiesHandler properties = new PropertiesHandler("reports");
		String ruta = properties.getValue("rutaReportes") + properties.getValue("carpetaOtros");
		String anio = fcontable.substring(0, 4);
		String mes = fcontable.substring(5, 7);
		String dia = fcontable.substring(8, 10);
		String hora = fcontable.substring(11, 13);
		String min = fcontable.substring(14, 16);
		String seg = fcontable.substring(17, 19);
		// Timestamp.toString yields yyyy-mm-dd hh:mm:ss.fffffffff; the fixed slices rebuild it as
		// dd/mm/yyyy hh:mm:ss without the fraction.
		String fcontable2 = dia + "/" + mes + "/" + anio + " " + hora + ":" + min + ":" + seg;
		total += fcontable2 + ",";

		// Obtener el primer campo.-
		pDetail.findFieldByName("NAME").setValue("SUBSPI3_1");
		Detail cabecerapart1 = reportp.process(pDetail);
		String nombreArchivo1 = (String) cabecerapart1.findFieldByName("REPORTE").getValue();
		nombreArchivo1 = ruta + nombreArchivo1;
		String cabeceraparte1 = recuperarContenidoArchivo(nombreArchivo1);
		Integer tamanio1 = cabeceraparte1.length();
		// Drops the part's final character before adding the comma; an empty output file makes
		// this substring throw.
		String cabeceraparte11 = cabeceraparte1.substring(0, tamanio1 - 1);
		total += cabeceraparte11 + ",";

		// Obtener el segundo campo.-
		pDetail.findFieldByName("NAME").setValue("SUBSPI3_2");
		Detail cabecerapart2 = reportp.process(pDetail);
		String nombreArchivo2 = (String) cabecerapart2.findFieldByName("REPORTE").getValue();
		nombreArchivo2 = ruta + nombreArchivo2;
		String cabeceraparte2 = recuperarContenidoArchivo(nombreArchivo2);
		Integer tamanio2 = cabeceraparte2.length();
		String cabeceraparte22 = cabeceraparte2.substring(0, tamanio2 - 1);
		total += cabeceraparte22 + ",";

		// Obtener el campo 3.-
		pDetail.findFieldByName("NAME").setValue("SUBSPI1_3");
		Detail cabecerapart3 = reportp.process(pDetail);
		String nombreArchivo3 = (String) cabecerapart3.findFieldByName("REPORTE").getValue();
		nombreArchivo3 = ruta + nombreArchivo3;
		String cabeceraparte3 = recuperarContenidoArchivo(nombreArchivo3);
		total += cabeceraparte3;

		// Obtener el detalle
		pDetail.findFieldByName("NAME").setValue("REPORTESPI3");
		Detail detalle = reportp.process(pDetail);
		String nombredetallePart = (String) detalle.findFieldByName("REPORTE").getValue();
		nombredetallePart = ruta + nombredetallePart;
		// The joined file is written here, beside the report outputs it was built from.
		String nombreRep = ruta + "REPORTESPI3.txt";
		String detallepart = recuperarContenidoArchivo(nombredetallePart);
		total += detallepart;
		// GENERACIÓN DEL ARCHIVO TEXTO
		escribirArchivo(nombreRep, total);
		pDetail.setType("MAN");
		return pDetail;
	}

	private String byte2string(byte[] input)
	{
		String s = "";
		for (int i = 0; i < input.length; i++)
		{
			s = s + (char) input[i];
		}
		return s;
	}

	//reverso de la transaccion
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		return pDetail;
	}

	/* recupera el contenido de un archivo de texto */
	private String recuperarContenidoArchivo(String nombreArchivo)
	{
		File ffile = new File(nombreArchivo);
		BufferedInputStream bis;
		DataInputStream dis;
		String filestring = null;
		// The buffer is sized to the file length and readFully fills it; bytes are decoded with
		// the platform default charset, and any I/O failure becomes a RuntimeException.
		byte[] infile = new byte[(int) ffile.length()];

		try (FileInputStream fis = new FileInputStream(ffile))
		{
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);
			dis.readFully(infile);
			filestring = new String(infile, 0, infile.length);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
		return filestring;

	}

	/**
	 * Replaces any existing file, since append is false, encoding the text with the platform
	 * default charset.
	 */
	private void escribirArchivo(String ruta, String contenido) throws Exception
	{
		// Crear objeto de escritura 
		FileOutputStream fos = new FileOutputStream(ruta, false);
		fos.write(contenido.getBytes()); // Escribe el array en el archivo
		fos.close(); // Cierra el stream de escritura   
	}
}
