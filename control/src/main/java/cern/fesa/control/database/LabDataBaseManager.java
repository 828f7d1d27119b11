/*
 * Exports design, deploy-unit and instantiation documents to one of two data management services,
 * chosen by the document's state. Documents in state "operational" or "inUse" go to the service
 * obtained for PRO_GSI, "development" goes to the one obtained for TEST_GSI, and any other state
 * is sent nowhere. Both export methods fetch both services again on every call. They then check
 * whether the related class design declares subset interfaces; if it does,
 * generateSubsetsAndExport has the version's synchronizer write subset files and calls export
 * again for each file instead of exporting the original. Production inserts also require a version
 * of at least 4.2.0, and each insert takes its user name from the injected credential provider.
 */
package cern.fesa.control.database;

import cern.configdb.fesa.FesaDataManagementService;
import cern.configdb.fesa.client.FesaDataManagementClient;
import cern.fesa.control.instantiation.InstantiationDefinition;
import cern.fesa.control.resource.CredentialProvider;
import cern.fesa.control.synchronization.Synchronizer;
import cern.fesa.control.synchronization.SynchronizerFactory;
import cern.fesa.control.utils.LabUtils;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;
import cern.fesa.utils.file.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * LabDataBaseManager: Implementation of data source for database source of Lab FESA3
 *
 * <p>
 * Documents in state "operational" or "inUse" are exported to the production database,
 * documents in state "development" are exported to the development database.
 * Instance and instance subset files are exported as instantiation units.
 */

public class LabDataBaseManager implements DataBaseManager, InitializingBean
{
	private static final Logger LOGGER = LoggerFactory.getLogger(LabDataBaseManager.class);
	/**
	 * Last environment resolved by setDbEnvironment or setReleaseDatabase; any unrecognised name
	 * resolves to TEST_GSI.
	 */
	private FesaDataManagementClient.DbEnvironment dbEnvironment;
	private CredentialProvider credentialProvider;

	/**
	 * Passed as the mode argument to every insertInstantiationUnit call; class and deployment
	 * inserts pass the cpu instead.
	 */
	private static final String MODE = "NORMAL";

	/**
	 * Receives documents in state "development"; bound to the TEST_GSI client at the start of each
	 * export.
	 */
	private FesaDataManagementService dataManagementServiceDev;
	/**
	 * Receives documents in state "operational" or "inUse"; bound to the PRO_GSI client at the
	 * start of each export.
	 */
	private FesaDataManagementService dataManagementServicePro;
	

	private static final String STATE = "state";
	/**
	 * Selects every device-instance under any class of an instantiation unit; read only by
	 * determineInstanceState.
	 */
	private static final String XPATH_DEV_INSTANCE = "/instantiation-unit/classes/*/device-instance";
	/**
	 * Its text is cut after the last dot to give the FEC name that appears in the instance log
	 * messages.
	 */
	private static final String XPATH_SERVER_NAME = "instantiation-unit/information/server-name";
	/**
	 * Names the deploy unit whose .deploy file isSubsetDefined opens to reach the class design
	 * behind an instance file.
	 */
	private static final String XPATH_DU_NAME = "instantiation-unit/information/deploy-unit-name";
	/**
	 * A class design with one or more matches here counts as having subsets.
	 */
	private static final String XPATH_SUBSETS = "equipment-model/interface/subset-interfaces/subset";
	

	public LabDataBaseManager()
	{
	}

	/**
	 * @param dbEnvironment
	 *            the dbEnvironment to set
	 */
	public void setDbEnvironment(final String dbEnvironment)
	{
		// A switch on a null string throws NullPointerException, so callers must pass a value;
		// unknown names such as "PRO" fall to the default and become TEST_GSI.
		switch (dbEnvironment)
		{
		case "DEV_GSI":
			this.dbEnvironment = FesaDataManagementClient.DbEnvironment.DEV_GSI;
			break;
		case "TEST_GSI":
			this.dbEnvironment = FesaDataManagementClient.DbEnvironment.TEST_GSI;
			break;
		case "PRO_GSI":
			this.dbEnvironment = FesaDataManagementClient.DbEnvironment.PRO_GSI;
			break;
		case "TEST_GSI_REMOTE":
			this.dbEnvironment = FesaDataManagementClient.DbEnvironment.TEST_GSI_REMOTE;
			break;
		default:
			this.dbEnvironment = FesaDataManagementClient.DbEnvironment.TEST_GSI;
			break;
		}

	}

	/**
	 * @param releaseDatabase
	 *            the releaseDatabase to set
	 */
	public void setReleaseDatabase(final String releaseDatabase)
	{
		final FesaDataManagementClient.DbEnvironment newEnv;
		switch (releaseDatabase)
		{
		case "PRO_GSI":
			newEnv = FesaDataManagementClient.DbEnvironment.PRO_GSI;
			break;
		case "DEV_GSI":
			newEnv = FesaDataManagementClient.DbEnvironment.DEV_GSI;
			break;
		case "TEST_GSI":
			newEnv = FesaDataManagementClient.DbEnvironment.TEST_GSI;
			break;
		case "TEST_GSI_REMOTE":
			newEnv = FesaDataManagementClient.DbEnvironment.TEST_GSI_REMOTE;
			break;
		default:
			newEnv = FesaDataManagementClient.DbEnvironment.TEST_GSI;
			break;
		}
		// Services are fetched again only when the resolved environment changes: the first call
		// with "PRO_GSI" while the field is null refreshes them, and a repeat call does not.
		if (newEnv != dbEnvironment)
		{
			dbEnvironment = newEnv;
			updateDataManagementService();
		}
	}

	/**
	 * Binds the development slot to the TEST_GSI client and the production slot to the PRO_GSI
	 * client, the same pairing both export methods use.
	 */
	protected void updateDataManagementService()
	{
		dataManagementServiceDev = FesaDataManagementClient.getInstance(
				FesaDataManagementClient.DbEnvironment.TEST_GSI).getDataManagementService();
		dataManagementServicePro = FesaDataManagementClient.getInstance(
				FesaDataManagementClient.DbEnvironment.PRO_GSI).getDataManagementService();
	}

	/**
	 * @param credentialProvider
	 *            the credentialProvider to set
	 */
	public void setCredentialProvider(final CredentialProvider credentialProvider)
	{
		this.credentialProvider = credentialProvider;
	}

	/**
	 * Handles instantiation units (.instance documents and .instancesubset files). Any failure,
	 * including the DEV-version refusal and the unsupported-document error, reaches the caller as
	 * a FesaException naming the document, with the original as its cause. On success it returns
	 * true.
	 */
	@Override
	public boolean export(final FesaDocument fesaDocument)
			throws FesaException
	{

		dataManagementServiceDev = FesaDataManagementClient.getInstance(
				FesaDataManagementClient.DbEnvironment.TEST_GSI).getDataManagementService();
		dataManagementServicePro = FesaDataManagementClient.getInstance(
				FesaDataManagementClient.DbEnvironment.PRO_GSI).getDataManagementService();

		// When the class behind this instance declares subsets, only the generated subset files
		// are exported and the document itself is not inserted.
		if (isSubsetDefined(fesaDocument)){
			generateSubsetsAndExport(fesaDocument,"");
			return true;
		}



		LOGGER.debug("Exporting {} to FESA3 database", fesaDocument.getName());
			final FesaEntity entity;
		try
		{

			final String xml;

			if(fesaDocument.isInstantiationClass()){

				entity = fesaDocument.read();
				// Documents whose version is flagged as dev are refused before any file content is
				// read.
				if (entity.getVersion().isDev())
				{
					throw new FesaException("Could not export " + fesaDocument.getName()
							+ " to database because FESA version is DEV");
				}
				xml= FileUtils.readFile(fesaDocument);

				// Requires setCredentialProvider to have been called; a missing provider ends in
				// the wrapped exception below.
				final String userName = credentialProvider.getUserName();				

				//Path to FEC
				List<Node> nodes = entity.getNodes(XPATH_SERVER_NAME);
				String fecName = "";

				if(nodes.size()>0){
					fecName = nodes.get(0).getTextContent();
					// For "srv.lab.fec01" lastIndexOf gives 7 and substring(8) yields "fec01";
					// with no dot lastIndexOf is -1 and the whole text is kept.
					int pos = fecName.lastIndexOf(".");
					fecName = fecName.substring(pos + 1, fecName.length()); 
				}	

				// The state comes from LabUtils and not from a header, because instantiation units
				// are routed by a state derived from the document.
				final String state = LabUtils.determineFESADUState(fesaDocument);
		                

				if("operational".equals(state)||"inUse".equals(state))
				{
					// Below 4.2.0, for example 4.1.x, the insert is skipped and only an error is
					// logged; execution still reaches the info log and the return of true.
					if (entity.getFesaVersion().greaterOrEqual(new Version("4.2.0"))){
						LOGGER.debug("Exporting {} to operational FESA3 database", fesaDocument.getName());
						dataManagementServicePro.insertInstantiationUnit(xml,
						userName, MODE);

					}
					else{
						LOGGER.error("Could not export {} to productive FESA3 database because of wrong FESA3 version. Must be FESA3 4.2.0 or above.", fesaDocument.getName());

					}

				}
				else
				{
					// Any state other than the three handled ones leaves both services untouched
					// without a log entry.
					if ("development".equals(state))
					{
						LOGGER.debug("Exporting {} to development FESA3 database", fesaDocument.getName());
						dataManagementServiceDev.insertInstantiationUnit(xml,
						userName, MODE);

					}
				}

				LOGGER.info("FESA instance " + fesaDocument.getName() + " for FEC " + fecName + " inserted into DB." );

				
			}
			else if(fesaDocument.getName().endsWith(".instancesubset")){
				entity = fesaDocument.read();
				if (entity.getVersion().isDev())
				{
					throw new FesaException("Could not export " + fesaDocument.getName()
							+ " to database because FESA version is DEV");
				}
				xml= FileUtils.readFile(fesaDocument);

				final String userName = credentialProvider.getUserName();				

				//Path to FEC
				List<Node> nodes = entity.getNodes(XPATH_SERVER_NAME);
				String fecName = "";

				if(nodes.size()>0){
					fecName = nodes.get(0).getTextContent();
					int pos = fecName.lastIndexOf(".");
					fecName = fecName.substring(pos + 1, fecName.length()); 
				}	

				final String state = LabUtils.determineFESADUState(fesaDocument);
		                

				if("operational".equals(state)||"inUse".equals(state))
				{
					if (entity.getFesaVersion().greaterOrEqual(new Version("4.2.0"))){
						LOGGER.debug("Exporting {} to operational FESA3 database", fesaDocument.getName());
						dataManagementServicePro.insertInstantiationUnit(xml,
						userName, MODE);

					}
					else{
						LOGGER.error("Could not export {} to productive FESA3 database because of wrong FESA3 version. Must be FESA3 4.2.0 or above.", fesaDocument.getName());

					}

				}
				else
				{
					if ("development".equals(state))
					{
						LOGGER.debug("Exporting {} to development FESA3 database", fesaDocument.getName());
						dataManagementServiceDev.insertInstantiationUnit(xml,
						userName, MODE);

					}
				}

				LOGGER.info("Subset FESA instance " + fesaDocument.getName() + " for FEC " + fecName + " inserted into DB." );

			

			}

			else{
				// Thrown inside the try, so the catch below wraps it again and the caller sees
				// this message as the cause.
				throw new FesaException("Could not export " + fesaDocument.getName()
						+ ". Document is not an instantiation class");

			}
			
			return true;

		}
		catch (Exception e)
		{
			throw new FesaException("Could not export to database: " + fesaDocument.getName(), e);
		}

	}

	/**
	 * Handles design classes, deploy units and their .subset and .deploysubset files, passing cpu
	 * with every insert. Unlike the single-argument variant, it reads the document and applies the
	 * DEV check before the services are refreshed and before the subset check. State is taken from
	 * each document's header, and a document matching no branch returns true without any insert.
	 */
	@Override
	public boolean export(final FesaDocument fesaDocument, final String cpu)
			throws FesaException
	{
		LOGGER.debug("Exporting {} for cpu {} to FESA3 database", fesaDocument.getName(), cpu);
		final FesaEntity entity = fesaDocument.read();
		if (entity.getVersion().isDev())
		{
			throw new FesaException("Could not export " + fesaDocument.getName()
					+ " to database because FESA version is DEV");
		}

		dataManagementServiceDev = FesaDataManagementClient.getInstance(
				FesaDataManagementClient.DbEnvironment.TEST_GSI).getDataManagementService();
		dataManagementServicePro = FesaDataManagementClient.getInstance(
				FesaDataManagementClient.DbEnvironment.PRO_GSI).getDataManagementService();

		if (isSubsetDefined(fesaDocument)){
			// cpu is passed on so that each generated class or deploy subset is exported with the
			// same cpu.
			generateSubsetsAndExport(fesaDocument,cpu);
			return true;
		}

		try
		{
			final String xml=FileUtils.readFile(fesaDocument);

			final String userName = credentialProvider.getUserName();
			if (fesaDocument.isDesignClass())
			{
				DesignClass fesaClass = (DesignClass) entity;
				String state = fesaClass.getHeader().getState();

				// Insert errors are logged and wrapped here, then caught by the outer handler and
				// wrapped again, so the cause chain carries two exceptions with the same message.
				try
				{


					if("operational".equals(state) || "inUse".equals(state))
					{
						if (entity.getFesaVersion().greaterOrEqual(new Version("4.2.0"))){
							LOGGER.debug("Exporting {} to operational FESA3 database", fesaDocument.getName());
							dataManagementServicePro.insertClassDesign(xml,
							userName, cpu);	

						}
						else{
							LOGGER.error("Could not export {} to productive FESA3 database because of wrong FESA3 version. Must be FESA3 4.2.0 or above.", fesaDocument.getName());

						}
									
					}
					else
					{
						if ("development".equals(state))
						{
							LOGGER.debug("Exporting {} to development FESA3 database", fesaDocument.getName());
							dataManagementServiceDev.insertClassDesign(xml,
							userName, cpu);
						}
					}
				}
				catch (Exception e)
				{
					LOGGER.error(e.getMessage());
					throw new FesaException("Could not export to database: " + fesaDocument.getName() + " for cpu " + cpu, e);
				}

				LOGGER.info("Class "  + fesaDocument.getName() + " inserted into database." );

			}
			else if (fesaDocument.isDeployUnit())
			{
				DeployUnit fesaDeployUnit = (DeployUnit) entity;
				String state = fesaDeployUnit.getHeader().getState();
				
				try
				{					
					if("operational".equals(state) || "inUse".equals(state))
					{
						if (entity.getFesaVersion().greaterOrEqual(new Version("4.2.0"))){
							LOGGER.debug("Exporting {} to operational FESA3 database", fesaDocument.getName());
							dataManagementServicePro.insertDeployment(xml,
									userName, cpu);	

						}
						else{
							LOGGER.error("Could not export {} to productive FESA3 database because of wrong FESA3 version. Must be FESA3 4.2.0 or above.", fesaDocument.getName());

						}
									
					}
					else
					{
						if ("development".equals(state))
						{
							LOGGER.debug("Exporting {} to development FESA3 database", fesaDocument.getName());
							dataManagementServiceDev.insertDeployment(xml,
									userName, cpu);
						}
					}
					
					
				}
					
				catch (Exception e)
				{
					LOGGER.error(e.getMessage());
					throw new FesaException("Could not export to database: " + fesaDocument.getName() + " for cpu " + cpu, e);
				}

				LOGGER.info("Deploy-unit "  + fesaDocument.getName() + " inserted into database." );

				 
			} else if(fesaDocument.getName().endsWith(".subset")){
				// Class subset files are read as DesignClass and inserted as class designs under
				// the same state and version rules.
				DesignClass fesaClass = (DesignClass) entity;
				String state = fesaClass.getHeader().getState();



				try
				{

					if("operational".equals(state) || "inUse".equals(state))
					{
						if (entity.getFesaVersion().greaterOrEqual(new Version("4.2.0"))){
							LOGGER.debug("Exporting {} to operational FESA3 database", fesaDocument.getName());
							dataManagementServicePro.insertClassDesign(xml,
									userName, cpu);
						}
						else{
							LOGGER.error("Could not export {} to productive FESA3 database because of wrong FESA3 version. Must be FESA3 4.2.0 or above.", fesaDocument.getName());
						}
					}
					else
					{
						if ("development".equals(state))
						{
							LOGGER.debug("Exporting {} to development FESA3 database", fesaDocument.getName());
							dataManagementServiceDev.insertClassDesign(xml,
									userName, cpu);
						}
					}
					
					
				}
					
				catch (Exception e)
				{
					LOGGER.error(e.getMessage());
					throw new FesaException("Could not export to database: " + fesaDocument.getName() + " for cpu " + cpu, e);
				}

				LOGGER.info("Subset class "  + fesaDocument.getName() + " inserted into database." );

			}else if(fesaDocument.getName().endsWith(".deploysubset")){
				// Deploy subset files are read as DeployUnit and inserted as deployments.
				DeployUnit fesaDeployUnit = (DeployUnit) entity;
				String state = fesaDeployUnit.getHeader().getState();
				try
				{					
					if("operational".equals(state) || "inUse".equals(state))
					{
						if (entity.getFesaVersion().greaterOrEqual(new Version("4.2.0"))){
							LOGGER.debug("Exporting {} to operational FESA3 database", fesaDocument.getName());
							dataManagementServicePro.insertDeployment(xml,
									userName, cpu);	

						}
						else{
							LOGGER.error("Could not export {} to productive FESA3 database because of wrong FESA3 version. Must be FESA3 4.2.0 or above.", fesaDocument.getName());

						}
									
					}
					else
					{
						if ("development".equals(state))
						{
							LOGGER.debug("Exporting {} to development FESA3 database", fesaDocument.getName());
							dataManagementServiceDev.insertDeployment(xml,
									userName, cpu);
						}
					}
					
					
				}
					
				catch (Exception e)
				{
					LOGGER.error(e.getMessage());
					throw new FesaException("Could not export to database: " + fesaDocument.getName() + " for cpu " + cpu, e);
				}

				LOGGER.info("Subset deploy-Unit "  + fesaDocument.getName() + " inserted into database." );

			}
			// Also reached when the document matched none of the four kinds, so true does not
			// prove that anything was inserted.
			return true;
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage());
			throw new FesaException("Could not export to database: " + fesaDocument.getName() + " for cpu " + cpu, e);
		}

	}

	public List<InstantiationDefinition> getInstantiationDefinitions(final String deployUnitName){

		return null;

	}

	public FesaDocument extractInstantiation(final InstantiationDefinition instantiationDef, final File fecFolder)
			throws FesaException
	{
		return null;
	}

	public String extractFesa210Class(final String className, final String classVersion)
	{
			return null;
	}


	/**
	 * Called by Spring once properties are injected; it checks nothing, so the credential provider
	 * may still be unset at export time.
	 */
	public void afterPropertiesSet()
			throws Exception
	{
	}


	/**
	 * Resolves the class design behind the document and asks getSubsetDefinition. For a deploy
	 * unit with project path /ws/MyDU and class MyClass, the design is
	 * /ws/MyDU/../MyClass/src/MyClass.design. For an instance it first opens
	 * <projectPath>/src/<deploy-unit-name>.deploy and derives the path the same way. Errors are
	 * logged and yield false.
	 */
	private boolean isSubsetDefined(final FesaDocument document){
		try{
			final FesaEntity entity = document.read();
			if(document.isDesignClass()){
				return getSubsetDefinition(document.getAbsolutePath());

			}else if(document.isDeployUnit()){
				DeployUnit deployUnit = (DeployUnit) entity;
				List<DesignClassHeader> classHeaders = deployUnit.getClasses();

				String className = "";
				// The loop keeps the last class name. An empty list leaves it empty, which gives a
				// path ending in src/.design that fails to read and so yields false.
				for (DesignClassHeader h : classHeaders) {
  					className = h.getName();
				}

				String path2Class = document.getProjectPath() + "/../" + className + File.separator + "src" + File.separator + className + ".design";
				return getSubsetDefinition(path2Class);

			}else if(document.isInstantiationClass()){
			
				List<Node> nodes = entity.getNodes(XPATH_DU_NAME);
				String duName = "";

				if(nodes.size()>0){
					duName = nodes.get(0).getTextContent();
				}	
				// An instance without a deploy-unit-name node gives a file named ".deploy", and
				// the read failure ends in the catch below.
				String duFile = document.getProjectPath() + File.separator + "src" + File.separator + duName + ".deploy"; 	
					
				FesaDocument duDesign = new FesaDocument(duFile);
				DeployUnit deployUnit = (DeployUnit) duDesign.read();
				List<DesignClassHeader> classHeaders = deployUnit.getClasses();

				String className = "";
				for (DesignClassHeader h : classHeaders) {
  					className = h.getName();
				}

				String path2Class = document.getProjectPath() + "/../" + className + File.separator + "src" + File.separator + className + ".design";
				return getSubsetDefinition(path2Class);

			}else{
				return false;
			}

			
		}
		catch (Exception e){
			LOGGER.error(e.getMessage());
		}

		return false;

	}

	/**
	 * Returns true when at least one subset element exists; an unreadable or unparsable design is
	 * logged and counts as having no subsets.
	 */
	boolean getSubsetDefinition(final String path2Class){

		try
		{
			final FesaDocument classDesign = new FesaDocument(path2Class);
			final FesaEntity classEntity = classDesign.read();
			List<Node> subsetNodes = classEntity.getNodes(XPATH_SUBSETS);


			if(subsetNodes.size() > 0){
				return true;
			}
			
		}
		catch (Exception e){
			LOGGER.error(e.getMessage());
		}

		return false;

	}

	/**
	 * Takes a majority vote over the state attributes of the device instances, with ties going to
	 * development: 2 development and 2 operational give "development", 1 and 3 give "operational".
	 * Instances without the attribute are not counted, and a read failure returns the initial
	 * "development".
	 */
	@Deprecated
	private String determineInstanceState(FesaDocument fesaDocument){

		String state = "development" ;
		FesaEntity entity;

		try{
			entity = fesaDocument.read();
			final InstantiationClass fesaInstance = (InstantiationClass) entity;
			int developmentCount = 0;
			int operationalCount = 0;

			final List<Element> devInstances = fesaInstance.getElements(XPATH_DEV_INSTANCE);

			for (int i = 0; i < devInstances.size(); i++)
			{
				final Element e = devInstances.get(i);
				if (e.hasAttribute(STATE))
				{
					switch (e.getAttribute(STATE))
					{
					case "development":
						developmentCount++;
						break;
					case "operational":
						operationalCount++;
					default:
						break;
					}
				}
			}

			if (developmentCount >= operationalCount)
			{
				state = "development";
			}
			else
			{
				state = "operational";
			}
		}

		catch (Exception e){
			LOGGER.error(e.getMessage());
		}

		return state;

	}


	/**
	 * Has the synchronizer for the document's version write subset files; a null result means
	 * nothing is exported. Each file in the subset directory whose name contains "subset" is then
	 * exported: instance-derived files through the single-argument export, the others with the
	 * given cpu.
	 */
	private void generateSubsetsAndExport(final FesaDocument fesaDocument, final String cpu) throws FesaException{

		final FesaEntity entity = fesaDocument.read();
		final Synchronizer synchronizer = SynchronizerFactory.getInstance().getSynchronizer(entity.getFesaVersion());

		if (synchronizer.synchronizeSubsets(fesaDocument) != null){
			// For other documents the directory sits beside the parent folder: /p/src/X.design
			// gives /p/subset.
			String path = fesaDocument.getParentFile().getParentFile().getAbsolutePath() + File.separator + "subset";

			if(fesaDocument.getName().endsWith(".instance")){
				// Instance subsets are written next to the instance: /p/src/a.instance gives
				// /p/src/subset.
				path = fesaDocument.getParentFile().getAbsolutePath() + File.separator + "subset";
				LOGGER.trace("Path of instance subset: {}", path);
			}else{
				LOGGER.trace("Path of subset file: {}", path);
			}

			LOGGER.info("Subset(s) for {} are created in {}.", fesaDocument.getName() , path);

			File subsetDirectory = new File(path);

			File[] subsetFiles = subsetDirectory.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(final File dir, final String name){
					// Matches "subset" anywhere in the name, so .subset, .deploysubset and
					// .instancesubset files all pass.
					if(name.contains("subset")){
						return true;
					}
					return false;
				}
			});

			if(subsetFiles.length != 0){

				for (File subsetFile : subsetFiles) {
					final FesaDocument subsetDocument = new FesaDocument(subsetFile);
					if(fesaDocument.getName().endsWith(".instance")){
						export(subsetDocument);
					}else{
						export(subsetDocument,cpu);
					}
					
    			}
			}

		}

	}

	/**
	 * Delegates to getLabSpecificCriticalWarnings and wraps any failure in a FesaException naming
	 * the document.
	 */
	public String[] getLabSpecificWarnings(final FesaDocument fesaDocument)
			throws FesaException
	{

		try
		{
			return getLabSpecificCriticalWarnings(fesaDocument);
		}
		catch (Exception e){
			throw new FesaException("Could not export " + fesaDocument.getName(), e);
		}
	}

	public String[] getLabSpecificCriticalWarnings(final FesaDocument fesaDocument)
			throws FesaException
	{
		try{

			// The list is created empty and nothing is added, so this method returns an empty
			// array for every document.
			final List <String> specificCriticalWarnings = new ArrayList<String>() ;
			if (specificCriticalWarnings.isEmpty()){
				return new String[0];
			}else{
				return specificCriticalWarnings.toArray(new String[specificCriticalWarnings.size()]);
			}
		
		}

		catch (Exception e){
			throw new FesaException("Could not export " + fesaDocument.getName(), e);
		}

	}
}
