package zoop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Runs the viewer in a child JVM with the same classpath, so that its exit status can be read. The
 * cases are a missing height and a non-numeric width.
 */
class ZoopViewerTest {
	@Test
	void aMissingOrNonNumericParameterEndsWithStatus4() throws Exception {
		for (List<String> parameters : List.of(List.of("width=640"), List.of("width=wide", "height=200"))) {
			List<String> command = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", System.getProperty("java.class.path"), "zoop.ZoopViewer"));
			command.addAll(parameters);
			Process viewer = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			viewer.waitFor(30, TimeUnit.SECONDS);
			// If the child is still running after 30 seconds, exitValue throws and the test fails.
			assertEquals(4, viewer.exitValue());
		}
	}
}
