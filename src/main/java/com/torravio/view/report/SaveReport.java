/*
 * When the reports configuration sets enviarEnXml to "1", postReport decodes the Base64 REPORTE
 * field, writes the bytes to a file in the configured folder, and replaces REPORTE with that file
 * name. Otherwise the detail passes through unchanged.
 */
package com.torravio.view.report;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.report.ReportCommand;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.IOUtils;

public class SaveReport extends ReportCommand {

	@Override
	public Detail postReport(Detail detail) throws Exception 
	{
		final org.apache.commons.configuration.Configuration config = PropertiesHandler.getConfig("reports");
		if (config.getString("enviarEnXml").equals("1")) {
			byte[] reporte = Base64.decodeBase64(detail.findFieldByName("REPORTE").getStringValue());
			String nombre=detail.findFieldByName("NAME").getStringValue();
			String tipo=detail.findFieldByName("TYPE").getStringValue();
			String term=detail.getTerminal();
			String usuario=detail.getUser();
			// Example: user u1, terminal T2, NAME r and TYPE pdf give u1_T2_r.pdf.
			String fileName=usuario+"_"+term + "_"+nombre+"."+tipo;
			// Rejects any name that File.getName would shorten, such as one containing a path
			// separator.
			if (!new File(fileName).getName().equals(fileName)) {
				throw new IllegalArgumentException("Nombre de reporte no valido: " + fileName);
			}
			// obtainPath concatenates its properties without adding separators, so carpetaOtros
			// must end with one.
			String path=obtainPath() +fileName;
			try (FileOutputStream output = new FileOutputStream(path)) {
				IOUtils.write(reporte, output);
			}
			detail.findFieldByName("REPORTE").setValue(usuario+"_"+term + "_"+nombre+"."+tipo);
		}
		return detail;
	}
	
	/**
     * Obtiene la ruta configurada para guardar los reportes:
     * rutaReportes.- CONTIENE LA RUTA BASE
     * carpetaOtros.- CONTIENE EL NOMBRE DE LA CARPETA DENTRO DE LA RUTA BASE
     */
    private String obtainPath() throws Exception {
	    PropertiesHandler properties = new PropertiesHandler("reports");

	    return properties.getValue("rutaReportes") 
	            + (properties.getValue("carpetaOtros"));
	
	}

	@Override
	public Detail preReport(Detail detail) throws Exception 
	{
		return detail;
	}

}
