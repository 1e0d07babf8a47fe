/*
 * Builds an account statement for the movement's account, attributed to the user of the movement's
 * financial request; reversal does nothing.
 */
package com.torravio.view.command.item.acco;

import com.torravio.balance.Movement;
import com.torravio.fin.helper.CommandItem;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.view.acco.AccountStatement;

/**
 * @descripcion Genera el estado de cuenta de la cuenta del movimiento
 */
public class GenerateStatementAccount implements CommandItem
{

    /** (non-Javadoc)
     * @see com.torravio.fin.helper.CommandItem#executeNormal(com.torravio.balance.Movement)
     */
    public void executeNormal(Movement pMovement) throws Exception
    {
        Taccount taccount = pMovement.getTaccount();
        AccountStatement accountStatement = new AccountStatement();
        // A new AccountStatement is created for each movement, so nothing is carried between
        // calls.
        accountStatement.createStatement(taccount, pMovement.getFinancialRequest().getUser());
    }

    public void executeReverse(Movement movement) throws Exception
    {
        // Sin reverso

    }

}
