/*
 * Reads a resource relative to the classpath root into memory and decodes it with the given
 * charset. A read failure is rethrown unchecked with the path as the message.
 */
package com.ui.overlay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The whole text of a classpath file, read in the given charset.
 */
public class TextFile {
   public String text;

   public TextFile(String path, String charset) {
      try {
         // The leading slash makes the path start from the classpath root rather than this
         // package.
         InputStream in = TextFile.class.getResourceAsStream("/" + path);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buf = new byte[4096];
         // Stops on a read returning 0 or -1.
         for(int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
         }

         in.close();
         this.text = out.toString(charset);
      } catch(java.io.IOException e) {
         throw new RuntimeException(path, e);
      }
   }
}
