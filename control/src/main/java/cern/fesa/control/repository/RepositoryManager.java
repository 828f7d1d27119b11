/*
 * Declares repository queries on FESA projects: whether a tag exists for a project name, type and
 * version, whether a folder is a working copy, and a project's status as a list of files, with
 * failures raised as FesaException.
 */
package cern.fesa.control.repository;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.File;
import java.util.List;

/**
 * Version control of FESA projects.
 */
public interface RepositoryManager
{
	boolean doesTagExist(String projectName, ProjectType projectType, Version version) throws FesaException;

	boolean isProjectWorkingCopy(File projectRoot) throws FesaException;

	List<File> projectStatus(File projectRoot) throws FesaException;
}
