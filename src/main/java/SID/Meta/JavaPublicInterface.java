/*
 * Filter that narrows the inherited InterfaceFilter test to attributes and methods that have the
 * public modifier. The inherited test runs first and short-circuits.
 */
package SID.Meta;

class JavaPublicInterface extends InterfaceFilter
{
    JavaPublicInterface ()
    {
        
    }
    
    JavaPublicInterface (InterfaceFilter ifl)
    {
        super(ifl);
    }
    
    public boolean acceptAttribute (AttributeInfo ai)
    {
        return super.acceptAttribute(ai) && ai.isModifierSet("public");
    }
    
    public boolean acceptMethod (MethodInfo method)
    {
        return super.acceptMethod(method) && method.isModifierSet("public");
    }
}
