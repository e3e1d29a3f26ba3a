package edu.gallavan.smas.timetable;

import java.io.File;
import java.net.URL;
import java.util.Properties;

/**
 * The Class ApplicationProperties holds the application properties and
 * provides access to them.
 */
public class ApplicationProperties {
    /** The props. */
    private static Properties props = new Properties();

    /** Stores the Application's name. */
    public static String APP_NAME = "SMAS TimeTabling";

    /** Static initializer that sets the default application properties. */
    static {
        ApplicationProperties.props.setProperty("APP_NAME", ApplicationProperties.APP_NAME);
        ApplicationProperties.props.setProperty("APP_VERSION", " 2.0");
        ApplicationProperties.props.setProperty("APP_RELEASE_DATE", "September 2004");
        ApplicationProperties.props.setProperty("APP_ADMIN", "Alex Sample [admin@timetable.example]");
    }

    /**
     * Gets the properties object.
     *
     * @return the properties object
     */
    public static java.util.Properties getProperties() {
        return ApplicationProperties.props;
    }

    /**
     * Sets the properties object.
     *
     * @param _props
     *            the properties object
     */
    public static void setProperties(Properties _props) {
        ApplicationProperties.props = _props;
    }

    /**
     * Get the base path. Starting from the code source location of this class,
     * walks up the directory tree until the WEB-INF directory is found.
     *
     * @return the absolute path of the WEB-INF directory
     */
    public static String getBasePath() {
        final URL codeBaseUrl = ApplicationProperties.class.getProtectionDomain().getCodeSource().getLocation();
        final String pathName = codeBaseUrl.getFile();

        File f = new File(pathName);
        // Now get the WEB-INF Location
        f = f.getParentFile();
        while (true) {
            if (f.getName().equals("WEB-INF")) {
                break;
            }

            f = f.getParentFile();
        }

        return f.getAbsolutePath();
    }
}
