/*
 * Fills NUEVONUMERO with the next transfer sequence, which is one more than the highest stored
 * sgirotransferencia, or 1 when there is none. It also fills RANDOMNUMBER with an eight-digit
 * string from SecureRandom.
 */
package com.torravio.view.query;

import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.security.SecureRandom;
import java.util.Random;

public class ObtainRandomNumber extends QueryCommand {

	public static String HQL_SGIROS = " select max(pk.sgirotransferencia) from com.torravio.hb.persistence.service.Ttransfergiro ";
	public Detail execute(Detail detail) throws Exception {
		Long secuencia=new Long("0");
		String sec="";
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_SGIROS);
		Object obj=utilHB.getObject();
		if(obj!=null)
		{
			secuencia=(Long)obj;
			secuencia++;
		}
		else
		{
			secuencia= new Long("1");
		}
		
		sec=(String)BeanManager.convertObject(secuencia, String.class);
		detail.findFieldByNameCreate("NUEVONUMERO").setValue(sec);
		
		String randomNumber="";
        Random r = new SecureRandom();
        
        // Each pass appends one digit from 0 to 9, so the result always has eight characters and
        // may start with zero, for example "04718293".
        for (int i = 0; i < 8; i++)
        {
            randomNumber += r.nextInt(10);
        }
        randomNumber=randomNumber.trim();
        detail.findFieldByNameCreate("RANDOMNUMBER").setValue(randomNumber);
        
		return detail;
	}
}
