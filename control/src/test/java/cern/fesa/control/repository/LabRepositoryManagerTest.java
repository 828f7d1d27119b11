/*
 * Runs the lab repository manager against a local Subversion repository made anew for each test in
 * a temporary folder. Before each test, the shared manager is pointed at that repository, and the
 * sample class and deploy unit projects are copied and shared, the class with a build output file
 * already in its bin folder. The tests then check where shared projects land, tag lookup and
 * deletion, status, add, commit and checkout of a working copy, the XML MIME property and
 * connecting. Every check depends on the setup having run first.
 */
package cern.fesa.control.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.control.TestProjects;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCopySource;
import org.tmatesoft.svn.core.wc.SVNRevision;

class LabRepositoryManagerTest {

   @TempDir
   Path work;
   String repository;
   File classProject;
   /**
    * One instance from the service locator serves all tests, so its repository URL is set again in
    * the setup of each test.
    */
   LabRepositoryManager manager = ServiceLocator.getService(LabRepositoryManager.class);

   @BeforeEach
   void createRepositoryAndShare() throws Exception {
      // The two flags enable revision property changes and refuse to overwrite an existing
      // repository; the result is the repository's URL as a string.
      repository = SVNRepositoryFactory.createLocalRepository(work.resolve("repo").toFile(), true, false).toString();
      manager.setRepositoryUrl(repository);
      // The connection is reset after the URL changes, the same order the connection test uses
      // before connecting elsewhere.
      manager.resetConnection();
      Path projects = Files.createDirectory(work.resolve("projects"));
      TestProjects.copyTo(projects);
      classProject = projects.resolve("TestClass").toFile();
      // The build output exists before sharing, so the empty status checked later shows that bin
      // is ignored, which isIgnoreConfigured also confirms.
      Files.createDirectories(projects.resolve("TestClass/bin"));
      Files.writeString(projects.resolve("TestClass/bin/TestClass.o"), "build output");
      manager.shareProject(classProject, ProjectType.CLASS_PROJECT, true);
      manager.shareProject(projects.resolve("TestDU").toFile(), ProjectType.DEPLOY_UNIT_PROJECT, true);
   }

   @Test
   void sharedProjectsLandInTheirTypeFolder() throws Exception {
      // A class project lands under class/<name> with trunk, tags and branches; a deploy unit
      // lands under deploy-unit/<name>/trunk.
      assertTrue(manager.doesProjectExist(repository + "/class/TestClass/trunk/src/TestClass.design"));
      assertTrue(manager.doesProjectExist(repository + "/class/TestClass/tags"));
      assertTrue(manager.doesProjectExist(repository + "/class/TestClass/branches"));
      assertTrue(manager.doesProjectExist(repository + "/deploy-unit/TestDU/trunk/src/TestDU.deploy"));
      assertTrue(manager.isProjectWorkingCopy(classProject));
      assertTrue(manager.isIgnoreConfigured(classProject));
      // A lookup by name searches only the folder of the given type, so TestDU is found as a
      // deploy unit and not as a class.
      assertTrue(manager.doesProjectExist("TestDU", ProjectType.DEPLOY_UNIT_PROJECT));
      assertFalse(manager.doesProjectExist("TestDU", ProjectType.CLASS_PROJECT));
      assertEquals(repository + "/class", manager.getProjectsRepositoryLocation(ProjectType.CLASS_PROJECT));
      assertEquals(repository + "/deploy-unit", manager.getProjectsRepositoryLocation(ProjectType.DEPLOY_UNIT_PROJECT));
   }

   @Test
   void tagsAreFoundAndDeleted() throws Exception {
      Version version = new Version("1.0.0");
      assertFalse(manager.doesTagExist("TestClass", ProjectType.CLASS_PROJECT, version));
      SVNURL trunk = SVNURL.parseURIEncoded(repository + "/class/TestClass/trunk");
      // The tag is made here by a server-side copy of trunk, so the test expects version 1.0.0 to
      // map to the folder tags/1_0_0.
      SVNClientManager.newInstance().getCopyClient().doCopy(new SVNCopySource[] { new SVNCopySource(SVNRevision.HEAD, SVNRevision.HEAD, trunk) },
            SVNURL.parseURIEncoded(repository + "/class/TestClass/tags/1_0_0"), false, false, true, "Tag", null);
      assertTrue(manager.doesTagExist("TestClass", ProjectType.CLASS_PROJECT, version));
      manager.deleteTag("TestClass", ProjectType.CLASS_PROJECT, version, "Delete tag");
      assertFalse(manager.doesTagExist("TestClass", ProjectType.CLASS_PROJECT, version));
   }

   @Test
   void changesAreListedAddedCommittedAndCheckedOut() throws Exception {
      assertFalse(manager.isProjectWorkingCopy(work.resolve("projects").toFile()));
      // Right after sharing, nothing is reported, not even the build output in bin.
      assertEquals(List.of(), manager.projectStatus(classProject));
      File design = new File(classProject, "src/TestClass.design");
      File notes = new File(classProject, "src/notes.txt");
      Files.writeString(design.toPath(), "<equipment-model fesa-version=\"4.2.0\"/>");
      Files.writeString(notes.toPath(), "notes");
      List<File> changed = manager.projectStatus(classProject);
      // Sorting makes the comparison independent of the order that status reports files in.
      changed.sort(null);
      assertEquals(List.of(design, notes), changed);

      manager.add(new File[] { notes });
      // A non-recursive commit of the project folder leaves the files in src uncommitted, so both
      // the changed design and the added notes are still listed.
      manager.commit(classProject, "Not recursive: the files in src stay", false);
      assertEquals(2, manager.projectStatus(classProject).size());
      // Committing the src folder itself, still non-recursively, takes both of its files.
      manager.commit(design.getParentFile(), "Not recursive: the files of src", false);
      assertEquals(List.of(), manager.projectStatus(classProject));
      File deep = new File(classProject, "src/a/b.txt");
      deep.getParentFile().mkdirs();
      Files.writeString(deep.toPath(), "deep");
      // Adding the folder a also brings b.txt under version control, and only the recursive commit
      // reaches it two levels down.
      manager.add(new File[] { deep.getParentFile() });
      manager.commit(classProject, "Recursive", true);
      assertEquals(List.of(), manager.projectStatus(classProject));

      File checkout = work.resolve("checkout").toFile();
      // A fresh checkout of trunk shows that every commit above reached the repository.
      manager.checkout(repository + "/class/TestClass/trunk", checkout);
      assertEquals("notes", Files.readString(checkout.toPath().resolve("src/notes.txt")));
      assertEquals("deep", Files.readString(checkout.toPath().resolve("src/a/b.txt")));
   }

   @Test
   void descriptorIsMarkedAsXml() throws Exception {
      // After this call the design file carries svn:mime-type text/xml in the working copy.
      manager.configureXMLMIMEFileType(classProject);
      assertEquals("text/xml", SVNClientManager.newInstance().getWCClient()
            .doGetProperty(new File(classProject, "src/TestClass.design"), "svn:mime-type", SVNRevision.WORKING, SVNRevision.WORKING)
            .getValue().getString());
   }

   @Test
   void connectionWorksOnlyOnAnExistingRepository() throws Exception {
      // On the existing local repository, connecting, checking a credential and the authentication
      // check all succeed.
      manager.connect();
      manager.checkCredential("tester", "secret");
      manager.resetConnection();
      assertTrue(manager.isUserAuthenticated("TestClass"));
      manager.setRepositoryUrl(repository + "-missing");
      // A URL with no repository behind it makes connect fail with this exact message.
      FesaException e = assertThrows(FesaException.class, () -> manager.connect());
      assertEquals("Repository authentification failed", e.getMessage());
   }
}
