/*
 * Returns remittance checks listed as records of the TCUENTACHEQUESREMESAS table. The account
 * comes from that table's CCUENTA and CPERSONA_COMPANIA criteria. For each record,
 * ReturnRemitChecks posts the return for the check amount, producing an accounting date. The
 * Tremitcheckaccount row matched by route, drawn account, partition, check number and message
 * number is then marked returned with that date. Reversal rebuilds the original request from the
 * routed transaction stored for the reversed message, reverses each listed row found under
 * partition "0", then runs the generic MaintenanceProcessor reversal on the incoming request.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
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
import com.torravio.hb.persistence.acco.view.Tremitcheckaccount;
import com.torravio.hb.persistence.uci.Troutedtransactions;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.maintenance.MaintenanceProcessor;
import com.torravio.view.check.ReturnRemitChecks;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.sql.Date;

public class AdvanceReturnRemitCheck extends MaintenanceCommand
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Read both for the check records and for the account criteria; in reversal it is taken from
	 * the rebuilt original request.
	 */
	private static final String TABLENAME="TCUENTACHEQUESREMESAS";
	
	/**
	 * Unlike the local-check lookup, rows are matched by remittance message number rather than by
	 * owning account.
	 */
	private static final String HQL_CONFIRM_REMIT_CHECK = " select o from com.torravio.hb.persistence.acco.view.Tremitcheckaccount o "
        + " where o.pk.rutatransito= :rutatransito "
        + " and o.pk.cuentagirada= :cuentagirada "
		+ " and o.pk.particion= :particion "
		+ " and o.numeromensaje= :mensaje "
		+ " and o.pk.numerocheque= :numerocheque ";
	
    /**
     * trunc drops the time of day from the stored timestamp so the date from FREAL matches any
     * transaction that day.
     */
    private static final String HQL_TTR = "from com.torravio.hb.persistence.uci.Troutedtransactions t "
        + " where t.pk.idtransaccion = :idtransaccion "
        + " and t.pk.ccanal = :canal "
        + " and trunc(t.pk.ftransaccion) = :ftransaccion "
        ;
	
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		Table table=pDetail.findTableByName(AdvanceReturnRemitCheck.TABLENAME);
		// An unknown account ends the request before any record is read or posted.
		Taccount taccount=this.obtainAccount(pDetail);
		
		if (taccount == null) 
			return pDetail;
		
		GeneralRequest generalRequest=pDetail;
        
		if(table!=null)
		 for(Record record : table.getRecords()){
			    // Records run in table order; an exception from one propagates and stops the
			    // remaining records.
			    this.process(record,generalRequest, taccount);
			 	
		 }
		return pDetail;
	}

	private void process(Record pRecord,GeneralRequest pGeneralRequest,Taccount pTaccount) throws Exception
	{
        // Fresh holders per check, registered before posting so the posting works against them and
        // cleaned once the check is done.
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);

        ReturnRemitChecks retremitcheck = new ReturnRemitChecks();
                                
        String cuentagirada = (String)BeanManager.convertObject(
                pRecord.findFieldByName("CUENTAGIRADA").getValue(),
                String.class);
        
        String valor1 = (String)BeanManager.convertObject(
                pRecord.findFieldByName("VALORCHEQUE").getValue(),
                String.class);
        
        // VALORCHEQUE is text that must parse as a decimal, e.g. "80.00" becomes 80.00; anything
        // else raises NumberFormatException.
        BigDecimal valor = new BigDecimal(valor1);
        
        String rutatransito = (String)BeanManager.convertObject(
                pRecord.findFieldByName("RUTATRANSITO").getValue(),
                String.class);
        
        Long numerocheque = pRecord.findFieldByName("NUMEROCHEQUE").getLongValue();
        
        String particion = (String)BeanManager.convertObject(
                pRecord.findFieldByName("PARTICION").getValue(),
                String.class);

        String mensaje = (String)BeanManager.convertObject(
                pRecord.findFieldByName("NUMEROMENSAJE").getValue(),
                String.class);
        
        // Posting comes before the row lookup, and the returned date is what markReturn records on
        // the row.
        Date pFaccounting = retremitcheck.process(pGeneralRequest, pTaccount, valor);
        
        Tremitcheckaccount tRemitcheckaccount = getRemitCheckAccount(
                rutatransito,
                cuentagirada,
                particion,
                numerocheque,
                mensaje);
        
        // The row from getRemitCheckAccount is passed as found, with no null check in this method.
        retremitcheck.markReturn(tRemitcheckaccount, pFaccounting);
		
        balanceData.clean();
        transactionData.clean();
	}
    
    /**
     * Read-only query for one remittance check row; the result is evicted from the session so
     * later changes to it are not tracked there, and null comes back when nothing matches.
     */
    public Tremitcheckaccount getRemitCheckAccount(
            String rutatransito,
            String cuentagirada,
            String particion,
            Long numerocheque,
            String mensaje) throws Exception{
        UtilHB utilHB=new UtilHB();
        utilHB.setSentence(AdvanceReturnRemitCheck.HQL_CONFIRM_REMIT_CHECK);
        utilHB.setString("rutatransito", rutatransito);
        utilHB.setString("cuentagirada", cuentagirada);
        utilHB.setString("particion", particion);
        utilHB.setString("mensaje", mensaje);
        utilHB.setLong("numerocheque", numerocheque);
        utilHB.setReadonly(true);
        Tremitcheckaccount remitcheck= (Tremitcheckaccount) utilHB.getObject();
        if (remitcheck != null)
            Helper.getSession().evict(remitcheck);
         return remitcheck;
       
    }

	/**
	 * Both criteria are converted to strings and the company parsed with Integer.valueOf, so
	 * non-numeric text raises NumberFormatException; null is returned when no account exists for
	 * the key.
	 */
	public Taccount obtainAccount(Detail pDetail) throws Exception {
		String cuenta=(String)BeanManager.convertObject(
				pDetail.findTableByName(AdvanceReturnRemitCheck.TABLENAME)
				.findCriterionByName("CCUENTA").getValue(), String.class);
		
		String cia1=(String)BeanManager.convertObject(
				pDetail.findTableByName(AdvanceReturnRemitCheck.TABLENAME)
				.findCriterionByName("CPERSONA_COMPANIA").getValue(), String.class);
		Integer cia=Integer.valueOf(cia1);
		TaccountKey aKey= new TaccountKey(cuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,cia);
		Taccount taccount=(Taccount)Helper.getSession().get(Taccount.class, aKey);
		return taccount;
	}

    /**
     * Looks the row up with partition "0" instead of any partition in the record, and registers no
     * transaction or balance holders before reversing it.
     */
    private void processReverse(Record pRecord) throws Exception
    {
        ReturnRemitChecks retremitcheck = new ReturnRemitChecks();
        
        String cuentagirada = (String)BeanManager.convertObject(
                pRecord.findFieldByName("CUENTAGIRADA").getValue(),
                String.class);
        
        String rutatransito = (String)BeanManager.convertObject(
                pRecord.findFieldByName("RUTATRANSITO").getValue(),
                String.class);
        
        Long numerocheque = pRecord.findFieldByName("NUMEROCHEQUE").getLongValue();
        
        String mensaje = (String)BeanManager.convertObject(
                pRecord.findFieldByName("NUMEROMENSAJE").getValue(),
                String.class);

        Tremitcheckaccount tRemitcheckaccount = getRemitCheckAccount(
                rutatransito,
                cuentagirada,
                "0",
                numerocheque,
                mensaje);
        
        retremitcheck.executeReverse(tRemitcheckaccount);
    }
    
	@SuppressWarnings("unchecked")
	public Detail executeReverse(Detail pDetail) throws Exception {
	    // This table carries the real date of the transaction being reversed, read from its first
	    // record's FREAL field.
	    Table tutd = pDetail.findTableByName("TUCITRANSACCIONESDIA");
        
        Detail detail = null;
        
        // Rebuild the original request from the routed transaction's destination frame
        if (tutd != null){
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(AdvanceReturnRemitCheck.HQL_TTR);
            utilHB.setString("idtransaccion", pDetail.getMessageidreverse());
            utilHB.setString("canal", pDetail.getChannel());
            // The first record by iteration order gives the record number to look up, so an empty
            // table raises NoSuchElementException.
            utilHB.setDate("ftransaccion", (Date)BeanManager.convertObject(
                    tutd.findRecordByNumber(tutd.getRecords().iterator().next().getNumber())
                            .findFieldByName("FREAL").getValue(), Date.class));
        
            Troutedtransactions trt = (Troutedtransactions)utilHB.getObject();
        
            StringBuffer strOut = new StringBuffer();
            // readLine drops line breaks, so the stored destination frame is joined into one XML
            // string before parsing.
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
            table = detail.findTableByName(AdvanceReturnRemitCheck.TABLENAME);
            
            taccount = this.obtainAccount(detail);
        }
        
        // Without the TUCITRANSACCIONESDIA table or a resolvable account, nothing is reversed,
        // including the generic step below.
        if(taccount == null)
            return pDetail;
        
        
        if(table != null)
            for (Record record : table.getRecords())
                this.processReverse(record);

        // Applied only after all remittance rows have been reversed, using the incoming reversal
        // request.
        MaintenanceProcessor mp = new MaintenanceProcessor();
        mp.executeReverse(pDetail);
        
		return pDetail;
	}

}
