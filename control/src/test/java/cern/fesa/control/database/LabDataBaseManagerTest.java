/*
 * Tests the database export of a design, deploy unit and instance from copied projects. It checks
 * which environment folder, TEST_GSI or PRO_GSI, receives the numbered .xml and .properties pairs,
 * and that declared subsets are exported in place of the document.
 */
package cern.fesa.control.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.control.TestProjects;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LabDataBaseManagerTest {

   @TempDir
   Path projects;
   Path db;
   DataBaseManager manager = ServiceLocator.getService(DataBaseManager.class);
   FesaDocument design;
   FesaDocument deployUnit;
   FesaDocument instance;

   @BeforeEach
   void copyProjects() throws Exception {
      TestProjects.copyTo(projects);
      // Each test gets a new temporary database folder, named through this property, so entries
      // from earlier tests never reach its counts.
      db = Files.createTempDirectory("configdb");
      System.setProperty("fesa.configdb.dir", db.toString());
      design = new FesaDocument(projects.resolve("TestClass/src/TestClass.design").toFile());
      deployUnit = new FesaDocument(projects.resolve("TestDU/src/TestDU.deploy").toFile());
      instance = new FesaDocument(projects.resolve("TestDU/src/test/fec01/fec01.instance").toFile());
   }

   /** The names of the entries stored in one database, e.g. "0001-deployment.xml" or its ".properties". */
   private String[] stored(String environment) {
      // list() returns null when the environment folder was never created, and that counts as no
      // entries.
      String[] names = db.resolve(environment).toFile().list();
      if (names == null) {
         return new String[0];
      }
      // Sorted because File.list gives no order; after sorting, the .properties entry comes before
      // the .xml one.
      Arrays.sort(names);
      return names;
   }

   @Test
   void instanceGoesToTheDatabaseOfItsDeployUnitsState() throws Exception {
      // While the deploy unit's state is still development, the instance goes to TEST_GSI as an
      // exact copy plus a properties entry naming the user.
      assertTrue(manager.export(instance));
      assertEquals("[0001-instantiation-unit.properties, 0001-instantiation-unit.xml]", Arrays.toString(stored("TEST_GSI")));
      assertEquals(new String(Files.readAllBytes(instance.toPath()), StandardCharsets.UTF_8),
            new String(Files.readAllBytes(db.resolve("TEST_GSI/0001-instantiation-unit.xml")), StandardCharsets.UTF_8));
      assertTrue(Files.readAllLines(db.resolve("TEST_GSI/0001-instantiation-unit.properties")).contains("user=tester"));

      // Changing the deploy unit's state, not the instance's, moves the instance's next export to
      // PRO_GSI.
      TestProjects.edit(deployUnit.toPath(), "development", "inUse");
      manager.export(instance);
      assertEquals(2, stored("PRO_GSI").length);

      // Below 4.2.0 nothing reaches the production database.
      TestProjects.edit(instance.toPath(), "4.2.0", "4.1.0");
      // The total checked at the end shows that this export wrote nothing to TEST_GSI either.
      manager.export(instance);
      assertEquals(2, stored("PRO_GSI").length);

      TestProjects.edit(instance.toPath(), "4.1.0", "DEV");
      // The reason for the failure is carried by the cause, not by the FesaException's own
      // message.
      FesaException dev = assertThrows(FesaException.class, () -> manager.export(instance));
      assertTrue(dev.getCause().getMessage().endsWith("because FESA version is DEV"));

      FesaException notInstance = assertThrows(FesaException.class, () -> manager.export(design));
      assertTrue(notInstance.getCause().getMessage().endsWith("Document is not an instantiation class"));
      // Only the first two exports stored anything: 2 entries in TEST_GSI plus 2 in PRO_GSI.
      assertEquals(4, stored("TEST_GSI").length + stored("PRO_GSI").length);
   }

   @Test
   void designAndDeployUnitGoByTheirHeaderState() throws Exception {
      // Each document's own header state decides: the design, still development, goes to TEST_GSI;
      // the deploy unit, edited to operational, goes to PRO_GSI, and the cpu argument is recorded
      // as modeOrCpu.
      manager.export(design, "cpu1");
      TestProjects.edit(deployUnit.toPath(), "development", "operational");
      manager.export(deployUnit, "cpu1");
      assertEquals("[0001-class-design.properties, 0001-class-design.xml]", Arrays.toString(stored("TEST_GSI")));
      assertEquals("[0001-deployment.properties, 0001-deployment.xml]", Arrays.toString(stored("PRO_GSI")));
      assertTrue(Files.readAllLines(db.resolve("PRO_GSI/0001-deployment.properties")).contains("modeOrCpu=cpu1"));
   }

   @Test
   void declaredSubsetsAreExportedInsteadOfTheDocument() throws Exception {
      // Declaring subsets A and B makes each export write one copy per subset into a subset
      // folder, the instance's inside its own folder, and export those copies.
      TestProjects.edit(design.toPath(), "<subset-interfaces />",
            "<subset-interfaces><subset name=\"A\"/><subset name=\"B\"/></subset-interfaces>");
      manager.export(design, "cpu1");
      manager.export(deployUnit, "cpu1");
      manager.export(instance);

      assertEquals("[TestClass_A.subset, TestClass_B.subset]", Arrays.toString(sorted(projects.resolve("TestClass/subset").toFile())));
      assertEquals("[TestDU_A.deploysubset, TestDU_B.deploysubset]", Arrays.toString(sorted(projects.resolve("TestDU/subset").toFile())));
      assertEquals("[fec01_A.instancesubset, fec01_B.instancesubset]",
            Arrays.toString(sorted(projects.resolve("TestDU/src/test/fec01/subset").toFile())));
      String entries = Arrays.toString(stored("TEST_GSI"));
      // Entry numbers are expected to run on across exports, two per export here: design
      // 0001–0002, deploy unit 0003–0004, instance 0005–0006, so there is no 0007.
      assertTrue(entries.contains("0002-class-design.xml") && entries.contains("0004-deployment.xml")
            && entries.contains("0006-instantiation-unit.xml") && !entries.contains("0007"), entries);

      // An operational subset below 4.2.0 stays out of the production database.
      TestProjects.edit(design.toPath(), "development", "operational");
      TestProjects.edit(design.toPath(), "4.2.0", "4.1.0");
      manager.export(design, "cpu1");
      // The count is 0 because every earlier export in this test was in development state.
      assertEquals(0, stored("PRO_GSI").length);
   }

   private static String[] sorted(File folder) {
      String[] names = folder.list();
      Arrays.sort(names);
      return names;
   }
}
