/*
 * Serializes a CtsTofuProject to an XML test-suite file. write opens the file and writes the
 * TestSuite root. It then writes a Model section (types, attributes, profile, includes, excludes
 * and interactions, in that order) and one TestCases element per suite, then closes the file and
 * checks for errors. writeEmptyProject writes a skeleton with empty Types, Attributes and Profile
 * and needs no instance. The section methods print to the out field that write opens, so they work
 * only while it is set, and every text value passes through escape before it lands in an
 * attribute.
 */
package com.ibm.research.testing.whitch.io;

import com.ibm.research.testing.whitch.BooleanType;
import com.ibm.research.testing.whitch.DontCare;
import com.ibm.research.testing.whitch.EnumeratedType;
import com.ibm.research.testing.whitch.IntegerIntervalType;
import com.ibm.research.testing.whitch.NumberType;
import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.Type;
import com.ibm.research.testing.whitch.Variable;
import com.ibm.research.testing.whitch.gui.model.AttributeView;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.AttributesView;
import com.ibm.research.testing.whitch.gui.model.CtsTofuProject;
import com.ibm.research.testing.whitch.gui.model.Interaction;
import com.ibm.research.testing.whitch.gui.model.Interactions;
import com.ibm.research.testing.whitch.gui.model.TestCaseView;
import com.ibm.research.testing.whitch.gui.model.TestCasesView;
import com.ibm.research.testing.whitch.gui.model.TypesView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class Writer {
	
	
	/**
	 * Assigned by write; close resets it to null.
	 */
	private PrintWriter out;
	private CtsTofuProject project;
	private File file;



	public Writer(File file, CtsTofuProject project) throws IOException {
		super();
		this.project = project;
		this.file = file;
	}
	
	
	/**
	 * Throws IllegalStateException if write has not been called yet or close already ran.
	 */
	public void close() {
		if(out == null)
			throw new IllegalStateException();
		
		
		out.close();
		
		out = null;
	}
	
	
	

	public static void writeEmptyProject(File file) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(file));
		
		
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		out.println("<TestSuite>");
		out.println("<Model>");
		out.println("<Types/>");
		out.println("<Attributes/>");
		out.println("<Profile/>");
		out.println("</Model>");
		out.println("</TestSuite>");
		
		out.close();
		// PrintWriter swallows IOExceptions, so checkError after close is how a failed write or
		// flush becomes an IOException here.
		if (out.checkError())
			throw new IOException("Error writing " + file);
	}

	public void write() throws IOException {
		out = new PrintWriter(new FileWriter(file));
		
		
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		out.println("<TestSuite>");
		
		writeModel();
		
		writeTestSuits();
		
		
		
		out.println("</TestSuite>");
		
		out.close();
		if (out.checkError())
			throw new IOException("Error writing " + file);
	}




	public void writeModel() {
		out.println("<Model>");
		writeTypes();
		writeAttributes();
		writeProfile();
		writeIncludes();
		writeExcludes();
		writeInteractions();
		out.println("</Model>");
	}

	public void writeTestSuits() {
		// Raw list; each entry is cast to StatisticalTuples, so any other element type throws
		// ClassCastException.
		List testSuits = project.getSuits();
		
		for (int i = 0; i < testSuits.size(); i++) {
			writeTestCases((StatisticalTuples) testSuits.get(i));
		}
	}

	public void writeTestCases(StatisticalTuples testCases) {
		out.println("<TestCases>");
		out.println("<Name val=\"" + escape(testCases.getName()) + "\"/>");
		
		// Statistics are optional; without them only Name and the tests are written.
		if(testCases.getStatistics() != null) {
			out.println("<InteractionsLevel val=\"" + testCases.getStatistics().getInteractionLevel() + "\"/>");
			out.println("<CoverageFactor val=\"" + testCases.getStatistics().getCoverageFactor() + "\"/>");

		}
		writeTests(testCases);
		out.println("</TestCases>");
		
	}
	
	/**
	 * Overload for plain Tuples: it writes no Name or statistics elements.
	 */
	public void writeTestCases(Tuples testCases) {
		out.println("<TestCases>");
		writeTests(testCases);
		out.println("</TestCases>");
		
	}

	
	public void writeIncludes() {
		out.println("<Includes>");
		// Includes and Excludes share writeTests, so both hold TestCase elements with the same
		// value encoding.
		TestCasesView includes = project.getIncludes();
		writeTests(includes);
		
		out.println("</Includes>");
		
	}

	public void writeExcludes() {
		out.println("<Excludes>");
		TestCasesView excludes = project.getExcludes();
		writeTests(excludes);
		out.println("</Excludes>");
		
	}

	public void writeTests(TestCasesView tests) {
		for (int i = 0; i < tests.size(); i++) {
			TestCaseView test = tests.getTestCase(i);
			writeTestCase(test);
		}
		
	}	

	public void writeTests(Tuples tests) {
		for (int i = 0; i < tests.size(); i++) {
			Tuple test = (Tuple) tests.get(i);
			writeTestCase(test);
		}
		
	}

	public void writeTestCase(TestCaseView test) {
		out.println("<TestCase>");
		for (int i = 0; i < test.size(); i++) {
			// Values are tagged by prefix. A DontCare that is also a Variable becomes DC plus its
			// ID (ID 3 gives val="DC.3"). Any other Variable becomes VAR plus its escaped text,
			// and a constant is escaped as is.
			if(test.getValue(i) instanceof Variable)
				if( test.getValue(i) instanceof DontCare)
					out.println("<Value val=\"DC." + ((DontCare)test.getValue(i)).getID() + "\"/>");
				else
					out.println("<Value val=\"VAR." + escape(test.getValue(i)) + "\"/>");
			else
				out.println("<Value val=\"" + escape(test.getValue(i)) + "\"/>");
		}
		out.println("</TestCase>");
		
	}

	public void writeTestCase(Tuple test) {
		out.println("<TestCase>");
		for (int i = 0; i < test.size(); i++) {
			// Unlike the TestCaseView overload, every Variable here gets the DC. prefix followed
			// by its escaped text rather than an ID, and nothing gets VAR.
			if(test.get(i) instanceof Variable)
				out.println("<Value val=\"DC." + escape(test.get(i)) + "\"/>");
			else
				out.println("<Value val=\"" + escape(test.get(i)) + "\"/>");
		}
		out.println("</TestCase>");
		
	}


	public void writeInteractions() {
		out.println("<Interactions>");
		Interactions interactions = project.getInteractions();
		for (int i = 0; i < interactions.size(); i++) {
			Interaction interaction = interactions.getInteraction(i);
			writeInteraction(interaction);
		}
		
		out.println("</Interactions>");
		
	}

	public void writeInteraction(Interaction interaction) {
		out.println("<Interaction>");
		for (int i = 0; i < interaction.getAttributes().size(); i++) {
			// An interaction is stored only as the names of its attributes, in order.
			out.println("<Attribute name=\"" + escape(interaction.getAttributes().getAttribute(i).getName()) + "\"/>");
		}
		
		out.println("</Interaction>");
		
	}

	public void writeProfile() {
		out.println("<Profile>");
		AttributesProfileView attributesProfile = project.getAttributesProfile();
		for (int i = 0; i < attributesProfile.size(); i++) {
			out.println("<Attribute name=\"" + escape(attributesProfile.getAttribute(i).getName()) + "\"/>");
		}
		
		out.println("</Profile>");
		
		
	}

	public void writeAttributes() {
		out.println("<Attributes>");
		AttributesView attributes = project.getAttributes();
		for (int i = 0; i < attributes.size(); i++) {
			writeAttribute(attributes.getAttribute(i));
		}
		
		out.println("</Attributes>");
		
	}

	public void writeAttribute(AttributeView attribute) {
		// The type is referenced by name, matching the name attribute written for it in Types.
		out.println("<Attribute name=\"" + escape(attribute.getAttribute().getName()) + "\" type=\"" + escape(attribute.getType().getType().getName()) +"\"/>");
		
	}

	public void writeTypes() {
		out.println("<Types>");
		TypesView types = project.getTypes();
		
		for (int i = 0; i < types.size(); i++) {
			Type type = types.getType(i).getType();
			out.println("<Type name=\"" + escape(type.getName()) + "\">");
			
			
			// These are separate ifs, not else-if: a type matching several classes gets each body,
			// and one matching none gets an empty Type element.
			if(type instanceof IntegerIntervalType) {
				writeRange((IntegerIntervalType)type);
				
			}
			
			if(type instanceof BooleanType) {
				writeBoolean((BooleanType) type);
				
			}

			
			if(type instanceof EnumeratedType) {
				writeEnum((EnumeratedType) type);
				
			}

			
			if(type instanceof NumberType) {
				writeNumber((NumberType) type);
				
			}
			
			out.println("</Type>");
			
			
		}
		
		out.println("</Types>");
		
	}


	private void writeRange(IntegerIntervalType range) {
		
		out.println("<Range>");
		
		// Bounds are written in their plain string form without escape.
		out.println("<Start val=\"" + range.getStart() + "\"/>");
		out.println("<End val=\"" + range.getEnd() + "\"/>");
		
		out.println("</Range>");
		
	}
	
	private void writeBoolean(BooleanType bool) {
		
		// A Boolean carries no values; the empty element records only the kind.
		out.println("<Boolean>");
		
		out.println("</Boolean>");
		
	}
	
	

	private void writeEnum(EnumeratedType enumType) {
		out.println("<Enum>");

		writeValues(enumType);
		
		out.println("</Enum>");
		}


	private void writeNumber(NumberType number) {
		out.println("<Number>");
		writeValues(number);
		out.println("</Number>");
	}

	/**
	 * Shared by Enum and Number: lists each of the type's values in index order through escape.
	 */
	private void writeValues(Type type) {
		out.println("<Values>");
		for (int i = 0; i < type.size(); i++) {
			writeValue(type.get(i));
		}
		out.println("</Values>");
	}

	private void writeValue(Object value) {
		out.println("<Value val=\"" + escape(value) +"\"/>");
	}

	/**
	 * String.valueOf turns null into "null". Ampersands are replaced first so the entities added
	 * by later replacements are not escaped again; e.g. a<"b becomes a&lt;&quot;b. The patterns
	 * are regexes, but none of these characters is special there.
	 */
	private static String escape(Object value) {
		String s = String.valueOf(value);
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}
	
}
