/*
 * Builds a per-account view of a client's accounts. One query lists the client's current accounts
 * with their product group and currency descriptions. Each row's account is then loaded, wrapped
 * in AccountBalances at the default expiry date and turned into one record of the VISTA table.
 * execute must run first, since it stores the client number that process binds into the query, and
 * it brackets the work with a fresh BalanceData that is cleaned after all records are built.
 */
package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.util.List;

public class ConsolidationGroupProduct extends QueryCommand 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Client number set from the CPERSONA field in execute; process binds it into the query, so it
	 * only holds a value once execute has run.
	 */
	private Integer client;
	
	/**
	 * Returns five columns per account: company, account number, product group description,
	 * currency description and currency code. The subqueries and the main query all match the same
	 * expiry date, so only current versions of each row take part.
	 */
	private static final String HQL_BALANCES = "select t.pk.cpersona_compania,t.pk.ccuenta, "
	        + "(select tgp.descripcion "
            + "from com.torravio.hb.persistence.prod.Tproductgroup tgp "
            + "where tgp.pk.csubsistema = t.csubsistema and tgp.pk.cgrupoproducto = t.cgrupoproducto and tgp.pk.fhasta = :expiredate), "
	        + "(select tm.descripcion "
            + "from com.torravio.hb.persistence.gene.Tcurrency tm "
            + "where tm.pk.cmoneda= t.cmoneda and tm.pk.fhasta = :expiredate), "
	        + "t.cmoneda "
	        + "from com.torravio.hb.persistence.acco.Taccount t "
            + "where t.cpersona_cliente = :client and t.pk.fhasta = :expiredate and t.cestatuscuenta = '002' "
            + "and t.csubsistema = '04' ";
	

	@Override
	public Detail execute(Detail pDetail) throws Exception
	{
		// A new BalanceData is installed before any balances are read, so values from an earlier
		// run are not reused.
		TransactionBalance.setBalanceData(new BalanceData());
		Field fclient = pDetail.findFieldByName("CPERSONA");
		this.client = (Integer) BeanManager.convertObject(fclient.getValue(),Integer.class);
		
		this.process(pDetail);
		TransactionBalance.getBalanceData().clean();
		return pDetail;
	}

	private void process(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByAlias("VISTA");
        // Old records are removed first, so the table ends with one record per query row, or empty
        // when the query returns nothing.
        table.clearRecords();
        
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(this.HQL_BALANCES);
        utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("client", this.client);
        List<Object[]> list = utilHB.getList(false);
        
        for (Object[] objects : list) {
             this.processByAccount(pDetail,objects);
        }
	}

	private void processByAccount(Detail pDetail, Object[] pObject) throws Exception {
	    
	    Integer company = (Integer) BeanManager.convertObject(pObject[0], Integer.class);
	    String account = (String)BeanManager.convertObject(pObject[1], String.class);
	        
	        AccountHelper acchelper = new AccountHelper();
	        // The full account entity is fetched by the company and account number held in the
	        // first two query columns.
	        Taccount taccount = acchelper.getAccount(company, account);
	        
	        AccountBalances accountBalances = new AccountBalances(taccount,ApplicationDates.getDefaultExpiryDate());
	        this.completeDetail(pDetail,accountBalances,pObject);	            
	}

	private void completeDetail(Detail pDetail, AccountBalances pAccountBalances, Object[] pObject) throws Exception{
	        Table table = pDetail.findTableByAlias("VISTA");
	        
           Record record = new Record();
        
           // Columns map by position: index 2 goes to PARAMETRO1, index 3 to PARAMETRO2 and index
           // 4 to PARAMETRO3, so reordering the select in HQL_BALANCES changes what lands in each
           // field.
           Field fdescgrupoprod = new Field("PARAMETRO1", BeanManager.convertObject(pObject[2], String.class));
           record.addField(fdescgrupoprod);
           Field fcmoneda = new Field("PARAMETRO2",BeanManager.convertObject(pObject[3], String.class));
           record.addField(fcmoneda);
           Field fdescmoneda = new Field("PARAMETRO3", BeanManager.convertObject(pObject[4], String.class));
           record.addField(fdescmoneda);
           // PARAMETRO4, PARAMETRO5 and PARAMETRO6 each take the value returned by getAccountant
           // on the same AccountBalances.
           Field frelacion = new Field("PARAMETRO4", pAccountBalances.getAccountant());
           record.addField(frelacion);
           Field fsmonedalocal = new Field("PARAMETRO5", pAccountBalances.getAccountant());
           record.addField(fsmonedalocal);
           Field fsaldomonedausd = new Field("PARAMETRO6", pAccountBalances.getAccountant());
           record.addField(fsaldomonedausd);
           table.addRecord(record);		     
	    
	}
}
