/*
 * Checks that the lab instantiation manager creates a FEC folder under the deploy unit's src/test
 * holding a timing file named after the FEC. With no parameters the file names the SIS network and
 * no TimingSimulationConfig.xml is written; with "Timing network" set to NONE the file names NONE
 * and the simulation config is written. The sample projects are copied into a fresh temporary
 * folder first, so both calls start from the same files.
 */
package cern.fesa.control.instantiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.control.TestProjects;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LabInstantiationManagerTest {

   @TempDir
   Path projects;

   @Test
   void createFecWritesTheTimingFileAndForNoNetworkTheSimulationConfig() throws Exception {
      TestProjects.copyTo(projects);
      FesaDocument deployUnit = new FesaDocument(projects.resolve("TestDU/src/TestDU.deploy").toFile());
      LabInstantiationManager manager = ServiceLocator.getService(LabInstantiationManager.class);

      // An empty parameter map takes the defaults, which the assertions below show: network SIS
      // and no simulation config.
      File fec = manager.createFec(deployUnit, "fec02", Collections.emptyMap());
      assertEquals(projects.resolve("TestDU/src/test/fec02").toFile(), fec);
      String timing = Files.readString(new File(fec, "fec02Timing.xml").toPath());
      assertTrue(timing.contains("<fec-timing deploy-unit=\"TestDU\" fec-name=\"fec02\">"), timing);
      assertTrue(timing.contains("<timing-network>SIS</timing-network>"), timing);
      assertFalse(new File(fec, "TimingSimulationConfig.xml").exists());

      // A second FEC under the same deploy unit gets its own folder, so its files do not overwrite
      // those of fec02.
      fec = manager.createFec(deployUnit, "fec03", Collections.singletonMap("Timing network", "NONE"));
      assertTrue(Files.readString(new File(fec, "fec03Timing.xml").toPath()).contains("<timing-network>NONE</timing-network>"));
      // The simulation config exists only in this case and carries release 4.2.0.
      assertTrue(Files.readString(new File(fec, "TimingSimulationConfig.xml").toPath()).contains("release=\"4.2.0\""));
   }
}
