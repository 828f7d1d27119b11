package cern.fesa.control.synchronization;

import cern.fesa.model.version.Version;

/**
 * Gives the synchronizer for a framework version; every version has the same one here.
 */
public final class SynchronizerFactory
{
	private static final SynchronizerFactory INSTANCE = new SynchronizerFactory();

	private final Synchronizer synchronizer = new Synchronizer();

	private SynchronizerFactory()
	{
	}

	public static SynchronizerFactory getInstance()
	{
		return INSTANCE;
	}

	public Synchronizer getSynchronizer(final Version fesaVersion)
	{
		return synchronizer;
	}
}
