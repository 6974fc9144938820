package edu.sydario.myworld;

import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.StringUtils;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Tour orders a sequence of HTML screens that together make
 * up a tutorial.
 *
 * You can specify the size of the Tour viewing area by including
 * a "size" comment in the tutorial's head, such as:
 * <code>
 * &lt;head&gt;
 * &lt;!--size: 350 175--&gt;
 * &lt/head&gt;
 * </code>
 *
 * You can mark screen breaks in the HTML body using the
 * "break" comment as seen here:
 *
 * <code>
 * &lt;body&gt;
 *   Screen 1
 *   <em>...more stuff...</em>
 *   <!--break-->
 *
 *   &lt;p&gt;Screen 2</em>
 *   <em>...more stuff...</em>
 *   <em>...more stuff...</em>
 *   <em>...more stuff...</em>
 *   <!--break-->
 *
 *   This is screen three
 * </em>
 * </code>
 */
public final class Tour extends HTMLEditorKit.ParserCallback
                        implements Serializable
{
    //#################################################################
    //# Public Constants
    //#########################################

    /**
     * The extension for tour files.
     */
    public static final String TOUR_FILE_EXTENSION = "mwht";

    //#################################################################
    //# Private Data
    //#########################################

    /**
     * The HTML screens that comprise the tour.
     */
    private List _screens;

    /**
     * The URL for this tour, if any.
     */
    private URL _url;

    /**
     * The desired size of the Tour.
     */
    private Dimension _size;


    /** True if the parser is processing the html header */
    private boolean _inHeader = false;

    /** True if the parser is processing the html body */
    private boolean _inBody = false;

    /** The stringbuffer that reproduces the html header */
    private StringBuffer _headerBuffer = new StringBuffer();

    /** The stringbuffer that reproduces the current html screen */
    private StringBuffer _screenBuffer = new StringBuffer();


    //#################################################################
    //# Constructors
    //#########################################

    /**
     * Creates a new, empty <code>Tour</code>.
     * @param url The URL for this tour, if any.
     */
    public Tour(URL url)
    {
        _screens = new MyArrayList();
        // Default viewing size, kept unless the head holds a valid size comment.
        _size = new Dimension(350, 175);
        _url = url;
    }

    /**
     * Creates a new <code>Tour</code>, reading it from the specified <code>Reader</code>.
     * @param r The stream containing the tour to read from.
     * @param uri The URI for this tour, if any.
     * @throws IOException If an I/O error occurs.
     */
    public Tour(Reader r, URI uri)
      throws IOException
    {
        // A null URI gives a tour with no URL. A MalformedURLException from toURL is an
        // IOException, so it passes out through the declared throws.
        this(r, (uri != null) ?  uri.toURL() : null);
    }

    /**
     * Creates a new <code>Tour</code>, reading it from the specified <code>Reader</code>.
     * @param r The stream containing the tour to read from.
     * @param url The URL for this tour, if any.
     * @throws IOException If an I/O error occurs.
     */
    public Tour(Reader r, URL url) throws IOException{
        // This constructor owns the reader and always closes it, even if parsing throws.
        this(url);
        try {
           read(r);
        } finally {
           r.close();
        }
    }

    /**
     * Creates a new <code>Tour</code>, reading it from the specified <code>File</code>.
     * @param file The file to open.
     * @throws IOException If an I/O error occurs.
     */
    public Tour(File file)
      throws IOException
    {
        // The file's URL becomes the tour's URL. The reader is closed by the Reader constructor.
        this(FileUtils.createReader(file), file.toURL());
    }

    //#################################################################
    //# Inspection
    //#########################################

    /**
     * Returns the number of screens in this tour.
     */
    public int getScreenCount()
    {
        return _screens.size();
    }

    /**
     * Returns the <code>String</code> that represents
     * the screen at the given index.
     * @param index The index of the screen to return.
     * @return a <code>String</code> representing the screen at <code>index</code>.
     */
    public String getScreen(int index)
    {
        // This reuses the parser's screen buffer as scratch space, so it must not be called while
        // read is running: it would wipe the partly collected screen.
        _screenBuffer.setLength( 0);
        _screenBuffer.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n");
        _screenBuffer.append("<HTML>\n");
        // The head is left empty. The size comment and the collected header are not carried into
        // the single-screen page.
        _screenBuffer.append("<HEAD>\n");
        _screenBuffer.append("</HEAD>\n");
        _screenBuffer.append("<BODY>\n");

        _screenBuffer.append((String) _screens.get( index));

        _screenBuffer.append("</BODY>\n");
        _screenBuffer.append("</HTML>");


        String newStrScreen = _screenBuffer.toString();
        // Clear the buffer again so a later finishScreen does not store this wrapped page as a
        // screen.
        _screenBuffer.setLength( 0);
        return newStrScreen;
    }

    /**
     * Returns the URL for this tour, if any.
     */
    public URL getURL()
    {
        return _url;
    }

    /**
      * Returns the preferred size of the Tour. The proper
      * size is specified by an html comment in the head of the
      * tour.
      *
      * @return  the size of the tour */
    public Dimension getPreferredSize(){
        return _size;
    }

    //#################################################################
    //# Parsing
    //#########################################

    /**
     * Reads a <code>Tour</code> from the given <code>Reader</code>. The
     * stream being read must be HTML.
     * @param r the stream to read from
     * @throws IOException if an IO error occurs
     */
    public void read(Reader r) throws IOException {
       // Screens are appended to any that already exist, so calling read twice concatenates two
       // tours.
       ParserDelegator delegator = new ParserDelegator();
       // The last arg 'true' indicates whether parser
       // should ignore the charset of the document.
       delegator.parse(r, this, true);
       // The text after the last break comment has no closing break, so it is saved here.
       finishScreen();
    }

    /** Write out the tour to output. */
    public void write(Writer output)
         throws IOException {

         // The writer is neither flushed nor closed; the caller owns it.
         output.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n");
         output.write("<HTML>\n");
         output.write("  <HEAD>\n");

         // The size is written in the same "size: w h" form that handleComment parses, so size
         // survives a write and read round trip.
         output.write("    <!--size: ");
         output.write(Integer.toString(_size.width));
         output.write(" ");
         output.write(Integer.toString(_size.height));
         output.write("-->\n");
         output.write("  </HEAD>\n");
         output.write("  <BODY>\n");

         for (int i = 0; i < _screens.size(); ++i) {
            // Breaks go only between screens: three screens give two break comments.
            if (i > 0) {
               output.write("  <!--break-->\n");
            }
            output.write((String) _screens.get(i));
         }

         output.write("\n  </BODY>\n");
         output.write("</HTML>");
    }

    //#################################################################
    //# Overriding Object
    //#########################################
    public boolean equals(Object obj){
      // Equality looks only at the screen texts. Size and URL are ignored.
      return (obj != null &&
              obj instanceof Tour &&
              ((Tour) obj)._screens.equals(_screens));
    }

    /** Finish the current screenBuffer and put into screens list*/
    private void finishScreen(){
        // An empty buffer is skipped, so a leading break or two breaks in a row never create empty
        // screens.
        if( _screenBuffer.length() > 0){
          _screens.add( _screenBuffer.toString());
          _screenBuffer.setLength( 0);
        }
    }

   //#################################################################
   //# Implementing ParserCallback
   //#########################################

    public void handleComment(char[] data, int pos)
    {
        String comment = new String(data);
        // The match is exact, so a comment padded with spaces, such as " break ", is not a break.
        if( comment.equals( "break")){
           finishScreen();

           // if commment is of type "size: 200 300" set the size
        } else if( _inHeader                        &&
                   (StringUtils.startsWithIgnoreCase(
                   comment, "size:"))){
            // Drop the five characters of "size:". For "size: 200 300" this gives width 200 and
            // height 300. Extra tokens are ignored. Fewer than two tokens, or a non-numeric token,
            // leaves the previous size unchanged.
            StringTokenizer st = new StringTokenizer( comment.substring(5));
            if( st.countTokens() >= 2){
              try{
                int width  = Integer.parseInt(st.nextToken());
                int height = Integer.parseInt(st.nextToken());
                _size = new Dimension( width, height);
              } catch (NumberFormatException nfe){ }
            }
        }
    }

    public void handleEndTag(HTML.Tag tag, int pos) {
       // The head and body tags only switch state and are never copied. Anything outside both is
       // dropped.
       if(tag.toString().equalsIgnoreCase("head")){
          _inHeader = false;
       } else if(tag.toString().equalsIgnoreCase("body")){
          _inBody = false;
       } else {
        StringBuffer whichBuffer = (_inHeader ? _headerBuffer :
                                     (_inBody ? _screenBuffer : null));
        if( whichBuffer != null){
            whichBuffer.append("</");
            whichBuffer.append(tag.toString());
            whichBuffer.append(">");

        }

      }
    }

    /**
     * Parser errors are ignored, and parsing continues with what was recognised.
     */
    public void handleError(String errorMsg, int pos){
    }

    public void handleSimpleTag(HTML.Tag tag,
                                MutableAttributeSet attSet,
                                int pos){
         // Tags without content, such as br or img, are written in self-closing form.
         StringBuffer whichBuffer = (_inHeader ? _headerBuffer :
                                     (_inBody ? _screenBuffer : null));
         if( whichBuffer != null){
            whichBuffer.append("<");
            whichBuffer.append(tag.toString());
            whichBuffer.append(" ");

            Enumeration attributes = attSet.getAttributeNames();
            while( attributes.hasMoreElements()){
              Object element = attributes.nextElement();
              // Names starting with "_" are parser markers, such as the "_implied_" flag on
              // implied tags, not real HTML attributes.
              if( element.toString().startsWith("_")){
                continue;
              }
              whichBuffer.append(element.toString());
              whichBuffer.append("=\"");
              whichBuffer.append( attSet.getAttribute( element).toString());
              whichBuffer.append("\" ");
            }
            whichBuffer.append("/>");
         }

    }

    public void handleStartTag(HTML.Tag tag,
                               MutableAttributeSet attSet,
                               int pos)
    {
       if(tag.toString().equalsIgnoreCase("head")){
          _inHeader = true;
       } else if(tag.toString().equalsIgnoreCase("body")){
          _inBody = true;
       } else {
         StringBuffer whichBuffer = (_inHeader ? _headerBuffer :
                                     (_inBody ? _screenBuffer : null));
         if( whichBuffer != null) {
            whichBuffer.append("<");
            whichBuffer.append(tag.toString());

            Enumeration attributes = attSet.getAttributeNames();
            while( attributes.hasMoreElements()){
              Object element = attributes.nextElement();
              // Skip parser marker attributes, as in handleSimpleTag.
              if( element.toString().startsWith("_")){
                continue;
              }
              whichBuffer.append(" ");
              whichBuffer.append(element.toString());
              whichBuffer.append("=\"");
              whichBuffer.append( attSet.getAttribute( element).toString());
              whichBuffer.append("\"");
            }
            whichBuffer.append(">");
         }
       }
    }

    /**
     * A chunk is dropped if it holds only whitespace and '>'; for example, " > " is dropped.
     * Otherwise the whole chunk is appended with '<' and '&' escaped, surrounding spaces included.
     */
    public void handleText(char[] data, int pos)
    {
      StringBuffer whichBuffer = (_inHeader ? _headerBuffer :
                               (_inBody ? _screenBuffer : null));

      if( whichBuffer != null) {
        // only keep text that has something besides whitespace and '>'
        for( int i=0; i < data.length; ++ i){
          if((data[i] != '>') && (!Character.isWhitespace(data[i]))){
              for( int j=0; j < data.length; ++ j){
                if( data[j] == '<'){
                  whichBuffer.append("&lt;");
                } else if( data[j] == '&'){
                  whichBuffer.append("&amp;");
                } else {
                  whichBuffer.append(data[j]);
                }
              }
              break;
          }
        }
      }
    }
 }
