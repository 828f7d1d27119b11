package cern.fesa.control.database;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;

/**
 * Export of FESA documents to the configuration database.
 */
public interface DataBaseManager
{
	boolean export(FesaDocument fesaDocument) throws FesaException;

	boolean export(FesaDocument fesaDocument, String cpu) throws FesaException;
}
