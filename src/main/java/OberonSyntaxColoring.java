/**
 * Adds no members, so it behaves exactly like JavaSyntaxColoring.
 */
public class OberonSyntaxColoring
    extends JavaSyntaxColoring {
}
