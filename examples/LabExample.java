import cern.fesa.control.database.DataBaseManager;
import cern.fesa.control.instantiation.LabInstantiationManager;
import cern.fesa.control.repository.LabRepositoryManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.type.ProjectType;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.util.Collections;

/**
 * Example: LabExample DOCUMENT CPU DEPLOY_UNIT FEC_NAME [PROJECT_FOLDER]
 * exports DOCUMENT (an instance, or a design or deploy unit for CPU), creates the FEC folder
 * FEC_NAME for DEPLOY_UNIT and shares PROJECT_FOLDER in the repository.
 */
public class LabExample
{
	public static void main(final String[] args) throws Exception
	{
		final FesaDocument document = new FesaDocument(args[0]);
		final DataBaseManager dataBase = ServiceLocator.getService(DataBaseManager.class);
		final boolean exported = document.isInstantiationClass() ? dataBase.export(document) : dataBase.export(document, args[1]);
		System.out.println("Exported " + document.getName() + ": " + exported);

		final File fec = ServiceLocator.getService(LabInstantiationManager.class)
				.createFec(new FesaDocument(args[2]), args[3], Collections.singletonMap("Timing network", "NONE"));
		System.out.println("FEC folder " + fec + " holds " + String.join(", ", fec.list()));

		if (args.length > 4)
		{
			final File project = new File(args[4]);
			ServiceLocator.getService(LabRepositoryManager.class).shareProject(project,
					new File(project, "src/" + project.getName() + ".design").exists() ? ProjectType.CLASS_PROJECT : ProjectType.DEPLOY_UNIT_PROJECT, true);
			System.out.println("Shared " + project);
		}
	}
}
