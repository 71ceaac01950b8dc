/*
 * Filter that rejects every attribute and passes methods to the inherited InterfaceFilter test, so
 * filtered output lists only methods.
 */
package SID.Meta;

class JavaMethodInterface extends InterfaceFilter
{
    JavaMethodInterface ()
    {
        
    }
    
    JavaMethodInterface (InterfaceFilter ifl)
    {
        super(ifl);
    }
    
    public boolean acceptAttribute (AttributeInfo ai)
    {
        return false;
    }
    
    public boolean acceptMethod (MethodInfo method)
    {
        return super.acceptMethod(method);
    }
}
