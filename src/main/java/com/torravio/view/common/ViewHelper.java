/*
 * Read-only lookups over Hibernate views and tables for view (demand) accounts, checkbooks,
 * checks, products and transit routes, plus one insert of a checkbook and one native SQL count of
 * overdue loan days. Most public methods build a fresh UtilHB, set an HQL sentence, bind named
 * parameters (often company, account and the ApplicationDates default expiry timestamp as the
 * current-version filter), and return a single object, a list or a scroll. One lazily created
 * instance, reached through getInstance, owns several in-memory caches held as lists or as maps
 * keyed by strings joined with "^". The clean and cleanKey methods of HelperCleaner reach the map
 * caches by field name through reflection. Some lookups throw a TorravioException with a DVI code
 * when a required row is missing; others return null, and a few turn the HB004 code into a null or
 * empty result.
 */
package com.torravio.view.common;

import com.torravio.balance.helper.BalanceList;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcountmovementaccount;
import com.torravio.hb.persistence.acco.Ttransactionclearingaccountype;
import com.torravio.hb.persistence.acco.loan.Tsafeaccount;
import com.torravio.hb.persistence.acco.view.Taccountcheckbook;
import com.torravio.hb.persistence.acco.view.TaccountcheckbookKey;
import com.torravio.hb.persistence.acco.view.Taccountcheckbookid;
import com.torravio.hb.persistence.acco.view.TaccountcheckbookidKey;
import com.torravio.hb.persistence.acco.view.Taccountstateaccount;
import com.torravio.hb.persistence.acco.view.Taveragebalanceaccount;
import com.torravio.hb.persistence.acco.view.Tbalanceviewcredit;
import com.torravio.hb.persistence.acco.view.Tcategorycapitalizesview;
import com.torravio.hb.persistence.acco.view.Tcategoryinterest;
import com.torravio.hb.persistence.acco.view.Tcategoryviewcredit;
import com.torravio.hb.persistence.acco.view.Tcheck;
import com.torravio.hb.persistence.acco.view.Tcheckbooktariff;
import com.torravio.hb.persistence.acco.view.Tcheckstatus;
import com.torravio.hb.persistence.acco.view.Tcheckstatusid;
import com.torravio.hb.persistence.acco.view.Tcutaveragebalanceaccount;
import com.torravio.hb.persistence.acco.view.Texpireoverdraw;
import com.torravio.hb.persistence.acco.view.Tnotebookaccount;
import com.torravio.hb.persistence.acco.view.Torderviewfounds;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.Treceiveoverdraft;
import com.torravio.hb.persistence.acco.view.Tsolidaryaccount;
import com.torravio.hb.persistence.acco.view.Ttransactioncheckstatus;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.cash.Tbalancecashier;
import com.torravio.hb.persistence.gene.Ttrafficroute;
import com.torravio.hb.persistence.gene.Ttrafficroutezone;
import com.torravio.hb.persistence.prod.view.Tcreditviewproduct;
import com.torravio.hb.persistence.prod.view.Tproductmaxmovement;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.view.acco.CheckBookStatus;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.LockOptions;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * The annotation takes the UNCHECKED constant so the raw lists and objects returned by UtilHB can
 * be cast to typed results without warnings. The class is final and its constructor private, so
 * getInstance is the only way to obtain it and every cache below is shared by all callers.
 */
@SuppressWarnings(ViewHelper.UNCHECKED)
public final class ViewHelper implements HelperCleaner{
	   /**
	    * Used as an annotation argument, so it has to remain a compile-time constant.
	    */
	   final static String UNCHECKED="unchecked";
		/**
		 * The single shared instance; since every cache is an instance field, cached data lives as
		 * long as this reference.
		 */
		private static ViewHelper cache = null; 

		/**
		 * TorravioException code that several methods compare with getCode() to return null or an
		 * empty result instead of rethrowing.
		 */
		private final static String HB004 = "HB004";

		/**
		 * Native SQL that subtracts the earliest due date (fvencimiento) of the account's
		 * installments that have no payment date (fpago null) and whose fhasta equals fncfhasta()
		 * from the bound accounting date, then extracts the day part of that difference. Example:
		 * accounting date the 10th and earliest unpaid due date the 1st of the same month gives 9;
		 * when no unpaid installment exists, MIN is null and so is the result.
		 */
		private static final String SQL_OVERDUE_DATE = "SELECT     extract(DAY FROM (result_table.days)) FROM     (         SELECT             (             (                 SELECT                     :accountingDate                 FROM                     DUAL ) -             (                 SELECT                     MIN(fvencimiento) fvencimiento                 FROM                     tcuentacuotas                 WHERE                     ccuenta = :account                 AND cpersona_compania = :company                 AND fpago IS NULL and fhasta=fncfhasta() )) days         FROM             dual ) result_table";
		/**
		 * Parameter names shared by many queries; every HQL string that uses them must spell the
		 * placeholder exactly as :v_timestamp, :cia and :account.
		 */
		private final static String PEXPIREDATE="v_timestamp";
		private final static String PCOMPANY="cia";
		private final static String PACCOUNT="account";
		
		private final static String PERSONCOMPANY=" and t.pk.cpersona_compania = :cia ";
		
		/**
		 * Private so that getInstance controls creation.
		 */
		private ViewHelper() {
		}

		/**
		 * Creation happens inside a lock on the class object, so two threads arriving first at the
		 * same time still receive the same instance. The throws clause obliges callers to handle
		 * Exception even though nothing inside throws.
		 */
		public static ViewHelper getInstance() throws Exception {
			synchronized (ViewHelper.class) {
				if (cache == null) {
					cache = new ViewHelper();

				}
			}
			return cache;
		}
		

		/**
		 * Joins the parts of composite cache keys; for example company 1, subsystem "04", group
		 * "AH" and product "01" become "1^04^AH^01".
		 */
		private static String separator = "^";

		/**
		 * Category list caches; a null or empty list is treated as not loaded and triggers a new
		 * query.
		 */
		private List<Tcategoryinterest> lcategorypayinterestview;
		private List<Tcategorycapitalizesview> lcategorycapitalizesview;

		private final static String HQL_CATEGORY_PAY_INTEREST = " from com.torravio.hb.persistence.acco.view.Tcategoryinterest   ";
		private final static String HQL_CATEGORY_CAPITALIZE = " from com.torravio.hb.persistence.acco.view.Tcategorycapitalizesview   ";
		
		/**
		 * Returns the held list when it is non-empty; otherwise queries every row of the category
		 * view read-only and stores the result. An empty query result is stored as is, so the next
		 * call queries again.
		 */
		public List<Tcategoryinterest> getTcagorypayintrestview()throws Exception{
			UtilHB utilHB=new UtilHB();
			List<Tcategoryinterest> interests=null;
			interests=lcategorypayinterestview;
			if(interests==null||lcategorypayinterestview.isEmpty()){
				// A non-null list is assigned before the query because the synchronized block
				// below locks on this field; without it a null field would raise a
				// NullPointerException there.
				lcategorypayinterestview=new ArrayList<Tcategoryinterest>();
				utilHB.setSentence(HQL_CATEGORY_PAY_INTEREST);
				utilHB.setReadonly(true);
				interests=utilHB.getList(false);
				synchronized (lcategorypayinterestview) {
					lcategorypayinterestview=interests;
				}
			}		
			return interests;
		}
		
		/**
		 * Same loading rule as the pay-interest list: reuse when non-empty, otherwise query every
		 * row of the capitalize view read-only and store it.
		 */
		public List<Tcategorycapitalizesview> getTcategorycapitalizesview()throws Exception{
			UtilHB utilHB=new UtilHB();
			List<Tcategorycapitalizesview> ldata=null;
			ldata=lcategorycapitalizesview;
			if(ldata==null||lcategorycapitalizesview.isEmpty()){
				// Gives the synchronized block below a non-null monitor when the field was still
				// null.
				lcategorycapitalizesview=new ArrayList<Tcategorycapitalizesview>();
				utilHB.setSentence(HQL_CATEGORY_CAPITALIZE);
				utilHB.setReadonly(true);
				ldata=utilHB.getList(false);
				synchronized (lcategorycapitalizesview) {
					lcategorycapitalizesview=ldata;
				}
			}		
			return ldata;
		}

		/**
		 * Map from the order code, as a string, to its ordered list of fund-usage rows.
		 */
		private Map<String,List<Torderviewfounds>> morderviewfounds;

		private final static String HQL_ORDER_FOUNDS = " from com.torravio.hb.persistence.acco.view.Torderviewfounds ord   "
				+ " where ord.pk.cordenutilizacionfondos = :ordercode order by ord.pk.secuencia ";

		/**
		 * Looks up the rows of one fund-usage order, sorted by sequence. When the map does not
		 * exist yet it is created and the lookup is skipped, so the first call always goes to the
		 * database. A null pOrdercode fails with a NullPointerException on toString once the map
		 * exists.
		 */
		public List<Torderviewfounds> getTorderviewfounds(Integer pOrdercode)
				throws Exception {
			UtilHB utilHB = new UtilHB();
			List<Torderviewfounds> orders = null;
			if(morderviewfounds==null)
				morderviewfounds=new HashMap<String,List<Torderviewfounds>>();
			else
				orders=morderviewfounds.get(pOrdercode.toString());
			if(orders==null)
			{
				// The query filters on the order code alone and orders by the sequence column of
				// the key.
				utilHB.setSentence(HQL_ORDER_FOUNDS);
				utilHB.setInteger("ordercode", pOrdercode);
				utilHB.setReadonly(true);
				orders = (List<Torderviewfounds>) utilHB.getList(false);	
				return orders;
			}
			
			synchronized(morderviewfounds)
			{
				if(!morderviewfounds.containsKey(pOrdercode.toString()))
					morderviewfounds.put(pOrdercode.toString(), orders);
			}
			return orders;
		}

		private List<Treceiveoverdraft> lreceiveoverdraft;
		
		private final static String HQL_RECEIVE_OVERDRAFT = " from com.torravio.hb.persistence.acco.view.Treceiveoverdraft ord   "
				+ " order by ord.orden ";

		/**
		 * Returns the overdraft receive rows ordered by their orden column. When the held list is
		 * empty the query runs and its result is returned at once.
		 */
		public List<Treceiveoverdraft> getTreceiveoverdraft() throws Exception {
			UtilHB utilHB = new UtilHB();
			List<Treceiveoverdraft> receives = null;
			// Lazily creates the holder so the isEmpty check below never sees null.
			if(lreceiveoverdraft==null)
				lreceiveoverdraft=new ArrayList<Treceiveoverdraft>();
			receives=lreceiveoverdraft;
			if (receives.isEmpty())
			{
				utilHB.setSentence(HQL_RECEIVE_OVERDRAFT);
				utilHB.setReadonly(true);	
				receives = utilHB.getList(false);
				return receives;
			}
			synchronized (lreceiveoverdraft) {
				lreceiveoverdraft=receives;
			}
			return receives;
		}

		private List<Texpireoverdraw> lTexpireoverdraw;
		
		private final static String HQL_EXPIRE_OVERDRAFT = " from com.torravio.hb.persistence.acco.view.Texpireoverdraw ";

		/**
		 * Returns the expiring-overdraft rows. A non-empty held list is returned straight away;
		 * otherwise the view is queried read-only and the result is stored before it is returned.
		 */
		public List<Texpireoverdraw> getTexpireoverdraw() throws Exception {
			UtilHB utilHB = new UtilHB();
			List<Texpireoverdraw> expires = null;
			if(lTexpireoverdraw==null)
				lTexpireoverdraw=new ArrayList<Texpireoverdraw>();
			expires=lTexpireoverdraw;
			if (expires.isEmpty())
			{
				utilHB.setSentence(HQL_EXPIRE_OVERDRAFT);
				utilHB.setReadonly(true);	
				// The no-argument getList can raise HB004, unlike the getList(false) form used by
				// the methods above.
				try {
					expires = utilHB.getList();
				} catch (TorravioException e) {
					// On HB004 the variable still holds the empty held list, so the caller
					// receives an empty list rather than null.
					if (e.getCode().compareTo(HB004) == 0)
						return expires;
					throw e;
				}
			}
			else
				return expires;
			synchronized (lTexpireoverdraw) {
				lTexpireoverdraw=expires;
			}
			return expires;
		}

		/**
		 * Product cache keyed by company^subsystem^group^product, filled by getTviewproduct.
		 */
		private Map<String,Tviewproduct> mproducts;
		/**
		 * Instance field used only by minimunBalance; selects the single saldominimo column for
		 * one product, currency, banking type, subsystem and company at the given fhasta.
		 */
		private final String HQL_MINIMUM_BALANCE="SELECT tp.saldominimo FROM com.torravio.hb.persistence.acco.view.Tcurrencyviewcaption tp WHERE tp.pk.cgrupoproducto=:grupoProducto AND tp.pk.cproducto=:producto AND tp.pk.cmoneda=:moneda AND tp.pk.ctipobanca=:tipoBanca AND tp.pk.csubsistema=:subsistema AND tp.pk.cpersona_compania=:compania AND tp.pk.fhasta=:fhasta ";
		/**
		 * Reads the current version of a product, where fhasta equals the default expiry
		 * timestamp.
		 */
		private final static String HQL_PRODUCTS = " from com.torravio.hb.persistence.prod.view.Tviewproduct prod   "
				+ " where prod.pk.cpersona_compania = :cia and prod.pk.csubsistema = :subsystemprod  "
				+ "and prod.pk.cgrupoproducto = :productgroup and prod.pk.cproducto = :product  "
				+ "and prod.pk.fhasta = :v_timestamp ";

		/**
		 * Cached product lookup. The map is created under a lock on this instance so concurrent
		 * first callers share one map, and reads and writes lock on the map itself. A miss queries
		 * the current product row and throws DVI063 if there is none, so undefined products are
		 * never cached and each request for one queries and throws again.
		 */
		public Tviewproduct getTviewproduct(Integer pCompany, String pSubsystem,
				String pProductgroup, String pProduct) throws Exception {
			UtilHB utilHB = new UtilHB();
			// Example key: company 1, subsystem "04", group "AH", product "01" gives "1^04^AH^01";
			// a null pCompany fails here.
			String key=pCompany.toString()+separator+pSubsystem+separator+pProductgroup+separator+pProduct;
			Tviewproduct tviewproduct = null;
			synchronized (this) {
				if(mproducts==null)
					mproducts=new HashMap<String,Tviewproduct>();
			}
			synchronized (mproducts) {
				tviewproduct=mproducts.get(key);
			}
			if(tviewproduct==null)
			{
				utilHB.setSentence(HQL_PRODUCTS);
				utilHB.setInteger("cia", pCompany);
				utilHB.setString("subsystemprod", pSubsystem);
				utilHB.setString("productgroup", pProductgroup);
				utilHB.setString("product", pProduct);
				utilHB.setTimestamp(PEXPIREDATE,
						ApplicationDates.getDefaultExpiryTimestamp());
				utilHB.setReadonly(true);	
				tviewproduct = (Tviewproduct) utilHB.getObject();
				if (tviewproduct == null)
					throw new TorravioException("DVI063",
							"GRUPO PRODUCTO {0}, PRODUCTO {1} NO DEFINIDO EN TPRODUCTOCAPTACIONESVISTA",
							new Object[] { pProductgroup, pProduct });
				synchronized (mproducts) {
					// Insert only if absent, so a row stored meanwhile by another thread is kept
					// and this copy is dropped.
					if(!mproducts.containsKey(key))
						mproducts.put(key, tviewproduct);
				}
			}
			return tviewproduct;
		}

		private final static String HQL_NOTEBOOK = "FROM "
				+ "com.torravio.hb.persistence.acco.view.Tnotebookaccount t "
				+ " WHERE t.pk.ccuenta = :account AND t.pk.cpersona_compania = :cia "
				+ " AND t.pk.fhasta = :v_timestamp ";

		/**
		 * Current-version notebook row of one account and company, or null when none exists;
		 * nothing is cached.
		 */
		public Tnotebookaccount getTnotebookaccount(Integer pCompany,
				String pAccount) throws Exception {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_NOTEBOOK);
			utilHB.setInteger("cia", pCompany);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setTimestamp(PEXPIREDATE,
					ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setReadonly(true);	
			Tnotebookaccount notebook = (Tnotebookaccount) utilHB.getObject();
			return notebook;
		}

		/**
		 * Credit product cache; its keys hold no subsystem, hence two separators in a row.
		 */
		private Map<String,Tcreditviewproduct> mTcreditviewproduct;
		private final static String HQL_CREDIT_PRODUCTS = " from com.torravio.hb.persistence.prod.view.Tcreditviewproduct prod   "
				+ " where prod.pk.cpersona_compania = :cia  "
				+ "and prod.pk.cgrupoproducto = :productgroup  "
				+ "and prod.pk.cproducto = :product "
				+ "and prod.pk.fhasta = :v_timestamp ";
		
		/**
		 * Looks up a credit product by company, group and product at the default expiry timestamp
		 * and throws DVI064 when no row exists.
		 */
		public Tcreditviewproduct getTcreditviewproduct(Integer pCompany,
				String pProductgroup, String pProduct) throws Exception {
			UtilHB utilHB = new UtilHB();

			// Example key: company 1, group "AH", product "01" gives "1^^AH^01", keeping the same
			// number of parts as the view-product keys.
			String key=pCompany.toString()+separator+separator+pProductgroup+separator+pProduct;
			Tcreditviewproduct tcreditviewproduct = null;
			if(mTcreditviewproduct==null)
				mTcreditviewproduct=new HashMap<String,Tcreditviewproduct>();
			else
				tcreditviewproduct = mTcreditviewproduct.get(key);
			if(tcreditviewproduct==null)
			{
				utilHB.setSentence(HQL_CREDIT_PRODUCTS);
				utilHB.setInteger("cia", pCompany);
				utilHB.setString("productgroup", pProductgroup);
				utilHB.setString("product", pProduct);
				utilHB.setTimestamp(PEXPIREDATE,
						ApplicationDates.getDefaultExpiryTimestamp());
				utilHB.setReadonly(true);
				tcreditviewproduct = (Tcreditviewproduct) utilHB.getObject();
				if (tcreditviewproduct == null)
					throw new TorravioException("DVI064",
							"GRUPO PRODUCTO {0}, PRODUCTO {1} NO DEFINIDO EN TPRODUCTOCAPTACIONESVISTA",
							new Object[] { pProductgroup, pProduct });
				synchronized (mTcreditviewproduct) {
					if(mTcreditviewproduct.containsKey(key))
						mTcreditviewproduct.put(key, tcreditviewproduct);
				}
			}
			return tcreditviewproduct;
		}

		private final static String HQL_TCATEGORY_VIEW_CREDIT = " from com.torravio.hb.persistence.acco.view.Tcategoryviewcredit "
				+ " where pk.fhasta = :v_timestamp ";

		/**
		 * Returns every credit category at the current version. Only a null list raises DVI065; an
		 * empty list is returned to the caller as is.
		 */
		public List<Tcategoryviewcredit> getTcategoryviewcredit()
				throws Exception {
			List<Tcategoryviewcredit> categories = null;
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_TCATEGORY_VIEW_CREDIT);
			utilHB.setTimestamp(PEXPIREDATE,
					ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setReadonly(true);	
			categories = (List<Tcategoryviewcredit>) utilHB.getList(false);
			if (categories == null) {
				throw new TorravioException("DVI065",
						"CATEGORIAS PARA ALMACENAR SALDOS CREDITO VISTA NO DEFINIDAS EN TCATEGORIACREDITOVISTA",
						new Object[] {});
			}
			return categories;
		}

		/**
		 * The coalesce makes the first checkbook of an account number 1; with checkbooks 1, 2 and
		 * 3 already present the next is 4.
		 */
		private final static String HQL_NEXTCHECKBOOK = " select coalesce(max(t.pk.schequera) + 1, 1)  "
				+ "from   com.torravio.hb.persistence.acco.view.Taccountcheckbook t "
				+ "where  t.pk.cpersona_compania =  :cia  "
				+ "and    t.pk.ccuenta =  :account and  t.pk.fhasta = :v_timestamp ";

		/**
		 * Computes the next checkbook sequence of an account among current-version rows; the value
		 * is only read, so two callers running at the same time can get the same number.
		 */
		public Integer getNextCheckbook(Integer pCompany, String pAccount)
				throws Exception {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_NEXTCHECKBOOK);
			utilHB.setInteger("cia", pCompany);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setTimestamp(PEXPIREDATE,
					ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setReadonly(true);	
			Integer nextcheckbook = (Integer) utilHB.getObject();
			return nextcheckbook;
		}

		private final static String HQL_CHECK = "FROM "
				+ "com.torravio.hb.persistence.acco.view.Tcheck t  WHERE "
				+ "t.pk.ccuenta = :account AND t.pk.cpersona_compania = :cia  "
				+ "AND t.pk.numerocheque = :check AND t.pk.fhasta = :v_timestamp ";

		/**
		 * Finds a single check by account, company and check number among current-version rows, or
		 * null.
		 */
		public Tcheck getCheck(Integer pCompany, String pAccount, Integer pCheck)
				throws Exception {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_CHECK);
			utilHB.setInteger("check", pCheck);
			utilHB.setInteger("cia", pCompany);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setTimestamp(PEXPIREDATE,
					ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setReadonly(true);	
			Tcheck check = (Tcheck) utilHB.getObject();
			return check;
		}

		private final static String HQL_MESSAGE_CHECK = "FROM "
				+ "com.torravio.hb.persistence.acco.view.Tcheck t  WHERE "
				+ "t.numeromensaje = :messagenumber AND t.pk.ccuenta = :account  "
				+ "AND t.pk.cpersona_compania = :cia AND t.pk.numerocheque = :check  "
				+ "AND t.cestatuscheque = :status ";

		/**
		 * Matches the message number, account, company, check number and status; unlike getCheck
		 * it puts no filter on fhasta.
		 */
		public Tcheck getTcheckByMessagenumber(String pMessagenumber,
				Integer pCompany, String pAccount, Integer pCheck,
				String pCheckstatus) throws Exception {

			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_MESSAGE_CHECK);
			utilHB.setString("messagenumber", pMessagenumber);
			utilHB.setInteger("check", pCheck);
			utilHB.setInteger("cia", pCompany);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setString("status", pCheckstatus);
			utilHB.setReadonly(true);	
			Tcheck check = (Tcheck) utilHB.getObject();
			return check;
		}

		private final static String HQL_CHECKSTATUS = "FROM "
				+ "com.torravio.hb.persistence.acco.view.Tcheckstatus t "
				+ "WHERE t.pk.cestatuscheque = :checkstatus ";

		/**
		 * Reads a check status definition by code, uncached, returning null when absent.
		 */
		public Tcheckstatus getTckeckstatus(String pCheckstatus)
				throws Exception {

			UtilHB utilHB = new UtilHB();

			utilHB.setSentence(HQL_CHECKSTATUS);
			utilHB.setString("checkstatus", pCheckstatus);
			utilHB.setReadonly(true);	
			Tcheckstatus tcheckstatus = (Tcheckstatus) utilHB.getObject();
			return tcheckstatus;
		}

		/**
		 * Cache of check status definitions keyed by the status code.
		 */
		private Map<String,Tcheckstatusid> mtcheckestatusid;
		
		private final static String HQL_CHECKSTATUSID = "FROM "
				+ "com.torravio.hb.persistence.acco.view.Tcheckstatusid t "
				+ "WHERE t.pk = :checkstatus ";
		/**
		 * Serves from the map when present; otherwise queries, throws DVI045 for an undefined
		 * status and stores the row only if no other thread stored it first.
		 */
		public Tcheckstatusid getTckeckstatusid(String pCheckstatus)
				throws Exception {
			if(mtcheckestatusid==null)
				mtcheckestatusid=new HashMap<String,Tcheckstatusid>();
			Tcheckstatusid tckeckstatus=mtcheckestatusid.get(pCheckstatus);
			if(tckeckstatus!=null)
				return tckeckstatus;
			UtilHB utilHB = new UtilHB();

			utilHB.setSentence(HQL_CHECKSTATUSID);
			utilHB.setString("checkstatus", pCheckstatus);
			utilHB.setReadonly(true);	
			tckeckstatus = (Tcheckstatusid) utilHB.getObject();
			if (tckeckstatus == null)
				throw new TorravioException("DVI045",
						"ESTATUS {0} DEL CHEQUE NO DEFINIDO TESTATUSCHEQUEID ",
						new Object[] { pCheckstatus });
			synchronized (mtcheckestatusid) {
				if(!mtcheckestatusid.containsKey(pCheckstatus))
					mtcheckestatusid.put(pCheckstatus, tckeckstatus);
			}
			return tckeckstatus;
		}

		private final static String HQL_TRANSACTION_CHECK_STATUS = "FROM "
				+ "com.torravio.hb.persistence.acco.view.Ttransactioncheckstatus t "
				+ "WHERE t.pk = :checkstatus ";

		/**
		 * Returns the transaction linked to a check status and throws DVI159 when none is defined;
		 * nothing is cached.
		 */
		public Ttransactioncheckstatus getTtransactioncheckstatus(
				String pCheckstatus) throws Exception {

			Ttransactioncheckstatus ttransactioncheckstatus = null;
			UtilHB utilHB = new UtilHB();

			utilHB.setSentence(HQL_TRANSACTION_CHECK_STATUS);
			utilHB.setString("checkstatus", pCheckstatus);
			utilHB.setReadonly(true);	
			ttransactioncheckstatus = (Ttransactioncheckstatus) utilHB
					.getObject();
			if (ttransactioncheckstatus == null)
				throw new TorravioException(
						"DVI159",
						"TRANSACCION DE LEVANTAMIENTO NO DEFINIDA EN TESTATUSCHEQUETRANSACCIONES PARA EL ESTATUS {0} ",
						new Object[] { pCheckstatus });
			return ttransactioncheckstatus;
		}

		private final static String HQL_CASHIERBALANCE = "from "
				+ "com.torravio.hb.persistence.cash.Tbalancecashier t "
				+ "where t.pk.cusuario = :user "
				+ "and t.pk.csucursal = :branch "
				+ "and t.estatuscuadre = 'APR' "
				+ "and t.pk.fcuadre = :cashierbalancedate "
				+ "and t.pk.fhasta = :v_timestamp ";

		/**
		 * Returns the approved ('APR') cashier balance of one user and branch for one balance date
		 * at the current version, or null when that balance is not approved or does not exist.
		 */
		public Tbalancecashier getCashierBalance(String pUser, Integer pSucursal,
				Date pFcuadre) throws Exception {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_CASHIERBALANCE);
			utilHB.setString("user", pUser);
			utilHB.setInteger("branch", pSucursal);
			utilHB.setDate("cashierbalancedate", pFcuadre);
			utilHB.setTimestamp(PEXPIREDATE,
					ApplicationDates.getDefaultExpiryTimestamp());
			Tbalancecashier cashierbalance = (Tbalancecashier) utilHB.getObject();
			return cashierbalance;
		}

		/**
		 * Public so other code can reuse the sentence; getTviewAccount passes it to the UtilHB
		 * constructor.
		 */
		public final static String HQL_VIEWACCOUNT = " from "
				+ "com.torravio.hb.persistence.acco.view.Tviewaccount t "
				+ "WHERE t.pk.cpersona_compania = :ciaperson and t.pk.ccuenta = :account "
				+ "AND fhasta = :v_timestamp ";

		/**
		 * Selects the checkbook whose first-to-last check range contains the given check number,
		 * with the status supplied by the caller.
		 */
		public final static String HQL_ACCOUNTCHECKBOOK = "from "
				+ "com.torravio.hb.persistence.acco.view.Taccountcheckbook t  "
				+ "where t.pk.cpersona_compania = :ciaperson and t.pk.ccuenta= :account  "
				+ "and :checknumber between t.primercheque and t.ultimocheque and t.pk.fhasta= :v_timestamp  "
				+ "and t.cestatuschequera= :vStatus ";

		public final static String HQL_ACCOUNTCHECKBOOK_BY_NUMBER = "from "
				+ "com.torravio.hb.persistence.acco.view.Taccountcheckbook t  "
				+ "where t.pk.ccuenta= :account  and t.pk.cpersona_compania = :ciaperson  "
				+ "and t.pk.schequera = :sequence   and t.pk.fhasta= :v_timestamp  "
				+ "and t.cestatuschequera= :vStatus ";

		/**
		 * Finds the delivered (ENTREGADA) checkbook covering a check number; for example a book
		 * running from 101 to 150 is returned for check 120. Returns null when no delivered book
		 * covers it.
		 */
		public Taccountcheckbook getAccountCheckBook(Integer pCiaPerson,
				String pAccount, Integer pChecknumber) throws Exception {
			UtilHB utilHB = new UtilHB();

			utilHB.setSentence(HQL_ACCOUNTCHECKBOOK);
			utilHB.setInteger("ciaperson", pCiaPerson);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setInteger("checknumber", pChecknumber);
			utilHB.setTimestamp(PEXPIREDATE,
					ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setString("vStatus", CheckBookStatus.ENTREGADA.getStatus());
			Taccountcheckbook taccountcheckbook = (Taccountcheckbook) utilHB
					.getObject();
			return taccountcheckbook;
		}

		/**
		 * Same status filter as getAccountCheckBook but matches on the checkbook sequence instead
		 * of a check number.
		 */
		public Taccountcheckbook getTaccountcheckbook(Integer pCompany,
				String pAccount, Integer pCheckbooknumber) throws Exception {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_ACCOUNTCHECKBOOK_BY_NUMBER);
			utilHB.setInteger("ciaperson", pCompany);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setInteger("sequence", pCheckbooknumber);
			utilHB.setTimestamp(PEXPIREDATE,
					ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setString("vStatus", CheckBookStatus.ENTREGADA.getStatus());
			Taccountcheckbook taccountcheckbook = (Taccountcheckbook) utilHB.getObject();
			return taccountcheckbook;
		}

		/**
		 * Creates a checkbook record and its id record for a single check: pChecknumber serves as
		 * the sequence and as both the first and last check, so the range has one check. The row
		 * is stamped with the default expiry timestamp, the database timestamp, and the branch,
		 * office, user and channel given.
		 */
		public Taccountcheckbook createTaccountcheckbook(Integer pCompany,
				String pAccount, Integer pChecknumber, String pUser,
				Integer pBranch, Integer pOffice, String pChannel)
				throws Exception {

			TaccountcheckbookidKey tbookidkey = new TaccountcheckbookidKey(
					pCompany, pAccount, pChecknumber);
			Taccountcheckbookid tbookid = new Taccountcheckbookid(tbookidkey);
			// The id record is always created for subaccount 0.
			tbookid.setSubcuenta(0);

			TaccountcheckbookKey tbookkey = new TaccountcheckbookKey(pAccount,
					ApplicationDates.getDefaultExpiryTimestamp(), pCompany,
					pChecknumber);

			Taccountcheckbook tbook = new Taccountcheckbook(tbookkey,
					ApplicationDates.getInstance().getDataBaseTimestamp(),
					"01", // MODELO POR DEFECTO
					"NOR", pChecknumber, pChecknumber, "ENT");
			tbook.setCsucursal(pBranch);
			tbook.setCoficina(pOffice);
			tbook.setCusuario(pUser);
			tbook.setCcanal(pChannel);
			// The id record is saved first and the checkbook second; both go through Helper.save
			// and the new checkbook entity is returned.
			Helper.save(tbookid);
			Helper.save(tbook);
			return tbook;
		}

		private final static String HQL_SOLIDARY = "from "
				+ "com.torravio.hb.persistence.acco.view.Tsolidaryaccount sol  "
				+ "where sol.pk.ccuenta = :account and sol.pk.fhasta = :v_timestamp  "
				+ "and sol.pk.cpersona_compania = :cia ";

		/**
		 * Lists the solidary links of an account at the current version. On HB004 the variable is
		 * still null, so null is returned, not an empty list; any other code is rethrown.
		 */
		public List<Tsolidaryaccount> getSolidaryaccount(Integer pCompany,
				String pAccount) throws Exception {
			List<Tsolidaryaccount> solidaryaccounts = null;
			UtilHB utilHB = new UtilHB();

			utilHB.setSentence(HQL_SOLIDARY);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setTimestamp(PEXPIREDATE,
					ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setInteger(PCOMPANY, pCompany);
			try {
				solidaryaccounts = utilHB.getList();
			} catch (TorravioException ex) {
				if (ex.getCode().compareTo(HB004) == 0)
					return solidaryaccounts;
				throw ex;
			}
			return solidaryaccounts;
		}

		private final static String HQL_SOLIDARY_PREFERENCIAL = "from "
				+ "com.torravio.hb.persistence.acco.view.Tsolidaryaccount sol  "
				+ "where sol.pk.ccuenta_solidaria  = :account  "
				+ "and sol.pk.fhasta = :v_timestamp  "
				+ "and sol.pk.cpersona_compania = :cia ";

		/**
		 * Searches the other direction from getSolidaryaccount: the given account is matched
		 * against ccuenta_solidaria and a single link, or null, is returned.
		 */
		public Tsolidaryaccount getPreferencialaccount(Integer pCompany,
				String pAccount) throws Exception {
			Tsolidaryaccount solidaryaccount = null;
			UtilHB utilHB = new UtilHB();

			utilHB.setSentence(HQL_SOLIDARY_PREFERENCIAL);
			utilHB.setInteger(PCOMPANY, pCompany);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setTimestamp(PEXPIREDATE,
					ApplicationDates.getDefaultExpiryTimestamp());
			solidaryaccount = (Tsolidaryaccount) utilHB.getObject();
			return solidaryaccount;
		}

		private final static String HQL_BALANCE_CREDIT_VIEW = " from "
				+ " com.torravio.hb.persistence.acco.view.Tbalanceviewcredit t "
				+ " where "
				+ " t.pk.ccuenta = :account "
				+ " and t.pk.fcontablehasta = :dateto "
				+ " and "
				+ " t.pk.cpersona_compania = :cia  "
				+ " and "
				+ " t.pk.particion = :partition  "
				+ " order by t.pk.subcuenta ";

		/**
		 * Reads the current credit balances of an account, ordered by subaccount, and wraps them
		 * in a BalanceList. The query is built with a READ lock on alias t, and the partition is
		 * derived from the default expiry date through FormatDates. On HB004 balanceList is still
		 * null, so null is returned.
		 */
		public BalanceList<Tbalanceviewcredit> getTbalanceviewcredit(
				Integer pCompany, String pAccount) throws Exception {
			List<Tbalanceviewcredit> tbalanceviewcredit = null;
			BalanceList<Tbalanceviewcredit>balanceList=null;
			UtilHB utilhb = new UtilHB(HQL_BALANCE_CREDIT_VIEW, LockOptions.READ,
					"t");
			utilhb.setString("account", pAccount);
			utilhb.setDate("dateto",ApplicationDates.getDefaultExpiryDate());
			utilhb.setInteger("cia", pCompany);
			utilhb.setString("partition", FormatDates
					.formatFPartition(ApplicationDates.getDefaultExpiryDate()));
			try {
				tbalanceviewcredit = utilhb.getList();
				balanceList=new BalanceList<Tbalanceviewcredit>(tbalanceviewcredit);
			} catch (TorravioException e) {
				if (e.getCode().compareTo(HB004) == 0)
					return balanceList;
				throw e;
			}
			return balanceList;
		}

		/**
		 * The subquery picks the latest femisionhasta of the same company and account, so only the
		 * newest statement rows match; both parts share the :cia and :account bindings.
		 */
		private final static String HQL_LASTACCOUNTSTATE = 
			"from com.torravio.hb.persistence.acco.view.Taccountstateaccount t where t.pk.cpersona_compania = :cia and "
					+ "t.pk.ccuenta = :account and t.pk.femisionhasta IN (select max(t2.pk.femisionhasta) from com.torravio.hb.persistence.acco.view.Taccountstateaccount t2 where t2.pk.cpersona_compania = :cia and "
					+ "t2.pk.ccuenta = :account)";

		/**
		 * Returns the newest account statement, or null when the account has none.
		 */
		public Taccountstateaccount getLastAccountState(Integer pCompany,
				String pAccount) throws Exception {

			UtilHB utilHB = new UtilHB(); 
			utilHB.setSentence(HQL_LASTACCOUNTSTATE);
			utilHB.setInteger(PCOMPANY, pCompany);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setReadonly(true);	
			Taccountstateaccount accountstateaccount = (Taccountstateaccount) utilHB.getObject();

		
			return accountstateaccount;
		}

		private final static String HQL_VIEWTRANSACTIONS = "from com.torravio.hb.persistence.acco.view.Vviewtransactiondate v where "
				+ "v.pk.ccuenta = :account and v.pk.cpersona_compania = :cia  "
				+ "and v.freal between :initdate and :finaldate order by v.freal ";

		/**
		 * Opens a forward-only scroll over the account's transactions with freal between the two
		 * dates inclusive, ordered by freal; the caller consumes the results and closes the
		 * scroll, which keeps its cursor open until then.
		 */
		public ScrollableResults getViewTransactions(String pAccount, Integer pCia,
				Date pInitDate, Date pFinalDate) throws Exception {

			UtilHB utilHB = new UtilHB();
			ScrollableResults rs = null;
			utilHB.setSentence(HQL_VIEWTRANSACTIONS);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setInteger(PCOMPANY, pCia);
			utilHB.setDate("initdate", pInitDate);
			utilHB.setDate("finaldate", pFinalDate);
			utilHB.setReadonly(true);	
			rs = utilHB.getScroll(ScrollMode.FORWARD_ONLY);

			return rs;
		}

		private final static String HQL_VIEW_EVENTDATE = "from "
				+ "com.torravio.hb.persistence.acco.view.Tprocessdateaccount t "
				+ "where t.pk.cpersona_compania = :cia and t.pk.ccuenta = :account";

		/**
		 * Process-date row of one account and company, read-only and uncached, or null.
		 */
		public Tprocessdateaccount getProcessDateViewAccount(Integer pCompany,
				String pAccount) throws Exception {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_VIEW_EVENTDATE);
			utilHB.setInteger(PCOMPANY, pCompany);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setReadonly(true);
			Tprocessdateaccount processdateaccount = (Tprocessdateaccount) utilHB.getObject();

			return processdateaccount;
		}

		private final static String HQL_CHECKBOOK_TARIFF = " from "
				+ "com.torravio.hb.persistence.acco.view.Tcheckbooktariff tariff "
				+ "where tariff.pk.cmodelochequera = :checkbookmodel "
				+ "and tariff.pk.ctipochequera = :checkbooktype "
				+ "and tariff.pk.cpersona_compania = :cia "
				+ "and tariff.pk.csubsistema_transaccion = :subsystem "
				+ "and tariff.pk.ctransaccion = :transaction "
				+ "and tariff.pk.versiontransaccion = :version "
				+ "and tariff.pk.fhasta = :v_timestamp ";

		/**
		 * Returns the tariffs for a checkbook model and type, company and transaction subsystem,
		 * code and version at the current version.
		 */
		public List<Tcheckbooktariff> getCheckbooktariff(Integer pCompania,
				String pSubsistema, String pTransaccion, String pVersion,
				String pModelo, String pTipo) throws Exception {
			List<Tcheckbooktariff> items = null;
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_CHECKBOOK_TARIFF);
			utilHB.setInteger(PCOMPANY, pCompania);
			utilHB.setString("checkbookmodel", pModelo);
			utilHB.setString("checkbooktype", pTipo);
			utilHB.setString("subsystem", pSubsistema);
			utilHB.setString("transaction", pTransaccion);
			utilHB.setString("version", pVersion);
			utilHB.setTimestamp(PEXPIREDATE,
					ApplicationDates.getDefaultExpiryTimestamp());
			items = (List<Tcheckbooktariff>) utilHB.getList(false);
			return items;
		}

		private final static String HQL_TRANSACION_CLEARING_CONFIRM = " from com.torravio.hb.persistence.acco.Ttransactionclearingaccountype t "
				+ " WHERE t.pk.ctipocuentacamara = :clearingtypeaccount  "
				+ "AND t.pk.tipochequecamara = :checktype  "
				+ "AND t.pk.fhasta = :v_timestamp ";
		
		/**
		 * Cache keyed by clearing account type and check type, for example 2 and "A" give "2^A".
		 */
		private Map<String,Ttransactionclearingaccountype> mTtransactionclearingaccountype;
		/**
		 * Serves from the map when present; otherwise queries the current row, throws DVI129 when
		 * undefined and stores the result only if the key is still absent.
		 */
		public Ttransactionclearingaccountype getTtransactionclearingaccountype(
				Integer pClearingtypeaccount, String pChecktype)
				throws Exception {
			if(mTtransactionclearingaccountype==null)
				mTtransactionclearingaccountype=new HashMap<String,Ttransactionclearingaccountype>();
			String key=pClearingtypeaccount+separator+pChecktype;
			Ttransactionclearingaccountype ttransactionclearingaccountype = mTtransactionclearingaccountype.get(key);
			if(ttransactionclearingaccountype!=null)
				return ttransactionclearingaccountype;
			
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_TRANSACION_CLEARING_CONFIRM);
			utilHB.setInteger("clearingtypeaccount", pClearingtypeaccount);
			utilHB.setString("checktype", pChecktype);
			utilHB.setTimestamp(PEXPIREDATE,
					ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setReadonly(true);	
			ttransactionclearingaccountype = (Ttransactionclearingaccountype) utilHB
					.getObject();
			if (ttransactionclearingaccountype == null)
				throw new TorravioException(
						"DVI129",
						"TRANSACCION A CONFIRMAR CHEQUES NO DEFINIDO EN  TTRANSACCIONTIPOSCUENTACAMARA TIPO CUENTA {0} TIPO CHEQUE {1} ",
						new Object[] { pClearingtypeaccount, pChecktype });
			synchronized (mTtransactionclearingaccountype) {
				if(!mTtransactionclearingaccountype.containsKey(key))
					mTtransactionclearingaccountype.put(key, ttransactionclearingaccountype);	
			}
			return ttransactionclearingaccountype;
		}

		private final static String HQL_TAVERANGEBALANCEACCOUNT = " from "
				+ "com.torravio.hb.persistence.acco.view.Taveragebalanceaccount t  "
				+ "where t.pk.ccuenta = :account and t.pk.fpromedio = :yearmonth  "
				+ "and t.pk.cpersona_compania = :cia ";

		/**
		 * Average balance row of an account for the period key passed as pYearMonth; the string is
		 * bound unchanged, so it must match the stored format.
		 */
		public Taveragebalanceaccount getTaveragebalanceaccount(String pAccount,
				Integer pCompany, String pYearMonth) throws Exception {
			Taveragebalanceaccount taveragebalanceaccount = null;
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_TAVERANGEBALANCEACCOUNT);
			utilHB.setString(PACCOUNT,pAccount);
			utilHB.setString("yearmonth", pYearMonth);
			utilHB.setInteger(PCOMPANY, pCompany);
			taveragebalanceaccount = (Taveragebalanceaccount) utilHB.getObject();
			return taveragebalanceaccount;
		}

		private final static String HQL_CUT_TAVERANGEBALANCEACCOUNT = " from "
				+ "com.torravio.hb.persistence.acco.view.Tcutaveragebalanceaccount  t "
				+ " where t.pk.ccuenta = :account  "
				+ "and t.pk.cpersona_compania = :cia  "
				+ "and :calculatedate between t.fcalculodesde  "
				+ "and  t.pk.fcalculohasta ";

		/**
		 * Finds the average-balance cut whose range from fcalculodesde to fcalculohasta contains
		 * the date, both ends inclusive, or null.
		 */
		public Tcutaveragebalanceaccount getTcutaveragebalanceaccount(
				String pAccount, Integer pCompany, Date pDate) throws Exception {
			Tcutaveragebalanceaccount tcutaveragebalanceaccount = null;
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_CUT_TAVERANGEBALANCEACCOUNT);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setInteger(PCOMPANY, pCompany);
			utilHB.setDate("calculatedate", pDate);
			tcutaveragebalanceaccount = (Tcutaveragebalanceaccount) utilHB
					.getObject();
			return tcutaveragebalanceaccount;
		}

		private final static String HQL_TCOUNTMOVEMENTACCOUNT = " from "
				+ "com.torravio.hb.persistence.acco.Tcountmovementaccount  t  "
				+ "where t.pk.ccuenta = :account  and t.pk.cpersona_compania = :cia  "
				+ "and t.pk.csubsistema_transaccion = :subsystem  "
				+ "and t.pk.ctransaccion = :transaction  "
				+ "and t.pk.versiontransaccion = :version  "
				+ "and t.pk.fcalculohasta = :todate ";

		/**
		 * Movement counter of one account for one transaction subsystem, code and version,
		 * restricted to rows whose fcalculohasta is the default expiry date.
		 */
		public Tcountmovementaccount getTcountmovementaccount(String pAccount,
				Integer pCompany, String pSubsystem, String pTransaction,
				String pVersion) throws Exception {
			Tcountmovementaccount tcountmovementaccount = null;
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_TCOUNTMOVEMENTACCOUNT);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setInteger(PCOMPANY, pCompany);
			utilHB.setString("subsystem", pSubsystem);
			utilHB.setString("transaction", pTransaction);
			utilHB.setString("version", pVersion);
			utilHB.setDate("todate", ApplicationDates.getDefaultExpiryDate());
			tcountmovementaccount = (Tcountmovementaccount) utilHB.getObject();
			return tcountmovementaccount;
		}
		
		private final static String HQL_LIST_TCOUNTMOVEMENTACCOUNT = " from "
				+ "com.torravio.hb.persistence.acco.Tcountmovementaccount  t  "
				+ "where t.pk.ccuenta = :account  and t.pk.cpersona_compania = :cia  "
				+ "and t.pk.fcalculohasta = :todate ";

		/**
		 * Every current movement counter of an account, for all transactions.
		 */
		public List<Tcountmovementaccount> getListTcountmovementaccount(String pAccount,
				Integer pCompany) throws Exception {
			List<Tcountmovementaccount> objectList = null;
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_LIST_TCOUNTMOVEMENTACCOUNT);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setInteger(PCOMPANY, pCompany);
			utilHB.setDate("todate", ApplicationDates.getDefaultExpiryDate());
			objectList = utilHB.getList(false);
			return objectList;
		}

		/**
		 * Returns the movement limits of the account's product (company, subsystem, group,
		 * product, banking type and currency) at the default expiry date. Only rows allowing more
		 * than zero debits or more than zero credits are returned.
		 */
		public List<Tproductmaxmovement> getCounterTransaction(Taccount pAccount)
				throws Exception {
			String HQL = "from com.torravio.hb.persistence.prod.view.Tproductmaxmovement "
					+ " where pk.cpersona_compania = :cia and pk.csubsistema = :subsystem "
					+ " and pk.cgrupoproducto = :productgroup and pk.cproducto = :product "
					+ " and pk.ctipobanca = :banktype and pk.cmoneda = :currency"
					+ " and pk.fhasta = :todate  and (numeromaximodebitos > 0 or numeromaximocreditos > 0)";
			List<Tproductmaxmovement> obj = null;
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL);
			utilHB.setInteger(PCOMPANY, pAccount.getPk().getCpersona_compania());
			utilHB.setString("subsystem", pAccount.getCsubsistema());
			utilHB.setString("productgroup", pAccount.getCgrupoproducto());
			utilHB.setString("product", pAccount.getCproducto());
			utilHB.setString("banktype", pAccount.getCtipobanca());
			utilHB.setString("currency", pAccount.getCmoneda());
			utilHB.setDate("todate", ApplicationDates.getDefaultExpiryDate());
			obj = (List<Tproductmaxmovement>) utilHB.getList(false);
			return obj;
		}
		
		/**
		 * Clears map caches through reflection: with a null pType every declared field holding a
		 * Map is cleared, otherwise only the field of that name. List caches and null fields fail
		 * the instanceof test and are left alone. Reading the private fields needs no
		 * setAccessible because the reflective access comes from this class itself.
		 */
		public void clean(String pType) {
			try
			{
				// Without a field name every cached map is cleared
				if (pType == null)
				{
					Field[] fs=this.getClass().getDeclaredFields();
					for(Field f:fs)
					{
						// Static fields are read here too; for them the instance argument is
						// ignored.
						Object obj=f.get(this);
						if (obj instanceof Map)
						{
							{
								Map m=(Map)obj;
								synchronized(m)
								{
									m.clear();
								}
							}
						}
					}
				}
				else
				{
					// An unknown name raises NoSuchFieldException, which is caught and logged
					// below rather than thrown.
					Field f=this.getClass().getDeclaredField(pType);
					Object obj=f.get(this);
					if (obj instanceof Map)
					{
						Map m=(Map)obj;
						synchronized(m)
						{
							m.clear();
						}
					}
				}
			}catch(Exception e)
			{
				// Any failure, including a bad field name, only produces a warning; callers never
				// see an exception.
				TorravioLogger.getLogger().warn("No se pudo limpiar el cache de "+pType,e);
			}
		}
		
		private final static String HQL_VIEW_CREDIT_BALANCES = " from "
				+ "com.torravio.hb.persistence.acco.view.Tbalanceviewcredit bal "
				+ " where bal.pk.ccuenta = :account "
				+ " and bal.pk.fcontablehasta = :v_timestamp "
				+ " and bal.pk.particion = :partition and bal.pk.cpersona_compania "
				+ " = :cia ";

		/**
		 * Lists the credit balances of an account at the current fcontablehasta for the fixed
		 * partition string below. Unlike getTbalanceviewcredit the order is not set and a plain
		 * list is returned.
		 */
		public List<Tbalanceviewcredit> getViewCreditBalances(Integer pCompany, String pAccount)
				throws Exception {
			List<Tbalanceviewcredit> lbalances = null;
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_VIEW_CREDIT_BALANCES);
			utilHB.setString("partition",
					"299912");
			utilHB.setInteger(PCOMPANY, pCompany);
			utilHB.setString(PACCOUNT, pAccount);
			utilHB.setTimestamp(PEXPIREDATE, ApplicationDates
					.getDefaultExpiryTimestamp());
			lbalances = (List<Tbalanceviewcredit>) utilHB.getList(false);
			return lbalances;
		}

		private final static String HQL_TRANSIT_ROUTE_ZONE = "from "
				+ "com.torravio.hb.persistence.gene.Ttrafficroutezone t  "
				+ "where t.pk.zonarutatransito = :transitroutezone and t.pk.fhasta = :v_timestamp";

		/**
		 * Returns the current transit route zone and throws DVI206 when it is not defined.
		 */
		public Ttrafficroutezone getTtrafficroutezone(String pTransitRouteZone)
				throws Exception {
			Ttrafficroutezone ttrafficroutezone = null;
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_TRANSIT_ROUTE_ZONE);
			utilHB.setString("transitroutezone", pTransitRouteZone);
			utilHB.setTimestamp(PEXPIREDATE, ApplicationDates
					.getDefaultExpiryTimestamp());
			ttrafficroutezone = (Ttrafficroutezone) utilHB.getObject();
			if (ttrafficroutezone == null) {
				throw new TorravioException("DVI206",
						"ZONA RUTA TRANSITO {0} NO DEFINIDA EN TZONASRUTATRANSITO",
						new Object[] { pTransitRouteZone });
			}
			return ttrafficroutezone;
		}

		private final static String HQL_TRANSIT_ROUTE = "from "
				+ "com.torravio.hb.persistence.gene.Ttrafficroute t  "
				+ "where t.pk.rutatransito = :transitroute and t.pk.fhasta = :v_timestamp";

		/**
		 * Returns the current transit route and throws DVI205 when it is not defined.
		 */
		public Ttrafficroute getTtrafficroute(String pTransitRoute)
				throws Exception {
			Ttrafficroute ttrafficroute = null;
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_TRANSIT_ROUTE);
			utilHB.setString("transitroute", pTransitRoute);
			utilHB.setTimestamp(PEXPIREDATE, ApplicationDates
					.getDefaultExpiryTimestamp());
			ttrafficroute = (Ttrafficroute) utilHB.getObject();
			if (ttrafficroute == null) {
				throw new TorravioException("DVI205",
						"RUTA TRANSITO {0} NO DEFINIDA EN TRUTATRANSITO",
						new Object[] { pTransitRoute });
			}
			return ttrafficroute;
		}
		
		/**
		 * Current view-account row of one company and account, or null; the sentence is passed to
		 * the UtilHB constructor rather than set afterwards.
		 */
		public Tviewaccount getTviewAccount(Integer pCompany, String pAccount) throws Exception
		{
			Tviewaccount vacc = null;
			UtilHB utilhb = new UtilHB(HQL_VIEWACCOUNT);
			utilhb.setInteger("ciaperson", pCompany);
			utilhb.setString(PACCOUNT, pAccount);
			utilhb.setTimestamp(PEXPIREDATE, ApplicationDates.getDefaultExpiryTimestamp());
			vacc = (Tviewaccount) utilhb.getObject();
			return vacc;
		}
		
		private final static String SQL_INSURANCE_ACCOUNTS = " from com.torravio.hb.persistence.acco.loan.Tsafeaccount ts "
				+ " where ts.pk.ccuenta =:account and ts.pk.cpersona_compania =:cia "
				+ " and ts.pk.fhasta =:expiredate ";

		/**
		 * Returns the current insurance record of an account, bound under the parameter name
		 * expiredate rather than PEXPIREDATE.
		 */
		public Tsafeaccount getSafeAccount(String ccuenta, Integer company)throws Exception {
			Tsafeaccount safeAccount = null;
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(SQL_INSURANCE_ACCOUNTS);
			utilHB.setInteger("cia", company);
			utilHB.setString(PACCOUNT,ccuenta);
			utilHB.setTimestamp("expiredate",ApplicationDates.getDefaultExpiryTimestamp());
			try {
				safeAccount = (Tsafeaccount) utilHB.getObject();
			} catch (TorravioException e) {
				// HB004 is mapped to a null result. Other TorravioException codes propagate.
				if (e.getCode().compareTo(HB004) == 0)
					return safeAccount;
				throw e;
			}
			return safeAccount;
		}
		
		/**
		 * Loads the product by its full primary key through Helper.getBean, not through the
		 * mproducts cache. The account counts as a plan product only when the savings frequency is
		 * non-null and non-zero and the number of savings periods is non-null; for example
		 * frequency 2 with null periods gives false.
		 */
		public boolean isPlanProduct(Taccount ta) throws Exception {
			TviewproductKey tvpKey=new TviewproductKey(ta.getPk().getCpersona_compania(),ta.getCsubsistema(),ta.getCgrupoproducto(),ta.getCproducto(),ApplicationDates.getDefaultExpiryTimestamp());
			Tviewproduct tvp = (Tviewproduct) Helper.getBean(Tviewproduct.class,tvpKey );
			if (tvp!=null) {
				Integer cfrecuenciaAhorro = tvp.getCfrecuencia_ahorro();
				Integer periodosAhorro = tvp.getPeriodosahorro();
				if ( cfrecuenciaAhorro!=null && cfrecuenciaAhorro!=0 && periodosAhorro!=null ) {
					return true;
				}
				
			}
			return false;
		}
		
		/**
		 * Goes through the cached getTviewproduct, so an undefined product throws DVI063 instead
		 * of returning false; true only when the cheques column equals "1".
		 */
		public boolean isCheckingProduct(Integer company,String csubsistema,String cgrupoproducto,String cproducto) throws Exception {
			Tviewproduct tvp = getTviewproduct(company, csubsistema, cgrupoproducto, cproducto);
			return tvp.getCheques()!=null && tvp.getCheques().compareTo("1") == 0;
		}
		
		/**
		 * Returns the minimum balance, or null when no row matches. The scalar goes through
		 * toString into a BigDecimal, so a stored 150.00 becomes a BigDecimal of 150.00.
		 */
		public BigDecimal minimunBalance(String grupoProducto, String producto,String moneda, String tipoBanca, String subsistema, Integer compania)throws Exception {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_MINIMUM_BALANCE);
			utilHB.setString("grupoProducto", grupoProducto);
			utilHB.setString("producto", producto);
			utilHB.setString("moneda", moneda);
			utilHB.setString("tipoBanca", tipoBanca);
			utilHB.setString("subsistema", subsistema);
			utilHB.setInteger("compania", compania);
			utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			Object obj = utilHB.getObject();
			if (obj == null) {
				return null;
			} else {
				return new BigDecimal(obj.toString());
			}
		}
		
		/**
		 * Runs SQL_OVERDUE_DATE as native SQL with the date converted to a Timestamp. A null
		 * result, as when no installment is unpaid, gives 0; otherwise the BigDecimal is cut to an
		 * int, so 9.0 becomes 9. Unlike most methods here it declares no checked exception.
		 */
		public Integer getLoanOverdueDays(String account, Integer company,java.util.Date accountingDate) {
	    	SQLQuery sql = Helper.createSQLQuery(SQL_OVERDUE_DATE);
	    	sql.setString(PACCOUNT, account);
	    	sql.setInteger("company", company);
	    	sql.setTimestamp("accountingDate", new Timestamp(accountingDate.getTime()));
	    	Object object = sql.uniqueResult();
	    	if (object == null) {
	    		return 0;
	    	} else {
	    		return ((BigDecimal)object).intValue();
	    	}
	    }
		
		/**
		 * Removes one entry from the map cache named by pType; the key must have the same form
		 * used when it was stored, for example "1^04^AH^01" for mproducts. Non-map fields are
		 * ignored and any failure is only logged as a warning.
		 */
		public void cleanKey(String pType, String key) {
			try
			{
					Field f=this.getClass().getDeclaredField(pType);
					Object obj=f.get(this);
					if (obj instanceof Map)
					{
						
						Map m=(Map)obj;
						if(m!=null)
						{
							synchronized(m)
							{
								m.remove(key);
							}
						}
				}
			}catch(Exception e)
			{
				TorravioLogger.getLogger().warn("No se pudo limpiar el cache de "+pType,e);
			}
		}

}
