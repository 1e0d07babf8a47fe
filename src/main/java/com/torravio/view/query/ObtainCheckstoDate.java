/*
 * Looks up the checks of one company, optionally filtered by accounting date range, branch,
 * office, status, motive, account and check number, and returns a single page of rows in the
 * TCUENTACHEQUES table. execute reads the language, accounting date and company from the request
 * and each criterion value from the table, then calls queryChecks. queryChecks builds the HQL with
 * addCondition, which returns a clause and records its parameter in a map only for non-null
 * values. It binds the fixed and recorded parameters on one lazily created UtilHB. manageResult
 * turns up to the requested number of rows into records, resolving the ordering person and picking
 * beneficiary fields by check status.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.check.CheckStatusTypes;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.ScrollableResults;

/**
 * Query de consultas de cheques dado una fecha
 */
public class ObtainCheckstoDate extends QueryCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Selects 14 values, indexed 0 to 13 in manageResult: account, account name, check number,
	 * amount, status, status description, motive, motive description, accounting date, days
	 * elapsed, transaction person, beneficiary of the previous check version, current beneficiary
	 * and transaction date. Days elapsed subtracts the date part of fprimerestatus from
	 * :pAccountingDate, so a status first set three days before the accounting date gives 3
	 * whatever its time of day.
	 */
	private static final String HQL_CHECKS = "select"
			+ " ch.pk.ccuenta, (select tc.nombrecuenta from com.torravio.hb.persistence.acco.Taccount tc"
			+ " where tc.pk.ccuenta=ch.pk.ccuenta and tc.pk.cpersona_compania=ch.pk.cpersona_compania and tc.pk.fhasta=ch.pk.fhasta),"
			+ " ch.pk.numerocheque, ch.valorcheque,"
			+ " ch.cestatuscheque, (select s.descripcion from com.torravio.hb.persistence.acco.view.Tcheckstatus s"
			+ " where s.pk.cestatuscheque=ch.cestatuscheque and s.pk.fhasta=ch.pk.fhasta and s.pk.cidioma = :pLanguage),"
			+ " ch.cmotivoestatuscheque, (select s.descripcion from com.torravio.hb.persistence.acco.view.Tcheckstatusmotive s"
			+ " where s.pk.cestatuscheque=ch.cestatuscheque and s.pk.cmotivoestatuscheque=ch.cmotivoestatuscheque and s.pk.fhasta=ch.pk.fhasta and s.pk.cidioma = :pLanguage),"
			+ " ch.fcontable, (:pAccountingDate - to_date(to_char( ch.fprimerestatus ,'yyyy-mm-dd'),'yyyy-mm-dd') ),"
			+ " (select distinct m.cpersona_transaccion from com.torravio.hb.persistence.fin.Tmovement m where m.pk.numeromensaje=ch.numeromensaje ),"
			+ " (select c.nombrebeneficiario from com.torravio.hb.persistence.acco.view.Tcheck c where"
			+ " c.pk.numerocheque=ch.pk.numerocheque and c.numeromensaje=ch.numeromensaje_anterior and c.versioncontrol= ch.versioncontrol-1),"
			+ " ch.nombrebeneficiario, ch.ftransaccion"
			+ " from com.torravio.hb.persistence.acco.view.Tcheck ch"
			+ " where ch.pk.fhasta= :pExpire and ch.pk.cpersona_compania= :pCompany ";

	/**
	 * Appended after every condition, because the conditions extend the where clause that
	 * HQL_CHECKS leaves open.
	 */
	private static final String HQL_ORDER = " order by ch.pk.ccuenta, ch.pk.numerocheque, ch.cestatuscheque, ch.cmotivoestatuscheque";

	/**
	 * Used in place of a status equality whenever no status criterion is given, limiting the
	 * result to this fixed set of statuses.
	 */
	private static final String HQL_STATUSDEFAULT = " and ch.cestatuscheque IN('OPT','ORN','ORT','ANU','PAB','ONP','ONT')";

	private UtilHB util;

	private String language;

	private Date accountingDate;

	private Integer company;

	/**
	 * Named parameters for optional conditions, filled by addCondition and bound by
	 * manageParameters; execute creates a new map on each call.
	 */
	private Map<String, Object> parameters;

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByName("TCUENTACHEQUES");
		this.language = pDetail.getLanguage();
		this.accountingDate = pDetail.getAccountingDate();
		this.company = pDetail.getCompany();
		// Without the table nothing is queried and pDetail is returned unchanged.
		if (table != null) {
			this.parameters = new HashMap<String, Object>();
			// Each criterion is taken only when it exists and has a value; CESTATUSCHEQUE and
			// CCUENTA are cast to String, and the others are converted to Date or Integer so
			// addParameter binds them with the matching setter.
			Date beginDate = (table.findCriterionByName("FDESDE") != null && table.findCriterionByName("FDESDE")
					.getValue() != null) ? (Date) BeanManager.convertObject(table.findCriterionByName("FDESDE")
					.getValue(), Date.class) : null;
			Date finalDate = (table.findCriterionByName("FCORTE") != null && table.findCriterionByName("FCORTE")
					.getValue() != null) ? (Date) BeanManager.convertObject(table.findCriterionByName("FCORTE")
					.getValue(), Date.class) : null;
			Integer csucursal = (table.findCriterionByName("CSUCURSAL") != null && table.findCriterionByName(
					"CSUCURSAL").getValue() != null) ? (Integer) BeanManager.convertObject(table.findCriterionByName(
					"CSUCURSAL").getValue(), Integer.class) : null;
			Integer coficina = (table.findCriterionByName("COFICINA") != null && table.findCriterionByName("COFICINA")
					.getValue() != null) ? (Integer) BeanManager.convertObject(table.findCriterionByName("COFICINA")
					.getValue(), Integer.class) : null;
			String cestatuscheque = (table.findCriterionByName("CESTATUSCHEQUE") != null && table
					.findCriterionByName("CESTATUSCHEQUE").getValue() != null) ? (String) table.findCriterionByName(
					"CESTATUSCHEQUE").getValue() : null;
			Integer cmotivoestatuscheque = (table.findCriterionByName("CMOTIVOESTATUSCHEQUE") != null && table
					.findCriterionByName("CMOTIVOESTATUSCHEQUE").getValue() != null) ? (Integer) BeanManager
					.convertObject(table.findCriterionByName("CMOTIVOESTATUSCHEQUE").getValue(), Integer.class) : null;
			String ccuenta = (table.findCriterionByName("CCUENTA") != null && table.findCriterionByName("CCUENTA")
					.getValue() != null) ? (String) table.findCriterionByName("CCUENTA").getValue() : null;
			Integer numerocheque = (table.findCriterionByName("NUMEROCHEQUE") != null && table.findCriterionByName(
					"NUMEROCHEQUE").getValue() != null) ? (Integer) BeanManager.convertObject(table.findCriterionByName(
							"NUMEROCHEQUE").getValue(), Integer.class) : null;
			this.queryChecks(table, beginDate, finalDate, csucursal, coficina, cestatuscheque, cmotivoestatuscheque,
					ccuenta, numerocheque);
		}
		return pDetail;
	}

	private void queryChecks(Table pTable, Date pBeginDate, Date pFinalDate, Integer pBranch, Integer pOffice,
			String pCheckStatus, Integer pSubjectCode, String pAccount, Integer pCheckNumber) throws Exception {
		String query = ObtainCheckstoDate.HQL_CHECKS;
		query += addCondition(pBeginDate, " and ch.fcontable >= :pBeginDate", "pBeginDate");
		query += addCondition(pFinalDate, " and ch.fcontable <= :pFinalDate", "pFinalDate");
		query += addCondition(pBranch, " and ch.csucursal = :pBranch", "pBranch");
		query += addCondition(pOffice, " and ch.coficina = :pOffice", "pOffice");
		// Either the given status is bound as a parameter, or the default IN list is inserted as
		// literal text with nothing recorded for binding.
		query += pCheckStatus != null ? addCondition(pCheckStatus, " and ch.cestatuscheque = :pCheckStatus",
				"pCheckStatus") : ObtainCheckstoDate.HQL_STATUSDEFAULT;
		query += addCondition(pSubjectCode, " and ch.cmotivoestatuscheque = :pSubjectCode", "pSubjectCode");
		// like is used here with the value passed as given, so no wildcards are added by this
		// code.
		query += addCondition(pAccount, " and ch.pk.ccuenta like :pAccount", "pAccount");
		query += addCondition(pCheckNumber, " and ch.pk.numerocheque like :pCheckNumber", "pCheckNumber");

		query += ObtainCheckstoDate.HQL_ORDER;
		// The complete sentence is set before any parameter or paging value is passed to the same
		// UtilHB.
		this.getQueryUtil().setSentence(query);
		this.getQueryUtil().setString("pLanguage", this.language);
		this.getQueryUtil().setDate("pAccountingDate", this.accountingDate);
		this.getQueryUtil().setTimestamp("pExpire", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		this.getQueryUtil().setInteger("pCompany", this.company);
		// Page number and page size come from the table, so the scroll covers only the requested
		// page.
		this.getQueryUtil().setPage(pTable.getPageNumber());
		this.getQueryUtil().setRecordperpage(pTable.getRequestedRecords());
		this.manageParameters();
		// A null scroll still leaves the table cleared, returning an empty page.
		ScrollableResults scroll = this.getQueryUtil().getScroll();
		pTable.clearRecords();
		if (scroll != null) {
			this.manageResult(pTable, scroll);
		}

	}

	/**
	 * Binds every condition parameter recorded while the query was built; order does not matter
	 * because each is bound by name.
	 */
	private void manageParameters() throws Exception {
		for (String parameter : this.parameters.keySet()) {
			this.addParameter(parameter, this.parameters.get(parameter));
		}
	}

	/**
	 * Keeps the query text and the parameter map consistent: a null value yields an empty string
	 * and records nothing, any other value yields the clause and records its parameter under
	 * pParameter.
	 */
	private String addCondition(Object pObject, String condition, String pParameter) throws Exception {
		String result = "";
		if (pObject != null) {
			result = condition;
			this.parameters.put(pParameter, pObject);
		}
		return result;
	}

	/**
	 * Chooses the setter by runtime type; any value that is neither Date nor Integer is cast to
	 * String.
	 */
	private void addParameter(String pParameter, Object pValue) throws Exception {
		if (pValue instanceof Date) {
			this.getQueryUtil().setDate(pParameter, (Date) BeanManager.convertObject(pValue, Date.class));
		} else if (pValue instanceof Integer) {
			this.getQueryUtil().setInteger(pParameter, (Integer) BeanManager.convertObject(pValue, Integer.class));
		} else {
			this.getQueryUtil().setString(pParameter, (String) pValue);
		}
	}

	/**
	 * Created on first use, so every setting in a query run goes to one instance.
	 */
	private UtilHB getQueryUtil() throws Exception {
		if (this.util == null) {
			this.util = new UtilHB();
		}
		return this.util;
	}

	/**
	 * Reads one row past the page size to detect further pages. With 10 requested records and 11
	 * rows available, rows 1 to 10 become records; the eleventh raises count to 11, which ends the
	 * loop and sets the flag. With exactly 10 rows, count stays at 10 and no flag is set.
	 */
	private void manageResult(Table pTable, ScrollableResults pScroll) throws Exception {
		int count = 0;
		while (pScroll.next()) {
			count++;
			if (count > pTable.getRequestedRecords()) {
				break;
			}
			Object[] values = pScroll.get();
			Record record = new Record();
			record.addField(new Field("CCUENTA", values[0]));
			record.addField(new Field("NOMBRECUENTA", values[1]));
			record.addField(new Field("NUMEROCHEQUE", values[2]));
			record.addField(new Field("VALORCHEQUE", values[3]));
			// The status is kept because it also decides which columns fill BENEFICIARIO, OPONENTE
			// and FOPOSICION.
			String checkstatus = (String) values[4];
			record.addField(new Field("CESTATUSCHEQUE", checkstatus));
			record.addField(new Field("ESTATUSCHEQUE", values[5]));
			record.addField(new Field("CMOTIVOESTATUSCHEQUE", values[6]));
			record.addField(new Field("MOTIVOESTATUSCHEQUE", values[7]));
			record.addField(new Field("FCONTABLE", values[8]));
			record.addField(new Field("DIASTRANSCURRIDOS", values[9]));
			// The transaction person from column 10 is looked up with the default expiry
			// timestamp; when no person is found, ORDENANTE is an empty string.
			TpersonKey pk = new TpersonKey((Integer) BeanManager.convertObject(values[10], Integer.class),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tperson tperson = (Tperson) Helper.getBean(Tperson.class, pk);
			record.addField(new Field("ORDENANTE", tperson != null ? tperson.getNombrelegal() : ""));
			// For the HOLDERVOIDPAYMENT status, BENEFICIARIO takes the previous version's
			// beneficiary, OPONENTE the current name and FOPOSICION the transaction date. For any
			// other status, BENEFICIARIO is the current name and the other two are empty.
			record.addField(new Field("BENEFICIARIO", ((checkstatus.equals(CheckStatusTypes.HOLDERVOIDPAYMENT
					.getStatus())) ? values[11] : values[12])));
			record.addField(new Field("OPONENTE", ((checkstatus.equals(CheckStatusTypes.HOLDERVOIDPAYMENT.getStatus()))
					? values[12] : "")));
			record.addField(new Field("FOPOSICION",
					((checkstatus.equals(CheckStatusTypes.HOLDERVOIDPAYMENT.getStatus())) ? values[13] : "")));
			pTable.addRecord(record);
		}
		if (count > pTable.getRequestedRecords()) {
			pTable.setHasMorePages("1");
		}
	}

}
