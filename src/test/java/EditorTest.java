/*
 * Exercises the code editor panel on files written to a temporary folder. It covers coloring
 * chosen by extension, saving, reverting, closing, line ends, project membership, the word at the
 * caret, tabs, the assert action and paging. Every panel is built on one shared frame from the
 * same resources and project properties. Several tests change those properties between two open
 * calls to see the effect on the next panel. Any question a panel asks is answered by an
 * EditorDialogs job registered before the call that shows it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Utils.BundleProperties;
import Utils.FileUtil;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The editor panel (CodepadPanel, AbstractEditor) and its actions.
 */
public class EditorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private BundleProperties resources;
	private Properties project;
	private JFrame frame;

	@Before
	public void setUp() {
		resources = new BundleProperties(ResourceBundle.getBundle("_Main"));
		project = new Properties();
		project.put("projectDir", FileUtil.fileToURL(tmp.getRoot().getAbsolutePath()));
		// One frame per test; each open adds its panel at the frame's center, and tearDown
		// disposes the frame.
		frame = new JFrame();
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	private File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// ISO-8859-1 maps each byte to one char and back, so the checks see the exact bytes,
		// carriage returns included.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Accepts null for an unnamed buffer, as coloringByExtension uses it.
	 */
	private CodepadPanel open(File file) {
		CodepadPanel panel = new CodepadPanel(frame, resources, project, null, file);
		frame.getContentPane().add("Center", panel);
		return panel;
	}

	private static String text(CodepadPanel panel) throws Exception {
		Document doc = panel.getEditor().getDocument();
		return doc.getText(0, doc.getLength());
	}

	private static Action action(CodepadPanel panel, String name) {
		for (Action a : panel.getActions()) {
			if (name.equals(a.getValue(Action.NAME))) {
				return a;
			}
		}
		throw new AssertionError("no action " + name);
	}

	private static void perform(CodepadPanel panel, String name) {
		// The event source is the editor component itself.
		action(panel, name).actionPerformed(new ActionEvent(panel.getEditor(), ActionEvent.ACTION_PERFORMED, name));
	}

	/** The job: open a Java file, see it colored, edit it and save it. */
	@Test
	public void openEditSave() throws Exception {
		File file = write("A.java", "class A {\n}\n");
		CodepadPanel panel = open(file);
		assertTrue(panel.getEditor().getDocument() instanceof JavaSyntaxColoring);
		assertEquals(file, panel.getCurrentFile());
		assertFalse(panel.isChanged());
		assertTrue(frame.getTitle().endsWith(file.getPath()));

		panel.getEditor().getDocument().insertString(0, "public ", null);
		assertTrue(panel.isChanged());
		perform(panel, "save");
		assertFalse(panel.isChanged());
		assertEquals("public class A {\n}\n", read(file));
	}

	/** The coloring class comes from the resource of the file's extension. */
	@Test
	public void coloringByExtension() throws Exception {
		assertEquals(TemplateSyntaxColoring.class,
				open(write("B.tpl", "")).getEditor().getDocument().getClass());
		assertEquals(AnsiCSyntaxColoring.class,
				open(write("b.c", "")).getEditor().getDocument().getClass());
		assertEquals(PlainDocument.class,
				open(write("b.txt", "")).getEditor().getDocument().getClass());
		// an unknown class name gives plain text
		assertEquals(PlainDocument.class, open(null).createDocument("NoSuchColoring").getClass());
		// the menu editor colors any file as properties
		MenuEditorPanel menu = new MenuEditorPanel(frame, resources, project, null, write("x.txt", ""));
		assertEquals(PropertiesSyntaxColoring.class, menu.getEditor().getDocument().getClass());
	}

	@Test
	public void revertAsksOnlyForChangedText() throws Exception {
		File file = write("C.java", "int a;\n");
		CodepadPanel panel = open(file);
		panel.getEditor().getDocument().insertString(0, "x", null);
		// "No" keeps the edits
		EditorDialogs.answer("No", null);
		panel.revert();
		assertEquals("xint a;\n", text(panel));
		EditorDialogs.answer("Yes", null);
		panel.revert();
		assertEquals("int a;\n", text(panel));
		assertFalse(panel.isChanged());
		// unchanged text is reloaded without a question
		write("C.java", "int b;\n");
		int asked = EditorDialogs.answered;
		panel.revert();
		assertEquals("int b;\n", text(panel));
		assertEquals(asked, EditorDialogs.answered);
	}

	@Test
	public void closeAsksToSaveChanges() throws Exception {
		File file = write("D.java", "d\n");
		CodepadPanel panel = open(file);
		// Unchanged text closes without a question.
		assertTrue(panel.canClose());
		panel.getEditor().getDocument().insertString(0, "e", null);
		// Cancel refuses to close, No closes without saving, and Yes first saves "e" + "d\n" and
		// then clears the changed flag.
		EditorDialogs.answer("Cancel", null);
		assertFalse(panel.canClose());
		EditorDialogs.answer("No", null);
		assertTrue(panel.canClose());
		assertEquals("d\n", read(file));
		EditorDialogs.answer("Yes", null);
		assertTrue(panel.canClose());
		assertEquals("ed\n", read(file));
		assertFalse(panel.isChanged());
		// without a frame manager the close box of the frame closes the editor
		frame.pack();
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		assertFalse(frame.isDisplayable());
	}

	@Test
	public void lineEndsFollowFileAndProject() throws Exception {
		File dos = write("E.java", "a\r\nb\r\n");
		CodepadPanel panel = open(dos);
		// Each CR LF pair is read as a single \n, and saving writes CR LF back as the file had it.
		assertEquals("a\nb\n", text(panel));
		assertTrue(panel.saveCurrentFile());
		assertEquals("a\r\nb\r\n", read(dos));
		// the project's file format wins
		project.put("fileFormat", "2");
		panel = open(dos);
		assertTrue(panel.saveCurrentFile());
		assertEquals("a\nb\n", read(dos));
	}

	@Test
	public void newFileAndMembership() throws Exception {
		File file = write("F.java", "f");
		// Lists F.java, by URL, as the project's only file, so membership is decided from these
		// properties.
		project.put("numberOfFiles", "1");
		project.put("file0", FileUtil.fileToURL(file.getAbsolutePath()));
		CodepadPanel panel = open(file);
		assertTrue(panel.isProjectMember());
		assertFalse(open(write("G.java", "")).isProjectMember());
		// new drops the file: the panel has no current file, empty text and no membership, and the
		// title shows the untitled resource text.
		perform(panel, "new");
		assertNull(panel.getCurrentFile());
		assertEquals("", text(panel));
		assertFalse(panel.isProjectMember());
		assertTrue(frame.getTitle().endsWith(resources.getProperty("untitled")));
	}

	@Test
	public void wordAtCaret() throws Exception {
		CodepadPanel panel = open(write("H.java", "foo(bar_1) ;"));
		// In "foo(bar_1) ;", offset 5 lies inside "bar_1", so underscores and digits count as word
		// characters.
		panel.getEditor().setCaretPosition(5);
		assertEquals("bar_1", panel.getWordAtCaretPos());
		// right after a word
		panel.getEditor().setCaretPosition(3);
		assertEquals("foo", panel.getWordAtCaretPos());
		// Offset 11 lies between the space and ";", next to no word character, so the result is
		// null.
		panel.getEditor().setCaretPosition(11);
		assertNull(panel.getWordAtCaretPos());
	}

	@Test
	public void tabKeyInsertsSpacesWithoutTabs() throws Exception {
		CodepadPanel panel = open(write("I.java", "ab"));
		panel.getEditor().setCaretPosition(2);
		Action tab = panel.getEditor().getActionMap().get(DefaultEditorKit.insertTabAction);
		tab.actionPerformed(new ActionEvent(panel.getEditor(), ActionEvent.ACTION_PERFORMED, "\t"));
		// With the default project settings, the tab is inserted as a tab character.
		assertEquals("ab\t", text(panel));
		project.put("useTabs", "false");
		project.put("tabSize", "4");
		panel = open(write("I.java", "ab"));
		panel.getEditor().setCaretPosition(2);
		tab = panel.getEditor().getActionMap().get(DefaultEditorKit.insertTabAction);
		tab.actionPerformed(new ActionEvent(panel.getEditor(), ActionEvent.ACTION_PERFORMED, "\t"));
		// With tabs off and a tab size of 4, "ab" ends at column 2, so two spaces reach the next
		// stop at column 4.
		assertEquals("ab  ", text(panel));
	}

	@Test
	public void assertActionReplacesSelection() throws Exception {
		CodepadPanel panel = open(write("J.java", "x;\nOLD\n"));
		AssertAction assertAction = new AssertAction(frame, resources, project);
		// Selects "OLD" (offsets 3 to 6), which the inserted assertion replaces.
		panel.getEditor().select(3, 6);
		EditorDialogs.answer("OK", "i > 0");
		assertAction.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "assert"));
		assertEquals("x;\nUtils.Assert.assert_( i > 0);\n", text(panel));
		// with a relative assertion directory the alternative parts are used
		project.put("curAssertRelDir", "util");
		panel.getEditor().setCaretPosition(0);
		EditorDialogs.answer("OK", "ok");
		assertAction.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "assert"));
		assertTrue(text(panel).startsWith("util.Assert.assert_(util.Assert.ENABLED && ok);x;"));
		// cancel inserts nothing
		String before = text(panel);
		EditorDialogs.answer("Cancel", null);
		assertAction.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "assert"));
		assertEquals(before, text(panel));
	}

	@Test
	public void aWideLineKeepsTheEditorOneLineHigh() throws Exception {
		// A single line of 200 x characters; the preferred height must still stay below 100
		// pixels.
		CodepadPanel panel = open(write("w.txt", new String(new char[200]).replace('\0', 'x') + "\n"));
		panel.getEditor().getMinimumSize();
		assertTrue(panel.getEditor().getPreferredSize().height < 100);
	}

	@Test
	public void pageUpMovesCaretOneViewUp() throws Exception {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 100; i++) {
			text.append("line ").append(i).append('\n');
		}
		CodepadPanel panel = open(write("K.java", text.toString()));
		// pack and a fixed 400 × 300 size give the editor a visible height, which page-up moves
		// by.
		frame.pack();
		frame.setSize(400, 300);
		frame.validate();
		Document doc = panel.getEditor().getDocument();
		int last = doc.getDefaultRootElement().getElementIndex(doc.getLength());
		panel.getEditor().setCaretPosition(doc.getLength());
		perform(panel, "page-up");
		int line = doc.getDefaultRootElement().getElementIndex(panel.getEditor().getCaretPosition());
		// The caret is expected between 5 and 30 lines above the last line, with nothing selected.
		assertTrue("line " + line, line < last - 5 && line > last - 30);
		assertEquals(panel.getEditor().getSelectionStart(), panel.getEditor().getSelectionEnd());
		// The selecting variant extends a selection instead of moving a bare caret.
		perform(panel, "selection-page-up");
		assertTrue(panel.getEditor().getSelectionStart() < panel.getEditor().getSelectionEnd());
	}
}
