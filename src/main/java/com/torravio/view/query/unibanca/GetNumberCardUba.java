/*
 * Maintenance command that runs a new AccountNumberUba's executeNormal on the same Detail and
 * returns that Detail, not the delegate's return value. Its reverse step does nothing.
 */
package com.torravio.view.query.unibanca;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class GetNumberCardUba extends MaintenanceCommand
{
  
  public GetNumberCardUba()
  {}
  
  public Detail executeNormal(Detail pDetail)
    throws Exception
  {
    AccountNumberUba accountnumber = new AccountNumberUba();
      accountnumber.executeNormal(pDetail);
    return pDetail;
  }
  
  public Detail executeReverse(Detail pDetail)
    throws Exception
  {
    return pDetail;
  }
  
}
