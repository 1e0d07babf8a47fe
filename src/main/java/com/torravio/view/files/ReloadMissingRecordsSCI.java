/*
 * Reloads SCI2 transfer messages that have no matching authorized SCIR transfer, creating a draft
 * authorization row for each one. preReport reads the missing messages from the latest batch of
 * the accounting date and counts that batch. It then splits each original comma-separated message
 * into positional fields and saves a draft keyed by a new sequence and the default expiry
 * timestamp, committing after every record. getTimeStamp and getFdesde turn the message's date
 * text into a Timestamp, and postReport returns the detail unchanged.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.hb.persistence.service.TautorizertransferdraftKey;
import com.torravio.processor.report.ReportCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;

public class ReloadMissingRecordsSCI extends ReportCommand {

    /**
     * Takes message number, result code and original text from the highest-numbered SCI2 batch of
     * the accounting date, excluding messages already stored as SCIR transfers whose compensation
     * date is fprocess and whose fhasta matches the bound timestamp.
     */
    private static final String SQL_MISSING_RECORDS = "SELECT\n"+ 
            "    tlmd.numeromensaje,\n"+ 
            "    tlmd.codigoresultado,\n"+ 
            "    tlmd.mensajeoriginal\n"+ 
            "FROM\n"+ 
            "    tlotemensajesdetalle tlmd\n"+ 
            "JOIN tlotemensajes tlm\n"+ 
            "ON\n"+ 
            "    tlm.FECHALOTE=tlmd.FECHALOTE\n"+ 
            "AND tlm.NUMEROLOTE=tlmd.NUMEROLOTE\n"+ 
            "AND tlm.CTIPOLOTE='SCI2'\n"+ 
            "AND tlm.CESTRUCTURA='TRANSFERENCIAS_SCI2'\n"+ 
            "WHERE tlmd.fechalote=:accountingDate\n"+ 
            "AND tlmd.numerolote=\n"+ 
            "    (\n"+ 
            "        SELECT\n"+ 
            "            MAX(tlma.numerolote)\n"+ 
            "        FROM\n"+ 
            "            tlotemensajes tlma\n"+ 
            "        WHERE\n"+ 
            "            tlma.fechalote=tlm.fechalote\n"+ 
            "        AND tlma.CTIPOLOTE='SCI2'\n"+ 
            "        AND tlma.CESTRUCTURA='TRANSFERENCIAS_SCI2'\n"+ 
            "    )\n"+ 
            "AND tlmd.numeromensaje NOT IN\n"+ 
            "    (\n"+ 
            "        SELECT\n"+ 
            "            numeromensaje\n"+ 
            "        FROM\n"+ 
            "            tgirostransferenciasautorizado\n"+ 
            "        WHERE\n"+ 
            "            fcompensacion=:fprocess\n"+ 
            "        AND fhasta=:fhasta\n"+ 
            "        AND tipotransferencia='SCIR'\n"+ 
            "    )";
    
    
    /**
     * Counts every message of that same latest batch without the exclusion, so the result is the
     * batch total, not the number missing.
     */
    private static final String SQL_TRANSFER_COUNT = "SELECT\n"+ 
            "    count(tlmd.numeromensaje)\n"+ 
            "FROM\n"+ 
            "    tlotemensajesdetalle tlmd\n"+ 
            "JOIN tlotemensajes tlm\n"+ 
            "ON\n"+ 
            "    tlm.FECHALOTE=tlmd.FECHALOTE\n"+ 
            "AND tlm.NUMEROLOTE=tlmd.NUMEROLOTE\n"+ 
            "AND tlm.CTIPOLOTE='SCI2'\n"+ 
            "AND tlm.CESTRUCTURA='TRANSFERENCIAS_SCI2'\n"+ 
            "WHERE\n"+ 
            "    tlmd.fechalote=:accountingDate\n"+ 
            "AND tlmd.numerolote=\n"+ 
            "    (\n"+ 
            "        SELECT\n"+ 
            "            MAX(tlma.numerolote)\n"+ 
            "        FROM\n"+ 
            "            tlotemensajes tlma\n"+ 
            "        WHERE\n"+ 
            "            tlma.fechalote=tlm.fechalote\n"+ 
            "        AND tlma.CTIPOLOTE='SCI2'\n"+ 
            "        AND tlma.CESTRUCTURA='TRANSFERENCIAS_SCI2'\n"+ 
            "    )";
            

    /**
     * @see com.torravio.processor.report.ReportCommand#preReport(com.torravio.dto.management.Detail)
     */
    @SuppressWarnings("unchecked")
    @Override
    public Detail preReport(Detail pDetail) throws Exception {
        Field fFprocess = pDetail.findFieldByName("FCORTECONFIRMADO");

        // Without a non-blank FCORTECONFIRMADO value nothing is queried or saved, and pDetail
        // comes back as it was.
        if (fFprocess != null && fFprocess.getValue() != null && !StringUtils.isBlank(fFprocess.getStringValue())) {
            SQLQuery sql = Helper
                    .createSQLQuery(SQL_MISSING_RECORDS);
            sql.setDate("fprocess", fFprocess.getRealDateValue());
            sql.setDate("accountingDate", pDetail.getAccountingDate());
            // Binding the default expiry timestamp means only authorized rows carrying that fhasta
            // keep a message out of the result.
            sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

            List<Object[]> lTrama = sql.list();
            
            BigDecimal transferCount =  BigDecimal.ZERO;
            
            // The count query runs only when at least one message is missing; otherwise
            // transferCount stays zero, though no record would use it then.
            if(!lTrama.isEmpty()){
                SQLQuery query3 = Helper.createSQLQuery(SQL_TRANSFER_COUNT);
                query3.setDate("accountingDate", pDetail.getAccountingDate());
                List<BigDecimal> lCount =  (List<BigDecimal>) query3.list();
                if(!lCount.isEmpty()){
                    transferCount =  lCount.get(0);
                }
            }
            

            for (Object[] obj : lTrama) {
                // Array positions follow the SELECT column order: message number, result code,
                // original message.
                String msgId = (String) obj[0];
                String exitCode = (String) obj[1];
                
                String trama = (String) obj[2];
                // The -1 limit keeps trailing empty fields so positions 26 to 29 stay aligned;
                // each message must yield at least 30 fields or the indexing throws.
                String[] arrayTrama = trama.split(",", -1);
                String referenceNumber = arrayTrama[26];
                String uniqueOrderNumber = arrayTrama[27];
                String documentNumber = arrayTrama[5];
                String fdesde = arrayTrama[28];
                String requestBankAccount = arrayTrama[29];


                // The key pairs a freshly drawn sequence with the default expiry timestamp, the
                // same value used for fhasta in the query.
                Long sequence = new ReceiveSPI2TransferBCE().secuencia();

                TautorizertransferdraftKey tatdKey = new TautorizertransferdraftKey(sequence,
                        ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

                Tautorizertransferdraft tatd = (Tautorizertransferdraft) Helper.getBean(Tautorizertransferdraft.class,
                        tatdKey);

                // A draft that already exists under this key is left untouched and no commit
                // happens for it.
                if (tatd != null) {
                    // Si ya existe
                    continue;
                }

                // An absent or unreadable date in field 28 falls back to the current database
                // timestamp.
                Timestamp fcompensation = getTimeStamp(fdesde);

                tatd = new Tautorizertransferdraft(tatdKey, fcompensation);

                // An empty or non-numeric reference is stored as zero, so "12A" becomes 0 and
                // "345" becomes 345.
                tatd.setNumeroreferencia(Long.valueOf(StringUtils.isNotEmpty(referenceNumber) && StringUtils.isNumeric(referenceNumber) ? referenceNumber : "0"));
                tatd.setNumerounicoorden(uniqueOrderNumber);
                tatd.setNumerodocumento(documentNumber);
                tatd.setCuentabancoordenantebce(requestBankAccount);
                tatd.setNumeromensaje(msgId);
                tatd.setFcompensacion(new Date(fcompensation.getTime()));

                tatd.setTipotransferencia("SCIR");
                // A result code of "0" maps to payment status "12"; any other code, null included,
                // maps to "13".
                tatd.setCestatusordenpago("0".equals(exitCode) ? "12" : "13");

                tatd.setNumerocorteproceso(1L);

                // The batch total is stored as an int, so any fractional part of the count is
                // dropped.
                tatd.setNumerotransferencias(transferCount.intValue());

                Helper.saveOrUpdate(tatd);

                // Committing per record and then opening a new transaction keeps drafts already
                // saved even if a later message throws.
                Helper.commitTransaction();
                Helper.beginTransaction();
            }
        }
        return pDetail;
    }

    /**
     * @see com.torravio.processor.report.ReportCommand#postReport(com.torravio.dto.management.Detail)
     */
    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Returns the current database timestamp for null input or when parsing or conversion fails;
     * failures are only logged at debug level.
     */
    public Timestamp getTimeStamp(String value) {
        Timestamp fdesdefinal = ApplicationDates.getDBTimestamp();
        String fdesde;
        if (null != value) {
            try {
                fdesde = getFdesde(value);
                fdesdefinal = (Timestamp) BeanManager.convertObject(fdesde, Timestamp.class);
            }
            catch (Exception e) {
                TorravioLogger.getLogger().debug("Problemas al leer la fecha segun el contenido: " + value, e);
            }

        }
        return fdesdefinal;
    }

    /**
     * Reorders text shaped like "DD/MM/YYYY hh:mm:ss" into "YYYY-MM-DD hh:mm:ss" by fixed
     * positions; the separator characters are never checked, and input shorter than 19 characters
     * throws, which getTimeStamp catches.
     */
    private String getFdesde(String fdesdeinicial) {
        String anio = fdesdeinicial.substring(6, 10);
        String mes = fdesdeinicial.substring(3, 5);
        String dia = fdesdeinicial.substring(0, 2);
        String hora = fdesdeinicial.substring(11, 13);
        String min = fdesdeinicial.substring(14, 16);
        String seg = fdesdeinicial.substring(17, 19);

        // The result is handed to BeanManager for conversion to Timestamp.
        return anio + "-" + mes + "-" + dia + " " + hora + ":" + min + ":" + seg;
    }
}
