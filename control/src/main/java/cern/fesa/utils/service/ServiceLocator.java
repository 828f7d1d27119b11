package cern.fesa.utils.service;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Gives the lab's services, created and wired by the Spring context in "fesa-services.xml".
 */
public final class ServiceLocator
{
	private static ClassPathXmlApplicationContext context;

	private ServiceLocator()
	{
	}

	public static synchronized <T> T getService(final Class<T> type)
	{
		if (context == null)
		{
			context = new ClassPathXmlApplicationContext(new String[] { "fesa-services.xml" }, false);
			context.setClassLoader(ServiceLocator.class.getClassLoader());
			context.refresh();
		}
		return context.getBean(type);
	}
}
