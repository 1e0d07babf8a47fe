/*
 * Lists a client's accounts with product description, currency, accounting and available balance,
 * and a status label, adding one record per account to the request's VISTA table. process picks
 * one of three native queries. A CCUENTA value selects a single account, and without one the
 * client's linked accounts are used. Roles 17 and 18 replace either choice with a query that also
 * needs a matching troltransaccionesibanking row for the request user. For each result row,
 * processByAccount loads the account through TransactionData, computes its balances with
 * AccountBalances, and passes them to fillDetail, which builds the record.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.TransactionData;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.util.List;

import org.hibernate.SQLQuery;

public class ClientPositionBySubsystem extends QueryCommand {

   /**
    * Client id taken from CPERSONA; it is bound only to queries that declare :client.
    */
   private Integer client;
   /**
    * Overwritten for each row by processByAccount and read back by fillDetail, so those two must
    * run in that order for the same row.
    */
   private String account;
   /**
    * Accounts linked to :client in tcuentaspersona, limited to status codes '002', '003' and
    * '006', subsystem '04' and rows whose fhasta equals :fhasta.
    */
   private static final String SQL_ACCOUNTS = "select distinct\n" + "\t\t  (select a.descripcion from tproducto a where\n"
         + "\t\t  a.csubsistema=z.csubsistema and\n" + "\t\t  a.cgrupoproducto=z.cgrupoproducto and\n"
         + "\t\t  a.cproducto=z.cproducto and\n" + "\t\t  a.cpersona_compania=z.cpersona_compania and\n"
         + "\t\t  a.fhasta=:fhasta)descripcion,\n" + "\t\t   z.ccuenta,\n" + "\t\t   z.cpersona_compania,\n"
         + "\t\t  z.cmoneda,\n" + "      (select e.descripcion from testatuscuenta e where\n"
         + "      z.csubsistema=e.csubsistema and\n" + "      z.cestatuscuenta=e.cestatuscuenta and\n"
         + "      e.fhasta=:fhasta) estatus\n" + "\t\t  from tcuenta z where\n"
         + "z.ccuenta in (select pp.ccuenta from tcuentaspersona pp where\n"
         + " pp.cpersona = z.cpersona_cliente\n" + " and pp.cpersona_compania = z.cpersona_compania\n"
         + " and pp.ccuenta = z.ccuenta\n" + " and fhasta = :fhasta\n" + " and pp.cpersona = :client)and\n"
         + "\t\t  z.cestatuscuenta in('002','003','006') and\n" + "\t\t  z.csubsistema='04' and\n"
         + "\t\t  z.fhasta=:fhasta order by descripcion";
   // Client accounts restricted to those the internet banking user is allowed to query
   private final static String SQL_ACCOUNTS2 = "select distinct\n" + " (select a.descripcion from tproducto a where\n"
         + "    a.csubsistema=z.csubsistema and\n" + "    a.cgrupoproducto=z.cgrupoproducto and\n"
         + "    a.cproducto=z.cproducto and\n" + "    a.cpersona_compania=z.cpersona_compania and\n"
         + "    a.fhasta=:fhasta)descripcion,\n" + "    z.ccuenta,z.cpersona_compania,\n" + "    z.cmoneda,\n"
         + "    (select e.descripcion from testatuscuenta e where\n" + "    z.csubsistema=e.csubsistema and\n"
         + "    z.cestatuscuenta=e.cestatuscuenta and\n" + "    e.fhasta=:fhasta) estatus\n" + "    from tcuenta z where\n"
         + "    z.ccuenta in (select k.ccuenta from troltransaccionesibanking k where\n"
         + "    k.cpersona_compania=z.cpersona_compania and\n" + "    k.cpersona=z.cpersona_cliente and\n"
         + "    k.ccuenta=z.ccuenta and\n" + "    k.cusuario=:user and\n" + "k.csubsistema='18' and\n"
         + "    k.ctransaccion='4000' and \n" + "    k.fhasta=:fhasta) and\n"
         + "z.ccuenta in (select pp.ccuenta from tcuentaspersona pp where\n" + " pp.cpersona = z.cpersona_cliente\n"
         + " and pp.cpersona_compania = z.cpersona_compania\n" + " and pp.ccuenta = z.ccuenta\n" + " and fhasta = :fhasta\n"
         + " and pp.cpersona = :client) and\n" + "    z.cestatuscuenta in('002','003','006') and\n"
         + "    z.csubsistema='04' and\n" + "    z.fhasta=:fhasta order by descripcion";
   /**
    * Looks up one account by :acc. Unlike the other queries it has no :client parameter, no
    * tcuentaspersona link and no z.csubsistema filter.
    */
   private final static String SQL_BYACCOUNT = "SELECT DISTINCT"
		  + "     ("
		  + "         SELECT"
		  + "             a.descripcion"
		  + "         FROM"
	      + "             tproducto a"
	      + "         WHERE"
	      + "             a.csubsistema=z.csubsistema"
	      + "         AND a.cgrupoproducto=z.cgrupoproducto"
	      + "         AND a.cproducto=z.cproducto"
	      + "         AND a.cpersona_compania=z.cpersona_compania"
	      + "         AND a.fhasta=:fhasta"
	      + "     )"
	      + "     descripcion,"
	      + "     z.ccuenta,"
	      + "     z.cpersona_compania,"
	      + "     z.cmoneda,"
	      + "     ("
	      + "         SELECT"
	      + "             e.descripcion"
	      + "         FROM"
	      + "             testatuscuenta e"
	      + "         WHERE"
	      + "             z.csubsistema=e.csubsistema"
	      + "         AND z.cestatuscuenta=e.cestatuscuenta"
	      + "         AND e.fhasta=:fhasta"
	      + "     )"
	      + "     estatus FROM"   
	      + "     tcuenta z WHERE"
	      + "     z.ccuenta = :acc AND z.cestatuscuenta IN('002','003','006') AND z.fhasta=:fhasta ORDER BY"
	      + "     descripcion";
   
   private static final String CCUENTA = "CCUENTA";

   /**
    * Same pattern as the other query commands: thread-local setup, then getClientInfo before
    * process, with cleanup in finally.
    */
   public Detail execute(Detail pDetail) throws Exception {
      ThreadLocalManager tl = new ThreadLocalManager();
      try {
         ThreadLocalManager.fillThreadLocal();
         getClientInfo(pDetail);
         this.process(pDetail);
      } finally {
         ThreadLocalManager.cleanThreadLocal();
      }
      return pDetail;
   }

   private void getClientInfo(Detail pDetail) throws Exception {
      Field fclient = pDetail.findFieldByName("CPERSONA");
      // Converted with BeanManager, so the value may arrive as a type other than Integer.
      this.client = (java.lang.Integer) BeanManager.convertObject(fclient.getValue(), java.lang.Integer.class);
   }

   private void process(Detail pDetail) throws Exception {
      SQLQuery sql = null;
      boolean client = false;
      boolean byAccount = false;
      // VERIFICAMOS SI HAY UNA CUENTA
      if (pDetail.findFieldByNameCreate(CCUENTA).getValue() != null) {
         sql = Helper.getSession().createSQLQuery(SQL_BYACCOUNT);
         sql.setString("acc", (String) pDetail.findFieldByName(CCUENTA).getValue());
         byAccount = true;
      } else if (pDetail.findFieldByNameCreate(CCUENTA).getValue() == null) {
         sql = Helper.getSession().createSQLQuery(SQL_ACCOUNTS);
         client = true;
      }
      // These roles override the query chosen above, and byAccount only decides whether the
      // account filter is added.
      if (pDetail.getRole().intValue() == 17 || pDetail.getRole().intValue() == 18) {
         if (byAccount) {
            sql = Helper.getSession().createSQLQuery(
                  SQL_ACCOUNTS2.replace(" order by descripcion", " and z.ccuenta = :acc order by descripcion"));
            sql.setString("acc", (String) pDetail.findFieldByName(CCUENTA).getValue());
         } else {
            sql = Helper.getSession().createSQLQuery(SQL_ACCOUNTS2);
         }
         sql.setString("user", pDetail.getUser());
         // Set because SQL_ACCOUNTS2 always declares :client.
         client = true;
      }

      // Binding is skipped for SQL_BYACCOUNT, which has no :client. When a client query is used,
      // CPERSONA must be non-null or intValue throws.
      if (client) {
         sql.setInteger("client", this.client.intValue());
      }
      // All three queries use :fhasta, so it is bound unconditionally.
      sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

      @SuppressWarnings("unchecked")
      List<Object[]> list = (List<Object[]>) sql.list();

      // Each row is [descripcion, ccuenta, cpersona_compania, cmoneda, estatus] in SELECT order.
      for (Object[] objects : list) {
         processByAccount(pDetail, objects);
      }

   }

   private void processByAccount(Detail pDetail, Object[] pObjects) throws Exception {
      // Company and account are taken from the row, not from the request, so every listed account
      // is loaded under its own company.
      Integer company = (java.lang.Integer) BeanManager.convertObject(pObjects[2], java.lang.Integer.class);
      account = (String) BeanManager.convertObject(pObjects[1], java.lang.String.class);

      TransactionData transactionData = new TransactionData();
      Taccount taccount = transactionData.getAccount(company, account);

      // consulto saldos
      AccountBalances accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());
      // lleno la lista
      fillDetail(pDetail, accountBalances, pObjects);
   }

   /**
    * Builds one VISTA record from the row and the computed balances, using the account stored in
    * the account field.
    */
   private void fillDetail(Detail pDetail, AccountBalances pAccountBalances, Object[] pObjects) throws Exception {
      Table table = pDetail.findTableByAlias("VISTA");
      Record record = new Record();

      Field fdescription = new Field("DESCRIPCION", BeanManager.convertObject(pObjects[0], java.lang.String.class));
      record.addField(fdescription);

      Field faccount = new Field("CCUENTA", this.account);
      record.addField(faccount);

      Field fcurrency = new Field("CMONEDA", BeanManager.convertObject(pObjects[3], java.lang.String.class));
      record.addField(fcurrency);

      // A null accounting balance is shown as Constant.BD_ZERO, while the available balance is
      // stored as returned, null included.
      Field faccountantBalance = new Field("SALDOCONTABLE", pAccountBalances.getAccountant() == null ? Constant.BD_ZERO
            : pAccountBalances.getAccountant());
      record.addField(faccountantBalance);

      Field favailableBalance = new Field("SALDODISPONIBLE", pAccountBalances.getAvailable());
      record.addField(favailableBalance);
      Field festatus = new Field("ESTATUS", getStatus((String) BeanManager.convertObject(pObjects[4], java.lang.String.class)));
      record.addField(festatus);

      table.addRecord(record);
   }

   // Bilingual label for the known status descriptions; others are returned unchanged
   private String getStatus(String status) throws Exception{
	   // The comparisons are exact and case-sensitive, so "Activa" or "ACTIVA " is returned
	   // unchanged.
	   if(status.compareTo("ACTIVA")==0){
		   return "ACTIVE/ACTIVA";
	   }
	   if(status.compareTo("INMOVILIZADA")==0){
		   return "IMMOBILIZED/INMOVILIZADA";
	   }
	   if(status.compareTo("CANCELADA")==0){
		   return "CANCELLED/CANCELADA";
	   }
	   if(status.compareTo("CERRADA")==0){
		   return "CLOSED/CERRADA";
	   }	   
	   if(status.compareTo("CASTIGADO")==0){
		   return "PUNISHED/CASTIGADO";
	   }
	   if(status.compareTo("VENCIDO")==0){
		   return "EXPIRED/VENCIDO";
	   }
	   if(status.compareTo("VIGENTE")==0){
		   return "VALID/VIGENTE";
	   }	   
	   	  	   
	   return status;
   }
   
}
