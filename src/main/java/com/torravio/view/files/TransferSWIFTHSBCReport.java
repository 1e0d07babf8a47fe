/*
 * Handles the SWIFTHSBC report type around report generation. preReport checks that transfers
 * exist for the given date. postReport uploads the generated file by FTP, renames the local copy
 * with a date and time suffix, and stamps the transfers with a new cut number. The date from
 * R_fdesde is kept in the field fecha and shared by the queries. Both hooks do nothing for any
 * other TIPO.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.processor.report.ReportCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.configuration.Configuration;

/**
 * Clase encargada de enviar por FTP el archivo de transferencias SWIFT HSBC
 * y de marcar las transferencias con el numero de corte de proceso.
 */
 
public class TransferSWIFTHSBCReport extends ReportCommand {

    
    private String vPath = "";
    private String fecha="";
    private List<Tautorizertransferdraft> listRegister;
    private Long pMax=0L;
    
    /**
     * The date parameter is a string parsed by TO_DATE, so R_fdesde must match yyyy-mm-dd
     * hh24:mi:ss. Only rows from the one listed ordering account are selected.
     */
    private static final String HQL_TX = "from com.torravio.hb.persistence.service.Tautorizertransferdraft T where T.tipotransferencia=:vTipo"+
            " and T.estatusgirotransferencia=:vEstatus AND T.numerocorteproceso is null AND trunc(T.fdesde)=TO_DATE(:vFechaContable,'yyyy-mm-dd hh24:mi:ss') "+
            "  AND T.cuentabancoordenante in('0108278509')  AND T.pk.fhasta =:v_timestamp ";

    /**
     * Unlike HQL_TX, this query has no account filter, so the next cut number follows the highest
     * cut for that date across all accounts.
     */
    private static final String HQL_MAX = "select COALESCE(Max(numerocorteproceso),0) from com.torravio.hb.persistence.service.Tautorizertransferdraft T where T.tipotransferencia=:vTipo"+
            " and T.estatusgirotransferencia=:vEstatus AND trunc(T.fdesde)=TO_DATE(:vFechaContable,'yyyy-mm-dd hh24:mi:ss') AND T.pk.fhasta =:v_timestamp ";
    
    
    /**
     * Para el tipo SWIFTHSBC envía por FTP el archivo generado, lo renombra con fecha y hora
     * y asigna el numero de corte de proceso a las transferencias de la fecha indicada.
     */
    public Detail postReport(Detail pDetail) throws Exception {        
        String tipo=(String)pDetail.findFieldByName("TIPO").getValue();
        if (tipo.compareTo("SWIFTHSBC")==0)
        {
            vPath = obtainPath();
            String vNombreFile = (String)pDetail.findFieldByName("NAME").getValue();
            String term=pDetail.getTerminal();
            String usuario=pDetail.getUser();
            fecha=(String)pDetail.findFieldByName("R_fdesde").getValue();
            // The local file is expected under the name user_terminal_NAME plus ".txt" in the
            // reports folder.
            vNombreFile=usuario+"_"+term+"_"+vNombreFile;
            Configuration configuration=PropertiesHandler.getConfig("view");
            sendByFTP(vNombreFile,configuration);
            
            
            // The transfers are reloaded after a successful upload, so a failed FTP send throws
            // before any row is stamped.
            obtainRegister();
            obtainMax();
            saveTransference();
        
        }
        return pDetail;
    }
    
    private void sendByFTP(String vNombreFile,Configuration configuration) throws Exception {
        String user = configuration.getString("transfer.hsbc.user");
        String password = configuration.getString("transfer.hsbc.password");
        String host = configuration.getString("transfer.hsbc.host");
        Date date=new Date();
        Calendar calendar=GregorianCalendar.getInstance();
        calendar.setTime(date);
        // The fields are not zero-padded, so 9:05:07 gives "_9-5-7".
        String hora="_"+calendar.get(Calendar.HOUR_OF_DAY)+"-"+calendar.get(Calendar.MINUTE)+"-"+calendar.get(Calendar.SECOND);
        String remotePath = configuration.getString("transfer.hsbc.path") + vNombreFile+"_"+fecha+hora+".txt";
        String localPath = vPath + vNombreFile+".txt";
        String renamedPath = vPath + vNombreFile+"_"+fecha+hora+".txt";
        // Both the source and the rename target must sit directly in the reports folder before
        // anything is sent.
        checkInPath(localPath);
        checkInPath(renamedPath);
        try {
            URL url = new URL("ftp://" + user + ":" + password
                              + "@" + host + remotePath+";type=i");
            URLConnection urlc = url.openConnection();
            try (OutputStream os = urlc.getOutputStream();
                 BufferedReader br = new BufferedReader(new FileReader(localPath))) {
            int c=br.read();
            while (c!= -1) {
                os.write(c);
                  c=br.read();
            }        
            os.flush();
            }
        } catch (Exception ex) {
            TorravioLogger.getLogger().error(ex.getMessage());
            throw ex;
        }
        
        File f1 = new File(localPath);
        File f2 = new File(renamedPath);        
        // After the upload the local file takes the same dated name as the remote one, so a later
        // run no longer finds it under its plain name.
        f1.renameTo(f2);
       

    }

    private void checkInPath(String ruta) throws Exception {
        // Resolves the canonical folder that vPath names. A file passes only if its canonical
        // parent is exactly this folder, so ".." segments and subfolders are rejected.
        File base = new File(vPath + "archivo").getCanonicalFile().getParentFile();
        File file = new File(ruta).getCanonicalFile();
        if (base == null || !base.equals(file.getParentFile())) {
            throw new IOException("Ruta de archivo fuera de la carpeta de reportes: " + ruta);
        }
    }

  
    
    private String obtainPath()throws Exception{
             
           Configuration configuration=PropertiesHandler.getConfig("reports");
         return configuration.getString("rutaReportes")+configuration.getString("carpetaOtros");
     }

    
    
    public Detail preReport(Detail pDetail) throws Exception {
        String tipo=(String)pDetail.findFieldByName("TIPO").getValue();
        if (tipo.compareTo("SWIFTHSBC")==0){
            fecha=(String)pDetail.findFieldByName("R_fdesde").getValue();
            obtainRegister();
        }
        return pDetail;
    }
    
    private void obtainRegister() throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TX);
        utilHB.setString("vTipo", "EXT");
        utilHB.setString("vEstatus", "AUT");
        utilHB.setString("vFechaContable", fecha);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Tautorizertransferdraft> listTautorizertransferdraft = utilHB.getList(false);
        // Fails with DVI349 when nothing matches, which stops processing before the report is
        // used.
        if((listTautorizertransferdraft==null) || (listTautorizertransferdraft.isEmpty()))
        throw new TorravioException("DVI349", "NO HAY TRANSFERENCIAS PARA PROCESAR POR ESA INTERFAZ", new Object[0]);
        listRegister=listTautorizertransferdraft;
    }
            
    private void saveTransference()throws Exception{
        for(Tautorizertransferdraft tautorizertransferdraft:listRegister){
            tautorizertransferdraft.setNumerocorteproceso(pMax);;
            Helper.update(tautorizertransferdraft);      
        }
    }
        
        private void obtainMax() throws Exception {
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(HQL_MAX);
            utilHB.setString("vTipo", "EXT");
            utilHB.setString("vEstatus", "AUT");
            utilHB.setString("vFechaContable", fecha);
            utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            // The maximum is cast to Long and incremented, which gives 1 when the date has no
            // stamped rows.
            pMax = ((Long)utilHB.getObject())+1;
            
 }


    
}
