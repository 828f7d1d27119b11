/*
 * STAND-IN for the configuration database client, which can't be had here: one client per database
 * environment, each handing out the stand-in service that stores what it is given (see
 * FesaDataManagementService).
 */
package cern.configdb.fesa.client;

import cern.configdb.fesa.FesaDataManagementService;

import java.util.EnumMap;
import java.util.Map;

public final class FesaDataManagementClient
{
	public enum DbEnvironment
	{
		DEV_GSI, TEST_GSI, PRO_GSI, TEST_GSI_REMOTE
	}

	private static final Map<DbEnvironment, FesaDataManagementClient> CLIENTS = new EnumMap<>(DbEnvironment.class);

	private final FesaDataManagementService service;

	private FesaDataManagementClient(final DbEnvironment environment)
	{
		service = new FesaDataManagementService(environment.name());
	}

	public static synchronized FesaDataManagementClient getInstance(final DbEnvironment environment)
	{
		return CLIENTS.computeIfAbsent(environment, FesaDataManagementClient::new);
	}

	public FesaDataManagementService getDataManagementService()
	{
		return service;
	}
}
