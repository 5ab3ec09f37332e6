/*
 * Runs the CTS, orthogonal array, TC and TOFU builders with the argument map that the Build frame
 * fills in, on the sample profile with attribute sizes 2, 3, 3 and 5. Each coverage check uses
 * Sample.uncoveredPairs, which counts apart from the statistics. The CTS tests also cover the size
 * cap, includes and excludes, and the last test requires every builder to reject a map that lacks
 * the profile or the interaction level.
 */
package com.ibm.research.testing.whitch.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.research.testing.whitch.Attribute;
import com.ibm.research.testing.whitch.EnumeratedType;
import com.ibm.research.testing.whitch.IntegerIntervalType;
import com.ibm.research.testing.whitch.NumberType;
import com.ibm.research.testing.whitch.Sample;
import com.ibm.research.testing.whitch.StatisticalTuples;
import com.ibm.research.testing.whitch.Tuple;
import com.ibm.research.testing.whitch.Tuples;
import com.ibm.research.testing.whitch.TypeProfile;
import com.ibm.research.testing.whitch.builder.CTS.CtsBuilder;
import com.ibm.research.testing.whitch.builder.OrthogonalArray.OrthogonalArrayBuilder;
import com.ibm.research.testing.whitch.builder.TC.TCBuilder;
import com.ibm.research.testing.whitch.builder.TOFU.TOFUBuilder;
import com.ibm.research.testing.whitch.builder.TOFU.panels.AdvancedController;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.CtsTofuProject;
import com.ibm.research.testing.whitch.gui.model.TestCaseView;

import java.util.Arrays;

import org.junit.Test;

/**
 * The four builders as the Build frame calls them, on the sample profile (sizes 2, 3, 3, 5).
 */
public class BuildersTest {

	/**
	 * The keys every test shares: the suite name, the profile, the interaction level, and a
	 * coverage target of 100.
	 */
	private static BuilderArguments arguments(TypeProfile profile, int level) {
		BuilderArguments arguments = new BuilderArguments();
		arguments.put("name", "suite");
		arguments.put("profile", profile);
		arguments.put("interaction level", new Integer(level));
		arguments.put("coverage target", new Integer(100));
		return arguments;
	}

	@Test
	public void ctsCoversEveryPairOfTheSample() throws Exception {
		TypeProfile profile = Sample.profile();
		StatisticalTuples suite = new CtsBuilder().build(arguments(profile, 2));
		assertEquals("suite", suite.getName());
		assertEquals(0, Sample.uncoveredPairs(suite));
		// 15 is the floor for any pairwise suite here: the attributes with 5 and 3 values alone
		// need 5·3 = 15 distinct rows.
		assertTrue(suite.size() >= 15 && suite.size() <= 25);
		assertTrue(suite.getStatistics().getCoverageMesure() >= 1.0f);
	}

	@Test
	public void ctsKeepsToMaxTestCases() throws Exception {
		BuilderArguments arguments = arguments(Sample.profile(), 2);
		arguments.put("max new test cases", new Integer(10));
		StatisticalTuples suite = new CtsBuilder().build(arguments);
		// The cap stops the suite at exactly 10 rows, and the assertion expects it to fall short
		// of full coverage.
		assertEquals(10, suite.size());
		assertTrue(suite.getStatistics().getCoverageMesure() < 1.0f);
	}

	@Test
	public void ctsAddsMaxNewTestCasesBesideTheIncludes() throws Exception {
		TypeProfile profile = Sample.profile();
		StatisticalTuples full = new CtsBuilder().build(arguments(profile, 2));
		Tuples includes = new Tuples(profile);
		includes.add(full.get(0));
		includes.add(full.get(1));
		BuilderArguments arguments = arguments(profile, 2);
		arguments.put("includes", includes);
		arguments.put("max new test cases", new Integer(3));
		// Two includes plus at most 3 new tests: the suite is expected to hold exactly 5.
		assertEquals(5, new CtsBuilder().build(arguments).size());
	}

	@Test
	public void ctsDropsExcludes() throws Exception {
		TypeProfile profile = Sample.profile();
		// Row 0 of a full build is a test that CTS produces for this profile, so excluding it
		// forces a different result.
		Tuple excluded = (Tuple) new CtsBuilder().build(arguments(profile, 2)).get(0);
		Tuples excludes = new Tuples(profile);
		excludes.add(excluded);
		BuilderArguments arguments = arguments(profile, 2);
		arguments.put("excludes", excludes);
		StatisticalTuples suite = new CtsBuilder().build(arguments);
		assertFalse(suite.contains(excluded));
		assertTrue(suite.size() > 0);
	}

	/** Include rows come first in every CTS suite built with them, by coverage or by a Max TC below their count. */
	@Test
	public void ctsKeepsTheIncludesFirst() throws Exception {
		CtsTofuProject project = Sample.project();
		AttributesProfileView profileView = project.getAttributesProfile();
		Object[][] rows = { { Boolean.TRUE, "AAA", new Integer(4), new Integer(1) },
				{ Boolean.FALSE, "CCC", new Integer(11), new Integer(5) } };
		for (int i = 0; i < rows.length; i++) {
			project.getIncludes().add(new TestCaseView(profileView, new Tuple(rows[i], profileView.getProfile())));
		}
		// With maxTc 0 the suite is built without a cap and the key is left out; maxTc 1 caps the
		// new tests below the two includes. Either way the includes must stay at rows 0 and 1, in
		// their order.
		for (int maxTc = 0; maxTc <= 1; maxTc++) {
			BuilderArguments arguments = arguments(profileView.getProfile(), 2);
			arguments.put("includes", project.getIncludes().getTestCases());
			if (maxTc > 0) {
				arguments.put("max new test cases", new Integer(maxTc));
			}
			StatisticalTuples suite = new CtsBuilder().build(arguments);
			for (int i = 0; i < rows.length; i++) {
				assertEquals(Arrays.asList(rows[i]), ((Tuple) suite.get(i)).getValues());
			}
		}
	}

	@Test
	public void orthogonalArrayCoversPairsAndSkipsLevelsBelowTwo() throws Exception {
		TypeProfile profile = Sample.profile();
		StatisticalTuples suite = new OrthogonalArrayBuilder().build(arguments(profile, 2));
		assertEquals(0, Sample.uncoveredPairs(suite));
		// At most 25 rows, the size the generator test shows for these levels.
		assertTrue(suite.size() <= 25);
		// Interaction level 1 gives an empty suite rather than an exception.
		assertEquals(0, new OrthogonalArrayBuilder().build(arguments(profile, 1)).size());
	}

	@Test
	public void tcBuildsAGreedyCoveringSuite() throws Exception {
		StatisticalTuples suite = new TCBuilder().build(arguments(Sample.profile(), 2));
		assertEquals(0, Sample.uncoveredPairs(suite));
		// TC must cover all 61 pairs in at most 20 tests.
		assertTrue(suite.size() <= 20);
	}

	@Test
	public void tofuCoversAProfileWithoutBooleans() throws Exception {
		// No Boolean attribute, and a number type that mixes an Integer with a Float value.
		TypeProfile profile = new TypeProfile(Arrays.asList(new Object[] {
				Attribute.getInstance("e", EnumeratedType.valueOf("enum", new Object[] { "AAA", "BBB", "CCC" })),
				Attribute.getInstance("n", NumberType.valueOf("number", new Object[] { new Integer(4), new Float(7.5) })),
				Attribute.getInstance("r", IntegerIntervalType.getInstance("range", 1, 4)) }));
		BuilderArguments arguments = arguments(profile, 2);
		// TOFU reads its weights from the weights key; getDesiredList supplies them for this
		// profile.
		arguments.put("weights", TOFUBuilder.getDesiredList(profile));
		StatisticalTuples suite = new TOFUBuilder().build(arguments);
		assertEquals(0, Sample.uncoveredPairs(suite));
	}

	@Test
	public void tofuTakesItsWeightsFromTheWeightsTab() throws Exception {
		CtsTofuProject project = Sample.project();
		// Removing attribute 0 drops the Boolean and leaves 3 attributes. The arguments of
		// AdvancedController, which backs the weights tab, are then merged over the shared ones.
		project.getAttributes().remove(0);
		TypeProfile profile = project.getAttributesProfile().getProfile();
		assertEquals(3, profile.size());
		BuilderArguments arguments = arguments(profile, 2);
		arguments.putAll(new AdvancedController(project).getArguments());
		assertEquals(0, Sample.uncoveredPairs(new TOFUBuilder().build(arguments)));
	}

	@Test
	public void weightsOfTheFirstAttributeCanBeUpdated() {
		AdvancedController advanced = new AdvancedController(Sample.project());
		// Selecting the first row must enable the update action, so index 0 is treated like any
		// other row.
		advanced.getAdvancedTypesTableController().setSelectedIndex(0);
		assertTrue(advanced.getAdvancedTypeWeightController().getActionUpdate().isEnabled());
	}

	@Test
	public void missingProfileOrLevelIsRefused() {
		Builder[] builders = { new CtsBuilder(), new OrthogonalArrayBuilder(), new TCBuilder(), new TOFUBuilder() };
		for (int i = 0; i < builders.length; i++) {
			// Each broken map lacks exactly one of the two keys, and the failure message names the
			// builder and the key it was built without.
			BuilderArguments noProfile = arguments(Sample.profile(), 2);
			noProfile.remove("profile");
			BuilderArguments noLevel = arguments(Sample.profile(), 2);
			noLevel.remove("interaction level");
			BuilderArguments[] wrong = { noProfile, noLevel };
			for (int j = 0; j < wrong.length; j++) {
				try {
					builders[i].build(wrong[j]);
					fail(builders[i].getName() + " built without " + (j == 0 ? "profile" : "level"));
				} catch (BuilderException expected) {
				}
			}
		}
	}
}
