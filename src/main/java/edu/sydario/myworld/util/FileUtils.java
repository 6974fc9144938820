package edu.sydario.myworld.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Random;

/**
 * Miscellaneous utilities for file manipulation.
 */
public final class FileUtils {
  
  /**
   * Characters that are not allowed in program-friendly file names.
   * 
   * @see #makeSafeFilename(String)
   */
  private static final String BAD_FILENAME_CHARS = "\\/:*?\"<>|";
  /**
   * Maximum length for program-friendly file names.
   * 
   * @see #makeSafeFilename(String)
   */
  private static final int MAX_FILENAME_LENGTH = 63;
  /**
   * Buffer size for internal streaming functions.
   */
  private static final int BUFFER_SIZE = 4096;
  
  
  /**
   * List of files to delete on shutdown
   */
  private static List _deleteList = new MyArrayList();
  /**
   * -1 marks the counter as not yet seeded; makeSafeUniqueFilename seeds it on first use.
   */
  private static int _uniquenessCounter = -1;
  
  static {
    // Registered when the class loads. It deletes everything on the delete list when the JVM shuts
    // down normally or through System.exit, but not when the process is halted or killed outright.
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        deleteAllTempFiles();
      } 
    });
  }
  
  
  /**
   * Make a filename safe for filesystem and program display use.
   * This removes disallowed characters, shortens overly long names
   * before the extension, and strips trailing whitespace.
   * 
   * @param filename  file name to make safe
   * @return the safe file name
   */
  public static String makeSafeFilename(String filename) {
    StringBuffer buf = new StringBuffer(filename.length());
    
    // Characters in BAD_FILENAME_CHARS are dropped, not replaced, so "a:b" becomes "ab".
    for (int i = 0; i < filename.length(); i++) {
      if (BAD_FILENAME_CHARS.indexOf(filename.charAt(i)) < 0)
        buf.append(filename.charAt(i));
    }
    
    if (buf.length() > MAX_FILENAME_LENGTH) {
      // Characters are cut from just before the last dot so the extension survives. A name of 66
      // letters plus ".txt" loses 7 letters and ends up 63 characters long. With no dot, or too
      // little before the dot, the end of the name is cut.
      int insertionIdx = buf.lastIndexOf(".");
      if (insertionIdx < 0 || insertionIdx < buf.length() - MAX_FILENAME_LENGTH)
        insertionIdx = buf.length();
      
      buf.delete(insertionIdx - (buf.length() - MAX_FILENAME_LENGTH), insertionIdx);
    }
    
    // Stops at one character, so a name that is a single space is kept as it is.
    while (buf.length() > 1 && Character.isWhitespace(buf.charAt(buf.length() - 1)))
      buf.setLength(buf.length() -1);
    
    return buf.toString();
  }
  
  /**
   * Make a filename safe for filesystem and program display use,
   * and obfuscate the name by prepending text.
   * ("obfuscate" because the name is NOT guaranteed to be unique)
   * 
   * @param filename file name to make safe
   * @return the safe file name
   */
  
  public static String makeSafeUniqueFilename(String filename) {
    // Seeded with a random value from 0 to 4095, then incremented on each call: a seed of 17 gives
    // "17_name", then "18_name". Names can still repeat across runs.
    if (_uniquenessCounter == -1)
      _uniquenessCounter = (new Random()).nextInt() & 4095;
    
    return makeSafeFilename(Integer.toString(_uniquenessCounter++) + "_" + filename);
  }
  
  /**
   * Get the file extension, if any.
   * 
   * @param file  the file in question
   * @return the extension or null if none found
   */
  public static String getFileExtension(File file) {
    return getFileExtension(file.getName());
  }
  
  /**
   * Get the file extension, if any.
   * 
   * @param filename  the file name in question
   * @return the extension or null if none found
   */
  public static String getFileExtension(String filename) {
    int extStartLoc = filename.lastIndexOf('.');
    // The dot must be neither the first nor the last character: ".profile" and "a." have no
    // extension, and "a.b.txt" gives "txt".
    if (extStartLoc > 0 && filename.length() > extStartLoc + 1)
      return filename.substring(extStartLoc + 1);
    else
      return null;
  }
  
  /**
   * Strip the file extension, if any.
   * 
   * @param file  the file in question
   * @return the file itself or an equivalent file with the extension stripped
   */
  public static File stripFileExtension(File file) {
    // A file with no parent keeps a null parent, which File treats as a bare name.
    return new File(file.getParentFile(), stripFileExtension(file.getName()));
  }
  
  /**
   * Strip the file extension, if any.
   * 
   * @param filename  the file name in question
   * @return the file name or a equivalent file name with the extension stripped
   */
  public static String stripFileExtension(String filename) {
    int extStartLoc = filename.lastIndexOf('.');
    if (extStartLoc > 0 && filename.length() > extStartLoc + 1)
      return filename.substring(0, extStartLoc);
    else
      return filename;
  }

  /**
   * Change a file to have a particular extension.
   * 
   * @param file       original file
   * @param extension  desired extension
   * @return           the file itself or an equivalent file with the desired extension
   */
  public static File changeExtension(File file, String extension) {
    // An existing match in any letter case is kept, so "A.TXT" with "txt" is returned unchanged.
    return (hasFileExtension(file, extension)) ? file : 
        new File(file.getParent(), stripFileExtension(file.getName()) + "." + extension);
  }
  
  /**
   * Does this file have a particular extension?
   * 
   * @param file       the file in question
   * @param extension  desired extension
   * @return true if so
   */
  public static boolean hasFileExtension(File file, String extension) {
    // Unlike getFileExtension, a leading dot counts here: ".txt" has the extension "txt".
    return hasFileExtension(file.getName(), extension);
  }
  
  /**
   * Does this file have a particular extension?
   * 
   * @param filename   the filename in question
   * @param extension  desired extension
   * @return true if so
   */
  public static boolean hasFileExtension(String filename, String extension) {
    // case-insensitive comparison of the trailing extension
    return (filename.length() >= extension.length() + 1 &&
            filename.charAt(filename.length() - extension.length() - 1 ) == '.' &&
            filename.regionMatches(true, filename.length() - extension.length(),
                                   extension, 0, extension.length()));
  }
  
  /**
   * Write an input source stream to an output sink stream.
   * 
   * @param source  input source
   * @param sink    output sink
   * @throws IOException  if reading or writing failed
   */
  public static void write(InputStream source, OutputStream sink) throws IOException {
    byte buf[] = new byte[BUFFER_SIZE];
    // Copies until read returns -1; neither stream is closed or flushed.
    for (int readCount = 0; (readCount = source.read(buf, 0, buf.length)) > -1; )
      sink.write(buf, 0, readCount);
  }
  
  /**
   * Write an input source reader to an output sink writer.
   * 
   * @param source  input source
   * @param sink    output sink
   * @throws IOException  if reading or writing failed
   */
  public static void write(Reader source, Writer sink) throws IOException {
    char buf[] = new char[BUFFER_SIZE];
    for (int readCount = 0; (readCount = source.read(buf, 0, buf.length)) > -1; )
      sink.write(buf, 0, readCount);
  }
  
  /**
   * Are the bytes on two input streams ultimately the same when read?
   * The streams are read completely.
   * 
   * @param a  first stream
   * @param b  second stream
   * @return true if so
   * @throws IOException  if reading failed
   */
  public static boolean byteEquivalent(InputStream a, InputStream b) throws IOException {
    byte bufA[] = new byte[BUFFER_SIZE];
    byte bufB[] = new byte[BUFFER_SIZE];
    int readCountA = 0;
    int readCountB = 0;
    
    for (;;) {
      
      // Both streams are read in step. The method returns at the first difference or when both
      // report end of stream, and closes neither.
      readCountA = readFully(a, bufA);
      readCountB = readFully(b, bufB);
      
      if (readCountA < 0 && readCountB < 0)
        return true;
      if (readCountA != readCountB) // also handles end case A>0, B<0
        return false;
      
      for (int i=0; i < readCountA; i++)
        if (bufA[i] != bufB[i])
          return false;
      
    }
  }
  
  /**
   * Fill a buffer from a stream until it is full or the stream ends.
   * 
   * @return bytes read, or -1 if the stream ended before any byte was read
   */
  private static int readFully(InputStream in, byte[] buf) throws IOException {
    int total = 0;
    while (total < buf.length) {
      int n = in.read(buf, total, buf.length - total);
      if (n < 0)
        break;
      total += n;
    }
    return (total == 0) ? -1 : total;
  }
  
  /**
   * Read all characters from a reader and return them as a String.
   * 
   * @param reader  source of characters, will be closed once read
   * @return        characters in a String
   * @throws IOException  if reading characters failed
   */
  public static String readAll(Reader reader) throws IOException {
    try {
      StringWriter writer = new StringWriter();
      write(reader, writer);
      return writer.toString();
    } finally {
      // The reader is closed even when reading fails.
      reader.close();
    }
  }
  
  /**
   * Write all characters from a String to a Writer.
   * 
   * @param chars   String containing characters to write
   * @param writer  destination where chars should be written, will be closed once written
   * @throws IOException  if writing characters failed
   */
  public static void writeAll(String chars, Writer writer) throws IOException {
    try {
      write(new StringReader(chars), writer);
    } finally {
      writer.close();
    }
  }
  
  /**
   * Create a reader for reading text from a file.
   * The character encoding is detected as in
   * {@link #createReader(InputStream)}; use
   * {@link #createReader(File, Charset)} to specify it explicitly.
   * 
   * @param file  source file
   * @return the reader
   * @throws IOException  if the file does not exist, is a directory, or cannot be opened
   */
  public static Reader createReader(File file) throws IOException {
    return createReader(new FileInputStream(file));
  }
  
  /**
   * Create a reader for reading text from a file.
   * 
   * @param file     source file
   * @param charset  desired character encoding to assume
   * @return the reader
   * @throws IOException  if the file does not exist, is a directory, or cannot be opened
   */
  public static Reader createReader(File file, Charset charset) throws IOException {
    return createReader(new FileInputStream(file), charset);
  }
  
  /**
   * Create a reader for reading text from a stream.
   * The UTF Byte Order Mark, if present, is removed
   * and used to instantiate the InputStreamReader.
   * If the stream does not contain an Order Mark,
   * then {@link #autodetectCharset(InputStream)}
   * is used. If the stream holds fewer than two bytes,
   * the system default charset is used.
   * 
   * @param in  source stream
   * @return the reader
   * @throws IOException  if creation failed
   */
  public static Reader createReader(InputStream in) throws IOException {
    // mark and reset let the method look ahead at a Byte Order Mark and then rewind.
    if (!in.markSupported())
      in = new BufferedInputStream(in);
    byte[] bom = new byte[3];
    in.mark(2);
    if (in.read(bom, 0, 2) < 2) {
      // too short to hold a Byte Order Mark
      in.reset();
      return new InputStreamReader(in); // JVM determines charset
    }
    // The stream is not reset after a two-byte UTF-16 mark, so the mark itself never reaches the
    // reader.
    if (bom[0] == (byte)0xFF && bom[1] == (byte)0xFE) {
      // found UTF-16LE Byte Order Mark
      return createReader(in, Charset.forName("UTF-16LE"));
    } else if (bom[0] == (byte)0xFE && bom[1] == (byte)0xFF) {
      // found UTF-16BE Byte Order Mark
      return createReader(in, Charset.forName("UTF-16BE"));
    }
    // Rewind and look again for the three-byte UTF-8 mark, which is likewise consumed when found.
    in.reset();
    in.mark(3);
    in.read(bom, 0, 3);
    if (bom[0] == (byte)0xEF && bom[1] == (byte)0xBB && bom[2] == (byte)0xBF) {
      // found UTF-8 Byte Order Mark
      return createReader(in, Charset.forName("UTF-8"));
    }
    // No mark was found, so rewind; detection and the reader both start at the first byte.
    in.reset();
    return createReader(in, autodetectCharset(in));
  }
  
  /**
   * Create a reader for reading text from a stream.
   * 
   * @param in       source stream
   * @param charset  desired character encoding to assume
   * @return the reader
   * @throws IOException  if creation failed
   */
  public static Reader createReader(InputStream in, Charset charset) throws IOException {
    if (!in.markSupported())
      in = new BufferedInputStream(in);
    return new InputStreamReader(in, charset);
  }
  
  /**
   * Attempt to autodetect the character encoding of the content
   * at the current position of an InputStream.
   * For performance reasons, only the first 6400 bytes in the stream
   * are examined.
   * Returns UTF-8 if a complete, valid UTF-8 multi-byte sequence is
   * found first, otherwise ISO-8859-1.
   * The stream is reset to its original position afterwards.
   * 
   * @param in  source stream
   * @return guess of the character encoding
   * @throws IOException  if reading from the stream failed
   */
  public static Charset autodetectCharset(InputStream in) throws IOException {
    // Pure ASCII or empty input gives ISO-8859-1; UTF-8 is chosen only after one complete
    // multi-byte sequence. Lead byte 195 followed by 169 gives UTF-8, and 195 followed by 65 gives
    // ISO-8859-1.
    boolean seenUTF8LeadByte = false;
    int remainingUTF8Bytes  = -1;
    // The mark limit matches the 6400-byte scan, so the reset in finally stays valid.
    in.mark(6400);
    try {
      // The scan also stops when available() reports 0 bytes, and then falls through to the checks
      // after the loop.
      for (int i = 0; i < 6400 && in.available() > 0; i++) {
        int c = in.read(); // read byte c as unsigned 0-255
        if (c < 0) // end of stream
          break;
        if (c < 128) { // ASCII text body range
          if (seenUTF8LeadByte && remainingUTF8Bytes >= 0)
            return Charset.forName("ISO-8859-1"); // unexpectedly found a body character mid-UTF8
        } else if (c >= 128 && c < 192) { // UTF-8 additional value bytes (multiple-byte representation)
          if (!seenUTF8LeadByte || remainingUTF8Bytes < 0)
            return Charset.forName("ISO-8859-1"); // found body bytes before any lead bytes
          else if (--remainingUTF8Bytes < 0)
            return Charset.forName("ISO-8859-1"); // more body bytes than lead byte specifier
          else if (remainingUTF8Bytes == 0)
            return Charset.forName("UTF-8"); // complete and correct UTF-8 representation
        } else if (c < 194) {
          // 192 and 193 could only start overlong encodings.
          return Charset.forName("ISO-8859-1"); // invalid UTF-8 lead bytes
        } else if (c < 245) { // UTF-8 lead bytes (multiple-byte representation)
          if (seenUTF8LeadByte && remainingUTF8Bytes >= 0)
            return Charset.forName("ISO-8859-1"); // unexpectedly found a lead byte mid-UTF8 (missing continuation bytes)
          seenUTF8LeadByte = true;
          
          // Lead bytes 194-223 expect 1 continuation byte, 224-239 expect 2, and 240-244 expect 3.
          if (c < 224)
            remainingUTF8Bytes = 1;
          else if (c < 240)
            remainingUTF8Bytes = 2;
          else
            remainingUTF8Bytes = 3;
        } else {
          return Charset.forName("ISO-8859-1"); // invalid UTF-8 lead bytes
        }
      }
      if (seenUTF8LeadByte && remainingUTF8Bytes < 0)
        return Charset.forName("UTF-8"); // complete UTF-8 sequence detected
      return Charset.forName("ISO-8859-1");
    } finally {
      // Runs on every return, so the caller gets the stream back at its starting position.
      in.reset();
    }
  }
  
  /**
   * Create a Writer that can write UTF-8 encoded characters to a file.
   * 
   * @param file  target file
   * @return output writer for file
   * @throws IOException  if creation failed
   */
  public static Writer createUTFWriter(File file) throws IOException {
    // The writer buffers, so it must be closed or flushed before the bytes reach the file.
    return createUTFWriter(new BufferedOutputStream(new FileOutputStream(file)));
  }
  
  /**
   * Create a Writer that can write UTF-8 encoded characters to a stream.
   * 
   * @param out  target stream
   * @return output writer for stream
   * @throws IOException  if creation failed
   */
  public static Writer createUTFWriter(OutputStream out) throws IOException {
    return new OutputStreamWriter(out, Charset.forName("UTF-8"));
  }
  
  /**
   * Recursively delete a file hierarchy.
   * 
   * @param file  file or directory to delete
   * @return true if deletion was successful
   */
  public static boolean recursiveDelete(File file) {
    if (file.isDirectory()) {
      // Children are deleted first because a directory must be empty to be deleted.
      File files[] = file.listFiles();
      if (files == null)
        return false;
      for (int i = 0; i < files.length; i++) {
        // Stops at the first failure; entries already deleted stay deleted.
        if (!recursiveDelete(files[i])) {
          return false;
        }
      }
    }
    return file.delete();
  }
  
  /**
   * Extract the name of the file referenced by a URL.
   * If there is no file name after the last '/', "" is returned.
   * 
   * @param url  the URL
   * @return     the file name
   */
  public static String getFileName(URL url) {
    // URL.getFile includes any query, so a path of /a/b.txt?x=1 gives "b.txt?x=1". A path ending
    // in '/' gives "".
    String file = url.getFile();
    if (file != null && file.length() > 0) {
      int idx = file.lastIndexOf('/') + 1;
      if (idx > 0 && idx < file.length())
        return file.substring(idx);
    }
    return "";
  }
  
  /**
   * Extract the name of the file referenced by a URI.
   * Any query portion is excluded.
   * If there is no file name after the last '/', "" is returned.
   * 
   * @param uri  the URI
   * @return     the file name
   */
  public static String getFileName(URI uri) {
    // getPath leaves out the query and is decoded, so /a/b%20c.txt?x=1 gives "b c.txt".
    String path = uri.getPath();
    if (path != null && path.length() > 0) {
      int idx = path.lastIndexOf('/') + 1;
      if (idx > 0 && idx < path.length())
        return path.substring(idx);
    }
    return "";
  }

  /**
   * Create a temporary file that is deleted once the process exits.
   * 
   * @param prefix     name of file without extensions and path
   * @param extension  file's extension
   * @return  the temporary file
   */
  public static File createTempFile(String prefix, String extension) throws IOException {
    // Creating and then deleting reserves only a unique name; the file does not exist on return.
    // File.createTempFile needs a prefix of at least three characters.
    File tempFile = File.createTempFile(prefix, "." + extension);
    tempFile.delete();
    addToDeleteList(tempFile);
    return tempFile;
  }
  
  /**
   * Create a temporary directory that is deleted once the process exits.
   * 
   * @param prefix     name of directory without extensions and path
   * @return the temporary directory
   */
  public static File createTempDirectory(String prefix) throws IOException {
    File tempDirectory = File.createTempFile(prefix, ".tmp");
    tempDirectory.delete();
    // The directory is made at the path of the file that was just removed.
    tempDirectory.mkdirs();
    addToDeleteList(tempDirectory);
    return tempDirectory;
  }
  
  /**
   * Notify the FileUtils class that a temp file's been renamed,
   * and therefore should be moved in the delete list.
   * (No need to notify if the file's renamed without the program noticing,
   * as it would then exist on the filesystem beyond the lifetime of this
   * process.)
   * 
   * @param oldFile  old file name
   * @param newFile  new file name
   */
  public static void tempFileRenamed(File oldFile, File newFile) {
    synchronized (_deleteList) {
      // Only registered files are tracked; an unregistered oldFile leaves the list unchanged.
      if (_deleteList.contains(oldFile)) {
        _deleteList.remove(oldFile);
        _deleteList.add(newFile);
      }
    }
  }
  
  /**
   * Place a file on the delete list.
   * 
   * @param file  file to add
   */
  private static void addToDeleteList(File file) {
    synchronized (_deleteList) {
      if (!_deleteList.contains(file)) {
        // Files go to the front and directories to the end, so files are deleted before the
        // directories that might hold them. A file from createTempFile does not exist yet at this
        // point, so it counts as a file.
        if (!file.isDirectory())
          _deleteList.add(0, file); // put at front of list if it's a single file
        else 
          _deleteList.add(file);
      }
    }
  }
  
  /**
   * Delete all registered temporary files.
   */
  private static void deleteAllTempFiles() {
    synchronized (_deleteList) {
      // Deletion failures are ignored, and the list is cleared regardless.
      for (int i = 0; i < _deleteList.size(); i++)
        recursiveDelete((File)_deleteList.get(i));
      _deleteList.clear();
    }
  }
  
}
