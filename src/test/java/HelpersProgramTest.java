/*
 * Tests four tools through their own classes: the template macro processor and the compiler output
 * parser, both observed for what they report, and the menu documentation writer with its reverse
 * extractor. Templates are written to temporary files in ISO-8859-1 and expanded. The output is
 * read back with line separators turned into \n and the template's path replaced by FILE. The
 * parser's observer receives error descriptions and then a count array. The two menu tools get
 * their source and target folders through reflection on static fields.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ErrorParser.ErrorDesc;
import ErrorParser.Parser;
import ErrorParser.ParserObservable;
import Messages.LocatableErrorMessage;
import Utils.BundleProperties;

/**
 * The macro processor, the compiler message parser, menudoc and MenuDocExtract through their
 * own classes, and the macro directives with their error messages.
 */
public class HelpersProgramTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String NL = System.getProperty("line.separator");
	private List<String> messages = new ArrayList<String>();

	/**
	 * Each call writes a fresh file named from the message count and nanoTime, so calls never
	 * collide; messages gather across calls within one test.
	 */
	private String expand(String template) throws Exception {
		File f = tmp.newFile("t" + messages.size() + System.nanoTime() + ".tpl");
		Files.write(f.toPath(), template.getBytes(StandardCharsets.ISO_8859_1));
		Properties project = new Properties();
		project.put("templateExtension", ".tpl");
		project.put("sourceExtension", ".java");
		project.put("projectDir", tmp.getRoot().getPath());
		// Empty settings, and a project whose source extension .java is what __EXT__ is expected
		// to expand to.
		DefaultMacroprocessor mp = new DefaultMacroprocessor(new BundleProperties(new Properties()), project);
		mp.addObserver((o, arg) -> {
			LocatableErrorMessage m = (LocatableErrorMessage)arg;
			messages.add(m.priority + ":" + m.line + ":" + m.text);
		});
		Reader r = mp.getTemplate(new Frame(), f);
		// Returns null when the processor hands back no reader.
		if (r == null)
			return null;
		StringBuilder b = new StringBuilder();
		int ch;
		while ((ch = r.read()) != -1)
			b.append((char)ch);
		// Replacing the platform separator and the absolute template path keeps the expected
		// strings the same on every system.
		return b.toString().replace(NL, "\n").replace(f.getPath(), "FILE");
	}

	@Test
	public void macroprocessorExpandsATemplate() throws Exception {
		String out = expand("#define NAME World\n"
				+ "#ifdef NAME\n"
				+ "a NAME __LINE__\n"
				+ "#else\n"
				+ "b\n"
				+ "#endif\n"
				+ "#ifndef NAME\n"
				+ "c\n"
				+ "#endif\n"
				+ "#define MSG say \"hi\"\n"
				+ "#pragma quote MSG\n"
				+ "#define ESC \"x\\ty\"\n"
				+ "#pragma unquote ESC\n"
				+ "MSG ESC __FILE__\n"
				+ "\"NAME\" // NAME\n"
				+ "#undef NAME\n"
				+ "NAME __EXT__\n");
		// NAME is defined, so the ifdef branch gives "a World 3" with __LINE__ as 3. The quoted
		// MSG becomes a string literal with escaped quotes, and the unquoted ESC loses its quotes
		// and keeps a real tab. Text inside literals and // comments is left alone, and after
		// #undef NAME stays as written.
		assertEquals("a World 3\n\"say \\\"hi\\\"\" x\ty FILE\n\"NAME\" // NAME\nNAME .java\n", out);
		assertEquals(List.of(), messages);
		// a comment ends at the first "*/", after extra stars too, and "/*" inside it nests nothing
		assertEquals("/* a **/ x\n/* b /* c */ x\n", expand("#define N x\n/* a **/ N\n/* b /* c */ N\n"));
	}

	@Test
	public void macroDirectiveErrors() throws Exception {
		expand("#bogus\n"
				+ "#else\n"
				+ "#endif\n"
				+ "#include \"x\"\n"
				+ "#define\n"
				+ "#error stop NAME\n"
				+ "#ifdef A B\n"
				+ "#else\n"
				+ "#else\n"
				+ "#endif\n"
				+ "#pragma quote\n");
		assertEquals(List.of(
				"1:1:Unknown macroprocessor control \"bogus\".",
				"1:2:Misplaced else",
				"1:3:Misplaced endif",
				"0:4:\"include\" not supported.",
				"1:5:Identifier expected.",
				"1:6:stop NAME",
				"1:7:Single identifier expected.",
				"1:9:Misplaced else",
				"1:11:Identifier expected."), messages);
	}

	@Test(timeout = 20000)
	public void parserReportsTheMessagesOfJavac11() {
		List<Object> got = new ArrayList<Object>();
		ParserObservable obs = new ParserObservable();
		obs.addObserver((o, arg) -> got.add(arg));
		// The parser reports through a static observable, so it is set before parsing.
		Parser.setObservable(obs);
		// A located error with its source and caret lines, a general error, and a summary line, in
		// javac's layout.
		String text = "/home/first.last/Foo.java:3: Undefined variable: y\n"
				+ "        x = y;\n"
				+ "            ^\n"
				+ "error: Can't read: Baz.java\n"
				+ "1 error\n";
		Parser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
		// Three notifications: the located error, the general error, and the counts as int[]
		// {errors, warnings}, so "1 error" gives {1, 0}.
		assertEquals(3, got.size());
		ErrorDesc d = (ErrorDesc)got.get(0);
		assertEquals(ErrorDesc.LONG_ERROR, d.type);
		assertEquals(3, d.line);
		assertEquals(new File("/home/first.last/Foo.java"), d.file);
		// toString rejoins file, line and kind; the space after the colon in the message is not
		// kept.
		assertEquals("/home/first.last/Foo.java:3: error: Undefined variable:y", d.toString());
		assertEquals(ErrorDesc.SHORT_ERROR, ((ErrorDesc)got.get(1)).type);
		assertArrayEquals(new int[] {1, 0}, (int[])got.get(2));

		// output that ends without a line break still ends
		got.clear();
		// The last line has no line break; the timeout fails the test if the parser waits for one.
		Parser.parse(new ByteArrayInputStream("Note: x\n1 warning".getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals(ErrorDesc.SHORT_WARNING, ((ErrorDesc)got.get(0)).type);
		assertArrayEquals(new int[] {0, 1}, (int[])got.get(1));
	}

	/**
	 * Both tools keep their folders in static fields named sourceDir and targetDir; src fills the
	 * first and target the second.
	 */
	private static void setDirs(Class<?> c, File src, File target) throws Exception {
		for (String name : new String[] {"sourceDir", "targetDir"}) {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("sourceDir") ? src : target);
		}
	}

	@Test
	public void menudocWritesPagesAndMenuDocExtractReadsThemBack() throws Exception {
		// Menu bar "file" with open, a separator, quit, a find submenu and close. Open's
		// accelerator is a plain key, quit's adds SHIFT_MASK, next's adds CTRL_MASK, and close's
		// is empty.
		ResourceBundle bundle = new PropertyResourceBundle(new StringReader(
				"menubar=file\nfileLabel=&File\nfile=open - quit find close\ncloseLabel=Close\ncloseAccel=\n"
				+ "openLabel=&Open\nopenAccel=VK_O\nquitLabel=&Quit\nquitAccel=VK_Q SHIFT_MASK\n"
				+ "findLabel=Find\nfindType=menu\nfind=next\n"
				+ "nextLabel=Find &Next\nnextAccel=VK_F3 CTRL_MASK\nnextTooltip=Finds again\n"));
		File src = tmp.newFolder("src"), html = tmp.newFolder("html");
		Files.write(new File(src, "menubaropen.txt").toPath(), "Opens a file.\n".getBytes());
		Files.write(new File(src, "menubarfind.txt").toPath(), "Searches.\n".getBytes());
		setDirs(menudoc.class, src, html);
		new menudoc(bundle).createMenuBar("menubar");
		assertTrue(new File(html, "index.html").exists());
		assertTrue(new File(html, "menubarfile.html").exists());
		String open = new String(Files.readAllBytes(new File(html, "menubaropen.html").toPath()));
		// VK_O alone is shown as Ctrl+O and VK_Q with SHIFT_MASK as Ctrl+Shift+Q, while VK_F3 with
		// CTRL_MASK shows as plain F3.
		assertTrue(open, open.contains("Shortcut: <TT>Ctrl+O</TT>"));
		assertTrue(open.contains("Opens a file."));
		String quit = new String(Files.readAllBytes(new File(html, "menubarquit.html").toPath()));
		assertTrue(quit, quit.contains("Shortcut: <TT>Ctrl+Shift+Q</TT>"));
		String next = new String(Files.readAllBytes(new File(html, "menubarnext.html").toPath()));
		assertTrue(next, next.contains("Shortcut: <TT>F3</TT>"));
		// An empty accelerator leaves the shortcut line out.
		assertFalse(new String(Files.readAllBytes(new File(html, "menubarclose.html").toPath())).contains("Shortcut"));

		// read back into the folder of the texts: the text of the submenu stays
		setDirs(MenuDocExtract.class, html, src);
		new MenuDocExtract(bundle).createMenuBar("menubar");
		assertEquals("Opens a file.\n", new String(Files.readAllBytes(new File(src, "menubaropen.txt").toPath())).replace(NL, "\n"));
		// Next had no text file, so its extracted text is its tooltip.
		assertEquals("Finds again\n", new String(Files.readAllBytes(new File(src, "menubarnext.txt").toPath())).replace(NL, "\n"));
		// Compared without normalizing the separators: the submenu's file is still the one written
		// at the start.
		assertEquals("Searches.\n", new String(Files.readAllBytes(new File(src, "menubarfind.txt").toPath())));
	}
}
