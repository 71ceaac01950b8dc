/*
 * Java version of a method description. Loading the class stores the Java modifier and type
 * resolvers and a modifier limit of 10 in MethodInfo's static fields, which every MethodInfo
 * subclass shares.
 */
package SID.Meta;

import java.util.Enumeration;

public class JavaMethodInfo extends MethodInfo
{
    static
    {
        modResolve = modifierPool.javaMods();
        typeResolve = modifierPool.javaTypes();
        modMax = 10;
    }
    
    public JavaMethodInfo ()
    {
        
    }
    
    public JavaMethodInfo (String pName, short pRetType)
    {
        super(pName, pRetType);
    }
    
    public JavaMethodInfo (String pName, String pType)
    {
        super(pName, pType);
    }
    
    public boolean isPrivate ()
    {
        return isModifierSet("private");
    }
    
    public boolean isProtected ()
    {
        return isModifierSet("protected");
    }
    
    public boolean isPublic ()
    {
        return isModifierSet("public");
    }
    
    /**
     * Short signature with parameter types only, as Parameter.getType names them, separated by ",
     * ". A method without parameters gives name(). Modifiers and the return type appear only in
     * toLongString.
     */
    public String toString ()
    {
        StringBuffer buffer = new StringBuffer("");
     
        buffer.append(name + "(");

        Enumeration e = parameters.elements();
        while (e.hasMoreElements())
        {
            buffer.append(((Parameter)e.nextElement()).getType());
            if(e.hasMoreElements())
                buffer.append(", ");
        }
        
        buffer.append(")");
        return buffer.toString();
    }
}
