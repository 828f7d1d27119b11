/*
 * Extends FEC creation for a deploy unit with a timing configuration file and, for the NONE
 * network, a timing simulation config. createFec lets the parent create the FEC folder, then
 * generates <fecName>Timing.xml only when it is absent: an XSLT chosen by the unit's FESA version
 * turns the XInclude-resolved document into the file, and the chosen timing network is written
 * into it. getFecConfigs publishes the timing-network option and its allowed values under the same
 * key that createFec reads from fecConfigs.
 */
package cern.fesa.control.instantiation;

import cern.fesa.control.resource.ResourceLocator;
import cern.fesa.control.utils.LabUtils;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.xml.FecTiming;
import cern.fesa.model.xml.XmlUtils;
import cern.fesa.utils.service.ServiceLocator;
import cern.fesa.utils.string.StringUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LabInstantiationManager extends DefaultInstantiationManager {

   /** Constant <code>LOGGER</code> */
   private static final Logger LOGGER                   = LoggerFactory
         .getLogger(LabInstantiationManager.class);

   private static final String TIMING_FILE_EXTENSION    = "Timing.xml";
   private static final String FEC_NAME_PARAM           = "FEC-NAME";
   public static final String  FEC_GENERATOR_FILE       = "lab/deployment/FESA_FecTemplate.xslt";
   private static final String TIMING_NETWORK           = "Timing network";

   /**
    * Index 0 is the default network and index 4 triggers the simulation config in createFec;
    * reordering the array changes both.
    */
   private static final String TIMING_NETWORK_VALUES[]  = { "SIS", "ESR", "UNI",
      "FAIR", "NONE" };

   private static final String INSTANCE_SCHEMA_EXTENSION  = "-InstantiationSchemaFEC.xsd";
   private static final String GLOBAL_DEVICE_NAME_PREFIX  = "GD";

   private static String 	   RELEASE_PARAMETER            = "FESA_RELEASE"; 
   /**
    * The ${FESA_RELEASE} placeholder is filled with the unit's FESA version, and the result is
    * appended to the framework location before copying.
    */
   private static String SIM_TIMING_FILE_TEMPLATE       = "/${" + RELEASE_PARAMETER + "}/fesa-model-gsi/xml/templates/TimingSimulationConfigTemplate.xml";

   /** {@inheritDoc} */
   @Override
   public File createFec(final FesaDocument deployUnit, final String fecName, final Map<String,String> fecConfigs) throws FesaException {

      final File fecFolder = super.createFec(deployUnit, fecName, fecConfigs);

      final File timingFile = new File(fecFolder, fecName + TIMING_FILE_EXTENSION);

      // Stays empty when the timing file already exists, so the NONE check below fails and no
      // simulation config is copied on a repeated call.
      String timingNetwork="";
      try {

         if (!timingFile.exists()) {
            final File xslt = ResourceLocator.getInstance().getCodegenCoreResource(FEC_GENERATOR_FILE, deployUnit.read().getFesaVersion(), ResourceLocator.ResourceType.XML);
            final Transformer transformer = transformerFactory.newTransformer(new StreamSource(xslt));
            // The stylesheet receives the FEC name as FEC-NAME; for fecName fec1 the output is
            // fec1Timing.xml in the FEC folder.
            transformer.setParameter(FEC_NAME_PARAM, fecName);
            transformer.transform(new DOMSource(XmlUtils.buildXIncludeDocument(deployUnit)), new StreamResult(timingFile));

            timingNetwork = TIMING_NETWORK_VALUES[0];

            // A caller value replaces the default as given, without being checked against
            // TIMING_NETWORK_VALUES.
            if (fecConfigs.containsKey(TIMING_NETWORK)) {
              timingNetwork = fecConfigs.get(TIMING_NETWORK);
            }

            // The generated file is read back, edited through FecTiming and written over itself,
            // so the network setting is the last change made to it.
            final FecTiming fecTiming = new FecTiming(XmlUtils.buildDocument(timingFile));

            fecTiming.setTimingNetwork(timingNetwork);

            XmlUtils.writeDocument(timingFile, fecTiming.getXmlDocument());
         }

         if(timingNetwork.equals(TIMING_NETWORK_VALUES[4])){
        	 String xmlResources = ServiceLocator.getService(ResourceLocator.class).getFrameworkLocation();
        	 LOGGER.trace("LabInstantiationManager.createFec() create timing simulation config file");
			HashMap<String, String> parameters = new HashMap<String, String>();
			DeployUnit du = (DeployUnit) deployUnit.read();
			parameters.put(RELEASE_PARAMETER, du.getFesaVersion().toString());
        	 String tsTemplatePath = StringUtils.replaceParameters(xmlResources + SIM_TIMING_FILE_TEMPLATE, parameters);
        	 // The target is test/<fecName>/TimingSimulationConfig.xml under the path returned by
        	 // the deploy unit document's getParent.
        	 String tsConfigPath = deployUnit.getParent()+File.separator+"test"+File.separator+fecName+File.separator+"TimingSimulationConfig.xml";
        	 LOGGER.trace("LabInstantiationManager.createFec() copy "+tsTemplatePath+" to "+tsConfigPath);
      LabUtils.copyFile(tsTemplatePath,tsConfigPath);
         }
      } catch (final Exception e) {
         // Any failure in generating or copying is wrapped, so callers only see FesaException; the
         // FEC folder made by the parent stays in place.
         throw new FesaException("Could not create timing file for " + fecName, e);
      }

      return fecFolder;
   }

   public Map<String, String[]> getFecConfigs(){
    // singletonMap returns an immutable one-entry map from the option key to the five allowed
    // values.
    return Collections.singletonMap(TIMING_NETWORK, TIMING_NETWORK_VALUES);
 }
}
