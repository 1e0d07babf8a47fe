/*
 * Builds the header values of a transfer report on authorized drafts, then reworks the finished
 * report text. preReport adds the cut-off time, highest draft id, draft count, total amount, an
 * SPI-only control number and an account parameter to the Detail as fields, and throws LOT007 when
 * no authorized draft exists. postReport takes the report from the REPORTE field, either Base64
 * text or a file name under the reports folder, strips runs of empty columns, moves the last line
 * into the header's place and marks each draft named in a data line as processed. The result goes
 * back into REPORTE as Base64, is written as a .txt file to the batch folder, and is recorded on
 * the report log row. SPI or SCI mode, chosen from subsystem and transaction, sets the column run
 * length and decides whether a control number is added.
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
import com.torravio.view.files.ObtainControlNumber;
import com.torravio.view.validate.VerifyControlField;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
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

public class AddHeadReportBCE extends ReportCommand {

    private static final Logger log = LoggerFactory.getLogger(AddHeadReportBCE.class);
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Shared filter for the count and max queries. It keeps only drafts in state 'AUT' of the
     * given type whose fhasta equals the open-ended expiry date. Despite the name, it serves SCI
     * as well as SPI.
     */
    private static final String WHERE_SPI = "WHERE o.pk.fhasta =:fhasta AND o.tipotransferencia =:tipotransferencia and o.estatusgirotransferencia='AUT' ";
    
    private static final String HQL_GET_NUMOPIBCE = "SELECT max(o.pk.sgirotransferenciaautorizado) from com.torravio.hb.persistence.service.Tautorizertransferdraft o "
            + " " + WHERE_SPI;

    /**
     * isProcess runs this count to decide whether anything can be reported, and the same query
     * fills R_COUNTREFERENCIAENVIO.
     */
    private static final String HQL_GET_COUNTOPIBCE = "SELECT count(o.pk.sgirotransferenciaautorizado) from com.torravio.hb.persistence.service.Tautorizertransferdraft o "
            + " " + WHERE_SPI;

    /**
     * Repeats the WHERE_SPI condition in its own text, so a change to that filter must be made
     * here too.
     */
    private static final String HQL_GET_AMOUNT = "SELECT sum(o.monto) from com.torravio.hb.persistence.service.Tautorizertransferdraft o"
            + " WHERE o.pk.fhasta =:fhasta AND o.tipotransferencia =:tipotransferencia and o.estatusgirotransferencia='AUT' ";

    /**
     * getObjectTLogReports binds all six named parameters before running this.
     */
    private static final String HQL_TLOGREPORTES = " from com.torravio.hb.persistence.rep.Tlogreports a "
    		+ " WHERE a.pk.cpersona_compania = :cia "
    		+ " AND a.pk.csubsistema = :subsistema "
    		+ " AND a.pk.ctransaccion = :transaccion "
    		+ " AND a.pk.versiontransaccion = :versioncontrol "
    		+ " AND a.nombrearchivo = :nombrearchivo "
    		+ " AND a.cusuario = :usuario ";
    
    /**
     * Field names under which the query results are added to the Detail.
     */
    private static final String NUMEROREFERENCIAENVIO = "R_NUMEROREFERENCIAENVIO";

    private static final String COUNTREFERENCIAENVIO = "R_COUNTREFERENCIAENVIO";

    private static final String AMOUNT = "R_AMOUNT";

    private static final String SPI = "SPI";
    
    private static final String SCI = "SCI";
    
    private static final String VACIO = "";

    /**
     * Any exception from process, such as LOT007, reaches the caller, and no header field has been
     * added by then.
     */
    public Detail preReport(Detail p_Detalle) throws Exception {
        process(p_Detalle);
        return p_Detalle;
    }

    public Detail postReport(Detail p_Detalle) throws Exception {
       removeDoblePointHead(p_Detalle);

        return p_Detalle;
    }

    /**
     * Counts authorized drafts of the type with HQL_GET_COUNTOPIBCE and returns true only when the
     * count is above zero.
     */
    private boolean isProcess(String tipotransferencia) {
    	Date fhasta = ApplicationDates.DEFAULT_EXPIRY_DATE;
    	Date fdesde = ApplicationDates.getDBDate();
    	UtilHB utilHB = new UtilHB();
    	utilHB.setSentence(HQL_GET_COUNTOPIBCE);
    	Map<String, Object> parametros = new HashMap<String, Object>();
    	parametros.put("fhasta", fhasta);
    	parametros.put("fdesde", fdesde);
    	parametros.put("tipotransferencia", tipotransferencia);
    	utilHB.setParametersValue(parametros);
    	Long valueBCE = (Long) BeanManager.convertObject(utilHB.getObject(), Long.class);
    	return valueBCE>0;
    }
    
    /**
     * Fills the report header fields in this order: cut-off time, highest draft id, draft count,
     * total amount, the control number (SPI only), then the BCE account. If there are no authorized drafts it throws LOT007
     * before adding any field.
     */
    private void process(Detail pDetail) throws Exception {
	    
	// Worked out once here; it selects the rows for every query and decides whether a control
	// number is added.
	String SciOrSPI =  this.getTipotransferencia(pDetail);
    boolean blnprocess = this.isProcess(SciOrSPI);
    if (blnprocess) {

            this.addFechaCorte(pDetail);
            this.addNumSend(pDetail, SciOrSPI);
            this.addCountOpis(pDetail, SciOrSPI);
            this.addAmount(pDetail, SciOrSPI);
            // Only SPI reports get R_CONTROLNUMBER; SCI reports get the other five fields.
            if (SciOrSPI.compareTo(SPI)==0) {
                this.addControlNumber(pDetail);
            }
            this.addNumCuentaBCE(pDetail);
        } else {
            throw new TorravioException("LOT007",
                    "NO EXISTEN DATOS PARA PROCESAR, NO SE PUEDE REALIZAR LA TRANSACCION", new Object[] {});
        }
    }

    private String getTipotransferencia(Detail pDetail) {
        String SpiOrSCI;
    	String subsystem =  pDetail.getSubsystem();
        String transaction =  pDetail.getTransaction();

        // Only subsystem "04" with transaction "5009" is SPI; any other pair, such as "04" with
        // "5010", counts as SCI. Both values go through compareTo, so neither may be null.
        if (subsystem.compareTo("04")==0 && transaction.compareTo("5009")==0) {
            SpiOrSCI =  SPI;
	    }else {
        	   SpiOrSCI =  SCI;
	    }
		return SpiOrSCI;
	}

    private void removeDoblePointHead(Detail pDetail) throws Exception {
        
        byte[] decoContenido64;
        // A value of 1 means REPORTE holds the report itself in Base64; any other value means it
        // holds a file name.
        Integer isXmlReport = PropertiesHandler.getConfig("reports").getInt("enviarEnXml");
        String contenido = pDetail.findFieldByName("REPORTE").getStringValue();
        if(isXmlReport == 1){
            decoContenido64 = Base64InputStream.decodificar(contenido);
        }else{
            String fileName = contenido;
            String reportsPath = PropertiesHandler.getConfig("reports").getString("rutaReportes");
            // The BATCH field, created if absent, chooses carpetaBatch or carpetaOtros under
            // rutaReportes, and resolveReportFile keeps the name inside that folder.
            boolean isBatch = pDetail.findFieldByNameCreate("BATCH").getBooleanValue();
            String reportsFolder = PropertiesHandler.getConfig("reports").getString(isBatch ? "carpetaBatch" : "carpetaOtros");
            String folder = reportsPath.concat(reportsFolder);
            try (FileInputStream reportInput = new FileInputStream(resolveReportFile(folder, fileName))) {
                decoContenido64 = IOUtils.toByteArray(reportInput);
            }
        }

        String SciOrSPI =  this.getTipotransferencia(pDetail);
        // Runs of empty columns to strip from each line
       String regex = SciOrSPI.compareTo(SPI)==0?",{10}":",{16}";
        InputStream inputStreamContenido = null;
        inputStreamContenido = new ByteArrayInputStream(decoContenido64);
        InputStreamReader isr = new InputStreamReader(inputStreamContenido);
        
        
        BufferedReader readerContenido = new BufferedReader(isr);
        StringBuffer cadenaFormato = new StringBuffer(VACIO);
        String lineaContenido;
        String lineaContenidotmp=VACIO;
        String cabecera=VACIO;
        String datos=VACIO;
        String[] cadenadividida;
        
        VerifyControlField verifier = new VerifyControlField();
        // HORA is checked before its value is read; the value is later stamped into each processed
        // draft.
        verifier.existControlField(pDetail, "HORA");
        String hour = pDetail.findFieldByName("HORA").getStringValue();
        
        // readLine gives null at the end, and isBlank(null) is true, so the null pass adds nothing
        // and the loop then stops.
        do {
            lineaContenido = readerContenido.readLine();
            boolean blnAddLinea = !StringUtils.isBlank(lineaContenido);
            if (blnAddLinea) {
                // Each whole run of 10 (SPI) or 16 (SCI) commas is deleted from left to right, so
                // 23 commas in a row on an SPI line leave 3. Whitespace after any comma is then
                // removed.
                lineaContenido = lineaContenido.replaceAll(regex, VACIO);
                lineaContenido = lineaContenido.replaceAll(",\\s+", ",");
                // After the loop this holds the last non-blank line, and cabecera holds the last
                // line that contains CABECERA.
                lineaContenidotmp = lineaContenido;
                if (lineaContenido.indexOf("CABECERA")!=-1) {
                    cabecera = lineaContenido;
                }
                cadenaFormato.append(lineaContenido).append("\n");
                cadenadividida = lineaContenido.split(",");
                // Lines with more than six columns are data rows whose second column is a draft
                // id. A failure while marking one becomes DIV100 with that id and ends the
                // rewrite, even though drafts from earlier lines have already been saved.
                if (cadenadividida.length>6){
                	try {
                		this.setRecordProcess(cadenadividida[1], pDetail, hour);
                	}catch (Exception e) {
                		throw new TorravioException("DIV100", "ERROR AL GURADAR EL REGISTRO {0}", new Object[] { cadenadividida[1] });

                	}
                }
            }
        } while (lineaContenido!=null);
        // The last line replaces the header line; without a header the report is left as it is
        datos = cadenaFormato.toString();
        // Example: the lines "CABECERA,A", "1,x" and "TOTAL,9" become "TOTAL,9" then "1,x". Every
        // copy of the last line with its newline is dropped first, then the header text is
        // replaced by it.
        if (!cabecera.isEmpty()) {
            datos = datos.replace(lineaContenidotmp.concat("\n"), VACIO );
            datos = datos.replace(cabecera, lineaContenidotmp);
        }
        // getBytes without a charset uses the platform default, both here and for the file written
        // below.
        contenido = Base64OutputStream.codificar(datos.getBytes());
        pDetail.findFieldByName("TYPE").setValue("txt");
        pDetail.findFieldByName("REPORTE").setValue(contenido);
       
        String fileName = pDetail.findFieldByName("NAME").getStringValue();
        fileName = fileName.concat(".txt");
        log.debug("====>fileName: "+fileName);
        String reportsPath = PropertiesHandler.getConfig("reports").getString("rutaReportes");
        log.debug("====>reportsPath: "+reportsPath);
        // The output always goes to carpetaBatch, whatever BATCH chose for reading.
        String reportsFolder = PropertiesHandler.getConfig("reports").getString("carpetaBatch");
        String path = reportsPath.concat(reportsFolder);
        String pathFile = reportsPath.concat(reportsFolder).concat(fileName);
        log.debug("====>path: "+pathFile);
       
        
        
        FileOutputStream out = new FileOutputStream(resolveReportFile(path, fileName));
		out.write(datos.getBytes());
		out.close();
		
       
        // The log row is looked up under the ".CSV" name and then given the .txt file name and its
        // folder.
        String nombrearchivo = pDetail.findFieldByName("NAME").getStringValue().concat(".CSV");
        Tlogreports tlogreportes = getObjectTLogReports(pDetail.getCompany(), pDetail.getSubsystem(),
        		pDetail.getTransaction(), pDetail.getVersion(), nombrearchivo, pDetail.getUser()); 
        tlogreportes.setNombrearchivo(fileName);
        tlogreportes.setRutaarchivo(path);
        
		Helper.saveOrUpdate(tlogreportes);
        
        
        
    }

    /**
     * Canonicalizes folder plus fileName and requires it to lie under the folder's own directory.
     * With folder "/r/batch/", the probe "/r/batch/_" yields the base "/r/batch"; fileName "../x"
     * resolves to "/r/x", which is outside it, so an IOException is thrown. Path.startsWith
     * compares whole name elements, so "/r/batchX" is not accepted. Without a trailing separator,
     * as in "/r/batch", the base becomes "/r".
     */
    private static File resolveReportFile(String folder, String fileName) throws IOException {
        File target = new File(folder.concat(fileName)).getCanonicalFile();
        File baseDir = new File(folder.concat("_")).getCanonicalFile().getParentFile();
        if (baseDir == null || !target.toPath().startsWith(baseDir.toPath())) {
            throw new IOException("Archivo fuera de la carpeta de reportes: " + fileName);
        }
        return target;
    }

    private void addFechaCorte(Detail pDetail) {
        // The cut-off is the database timestamp, not the local clock.
        SimpleDateFormat formatoBCE = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Timestamp fechaCorte = ApplicationDates.getDBTimestamp();
        String formatoFechaCorte = formatoBCE.format(fechaCorte);
        pDetail.addField(new Field("R_FECHAHORA", formatoFechaCorte));
    }

    private void addAmount(Detail pDetail,String tipotransferencia) {
        addValueByHql(pDetail, HQL_GET_AMOUNT, AMOUNT, tipotransferencia, true);
    }

    private void addNumCuentaBCE(Detail pDetail) throws Exception {
        String cuentaBCE = this.getCuentaBCETranfer(pDetail.getCompany());
        pDetail.addField(new Field("R_CUENTABCE", cuentaBCE));
    }

    private String getCuentaBCETranfer(Integer company) throws Exception {
        return ParameterHelper.getInstance().obtainParameterText("CUENTABCETRANSFER", company);
    }

    private void addCountOpis(Detail pDetail,String tipotransferencia) {
        addValueByHql(pDetail, HQL_GET_COUNTOPIBCE, COUNTREFERENCIAENVIO, tipotransferencia, false);
    }

    private void addNumSend(Detail pDetail,String tipotransferencia) {
        addValueByHql(pDetail, HQL_GET_NUMOPIBCE, NUMEROREFERENCIAENVIO, tipotransferencia, false);
    }

    /**
     * Runs the given query for the type and the open-ended fhasta and stores the raw result, such
     * as a Long count, unless montos is set. With montos, 1234.5 becomes "1234.50"; where the
     * locale's decimal mark is a comma, "1234,50" is turned into "1234.50". The pattern has no
     * grouping, so the decimal comma is the only one replaced.
     */
    private void addValueByHql(Detail pDetail, String sql, String fieldName, String tipotransferencia, boolean montos) {
    	Date fhasta = ApplicationDates.DEFAULT_EXPIRY_DATE;
    	Date fdesde = ApplicationDates.getDBDate();
    	UtilHB utilHB = new UtilHB();
        utilHB.setSentence(sql);
        Map<String, Object> parametros = new HashMap<String, Object>();
        parametros.put("fhasta", fhasta);
        parametros.put("fdesde", fdesde);
        parametros.put("tipotransferencia", tipotransferencia);
        utilHB.setParametersValue(parametros);
        Object valueBCE = utilHB.getObject();
        if (montos) {
            DecimalFormat format = new DecimalFormat("###0.00");
            valueBCE = format.format(valueBCE).replaceAll(",", VACIO + ".");
        }
        pDetail.addField(new Field(fieldName, valueBCE));
    }

    /**
     * Generar un numero de control a nivel de base de datos
     */
    private void addControlNumber(Detail pDetail) throws Exception {
        // The number comes from ObtainControlNumber and is stored as its plain decimal string.
        ObtainControlNumber numbercontrol = new ObtainControlNumber();
        BigDecimal numero = numbercontrol.controlNumber();
        String numerocontrol = numero.toString();
        pDetail.addField(new Field("R_CONTROLNUMBER", numerocontrol));
    }
    
    /**
     * Loads the draft's current row, keyed by the id and DEFAULT_EXPIRY_TIMESTAMP. If it exists,
     * the status becomes "PRO" and numerodocumento becomes the accounting date as yyyy-MM-dd, a
     * space, and the hour, so later count, max and sum queries, which want 'AUT', leave it out. An
     * id with no row is skipped without error.
     */
    public  void setRecordProcess(String record ,Detail detail, String hour) throws Exception {
    	    	TautorizertransferdraftKey tautorizertransferdraftKey = new TautorizertransferdraftKey((Long)BeanManager.convertObject(record, Long.class), 
    	    			ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    	    	Tautorizertransferdraft tautorizertransferdraft = (Tautorizertransferdraft) Helper.getBean(Tautorizertransferdraft.class, tautorizertransferdraftKey);
    	    		    	    
    	if (tautorizertransferdraft != null) {
    	    	    	 
    	    tautorizertransferdraft.setEstatusgirotransferencia("PRO");
    	    tautorizertransferdraft.setNumerodocumento(new SimpleDateFormat("yyyy-MM-dd")
              .format(detail.getAccountingDate()) + " " + hour);
        	Helper.saveOrUpdate (tautorizertransferdraft);
        
    	 }
    	
	         
         }
 	
/**
 * Returns the single result of HQL_TLOGREPORTES cast to Tlogreports.
 */
private Tlogreports getObjectTLogReports(Integer vCia, String vSubSistema, String vTransacion,
		String versionControl, String vNombrearchivo, String vUsuario) {
	
	UtilHB utilHB = new UtilHB();
    utilHB.setSentence(HQL_TLOGREPORTES);
    utilHB.setInteger("cia", vCia);
    utilHB.setString("subsistema", vSubSistema);
    utilHB.setString("transaccion", vTransacion);
    utilHB.setString("versioncontrol", versionControl);
    utilHB.setString("nombrearchivo", vNombrearchivo);
    utilHB.setString("usuario", vUsuario);
    
    return (Tlogreports) utilHB.getObject();
}

}
