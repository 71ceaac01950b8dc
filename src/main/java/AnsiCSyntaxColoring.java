/**
 * This class provides the syntax coloring for ANSI C sources.
 */
public class AnsiCSyntaxColoring extends TemplateSyntaxColoring
{
}
