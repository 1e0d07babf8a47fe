/*
 * Clears the pending fine of a check when a movement is posted. The check is found by the
 * movement's company, its account, and its document number read as a check number. Its pending
 * fine is set to zero and saved only if it is not already zero, and reversal does nothing.
 */
package com.torravio.view.command.item.acco;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.fin.helper.CommandItem;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tcheck;

import java.math.BigDecimal;

/**
 * @descripcion Pone en cero la multa pendiente de un cheque protestado
 */
public class DiscountFinesProtestCheck implements CommandItem
{
	
    /**
     * Only the row whose fhasta equals the default expiry date is matched; rows of the same check
     * with any other fhasta are ignored.
     */
    public static final String HQL_CHEQUES_PROTESTADOS="from com.torravio.hb.persistence.acco.view.Tcheck o where o.pk.cpersona_compania=:cpersona_compania and o.pk.ccuenta=:ccuenta and o.pk.numerocheque=:numerocheque and o.pk.fhasta=:fhasta ";
    
	/** (non-Javadoc)
     * @see com.torravio.fin.helper.CommandItem#executeNormal(com.torravio.balance.Movement)
     */
    public void executeNormal(Movement pMovement) throws Exception
    {
    	BigDecimal zero=new BigDecimal(0);
        Taccount taccount=pMovement.getTaccount();
        String cuenta = taccount.getPk().getCcuenta();
	    String numerodocumento = pMovement.getNumerodocumento();
		// The document number arrives as a String and is converted with BeanManager so it can be
		// bound as the integer check number.
		Integer numdocumento=(Integer) BeanManager.convertObject(numerodocumento, Integer.class);
		Integer compania = pMovement.getCpersona_compania();
        Tcheck tcuentacheques=getChequesProtestados(compania,cuenta,numdocumento);
        // No matching check, or a fine already at zero, leaves the database untouched.
        if (tcuentacheques!=null && tcuentacheques.getMultapendienteentrega().compareTo(zero)!=0){
			tcuentacheques.setMultapendienteentrega(zero);
			Helper.saveOrUpdate(tcuentacheques);
        }
    }
    
	private Tcheck getChequesProtestados(Integer cpersona_compania,String ccuenta, Integer numerocheque) throws Exception
	{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_CHEQUES_PROTESTADOS);
		utilHB.setInteger("cpersona_compania",cpersona_compania);
		utilHB.setString("ccuenta",ccuenta);
		utilHB.setInteger("numerocheque",numerocheque);
		utilHB.setDate("fhasta",ApplicationDates.getDefaultExpiryDate());
		utilHB.setReadonly(true);
		Tcheck tcheque=(Tcheck)utilHB.getObject();
		return tcheque;
	}

   /** (non-Javadoc)
     * @see com.torravio.fin.helper.CommandItem#executeReverse(com.torravio.balance.Movement)
     */
    public void executeReverse(Movement pMovement) throws Exception
    {
        // Sin reverso

    }

}
