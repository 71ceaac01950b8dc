/*
 * Filter that passes attributes to the inherited InterfaceFilter test and rejects every method, so
 * filtered output lists only the accepted attributes.
 */
package SID.Meta;

class JavaAttributesInterface extends InterfaceFilter
{
    JavaAttributesInterface ()
    {
        
    }
    
    JavaAttributesInterface (InterfaceFilter ifl)
    {
        super(ifl);
    }
    
    public boolean acceptAttribute (AttributeInfo ai)
    {
        return super.acceptAttribute(ai);
    }
    
    public boolean acceptMethod (MethodInfo method)
    {
        return false;
    }
}
