package com.torravio.view.files;

import com.torravio.dto.management.Detail;
import com.torravio.processor.report.ReportCommand;
import com.torravio.processor.report.ReportProcessor;

/** 
 * 
 * Generar Reportes
 */
public class GenerateTextFile extends ReportCommand
{

	/**
	 * Método para generar reportes que de salida en archivo
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	public Detail postReport(Detail detail) throws Exception
	{
		// Runs after the report is generated and passes the detail on for external output.
		ReportProcessor reportProcessor=new ReportProcessor();
		reportProcessor.executeReportExternal(detail);
		return detail;
	}

	/**
	 * Passes the detail through unchanged.
	 */
	public Detail preReport(Detail detail) throws Exception
    {
        return detail;
    }
}
