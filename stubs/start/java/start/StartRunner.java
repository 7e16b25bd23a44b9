// Start host (README "Start"): the Robolectric runner of StartHost. It uses the manifest's application class, or
// android.app.Application (with a note) while that class is not in the build yet.
package start;

import android.app.Application;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;

public class StartRunner extends RobolectricTestRunner {
    public StartRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector().bind(GlobalConfigProvider.class, StartRunner::globalConfig).build());
    }

    /** The merged manifest Robolectric reads (from the test config the build writes). */
    static String manifest() throws Exception {
        Properties config = new Properties();
        try (InputStream in = StartRunner.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return new String(Files.readAllBytes(Paths.get(config.getProperty("android_merged_manifest"))),
                StandardCharsets.UTF_8);
    }

    private static Config globalConfig() {
        Config config = new Config.Builder().build();
        try {
            Matcher m = Pattern.compile("<application[^>]*?android:name=\"([^\"]+)\"").matcher(manifest());
            if (m.find()) {
                Class.forName(m.group(1), false, StartRunner.class.getClassLoader());
            }
        } catch (ClassNotFoundException e) {
            System.out.println("[start] application class " + e.getMessage()
                    + " is not in the build; running with android.app.Application");
            return new Config.Builder(config).setApplication(Application.class).build();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the manifest", e);
        }
        return config;
    }
}
