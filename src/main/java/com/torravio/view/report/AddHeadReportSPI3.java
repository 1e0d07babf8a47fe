/*
 * Adds the header fields for an SCI or SPI cut-off report and cleans the generated text
 * afterwards. preReport picks type SCIR for subsystem 04 with transaction 5045 and SPIR otherwise.
 * It copies CORTE and FCORTECONFIRMADO into R_ fields, formats the cut-off time and runs two
 * queries filtered by type, cut-off date and cut-off number. postReport removes blank lines and
 * runs of commas and returns the report as base64 text with TYPE set to txt.
 */
package com.torravio.view.report;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.base64.Base64InputStream;
import com.torravio.common.base64.Base64OutputStream;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.general.ParameterHelper;
import com.torravio.processor.report.ReportCommand;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Dado un corte SCI (5045) o SPI
 * este agrega el encabezado
 */
public class AddHeadReportSPI3  extends ReportCommand {

	private static final long serialVersionUID = 1L;
	private static final String SPIR="SPIR";
	private static final String SCIR="SCIR";
	
	/**
	 * Counts current rows (fhasta at the default expiry date) of the given type for one cut-off
	 * date and cut-off number.
	 */
	private static final String SQL_GET_NUMOPIBCE="SELECT count (o.numerotransferencias) FROM com.torravio.hb.persistence.service.Tautorizertransferdraft o WHERE o.tipotransferencia=:tipo AND o.pk.fhasta =:fhasta AND o.fcompensacion =:fcorte AND o.numerocorteproceso =:corte";
	/**
	 * Filters on the same cut-off number it selects, so any row it finds carries the number
	 * already in CORTE.
	 */
	private static final String SQL_GET_NUMCORTEBCE="SELECT distinct o.numerocorteproceso FROM com.torravio.hb.persistence.service.Tautorizertransferdraft o WHERE tipotransferencia=:tipo AND o.pk.fhasta =:fhasta  AND o.fcompensacion =:fcorte AND o.numerocorteproceso =:corte";	
	private static final String NUMEROCORTEPROCESO="R_NUMEROCORTEPROCESO";
	private static final String NUMOPIACREDITAR="R_NUMOPIACREDITAR";
		
	@Override
	public Detail preReport(Detail pDetail) throws Exception {
		
    	String subsistema=pDetail.getSubsystem();
        String transaccion=pDetail.getTransaction();
        // SCI applies only to subsystem 04 with transaction 5045; every other combination is
        // treated as SPI.
        boolean sci  = (subsistema.compareTo("04")==0 && transaccion.compareTo("5045")==0);
        String tipo= sci?SCIR:SPIR;
        // CORTE and FCORTECONFIRMADO must be present on the Detail, since each step below reads
        // them again.
        setCorte(pDetail);
        setFcorte(pDetail);       
        setFechaCorte(pDetail); 
        setNumOpiBce(pDetail,tipo);	
        setNumCorte(pDetail,tipo);
		setNumCuentaBCE(pDetail);
		return pDetail;
	}

    /**
     * Setea los valores del campo Corte
     *     
     * @param pDetail
     */
	private void setCorte(Detail pDetail)  {

		Long corte = (Long) BeanManager.convertObject(pDetail.findFieldByName("CORTE").getValue(), Long.class);
        pDetail.addField(new Field("R_CORTE", corte));

	}
	
    /**
     * Setea los valores del campo fCorteConfirmado
     *     
     * @param pDetail     
     */
	public void setFcorte(Detail pDetail) {		
		// The confirmed cut-off is read as a string and converted to a java.sql.Date for
		// R_FCORTECONFIRMADO.
		Date fcorte =(Date) BeanManager.convertObject(pDetail.findFieldByName("FCORTECONFIRMADO").getStringValue(), Date.class);
		pDetail.addField(new Field("R_FCORTECONFIRMADO", fcorte));
	}
	
	
	/**
	 * Remueve las lineas en blanco y las comas repetidas del reporte
	 */
	private void removeDoblePointHead(Detail pDetail) throws IOException {
		//leer cadena 

		Integer isXmlReport = PropertiesHandler.getConfig("reports").getInt("enviarEnXml");
		String contenido = pDetail.findFieldByName("REPORTE").getStringValue();
		byte[] decoContenido64;
		if (isXmlReport == 1) {
			decoContenido64 = Base64InputStream.decodificar(contenido);
		} else {
			String fileName = contenido;
			String reportsPath = PropertiesHandler.getConfig("reports").getString("rutaReportes");

			boolean isBatch = pDetail.findFieldByNameCreate("BATCH").getBooleanValue();
			String reportsFolder = PropertiesHandler.getConfig("reports").getString(isBatch ? "carpetaBatch" : "carpetaOtros");

			// Here the path puts File.separator between the root, the folder and the file name.
			String path = reportsPath.concat(File.separator).concat(reportsFolder).concat(File.separator).concat(fileName);

			try (FileInputStream fis = new FileInputStream(new File(path))) {
				decoContenido64 = IOUtils.toByteArray(fis);
			}
		}

		InputStream inputStreamContenido = new ByteArrayInputStream(decoContenido64);
		InputStreamReader isr = new InputStreamReader(inputStreamContenido);
		BufferedReader readerContenido = new BufferedReader(isr);

		String lineaContenido = "";

		String cadenaFormato = "";

		String subsistema = pDetail.getSubsystem();
		String transaccion = pDetail.getTransaction();
		boolean sci = (subsistema.compareTo("04") == 0 && transaccion.compareTo("5045") == 0);
		// SCI reports remove commas three at a time and SPI two at a time: in SPI "a,,,b" becomes
		// "a,b", in SCI it becomes "ab".
		String regex = sci ? ",{3}" : ",{2}";

		do {
			lineaContenido = readerContenido.readLine();

			if (!StringUtils.isBlank(lineaContenido)) {
				lineaContenido = lineaContenido.replaceAll(regex, "");
				// Whitespace after any comma is dropped, so "a, b" becomes "a,b".
				lineaContenido = lineaContenido.replaceAll(",\\s+", ",");
				// Only non-blank lines are kept, each ending in a newline; the final null from
				// readLine is skipped by isBlank.
				cadenaFormato = cadenaFormato + lineaContenido + "\n";
			}
		} while (lineaContenido != null);

		contenido = Base64OutputStream.codificar(cadenaFormato.getBytes());
		// The cleaned report is returned as base64 in REPORTE with type txt, whatever form it came
		// in.
		pDetail.findFieldByName("TYPE").setValue("txt");
		pDetail.findFieldByName("REPORTE").setValue(contenido);
	}

	/**
	 * Remueve las lineas en blanco del reporte generado
	 */
	public Detail postReport(Detail pDetail) throws Exception {
		removeDoblePointHead(pDetail);
		return pDetail;
	}
	/**
	 * Obtiene el numero de cuentas del BCE
	 * que debita un monto determinado
	 * @param company
	 * @return
	 */
	private String getCuentaBCETranfer(Integer company)throws Exception{
		return ParameterHelper.getInstance().obtainParameterText("CUENTABCETRANSFER",company);
	}
	/**
	 * Agrega el numero de cuenta de la entidad
	 * del BCE que debita un determinado monto 
	 * para las transferencia interbancarias
	 * @param pDetail
	 * @throws Exception
	 */
	private void setNumCuentaBCE(Detail pDetail) throws Exception{
		String cuentaBCE  =  getCuentaBCETranfer(pDetail.getCompany());
		pDetail.addField(new Field("R_CUENTABCE", cuentaBCE));
	}
	
	private void addValueByHql(Detail pDetail, String sql,String fieldName, String tipo) {
		// Both queries take the same four named parameters, read again from the Detail on each
		// call.
		Date fhasta= ApplicationDates.DEFAULT_EXPIRY_DATE;
		Date fcorte =(Date) BeanManager.convertObject(pDetail.findFieldByName("FCORTECONFIRMADO").getStringValue(), Date.class);
		Long corte = (Long) BeanManager.convertObject(pDetail.findFieldByName("CORTE").getValue(), Long.class);
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(sql);		
		Map<String,Object> parametros = new HashMap<String, Object>();	
		parametros.put("fhasta", fhasta);
		parametros.put("fcorte", fcorte);
		parametros.put("corte", corte);
		parametros.put("tipo", tipo);
		utilHB.setParametersValue(parametros);
		Object valueBCE = utilHB.getObject();		
		pDetail.addField(new Field(fieldName,valueBCE));		
	}
	
	/**
	 * Obtiene el numero de corte(BCE)
	 * @param pDetail
	 * @param tipo
	 */
	private void setNumCorte(Detail pDetail, String tipo){
		
		addValueByHql(pDetail,
	            SQL_GET_NUMCORTEBCE ,
	            NUMEROCORTEPROCESO
	            ,tipo);	
	}
	
	/**
	 * Obtiene el numero de operaciones opis de cada corte(BCE)
	 * Obtiene el conteo de las OPIS a acreditarse en el BCE 
	 * por cada corte
	 * @param pDetail
	 * @param tipo
	 */
	private void setNumOpiBce(Detail pDetail,String tipo) {
		addValueByHql(pDetail,
                SQL_GET_NUMOPIBCE,
                NUMOPIACREDITAR											
                ,tipo);					
	}
	
	 /**
     * Seta la fecha a la que se hizo el corte
     * @param pDetail
     */
	private void setFechaCorte(Detail pDetail){
		
		SimpleDateFormat  formatoBCE=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// The time shown comes from FCORTECONFIRMADO converted to a Timestamp and formatted as
		// day/month/year with 24-hour time.
		Timestamp fechaCorte= (Timestamp) BeanManager.convertObject(pDetail.findFieldByName("FCORTECONFIRMADO").getValue(), Timestamp.class);
		String formatoFechaCorte=formatoBCE.format(fechaCorte);
		pDetail.addField(new Field("R_FECHAHORA",formatoFechaCorte));
	}
	
}
