/*
 * Rejects a movement whose account has status code 003, 004 or 005, each with its own error;
 * reversal only logs a debug line.
 */
package com.torravio.view.command.item.acco;

import com.torravio.balance.Movement;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.fin.helper.CommandItem;
import com.torravio.hb.persistence.acco.Taccount;

/**
 *
 * Verifica que la cuenta este activa
 *
 */
public class ActiveAccount implements CommandItem{

	public ActiveAccount() {
	}

    /**
     * @throws TorravioException si la cuenta se encuentra
     *         inmovilizada, cerrada o cancelada
     */
	@Override
    public void executeNormal(Movement pMovement)
	throws Exception {
		// Uses the account already attached to the movement rather than loading it.
		Taccount taccount=pMovement.getTaccount();
		// Status 002, and any code other than 003, 004 or 005, passes without error.
		if (!taccount.getCestatuscuenta().equals("002")) {
			if (taccount.getCestatuscuenta().equals("003")) {
				throw new TorravioException("DVI001",
				"LA CUENTA {0} ESTA INMOVILIZADA",new Object[]{taccount.getPk().getCcuenta()});
			} else {
				if (taccount.getCestatuscuenta().equals("004")) {
					throw new TorravioException("DVI002",
					"LA CUENTA {0} ESTA CERRADA",new Object[]{taccount.getPk().getCcuenta()});
				} else {
					if (taccount.getCestatuscuenta().equals("005")) {
						throw new TorravioException("DVI003",
						"LA CUENTA {0} ESTA CANCDELADA",new Object[]{taccount.getPk().getCcuenta()});
					}
				}
			}
		}
   }


	@Override
   public void executeReverse(Movement pMovement) throws Exception   {
		// Nothing to undo, since the normal path only checks the status and changes no data.
		TorravioLogger.getLogger().debug("Procesa secuenciaprocesos item Reverso");
	}


}
