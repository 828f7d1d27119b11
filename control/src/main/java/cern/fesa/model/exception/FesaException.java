package cern.fesa.model.exception;

/**
 * Failure of a FESA operation. The error code names the kind of the underlying cause.
 */
public class FesaException extends Exception
{
	private static final long serialVersionUID = 1L;

	public FesaException(final String message)
	{
		super(message);
	}

	public FesaException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

	public String getErrorCode()
	{
		return getCause() == null ? "FESA" : getCause().getClass().getSimpleName();
	}
}
