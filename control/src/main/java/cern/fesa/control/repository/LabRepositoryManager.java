/*
 * Wraps SVNKit to manage project trees in a Subversion repository: existence checks, sharing
 * (import plus tags and branches folders), status, add, commit, checkout, tag deletion and the
 * svn:ignore and svn:mime-type properties. Most operations first create the shared
 * SVNClientManager if it is missing. createClient tests the default SVN authentication against
 * repositoryUrl and falls back to the user name and password from the CredentialProvider. Remote
 * locations are built by createRemoteURL as root, then /class or /deploy-unit by project type,
 * then project name, then trunk, tags or branches, then an optional version segment. repositoryUrl
 * must be set before any repository call, because both the credential check and every URL build
 * parse it.
 */
package cern.fesa.control.repository;

import cern.fesa.control.resource.CredentialProvider;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNPropertyData;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;
import org.tmatesoft.svn.core.wc2.SvnGetInfo;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnTarget;

/**
 * Class for handling the interaction with SVN.
 */
public class LabRepositoryManager implements RepositoryManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(LabRepositoryManager.class);

    /**
     * Newline-separated ignore list: configureIgnore writes it verbatim as the svn:ignore value,
     * while configureIgnore and isIgnoreConfigured split it into single tokens, and
     * getDefaultSVNIgnore returns it unchanged.
     */
    private static final String IGNORE = "bin\nbuild\nprecompiled\ngenerated\nMakefile\nMakefile.dep\n.settings";

    private static final String LAB_IGNORE = "";

    /**
     * Folder segments placed after the project name in every remote URL; the two-argument
     * createRemoteURL uses TRUNK, so a project counts as existing when its trunk exists.
     */
    private static final String TRUNK = "trunk/";
    private static final String BRANCHES = "branches/";
    private static final String TAGS = "tags/";

    /**
     * Top-level category in each URL: CLASS_PROJECT maps to /class and every other project type to
     * /deploy-unit.
     */
    private static final String CLASS = "/class";
    private static final String DEPLOY_UNIT = "/deploy-unit";

    /**
     * Only stored and returned; no URL in this class is built from it.
     */
    private String beansRepositoryUrl;

    /**
     * Root of all remote URLs, parsed again on each URL build and each credential test, so a
     * malformed value surfaces as an SVNException wrapped in FesaException.
     */
    private String repositoryUrl;
    /**
     * Created lazily by createClient and shared by all operations; resetConnection sets it back to
     * null so the next call rebuilds it and checks credentials again.
     */
    private SVNClientManager client;
    /**
     * Consulted only when the default authentication fails in createClient, so it may go unused
     * for the whole session.
     */
    private CredentialProvider credentialProvider;

    /**
     * @param repositoryUrl
     *            the repositoryUrl to set
     */
    public void setRepositoryUrl(String repositoryUrl) {
        this.repositoryUrl = repositoryUrl;
    }

    /**
     * @param credentialProvider
     *            the credentialProvider to set
     */
    public void setCredentialProvider(CredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    /**
     * @return credential provider
     */
    public CredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    /**
     * Checks if a project exists in the repository.
     *
     * @param projectName
     *            the project name
     * @param projectType
     *            the project type
     * @return false if project doesn't exists
     * @throws FesaException
     *             failed repository action
     */
    public boolean doesProjectExist(String projectName, ProjectType projectType) throws FesaException {
        LOGGER.debug("Check if project with name {} already exists in repository", projectName);
        // Repository operations start with this lazy creation, so the first call can fail with the
        // credential FesaException before any URL is built.
        if (client == null) {
            createClient();
        }
        try {
            // For project "Foo" of CLASS_PROJECT this is <root>/class/Foo/trunk/, so a project
            // folder without trunk reads as missing.
            SVNURL url = createRemoteURL(projectName, projectType);
            // Revision -1 means HEAD; "" is the URL itself. A file or a directory at the URL both count as existing.
            return SVNNodeKind.NONE != client.createRepository(url, false).checkPath("", -1);
        } catch (SVNException e) {
            throw new FesaException("Could not check if project with name " + projectName + " already exists in repository", e);
        }
    }

    @Override
    public boolean doesTagExist(String projectName, ProjectType projectType, Version version) throws FesaException {
        LOGGER.debug("Check if project {} is already tagged for version {}", projectName, version);
        if (client == null) {
            createClient();
        }
        try {
            // For a deploy unit "Foo" this is <root>/deploy-unit/Foo/tags/ followed by
            // version.toSVNFormat().
            SVNURL url = createRemoteURL(projectName, projectType, TAGS, version);
            return SVNNodeKind.NONE != client.createRepository(url, false).checkPath("", -1);
        } catch (SVNException e) {
            // An SVNException whose message mentions kerberos is replaced by a user instruction,
            // and the original exception is not attached as the cause.
            if (e.getMessage().contains("kerberos")) {
                String message = "Please re-initialize your Kerberos ticket for SVN repository access.\nSwitch to the command line and type 'kinit'. Eclipse restart may be required.";
                LOGGER.error(message);
                throw new FesaException(message);

            } else {
                throw new FesaException("Could not check if project " + projectName + " is already tagged for version " + version, e);
            }
        }
    }

    public void deleteTag(String projectName, ProjectType projectType, Version version, String message) throws FesaException {
        LOGGER.debug("Delete {} project tag with version {}", projectName, version);
        if (client == null) {
            createClient();
        }
        try {
            SVNURL url = createRemoteURL(projectName, projectType, TAGS, version);
            // A remote delete is itself a commit carrying the given message; no working copy is
            // touched.
            client.getCommitClient().doDelete(new SVNURL[] { url }, message);
        } catch (SVNException e) {
            throw new FesaException("Could not delete " + projectName + " tag " + version, e);
        }
    }

    /**
     * Checks if a project exists as a working copy.
     *
     * @param projectRoot
     *            the project directory
     * @return true if project exists as a working copy
     * @throws FesaException
     *             failed repository action
     */
    @Override
    public boolean isProjectWorkingCopy(File projectRoot) throws FesaException {
        LOGGER.debug("Check if {} is a working copy", projectRoot.getName());
        if (client == null) {
            createClient();
        }
        try {
            // Any ID other than the exact literal "Unversioned directory", for example a revision
            // number or range, is taken as proof of a working copy.
            String id = client.getWCClient().doGetWorkingCopyID(projectRoot, "");
            return !id.equals("Unversioned directory");
        } catch (SVNException e) {
            throw new FesaException("Could not check if " + projectRoot + " is a working copy", e);
        }
    }

    /**
     * Checks the status of the files in a folder.
     * 
     * @param projectRoot
     *            the folder to check
     * @return the files that are neither normal nor ignored
     * @throws FesaException
     *             failed repository action
     */
    @Override
    public List<File> projectStatus(File projectRoot) throws FesaException {
        LOGGER.debug("Check status for {}", projectRoot.getName());
        if (client == null) {
            createClient();
        }

        final List<File> fileList = new ArrayList<>();
        // Only the contents status is tested, so a file whose only change is a property change
        // stays out of the list; unversioned, added, modified and missing files are collected.
        ISVNStatusHandler handler = new ISVNStatusHandler() {
            public void handleStatus(SVNStatus status) throws SVNException {
                SVNStatusType statusType = status.getContentsStatus();
                if (statusType != SVNStatusType.STATUS_NORMAL && statusType != SVNStatusType.STATUS_IGNORED) {
                    fileList.add(status.getFile());
                }

            }
        };
        try {
            // Runs locally with the remote flag off, over the whole tree, with reportAll and
            // includeIgnored false, so the handler sees changed entries only and the list fills
            // synchronously before it is returned.
            client.getStatusClient().doStatus(projectRoot, null, SVNDepth.INFINITY, false, false, false, true, handler, null);
            return fileList;
        } catch (SVNException e) {
            throw new FesaException("Could not check status for " + projectRoot.getName(), e);
        }
    }

    /**
     * Imports the project in SVN and creates additional folders for tags and
     * branches, then checks the project out into the given directory.
     *
     * @param projectRoot
     *            the project directory
     * @param projectType
     *            the project type
     * @param deep
     *            whether the whole directory tree is imported
     * @throws FesaException
     *             failed repository action
     */
    public void shareProject(File projectRoot, ProjectType projectType, boolean deep) throws FesaException {
        LOGGER.debug("Share project {} in repository", projectRoot.getName());
        if (client == null) {
            createClient();
        }
        try {
            String projectName = projectRoot.getName();
            SVNCommitClient commitClient = client.getCommitClient();
            SVNURL url = createRemoteURL(projectName, projectType);
            String commitMessage = "Share project " + projectName + " into SVN repository";

            // EMPTY imports the project directory alone without its children; INFINITY imports the
            // whole tree.
            SVNDepth depth = SVNDepth.EMPTY;
            if (deep) {
                depth = SVNDepth.INFINITY;
            }

            // The import commits the local tree to trunk but does not turn projectRoot into a
            // working copy; the checkout below does that.
            commitClient.doImport(projectRoot, url, commitMessage, null, true, true, depth);
            LOGGER.info("Project " + projectName + " imported into repository" + url);
            SVNURL urlTags = createRemoteURLTags(projectName, projectType);
            SVNURL urlBranches = createRemoteURLBranches(projectName, projectType);
            // Each doMkDir is a separate commit with an empty message; if one fails after the
            // import, trunk already exists, so a later doesProjectExist reports the project as
            // present.
            commitClient.doMkDir(new SVNURL[] { urlTags }, ""); // tags will be created in url/tags
            LOGGER.debug("Repository for tags created for project " + projectName);

            commitClient.doMkDir(new SVNURL[] { urlBranches }, ""); // branches will be created in url/branches
            LOGGER.debug("Repository for branches created for project " + projectName);

            SVNUpdateClient updateClient = client.getUpdateClient();
            // The checkout goes into the same directory that was imported; the final true allows
            // the existing unversioned files there to stay as obstructions instead of failing the
            // checkout.
            updateClient.doCheckout(url, projectRoot, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, true);
            LOGGER.info("Project " + projectName + " checked out from " + url + " into workspace");

            // svn:ignore is set only after the checkout because it is a working-copy property, and
            // it is left uncommitted here.
            configureIgnore(projectRoot);

        } catch (SVNException e) {
            throw new FesaException("Could not share project " + projectRoot.getName() + " into repository", e);
        }
    }

    /**
     * Add files in SVN.
     *
     * @param files
     *            to add
     * @throws FesaException
     *             failed repository action
     */
    public void add(File[] files) throws FesaException {
        LOGGER.debug("Add files {} in repository");
        if (client == null) {
            createClient();
        }
        try {
            SVNWCClient wcClient = client.getWCClient();
            // Force is on, so already versioned paths do not fail; unversioned parent folders are
            // added as well, the whole subtree is included, and ignored files are skipped.
            wcClient.doAdd(files, true, false, true, SVNDepth.INFINITY, true, false, true);
        } catch (SVNException e) {
            throw new FesaException("Could not add files in repository", e);
        }
    }

    /**
     * Checks for a folder if the ignore property is correctly configured in
     * SVN.
     *
     * @param projectRoot
     *            the folder path
     * @return true if ignore property is correctly configured
     * @throws FesaException
     *             failed repository action
     */
    public boolean isIgnoreConfigured(File projectRoot) throws FesaException {
        if (client == null) {
            createClient();
        }
        SVNWCClient wcClient = client.getWCClient();
        try {
            // A null result means the property is not set on this folder, which counts as not
            // configured.
            SVNPropertyData propertyData = wcClient.doGetProperty(projectRoot, "svn:ignore", null, null);
            if (propertyData == null) {
                LOGGER.debug("SVN property svn:ignore is not configured for {}", projectRoot.getName());
                return false;
            }

            // Each token only has to appear somewhere in the value: a value "Makefile.dep"
            // satisfies both "Makefile" and "Makefile.dep", and extra entries or a different order
            // still pass.
            String[] ignoredTokens = IGNORE.split("\n");
            String value = propertyData.getValue().getString();
            for (String token : ignoredTokens) {
                if (!value.contains(token)) {
                    LOGGER.debug("SVN property svn:ignore for {} does not contain {}", projectRoot.getName(), token);
                    return false;
                }
            }
        } catch (SVNException e) {
            throw new FesaException("Could not get svn:ignore property for " + projectRoot.getName(), e);
        }
        return true;
    }

    /**
     * Configure SVN to ignore some folders and files.
     *
     * @param projectRoot
     *            the folder path
     * @throws FesaException
     *             failed repository action
     */
    public void configureIgnore(File projectRoot) throws FesaException {
        if (client == null) {
            createClient();
        }
        // Before the property is set, every listed entry present on disk is scheduled for deletion
        // from version control, so that the ignore rule takes effect.
        String[] ignoredTokens = IGNORE.split("\n");
        SVNPropertyValue svnIgnore = SVNPropertyValue.create(IGNORE);
        SVNWCClient wcClient = client.getWCClient();
        try {
            for (String token : ignoredTokens) {
                File ignoredFile = new File(projectRoot, token);
                if (ignoredFile.exists()) {
                    try {
                        // Any SVNException from this deletion is swallowed, so the remaining
                        // tokens and the property step still run.
                        wcClient.doDelete(ignoredFile, false, false);
                    } catch (SVNException e) {
                        // a failed deletion is ignored
                    }
                }
            }
            // Depth EMPTY sets the property on projectRoot only, not on subfolders, and the full
            // IGNORE string replaces any previous value.
            wcClient.doSetProperty(projectRoot, "svn:ignore", svnIgnore, false, SVNDepth.EMPTY, null, null);
        } catch (SVNException e) {
            throw new FesaException("Could not configure SVN ignore settings for " + projectRoot.getName(), e);
        }
    }

    private boolean isFileWorkingCopy(File file, String projectName, ProjectType projectType) throws Exception {
        boolean isFileWorkingCopy = false;
        if (client == null) {
            createClient();
        }

        SvnOperationFactory svnOperationFactory = new SvnOperationFactory();
        try {
            // Project "Foo" of CLASS_PROJECT and file Foo.design give
            // <root>/class/Foo/trunk/src/Foo.design; the version is null, so nothing follows the
            // file name.
            SVNURL url = createRemoteFileURL(projectName, "src/" + file.getName(), projectType, TRUNK, null);
            SvnGetInfo getInfo = svnOperationFactory.createGetInfo();
            getInfo.setSingleTarget(SvnTarget.fromURL(url));
            SVNRevision rev = SVNRevision.create(getInfo.run().getRevision());
            LOGGER.info("Repository revision of file {} is {}.", file.getName(), rev.getNumber());
            if (rev.getNumber() == -1) {
                isFileWorkingCopy = false;
                LOGGER.info("File {} is not committed into the repository yet.", file.getName());
            } else {
                isFileWorkingCopy = true;
                LOGGER.info("File {} is in the repository.", file.getName());
            }
        } catch (SVNException svne) {
            // Every SVNException is caught here, and only the two listed codes are logged;
            // whatever the code, the result stays false and nothing is rethrown.
            SVNErrorCode errorCode = svne.getErrorMessage().getErrorCode();
            if (errorCode == SVNErrorCode.WC_NOT_DIRECTORY || errorCode == SVNErrorCode.WC_NOT_FILE) {
                isFileWorkingCopy = false;
                LOGGER.info("File {} is not under version control in the repository yet.", file.getName());
            }
        } finally {
            // Runs on every exit path to release the operation factory.
            svnOperationFactory.dispose();
        }

        return isFileWorkingCopy;
    }

    /**
     * Configure the xml file svn:mime-type to understand that is xml.
     *
     * @param projectRoot
     *            the folder path
     * @throws FesaException
     *             failed repository action
     */
    public void configureXMLMIMEFileType(File projectRoot) throws FesaException {
        if (client == null) {
            createClient();
        }
        // Probes src/<name>.design first; when it is missing, it switches to the .deploy file and
        // DEPLOY_UNIT_PROJECT without checking that this file exists, and the repository lookup
        // then decides.
        ProjectType projectType = ProjectType.CLASS_PROJECT;
        String projectPath = projectRoot.getAbsolutePath();
        String projectName = projectRoot.getName();
        // For projectRoot /ws/Foo this is /ws/Foo/src/Foo.design.
        String filePath = projectPath + File.separator + "src" + File.separator + projectName + ".design";
        File fesaXMLFile = new File(filePath);
        if (!fesaXMLFile.exists()) {
            filePath = projectPath + File.separator + "src" + File.separator + projectName + ".deploy";
            fesaXMLFile = new File(filePath);
            projectType = ProjectType.DEPLOY_UNIT_PROJECT;
        }
        if (fesaXMLFile != null) {
            SVNPropertyValue svnMIMEType = SVNPropertyValue.create("text/xml");
            SVNWCClient wcClient = client.getWCClient();
            try {
                // When the repository lacks the file, only an error is logged and the method
                // returns normally, without an exception.
                if (isFileWorkingCopy(fesaXMLFile, projectRoot.getName(), projectType)) {
                    LOGGER.info("Trying to adjust the XML mime file tipe of {}.", fesaXMLFile.getName());
                    // Changes the local property only; it reaches the repository with the next
                    // commit.
                    wcClient.doSetProperty(fesaXMLFile, "svn:mime-type", svnMIMEType, false, SVNDepth.EMPTY, null, null);
                    LOGGER.info("XML mime file type of {} set to text/xml", fesaXMLFile.getName());
                } else {
                    LOGGER.error("Could not configure XML mime file type settings for {}. File is not under version control.",
                            fesaXMLFile.getName());
                }
            } catch (SVNException e) {
                throw new FesaException("Could not configure XML mime file type settings for " + fesaXMLFile.getName(), e);
            } catch (Exception e) {
                throw new FesaException("Could not configure XML mime file type settings for " + fesaXMLFile.getName(), e);
            }
        }
    }

    /**
     * Establish connection with the repository.
     *
     * @throws FesaException
     *             failed repository action
     */
    public void connect() throws FesaException {
        // Its only effect is forcing client creation, and with it the credential check.
        if (client == null) {
            createClient();
        }
    }

    /**
     * Establish connection with the repository if user and password match.
     *
     * @param userName
     *            the user name
     * @param password
     *            the password
     * @throws FesaException
     *             failed repository action
     */
    public void checkCredential(String userName, String password) throws FesaException {
        LOGGER.debug("Check credential for user {}", userName);
        // Builds a separate authentication manager just for this test; nothing is stored, and the
        // shared client keeps its own credentials.
        ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(userName, password);
        checkCredential(authManager);
    }

    /**
     * Reset connection with the repository.
     */
    public void resetConnection() {
        LOGGER.debug("Reset connection to repository");
        // The next operation runs createClient again, retrying the default credentials first and
        // then those from the provider.
        client = null;
    }

    /**
     * A parse failure of repositoryUrl or a failed testConnection both become the same
     * authentication FesaException.
     */
    private void checkCredential(ISVNAuthenticationManager authManager) throws FesaException {
        SVNRepository repository = null;
        try {
            // Tests against the repository root, not a project path. Each call uses a new
            // repository object, closed again after the test.
            SVNURL url = SVNURL.parseURIEncoded(repositoryUrl);
            repository = SVNRepositoryFactory.create(url);
            repository.setAuthenticationManager(authManager);
            repository.testConnection();
        } catch (SVNException e) {
            throw new FesaException("Repository authentification failed", e);
        } finally {
            if (repository != null) {
                repository.closeSession();
            }
        }
    }

    private void createClient() throws FesaException {
        LOGGER.debug("Create connection to repository");
        // The options are created read-only, so SVNKit does not write back to the user's SVN
        // configuration.
        DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
        ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager();
        try {
            // try default
            checkCredential(authManager);
        } catch (FesaException e) {
            // If these credentials fail too, the second checkCredential's FesaException propagates
            // and client stays null, so the next call starts over.
            String userName = credentialProvider.getUserName();
            String password = credentialProvider.getPassword();
            authManager = SVNWCUtil.createDefaultAuthenticationManager(userName, password);
            // try with provided credentials
            checkCredential(authManager);
        }
        // The client keeps whichever authentication manager passed the test, default or from the
        // provider.
        client = SVNClientManager.newInstance(options, authManager);
    }

    public SVNURL createRemoteURL(String projectName, ProjectType projectType) throws SVNException, FesaException {
        return createRemoteURL(projectName, projectType, TRUNK, null);
    }

    public SVNURL createRemoteURLTags(String projectName, ProjectType projectType) throws SVNException, FesaException {
        return createRemoteURL(projectName, projectType, TAGS, null);
    }

    public SVNURL createRemoteURLTags(String projectName, ProjectType projectType, Version version) throws SVNException,
            FesaException {
        return createRemoteURL(projectName, projectType, TAGS, version);
    }

    public SVNURL createRemoteURLBranches(String projectName, ProjectType projectType) throws SVNException, FesaException {
        return createRemoteURL(projectName, projectType, BRANCHES, null);
    }

    /**
     * Example: "Foo", CLASS_PROJECT, TAGS and a version give <root>/class/Foo/tags/ followed by
     * version.toSVNFormat(); an empty project name skips both the name and the folder, giving just
     * <root>/class.
     */
    private SVNURL createRemoteURL(String projectName, ProjectType projectType, String svnFolder, Version version)
            throws SVNException, FesaException {
        SVNURL url = SVNURL.parseURIEncoded(repositoryUrl);
        if (projectType == ProjectType.CLASS_PROJECT) {
            url = url.appendPath(CLASS, true);
        } else {
            url = url.appendPath(DEPLOY_UNIT, true);
        }
        if (!projectName.isEmpty()) {
            url = url.appendPath(projectName + "/", true);
            url = url.appendPath(svnFolder + "/", true);
        }
        if (version != null) {
            url = url.appendPath(version.toSVNFormat(), true);
        }
        return url;
    }

    /**
     * Same construction as createRemoteURL, with fileName inserted after the folder; a version,
     * when present, is appended after the file name.
     */
    private SVNURL createRemoteFileURL(String projectName, String fileName, ProjectType projectType, String svnFolder,
            Version version) throws SVNException, FesaException {
        SVNURL url = SVNURL.parseURIEncoded(repositoryUrl);
        if (projectType == ProjectType.CLASS_PROJECT) {
            url = url.appendPath(CLASS, true);
        } else {
            url = url.appendPath(DEPLOY_UNIT, true);
        }
        if (!projectName.isEmpty()) {
            url = url.appendPath(projectName + "/", true);
            url = url.appendPath(svnFolder + "/", true);
        }
        if (!fileName.isEmpty()) {
            url = url.appendPath(fileName, true);
        }
        if (version != null) {
            url = url.appendPath(version.toSVNFormat(), true);
        }
        return url;
    }

    public String getProjectsRepositoryLocation(ProjectType type) throws FesaException {
        try {
            // The empty project name yields only the category folder, for example
            // <root>/deploy-unit, returned in decoded form.
            return createRemoteURL("", type).toDecodedString();
        } catch (SVNException | FesaException e) {
            throw new FesaException("Could not create repository location", e);
        }
    }

    /**
     * Returns fixed results without any repository access, as do getProjectBranch and the
     * two-argument configureIgnore.
     */
    public boolean isProjectBranchWorkingCopy(File projectRoot) throws FesaException {
        return false;
    }

    public String getProjectBranch(File projectRoot) throws FesaException {
        return null;
    }

    public void configureIgnore(File projectRoot, String svnIgnoreString) throws FesaException {
        // NOP
    }

    public String getDefaultSVNIgnore() {
        return IGNORE;
    }

    /**
     * Probes the class trunk URL of projectName at HEAD through its own operation factory, not the
     * shared client; false comes back only when an SVNException message contains "(kerberos)", and
     * every other failure, including a missing path, is logged and yields true.
     */
    public boolean isUserAuthenticated(String projectName) {

        SvnOperationFactory svnOperationFactory = new SvnOperationFactory();
        try {
            SVNURL url = createRemoteURL(projectName, ProjectType.CLASS_PROJECT);
            LOGGER.trace(url.toDecodedString() + " " + url.toString());
            SvnGetInfo getInfo = svnOperationFactory.createGetInfo();
            getInfo.setSingleTarget(SvnTarget.fromURL(url, SVNRevision.HEAD));
            getInfo.run();

        } catch (FesaException e) {
            LOGGER.error(e.getMessage());
        } catch (SVNException e) {
            LOGGER.error(e.getMessage());
            String message = e.getMessage();
            if (message.contains("(kerberos)")) {
                return false;
            }
        } catch (Exception e) {
            String message = e.getMessage();
            LOGGER.error(message);

        } finally {
            svnOperationFactory.dispose();
        }
        return true;
    }

    public String getBeansRepositoryLocation() {
        return beansRepositoryUrl;
    }

    public void setBeansRepositoryUrl(String beansRepositoryUrl) {
        this.beansRepositoryUrl = beansRepositoryUrl;
    }

    /**
     * Overload that takes a complete URL string and tests it as given, with no category, project
     * or trunk segments added.
     */
    public boolean doesProjectExist(String url) throws FesaException {
        LOGGER.debug("Check if URL {} exists in repository", url);
        if (client == null) {
            createClient();
        }
        try {
            SVNURL svnURL = SVNURL.parseURIEncoded(url);
            return SVNNodeKind.NONE != client.createRepository(svnURL, false).checkPath("", -1);
        } catch (SVNException e) {
            throw new FesaException("Could not check if URL " + url + " exists in repository", e);
        }
    }

    public void checkout(String url, File destination) throws FesaException {
        if (client == null) {
            createClient();
        }
        try {
            SVNUpdateClient updateClient = client.getUpdateClient();
            SVNURL svnURL = SVNURL.parseURIEncoded(url);
            // Checks out HEAD at full depth and tolerates unversioned files already in the
            // destination.
            updateClient.doCheckout(svnURL, destination, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, true);
        } catch (SVNException e) {
            throw new FesaException("Could not checkout URL " + url + " to destination " + destination.getAbsolutePath(), e);
        }
    }

    public void commit(File path, String commitMessage, boolean recursive) throws FesaException {
        if (client == null) {
            createClient();
        }
        try {
            SVNCommitClient commitClient = client.getCommitClient();
            SVNDepth depth;
            // Non-recursive still commits the path and its direct children, because IMMEDIATES is
            // used rather than EMPTY.
            if (recursive) {
                depth = SVNDepth.INFINITY;
            } else {
                depth = SVNDepth.IMMEDIATES;
            }

            // Locks are released, no changelist filter applies, and the commit is not forced.
            commitClient.doCommit(new File[] { path }, false, commitMessage, null, null, false, false, depth);
        } catch (SVNException e) {
            throw new FesaException("Could not commit " + path.getAbsolutePath(), e);
        }
    }

}
