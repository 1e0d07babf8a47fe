/*
 * Lazily creates, under a lock on the class, one shared handler for the "cifin" properties,
 * passing that name to the PropertiesHandler constructor.
 */
package com.torravio.view.cifin.process;

import com.torravio.common.properties.PropertiesHandler;

public class CifinProperties extends PropertiesHandler
{

	private static CifinProperties instance = null;

	public static CifinProperties getInstance() throws Exception
	{
		synchronized (CifinProperties.class)
		{
			if (instance == null)
				instance = new CifinProperties();
		}

		return instance;
	}

	private CifinProperties() throws Exception
	{
		super("cifin");
	}
}
