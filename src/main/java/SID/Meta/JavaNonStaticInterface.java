/*
 * Filter that narrows the inherited InterfaceFilter test by dropping attributes and methods that
 * have the static modifier. The inherited test runs first and short-circuits.
 */
package SID.Meta;

class JavaNonStaticInterface extends InterfaceFilter
{
    JavaNonStaticInterface ()
    {
        
    }
    
    JavaNonStaticInterface (InterfaceFilter ifl)
    {
        super(ifl);
    }
    
    public boolean acceptAttribute (AttributeInfo ai)
    {
        return super.acceptAttribute(ai) && (!ai.isModifierSet("static"));
    }
    
    public boolean acceptMethod (MethodInfo method)
    {
        return super.acceptMethod(method) && (!method.isModifierSet("static"));
    }
}
