package cern.fesa.control.instantiation;

/**
 * An instantiation stored in the database for a deploy unit.
 */
public class InstantiationDefinition
{
}
