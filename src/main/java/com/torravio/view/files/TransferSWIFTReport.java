/*
 * When the report type is SWIFT, uploads the generated report text file over FTP and then stamps
 * the matching authorized external transfer drafts with one new cut number. preReport loads the
 * drafts for the posting date in R_fdesde and fails with DVI349 when there are none. postReport
 * uploads the file, reloads the drafts, computes the day's highest cut number plus one, and
 * updates each loaded draft. The fields fecha, vPath, listRegister and pMax carry state between
 * steps, so fecha must be set before either query runs and obtainMax must run before
 * saveTransference.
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
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.configuration.Configuration;

public class TransferSWIFTReport extends ReportCommand {
    /**
     * Report folder from obtainPath; it is the prefix of the local file's path.
     */
    private String vPath = "";

   /**
    * Posting date text from R_fdesde; it is bound as 'yyyy-mm-dd hh24:mi:ss' in both queries and
    * embedded in the uploaded and renamed file names.
    */
   private String fecha = "";

   private List<Tautorizertransferdraft> listRegister;

   /**
    * Cut number from obtainMax; saveTransference writes it into every loaded draft.
    */
   private Long pMax = 0L;

   /**
    * Selects current-version drafts (fhasta equal to the default expiry timestamp) of the given
    * type and status whose fdesde day matches fecha and that have no cut number yet.
    */
   private static final String HQL_TX = "from com.torravio.hb.persistence.service.Tautorizertransferdraft T where T.tipotransferencia=:vTipo and T.estatusgirotransferencia=:vEstatus AND T.numerocorteproceso is null AND trunc(T.fdesde)=TO_DATE(:vFechaContable,'yyyy-mm-dd hh24:mi:ss')   AND T.cuentabancoordenante not in('0108278509') AND T.pk.fhasta =:v_timestamp ";
   /**
    * Uses the same filter without the null-cut and account conditions, so the maximum covers
    * drafts already cut that day; COALESCE yields 0 when none has a cut number.
    */
   private static final String HQL_MAX = "select COALESCE(Max(numerocorteproceso),0) from com.torravio.hb.persistence.service.Tautorizertransferdraft T where T.tipotransferencia=:vTipo and T.estatusgirotransferencia=:vEstatus AND trunc(T.fdesde)=TO_DATE(:vFechaContable,'yyyy-mm-dd hh24:mi:ss') AND T.pk.fhasta =:v_timestamp ";

   /**
    * Siempre al finalizar el reporte
    */
   public Detail postReport(Detail pDetail) throws Exception {
   String tipo=(String)pDetail.findFieldByName("TIPO").getValue();
   // Any other type returns the detail unchanged.
   if (tipo.compareTo("SWIFT")==0)
   {
       vPath = obtainPath();

       String vNombreFile = (String) pDetail.findFieldByName("NAME").getValue();
       String term = pDetail.getTerminal();
       String usuario = pDetail.getUser();
       fecha=(String)pDetail.findFieldByName("R_fdesde").getValue();

       // For example, user "U1", terminal "T5" and NAME "SW" give "U1_T5_SW".
       vNombreFile = usuario + "_" + term + "_" + vNombreFile;

       org.apache.commons.configuration.Configuration configuration = PropertiesHandler.getConfig(
               "view");
       // The upload comes before the queries, so when it fails no draft receives a cut number.
       sendByFTP(vNombreFile, configuration);

       // Reloads the drafts at this point rather than reusing those from preReport; an empty
       // result throws DVI349 even though the file has already been sent.
       obtainRegister();

       obtainMax();

       saveTransference();
   }

       return pDetail;
   }

   private void sendByFTP(String vNombreFile,
                          org.apache.commons.configuration.Configuration configuration) throws Exception {
       String user = configuration.getString("transfer.user");
       String password = configuration.getString("transfer.password");
       String host = configuration.getString("transfer.host");
       Date date = new Date();
       Calendar calendar = GregorianCalendar.getInstance();
       calendar.setTime(date);
       // No zero padding: 14:05:09 gives "_14-5-9".
       String hora = "_" + calendar.get(Calendar.HOUR_OF_DAY) + "-" +
               calendar.get(Calendar.MINUTE) + "-" +
               calendar.get(Calendar.SECOND);
       // Both the local and the remote names must be bare file names.
       checkFileName(vNombreFile + ".txt");
       checkFileName(vNombreFile + "_" + fecha + hora + ".txt");
       // transfer.path is placed right after the host, so it must begin and end with a path
       // separator.
       String remotePath = configuration.getString("transfer.path") +
               vNombreFile + "_" + fecha + hora + ".txt";
       String localPath = vPath + vNombreFile + ".txt";

       try {
           // ";type=i" requests binary (image) transfer mode from the JDK FTP URL handler.
           URL url = new URL("ftp://" + user + ":" + password + "@" +
                             host + remotePath + ";type=i");
           URLConnection urlc = url.openConnection();
           try (OutputStream os = urlc.getOutputStream();
                BufferedReader br = new BufferedReader(new FileReader(localPath))) {
           int c = br.read();
           while (c != -1) {
               os.write(c);
               c = br.read();
           }
           os.flush();
           }
       } catch (Exception ex) {
           // Upload errors are logged and rethrown; the rename and the cut-number update do not run.
           TorravioLogger.getLogger().error(ex.getMessage());
           throw ex;
       }

       // After a successful upload the local file takes the same timestamped name as the remote
       // copy, which frees the plain name for the next run.
       File f1 = new File(localPath);
       File f2 = new File(vPath + vNombreFile + "_" + fecha + hora + ".txt");
       f1.renameTo(f2);
   }

   private static void checkFileName(String name) {
       // A name with a directory part fails: "a/b.txt" has getName "b.txt", so it throws.
       if (!new File(name).getName().equals(name)) {
           throw new IllegalArgumentException("Nombre de archivo no valido: " + name);
       }
   }

   private String obtainPath() throws Exception {
       //Obtengo el Path de los reportes
       Configuration configuration = PropertiesHandler.getConfig("reports");
       // The two values are joined with no separator, so rutaReportes must end with one.
       return configuration.getString("rutaReportes") +
               configuration.getString("carpetaOtros");
   }

   /**
    * Siempre al iniciar las actividades
    */
   public Detail preReport(Detail pDetail) throws Exception {
            String tipo=(String)pDetail.findFieldByName("TIPO").getValue();
		     if (tipo.compareTo("SWIFT")==0)
            {
            // Sets fecha before obtainRegister, because both of its queries bind it.
            fecha=(String)pDetail.findFieldByName("R_fdesde").getValue();
            obtainRegister();
           }
        return pDetail;
    }

    private void obtainRegister() throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TX);
        utilHB.setString("vTipo","EXT");
        utilHB.setString("vEstatus","AUT");
        utilHB.setString("vFechaContable",fecha );
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Tautorizertransferdraft> listTautorizertransferdraft = utilHB.getList(false);
        // A null or empty result throws DVI349 and leaves listRegister unchanged.
        if (listTautorizertransferdraft != null && !listTautorizertransferdraft.isEmpty() )
        {
            listRegister = listTautorizertransferdraft;
        }
        else
                throw new TorravioException("DVI349",
                                           "NO HAY TRANSFERENCIAS PARA PROCESAR POR ESA INTERFAZ",
                                           new Object[0]);
    }

    private void saveTransference() throws Exception {

        for(Tautorizertransferdraft tautorizertransferdraft : listRegister )
        {
            // All drafts in the batch share one cut number and are persisted one by one.
            tautorizertransferdraft.setNumerocorteproceso(pMax);
            Helper.update(tautorizertransferdraft);
        }

    }

    private void obtainMax() throws Exception
    {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_MAX);
        utilHB.setString("vTipo","EXT");
        utilHB.setString("vEstatus","AUT");
        utilHB.setString("vFechaContable",fecha );
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Long vMax=(Long)utilHB.getObject();
        // For example, a daily maximum of 3 gives cut 4, and a day with no cut drafts gives 0 + 1
        // = 1.
        vMax++;
        pMax=vMax;
    }
}
