/*
 * Lists a client's accounts as one page of the "VCUENTASPERSONAPRINCIPAL" table and writes each
 * account's available balance into the page. execute reads the table's criteria into fields,
 * appends validated conditions and LIKE filters to the SQL text, and then binds parameters and
 * scrolls one page in getData. The SQL text and the parameter bindings are built in separate
 * passes over the same criteria and fields, so each placeholder appended must be bound under the
 * same test. Each returned account is then reloaded to compute its available balance.
 */
package com.torravio.view.acco;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

import java.util.regex.Pattern;

 /**
  * Consulta de saldos de las cuentas de un socio
  * */
 public class PersonAccountsBalance extends QueryCommand {

 	/**
 	 * Column name shared by the result column list and the description LIKE filter.
 	 */
 	private static final long serialVersionUID = 1L;
 	private static final String DESC_PRODUCTO = "DESCRIPCIONPRODUCTO";
 	/**
 	 * The filter fields hold "" when a criterion is absent; the SQL-building and binding code
 	 * tests for that with compareTo("").
 	 */
 	private String cestatuscuenta;
 	private String ccondperativa;
 	private String cproducto;
 	private String cgrupoproduct;
 	/**
 	 * Set only when CPERSONA holds no "IN"; Integer.valueOf throws NumberFormatException on a
 	 * non-numeric value.
 	 */
 	private Integer person;
 	private String cperson;
 	/**
 	 * Holds a CSUBSISTEMA value that contains "IN", inlined after validation; subsystem holds a
 	 * single code bound as :subsystem.
 	 */
 	private String csubsistema; 
 	private String subsystem; 
 	/**
 	 * Cleared when an IN list is written into the SQL text, so getData does not bind a
 	 * :cestatuscuenta placeholder that was never appended.
 	 */
 	private boolean bcestatuscuenta = true;
 	private boolean bccondicion = true; 
 	 
 	/**
 	 * The text ends at "a.cgrupoproducto " so the product-group condition appended first in
 	 * execute completes that clause. Every later fragment is appended with a leading " and".
 	 */
 	private String sqlaccounts = "select a.csubsistema,a.ccuenta, c.descripcion, a.cmoneda" +
 			" from tcuenta a, tpersona b, tproducto c" +
 			" where a.cpersona_compania = :company" +
 			" and b.cpersona = a.cpersona_cliente" +
 			" and c.csubsistema = a.csubsistema" +
 			" and c.cgrupoproducto = a.cgrupoproducto" +
 			" and c.cproducto = a.cproducto" +
 			" and c.cidioma = :language" +
 			" and a.fhasta = :expiredate" +
 			" and b.fhasta = :expiredate" +
 			" and c.fhasta = :expiredate" +
 			" and a.cgrupoproducto ";
 	
  	private static final String SQL_FILTER_ACC = " and a.ccuenta like :accfilter ";
 	private static final String SQL_FILTER_DES = " and c.descripcion like :desfilter ";
 	private static final String SQL_FILTER_CUR = " and a.cmoneda like :curfilter ";
 	private static final String SQL_FILTER_IDE = " and b.identificacion like :idefilter ";
 	private static final String SQL_FILTER_NAM = " and b.nombrelegal like :namfilter ";
 	/**
 	 * A value is a word or a single-quoted string with no quote or backslash inside. For example,
 	 * "IN(04,05)" and "= 'A'" match, while "IN(04" fails.
 	 */
 	private static final String SQL_VALUE = "(\\w+|'[^'\\\\]*')";
 	private static final Pattern SQL_CONDITION = Pattern.compile("\\s*(=\\s*" + SQL_VALUE + "|(NOT\\s+)?IN\\s*\\(\\s*" + SQL_VALUE
 			+ "(\\s*,\\s*" + SQL_VALUE + ")*\\s*\\))\\s*", Pattern.CASE_INSENSITIVE);
 	
 	private Table table;

     public Detail execute(Detail pDetail) throws Exception {
 		// The table field is shared with completeAditionalFilters and setAditionalFilters, which
 		// walk the same criteria.
 		table = pDetail.findTableByName("VCUENTASPERSONAPRINCIPAL");
 		 
 		
 		TaccountKey aKey = null;
 		Taccount taccount = null;
 		Float disponible = null;
 		
 		
 		if (table != null) {
 		// Defaulting to "IN(04,05)" sends subsystems through the inlined csubsistema path, because
 		// the value contains "IN". It also keeps getFiltersDetail from calling toString on a null
 		// value.
 		if(table.findCriterionByName("CSUBSISTEMA").getValue()== null){
 			table.findCriterionByName("CSUBSISTEMA").setValue("IN(04,05)");
 		}
 		
 			getFiltersDetail(table);
 			// This value must match SQL_CONDITION or execute throws IllegalArgumentException. A
 			// null value fails inside the matcher.
 			String productgroup = (String) table.findCriterionByName("TGRUPOSPRODUCTO+CGRUPOPRODUCTO").getValue();
 			this.sqlaccounts += checkedCondition(productgroup);
 			completeAditionalFilters();

 			// The row limits come from the table's requested page, and the filter fields were
 			// filled by getFiltersDetail just above.
 			ScrollableResults rs = getData(table.getPageNumber(),
 					table.getRequestedRecords(), subsystem, person, cperson, 
 					pDetail.getCompany(), pDetail.getLanguage(), cestatuscuenta, ccondperativa, cproducto, csubsistema, cgrupoproduct);
 			// Column order matches the select list: subsystem, account, product description,
 			// currency.
 			String[] pColumns = { "CSUBSISTEMA", "CCUENTA", DESC_PRODUCTO, "CMONEDA" };
 			new ScrollToPage(rs, table, pColumns);
 		}

 		Table tabla1 = pDetail.findTableByName("VCUENTASPERSONAPRINCIPAL");
 		for (int i = 0; tabla1 != null && i <tabla1.getRecordCount();i++){
 			disponible = null;
 			String numcuenta = tabla1.findRecordByNumber(i).findFieldByName("CCUENTA").getStringValue();
 			// Accounts are looked up by number, the default expiry timestamp and company, so only
 			// the current row version is found.
 			aKey = new TaccountKey(numcuenta, ApplicationDates.getDefaultExpiryTimestamp(),pDetail.getCompany());
 			taccount = (Taccount) Helper.getSession().get(Taccount.class,aKey);

 			// Fresh balance and transaction data are installed before each account's balances are
 			// computed.
 			TransactionBalance.setBalanceData(new BalanceData());
 			TransactionHelper.setTransactionData(new TransactionData());

 			if (taccount != null) {
 				AccountBalances balances = new AccountBalances(taccount, pDetail.getAccountingdate());
 				if (balances != null && balances.getAvailable() != null)
 					disponible = (Float) BeanManager.convertObject(balances.getAvailable(), Float.class);
 			}

 			// The CMONEDA column is overwritten with the available balance. It gets null when the
 			// account is not found or has no available amount. Setting the old value as well keeps
 			// the field unchanged relative to its original.
 			tabla1.findRecordByNumber(i).findFieldByName("CMONEDA").setValue(disponible);
 			tabla1.findRecordByNumber(i).findFieldByName("CMONEDA").setOldValue(disponible);
 		}
 		return pDetail;

	}
 

 	
 	/**
 	 * Builds the SQL text before creating the query, because a named parameter can be bound only
 	 * if its placeholder is already in the text.
 	 */
 	private ScrollableResults getData(Integer pPage, Integer pRequestRecords,
 			String pSubsystem, Integer pPerson, String cperson, Integer pCompany, 
 			String pLanguage, String cestatuscuenta, String ccondperativa, String cproducto, String csubsistema,
 			String cgrupoproduct) throws Exception {
 		
 		addFilterSql(pPerson, cperson, cestatuscuenta, ccondperativa, cproducto);
        addFilterSql2(pSubsystem, csubsistema, cgrupoproduct);
 		
 		SQLQuery sql = Helper.getSession().createSQLQuery(sqlaccounts);
 		sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
 		sql.setInteger("company", pCompany);
 		sql.setString("language", pLanguage);

 		if (pPerson != null)
 			sql.setInteger("person", pPerson);
 		
 		if(pSubsystem != null)
 			sql.setString("subsystem", pSubsystem);
 		
 		// These checks mirror the appends in addFilterSql: an "IN(" value is inlined rather than
 		// bound. The flags record that choice for status and condition, and the product value is
 		// rechecked directly.
 		if(cestatuscuenta.compareTo("") != 0 && bcestatuscuenta)
 			sql.setString("cestatuscuenta", cestatuscuenta);
 		
 		if(ccondperativa.compareTo("") != 0 && bccondicion)
 			sql.setString("ccondperativa", ccondperativa);
 		
 		if(cproducto.compareTo("") != 0 && cproducto.indexOf("IN(") < 0)
 			sql.setString("cproducto", cproducto);
 		
 		if(cgrupoproduct.compareTo("") != 0)
 			sql.setString("cgrupoproduct", cgrupoproduct);
 		
 		setAditionalFilters(sql);
 		ScrollableResults rs = null;

 		sql.setReadOnly(true);
 		// Paging is zero-based on rows. For page 3 with 10 records, the query skips 20 rows and
 		// fetches up to 11, one row beyond the page.
 		if (pPage > 1)
 			sql.setFirstResult((pPage - 1) * pRequestRecords);
 		sql.setMaxResults(pRequestRecords + 1);
 		rs = sql.scroll();
 		return rs;

 	}

 	private void completeAditionalFilters() {
 		for (Criterion criterion : table.getCriteria()) {
 			filterAccount(criterion);
 			// A filter is appended only for a criterion with a non-null value. setAditionalFilters
 			// must apply the same test, or a placeholder would be left unbound.
 			this.sqlaccounts += (criterion.getName().compareTo("IDENTIFICACION") == 0 && criterion.getValue() != null) ? SQL_FILTER_IDE : "";
 			this.sqlaccounts += (criterion.getName().compareTo("NOMBRELEGAL") == 0 && criterion.getValue() != null) ? SQL_FILTER_NAM : "";
 		}
 	}

 	private void filterAccount(Criterion criterion) {
 		this.sqlaccounts += (criterion.getName().compareTo("CCUENTA") == 0 && criterion.getValue() != null) ? SQL_FILTER_ACC : "";
 		this.sqlaccounts += (criterion.getName().compareTo("DESCRIPCIONPRODUCTO") == 0 && criterion.getValue() != null) ? SQL_FILTER_DES : "";
 		this.sqlaccounts += (criterion.getName().compareTo("CMONEDA") == 0 && criterion.getValue() != null) ? SQL_FILTER_CUR : "";
 	}

 	private void setAditionalFilters(SQLQuery query) {
 		for (Criterion criterion : table.getCriteria()) {
                	aditionalFilterAccount(query, criterion);
                	if (criterion.getName().compareTo("IDENTIFICACION") == 0 && criterion.getValue() != null)
                		 query.setString("idefilter", (String) criterion.getValue());
                	if (criterion.getName().compareTo("NOMBRELEGAL") == 0 && criterion.getValue() != null)
                		 query.setString("namfilter", (String) criterion.getValue());
 		}

 	}
 	
 	private void aditionalFilterAccount(SQLQuery query, Criterion criterion) {
 		if (criterion.getName().compareTo("CCUENTA") == 0 && criterion.getValue() != null)
 			query.setString("accfilter", (String) criterion.getValue());
 		if (criterion.getName().compareTo(DESC_PRODUCTO) == 0 && criterion.getValue() != null)
 			query.setString("desfilter", (String) criterion.getValue());
 		if (criterion.getName().compareTo("CMONEDA") == 0 && criterion.getValue() != null)
 			query.setString("curfilter", (String) criterion.getValue());	
 	}

 	/**
 	 * Checks the whole string, so a fragment with trailing text, such as "= 1 or 1=1", is rejected
 	 * before it reaches the SQL text.
 	 */
 	private static String checkedCondition(String condition) {
 		if (!SQL_CONDITION.matcher(condition).matches())
 			throw new IllegalArgumentException("Condicion de consulta no valida");
 		return condition;
 	}

 	/**
 	 * A non-null value must be a String, or the cast throws ClassCastException. Null becomes the
 	 * "" that means no filter.
 	 */
 	private static String valueOrEmpty(Criterion criterion) {
 		return criterion.getValue() == null ? "" : (String) criterion.getValue();
 	}

 	/**
 	 * Call only after getFiltersDetail, since compareTo on a null string field throws
 	 * NullPointerException.
 	 */
 	public void addFilterSql(Integer pPerson, String cperson, String cestatuscuenta, String ccondperativa, String cproducto) {
 		if (pPerson != null)
 			this.sqlaccounts += " and a.cpersona_cliente = :person ";
 		if(cperson.compareTo("") != 0)
 			this.sqlaccounts += " and a.cpersona_cliente " + checkedCondition(cperson);
 		if(cestatuscuenta.compareTo("") != 0){
 			// The "IN(" test is case-sensitive and needs no space before the parenthesis. Any
 			// other value is treated as a single code and bound as an equality.
 			if(cestatuscuenta.indexOf("IN(") > -1){
 				this.sqlaccounts += " and a.cestatuscuenta " + checkedCondition(cestatuscuenta);
 				bcestatuscuenta = false;
 			}
 			else
 				this.sqlaccounts += " and a.cestatuscuenta = :cestatuscuenta ";
 		}
 		if(ccondperativa.compareTo("") != 0){
 			if(ccondperativa.indexOf("IN(") > -1){
 				this.sqlaccounts += " and a.ccondicionoperativa " + checkedCondition(ccondperativa);
 				bccondicion = false;
 			}
 			else
 				this.sqlaccounts += " and a.ccondicionoperativa = :ccondperativa ";
 		}
 		if(cproducto.compareTo("") != 0){
 			if(cproducto.indexOf("IN(") > -1)
 				this.sqlaccounts += " and a.cproducto " + checkedCondition(cproducto);
 			else
 				this.sqlaccounts += " and a.cproducto = :cproducto ";
 		}	
 	}
 	
 	/**
 	 * Both subsystem clauses can be present only if both fields are set. getFiltersDetail fills at
 	 * most one of them.
 	 */
 	public void addFilterSql2(String pSubsystem, String csubsistema, String cgrupoproduct) {
 		
 		if(pSubsystem != null)
 			this.sqlaccounts += " and a.csubsistema = :subsystem ";
 		if(csubsistema.compareTo("") !=0 )
 			this.sqlaccounts += " and a.csubsistema " + checkedCondition(csubsistema);
 		if(cgrupoproduct.compareTo("") != 0)
 			this.sqlaccounts += " and a.cgrupoproducto = :cgrupoproduct";
 	}

 	/**
 	 * Every field is reset first, so stale values from an earlier request are not reused. A
 	 * criterion whose value contains "IN" anywhere, including "NOT IN(...)", is routed to the
 	 * inlined-condition field.
 	 */
 	public void getFiltersDetail(Table table) {
 		cestatuscuenta = "";
 		ccondperativa = "";
 		cproducto = "";
 		cgrupoproduct = "";
 		String sperson = null;
 		person = null;
 		cperson = "";
 		csubsistema = "";
 		subsystem = null;
 		
 		//Indica subsistema
 		if(table.findCriterionByName("CSUBSISTEMA")!=null)
 		if(!table.findCriterionByName("CSUBSISTEMA").getValue().toString().contains("IN"))
 		subsystem = (String)table.findCriterionByName("CSUBSISTEMA").getValue();
 		else
 		csubsistema = (String)table.findCriterionByName("CSUBSISTEMA").getValue();
 		
 		//indica persona
 		if (table.findCriterionByName("CPERSONA") != null && table.findCriterionByName("CPERSONA").getValue() != null)
 			if(!table.findCriterionByName("CPERSONA").getValue().toString().contains("IN") ){
 					sperson = (String)table.findCriterionByName("CPERSONA").getValue();
 					person = Integer.valueOf(sperson);
 				}
 			else {
 					sperson = (String)table.findCriterionByName("CPERSONA").getValue();
 					cperson = sperson;
 				}
 		//Indica Estado de la cuenta
 		if (table.findCriterionByName("CESTATUSCUENTA") != null)
 			cestatuscuenta = valueOrEmpty(table.findCriterionByName("CESTATUSCUENTA"));	
 		//indica condicion de la cuenta
 		if (table.findCriterionByName("CCONDICIONOPERATIVA") != null)
 			ccondperativa = valueOrEmpty(table.findCriterionByName("CCONDICIONOPERATIVA"));
 		//indica producto
 		if (table.findCriterionByName("CPRODUCTO") != null)
 			cproducto = valueOrEmpty(table.findCriterionByName("CPRODUCTO"));  
 	 		
 		// The product-group criterion read here, "CGRUPOPRODUCTO", is bound as an equality
 		// parameter. It is separate from "TGRUPOSPRODUCTO+CGRUPOPRODUCTO", which execute inlines.
 		if(table.findCriterionByName("CGRUPOPRODUCTO") != null)
 			cgrupoproduct = valueOrEmpty(table.findCriterionByName("CGRUPOPRODUCTO"));
 		
 	}

}
