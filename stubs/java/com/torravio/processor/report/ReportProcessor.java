// Stand-in for the platform's report processor: runs the report commands that the stand-in's mapping
// STANDIN_COMMANDS names for the detail's subsystem, transaction and version around the report, written
// as a plain text file of the detail's data in the reports folder of reports.properties.
package com.torravio.processor.report;

import com.torravio.common.Helper;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.configuration.Configuration;

public class ReportProcessor {

    /** A report command as the platform runs it: preReport, the report written, postReport. */
    public static Detail execute(com.torravio.reports.ReportCommand pCommand, Detail pDetail) throws Exception {
        Detail detail = pCommand.preReport(pDetail);
        detail = write(detail);
        return pCommand.postReport(detail);
    }

    /** The report of the detail: the preReport of each mapped report command, the report written, their postReport. */
    @SuppressWarnings({"unchecked", "deprecation"})
    public Detail process(Detail pDetail) throws Exception {
        List<String> names = Helper.createSQLQuery("SELECT COMANDO FROM STANDIN_COMMANDS WHERE CSUBSISTEMA = :subsystem"
                + " AND CTRANSACCION = :transaction AND VERSIONTRANSACCION = :version ORDER BY ORDEN")
                .setParameter("subsystem", pDetail.getSubsystem())
                .setParameter("transaction", pDetail.getTransaction())
                .setParameter("version", pDetail.getVersion())
                .list();
        List<com.torravio.reports.ReportCommand> commands = new ArrayList<com.torravio.reports.ReportCommand>();
        for (String name : names) {
            Object command = Class.forName(name).getDeclaredConstructor().newInstance();
            if (command instanceof com.torravio.reports.ReportCommand) {
                commands.add((com.torravio.reports.ReportCommand) command);
            }
        }
        Detail detail = pDetail;
        for (com.torravio.reports.ReportCommand command : commands) {
            detail = command.preReport(detail);
        }
        detail = write(detail);
        for (com.torravio.reports.ReportCommand command : commands) {
            detail = command.postReport(detail);
        }
        return detail;
    }

    /** Writes the report as a file for outside use, as process writes it. */
    public Detail executeReportExternal(Detail pDetail) throws Exception {
        return process(pDetail);
    }

    /**
     * Writes the report NAME.TYPE (txt without TYPE) in rutaReportes plus carpetaBatch when the
     * field BATCH is true, else carpetaOtros: a line "NAME,value" per field, then a line of the
     * values of each record of each table, comma-separated. The report is logged in TLOGREPORTES
     * (company, subsystem, transaction, version, the next number, file, folder, user). Answers the detail
     * with REPORTE naming the file, or holding the report in Base64 when enviarEnXml is 1.
     */
    @SuppressWarnings("deprecation")
    private static Detail write(Detail pDetail) throws Exception {
        Configuration config = PropertiesHandler.getConfig("reports");
        Field batch = pDetail.findFieldByName("BATCH");
        boolean isBatch = batch != null && batch.getBooleanValue();
        File folder = new File(config.getString("rutaReportes") + config.getString(isBatch ? "carpetaBatch" : "carpetaOtros"));
        Field name = pDetail.findFieldByName("NAME");
        Field type = pDetail.findFieldByName("TYPE");
        String fileName = (name == null || name.getValue() == null
                ? pDetail.getSubsystem() + pDetail.getTransaction() + pDetail.getVersion() : name.getStringValue())
                + "." + (type == null || type.getValue() == null ? "txt" : type.getStringValue());
        StringBuilder text = new StringBuilder();
        for (Field field : pDetail.getFields()) {
            if (!"REPORTE".equals(field.getName())) {
                text.append(field.getName()).append(',').append(field.getValue() == null ? "" : field.getValue()).append('\n');
            }
        }
        for (Table table : pDetail.getTables()) {
            for (Record record : table.getRecords()) {
                String separator = "";
                for (Field field : record.getFields()) {
                    text.append(separator).append(field.getValue() == null ? "" : field.getValue());
                    separator = ",";
                }
                text.append('\n');
            }
        }
        folder.mkdirs();
        Files.write(new File(folder, fileName).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        Helper.createSQLQuery("INSERT INTO TLOGREPORTES (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION,"
                + " SECUENCIA, NOMBREARCHIVO, RUTAARCHIVO, CUSUARIO) SELECT :company, :subsystem, :transaction, :version,"
                + " COALESCE(MAX(SECUENCIA), 0) + 1, :file, :folder, :user FROM TLOGREPORTES")
                .setParameter("company", pDetail.getCompany())
                .setParameter("subsystem", pDetail.getSubsystem())
                .setParameter("transaction", pDetail.getTransaction())
                .setParameter("version", pDetail.getVersion())
                .setParameter("file", fileName)
                .setParameter("folder", folder.getPath() + File.separator)
                .setParameter("user", pDetail.getUser())
                .executeUpdate();
        pDetail.findFieldByNameCreate("REPORTE").setValue(config.getInt("enviarEnXml") == 1
                ? Base64.getEncoder().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8)) : fileName);
        return pDetail;
    }
}
