package cern.fesa.control.resource;

/**
 * The user's name and password for the lab's services.
 */
public interface CredentialProvider
{
	String getUserName();

	String getPassword();
}
