/*
 * Checks the tabular readers against files written into a per-test temporary folder. A tab file
 * and a comma file are read through CSVIterable. A two-sheet workbook built with POI is read
 * twice: once through XLSIterable's main, whose printed output is captured, and once by iterating
 * its first sheet directly.
 */
package com.ibm.sai.ie.formats;

import static com.ibm.research.ai.pretraining.retrieval.TestFiles.stdout;
import static com.ibm.research.ai.pretraining.retrieval.TestFiles.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tabular readers. */
public class FormatsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void csvAndTsvRows() {
		// The header line is followed by one data row whose first field holds a comma and whose
		// second is quoted. With the header flag true only that one row may come back, split on
		// tabs, with the quotes removed.
		String tsv = write(new File(tmp.getRoot(), "a.tsv"), "h1\th2", "x, y\t\"q\"");
		List<String[]> rows = new ArrayList<>();
		for (String[] r : new CSVIterable(tsv, "UTF-8", true))
			rows.add(r);
		assertEquals(1, rows.size());
		assertArrayEquals(new String[] { "x, y", "q" }, rows.get(0));
		String csv = write(new File(tmp.getRoot(), "a.csv"), "a,\"b,c\"");
		// The single-argument constructor must split on commas but keep the quoted "b,c" as one
		// field.
		assertArrayEquals(new String[] { "a", "b,c" }, new CSVIterable(csv).iterator().next());
	}

	@Test
	public void spreadsheetRowsAsStrings() throws Exception {
		File f = new File(tmp.getRoot(), "t.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			XSSFSheet s = wb.createSheet("s");
			XSSFRow r = s.createRow(0);
			r.createCell(0).setCellValue("name");
			r.createCell(1).setCellValue("age");
			r = s.createRow(1);
			r.createCell(0).setCellValue("Bob");
			r.createCell(1).setCellValue(30);
			// Writing column 3 while leaving column 2 unset makes the expected output below show
			// an empty field between 30.0 and true.
			r.createCell(3).setCellValue(true);
			wb.createSheet("t");
			try (FileOutputStream out = new FileOutputStream(f)) {
				wb.write(out);
			}
		}
		// The sheet named t is created empty, yet it still counts toward the expected sheet count
		// of 2; the number 30 is expected back as the text 30.0.
		String out = stdout(() -> XLSIterable.main(new String[] { f.getPath() }));
		assertEquals("Sheet count = 2\nname\tage\t\nBob\t30.0\t\ttrue\n", out);
		List<String[]> rows = new ArrayList<>();
		// Row 0 here is the header, so this reader keeps it. With 2 as the second argument, the
		// Bob row must come back as only its first two cells, leaving out the boolean in column 3.
		for (String[] row : new XLSIterable(XLSIterable.getWorkBook(f).getSheetAt(0), 2))
			rows.add(row);
		assertArrayEquals(new String[] { "Bob", "30.0" }, rows.get(1));
	}
}
