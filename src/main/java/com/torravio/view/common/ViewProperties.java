/*
 * Builds one shared ViewProperties on the first getInstance call and hands that same instance back
 * on every later call.
 */
package com.torravio.view.common;

import com.torravio.common.properties.PropertiesHandler;

/**
 * Parametros de las cuentas vista, leidos de view.properties.
 */
public class ViewProperties extends PropertiesHandler
{

	private static ViewProperties instance = null;

	public static ViewProperties getInstance() throws Exception
	{
		// Locking on the class keeps concurrent first calls from building two instances.
		synchronized (ViewProperties.class)
		{
			if (instance == null)
				instance = new ViewProperties();
		}

		return instance;
	}

	private ViewProperties() throws Exception
	{
		super("view");
	}
}
