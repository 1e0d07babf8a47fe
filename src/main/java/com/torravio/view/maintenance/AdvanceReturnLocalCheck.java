/*
 * Returns local checks listed as records of the TCUENTACHEQUESLOCALES table. The account comes
 * from that table's CCUENTA and CPERSONA_COMPANIA criteria. For each record, ReturnLocalChecks
 * posts the return for the check amount and clearing account type, producing an accounting date.
 * The matching Tlocalcheckaccount row is then looked up and marked returned with that date.
 * Reversal rebuilds the original request from the routed transaction stored for the reversed
 * message, reverses each listed check row found under partition "0", and finally runs the generic
 * MaintenanceProcessor reversal on the incoming request.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.hb.persistence.uci.Troutedtransactions;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.maintenance.MaintenanceProcessor;
import com.torravio.view.check.ReturnLocalChecks;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.sql.Date;

public class AdvanceReturnLocalCheck extends MaintenanceCommand
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Used both to read the check records and to read the account criteria; in reversal it is
	 * looked up in the rebuilt original request, not the incoming one.
	 */
	private static final String TABLENAME="TCUENTACHEQUESLOCALES";
	
	/**
	 * Identifies one check row by owning account, transit route, drawn account, partition and
	 * check number.
	 */
	private static final String HQL_LOCAL_CHECK = " select o from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o "
        + " where o.ccuenta = :cuenta "
		+ " and o.pk.rutatransito= :rutatransito "
        + " and o.pk.cuentagirada= :cuentagirada "
		+ " and o.pk.particion= :particion "
		
		+ " and o.pk.numerocheque= :numerocheque ";
	
	/**
	 * trunc drops the time of day from the stored transaction timestamp, so the plain date taken
	 * from FREAL matches a transaction made at any time that day.
	 */
	private static final String HQL_TTR = "from com.torravio.hb.persistence.uci.Troutedtransactions t "
	    + " where t.pk.idtransaccion = :idtransaccion "
        + " and t.pk.ccanal = :canal "
        + " and trunc(t.pk.ftransaccion) = :ftransaccion "
	    ;
	
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		Table table=pDetail.findTableByName(AdvanceReturnLocalCheck.TABLENAME);
		// The account is resolved from the table's criteria before any record is read; an unknown
		// account ends the request without processing a single check.
		Taccount taccount=this.obtainAccount(pDetail);
		
		if (taccount == null) 
			return pDetail;
		// The Detail itself serves as the general request handed to the posting step.
		GeneralRequest generalRequest=pDetail;
		if(table!=null)
		 for(Record record : table.getRecords()){
			    // Records are handled in table order, and an exception from any record propagates,
			    // so later records are not processed.
			    this.process(record,generalRequest, taccount);
			 	
		 }
		return pDetail;
	}

    @SuppressWarnings("unchecked")
    private void process(Record pRecord,GeneralRequest pGeneralRequest,Taccount pTaccount) throws Exception
	{
    	// Each check gets its own transaction and balance holders, registered before posting so
    	// the posting works against them.
    	TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);

		String cuenta = (String)BeanManager.convertObject(
                pRecord.findFieldByName("CCUENTA").getValue(), String.class);
		
		String cuentagirada = (String)BeanManager.convertObject(
                pRecord.findFieldByName("CUENTAGIRADA").getValue(),
                String.class);
        
		String valor1 = (String)BeanManager.convertObject(
                pRecord.findFieldByName("VALORCHEQUE").getValue(),
                String.class);
        
        // VALORCHEQUE arrives as text and must be a plain decimal, e.g. "125.40" becomes 125.40;
        // non-numeric text raises NumberFormatException.
        BigDecimal valor = new BigDecimal(valor1);
        
        String rutatransito = (String)BeanManager.convertObject(
                pRecord.findFieldByName("RUTATRANSITO").getValue(),
                String.class);
        
        Long numerocheque = pRecord.findFieldByName("NUMEROCHEQUE").getLongValue();
        
        String particion = (String)BeanManager.convertObject(
                pRecord.findFieldByName("PARTICION").getValue(),
                String.class);

        Integer ctipocuentacamara1 = pRecord.findFieldByName("CTIPOCUENTACAMARA").getIntegerValue();
        Integer ctipocuentacamara = ctipocuentacamara1;
        
        ReturnLocalChecks retlocalcheck = new ReturnLocalChecks();
                        
        // The return is posted first and the accounting date it yields is what markReturned
        // stores; the row lookup only follows, so DVI177 below is raised after posting has run.
        Date pFaccounting = retlocalcheck.process(pGeneralRequest, pTaccount, valor, ctipocuentacamara);
        
        Tlocalcheckaccount tLocalcheckaccount = getLocalCheckAccount(
                cuenta,
                rutatransito,
                cuentagirada,
                particion,
                numerocheque);
        
        // No row for these five key values means the check is unknown or no longer in the view,
        // reported as DVI177.
        if(tLocalcheckaccount == null)
            throw new TorravioException("DVI177", "CHEQUE LOCAL NO ESTA REGISTRADO O YA FUE PROCESADO",
                    new Object[] {});

        retlocalcheck.markReturned(tLocalcheckaccount, pFaccounting);
		
        balanceData.clean();
        transactionData.clean();
        
	}
    
    /**
     * Runs a read-only query for one check row and evicts the result from the session, so later
     * changes to the returned object are no longer tracked by that session; returns null when
     * nothing matches.
     */
    public Tlocalcheckaccount getLocalCheckAccount(
            String cuenta,
            String rutatransito,
            String cuentagirada,
            String particion,
            Long numerocheque) throws Exception{
        UtilHB utilHB=new UtilHB();
        utilHB.setSentence(AdvanceReturnLocalCheck.HQL_LOCAL_CHECK);
        utilHB.setString("cuenta", cuenta);
        utilHB.setString("rutatransito", rutatransito);
        utilHB.setString("cuentagirada", cuentagirada);
        utilHB.setString("particion", particion);
        utilHB.setLong("numerocheque", numerocheque);
        utilHB.setReadonly(true);
        Tlocalcheckaccount localcheck= (Tlocalcheckaccount) utilHB.getObject();
        if (localcheck != null)
            Helper.getSession().evict(localcheck);
         return localcheck;
       
    }

	/**
	 * Converts both criteria to strings and parses the company with Integer.valueOf, so
	 * non-numeric company text raises NumberFormatException; returns null when no account exists
	 * for the key built with the default expiry timestamp.
	 */
	public Taccount obtainAccount(Detail pDetail) throws Exception {
		String cuenta=(String)BeanManager.convertObject(
				pDetail.findTableByName(AdvanceReturnLocalCheck.TABLENAME)
				.findCriterionByName("CCUENTA").getValue(), String.class);
		
		String cia1=(String)BeanManager.convertObject(
				pDetail.findTableByName(AdvanceReturnLocalCheck.TABLENAME)
				.findCriterionByName("CPERSONA_COMPANIA").getValue(), String.class);
		Integer cia=Integer.valueOf(cia1);
		TaccountKey aKey= new TaccountKey(cuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,cia);
		Taccount taccount=(Taccount)Helper.getSession().get(Taccount.class, aKey); 
		return taccount;
	}

    /**
     * Reverses one check record using only its account, route, drawn account and number; the
     * lookup uses partition "0" instead of the record's PARTICION, and no transaction or balance
     * holders are registered here.
     */
    private void processReverse(Record pRecord) throws Exception
    {
        String cuenta = (String)BeanManager.convertObject(
                pRecord.findFieldByName("CCUENTA").getValue(), String.class);
        
        String cuentagirada = (String)BeanManager.convertObject(
                pRecord.findFieldByName("CUENTAGIRADA").getValue(),
                String.class);
        
        String rutatransito = (String)BeanManager.convertObject(
                pRecord.findFieldByName("RUTATRANSITO").getValue(),
                String.class);
        
        Long numerocheque = pRecord.findFieldByName("NUMEROCHEQUE").getLongValue();
        
        
        
        ReturnLocalChecks retlocalcheck = new ReturnLocalChecks();
        
        Tlocalcheckaccount tLocalcheckaccount = getLocalCheckAccount(
                cuenta,
                rutatransito,
                cuentagirada,
                "0",
                numerocheque);
        
        if(tLocalcheckaccount == null)
            throw new TorravioException("DVI177", "CHEQUE LOCAL NO ESTA REGISTRADO O YA FUE PROCESADO",
                    new Object[] {});
        retlocalcheck.executeReverse(tLocalcheckaccount);
    }
    
	@SuppressWarnings("unchecked")
	public Detail executeReverse(Detail pDetail) throws Exception {
	    // This table in the reversal request carries the real date of the transaction being
	    // reversed, read from its first record's FREAL field.
	    Table tutd = pDetail.findTableByName("TUCITRANSACCIONESDIA");
        
        Detail detail = null;
        
        // Rebuild the original request from the routed transaction's destination frame
        if (tutd != null){
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(AdvanceReturnLocalCheck.HQL_TTR);
            utilHB.setString("idtransaccion", pDetail.getMessageidreverse());
            utilHB.setString("canal", pDetail.getChannel());
            // The first record by iteration order supplies the record number, so an empty table
            // raises NoSuchElementException here.
            utilHB.setDate("ftransaccion", (Date)BeanManager.convertObject(
                    tutd.findRecordByNumber(tutd.getRecords().iterator().next().getNumber())
                            .findFieldByName("FREAL").getValue(), Date.class));
        
            Troutedtransactions trt = (Troutedtransactions)utilHB.getObject();
        
            StringBuffer strOut = new StringBuffer();
            // The routed transaction's destination frame is read as a character stream; readLine
            // strips line breaks, so the XML is rebuilt as a single joined string.
            BufferedReader br = new BufferedReader(trt.getTrama_destino().getCharacterStream());
            String aux;
            while ((aux = br.readLine()) != null) {
                strOut.append(aux);
            }
            detail = new Detail(new XMLParser(strOut.toString()));
        }
        
        
        
        
        Table table = null;
        Taccount taccount = null;
        if(detail != null){
            table = detail.findTableByName(AdvanceReturnLocalCheck.TABLENAME);
            
            taccount = this.obtainAccount(detail);
        }
        
        // Without the TUCITRANSACCIONESDIA table or a resolvable account, nothing is reversed, not
        // even the generic maintenance step below.
        if(taccount == null)
            return pDetail;
        
        
        if(table != null)
            for (Record record : table.getRecords())
                this.processReverse(record);

        // Runs only after every check record has been reversed, applying the standard maintenance
        // reversal to the incoming request.
        MaintenanceProcessor mp = new MaintenanceProcessor();
        mp.executeReverse(pDetail);
        
		return pDetail;
	}

}
