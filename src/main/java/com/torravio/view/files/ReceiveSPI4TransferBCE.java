/*
 * Takes a confirmation detail for an authorized transfer and writes the clearing reference data
 * back onto the stored transfer draft row. executeNormal reads and reformats the detail's fields,
 * then finds the draft through getDatosTransferencia using the NUMREFOPIORDENANTE value. It sets
 * the cut number, reference, sequence, status and ordering account on the draft and saves it.
 * executeReverse makes no change.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class ReceiveSPI4TransferBCE extends MaintenanceCommand {

    /**
     * Matches one draft by its sequence, limited to the row whose fhasta equals the timestamp
     * bound in getDatosTransferencia.
     */
    private static final String HQL_DATOS_TRANSFERENCIA = "from com.torravio.hb.persistence.service.Tautorizertransferdraft o "
            + "WHERE o.pk.sgirotransferenciaautorizado=:sgirotransferenciaautorizado "
            + "AND o.pk.fhasta=:v_timestamp";

    public Detail executeNormal(final Detail pDetail) throws Exception {

        // Las fechas llegan como dd?MM?yyyy?HH?mm?ss y se rearman como yyyy-MM-dd HH:mm:ss
        String fconfirmar=(String) BeanManager.convertObject(pDetail.findFieldByName("FCONFIRMACION").getValue(),String.class);
        // Characters are taken by fixed position: day 0-1, month 3-4, year 6-9, hour 11-12, minute
        // 14-15, second 17-18. The separators at 2, 5, 10, 13 and 16 are skipped whatever they
        // hold, and input shorter than 19 characters throws StringIndexOutOfBoundsException.
        String dia=fconfirmar.substring(0, 2);
        String mes=fconfirmar.substring(3, 5);
        String anio=fconfirmar.substring(6, 10);
        String hora=fconfirmar.substring(11, 13);
        String min=fconfirmar.substring(14, 16);
        String seg=fconfirmar.substring(17, 19);
        String fconfirmarf=anio+"-"+mes+"-"+dia+" "+hora+":"+min+":"+seg;
        Timestamp fconfirmarfinal=(Timestamp) BeanManager.convertObject(fconfirmarf,Timestamp.class);
        Integer numopirev=(Integer) BeanManager.convertObject(pDetail.findFieldByName("NUMEROOPIREV").getValue(),Integer.class);
        // The raw value is turned into text by concatenation, so a null value becomes "null" and
        // the BigDecimal constructor throws NumberFormatException.
        BigDecimal montoacumulado=new BigDecimal(""+pDetail.findFieldByName("MONTOACUMULADO").getValue());
        Long numcorte=(Long) BeanManager.convertObject(pDetail.findFieldByName("NUMCORTEPROCESO").getValue(),Long.class);
        String facreditacion=(String) BeanManager.convertObject(pDetail.findFieldByName("FACREDITACION").getValue(),String.class);
        // Same fixed-position slicing as for FCONFIRMACION, applied to the crediting date.
        String dia1=facreditacion.substring(0, 2);
        String mes1=facreditacion.substring(3, 5);
        String anio1=facreditacion.substring(6, 10);
        String hora1=facreditacion.substring(11, 13);
        String min1=facreditacion.substring(14, 16);
        String seg1=facreditacion.substring(17, 19);
        String facreditacionf=anio1+"-"+mes1+"-"+dia1+" "+hora1+":"+min1+":"+seg1;
        Timestamp facreditacionfinal=(Timestamp) BeanManager.convertObject(facreditacionf,Timestamp.class);
        Long sgirotransferenciaautorizado=(Long) BeanManager.convertObject(pDetail.findFieldByName("NUMREFOPIORDENANTE").getValue(),Long.class);
        Long numrefbce=(Long) BeanManager.convertObject(pDetail.findFieldByName("NUMREFBCE").getValue(),Long.class);
        Long numsecbce=(Long) BeanManager.convertObject(pDetail.findFieldByName("NUMSECBCE").getValue(),Long.class);
        String fcompensacion=(String) BeanManager.convertObject(pDetail.findFieldByName("FCOMPENSACIONBCE").getValue(),String.class);
        // Same fixed-position slicing, applied to the clearing date.
        String dia2=fcompensacion.substring(0, 2);
        String mes2=fcompensacion.substring(3, 5);
        String anio2=fcompensacion.substring(6, 10);
        String hora2=fcompensacion.substring(11, 13);
        String min2=fcompensacion.substring(14, 16);
        String seg2=fcompensacion.substring(17, 19);
        String fcompensacionf=anio2+"-"+mes2+"-"+dia2+" "+hora2+":"+min2+":"+seg2;
        Timestamp fcompensacionfinal=(Timestamp) BeanManager.convertObject(fcompensacionf,Timestamp.class);
        String codigoestadoOpi=(String) BeanManager.convertObject(pDetail.findFieldByName("CODESTADOOPI").getValue(),String.class);
        // Pads a one-character status to two characters, so "7" becomes "07"; longer codes pass
        // through unchanged.
        if(codigoestadoOpi.length()==1){
        	codigoestadoOpi="0"+codigoestadoOpi;
        }
        String ftransferencia=(String) BeanManager.convertObject(pDetail.findFieldByName("FECHATRANSFOPI").getValue(),String.class);
        // Same fixed-position slicing, applied to the transfer date.
        String dia3=ftransferencia.substring(0, 2);
        String mes3=ftransferencia.substring(3, 5);
        String anio3=ftransferencia.substring(6, 10);
        String hora3=ftransferencia.substring(11, 13);
        String min3=ftransferencia.substring(14, 16);
        String seg3=ftransferencia.substring(17, 19);
        String ftransferenciaf=anio3+"-"+mes3+"-"+dia3+" "+hora3+":"+min3+":"+seg3;
        Timestamp ftransferenciafinal=(Timestamp) BeanManager.convertObject(ftransferenciaf,Timestamp.class);
        // Plain cast with no conversion, so a value of any other type throws ClassCastException.
        String cuentabancoinstitucionbce=(String) pDetail.findFieldByName("NUMCUENTAORDBCE").getValue();
        
        Tautorizertransferdraft inftransfer=getDatosTransferencia(sgirotransferenciaautorizado);
        inftransfer.setNumerocorteproceso(numcorte);
        inftransfer.setNumeroreferencia(numrefbce);
        // String.valueOf stores the sequence as text, and a null Long becomes the text "null".
        inftransfer.setNumerounicoorden(String.valueOf(numsecbce));
        inftransfer.setCestatusordenpago(codigoestadoOpi);
        inftransfer.setCuentabancoordenantebce(cuentabancoinstitucionbce);
        // Saves the draft after the five setters above.
        Helper.saveOrUpdate(inftransfer);

        return pDetail;
    }
    
    /**
     * Runs the HQL with the given sequence and the default expiry timestamp, and returns the
     * single matching draft from UtilHB.getObject cast to Tautorizertransferdraft.
     */
    public Tautorizertransferdraft getDatosTransferencia(Long sgirotransferenciaautorizado) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_DATOS_TRANSFERENCIA);
        utilHB.setLong("sgirotransferenciaautorizado", sgirotransferenciaautorizado);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);

        Tautorizertransferdraft tinformaciontransfer = (Tautorizertransferdraft) utilHB.getObject();

        return tinformaciontransfer;
    }
    
    /**
     * Parses text in the form yyyy-MM-dd HH:mm:ss into a java.sql.Date whose milliseconds keep the
     * time of day. Any failure, including null input, is caught and yields null.
     */
    public static Date getPasarFechaStringDate(String fechaDDMMYYYY){
        Date fechaRetorna = null;
         try{
             SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              
             fechaRetorna = new Date(dateFormat.parse(fechaDDMMYYYY).getTime());
         }catch(Exception ex){
             
         }
        return fechaRetorna;
    }

    /**
     * No reversal is done; the detail is returned as received.
     */
    public Detail executeReverse(final Detail pDetail) throws Exception {
        return pDetail;
    }

}
