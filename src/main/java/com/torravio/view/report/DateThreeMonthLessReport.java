/*
 * Builds the fields of a per-person balance report before it is rendered. preReport reads the
 * person from R_CPERSONA, adds the formatted accounting date and the company's legal name, then
 * adds one field per qualifying account, named by the account and holding the label of the range
 * its average balance falls in. PLAZO and PRESTAMO fields from two aggregate queries come last.
 * Every balance is mapped to a label by obtainAverageBalance, using SAL-prefixed view properties.
 */
package com.torravio.view.report;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.report.ReportCommand;
import com.torravio.view.common.ViewProperties;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class DateThreeMonthLessReport extends ReportCommand {

	/**
	 * SAL-prefixed property keys, loaded by the first obtainAverageBalance call that finds the
	 * list empty and then reused by this instance.
	 */
	private List<String> keys = new ArrayList<String>();

	/**
	 * Lists each account the person holds with relation PRI or COT, plus an average chosen by the
	 * product's CHEQUES flag: '0' averages PROMEDIOMENSUAL and '1' averages PROMEDIO, both over
	 * rows on or after :fcontable, and any other flag yields null.
	 */
	private final static String SQL_VIEW_ACCOUNTS = "select tcp.CCUENTA, " +
            "(SELECT  " +
            "CASE tpcv.CHEQUES " +
            "WHEN '0' " +
            "THEN ( select avg(tcsp.PROMEDIOMENSUAL) " +
            "from  TCUENTASALDOSPROMEDIO tcsp " +
            "where tcsp.CCUENTA = tcp.CCUENTA " +
            "and tcsp.FCONTABLECALCULO >= :fcontable) " +
            "WHEN '1' " +
            "THEN (select avg(tcspc.PROMEDIO) " +
            "from  TCUENTASALDOSPROMEDIOCORTE tcspc " +
            "where tcspc.CCUENTA = tcp.CCUENTA " +
            "and  tcspc.FCALCULOHASTA >= :fcontable) " +
            "END " +
            "from  TPRODUCTOCAPTACIONESVISTA t " +
            "WHERE t.FHASTA = :fhasta " +
            "and t.CGRUPOPRODUCTO = '01' " +
            "and t.CSUBSISTEMA = '04' " +
            "and t.CPRODUCTO = '101') " +
            "from  TPERSONA t " +
            "inner join  TCUENTASPERSONA tcp ON tcp.CPERSONA = t.CPERSONA " +
            "inner join  TCUENTA tc ON tc.CCUENTA = tcp.CCUENTA " +
            "inner join  TRELACIONPRODUCTO trp ON tcp.CRELACIONPRODUCTO = trp.CRELACIONPRODUCTO " +
            "inner join  TPRODUCTO tp ON tc.CSUBSISTEMA = tp.CSUBSISTEMA and tp.CGRUPOPRODUCTO = tc.CGRUPOPRODUCTO and tp.CPRODUCTO = tc.CPRODUCTO " +
            "inner join  TPRODUCTOCAPTACIONESVISTA tpcv ON tc.CSUBSISTEMA = tpcv.CSUBSISTEMA and tpcv.CGRUPOPRODUCTO = tc.CGRUPOPRODUCTO and tpcv.CPRODUCTO = tc.CPRODUCTO " +
            "where t.CPERSONA = :cpersona " +
            "and  tcp.CRELACIONPRODUCTO IN ('PRI', 'COT') " +
            "and t.FHASTA = :fhasta " +
            "and tcp.FHASTA = :fhasta";
	
	/**
	 * One average of monto over the person's subsystem '05' accounts held with relation TIT or
	 * CTI.
	 */
	private final static String SQL_TERM_AVERAGE = "select avg(tcpl.monto) from TCUENTAPLAZO tcpl, tcuentaspersona tcp, tcuenta tc where " +
								" tcpl.ccuenta = tc.ccuenta and " +
								" tcp.ccuenta = tc.ccuenta and " +
								"tcp.cpersona = tc.cpersona_cliente and " +
								"tcp.fhasta = tc.fhasta and " +
								"tc.csubsistema = '05' and " +
								"tc.cpersona_cliente = :cpersona and tc.FHASTA = :fhasta and tcp.CRELACIONPRODUCTO IN ('TIT', 'CTI')";
	
	/**
	 * One average of CAPITALREDUCIDO from each subsystem '06' account's CAPPRO balance, taken at
	 * its lowest subcuenta among installments with no fpago.
	 */
	private final static String SQL_LOAN_AVERAGE = "SELECT avg(S.CAPITALREDUCIDO) FROM TCUENTA A, TCUENTACOLOCACIONES B, TSALDOS S " +
								 "WHERE A.CCUENTA = B.CCUENTA AND A.CSUBSISTEMA='06' AND A.CPERSONA_CLIENTE lIKE :cpersona "+
								 "AND B.FHASTA = :fhasta AND A.FHASTA = :fhasta and S.CCUENTA=B.CCUENTA and S.fhasta= :fhasta " +
								 "and S.categoria='CAPPRO' and S.subcuenta in (select min(subcuenta) subcuenta "+
								 					"from tcuentacuotas tcc "+
								 					"where tcc.CCUENTA = B.CCUENTA "+
								 					"and tcc.cpersona_compania = 2 "+
								 					"and tcc.fhasta = :fhasta "+
								 					"and tcc.fpago is null)";
	
	@Override
	public Detail preReport(Detail pDetail) throws Exception
	{				
		Integer cpersona=(Integer)BeanManager.convertObject(pDetail.findFieldByName("R_CPERSONA").getValue(), Integer.class);
		
		DateFormat dateFormat = DateFormat.getDateInstance(
				DateFormat.LONG, new Locale(pDetail.getLanguage()));
		
		Field accountingDate=new Field("R_FECHACONTABLE",dateFormat.format(pDetail.getAccountingdate()));
		pDetail.addField(accountingDate);

		TpersonKey key = new TpersonKey(
				pDetail.getCompany(), ApplicationDates.getDefaultExpiryTimestamp());
		Tperson tperson = (Tperson)Helper.getBean(Tperson.class, key);

		Field company = new Field("R_COMPANIA", tperson.getNombrelegal());
		pDetail.addField(company);

		SQLQuery query = HbSession.getInstance().getSession().createSQLQuery(SQL_VIEW_ACCOUNTS);	
				
		// Averages are taken from three months before the accounting date
		Dates date = new Dates(pDetail.getAccountingdate());
		date.addField(Calendar.MONTH, -3);
		
		query.setDate("fcontable", date.getDate());
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		query.setInteger("cpersona", cpersona);
		
		// The cursor is closed in the finally block even if mapping a row throws.
		final ScrollableResults sr=query.scroll();
		try {
		
		while(sr.next())
		{
			// An account without an average gets no field.
			if (sr.get(1) == null)
				continue;
			// Column 0, the account id, names the field; column 1 is the average.
			Field field = new Field((String) sr.get(0), obtainAverageBalance( (BigDecimal)sr.get(1)));
			pDetail.addField(field);
		}	
		} finally {
			sr.close();
		}

		// Each aggregate adds its field only when its average is non-null.
		pDetail=getAverage(pDetail,cpersona,SQL_TERM_AVERAGE,"PLAZO");
		
		pDetail=getAverage(pDetail,cpersona,SQL_LOAN_AVERAGE,"PRESTAMO");
		
		return pDetail;
	}
	
	/**
	 * Binds only :fhasta and :cpersona, so the statement passed in needs both of them and no
	 * others. A null result, which is what avg gives when no rows match, leaves the detail
	 * unchanged.
	 */
	private Detail getAverage(Detail pDetail,Integer cpersona,String SQL_SENTENCE,String field) throws Exception
	{
		SQLQuery query = HbSession.getInstance().getSession().createSQLQuery(SQL_SENTENCE);	
		
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		query.setInteger("cpersona", cpersona);
		
		Object obj=query.uniqueResult();
		
		if(obj==null)
			return pDetail;
		
		Field f=new Field(field,obtainAverageBalance((BigDecimal)obj));
		pDetail.addField(f);
		
		return pDetail;
	}
	
	/**
	 * Example: 1500 against SAL1000-2000 gives a minimum of 1000 and a maximum of 2000, both
	 * inclusive, so data becomes SAL1000-2000 and the loop stops. If no key matches, data stays
	 * the truncated integer text, such as "1500" for 1500.75, and that text is what gets looked
	 * up.
	 */
	public String obtainAverageBalance(BigDecimal averageBalance) throws Exception
	{
		String data = String.valueOf(averageBalance.intValue());
		ViewProperties vp = ViewProperties.getInstance();
		String[] keys;
		BigDecimal minimum, maximum;

		if (this.keys.isEmpty()) {
			setValueParameterKey(vp);
		}
		
		// Keys have the form SAL<minimum>-<maximum>; a key without maximum is open-ended
		for (String key : this.keys) {
			// This keys is the local array, which shadows the field; substring(3) drops the SAL
			// prefix.
			keys = key.split("-");
			minimum = new BigDecimal(keys[0].substring(3));
			try {
				maximum = new BigDecimal(keys[1]);
				if (averageBalance.compareTo(minimum) == 1
						|| averageBalance.compareTo(minimum) == 0) {
					if (averageBalance.compareTo(maximum) == 0
							|| averageBalance.compareTo(maximum) == -1) {
						data = key;
						break;
					}
				}
			} catch (ArrayIndexOutOfBoundsException exc) {
				// A key with no '-' has no keys[1], so it is taken without any comparison and the
				// loop goes on. A later matching range then overrides it, which means the key
				// set's iteration order matters.
				data = key;
			}
		}
		
		return vp.getStringValue(data);
	}
	public void setValueParameterKey(ViewProperties vp) throws Exception {
		// If no key starts with SAL, the list stays empty and is reloaded on every call.
		Set<Object> keys = vp.getKeyList();
		String valueKey = null;
		for (Object obj : keys) {
			valueKey = (String) obj;
			if (valueKey.startsWith("SAL")){
				this.keys.add(valueKey);
			}
		}
	}

	/**
	 * Nothing happens after rendering.
	 */
	public Detail postReport(Detail pDetail) throws Exception {		
		return pDetail;
	}
}
