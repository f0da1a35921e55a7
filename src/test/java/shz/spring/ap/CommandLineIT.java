package shz.spring.ap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandLineIT {
    @Test
    void javacRunsTheProcessorFromTheJar() throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/javac", "-cp", "target/shz-spring-1.0.0.jar",
                "-d", "target/it", "src/test/java/shz/spring/ap/Library.java"));
        // The README's flags: those of .mvn/jvm.config, each with -J.
        Files.readAllLines(Path.of(".mvn/jvm.config")).forEach(flag -> command.add("-J" + flag));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        assertTrue(Files.readString(Path.of("target/it/shz/spring/ap/Library.class"), StandardCharsets.ISO_8859_1).contains("shz/cache/LocalCache"));
    }
}
