/*
 * Test helpers that copy the test project tree into a folder and edit its files by plain text
 * replacement.
 */
package cern.fesa.control;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/** Copies of the test projects, and edits of their files. */
public final class TestProjects {

   private TestProjects() {
   }

   /** Copies src/test/resources/projects into the folder. */
   public static Path copyTo(Path target) throws IOException {
      Path source = Paths.get("src/test/resources/projects");
      try (Stream<Path> paths = Files.walk(source)) {
         // Files.walk lists each folder before its contents, so a folder is created, empty, before
         // its files are copied into it.
         for (Path path : (Iterable<Path>) paths::iterator) {
            Path copy = target.resolve(source.relativize(path).toString());
            // Existing paths are skipped, which covers the target root itself, since the source
            // relativized to itself is empty, and keeps files already present.
            if (!Files.exists(copy)) {
               Files.copy(path, copy);
            }
         }
      }
      return target;
   }

   /** Replaces text in a file. */
   public static void edit(Path file, String from, String to) throws IOException {
      String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
      // String.replace swaps every occurrence, not only the first.
      Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
   }
}
