/*
 * Builds the header data for an SPI-type transfer report and then rewrites the generated report
 * text. Before the report runs, preReport checks that authorized transfers exist for the entry
 * date in R_FINGRESO. It then adds the cut-off time, the highest authorized sequence, the row
 * count, the summed amount and the debit account as R_ fields; with no rows it throws instead.
 * After the report runs, postReport strips doubled commas and blank lines and moves the last line
 * over the header line. It stores the text back as base64 in REPORTE, writes it to a .txt file in
 * the batch folder and updates the matching Tlogreports row.
 */
package com.torravio.view.report;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.base64.Base64InputStream;
import com.torravio.common.base64.Base64OutputStream;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.rep.Tlogreports;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.hb.persistence.service.TautorizertransferdraftKey;
import com.torravio.processor.report.ReportCommand;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddHeadReportBCESPI3 extends ReportCommand {
	private static final Logger log = LoggerFactory.getLogger(AddHeadReportBCESPI3.class);
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared filter for the aggregate queries: only current rows (fhasta equal to the default
	 * expiry date) with status AUT for one entry date and transfer type; every caller binds
	 * fhasta, fingreso and tipotransferencia.
	 */
	private static final String WHERE_SPI="WHERE o.pk.fhasta =:fhasta and o.fingreso =:fingreso AND o.tipotransferencia =:tipotransferencia and o.estatusgirotransferencia='AUT' ";
	private static final String HQL_GET_NUMOPIBCE="SELECT max(o.pk.sgirotransferenciaautorizado) from com.torravio.hb.persistence.service.Tautorizertransferdraft o  "+WHERE_SPI;
	private static final String HQL_GET_COUNTOPIBCE="SELECT count(o.pk.sgirotransferenciaautorizado) from com.torravio.hb.persistence.service.Tautorizertransferdraft o  "+WHERE_SPI;
	private static final String HQL_GET_AMOUNT="SELECT sum(o.monto) from com.torravio.hb.persistence.service.Tautorizertransferdraft o "+WHERE_SPI;
	/**
	 * Finds the report log row by company, subsystem, transaction, version, file name and user;
	 * getObjectTLogReports binds all six parameters.
	 */
	private static final String HQL_TLOGREPORTES=" from com.torravio.hb.persistence.rep.Tlogreports a "+
		 										   " WHERE a.pk.cpersona_compania = :cia "+
		 						 				   " AND a.pk.csubsistema = :subsistema "+ 
												   " AND a.pk.ctransaccion = :transaccion "+ 
												   " AND a.pk.versiontransaccion = :versioncontrol "+ 
												   " AND a.nombrearchivo = :nombrearchivo "+ 
												   " AND a.cusuario = :usuario ";
	

		
		/**
		 * Field names under which addNumSend, addCountOpis and addAmount store their query
		 * results.
		 */
		private static final String NUMEROREFERENCIAENVIO="R_NUMEROREFERENCIAENVIO";
		private static final String COUNTREFERENCIAENVIO="R_COUNTREFERENCIAENVIO";
		private static final String AMOUNT="R_AMOUNT";
		/**
		 * The only transfer type process passes to the check and to every header query.
		 */
		private static final String SPI3="SPIR";
		private static final String VACIO = "";
		private static final String LINE_JUMP = "\n";

	

	@Override
	public Detail preReport(Detail pDetail) throws Exception {
		// process adds the header fields to the Detail that was passed in, so that same object is
		// returned.
		process(pDetail);
		return pDetail;
	}
	/**
	 * Indica si existen transferencias autorizadas para procesar
	 * @return
	 * @throws Exception
	 */
	private boolean isProcess(String tipotransferencia,Detail pDetail) throws Exception{
		// R_FINGRESO must already be on the Detail; the count uses the same filter as
		// addValueByHql, so the check covers exactly the rows the header will aggregate.
		Date fingreso = pDetail.findFieldByName("R_FINGRESO").getRealDateValue();
		UtilHB utilHB = new UtilHB();
		
			utilHB.setSentence("SELECT count(o.pk.sgirotransferenciaautorizado) from com.torravio.hb.persistence.service.Tautorizertransferdraft o  "+WHERE_SPI);
		
		Map<String,Object> parametros = new HashMap<String, Object>();
		parametros.put("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		parametros.put("fingreso", fingreso);
		parametros.put("tipotransferencia", tipotransferencia);
		utilHB.setParametersValue(parametros);
		Object num = utilHB.getObject();
		Long valueBCE=(Long) BeanManager.convertObject(num,Long.class);
		// One or more authorized rows allow processing; zero makes process throw LOT007.
		return valueBCE>0;
			
	
	}
	/**
	 * Agrega datos adicionales al detail para construir el 
	 * reporte SCI Y SPI, encabezado
	 * 
	 * @param pDetail
	 * @throws Exception
	 */
	private void process(Detail pDetail) throws Exception{
		String SciOrSPI=SPI3;
		boolean blnProcess=isProcess(SciOrSPI,pDetail);
		if(blnProcess){
		addFechaCorte(pDetail);
		addNumSend(pDetail,SciOrSPI);	
		addCountOpis(pDetail,SciOrSPI);
		addAmount(pDetail,SciOrSPI);
		addNumCuentaBCE(pDetail);
		}else{
			// With no authorized rows the transaction is aborted before any header field is added.
			throw new TorravioException("LOT007",  "NO EXISTEN DATOS PARA PROCESAR, NO SE PUEDE REALIZAR LA TRANSACCION", new Object[]{});
		}
	}	
	/**
	 * Remueve la ultima linea que tiene el detalle en blanco
	 */
	@Override
	public Detail postReport(Detail pDetail) throws Exception {
		removeDoblePointHead(pDetail);
		return pDetail;
	}
	/**
	 * Remueve los lineas con el detalle en blanco
	 * @param pDetail
	 * @throws Exception
	 */
	private void removeDoblePointHead(Detail pDetail)throws Exception{
		//leer cadena 
		Integer isXmlReport=PropertiesHandler.getConfig("reports").getInt("enviarEnXml");
		String contenido=pDetail.findFieldByName("REPORTE").getStringValue();
		byte[] decoContenido64;
		// When enviarEnXml is 1, REPORTE holds the report itself in base64; otherwise it holds a
		// file name that is read from the report path plus the batch or other folder.
		if(isXmlReport==1){
			decoContenido64  = Base64InputStream.decodificar(contenido);
		}else{
			String fileName = contenido;
			String reportsPath = PropertiesHandler.getConfig("reports").getString("rutaReportes");
			
			boolean isBatch = pDetail.findFieldByNameCreate("BATCH").getBooleanValue();
	        String reportsFolder = PropertiesHandler.getConfig("reports").getString(isBatch ? "carpetaBatch" : "carpetaOtros");

	        // The parts are joined as they are, with no separator added, so the configured values
	        // must supply their own.
	        String path = reportsPath.concat(reportsFolder).concat(fileName);
	        log.debug("====>path1: "+path);

	        try (FileInputStream fis = new FileInputStream(new File(path))) {
	        	decoContenido64 = IOUtils.toByteArray(fis);
	        }
		}
		String regex=",,";
		InputStream inputStreamContenido=new ByteArrayInputStream(decoContenido64);
		InputStreamReader isr=new InputStreamReader( inputStreamContenido );
		BufferedReader readerContenido=new BufferedReader(isr);
		
		StringBuffer cadenaFormato=new StringBuffer("");
		String lineaContenido;
		String lineaContenidotmp=VACIO;
		String cabecera=VACIO;
		String datos=VACIO;
		do {
			lineaContenido=readerContenido.readLine();
			
			if(!StringUtils.isBlank(lineaContenido)){
				// Every pair of commas is removed: ",,,," becomes empty and ",,," leaves one
				// comma, so runs of empty columns collapse.
				lineaContenido=lineaContenido.replaceAll(regex, VACIO);
				// Keeps the latest non-blank line; after the loop it holds the final line of the
				// report.
				lineaContenidotmp=lineaContenido;
				
				if(lineaContenido.indexOf("CABECERA")!=-1){
					cabecera=lineaContenido;
				}
				cadenaFormato.append(lineaContenido).append(LINE_JUMP);
			}	
		}while(lineaContenido!=null);
		datos=cadenaFormato.toString();
		// Moves the last line over the header line. With the lines CABECERA,x then d1 then T, the
		// text first loses "T\n" and then CABECERA,x is replaced by T, which gives "T\nd1\n".
		// Without a line containing CABECERA, the text stays as read.
		if(!StringUtils.isEmpty(cabecera)){
			datos=datos.replace(lineaContenidotmp.concat(LINE_JUMP),VACIO);
			datos=datos.replace(cabecera, lineaContenidotmp);
		}
		log.debug("====>datos: "+datos);
		// The cleaned text goes back into REPORTE as base64, whichever form it arrived in.
		contenido = Base64OutputStream.codificar(datos.getBytes());
		log.debug("====>contenido: "+contenido);
		pDetail.findFieldByName("REPORTE").setValue(contenido);
		
		
		
		String fileName = pDetail.findFieldByName("NAME").getStringValue();
		fileName = fileName.concat(".txt");
		log.debug("====>fileName: "+fileName);
		// Rejects a NAME with directory parts, since only a bare file name equals its own
		// getName().
		if (!new File(fileName).getName().equals(fileName)) {
			throw new IOException("Nombre de archivo de reporte no valido: " + fileName);
		}
		String reportsPath = PropertiesHandler.getConfig("reports").getString("rutaReportes");
		log.debug("====>reportsPath: "+reportsPath);
        String reportsFolder = PropertiesHandler.getConfig("reports").getString("carpetaBatch");
       
        String path = reportsPath.concat(reportsFolder);
        String pathFile = reportsPath.concat(reportsFolder).concat(fileName);
        log.debug("====>path: "+pathFile);
		// The plain text, not the base64, is written to the batch folder whatever the BATCH flag
		// says, replacing any file of that name.
		FileOutputStream out=new FileOutputStream(pathFile);
		out.write(datos.getBytes());
		out.close();
		
		// The log row is found by the original NOMBREARCHIVO, then renamed to the .txt file and
		// given the folder path without the file name.
		String nombrearchivo=pDetail.findFieldByName("NOMBREARCHIVO").getStringValue();
		Tlogreports tlogreportes=getObjectTLogReports(
				pDetail.getCompany(),
				pDetail.getSubsystem(), 
				pDetail.getTransaction(),
				pDetail.getVersion(),
				nombrearchivo, 
				pDetail.getUser());
		tlogreportes.setNombrearchivo(fileName);
		tlogreportes.setRutaarchivo(path);
		Helper.saveOrUpdate(tlogreportes);

		
	}
	/**
	 * Agrega la fecha de corte
	 * @param pDetail
	 */
	private void addFechaCorte(Detail pDetail){
		// The cut-off time is the database's current timestamp, not the entry date, shown as
		// day/month/year with 24-hour time.
		SimpleDateFormat  formatoBCE=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Timestamp fechaCorte=ApplicationDates.getDBTimestamp();
		String formatoFechaCorte=formatoBCE.format(fechaCorte);
		pDetail.addField(new Field("R_FECHAHORA",formatoFechaCorte));
	}
	private void addAmount(Detail pDetail,String tipotransferencia)throws Exception{
		// true makes addValueByHql format the sum with two decimals.
		addValueByHql(pDetail,HQL_GET_AMOUNT ,AMOUNT,tipotransferencia,true);
		
	}
	/**
	 * Agrega el numero de cuenta de la entidad
	 * del BCE que debita un determinado monto 
	 * para las transferencia interbancarias
	 * @param pDetail
	 * @throws Exception
	 */
	private void addNumCuentaBCE(Detail pDetail) throws Exception{
		String cuentaBCE  =  getCuentaBCETranfer(pDetail.getCompany());
		pDetail.addField(new Field("R_CUENTABCE", cuentaBCE));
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
	 * Obtiene el conteo de opis a acreditarse en BCE
	 * @param pDetail
	 * @throws Exception
	 */
	private void addCountOpis(Detail pDetail,String tipotransferencia)throws Exception{
		addValueByHql(pDetail,HQL_GET_COUNTOPIBCE ,COUNTREFERENCIAENVIO,tipotransferencia,false);
	}
	/**
	 * Obtiene el numero secuencial del envio cada
	 * vez que se realiza un envio 
	 */
	private void addNumSend(Detail pDetail,String tipotransferencia) throws Exception{
		// The highest authorized sequence among the matching rows serves as the send reference
		// number.
		addValueByHql(pDetail, HQL_GET_NUMOPIBCE, NUMEROREFERENCIAENVIO,tipotransferencia,false);
	}
	/**
	 * Obtiene valores(monto,conteo,max sucuencial) del Tautorizertransferdraft
	 * @param pDetail
	 * @param sql
	 * @param fieldName
	 * @param tipotransferencia
	 * @param montos
	 * @throws Exception
	 */
	
	
	private void addValueByHql(Detail pDetail, String sql,String fieldName,String tipotransferencia,boolean montos) throws Exception{
		Date fingreso = pDetail.findFieldByName("R_FINGRESO").getRealDateValue();
		UtilHB utilHB = new UtilHB();
		
			utilHB.setSentence(sql);
		
		Map<String,Object> parametros = new HashMap<String, Object>();
		parametros.put("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		parametros.put("fingreso", fingreso);
		parametros.put("tipotransferencia", tipotransferencia);
		utilHB.setParametersValue(parametros);
		// Each query returns one aggregate (max, count or sum), which is stored as returned unless
		// it is an amount.
		Object valueBCE = utilHB.getObject();
		if(montos){
			DecimalFormat  format = new DecimalFormat("###0.00");
			// Two decimals and no grouping; a comma used as the default locale's decimal separator
			// becomes a dot, so 1234.5 printed as 1234,50 becomes 1234.50.
			valueBCE=format.format(valueBCE).replaceAll(",",".");
		}
		pDetail.addField(new Field(fieldName,valueBCE));
	}
	public void setRecordProcess(String record,Detail detail,String hour) throws Exception{
		// Public entry point: the record id is converted to a Long and paired with the default
		// expiry timestamp to find the current draft row; if none exists, nothing changes.
		TautorizertransferdraftKey tautorizertransferdraftKey=new TautorizertransferdraftKey((Long) BeanManager.convertObject(record,Long.class), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		Tautorizertransferdraft  tautorizertransferdraft=(Tautorizertransferdraft) Helper.getBean(Tautorizertransferdraft.class, tautorizertransferdraftKey);
		if(tautorizertransferdraft!=null){
			// Marks the draft as processed and sets the document number to the accounting date as
			// yyyy-MM-dd, then a space, then the given hour.
			tautorizertransferdraft.setEstatusgirotransferencia("PRO");
			tautorizertransferdraft.setNumerodocumento(new SimpleDateFormat("yyyy-MM-dd").format(detail.getAccountingDate())+" "+hour);
				
			
			Helper.saveOrUpdate(tautorizertransferdraft);
		}
	}
	/**
	 * Obtiene el objeto Tlogreports
	 * @param vSubSistema
	 * @param vTransacion
	 * @param versionControl
	 * @param vUsuario
	 * @return
	 */
	private Tlogreports getObjectTLogReports(Integer vCia,
			 								 String vSubSistema,
			                                 String vTransacion, 
			                                 String versionControl,
			                                 String vNombrearchivo,
			                                 String vUsuario){
		
		UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_TLOGREPORTES);
			utilHB.setInteger("cia", vCia);
			utilHB.setString("subsistema", vSubSistema);
			utilHB.setString("transaccion", vTransacion);
			utilHB.setString("versioncontrol", versionControl);
			utilHB.setString("nombrearchivo", vNombrearchivo);
			utilHB.setString("usuario", vUsuario);
		// Returns the single matching log row, which the caller then updates and saves.
		return  (Tlogreports) utilHB.getObject();
		
	}
	
}
