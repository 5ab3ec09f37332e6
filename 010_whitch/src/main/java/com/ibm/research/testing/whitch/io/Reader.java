/*
 * Reads a test-suite XML file into a combinatorial model and its test cases, all inside the
 * constructor. DomParser yields the root element; each Model child fills the types, attributes,
 * the TypeProfile with its attribute names, include and exclude tuples and interaction groups, and
 * each TestCases child becomes a map appended to testSuits. The sections share state in one
 * direction: attributes look up parsed types, the profile looks up attributes, and test cases and
 * interactions use the profile and its names, so a section sees only what earlier siblings in the
 * document built. The getters expose the resulting lists and tuples.
 */
package com.ibm.research.testing.whitch.io;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.Attribute;
import com.ibm.research.testing.whitch.BooleanType;
import com.ibm.research.testing.whitch.DontCare;
import com.ibm.research.testing.whitch.EnumeratedType;
import com.ibm.research.testing.whitch.IntegerIntervalType;
import com.ibm.research.testing.whitch.NumberType;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.Type;
import com.ibm.research.testing.whitch.TypeProfile;
import com.ibm.research.testing.whitch.Variable;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Reader
{ 
  private static Class<Reader> cls = Reader.class;
  private static final ITracer g_log = RlmTracer.getTracer( com.ibm.research.testing.whitch.util.PluginConstants.PLUGIN_ID );
  private static final String SCHEMA_LOCATION = "/com/ibm/research/testing/schema/whitch.xsd"; 
  /**
   * Public keys of each map that parseTestCases returns.
   */
  public static String TEST_CASES = "test cases";
  public static String INTERACTIONS_LEVEL = "interactions level";
  public static String NAME = "name";
  public static String COVERAGE_FACTOR = "coverage factor";
  

  private File xsdFile;
  private File tsFile;
  private DomParser parser;
  private List types = null;
  private List attributes = null;
  private TypeProfile profile = null;
  /**
   * Full attribute names in profile order, including any parenthesized suffix; an interaction
   * refers to an attribute by its index in this list.
   */
  private List attributesNames = new ArrayList();
  /**
   * Built while profile is still null; replaced only when the Model holds Includes or Excludes.
   */
  private Tuples includes = new Tuples( profile );
  private Tuples excludes = new Tuples( profile );
  private List interactions = new ArrayList();
  private List testSuits = new ArrayList();
  
  /**
   * Rejects null outright, then requires a readable regular file; a failed check throws
   * ParserException before any parsing starts.
   */
  public Reader( File file ) throws ParserException {
    
    if ( file == null )
    {
      throw new IllegalArgumentException();
    }
    
    ParserUtils.checkFile( file );
    
    this.tsFile = file;
    startParsing();
  }
  

  public void close()
  {
    // Drops the DOM parser; the parsed model fields stay available.
    parser = null;
  }

  private void startParsing() throws ParserException
  {
    String meth_name = "startParsing";
    try
    {
      parser = new DomParser( tsFile, xsdFile );

      Element elem = parser.getRootElement();
      
      // Only direct children of the root are examined; nodes with other names, such as whitespace
      // text, are skipped.
      for(Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
      { 
        g_log.trace( cls, meth_name, child.getNodeName() );     
        if(child.getNodeName().equals("Model")) parseModel((Element)child);
        if(child.getNodeName().equals("TestCases")) {
          Map testCases = parseTestCases( (Element)child);
          // parseTestCases always returns a map, so each TestCases element adds one entry, even
          // when it holds no valid test case.
          if ( testCases != null ) testSuits.add(testCases);
        }
      }
      
     
    }
    catch ( SaxDomParserException e )
    {
      // Wraps the parser failure as the cause and releases the parser before throwing.
      throwParserException( new ParserException( e ) );
      throwParserException( new ParserException( "The file '" + tsFile.getName() + "' has an invalid structure: " + "no model, testCase, or testSuiteTrace" ) );
    }
  }

  private void throwParserException( ParserException parserException )
    throws ParserException
  {
    // Releases the parser first so a failed Reader holds no DOM state.
    close();

    throw parserException;
  }
  
  private void parseModel(Element e) {
    String meth_name = "parseModel";
    
    for(Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );     
      // Handled in document order: Types must precede Attributes and Attributes must precede
      // Profile, since each step reads the list the earlier one built.
      if(child.getNodeName().equals("Types")) parseTypes((Element)child);
      if(child.getNodeName().equals("Attributes")) parseAttributes((Element)child);
      if(child.getNodeName().equals("Profile")) parseProfile((Element)child);
      if(child.getNodeName().equals("Includes")) {
        Map /*<String, Object>*/ map = parseTestCases((Element)child);
        // Only the tuples are kept; the name, level and coverage entries of an Includes map are
        // ignored.
        this.includes = (Tuples) map.get(TEST_CASES);
      }
      if(child.getNodeName().equals("Excludes")) {
        Map /*<String, Object>*/ map = parseTestCases((Element)child);
        this.excludes = (Tuples) map.get(TEST_CASES);
      }
      if(child.getNodeName().equals("Interactions")) {
        this.interactions = parseInteractions((Element)child);
      }
    }

  }
  
  private void parseAttributes(Element e) {
    
    String meth_name = "parseAttributes";
    
    // A second Attributes element replaces the list rather than extending it.
    this.attributes = new ArrayList();
   
    for(Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );     
      if(child.getNodeName().equals("Attribute")) {
        // Attributes whose type name matches no parsed Type come back null and are dropped.
        Attribute attribute = parseAttribute((Element)child, this.types);
        if ( attribute != null)
          this.attributes.add(attribute);
      }
    }
   
  }
  
  private void parseTypes(Element e) {
    String meth_name = "parseTypes";
    
    this.types = new ArrayList();
   
    for(Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );     
      if(child.getNodeName().equals("Type")) {
        Type type = parseType((Element)child);
        if ( type  != null)
          this.types.add(type);
      }
    }
   
  }
  
  private Attribute parseAttribute(Element e, List /* <Type> */ types) {
    
    // getAttribute yields "" for a missing attribute, which matches only a Type whose name is also
    // empty.
    String name = getAttribute( e , "name" );
    String typeName = getAttribute( e , "type" );
    // Linear search; when type names repeat, the first one listed wins.
    for (int i=0; i<types.size();i++ ) {
      Type type = (Type) types.get(i);
      if (typeName.equals(type.getName()))
        return Attribute.getInstance(name,type);
    }
    
    return null;
  }
  
  private void parseProfile(Element e) {
   
    String meth_name = "parseProfile";
    
    this.profile = new TypeProfile();
    
    for(Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );      
      if (nodeName.equals("Attribute") ) {
        // "port(in)" is matched against attribute "port", while attributesNames records the full
        // "port(in)".
        String attributeFullName = ((Element)child).getAttribute("name");
        String attributeName = attributeFullName;
        if (attributeName.indexOf('(')>=0) {
          attributeName = attributeName.substring(0,attributeName.indexOf('('));
        }
        // Unmatched names add nothing to either the profile or attributesNames, so both grow
        // together and stay index-aligned.
        for (int i=0; i<attributes.size(); i++) {
          Attribute attribute = (Attribute) attributes.get(i);
          if (attribute.getName().equals(attributeName) ) {
            profile.addAttribute( attribute );
            attributesNames.add(attributeFullName);
            break;
          }
        }
      }
    }
  }
  
  /*
   * return a list of Lists
   * the inner lists has indices of participants attributes
   */
  private List parseInteractions(Element e) {
    
    String meth_name = "parseInteractions";
    
    // Groups accumulate in the interactions field, so a second Interactions element appends to the
    // groups of the first.
    for(Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );   
      
      if(nodeName.equals("Interaction")) {
        List interaction = new ArrayList();
        for (Node childchild = ((Element)child).getFirstChild(); childchild != null; childchild = childchild.getNextSibling()) {
          String childNodeName = childchild.getNodeName();
          g_log.trace( cls, meth_name, childNodeName );  
          if (childNodeName.equals("Attribute")) {
            String attributeName = ((Element)childchild).getAttribute("name");
            // Maps each name to its profile index by exact full-name match; with attributesNames
            // ["a","b(1)","c"], naming "b(1)" and "c" yields [1, 2], and unknown names are
            // skipped.
            for (int i=0; i<attributesNames.size(); i++) {
              if ( attributesNames.get(i).equals( attributeName) ) {
                interaction.add(new Integer(i));
                break;
              }
              
            }
          }
        }
        // Keeps groups of at least two resolved attributes and no more than the profile holds; a
        // single or empty group is dropped.
        if ((interaction.size() >= 2 ) && ( interaction.size() <= attributesNames.size()) )
          interactions.add(interaction);
      }
    }
    
    return interactions;
    
  }
  
  private Map /*<String, Object>*/ parseTestCases(Element e) {
    
    String meth_name = "parseTestCases";
    
    Node child = e.getFirstChild();
    // Test cases are built against the profile as it stands now, so they need a Profile parsed
    // earlier.
    Tuples testCases = new Tuples(profile);
    String name = null;
    Integer interactionLevel = null;
    Integer coverageFactor = null;
    while(child != null) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );   
      if (nodeName.equals("Name"))
        name = ((Element)child).getAttribute("val");
      if (nodeName.equals("InteractionsLevel"))
        interactionLevel = new Integer(((Element)child).getAttribute("val"));
      if (nodeName.equals("CoverageFactor"))
        coverageFactor = new Integer(((Element)child).getAttribute("val"));
      if(nodeName.equals("TestCase")) {
        Tuple testCase = parseTestCase((Element)child);
        // Tuples whose value count differs from the profile come back null and are dropped.
        if ( testCase  != null)
          testCases.add(testCase);
      }
      child = child.getNextSibling();
    }
    
    // Name, level and coverage stay null when their elements are absent.
    Map /* <String, Object> */ map = new HashMap();
    map.put(TEST_CASES, testCases);
    map.put(NAME, name);
    map.put(INTERACTIONS_LEVEL, interactionLevel);
    map.put(COVERAGE_FACTOR, coverageFactor);

    return map;
  }
  
  private Tuple parseTestCase(Element e) {
    
    String meth_name = "parseTestCase";
    
    Tuple testCase = new Tuple(profile);
    // Position of the next Value; the n-th Value fills the n-th profile attribute.
    int index = 0;
    for(Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );   
      if(nodeName.equals("Value")) {
        // More values than attributes rejects the whole test case.
        if (index >= profile.size()) return null;
        String value = ((Element)child).getAttribute("val");
        Type type = profile.getAttribute( index ).getType();
        g_log.trace( cls, meth_name,  "value=" +value);  
        // "DC.x" becomes the DontCare for x when one exists, else a Variable named x; "VAR.x"
        // always becomes Variable x. These prefixes are checked before the type, so they apply to
        // an attribute of any type.
        if (value.startsWith("DC.")) {
          Variable dc = DontCare.getInstance(value.substring(3));
          if ( dc != null ) {
            testCase.set(index, dc);
          }
          else
          {
            testCase.set(index, Variable.getInstance(value.substring(3)));
          }
        } else if (value.startsWith("VAR.")) {
          testCase.set(index, Variable.getInstance(value.substring(4)));
        } else if(type.getClass().equals(IntegerIntervalType.class)) {
          testCase.set(index, new Integer(value));
        } else if(type.getClass().equals(NumberType.class)) {
          // Sets null when the text is neither an int nor a float.
          testCase.set(index, createNumber(value));
        } else if(type.getClass().equals(BooleanType.class)) {
          if (value.equals("false"))
            testCase.set(index, Boolean.FALSE);
          else if (value.equals("true"))
            testCase.set(index, Boolean.TRUE);
          else
            testCase.set(index, Variable.getInstance("DC"));
        } else {
          testCase.set(index, value);
        }
        index++;
      }
    }
    // Fewer values than attributes also rejects it: a profile of 3 with 2 Values ends with index 2
    // and returns null.
    if (index!=profile.size()) return null;
    return testCase;
    
  }
  
  private Type parseType(Element e) {
    String meth_name = "parseType";
    
    String name = getAttribute( e , "name" );
    Node child = e.getFirstChild();
    Type type = null;
    while(child != null) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );   
      // If several kind elements appear, the last one decides the type; with none it stays null
      // and parseTypes drops it.
      if(nodeName.equals("Range")) type = parseRange(name, (Element)child);
      if(nodeName.equals("Enum")) type = parseEnum(name, (Element)child);
      if(nodeName.equals("Number")) type = parseNumber(name, (Element)child);
      if(nodeName.equals("Boolean")) type = parseBoolean(name, (Element)child);
      child = child.getNextSibling();
    }
    return type;
  }
  
  private Type parseRange(String name, Element e) {
    
    String meth_name = "parseRange";
    // A missing Start or End keeps its bound at 0.
    int start=0;
    int end=0;
    for(Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );  
      if(nodeName.equals("Start")) {
        // A missing val attribute yields "" and new Integer throws NumberFormatException.
        start = new Integer(getAttribute( (Element)child , "val" )).intValue();
      }
      if(nodeName.equals("End")) {
        end = new Integer(getAttribute( (Element)child , "val" )).intValue();
      }
    }
    
    return IntegerIntervalType.getInstance(name,start,end);
    
  }
  
  private Type parseNumber(String name, Element e) {
    
    String meth_name = "parseNumber";
    List values = null;
    for(Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );  
      if(nodeName.equals("Values")) {
        values = parseNumberValues((Element)child);
      }
    }
    
    // No Values element yields a type with an empty value array rather than null.
    if (values == null ) {
      return NumberType.valueOf(name, new Object[0]);
    } else {
      return NumberType.valueOf(name, values);
    }
  }
  
  private Type parseEnum(String name, Element e) {
    
    String meth_name = "parseEnum";
    List values = null;
    for(Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );  
      if(nodeName.equals("Values")) {
        values = parseStringValues((Element)child);
      }
    }
    
    if (values == null ) {
      return EnumeratedType.valueOf(name, new Object[0]);
    } else {
      return EnumeratedType.valueOf(name, values);
    }
  }
  
  private Type parseBoolean(String name, Element e) {
    // The element's content is ignored; only the name matters.
    return BooleanType.getInstance(name);
  }
  
  private List parseNumberValues(Element e) {
    
    String meth_name = "parseNumberValues";
    List values = new ArrayList();
    for(Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );  
      if(nodeName.equals("Value")) {
        Number value = parseNumberValue((Element)child);
        if (value != null) values.add(value);
      }
    }
    return values;
    
  }
  
  private List parseStringValues(Element e) {
    
    String meth_name = "parseStringValues";
    List values = new ArrayList();
    for(Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
      String nodeName = child.getNodeName();
      g_log.trace( cls, meth_name, nodeName );  
      if(nodeName.equals("Value")) {
        String value = parseStringValue((Element)child);
        if (value != null) values.add(value);
      }
    }
    return values;
   
  }
  
  private Number parseNumberValue(Element e) {
    Number value = null;
    try {
  	  // Integer first, then Float: "3" gives Integer 3 and "2.5" gives Float 2.5; text that is
  	  // neither throws NumberFormatException from the Float constructor.
  	  value = new Integer((e).getAttribute("val")); 
    } catch (NumberFormatException f) {
  	  value = new Float((e).getAttribute("val"));
    }
    return value;
    
  }
  
  private String parseStringValue(Element e) {
    
    String meth_name = "parseStringValue";
    // The weight attribute is only logged, not stored.
    g_log.trace( cls, meth_name,  "value=" + (e).getAttribute("val") + " weight " 
        + (e).getAttribute("weight"));  
    return new String((e).getAttribute("val")); 
    
  }
  
  /*
   * return the contents of the first text node of the element.
   */
  public static String getTextContent( Element e )
  {
    String meth_name = "getTextContent";
    
    // Returns the value of the first child only; for an element child DOM gives null, and later
    // text siblings are ignored.
    NodeList children = e.getChildNodes();
    if ( children.getLength() == 0 )
    {
      return "";
    }

    Node child = children.item( 0 );
    g_log.trace( cls, meth_name, child.getNodeValue() );
    return child.getNodeValue();
  }

  /*
   * return an integer value for an elements attribute. Returns -1 if the
   * attribute is not found
   */
  public static int getIntegerAttribute( Element e, String attrName )
  {
    String attrValue = e.getAttribute( attrName );
    if ( attrValue == null || attrValue.equals( "" ) )
    {
      // An absent attribute reads as "" in DOM and maps to -1; a non-numeric value throws
      // NumberFormatException.
      return -1;
    }
    return new Integer( attrValue ).intValue();
  }

  /*
   * return the value of an elements attribute. Returns an empty string if the
   * attribute value is null
   */
  public static String getAttribute( Element e, String attrName )
  {
    String attrValue = e.getAttribute( attrName );
    if ( attrValue == null )
    {
      return "";
    }
    return attrValue;
  }
  
  /*
   * Accessors:
   */
  public List getTypes() {
    // Getters return the internal lists themselves, so changes made by callers show through this
    // Reader.
    return this.types;
  }
  
  public List getAttributes() {
    return this.attributes;
  }
  
  public TypeProfile getProfile() {
    return this.profile;
  }
  
  public Tuples getIncludes() {
    return this.includes;
  }
  
  public Tuples getExcludes() {
    return this.excludes;
  }
  
  public List getInteractions() {
    return this.interactions;
  }
  
  /**
   * One map per root-level TestCases element, in document order, keyed by TEST_CASES, NAME,
   * INTERACTIONS_LEVEL and COVERAGE_FACTOR.
   */
  public List getTestSuits() {
    return this.testSuits;
  }
  
  private Number createNumber(String s) {
  	try {
		 // Like parseNumberValue, but returns null instead of throwing when the text is neither an
		 // int nor a float, as with "abc".
		 return new Integer(s);
  	} catch (NumberFormatException e) {}
    try {
		 return new Float(s);
  	} catch (NumberFormatException e) {}
    
  	return null;
  }
}
