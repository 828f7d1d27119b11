/*
 * The kind of project that a repository tag lookup is made for.
 */
package cern.fesa.model.type;

public enum ProjectType
{
	CLASS_PROJECT, DEPLOY_UNIT_PROJECT
}
