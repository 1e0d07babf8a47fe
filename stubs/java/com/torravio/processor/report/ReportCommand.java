// Stand-in for the platform's report command base: the work a report does before and after the platform writes it.
package com.torravio.processor.report;

import com.torravio.dto.management.Detail;

public abstract class ReportCommand implements com.torravio.reports.ReportCommand {

    public abstract Detail preReport(Detail pDetail) throws Exception;

    public abstract Detail postReport(Detail pDetail) throws Exception;

    /** The reversal of a report: nothing to undo by default. */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
