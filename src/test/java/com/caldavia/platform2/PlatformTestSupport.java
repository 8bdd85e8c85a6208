package com.caldavia.platform2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the platform in a new temporary base dir holding a config.txt of the given lines.
 */
public class PlatformTestSupport {

    public static File start(String... configLines) throws Exception {
        File base = Files.createTempDirectory("platform").toFile();
        Files.write(new File(base, PlatformParam.FILE_CONFIG_NAME).toPath(),
                String.join("\n", configLines).getBytes(StandardCharsets.UTF_8));
        PlatformParam.setBaseDirPath(base.getPath());
        PlatformParam.init();
        return base;
    }
}
