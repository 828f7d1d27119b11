/*
 * Keeps the credentials in two fields, set through the setters and read through the
 * CredentialProvider getters.
 */
package cern.fesa.control.resource;

/**
 * Credentials from the settings; an unset one is empty.
 */
public class SettingsCredentialProvider implements CredentialProvider
{
	/**
	 * Both start empty, so the getters return "" rather than null until they are set.
	 */
	private String userName = "";
	private String password = "";

	public void setUserName(final String userName)
	{
		this.userName = userName;
	}

	public void setPassword(final String password)
	{
		this.password = password;
	}

	@Override
	public String getUserName()
	{
		return userName;
	}

	@Override
	public String getPassword()
	{
		return password;
	}
}
