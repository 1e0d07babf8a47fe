/*
 * Builds the day's comma-separated file of authorised external transfers, stores it in the reports
 * folder, marks those transfers with a new process cut number, and can also mail it or send it by
 * FTP. executeNormal drives a fixed order: load the pending transfers and their totals, compute
 * the next cut number, resolve the folder, then build the first header, the detail block, the
 * trailer and the character cleanup before writing. The instance fields carry state between these
 * steps. partName is set while the first header is built and is later used in the file name.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.report.ReportProcessor;
import com.torravio.view.common.ThreadTransference;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase encargada de generar el archivo de transferencias externas autorizadas del día.
 * Los valores del archivo van separados por comas y se eliminan las comillas del detalle.
 */

public class TransferJPReport extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
    
    /**
     * Holds yyyyMMdd_HHmmss and is filled by obtainFecha; it stays empty until generatecabecera
     * runs.
     */
    private String partName="";

    /**
     * The transfers found by obtainRegister. The trailer reports their count and amount, and
     * saveTransference stamps each of them.
     */
    private List<Tautorizertransferdraft> listRegister;
    /**
     * The count and the amount are added up in obtainRegister and never reset, so on a reused
     * instance they would keep growing.
     */
    private Integer pNumberTx=0;
    private BigDecimal pAmount=Constant.BD_ZERO;
    private Long pMax=0L;
    private String vPath = "";

    /**
     * Only unstamped rows (numerocorteproceso is null) are matched, so rows stamped by an earlier
     * run drop out of later files.
     */
    private static final String HQL_TX = "from com.torravio.hb.persistence.service.Tautorizertransferdraft T where T.tipotransferencia=:vTipo"+
            " and T.estatusgirotransferencia=:vEstatus AND T.numerocorteproceso is null AND trunc(T.fdesde)=:vFechaContable "+
            " AND T.pk.fhasta =:v_timestamp ";

    /**
     * Sees stamped rows as well and returns 0 when there are none, so obtainMax gives 1 for the
     * day's first cut and 4 when the highest existing cut is 3.
     */
    private static final String HQL_MAX = "select COALESCE(Max(numerocorteproceso),0) from com.torravio.hb.persistence.service.Tautorizertransferdraft T where T.tipotransferencia=:vTipo"+
            " and T.estatusgirotransferencia=:vEstatus AND trunc(T.fdesde)=:vFechaContable AND T.pk.fhasta =:v_timestamp ";
    
	/**
	 * Genera el archivo de transferencias del día y lo guarda en la carpeta de reportes;
	 * según la configuración "view" además se envía por correo y por FTP.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		pDetail.setType("REP");
		String cadena="";
		// Both loads must come before the headers, which print pMax, pNumberTx and pAmount.
		obtainRegister();
		obtainMax();
		// Must be set before generateBloque, which reads the detail file relative to vPath.
		vPath = obtainPath();
		cadena=generatecabecera(cadena);
		cadena=generateBloque(cadena,pDetail);
		cadena=generatecabeceraDos(cadena);
        cadena=remmplazarCaracteres(cadena);
		// partName is only filled by generatecabecera, so this line depends on the header having
		// been built first.
		String vNombreFile = "TRANSFERENCIA_"+ pDetail.getUser() +"_"+partName+".txt";
		escribirArchivo(vPath+vNombreFile,cadena);
		// Stamping happens after the file is written, so a write failure leaves the transfers
		// unstamped and they are picked up again next time.
		saveTransference();
		Field fieldPath = new Field("PATH",vPath+vNombreFile);
		pDetail.addField(fieldPath);
		Field fieldFile = new Field("FILE",vNombreFile);
		pDetail.addField(fieldFile);
		// PATH and FILE are already on pDetail at this point, so the mail thread started below can
		// read them.
		PropertiesHandler properties=new PropertiesHandler("view");
		if(properties.getBooleanValue("transfer.sendMail")){
			// Runs asynchronously; this method returns without waiting for the mail to finish.
			ThreadTransference threadTransference = new ThreadTransference(pDetail);
			threadTransference.start();	
		}
		if(properties.getBooleanValue("transfer.sendFTP")){
		    sendByFTP(vNombreFile,properties);
		}
		GeneralResponse generalResponse= new GeneralResponse("0");
    	generalResponse.setUserMessage("TRANSACCION REALIZADA CORRECTAMENTE");
    	pDetail.setResponse(generalResponse);
		return pDetail;
	}
    
    /**
     * Envía por FTP el archivo de transferencias
     * @param vNombreFile
     * @param properties
     * @throws Exception
     */
	private void sendByFTP(String vNombreFile,PropertiesHandler properties ) throws Exception {
        String user = properties.getStringValue("transfer.user");
        String password = properties.getStringValue("transfer.password");
        String host = properties.getStringValue("transfer.host");
        String remotePath = properties.getStringValue("transfer.path") + vNombreFile;
        String localPath = vPath + vNombreFile;
        try {
            // In an FTP URL, ";type=i" asks for a binary (image) transfer; the credentials go into
            // the authority part of the URL.
            URL url = new URL("ftp://" + user + ":" + password
                              + "@" + host + remotePath+";type=i");           
            URLConnection urlc = url.openConnection();
            try (OutputStream os = urlc.getOutputStream();
                 BufferedReader br = new BufferedReader(new FileReader(localPath))) {
                int c;
                // Copies the local file one char at a time until the reader returns -1 at end of
                // file.
                while ((c = br.read()) != -1) {
                    os.write(c);
                }        
                os.flush();
            }
        } catch (Exception ex) {
            // The error is logged and then rethrown, so executeNormal fails after the file has
            // been written and the transfers stamped.
            TorravioLogger.getLogger().error(ex.getMessage());
            throw ex;
        }

    }

    /**
     * Guarda las transferencias con el correspondiente numero de corte de proceso
     * @throws Exception
     */
	
	private void saveTransference()throws Exception{
	    // Each row gets the same cut number pMax and is saved separately through Helper.update.
	    for(Tautorizertransferdraft tautorizertransferdraft:listRegister){
	        tautorizertransferdraft.setNumerocorteproceso(pMax);;
	        Helper.update(tautorizertransferdraft);      
	    }
	}
	
	 private void obtainRegister() throws Exception {
	        UtilHB utilHB = new UtilHB();
	        utilHB.setSentence(HQL_TX);
	        utilHB.setString("vTipo", "EXT");
	        utilHB.setString("vEstatus", "AUT");
	        utilHB.setDate("vFechaContable", ApplicationDates.getInstance().getDataBaseDate());
	        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
	        // An empty result passes the null check; the count then stays 0 and the file holds
	        // only its two header lines.
	        List<Tautorizertransferdraft> listTautorizertransferdraft = (ArrayList<Tautorizertransferdraft>) utilHB.getList(true);
	        if(listTautorizertransferdraft==null)

	        throw new TorravioException("DVI226", "NO SE ENCUENTRA NINGUNA TRANSFERENCIA", new Object[0]);
	        listRegister=listTautorizertransferdraft;
	        for(Tautorizertransferdraft tautorizertransferdraft:listRegister){
	            pAmount = pAmount.add(tautorizertransferdraft.getMonto());
	            pNumberTx++;
	        }
	 }

     private void obtainMax() throws Exception {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(HQL_MAX);
            utilHB.setString("vTipo", "EXT");
            utilHB.setString("vEstatus", "AUT");
            utilHB.setDate("vFechaContable", ApplicationDates.getInstance().getDataBaseDate());
            utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
            // The COALESCE result is cast to Long and incremented to give the next cut number.
            pMax = ((Long)utilHB.getObject())+1;
            
 }

    /**
     * Arma la cabecera, es el primer encabezado del reporte
     * @param pCadena
     * @return String
     * @throws Exception
     */
	
	private String generatecabecera(String pCadena)throws Exception{
		String vCadena="";
		String vBloque1="CI";
		String vBloque2=obtainFecha();
		String vBloque3="";
		// complete returns its argument unchanged, so the cut number is printed as it is, with no
		// padding.
		String Num=complete(String.valueOf(pMax));
		String vBloque4=Num;
		// Produces "CI,<yyyyMMddHHmmss>,,<cut>" followed by CRLF; the empty third field leaves two
		// commas side by side.
		vCadena+=pCadena+vBloque1+","+vBloque2+","+vBloque3+","+vBloque4+"\r\n";
		return vCadena;
	}

    /**
     * Arma la cabecera Dos, es el segundo encabezado del reporte
     * @param pCadena
     * @return String
     * @throws Exception
     */

    private String generatecabeceraDos(String pCadena)throws Exception{
        String vCadena="";
        String vBloque1="99"; 
        String vBloque2=(String)BeanManager.convertObject((pNumberTx), String.class);
        // Dividing by 1 at scale 3 with HALF_UP only fixes three decimals: 1250.5 becomes 1250.500
        // and 10.12345 becomes 10.123.
        pAmount=pAmount.divide(new BigDecimal(1), 3, BigDecimal.ROUND_HALF_UP);
        String vBloque3=(String)BeanManager.convertObject((pAmount), String.class);
        vBloque2= complete(vBloque2);
        vBloque3= complete(vBloque3);
        // Appends the trailer "99,<count>,<amount>" with CRLF after the detail block.
        vCadena+=pCadena+""+vBloque1+","+vBloque2+","+vBloque3+"\r\n";
        return vCadena;
    }
    
    /**
     * Genera las transferencias
     * @param pCadena
     * @param pDetail
     * @return String
     * @throws Exception
     */
    
    private String generateBloque(String pCadena,Detail pDetail) throws Exception{
        ReportProcessor reportp = new ReportProcessor();
        // Overwrites the caller's NAME field so that ReportProcessor produces the REPORTESPI1
        // report; the generated file name comes back in the REPORTE field.
        pDetail.findFieldByName("NAME").setValue("REPORTESPI1");
        Detail detalle=reportp.process(pDetail);
        String nombredetallePart = (String) detalle.findFieldByName("REPORTE").getValue();
        nombredetallePart = vPath+nombredetallePart;
        String detallepart=recuperarContenidoArchivo(nombredetallePart);
        // Removes every double quote from the detail text, as the class comment requires.
        detallepart=detallepart.replace("\"","");
        return pCadena+detallepart;
    }

    
    /**
     * Recupera el contenido del archivo
     * @param nombreArchivo
     * @return String
     */
    
    private String recuperarContenidoArchivo(String nombreArchivo) {
        File ffile=new File(nombreArchivo);
        String filestring=null;
        // The buffer is sized to the file length and filled by readFully. The bytes are decoded
        // with the platform default charset, and any failure is wrapped in a RuntimeException.
        byte[] infile= new byte[(int) ffile.length()];
        try (FileInputStream  fis = new FileInputStream(ffile)){
             BufferedInputStream bis = new BufferedInputStream(fis);
             DataInputStream dis = new DataInputStream(bis);
             dis.readFully(infile);
             filestring= new String(infile);
        }catch(Exception ex){
            throw new RuntimeException(ex);
        }        
        return filestring;
    }
	
	private String complete(String pNumero){
		String vCadena="";
		vCadena=pNumero;
		
		return vCadena;
	}
	
	private String obtainFecha()throws Exception{
		String vFecha="";
		ApplicationDates dates = ApplicationDates.getInstance();
		Timestamp fecha = dates.getDataBaseTimestamp();
		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, so the fixed substrings pick out
		// year, month, day, hour, minute and second.
		String fcontable=fecha.toString();
		String anio=fcontable.substring(0, 4);
		String mes=fcontable.substring(5,7);
		String dia=fcontable.substring(8,10);
		String hora=fcontable.substring(11,13);
		String min=fcontable.substring(14,16);
		String seg=fcontable.substring(17,19);
		vFecha=anio+mes+dia+hora+min+seg;
		// Side effect that executeNormal relies on for the file name.
		partName=anio+mes+dia+"_"+hora+min+seg;
		return vFecha;
	}
		
 private String obtainPath()throws Exception{
		 
	   	   PropertiesHandler properties=new PropertiesHandler("reports");
	     return properties.getValue("rutaReportes")+properties.getValue("carpetaOtros");
 }
	
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
    private void escribirArchivo(String ruta, String contenido) throws Exception{
    // Passing false truncates any existing file with the same name, and getBytes encodes with the
    // platform default charset.
    try (FileOutputStream fos = new FileOutputStream(ruta, false)) {
        fos.write(contenido.getBytes());
    }
}    
    
    protected String remmplazarCaracteres(String pdata){
        String cadena=pdata;        
        // Both the upper and lower case acute vowels map to upper case plain letters, so "é"
        // becomes "E" and not "e".
        cadena=cadena.replace("\u00c1", "A");
        cadena=cadena.replace("\u00c9", "E");
        cadena=cadena.replace("\u00cd", "I");
        cadena=cadena.replace("\u00d3", "O");
        cadena=cadena.replace("\u00da", "U");
        cadena=cadena.replace("\u00e1", "A");
        cadena=cadena.replace("\u00e9", "E");
        cadena=cadena.replace("\u00ed", "I");
        cadena=cadena.replace("\u00f3", "O");
        cadena=cadena.replace("\u00fa", "U");
        // The characters #, ^ and * each become a single space, so column widths stay the same.
        cadena=cadena.replace("#", " ");
        cadena=cadena.replace("^", " ");
        cadena=cadena.replace("*", " ");
        return cadena;        
    }


	
}
