/*
 * Packs the plain files under a folder into a ZIP archive written to a caller's stream, reporting
 * progress to observers. dirToZip gathers matching files through addFiles, then reads each one
 * fully into memory through a CRC32-checking stream so the entry's checksum is known before the
 * entry is written. Observers receive each file as it is processed, error texts as Strings, and a
 * final null once all files are done. The public fields keep the latest count, file and error for
 * observers to read.
 */
package Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Observable;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil extends Observable {

  public int nrOfFiles = 0;
  public File curFile = null;
  public String errorMsg = null;

  public ZipUtil() {
  }

  /**
   * Folders themselves are never added, only files the filter accepts; the filter gets the
   * containing folder and the bare name.
   */
  private void addFiles(File sourceFolder, Vector result,
                        FilenameFilter filter, boolean recursive) {
    // list() returns null when the folder cannot be read; such a folder is reported and skipped.
    String files[] = sourceFolder.list();
    if (files == null) {
      errorMsg = "Can't read folder \"" + sourceFolder.getName() + "\"";
      notifyObs(errorMsg);
      return;
    }
    for (int i = 0; i < files.length; i++) {
      File newFile = new File(sourceFolder, files[i]);
      if (newFile.isDirectory()) {
        if (recursive) {
          addFiles(newFile, result, filter, recursive);
        }
      } else {
        if (filter.accept(sourceFolder, files[i])) {
          result.addElement(newFile);
        }
      }
    }
  }

  /**
   * Copies in 4096-byte chunks until read returns -1 and closes neither stream.
   */
  private final void copy(InputStream input, OutputStream output)
          throws IOException {
    byte[] buffer = new byte[4096];
    int bytesRead;
    while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
      output.write(buffer, 0, bytesRead);
    }
  }

  public void dirToZip(OutputStream jarFileOutputStream,
                       File sourceFolder, FilenameFilter filter, boolean recursive, boolean compress) {

    // A non-folder source returns at once, writing nothing and notifying no observer.
    if (!sourceFolder.isDirectory()) {
      return;
    }
    Vector files = new Vector();                      // vector of files to be added to the zip file
    ZipOutputStream jar = new ZipOutputStream(jarFileOutputStream);       // create the new zip file

    addFiles(sourceFolder, files, filter, recursive);   // add the files matching the filter
    nrOfFiles = files.size();

    try {
      for (int i = 0; i < files.size(); i++) {
        FileInputStream inputFileStream = null;
        FilterInputStream fis = null;
        ByteArrayOutputStream bos = null;
        boolean success = false;
        byte b[] = null;
        curFile = (File) files.elementAt(i);          // for each file
        notifyObs(curFile);
        // the entry name is the path relative to the source folder
        String path = StringUtil.relativePath(curFile.getAbsolutePath(), sourceFolder.getAbsolutePath());
        ZipEntry entry = new ZipEntry(path);
        // STORED entries need their size and CRC set before putNextEntry, which is why the file is
        // read completely first.
        entry.setMethod(compress? ZipEntry.DEFLATED : ZipEntry.STORED);               // set the compression method
        entry.setSize(curFile.length());              // set the size
        entry.setTime(new java.util.Date().getTime());                    // set the time
        try {                                         // open the file
          inputFileStream = new FileInputStream(curFile);
          Checksum checksum = new CRC32();
          fis = new CheckedInputStream(inputFileStream, checksum);
          bos = new ByteArrayOutputStream(); // will grow as necessary
          // The whole file is held in memory, so memory use grows with the largest file.
          copy(fis, bos);
          b = bos.toByteArray();
          // The checksum is read only after copy has drained the stream, so it covers every byte.
          entry.setCrc(checksum.getValue());
          success = true;
        } catch (java.io.IOException e) {
          errorMsg = "Exception on reading \"" + curFile.getName() + "\": " + e;
          notifyObs(errorMsg);
        } finally {                               // start clean-up
          if (bos != null)
            try {
              bos.close();
            } catch (IOException e2) {
            }
          if (fis != null)
            try {
              fis.close();
            } catch (IOException e) {
            }
          if (inputFileStream != null)
            try {
              inputFileStream.close();
            } catch (IOException e) {
            }
        }  // end clean-up

        // A file that failed to read is left out and the loop moves on to the next file.
        if (success) { // write the entry
          InputStream is = new ByteArrayInputStream(b);
          jar.putNextEntry(entry);
          copy(is, jar);
          jar.closeEntry();
        } // end write entry

      }   // end for each file
    } // end try
    catch (java.io.IOException e) {
      // A write failure ends the loop, so the remaining files are not added, but the stream is
      // still closed below.
      errorMsg = "Exception on writing jar file: " + e;
      notifyObs(errorMsg);
    } finally {
      try {
        // Closing writes the archive's central directory and also closes the caller's stream.
        jar.close();
      } catch (java.io.IOException e) {
        errorMsg = "Exception on writing jar file: " + e;
        notifyObs(errorMsg);
      }
    }
    // The null completion signal is sent whenever at least one file matched, even if some of them
    // failed.
    if (nrOfFiles > 0)
      notifyObs(null);
  }

  private final void notifyObs(Object arg) {
    // Observable.notifyObservers does nothing unless the changed flag is set, and it clears the
    // flag again after notifying.
    setChanged();
    notifyObservers(arg);
  }

}
