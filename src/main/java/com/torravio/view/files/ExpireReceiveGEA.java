/*
 * Runs one end-of-day batch that expires pending receivables for the request's company and
 * accounting date. The constructor refuses to create the thread if a Tmessagelote row for this
 * structure and lote type already exists for that date. run first inserts that row as a run marker
 * in its own committed transaction, under a lock shared by all instances. It then zeroes the
 * matching receivables and sets the marker's status to P in a second transaction, so the updates
 * and the finished status commit together.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.lote.TmessageloteKey;
import com.torravio.util.Debug;
import com.torravio.view.common.ProcessTypes;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

public class ExpireReceiveGEA extends Thread {

    /**
     * Holds the Detail given to the constructor; run and process cast it back to Detail to bind
     * the session and set fields.
     */
    private GeneralRequest request;

    /**
     * Finds the marker row for one run. It matches company, subsystem, transaction, structure and
     * lote type, and needs both the lote date and the process date to equal the closing date.
     */
    private static final String HQL_TLOTEMENSAJE=
            "from " +
            " com.torravio.hb.persistence.lote.Tmessagelote l " +
            "where " +
             " l.pk.fechalote =:fcierre " +
             " and l.cpersona_compania =:company " +
             " and l.fproceso =:fcierre " +
             " and l.csubsistema =:subsistema " +
             " and l.ctransaccion =:transaccion " +
             " and l.cestructura =:estructura " +
             " and l.ctipolote =:tipolote";
    
    /**
     * Selects the company's receivables whose fhasta is the open-record timestamp and that have no
     * partial collection. Each must also be due on the given date, be collected by the given
     * subsystem and transaction under categories 50, 52, 54 or 56, and still have an amount
     * pending.
     */
    private static final String HQL_TCUENTASPORCOBRAR=
        "from " +
        "  com.torravio.hb.persistence.acco.receive.Treceiveaccount t " +
        "where " +
        "  t.pk.fhasta =:fhasta " +
        "  and t.pk.cpersona_compania =:compania " +
        "  and t.cobroparcial = \'0\' " +
        "  and t.fvencimiento =:fvencimiento " +
        "  and t.csubsistema_cobro =:subsistemacobro " +
        "  and t.ctransaccion_cobro =:transaccioncobro " +
        "  and t.rubro_cobro in (\'50\', \'52\', \'54\', \'56\') " +
        "  and t.montopendiente > 0";
        
    private static final String ESTRUCTURA="MSGEA";
    private static final String TIPOLOTE="GEA";
    private static final String SUBSISTEMACOBRO="04";
    private static final String TRANSACCIONCOBRO="7048";
    /**
     * Static, so every instance in the JVM shares it; it makes the check and the insert in
     * registerLoteInit one step, and two threads cannot both see no marker and insert one.
     */
    private static final Object LOTE_LOCK = new Object();

    /**
     * Fails fast with BAT003 before the thread exists; run repeats the same check under the lock.
     */
    public ExpireReceiveGEA(Detail pDetail) throws Exception {
        this.request = pDetail;
        this.verifyExecution(this.request.getCompany(), this.request.getAccountingDate(), this.request.getSubsystem(), this.request.getTransaction(),ESTRUCTURA,TIPOLOTE);
    }

    

    /**
     * Any marker row counts, whatever its status, so a run that started and never finished also
     * blocks later runs for that date.
     */
    private void verifyExecution(Integer company, java.sql.Date fcierre, String subsistema, String transaccion, String estructura, String tipolote) throws Exception {
        Tmessagelote lote = this.getLote(company, fcierre, subsistema, transaccion,estructura,tipolote);
        if (lote!=null) {
            throw new TorravioException("BAT003", "PROCESO DE FIN DE DIA YA FUE EJECUTADO O ESTA EN EJECUCION", new Object[0]);
        }
    }
    
    private Tmessagelote getLote(Integer company, java.sql.Date fcierre, String subsistema, String transaccion, String estructura, String tipolote) {
        UtilHB utilhb=new UtilHB();
        utilhb.setSentence(HQL_TLOTEMENSAJE);
        utilhb.setInteger("company", company);
        utilhb.setDate("fcierre", fcierre);
        utilhb.setString("subsistema", subsistema);
        utilhb.setString("transaccion", transaccion);
        utilhb.setString("estructura", estructura);
        utilhb.setString("tipolote", tipolote);
        return (Tmessagelote)utilhb.getObject();
    }

    @Override
    public void run() {
        try {
            // The request data and a Hibernate session must be bound before registerLoteInit,
            // which works through Helper.
            RequestData.setSession((Detail) this.request);
            Helper.setSession(HbSession.getInstance().openSession());
            // The marker is committed here, before the main transaction begins, so it stays even
            // if process fails, and verifyExecution then refuses later runs for the same date.
            this.registerLoteInit();
            Helper.beginTransaction();
            this.process();
            this.registerFinish();
            Helper.commitTransaction();
        } catch (Exception e) {
            // Errors are only logged; whoever started the thread gets no exception.
            Debug.error(e);
        } finally {
            try {
                // Runs on every path, so a failure in process or registerFinish undoes the
                // receivable updates; its own exceptions are ignored so that closeSession still
                // runs.
                Helper.rollbackTransaction();
            } catch (Exception e) {
            }
            Helper.closeSession();
        }
    }

    private void process() throws Exception {
        
        // Both date arguments are the ApplicationDates defaults, so only open records still due on
        // the placeholder expiry date are picked up.
        List<Treceiveaccount> ltreceiveaccount=this.getTreceiveaccounts(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,request.getCompany(),ApplicationDates.DEFAULT_EXPIRY_DATE,SUBSISTEMACOBRO,TRANSACCIONCOBRO);
        Integer record=0;
        ((Detail)request).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.EXPIRE_RECEIVE_ACCOUNT.getProcess());
        if (!ltreceiveaccount.isEmpty()) {
            for (Treceiveaccount receiveaccount :ltreceiveaccount) {
                TorravioLogger.getLogger().info("Record :"+ ++record);
                // The due date becomes the accounting date and both amounts become zero, so
                // montopendiente > 0 no longer matches and a second pass would find nothing to
                // change.
                receiveaccount.setFvencimiento(request.getAccountingDate());
                receiveaccount.setMontopendiente(Constant.BD_ZERO);
                receiveaccount.setMontoultimocobro(Constant.BD_ZERO);
                // Joins the transaction opened in run; nothing reaches the database until
                // commitTransaction.
                Helper.saveOrUpdate(receiveaccount);
            }
        }
    }

    private List<Treceiveaccount> getTreceiveaccounts(Timestamp fhasta, Integer company, Date fvencimiento,String subsistemaCobro,String transaccionCobro) {
        UtilHB utilHb=new UtilHB();
        utilHb.setSentence(HQL_TCUENTASPORCOBRAR);
        utilHb.setTimestamp("fhasta",fhasta);
        utilHb.setInteger("compania",company);
        utilHb.setDate("fvencimiento",fvencimiento);
        utilHb.setString("subsistemacobro",subsistemaCobro);
        utilHb.setString("transaccioncobro",transaccionCobro);
        return utilHb.getList(false);
    }


    private void registerLoteInit() throws Exception{
        synchronized (LOTE_LOCK) {
            Helper.beginTransaction();
            this.verifyExecution(request.getCompany(), request.getAccountingDate(), request.getSubsystem(), request.getTransaction(),ESTRUCTURA,TIPOLOTE);
            // Computed inside the lock, so two runs cannot take the same number for one date.
            Integer nLote=this.nextLote(request.getAccountingDate());
            TmessageloteKey loteKey=new TmessageloteKey(request.getAccountingDate(), nLote);
            Tmessagelote lote= new Tmessagelote(loteKey,
                                                 request.getCompany(),
                                                 request.getSubsystem(),
                                                 request.getTransaction(),
                                                 request.getVersion(),
                                                 request.getCompany(),
                                                 request.getOriginBranch(),
                                                 request.getOriginOffice(),
                                                 ESTRUCTURA);
            lote.setCusuario_proceso(request.getUser());
            lote.setCtipolote(TIPOLOTE);
            lote.setFproceso(request.getAccountingDate());
            Helper.save(lote);
            Helper.commitTransaction();
        }
    }
    
    
    /**
     * Numbers lotes per date across all companies and types. With no rows for the date, COALESCE
     * gives 0 and the result is 1; if the highest number is 7, it returns 8.
     */
    public Integer nextLote(Date pDLote) throws Exception {
        UtilHB util=new UtilHB("select COALESCE(max(t.pk.numerolote),0) + 1 from com.torravio.hb.persistence.lote.Tmessagelote t where t.pk.fechalote=:fecha");
        util.setDate("fecha",pDLote);
        return (Integer)util.getObject();
    }
    
    private void registerFinish() throws Exception {
        Tmessagelote lote=this.getLote(request.getCompany(), request.getAccountingDate(), request.getSubsystem(), request.getTransaction(),ESTRUCTURA,TIPOLOTE);
        // P marks the run as finished; it is saved in the same transaction as the receivable
        // updates.
        lote.setEstatus("P");
        Helper.saveOrUpdate(lote);
    }
}
