package com.pellaren.wasa.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command-line tool in a child JVM whose working directory is a test folder. The tools
 * write to relative paths and to a workDir fixed from user.dir when the class loads, so a child
 * process is the only way to point them at a temporary folder.
 */
final class ToolRunner {

    private ToolRunner() {
    }

    /** Path of a test resource, e.g. "/nec/dipole_2m_FF.out". */
    static Path resource(String name) throws URISyntaxException {
        return Paths.get(ToolRunner.class.getResource(name).toURI());
    }

    /**
     * Runs mainClass with args in workDir, waits up to a minute and returns what it printed
     * (stdout and stderr together).
     */
    static String run(Path workDir, Class<?> mainClass, String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("-Djava.awt.headless=true");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass.getName());
        for (String a : args) {
            cmd.add(a);
        }
        File log = workDir.resolve("tool-output.txt").toFile();
        Process p = new ProcessBuilder(cmd)
                .directory(workDir.toFile())
                .redirectErrorStream(true)
                .redirectOutput(log)
                .start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "tool did not finish in time");
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertEquals(0, p.exitValue(), output);
        return output;
    }
}
