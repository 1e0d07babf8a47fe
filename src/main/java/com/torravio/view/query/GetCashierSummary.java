/*
 * Builds a cashier's daily summary for one office, branch, currency, user pattern and reversal
 * flag. execute copies these filters from the request detail into fields and looks up the office
 * name. fillTable then loads a paged, grouped listing of cash movements into the TMOVI table, and
 * a second grouped query supplies cash and cheque totals written onto the detail. Both query
 * methods read the filter fields, so execute must set them before fillTable runs. Paging fetches
 * one row beyond the page size to tell whether another page exists.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.loc.Toffice;
import com.torravio.hb.persistence.loc.TofficeKey;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;

public class GetCashierSummary extends QueryCommand
{
	
	/** Clase para manejar las estadisticas del Cajero.
	 */
	
	private static final long serialVersionUID = -8562118815504146473L;
	
	/**
	 * Query filters taken from the detail on each execute call and bound as parameters to both SQL
	 * statements.
	 */
	private Date date;
	private String user; 
	private String reverse;
	private Integer oficina;
	private Integer sucursal;
	private String moneda;
	
	/**
	 * Extra condition added to the listing query; getBalances sets it when the reverse flag is "0"
	 * so that only movements without a reversal message are listed.
	 */
	private String whereSQLReverse = ""; 
	
	private Table table ;
	
	public Detail execute(Detail pDetail) throws Exception
	{

		// Writes the office name into OFICINANOMBRE before any query runs.
		getOfficeName(pDetail);
		
		date = pDetail.getAccountingDate();
		// A missing USUARIO value becomes "%", which the LIKE condition in both queries treats as
		// any user.
		if(pDetail.findFieldByName("USUARIO").getValue() != null)
			user = pDetail.findFieldByName("USUARIO").getValue().toString();
		else 
			user = "%";
		// getBalances calls compareTo on this value, so REVERSO must hold a String.
		reverse = (String) pDetail.findFieldByName("REVERSO").getValue();
		
		oficina = pDetail.getOriginOffice();
		sucursal = pDetail.getOriginBranch();
		table = pDetail.findTableByAlias("TMOVI");
		
		// MONEDA is required, since toString is called on its value without a null check.
		moneda = pDetail.findFieldByName("MONEDA").getValue().toString();
		
		fillTable(pDetail);
		
		return pDetail;
	}
	
	/**
	 * Reads the current office record, keyed by the default expiry timestamp, the company and the
	 * origin office, and copies its name onto the detail, creating the field if needed.
	 */
	private void getOfficeName(Detail pDetail)
	{
		TofficeKey officeKey = new TofficeKey();
		officeKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		officeKey.setCpersona_compania(pDetail.getCompany());
		officeKey.setCoficina(pDetail.getOriginOffice());
		
		
		Toffice office = (Toffice) Helper.getBean(Toffice.class,officeKey);
		
		pDetail.findFieldByNameCreate("OFICINANOMBRE").setValue(office.getNombre());
		
	}
	
	private void fillTable(Detail pDetail) throws Exception
	{
		List<Object[]> rSet = null;

		rSet = this.getBalances();
		// Existing records are cleared and the more-pages flag reset, so each call replaces the
		// previous page rather than appending to it.
		table.clearRecords();
		table.setHasMorePages("0");
	
		
		int count = 0;
		for (Object[] obj : rSet)
		{
			count ++;
			
			// getBalances asks for one row more than requested. With 10 requested, up to 11 rows
			// arrive; on the 11th the flag becomes "1" and the loop stops, so only 10 records are
			// added.
			if( table.getRequestedRecords() != null && table.getRequestedRecords().intValue() > 0 && count > table.getRequestedRecords())
			{
				table.setHasMorePages("1");
				break;
			}
			
			Record rec = new Record();
			// Indexes follow the column order of the SELECT in getBalances, and every value is
			// converted to String.
			rec.findFieldByNameCreate("CUSUARIO").setValue((String)BeanManager.convertObject(obj[0], String.class));
			rec.findFieldByNameCreate("CSUBSISTEMA").setValue((String)BeanManager.convertObject(obj[1], String.class));
			rec.findFieldByNameCreate("CTRANSACCION").setValue((String)BeanManager.convertObject(obj[2], String.class));
			rec.findFieldByNameCreate("NOMBRE").setValue((String)BeanManager.convertObject(obj[3], String.class));
			rec.findFieldByNameCreate("NUM").setValue((String)BeanManager.convertObject(obj[4], String.class));
			rec.findFieldByNameCreate("TOTAL").setValue((String)BeanManager.convertObject(obj[5], String.class));
			rec.findFieldByNameCreate("CCUENTA").setValue((String)BeanManager.convertObject(obj[6], String.class));
			rec.findFieldByNameCreate("FCONTABLE").setValue((String)BeanManager.convertObject(obj[7], String.class));
			rec.findFieldByNameCreate("CMONEDA_CUENTA").setValue((String)BeanManager.convertObject(obj[8], String.class));
			rec.findFieldByNameCreate("CATEGORIA").setValue((String)BeanManager.convertObject(obj[9], String.class));
			rec.findFieldByNameCreate("DEBITOCREDITO").setValue((String)BeanManager.convertObject(obj[10], String.class));
			
			table.addRecord(rec);
		}
		
		// The totals query is not paged, so the totals cover every matching row and not just the
		// page shown.
		List<Object[]> rSumSet = this.getSumBalances();
		fillSumBalances(pDetail, rSumSet);
		
	}
	
	/**
	 * Groups rows by category (obj[1]). REMOTP adds to the remittance cheque value and count,
	 * CKLCLS adds to the local cheque value and count, and CAJA adds its sum (obj[0]) to cash in
	 * when DEBITOCREDITO (obj[2]) is "D" and to cash out otherwise. For example, CAJA rows (100,
	 * D) and (40, C) give an income of 100 and an outflow of 40. CABO rows match no branch and are
	 * ignored.
	 */
	private void fillSumBalances(Detail pDetail, List<Object[]>rSumSet  )
	{
		BigDecimal efectivoIngreso= new BigDecimal("0") ; 
		BigDecimal efectivoEgreso= new BigDecimal("0") ;
		BigDecimal chequesLocalesVal = new BigDecimal("0") ; 
		BigDecimal chequesRemesasVal = new BigDecimal("0") ;
		Integer chequesLocalesNum = 0;
		Integer chequesRemesasNum = 0;
		
		for (Object[] obj : rSumSet)
		{
			if(((String)BeanManager.convertObject(obj[1], String.class)).equals("REMOTP"))
			{
				chequesRemesasVal  = chequesRemesasVal.add(((BigDecimal)BeanManager.convertObject(obj[0], BigDecimal.class)));
				chequesRemesasNum  = chequesRemesasNum + ((Integer)BeanManager.convertObject(obj[3], Integer.class));
			}
			else if(((String)BeanManager.convertObject(obj[1], String.class)).equals("CKLCLS"))
			{
				chequesLocalesVal = chequesLocalesVal.add(((BigDecimal)BeanManager.convertObject(obj[0], BigDecimal.class)));
				chequesLocalesNum = chequesLocalesNum + ((Integer)BeanManager.convertObject(obj[3], Integer.class));
			}
			else if(((String)BeanManager.convertObject(obj[1], String.class)).equals("CAJA"))
			{
				if(((String)BeanManager.convertObject(obj[2], String.class)).equals("D"))
					efectivoIngreso= efectivoIngreso.add(((BigDecimal)BeanManager.convertObject(obj[0], BigDecimal.class)));
				else 
					efectivoEgreso= efectivoEgreso.add(((BigDecimal)BeanManager.convertObject(obj[0], BigDecimal.class)));
			}
			
			
		}
		
		// The six totals are always written and stay zero when no rows match.
		pDetail.findFieldByNameCreate("EFECTIVO_INGRESO").setValue(efectivoIngreso) ; 
		pDetail.findFieldByNameCreate("EFECTIVO_EGRESO").setValue(efectivoEgreso) ;
		pDetail.findFieldByNameCreate("VAL_CHEQLOCALES").setValue(chequesLocalesVal) ; 
		pDetail.findFieldByNameCreate("VAL_CHEQREMESAS").setValue(chequesRemesasVal);
		pDetail.findFieldByNameCreate("NUM_CHEQREMESAS").setValue(chequesRemesasNum);
		pDetail.findFieldByNameCreate("NUM_CHEQLOCALES").setValue(chequesLocalesNum);
		
	}
	
	/**
	 * Sums the account-currency value and counts movements per category, debit/credit side and
	 * transaction. It uses the same filters as the listing, but only rows with no reversal message
	 * are included, and the categories widen to CAJA, CABO, CKLCLS and REMOTP.
	 */
	private List<Object[]> getSumBalances() throws Exception
	{
		
		String sqlFinal =	" select sum(VALORMONEDACUENTA), CATEGORIA, DEBITOCREDITO,  count(*), m.CTRANSACCION" +
							" from TMOVIMIENTOS m, TSUBSISTEMATRANSACCIONESID c " +
							"where " +
							"  m.CSUBSISTEMA_TRANSACCION = c.CSUBSISTEMA  " +
							"and m.CTRANSACCION = c.CTRANSACCION " +
							"and m.VERSIONTRANSACCION = c.VERSIONTRANSACCION  " +
							"and m.FCONTABLE = :pDate " +
							"and m.PARTICION >= :pPartition  " +
							"and c.PRESENTARENREVERSO = '1' " +
							"and CTIPOSALDOCATEGORIA = 'SAL'  " +
							"and INTERNA = '0' " +
							"and NUMEROMENSAJE_REVERSO is null  " +
							"and m.CUSUARIO like :pUser " +
									
							"and m.COFICINA_ORIGEN = :pOficina " +
							"and m.CSUCURSAL_ORIGEN = :pSucursal  " +
							"and m.CMONEDA_CUENTA = :pMoneda " +
							"and REVERSO = :pReverse  " +
							"and c.PRESENTARENREVERSO = '1'  " +
							"and INTERNA = '0'  " +
							"and CATEGORIA IN ('CAJA','CABO','CKLCLS', 'REMOTP') " +
							//buscando bonificados en caja
							"group by m.CATEGORIA, m.DEBITOCREDITO,  m.CTRANSACCION" ;

		SQLQuery sql = Helper.getSession().createSQLQuery(sqlFinal);
		sql.setDate("pDate", date);
		// Both partition and accounting date are bound, so only partitions at or after the one for
		// the date are searched.
		sql.setString("pPartition", FormatDates.formatFPartition(date));
		sql.setString("pUser", user);
		sql.setInteger("pOficina", oficina.intValue());
		sql.setInteger("pSucursal", sucursal.intValue());
		sql.setString("pMoneda", moneda);
		sql.setString("pReverse", reverse);
		List<Object[]> list = sql.list();
		return list;
		
	}
	
	/**
	 * Lists CAJA movements grouped by user, subsystem, account, date, side, currency and
	 * transaction. The name comes from a subquery on the current transaction description.
	 */
	private List<Object[]> getBalances() throws Exception
	{
		Integer page = table.getPageNumber();
		Integer recordperpage = table.getRequestedRecords();
		
		if( reverse.compareTo("0")==0)
			whereSQLReverse = " AND m.NUMEROMENSAJE_REVERSO is null ";
		
		String sqlFinal = " SELECT " +
									"     m.CUSUARIO, " +
									"     m.CSUBSISTEMA, " +
									"     m.CTRANSACCION, " +
									"     (select tt.descripcion from tsubsistematransacciones tt where tt.CSUBSISTEMA = m.CSUBSISTEMA " +
									"      and tt.CTRANSACCION = m.CTRANSACCION and tt.FHASTA = :fhasta ) NOMBRE, " +
									"     COUNT(*) NUM, " +
									"     SUM(VALORMONEDACUENTA) TOTAL, " +
									"     m.CCUENTA, " +
									"     m.FCONTABLE, " +
									"     m.CMONEDA_CUENTA, " +
									"     CATEGORIA, " +
									"     DEBITOCREDITO " +
									" FROM " +
									"     TMOVIMIENTOS m, " +
									"     TSUBSISTEMATRANSACCIONESID c " +
									" WHERE " +
									"     m.CSUBSISTEMA_TRANSACCION = c.CSUBSISTEMA " +
									" AND m.CTRANSACCION = c.CTRANSACCION " +
									" AND m.VERSIONTRANSACCION = c.VERSIONTRANSACCION " +
									" AND m.FCONTABLE =:pDate  " +
									" AND m.PARTICION >= :pPartition " +
									" AND c.PRESENTARENREVERSO = '1' " +
									" AND CTIPOSALDOCATEGORIA = 'SAL' " +
									" AND m.CUSUARIO LIKE :pUser " +
									" AND m.COFICINA_ORIGEN =:pOficina " +
									" AND m.CSUCURSAL_ORIGEN =:pSucursal " +
									" AND m.CMONEDA_CUENTA =:pMoneda  " +
									" AND REVERSO=:pReverse  " +
									" AND c.PRESENTARENREVERSO = '1' " +
									" AND INTERNA = '0' " +
									" AND CATEGORIA IN " +
									" ('CAJA') " + whereSQLReverse + " "+		
									" GROUP BY " +
									"     m.CUSUARIO, " +
									"     m.CSUBSISTEMA, " +
									"     m.CATEGORIA, " +
									"     m.CCUENTA, " +
									"     m.FCONTABLE, " +
									"     m.DEBITOCREDITO, " +
									"     m.CMONEDA_CUENTA, " +
									"     m.CTRANSACCION ";

		


		SQLQuery sql = Helper.getSession().createSQLQuery(sqlFinal);
		sql.setDate("pDate", date);
		sql.setString("pPartition", FormatDates.formatFPartition(date));
		sql.setString("pUser", user);
		sql.setInteger("pOficina", oficina.intValue());
		sql.setInteger("pSucursal", sucursal.intValue());
		sql.setString("pMoneda", moneda);
		sql.setString("pReverse", reverse);

		sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		// Paging applies only when both page and size are positive. Page 3 with 10 per page starts
		// at row 20 and fetches 11 rows, while page 1 needs no offset.
		if (page != null && recordperpage != null && page.intValue() > 0 && recordperpage.intValue() > 0)
		{
			if(page.intValue() > 1) {
				sql.setFirstResult((page.intValue() - 1) * recordperpage.intValue());
			}
			
			sql.setMaxResults(recordperpage.intValue()+1);
		}
		
		List<Object[]> list = sql.list();
		return list;
	}
}
