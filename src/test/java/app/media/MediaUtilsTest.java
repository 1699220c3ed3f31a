/*
 * Tests MediaUtils.readFileText against real files in a JUnit temporary folder. A written config
 * comes back as one string. A path with no file behind it gives empty text instead of an
 * exception.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MediaUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readFileText_joinsTheTemplateConfigLines() throws Exception {
        File config = folder.newFile("system_log.json");
        try (FileWriter writer = new FileWriter(config)) {
            writer.write("{\"d\": [\"1\",\n  \"15\"],\n\"f\": \"frame\"}\n");
        }

        // The three newlines are dropped but the two leading spaces of the second line stay, so
        // lines are joined with no separator and nothing is trimmed.
        assertEquals("{\"d\": [\"1\",  \"15\"],\"f\": \"frame\"}", MediaUtils.readFileText(config.getPath()));
    }

    @Test
    public void readFileText_missingFileGivesEmptyText() {
        assertEquals("", MediaUtils.readFileText(new File(folder.getRoot(), "system_log.json").getPath()));
    }
}
