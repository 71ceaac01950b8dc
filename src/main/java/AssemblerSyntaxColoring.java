/**
 * This class provides the syntax coloring for assembler sources.
 */
public class AssemblerSyntaxColoring extends JavaSyntaxColoring
{
}
