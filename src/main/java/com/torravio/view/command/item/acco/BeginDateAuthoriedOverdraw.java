package com.torravio.view.command.item.acco;

import com.torravio.balance.Movement;
import com.torravio.fin.helper.CommandItem;

public class BeginDateAuthoriedOverdraw implements CommandItem {

	/**
	 * Establece la fecha de inicio del sobregiro autorizado con la fecha
	 * de proceso
	 */
	@Override
	public void executeNormal(Movement pMovement) throws Exception {
		pMovement.setBeginauthorizedoverdrawdate(pMovement.getFproceso());
	}

        
	/**
	 * Leaves the movement unchanged on reversal.
	 */
	public void executeReverse(Movement pMovement) throws Exception {

	}

}
