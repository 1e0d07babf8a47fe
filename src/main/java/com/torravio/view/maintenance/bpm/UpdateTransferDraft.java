/*
 * Marks transfer drafts linked to a message or flow instance with status "ANU" when the
 * authorization flow ended denied or with errors. executeNormal finds the current draft records,
 * matched on the default expiry timestamp, by message number. If none match, it finds flow
 * instances by instance name and uses each instance's key as the message number.
 * cancelTransferDraft then updates the drafts it is given, using the outcome computed by isDenied
 * and hasErrors. executeReverse returns the detail unchanged.
 */
package com.torravio.view.maintenance.bpm;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tflowinstance;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UpdateTransferDraft extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		Field fpk = detail.findFieldByNameCreate("NUMMSJ");
		String instance = detail.findFieldByNameCreate("BPMInstanceName").getStringValue();
		// The key is NUMMSJ, or BPMInstanceName when NUMMSJ is blank. For example, NUMMSJ "" and
		// instance "X" give "X". When both are blank, nothing is read or updated.
		String pk = StringUtils.defaultIfBlank(fpk.getStringValue(), instance);
		if (!StringUtils.isBlank(pk)) {
			UtilHB util = new UtilHB("from Tautorizertransferdraft o where o.numeromensaje=:messageId and o.pk.fhasta=:fhasta");
			util.setString("messageId", pk);
			util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			List<Tautorizertransferdraft> lTatd = util.getList(false);
			// The fallback search uses the instance name, not pk, so it also runs when NUMMSJ was
			// set but matched no current draft.
			if (lTatd.isEmpty()) {
				util = new UtilHB("from Tflowinstance o  where o.nombreinstancia=:instanceName");
				util.setString("instanceName", instance);
				List<Tflowinstance> lTfi = util.getList(false);
				for (Tflowinstance tfi : lTfi) {
					util = new UtilHB("from Tautorizertransferdraft o where o.numeromensaje=:messageId and o.pk.fhasta=:fhasta");
					util.setString("messageId", tfi.getPk());
					util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					lTatd = util.getList(false);
					// Drafts are handled once for each flow instance found. An instance with no
					// current draft passes an empty list.
					cancelTransferDraft(detail, lTatd);
				}
			} else {
				cancelTransferDraft(detail, lTatd);
			}
		}
		return detail;
	}

	private void cancelTransferDraft(Detail pDetail, List<Tautorizertransferdraft> lTatd) throws Exception {
		// Both checks are computed once per call, so every record in the list gets the same
		// decision.
		boolean isDenied = this.isDenied(pDetail);
		boolean hasErrors = this.hasErrors(pDetail);
		for (Tautorizertransferdraft tatd : lTatd) {
			// When the flow is neither denied nor in error, the loop leaves every record
			// untouched.
			if (isDenied || hasErrors) {
				tatd.setEstatusgirotransferencia("ANU");
				Helper.update(tatd);
			}
		}
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;

	}

	private boolean isDenied(Detail pDetail) {
		boolean finalStatus = true;
		Table table = pDetail.findTableByName("TAUTORIZACIONFLUJO");
		// A missing or empty TAUTORIZACIONFLUJO table counts as not denied.
		if (table == null || table.getRecordCount() == 0) {
			return false;
		}
		for (Record record : table.getRecords()) {
			boolean status;
			Field field = record.findFieldByName("ESTATUS");
			if (field == null || field.getValue() == null || StringUtils.isBlank(field.getStringValue())) {
				status = false;
			}
			else {
				// Every record must have ESTATUS "N". For example, statuses N and N give true,
				// while N and a blank give false, because a blank or missing status counts as
				// false.
				status = "N".equals(field.getStringValue());
			}
			finalStatus = finalStatus && status;
		}
		return finalStatus;
	}

	private boolean hasErrors(Detail pDetail) {
		Field field = pDetail.findFieldByName("_PROCESS_WITH_ERRORS");
		// Only the exact value "1" counts as an error. A missing, null or blank field gives false.
		return field != null && field.getValue() != null && StringUtils.isNotBlank(field.getStringValue()) && "1".equals(field.getStringValue());
	}
}
