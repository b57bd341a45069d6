package com.weltedex.support.sign;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class Utils
{
    protected static String getLibraryPath(final String libraryName)
    {
        // Splits PATH on the platform's path separator (';' on Windows, ':' elsewhere) and checks each directory for the platform library name, e.g.
        // mapLibraryName("x") gives "x.dll" on Windows. The last hit wins unless one under
        // system32 stops the search; null if none exists.
        final String pathString = System.getenv("PATH");
        final String [] paths = pathString.split(File.pathSeparator);
        String driverPath = null;
        for (String path : paths)
        {
            final String tempDriverPath = path +
                    System.getProperty("file.separator") +
                    System.mapLibraryName(libraryName);

            final File driver = new File(tempDriverPath);
            if (driver.exists())
            {
                driverPath = tempDriverPath;
                if (driverPath.toLowerCase().indexOf("system32") != -1)
                    break;
            }
        }
        return driverPath;
    }

    protected static String getConfigFile(final long slotId, final String driverPath)
    {
        // A random provider name keeps each login's SunPKCS11 distinct, so Security.addProvider
        // does not reject it as already installed.
        UUID uuid = UUID.randomUUID();
        return
            "name = PROVIDER" + uuid.toString() + "\r\n" +
            "library = " + driverPath + "\r\n" +
            "slot = " + slotId + "\r\n" +
            "disabledMechanisms={ CKM_SHA1_RSA_PKCS }\r\n";
    }

    public static List<Module> getModules()
    {
        return Constants.MODULES;
    }
}
