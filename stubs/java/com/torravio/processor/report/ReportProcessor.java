// Stand-in for the platform's report processor: writes a report as a plain text file of the detail's
// data in the reports folder of reports.properties.
package com.torravio.processor.report;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.configuration.Configuration;

public class ReportProcessor {

    /** A report command as the platform runs it: preReport, the report written, postReport. */
    public static Detail execute(com.torravio.reports.ReportCommand pCommand, Detail pDetail) throws Exception {
        Detail detail = pCommand.preReport(pDetail);
        detail = new ReportProcessor().process(detail);
        return pCommand.postReport(detail);
    }

    /** Writes the report as a file for outside use, as process writes it. */
    public Detail executeReportExternal(Detail pDetail) throws Exception {
        return process(pDetail);
    }

    /**
     * Writes the report NAME.TYPE (txt without TYPE) in rutaReportes plus carpetaBatch when the
     * field BATCH is true, else carpetaOtros: a line "NAME,value" per field, then a line of the
     * values of each record of each table, comma-separated. Answers the detail with REPORTE naming
     * the file.
     */
    public Detail process(Detail pDetail) throws Exception {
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
        pDetail.findFieldByNameCreate("REPORTE").setValue(fileName);
        return pDetail;
    }
}
