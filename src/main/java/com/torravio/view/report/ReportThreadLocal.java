/*
 * Calls ThreadLocalManager.fillThreadLocal before a report and cleanThreadLocal after it,
 * returning the detail unchanged both times, so the two hooks bracket one report run.
 */
package com.torravio.view.report;

import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.reports.ReportCommand;

public class ReportThreadLocal implements ReportCommand {

	@Override
	public Detail preReport(Detail pDetail) throws Exception {
		ThreadLocalManager.fillThreadLocal();		
		return pDetail;
	}

	@Override
	public Detail postReport(Detail pDetail) throws Exception {
		ThreadLocalManager.cleanThreadLocal();
		return pDetail;
	}

}
