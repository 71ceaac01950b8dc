/**
 * Syntax coloring for properties files; reuses the Java syntax coloring.
 */
public class PropertiesSyntaxColoring extends JavaSyntaxColoring {

}
