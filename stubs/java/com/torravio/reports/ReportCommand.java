// Stand-in for the platform's report command: the work a report does before and after the platform writes it.
package com.torravio.reports;

import com.torravio.dto.management.Detail;

public interface ReportCommand {

    Detail preReport(Detail pDetail) throws Exception;

    Detail postReport(Detail pDetail) throws Exception;
}
