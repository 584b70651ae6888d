/*
 * Loads fcsj.properties from the classpath on the first getConfigProps call. The result is kept
 * for every later call, including a failed load. getIntValue reads one integer setting, falling
 * back to a default.
 */
package com.lanvadex.fcs.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// The library's settings, read once from fcsj.properties on the classpath
public class FCSJProperties {
   public static final String PROP_LOG = "log";
   public static final String PROP_FILTER = "log.filter";
   private static FCSJProperties configProps;
   private static boolean loaded = false;
   private Properties props = new Properties();
   private BasicLogMgr log = new BasicLogMgr();

   public static synchronized FCSJProperties getConfigProps() {
      if (!loaded) {
         // Set before loading, so a missing file or IOException is never retried.
         loaded = true;
         try (InputStream in = FCSJProperties.class.getClassLoader().getResourceAsStream("fcsj.properties")) {
            // Without the resource configProps stays null, and callers get null back.
            if (in != null) {
               configProps = new FCSJProperties();
               configProps.props.load(in);
            }
         } catch (IOException e) {
            configProps = null;
         }
      }

      return configProps;
   }

   public final int getIntValue(String key, int defaultValue) throws FCSJPropsException {
      String value = this.props.getProperty(key);
      if (value == null) {
         return defaultValue;
      }

      try {
         // Surrounding spaces are trimmed, so " 12 " gives 12. "abc" throws FCSJPropsException
         // naming the key.
         return Integer.parseInt(value.trim());
      } catch (NumberFormatException e) {
         throw new FCSJPropsException(key + " is not an integer: " + value);
      }
   }

   public final BasicLogMgr getLog() {
      return this.log;
   }
}
